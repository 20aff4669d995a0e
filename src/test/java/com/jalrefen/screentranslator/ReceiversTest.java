/*
 * Robolectric tests of three broadcast paths that start or stop ServiceTranslate: the boot
 * broadcast, the notification's off action with its confirmation dialog, and the timer alarm. Each
 * test sends or fires something and then idles the main looper so the queued receiver work runs.
 * It then reads the shadow application's queues of started and stopped services and activities.
 * Each read takes one entry off its queue, so assertions follow the order the code under test
 * acted in.
 */
package com.jalrefen.screentranslator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {
    /**
     * Robolectric's application for the running test; prefs written through it hold for the rest
     * of that test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Compares only the component's class name, so the intent must be explicit: a null or implicit
     * intent fails with a NullPointerException, not an assertion message.
     */
    private void assertStarted(Intent intent, Class<?> component) {
        assertEquals(component.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void bootStartsTheServiceOnlyWithAutorun() {
        // No autorun pref is stored yet, so this start shows that boot starts the service when the
        // pref is absent.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertStarted(shadowOf(app).getNextStartedService(), ServiceTranslate.class);

        AppUtils.putPref(app, "autorun", false);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        // The first start was already taken off the queue above, so null here means the second
        // boot broadcast started nothing.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void offActionOpensTheDialogWhoseYesStopsTheService() throws Exception {
        ServiceTranslate service = Robolectric.buildService(ServiceTranslate.class).create().startCommand(0, 1).get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        // Action 1 is the off action; sending its PendingIntent opens ActivityOffDialog rather
        // than stopping the service directly.
        notification.actions[1].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent dialogIntent = shadowOf(app).getNextStartedActivity();
        assertStarted(dialogIntent, ActivityOffDialog.class);

        // Built from the very intent the action sent, so the activity sees the same extras; setup
        // shows its dialog, which ShadowDialog then returns as the latest.
        ActivityOffDialog activity = Robolectric.buildActivity(ActivityOffDialog.class, dialogIntent).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertStarted(shadowOf(app).getNextStoppedService(), ServiceTranslate.class);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void timerTickStartsTheServiceAndSchedulesTheNextTick() {
        // Starting the service schedules the first tick alarm, which the test then fires by hand.
        Robolectric.buildService(ServiceTranslate.class).create().startCommand(0, 1);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm tick = alarms.peekNextScheduledAlarm();
        alarms.fireAlarm(tick);
        shadowOf(Looper.getMainLooper()).idle();

        assertStarted(shadowOf(app).getNextStartedService(), ServiceTranslate.class);
        // After the fired tick exactly one alarm is pending, and it is a different object from the
        // fired one, so the tick scheduled its successor.
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertNotSame(tick, alarms.peekNextScheduledAlarm());
    }
}
