/*
 * Robolectric tests of TrafficMonitorPlugin, driven through its method channel the way the engine
 * would call it. Before each test, TrafficMonitorExample.attach installs Browser and Maps and
 * gives a uid to an uninstalled package. It also seeds four traffic buckets, registers the fake
 * statistics service and attaches the plugin. call then sends one method with arguments built from
 * key/value pairs. The helpers read alarms, placed widgets and started activities back from
 * Robolectric's shadows.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.text.format.Formatter;
import android.widget.TextView;

import com.metalabs.traffic.traffic_monitoring.R;
import com.metalabs.traffic.traffic_monitoring.TrafficUpdateReceiver;

import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class TrafficMonitorPluginTest {
   private final Application app = RuntimeEnvironment.getApplication();
   private final TrafficMonitorPlugin plugin = new TrafficMonitorPlugin();
   /**
    * Each test gets a fresh device, so buckets seeded inside a test add to the four seeded by
    * attach.
    */
   private final DeviceNetworkStats device = new DeviceNetworkStats();
   private w0 binding;

   @Before
   public void attach() {
      binding = TrafficMonitorExample.attach(plugin, device);
   }

   /**
    * Arguments alternate key and value. An odd count throws ArrayIndexOutOfBoundsException on the
    * missing value.
    */
   private TrafficMonitorExample.Answer call(String method, Object... keysAndValues) {
      Map<String, Object> arguments = new java.util.HashMap<>();
      for (int i = 0; i < keysAndValues.length; i += 2) {
         arguments.put((String)keysAndValues[i], keysAndValues[i + 1]);
      }

      return TrafficMonitorExample.call(binding, method, arguments);
   }

   private void setUsageAccess(int mode) {
      // Sets the usage-stats app-op mode for this app's own uid and package, which is the check
      // the plugin makes.
      shadowOf(app.getSystemService(AppOpsManager.class)).setMode("android:get_usage_stats", android.os.Process.myUid(), app.getPackageName(), mode);
   }

   private ShadowAlarmManager alarms() {
      return shadowOf(app.getSystemService(AlarmManager.class));
   }

   /**
    * A TreeSet merges alarms with the same request code and gives a fixed order for comparison.
    */
   private TreeSet<Integer> alarmRequestCodes() {
      TreeSet<Integer> codes = new TreeSet<>();
      alarms().getScheduledAlarms().forEach(alarm -> codes.add(shadowOf(alarm.operation).getRequestCode()));
      return codes;
   }

   private String widgetText(int widgetId, int viewId) {
      // Reads the text that the last updateAppWidget put into the widget's view.
      return ((TextView)shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widgetId).findViewById(viewId)).getText().toString();
   }

   private int placeWidget() {
      // Places one instance of the provider, so getAppWidgetIds in drawWidgets finds it.
      return shadowOf(AppWidgetManager.getInstance(app)).createWidget(TrafficUpdateReceiver.class, R.layout.traffic_widget);
   }

   private void addSettingsScreen(Intent intent) {
      ResolveInfo screen = new ResolveInfo();
      screen.activityInfo = new ActivityInfo();
      screen.activityInfo.packageName = "com.android.settings";
      // Only the package and the action-as-name are filled in. This is enough for the intent to
      // resolve to a screen.
      screen.activityInfo.name = intent.getAction();
      shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, screen);
   }

   private Intent startedActivity() {
      // Removes and returns the oldest started activity, or null when none was started.
      return shadowOf(app).getNextStartedActivity();
   }

   @Test
   public void attachSetsBlockStoreAndAlarmAndDetachRemovesHandler() {
      // Attaching sets the shared blockStore and schedules alarm 4101 about 60000 ms ahead,
      // checked with a 5000 ms tolerance.
      assertSame(app.getSharedPreferences("traffic_block_store", 0), TrafficMonitorPlugin.blockStore);
      ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
      assertEquals(4101, shadowOf(alarm.operation).getRequestCode());
      assertTrue(Math.abs(alarm.triggerAtTime - System.currentTimeMillis() - 60000L) < 5000L);

      // After detaching, the channel has no handler, so calls answer "not implemented".
      plugin.m(binding);
      assertTrue(call("isVpnActive").notImplemented);
   }

   @Test
   public void getUsageSumsNetworksAndListsHeaviestAppsFirst() {
      call("setAppBlocked", "packageName", "com.example.maps", "blocked", true);
      Map usage = (Map)call("getUsage", "period", "week").value;
      // Week totals from the seeded buckets: mobile is 2000+500+3000+300 = 5800, wifi is
      // 5000+1000+100+50 = 6150, and the total is 11950.
      assertEquals(11950L, usage.get("totalBytes"));
      assertEquals(5800L, usage.get("mobileBytes"));
      assertEquals(6150L, usage.get("wifiBytes"));
      List<Map> apps = (List<Map>)usage.get("apps");
      assertEquals(3, apps.size());
      // Apps are ordered by received plus sent bytes: Browser has 8500, Maps 3300 and the
      // uninstalled package 150.
      Map browser = apps.get(0);
      assertEquals("Browser", browser.get("appName"));
      assertEquals(7000L, browser.get("bytesRx"));
      assertEquals(1500L, browser.get("bytesTx"));
      assertEquals(false, browser.get("blocked"));
      // Only the first byte of the icon's encoded bytes is checked.
      assertEquals((byte)0x89, ((byte[])browser.get("icon"))[0]);
      // Maps reports blocked because of the setAppBlocked call at the start of this test.
      assertEquals(true, apps.get(1).get("blocked"));
      // Not installed: the label falls back to the last part of the name, and there is no icon.
      assertEquals("gone", apps.get(2).get("appName"));
      assertNull(apps.get(2).get("icon"));
   }

   @Test
   public void getUsageReportsAtMostEightyApps() {
      // Adds 90 uids from 20000 to 20089, each with wifi rx equal to its uid. All of them outweigh
      // Maps and the uninstalled package, and the highest uid is heaviest.
      for (int uid = 20000; uid < 20090; uid++) {
         shadowOf(app.getPackageManager()).setPackagesForUid(uid, "com.example.app" + uid);
         device.seed(uid, true, uid, 0);
      }

      List<Map> apps = (List<Map>)((Map)call("getUsage").value).get("apps");
      // Of the 93 apps with traffic, only 80 are answered. The label of the package
      // "com.example.app20089" falls back to "app20089".
      assertEquals(80, apps.size());
      assertEquals("app20089", apps.get(0).get("appName"));
   }

   @Test
   public void getAppsAnswersTheAppListAlone() {
      // getApps answers the list itself, not the usage map around it.
      List<Map> apps = (List<Map>)call("getApps", "period", "month").value;
      assertEquals(3, apps.size());
      assertEquals("com.example.browser", apps.get(0).get("packageName"));
   }

   @Test
   public void usageDataNeedsUsageAccess() {
      // With no mode set, the plugin reports access. MODE_DEFAULT then makes it report none.
      assertEquals(true, call("hasUsagePermission").value);
      setUsageAccess(AppOpsManager.MODE_DEFAULT);
      assertEquals(false, call("hasUsagePermission").value);
      // Both data calls refuse with the PERMISSION error code when access is missing.
      assertEquals("PERMISSION", call("getUsage").error);
      assertEquals("PERMISSION", call("getApps").error);
   }

   @Test
   public void setAppBlockedKeepsTheBlockedSet() {
      assertEquals(true, call("setAppBlocked", "packageName", "com.example.maps", "blocked", true).value);
      assertEquals(List.of("com.example.maps"), call("getBlockedPackages").value);
      // Leaving out "blocked" unblocks the package.
      call("setAppBlocked", "packageName", "com.example.maps");
      assertEquals(List.of(), call("getBlockedPackages").value);
      // A blank package name is refused with ARG and leaves the set unchanged.
      assertEquals("ARG", call("setAppBlocked", "packageName", " ", "blocked", true).error);
      assertEquals(List.of(), call("getBlockedPackages").value);
   }

   @Test
   public void openAppNetworkSettingsOpensTheFirstScreenThatResolves() {
      // When no settings screen resolves, the call still answers true but starts nothing.
      assertEquals(true, call("openAppNetworkSettings", "packageName", "com.example.maps").value);
      assertNull(startedActivity());

      Intent details = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.parse("package:com.example.maps"));
      addSettingsScreen(details);
      call("openAppNetworkSettings", "packageName", "com.example.maps");
      assertEquals(details.getAction(), startedActivity().getAction());

      Intent background = new Intent("android.settings.IGNORE_BACKGROUND_DATA_RESTRICTIONS_SETTINGS", Uri.parse("package:com.example.maps"));
      // With both screens resolvable, the background-data screen is started, so it is tried before
      // the app-details screen.
      addSettingsScreen(background);
      call("openAppNetworkSettings", "packageName", "com.example.maps");
      assertEquals(background.getAction(), startedActivity().getAction());

      // A missing packageName is refused with ARG.
      assertEquals("ARG", call("openAppNetworkSettings").error);
   }

   @Test
   public void openUrlAndUsageSettingsStartTheirScreens() {
      assertEquals(true, call("openUrl", "url", "https://example.com").value);
      assertEquals(Uri.parse("https://example.com"), startedActivity().getData());
      // An empty url is refused with ARG.
      assertEquals("ARG", call("openUrl", "url", "").error);
      call("openUsagePermissionSettings");
      assertEquals("android.settings.USAGE_ACCESS_SETTINGS", startedActivity().getAction());
   }

   @Test
   public void updateWidgetDrawsItsLabels() {
      int widget = placeWidget();
      // No mobileLabel is sent, so that field shows the stored default "—". The update time is
      // stored, so it shows a time instead of a dash.
      call("updateWidget", "period", "day", "totalBytes", 2048, "totalLabel", "2 kB", "wifiLabel", "1 kB", "periodLabel", "Today");
      assertEquals("Today", widgetText(widget, R.id.widget_period));
      assertEquals("2 kB", widgetText(widget, R.id.widget_total));
      assertEquals("1 kB", widgetText(widget, R.id.widget_wifi));
      assertEquals("—", widgetText(widget, R.id.widget_mobile));
      assertFalse(widgetText(widget, R.id.widget_updated).equals("—"));
   }

   @Test
   public void setWidgetPeriodStoresAndRedraws() {
      int widget = placeWidget();
      // No label is sent, and the widget's period text shows the stored key "week".
      call("setWidgetPeriod", "period", "week");
      assertEquals("week", app.getSharedPreferences("traffic_widget_store", 0).getString("widget_period", null));
      assertEquals("week", widgetText(widget, R.id.widget_period));
   }

   @Test
   public void ensureBackgroundUpdatesRepeatsOnlyWithUsageAccess() {
      // Without usage access only the one-minute alarm 4101 exists. With access, the repeating
      // refresh 4102 is added alongside it.
      setUsageAccess(AppOpsManager.MODE_IGNORED);
      call("ensureBackgroundUpdates");
      assertEquals(new TreeSet<>(List.of(4101)), alarmRequestCodes());
      setUsageAccess(AppOpsManager.MODE_ALLOWED);
      call("ensureBackgroundUpdates");
      assertEquals(new TreeSet<>(List.of(4101, 4102)), alarmRequestCodes());
   }

   @Test
   public void refreshAlarmPutsTrafficOfTheStoredPeriodOnTheWidget() {
      int widget = placeWidget();
      call("setWidgetPeriod", "period", "month");
      // With access denied, the fired alarm skips the query and the widget keeps its dash.
      setUsageAccess(AppOpsManager.MODE_IGNORED);
      alarms().fireAlarm(alarms().peekNextScheduledAlarm());
      // Idling the main looper delivers the broadcast the alarm sent.
      shadowOf(Looper.getMainLooper()).idle();
      assertEquals("—", widgetText(widget, R.id.widget_total));

      setUsageAccess(AppOpsManager.MODE_ALLOWED);
      call("ensureBackgroundUpdates");
      alarms().fireAlarm(alarms().peekNextScheduledAlarm());
      shadowOf(Looper.getMainLooper()).idle();
      // The receiver formats the same seeded sums, 11950 in total and 5800 mobile, for the stored
      // period "month".
      assertEquals(Formatter.formatShortFileSize(app, 11950), widgetText(widget, R.id.widget_total));
      assertEquals(Formatter.formatShortFileSize(app, 5800), widgetText(widget, R.id.widget_mobile));
      assertEquals("month", widgetText(widget, R.id.widget_period));
   }

   @Test
   public void fixedAnswersAndUnknownMethods() {
      // These methods give fixed answers, and a method name the plugin does not know answers "not
      // implemented".
      assertEquals(false, call("isVpnActive").value);
      assertEquals(true, call("confirmVpnAndSync").value);
      assertTrue(((String)call("platformCapabilityNote").value).startsWith("Android:"));
      assertTrue(call("noSuchMethod").notImplemented);
   }
}
