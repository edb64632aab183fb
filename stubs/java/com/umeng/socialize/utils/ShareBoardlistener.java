/*
 * Stand-in for the share SDK (not served by any registry): told which board entry was picked.
 */
package com.umeng.socialize.utils;

public interface ShareBoardlistener {
    void a(com.umeng.socialize.shareboard.d platform, com.umeng.socialize.b.d media);
}
