/*
 * Tests ServiceTranslate: its foreground notification and pause/launch action, its clipboard
 * listener with the repeat rule, and its floating swap button. copy puts a plain clip on the
 * clipboard and idles the looper. It returns the text handed to the next started
 * ServiceTranslateIntent, or null when nothing was started. tapAction sends one notification
 * action's PendingIntent and returns that action as it was before the tap. Since each copy takes
 * one entry off the started-service queue, a copy that started nothing leaves nothing behind for
 * the next check.
 */
package com.jalrefen.screentranslator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class ServiceTranslateTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);

    /** The text the copy made the service hand to ServiceTranslateIntent, or null. */
    private String copy(String text) {
        clipboard.setPrimaryClip(ClipData.newPlainText("test", text));
        shadowOf(Looper.getMainLooper()).idle();
        // Takes one entry off the queue; a start of any other service fails the assertion rather
        // than being skipped.
        Intent started = shadowOf(app).getNextStartedService();
        if (started == null) {
            return null;
        }
        assertEquals(ServiceTranslateIntent.class.getName(), started.getComponent().getClassName());
        return started.getStringExtra("text");
    }

    private Notification.Action tapAction(ServiceTranslate service, int index) throws Exception {
        // The action is read before sending, so the returned title is the label the button had
        // when tapped.
        Notification.Action action = shadowOf(service).getLastForegroundNotification().actions[index];
        action.actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        return action;
    }

    @Test
    public void notificationCopiesPauseAndLaunch() throws Exception {
        ServiceTranslate service = Robolectric.buildService(ServiceTranslate.class).create().startCommand(0, 1).get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        // The notification's title is the app name, its tap opens MainActivity, and action 1 is
        // labelled as the off action.
        assertEquals(app.getString(R.string.app_name), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(MainActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals(app.getString(R.string.off_service), notification.actions[1].title.toString());

        assertEquals("first text", copy("first text"));

        // The first tap on action 0 was the pause button; while paused a copy starts nothing, and
        // the next tap, then labelled launch, resumes translating.
        assertEquals(app.getString(R.string.pause), tapAction(service, 0).title.toString());
        assertNull(copy("while paused"));
        assertEquals(app.getString(R.string.launch), tapAction(service, 0).title.toString());
        assertEquals("after launch", copy("after launch"));

        // the copy broadcast puts its text on the clipboard, and the service doesn't translate its own copy
        app.sendBroadcast(new Intent(app.getString(R.string.screenTranslatorCopyBroadcast)).putExtra("text", "from broadcast"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("from broadcast", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void sameTextAgainOnlyWithSeriatedTextTranslate() {
        Robolectric.buildService(ServiceTranslate.class).create().startCommand(0, 1);
        // By default the same text copied twice is handed over both times.
        assertEquals("repeat", copy("repeat"));
        assertEquals("repeat", copy("repeat"));
        AppUtils.putPref(app, "seriatedTextTranslate", false);
        // With seriatedTextTranslate off a repeat of the last text is dropped, but a different
        // text still goes through.
        assertNull(copy("repeat"));
        assertEquals("other", copy("other"));
    }

    @Test
    public void swapButtonShowsWhileRunningWithSwapbutton() {
        // Set before the service is created, so it reads them when it adds the button.
        AppUtils.putPref(app, "swapbutton", true);
        AppUtils.putPref(app, "fromlang", "en");
        AppUtils.putPref(app, "tolang", "ru");
        ServiceController<ServiceTranslate> controller = Robolectric.buildService(ServiceTranslate.class).create().startCommand(0, 1);
        // The shadow window manager lists views added through it; index 0 is taken as the swap
        // button.
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        Button button = (Button) windows.getViews().get(0);
        // The label is "from ⇄ to" using U+21C4; a click swaps the two prefs, e.g. en/ru becomes
        // ru/en, and relabels the button.
        assertEquals("en \u21c4 ru", button.getText().toString());
        button.performClick();
        assertEquals("ru", AppUtils.getPrefs(app).getString("fromlang", null));
        assertEquals("ru \u21c4 en", button.getText().toString());

        // Destroying the service removes its button from the window manager.
        controller.destroy();
        assertEquals(0, windows.getViews().size());
    }
}
