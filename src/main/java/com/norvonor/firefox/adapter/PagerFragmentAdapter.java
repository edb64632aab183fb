package com.norvonor.firefox.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.af;
import android.support.v4.app.ai;

import java.util.List;

public class PagerFragmentAdapter extends ai{
	private List<Fragment> fragments;


	public PagerFragmentAdapter(af fm, List<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;

	}

	/**
	 * The index wraps modulo the list size. An empty list throws ArithmeticException.
	 */
	@Override
	public Fragment a(int arg0) {
		return fragments.get(arg0%fragments.size());
	}
	@Override
	public int b() {
		return fragments.size();
	}

	@Override
	public int a(Object object) {
		// -2 (POSITION_NONE): pages are rebuilt whenever the data set changes
		return -2;
	}

}
