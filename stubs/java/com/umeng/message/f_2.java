/*
 * Stand-in for the push SDK's constants (the SDK is not served by any registry): c is the tag
 * service's base URL, a setting (JVM property push.tag.url) that points at this machine.
 */
package com.umeng.message;

public class f_2 {
    public static String c = System.getProperty("push.tag.url", "http://127.0.0.1:8123/v1/push/tag");
}
