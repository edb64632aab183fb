/*
 * Turns an exception whose message contains "401" into a forced sign-out that clears the session,
 * opens the login screen and returns the re-login text; otherwise it returns an empty string.
 */
package com.norvonor.firefox.api;

import android.content.Intent;

import com.norvonor.firefox.OtcApplication;
import com.norvonor.firefox.R;
import com.norvonor.firefox.account.AccountManager2;
import com.norvonor.firefox.login.LoginActivity;

public class AuthErrorHandler {

    public static String handleUnauthorized(Exception e) {
        String message = "";

        // A plain substring test, so a message containing 14012 also triggers the sign-out.
        if (e != null && e.getMessage() != null
                && e.getMessage().toString().contains("401")) {

            AccountManager2 accountManager = AccountManager2.getInstance();
            accountManager.clearSession();

            Intent intent = new Intent(
                    OtcApplication.getInstance(),
                    LoginActivity.class
            );
            // Required because the activity is started from the application context, not an
            // activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            OtcApplication.getInstance().startActivity(intent);

            message = OtcApplication.getInstance()
                    .getResources()
                    .getString(R.string.reLogin);
        }

        return message;
    }
}
