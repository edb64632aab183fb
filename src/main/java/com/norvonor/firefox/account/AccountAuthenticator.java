/*
 * Serves the Android account framework's authenticator callbacks, reached through the binder that
 * AuthenticatorService returns. Only getAuthToken, getAuthTokenLabel and hasFeatures produce data;
 * editProperties, addAccount, confirmCredentials and updateCredentials return null. getAuthToken
 * accepts only the two token types READ_ONLY and FULL_ACCESS from AccountConstants, and answers
 * with a token already cached by AccountManager. getAuthTokenLabel maps those same two types to
 * display labels, and hasFeatures reports no features. The Context given at construction is kept
 * so AccountManager can be reached later.
 */
package com.norvonor.firefox.account;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

/**
 * Класс описывающий все методы установки и управления аккаунтом
 * AbstractAccountAuthenticator - класс аккаунта, переопределенный авторизатор
 */
@SuppressLint("NewApi")
public class AccountAuthenticator extends AbstractAccountAuthenticator {
    // Authentication Service context
    private final Context context;

    /**
     * Tag for the Log.d call in getAuthToken, e.g.
     * "com.norvonor.firefox.account.AccountAuthenticator".
     */
    private String logTag = AccountAuthenticator.class.getName();

    /**
     * @param context - Authentication Service context
     */
    @SuppressLint("NewApi")
    public AccountAuthenticator(final Context context) {
        super(context);
        // Stored because getAuthToken needs a Context for AccountManager.get.
        this.context = context;
    }

    /**
     * @see AbstractAccountAuthenticator#editProperties
     */
    @Override
    public Bundle editProperties(final AccountAuthenticatorResponse response,
                                 final String accountType) {
        return null;
    }

    /**
     * @see AbstractAccountAuthenticator#addAccount
     */
    @Override
    public Bundle addAccount(final AccountAuthenticatorResponse response,
                             final String accountType,
                             final String authTokenType,
                             final String[] requiredFeatures,
                             final Bundle options) throws NetworkErrorException {
        return null;
    }

    /**
     * @see AbstractAccountAuthenticator#confirmCredentials
     */
    @Override
    public Bundle confirmCredentials(final AccountAuthenticatorResponse response,
                                     final Account account, final Bundle options) throws NetworkErrorException {
        return null;
    }

    /**
     * @see AbstractAccountAuthenticator#getAuthToken
     */
    @Override
    public Bundle getAuthToken(final AccountAuthenticatorResponse response, final Account account, final String authTokenType, final Bundle options)
            throws NetworkErrorException {

        // Stays null unless the type is rejected or a cached token is found, so a valid type with
        // no stored token returns null.
        Bundle result = null;
        // проверят тип токена
        if (!authTokenType.equals(AccountConstants.READ_ONLY) && !authTokenType.equals(AccountConstants.FULL_ACCESS)) {
            // Any other type gets an error bundle instead of a token, including a differently
            // cased one, because equals is case-sensitive; a null authTokenType throws
            // NullPointerException at the first equals.
            result = new Bundle();
            result.putString(AccountManager.KEY_ERROR_MESSAGE, "invalid authTokenType");
            return result;
        }
        final AccountManager am = AccountManager.get(context);
        // peekAuthToken only reads the token AccountManager has stored for this account and type,
        // so an empty result means nothing was stored.
        String authToken = am.peekAuthToken(account, authTokenType);

        // Logs only whether a token exists, never its value.
        Log.d(logTag, "> peekAuthToken returned - " + (TextUtils.isEmpty(authToken) ? "no token" : "a token"));

        if (TextUtils.isEmpty(authToken)) {
            final String password = am.getPassword(account);
            if (null != password) {
            }
        }
        // If we get an authToken - we return it
        if (!TextUtils.isEmpty(authToken)) {
            // The account name, the account type and the token go under the standard
            // AccountManager keys that callers read.
            result = new Bundle();
            result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
            result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
            result.putString(AccountManager.KEY_AUTHTOKEN, authToken);

        }

        return result;
    }

    /**
     * @see AbstractAccountAuthenticator#getAuthTokenLabel
     */
    @Override
    public String getAuthTokenLabel(final String authTokenType) {
        String ret = null;
        // The comparison is constant-first, so a null type matches neither branch and yields "null
        // (Label)".
        if (AccountConstants.FULL_ACCESS.equals(authTokenType)) {
            ret = AccountConstants.FULL_ACCESS_LABEL;
        } else if (AccountConstants.READ_ONLY.equals(authTokenType)) {
            ret = AccountConstants.READ_ONLY_LABEL;
        } else {
            // Unknown types fall back to the raw type plus a suffix, e.g. "Custom" gives "Custom
            // (Label)".
            ret = authTokenType + " (Label)";
        }
        return ret;
    }

    /**
     * @see AbstractAccountAuthenticator#updateCredentials
     */
    @Override
    public Bundle updateCredentials(final AccountAuthenticatorResponse response,
                                    final Account account, final String authTokenType, final Bundle options)
            throws NetworkErrorException {
        return null;
    }

    /**
     * @see AbstractAccountAuthenticator#hasFeatures
     */
    @Override
    public Bundle hasFeatures(final AccountAuthenticatorResponse response,
                              final Account account, final String[] features) throws NetworkErrorException {
        // KEY_BOOLEAN_RESULT is always false, so any requested feature list, even an empty one, is
        // reported as unsupported.
        final Bundle result = new Bundle();
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
        return result;
    }

}
