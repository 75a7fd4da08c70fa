package com.metalabs.traffic.traffic_monitoring;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.text.format.Formatter;

import java.util.Map;

import unnamed.AppListUtils;
import unnamed.TrafficMonitorPlugin;
import unnamed.ke;

/**
 * The widget's provider and the refresh alarms' receiver. An alarm recomputes the totals of the
 * widget's period when usage access is granted; every broadcast then redraws the widget.
 */
public final class TrafficUpdateReceiver extends AppWidgetProvider {
   @Override
   public void onReceive(Context context, Intent intent) {
      if (intent.getAction() != null) {
         super.onReceive(context, intent);
         return;
      }

      TrafficMonitorPlugin plugin = new TrafficMonitorPlugin();
      plugin.appContext = context.getApplicationContext();
      if (plugin.hasUsageAccess()) {
         // The alarm may fire in a process where the plugin was never attached.
         if (ke.s == null) {
            ke.s = plugin.appContext.getSharedPreferences("traffic_block_store", 0);
         }

         String period = plugin.appContext.getSharedPreferences("traffic_widget_store", 0).getString("widget_period", "day");
         Map usage = plugin.queryUsage(period);
         long total = (Long)usage.get("totalBytes");
         long mobile = (Long)usage.get("mobileBytes");
         long wifi = (Long)usage.get("wifiBytes");
         AppListUtils.updateWidget(context, period, total, mobile, wifi, Formatter.formatShortFileSize(context, total),
                 Formatter.formatShortFileSize(context, mobile), Formatter.formatShortFileSize(context, wifi), period, System.currentTimeMillis());
      }

      ke.E(context);
   }

   @Override
   public void onUpdate(Context context, AppWidgetManager manager, int[] widgetIds) {
      ke.E(context);
   }
}
