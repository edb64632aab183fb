/*
 * A ViewPager that moves to the next page every ROLL_DELAY milliseconds while attached to a
 * window, wrapping from the last page to the first. It forwards tap positions passed to
 * performItemClick to one listener. The roll runnable reposts itself, so attaching starts the loop
 * and detaching removes it.
 */
package com.norvonor.firefox.view.rollviewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/** A pager that moves on to the next page by itself every few seconds and reports page taps. */
public class RollPagerView extends ViewPager {

    /**
     * Milliseconds between automatic page changes.
     */
    private static final int ROLL_DELAY = 3000;

    private OnItemClickListener itemClickListener;

    private final Runnable roll = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            // With no adapter or a single page nothing moves, but the loop keeps running, so pages
            // added later start rolling.
            if (adapter != null && adapter.getCount() > 1) {
                // The modulo wraps the last page to the first; e.g. with 3 pages, page 2 goes to
                // 0.
                setCurrentItem((getCurrentItem() + 1) % adapter.getCount());
            }
            postDelayed(this, ROLL_DELAY);
        }
    };

    public RollPagerView(Context context) {
        this(context, null);
    }

    public RollPagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * Nothing in this class calls this; the caller passes the tapped page position.
     */
    public void performItemClick(int position) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(position);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Removing first keeps a repeated attach from starting a second loop that would double the
        // speed.
        removeCallbacks(roll);
        postDelayed(roll, ROLL_DELAY);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Without this the self-posting runnable would keep running after the view has left the
        // window.
        removeCallbacks(roll);
        super.onDetachedFromWindow();
    }
}
