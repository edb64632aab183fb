/*
 * A ViewPager whose swiping can be turned off with setNoScroll. While it is off, both touch
 * methods return false, but setCurrentItem still changes pages from code because those overrides
 * only delegate.
 */
package com.norvonor.firefox.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可以不滑动的view
 *
 */
public class NoScrollViewPager extends ViewPager {

  /**
   * Defaults to false, so the pager swipes normally until setNoScroll(true) is called.
   */
  private boolean noScroll = false;

  public NoScrollViewPager(Context context) {
    super(context);
  }

  public NoScrollViewPager(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setNoScroll(boolean noScroll) {
    this.noScroll = noScroll;
  }

  @Override
  public void scrollTo(int x, int y) {
    super.scrollTo(x, y);
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    if (noScroll) return false;
    else return super.onTouchEvent(ev);
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    // When paging is blocked the pager does not intercept touches, so child views still receive
    // their own taps.
    if (noScroll) return false;
    else return super.onInterceptTouchEvent(ev);
  }

  @Override
  public void setCurrentItem(int item, boolean smoothScroll) {
    super.setCurrentItem(item, smoothScroll);
  }

  @Override
  public void setCurrentItem(int item) {
    super.setCurrentItem(item);
  }
}
