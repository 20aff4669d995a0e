/*
 * Starts ServiceTranslate on each broadcast it receives, unless the autorun preference, which
 * defaults to on, is off.
 */
package com.jalrefen.screentranslator;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ReceiverBoot extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (AppUtils.getPrefs(context).getBoolean("autorun", true)) {
            context.startService(new Intent(context, ServiceTranslate.class));
        }
    }
}
