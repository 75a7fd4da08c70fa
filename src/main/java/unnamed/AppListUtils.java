/*
 * Saves the widget's period, byte counts, display labels and update time as one batch of edits to
 * "traffic_widget_store". drawWidgets renders the labels, the period label and the update time
 * from there. apply() updates the in-memory preferences at once and writes to disk later, so a
 * redraw right after this call already sees the new values.
 */
package unnamed;

import android.content.Context;

public final class AppListUtils {
   /**
    * Stores the widget's values in "traffic_widget_store", where TrafficUpdateReceiver.drawWidgets
    * reads them.
    */
   public static void updateWidget(Context context, String period, long totalBytes, long mobileBytes, long wifiBytes, String totalLabel,
                                   String mobileLabel, String wifiLabel, String periodLabel, long updatedAt) {
      context.getApplicationContext().getSharedPreferences("traffic_widget_store", Context.MODE_PRIVATE).edit()
              .putString("widget_period", period)
              .putLong("total_bytes", totalBytes)
              .putLong("mobile_bytes", mobileBytes)
              .putLong("wifi_bytes", wifiBytes)
              .putString("total_label", totalLabel)
              .putString("mobile_label", mobileLabel)
              .putString("wifi_label", wifiLabel)
              .putString("period_label", periodLabel)
              .putLong("updated_at", updatedAt)
              .apply();
   }
}
