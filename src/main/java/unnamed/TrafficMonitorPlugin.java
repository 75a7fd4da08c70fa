/*
 * Answers method calls from a channel with per-app network usage, usage-access checks, widget
 * updates and a stored list of blocked packages. q must run first: it keeps the context, builds
 * channel and hands this to channel.E, opens the block store and sets a one-minute alarm for
 * TrafficUpdateReceiver; m passes null to channel.E. j dispatches on the method name; getUsage and
 * getApps both go through queryUsage, which reads UsageStatsQuery totals, sorts and trims the app
 * list, then adds labels, icons and blocked flags. Blocking records the package and opens the
 * app's system data settings.
 */
package unnamed;

import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;

import com.metalabs.traffic.traffic_monitoring.TrafficUpdateReceiver;

import kotlin.Pair;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.collections.SetsKt;
import kotlin.text.StringsKt;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class TrafficMonitorPlugin implements kb, xh {
   /**
    * The blocked packages' store, "traffic_block_store": q assigns it, and TrafficUpdateReceiver
    * does where the plugin was never attached.
    */
   public static SharedPreferences blockStore;
   /**
    * Set in q; queryUsage, hasUsageAccess, openAppNetworkSettings and j all read it, so none of
    * them works before q.
    */
   public Context appContext;
   /**
    * Built in q from binding.g; m calls E on it, so m needs q to have run.
    */
   public g1 channel;

   /**
    * Renders an icon as 96x96 PNG bytes: a BitmapDrawable's bitmap is scaled with filtering, and
    * any other drawable is drawn onto a new ARGB_8888 bitmap.
    */
   public static byte[] drawableToPng(Drawable drawable) {
      Bitmap bmp;
      if (drawable instanceof BitmapDrawable) {
         Bitmap original = ((BitmapDrawable)drawable).getBitmap();
         if (original == null) {
            return null;
         }

         bmp = Bitmap.createScaledBitmap(original, 96, 96, true);
      } else {
         bmp = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
         Canvas canvas = new Canvas(bmp);
         // Without these bounds the drawable would draw at whatever bounds it last held instead of
         // filling the 96x96 canvas.
         drawable.setBounds(0, 0, 96, 96);
         drawable.draw(canvas);
      }

      ByteArrayOutputStream stream = new ByteArrayOutputStream();
      // PNG is lossless, so compress ignores the quality value 90.
      bmp.compress(Bitmap.CompressFormat.PNG, 90, stream);
      return stream.toByteArray();
   }

   /**
    * Builds the map with totalBytes, mobileBytes, wifiBytes and up to 80 app entries. Blocked
    * packages come from blockStore.
    */
   public final Map queryUsage(String period) {
      long nowTime = System.currentTimeMillis();
      Calendar startCal = Calendar.getInstance();
      // Any period other than "week" or "month", including "day" or an unknown text, counts from
      // midnight today.
      if (period.equals("week")) {
         // Field 6 is Calendar.DAY_OF_YEAR, so the start is exactly seven days before now, same
         // time of day; a call at 15:00 starts at 15:00 a week earlier.
         startCal.add(6, -7);
      } else if (period.equals("month")) {
         // Fields 5, 11, 12, 13 and 14 are DAY_OF_MONTH, HOUR_OF_DAY, MINUTE, SECOND and
         // MILLISECOND, so the start becomes midnight on the first of the current month.
         startCal.set(5, 1);
         startCal.set(11, 0);
         startCal.set(12, 0);
         startCal.set(13, 0);
         startCal.set(14, 0);
      } else {
         // Same zeroing without the day change: midnight at the start of today in the device's
         // default time zone.
         startCal.set(11, 0);
         startCal.set(12, 0);
         startCal.set(13, 0);
         startCal.set(14, 0);
      }

      long startTime = startCal.getTimeInMillis();
      // The totals and the per-app records cover the window from startTime to the moment of the
      // call.
      UsageTotals totals = new UsageStatsQuery(this.appContext).queryTotals(startTime, nowTime);
      // An absent key keeps the empty set; toSet gives a set of its own, apart from the instance
      // getStringSet returns.
      Set blocked = SetsKt.emptySet();
      Set<String> stored = blockStore.getStringSet("blocked_packages", blocked);
      if (stored != null) {
         blocked = CollectionsKt.toSet(stored);
      }

      // Heaviest traffic first: received bytes, then sent bytes.
      Comparator<Object> byTraffic = (first, second) -> {
         AppTrafficRecord left = (AppTrafficRecord)first;
         AppTrafficRecord right = (AppTrafficRecord)second;
         // Comparing right to left puts larger counts first: received 500 sorts before 200, and
         // with equal received bytes sent 90 sorts before 40.
         int byRx = Long.compare(right.bytesRx, left.bytesRx);
         return byRx != 0 ? byRx : Long.compare(right.bytesTx, left.bytesTx);
      };
      Collection records = totals.apps;
      List apps;
      // Zero or one record needs no sorting, so the collection is just copied to a list.
      if (records.size() <= 1) {
         apps = CollectionsKt.toList(records);
      } else {
         Object[] sorted = records.toArray(new Object[0]);
         if (sorted.length > 1) {
            // Arrays.sort on objects is stable, so apps with equal received and sent bytes keep
            // their order from totals.apps.
            Arrays.sort(sorted, byTraffic);
         }

         apps = Arrays.asList(sorted);
      }

      // Only the first 80 apps are reported.
      List summary;
      // The copy stops once 80 apps are taken; with 120 sorted apps only the 80 heaviest are kept,
      // and 80 or fewer are copied whole.
      if (80 < apps.size()) {
         ArrayList taken = new ArrayList<>(80);
         Iterator iterator = apps.iterator();
         int count = 0;
         while (iterator.hasNext()) {
            taken.add(iterator.next());
            if (++count == 80) {
               break;
            }
         }

         int takenSize = taken.size();
         if (takenSize != 0) {
            if (takenSize != 1) {
               summary = taken;
            } else {
               summary = CollectionsKt.listOf(taken.get(0));
            }
         } else {
            summary = CollectionsKt.emptyList();
         }
      } else {
         summary = CollectionsKt.toList(apps);
      }

      // Each kept record becomes a map with packageName, appName, bytesRx, bytesTx, blocked and
      // icon, in the sorted order.
      ArrayList appsList = new ArrayList<>(summary.size());
      for (AppTrafficRecord record : (List<AppTrafficRecord>)summary) {
         String appName = record.packageName;
         Pair packageEntry = new Pair("packageName", appName);

         // getApplicationInfo throws for a package that is not installed, which sends the name to
         // the fallback label below.
         try {
            PackageManager pm = this.appContext.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(appName, 0);
            appName = pm.getApplicationLabel(appInfo).toString();
         } catch (Exception labelError) {
            // The fallback label is the text after the last dot, so "com.example.browser" becomes
            // "browser". A name without dots stays whole, and when the label is blank the full
            // package name stays.
            int lastDot = appName.lastIndexOf('.', appName.length() - 1);
            String label = lastDot == -1 ? appName : appName.substring(lastDot + 1, appName.length());
            if (!StringsKt.isBlank(label)) {
               appName = label;
            }
         }

         Pair nameEntry = new Pair("appName", appName);
         Pair rxEntry = new Pair("bytesRx", record.bytesRx);
         Pair txEntry = new Pair("bytesTx", record.bytesTx);
         // The blocked flag is looked up by package name, not by the display label.
         Pair blockedEntry = new Pair("blocked", blocked.contains(record.packageName));
         byte[] icon = null;

         // A failed icon lookup leaves icon null rather than dropping the app or failing the
         // query; drawableToPng can also return null.
         try {
            Drawable drawable = this.appContext.getPackageManager().getApplicationIcon(record.packageName);
            icon = drawableToPng(drawable);
         } catch (Exception iconError) {
         }

         appsList.add(MapsKt.mapOf(packageEntry, nameEntry, rxEntry, txEntry, blockedEntry, new Pair("icon", icon)));
      }

      Pair[] entries = new Pair[4];
      // Each total adds received and sent bytes, and totalBytes equals mobileBytes plus wifiBytes:
      // mobile 300 and 100 with wifi 500 and 200 give 400, 700 and 1100.
      entries[0] = new Pair("totalBytes", totals.mobileRx + totals.mobileTx + totals.wifiRx + totals.wifiTx);
      entries[1] = new Pair("mobileBytes", totals.mobileRx + totals.mobileTx);
      entries[2] = new Pair("wifiBytes", totals.wifiRx + totals.wifiTx);
      entries[3] = new Pair("apps", appsList);
      return MapsKt.mapOf(entries);
   }

   /**
    * Usage access counts as granted only when the mode is MODE_ALLOWED; MODE_DEFAULT, MODE_IGNORED
    * and MODE_ERRORED all give false.
    */
   public final boolean hasUsageAccess() {
      AppOpsManager appOps = (AppOpsManager)this.appContext.getSystemService("appops");
      int mode;
      // On Android 10 and later the check goes through AppOpsHelper.checkUsageStatsOp; earlier
      // versions pass the op name to checkOpNoThrow.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
         mode = AppOpsHelper.checkUsageStatsOp(appOps, android.os.Process.myUid(), this.appContext.getPackageName());
      } else {
         mode = appOps.checkOpNoThrow("android:get_usage_stats", android.os.Process.myUid(), this.appContext.getPackageName());
      }

      return mode == AppOpsManager.MODE_ALLOWED;
   }

   /**
    * Tries the app's background-data restriction screen, then its app details page, both addressed
    * by a package: URI; if neither resolves, nothing starts and no error is raised.
    */
   public final void openAppNetworkSettings(String packageName) {
      Intent specific = new Intent("android.settings.IGNORE_BACKGROUND_DATA_RESTRICTIONS_SETTINGS");
      specific.setData(Uri.parse("package:" + packageName));
      Intent fallback = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
      fallback.setData(Uri.parse("package:" + packageName));

      // Open the first settings screen the device can handle.
      for (Intent intent : ArraysKt.asList(new Intent[]{specific, fallback})) {
         // appContext comes from the binding and need not be an Activity, and starting an activity
         // from a non-Activity context requires NEW_TASK.
         intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
         if (intent.resolveActivity(this.appContext.getPackageManager()) != null) {
            this.appContext.startActivity(intent);
            return;
         }
      }

   }

   /**
    * j reads call.f as the method name and answers through result.d with a value or result.a with
    * a code and message; each case confirms the name with equals, so an unknown name, even one
    * sharing a hash, falls through to result.b().
    */
   @Override
   public final void j(w0 call, wh result) {
      String method = (String)call.f;
      // The default for every read of blocked_packages below, so an absent key reads as no blocked
      // packages.
      Set emptySet = SetsKt.emptySet();
      switch (method.hashCode()) {
         case -2049877783:
            if (method.equals("openUsagePermissionSettings")) {
               // Opens the system usage-access list; result.d(null) only reports that the screen
               // was started, not that access was granted.
               Intent intent = new Intent("android.settings.USAGE_ACCESS_SETTINGS");
               intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
               this.appContext.startActivity(intent);
               result.d(null);
               return;
            }
            break;
         case -1695242154:
            if (method.equals("hasUsagePermission")) {
               result.d(this.hasUsageAccess());
               return;
            }
            break;
         case -1336164157:
            if (method.equals("getBlockedPackages")) {
               Set<String> stored = blockStore.getStringSet("blocked_packages", emptySet);
               // Answers with the stored set turned into a list, or an empty list when nothing is
               // stored.
               result.d(CollectionsKt.toList(stored != null ? CollectionsKt.toSet(stored) : emptySet));
               return;
            }
            break;
         case -1263203643:
            if (method.equals("openUrl")) {
               // A null or blank url gets an "ARG" error before any intent is
               // built.
               String url = (String)call.y("url");
               if (url == null || StringsKt.isBlank(url)) {
                  result.a("ARG", "url required", null);
                  return;
               }

               // ACTION_VIEW leaves the choice of handler to the system according to the URI's
               // scheme.
               Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
               intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
               this.appContext.startActivity(intent);
               result.d(Boolean.TRUE);
               return;
            }
            break;
         case -836303763:
            if (method.equals("updateWidget")) {
               // Each missing argument gets a default: period "day", byte counts 0, labels "—",
               // periodLabel the period itself and updatedAt the current time.
               String period = (String)call.y("period");
               if (period == null) {
                  period = "day";
               }

               Context context = this.appContext;
               // Values are read as Number and converted with longValue, so both Integer and Long
               // arguments work.
               Number totalArg = (Number)call.y("totalBytes");
               long totalBytes = totalArg != null ? totalArg.longValue() : 0L;
               Number mobileArg = (Number)call.y("mobileBytes");
               long mobileBytes = mobileArg != null ? mobileArg.longValue() : 0L;
               Number wifiArg = (Number)call.y("wifiBytes");
               long wifiBytes = wifiArg != null ? wifiArg.longValue() : 0L;
               String totalLabel = (String)call.y("totalLabel");
               if (totalLabel == null) {
                  totalLabel = "—";
               }

               String mobileLabel = (String)call.y("mobileLabel");
               if (mobileLabel == null) {
                  mobileLabel = "—";
               }

               String wifiLabel = (String)call.y("wifiLabel");
               if (wifiLabel == null) {
                  wifiLabel = "—";
               }

               String periodLabel = (String)call.y("periodLabel");
               if (periodLabel == null) {
                  periodLabel = period;
               }

               Number updatedArg = (Number)call.y("updatedAt");
               // The new figures go to AppListUtils.updateWidget before
               // TrafficUpdateReceiver.drawWidgets redraws.
               AppListUtils.updateWidget(context, period, totalBytes, mobileBytes, wifiBytes, totalLabel, mobileLabel, wifiLabel, periodLabel,
                       updatedArg != null ? updatedArg.longValue() : System.currentTimeMillis());
               TrafficUpdateReceiver.drawWidgets(this.appContext);
               result.d(null);
               return;
            }
            break;
         case -750287193:
            if (method.equals("setWidgetPeriod")) {
               String period = (String)call.y("period");
               if (period == null) {
                  period = "day";
               }

               // The widget period is kept in "traffic_widget_store", apart from the block store
               // in blockStore.
               this.appContext.getApplicationContext().getSharedPreferences("traffic_widget_store", Context.MODE_PRIVATE).edit()
                       .putString("widget_period", period).apply();
               // apply updates the in-memory preferences at once, so a read of widget_period from
               // here on gets the new value; the disk write happens later.
               TrafficUpdateReceiver.drawWidgets(this.appContext);
               result.d(null);
               return;
            }
            break;
         case -75681048:
            if (method.equals("getApps")) {
               // getApps and getUsage both answer "PERMISSION" before any query when usage access
               // is missing.
               if (!this.hasUsageAccess()) {
                  result.a("PERMISSION", "Usage access required", null);
                  return;
               }

               String period = (String)call.y("period");
               if (period == null) {
                  period = "day";
               }

               // The full usage map is built and only its apps list is returned; the totals are
               // dropped.
               result.d(this.queryUsage(period).get("apps"));
               return;
            }
            break;
         case 33565790:
            if (method.equals("confirmVpnAndSync")) {
               // Answers a fixed true without any VPN work.
               result.d(Boolean.TRUE);
               return;
            }
            break;
         case 220589181:
            if (method.equals("platformCapabilityNote")) {
               // A fixed note in Russian: per-app traffic comes from Usage Access, and since the
               // system does not let third-party apps cut an app's internet without VPN or root,
               // the plugin opens the system data restrictions for the chosen app.
               result.d("Android: реальный трафик по приложениям (Usage Access). Отключить интернет у приложения напрямую система не даёт сторонним приложениям без VPN/root — открываем системные ограничения данных для выбранного приложения.");
               return;
            }
            break;
         case 1070460688:
            if (method.equals("isVpnActive")) {
               // Always reports that no VPN is active.
               result.d(Boolean.FALSE);
               return;
            }
            break;
         case 1246144506:
            if (method.equals("openAppNetworkSettings")) {
               String packageName = (String)call.y("packageName");
               if (packageName == null || StringsKt.isBlank(packageName)) {
                  result.a("ARG", "packageName required", null);
                  return;
               }

               // Returns true once the name passes the blank check, even when no settings screen
               // resolves.
               this.openAppNetworkSettings(packageName);
               result.d(Boolean.TRUE);
               return;
            }
            break;
         case 1587449485:
            if (method.equals("setAppBlocked")) {
               String packageName = (String)call.y("packageName");
               Boolean blockedArg = (Boolean)call.y("blocked");
               // A missing blocked argument counts as false, so the call unblocks the package.
               boolean shouldBlock = blockedArg != null ? blockedArg.booleanValue() : false;

               if (packageName != null && !StringsKt.isBlank(packageName)) {
                  if (shouldBlock) {
                     // A new LinkedHashSet is written because the instance getStringSet returns
                     // must not be modified; adding a name already present or removing one that is
                     // absent still rewrites an unchanged set.
                     Set<String> stored = blockStore.getStringSet("blocked_packages", emptySet);
                     Set set = stored != null ? CollectionsKt.toSet(stored) : emptySet;
                     Set updated = new LinkedHashSet<>(set);
                     updated.add(packageName);
                     blockStore.edit().putStringSet("blocked_packages", updated).apply();
                  } else {
                     Set<String> stored = blockStore.getStringSet("blocked_packages", emptySet);
                     Set set = stored != null ? CollectionsKt.toSet(stored) : emptySet;
                     Set updated = new LinkedHashSet<>(set);
                     updated.remove(packageName);
                     blockStore.edit().putStringSet("blocked_packages", updated).apply();
                  }

                  // Blocking and unblocking both only change the stored list and then open the
                  // app's network settings, where the user sets the actual restriction.
                  this.openAppNetworkSettings(packageName);
                  result.d(Boolean.TRUE);
                  return;
               }

               // A null or blank package name stores nothing.
               result.a("ARG", "packageName required", null);
               return;
            }
            break;
         case 1592425246:
            if (method.equals("ensureBackgroundUpdates")) {
               Context context = this.appContext.getApplicationContext();
               // Same alarm service, fetched through the application context.
               AlarmManager am = (AlarmManager)context.getSystemService("alarm");
               // First background refresh one minute from now.
               long firstFireAt = System.currentTimeMillis() + 60000L;
               // This uses the same request code 4101 and Intent as q, with FLAG_IMMUTABLE and
               // FLAG_UPDATE_CURRENT. Both places therefore share one PendingIntent,
               // and a new alarm replaces the old one instead of adding a second.
               PendingIntent piUpd = PendingIntent.getBroadcast(context, 4101, new Intent(context, TrafficUpdateReceiver.class),
                       PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
               // RTC_WAKEUP reads firstFireAt on the wall clock and wakes the device;
               // setAndAllowWhileIdle fires once, even in Doze, and the system may delay it.
               am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, firstFireAt, piUpd);
               // AlarmScheduler.schedule runs only with usage access granted; without it just the
               // one-minute alarm is set.
               if (this.hasUsageAccess()) {
                  AlarmScheduler.schedule(this.appContext);
               }

               result.d(null);
               return;
            }
            break;
         case 1967399915:
            if (method.equals("getUsage")) {
               if (!this.hasUsageAccess()) {
                  result.a("PERMISSION", "Usage access required", null);
                  return;
               }

               String period = (String)call.y("period");
               if (period == null) {
                  period = "day";
               }

               result.d(this.queryUsage(period));
               return;
            }
            break;
         default:
            break;
      }

      result.b();
   }

   /**
    * Passes null to channel.E on detach; appContext and the static blockStore keep their values.
    */
   @Override
   public final void m(w0 binding) {
      this.channel.E(null);
   }

   /**
    * blockStore must be assigned here before any getUsage, getApps or block call reads it. The same
    * one-minute alarm as in ensureBackgroundUpdates is then set.
    */
   @Override
   public final void q(w0 binding) {
      // appContext must be set first, because the block store and the alarm below are both reached
      // through it.
      this.appContext = (Context)binding.f;
      this.channel = new g1((y1)binding.g, "com.metalabs.traffic/monitor", iq.e);
      this.channel.E(this);
      // blockStore is static, so every instance and TrafficUpdateReceiver share one store, and
      // each attach assigns it again from the same named file.
      blockStore = this.appContext.getApplicationContext().getSharedPreferences("traffic_block_store", Context.MODE_PRIVATE);

      Context context = this.appContext.getApplicationContext();
      AlarmManager am = (AlarmManager)context.getSystemService("alarm");
      // First background refresh one minute from now.
      long firstFireAt = System.currentTimeMillis() + 60000L;
      PendingIntent piUpd = PendingIntent.getBroadcast(context, 4101, new Intent(context, TrafficUpdateReceiver.class),
              PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
      am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, firstFireAt, piUpd);
   }
}
