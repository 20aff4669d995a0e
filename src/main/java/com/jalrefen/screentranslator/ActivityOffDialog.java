/*
 * Asks the user, in a dialog, whether to stop ServiceTranslate, and closes itself once the dialog
 * is gone. The activity has no layout of its own: the dialog is the whole screen, and its
 * dismissal listener ends the activity.
 */
package com.jalrefen.screentranslator;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

/**
 * Opened by the notification's off action: asks whether to turn the clipboard service off.
 */
public class ActivityOffDialog extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new AlertDialog.Builder(this)
                .setMessage(R.string.turn_off_service_question)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only stops the service; dismissing the dialog after the click is what
                        // then finishes the activity.
                        stopService(new Intent(ActivityOffDialog.this, ServiceTranslate.class));
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // A positive click, cancel, back press or outside tap each dismiss the
                        // dialog, so every way out finishes the activity and no empty activity
                        // stays on screen.
                        finish();
                    }
                })
                .show();
    }
}
