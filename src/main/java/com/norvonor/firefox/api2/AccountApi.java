/*
 * Wraps the account endpoints of the trading API: asking for a sign-up code, signing up, checking
 * a name, signing in with or without a one-time code, and signing out. Each public method builds a
 * request with ApiClient and sends it asynchronously. The reply then becomes calls on the caller's
 * ActionCallback or BalanceCallback. Apart from signOut, whose handlers do nothing, each reply
 * handler works the same way: transport failures go through AuthErrorHandler, then the reply's
 * success flag chooses between the success path and an error message from ApiErrorMapper. A
 * successful sign-in passes through saveAccount, which copies the returned profile and access
 * token into the AccountManager2 singleton before the caller is told of success.
 */
package com.norvonor.firefox.api2;

import com.norvonor.firefox.OtcApplication;
import com.norvonor.firefox.R;
import com.norvonor.firefox.account.AccountManager2;
import com.norvonor.firefox.api.ApiClient;
import com.norvonor.firefox.api.ApiErrorMapper;
import com.norvonor.firefox.api.AuthErrorHandler;
import com.norvonor.firefox.api.callback.ResponseCallback;
import com.norvonor.firefox.trade.VerificationType;

import com.norvonor.firefox.api.http.HttpResponse;

import org.json.JSONObject;

/**
 * Holds no fields, so calls do not share state. Every result reaches the caller through the
 * callback given to that call, never through a return value.
 */
public class AccountApi {

    /**
     * Asks the server to send a sign-up code, sending the country code, the mobile number and the
     * image code the user typed. The method returns at once; the outcome arrives later through the
     * callback.
     */
    public void requestSignUpCode(final ActionCallback callback, String countryCode, String mobile, String imageCode) {

        ApiClient.newRequest().url("https://api.trading-desk.example/v1/mobile_sign_up_code")
                .addParam("country_code", countryCode)
                .addParam("mobile", mobile)
                .addParam("image_code", imageCode)
                .build().execute(new ResponseCallback() {

            @Override
            public void onFailure(HttpResponse httpResponse, Exception e, int status) {
                // handleUnauthorized derives a message from the exception. A non-empty result is
                // shown as it is, while an empty result falls back to the generic default message.
                String error = AuthErrorHandler.handleUnauthorized(e);
                if (!error.isEmpty()) {
                    callback.onError(error);
                } else if (callback != null) {
                    callback.onError(ApiErrorMapper.defaultErrorMessage);
                }
            }

            @Override
            public void onSuccess(String response, int status) {
                try {
                    // A body that is not valid JSON makes this constructor throw, so it ends in
                    // the catch below with the default message.
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject == null && callback != null) {
                        callback.onError(ApiErrorMapper.defaultErrorMessage);
                    } else if (!jsonObject.has("success") && callback != null) {
                        callback.onError(ApiErrorMapper.defaultErrorMessage);
                    } else {
                        // The flag is read as text and parsed with Boolean.valueOf, so only a
                        // case-insensitive "true" counts as success. Any other value, such as
                        // "false" or "1", takes the rejection branch.
                        boolean bOK = Boolean.valueOf(jsonObject.getString("success"));
                        if (bOK) {
                            callback.onSuccess();
                        } else {
                            // The code is read as text and converted, so a missing or non-numeric
                            // code throws and ends in the catch with the default message. Code
                            // 1006 gets the app's own string resource instead of the server's
                            // text.
                            if (1006 == Integer.valueOf(jsonObject.getString("code"))) {// 手机号错误
                                callback.onError(OtcApplication.getInstance().getString(R.string.phoneNumberCodeError));
                            } else {
                                // Every other rejection code is turned into display text by
                                // ApiErrorMapper from the whole reply object.
                                callback.onError(ApiErrorMapper.getErrorMessage(jsonObject));
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any exception thrown inside the try is reported with the default message,
                    // including one thrown by a callback method.
                    callback.onError(ApiErrorMapper.defaultErrorMessage);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Creates an account from the country code, mobile number, display name, the one-time code the
     * user entered and the chosen password. It does not call saveAccount, so nothing is stored in
     * AccountManager2 here.
     */
    public void signUp(final ActionCallback callback, String countryCode, String mobile, String name, String code, String password) {

        ApiClient.newRequest().url("https://api.trading-desk.example/v1/mobile_sign_up")
                .addParam("country_code", countryCode)
                .addParam("mobile", mobile)
                .addParam("name", name)
                .addParam("one_time_code", code)
                .addParam("password", password)
                .build()
                .execute(new ResponseCallback() {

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
                                    callback.onSuccess();
                                } else {
                                    // As in requestSignUpCode, a 1006 rejection is shown with the
                                    // local string resource and everything else goes through
                                    // ApiErrorMapper.
                                    if (1006 == Integer.valueOf(jsonObject.getString("code"))) {// 手机号错误
                                        callback.onError(OtcApplication.getInstance().getString(R.string.phoneNumberCodeError));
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
     * Sends a candidate display name to the server's name check. Transport errors, malformed
     * replies and parse exceptions are reported through onError.
     */
    public void checkName(final ActionCallback callback, String name) {

        ApiClient.newRequest().url("https://api.trading-desk.example/v1/check_name")
                .addParam("name", name)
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
     * Signs in with account, password, image code and a one-time code. It posts to the same
     * sign_in endpoint as signIn, adding the one_time_code field. On success the profile is saved
     * before onSuccess fires. When the server answers 1401, 1402 or 1403, onPair tells the caller
     * which further verification is required and by which method.
     */
    public void signInWithOneTimeCode(final BalanceCallback callback, final String account, final String password, final String imageCode, final String oneTimeCode) {

        ApiClient.newRequest().url("https://api.trading-desk.example/v1/sign_in")
                .addParam("account", account)
                .addParam("password", password)
                .addParam("image_code", imageCode)
                .addParam("one_time_code", oneTimeCode)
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
                            // saveAccount runs before onSuccess so the caller already finds the
                            // user and access token in AccountManager2. If saveAccount throws,
                            // onSuccess is skipped and the catch reports the default error.
                            saveAccount(account, password, jsonObject);
                            callback.onSuccess();
                        } else {
                            // getInt throws when code is absent, which sends the reply to the
                            // catch with the default message.
                            int code = jsonObject.getInt("code");
                            // Codes 1401, 1402 and 1403 go to onPair instead of onError. The first
                            // argument is fixed by the code (IP, REQUEST or GOOGLE). The second is
                            // the validate_method string from data, resolved by
                            // VerificationType.valueOf; for example, 1403 with a validate_method
                            // naming constant X yields onPair(GOOGLE, X). Any exception from
                            // reading data or resolving the name ends in the catch with the
                            // default message.
                            if (code == 1401) {
                                String method = jsonObject.getJSONObject("data").getString("validate_method");
                                if (method != null) {
                                    callback.onPair(VerificationType.IP, VerificationType.valueOf(method));
                                } else {
                                    callback.onError(ApiErrorMapper.defaultErrorMessage);
                                }
                            } else if (code == 1402) {
                                String method = jsonObject.getJSONObject("data").getString("validate_method");
                                if (method != null) {
                                    callback.onPair(VerificationType.REQUEST, VerificationType.valueOf(method));
                                } else {
                                    callback.onError(ApiErrorMapper.defaultErrorMessage);
                                }
                            } else if (code == 1403) {
                                String method = jsonObject.getJSONObject("data").getString("validate_method");
                                if (method != null) {
                                    callback.onPair(VerificationType.GOOGLE, VerificationType.valueOf(method));
                                } else {
                                    callback.onError(ApiErrorMapper.defaultErrorMessage);
                                }
                            } else {
                                // Any other rejection code is mapped to text by ApiErrorMapper.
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
     * Same request and reply handling as signInWithOneTimeCode, without the one_time_code
     * parameter. A 1401, 1402 or 1403 reply still yields onPair, so the caller learns which extra
     * verification the server wants.
     */
    public void signIn(final BalanceCallback callback, final String account, final String password, final String imageCode) {

        ApiClient.newRequest().url("https://api.trading-desk.example/v1/sign_in")
                .addParam("account", account)
                .addParam("password", password)
                .addParam("image_code", imageCode)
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
                            // Stores the session before notifying the caller, in the same order as
                            // the one-time-code variant.
                            saveAccount(account, password, jsonObject);
                            callback.onSuccess();
                        } else {
                            int code = jsonObject.getInt("code");
                            // The three verification codes differ only in the fixed first argument
                            // passed to onPair.
                            if (code == 1401) {
                                String method = jsonObject.getJSONObject("data").getString("validate_method");
                                if (method != null) {
                                    callback.onPair(VerificationType.IP, VerificationType.valueOf(method));
                                } else {
                                    callback.onError(ApiErrorMapper.defaultErrorMessage);
                                }
                            } else if (code == 1402) {
                                String method = jsonObject.getJSONObject("data").getString("validate_method");
                                if (method != null) {
                                    callback.onPair(VerificationType.REQUEST, VerificationType.valueOf(method));
                                } else {
                                    callback.onError(ApiErrorMapper.defaultErrorMessage);
                                }
                            } else if (code == 1403) {
                                String method = jsonObject.getJSONObject("data").getString("validate_method");
                                if (method != null) {
                                    callback.onPair(VerificationType.GOOGLE, VerificationType.valueOf(method));
                                } else {
                                    callback.onError(ApiErrorMapper.defaultErrorMessage);
                                }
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
     * Tells the server to end the session. Both reply handlers are empty, so the caller gets no
     * result. This method changes nothing in AccountManager2.
     */
    public void signOut() {

        ApiClient.newRequest().url("https://api.trading-desk.example/v1/user_sign_out")
                .build().execute(new ResponseCallback() {

            @Override
            public void onFailure(HttpResponse httpResponse, Exception e, int status) {
            }

            @Override
            public void onSuccess(String response, int status) {
            }
        });
    }

    /**
     * Copies the sign-in reply into AccountManager2. data.user.name and data.access_token are
     * required. When user has an authentication object, its real_name_authentication and
     * google_auth objects and the four google_auth booleans are required too. A missing one throws
     * and the caller's catch reports the default error; setters already called are not rolled
     * back. setLoggedIn(true) comes last, so the flag is set only after every read has succeeded.
     */
    private void saveAccount(String account, String password, JSONObject jsonObject) throws Exception {
        JSONObject objectData = jsonObject.getJSONObject("data");
        JSONObject objectUser = objectData.getJSONObject("user");
        String displayName = objectUser.getString("name");

        // The stored user id is the name's String.hashCode as decimal text: "ab" gives 97*31+98 =
        // 3105, stored as "3105". Different names can share an id, and the value can be negative.
        AccountManager2.getInstance().saveUser("" + displayName.hashCode(), displayName);
        AccountManager2.getInstance().setAccount(account);

        // email, country_code and mobile are optional. When one is absent its setter is not
        // called, so this method leaves the earlier value as it was.
        if (objectUser.has("email")) {
            String email = objectUser.getString("email");
            AccountManager2.getInstance().setEmail(email);
        }
        if (objectUser.has("country_code")) {
            String countryCode = objectUser.getString("country_code");
            AccountManager2.getInstance().setCountryCode(countryCode);
        }
        if (objectUser.has("mobile")) {
            String mobile = objectUser.getString("mobile");
            AccountManager2.getInstance().setMobile(mobile);
        }

        // Without an authentication object, none of the payment, verification or Google settings
        // below are touched. Inside it, each has_* flag is optional.
        if (objectUser.has("authentication")) {
            JSONObject objectAuth = objectUser.getJSONObject("authentication");
            if (objectAuth.has("has_alipay")) {
                boolean hasAlipay = objectAuth.getBoolean("has_alipay");
                AccountManager2.getInstance().setHasAlipay(hasAlipay);
            }
            if (objectAuth.has("has_wechat_pay")) {
                boolean hasWechat = objectAuth.getBoolean("has_wechat_pay");
                AccountManager2.getInstance().setHasWechatPay(hasWechat);
            }
            if (objectAuth.has("has_bankcard")) {
                boolean hasBankcard = objectAuth.getBoolean("has_bankcard");
                AccountManager2.getInstance().setHasBankcard(hasBankcard);
            }
            if (objectAuth.has("has_email")) {
                boolean hasEmail = objectAuth.getBoolean("has_email");
                AccountManager2.getInstance().setHasEmail(hasEmail);
            }
            if (objectAuth.has("has_mobile")) {
                boolean hasMobile = objectAuth.getBoolean("has_mobile");
                AccountManager2.getInstance().setHasMobile(hasMobile);
            }
            if (objectAuth.has("has_payment_password")) {
                boolean hasPaymentPassword = objectAuth.getBoolean("has_payment_password");
                AccountManager2.getInstance().setHasPaymentPassword(hasPaymentPassword);
            }

            // Unlike the has_* flags, real_name_authentication must exist once authentication is
            // present; only its verified flag is optional.
            JSONObject objectReal = objectAuth.getJSONObject("real_name_authentication");
            if (objectReal.has("verified")) {
                AccountManager2.getInstance().setRealNameVerified(objectReal.getBoolean("verified"));
            }

            // google_auth and all four of its booleans are required. Missing any of them throws
            // before the password, token and logged-in flag are stored.
            JSONObject objectGoogle = objectAuth.getJSONObject("google_auth");
            AccountManager2.getInstance().setGoogleAuthEnabled(objectGoogle.getBoolean("enabled"));

            AccountManager2.getInstance().setGoogleValidateSignIn(objectGoogle.getBoolean("validate_sign_in"));
            AccountManager2.getInstance().setGoogleValidatePayment(objectGoogle.getBoolean("validate_payment"));
            AccountManager2.getInstance().setGoogleValidateWithdrawal(objectGoogle.getBoolean("validate_withdrawal"));
        }

        AccountManager2.getInstance().setPassword(password);
        AccountManager2.getInstance().setName(displayName + "");
        // The login time is stored as the decimal text of System.currentTimeMillis.
        AccountManager2.getInstance().setLoginTime(System.currentTimeMillis() + "");
        // access_token is read from data, not from user. If it is missing the call throws here and
        // setLoggedIn is never reached.
        AccountManager2.getInstance().setAccessToken(objectData.getString("access_token"));

        AccountManager2.getInstance().setLoggedIn(true);
    }
}
