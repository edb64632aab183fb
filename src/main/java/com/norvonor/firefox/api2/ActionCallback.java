package com.norvonor.firefox.api2;

/**
 * An action with no result: success, or error text.
 */
public interface ActionCallback {
    void onSuccess();
    void onError(String error);
}
