/*
 * Starts MainActivity with overlay drawing denied and follows the permission dialog. The positive
 * button must open the system overlay-permission screen for this package, for a result. A
 * cancelled result must leave the dialog showing, and the negative button must finish the
 * activity.
 */
package com.jalrefen.screentranslator.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

/** Without the overlay permission the dialog shows; allow opens the permission screen; exit finishes. */
@RunWith(RobolectricTestRunner.class)
public class OverlayPermissionTest {

    @Test
    public void dialogAsksUntilAllowedOrExit() {
        Screen.device();
        // Set after Screen.device(), which grants the overlay, so the activity sees this denial
        // when it starts.
        ShadowSettings.setCanDrawOverlays(false);
        MainActivity activity = Screen.start().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screen.idle();
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        // The data URI package:<name> targets this app's own entry in the system settings.
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());

        // back without the permission: asked again
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Screen.idle();
        assertTrue(activity.isFinishing());
    }
}
