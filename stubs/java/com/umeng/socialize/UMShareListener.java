/*
 * Stand-in for the share SDK (not served by any registry): the listener a share reports to.
 */
package com.umeng.socialize;

import com.umeng.socialize.b.d;

public interface UMShareListener {
    void onStart(d platform);

    void onResult(d platform);

    void onError(d platform, Throwable t);

    void onCancel(d platform);
}
