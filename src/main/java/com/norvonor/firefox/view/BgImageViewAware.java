package com.norvonor.firefox.view;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Looper;
import android.support.annotation.RequiresApi;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

/**
 * Shows the loaded bitmap as the view's background instead of its image.
 */
public class BgImageViewAware extends ImageViewAware {

    public BgImageViewAware(ImageView imageView) {
        super(imageView);
    }

    public BgImageViewAware(ImageView imageView, boolean checkActualViewSize) {
        super(imageView, checkActualViewSize);
    }

    /**
     * setBackground needs API 16. The bitmap is applied only on the main thread and only when
     * getWrappedView() returns a view; otherwise this returns false.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public boolean setImageBitmap(Bitmap bitmap) {
        if(Looper.myLooper() == Looper.getMainLooper()) {
            ImageView imageView = this.getWrappedView();
            if(imageView != null) {
                imageView.setBackground(new BitmapDrawable(bitmap));
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean setImageDrawable(Drawable drawable) {
        // Drawables are passed to the superclass unchanged, so only bitmaps go to the background.
        return super.setImageDrawable(drawable);
    }
}
