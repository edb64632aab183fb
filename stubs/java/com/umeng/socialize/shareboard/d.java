/*
 * Stand-in for the share SDK (not served by any registry): one entry of the share board; b is its
 * key (the platform name, or a button key such as "umeng_sharebutton_copy").
 */
package com.umeng.socialize.shareboard;

public class d {
    public String b;

    public d(String b) {
        this.b = b;
    }
}
