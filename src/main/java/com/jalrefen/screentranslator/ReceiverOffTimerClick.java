/*
 * Opens ActivityOffDialog on each broadcast it receives; NEW_TASK is needed because a receiver's
 * context is not an activity.
 */
package com.jalrefen.screentranslator;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ReceiverOffTimerClick extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        AppUtils.log("Timer click!");
        Intent dialogIntent = new Intent(context, ActivityOffDialog.class);
        dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(dialogIntent);
    }
}
