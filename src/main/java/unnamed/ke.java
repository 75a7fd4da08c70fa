package unnamed;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateFormat;
import android.widget.RemoteViews;

import com.metalabs.traffic.traffic_monitoring.R;
import com.metalabs.traffic.traffic_monitoring.TrafficUpdateReceiver;

/**
 * The compare-and-set operations of a future's fields, which CasFieldUpdater implements, beside the
 * plugin's block store s and the widget drawing E.
 */
public abstract class ke {
   public static SharedPreferences s;

   public abstract boolean f(p future, l expect);

   public abstract boolean g(p future, Object expect, Object update);

   public abstract boolean h(p future, o expect, o update);

   public abstract void u(o waiter, o update);

   public abstract void v(o waiter, Thread update);

   /** Draws what AppListUtils.updateWidget stored on every placed widget. */
   public static void E(Context context) {
      AppWidgetManager manager = AppWidgetManager.getInstance(context);
      SharedPreferences store = context.getApplicationContext().getSharedPreferences("traffic_widget_store", 0);
      long updatedAt = store.getLong("updated_at", 0L);
      RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.traffic_widget);
      views.setTextViewText(R.id.widget_period, store.getString("period_label", store.getString("widget_period", "day")));
      views.setTextViewText(R.id.widget_total, store.getString("total_label", "—"));
      views.setTextViewText(R.id.widget_mobile, store.getString("mobile_label", "—"));
      views.setTextViewText(R.id.widget_wifi, store.getString("wifi_label", "—"));
      views.setTextViewText(R.id.widget_updated, updatedAt == 0L ? "—" : DateFormat.format("HH:mm", updatedAt));
      for (int widgetId : manager.getAppWidgetIds(new ComponentName(context, TrafficUpdateReceiver.class))) {
         manager.updateAppWidget(widgetId, views);
      }
   }
}
