// Stand-in for the unserved com.logging.util.MessageLogger: only the member the app calls.
package com.logging.util;

import android.util.Log;

public class MessageLogger {
    public static void log(String message) {
        Log.e("MessageLogger", String.valueOf(message));
    }
}
