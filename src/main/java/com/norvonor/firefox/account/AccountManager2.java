/*
 * Reads and writes each session value directly in the private preferences file "account", with one
 * small getter or setter per key. Strings fall back to "", balances fall back to "0", the coin
 * falls back to BTC and flags fall back to false. Several public names share one key, so either
 * name of a pair sees what the other wrote. Nothing is cached in fields, and clearAccount wipes
 * the whole file at once.
 */
package com.norvonor.firefox.account;

import android.content.Context;
import android.content.SharedPreferences;

import com.norvonor.firefox.OtcApplication;

/**
 * The signed-in session, kept in SharedPreferences so that it survives a restart. A value written
 * under one name and read under another is one key (e.g. setHasPaymentPassword / hasAssetPassword).
 */
public class AccountManager2 {

    /**
     * Created eagerly and holds no fields, so instance() and getInstance() hand out the same
     * stateless object.
     */
    private static final AccountManager2 instance = new AccountManager2();

    public static AccountManager2 getInstance() {
        return instance;
    }

    public static AccountManager2 instance() {
        return instance;
    }

    /**
     * Looked up again on every call, and works only after OtcApplication.onCreate has stored the
     * application instance.
     */
    private SharedPreferences prefs() {
        return OtcApplication.getInstance().getSharedPreferences("account", Context.MODE_PRIVATE);
    }

    /**
     * A missing key gives the default; every value except the flags, balances included, is stored
     * as a string.
     */
    private String get(String key, String def) {
        return prefs().getString(key, def);
    }

    /**
     * A flag that was never written reads as false.
     */
    private boolean is(String key) {
        return prefs().getBoolean(key, false);
    }

    /**
     * apply() updates the in-memory copy at once and writes to disk in the background, so the next
     * read already sees the new value.
     */
    private void put(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    private void put(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    /**
     * Removes every key, including the chosen coin, the addresses and the balances, so afterwards
     * getSelectedCoin gives BTC and each balance gives "0".
     */
    public void clearAccount() {
        prefs().edit().clear().apply();
    }

    /**
     * Same as clearAccount.
     */
    public void clearLocalAccount() {
        clearAccount();
    }

    /**
     * Same as clearAccount.
     */
    public void clearSession() {
        clearAccount();
    }

    // user
    public void saveUser(String id, String name) { put("user_id", id); put("name", name); }
    /**
     * Shares the "name" key with saveUser, getUsername and getAccountId.
     */
    public void setName(String name) { put("name", name); }
    public String getUsername() { return get("name", ""); }
    /** The user's name: the order screen compares it with the seller's name. */
    public String getAccountId() { return get("name", ""); }
    public void setAccount(String account) { put("account", account); }
    public String getUserAccount() { return get("account", ""); }
    public void setPassword(String password) { prefs().edit().remove("password").apply(); }
    public void setLoginTime(String time) { put("login_time", time); }
    public void setAccessToken(String token) { put("access_token", token); }
    public String getAccessToken() { return get("access_token", ""); }
    public void setLoggedIn(boolean loggedIn) { put("logged_in", loggedIn); }
    /**
     * isLoggedIn is false on a fresh install and after any clear.
     */
    public boolean isLoggedIn() { return is("logged_in"); }
    public void setEmail(String email) { put("email", email); }
    public String getEmail() { return get("email", ""); }
    public void setCountryCode(String countryCode) { put("country_code", countryCode); }
    public void setMobile(String mobile) { put("mobile", mobile); }
    public String getPhone() { return get("mobile", ""); }

    // flags from sign-in and the profile
    public void setHasAlipay(boolean b) { put("has_alipay", b); }
    /**
     * setHasAlipay and setAlipayBound write one key; the same pairing holds for WeChat, bank card,
     * Google and the three validate flags below.
     */
    public void setAlipayBound(boolean b) { put("has_alipay", b); }
    public boolean isAlipayBound() { return is("has_alipay"); }
    public void setHasWechatPay(boolean b) { put("has_wechat_pay", b); }
    public void setWechatBound(boolean b) { put("has_wechat_pay", b); }
    public boolean isWechatBound() { return is("has_wechat_pay"); }
    public void setHasBankcard(boolean b) { put("has_bankcard", b); }
    public void setBankcardBound(boolean b) { put("has_bankcard", b); }
    public boolean isBankcardBound() { return is("has_bankcard"); }
    public void setHasEmail(boolean b) { put("has_email", b); }
    public void setHasMobile(boolean b) { put("has_mobile", b); }
    /**
     * isPhoneBound reads the flag that setHasMobile writes.
     */
    public boolean isPhoneBound() { return is("has_mobile"); }
    public void setHasPaymentPassword(boolean b) { put("has_payment_password", b); }
    /**
     * Both spellings read the one flag that setHasPaymentPassword writes.
     */
    public boolean hasAssetPassword() { return is("has_payment_password"); }
    public boolean hasAssertPassword() { return is("has_payment_password"); }
    public void setRealNameVerified(boolean b) { put("real_name_verified", b); }
    public boolean isRealNameVerified() { return is("real_name_verified"); }
    public void setGoogleAuthEnabled(boolean b) { put("google_auth", b); }
    public void setGoogleBound(boolean b) { put("google_auth", b); }
    public boolean isGoogleBound() { return is("google_auth"); }
    public void setGoogleValidateSignIn(boolean b) { put("validate_sign_in", b); }
    public void setValidateSignIn(boolean b) { put("validate_sign_in", b); }
    public void setGoogleValidatePayment(boolean b) { put("validate_payment", b); }
    public void setValidatePayment(boolean b) { put("validate_payment", b); }
    public void setGoogleValidateWithdrawal(boolean b) { put("validate_withdrawal", b); }
    public void setValidateWithdrawal(boolean b) { put("validate_withdrawal", b); }

    // selected coin and market (trade currency)
    public void setSelectedCoin(String coin) { put("coin", coin); }
    /**
     * Gives BTC when no coin has been chosen or after a clear; getCoinType and getCurrentCoin
     * return the same value.
     */
    public String getSelectedCoin() { return get("coin", "BTC"); }
    public String getCoinType() { return getSelectedCoin(); }
    public String getCurrentCoin() { return getSelectedCoin(); }
    /**
     * Nothing in this class writes "market", so read alone it gives CNY.
     */
    public String getMarketType() { return get("market", "CNY"); }

    // deposit addresses per coin, and the bound OSC/DGC addresses
    public void setBtcAddress(String a) { put("BTC_address", a); }
    public String getBtcAddress() { return get("BTC_address", ""); }
    public void setEthAddress(String a) { put("ETH_address", a); }
    public String getEthAddress() { return get("ETH_address", ""); }
    public void setLtcAddress(String a) { put("LTC_address", a); }
    public String getLtcAddress() { return get("LTC_address", ""); }
    public void setOscAddress(String a) { put("OSC_address", a); }
    public String getOscAddress() { return get("OSC_address", ""); }
    public void setDgcAddress(String a) { put("DGC_address", a); }
    public String getDgcAddress() { return get("DGC_address", ""); }
    public void setLbtcAddress(String a) { put("LBTC_address", a); }
    public String getLbtcAddress() { return get("LBTC_address", ""); }
    /** The deposit address of the selected coin. */
    public String getWalletAddress() { return get(getSelectedCoin() + "_address", ""); }
    /**
     * The bound address has its own key, separate from the deposit key OSC_address.
     */
    public void setOscBoundAddress(String a) { put("osc_bound_address", a); }
    public String getOscBindAddress() { return get("osc_bound_address", ""); }
    public String getLinkAddress() { return getOscBindAddress(); }
    public void setDgcBoundAddress(String a) { put("dgc_bound_address", a); }
    public String getDgcBindAddress() { return get("dgc_bound_address", ""); }

    // balances: available and locked per coin
    public void setBtcAvailable(String v) { put("BTC_available", v); }
    public String getBtcBalance() { return get("BTC_available", "0"); }
    public void setBtcLocked(String v) { put("BTC_locked", v); }
    public String getBtcLocked() { return get("BTC_locked", "0"); }
    public void setEthAvailable(String v) { put("ETH_available", v); }
    public String getEthBalance() { return get("ETH_available", "0"); }
    public void setEthLocked(String v) { put("ETH_locked", v); }
    public String getEthLocked() { return get("ETH_locked", "0"); }
    public void setLtcAvailable(String v) { put("LTC_available", v); }
    public String getLtcBalance() { return get("LTC_available", "0"); }
    public void setLtcLocked(String v) { put("LTC_locked", v); }
    public String getLtcLocked() { return get("LTC_locked", "0"); }
    public void setOscAvailable(String v) { put("OSC_available", v); }
    public String getOscBalance() { return get("OSC_available", "0"); }
    /**
     * getBalance is the available OSC balance.
     */
    public String getBalance() { return getOscBalance(); }
    public void setOscLocked(String v) { put("OSC_locked", v); }
    public String getOscLocked() { return get("OSC_locked", "0"); }
    public void setDgcAvailable(String v) { put("DGC_available", v); }
    public String getDgcBalance() { return get("DGC_available", "0"); }
    public void setDgcLocked(String v) { put("DGC_locked", v); }
    public String getDgcLocked() { return get("DGC_locked", "0"); }
    public void setLbtcAvailable(String v) { put("LBTC_available", v); }
    public String getLbtcBalance() { return get("LBTC_available", "0"); }
    public void setLbtcLocked(String v) { put("LBTC_locked", v); }
    public String getLbtcLocked() { return get("LBTC_locked", "0"); }
    // FFD: the game's dans
    public void setFfdAvailable(String v) { put("FFD_available", v); }
    /**
     * Four names read FFD_available: getFoxBalance, getDanBalance, getFoxDanCount and
     * getFoxDanQty.
     */
    public String getFoxBalance() { return get("FFD_available", "0"); }
    public String getDanBalance() { return getFoxBalance(); }
    public String getFoxDanCount() { return getFoxBalance(); }
    public String getFoxDanQty() { return getFoxBalance(); }
    public void setFfdLocked(String v) { put("FFD_locked", v); }

    // game
    public void setGameGuideShown(boolean b) { put("game_guide_shown", b); }
    /**
     * Reads the flag that setGameGuideShown writes, so the game counts as activated once the guide
     * is marked shown.
     */
    public boolean isGameActivated() { return is("game_guide_shown"); }
}
