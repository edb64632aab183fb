/*
 * Declares a callback for success, an error, a JSONObject result, or an address string.
 */
package com.norvonor.firefox.api2;

import org.json.JSONObject;

public interface WalletCallback {

    void onSuccess();

    void onError(String error);

    void onResult(JSONObject jsonObject);

    void onAddress(String address);
}
