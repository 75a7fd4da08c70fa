package unnamed;

import android.app.usage.NetworkStatsManager;
import android.content.Context;
import android.net.INetworkStatsService;
import android.net.INetworkStatsSession;
import android.net.NetworkStats;
import android.net.NetworkTemplate;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the device's network statistics service, which Robolectric lacks. Traffic is seeded
 * per uid for wifi or mobile, and the framework's own NetworkStatsManager reads it through a proxy
 * of INetworkStatsService: a session's getSummaryForAllUid answers the seeded buckets of the
 * template's network. Put it in with Robolectric's setSystemService("netstats", manager(context)).
 */
public final class DeviceNetworkStats {
   private final List<long[]> buckets = new ArrayList<>();

   public void seed(int uid, boolean wifi, long rxBytes, long txBytes) {
      buckets.add(new long[]{uid, wifi ? NetworkTemplate.MATCH_WIFI : NetworkTemplate.MATCH_MOBILE, rxBytes, txBytes});
   }

   public NetworkStatsManager manager(Context context) {
      INetworkStatsSession session = proxy(INetworkStatsSession.class, (method, args) ->
              method.equals("getSummaryForAllUid") ? summary(((NetworkTemplate)args[0]).getMatchRule()) : null);
      return new NetworkStatsManager(context, proxy(INetworkStatsService.class, (method, args) ->
              method.equals("openSessionForUsageStats") ? session : null));
   }

   private NetworkStats summary(int matchRule) {
      NetworkStats stats = new NetworkStats(0L, buckets.size());
      for (long[] bucket : buckets) {
         if (bucket[1] == matchRule) {
            stats = stats.insertEntry(null, (int)bucket[0], NetworkStats.SET_DEFAULT, NetworkStats.TAG_NONE, bucket[2], 0L, bucket[3], 0L, 0L);
         }
      }

      return stats;
   }

   private interface Answer {
      Object of(String method, Object[] args);
   }

   private static <T> T proxy(Class<T> type, Answer answer) {
      return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
              (self, method, args) -> answer.of(method.getName(), args)));
   }
}
