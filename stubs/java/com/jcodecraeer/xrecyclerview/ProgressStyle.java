/*
 * Stand-in for the XRecyclerView library's ProgressStyle (not served by any registry): the
 * progress-style constants that the app passes to XRecyclerView.
 */
package com.jcodecraeer.xrecyclerview;

public class ProgressStyle {
    public static final int SysProgress = -1;
}
