/*
 * Tests the copy switch on MainActivity. copyAndTakeTranslated empties the started-service queue
 * and puts text on the clipboard. It returns the text of the next started service only when that
 * service is ServiceTranslateIntent, otherwise null. The first test expects no translation before
 * the switch, a translation, updated widget icon and foreground notification while on, and none
 * again after. The second makes ServiceTranslate unbindable, so the switch acts with no connection
 * and must still store the flag.
 */
package com.jalrefen.screentranslator.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;

import com.jalrefen.screentranslator.R;
import com.jalrefen.screentranslator.ServiceTranslate;
import com.jalrefen.screentranslator.ServiceTranslateIntent;
import com.jalrefen.screentranslator.TranslateToggleWidget;
import com.jalrefen.screentranslator.WidgetOnOff;
import com.jalrefen.screentranslator.util.AppHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowApplication;

/** The copy switch stores the flag, updates the widget, and the service translates copied text only while on. */
@RunWith(RobolectricTestRunner.class)
public class CopySwitchTest {

    static String copyAndTakeTranslated(String text) {
        ShadowApplication app = shadowOf(Screen.app());
        // Emptied first, so an earlier start, such as ServiceTranslate from the switch, isn't
        // taken for the translation.
        app.clearStartedServices();
        ((ClipboardManager) Screen.app().getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("", text));
        // No looper idle comes between: the start is read right after setPrimaryClip, so only a
        // start made during that call counts.
        Intent started = app.getNextStartedService();
        return started != null && started.getComponent().getClassName().equals(ServiceTranslateIntent.class.getName())
                ? started.getStringExtra("text") : null;
    }

    @Test
    public void switchStoresFlagUpdatesWidgetAndService() {
        Screen.device();
        // Robolectric hands an explicit broadcast to every receiver of its action: keep it to its own
        for (ShadowApplication.Wrapper receiver : shadowOf(Screen.app()).getRegisteredReceivers()) {
            // Only WidgetOnOff receivers are removed, leaving TranslateToggleWidget to receive its
            // own updates.
            if (receiver.broadcastReceiver instanceof WidgetOnOff) {
                Screen.app().unregisterReceiver(receiver.broadcastReceiver);
            }
        }
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(Screen.app()));
        // The widget exists before the activity starts, so the switch's update to its icon can be
        // checked.
        int widget = widgets.createWidget(TranslateToggleWidget.class, R.layout.translate_toggle_widget);
        MainActivity activity = Screen.start().get();
        // With the switch off, a copy hands nothing to ServiceTranslateIntent.
        assertNull(copyAndTakeTranslated("hello"));

        // Turning the switch on sets the flag, shows the widget's on icon and gives the service a
        // foreground notification.
        activity.findViewById(R.id.copy_switch).performClick();
        Screen.idle();
        assertTrue(AppHelper.INSTANCE.isServiceActive(activity));
        ImageView icon = widgets.getViewFor(widget).findViewById(R.id.image);
        assertEquals(R.drawable.widget_toggle_on, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertNotNull(shadowOf(Screen.service).getLastForegroundNotification());
        assertEquals("hello", copyAndTakeTranslated("hello"));

        // A second click turns it off; copies are then no longer handed over.
        activity.findViewById(R.id.copy_switch).performClick();
        Screen.idle();
        assertFalse(AppHelper.INSTANCE.isServiceActive(activity));
        assertNull(copyAndTakeTranslated("world"));
    }

    @Test
    public void switchBeforeTheServiceConnectsOnlyStoresTheFlag() {
        Screen.device();
        // Binds to ServiceTranslate fail from here on, so the activity never gets a connection to
        // it.
        shadowOf(Screen.app()).declareComponentUnbindable(new ComponentName(Screen.app(), ServiceTranslate.class));
        MainActivity activity = Screen.start().get();

        activity.findViewById(R.id.copy_switch).performClick();
        Screen.idle();
        assertTrue(AppHelper.INSTANCE.isServiceActive(activity));
    }
}
