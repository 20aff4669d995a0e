// Stand-in for Google Play licensing's ServerManagedPolicy (obfuscated com.b.a.a.a.m, not served): it always refuses.
package com.b.a.a.a;

import android.content.Context;

import com.google.android.vending.licensing.AESObfuscator;

public class m {
    public static final int LICENSED = 0x0100;
    public static final int NOT_LICENSED = 0x0231;

    public m(Context context, AESObfuscator obfuscator) {
    }

    /**
     * Always false, unlike ServerManagedPolicy, which allows access from its stored licence
     * response.
     */
    public boolean allowAccess() {
        return false;
    }
}
