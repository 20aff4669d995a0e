// Stand-in for Google Play licensing's LicenseCheckerCallback (LVL, not served), under the names the app calls.
package com.google.android.vending.licensing;

public interface LicenseCheckerCallback {
    /** allow */
    void a(int reason);

    /** dontAllow */
    void b(int reason);

    /** applicationError */
    void c(int errorCode);
}
