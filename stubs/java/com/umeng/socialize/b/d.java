/*
 * Stand-in for the share SDK (not served by any registry): the share platforms the app names.
 */
package com.umeng.socialize.b;

public enum d {
    WEIXIN, WEIXIN_CIRCLE, MORE, SMS, EMAIL, FLICKR, FOURSQUARE, TUMBLR, POCKET, PINTEREST, INSTAGRAM,
    GOOGLEPLUS, YNOTE, EVERNOTE
}
