/*
 * Stand-in for the push SDK's stored state (the SDK is not served by any registry): the device's
 * tags, the remaining tag quota and the last replies, kept in SharedPreferences.
 */
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

public class e_2 {
    public static final String PREFS = "push_tags";
    public static final String TAGS = "tags";

    private final SharedPreferences prefs;

    private e_2(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static e_2 a(Context context) {
        return new e_2(context);
    }

    /** Adds tags to the stored ones. */
    public void a(String... tags) {
        Set<String> stored = new LinkedHashSet<>(prefs.getStringSet(TAGS, new LinkedHashSet<String>()));
        stored.addAll(Arrays.asList(tags));
        prefs.edit().putStringSet(TAGS, stored).apply();
    }

    /** Removes tags from the stored ones. */
    public void b(String... tags) {
        Set<String> stored = new LinkedHashSet<>(prefs.getStringSet(TAGS, new LinkedHashSet<String>()));
        stored.removeAll(Arrays.asList(tags));
        prefs.edit().putStringSet(TAGS, stored).apply();
    }

    /** Clears the stored tags. */
    public void s() {
        prefs.edit().remove(TAGS).apply();
    }

    public void e(int remain) {
        prefs.edit().putInt("remain", remain).apply();
    }

    public void e(String addReply) {
        prefs.edit().putString("add_reply", addReply).apply();
    }

    public void f(String deleteReply) {
        prefs.edit().putString("delete_reply", deleteReply).apply();
    }

    public void g(String getReply) {
        prefs.edit().putString("get_reply", getReply).apply();
    }
}
