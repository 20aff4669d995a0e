package com.jalrefen.screentranslator;

/**
 * The salt of the licence check's obfuscator.
 */
public class LicenseSalt {
    /**
     * Twenty bytes; package-private, so reachable only from classes of this package.
     */
    static byte[] salt = new byte[]{-46, 65, 30, -128, -103, -57, 74, -64, 51, 88, -95, -45, 77, -117, -36, -113, -11, 32, -64, 89};
}
