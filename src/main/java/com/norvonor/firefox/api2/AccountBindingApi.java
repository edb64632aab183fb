/*
 * Sends account-binding requests to the backend: a file upload tagged with a purpose, and binding
 * of Alipay, WeChat Pay and bank-card payout details. Each public method joins a fixed base URL
 * and path, adds named parameters through the ApiClient singleton's builder, and enqueues the call
 * with an anonymous callback. Every response handler takes the same path: parse the body as JSON,
 * look for a "success" field, then give the caller either the "data" object or a plain success
 * signal, or an error message from ApiErrorMapper. On transport failure, a non-empty string from
 * AuthErrorHandler takes precedence over the default message.
 */
package com.norvonor.firefox.api2;

import okhttp3.Response;

import com.norvonor.firefox.api.ApiClient;
import com.norvonor.firefox.api.ApiErrorMapper;
import com.norvonor.firefox.api.AuthErrorHandler;
import com.norvonor.firefox.api.callback.ParsingCallback;
import com.norvonor.firefox.api.callback.ResponseCallback;
import com.norvonor.firefox.api.http.HttpResponse;

import org.json.JSONObject;

public class AccountBindingApi {

    /**
     * Uploads under the given purpose and, on success, passes the response's "data" object to
     * RestrictionCallback.onResult. This is the only method in this class that uses
     * ParsingCallback and returns a payload; the bind methods only signal success or failure.
     */
    public void uploadFile(final RestrictionCallback callback, String purpose) {
        String baseUrl = "https://api.backend.example";
        String uploadFilePath = "/v1/aws/upload_file";
        String urlStr = baseUrl + uploadFilePath;

        // ParsingCallback calls parse before onSuccess. Whatever response.body().string() returns arrives
        // in onSuccess as an Object, and toString turns it back into text for the JSON parser.
        ApiClient.getInstance().url(urlStr).param("purpose", purpose).build().enqueue(new ParsingCallback() {
            @Override
            public Object parse(Response response, int id) throws Exception {
                // OkHttp's body().string() reads the whole body into memory and closes it, so the
                // body can be read only once and only here.
                return response.body().string();
            }

            @Override
            public void onSuccess(Object response, int id) {
                JSONObject res = null;
                try {
                    // Malformed or non-object text makes the JSONObject constructor throw, which
                    // lands in the catch below and reports the default message.
                    res = new JSONObject(response.toString());
                    if(res == null && callback != null) {
                        callback.onError(ApiErrorMapper.defaultErrorMessage);
                    }
                    else if(!res.has("success") && callback != null) {
                        callback.onError(ApiErrorMapper.defaultErrorMessage);
                    }
                    else if(Boolean.valueOf(res.getString("success"))) {
                        // getJSONObject throws if "data" is absent or is not an object, so a
                        // successful reply without a data object still ends in the default error
                        // message.
                        callback.onResult(res.getJSONObject("data"));
                    }
                    else {
                        callback.onError(ApiErrorMapper.getErrorMessage(res));
                    }
                }catch (Exception e) {
                    // Any exception from the try block ends here, including one thrown by the
                    // callback's own onResult, and the caller then receives the default message as
                    // well.
                    callback.onError(ApiErrorMapper.defaultErrorMessage);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpResponse call, Exception e, int id) {
                // The exception is checked for an authorization failure first. A non-empty string
                // is passed on unchanged; otherwise the generic default message is used.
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
     * Binds an Alipay account from a display name, a payment-code image URL, an account id and the
     * idNumber argument. The ActionCallback receives only onSuccess or onError, never response
     * data.
     */
    public void bindAlipay(final ActionCallback callback, String accountName, String imageUrl, String alipayId, String idNumber) {
        String baseUrl = "https://api.backend.example";
        String alipayPath = "/v1/bind_alipay";
        String urlStr = baseUrl + alipayPath;

        // Parameter keys are what the backend reads; note that idNumber is sent under the key
        // "password".
        ApiClient.getInstance().url(urlStr).param("name", accountName).param("payment_code_url", imageUrl).param("account" , alipayId)
                .param("password" , idNumber).build().enqueue(new ResponseCallback() {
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
     * Same request shape and response handling as bindAlipay, but sends wechatId as "account" to
     * the WeChat Pay binding path.
     */
    public void bindWechatPay(final ActionCallback callback, String accountName, String imageUrl, String wechatId, String idNumber) {
        String baseUrl = "https://api.backend.example";
        String alipayPath = "/v1/bind_wechat_pay";
        String urlStr = baseUrl + alipayPath;

        ApiClient.getInstance().url(urlStr).param("name", accountName).param("payment_code_url", imageUrl).param("account" , wechatId)
                .param("password" , idNumber).build().enqueue(new ResponseCallback() {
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
     * Binds a bank card. It sends branch_name, card_number and bank_code in place of the
     * payment-code image URL, and again sends idNumber under "password".
     */
    public void bindBankcard(final ActionCallback callback, String accountName, String branchName, String cardId, String idNumber, String bank) {
        String baseUrl = "https://api.backend.example";
        String alipayPath = "/v1/bind_bankcard";
        String urlStr = baseUrl + alipayPath;

        ApiClient.getInstance().url(urlStr).param("name", accountName).param("branch_name", branchName).param("card_number" , cardId)
                .param("password" , idNumber).param("bank_code", bank).build().enqueue(new ResponseCallback() {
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
}
