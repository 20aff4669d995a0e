/*
 * Keeps a clipboard listener alive and sends each newly copied text to ServiceTranslateIntent for
 * translation. onStartCommand shows the foreground notification, and showNotification both builds
 * that notification and replaces the clipboard listener, so every redraw of the notification also
 * re-arms listening. Two receivers registered in onCreate handle copy requests and the
 * notification's launch and pause buttons, which set the static paused flag and redraw the
 * notification with the opposite button. ServiceTranslateIntent clears the static
 * translateNextClip before writing a translation to the clipboard. onDestroy undoes each
 * registration made here.
 */
package com.jalrefen.screentranslator;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

public class ServiceTranslate extends Service {

    BroadcastReceiver playPauseReceiver;
    BroadcastReceiver copyReceiver;
    /**
     * At most one listener is kept; showNotification removes the previous one before adding a new
     * one.
     */
    ClipboardManager.OnPrimaryClipChangedListener clipListener;
    /**
     * Cleared by ServiceTranslateIntent just before it puts a translation on the clipboard; the
     * listener then skips that one change and sets the flag back to true.
     */
    public static boolean translateNextClip = true;
    /**
     * While true the clipboard listener ignores copies; the pause action sets it, and the launch
     * action, onStartCommand and showForegroundNotification clear it.
     */
    public static boolean paused = false;
    /**
     * Text most recently sent for translation; new copies are compared with it only when
     * seriatedTextTranslate is off.
     */
    public static String lastText = "JUstARanDOmsTRing_>_<j dgfkjldfsklrh lkfk32493ju3 ijk";

    @Override
    public void onCreate() {
        super.onCreate();
        AppUtils.log("ServiceTranslate: onCreate");

        // copy receiver
        IntentFilter copyfilter = new IntentFilter();
        copyfilter.addAction(getString(R.string.screenTranslatorCopyBroadcast));
        copyReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                AppUtils.log("CopyBroadcast: onReceive");
                // Copies the text extra of a copy broadcast and confirms with a short message; a
                // missing, null or empty extra is ignored.
                if (intent.hasExtra("text")) {
                    String newText = intent.getStringExtra("text");
                    if (newText != null && !newText.isEmpty()) {
                        AppUtils.copyToClipboard(context, newText);
                        AppUtils.showUniversalMessage(getString(R.string.copied), "", context, 3);
                    }
                }
            }
        };
        registerReceiver(copyReceiver, copyfilter);

        // playPause receiver
        IntentFilter filter = new IntentFilter();
        filter.addAction(getString(R.string.screenTranslatorPlayPauseBroadcastLaunchService));
        filter.addAction(getString(R.string.screenTranslatorPlayPauseBroadcastPauseService));
        playPauseReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                AppUtils.log("PlayPauseBroadcast: onReceive");
                if (intent.hasExtra("newstatus")) {
                    String newStatus = intent.getStringExtra("newstatus");
                    AppUtils.log("PlayPauseBroadcast: newStatus = " + newStatus);
                    if (newStatus != null && !newStatus.isEmpty()) {
                        // Only the two known statuses act; any other value is logged and dropped.
                        switch (newStatus) {
                            case "launchService":
                                AppUtils.showUniversalMessage(getString(R.string.serviceIsStarted), "", context, 3);
                                paused = false;
                                // Redrawing with BUTTON_STOP puts the pause action back on the
                                // notification and re-registers the clipboard listener.
                                showNotification(ButtonState.BUTTON_STOP);
                                if (AppUtils.getPrefs(ServiceTranslate.this).getBoolean("swapbutton", false)) {
                                    AppUtils.showSwapButton(ServiceTranslate.this);
                                }
                                break;
                            case "pauseService":
                                AppUtils.showUniversalMessage(getString(R.string.serviceIsPaused), "", context, 3);
                                paused = true;
                                showNotification(ButtonState.BUTTON_START);
                                // The swap button is hidden on pause whatever the swapbutton
                                // preference says, and shown again on launch only if that
                                // preference is on.
                                AppUtils.hideSwapButton();
                                break;
                        }
                    }
                }
            }
        };
        registerReceiver(playPauseReceiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppUtils.log("ServiceTranslate: onStartCommand");
        // Runs on every start request, not only the first, so each one redraws the notification,
        // clears the pause and reschedules the off timer.
        setForegroundMode(true);
        paused = false;
        if (AppUtils.getPrefs(ServiceTranslate.this).getBoolean("swapbutton", false)) {
            AppUtils.showSwapButton(ServiceTranslate.this);
        }
        AppUtils.scheduleOffTimer(this);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        AppUtils.log("ServiceTranslate: onDestroy");
        AppUtils.hideSwapButton();
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        // The clipboard manager would keep calling the listener after the service is gone, so it
        // is detached here along with both receivers.
        clipboard.removePrimaryClipChangedListener(clipListener);
        unregisterReceiver(copyReceiver);
        unregisterReceiver(playPauseReceiver);
        AppUtils.cancelOffTimer(this);
        stopForegroundNotification();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        AppUtils.log("ServiceTranslate: onBind");
        return binder;
    }

    /**
     * Created once per service instance, so every bind gets the same binder.
     */
    private final IBinder binder = new TranslateBinder();

    /** What a bound screen or widget gets: the running service. */
    public class TranslateBinder extends Binder {
        public ServiceTranslate getService() {
            return ServiceTranslate.this;
        }
    }

    /** Copied text is translated again, with the notification showing. */
    public void startListening() {
        showForegroundNotification();
    }

    /** Copied text is no longer translated, and the notification goes. */
    public void stopListening() {
        stopForegroundNotification();
    }

    /**
     * Clears the pause and redraws the notification with its pause action, which also re-registers
     * the clipboard listener.
     */
    public void showForegroundNotification() {
        paused = false;
        showNotification(ButtonState.BUTTON_STOP);
    }


    /**
     * With val true it shows the notification with the pause action and, through showNotification,
     * registers the clipboard listener; false does nothing.
     */
    private void setForegroundMode(boolean val) {
        AppUtils.log("ServiceTranslate: addClipboardListener");
        if (val) {
            AppUtils.log("ServiceTranslate: addClipboardListener - foreground");
            showNotification(ButtonState.BUTTON_STOP);
        }
    }

    /**
     * Removes the notification and detaches the clipboard listener, so copied text stops being
     * translated until showNotification runs again.
     */
    public void stopForegroundNotification() {
        stopForeground(true);
        ((ClipboardManager) getSystemService(CLIPBOARD_SERVICE)).removePrimaryClipChangedListener(clipListener);
    }

    enum ButtonState {
        BUTTON_START, BUTTON_STOP
    }

    /**
     * BUTTON_START offers launch and off actions, any other state offers pause and off.
     * startForeground is called only when foreground_switch is on, but a fresh clipboard listener
     * is swapped in either way.
     */
    private void showNotification(ButtonState currentState) {
        NotificationCompat.Builder notificationBuilder;
        int notificationIconTransparent = R.mipmap.ic_launcher;
        Intent mainActivityIntent = new Intent(this, MainActivity.class);
        mainActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pIntent = PendingIntent.getActivity(this, 0, mainActivityIntent, 0);
        Intent intentLaunch = new Intent(getString(R.string.screenTranslatorPlayPauseBroadcastLaunchService));
        intentLaunch.putExtra("newstatus", "launchService");
        Intent intentPause = new Intent(getString(R.string.screenTranslatorPlayPauseBroadcastPauseService));
        intentPause.putExtra("newstatus", "pauseService");
        // Both broadcasts use request code 0, but their actions differ, so the system keeps them
        // as separate PendingIntents, each with its own newstatus extra.
        PendingIntent pIntentLaunch = PendingIntent.getBroadcast(this, 0, intentLaunch, 0);
        PendingIntent pIntentPause = PendingIntent.getBroadcast(this, 0, intentPause, 0);
        Bitmap largeicon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        // The off action only sends a broadcast with this action name; it does not stop the
        // service itself.
        Intent offIntent = new Intent("screentranslator_off_click");
        PendingIntent pIntentOff = PendingIntent.getBroadcast(this, 0, offIntent, 0);
        // transparent_icon, on by default, swaps the small icon for the transparent one; the large
        // icon stays the launcher icon.
        if (AppUtils.getPrefs(this).getBoolean("transparent_icon", true)) {
            notificationIconTransparent = R.mipmap.ic_transparent;
        }
        if (currentState == ButtonState.BUTTON_START) {
            notificationBuilder = new NotificationCompat.Builder(this)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(getString(R.string.foregroundNotificationText))
                    .setContentIntent(pIntent)
                    .setSmallIcon(notificationIconTransparent)
                    .setLargeIcon(largeicon)
                    .addAction(R.drawable.ic_play, getString(R.string.launch),
                            pIntentLaunch)
                    .addAction(R.drawable.ic_stop, getString(R.string.off_service),
                            pIntentOff);
        } else {
            notificationBuilder = new NotificationCompat.Builder(this)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(getString(R.string.foregroundNotificationText))
                    .setContentIntent(pIntent)
                    .setSmallIcon(notificationIconTransparent)
                    .setLargeIcon(largeicon)
                    .addAction(R.drawable.ic_pause, getString(R.string.pause),
                            pIntentPause)
                    .addAction(R.drawable.ic_stop, getString(R.string.off_service),
                            pIntentOff);
        }
        Notification notification = notificationBuilder.build();
        SharedPreferences preferences = AppUtils.getPrefs(this);
        if (preferences.getBoolean("foreground_switch", true)) {
            // Id 1 is reused on each call, so a redraw replaces the shown notification instead of
            // adding a second one.
            startForeground(1, notification);
        }

        final ClipboardManager clipboard;
        clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        // keep a single clipboard listener registered
        if (clipListener != null) {
            clipboard.removePrimaryClipChangedListener(clipListener);
        }
        clipListener = new ClipboardManager.OnPrimaryClipChangedListener() {
            @Override
            public void onPrimaryClipChanged() {
                AppUtils.log("ServiceTranslate: Clipboard event");
                // a cleared flag swallows exactly one clipboard change
                if (!translateNextClip) {
                    translateNextClip = true;
                    return;
                }
                // The skip flag is consumed before the pause check, so a pending skip is used up
                // even by a change made while paused.
                if (paused) {
                    return;
                }
                Intent translateIntent = new Intent(ServiceTranslate.this, ServiceTranslateIntent.class);
                String text = "";
                // A null clip or one with no items leaves the text empty, which
                // ServiceTranslateIntent ignores; coerceToText turns a URI or intent item into
                // text.
                ClipData clipData = clipboard.getPrimaryClip();
                if (clipData != null) {
                    if (clipData.getItemCount() > 0) {
                        text = clipData.getItemAt(0).coerceToText(getApplicationContext()).toString();
                    }
                }
                translateIntent.putExtra("text", text);
                AppUtils.log("Copied text: " + text);
                // With seriatedTextTranslate off, the same text copied twice in a row is
                // translated once: "hello" then "hello" stops at the second, while "hello", "bye",
                // "hello" sends all three.
                if (!AppUtils.getPrefs(getApplicationContext()).getBoolean("seriatedTextTranslate", true)) {
                    if (lastText.equals(text)) {
                        AppUtils.log("Translation CANCELED: previous copied text is identical");
                        return;
                    }
                }
                // Reached only after the skip, pause and duplicate checks, so lastText holds the
                // last text actually sent.
                lastText = text;
                startService(translateIntent);
            }
        };
        clipboard.addPrimaryClipChangedListener(clipListener);
    }


}
