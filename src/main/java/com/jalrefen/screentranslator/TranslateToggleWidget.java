/*
 * A home-screen widget whose image shows whether the translate service is on and whose tap
 * switches it. Each tap sends a broadcast with a custom action back to this provider. onReceive
 * then binds to the service, flips the flag kept by AppHelper, shows or stops the service's
 * foreground notification, redraws every instance of the widget and unbinds. The image reflects
 * the flag in AppHelper, so the flag is changed before the widgets are redrawn.
 */
package com.jalrefen.screentranslator;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.jalrefen.screentranslator.util.AppHelper;

/**
 * Toggle translate service widget
 */
public class TranslateToggleWidget extends AppWidgetProvider {

    @Override
    public void onEnabled(Context context) {
    }

    @Override
    public void onDisabled(Context context) {
    }

    /**
     * Rebuilds the whole view for one widget instance from the current flag. The click intent is
     * set again each time because updateAppWidget replaces the earlier views.
     */
    static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.translate_toggle_widget);
        if (AppHelper.INSTANCE.isServiceActive(context)) {
            views.setImageViewResource(R.id.image, R.drawable.widget_toggle_on);
        } else {
            views.setImageViewResource(R.id.image, R.drawable.widget_toggle_off);
        }
        Intent intent = new Intent(context, TranslateToggleWidget.class);
        intent.setAction("toggle_service_action");
        // Request code 0 and the same explicit intent serve all instances, so every widget shares
        // one pending intent. The toggle does not depend on which widget was tapped.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        views.setOnClickPendingIntent(R.id.image, pendingIntent);
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        // Custom toggle broadcasts are handled here. Standard widget broadcasts reach
        // super.onReceive at the end, which dispatches them to onUpdate and the other callbacks.
        if (intent.getAction().equals("toggle_service_action")) {
            final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            final int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context.getPackageName(), TranslateToggleWidget.class.getName()));
            ServiceConnection serviceConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder binder) {
                    ServiceTranslate.TranslateBinder translateBinder = (ServiceTranslate.TranslateBinder) binder;
                    // The state is read inside the callback, so the flip uses its value at the
                    // moment the service is reached. Example: off becomes on, the notification is
                    // shown and the service is started.
                    boolean active = AppHelper.INSTANCE.isServiceActive(context);

                    AppHelper.INSTANCE.setServiceActive(!active, context);
                    if (active) {
                        translateBinder.getService().stopForegroundNotification();
                    } else {
                        translateBinder.getService().showForegroundNotification();
                        // Started as well, so the service keeps listening after the binding below
                        // is released.
                        context.startService(new Intent(context, ServiceTranslate.class));
                    }
                    onUpdate(context, appWidgetManager, appWidgetIds);
                    // Unbinds through the same application context used to bind, since the
                    // connection is needed only for this one toggle.
                    context.getApplicationContext().unbindService(this);
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {

                }
            };
            Intent serviceIntent = new Intent(context, ServiceTranslate.class);
            // Uses the application context because a broadcast receiver's own context may not bind
            // to services. BIND_AUTO_CREATE creates the service if it is not running.
            context.getApplicationContext().bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        }

        super.onReceive(context, intent);
    }
}
