/*
 * Declares a callback for a JSONObject result, an error message, or an int code.
 */
package com.norvonor.firefox.api2;

import org.json.JSONObject;

public interface CodeCallback {

    void onResult(JSONObject jsonObject);
    void onError(String error);
    void onCode(int code);
}
