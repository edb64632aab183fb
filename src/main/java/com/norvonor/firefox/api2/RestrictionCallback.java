/*
 * Declares a callback receiving a JSONObject result or an error; getWithdrawRestriction reports
 * through it.
 */
package com.norvonor.firefox.api2;

import org.json.JSONObject;

public interface RestrictionCallback {

    void onError(String error);
    void onResult(JSONObject result);
}
