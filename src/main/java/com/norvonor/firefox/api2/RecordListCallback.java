/*
 * Declares a callback receiving one JSONArray or an error; WalletApi's list requests use it.
 */
package com.norvonor.firefox.api2;

import org.json.JSONArray;

public interface RecordListCallback {

    void onList(JSONArray array);

    void onError(String error);
}
