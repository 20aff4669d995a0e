/*
 * Tests WidgetOnOff. An update broadcast labels the widget OFF, and a tap starts ServiceTranslate
 * and labels it ON. Once the service is reported running, another tap stops it and labels it OFF.
 * tap clicks the widget's layout, idles the looper, and reads the label from the widget's views as
 * they are after the click.
 */
package com.jalrefen.screentranslator;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class WidgetOnOffTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The shadow widget manager binds ids to providers and holds each widget's rendered views.
     */
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

    private String tap(int widgetId) {
        widgets.getViewFor(widgetId).findViewById(R.id.layoutWidget).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) widgets.getViewFor(widgetId).findViewById(R.id.appwidget_text)).getText().toString();
    }

    @Test
    public void showsStateAndTapsStartAndStopTheService() {
        // An id the test picks itself; bindAppWidgetId ties it to WidgetOnOff below.
        int widgetId = 1;
        // Robolectric hands an explicit broadcast to every receiver of its action: keep it to its own
        for (ShadowApplication.Wrapper receiver : shadowOf(app).getRegisteredReceivers()) {
            if (receiver.broadcastReceiver instanceof TranslateToggleWidget) {
                // Only TranslateToggleWidget receivers are removed; every other registered
                // receiver keeps listening.
                app.unregisterReceiver(receiver.broadcastReceiver);
            }
        }
        widgets.bindAppWidgetId(widgetId, new ComponentName(app, WidgetOnOff.class));
        // An explicit update for this one id; the idle then delivers it, and the widget draws its
        // first label.
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(app, WidgetOnOff.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{widgetId}));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("OFF", ((TextView) widgets.getViewFor(widgetId).findViewById(R.id.appwidget_text)).getText().toString());

        assertEquals("ON", tap(widgetId));
        assertEquals(ServiceTranslate.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // Marks ServiceTranslate as running, so the second tap finds it running and stops it.
        RunningServices.report(true);
        assertEquals("OFF", tap(widgetId));
        assertEquals(ServiceTranslate.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }
}
