/*
 * Manages the Google Authenticator second factor through four backend calls: fetch a key, bind,
 * bind with an auth code, and unbind. Each method joins a fixed base URL and path, adds parameters
 * through the ApiClient singleton, and enqueues a ResponseCallback. Every handler parses the body
 * as JSON, checks the "success" field, and reports to the caller's callback. getGoogleAuthKey
 * hands over the "data" object, which the caller can then pass as googleAuthKey to bindGoogleAuth.
 * The three other methods signal only success or failure. Transport failures are first run through
 * AuthErrorHandler so that authorization errors keep their own message.
 */
package com.norvonor.firefox.api2;

import com.norvonor.firefox.api.ApiClient;
import com.norvonor.firefox.api.ApiErrorMapper;
import com.norvonor.firefox.api.AuthErrorHandler;
import com.norvonor.firefox.api.callback.ResponseCallback;
import com.norvonor.firefox.api.http.HttpResponse;

import org.json.JSONObject;

public class GoogleAuthApi {
    /**
     * Takes no parameters; on success the "data" object goes to RestrictionCallback.onResult.
     */
    public void getGoogleAuthKey(final RestrictionCallback callback) {
        String baseUrl = "https://api.backend.example";
        String remittanceOtherBanks = "/v1/google_auth_key";
        String urlStr = baseUrl + remittanceOtherBanks;

        ApiClient.getInstance().url(urlStr).build().enqueue(new ResponseCallback() {
            @Override
            public void onSuccess(String response, int id) {
                JSONObject res = null;
                try {
                    // Throws on text that is not a JSON object; the catch below turns that into
                    // the default message.
                    res = new JSONObject(response);
                    if(res == null && callback != null) {
                        callback.onError(ApiErrorMapper.defaultErrorMessage);
                    }
                    else if(!res.has("success") && callback != null) {
                        callback.onError(ApiErrorMapper.defaultErrorMessage);
                    }
                    else if(Boolean.valueOf(res.getString("success"))) {
                        // Reached only when "success" reads as "true" in any letter case. A
                        // missing or non-object "data" throws here and is reported through the
                        // catch.
                        callback.onResult(res.getJSONObject("data"));
                    }
                    else {
                        callback.onError(ApiErrorMapper.getErrorMessage(res));
                    }
                }catch (Exception e) {
                    // Also catches exceptions thrown inside the callback's own methods, so a
                    // failing onResult is followed by an onError with the default message.
                    callback.onError(ApiErrorMapper.defaultErrorMessage);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpResponse call, Exception e, int id) {
                // A non-empty authorization message wins; otherwise the caller sees the generic
                // default message.
                String authError = AuthErrorHandler.handleUnauthorized(e);
                if(!authError.isEmpty()) {
                    callback.onError(authError);
                }
                else if(callback != null){
                    callback.onError(ApiErrorMapper.defaultErrorMessage);
                }
            }
        });
    }

    /**
     * Sends no parameters; the ActionCallback gets onSuccess with no payload or onError with a
     * mapped message.
     */
    public void bindGoogleAuthCode(final ActionCallback callback) {
        String baseUrl = "https://api.backend.example";
        String remittanceOtherBanks = "/v1/bind_google_auth_code";
        String urlStr = baseUrl + remittanceOtherBanks;

        ApiClient.getInstance().url(urlStr).build().enqueue(new ResponseCallback() {
            @Override
            public void onSuccess(String response, int id) {
                JSONObject res = null;
                try {
                    res = new JSONObject(response);
                    if(res == null && callback != null) {
                        callback.onError(ApiErrorMapper.defaultErrorMessage);
                    }
                    else if(!res.has("success") && callback != null) {
                        callback.onError(ApiErrorMapper.defaultErrorMessage);
                    }
                    else if(Boolean.valueOf(res.getString("success"))) {
                        callback.onSuccess();
                    }
                    else {
                        callback.onError(ApiErrorMapper.getErrorMessage(res));
                    }
                }catch (Exception e) {
                    callback.onError(ApiErrorMapper.defaultErrorMessage);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpResponse call, Exception e, int id) {
                String authError = AuthErrorHandler.handleUnauthorized(e);
                if(!authError.isEmpty()) {
                    callback.onError(authError);
                }
                else if(callback != null){
                    callback.onError(ApiErrorMapper.defaultErrorMessage);
                }
            }
        });
    }

    /**
     * Removes the authenticator binding, sending otc2faPwd as "totp_password".
     */
    public void unbindGoogleAuth(final ActionCallback callback, String otc2faPwd) {
        String baseUrl = "https://api.backend.example";
        String remittanceOtherBanks = "/v1/unbind_google_auth";
        String urlStr = baseUrl + remittanceOtherBanks;

        ApiClient.getInstance().url(urlStr).param("totp_password", otc2faPwd).build().enqueue(new ResponseCallback() {
            @Override
            public void onSuccess(String response, int id) {
                JSONObject res = null;
                try {
                    res = new JSONObject(response);
                    if(res == null && callback != null) {
                        callback.onError(ApiErrorMapper.defaultErrorMessage);
                    }
                    else if(!res.has("success") && callback != null) {
                        callback.onError(ApiErrorMapper.defaultErrorMessage);
                    }
                    else if(Boolean.valueOf(res.getString("success"))) {
                        callback.onSuccess();
                    }
                    else {
                        callback.onError(ApiErrorMapper.getErrorMessage(res));
                    }
                }catch (Exception e) {
                    callback.onError(ApiErrorMapper.defaultErrorMessage);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpResponse call, Exception e, int id) {
                String authError = AuthErrorHandler.handleUnauthorized(e);
                if(!authError.isEmpty()) {
                    callback.onError(authError);
                }
                else if(callback != null){
                    callback.onError(ApiErrorMapper.defaultErrorMessage);
                }
            }
        });
    }

    /**
     * Binds the authenticator using the secret key, the TOTP password and the current one-time
     * code, sent as "secret", "totp_password" and "one_time_code".
     */
    public void bindGoogleAuth(final ActionCallback callback, String googleAuthKey, String otc2faPwd, String oneTimeCode) {
        String baseUrl = "https://api.backend.example";
        String remittanceOtherBanks = "/v1/bind_google_auth";
        String urlStr = baseUrl + remittanceOtherBanks;

        // The three validate flags are always sent as the literal string "true", so binding
        // enables the second factor for payment, sign-in and withdrawal together. Callers cannot
        // choose a subset.
        ApiClient.getInstance().url(urlStr).param("secret", googleAuthKey).param("totp_password", otc2faPwd)
                .param("one_time_code", oneTimeCode).param("validate_payment", "true")
                .param("validate_sign_in", "true").param("validate_withdrawal", "true").build().enqueue(new ResponseCallback() {
            @Override
            public void onSuccess(String response, int id) {
                JSONObject res = null;
                try {
                    res = new JSONObject(response);
                    if(res == null && callback != null) {
                        callback.onError(ApiErrorMapper.defaultErrorMessage);
                    }
                    else if(!res.has("success") && callback != null) {
                        callback.onError(ApiErrorMapper.defaultErrorMessage);
                    }
                    else if(Boolean.valueOf(res.getString("success"))) {
                        // No data is read from a successful reply; only the success flag matters
                        // here.
                        callback.onSuccess();
                    }
                    else {
                        callback.onError(ApiErrorMapper.getErrorMessage(res));
                    }
                }catch (Exception e) {
                    callback.onError(ApiErrorMapper.defaultErrorMessage);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpResponse call, Exception e, int id) {
                String authError = AuthErrorHandler.handleUnauthorized(e);
                if(!authError.isEmpty()) {
                    callback.onError(authError);
                }
                else if(callback != null){
                    callback.onError(ApiErrorMapper.defaultErrorMessage);
                }
            }
        });
    }
}
