package unnamed;

import android.app.AppOpsManager;

/** The usage-stats app-op check of API 29 and up. */
public final class AppOpsHelper {
   public static int checkUsageStatsOp(AppOpsManager appOps, int uid, String packageName) {
      return appOps.unsafeCheckOpNoThrow("android:get_usage_stats", uid, packageName);
   }
}
