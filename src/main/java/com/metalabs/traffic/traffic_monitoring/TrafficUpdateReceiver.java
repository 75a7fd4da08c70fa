/*
 * Refreshes the traffic home-screen widget. A broadcast with no action, such as the refresh
 * alarm's explicit intent, recomputes the totals of the period stored in "traffic_widget_store"
 * through a TrafficMonitorPlugin that is never attached. It does this only when usage access is
 * granted. AppListUtils.updateWidget then stores the numbers and labels. drawWidgets reads those
 * stored values back and pushes one RemoteViews to every placed widget. It runs after every alarm
 * and on each widget update, so a denied refresh still redraws the last stored values, or dashes
 * if none are stored.
 */
package com.metalabs.traffic.traffic_monitoring;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.format.DateFormat;
import android.text.format.Formatter;
import android.widget.RemoteViews;

import java.util.Map;

import unnamed.AppListUtils;
import unnamed.TrafficMonitorPlugin;

/**
 * The widget's provider and the refresh alarms' receiver. An alarm recomputes the totals of the
 * widget's period when usage access is granted; every broadcast then redraws the widget.
 */
public final class TrafficUpdateReceiver extends AppWidgetProvider {
   @Override
   public void onReceive(Context context, Intent intent) {
      // Broadcasts with an action, such as the system's widget updates, go to AppWidgetProvider's
      // dispatch, which ends in onUpdate. The alarm intent built by AlarmScheduler names only this
      // class and carries no action.
      if (intent.getAction() != null) {
         super.onReceive(context, intent);
         return;
      }

      // The plugin gets only the application context here and is never attached, which is why
      // blockStore may need setting below.
      TrafficMonitorPlugin plugin = new TrafficMonitorPlugin();
      plugin.appContext = context.getApplicationContext();
      if (plugin.hasUsageAccess()) {
         // The alarm may fire in a process where the plugin was never attached.
         if (TrafficMonitorPlugin.blockStore == null) {
            TrafficMonitorPlugin.blockStore = plugin.appContext.getSharedPreferences("traffic_block_store", Context.MODE_PRIVATE);
         }

         String period = plugin.appContext.getSharedPreferences("traffic_widget_store", Context.MODE_PRIVATE)
                 .getString("widget_period", "day");
         Map usage = plugin.queryUsage(period);
         // The casts and unboxing throw if queryUsage leaves a key out or stores a value that is
         // not a Long.
         long total = (Long)usage.get("totalBytes");
         long mobile = (Long)usage.get("mobileBytes");
         long wifi = (Long)usage.get("wifiBytes");
         // The period key is passed both as the period and as its label, so the widget shows the
         // raw key, for example "month".
         AppListUtils.updateWidget(context, period, total, mobile, wifi, Formatter.formatShortFileSize(context, total),
                 Formatter.formatShortFileSize(context, mobile), Formatter.formatShortFileSize(context, wifi), period, System.currentTimeMillis());
      }

      // Runs even without usage access, so the widget still redraws whatever was stored last.
      drawWidgets(context);
   }

   @Override
   public void onUpdate(Context context, AppWidgetManager manager, int[] widgetIds) {
      // The given widgetIds are ignored; drawWidgets redraws every placed instance.
      drawWidgets(context);
   }

   /** Draws what AppListUtils.updateWidget stored on every placed widget. */
   public static void drawWidgets(Context context) {
      AppWidgetManager manager = AppWidgetManager.getInstance(context);
      SharedPreferences store = context.getApplicationContext().getSharedPreferences("traffic_widget_store", Context.MODE_PRIVATE);
      long updatedAt = store.getLong("updated_at", 0L);
      RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.traffic_widget);
      // The period text falls back from the label to the stored period key, and then to "day".
      views.setTextViewText(R.id.widget_period, store.getString("period_label", store.getString("widget_period", "day")));
      views.setTextViewText(R.id.widget_total, store.getString("total_label", "—"));
      views.setTextViewText(R.id.widget_mobile, store.getString("mobile_label", "—"));
      views.setTextViewText(R.id.widget_wifi, store.getString("wifi_label", "—"));
      // An updated_at of 0 means nothing was stored yet. Otherwise the time shows as HH:mm in the
      // device's time zone.
      views.setTextViewText(R.id.widget_updated, updatedAt == 0L ? "—" : DateFormat.format("HH:mm", updatedAt));
      // The same views object is applied to each widget id of this provider.
      for (int widgetId : manager.getAppWidgetIds(new ComponentName(context, TrafficUpdateReceiver.class))) {
         manager.updateAppWidget(widgetId, views);
      }
   }
}
