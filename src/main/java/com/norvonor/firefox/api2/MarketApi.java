/*
 * Wraps the exchange's market endpoints for listing, publishing, editing, fetching and changing
 * the state of ads, and parses the returned JSON into trade model objects. Each request method
 * builds its parameters with ApiClient.newRequest(), executes the request and routes the outcome
 * to a callback supplied by the caller. Transport failures pass through AuthErrorHandler first.
 * Replies are read as a JSON object whose "success" field chooses between a success callback and a
 * message from ApiErrorMapper. The parse methods are separate from the network methods: a caller
 * takes the JSONArray or JSONObject delivered by onList or onResult and hands it to
 * parseMarketList, parseMyAds or parseAd; the class keeps no fields between calls.
 */
package com.norvonor.firefox.api2;

import android.util.Log;

import com.norvonor.firefox.api.ApiClient;
import com.norvonor.firefox.api.ApiErrorMapper;
import com.norvonor.firefox.api.AuthErrorHandler;
import com.norvonor.firefox.api.builder.RequestBuilder;
import com.norvonor.firefox.api.http.HttpResponse;
import com.norvonor.firefox.api.callback.ResponseCallback;
import com.norvonor.firefox.trade.AdStatus;
import com.norvonor.firefox.trade.AssetSummary;
import com.norvonor.firefox.trade.OrderDetail;
import com.norvonor.firefox.trade.WalletEntry;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MarketApi {

    /**
     * Requests a page of market ads for one coin and trade currency, with count and offset sent as
     * the limit and offset parameters. isPending travels under the key is_buy. coinType is passed
     * as is, but token goes through + "", so a null token is sent as the text "null". On success
     * the raw "lists" array reaches callback.onList unparsed, and every failure ends in
     * callback.onError with a message string.
     */
    public void marketList(final RecordListCallback callback,
                                  String coinType,
                                  boolean isPending,
                                  int count,
                                  int offset,
                                  String token) {
        // Booleans and ints become text through concatenation with an empty string, e.g. isPending
        // true becomes "true" and count 20 becomes "20".
        RequestBuilder builder = ApiClient.newRequest().url("https://api.exchange.example/v1/market/list")
                .addParams("crypto_currency", coinType)
                .addParams("is_buy", isPending + "")
                .addParams("limit", count + "")
                .addParams("offset", offset + "")
                .addParams("trade_currency", token + "");

        builder.build().execute(new ResponseCallback() {

            @Override
            public void onError(HttpResponse response, Exception e, int id) {
                // A non-empty result from handleUnauthorized is passed on as the error text; an
                // empty string falls back to ApiErrorMapper.defaultErrorMessage. Every request
                // method in this class repeats this two-step fallback.
                String msg = AuthErrorHandler.handleUnauthorized(e);
                if (!msg.isEmpty()) {
                    callback.onError(msg);
                }
                else {
                    if (callback != null) {
                        callback.onError(ApiErrorMapper.defaultErrorMessage);
                    }
                }
            }

            @Override
            public void onResponse(String response, int id) {
                // The whole response body is written to the log at error level under the tag
                // "HttpAdRequest" on every reply, before any parsing.
                Log.e("HttpAdRequest", "postMarketList = " + response);
                try {
                    // A body that is not a JSON object throws JSONException here, and the catch
                    // below turns it into the default error message.
                    JSONObject map = new JSONObject(response);
                    // A reply without a "success" key gets the default message. Otherwise
                    // "success" is read as a string and passed to Boolean.valueOf, which accepts
                    // only "true" in any case, so a value such as "1" or "yes" takes the failure
                    // branch.
                    if (map == null && callback != null) {
                        callback.onError(ApiErrorMapper.defaultErrorMessage);
                    } else if (!map.has("success") && callback != null) {
                        callback.onError(ApiErrorMapper.defaultErrorMessage);
                    } else if (Boolean.valueOf(map.getString("success"))) {
                        // A missing "data" object throws and ends in the catch, while a "data"
                        // object without "lists" is reported with the server's error text rather
                        // than as an empty list; adList handles that case the other way.
                        JSONObject jdata = map.getJSONObject("data");
                        if (jdata.has("lists")) {
                            JSONArray array = jdata.getJSONArray("lists");
                            // The array is passed on as received; turning it into WalletEntry
                            // objects is left to a separate call such as parseMarketList.
                            callback.onList(array);
                        }
                        else {
                            callback.onError(ApiErrorMapper.getErrorMessage(map));
                        }
                    } else {
                        // Here "success" is present but not "true", and getErrorMessage builds the
                        // text from the whole reply object.
                        callback.onError(ApiErrorMapper.getErrorMessage(map));
                    }

                } catch (Exception e) {
                    // Any exception in the try block, including a missing key or an exception
                    // thrown by the callback itself, ends here with the default message.
                    if (callback != null) {
                        callback.onError(ApiErrorMapper.defaultErrorMessage);
                    }
                    // The stack trace is printed after the callback, so if callback.onError throws
                    // here, the exception leaves this handler before anything is printed.
                    e.printStackTrace();
                }
            }
        });
    }
    
    /**
     * Converts each entry of a market list array into a WalletEntry, keeping array order; a null
     * or empty array gives an empty list, and the result is never null. Every key read is
     * required: getString, getBoolean and getInt throw JSONException when a key is missing or
     * can't be coerced. One bad entry therefore aborts the whole parse rather than being skipped.
     */
    public ArrayList<WalletEntry> parseMarketList(JSONArray array) throws Exception {
        ArrayList<WalletEntry> info_list = new ArrayList<WalletEntry>();
        if (array != null && array.length() != 0) {
            for (int i = 0; i < array.length(); i++) {
                WalletEntry info = new WalletEntry();
                JSONObject country = array.getJSONObject(i);
                info.setCoinType(country.getString("crypto_currency"));
                info.setId(country.getString("id"));
                info.setBuy(country.getBoolean("is_buy"));

                // Each value is stored through the setter that matches its JSON key, whatever the
                // local variable is called; e.g. max_amount goes to setMaxAmount.
                String max_amount = country.getString("max_amount");
                // Parsing from the string gives an exact decimal, e.g. "0.10" becomes a BigDecimal
                // with scale 2 and no binary rounding. A non-numeric string such as "" or "abc"
                // throws NumberFormatException.
                BigDecimal withdrawa_fee = new BigDecimal(max_amount);
                info.setMaxAmount(withdrawa_fee);

                String max_qty = country.getString("max_qty");
                BigDecimal balance = new BigDecimal(max_qty);
                info.setMaxQty(balance);

                String min_amount = country.getString("min_amount");
                BigDecimal min_withdraw_amount = new BigDecimal(min_amount);
                info.setMinAmount(min_withdraw_amount);

                String min_qty = country.getString("min_qty");
                BigDecimal daily_withdraw_limit = new BigDecimal(min_qty);
                info.setMinQty(daily_withdraw_limit);

                info.setName(country.getString("name"));

                String price = country.getString("price");
                BigDecimal deposit_fee = new BigDecimal(price);
                info.setPrice(deposit_fee);
                info.setTradeCurrency(country.getString("trade_currency"));
                // getInt truncates a fractional value, e.g. 98.7 becomes 98, and throws when the
                // key is absent or not numeric.
                info.setCreditRatio(country.getInt("credit_ratio"));
                info.setPositiveCount(country.getInt("positive_count"));

                // getBoolean accepts a JSON boolean or the strings "true" and "false" in any case;
                // other values throw.
                info.setAlipayOn(country.getBoolean("alipay_on"));
                info.setBankcardOn(country.getBoolean("bankcard_on"));
                info.setWechatPayOn(country.getBoolean("wechat_pay_on"));
                info.setOnline(country.getBoolean("is_online"));
                info_list.add(info);
            }
        }

        return info_list;
    }

    /**
     * Sends every field of an AssetSummary to the edit endpoint, with getId() naming the ad. The
     * PublishCallback hears onSuccess on success, onErrorCode for failure code 1032 and onError
     * otherwise. Fields joined with + "" send "null" for a null value. max_qty, min_qty and price
     * use the *Text getters directly, so a null there is handed to addParams as null. isPrimary()
     * travels under the key is_agent.
     */
    public void editAd(final PublishCallback callback, AssetSummary assets) {
        RequestBuilder builder = ApiClient.newRequest()
                .url("https://api.exchange.example/v1/market/edit")
                .addParams("id", assets.getId() + "")
                .addParams("alipay_on", assets.isAlipayOn() + "")
                .addParams("bankcard_on", assets.isBankcardOn() + "")
                .addParams("wechat_pay_on", assets.isWechatPayOn() + "")
                .addParams("credit_threshold", assets.getCreditThreshold() + "")
                .addParams("crypto_currency", assets.getCoinType() + "")
                .addParams("is_agent", assets.isPrimary() + "")
                .addParams("is_buy", assets.isBuy() + "")
                .addParams("max_qty", assets.getMaxQtyText())
                .addParams("message", assets.getMessage() + "")
                .addParams("min_qty", assets.getMinQtyText())
                .addParams("limit_qty", assets.getLimitQtyText() + "")
                .addParams("is_auto_taken", assets.isAutoTaken() + "")
                .addParams("price", assets.getPriceText())
                .addParams("trade_currency", assets.getTradeCurrency() + "");

        // For a fixed-price ad neither is_market_price nor margin is sent at all, rather than
        // is_market_price false; price is sent in both cases.
        if (assets.isMarketPrice()) {
            builder.addParams("is_market_price", "true");
            builder.addParams("margin", assets.getMargin());
        }

        builder.build().execute(new ResponseCallback() {
            @Override
            public void onError(HttpResponse response, Exception e, int id) {
                // Same fallback as marketList: a non-empty handleUnauthorized result is the
                // message; otherwise the default message is used.
                String msg = AuthErrorHandler.handleUnauthorized(e);
                if (!msg.isEmpty()) {
                    callback.onError(msg);
                } else {
                    if (callback != null) {
                        callback.onError(ApiErrorMapper.defaultErrorMessage);
                    }
                }
            }

            @Override
            public void onResponse(String response, int id) {

                try {
                    // Unparseable bodies throw here and are reported by the catch with the default
                    // message.
                    JSONObject map = new JSONObject(response);
                    if (map == null && callback != null) {
                        callback.onError(ApiErrorMapper.defaultErrorMessage);
                    } else if (!map.has("success") && callback != null) {
                        callback.onError(ApiErrorMapper.defaultErrorMessage);
                    } else if (Boolean.valueOf(map.getString("success"))) {
                        // Success carries no payload; any "data" in the reply is not read.
                        callback.onSuccess();
                    } else {
                        // A failure reply without a "code" key, or with a non-numeric one, throws
                        // here and ends in the catch with the default message instead of the
                        // server's text.
                        int code = map.getInt("code");
                        // Code 1032 is handed to onErrorCode for the caller to branch on. Every other
                        // failure code becomes an error message.
                        if (code == 1032) {
                            callback.onErrorCode(code);
                        } else {
                            callback.onError(ApiErrorMapper.getErrorMessage(map));
                        }
                    }
                } catch (Exception e) {
                    // A JSON error, a missing field or an exception from the callback lands here
                    // and is reported with the default message.
                    callback.onError(ApiErrorMapper.defaultErrorMessage);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Creates an ad from an AssetSummary with the same parameters as editAd, minus id. Unlike
     * editAd, limit_qty uses getLimitQtyText() without + "", so a null is passed as null rather
     * than "null". Results arrive through the same three PublishCallback paths.
     */
    public void publishAd(final PublishCallback callback, AssetSummary assets) {
        RequestBuilder builder = ApiClient.newRequest()
                .url("https://api.exchange.example/v1/market/publish")
                .addParams("alipay_on", assets.isAlipayOn() + "")
                .addParams("bankcard_on", assets.isBankcardOn() + "")
                .addParams("wechat_pay_on", assets.isWechatPayOn() + "")
                .addParams("credit_threshold", assets.getCreditThreshold() + "")
                .addParams("crypto_currency", assets.getCoinType() + "")
                .addParams("is_agent", assets.isPrimary() + "")
                .addParams("is_buy", assets.isBuy() + "")
                .addParams("max_qty", assets.getMaxQtyText())
                .addParams("message", assets.getMessage() + "")
                .addParams("min_qty", assets.getMinQtyText())
                .addParams("limit_qty", assets.getLimitQtyText())
                .addParams("is_auto_taken", assets.isAutoTaken() + "")
                .addParams("price", assets.getPriceText())
                .addParams("trade_currency",assets.getTradeCurrency() + "");

        // As in editAd, margin is sent only when isMarketPrice() is true.
        if (assets.isMarketPrice()) {
            builder.addParams("is_market_price", "true");
            builder.addParams("margin", assets.getMargin());
        }

        builder.build().execute(new ResponseCallback() {
            @Override
            public void onError(HttpResponse response, Exception e, int id) {
                // Same fallback as marketList: the handleUnauthorized text when non-empty,
                // otherwise the default message.
                String msg = AuthErrorHandler.handleUnauthorized(e);
                if (!msg.isEmpty()) {
                    callback.onError(msg);
                } else {
                    if (callback != null) {
                        callback.onError(ApiErrorMapper.defaultErrorMessage);
                    }
                }
            }

            @Override
            public void onResponse(String response, int id) {

                try {
                    JSONObject map = new JSONObject(response);
                    if (map == null && callback != null) {
                        callback.onError(ApiErrorMapper.defaultErrorMessage);
                    } else if (!map.has("success") && callback != null) {
                        callback.onError(ApiErrorMapper.defaultErrorMessage);
                    } else if (Boolean.valueOf(map.getString("success"))) {
                        callback.onSuccess();
                    } else {
                        // Same split as editAd: code 1032 goes to onErrorCode, any other code to
                        // onError, and a missing code throws into the catch.
                        int code = map.getInt("code");
                        if (code == 1032) {
                            callback.onErrorCode(code);
                        } else {
                            callback.onError(ApiErrorMapper.getErrorMessage(map));
                        }
                    }
                } catch (Exception e) {
                    callback.onError(ApiErrorMapper.defaultErrorMessage);
                    e.printStackTrace();
                }
            }
        });
    }
    
    /**
     * Queries the restriction endpoint for one coin and passes the reply's whole "data" object to
     * callback.onResult without reading any field of it.
     */
    public void fetchPublishRestriction(final RestrictionCallback callback, String coinType) {
        ApiClient.newRequest()
                .url("https://api.exchange.example/v1/market/publish_restriction")
                .addParams("crypto_currency", coinType)
                .build().execute(new ResponseCallback() {
                    @Override
                    public void onError(HttpResponse response, Exception e, int id) {
                        String msg = AuthErrorHandler.handleUnauthorized(e);
                        if (!msg.isEmpty()) {
                            callback.onError(msg);
                        } else {
                            if (callback != null) {
                                callback.onError(ApiErrorMapper.defaultErrorMessage);
                            }
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {

                        try {
                            JSONObject map = new JSONObject(response);
                            if (map == null && callback != null) {
                                callback.onError(ApiErrorMapper.defaultErrorMessage);
                            } else if (!map.has("success") && callback != null) {
                                callback.onError(ApiErrorMapper.defaultErrorMessage);
                            } else if (Boolean.valueOf(map.getString("success"))) {
                                // getJSONObject throws when "data" is absent or is not an object,
                                // e.g. JSON null, so onResult never receives null; that case ends
                                // in the catch with the default message.
                                callback.onResult(map.getJSONObject("data"));
                            } else {
                                callback.onError(ApiErrorMapper.getErrorMessage(map));
                            }
                        } catch (Exception e) {
                            callback.onError(ApiErrorMapper.defaultErrorMessage);
                            e.printStackTrace();
                        }
                    }
                });
    }
    
    /**
     * Requests a page from the "mine" endpoint with the same five query parameters as marketList,
     * including "null" for a null token. The difference lies in the success branch, which reads
     * the "ads" key instead of "lists".
     */
    public void adList(final RecordListCallback callback,
                              String coinType,
                              boolean isPending,
                              int count,
                              int offset,
                              String token) {
        RequestBuilder builder = ApiClient.newRequest().url("https://api.exchange.example/v1/market/mine")
                .addParams("crypto_currency", coinType)
                .addParams("is_buy", isPending + "")
                .addParams("limit", count + "")
                .addParams("offset", offset + "")
                .addParams("trade_currency", token + "");

        builder.build().execute(new ResponseCallback() {
            @Override
            public void onError(HttpResponse response, Exception e, int id) {
                String msg = AuthErrorHandler.handleUnauthorized(e);
                if (!msg.isEmpty()) {
                    callback.onError(msg);
                } else {
                    if (callback != null) {
                        callback.onError(ApiErrorMapper.defaultErrorMessage);
                    }
                }
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject map = new JSONObject(response);
                    if (map == null && callback != null) {
                        callback.onError(ApiErrorMapper.defaultErrorMessage);
                    } else if (!map.has("success") && callback != null) {
                        callback.onError(ApiErrorMapper.defaultErrorMessage);
                    } else if (Boolean.valueOf(map.getString("success"))) {
                        JSONObject jdata = map.getJSONObject("data");
                        // Unlike marketList, a "data" object without "ads" is reported as an empty
                        // page through onList, so callers see no key and no ads in the same way.
                        if (jdata.has("ads")) {
                            JSONArray array = jdata.getJSONArray("ads");
                            callback.onList(array);
                        } else {
                            callback.onList(new JSONArray());
                        }
                    } else {
                        // success is present but not "true"; the message comes from the whole
                        // reply via getErrorMessage.
                        callback.onError(ApiErrorMapper.getErrorMessage(map));
                    }

                } catch (Exception e) {
                    if (callback != null) {
                        callback.onError(ApiErrorMapper.defaultErrorMessage);
                    }
                    e.printStackTrace();
                }
            }
        });
    }
    
    /**
     * Builds OrderDetail objects from entries of an ads array, keeping array order; null or empty
     * input gives an empty list, never null. Every key read is mandatory, and one malformed entry
     * aborts the whole parse with an exception.
     */
    public ArrayList<OrderDetail> parseMyAds(JSONArray array) throws Exception {
        ArrayList<OrderDetail> info_list = new ArrayList<OrderDetail>();
        if (array != null && array.length() != 0) {
            for (int i = 0; i < array.length(); i++) {
                OrderDetail info = new OrderDetail();
                JSONObject country = array.getJSONObject(i);
                info.setCoinType(country.getString("crypto_currency"));
                info.setId(country.getString("id"));
                info.setBuy(country.getBoolean("is_buy"));

                // As in parseMarketList, quantities and price are parsed from their string form
                // into exact BigDecimal values; a non-numeric string throws NumberFormatException.
                String max_qty = country.getString("max_qty");
                BigDecimal max_limit = new BigDecimal(max_qty);
                info.setMaxQty(max_limit);

                String min_qty = country.getString("min_qty");
                BigDecimal min_limit = new BigDecimal(min_qty);
                info.setMinQty(min_limit);

                String price = country.getString("price");
                BigDecimal amount = new BigDecimal(price);
                info.setPrice(amount);

                info.setTradeCurrency(country.getString("trade_currency"));
                info.setAlipayOn(country.getBoolean("alipay_on"));
                info.setBankcardOn(country.getBoolean("bankcard_on"));
                info.setWechatPayOn(country.getBoolean("wechat_pay_on"));

                String status = country.getString("status");
                // AdStatus.valueOf needs the exact enum constant name, case included. An unknown
                // or differently cased status throws IllegalArgumentException, which is not a
                // JSONException but still leaves through the throws Exception clause.
                info.setStatus(AdStatus.valueOf(status));
                // getLong truncates a fractional value and throws when "created" is absent; the
                // number is stored unchanged.
                long created = country.getLong("created");
                info.setCreatedTime(created);
                // getInt on credit_threshold truncates fractions, e.g. 60.9 becomes 60.
                int credit_threshold = country.getInt("credit_threshold");
                info.setCreditThreshold(credit_threshold);

                info_list.add(info);
            }
        }

        return info_list;
    }
    
    /**
     * Deletes one ad named by coin and id. ActionCallback gets onSuccess with no payload or
     * onError with a message. id + "" sends "null" for a null id.
     */
    public void deleteAd(final ActionCallback callback, String coinType, String id) {
        ApiClient.newRequest()
                .url("https://api.exchange.example/v1/market/delete")
                .addParams("crypto_currency", coinType)
                .addParams("id", id + "")
                .build().execute(new ResponseCallback() {
                    @Override
                    public void onError(HttpResponse response, Exception e, int id) {
                        // The handleUnauthorized text is used when non-empty; otherwise the
                        // default message.
                        String msg = AuthErrorHandler.handleUnauthorized(e);
                        if (!msg.isEmpty()) {
                            callback.onError(msg);
                        } else {
                            if (callback != null) {
                                callback.onError(ApiErrorMapper.defaultErrorMessage);
                            }
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {

                        try {
                            // Only "success" is inspected; on failure the message comes from
                            // getErrorMessage, and there is no special code branch as in editAd.
                            JSONObject map = new JSONObject(response);
                            if (map == null && callback != null) {
                                callback.onError(ApiErrorMapper.defaultErrorMessage);
                            } else if (!map.has("success") && callback != null) {
                                callback.onError(ApiErrorMapper.defaultErrorMessage);
                            } else if (Boolean.valueOf(map.getString("success"))) {
                                callback.onSuccess();
                            } else {
                                callback.onError(ApiErrorMapper.getErrorMessage(map));
                            }
                        } catch (Exception e) {
                            callback.onError(ApiErrorMapper.defaultErrorMessage);
                            e.printStackTrace();
                        }
                    }
                });
    }


    /**
     * Same request shape and reply handling as deleteAd, sent to the unpublish endpoint; no data
     * from the reply is read.
     */
    public void unpublishAd(final ActionCallback callback, String coinType, String id) {
        ApiClient.newRequest()
                .url("https://api.exchange.example/v1/market/unpublish")
                .addParams("crypto_currency", coinType)
                .addParams("id", id + "")
                .build().execute(new ResponseCallback() {
                    @Override
                    public void onError(HttpResponse response, Exception e, int id) {
                        String msg = AuthErrorHandler.handleUnauthorized(e);
                        if (!msg.isEmpty()) {
                            callback.onError(msg);
                        } else {
                            if (callback != null) {
                                callback.onError(ApiErrorMapper.defaultErrorMessage);
                            }
                        }

                    }

                    @Override
                    public void onResponse(String response, int id) {

                        try {
                            // A body that is not a JSON object, or a non-string-convertible
                            // "success", ends in the catch with the default message.
                            JSONObject map = new JSONObject(response);
                            if (map == null && callback != null) {
                                callback.onError(ApiErrorMapper.defaultErrorMessage);
                            } else if (!map.has("success") && callback != null) {
                                callback.onError(ApiErrorMapper.defaultErrorMessage);
                            } else if (Boolean.valueOf(map.getString("success"))) {
                                callback.onSuccess();
                            } else {
                                callback.onError(ApiErrorMapper.getErrorMessage(map));
                            }
                        } catch (Exception e) {
                            callback.onError(ApiErrorMapper.defaultErrorMessage);
                            e.printStackTrace();
                        }
                    }
                });
    }


    /**
     * Same request shape and reply handling as deleteAd and unpublishAd, sent to the republish
     * endpoint.
     */
    public void republishAd(final ActionCallback callback, String coinType, String id) {
        ApiClient.newRequest()
                .url("https://api.exchange.example/v1/market/republish")
                .addParams("crypto_currency", coinType)
                .addParams("id", id + "")
                .build().execute(new ResponseCallback() {
                    @Override
                    public void onError(HttpResponse response, Exception e, int id) {
                        String msg = AuthErrorHandler.handleUnauthorized(e);
                        if (!msg.isEmpty()) {
                            callback.onError(msg);
                        } else {
                            if (callback != null) {
                                callback.onError(ApiErrorMapper.defaultErrorMessage);
                            }
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {

                        try {
                            // Only "success" decides the outcome; on failure the text comes from
                            // getErrorMessage.
                            JSONObject map = new JSONObject(response);
                            if (map == null && callback != null) {
                                callback.onError(ApiErrorMapper.defaultErrorMessage);
                            } else if (!map.has("success") && callback != null) {
                                callback.onError(ApiErrorMapper.defaultErrorMessage);
                            } else if (Boolean.valueOf(map.getString("success"))) {
                                callback.onSuccess();
                            } else {
                                callback.onError(ApiErrorMapper.getErrorMessage(map));
                            }
                        } catch (Exception e) {
                            callback.onError(ApiErrorMapper.defaultErrorMessage);
                            e.printStackTrace();
                        }
                    }
                });
    }


    /**
     * Fetches one ad by coin and id and passes the nested data.ad object to onResult; parseAd can
     * turn that object into an AssetSummary.
     */
    public void fetchAd(final RestrictionCallback callback, String coinType, String adid) {
        ApiClient.newRequest()
                .url("https://api.exchange.example/v1/market/get")
                .addParams("crypto_currency", coinType)
                .addParams("id", adid + "")
                .build().execute(new ResponseCallback() {
                    @Override
                    public void onError(HttpResponse response, Exception e, int id) {

                        // The handleUnauthorized text is used when non-empty; otherwise the
                        // default message.
                        String msg = AuthErrorHandler.handleUnauthorized(e);
                        if (!msg.isEmpty()) {
                            callback.onError(msg);
                        } else {
                            if (callback != null) {
                                callback.onError(ApiErrorMapper.defaultErrorMessage);
                            }
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {

                        try {
                            JSONObject map = new JSONObject(response);
                            if (map == null && callback != null) {
                                callback.onError(ApiErrorMapper.defaultErrorMessage);
                            } else if (!map.has("success") && callback != null) {
                                callback.onError(ApiErrorMapper.defaultErrorMessage);
                            } else if (Boolean.valueOf(map.getString("success"))) {
                                // Both levels must be present objects: a reply lacking "data" or
                                // "data.ad" throws here and yields the default message rather than
                                // the server's text.
                                JSONObject ad = map.getJSONObject("data").getJSONObject("ad");
                                callback.onResult(ad);
                            } else {
                                callback.onError(ApiErrorMapper.getErrorMessage(map));
                            }
                        } catch (Exception e) {
                            callback.onError(ApiErrorMapper.defaultErrorMessage);
                            e.printStackTrace();
                        }
                    }
                });
    }


    /**
     * Fills an AssetSummary from one ad object and, unlike parseMyAds, tolerates missing keys:
     * each field is set only when its key is present, so absent ones keep whatever value a new
     * AssetSummary starts with. A null object returns null. A key that is present but malformed
     * still throws, e.g. "price": "abc" fails in new BigDecimal.
     */
    public AssetSummary parseAd(JSONObject country) throws Exception {
        if (country == null) {
            return null;
        }
        AssetSummary info = new AssetSummary();

        if (country.has("crypto_currency")) {
            info.setCoinType(country.getString("crypto_currency"));
        }

        if (country.has("id")) {
            info.setId(country.getString("id"));
        }

        if (country.has("is_buy")) {
            info.setBuy(country.getBoolean("is_buy"));
        }

        // max_qty, min_qty and price are parsed from their string form into exact BigDecimal
        // values, the same as in the list parsers.
        if (country.has("max_qty")) {
            String max_qty = country.getString("max_qty");
            BigDecimal max = new BigDecimal(max_qty);
            info.setMaxQty(max);
        }


        if (country.has("min_qty")) {
            String min_qty = country.getString("min_qty");
            BigDecimal min = new BigDecimal(min_qty);
            info.setMinQty(min);
        }


        if (country.has("price")) {
            String price = country.getString("price");
            BigDecimal decimal = new BigDecimal(price);
            info.setPrice(decimal);
        }

        if (country.has("trade_currency")) {
            info.setTradeCurrency(country.getString("trade_currency"));
        }


        if (country.has("alipay_on")) {
            info.setAlipayOn(country.getBoolean("alipay_on"));
        }

        if (country.has("bankcard_on")) {
            info.setBankcardOn(country.getBoolean("bankcard_on"));
        }

        if (country.has("wechat_pay_on")) {
            info.setWechatPayOn(country.getBoolean("wechat_pay_on"));
        }

        if (country.has("message")) {
            info.setMessage(country.getString("message"));
        }


        if (country.has("credit_threshold")) {
            // getInt truncates fractions, e.g. 60.9 becomes 60, and throws on a non-numeric value.
            info.setCreditThreshold(country.getInt("credit_threshold"));
        }


        if (country.has("is_auto_taken")) {
            info.setAutoTaken(country.getBoolean("is_auto_taken"));
        }


        // is_market_price maps to the marketPrice flag, mirroring editAd, which sends is_market_price
        // only when isMarketPrice() is true.
        if (country.has("is_market_price")) {
            info.setMarketPrice(country.getBoolean("is_market_price"));
        }

        // margin is read whenever isMarketPrice() is true, so a reply with is_market_price true but no
        // margin throws.
        if (info.isMarketPrice()) {
            info.setMargin(country.getString("margin"));
        }

        // limit_qty becomes a BigDecimal only when present; a non-numeric value throws
        // NumberFormatException out of parseAd.
        if (country.has("limit_qty")) {
            String limit_qty = country.getString("limit_qty");
            BigDecimal total = new BigDecimal(limit_qty);
            info.setLimitQty(total);
        }

        return info;
    }
    
    /**
     * Requests the price of a coin in a trade currency and hands the whole "data" object to
     * onResult. token is passed without + "", unlike marketList, so a null is handed to addParams
     * as null rather than as "null".
     */
    public void fetchPrice(final RestrictionCallback callback, String coinType, String token) {
        ApiClient.newRequest()
                .url("https://api.exchange.example/v1/market/price")
                .addParams("crypto_currency", coinType)
                .addParams("trade_currency", token)
                .build().execute(new ResponseCallback() {
                    @Override
                    public void onError(HttpResponse response, Exception e, int id) {
                        // The handleUnauthorized text is used when non-empty; otherwise the
                        // default message.
                        String msg = AuthErrorHandler.handleUnauthorized(e);
                        if (!msg.isEmpty()) {
                            callback.onError(msg);
                        } else {
                            if (callback != null) {
                                callback.onError(ApiErrorMapper.defaultErrorMessage);
                            }
                        }

                    }

                    @Override
                    public void onResponse(String response, int id) {

                        try {
                            JSONObject map = new JSONObject(response);
                            if (map == null && callback != null) {
                                callback.onError(ApiErrorMapper.defaultErrorMessage);
                            } else if (!map.has("success") && callback != null) {
                                callback.onError(ApiErrorMapper.defaultErrorMessage);
                            } else if (Boolean.valueOf(map.getString("success"))) {
                                // A missing or non-object "data" throws and is reported through
                                // the catch with the default message.
                                callback.onResult(map.getJSONObject("data"));
                            } else {
                                callback.onError(ApiErrorMapper.getErrorMessage(map));
                            }
                        } catch (Exception e) {
                            callback.onError(ApiErrorMapper.defaultErrorMessage);
                            e.printStackTrace();
                        }
                    }
                });
    }
}
