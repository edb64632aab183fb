/*
 * Stand-in for the push channel's utility (not served by any registry): whether a network is up,
 * the condition for retrying a tag request.
 */
package com.taobao.accs.k;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class e {
    public static boolean p(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
