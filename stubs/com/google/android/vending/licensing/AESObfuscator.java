// Stand-in for Google Play licensing's AESObfuscator (LVL, not served): holds what it is given; nothing is stored.
package com.google.android.vending.licensing;

public class AESObfuscator {
    /**
     * Ignores its arguments; the real one derives its AES key from them.
     */
    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
    }
}
