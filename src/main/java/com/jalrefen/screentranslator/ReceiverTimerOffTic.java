/*
 * On each broadcast, logs the time, starts ServiceTranslate so its onStartCommand runs again, and
 * schedules the next off-timer tick.
 */
package com.jalrefen.screentranslator;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ReceiverTimerOffTic extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        AppUtils.log("Timer tic: current time = " + String.valueOf(System.currentTimeMillis()));
        context.startService(new Intent(context, ServiceTranslate.class));
        AppUtils.scheduleOffTimer(context);
    }
}
