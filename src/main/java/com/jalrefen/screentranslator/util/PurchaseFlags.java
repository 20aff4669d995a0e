package com.jalrefen.screentranslator.util;

import android.content.Context;

/**
 * What the purchase unlocks: a purchased app shows no ads.
 */
public class PurchaseFlags {
    public static boolean isAdsRemoved(Context context) {
        // True exactly when PurchaseHelper reports a purchase.
        return PurchaseHelper.isPurchased(context);
    }
}
