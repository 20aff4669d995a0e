/*
 * Static helpers shared by the older screens: preference access, a running-service check, a
 * one-shot alarm, clipboard writes, toasts, URL checks and a floating swap button. The swap button
 * lives in two static fields: showSwapButton fills them, hideSwapButton empties them, and a tap on
 * the button rewrites the "fromlang" and "tolang" preferences through swapLanguages. The alarm
 * helpers build the same PendingIntent each time, so cancelOffTimer matches what scheduleOffTimer
 * set.
 */
package com.jalrefen.screentranslator;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import java.util.Locale;

/**
 * Static helpers of the older version: prefs, service state, clipboard, messages and the swap
 * button overlay.
 */
public class AppUtils {
    private static final String TAG = "ScreenTranslator";
    /**
     * AlarmManager.set is one-shot, so after each tick the alarm fires again only if
     * scheduleOffTimer is called again.
     */
    private static final long OFF_TIMER_INTERVAL = AlarmManager.INTERVAL_FIFTEEN_MINUTES;
    /**
     * Static overlay state: at most one swap button exists at a time. swapButton is null whenever
     * no button is attached.
     */
    private static WindowManager swapWindowManager;
    private static Button swapButton;

    public static void log(String message) {
        // String.valueOf turns a null message into "null", so logging never passes null to Log.
        Log.d(TAG, String.valueOf(message));
    }

    /** The default SharedPreferences, so the defaults of the preference XML apply. */
    public static SharedPreferences getPrefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Another name for getPrefs; both return the same default preferences.
     */
    public static SharedPreferences prefs(Context context) {
        return getPrefs(context);
    }

    public static void putPref(Context context, String key, String value) {
        getPrefs(context).edit().putString(key, value).apply();
    }

    public static void putPref(Context context, String key, boolean value) {
        getPrefs(context).edit().putBoolean(key, value).apply();
    }

    @SuppressWarnings("deprecation")
    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE as the limit keeps any running service from being cut off. On API 26+
        // this call lists only the caller's own services, which covers the app's own class.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    private static PendingIntent offTimerIntent(Context context) {
        // Request code 0 and an Intent to the same receiver give an equal PendingIntent on every
        // call, so cancel finds the one that set scheduled.
        return PendingIntent.getBroadcast(context, 0, new Intent(context, ReceiverTimerOffTic.class), PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /** The next tick of ReceiverTimerOffTic, which starts the service again if it was killed. */
    public static void scheduleOffTimer(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Elapsed time since boot, counting sleep, and the alarm wakes the device. Setting it
        // again with the same PendingIntent replaces the pending alarm instead of adding a second
        // one.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + OFF_TIMER_INTERVAL, offTimerIntent(context));
    }

    /** A service that is stopped on purpose is not started again by the next tick. */
    public static void cancelOffTimer(Context context) {
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(offTimerIntent(context));
    }

    /** The app's own copy: the clipboard service skips it instead of translating it again. */
    public static void copyToClipboard(Context context, String text) {
        // Cleared before the clip is set, so the flag is already false when the clipboard changes.
        ServiceTranslate.translateNextClip = false;
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(context.getString(R.string.app_name), text));
    }

    /** Mode 1 is a long toast, any other mode a short one; callable from worker threads. */
    public static void showUniversalMessage(final String text, String secondText, Context context, final int mode) {
        // The application context keeps the posted toast from holding on to an activity.
        final Context appContext = context.getApplicationContext();
        // Toasts need a Looper thread, so the toast is posted to the main looper from whatever
        // thread calls this.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(appContext, text, mode == 1 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void showMessageWindow(String originalText, String translatedText, String sourceText, Context context) {
        Intent intent = new Intent(context, MessageActivity.class);
        intent.putExtra("originaltext", originalText);
        intent.putExtra("text", translatedText);
        // Needed because the context may be a service or application context rather than an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** An overlay button showing the language pair; a tap swaps the languages. */
    @SuppressWarnings("deprecation")
    public static void showSwapButton(Context context) {
        // An earlier button is removed first, so a repeated call never leaves two overlays.
        hideSwapButton();
        // the application's window manager: the button outlives the screen that shows it
        context = context.getApplicationContext();
        swapWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        swapButton = new Button(context);
        swapButton.setText(swapLabel(context));
        swapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // v.getContext() is the application context the button was built with.
                swapLanguages(v.getContext());
                // The label is read again after the swap; while the source is "auto" nothing
                // changes and the label stays the same.
                swapButton.setText(swapLabel(v.getContext()));
            }
        });
        // An overlay window above other apps; FLAG_NOT_FOCUSABLE leaves key input with the windows
        // below it.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        // Top corner at the end side, which is the right in left-to-right layouts.
        params.gravity = Gravity.TOP | Gravity.END;
        try {
            // addView throws a RuntimeException, such as BadTokenException, when the overlay
            // window can't be added.
            swapWindowManager.addView(swapButton, params);
        } catch (RuntimeException e) {
            log("Swap button not shown: " + e);
            // Dropped so hideSwapButton never tries to remove a view that was never attached.
            swapButton = null;
        }
    }

    public static void hideSwapButton() {
        if (swapButton != null) {
            // The window manager stored with the button removes it, whichever context hides it.
            swapWindowManager.removeView(swapButton);
            swapButton = null;
        }
    }

    /** The swap button shows the languages chosen on the screen that is left. */
    public static void applySwapOnPause(Context context) {
        showSwapButton(context);
    }

    private static String swapLabel(Context context) {
        // For example, "en" and "de" give the label "en ⇄ de".
        return fromLang(context) + " \u21c4 " + toLang(context);
    }

    private static String fromLang(Context context) {
        return getPrefs(context).getString("fromlang", "auto");
    }

    private static String toLang(Context context) {
        // Without a stored target, this is the device language, such as "en" on an English locale.
        return getPrefs(context).getString("tolang", Locale.getDefault().getLanguage());
    }

    /** Swaps "fromlang" and "tolang"; a detected source ("auto") can't become the target. */
    public static void swapLanguages(Context context) {
        String from = fromLang(context);
        if ("auto".equals(from)) {
            return;
        }
        // toLang is read before the edit. For example, from "en" and to "de" become from "de" and
        // to "en".
        getPrefs(context).edit().putString("fromlang", toLang(context)).putString("tolang", from).apply();
    }

    public static boolean isUrl(String text) {
        // Trimmed so surrounding whitespace does not block a match; matches() needs the whole text
        // to be one URL.
        return Patterns.WEB_URL.matcher(text.trim()).matches();
    }

    public static void openUrl(String url, Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static String versionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An empty name when the package can't be found.
            return "";
        }
    }

    public static boolean isPackageInstalled(String packageName, Context context) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The drawer draws under a translucent status bar where the system has one (API 21+). */
    public static boolean shouldShowStatusBar(Context context) {
        // Depends only on the API level: true on Lollipop and later.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static void animateBackground(int fromColor, int toColor, int duration, final View view) {
        // ArgbEvaluator blends each colour channel on its own between the two packed ARGB ints.
        ValueAnimator animator = ValueAnimator.ofObject(new ArgbEvaluator(), fromColor, toColor);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The animated value is the Integer colour the evaluator produced for this frame.
                view.setBackgroundColor((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    /** Analytics session hooks of the older version; this build has no analytics behind them. */
    public static void init(Context context) {
        log("init " + versionName(context));
    }

    public static void refreshSession() {
        log("refreshSession");
    }
}
