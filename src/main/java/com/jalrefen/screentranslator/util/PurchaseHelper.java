package com.jalrefen.screentranslator.util;

import android.content.Context;

import com.jalrefen.standin.Billing;

/**
 * The purchase state as the billing service reports it.
 */
public class PurchaseHelper {
    public static boolean isPurchased(Context context) {
        // Asks on every call; nothing is cached here.
        return Billing.isPurchased(context);
    }
}
