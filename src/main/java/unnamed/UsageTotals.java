package unnamed;

import java.util.ArrayList;
import java.util.List;

/** Bytes of one span by network, and the traffic of each app in it. */
public final class UsageTotals {
   public long mobileRx;
   public long mobileTx;
   public long wifiRx;
   public long wifiTx;
   public List<AppTrafficRecord> apps = new ArrayList<>();
}
