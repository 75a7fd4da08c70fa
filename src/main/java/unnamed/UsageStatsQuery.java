/*
 * Sums the device's network traffic over a time span. queryTotals asks NetworkStatsManager for a
 * summary of mobile traffic, then of wifi. It adds each bucket's received and sent bytes to that
 * network's totals. It also adds them to one AppTrafficRecord per package that shares the bucket's
 * uid.
 */
package unnamed;

import android.app.usage.NetworkStats;
import android.app.usage.NetworkStatsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.RemoteException;

import java.util.LinkedHashMap;
import java.util.Map;

/** Reads the device's network statistics for a span: totals by network and traffic by app. */
public final class UsageStatsQuery {
   private final Context context;

   public UsageStatsQuery(Context context) {
      this.context = context;
   }

   public UsageTotals queryTotals(long start, long end) {
      NetworkStatsManager manager = (NetworkStatsManager)context.getSystemService("netstats");
      PackageManager pm = context.getPackageManager();
      UsageTotals totals = new UsageTotals();
      Map<String, AppTrafficRecord> byPackage = new LinkedHashMap<>();
      // One bucket object is refilled by each getNextBucket call instead of being allocated per
      // bucket.
      NetworkStats.Bucket bucket = new NetworkStats.Bucket();
      for (int type : new int[]{ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
         // The try-with-resources closes each network's summary before the next network is
         // queried.
         try (NetworkStats summary = manager.querySummary(type, null, start, end)) {
            while (summary.getNextBucket(bucket)) {
               long rx = bucket.getRxBytes();
               long tx = bucket.getTxBytes();
               if (type == ConnectivityManager.TYPE_MOBILE) {
                  totals.mobileRx += rx;
                  totals.mobileTx += tx;
               } else {
                  totals.wifiRx += rx;
                  totals.wifiTx += tx;
               }

               // Every package sharing a uid gets the bucket's full bytes, so per-app sums can
               // exceed the network totals. A uid with no packages counts only in the totals.
               String[] packages = pm.getPackagesForUid(bucket.getUid());
               for (String packageName : packages != null ? packages : new String[0]) {
                  // Example: uid 10001 with mobile 2000/500 and wifi 5000/1000 ends with one
                  // record of rx 7000 and tx 1500.
                  AppTrafficRecord record = byPackage.computeIfAbsent(packageName, AppTrafficRecord::new);
                  record.bytesRx += rx;
                  record.bytesTx += tx;
               }
            }
         } catch (RemoteException e) {
            // rethrowFromSystemServer turns the service's RemoteException into an unchecked
            // exception.
            throw e.rethrowFromSystemServer();
         }
      }

      // The LinkedHashMap keeps first-seen order: packages with mobile traffic first, then
      // packages seen only on wifi.
      totals.apps.addAll(byPackage.values());
      return totals;
   }
}
