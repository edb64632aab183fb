/*
 * Declares a callback with two JSONArray deliveries, onList and onRecords, plus an error message.
 */
package com.norvonor.firefox.api2;

import org.json.JSONArray;

public interface RecordsCallback {

    void onList(JSONArray array);

    void onRecords(JSONArray array);

    void onError(String error);
}
