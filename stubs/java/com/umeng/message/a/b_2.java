/*
 * Stand-in for the push SDK's log (the SDK is not served by any registry): a debug and an info line.
 */
package com.umeng.message.a;

import android.util.Log;

public class b_2 {
    public static void a(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void c(String tag, String msg) {
        Log.i(tag, msg);
    }
}
