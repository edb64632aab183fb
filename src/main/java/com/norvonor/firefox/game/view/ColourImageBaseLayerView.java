/*
 * Draws a background of stacked bitmap layers at their own intrinsic size and, on each finger
 * press, tints the topmost layer whose pixel under the touch is not fully transparent with a
 * random opaque colour. Touch coordinates are cut to whole numbers and used directly as bitmap
 * pixel coordinates.
 */
package com.norvonor.firefox.game.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.Random;

public class ColourImageBaseLayerView extends View {

    private LayerDrawable layers = null;

    @RequiresApi(api = 16)
    public ColourImageBaseLayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The cast requires the background set on this view to be a LayerDrawable.
        layers = (LayerDrawable) getBackground();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measure specs are ignored, so the view always asks for exactly the layer stack's
        // intrinsic size.
        setMeasuredDimension(layers.getIntrinsicWidth(), layers.getIntrinsicHeight());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            Drawable d = pickDrawableAt(x, y);
            if (d != null) {
                // SRC_IN keeps the layer's alpha shape and fills it with the colour, so
                // transparent parts stay transparent.
                d.setColorFilter(randomColor(), PorterDuff.Mode.SRC_IN);
            }
        }
        return super.onTouchEvent(event);
    }

    private int randomColor() {
        Random generator = new Random();
        // nextInt(256) gives 0 to 255 inclusive for each channel, and alpha is fixed at 255.
        int color = Color.argb(255, generator.nextInt(256),
                generator.nextInt(256), generator.nextInt(256));
        return color;
    }

    private Drawable pickDrawableAt(float x, float y) {
        // Layers are scanned from the last index down, so the layer drawn on top is hit first.
        for (int i = layers.getNumberOfLayers() - 1; i >= 0; i--) {
            Drawable d = layers.getDrawable(i);
            // Every layer must be a BitmapDrawable, or this cast throws.
            Bitmap b = ((BitmapDrawable) d).getBitmap();
            try {
                int bitX = (int) x;
                int bitY = (int) y;
                // A point outside this bitmap makes getPixel throw, and the empty catch then moves
                // on to the layer below.
                int pixel = b.getPixel(bitX, bitY);

                // Color.TRANSPARENT is 0, so only a pixel with all four ARGB channels at zero
                // counts as a miss.
                if (pixel != Color.TRANSPARENT) {
                    return d;
                } else {
                    Log.e("TAG", "TRANSPARENT = " + pixel);
                }
            } catch (Exception e) {

            }
        }
        return null;
    }

}
