/*
 * Wraps a trading backend's HTTP endpoints and turns its JSON replies into model objects. Each of
 * the three request methods builds a parameterised request through ApiClient and executes it with
 * an anonymous ResponseCallback. That callback sends transport errors through AuthErrorHandler
 * before falling back to a generic message. It parses successful bodies, checks the "success"
 * flag, and hands either the payload or a mapped error message to the caller's callback. The parse
 * methods are separate helpers that convert JSON objects and arrays into WalletEntry, TradeDetail
 * and Order instances. The class keeps no state between calls, so the methods can be called in any
 * order.
 */
package com.norvonor.firefox.api2;

import com.norvonor.firefox.api.ApiClient;
import com.norvonor.firefox.api.ApiErrorMapper;
import com.norvonor.firefox.api.AuthErrorHandler;
import com.norvonor.firefox.api.builder.RequestBuilder;
import com.norvonor.firefox.api.http.HttpResponse;
import com.norvonor.firefox.api.callback.ResponseCallback;
import com.norvonor.firefox.trade.Banner;
import com.norvonor.firefox.trade.ImageInfo;
import com.norvonor.firefox.trade.Order;
import com.norvonor.firefox.trade.OrderStatus;
import com.norvonor.firefox.trade.Profile;
import com.norvonor.firefox.trade.TradeDetail;
import com.norvonor.firefox.trade.WalletEntry;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no fields; every method works only from its arguments and the static helpers it calls.
 */
public class TradeApi {

    /**
     * Sends a place-order request for the ad identified by adId. The amount and qty strings are
     * passed through unchanged, so any formatting or validation is up to the caller. On success
     * the "trade" object nested inside "data" reaches the caller through onResult; failures arrive
     * through onError or onCode.
     */
    public void placeOrder(final CodeCallback callback, String adId, String cryptoCurrency, String amount, String qty) {
        ApiClient.newRequest().url("https://api.firefoxotc.com/v1/market/place_order").param("amount", amount).param("crypto_currency", cryptoCurrency).param("id", adId).param("qty", qty).build().execute(new ResponseCallback() {
            @Override
            public void onError(HttpResponse response, Exception e, int i) {
                // AuthErrorHandler is consulted first. A non-empty string from it is reported as
                // is, while an empty string falls through to the generic default message.
                String errorMessage = AuthErrorHandler.handleUnauthorized(e);
                if (!errorMessage.isEmpty()) {

                    callback.onError(errorMessage);
                    return;
                }
                if (callback != null) {
                    callback.onError(ApiErrorMapper.defaultErrorMessage);
                }
            }

            @Override
            public void onResponse(String response, int statusCode) {
                try {
                    // Every failure inside this try block ends in the catch below, which reports
                    // the default message. That includes a body that is not JSON, a missing key
                    // and a value of the wrong type.
                    JSONObject json = new JSONObject(response);
                    if (json == null && callback != null) {
                        callback.onError(ApiErrorMapper.defaultErrorMessage);
                        return;
                    }

                    if (!json.has("success") && callback!=null) {
                        callback.onError(ApiErrorMapper.defaultErrorMessage);
                        return;
                    }
                    // Boolean.valueOf yields true only for the text "true", ignoring case. Any
                    // other text, such as "1" or "yes", is treated as a failed request and takes
                    // the error-code branch.
                    boolean success = Boolean.valueOf(json.getString("success"));
                    if (success) {
                        // getJSONObject throws if "data" or "trade" is absent, so a success reply
                        // without a trade object surfaces as the default error message rather than
                        // a null result.
                        JSONObject data = json.getJSONObject("data");
                        JSONObject  trade= data.getJSONObject("trade");
                        callback.onResult(trade);
                    } else {
                        // A failure reply without a numeric "code" key throws here and also ends
                        // in the catch block's default message.
                        int code = json.getInt("code");
                        // Codes 1213 and 1032 reach the caller as numbers through onCode, so
                        // it can react to them directly. Every other code becomes a text message
                        // from ApiErrorMapper.
                        if (code == 1213) {
                            callback.onCode(code);
                        } else if (code == 1032) {
                            callback.onCode(code);
                        } else {
                            String message = ApiErrorMapper.getErrorMessage(json);
                            callback.onError(message);
                        }
                    }
                } catch (Exception ex) {
                    // The stack trace is only printed; the caller learns of the failure solely
                    // through the default text passed to onError.
                    callback.onError(ApiErrorMapper.defaultErrorMessage);
                    ex.printStackTrace();
                }
            }
        });

    }

    /**
     * Builds one WalletEntry per element of a market-ad array and returns a new empty list for a
     * null or empty array. Amounts, quantities and price are read as strings and converted to
     * BigDecimal, so a value like "0.00012345" keeps its exact digits. A non-numeric string throws
     * NumberFormatException and a missing key throws JSONException. Either one propagates out of
     * the method, so no partial list is returned.
     */
    public ArrayList<WalletEntry> parseMarketAds(JSONArray jsonArray) throws Exception {
        ArrayList<WalletEntry> walletEntries = new ArrayList<>();
        if (jsonArray == null || jsonArray.length() == 0) {
            return walletEntries;
        }
        for (int i = 0; i < jsonArray.length(); i++) {
            WalletEntry walletEntry = new WalletEntry();
            JSONObject market = jsonArray.getJSONObject(i);
            walletEntry.setCoinType(market.getString("crypto_currency"));
            walletEntry.setId(market.getString("id"));
            walletEntry.setBuy(market.getBoolean("is_buy"));
            walletEntry.setMaxAmount(new BigDecimal(market.getString("max_amount")));
            walletEntry.setMaxQty(new BigDecimal(market.getString("max_qty")));
            walletEntry.setMinAmount(new BigDecimal(market.getString("min_amount")));
            walletEntry.setMinQty(new BigDecimal(market.getString("min_qty")));
            walletEntry.setName(market.getString("name"));
            walletEntry.setPrice(new BigDecimal(market.getString("price")));
            walletEntry.setTradeCurrency(market.getString("trade_currency"));
            walletEntries.add(walletEntry);
        }
        return walletEntries;
    }

    /**
     * Fetches a single order by currency and order number. It follows the same flow as placeOrder,
     * except that no code is routed to a numeric callback: every unsuccessful reply becomes text
     * from ApiErrorMapper.
     */
    public void fetchOrder(final RestrictionCallback callback, String cryptoCurrency, String orderNo) {
        ApiClient.newRequest().url("https://api.firefoxotc.com/v1/order/get").param("crypto_currency", cryptoCurrency).param("id", orderNo).build().execute(new ResponseCallback() {
            @Override
            public void onError(HttpResponse response, Exception e, int i) {
                String errorMessage = AuthErrorHandler.handleUnauthorized(e);
                if (!errorMessage.isEmpty()) {
                    callback.onError(errorMessage);
                    return;
                }
                if (callback != null) {
                    callback.onError(ApiErrorMapper.defaultErrorMessage);
                }
            }

            @Override
            public void onResponse(String response, int statusCode) {
                try {
                    JSONObject json = new JSONObject(response);
                    if (json == null && callback != null) {
                        callback.onError(ApiErrorMapper.defaultErrorMessage);
                        return;
                    }

                    if (!json.has("success") && callback!=null) {
                        callback.onError(ApiErrorMapper.defaultErrorMessage);
                        return;
                    }
                    boolean success = Boolean.valueOf(json.getString("success"));
                    if (success) {
                        JSONObject data = json.getJSONObject("data");
                        JSONObject trade = data.getJSONObject("trade");
                        callback.onResult(trade);
                    } else {
                        String message = ApiErrorMapper.getErrorMessage(json);
                        callback.onError(message);
                    }
                } catch (Exception ex) {
                    callback.onError(ApiErrorMapper.defaultErrorMessage);
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Lists the user's trades one page at a time. The numbers are turned into parameter strings by
     * concatenation: limit 20 and offset 40 are sent as "20" and "40", and the flag as "true" or
     * "false".
     */
    public void fetchMyTrades(final RecordsCallback callback, String cryptoCurrency, boolean inProgress, int limit, int offset) {
        RequestBuilder builder = ApiClient.newRequest().url("https://api.firefoxotc.com/v1/order/mine").param("is_trading", "" + inProgress).param("limit", "" + limit).param("offset", "" + offset);
        // The currency filter is attached only to the request for finished trades; the in-progress
        // request carries no crypto_currency parameter.
        if (!inProgress) {
            builder.param("crypto_currency", cryptoCurrency);
        }

        builder.build().execute(new ResponseCallback() {
            @Override
            public void onError(HttpResponse response, Exception e, int i) {
                String errorMessage = AuthErrorHandler.handleUnauthorized(e);
                if (!errorMessage.isEmpty()) {
                    callback.onError(errorMessage);
                    return;
                }
                if (callback != null) {
                    callback.onError(ApiErrorMapper.defaultErrorMessage);
                }
            }

            @Override
            public void onResponse(String response, int statusCode) {
                try {
                    JSONObject json = new JSONObject(response);
                    if (json == null && callback != null) {
                        callback.onError(ApiErrorMapper.defaultErrorMessage);
                        return;
                    }

                    if (!json.has("success") && callback!=null) {
                        callback.onError(ApiErrorMapper.defaultErrorMessage);
                        return;
                    }
                    boolean success = Boolean.valueOf(json.getString("success"));
                    if (success) {
                        JSONObject data = json.getJSONObject("data");
                        // A reply without a "trades" key is treated as an empty page, not an
                        // error. The inProgress flag picks onList or onRecords, so a shared
                        // callback can tell which of the two queries answered.
                        if(data.has("trades")){
                            JSONArray trades = data.getJSONArray("trades");
                            if(inProgress){
                                callback.onList(trades);
                            }else{
                                callback.onRecords(trades);
                            }
                        }else{
                            if(inProgress){
                                callback.onList(new JSONArray());
                            }else{
                                callback.onRecords(new JSONArray());
                            }
                        }
                    } else {
                        String message = ApiErrorMapper.getErrorMessage(json);
                        callback.onError((message));
                    }
                } catch (Exception ex) {
                    if (callback != null) {
                        callback.onError(ApiErrorMapper.defaultErrorMessage);
                    }
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Unlike parseTrades, this static variant never throws. A missing required key, a non-numeric
     * amount or a status text that matches no OrderStatus constant is caught, printed and turned
     * into a null return, so callers must check for null. Only seller_message and disp_id are
     * optional here.
     */
    public static TradeDetail parseTrade(JSONObject json) {
        TradeDetail trade = null;
        try {
            trade = new TradeDetail();
            trade.setCryptoCurrency(json.getString("crypto_currency"));  //币种
            trade.setOrderNo(json.getString("id"));
            trade.setBuy(json.getBoolean("is_buy"));
            trade.setBuyerName(json.getString("buyer_name"));
            trade.setSellerName(json.getString("seller_name"));
            trade.setBuyerTaking(json.getBoolean("is_buyer_taking"));
            trade.setQty(new BigDecimal(json.getString("qty")));
            trade.setBuyerFee(new BigDecimal(json.getString("buyer_fee")));
            trade.setSellerFee(new BigDecimal(json.getString("seller_fee")));
            trade.setAmount(new BigDecimal(json.getString("amount")));
            trade.setPrice(new BigDecimal(json.getString("price")));
            trade.setTradeCurrency(json.getString("trade_currency"));
            trade.setCreatedTime(json.getLong("created"));
            // OrderStatus.valueOf needs the text to equal a constant name exactly, including case;
            // otherwise it throws IllegalArgumentException.
            trade.setStatus(OrderStatus.valueOf(json.getString("status")));
            trade.setExpireTime(json.getLong("deadline"));
            if (json.has("seller_message")) {
                trade.setSellerMessage(json.getString("seller_message"));
            }
            trade.setDisputed(json.getBoolean("is_agent"));
            if (json.has("disp_id")) {
                trade.setDispId(json.getString("disp_id"));
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            // Resetting to null discards the partly filled object, so a caller never receives a
            // TradeDetail with only some fields set.
            trade = null;
        }
        return trade;
    }

    /**
     * Uses the same field mapping as parseTrade but applies it to each array element without
     * catching anything. The first malformed element throws out of the method and the whole list
     * is lost rather than that element being skipped. A null array returns an empty list, and an
     * empty array gives one through zero loop iterations.
     */
    public ArrayList<TradeDetail> parseTrades(JSONArray jsonArray) throws Exception {
        ArrayList<TradeDetail> list = new ArrayList<>();
        if (jsonArray == null) {
            return list;
        }
        for (int i = 0; i < jsonArray.length(); i++) {
            TradeDetail trade = new TradeDetail();
            JSONObject json = jsonArray.getJSONObject(i);

            trade.setCryptoCurrency(json.getString("crypto_currency"));
            trade.setOrderNo(json.getString("id"));
            trade.setBuy(json.getBoolean("is_buy"));
            trade.setBuyerName(json.getString("buyer_name"));
            trade.setSellerName(json.getString("seller_name"));
            trade.setBuyerTaking(json.getBoolean("is_buyer_taking"));
            trade.setQty(new BigDecimal(json.getString("qty")));
            trade.setBuyerFee(new BigDecimal(json.getString("buyer_fee")));
            trade.setSellerFee(new BigDecimal(json.getString("seller_fee")));
            trade.setAmount(new BigDecimal(json.getString("amount")));
            trade.setPrice(new BigDecimal(json.getString("price")));
            trade.setTradeCurrency(json.getString("trade_currency"));
            trade.setCreatedTime(json.getLong("created"));
            trade.setStatus(OrderStatus.valueOf(json.getString("status")));
            trade.setExpireTime(json.getLong("deadline"));
            if (json.has("seller_message")) {
                trade.setSellerMessage(json.getString("seller_message"));
            }
            trade.setDisputed(json.getBoolean("is_agent"));
            if (json.has("disp_id")) {
                trade.setDispId(json.getString("disp_id"));
            }
            list.add(trade);
        }
        return list;
    }

    /**
     * Every scalar key is optional here, and each one is read only when present; an absent key
     * leaves the matching Order field untouched. A null input returns null rather than an empty
     * Order.
     */
    public Order parseOrder(JSONObject json) throws Exception {
        if (json == null) {
            return null;
        }
        Order order = new Order();
        //交易币种
        if (json.has("crypto_currency")) {
            order.setCryptoCurrency(json.getString("crypto_currency"));
        }
        if (json.has("id")) {
            order.setOrderNo(json.getString("id"));
        }
        if (json.has("is_buy")) {
            order.setBuy(json.getBoolean("is_buy"));
        }
        if (json.has("disp_id")) {
            order.setDispId(json.getString("disp_id"));
        }

        //买方姓名:
        if (json.has("buyer_name")) {
            order.setBuyerName(json.getString("buyer_name"));
        }
        //卖方姓名：
        if (json.has("seller_name")) {
            order.setSellerName(json.getString("seller_name"));
        }
        if (json.has("is_buyer_taking")) {
            order.setBuyerTaking(json.getBoolean("is_buyer_taking"));
        }

        //数量
        if (json.has("qty")) {
            order.setQty(new BigDecimal(json.getString("qty")));
        }
        //买方手续费
        if (json.has("buyer_fee")) {
            order.setBuyerFee(new BigDecimal(json.getString("buyer_fee")));
        }
        //卖方交易费
        if (json.has("seller_fee")) {
            order.setSellerFee(new BigDecimal(json.getString("seller_fee")));
        }
        //交易总价
        if (json.has("amount")) {
            // The JSON "amount" and "price" keys map to setFiatAmount and setUnitPrice on Order,
            // whereas TradeDetail stores them through setAmount and setPrice.
            order.setFiatAmount(new BigDecimal(json.getString("amount")));
        }
        //交易单价
        if (json.has("price")) {
            order.setUnitPrice(new BigDecimal(json.getString("price")));
        }
        //交易货币
        if (json.has("trade_currency")) {
            order.setTradeCurrency(json.getString("trade_currency"));
        }
        //挂单时间
        if (json.has("created")) {
            order.setCreatedTime(json.getLong("created"));
        }
        //订单状态：
        if (json.has("status")) {
            order.setStatus(OrderStatus.valueOf(json.getString("status")));
        }
        //付款死亡时间:
        if (json.has("deadline")) {
            order.setExpireTime(json.getLong("deadline"));
        }
        //卖家回执
        if (json.has("seller_message")) {
            order.setSellerMessage(json.getString("seller_message"));
        }
        //挂单留言
        if (json.has("buyer_message")) {
            order.setBuyerMessage(json.getString("buyer_message"));
        }
        //是否申述
        if (json.has("is_agent")) {
            order.setDisputed(json.getBoolean("is_agent"));
        }

        //支付宝
        //是否开启支付宝
        if (json.has("alipay_on")) {
            order.setAlipayOn(json.getBoolean("alipay_on"));
        }
        //银行卡
        if (json.has("bankcard_on")) {
            order.setBankcardOn(json.getBoolean("bankcard_on"));
        }
        //微信
        if (json.has("wechat_pay_on")) {
            order.setWechatPayOn(json.getBoolean("wechat_pay_on"));
        }

        //信用评分
        if (json.has("buyer_credit_ratio")) {
            // getInt converts numeric JSON values, so a fractional ratio such as 98.7 is truncated
            // to 98.
            order.setBuyerCreditRatio(json.getInt("buyer_credit_ratio"));
        }
        //买家完成订单数
        if (json.has("buyer_positive_count")) {
            order.setBuyerPositiveCount(json.getInt("buyer_positive_count"));
        }
        //卖家信用评分
        if (json.has("seller_credit_ratio")) {
            order.setSellerCreditRatio(json.getInt("seller_credit_ratio"));
        }
        //卖家完成订单数
        if (json.has("seller_positive_count")) {
            order.setSellerPositiveCount(json.getInt("seller_positive_count"));
        }

        //买方手机号
        if (json.has("buyer_mobile")) {
            order.setBuyerMobile(json.getString("buyer_mobile"));
        }
        //卖方手机号
        if (json.has("seller_mobile")) {
            order.setSellerMobile(json.getString("seller_mobile"));
        }

        // These payment blocks depend on the flags parsed above and must stay after them. When a
        // flag was parsed as true, its nested object and every string key inside it become
        // required, and any missing one throws JSONException out of parseOrder. The three results
        // go to different holders: Alipay details to a Banner, WeChat Pay to an ImageInfo and the
        // bank card to a Profile.
        if (order.isAlipayOn()) {
            Banner banner = new Banner();
            JSONObject alipay = json.getJSONObject("alipay");
            banner.setName(alipay.getString("name"));//账户名
            banner.setAccount(alipay.getString("account"));//账号
            banner.setPaymentCodeUrl(alipay.getString("payment_code_url"));//二维码链接
            order.setBanner(banner);
        }
        if (order.isWechatPayOn()) {
            ImageInfo imageInfo = new ImageInfo();
            // The data comes from the "wechat_pay" object; the variable is reused only as the
            // local name for that nested object.
            JSONObject alipay = json.getJSONObject("wechat_pay");
            imageInfo.setName(alipay.getString("name"));//账户名
            imageInfo.setAccount(alipay.getString("account"));//账号
            imageInfo.setPaymentCodeUrl(alipay.getString("payment_code_url"));//二维码链接
            order.setThumbnail(imageInfo);
        }
        if (order.isBankcardOn()) {
            Profile profile = new Profile();
            // The bank-card object needs four string keys, name, bank_code, branch_name and
            // card_number, while the two QR-code payment objects each need three.
            JSONObject bankCard = json.getJSONObject("bank_card");
            profile.setName(bankCard.getString("name"));
            profile.setBankCode(bankCard.getString("bank_code"));
            profile.setBranchName(bankCard.getString("branch_name"));
            profile.setCardNumber(bankCard.getString("card_number"));
            order.setProfile(profile);
        }

        return order;
    }
}
