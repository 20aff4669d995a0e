package com.jalrefen.screentranslator.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

/**
 * Drawing over other apps: from Android 6 on the user grants it on a system settings screen.
 */
public class OverlayPermission {
    public static boolean isRequired() {
        // M is API 23. Before that, the permission is granted at install.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean canDraw(Context context) {
        // Always true below API 23.
        return !isRequired() || Settings.canDrawOverlays(context);
    }

    public static Intent createIntent(Context context, String packageName) {
        // The package URI opens this app's own entry on the settings screen. The context is not
        // used.
        return new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + packageName));
    }
}
