/*
 * Pages through a caller-owned fragment list, kept by reference and not copied: the page count is
 * the list size and page n is element n.
 */
package com.norvonor.firefox.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class FragmentListPagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments;

    public FragmentListPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // With positions below the size the modulo leaves the index as it is, e.g. position 2 of 3
        // gives 2.
        return fragments.get(position % fragments.size());
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    // Makes every page be recreated when the data set changes
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
