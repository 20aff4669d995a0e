/*
 * Lets tests set what the shadow ActivityManager reports as running.
 */
package com.jalrefen.screentranslator;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/** Robolectric runs no started service: the tests report ServiceTranslate as running, as the system would. */
final class RunningServices {
    /**
     * Replaces the running-service list with either one entry naming ServiceTranslate or an empty
     * list. Each call overwrites the last, so report(false) undoes report(true).
     */
    static void report(boolean running) {
        Context context = RuntimeEnvironment.getApplication();
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(context, ServiceTranslate.class);
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(running ? Collections.singletonList(info) : Collections.<ActivityManager.RunningServiceInfo>emptyList());
    }
}
