/*
 * Stand-in for the share SDK (not served by any registry): an image to share, from a resource or
 * a bitmap, with its compress style.
 */
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class d {
    public enum c_2 {
        SCALE
    }

    public c_2 g_3;

    public d(Context context, int resId) {
    }

    public d(Context context, Bitmap bitmap) {
    }
}
