package unnamed;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.metalabs.traffic.traffic_monitoring.TrafficUpdateReceiver;

public final class AlarmScheduler {
   /**
    * Sets the repeating widget refresh. Its request code 4102 keeps it apart from the one-minute
    * alarm of request code 4101, which stays set.
    */
   public static void schedule(Context context) {
      Context app = context.getApplicationContext();
      AlarmManager am = (AlarmManager)app.getSystemService("alarm");
      PendingIntent refresh = PendingIntent.getBroadcast(app, 4102, new Intent(app, TrafficUpdateReceiver.class),
              PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
      long interval = AlarmManager.INTERVAL_FIFTEEN_MINUTES;
      am.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + interval, interval, refresh);
   }
}
