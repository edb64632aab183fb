/*
 * Declares a callback for success, an error message, or two VerificationType values.
 */
package com.norvonor.firefox.api2;

import com.norvonor.firefox.trade.VerificationType;

public interface BalanceCallback {

    void onSuccess();
    void onError(String error);
    void onPair(VerificationType email, VerificationType gauth);
}
