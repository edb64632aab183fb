/*
 * Wraps the account-security calls of a remote HTTP API: each public method builds one request
 * through ApiClient, enqueues it, and reports the outcome asynchronously to the callback it was
 * given. Replies are JSON envelopes whose success value chooses between success and an error text
 * from ApiErrorMapper, while transport failures first ask AuthErrorHandler for a message and fall
 * back to the default text. The two profile loaders copy the account's authentication flags into
 * the shared AccountManager2 instance, so other code reading those flags sees the values from the
 * latest successful load. The code-sending and reset methods go in pairs: one requests a one-time
 * code, the other sends it with the new password.
 */
package com.norvonor.firefox.api2;

import com.norvonor.firefox.account.AccountManager2;
import com.norvonor.firefox.api.ApiClient;
import com.norvonor.firefox.api.AuthErrorHandler;
import com.norvonor.firefox.api.ApiErrorMapper;
import com.norvonor.firefox.api.callback.ResponseCallback;
import com.norvonor.firefox.api.http.HttpResponse;

import org.json.JSONObject;

/**
 * Holds no fields, so one instance can serve any number of calls, including overlapping ones; each
 * method depends only on its arguments and on the static helpers it calls.
 */
public class AccountSecurityApi {
    // Loads the profile and stores the account's security settings.
    public void fetchAuthentication(ActionCallback callback) {
        // Takes no request parameters, only the callback, which may be null because every
        // notification in this method tests it first. The callback hears onSuccess only after all
        // eleven flags are written to AccountManager2, so a caller can read them back straight
        // away.
        ApiClient.newRequest()
                .url("https://api.service.example/v1/user/profile")
                .build()
                .enqueue(new ResponseCallback() {
                    // The HttpResponse and the int argument are not read; the message depends on
                    // the exception alone.
                    @Override
                    public void onFailure(HttpResponse response, Exception e, int i) {
                        // A non-empty result from AuthErrorHandler is passed on unchanged; an
                        // empty string means it has no message for this exception, and the generic
                        // default text is used instead.
                        String error = AuthErrorHandler.handleUnauthorized(e);
                        if (!error.isEmpty() && callback != null) {
                            callback.onError(error);
                        } else {
                            if (callback != null) {
                                callback.onError(ApiErrorMapper.defaultErrorMessage);
                            }
                        }
                    }

                    // The body arrives as raw text; every outcome below is decided by the
                    // envelope's success key or by an exception while reading it.
                    @Override
                    public void onSuccess(String response, int i) {
                        try {
                            // new JSONObject throws on text that is not a JSON object, such as an
                            // HTML error page or an empty body, and that exception ends in the
                            // catch at the bottom, giving the default message.
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject == null && callback != null) {
                                callback.onError(ApiErrorMapper.defaultErrorMessage);
                            } else if (!jsonObject.has("success") && callback != null) {
                                // An envelope with no success key is not treated as a server
                                // refusal; the caller gets the default text, not a message taken
                                // from the body.
                                callback.onError(ApiErrorMapper.defaultErrorMessage);
                            } else {
                                // getString reads success as text and Boolean.valueOf accepts only
                                // "true" in any letter case, so a body with success "true" stores
                                // the flags, while "false", "0" or "yes" all take the refusal
                                // branch.
                                if (Boolean.valueOf(jsonObject.getString("success"))) {
                                    // Every key from here down is required: getJSONObject and
                                    // getBoolean throw when a key is missing or not of the
                                    // expected type. Because the setters run one by one, a throw
                                    // part way leaves the earlier flags updated and the later ones
                                    // unchanged before the catch reports the default error.
                                    JSONObject data = jsonObject.getJSONObject("data");
                                    JSONObject authentication = data.getJSONObject("authentication");
                                    JSONObject googleAuth = authentication.getJSONObject("google_auth");
                                    // Four flags come from the nested object read just above, six
                                    // straight from authentication, and the last from
                                    // real_name_authentication; each lands on the shared
                                    // AccountManager2 instance that other code reads.
                                    AccountManager2.instance().setGoogleAuthEnabled(googleAuth.getBoolean("enabled"));
                                    AccountManager2.instance().setValidateSignIn(googleAuth.getBoolean("validate_sign_in"));
                                    AccountManager2.instance().setValidatePayment(googleAuth.getBoolean("validate_payment"));
                                    AccountManager2.instance().setValidateWithdrawal(googleAuth.getBoolean("validate_withdrawal"));
                                    AccountManager2.instance().setHasAlipay(authentication.getBoolean("has_alipay"));
                                    AccountManager2.instance().setHasBankcard(authentication.getBoolean("has_bankcard"));
                                    AccountManager2.instance().setHasEmail(authentication.getBoolean("has_email"));
                                    AccountManager2.instance().setHasMobile(authentication.getBoolean("has_mobile"));
                                    AccountManager2.instance().setHasPaymentPassword(authentication.getBoolean("has_payment_password"));
                                    AccountManager2.instance().setHasWechatPay(authentication.getBoolean("has_wechat_pay"));
                                    JSONObject realNameAuthentication = authentication.getJSONObject("real_name_authentication");
                                    AccountManager2.instance().setRealNameVerified(realNameAuthentication.getBoolean("verified"));
                                    if (callback != null) {
                                        // Reported after the final setter, so reaching onSuccess
                                        // means all eleven values were stored.
                                        callback.onSuccess();
                                    }
                                } else {
                                    if (callback != null) {
                                        // When success is not "true", the text comes from
                                        // ApiErrorMapper reading the envelope, so server-supplied
                                        // wording can reach the user; no flag is changed on this
                                        // path.
                                        callback.onError(ApiErrorMapper.getErrorMessage(jsonObject));
                                    }
                                }
                            }

                        } catch (Exception oe) {
                            if (callback != null) {
                                callback.onError(ApiErrorMapper.defaultErrorMessage);
                            }
                            // The stack trace is printed only after the caller is told; the
                            // exception object is not handed to the callback, so callers cannot
                            // tell a parse error from a missing key.
                            oe.printStackTrace();
                        }
                    }

                });
    }

    /**
     * Sends the single password argument as both password and confirm_password, so the two request
     * fields are equal on every call and any check that the user typed the same value twice has to
     * happen before this method. Pass a non-null callback: the path with a message from
     * AuthErrorHandler and the success path call it without testing it.
     */
    public void setPaymentPassword(ActionCallback callback, String password) {
        ApiClient.newRequest()
                .url("https://api.service.example/v1/set_payment_password")
                .param("confirm_password", password)
                .param("password", password)
                .build()
                .enqueue(new ResponseCallback() {
                    @Override
                    public void onFailure(HttpResponse response, Exception e, int i) {
                        String error = AuthErrorHandler.handleUnauthorized(e);
                        if (!error.isEmpty()) {
                            callback.onError(error);
                        } else {
                            if (callback != null) {
                                callback.onError(ApiErrorMapper.defaultErrorMessage);
                            }
                        }
                    }

                    @Override
                    public void onSuccess(String response, int i) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject == null && callback != null) {
                                callback.onError(ApiErrorMapper.defaultErrorMessage);
                            } else if (!jsonObject.has("success") && callback != null) {
                                callback.onError(ApiErrorMapper.defaultErrorMessage);
                            } else {
                                // Success carries nothing to keep here; only the envelope flag is
                                // read and nothing is written to AccountManager2.
                                if (Boolean.valueOf(jsonObject.getString("success"))) {
                                    callback.onSuccess();
                                } else {
                                    if (callback != null) {
                                        callback.onError(ApiErrorMapper.getErrorMessage(jsonObject));
                                    }
                                }
                            }

                        } catch (Exception oe) {
                            if (callback != null) {
                                callback.onError(ApiErrorMapper.defaultErrorMessage);
                            }
                            oe.printStackTrace();
                        }
                    }

                });
    }

    /**
     * Argument order is new password first, then the current one; both are Strings, so swapping
     * them still compiles. The new value is sent twice, as password and confirm_password, and the
     * current one as old_password. Whatever the server refuses is reported in the envelope and
     * reaches onError through ApiErrorMapper.
     */
    public void modifySignInPassword(ActionCallback callback, String password, String current_password) {
        ApiClient.newRequest()
                .url("https://api.service.example/v1/modify_sign_in_password")
                .param("confirm_password", password)
                .param("old_password", current_password)
                .param("password", password)
                .build()
                .enqueue(new ResponseCallback() {
                    @Override
                    public void onFailure(HttpResponse response, Exception e, int i) {
                        String error = AuthErrorHandler.handleUnauthorized(e);
                        if (!error.isEmpty()) {
                            callback.onError(error);
                        } else {
                            if (callback != null) {
                                callback.onError(ApiErrorMapper.defaultErrorMessage);
                            }
                        }
                    }

                    @Override
                    public void onSuccess(String response, int i) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject == null && callback != null) {
                                callback.onError(ApiErrorMapper.defaultErrorMessage);
                            } else if (!jsonObject.has("success") && callback != null) {
                                callback.onError(ApiErrorMapper.defaultErrorMessage);
                            } else {
                                if (Boolean.valueOf(jsonObject.getString("success"))) {
                                    callback.onSuccess();
                                } else {
                                    if (callback != null) {
                                        callback.onError(ApiErrorMapper.getErrorMessage(jsonObject));
                                    }
                                }
                            }

                        } catch (Exception oe) {
                            if (callback != null) {
                                callback.onError(ApiErrorMapper.defaultErrorMessage);
                            }
                            oe.printStackTrace();
                        }
                    }

                });
    }

    /**
     * Builds the same three fields as modifySignInPassword and handles the reply the same way;
     * only the URL differs, so a change to parsing or error handling in one normally belongs in
     * the other too.
     */
    public void modifyPaymentPassword(ActionCallback callback, String password, String current_password) {
        ApiClient.newRequest()
                .url("https://api.service.example/v1/modify_payment_password")
                .param("confirm_password", password)
                .param("old_password", current_password)
                .param("password", password)
                .build()
                .enqueue(new ResponseCallback() {
                    @Override
                    public void onFailure(HttpResponse response, Exception e, int i) {
                        String error = AuthErrorHandler.handleUnauthorized(e);
                        if (!error.isEmpty()) {
                            callback.onError(error);
                        } else {
                            if (callback != null) {
                                callback.onError(ApiErrorMapper.defaultErrorMessage);
                            }
                        }
                    }

                    @Override
                    public void onSuccess(String response, int i) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject == null && callback != null) {
                                callback.onError(ApiErrorMapper.defaultErrorMessage);
                            } else if (!jsonObject.has("success") && callback != null) {
                                callback.onError(ApiErrorMapper.defaultErrorMessage);
                            } else {
                                if (Boolean.valueOf(jsonObject.getString("success"))) {
                                    callback.onSuccess();
                                } else {
                                    if (callback != null) {
                                        callback.onError(ApiErrorMapper.getErrorMessage(jsonObject));
                                    }
                                }
                            }

                        } catch (Exception oe) {
                            if (callback != null) {
                                callback.onError(ApiErrorMapper.defaultErrorMessage);
                            }
                            oe.printStackTrace();
                        }
                    }

                });
    }

    /**
     * Asks the server to send a one-time code for the phone given by countryCode and mobile, with
     * imageCode forwarded as image_code. onSuccess carries no value, so the code is not available
     * here; resetSignInPasswordByMobile takes the same countryCode and mobile plus a oneTimeCode.
     * The callback must not be null: outside the first two envelope checks and the default
     * transport message, every notification calls it directly.
     */
    public void sendMobileResetSignInPasswordCode(ActionCallback callback, String countryCode, String mobile, String imageCode) {
        ApiClient.newRequest()
                .url("https://api.service.example/v1/mobile_reset_sign_in_password_code")
                .param("country_code", countryCode)
                .param("mobile", mobile)
                .param("image_code", imageCode)
                .build()
                .enqueue(new ResponseCallback() {
                    @Override
                    public void onFailure(HttpResponse response, Exception e, int i) {
                        String error = AuthErrorHandler.handleUnauthorized(e);
                        if (!error.isEmpty()) {
                            callback.onError(error);
                        } else {
                            if (callback != null) {
                                callback.onError(ApiErrorMapper.defaultErrorMessage);
                            }
                        }
                    }

                    @Override
                    public void onSuccess(String response, int i) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject == null && callback != null) {
                                callback.onError(ApiErrorMapper.defaultErrorMessage);
                            } else if (!jsonObject.has("success") && callback != null) {
                                callback.onError(ApiErrorMapper.defaultErrorMessage);
                            } else {
                                if (Boolean.valueOf(jsonObject.getString("success"))) {
                                    callback.onSuccess();
                                } else {
                                    callback.onError(ApiErrorMapper.getErrorMessage(jsonObject));
                                }
                            }
                        } catch (Exception oe) {
                            callback.onError(ApiErrorMapper.defaultErrorMessage);
                            oe.printStackTrace();
                        }
                    }

                });
    }

    /**
     * Completes the phone-based reset of the sign-in password. Unlike the modify methods, it sends
     * the caller's confirmPassword as given, so the two fields can differ and are not compared in
     * this class. countryCode and mobile are sent again next to the code, the same fields that
     * sendMobileResetSignInPasswordCode sends.
     */
    public void resetSignInPasswordByMobile(ActionCallback callback, String countryCode, String mobile, String oneTimeCode, String password, String confirmPassword) {
        ApiClient.newRequest()
                .url("https://api.service.example/v1/mobile_reset_sign_in_password")
                .param("country_code", countryCode)
                .param("mobile", mobile)
                .param("one_time_code", oneTimeCode)
                .param("password", password)
                .param("confirm_password", confirmPassword)
                .build()
                .enqueue(new ResponseCallback() {
                    @Override
                    public void onFailure(HttpResponse response, Exception e, int i) {
                        String error = AuthErrorHandler.handleUnauthorized(e);
                        if (!error.isEmpty()) {
                            callback.onError(error);
                        } else {
                            if (callback != null) {
                                callback.onError(ApiErrorMapper.defaultErrorMessage);
                            }
                        }
                    }

                    @Override
                    public void onSuccess(String response, int i) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject == null && callback != null) {
                                callback.onError(ApiErrorMapper.defaultErrorMessage);
                            } else if (!jsonObject.has("success") && callback != null) {
                                callback.onError(ApiErrorMapper.defaultErrorMessage);
                            } else {
                                // Success only confirms that the server accepted the reset; no
                                // AccountManager2 value is changed, so a later profile load is
                                // what refreshes local flags.
                                if (Boolean.valueOf(jsonObject.getString("success"))) {
                                    callback.onSuccess();
                                } else {
                                    callback.onError(ApiErrorMapper.getErrorMessage(jsonObject));
                                }
                            }
                        } catch (Exception oe) {
                            callback.onError(ApiErrorMapper.defaultErrorMessage);
                            oe.printStackTrace();
                        }
                    }

                });
    }

    /**
     * Sends neither country_code nor mobile, unlike the sign-in reset, so no argument here chooses
     * which phone the code belongs to. It pairs with sendMobileResetPaymentPasswordCode, which
     * likewise sends no number; confirmPassword is again forwarded separately from password.
     */
    public void resetPaymentPasswordByMobile(ActionCallback callback, String oneTimeCode, String password, String confirmPassword) {
        ApiClient.newRequest()
                .url("https://api.service.example/v1/mobile_reset_payment_password")
                .param("one_time_code", oneTimeCode)
                .param("password", password)
                .param("confirm_password", confirmPassword)
                .build()
                .enqueue(new ResponseCallback() {
                    @Override
                    public void onFailure(HttpResponse response, Exception e, int i) {
                        String error = AuthErrorHandler.handleUnauthorized(e);
                        if (!error.isEmpty()) {
                            callback.onError(error);
                        } else {
                            if (callback != null) {
                                callback.onError(ApiErrorMapper.defaultErrorMessage);
                            }
                        }
                    }

                    @Override
                    public void onSuccess(String response, int i) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject == null && callback != null) {
                                callback.onError(ApiErrorMapper.defaultErrorMessage);
                            } else if (!jsonObject.has("success") && callback != null) {
                                callback.onError(ApiErrorMapper.defaultErrorMessage);
                            } else {
                                if (Boolean.valueOf(jsonObject.getString("success"))) {
                                    callback.onSuccess();
                                } else {
                                    callback.onError(ApiErrorMapper.getErrorMessage(jsonObject));
                                }
                            }
                        } catch (Exception oe) {
                            callback.onError(ApiErrorMapper.defaultErrorMessage);
                            oe.printStackTrace();
                        }
                    }

                });
    }

    /**
     * Builds a request with no parameters at all, not even the image_code used by the sign-in
     * variant, so repeated calls send identical requests. The callback must be non-null for the
     * same reasons as in the other code-sending method.
     */
    public void sendMobileResetPaymentPasswordCode(ActionCallback callback) {
        ApiClient.newRequest()
                .url("https://api.service.example/v1/mobile_reset_payment_password_code")
                .build()
                .enqueue(new ResponseCallback() {
                    @Override
                    public void onFailure(HttpResponse response, Exception e, int i) {
                        String error = AuthErrorHandler.handleUnauthorized(e);
                        if (!error.isEmpty()) {
                            callback.onError(error);
                        } else {
                            if (callback != null) {
                                callback.onError(ApiErrorMapper.defaultErrorMessage);
                            }
                        }
                    }

                    @Override
                    public void onSuccess(String response, int i) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject == null && callback != null) {
                                callback.onError(ApiErrorMapper.defaultErrorMessage);
                            } else if (!jsonObject.has("success") && callback != null) {
                                callback.onError(ApiErrorMapper.defaultErrorMessage);
                            } else {
                                if (Boolean.valueOf(jsonObject.getString("success"))) {
                                    callback.onSuccess();
                                } else {
                                    callback.onError(ApiErrorMapper.getErrorMessage(jsonObject));
                                }
                            }
                        } catch (Exception oe) {
                            callback.onError(ApiErrorMapper.defaultErrorMessage);
                            oe.printStackTrace();
                        }
                    }

                });
    }

    /**
     * Loads the same profile URL as fetchAuthentication but also delivers the whole data object
     * through onResult before storing the eleven flags. Pass a non-null callback: the success path
     * calls onResult without testing it, even though the failure paths do test it.
     */
    public void fetchUserProfile(RestrictionCallback callback) {
        ApiClient.newRequest()
                .url("https://api.service.example/v1/user/profile")
                .build()
                .enqueue(new ResponseCallback() {
                    @Override
                    public void onFailure(HttpResponse response, Exception e, int i) {
                        String error = AuthErrorHandler.handleUnauthorized(e);
                        if (!error.isEmpty() && callback != null) {
                            callback.onError(error);
                        } else {
                            if (callback != null) {
                                callback.onError(ApiErrorMapper.defaultErrorMessage);
                            }
                        }
                    }

                    @Override
                    public void onSuccess(String response, int i) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject == null && callback != null) {
                                callback.onError(ApiErrorMapper.defaultErrorMessage);
                            } else if (!jsonObject.has("success") && callback != null) {
                                callback.onError(ApiErrorMapper.defaultErrorMessage);
                            } else {
                                if (Boolean.valueOf(jsonObject.getString("success"))) {
                                    JSONObject data = jsonObject.getJSONObject("data");
                                    // onResult runs before any flag is stored, so code inside
                                    // onResult that reads AccountManager2 sees the values from the
                                    // previous load, not this one; read the flags from the passed
                                    // data object instead.
                                    callback.onResult(data);
                                    JSONObject authentication = data.getJSONObject("authentication");
                                    JSONObject googleAuth = authentication.getJSONObject("google_auth");
                                    // The same eleven setters with the same keys as in
                                    // fetchAuthentication; a key added to one list has to be added
                                    // to the other so that both loads leave AccountManager2 in the
                                    // same state.
                                    AccountManager2.instance().setGoogleAuthEnabled(googleAuth.getBoolean("enabled"));
                                    AccountManager2.instance().setValidateSignIn(googleAuth.getBoolean("validate_sign_in"));
                                    AccountManager2.instance().setValidatePayment(googleAuth.getBoolean("validate_payment"));
                                    AccountManager2.instance().setValidateWithdrawal(googleAuth.getBoolean("validate_withdrawal"));
                                    AccountManager2.instance().setHasAlipay(authentication.getBoolean("has_alipay"));
                                    AccountManager2.instance().setHasBankcard(authentication.getBoolean("has_bankcard"));
                                    AccountManager2.instance().setHasEmail(authentication.getBoolean("has_email"));
                                    AccountManager2.instance().setHasMobile(authentication.getBoolean("has_mobile"));
                                    AccountManager2.instance().setHasPaymentPassword(authentication.getBoolean("has_payment_password"));
                                    AccountManager2.instance().setHasWechatPay(authentication.getBoolean("has_wechat_pay"));
                                    JSONObject realNameAuthentication = authentication.getJSONObject("real_name_authentication");
                                    AccountManager2.instance().setRealNameVerified(realNameAuthentication.getBoolean("verified"));
                                } else {
                                    if (callback != null) {
                                        callback.onError(ApiErrorMapper.getErrorMessage(jsonObject));
                                    }
                                }
                            }
                        } catch (Exception oe) {
                            // Reached for malformed bodies and for a missing key anywhere in the
                            // profile, giving the default message; flags written before the
                            // failing key keep the values just set.
                            if (callback != null) {
                                callback.onError(ApiErrorMapper.defaultErrorMessage);
                            }
                            oe.printStackTrace();
                        }
                    }
                });
    }
}
