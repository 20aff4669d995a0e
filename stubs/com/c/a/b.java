// Stand-in for the unserved com.c.a.b analytics (activity resume/pause reports): it reports nothing.
package com.c.a;

import android.app.Activity;

public class b {
    public static void a(Activity activity) {
    }

    public static void b(Activity activity) {
    }
}
