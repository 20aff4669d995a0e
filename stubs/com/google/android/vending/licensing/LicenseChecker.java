// Stand-in for Google Play licensing's LicenseChecker (LVL, not served): there is no licence server, so it always refuses.
package com.google.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.b.a.a.a.m;

public class LicenseChecker {
    private final m policy;

    /**
     * The public key is ignored; the real checker verifies licence responses with it.
     */
    public LicenseChecker(Context context, m policy, String encodedPublicKey) {
        this.policy = policy;
    }

    /** Answers on the main thread, as a reply from the licence server would come. */
    public void checkAccess(final LicenseCheckerCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (policy.allowAccess()) {
                    callback.a(m.LICENSED);
                } else {
                    callback.b(m.NOT_LICENSED);
                }
            }
        });
    }
}
