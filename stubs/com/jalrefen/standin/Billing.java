// Stand-in for the Play billing service (not rebuilt): answers unpaid; only a test's own setPurchased call marks the purchase paid.
package com.jalrefen.standin;

import android.content.Context;

public class Billing {
    private static boolean purchased;

    public static boolean isPurchased(Context context) {
        return purchased;
    }

    /** The purchase flow: the stand-in sells nothing and answers with the state it holds. */
    public static boolean purchase(Context context) {
        return purchased;
    }

    public static void setPurchased(boolean paid) {
        purchased = paid;
    }
}
