/*
 * Stand-in for the share SDK (not served by any registry): a web page to share (url, thumb,
 * title, description). Nothing reads it back, as no platform can be reached here.
 */
package com.umeng.socialize.media;

public class h {
    public h(String url) {
    }

    public void a(d thumb) {
    }

    public void b(String title) {
    }

    public void a(String description) {
    }
}
