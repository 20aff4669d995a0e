/*
 * A switch preference whose click toggles only on KitKat and later; on older releases a click is
 * ignored, and any exception from the normal click handling is printed and swallowed instead of
 * reaching the settings screen.
 */
package com.jalrefen.screentranslator;

import android.content.Context;
import android.os.Build;
import android.preference.SwitchPreference;
import android.util.AttributeSet;

public class SwitchPreferenceFix extends SwitchPreference {
    public SwitchPreferenceFix(Context context) {
        super(context);
    }

    public SwitchPreferenceFix(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwitchPreferenceFix(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onClick() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                AppUtils.log("KiTKaT switchPreference super.onClick()");
                super.onClick();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
