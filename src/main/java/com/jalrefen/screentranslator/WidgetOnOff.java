/*
 * Home-screen widget that shows whether ServiceTranslate is running and toggles it when tapped.
 * updateWidget either only reflects the service state or, for a tap, starts or stops the service
 * and draws the new state. Taps come back to onReceive as a broadcast with a custom action and the
 * widget id.
 */
package com.jalrefen.screentranslator;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RemoteViews;

public class WidgetOnOff extends AppWidgetProvider {
    static void updateWidget(
            Context context,
            AppWidgetManager appWidgetManager,
            int appWidgetId,
            boolean onOffRequest
    ) {
        int switcher = R.drawable.off;
        String defText;
        AppUtils.log("onWidgetUpdateAppWidget");
        AppUtils.log("onWidgetUpdateAppWidget appWidgetId = " + String.valueOf(appWidgetId));
        // Read before any start or stop, so on a tap the widget draws the state the service is
        // being moved to, not the one read here.
        boolean serviceOn = AppUtils.isServiceRunning(context, ServiceTranslate.class);
        // For example, a tap while the service runs stops it and draws OFF with the off image; a
        // tap while it is stopped starts it and draws ON with the on image.
        if (onOffRequest) {
            if (serviceOn) {
                defText = "OFF";
                context.stopService(new Intent(context, ServiceTranslate.class));
            } else {
                context.startService(new Intent(context, ServiceTranslate.class));
                defText = "ON";
                switcher = R.drawable.on;
            }
        } else {
            if (serviceOn) {
                switcher = R.drawable.on;
                defText = "ON";
            } else {
                defText = "OFF";
            }
        }
        RemoteViews widgetView = new RemoteViews(context.getPackageName(), R.layout.widget_on_off);
        widgetView.setTextViewText(R.id.appwidget_text, defText);
        widgetView.setImageViewResource(R.id.imageViewWidgetStatus, switcher);
        Intent intent = new Intent(context, WidgetOnOff.class);
        intent.setAction("on_st_widget_on_off_update");
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // The widget id as request code keeps a separate PendingIntent, and so a separate id
        // extra, for each widget instance.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, appWidgetId, intent, 0);
        widgetView.setOnClickPendingIntent(R.id.appwidget_text, pendingIntent);
        widgetView.setOnClickPendingIntent(R.id.imageViewWidgetStatus, pendingIntent);
        // The text, the image and the whole layout all send the same toggle broadcast.
        widgetView.setOnClickPendingIntent(R.id.layoutWidget, pendingIntent);
        appWidgetManager.updateAppWidget(appWidgetId, widgetView);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        AppUtils.log("onWidgetUpdate");
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // Plain updates never toggle the service; they only redraw each listed widget.
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId, false);
        }
    }

    @Override
    public void onEnabled(Context context) {
    }

    @Override
    public void onDisabled(Context context) {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        AppUtils.log("onWidgetReceive");
        super.onReceive(context, intent);
        // Stays INVALID_APPWIDGET_ID when the broadcast has no extras or no id extra.
        int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
        Bundle extras = intent.getExtras();
        if (extras != null) {
            mAppWidgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);

        }
        AppUtils.log("mAppWidgetId = " + String.valueOf(mAppWidgetId));
        if (!"on_st_widget_on_off_update".equals(intent.getAction())) {
            // The base class has redrawn the widgets of an update; one more is redrawn only when
            // the broadcast names it.
            if (mAppWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                updateWidget(context, AppWidgetManager.getInstance(context), mAppWidgetId, false);
            }
        } else {
            // A toggle broadcast always starts or stops the service, and the redraw targets the id
            // it carries.
            updateWidget(context, AppWidgetManager.getInstance(context), mAppWidgetId, true);
        }
    }
}
