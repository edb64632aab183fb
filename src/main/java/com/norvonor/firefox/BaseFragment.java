package com.norvonor.firefox;

import android.app.Activity;
import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {

	public Activity getHostActivity() {
		return getActivity();
	}
}
