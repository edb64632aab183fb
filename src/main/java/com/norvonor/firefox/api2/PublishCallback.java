package com.norvonor.firefox.api2;

/**
 * Publishing an ad: success, error text, or the server's error code.
 */
public interface PublishCallback {
    void onSuccess();
    void onError(String error);
    void onErrorCode(int code);
}
