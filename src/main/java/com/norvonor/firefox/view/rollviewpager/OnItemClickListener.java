package com.norvonor.firefox.view.rollviewpager;

/** Tap on a page of a RollPagerView. */
public interface OnItemClickListener {
    void onItemClick(int position);
}
