/*
 * Callback pair for a tapped or long-pressed item, given its view and position.
 */
package com.norvonor.firefox.view;

import android.view.View;

public interface ItemClickListener {
	void onItemClick(View view,int postion);

	void onItemLongClick(View view , int postion);
}
