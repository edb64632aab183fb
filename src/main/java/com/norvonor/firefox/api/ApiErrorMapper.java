/*
 * Turns the error code in a server JSON response into a user-facing message from the app's string
 * resources. getErrorMessage first guards against a null object and a missing "code" key, then
 * reads the code as text and parses it to an int, and finally switches over the private code
 * constants to pick a resource. Anything that fails to parse, and any code without a case, gets
 * the generic error text. The code constants are grouped by numeric range, each range naming one
 * area such as account, wallet, ad and trade, sign-in or fox actions. Besides these constants the
 * class holds one field, defaultErrorMessage, resolved once at class initialization.
 */
package com.norvonor.firefox.api;

import com.norvonor.firefox.OtcApplication;
import com.norvonor.firefox.R;

import org.json.JSONObject;

/**
 * Has only static members, so callers use getErrorMessage on the class without creating an
 * instance.
 */
public class ApiErrorMapper {

    /**
     * Codes 0 to 2 are general outcomes; 0 maps to the OK text rather than an error, so a success
     * response passed in still returns a message.
     */
    private static final int ok = 0;
    private static final int unknownError = 1;
    private static final int parameterError = 2;

    /**
     * All code values must differ, because two constants with the same value would become
     * duplicate case labels and the class would not compile. Codes 1001 to 1022 here concern
     * sign-up, binding and one-time code checks, each with its own case.
     */
    private static final int emailAlreadySignedUp = 1001;
    private static final int mobileAlreadySignedUp = 1002;
    private static final int accountOrPasswordError = 1003;
    private static final int authenticateFail = 1004;
    private static final int authorizeFail = 1005;
    private static final int oneTimeCodeNotMatch = 1006;
    private static final int mobileNotSignedUp = 1007;
    private static final int emailNotSignedUp = 1008;
    private static final int userNotExist = 1009;
    private static final int passwordAlreadySet = 1010;
    private static final int mobileAlreadyBound = 1011;
    private static final int emailAlreadyBound = 1012;
    private static final int mobileNotBound = 1013;
    private static final int emailNotBound = 1014;
    private static final int inconsistentMobile = 1015;
    private static final int inconsistentEmail = 1016;
    private static final int oldOneTimeCodeNotMatch = 1017;
    private static final int paymentPasswordNotSet = 1018;
    private static final int withdrawCodeRequired = 1019;
    private static final int googleAuthAlreadyAdded = 1020;
    private static final int totpPasswordNotMatch = 1021;
    private static final int nameAlreadySignedUp = 1022;

    /**
     * 1023 to 1031 each have a case; paymentBindingError1032 has none, so a response with code
     * 1032 reaches the default branch and shows the generic error text.
     */
    private static final int passwordNotMatch = 1023;
    private static final int accountAbnormal = 1024;
    private static final int bankcardAlreadyBound = 1025;
    private static final int alipayAlreadyBound = 1026;
    private static final int wechatPayAlreadyBound = 1027;
    private static final int bankcardNotBound = 1028;
    private static final int alipayNotBound = 1029;
    private static final int wechatPayNotBound = 1030;
    private static final int paymentMethodsNone = 1031;
    private static final int paymentBindingError1032 = 1032;
    /**
     * The wallet codes skip 1103, which has no constant and no case, so a response carrying 1103
     * also falls to the generic text.
     */
    private static final int addressInvalid = 1101;
    private static final int addressAlreadyBound = 1102;
    private static final int insufficientBalance = 1104;
    private static final int transferNotExist = 1105;
    private static final int transferRejected = 1106;
    private static final int addressCountLimitExceeded = 1107;
    private static final int withdrawAddressSelf = 1108;
    private static final int withdrawAmountTooLow = 1109;

    /**
     * Ad and trade codes run from 1201 to 1215.
     */
    private static final int adAllowedLimit = 1201;
    private static final int adNotExist = 1202;
    private static final int adAlreadyForbidden = 1203;
    private static final int adNotActive = 1204;
    private static final int tradePriceNotMatch = 1205;
    private static final int tradeAmountLimit = 1206;
    private static final int tradeBySelf = 1207;
    private static final int tradeTakeLimit = 1208;
    private static final int tradeNotExist = 1209;
    private static final int tradeStageNotAllowed = 1210;
    private static final int tradeCreditNotEnough = 1211;
    private static final int tradeBuyLimit = 1212;
    /**
     * unusedError1213 has no case in the switch, so code 1213 is shown as the generic error.
     */
    private static final int unusedError1213 = 1213;

    private static final int adLimitQtyTooLow = 1214;
    private static final int tradeTakeForbidToday = 1215;

    /**
     * Password reset and verification-service codes 1301 to 1304; all four have cases.
     */
    private static final int passwordResetContactCustomer = 1301;
    private static final int imageCodeNotMatch = 1302;
    private static final int smsServiceBusy = 1303;
    private static final int emailServiceBusy = 1304;

    /**
     * Sign-in codes 1401 to 1403, each with a case.
     */
    private static final int signInIpChanged = 1401;
    private static final int signInPwdRetriedFreq = 1402;
    private static final int signInNeedGoogleAuth = 1403;

    /**
     * Fox codes run without gaps from 1601 to 1622, and every one of them has a case below.
     */
    private static final int firefoxInSales = 1601;
    private static final int firefoxSellingMate = 1602;
    private static final int firefoxNotMate = 1603;
    private static final int firefoxNotExist = 1604;
    private static final int firefoxAdNotExist = 1605;
    private static final int firefoxInTrading = 1606;
    private static final int firefoxIsSelf = 1607;
    private static final int firefoxBuyLimit = 1608;
    private static final int firefoxDigNeedFeed = 1609;
    private static final int firefoxDigOneTimeOneday = 1610;
    private static final int firefoxWeightNotEnough = 1611;
    private static final int firefoxDigScoreZero = 1612;
    private static final int firefoxDigNotOpen = 1613;
    private static final int firefoxDrawLotteryNotOpen = 1614;
    private static final int firefoxMarkPaidWait = 1615;
    private static final int firefoxDanLimit = 1616;
    private static final int firefoxDanFeedLimit = 1617;
    private static final int firefoxFeedLimit = 1618;
    private static final int firefoxHideNeedFeed = 1619;
    private static final int firefoxHideRobbing = 1620;
    private static final int firefoxHideBegan = 1621;
    private static final int firefoxHideFinished = 1622;

    /**
     * Evaluated once during class initialization, so OtcApplication.getInstance() must already
     * return the running application when this class is first used; an exception thrown here makes
     * the class fail to initialize and every later use of it fail too. The text is fixed at that
     * moment and does not follow a later language change, whereas getErrorMessage looks up each
     * string on every call.
     */
    public static final String defaultErrorMessage =
            OtcApplication
                    .getInstance()
                    .getResources()
                    .getString(R.string.error);

    /**
     * Always returns a message and never propagates a parse failure. A null response or a missing
     * "code" gives the generic error text, as does an unreadable code, and unknown codes
     * fall to the default.
     */
    public static String getErrorMessage(JSONObject response) {
        // Zero is only a starting value: every path that reaches the switch overwrites it at the
        // parse below, and every other path returns first.
        int code = 0;

        try {
            // Must stay the first check, since calling has() on a null reference would throw
            // NullPointerException; the catch would absorb it, but only after printing a stack
            // trace.
            if (response == null) {
                return OtcApplication
                        .getInstance()
                        .getResources()
                        .getString(R.string.error);
            }

            // A missing key gives the error text. A key that is present but holds an unreadable
            // value goes through the catch to the same error text.
            if (!response.has("code")) {
                return OtcApplication
                        .getInstance()
                        .getResources()
                        .getString(R.string.error);
            }

            // The value is read as text and then parsed, so with Android's org.json a numeric 1003
            // and the string "1003" both yield 1003 and select the ACCOUNT_OR_PASSWORD_ERROR text.
            // Text such as "1003a" or "12.5", or a number beyond the int range, throws
            // NumberFormatException, which the catch turns into the generic text.
            code = Integer.valueOf(response.getString("code"));
        } catch (Exception e) {
            // A bad code is logged and returns the generic error text.
            e.printStackTrace();
            return OtcApplication
                    .getInstance()
                    .getResources()
                    .getString(R.string.error);
        }

        // Each case returns, so there is no fall-through and case order does not matter. Every
        // case returns the string resource named like its constant in upper snake case, as
        // tradeBySelf gives TRADE_BY_SELF, so adding a code takes a constant with a new value, a
        // matching string resource and a case here.
        switch (code) {

            // Reached only for a real 0.
            case ok:
                return OtcApplication.getInstance().getResources().getString(R.string.OK);
            case unknownError:
                return OtcApplication.getInstance().getResources().getString(R.string.UNKNOWN_ERROR);
            case parameterError:
                return OtcApplication.getInstance().getResources().getString(R.string.PARAMETER_ERROR);
            // Account codes start here; each string is resolved through the application's
            // resources at the moment of the call, so the returned text follows the configuration
            // in effect then.
            case emailAlreadySignedUp:
                return OtcApplication.getInstance().getResources().getString(R.string.EMAIL_ALREADY_SIGNED_UP);
            case mobileAlreadySignedUp:
                return OtcApplication.getInstance().getResources().getString(R.string.MOBILE_ALREADY_SIGNED_UP);
            case accountOrPasswordError:
                return OtcApplication.getInstance().getResources().getString(R.string.ACCOUNT_OR_PASSWORD_ERROR);
            case authenticateFail:
                return OtcApplication.getInstance().getResources().getString(R.string.AUTHENTICATE_FAIL);
            case authorizeFail:
                return OtcApplication.getInstance().getResources().getString(R.string.AUTHORIZE_FAIL);
            case oneTimeCodeNotMatch:
                return OtcApplication.getInstance().getResources().getString(R.string.ONE_TIME_CODE_NOT_MATCH);
            case mobileNotSignedUp:
                return OtcApplication.getInstance().getResources().getString(R.string.MOBILE_NOT_SIGNED_UP);
            case emailNotSignedUp:
                return OtcApplication.getInstance().getResources().getString(R.string.EMAIL_NOT_SIGNED_UP);
            case userNotExist:
                return OtcApplication.getInstance().getResources().getString(R.string.USER_NOT_EXIST);
            case passwordAlreadySet:
                return OtcApplication.getInstance().getResources().getString(R.string.PASSWORD_ALREADY_SET);
            case mobileAlreadyBound:
                return OtcApplication.getInstance().getResources().getString(R.string.MOBILE_ALREADY_BOUND);
            case emailAlreadyBound:
                return OtcApplication.getInstance().getResources().getString(R.string.EMAIL_ALREADY_BOUND);
            case mobileNotBound:
                return OtcApplication.getInstance().getResources().getString(R.string.MOBILE_NOT_BOUND);
            case emailNotBound:
                return OtcApplication.getInstance().getResources().getString(R.string.EMAIL_NOT_BOUND);
            case inconsistentMobile:
                return OtcApplication.getInstance().getResources().getString(R.string.INCONSISTENT_MOBILE);
            case inconsistentEmail:
                return OtcApplication.getInstance().getResources().getString(R.string.INCONSISTENT_EMAIL);
            case oldOneTimeCodeNotMatch:
                return OtcApplication.getInstance().getResources().getString(R.string.OLD_ONE_TIME_CODE_NOT_MATCH);
            case paymentPasswordNotSet:
                return OtcApplication.getInstance().getResources().getString(R.string.PAYMENT_PASSWORD_NOT_SET);
            case withdrawCodeRequired:
                return OtcApplication.getInstance().getResources().getString(R.string.WITHDRAW_CODE_REQUIRED);
            case googleAuthAlreadyAdded:
                return OtcApplication.getInstance().getResources().getString(R.string.GOOGLE_AUTH_ALREADY_ADDED);
            case totpPasswordNotMatch:
                return OtcApplication.getInstance().getResources().getString(R.string.TOTP_PASSWORD_NOT_MATCH);
            case nameAlreadySignedUp:
                return OtcApplication.getInstance().getResources().getString(R.string.NAME_ALREADY_SIGNED_UP);
            case passwordNotMatch:
                return OtcApplication.getInstance().getResources().getString(R.string.PASSWORD_NOT_MATCH);
            case accountAbnormal:
                return OtcApplication.getInstance().getResources().getString(R.string.ACCOUNT_ABNORMAL);
            case bankcardAlreadyBound:
                return OtcApplication.getInstance().getResources().getString(R.string.BANKCARD_ALREADY_BOUND);
            case alipayAlreadyBound:
                return OtcApplication.getInstance().getResources().getString(R.string.ALIPAY_ALREADY_BOUND);
            case wechatPayAlreadyBound:
                return OtcApplication.getInstance().getResources().getString(R.string.WECHAT_PAY_ALREADY_BOUND);
            case bankcardNotBound:
                return OtcApplication.getInstance().getResources().getString(R.string.BANKCARD_NOT_BOUND);
            case alipayNotBound:
                return OtcApplication.getInstance().getResources().getString(R.string.ALIPAY_NOT_BOUND);
            case wechatPayNotBound:
                return OtcApplication.getInstance().getResources().getString(R.string.WECHAT_PAY_NOT_BOUND);
            case paymentMethodsNone:
                return OtcApplication.getInstance().getResources().getString(R.string.PAYMENT_METHODS_NONE);
            case addressInvalid:
                return OtcApplication.getInstance().getResources().getString(R.string.ADDRESS_INVALID);
            case addressAlreadyBound:
                return OtcApplication.getInstance().getResources().getString(R.string.ADDRESS_ALREADY_BOUND);
            case insufficientBalance:
                return OtcApplication.getInstance().getResources().getString(R.string.INSUFFICIENT_BALANCE);
            case transferNotExist:
                return OtcApplication.getInstance().getResources().getString(R.string.TRANSFER_NOT_EXIST);
            case transferRejected:
                return OtcApplication.getInstance().getResources().getString(R.string.TRANSFER_REJECTED);
            case addressCountLimitExceeded:
                return OtcApplication.getInstance().getResources().getString(R.string.ADDRESS_COUNT_LIMIT_EXCEEDED);
            case withdrawAddressSelf:
                return OtcApplication.getInstance().getResources().getString(R.string.WITHDRAW_ADDRESS_SELF);
            case withdrawAmountTooLow:
                return OtcApplication.getInstance().getResources().getString(R.string.WITHDRAW_AMOUNT_TOO_LOW);
            case adAllowedLimit:
                return OtcApplication.getInstance().getResources().getString(R.string.AD_ALLOWED_LIMIT);
            case adNotExist:
                return OtcApplication.getInstance().getResources().getString(R.string.AD_NOT_EXIST);
            case adAlreadyForbidden:
                return OtcApplication.getInstance().getResources().getString(R.string.AD_ALREADY_FORBIDDEN);
            case adNotActive:
                return OtcApplication.getInstance().getResources().getString(R.string.AD_NOT_ACTIVE);
            case tradePriceNotMatch:
                return OtcApplication.getInstance().getResources().getString(R.string.TRADE_PRICE_NOT_MATCH);
            case tradeAmountLimit:
                return OtcApplication.getInstance().getResources().getString(R.string.TRADE_AMOUNT_LIMIT);
            case tradeBySelf:
                return OtcApplication.getInstance().getResources().getString(R.string.TRADE_BY_SELF);
            case tradeTakeLimit:
                return OtcApplication.getInstance().getResources().getString(R.string.TRADE_TAKE_LIMIT);
            case tradeNotExist:
                return OtcApplication.getInstance().getResources().getString(R.string.TRADE_NOT_EXIST);
            case tradeStageNotAllowed:
                return OtcApplication.getInstance().getResources().getString(R.string.TRADE_STAGE_NOT_ALLOWED);
            case tradeCreditNotEnough:
                return OtcApplication.getInstance().getResources().getString(R.string.TRADE_CREDIT_NOT_ENOUGH);
            case tradeBuyLimit:
                return OtcApplication.getInstance().getResources().getString(R.string.TRADE_BUY_LIMIT);
            // 1214 and 1215 follow 1212 directly because 1213 has no case.
            case adLimitQtyTooLow:
                return OtcApplication.getInstance().getResources().getString(R.string.AD_LIMIT_QTY_TOO_LOW);
            case tradeTakeForbidToday:
                return OtcApplication.getInstance().getResources().getString(R.string.TRADE_TAKE_FORBID_TODAY);
            case passwordResetContactCustomer:
                return OtcApplication.getInstance().getResources().getString(R.string.PASSWORD_RESET_CONTACT_CUSTOMER);
            case imageCodeNotMatch:
                return OtcApplication.getInstance().getResources().getString(R.string.IMAGE_CODE_NOT_MATCH);
            case smsServiceBusy:
                return OtcApplication.getInstance().getResources().getString(R.string.SMS_SERVICE_BUSY);
            case emailServiceBusy:
                return OtcApplication.getInstance().getResources().getString(R.string.EMAIL_SERVICE_BUSY);
            // For these sign-in codes, as for all others, the mapper only returns text and changes
            // no state; any follow-up step belongs to the caller.
            case signInIpChanged:
                return OtcApplication.getInstance().getResources().getString(R.string.SIGN_IN_IP_CHANGED);
            case signInPwdRetriedFreq:
                return OtcApplication.getInstance().getResources().getString(R.string.SIGN_IN_PWD_RETRIED_FREQ);
            case signInNeedGoogleAuth:
                return OtcApplication.getInstance().getResources().getString(R.string.SIGN_IN_NEED_GOOGLE_AUTH);
            // Fox cases map one to one in numeric order from 1601 to 1622.
            case firefoxInSales:
                return OtcApplication.getInstance().getResources().getString(R.string.FIREFOX_IN_SALES);
            case firefoxSellingMate:
                return OtcApplication.getInstance().getResources().getString(R.string.FIREFOX_SELLING_MATE);
            case firefoxNotMate:
                return OtcApplication.getInstance().getResources().getString(R.string.FIREFOX_NOT_MATE);
            case firefoxNotExist:
                return OtcApplication.getInstance().getResources().getString(R.string.FIREFOX_NOT_EXIST);
            case firefoxAdNotExist:
                return OtcApplication.getInstance().getResources().getString(R.string.FIREFOX_AD_NOT_EXIST);
            case firefoxInTrading:
                return OtcApplication.getInstance().getResources().getString(R.string.FIREFOX_IN_TRADING);
            case firefoxIsSelf:
                return OtcApplication.getInstance().getResources().getString(R.string.FIREFOX_IS_SELF);
            case firefoxBuyLimit:
                return OtcApplication.getInstance().getResources().getString(R.string.FIREFOX_BUY_LIMIT);
            case firefoxDigNeedFeed:
                return OtcApplication.getInstance().getResources().getString(R.string.FIREFOX_DIG_NEED_FEED);
            case firefoxDigOneTimeOneday:
                return OtcApplication.getInstance().getResources().getString(R.string.FIREFOX_DIG_ONE_TIME_ONEDAY);
            case firefoxWeightNotEnough:
                return OtcApplication.getInstance().getResources().getString(R.string.FIREFOX_WEIGHT_NOT_ENOUGH);
            case firefoxDigScoreZero:
                return OtcApplication.getInstance().getResources().getString(R.string.FIREFOX_DIG_SCORE_ZERO);
            case firefoxDigNotOpen:
                return OtcApplication.getInstance().getResources().getString(R.string.FIREFOX_DIG_NOT_OPEN);
            case firefoxDrawLotteryNotOpen:
                return OtcApplication.getInstance().getResources().getString(R.string.FIREFOX_DRAW_LOTTERY_NOT_OPEN);
            case firefoxMarkPaidWait:
                return OtcApplication.getInstance().getResources().getString(R.string.FIREFOX_MARK_PAID_WAIT);
            case firefoxDanLimit:
                return OtcApplication.getInstance().getResources().getString(R.string.FIREFOX_DAN_LIMIT);
            case firefoxDanFeedLimit:
                return OtcApplication.getInstance().getResources().getString(R.string.FIREFOX_DAN_FEED_LIMIT);
            case firefoxFeedLimit:
                return OtcApplication.getInstance().getResources().getString(R.string.FIREFOX_FEED_LIMIT);
            case firefoxHideNeedFeed:
                return OtcApplication.getInstance().getResources().getString(R.string.FIREFOX_HIDE_NEED_FEED);
            case firefoxHideRobbing:
                return OtcApplication.getInstance().getResources().getString(R.string.FIREFOX_HIDE_ROBBING);
            case firefoxHideBegan:
                return OtcApplication.getInstance().getResources().getString(R.string.FIREFOX_HIDE_BEGAN);
            case firefoxHideFinished:
                return OtcApplication.getInstance().getResources().getString(R.string.FIREFOX_HIDE_FINISHED);
            // Reached for any int without a case: 1032, 1103 and 1213 inside the ranges above, any
            // code outside them such as 9999, and negative values.
            default:
                return OtcApplication.getInstance().getResources().getString(R.string.error);


        }
    }
}
