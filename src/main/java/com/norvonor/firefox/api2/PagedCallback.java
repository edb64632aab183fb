/*
 * Declares a callback receiving a JSONArray with an int count, or an error message.
 */
package com.norvonor.firefox.api2;

import org.json.JSONArray;

public interface PagedCallback {

    void onList(JSONArray array, int count);

    void onError(String error);
}
