/*
 * Fetches app-level content from the trading API: the banner list, the Android version record and
 * contact details. Each method sends a request with no parameters through ApiClient. When the
 * reply's success flag reads "true", it hands part of the data object to the callback: the banners
 * array through onList, or the whole data object through onResult. Transport errors, malformed
 * replies and parse exceptions become onError, using either the AuthErrorHandler message or
 * ApiErrorMapper's default.
 */
package com.norvonor.firefox.api2;

import com.norvonor.firefox.api.ApiClient;
import com.norvonor.firefox.api.ApiErrorMapper;
import com.norvonor.firefox.api.AuthErrorHandler;
import com.norvonor.firefox.api.callback.ResponseCallback;

import com.norvonor.firefox.api.http.HttpResponse;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppApi {

    /**
     * Delivers data.banners as a raw JSONArray. The items are not parsed here, so their shape is
     * left to the RecordListCallback implementation. A reply without data or banners throws and is
     * reported with the default error.
     */
    public void getBanners(final RecordListCallback callback) {
        ApiClient.newRequest().url("https://api.trading-desk.example/v1/banner/list")
                .build().execute(new ResponseCallback() {

            @Override
            public void onFailure(HttpResponse httpResponse, Exception e, int status) {
                String error = AuthErrorHandler.handleUnauthorized(e);
                // Both branches check callback for null, so a null callback drops failure reports
                // without error.
                if (!error.isEmpty() && callback != null) {
                    callback.onError(error);
                } else if (callback != null) {
                    callback.onError(ApiErrorMapper.defaultErrorMessage);
                }
            }

            @Override
            public void onSuccess(String response, int status) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject == null && callback != null) {
                        callback.onError(ApiErrorMapper.defaultErrorMessage);
                    } else if (!jsonObject.has("success") && callback != null) {
                        callback.onError(ApiErrorMapper.defaultErrorMessage);
                    } else {
                        // Boolean.valueOf on the text form means only "true", in any case, selects
                        // the data branch; "false" or "0" goes to the mapped error.
                        boolean bOK = Boolean.valueOf(jsonObject.getString("success"));
                        if (bOK) {
                            JSONObject jsonData = jsonObject.getJSONObject("data");
                            JSONArray jsonBanners = jsonData.getJSONArray("banners");
                            callback.onList(jsonBanners);
                        } else {
                            if (callback != null) {
                                callback.onError(ApiErrorMapper.getErrorMessage(jsonObject));
                            }
                        }
                    }
                } catch (Exception e) {
                    if (callback != null) {
                        callback.onError(ApiErrorMapper.defaultErrorMessage);
                    }
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Passes the whole data object to onResult without reading any field. The version fields are
     * left to the RestrictionCallback implementation.
     */
    public void getAndroidVersion(final RestrictionCallback callback) {
        ApiClient.newRequest().url("https://api.trading-desk.example/v1/android/version")
                .build().execute(new ResponseCallback() {

            @Override
            public void onFailure(HttpResponse httpResponse, Exception e, int status) {
                String error = AuthErrorHandler.handleUnauthorized(e);
                if (!error.isEmpty() && callback != null) {
                    callback.onError(error);
                } else if (callback != null) {
                    callback.onError(ApiErrorMapper.defaultErrorMessage);
                }
            }

            @Override
            public void onSuccess(String response, int status) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject == null && callback != null) {
                        callback.onError(ApiErrorMapper.defaultErrorMessage);
                    } else if (!jsonObject.has("success") && callback != null) {
                        callback.onError(ApiErrorMapper.defaultErrorMessage);
                    } else {
                        boolean bOK = Boolean.valueOf(jsonObject.getString("success"));
                        if (bOK) {
                            JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                            callback.onResult(jsonObject1);
                        } else {
                            if (callback != null) {
                                callback.onError(ApiErrorMapper.getErrorMessage(jsonObject));
                            }
                        }
                    }
                } catch (Exception e) {
                    if (callback != null) {
                        callback.onError(ApiErrorMapper.defaultErrorMessage);
                    }
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Same handling as getAndroidVersion against the contact endpoint: the data object is
     * forwarded untouched.
     */
    public void getContact(final RestrictionCallback callback) {
        ApiClient.newRequest().url("https://api.trading-desk.example/v1/contact")
                .build().execute(new ResponseCallback() {

            @Override
            public void onFailure(HttpResponse httpResponse, Exception e, int status) {
                String error = AuthErrorHandler.handleUnauthorized(e);
                if (!error.isEmpty() && callback != null) {
                    callback.onError(error);
                } else if (callback != null) {
                    callback.onError(ApiErrorMapper.defaultErrorMessage);
                }
            }

            @Override
            public void onSuccess(String response, int status) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject == null && callback != null) {
                        callback.onError(ApiErrorMapper.defaultErrorMessage);
                    } else if (!jsonObject.has("success") && callback != null) {
                        callback.onError(ApiErrorMapper.defaultErrorMessage);
                    } else {
                        boolean bOK = Boolean.valueOf(jsonObject.getString("success"));
                        if (bOK) {
                            JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                            callback.onResult(jsonObject1);
                        } else {
                            if (callback != null) {
                                callback.onError(ApiErrorMapper.getErrorMessage(jsonObject));
                            }
                        }
                    }
                } catch (Exception e) {
                    // A parse failure, such as a missing data object, is reported with the default
                    // message when a callback is present.
                    if (callback != null) {
                        callback.onError(ApiErrorMapper.defaultErrorMessage);
                    }
                    e.printStackTrace();
                }
            }
        });
    }

}
