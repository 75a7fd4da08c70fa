package unnamed;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: does the Flutter engine's part under Robolectric. It seeds the device with a few
 * installed packages and their traffic, attaches TrafficMonitorPlugin and prints the answer to each
 * call. Run: mvn -B -q test -Dtest=TrafficMonitorExample [-Dcalls=getUsage:period=week,getApps]
 * (a call is name[:key=value[;key=value]]).
 */
@RunWith(RobolectricTestRunner.class)
public class TrafficMonitorExample {
   static final String CHANNEL = "com.metalabs.traffic/monitor";

   /** Seeds the device, serves its statistics as "netstats" and attaches the plugin. */
   static w0 attach(TrafficMonitorPlugin plugin, DeviceNetworkStats device) {
      Application app = RuntimeEnvironment.getApplication();
      install(app, 10001, "com.example.browser", "Browser");
      install(app, 10002, "com.example.maps", "Maps");
      // Traffic of a package that is no longer installed.
      shadowOf(app.getPackageManager()).setPackagesForUid(10003, "com.example.gone");
      device.seed(10001, true, 5000, 1000);
      device.seed(10001, false, 2000, 500);
      device.seed(10002, false, 3000, 300);
      device.seed(10003, true, 100, 50);
      shadowOf(app).setSystemService("netstats", device.manager(app));
      w0 binding = new w0(app, new y1());
      plugin.q(binding);
      return binding;
   }

   static void install(Application app, int uid, String packageName, String label) {
      PackageInfo info = new PackageInfo();
      info.packageName = packageName;
      info.applicationInfo = new ApplicationInfo();
      info.applicationInfo.packageName = packageName;
      info.applicationInfo.uid = uid;
      info.applicationInfo.nonLocalizedLabel = label;
      shadowOf(app.getPackageManager()).installPackage(info);
      shadowOf(app.getPackageManager()).setPackagesForUid(uid, packageName);
      shadowOf(app.getPackageManager()).setApplicationIcon(packageName, new ColorDrawable(Color.BLUE));
   }

   /** Sends one call on the plugin's channel, as Flutter would, and returns the answer. */
   static Answer call(w0 binding, String method, Map<String, Object> arguments) {
      Answer answer = new Answer();
      ((y1)binding.g).send(CHANNEL, method, arguments, answer);
      return answer;
   }

   @Test
   public void run() {
      w0 binding = attach(new TrafficMonitorPlugin(), new DeviceNetworkStats());
      for (String call : System.getProperty("calls", "hasUsagePermission,getUsage:period=day,getBlockedPackages").split(",")) {
         String[] parts = call.split(":", 2);
         Map<String, Object> arguments = new LinkedHashMap<>();
         for (String pair : parts.length > 1 ? parts[1].split(";") : new String[0]) {
            String[] keyValue = pair.split("=", 2);
            String value = keyValue[1];
            arguments.put(keyValue[0], value.matches("true|false") ? (Object)Boolean.valueOf(value)
                    : value.matches("-?\\d+") ? (Object)Long.valueOf(value) : value);
         }

         System.out.println(call + " -> " + call(binding, parts[0], arguments));
      }
   }

   /** What the plugin answered: a value, an error code with its message, or not implemented. */
   static final class Answer implements wh {
      Object value;
      String error;
      boolean notImplemented;

      @Override
      public void d(Object value) {
         this.value = value;
      }

      @Override
      public void a(String code, String message, Object details) {
         error = code;
         value = message;
      }

      @Override
      public void b() {
         notImplemented = true;
      }

      @Override
      public String toString() {
         return notImplemented ? "not implemented" : error != null ? "error " + error + ": " + value : String.valueOf(value);
      }
   }
}
