/*
 * Sends order actions to the trading API: cancel, dispute, take, mark as paid and release. Every
 * method posts the crypto currency and order id, and release also sends a password. Reply handling
 * is the same in all five. Success delivers data.trade as a JSONObject to onResult. A rejection
 * with code 1213 is passed as a number to onCode, and other rejections become text through
 * ApiErrorMapper. Transport errors go through AuthErrorHandler with a fallback to the default
 * message, and any exception while reading the reply is also reported with the default message.
 */
package com.norvonor.firefox.api2;

import com.norvonor.firefox.api.ApiClient;
import com.norvonor.firefox.api.ApiErrorMapper;
import com.norvonor.firefox.api.AuthErrorHandler;
import com.norvonor.firefox.api.callback.ResponseCallback;

import com.norvonor.firefox.api.http.HttpResponse;

import org.json.JSONObject;

/**
 * Holds no state; each call is independent and reports only through the CodeCallback it was given.
 */
public class OrderApi {

    /**
     * Asks the server to cancel the order identified by orderID in the given crypto currency. On
     * success the caller receives data.trade raw, unparsed.
     */
    public void cancelOrder(final CodeCallback callback, String orderID, String cryptoCurrency) {
        ApiClient.newRequest().url("https://api.trading-desk.example/v1/order/cancel")
                .addParam("crypto_currency", cryptoCurrency)
                .addParam("id", orderID)
                .build().execute(new ResponseCallback() {

            @Override
            public void onFailure(HttpResponse httpResponse, Exception e, int status) {
                // A non-empty string from handleUnauthorized replaces the generic message, so the
                // user sees the reason derived from the exception.
                String error = AuthErrorHandler.handleUnauthorized(e);
                if (!error.isEmpty()) {
                    callback.onError(error);
                } else if (callback != null) {
                    callback.onError(ApiErrorMapper.defaultErrorMessage);
                }
            }

            @Override
            public void onSuccess(final String response, int status) {
                try {
                    // A body that cannot be parsed throws here and reaches the catch with the
                    // default message.
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject == null && callback != null) {
                        callback.onError(ApiErrorMapper.defaultErrorMessage);
                    } else if (!jsonObject.has("success") && callback != null) {
                        callback.onError(ApiErrorMapper.defaultErrorMessage);
                    } else {
                        // Only a case-insensitive "true" selects success; for example, a success
                        // value of false or "0" goes to the code check below.
                        boolean bOK = Boolean.valueOf(jsonObject.getString("success"));
                        if (bOK) {
                            // data and data.trade must both be objects. If either is missing,
                            // getJSONObject throws and the caller gets onError with the default
                            // message instead of onResult.
                            JSONObject jsonData = jsonObject.getJSONObject("data");
                            JSONObject jsonItem = jsonData.getJSONObject("trade");
                            callback.onResult(jsonItem);
                        } else {
                            // getInt throws if code is absent, which again ends in the default
                            // error. 1213 is the only code handed to onCode as a number; every
                            // other code becomes text.
                            int code = jsonObject.getInt("code");
                            if (code == 1213) {
                                callback.onCode(code);
                            } else {
                                callback.onError(ApiErrorMapper.getErrorMessage(jsonObject));
                            }
                        }
                    }
                } catch (Exception e) {
                    callback.onError(ApiErrorMapper.defaultErrorMessage);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Raises a dispute on the order. The request fields and reply handling match cancelOrder; only
     * the endpoint differs.
     */
    public void disputeOrder(final CodeCallback callback, String orderID, String cryptoCurrency) {
        ApiClient.newRequest().url("https://api.trading-desk.example/v1/order/dispute")
                .addParam("crypto_currency", cryptoCurrency)
                .addParam("id", orderID)
                .build().execute(new ResponseCallback() {

            @Override
            public void onFailure(HttpResponse httpResponse, Exception e, int status) {
                String error = AuthErrorHandler.handleUnauthorized(e);
                if (!error.isEmpty()) {
                    callback.onError(error);
                } else if (callback != null) {
                    callback.onError(ApiErrorMapper.defaultErrorMessage);
                }
            }

            @Override
            public void onSuccess(final String response, int status) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject == null && callback != null) {
                        callback.onError(ApiErrorMapper.defaultErrorMessage);
                    } else if (!jsonObject.has("success") && callback != null) {
                        callback.onError(ApiErrorMapper.defaultErrorMessage);
                    } else {
                        boolean bOK = Boolean.valueOf(jsonObject.getString("success"));
                        if (bOK) {
                            JSONObject jsonData = jsonObject.getJSONObject("data");
                            JSONObject jsonItem = jsonData.getJSONObject("trade");
                            callback.onResult(jsonItem);
                        } else {
                            // As in cancelOrder, 1213 skips the message mapping and reaches the
                            // caller as a raw code.
                            int code = jsonObject.getInt("code");
                            if (code == 1213) {
                                callback.onCode(code);
                            } else {
                                callback.onError(ApiErrorMapper.getErrorMessage(jsonObject));
                            }
                        }
                    }
                } catch (Exception e) {
                    callback.onError(ApiErrorMapper.defaultErrorMessage);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends the take action for orderID in the given crypto currency, with the same parameters and
     * reply handling as cancelOrder.
     */
    public void takeOrder(final CodeCallback callback, String orderID, String cryptoCurrency) {
        ApiClient.newRequest().url("https://api.trading-desk.example/v1/order/take")
                .addParam("crypto_currency", cryptoCurrency)
                .addParam("id", orderID)
                .build().execute(new ResponseCallback() {

            @Override
            public void onFailure(HttpResponse httpResponse, Exception e, int status) {
                String error = AuthErrorHandler.handleUnauthorized(e);
                if (!error.isEmpty()) {
                    callback.onError(error);
                } else if (callback != null) {
                    callback.onError(ApiErrorMapper.defaultErrorMessage);
                }
            }

            @Override
            public void onSuccess(final String response, int status) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject == null && callback != null) {
                        callback.onError(ApiErrorMapper.defaultErrorMessage);
                    } else if (!jsonObject.has("success") && callback != null) {
                        callback.onError(ApiErrorMapper.defaultErrorMessage);
                    } else {
                        boolean bOK = Boolean.valueOf(jsonObject.getString("success"));
                        if (bOK) {
                            JSONObject jsonData = jsonObject.getJSONObject("data");
                            JSONObject jsonItem = jsonData.getJSONObject("trade");
                            // On success the caller gets the trade object from data.trade, exactly
                            // as with cancel and dispute.
                            callback.onResult(jsonItem);
                        } else {
                            int code = jsonObject.getInt("code");
                            if (code == 1213) {
                                callback.onCode(code);
                            } else {
                                callback.onError(ApiErrorMapper.getErrorMessage(jsonObject));
                            }
                        }
                    }
                } catch (Exception e) {
                    callback.onError(ApiErrorMapper.defaultErrorMessage);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Marks the order as paid, posting to the paid endpoint with the same two fields and the same
     * reply handling as the other order actions.
     */
    public void markPaid(final CodeCallback callback, String orderID, String cryptoCurrency) {
        ApiClient.newRequest().url("https://api.trading-desk.example/v1/order/paid")
                .addParam("crypto_currency", cryptoCurrency)
                .addParam("id", orderID)
                .build().execute(new ResponseCallback() {

            @Override
            public void onFailure(HttpResponse httpResponse, Exception e, int status) {
                String error = AuthErrorHandler.handleUnauthorized(e);
                if (!error.isEmpty()) {
                    callback.onError(error);
                } else if (callback != null) {
                    callback.onError(ApiErrorMapper.defaultErrorMessage);
                }
            }

            @Override
            public void onSuccess(final String response, int status) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject == null && callback != null) {
                        callback.onError(ApiErrorMapper.defaultErrorMessage);
                    } else if (!jsonObject.has("success") && callback != null) {
                        callback.onError(ApiErrorMapper.defaultErrorMessage);
                    } else {
                        boolean bOK = Boolean.valueOf(jsonObject.getString("success"));
                        if (bOK) {
                            JSONObject jsonData = jsonObject.getJSONObject("data");
                            JSONObject jsonItem = jsonData.getJSONObject("trade");
                            callback.onResult(jsonItem);
                        } else {
                            int code = jsonObject.getInt("code");
                            if (code == 1213) {
                                callback.onCode(code);
                            } else {
                                callback.onError(ApiErrorMapper.getErrorMessage(jsonObject));
                            }
                        }
                    }
                } catch (Exception e) {
                    callback.onError(ApiErrorMapper.defaultErrorMessage);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Releases the order. This is the only order action that also sends a password, which goes
     * into the request as given, with no check or change in this class. Reply handling matches the
     * other order actions.
     */
    public void releaseOrder(final CodeCallback callback, String orderID, String cryptoCurrency, String password) {
        ApiClient.newRequest().url("https://api.trading-desk.example/v1/order/release")
                .addParam("crypto_currency", cryptoCurrency)
                .addParam("id", orderID)
                .addParam("password", password)
                .build().execute(new ResponseCallback() {

            @Override
            public void onFailure(HttpResponse httpResponse, Exception e, int status) {
                String error = AuthErrorHandler.handleUnauthorized(e);
                if (!error.isEmpty()) {
                    callback.onError(error);
                } else if (callback != null) {
                    callback.onError(ApiErrorMapper.defaultErrorMessage);
                }
            }

            @Override
            public void onSuccess(final String response, int status) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject == null && callback != null) {
                        callback.onError(ApiErrorMapper.defaultErrorMessage);
                    } else if (!jsonObject.has("success") && callback != null) {
                        callback.onError(ApiErrorMapper.defaultErrorMessage);
                    } else {
                        boolean bOK = Boolean.valueOf(jsonObject.getString("success"));
                        if (bOK) {
                            JSONObject jsonData = jsonObject.getJSONObject("data");
                            JSONObject jsonItem = jsonData.getJSONObject("trade");
                            callback.onResult(jsonItem);
                        } else {
                            // Same code split as the other actions: 1213 goes to onCode,
                            // everything else to the mapped message.
                            int code = jsonObject.getInt("code");
                            if (code == 1213) {
                                callback.onCode(code);
                            } else {
                                callback.onError(ApiErrorMapper.getErrorMessage(jsonObject));
                            }
                        }
                    }
                } catch (Exception e) {
                    // An exception thrown by a callback method inside the try also lands here and
                    // produces an onError with the default message.
                    callback.onError(ApiErrorMapper.defaultErrorMessage);
                    e.printStackTrace();
                }
            }
        });
    }

}
