/*
 * Each page's view is also the key object that identifies the page, so destroyItem removes that
 * same view and isViewFromObject compares by identity.
 */
package com.norvonor.firefox.view.rollviewpager.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.norvonor.firefox.view.rollviewpager.RollPagerView;

/** Pages built by getView; a tap on a page goes to the RollPagerView's item listener. */
public abstract class StaticPagerAdapter extends PagerAdapter {

    /**
     * Called once for each page that instantiateItem builds; the returned view must not already
     * have a parent, because Android's addView throws if it does.
     */
    public abstract View getView(ViewGroup container, int position);

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        View view = getView(container, position);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check runs at tap time against the container the pager passed in; with any
                // other ViewGroup the tap does nothing.
                if (container instanceof RollPagerView) {
                    ((RollPagerView) container).performItemClick(position);
                }
            }
        });
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
