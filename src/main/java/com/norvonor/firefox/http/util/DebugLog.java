/*
 * Writes messages to the error log only while the static debug flag is true.
 */
package com.norvonor.firefox.http.util;

import android.util.Log;

public class DebugLog {

    private static boolean debug = false;

    public static void log(String msg) {
        if (debug) {
            Log.e("OkHttp", msg);
        }
    }
}
