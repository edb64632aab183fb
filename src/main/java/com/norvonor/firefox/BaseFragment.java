package com.norvonor.firefox;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.norvonor.firefox.game.model.ListingSort;

public class BaseFragment extends Fragment {

	public Activity getHostActivity() {
		return getActivity();
	}

	/**
	 * The sort hook, called and overridden under three names: each passes on to the next, so a
	 * page that overrides any one of them gets the sort whichever name its host calls.
	 */
	public void changeSort(ListingSort sort) {
		onGameMessage(sort);
	}

	public void onGameMessage(ListingSort sort) {
		setListingSort(sort);
	}

	public void setListingSort(ListingSort sort) {
	}
}
