/*
 * Drives a TranslateToggleWidget through two taps using the shadow AppWidgetManager and the Screen
 * helpers. After each tap it checks the icon's drawable resource, AppHelper's active flag, and the
 * service's foreground notification. After the second tap it also checks that no service
 * connection stays bound.
 */
package com.jalrefen.screentranslator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.widget.ImageView;

import com.jalrefen.screentranslator.activity.Screen;
import com.jalrefen.screentranslator.util.AppHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** The widget's icon shows the flag; a tap flips it and shows or stops the service notification. */
@RunWith(RobolectricTestRunner.class)
public class TranslateToggleWidgetTest {

    @Test
    public void tapFlipsFlagIconAndNotification() {
        // Screen.device runs before the widget manager or the app are used.
        Screen.device();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(Screen.app()));
        // createWidget inflates the layout through the provider and returns the new widget id.
        int widget = widgets.createWidget(TranslateToggleWidget.class, R.layout.translate_toggle_widget);
        ImageView icon = widgets.getViewFor(widget).findViewById(R.id.image);
        assertEquals(R.drawable.widget_toggle_off, shadowOf(icon.getDrawable()).getCreatedFromResId());

        icon.performClick();
        Screen.idle();
        assertTrue(AppHelper.INSTANCE.isServiceActive(Screen.app()));
        icon = widgets.getViewFor(widget).findViewById(R.id.image);
        assertEquals(R.drawable.widget_toggle_on, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // The first tap turns the flag on and puts the service in the foreground with
        // foregroundNotificationText as its content.
        assertFalse(shadowOf(Screen.service).isForegroundStopped());
        assertEquals(Screen.app().getString(R.string.foregroundNotificationText),
                shadowOf(shadowOf(Screen.service).getLastForegroundNotification()).getContentText());

        icon.performClick();
        Screen.idle();
        assertFalse(AppHelper.INSTANCE.isServiceActive(Screen.app()));
        // The second tap clears the flag and takes the service out of the foreground.
        assertTrue(shadowOf(Screen.service).isForegroundStopped());
        icon = widgets.getViewFor(widget).findViewById(R.id.image);
        assertEquals(R.drawable.widget_toggle_off, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // No bound service connection remains, so whatever the taps bound has been unbound.
        assertTrue(shadowOf(Screen.app()).getBoundServiceConnections().isEmpty());
    }
}
