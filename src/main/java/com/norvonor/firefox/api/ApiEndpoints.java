/*
 * Gathers the app's shared constants in one holder: relative server paths for account, trading,
 * order, wallet and fox requests, coin and currency symbols, input length limits, paging and
 * timing values, and a few map keys. The class keeps no state and declares no methods; every
 * member is a public static final value set from a literal. String and int constants of this kind
 * are inlined into the classes that read them, so a changed value takes effect only in code
 * recompiled against it.
 */
package com.norvonor.firefox.api;

public class ApiEndpoints {

    // Authentication endpoints
    public static final String mobileSignUpCode = "mobile_sign_up_code";
    public static final String mobileSignUp = "mobile_sign_up";
    public static final String checkName = "check_name";
    public static final String signIn = "sign_in";
    public static final String userSignOut = "user_sign_out";
    public static final String imageVerifyCodeSignUp = "image/verify_code/signup";
    public static final String imageVerifyCodeSignIn = "image/verify_code/signin";
    public static final String emailSignUpCode = "email_sign_up_code";
    public static final String emailSignUp = "email_sign_up";
    public static final String mobileResetSignInPassword = "mobile_reset_sign_in_password";
    public static final String mobileResetSignInPasswordCode = "mobile_reset_sign_in_password_code";
    public static final String mobileResetPaymentPasswordCode = "mobile_reset_payment_password_code";
    public static final String mobileResetPaymentPassword = "mobile_reset_payment_password";

    // Invitation / referral endpoints
    public static final String inviteRewardDetail = "invite/reward/detail";
    public static final String inviteRewardSummary = "invite/reward/summary";
    /**
     * Ends with "=" so a referral code can be appended directly as the query value; appending ABC
     * gives trade?referral_code=ABC.
     */
    public static final String tradeReferralCode = "trade?referral_code=";

    // Trading / market endpoints
    public static final String marketList = "market/list";
    public static final String marketPublish = "market/publish";
    public static final String marketPublishRestriction = "market/publish_restriction";
    public static final String marketMine = "market/mine";
    public static final String marketUnpublish = "market/unpublish";
    public static final String marketRepublish = "market/republish";
    public static final String marketEdit = "market/edit";
    public static final String marketGet = "market/get";
    public static final String marketDelete = "market/delete";
    public static final String marketPrice = "market/price";
    /**
     * Counts digits after the decimal point, so two places allow a value such as 12.34 but not
     * 12.345.
     */
    public static final int coinDecimalPlaces = 2;

    // Order endpoints
    public static final String orderRelease = "order/release";
    public static final String orderDispute = "order/dispute";
    public static final String orderTake = "order/take";

    // App / misc endpoints
    public static final String androidVersion = "android/version";
    public static final String bannerList = "banner/list";
    public static final String contact = "contact";

    // Fox / pet endpoints
    public static final String foxActivate = "fox/activate";
    public static final String foxMine = "fox/mine";
    public static final String foxMarketList = "fox/market/list";
    public static final String foxSell = "fox/sell";
    public static final String foxMate = "fox/mate";
    public static final String foxDrawLottery = "fox/draw_lottery";
    public static final String foxLogFeed = "fox/log/feed";
    public static final String foxLogDig = "fox/log/dig";
    public static final String foxMineMate = "fox/mine_mate";
    public static final String foxTradeList = "fox/trade/list";
    public static final String foxMineDan = "fox/mine_dan";
    public static final String foxHuaDan = "fox/hua_dan";
    public static final String foxFeedDan = "fox/feed_dan";
    public static final String foxLogDan = "fox/log/dan";
    public static final String foxBalanceFeed = "fox/balance_feed";
    public static final String foxMineHide = "fox/mine_hide";
    public static final String foxHideInfo = "fox/hide_info";
    public static final String foxHideList = "fox/hide_list";
    public static final String foxRobHide = "fox/rob_hide";
    public static final String foxBetHide = "fox/bet_hide";

    // Wallet endpoints
    public static final String walletMyAddress = "wallet/my_address";
    public static final String walletNewAddress = "wallet/new_address";
    public static final String walletWithdraw = "wallet/withdraw";
    public static final String walletBalance = "wallet/balance";
    public static final String walletMyDeposit = "wallet/my_deposit";
    public static final String walletMyWithdrawal = "wallet/my_withdrawal";
    public static final String walletDetail = "wallet/detail";
    public static final String walletWithdrawRestriction = "wallet/withdraw_restriction";
    public static final String walletWithdrawCode = "wallet/withdraw_code";

    // User / profile endpoints
    public static final String userProfile = "user/profile";
    public static final String setPaymentPassword = "set_payment_password";
    public static final String modifySignInPassword = "modify_sign_in_password";
    public static final String modifyPaymentPassword = "modify_payment_password";
    public static final String bindGoogleAuth = "bind_google_auth";
    public static final String bindGoogleAuthCode = "bind_google_auth_code";
    public static final String unbindGoogleAuth = "unbind_google_auth";
    public static final String googleAuthKey = "google_auth_key";

    // Trading flow endpoints
    public static final String orderGet = "order/get";
    public static final String marketPlaceOrder = "market/place_order";
    public static final String orderMine = "order/mine";
    public static final String awsUploadFile = "aws/upload_file";
    public static final String bindAlipay = "bind_alipay";
    public static final String bindWechatPay = "bind_wechat_pay";
    public static final String bindBankcard = "bind_bankcard";
    public static final String orderPaid = "order/paid";
    public static final String orderCancel = "order/cancel";

    /**
     * Six characters; paymentPasswordLength and googleAuthCodeLength also hold six but are
     * separate constants, so changing one leaves the others at six.
     */
    public static final int codeLength = 6;
    public static final String foxMineDraw = "fox/mine_draw";
    public static final String foxDrawFox = "fox/draw_fox";
    public static final String foxActivateFox = "fox/activate_fox";
    public static final String exchangeLimitOrder = "exchange/limit_order";
    public static final String exchangeMarketOrder = "exchange/market_order";
    public static final String exchangeDepth = "exchange/depth";
    public static final String exchangeMyOrder = "exchange/my_order";
    public static final String exchangeCancelOrder = "exchange/cancel_order";

    // Broadcast intent actions
    public static final String broadcastTab0Refresh = "broadcast_tab0_refresh";
    public static final String broadcastCurrentCropChange = "broadcast_current_crop_change";

    /**
     * This one is a lower bound, while nameMaxLength below is an upper bound and the two lengths
     * between them are exact counts.
     */
    public static final int passwordMinLength = 8;
    /**
     * Allows up to six digits after the point, so 0.000001 is the smallest positive step, much
     * finer than the two places of coinDecimalPlaces.
     */
    public static final int tradeMaxDecimals = 6;
    public static final int paymentPasswordLength = 6;
    public static final int googleAuthCodeLength = 6;
    public static final int nameMaxLength = 6;

    /**
     * Five items per page request; by that count the third page covers items 11 to 15.
     */
    public static final int pageSize = 5;
    /**
     * In milliseconds, so 1500 is one and a half seconds.
     */
    public static final int requestDelayMs = 1500;
    public static final String cryptoCurrencyKey = "crypto_currency";
    /**
     * Matches coinFfd and coinOsc joined by an underscore, but it is its own literal, so renaming
     * either symbol does not update it.
     */
    public static final String ffdOscPair = "FFD_OSC";
    public static final String coinOsc = "OSC";
    public static final String coinBtc = "BTC";
    public static final String coinEth = "ETH";
    public static final String coinLtc = "LTC";
    public static final String coinFfd = "FFD";

    public static final String coinDgc = "DGC";
    public static final String coinLbtc = "LBTC";
    public static final String currencyCny = "CNY";
    public static final String countryKey = "country";
    public static final String coinErg = "ERG";
    /**
     * Ends in a slash while the relative paths above start without one, so base plus path by plain
     * concatenation gives exactly one separator between them, as with wallet/balance.
     */
    public static final String apiBaseUrl = "https://api.trading.example/v1/";
    /**
     * 5000 ms is five seconds, a little over three times requestDelayMs.
     */
    public static final int requestTimeoutMs = 5000;
    /**
     * idKey and idField both hold "id" as separate constants, so editing one leaves the other
     * unchanged.
     */
    public static final String idKey = "id";
    public static final String separator = "#";
    public static final String idField = "id";
}
