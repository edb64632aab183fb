/*
 * Serves a list of fragments to a ViewPager, one page per entry. The list is held by reference, so
 * the caller's later edits to it show up in getCount and getItem.
 */
package com.norvonor.firefox.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class PagerFragmentAdapter extends FragmentPagerAdapter{
	private List<Fragment> fragments;


	public PagerFragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;

	}

	@Override
	public Fragment getItem(int arg0) {
		// Positions run from 0 to size-1, so the modulo returns the index unchanged.
		return fragments.get(arg0%fragments.size());
	}
	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public int getItemPosition(Object object) {
		// -2 (POSITION_NONE): pages are rebuilt whenever the data set changes
		return -2;
	}

}
