package com.norvonor.firefox.api2;

/**
 * An action with one text result (an address, a formatted amount), or error text.
 */
public interface ActionCallback2 {
    void onSuccess(String result);
    void onError(String error);
}
