/*
 * Wraps the backend's fox game and exchange calls for the app. Each request method builds a call
 * with ApiClient, adds its parameters and reports the outcome through a caller-supplied callback.
 * Each parse method turns returned JSON arrays or objects into model objects such as Creature,
 * Transaction, Order, Raid and Match. Every response handler follows the same path: parse the body
 * as a JSONObject, require a success key and read it as a boolean, then either pass a result on or
 * have ApiErrorMapper build the error message from the body. Transport errors go through
 * AuthErrorHandler first, and a non-empty result from it replaces the default message. The class
 * has no fields, so its methods can be called in any order, and callers feed the raw JSON they
 * receive into the matching parse method themselves.
 */
package com.norvonor.firefox.api2;

import android.util.Log;

import com.norvonor.firefox.OtcApplication;
import com.norvonor.firefox.R;
import com.norvonor.firefox.api.ApiClient;
import com.norvonor.firefox.api.ApiErrorMapper;
import com.norvonor.firefox.api.AuthErrorHandler;
import com.norvonor.firefox.api.builder.RequestBuilder;
import com.norvonor.firefox.api.callback.ResponseCallback;
import com.norvonor.firefox.api.http.HttpResponse;
import com.norvonor.firefox.game.model.Batch;
import com.norvonor.firefox.game.model.Creature;
import com.norvonor.firefox.game.model.Listing;
import com.norvonor.firefox.game.model.Match;
import com.norvonor.firefox.game.model.Order;
import com.norvonor.firefox.game.model.OrderStatus;
import com.norvonor.firefox.game.model.PetStatus;
import com.norvonor.firefox.game.model.Quote;
import com.norvonor.firefox.game.model.Raid;
import com.norvonor.firefox.game.model.RaidState;
import com.norvonor.firefox.game.model.Record;
import com.norvonor.firefox.game.model.Trait;
import com.norvonor.firefox.game.model.Transaction;
import com.norvonor.firefox.util.Formatter;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * With no fields, any instance behaves like any other. The parse methods only read their argument
 * and build new model objects, so one instance can serve request and parse calls from different
 * screens.
 */
public class FoxApi {

    public FoxApi() {
    }

    /**
     * Asks for the activation state of the account's address and sends the answer to one of three
     * WalletCallback methods, chosen by the active_status value in data. The request takes no
     * parameters.
     */
    public void activate(final WalletCallback callback) {
        // The builder chain ends in execute. The ResponseCallback given there receives onError for
        // a failed call or onResponse with the raw body and status code, and everything below
        // happens inside those two methods.
        ApiClient.newRequest().url("https://api.firefoxotc.com/v1/fox/activate").build().execute(new ResponseCallback() {
            @Override
            public void onError(HttpResponse response, Exception throwable, int statusCode) {
                // handleUnauthorized inspects the thrown exception. A non-empty string is treated
                // as a message of its own and is forwarded as is. An empty string means the
                // failure is reported with ApiErrorMapper.defaultErrorMessage instead.
                String errStr = AuthErrorHandler.handleUnauthorized(throwable);
                if (!errStr.isEmpty()) {
                    callback.onError(errStr);
                    return;
                }
                if (callback != null) {
                    callback.onError(ApiErrorMapper.defaultErrorMessage);
                }
            }

            @Override
            public void onResponse(String rawResponse, int statusCode) {
                // The whole handler runs under one try. A malformed body, a missing key, a value
                // of the wrong type, or an exception thrown by one of the callback's own methods
                // all end in the catch below and are reported as the default error.
                try {
                    // The JSONObject constructor throws JSONException for text that is not a JSON
                    // object, for example an HTML error page or an empty body. That sends control
                    // straight to the catch.
                    JSONObject respObject = new JSONObject(rawResponse);
                    if (respObject == null && callback != null) {
                        callback.onError(ApiErrorMapper.defaultErrorMessage);
                        return;
                    }

                    // A body without a success key cannot be classified as success or failure. It
                    // is therefore reported as the default error rather than passed to
                    // ApiErrorMapper.
                    if (!respObject.has("success") && callback != null) {
                        callback.onError(ApiErrorMapper.defaultErrorMessage);
                        return;
                    }
                    // getString turns a JSON boolean into text, and Boolean.valueOf ignores letter
                    // case. So success: true and success: "TRUE" both count as success, while
                    // false, "yes" or 1 all take the error branch below.
                    if (Boolean.valueOf(respObject.getString("success")) == true) {
                        // On success, data must be a JSON object. If it is absent or null,
                        // getJSONObject throws and the catch reports the default error.
                        JSONObject activeObject = respObject.getJSONObject("data");
                        // Only a data object that carries active_status reaches a callback on this
                        // path; without that key the handler returns without calling any of the
                        // callback's methods.
                        if (activeObject.has("active_status")) {
                            String activeStatus = activeObject.getString("active_status");
                            // The comparisons are exact and case-sensitive. ADDRESS_NOT_BOUND maps
                            // to the no-argument onSuccess and ADDRESS_NOT_ACTIVE maps to
                            // onAddress. Any other status, including a different spelling of these
                            // two, goes to onResult with the whole data object.
                            if (activeStatus.equals("ADDRESS_NOT_BOUND")) {
                                callback.onSuccess();
                            } else if (activeStatus.equals("ADDRESS_NOT_ACTIVE")) {
                                // active_amount is handed on as the text the server sent, with no
                                // conversion. If the key is missing, getString throws and the user
                                // sees the default error instead of onAddress.
                                String activeAmount = activeObject.getString("active_amount");
                                callback.onAddress(activeAmount);
                            } else {
                                callback.onResult(activeObject);
                            }
                        }
                    } else {
                        // When success is false, ApiErrorMapper builds the message from the whole
                        // response object, so any server error fields are read there and not in
                        // this class.
                        String errorMessage = ApiErrorMapper.getErrorMessage(respObject);
                        callback.onError(errorMessage);
                    }
                } catch (Exception e) {
                    // printStackTrace writes the exception to standard error. The callback only
                    // ever receives the generic text, so the log is the only place the real cause
                    // appears.
                    callback.onError(ApiErrorMapper.defaultErrorMessage);
                    e.printStackTrace();

                }
            }
        });
    }


    /**
     * Loads one page of the user's own foxes. The PagedCallback gets the raw list array together
     * with the server's total, so the caller can work out the page count: total 45 with limit 20
     * gives three pages.
     */
    public void loadMineFoxes(final PagedCallback callback, final String sellType, final String order, final String offset, final String limit) {
        RequestBuilder requestBuilder = ApiClient.newRequest().url("https://api.firefoxotc.com/v1/fox/mine");
        // sell_type is optional here: a null sellType leaves the parameter out entirely.
        // loadMarketList, by contrast, always adds it.
        if (sellType != null) {
            requestBuilder.addParam("sell_type", sellType);
        }
        // The empty-string prefix turns order into text, so a null order is sent as the four
        // characters null and is never left out. offset and limit are passed exactly as given, as
        // text.
        requestBuilder.addParam("order", "" + order).addParam("offset", offset).addParam("limit", limit);
        requestBuilder.build().execute(new ResponseCallback() {
            @Override
            public void onError(HttpResponse response, Exception throwable, int statusCode) {
                Log.e("Exception", "Exception = ");
                // This failure path also runs for transport errors that are not about
                // authorisation; in that case handleUnauthorized yields an empty string and the
                // default message follows.
                final String errStr = AuthErrorHandler.handleUnauthorized(throwable);
                if (!errStr.isEmpty()) {
                    callback.onError(errStr);
                    return;
                }
                if (callback != null) {
                    callback.onError(ApiErrorMapper.defaultErrorMessage);
                }
            }

            @Override
            public void onResponse(String rawResponse, int statusCode) {
                try {
                    JSONObject respObject = new JSONObject(rawResponse);
                    if (respObject == null && callback != null) {
                        callback.onError(ApiErrorMapper.defaultErrorMessage);
                        return;
                    }

                    if (!respObject.has("success") && callback != null) {
                        callback.onError(ApiErrorMapper.defaultErrorMessage);
                        return;
                    }

                    // data.list and data.total are both required. A missing list, or a total that
                    // is not numeric, throws inside the try, so the caller gets the default error
                    // instead of a partial page.
                    if (Boolean.valueOf(respObject.getString("success")) == true) {
                        JSONObject dataObject = respObject.getJSONObject("data");
                        JSONArray foxesObjects = dataObject.getJSONArray("list");
                        // onList runs inside the try. If it throws, for example while the caller
                        // parses the array, the catch then also calls onError, so one response can
                        // produce both calls.
                        callback.onList(foxesObjects, dataObject.getInt("total"));
                    } else {
                        String errorMessage = ApiErrorMapper.getErrorMessage(respObject);
                        callback.onError(errorMessage);
                    }
                } catch (Exception e) {
                    callback.onError(ApiErrorMapper.defaultErrorMessage);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Turns a list array, such as the one handed to PagedCallback.onList, into Creature objects,
     * one per element and in array order. A null or empty array gives an empty list, never null.
     */
    public ArrayList<Creature> parseFoxes(JSONArray foxesObjects) throws Exception {
        ArrayList<Creature> foxes = new ArrayList<Creature>();
        if (foxesObjects == null || foxesObjects.length() == 0) {
            return foxes;
        }
        // Each key is copied only when present, so a fox whose JSON lacks weight keeps whatever
        // default Creature gives that field. An element that is not an object, or a present key of
        // the wrong type, throws and aborts the whole list.
        for (int i = 0; i < foxesObjects.length(); i++) {
            Creature fox = new Creature();
            JSONObject foxObject = foxesObjects.getJSONObject(i);
            if (foxObject.has("id")) {
                // getInt truncates fractional numbers and parses numeric text, so an id of 7, 7.9
                // or "7" all become 7. Non-numeric text throws JSONException.
                fox.setId(Integer.valueOf(foxObject.getInt("id")));
            }
            if (foxObject.has("appearance")) {
                // The appearance array is copied element by element into a new list of Integers.
                // An empty array still sets an empty list rather than leaving the field unset.
                JSONArray appearanceObjects = foxObject.getJSONArray("appearance");
                ArrayList<Integer> appearanceList = new ArrayList<Integer>();
                for (int j = 0; j < appearanceObjects.length(); j++) {
                    appearanceList.add(appearanceObjects.getInt(j));
                }
                fox.setAppearance(appearanceList);
            }
            if (foxObject.has("feed_dan_today")) {
                fox.setFeedDanToday(foxObject.getInt("feed_dan_today"));
            }
            if (foxObject.has("dig")) {
                fox.setDig(foxObject.getInt("dig"));
            }
            if (foxObject.has("feed_today")) {
                // feed_today goes through getString and then BigDecimal, so a JSON number 0.1
                // arrives as exactly 0.1 and not as a double approximation. Text such as "abc"
                // makes BigDecimal throw NumberFormatException.
                fox.setFeedToday(new BigDecimal(foxObject.getString("feed_today")));
            }
            if (foxObject.has("generation")) {
                fox.setGeneration(foxObject.getInt("generation"));
            }
            if (foxObject.has("grow")) {
                fox.setGrow(foxObject.getInt("grow"));
            }
            if (foxObject.has("mate")) {
                fox.setMate(foxObject.getInt("mate"));
            }
            if (foxObject.has("mate_count")) {
                fox.setMateCount(foxObject.getInt("mate_count"));
            }
            if (foxObject.has("weight")) {
                fox.setWeight(foxObject.getInt("weight"));
            }
            if (foxObject.has("next_mate_time")) {
                // next_mate_time is read with getInt, so it is kept within int range. created
                // further down uses getLong and has no such limit.
                fox.setNextMateTime(foxObject.getInt("next_mate_time"));
            }
            if (foxObject.has("price")) {
                // A JSON number 1.50 reaches getString as the double 1.5 and becomes the text 1.5,
                // so the stored price has one decimal place. A quoted "1.50" keeps both digits.
                fox.setPrice(new BigDecimal(foxObject.getString("price")));
            }
            if (foxObject.has("status")) {
                // PetStatus.valueOf needs the exact name of an enum constant. A status the enum
                // does not declare, or the same name in different letter case, throws
                // IllegalArgumentException and the whole list fails.
                fox.setStatus(PetStatus.valueOf(foxObject.getString("status")));
            }
            if (foxObject.has("pre_dig_qty")) {
                fox.setPreDigQty(new BigDecimal(foxObject.getString("pre_dig_qty")));
            }
            if (foxObject.has("pre_dig_qty")) {
                fox.setPreDigQty(new BigDecimal(foxObject.getString("pre_dig_qty")));
            }
            if (foxObject.has("dig_score")) {
                // dig_score and the three totals below are read as strings, as in parseFox, so
                // 12.75 keeps its fraction.
                fox.setDigScore(new BigDecimal(foxObject.getString("dig_score")));
            }
            if (foxObject.has("total_reward")) {
                fox.setTotalReward(new BigDecimal((foxObject.getString("total_reward"))));
            }
            if (foxObject.has("total_reward_pool")) {
                fox.setTotalRewardPool(new BigDecimal((foxObject.getString("total_reward_pool"))));
            }
            if (foxObject.has("total_score_pool")) {
                fox.setTotalScorePool(new BigDecimal((foxObject.getString("total_score_pool"))));
            }
            if (foxObject.has("bound_address")) {
                // bound_address and feed_address are stored as the exact text the server sent; a
                // JSON number here would be turned into its text form by getString.
                fox.setBoundAddress(foxObject.getString("bound_address"));
            }
            if (foxObject.has("feed_address")) {
                fox.setFeedAddress(foxObject.getString("feed_address"));
            }
            if (foxObject.has("created")) {
                // created is read with getLong here, so a timestamp beyond int range is kept
                // whole. parseFeedRecords and parseTrades read their created with getInt.
                fox.setCreated(foxObject.getLong("created"));
            }
            if (foxObject.has("is_mine")) {
                // getBoolean accepts JSON true and false and also the text "true" or "false" in
                // any letter case. Any other value throws and the list is not returned.
                fox.setMine(foxObject.getBoolean("is_mine"));
            }
            if (foxObject.has("dig_count")) {
                fox.setDigCount(foxObject.getInt("dig_count"));
            }
            if (foxObject.has("birth_grow")) {
                // The birth_grow, birth_mate and birth_dig values are read with getInt, in the
                // same way as grow, mate and dig, and are stored separately from them.
                fox.setBirthGrow(foxObject.getInt("birth_grow"));
            }
            if (foxObject.has("birth_mate")) {
                fox.setBirthMate(foxObject.getInt("birth_mate"));
            }
            if (foxObject.has("birth_dig")) {
                fox.setBirthDig(foxObject.getInt("birth_dig"));
            }
            if (foxObject.has("birth")) {
                // The birth array is copied the same way as appearance but into its own new list,
                // so the two fields never share a list instance.
                JSONArray appearanceObjects = foxObject.getJSONArray("birth");
                ArrayList<Integer> appearanceList = new ArrayList<Integer>();
                for (int j = 0; j < appearanceObjects.length(); j++) {
                    appearanceList.add(appearanceObjects.getInt(j));
                }
                fox.setBirth(appearanceList);
            }
            foxes.add(fox);
        }

        return foxes;
    }

    /**
     * Builds one Creature from a single JSON object, such as the data object a detail request
     * hands to onResult. It reads every key parseFoxes reads, plus left_appearance and
     * right_appearance, so a key added to one of these two parsers has to be added to the other or
     * list and detail views of the same fox will differ. There is no null guard, so a null
     * argument fails at the first has call.
     */
    public Creature parseFox(JSONObject foxObject) throws Exception {
        Creature fox = new Creature();
        if (foxObject.has("id")) {
            fox.setId(Integer.valueOf(foxObject.getInt("id")));
        }
        if (foxObject.has("appearance")) {
            JSONArray appearanceObjects = foxObject.getJSONArray("appearance");
            ArrayList<Integer> appearanceList = new ArrayList<Integer>();
            for (int j = 0; j < appearanceObjects.length(); j++) {
                appearanceList.add(appearanceObjects.getInt(j));
            }
            fox.setAppearance(appearanceList);
        }

        // left_appearance and right_appearance are read only in this method. Creatures built by
        // parseFoxes never have these two lists set, even when the list JSON carries them.
        if (foxObject.has("left_appearance")) {
            JSONArray appearanceObjects = foxObject.getJSONArray("left_appearance");
            ArrayList<Integer> appearanceList = new ArrayList<Integer>();
            for (int j = 0; j < appearanceObjects.length(); j++) {
                appearanceList.add(appearanceObjects.getInt(j));
            }
            fox.setLeftAppearance(appearanceList);
        }

        if (foxObject.has("right_appearance")) {
            JSONArray appearanceObjects = foxObject.getJSONArray("right_appearance");
            ArrayList<Integer> appearanceList = new ArrayList<Integer>();
            for (int j = 0; j < appearanceObjects.length(); j++) {
                appearanceList.add(appearanceObjects.getInt(j));
            }
            fox.setRightAppearance(appearanceList);
        }
        if (foxObject.has("feed_dan_today")) {
            fox.setFeedDanToday(foxObject.getInt("feed_dan_today"));
        }
        if (foxObject.has("dig")) {
            fox.setDig(foxObject.getInt("dig"));
        }
        if (foxObject.has("feed_today")) {
            fox.setFeedToday(new BigDecimal(foxObject.getString("feed_today")));
        }
        if (foxObject.has("generation")) {
            fox.setGeneration(foxObject.getInt("generation"));
        }
        if (foxObject.has("grow")) {
            fox.setGrow(foxObject.getInt("grow"));
        }
        if (foxObject.has("mate")) {
            fox.setMate(foxObject.getInt("mate"));
        }
        if (foxObject.has("mate_count")) {
            fox.setMateCount(foxObject.getInt("mate_count"));
        }
        if (foxObject.has("weight")) {
            fox.setWeight(foxObject.getInt("weight"));
        }
        if (foxObject.has("next_mate_time")) {
            fox.setNextMateTime(foxObject.getInt("next_mate_time"));
        }
        if (foxObject.has("price")) {
            fox.setPrice(new BigDecimal(foxObject.getString("price")));
        }
        if (foxObject.has("status")) {
            // As in parseFoxes, an unknown status name aborts the parse with
            // IllegalArgumentException, and the caller gets no Creature at all.
            fox.setStatus(PetStatus.valueOf(foxObject.getString("status")));
        }
        if (foxObject.has("pre_dig_qty")) {
            fox.setPreDigQty(new BigDecimal(foxObject.getString("pre_dig_qty")));
        }
        if (foxObject.has("pre_dig_qty")) {
            fox.setPreDigQty(new BigDecimal(foxObject.getString("pre_dig_qty")));
        }
        if (foxObject.has("dig_score")) {
            // dig_score and the three totals are read as text before BigDecimal conversion,
            // exactly as in parseFoxes, so both parsers give the same value for the same field.
            fox.setDigScore(new BigDecimal(foxObject.getString("dig_score")));
        }
        if (foxObject.has("total_reward")) {
            fox.setTotalReward(new BigDecimal((foxObject.getString("total_reward"))));
        }
        if (foxObject.has("total_reward_pool")) {
            fox.setTotalRewardPool(new BigDecimal((foxObject.getString("total_reward_pool"))));
        }
        if (foxObject.has("total_score_pool")) {
            fox.setTotalScorePool(new BigDecimal((foxObject.getString("total_score_pool"))));
        }
        if (foxObject.has("bound_address")) {
            fox.setBoundAddress(foxObject.getString("bound_address"));
        }
        if (foxObject.has("feed_address")) {
            fox.setFeedAddress(foxObject.getString("feed_address"));
        }
        if (foxObject.has("created")) {
            // created uses getLong, matching parseFoxes, so the list and detail views give the
            // same timestamp.
            fox.setCreated(foxObject.getLong("created"));
        }
        if (foxObject.has("is_mine")) {
            fox.setMine(foxObject.getBoolean("is_mine"));
        }
        if (foxObject.has("dig_count")) {
            fox.setDigCount(foxObject.getInt("dig_count"));
        }
        if (foxObject.has("birth_grow")) {
            fox.setBirthGrow(foxObject.getInt("birth_grow"));
        }
        if (foxObject.has("birth_mate")) {
            fox.setBirthMate(foxObject.getInt("birth_mate"));
        }
        if (foxObject.has("birth_dig")) {
            fox.setBirthDig(foxObject.getInt("birth_dig"));
        }
        if (foxObject.has("birth")) {
            JSONArray appearanceObjects = foxObject.getJSONArray("birth");
            ArrayList<Integer> appearanceList = new ArrayList<Integer>();
            for (int j = 0; j < appearanceObjects.length(); j++) {
                appearanceList.add(appearanceObjects.getInt(j));
            }
            fox.setBirth(appearanceList);
        }
        return fox;
    }


    /**
     * Converts feed log entries, such as the array loadFeedLog passes to
     * RecordListCallback.onList, into Listing objects in array order. Null or empty input gives an
     * empty list.
     */
    public ArrayList<Listing> parseFeedRecords(JSONArray recordObjects) throws Exception {
        ArrayList<Listing> records = new ArrayList<Listing>();
        if (recordObjects == null || recordObjects.length() == 0) {
            return records;
        }
        for (int i = 0; i < recordObjects.length(); i++) {
            Listing record = new Listing();
            JSONObject recordObject = recordObjects.getJSONObject(i);
            if (recordObject.has("feed")) {
                // feed is read through getString and BigDecimal so its decimal digits are kept
                // exactly. Every other field of the entry is a whole number or plain text.
                record.setFeed(new BigDecimal((recordObject.getString("feed"))));
            }
            if (recordObject.has("grow")) {
                record.setGrow(recordObject.getInt("grow"));
            }
            if (recordObject.has("mate")) {
                record.setMate(recordObject.getInt("mate"));
            }
            if (recordObject.has("dig")) {
                record.setDig(recordObject.getInt("dig"));
            }
            if (recordObject.has("weight")) {
                record.setWeight(recordObject.getInt("weight"));
            }
            if (recordObject.has("dan")) {
                record.setDan(recordObject.getInt("dan"));
            }
            if (recordObject.has("created")) {
                // created is read with getInt, and a number past int range is narrowed by intValue
                // and wraps around: 3000000000 would become -1294967296.
                record.setCreated(recordObject.getInt("created"));
            }
            if (recordObject.has("txid")) {
                // txid and hash are copied as text; getString would also turn a numeric value into
                // its text form rather than fail.
                record.setTxid(recordObject.getString("txid"));
            }
            if (recordObject.has("hash")) {
                record.setHash(recordObject.getString("hash"));
            }
            records.add(record);
        }

        return records;
    }

    /**
     * Maps reward entries to Quote objects holding only reward and created. Any other keys in an
     * entry are ignored, and a null or empty array gives an empty list.
     */
    public ArrayList<Quote> parseRewards(JSONArray recordObjects) throws Exception {
        ArrayList<Quote> records = new ArrayList<Quote>();
        if (recordObjects == null || recordObjects.length() == 0) {
            return records;
        }
        for (int i = 0; i < recordObjects.length(); i++) {
            Quote record = new Quote();
            JSONObject recordObject = recordObjects.getJSONObject(i);
            if (recordObject.has("reward")) {
                // reward goes through BigDecimal from text, so "0.000001" stays exact, while text
                // that is not a number throws NumberFormatException and ends the parse.
                record.setReward(new BigDecimal((recordObject.getString("reward"))));
            }
            if (recordObject.has("created")) {
                record.setCreated(recordObject.getInt("created"));
            }
            records.add(record);
        }
        return records;
    }

    /**
     * Loads one page of market listings. sell_type is always added, order is made text with the
     * empty-string prefix, and the callback receives data.list and data.total.
     */
    public void loadMarketList(final PagedCallback callback, final String sellType, final String order, String offset, String limit) {
        RequestBuilder requestBuilder = ApiClient.newRequest().url("https://api.firefoxotc.com/v1/fox/market/list");
        requestBuilder.addParam("sell_type", sellType);
        requestBuilder.addParam("order", "" + order).addParam("offset", offset).addParam("limit", limit);
        requestBuilder.build().execute(new ResponseCallback() {
            @Override
            public void onError(HttpResponse response, Exception throwable, int statusCode) {
                final String errStr = AuthErrorHandler.handleUnauthorized(throwable);
                // One expression replaces the two-branch form used elsewhere: an empty
                // handleUnauthorized result selects the default message, and anything else goes to
                // onError unchanged.
                callback.onError(errStr.isEmpty() ? ApiErrorMapper.defaultErrorMessage : errStr);
            }

            @Override
            public void onResponse(String rawResponse, int statusCode) {
                try {
                    JSONObject respObject = new JSONObject(rawResponse);
                    if (respObject == null && callback != null) {
                        callback.onError(ApiErrorMapper.defaultErrorMessage);
                        return;
                    }

                    if (!respObject.has("success") && callback != null) {
                        callback.onError(ApiErrorMapper.defaultErrorMessage);
                        return;
                    }

                    if (Boolean.valueOf(respObject.getString("success")) == true) {
                        JSONObject dataObject = respObject.getJSONObject("data");
                        JSONArray foxesObjects = dataObject.getJSONArray("list");
                        // total must be numeric. A list without total throws at getInt, and the
                        // caller sees the default error instead of onList.
                        callback.onList(foxesObjects, dataObject.getInt("total"));
                    } else {
                        String errorMessage = ApiErrorMapper.getErrorMessage(respObject);
                        callback.onError(errorMessage);
                    }
                } catch (Exception e) {
                    callback.onError(ApiErrorMapper.defaultErrorMessage);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Uses the same endpoint and response handling as loadMarketList, with generation added as one
     * more parameter after limit. The callback again receives data.list and data.total.
     */
    public void loadMarketListByGeneration(final PagedCallback callback, final String sellType, final String order, final String generation, String offset, String limit) {
        RequestBuilder requestBuilder = ApiClient.newRequest().url("https://api.firefoxotc.com/v1/fox/market/list");
        requestBuilder.addParam("sell_type", sellType);
        // generation is passed as the caller's text, so a value such as "2" limits the listing;
        // the other parameters are built exactly as in loadMarketList.
        requestBuilder.addParam("order", "" + order).addParam("offset", offset).addParam("limit", limit).
                addParam("generation", generation);
        requestBuilder.build().execute(new ResponseCallback() {
            @Override
            public void onError(HttpResponse response, Exception throwable, int statusCode) {
                final String errStr = AuthErrorHandler.handleUnauthorized(throwable);
                callback.onError(errStr.isEmpty() ? ApiErrorMapper.defaultErrorMessage : errStr);
            }

            @Override
            public void onResponse(String rawResponse, int statusCode) {
                try {
                    JSONObject respObject = new JSONObject(rawResponse);
                    if (respObject == null && callback != null) {
                        callback.onError(ApiErrorMapper.defaultErrorMessage);
                        return;
                    }

                    if (!respObject.has("success") && callback != null) {
                        callback.onError(ApiErrorMapper.defaultErrorMessage);
                        return;
                    }

                    if (Boolean.valueOf(respObject.getString("success")) == true) {
                        JSONObject dataObject = respObject.getJSONObject("data");
                        JSONArray foxesObjects = dataObject.getJSONArray("list");
                        callback.onList(foxesObjects, dataObject.getInt("total"));
                    } else {
                        String errorMessage = ApiErrorMapper.getErrorMessage(respObject);
                        callback.onError(errorMessage);
                    }
                } catch (Exception e) {
                    callback.onError(ApiErrorMapper.defaultErrorMessage);
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Puts a fox up for sale at a price. id and price are sent as the caller's text, so the caller
     * formats the price. On success, ActionCallback2.onSuccess receives an empty string, because
     * nothing in the response is read beyond the success flag.
     */
    public void sellFox(final ActionCallback2 callback, final String id, final String price) {
        String url = "https://api.firefoxotc.com/v1/fox/sell";
        RequestBuilder requestBuilder = ApiClient.newRequest().url(url);
        requestBuilder.addParam("id", id);
        requestBuilder.addParam("price", price);
        requestBuilder.build().execute(new ResponseCallback() {
            @Override
            public void onError(HttpResponse response, Exception throwable, int statusCode) {
                final String errStr = AuthErrorHandler.handleUnauthorized(throwable);
                if (!errStr.isEmpty()) {
                    callback.onError(errStr);
                    return;
                }
                if (callback != null) {
                    callback.onError(ApiErrorMapper.defaultErrorMessage);
                }
            }

            @Override
            public void onResponse(String rawResponse, int statusCode) {
                try {
                    JSONObject respObject = new JSONObject(rawResponse);
                    if (respObject == null && callback != null) {
                        callback.onError(ApiErrorMapper.defaultErrorMessage);
                        return;
                    }

                    if (!respObject.has("success") && callback != null) {
                        callback.onError(ApiErrorMapper.defaultErrorMessage);
                        return;
                    }

                    if (Boolean.valueOf(respObject.getString("success")) == true) {
                        // The data object, if the server sends one, is not read; an empty string
                        // is the only success value this method produces.
                        callback.onSuccess("");
                    } else {
                        String errorMessage = ApiErrorMapper.getErrorMessage(respObject);
                        callback.onError(errorMessage);
                    }
                } catch (Exception e) {
                    callback.onError(ApiErrorMapper.defaultErrorMessage);
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Has the same request shape as sellFox, with id and price as parameters, but calls the mate
     * endpoint. On success, onSuccess receives an empty string.
     */
    public void mateFox(final ActionCallback2 callback, final String id, final String price) {
        String url = "https://api.firefoxotc.com/v1/fox/mate";
        RequestBuilder requestBuilder = ApiClient.newRequest().url(url);
        requestBuilder.addParam("id", id);
        requestBuilder.addParam("price", price);
        requestBuilder.build().execute(new ResponseCallback() {
            @Override
            public void onError(HttpResponse response, Exception throwable, int statusCode) {
                final String errStr = AuthErrorHandler.handleUnauthorized(throwable);
                if (!errStr.isEmpty()) {
                    callback.onError(errStr);
                    return;
                }
                if (callback != null) {
                    callback.onError(ApiErrorMapper.defaultErrorMessage);
                }
            }

            @Override
            public void onResponse(String rawResponse, int statusCode) {
                // The raw body is logged at error level under the tag response on every reply,
                // before parsing, so unparseable bodies are logged too.
                Log.e("response", " response " + rawResponse);
                try {
                    JSONObject respObject = new JSONObject(rawResponse);
                    if (respObject == null && callback != null) {
                        callback.onError(ApiErrorMapper.defaultErrorMessage);
                        return;
                    }

                    if (!respObject.has("success") && callback != null) {
                        callback.onError(ApiErrorMapper.defaultErrorMessage);
                        return;
                    }

                    if (Boolean.valueOf(respObject.getString("success")) == true) {
                        callback.onSuccess("");
                    } else {
                        String errorMessage = ApiErrorMapper.getErrorMessage(respObject);
                        callback.onError(errorMessage);
                    }
                } catch (Exception e) {
                    callback.onError(ApiErrorMapper.defaultErrorMessage);
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Cancels by putting id into the path instead of a parameter. The request has no parameters,
     * and a success calls onSuccess with an empty string.
     */
    public void cancelFox(final ActionCallback2 callback, String id) {
        // id is joined to the path as is, with no encoding step here, so it should be a plain
        // token such as 15.
        String url = "https://api.firefoxotc.com/v1/fox/cancel/" + id;
        RequestBuilder requestBuilder = ApiClient.newRequest().url(url);
        requestBuilder.build().execute(new ResponseCallback() {
            @Override
            public void onError(HttpResponse response, Exception throwable, int statusCode) {
                final String errStr = AuthErrorHandler.handleUnauthorized(throwable);
                if (!errStr.isEmpty()) {
                    callback.onError(errStr);
                    return;
                }
                if (callback != null) {
                    callback.onError(ApiErrorMapper.defaultErrorMessage);
                }
            }

            @Override
            public void onResponse(String rawResponse, int statusCode) {
                try {
                    JSONObject respObject = new JSONObject(rawResponse);
                    if (respObject == null && callback != null) {
                        callback.onError(ApiErrorMapper.defaultErrorMessage);
                        return;
                    }

                    if (!respObject.has("success") && callback != null) {
                        callback.onError(ApiErrorMapper.defaultErrorMessage);
                        return;
                    }
                    if (Boolean.valueOf(respObject.getString("success")) == true) {
                        callback.onSuccess("");
                    } else {
                        String errorMessage = ApiErrorMapper.getErrorMessage(respObject);
                        callback.onError(errorMessage);
                    }
                } catch (Exception e) {
                    callback.onError(ApiErrorMapper.defaultErrorMessage);
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Buys the fox whose id is appended to the path. A successful call hands the data object to
     * RestrictionCallback.onResult unparsed, and the caller decides which keys to read.
     */
    public void buyFox(final RestrictionCallback callback, final String id) {
        String url = "https://api.firefoxotc.com/v1/fox/buy/" + id;
        RequestBuilder requestBuilder = ApiClient.newRequest().url(url);
        requestBuilder.build().execute(new ResponseCallback() {
            @Override
            public void onError(HttpResponse response, Exception throwable, int statusCode) {
                final String errStr = AuthErrorHandler.handleUnauthorized(throwable);
                if (!errStr.isEmpty()) {
                    callback.onError(errStr);
                    return;
                }
                if (callback != null) {
                    callback.onError(ApiErrorMapper.defaultErrorMessage);
                }
            }

            @Override
            public void onResponse(String rawResponse, int statusCode) {
                try {
                    JSONObject respObject = new JSONObject(rawResponse);
                    if (respObject == null && callback != null) {
                        callback.onError(ApiErrorMapper.defaultErrorMessage);
                        return;
                    }

                    if (!respObject.has("success") && callback != null) {
                        callback.onError(ApiErrorMapper.defaultErrorMessage);
                        return;
                    }
                    if (Boolean.valueOf(respObject.getString("success")) == true) {
                        // getJSONObject requires data to be an object. If data is absent or null,
                        // it throws, and the caller sees the default error instead of onResult.
                        JSONObject dataObject = respObject.getJSONObject("data");
                        callback.onResult(dataObject);
                    } else {
                        String errorMessage = ApiErrorMapper.getErrorMessage(respObject);
                        callback.onError(errorMessage);
                    }
                } catch (Exception e) {
                    callback.onError(ApiErrorMapper.defaultErrorMessage);
                    e.printStackTrace();
                }
            }
        });
    }



    /**
     * Pairs fox id with mateId, both added as path segments in that order, so id 4 and mateId 9
     * give the segments 4/9. Swapping the arguments changes the request. The data object goes to
     * onResult unparsed.
     */
    public void mateWithFox(final RestrictionCallback callback, final String id, String mateId) {
        String url = "https://api.firefoxotc.com/v1/fox/mate/" + id + "/" + mateId;
        RequestBuilder requestBuilder = ApiClient.newRequest().url(url);
        requestBuilder.build().execute(new ResponseCallback() {
            @Override
            public void onError(HttpResponse response, Exception throwable, int statusCode) {
                final String errStr = AuthErrorHandler.handleUnauthorized(throwable);
                if (!errStr.isEmpty()) {
                    callback.onError(errStr);
                    return;
                }
                if (callback != null) {
                    callback.onError(ApiErrorMapper.defaultErrorMessage);
                }
            }

            @Override
            public void onResponse(String rawResponse, int statusCode) {
                try {
                    JSONObject respObject = new JSONObject(rawResponse);
                    if (respObject == null && callback != null) {
                        callback.onError(ApiErrorMapper.defaultErrorMessage);
                        return;
                    }

                    if (!respObject.has("success") && callback != null) {
                        callback.onError(ApiErrorMapper.defaultErrorMessage);
                        return;
                    }
                    if (Boolean.valueOf(respObject.getString("success")) == true) {
                        JSONObject dataObject = respObject.getJSONObject("data");
                        callback.onResult(dataObject);
                    } else {
                        String errorMessage = ApiErrorMapper.getErrorMessage(respObject);
                        callback.onError(errorMessage);
                    }
                } catch (Exception e) {
                    callback.onError(ApiErrorMapper.defaultErrorMessage);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Triggers a dig for the fox whose id is in the path. Unlike the other ActionCallback2
     * methods, success carries a formatted reward amount rather than an empty string.
     */
    public void digFox(final ActionCallback2 callback, String id) {
        String url = "https://api.firefoxotc.com/v1/fox/dig/" + id;
        RequestBuilder requestBuilder = ApiClient.newRequest().url(url);
        requestBuilder.build().execute(new ResponseCallback() {
            @Override
            public void onError(HttpResponse response, Exception throwable, int statusCode) {
                final String errStr = AuthErrorHandler.handleUnauthorized(throwable);
                if (!errStr.isEmpty()) {
                    callback.onError(errStr);
                    return;
                }
                if (callback != null) {
                    callback.onError(ApiErrorMapper.defaultErrorMessage);
                }
            }

            @Override
            public void onResponse(String rawResponse, int statusCode) {
                try {
                    JSONObject respObject = new JSONObject(rawResponse);
                    if (respObject == null && callback != null) {
                        callback.onError(ApiErrorMapper.defaultErrorMessage);
                        return;
                    }

                    if (!respObject.has("success") && callback != null) {
                        callback.onError(ApiErrorMapper.defaultErrorMessage);
                        return;
                    }
                    if (Boolean.valueOf(respObject.getString("success")) == true) {
                        JSONObject dataObject = respObject.getJSONObject("data");
                        // data must hold reward. If it is missing, getString throws here, and the
                        // default error is reported instead of onSuccess.
                        String reward = dataObject.getString("reward");
                        if (reward != null) {
                            // The reward is cut to six decimals, rounding toward negative
                            // infinity, and written without an exponent before Formatter sees it.
                            // For example, 1.23456789 becomes 1.234567, -0.0000005 becomes
                            // -0.000001, and 2E-7 becomes 0.000000.
                            callback.onSuccess(Formatter.formatAmount(new BigDecimal(reward).setScale(6, BigDecimal.ROUND_FLOOR).toPlainString()));
                        }
                    } else {
                        String errorMessage = ApiErrorMapper.getErrorMessage(respObject);
                        callback.onError(errorMessage);
                    }
                } catch (Exception e) {
                    callback.onError(ApiErrorMapper.defaultErrorMessage);
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Fetches one fox by Integer id, which is joined into the path. The data object goes to
     * onResult unparsed, and a caller can hand it to parseFox.
     */
    public void loadFoxDetail(final RestrictionCallback callback, Integer id) {
        String url = "https://api.firefoxotc.com/v1/fox/detail/" + id;
        RequestBuilder requestBuilder = ApiClient.newRequest().url(url);
        requestBuilder.build().execute(new ResponseCallback() {
            @Override
            public void onError(HttpResponse response, Exception throwable, int statusCode) {
                final String errStr = AuthErrorHandler.handleUnauthorized(throwable);
                if (!errStr.isEmpty()) {
                    callback.onError(errStr);
                    return;
                }
                if (callback != null) {
                    callback.onError(ApiErrorMapper.defaultErrorMessage);
                }
            }

            @Override
            public void onResponse(String rawResponse, int statusCode) {
                try {
                    JSONObject respObject = new JSONObject(rawResponse);
                    if (respObject == null && callback != null) {
                        callback.onError(ApiErrorMapper.defaultErrorMessage);
                        return;
                    }

                    if (!respObject.has("success") && callback != null) {
                        callback.onError(ApiErrorMapper.defaultErrorMessage);
                        return;
                    }

                    if (Boolean.valueOf(respObject.getString("success")) == true) {
                        JSONObject dataObject = respObject.getJSONObject("data");
                        // No keys inside data are checked here. Any object, even an empty one,
                        // counts as a successful detail response.
                        callback.onResult(dataObject);

                    } else {
                        String errorMessage = ApiErrorMapper.getErrorMessage(respObject);
                        callback.onError(errorMessage);
                    }
                } catch (Exception e) {
                    callback.onError(ApiErrorMapper.defaultErrorMessage);
                    e.printStackTrace();
                }
            }
        });

    }


    /**
     * Runs the lottery draw with no parameters and hands the data object to onResult without
     * reading any of its keys.
     */
    public void drawLottery(final RestrictionCallback callback) {
        String url = "https://api.firefoxotc.com/v1/fox/draw_lottery";
        RequestBuilder requestBuilder = ApiClient.newRequest().url(url);
        requestBuilder.build().execute(new ResponseCallback() {
            @Override
            public void onError(HttpResponse response, Exception throwable, int statusCode) {
                final String errStr = AuthErrorHandler.handleUnauthorized(throwable);
                if (!errStr.isEmpty()) {
                    callback.onError(errStr);
                    return;
                }
                if (callback != null) {
                    callback.onError(ApiErrorMapper.defaultErrorMessage);
                }
            }

            @Override
            public void onResponse(String rawResponse, int statusCode) {
                try {
                    JSONObject respObject = new JSONObject(rawResponse);
                    if (respObject == null && callback != null) {
                        callback.onError(ApiErrorMapper.defaultErrorMessage);
                        return;
                    }

                    if (!respObject.has("success") && callback != null) {
                        callback.onError(ApiErrorMapper.defaultErrorMessage);
                        return;
                    }

                    if (Boolean.valueOf(respObject.getString("success")) == true) {
                        JSONObject dataObject = respObject.getJSONObject("data");
                        callback.onResult(dataObject);

                    } else {
                        String errorMessage = ApiErrorMapper.getErrorMessage(respObject);
                        callback.onError(errorMessage);
                    }
                } catch (Exception e) {
                    callback.onError(ApiErrorMapper.defaultErrorMessage);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Loads one page of the dig log for the fox id. onList receives the raw list array.
     */
    public void loadDigLog(final RecordListCallback callback, String id, String offset, String limit) {
        String url = "https://api.firefoxotc.com/v1/fox/log/dig";
        RequestBuilder requestBuilder = ApiClient.newRequest().url(url);
        requestBuilder.addParam("id", id).addParam("offset", offset).addParam("limit", limit);
        requestBuilder.build().execute(new ResponseCallback() {
            @Override
            public void onError(HttpResponse response, Exception throwable, int statusCode) {
                final String errStr = AuthErrorHandler.handleUnauthorized(throwable);
                if (!errStr.isEmpty()) {
                    callback.onError(errStr);
                    return;
                }
                if (callback != null) {
                    callback.onError(ApiErrorMapper.defaultErrorMessage);
                }
            }

            @Override
            public void onResponse(String rawResponse, int statusCode) {
                try {
                    JSONObject respObject = new JSONObject(rawResponse);
                    if (respObject == null && callback != null) {
                        callback.onError(ApiErrorMapper.defaultErrorMessage);
                        return;
                    }

                    if (!respObject.has("success") && callback != null) {
                        callback.onError(ApiErrorMapper.defaultErrorMessage);
                        return;
                    }
                    if (Boolean.valueOf(respObject.getString("success")) == true) {
                        JSONObject dataObject = respObject.getJSONObject("data");
                        // If a success response has no data.list, it is reported as the default
                        // error through an explicit branch rather than an exception. The caller
                        // sees the same text either way.
                        if (dataObject.has("list")) {
                            JSONArray foxesObjects = dataObject.getJSONArray("list");
                            callback.onList(foxesObjects);
                        } else {
                            callback.onError(ApiErrorMapper.defaultErrorMessage);
                        }
                    } else {
                        String errorMessage = ApiErrorMapper.getErrorMessage(respObject);
                        callback.onError(errorMessage);
                    }


                } catch (Exception e) {
                    callback.onError(ApiErrorMapper.defaultErrorMessage);
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Loads one page of feed history for fox id. data.list is required without an explicit check:
     * if it is absent, getJSONArray throws into the catch. The array suits parseFeedRecords.
     */
    public void loadFeedLog(final RecordListCallback callback, String id, String offset, String limit) {
        String url = "https://api.firefoxotc.com/v1/fox/log/feed";
        RequestBuilder requestBuilder = ApiClient.newRequest().url(url);
        requestBuilder.addParam("id", id).addParam("offset", offset).addParam("limit", limit);
        requestBuilder.build().execute(new ResponseCallback() {
            @Override
            public void onError(HttpResponse response, Exception throwable, int statusCode) {
                final String errStr = AuthErrorHandler.handleUnauthorized(throwable);
                if (!errStr.isEmpty()) {
                    callback.onError(errStr);
                    return;
                }
                if (callback != null) {
                    callback.onError(ApiErrorMapper.defaultErrorMessage);
                }
            }

            @Override
            public void onResponse(String rawResponse, int statusCode) {
                try {
                    JSONObject respObject = new JSONObject(rawResponse);
                    if (respObject == null && callback != null) {
                        callback.onError(ApiErrorMapper.defaultErrorMessage);
                        return;
                    }

                    if (!respObject.has("success") && callback != null) {
                        callback.onError(ApiErrorMapper.defaultErrorMessage);
                        return;
                    }
                    if (Boolean.valueOf(respObject.getString("success")) == true) {
                        JSONObject dataObject = respObject.getJSONObject("data");
                        JSONArray foxesObjects = dataObject.getJSONArray("list");
                        callback.onList(foxesObjects);
                    } else {
                        String errorMessage = ApiErrorMapper.getErrorMessage(respObject);
                        callback.onError(errorMessage);
                    }

                } catch (Exception e) {
                    callback.onError(ApiErrorMapper.defaultErrorMessage);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Loads a page of the user's foxes for mating, sending only offset and limit. A total of zero
     * is turned into an error with the needToMakeFoxes string resource, so an empty page never
     * reaches onList.
     */
    public void loadMineMate(final RecordListCallback callback, String offset, String limit) {
        String url = "https://api.firefoxotc.com/v1/fox/mine_mate";
        RequestBuilder requestBuilder = ApiClient.newRequest().url(url);
        requestBuilder.addParam("offset", offset).addParam("limit", limit);
        requestBuilder.build().execute(new ResponseCallback() {
            @Override
            public void onError(HttpResponse response, Exception throwable, int statusCode) {
                final String errStr = AuthErrorHandler.handleUnauthorized(throwable);
                if (!errStr.isEmpty()) {
                    callback.onError(errStr);
                    return;
                }
                if (callback != null) {
                    callback.onError(ApiErrorMapper.defaultErrorMessage);
                }
            }

            @Override
            public void onResponse(String rawResponse, int statusCode) {
                try {
                    JSONObject respObject = new JSONObject(rawResponse);
                    if (respObject == null && callback != null) {
                        callback.onError(ApiErrorMapper.defaultErrorMessage);
                        return;
                    }
                    if (!respObject.has("success") && callback != null) {
                        callback.onError(ApiErrorMapper.defaultErrorMessage);
                        return;
                    }

                    if (Boolean.valueOf(respObject.getString("success")) == true) {
                        JSONObject dataObject = respObject.getJSONObject("data");
                        // This branch calls back only when data carries total. If total is absent,
                        // neither onList nor onError is called for this response.
                        if (dataObject.has("total")) {
                            if (dataObject.getInt("total") == 0) {
                                // The text is looked up in the application's resources, so it
                                // follows the device locale, unlike the fixed message strings used
                                // by the hide list methods.
                                callback.onError(OtcApplication.getInstance().getResources().getString(R.string.needToMakeFoxes));
                            } else {
                                // Once total is above zero, list must also be present, or
                                // getJSONArray throws and the default error is reported.
                                JSONArray foxesObjects = dataObject.getJSONArray("list");
                                callback.onList(foxesObjects);
                            }
                        }
                    } else {
                        String errorMessage = ApiErrorMapper.getErrorMessage(respObject);
                        callback.onError(errorMessage);
                    }
                } catch (Exception e) {
                    callback.onError(ApiErrorMapper.defaultErrorMessage);
                    e.printStackTrace();
                }
            }
        });
    }




    /**
     * Marks the entry with this id as paid. The id is a path segment, there are no parameters, and
     * a success gives onSuccess an empty string.
     */
    public void markPaid(final ActionCallback2 callback, String id) {
        String url = "https://api.firefoxotc.com/v1/fox/mark_paid/" + id;
        RequestBuilder requestBuilder = ApiClient.newRequest().url(url);
        requestBuilder.build().execute(new ResponseCallback() {
            @Override
            public void onError(HttpResponse response, Exception throwable, int statusCode) {
                String errStr = AuthErrorHandler.handleUnauthorized(throwable);
                if (!errStr.isEmpty()) {
                    callback.onError(errStr);
                    return;
                }
                if (callback != null) {
                    callback.onError(ApiErrorMapper.defaultErrorMessage);
                }
            }

            @Override
            public void onResponse(String rawResponse, int statusCode) {
                try {
                    JSONObject respObject = new JSONObject(rawResponse);
                    if (respObject == null && callback != null) {
                        callback.onError(ApiErrorMapper.defaultErrorMessage);
                        return;
                    }

                    if (!respObject.has("success") && callback != null) {
                        callback.onError(ApiErrorMapper.defaultErrorMessage);
                        return;
                    }
                    if (Boolean.valueOf(respObject.getString("success")) == true) {
                        callback.onSuccess("");
                    } else {
                        String errorMessage = ApiErrorMapper.getErrorMessage(respObject);
                        callback.onError(errorMessage);
                    }
                } catch (Exception e) {
                    callback.onError(ApiErrorMapper.defaultErrorMessage);
                    e.printStackTrace();
                }
            }
        });
    }



    /**
     * Loads a page of trade records filtered by sell_type. data.list goes to onList without a
     * total, and parseTrades can turn it into Transaction objects.
     */
    public void loadTradeList(final RecordListCallback callback, String sellType, String offset, String limit) {
        String url = "https://api.firefoxotc.com/v1/fox/trade/list";
        RequestBuilder requestBuilder = ApiClient.newRequest().url(url);
        requestBuilder.addParam("sell_type", sellType).addParam("offset", offset).addParam("limit", limit);
        requestBuilder.build().execute(new ResponseCallback() {
            @Override
            public void onError(HttpResponse response, Exception throwable, int statusCode) {
                final String errStr = AuthErrorHandler.handleUnauthorized(throwable);
                if (!errStr.isEmpty()) {
                    callback.onError(errStr);
                    return;
                }
                if (callback != null) {
                    callback.onError(ApiErrorMapper.defaultErrorMessage);
                }
            }

            @Override
            public void onResponse(String rawResponse, int statusCode) {
                try {
                    JSONObject respObject = new JSONObject(rawResponse);
                    if (respObject == null && callback != null) {
                        callback.onError(ApiErrorMapper.defaultErrorMessage);
                        return;
                    }
                    if (!respObject.has("success") && callback != null) {
                        callback.onError(ApiErrorMapper.defaultErrorMessage);
                        return;
                    }

                    if (Boolean.valueOf(respObject.getString("success")) == true) {
                        JSONObject dataObject = respObject.getJSONObject("data");
                        JSONArray transactionObjects = dataObject.getJSONArray("list");
                        callback.onList(transactionObjects);
                    } else {
                        String errorMessage = ApiErrorMapper.getErrorMessage(respObject);
                        callback.onError(errorMessage);
                    }
                } catch (Exception e) {
                    callback.onError(ApiErrorMapper.defaultErrorMessage);
                    e.printStackTrace();
                }
            }
        });
    }

    //交易记录
    public ArrayList<Transaction> parseTrades(JSONArray transactionObjects) throws Exception {
        // Converts each trade element into a Transaction in array order. A null or empty array
        // gives an empty list, and any bad element aborts the whole conversion.
        ArrayList<Transaction> transactions = new ArrayList<Transaction>();
        if (transactionObjects == null || transactionObjects.length() == 0) {
            return transactions;
        }
        for (int i = 0; i < transactionObjects.length(); i++) {
            Transaction transaction = new Transaction();
            JSONObject foxObject = transactionObjects.getJSONObject(i);
            if (foxObject.has("id")) {
                transaction.setId(foxObject.getInt("id"));
            }
            if (foxObject.has("sell_fire_fox_id")) {
                transaction.setSellFireFoxId(foxObject.getInt("sell_fire_fox_id"));
            }
            if (foxObject.has("buy_mate_id")) {
                transaction.setBuyMateId(foxObject.getInt("buy_mate_id"));
            }
            if (foxObject.has("is_buy")) {
                // is_buy goes through getBoolean, so true, false and their text forms in any
                // letter case are accepted, and any other value throws.
                transaction.setBuy(foxObject.getBoolean("is_buy"));
            }
            if (foxObject.has("price")) {
                // price keeps its exact decimal form through BigDecimal, the same as in parseFoxes
                // and parseOrders.
                transaction.setPrice(new BigDecimal(foxObject.getString("price")));
            }
            if (foxObject.has("created")) {
                // created, updated and deadline are read with getInt, so these long fields only
                // ever hold values within int range.
                transaction.setCreated(foxObject.getInt("created"));
            }
            if (foxObject.has("updated")) {
                transaction.setUpdated(foxObject.getInt("updated"));
            }
            if (foxObject.has("type")) {
                // type and status stay as plain strings here. parseOrders and the fox parsers map
                // status to enums, which throw on unknown names, but any status text is accepted
                // here.
                transaction.setType(foxObject.getString("type"));
            }
            if (foxObject.has("status")) {
                transaction.setStatus(foxObject.getString("status"));
            }
            if (foxObject.has("deadline")) {
                transaction.setDeadline(foxObject.getInt("deadline"));
            }
            if (foxObject.has("from")) {
                // from and to are kept as text, with no checking of their format in this method.
                transaction.setFrom(foxObject.getString("from"));
            }
            if (foxObject.has("to")) {
                transaction.setTo(foxObject.getString("to"));
            }
            if (foxObject.has("txid")) {
                transaction.setTxid(foxObject.getString("txid"));
            }
            transactions.add(transaction);
        }

        return transactions;
    }


    //==============================Dan pool==========================================================================


    public void loadMineDan(final PagedCallback callback, String order, String offset, String limit) {
        String url = "https://api.firefoxotc.com/v1/fox/mine_dan";
        RequestBuilder requestBuilder = ApiClient.newRequest().url(url);
        requestBuilder.addParam("order", order).addParam("offset", offset).addParam("limit", limit);
        requestBuilder.build().execute(new ResponseCallback() {
            @Override
            public void onError(HttpResponse response, Exception throwable, int statusCode) {
                String errStr = AuthErrorHandler.handleUnauthorized(throwable);
                if (!errStr.isEmpty()) {
                    callback.onError(errStr);
                    return;
                }
                if (callback != null) {
                    callback.onError(ApiErrorMapper.defaultErrorMessage);
                }
            }

            @Override
            public void onResponse(String rawResponse, int statusCode) {
                try {
                    JSONObject respObject = new JSONObject(rawResponse);
                    if (respObject == null && callback != null) {
                        callback.onError(ApiErrorMapper.defaultErrorMessage);
                        return;
                    }

                    if (!respObject.has("success") && callback != null) {
                        callback.onError(ApiErrorMapper.defaultErrorMessage);
                        return;
                    }

                    if (Boolean.valueOf(respObject.getString("success")) == true) {
                        JSONObject dataObject = respObject.getJSONObject("data");
                        JSONArray foxesObjects = dataObject.getJSONArray("list");
                        // Both list and total are required, as in the fox listings. Either one
                        // missing means the default error instead of a page.
                        callback.onList(foxesObjects, dataObject.getInt("total"));
                    } else {
                        String errorMessage = ApiErrorMapper.getErrorMessage(respObject);
                        callback.onError(errorMessage);
                    }
                } catch (Exception e) {
                    callback.onError(ApiErrorMapper.defaultErrorMessage);
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Sends several ids in one request as a single comma-joined ids parameter: ["3","7","9"]
     * becomes 3,7,9, and an empty list becomes the empty string.
     */
    public void huaDan(final ActionCallback callback, ArrayList<String> ids) {
        RequestBuilder requestBuilder = ApiClient.newRequest().url("https://api.firefoxotc.com/v1/fox/hua_dan");
        requestBuilder.addParam("ids", StringUtils.join(ids, ","));
        requestBuilder.build().execute(new ResponseCallback() {
            @Override
            public void onError(HttpResponse response, Exception throwable, int statusCode) {
                final String errStr = AuthErrorHandler.handleUnauthorized(throwable);
                if (!errStr.isEmpty()) {
                    callback.onError(errStr);
                    return;
                }
                if (callback != null) {
                    callback.onError(ApiErrorMapper.defaultErrorMessage);
                }
            }

            @Override
            public void onResponse(String rawResponse, int statusCode) {
                try {
                    JSONObject respObject = new JSONObject(rawResponse);
                    if (respObject == null && callback != null) {
                        callback.onError(ApiErrorMapper.defaultErrorMessage);
                        return;
                    }

                    if (!respObject.has("success") && callback != null) {
                        callback.onError(ApiErrorMapper.defaultErrorMessage);
                        return;
                    }

                    if (Boolean.valueOf(respObject.getString("success")) == true) {
                        // Success carries no value. ActionCallback.onSuccess takes no argument, so
                        // nothing from data is passed on.
                        callback.onSuccess();
                    } else {
                        String errorMessage = ApiErrorMapper.getErrorMessage(respObject);
                        callback.onError(errorMessage);
                    }
                } catch (Exception e) {
                    callback.onError(ApiErrorMapper.defaultErrorMessage);
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Feeds qty to fox id. Both go as the caller's text. Success calls the no-argument onSuccess,
     * and any data in the response is not read.
     */
    public void feedDan(final ActionCallback callback, String id, String qty) {
        String url = "https://api.firefoxotc.com/v1/fox/feed_dan";
        RequestBuilder requestBuilder = ApiClient.newRequest().url(url);
        requestBuilder.addParam("id", id).addParam("qty", qty);
        requestBuilder.build().execute(new ResponseCallback() {
            @Override
            public void onError(HttpResponse response, Exception throwable, int statusCode) {
                final String errStr = AuthErrorHandler.handleUnauthorized(throwable);
                if (!errStr.isEmpty()) {
                    callback.onError(errStr);
                    return;
                }
                if (callback != null) {
                    callback.onError(ApiErrorMapper.defaultErrorMessage);
                }
            }

            @Override
            public void onResponse(String rawResponse, int statusCode) {
                try {
                    JSONObject respObject = new JSONObject(rawResponse);
                    if (respObject == null && callback != null) {
                        callback.onError(ApiErrorMapper.defaultErrorMessage);
                        return;
                    }

                    if (!respObject.has("success") && callback != null) {
                        callback.onError(ApiErrorMapper.defaultErrorMessage);
                        return;
                    }
                    if (Boolean.valueOf(respObject.getString("success")) == true) {
                        callback.onSuccess();
                    } else {
                        String errorMessage = ApiErrorMapper.getErrorMessage(respObject);
                        callback.onError(errorMessage);
                    }
                } catch (Exception e) {
                    callback.onError(ApiErrorMapper.defaultErrorMessage);
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Loads one page of the dan log for fox id. A success without data.list is reported as the
     * default error through an explicit branch, the same as loadDigLog.
     */
    public void loadDanLog(final RecordListCallback callback, String id, String offset, String limit) {
        String url = "https://api.firefoxotc.com/v1/fox/log/dan";
        RequestBuilder requestBuilder = ApiClient.newRequest().url(url);
        requestBuilder.addParam("id", id).addParam("offset", offset).addParam("limit", limit);
        requestBuilder.build().execute(new ResponseCallback() {
            @Override
            public void onError(HttpResponse response, Exception throwable, int statusCode) {
                final String errStr = AuthErrorHandler.handleUnauthorized(throwable);
                if (!errStr.isEmpty()) {
                    callback.onError(errStr);
                    return;
                }
                if (callback != null) {
                    callback.onError(ApiErrorMapper.defaultErrorMessage);
                }
            }

            @Override
            public void onResponse(String rawResponse, int statusCode) {
                try {
                    JSONObject respObject = new JSONObject(rawResponse);
                    if (respObject == null && callback != null) {
                        callback.onError(ApiErrorMapper.defaultErrorMessage);
                        return;
                    }
                    if (!respObject.has("success") && callback != null) {
                        callback.onError(ApiErrorMapper.defaultErrorMessage);
                        return;
                    }

                    if (Boolean.valueOf(respObject.getString("success")) == true) {
                        JSONObject dataObject = respObject.getJSONObject("data");
                        if (dataObject.has("list")) {
                            JSONArray recordObjects = dataObject.getJSONArray("list");
                            callback.onList(recordObjects);
                        } else {
                            callback.onError(ApiErrorMapper.defaultErrorMessage);
                        }
                    } else {
                        String errorMessage = ApiErrorMapper.getErrorMessage(respObject);
                        callback.onError(errorMessage);
                    }
                } catch (Exception e) {
                    callback.onError(ApiErrorMapper.defaultErrorMessage);
                    e.printStackTrace();
                }
            }
        });
    }


//===============================================================================================================


    public void placeMarketOrder(final ActionCallback callback, String symbol, String quantity, String isBuy, String password) {
        String url = "https://api.firefoxotc.com/v1/exchange/market_order";
        RequestBuilder requestBuilder = ApiClient.newRequest().url(url);
        requestBuilder.addParam("symbol", symbol).addParam("quantity", quantity).addParam("is_buy", isBuy).addParam("password", password);
        requestBuilder.build().execute(new ResponseCallback() {
            @Override
            public void onError(HttpResponse response, Exception throwable, int statusCode) {
                final String errStr = AuthErrorHandler.handleUnauthorized(throwable);
                if (!errStr.isEmpty()) {
                    callback.onError(errStr);
                    return;
                }
                if (callback != null) {
                    callback.onError(ApiErrorMapper.defaultErrorMessage);
                }
            }

            @Override
            public void onResponse(String rawResponse, int statusCode) {
                try {
                    JSONObject respObject = new JSONObject(rawResponse);
                    if (respObject == null && callback != null) {
                        callback.onError(ApiErrorMapper.defaultErrorMessage);
                        return;
                    }

                    if (!respObject.has("success") && callback != null) {
                        callback.onError(ApiErrorMapper.defaultErrorMessage);
                        return;
                    }

                    if (Boolean.valueOf(respObject.getString("success")) == true) {
                        // The order's id or fill details are not read from the response. A caller
                        // that needs them has to query loadMyOrders afterwards.
                        callback.onSuccess();
                    } else {
                        String errorMessage = ApiErrorMapper.getErrorMessage(respObject);
                        callback.onError(errorMessage);
                    }
                } catch (Exception e) {
                    callback.onError(ApiErrorMapper.defaultErrorMessage);
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * The signature takes price before isBuy, but the request adds is_buy before price. Parameters
     * are named, so only the Java argument order matters to callers: placeLimitOrder(cb, sym, "2",
     * "0.5", "true", pw) sends quantity 2, price 0.5 and is_buy true.
     */
    public void placeLimitOrder(final ActionCallback callback, String symbol, String quantity, String price, String isBuy, String password) {
        String url = "https://api.firefoxotc.com/v1/exchange/limit_order";
        RequestBuilder requestBuilder = ApiClient.newRequest().url(url);
        requestBuilder.addParam("symbol", symbol).addParam("quantity", quantity).addParam("is_buy", isBuy).addParam("price", price).addParam("password", password);
        requestBuilder.build().execute(new ResponseCallback() {
            @Override
            public void onError(HttpResponse response, Exception throwable, int statusCode) {
                final String errStr = AuthErrorHandler.handleUnauthorized(throwable);
                if (!errStr.isEmpty()) {
                    callback.onError(errStr);
                    return;
                }
                if (callback != null) {
                    callback.onError(ApiErrorMapper.defaultErrorMessage);
                }
            }

            @Override
            public void onResponse(String rawResponse, int statusCode) {
                try {
                    JSONObject respObject = new JSONObject(rawResponse);
                    if (respObject == null && callback != null) {
                        callback.onError(ApiErrorMapper.defaultErrorMessage);
                        return;
                    }

                    if (!respObject.has("success") && callback != null) {
                        callback.onError(ApiErrorMapper.defaultErrorMessage);
                        return;
                    }

                    if (Boolean.valueOf(respObject.getString("success")) == true) {
                        callback.onSuccess();
                    } else {
                        String errorMessage = ApiErrorMapper.getErrorMessage(respObject);
                        callback.onError(errorMessage);
                    }
                } catch (Exception e) {
                    callback.onError(ApiErrorMapper.defaultErrorMessage);
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Fetches the order book for symbol, limited by depth, and returns the data.depths object
     * through onResult. If depths is missing, the default error is reported.
     */
    public void loadDepth(final RestrictionCallback callback, String symbol, String depth) {
        String url = "https://api.firefoxotc.com/v1/exchange/depth";
        RequestBuilder requestBuilder = ApiClient.newRequest().url(url);
        requestBuilder.addParam("symbol", symbol).addParam("depth", depth);
        requestBuilder.build().execute(new ResponseCallback() {
            @Override
            public void onError(HttpResponse response, Exception throwable, int statusCode) {
                final String errStr = AuthErrorHandler.handleUnauthorized(throwable);
                if (!errStr.isEmpty()) {
                    callback.onError(errStr);
                    return;
                }
                if (callback != null) {
                    callback.onError(ApiErrorMapper.defaultErrorMessage);
                }
            }

            @Override
            public void onResponse(String rawResponse, int statusCode) {
                try {
                    JSONObject respObject = new JSONObject(rawResponse);
                    if (respObject == null && callback != null) {
                        callback.onError(ApiErrorMapper.defaultErrorMessage);
                        return;
                    }
                    if (!respObject.has("success") && callback != null) {
                        callback.onError(ApiErrorMapper.defaultErrorMessage);
                        return;
                    }
                    if (Boolean.valueOf(respObject.getString("success")) == true) {
                        JSONObject dataObject = respObject.getJSONObject("data");
                        if (dataObject.has("depths")) {
                            JSONObject depthObject = dataObject.getJSONObject("depths");
                            // Only the depths object is passed on; any other keys in data are
                            // dropped here.
                            callback.onResult(depthObject);
                        } else {
                            callback.onError(ApiErrorMapper.defaultErrorMessage);
                        }
                    } else {
                        String errorMessage = ApiErrorMapper.getErrorMessage(respObject);
                        callback.onError(errorMessage);
                    }
                } catch (Exception e) {
                    callback.onError(ApiErrorMapper.defaultErrorMessage);
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Loads a page of the user's orders on symbol, filtered by status. The array is under
     * data.orders here, not data.list, and data.total is still required.
     */
    public void loadMyOrders(final PagedCallback callback, String symbol, String status, String offset, String limit) {

        String url = "https://api.firefoxotc.com/v1/exchange/my_order";
        RequestBuilder requestBuilder = ApiClient.newRequest().url(url);
        requestBuilder.addParam("symbol", symbol).addParam("status", status).addParam("offset", offset).addParam("limit", limit);
        requestBuilder.build().execute(new ResponseCallback() {
            @Override
            public void onError(HttpResponse response, Exception throwable, int statusCode) {
                final String errStr = AuthErrorHandler.handleUnauthorized(throwable);
                if (!errStr.isEmpty()) {
                    callback.onError(errStr);
                    return;
                }
                if (callback != null) {
                    callback.onError(ApiErrorMapper.defaultErrorMessage);
                }
            }

            @Override
            public void onResponse(String rawResponse, int statusCode) {
                try {
                    JSONObject respObject = new JSONObject(rawResponse);
                    if (respObject == null && callback != null) {
                        callback.onError(ApiErrorMapper.defaultErrorMessage);
                        return;
                    }
                    if (!respObject.has("success") && callback != null) {
                        callback.onError(ApiErrorMapper.defaultErrorMessage);
                        return;
                    }
                    if (Boolean.valueOf(respObject.getString("success")) == true) {
                        JSONObject dataObject = respObject.getJSONObject("data");
                        if (dataObject.has("orders")) {

                            JSONArray ordersObject = dataObject.getJSONArray("orders");
                            // If orders is present but total is missing, getInt throws, and the
                            // default error is reported instead of a page.
                            callback.onList(ordersObject, dataObject.getInt("total"));
                        } else {
                            callback.onError(ApiErrorMapper.defaultErrorMessage);
                        }
                    } else {
                        String errorMessage = ApiErrorMapper.getErrorMessage(respObject);
                        callback.onError(errorMessage);
                    }
                } catch (Exception e) {
                    callback.onError(ApiErrorMapper.defaultErrorMessage);
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Maps order entries to Order objects in array order. A null or empty array gives an empty
     * list, and an unknown status name aborts the whole list.
     */
    public ArrayList<Order> parseOrders(JSONArray orderObjects) throws Exception {
        ArrayList<Order> orders = new ArrayList<Order>();
        if (orderObjects == null || orderObjects.length() == 0) {
            return orders;
        }
        for (int i = 0; i < orderObjects.length(); i++) {
            Order order = new Order();
            JSONObject orderObject = orderObjects.getJSONObject(i);

            if (orderObject.has("id")) {
                order.setId(orderObject.getInt("id"));
            }
            if (orderObject.has("order_type")) {
                order.setOrderType(orderObject.getString("order_type"));
            }
            if (orderObject.has("limit_qty")) {
                order.setLimitQty(new BigDecimal(orderObject.getString("limit_qty")));
            }
            if (orderObject.has("price")) {
                order.setPrice(new BigDecimal(orderObject.getString("price")));
            }
            if (orderObject.has("limit_amount")) {
                order.setLimitAmount(new BigDecimal(orderObject.getString("limit_amount")));
            }
            if (orderObject.has("created")) {
                // created and updated are read with getLong, so values beyond int range are kept
                // whole, unlike parseTrades.
                order.setCreated(orderObject.getLong("created"));
            }
            if (orderObject.has("updated")) {
                order.setUpdated(orderObject.getLong("updated"));
            }
            if (orderObject.has("status")) {
                // OrderStatus.valueOf needs the exact constant name, so a status in a new form or
                // different letter case throws IllegalArgumentException.
                order.setStatus(OrderStatus.valueOf(orderObject.getString("status")));
            }
            // The server keys are excuted_qty and excuted_amount as written here. They fill the
            // executed fields, and if the server used a different key name those fields would stay
            // unset with no error.
            if (orderObject.has("excuted_qty")) {
                order.setExecutedQty(new BigDecimal(orderObject.getString("excuted_qty")));
            }
            if (orderObject.has("excuted_amount")) {
                order.setExecutedAmount(new BigDecimal(orderObject.getString("excuted_amount")));
            }
            orders.add(order);
        }

        return orders;
    }


    /**
     * Cancels order id on symbol. Both are sent as named parameters, and success calls onSuccess
     * with no argument.
     */
    public void cancelOrder(final ActionCallback callback, String symbol, String id) {
        String url = "https://api.firefoxotc.com/v1/exchange/cancel_order";
        RequestBuilder requestBuilder = ApiClient.newRequest().url(url);
        requestBuilder.addParam("symbol", symbol).addParam("id", id);
        requestBuilder.build().execute(new ResponseCallback() {
            @Override
            public void onError(HttpResponse response, Exception throwable, int statusCode) {
                final String errStr = AuthErrorHandler.handleUnauthorized(throwable);
                if (!errStr.isEmpty()) {
                    callback.onError(errStr);
                    return;
                }
                if (callback != null) {
                    callback.onError(ApiErrorMapper.defaultErrorMessage);
                }
            }

            @Override
            public void onResponse(String rawResponse, int statusCode) {
                try {
                    JSONObject respObject = new JSONObject(rawResponse);
                    if (respObject == null && callback != null) {
                        callback.onError(ApiErrorMapper.defaultErrorMessage);
                        return;
                    }

                    if (!respObject.has("success") && callback != null) {
                        callback.onError(ApiErrorMapper.defaultErrorMessage);
                        return;
                    }

                    if (Boolean.valueOf(respObject.getString("success")) == true) {
                        callback.onSuccess();
                    } else {
                        String errorMessage = ApiErrorMapper.getErrorMessage(respObject);
                        callback.onError(errorMessage);
                    }
                } catch (Exception e) {
                    callback.onError(ApiErrorMapper.defaultErrorMessage);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * generation comes before id in the path, so generation 2 and id 15 give the segments 2/15.
     * The data object is handed to onResult unparsed.
     */
    public void balanceMate(final RestrictionCallback callback, String generation, String id) {
        String url = "https://api.firefoxotc.com/v1/fox/balance_mate/" + generation + "/" + id;
        RequestBuilder requestBuilder = ApiClient.newRequest().url(url);
        requestBuilder.build().execute(new ResponseCallback() {
            @Override
            public void onError(HttpResponse response, Exception throwable, int statusCode) {
                final String errStr = AuthErrorHandler.handleUnauthorized(throwable);
                if (!errStr.isEmpty()) {
                    callback.onError(errStr);
                    return;
                }
                if (callback != null) {
                    callback.onError(ApiErrorMapper.defaultErrorMessage);
                }
            }

            @Override
            public void onResponse(String rawResponse, int statusCode) {
                try {
                    JSONObject respObject = new JSONObject(rawResponse);
                    if (respObject == null && callback != null) {
                        callback.onError(ApiErrorMapper.defaultErrorMessage);
                        return;
                    }

                    if (!respObject.has("success") && callback != null) {
                        callback.onError(ApiErrorMapper.defaultErrorMessage);
                        return;
                    }

                    if (Boolean.valueOf(respObject.getString("success")) == true) {
                        JSONObject dataObject = respObject.getJSONObject("data");
                        callback.onResult(dataObject);
                    } else {
                        String errorMessage = ApiErrorMapper.getErrorMessage(respObject);
                        callback.onError(errorMessage);
                    }

                } catch (Exception e) {
                    callback.onError(ApiErrorMapper.defaultErrorMessage);
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Uses the same flow as buyFox: id is a path segment and the data object goes to onResult. The
     * two methods differ only in the endpoint they call.
     */
    public void balanceBuy(final RestrictionCallback callback, String id) {
        String url = "https://api.firefoxotc.com/v1/fox/balance_buy/" + id;
        RequestBuilder requestBuilder = ApiClient.newRequest().url(url);
        requestBuilder.build().execute(new ResponseCallback() {
            @Override
            public void onError(HttpResponse response, Exception throwable, int statusCode) {
                final String errStr = AuthErrorHandler.handleUnauthorized(throwable);
                if (!errStr.isEmpty()) {
                    callback.onError(errStr);
                    return;
                }
                if (callback != null) {
                    callback.onError(ApiErrorMapper.defaultErrorMessage);
                }
            }

            @Override
            public void onResponse(String rawResponse, int statusCode) {
                try {
                    JSONObject respObject = new JSONObject(rawResponse);
                    if (respObject == null && callback != null) {
                        callback.onError(ApiErrorMapper.defaultErrorMessage);
                        return;
                    }

                    if (!respObject.has("success") && callback != null) {
                        callback.onError(ApiErrorMapper.defaultErrorMessage);
                        return;
                    }

                    if (Boolean.valueOf(respObject.getString("success")) == true) {
                        JSONObject dataObject = respObject.getJSONObject("data");
                        callback.onResult(dataObject);
                    } else {
                        String errorMessage = ApiErrorMapper.getErrorMessage(respObject);
                        callback.onError(errorMessage);
                    }

                } catch (Exception e) {
                    callback.onError(ApiErrorMapper.defaultErrorMessage);
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Sends qty and id as named parameters. Success gives the no-argument onSuccess and reads
     * nothing further from the response.
     */
    public void balanceFeed(final ActionCallback callback, String id, String qty) {

        String url = "https://api.firefoxotc.com/v1/fox/balance_feed";
        RequestBuilder requestBuilder = ApiClient.newRequest().url(url);
        requestBuilder.addParam("qty", qty).addParam("id", id);
        requestBuilder.build().execute(new ResponseCallback() {
            @Override
            public void onError(HttpResponse response, Exception throwable, int statusCode) {
                final String errStr = AuthErrorHandler.handleUnauthorized(throwable);
                if (!errStr.isEmpty()) {
                    callback.onError(errStr);
                    return;
                }
                if (callback != null) {
                    callback.onError(ApiErrorMapper.defaultErrorMessage);
                }
            }

            @Override
            public void onResponse(String rawResponse, int statusCode) {
                try {
                    JSONObject respObject = new JSONObject(rawResponse);
                    if (respObject == null && callback != null) {
                        callback.onError(ApiErrorMapper.defaultErrorMessage);
                        return;
                    }

                    if (!respObject.has("success") && callback != null) {
                        callback.onError(ApiErrorMapper.defaultErrorMessage);
                        return;
                    }

                    if (Boolean.valueOf(respObject.getString("success")) == true) {
                        callback.onSuccess();
                    } else {
                        String errorMessage = ApiErrorMapper.getErrorMessage(respObject);
                        callback.onError(errorMessage);
                    }
                } catch (Exception e) {
                    callback.onError(ApiErrorMapper.defaultErrorMessage);
                    e.printStackTrace();
                }
            }
        });
    }



    /**
     * Fetches the hide state with no parameters. The data object goes to onResult, and a caller
     * can pass it to parseHide, which reads hide_id, status, bet_list and related keys.
     */
    public void loadHideInfo(final RestrictionCallback callback) {
        String url = "https://api.firefoxotc.com/v1/fox/hide_info";
        RequestBuilder requestBuilder = ApiClient.newRequest().url(url);
        requestBuilder.build().execute(new ResponseCallback() {
            @Override
            public void onError(HttpResponse response, Exception throwable, int statusCode) {
                final String errStr = AuthErrorHandler.handleUnauthorized(throwable);
                if (!errStr.isEmpty()) {
                    callback.onError(errStr);
                    return;
                }
                if (callback != null) {
                    callback.onError(ApiErrorMapper.defaultErrorMessage);
                }
            }

            @Override
            public void onResponse(String rawResponse, int statusCode) {
                try {
                    JSONObject respObject = new JSONObject(rawResponse);
                    if (respObject == null && callback != null) {
                        callback.onError(ApiErrorMapper.defaultErrorMessage);
                        return;
                    }

                    if (!respObject.has("success") && callback != null) {
                        callback.onError(ApiErrorMapper.defaultErrorMessage);
                        return;
                    }

                    if (Boolean.valueOf(respObject.getString("success")) == true) {
                        JSONObject dataObject = respObject.getJSONObject("data");
                        callback.onResult(dataObject);
                    } else {
                        String errorMessage = ApiErrorMapper.getErrorMessage(respObject);
                        callback.onError(errorMessage);
                    }
                } catch (Exception e) {
                    callback.onError(ApiErrorMapper.defaultErrorMessage);
                    e.printStackTrace();
                }
            }
        });
    }


    //=============================Raid==================================================================================================

    public Raid parseHide(JSONObject contentObject) throws Exception {
        Raid hide = new Raid();
        if (contentObject.has("hide_id")) {
            hide.setHideId(contentObject.getInt("hide_id"));
        }
        if (contentObject.has("is_banker")) {
            // is_banker uses getBoolean, so only true, false or their text forms are accepted;
            // anything else aborts the parse.
            hide.setBanker(contentObject.getBoolean("is_banker"));
        }
        if (contentObject.has("hide_fire_fox_id")) {
            hide.setHideFireFoxId(contentObject.getInt("hide_fire_fox_id"));
        }
        if (contentObject.has("hide_dan_qty")) {
            hide.setHideDanQty(contentObject.getInt("hide_dan_qty"));
        }
        if (contentObject.has("created")) {
            hide.setCreated(contentObject.getInt("created"));
        }
        if (contentObject.has("deadline")) {
            hide.setDeadline(contentObject.getInt("deadline"));
        }
        if (contentObject.has("status")) {
            // An unknown status name throws IllegalArgumentException, and the caller gets no Raid.
            hide.setStatus(RaidState.valueOf(contentObject.getString("status")));
        }
        if (contentObject.has("bet_dan_qty")) {
            hide.setBetDanQty(contentObject.getInt("bet_dan_qty"));
        }
        if (contentObject.has("max_bet_dan_qty")) {
            hide.setMaxBetDanQty(contentObject.getInt("max_bet_dan_qty"));
        }
        if (contentObject.has("updated")) {
            hide.setUpdated(contentObject.getInt("updated"));
        }
        if (contentObject.has("hash")) {
            hide.setHash(contentObject.getString("hash"));
        }
        if (contentObject.has("random")) {
            hide.setRandom(contentObject.getString("random"));
        }

        if (contentObject.has("bet_list")) {
            JSONArray betListObject = contentObject.getJSONArray("bet_list");
            ArrayList<Trait> betlist = new ArrayList<Trait>();
            for (int j = 0; j < betListObject.length(); j++) {
                // each entry is a bracketed, comma-separated triple
                String bet = betListObject.get(j).toString().replaceAll("\"", "");
                // For the entry ["12",3,"ab"], toString gives ["12",3,"ab"], removing quotes
                // leaves [12,3,ab], and dropping the first and last characters leaves 12,3,ab,
                // which split turns into 12, 3 and ab. Fewer than three parts throws
                // ArrayIndexOutOfBoundsException, and any parts after the third are dropped.
                String[] bettt = bet.substring(1, bet.length() - 1).split(",");
                Trait betT = new Trait();
                betT.setFirstValue(bettt[0]);
                betT.setSecondValue(bettt[1]);
                betT.setThirdValue(bettt[2]);
                betlist.add(betT);

            }
            hide.setBetList(betlist);
        }
        return hide;
    }

    /**
     * Loads a page of the user's hides. offset and limit are ints turned into text, so 0 and 20
     * are sent as "0" and "20". The list goes to onList unparsed.
     */
    public void loadMineHide(final RecordListCallback callback, int offset, int limit) {
        String url = "https://api.firefoxotc.com/v1/fox/mine_hide";
        RequestBuilder requestBuilder = ApiClient.newRequest().url(url);
        requestBuilder.addParam("offset", "" + offset).addParam("limit", "" + limit);
        requestBuilder.build().execute(new ResponseCallback() {
            @Override
            public void onError(HttpResponse response, Exception throwable, int statusCode) {
                final String errStr = AuthErrorHandler.handleUnauthorized(throwable);
                if (!errStr.isEmpty()) {
                    callback.onError(errStr);
                    return;
                }
                if (callback != null) {
                    callback.onError(ApiErrorMapper.defaultErrorMessage);
                }
            }

            @Override
            public void onResponse(String rawResponse, int statusCode) {
                try {
                    JSONObject respObject = new JSONObject(rawResponse);
                    if (respObject == null && callback != null) {
                        callback.onError(ApiErrorMapper.defaultErrorMessage);
                        return;
                    }

                    if (!respObject.has("success") && callback != null) {
                        callback.onError(ApiErrorMapper.defaultErrorMessage);
                        return;
                    }

                    if (Boolean.valueOf(respObject.getString("success")) == true) {
                        JSONObject dataObject = respObject.getJSONObject("data");
                        if (dataObject.has("list")) {
                            JSONArray recordObjects = dataObject.getJSONArray("list");
                            callback.onList(recordObjects);
                        } else {
                            // This fixed text is passed to onError as is, without resources or
                            // ApiErrorMapper, so it does not follow the device locale.
                            callback.onError("您没有可以参与寻狐的狐狸");
                        }
                    } else {
                        String errorMessage = ApiErrorMapper.getErrorMessage(respObject);
                        callback.onError(errorMessage);
                    }

                } catch (Exception e) {
                    callback.onError(ApiErrorMapper.defaultErrorMessage);
                    e.printStackTrace();
                }
            }
        });
    }

    //Raid
    public void robHide(final ActionCallback callback, String foxId, String danQty) {

        String url = "https://api.firefoxotc.com/v1/fox/rob_hide";
        RequestBuilder requestBuilder = ApiClient.newRequest().url(url);
        requestBuilder.addParam("fire_fox_id", foxId).addParam("dan_qty", danQty);
        requestBuilder.build().execute(new ResponseCallback() {
            @Override
            public void onError(HttpResponse response, Exception throwable, int statusCode) {
                final String errStr = AuthErrorHandler.handleUnauthorized(throwable);
                if (!errStr.isEmpty()) {
                    callback.onError(errStr);
                    return;
                }
                if (callback != null) {
                    callback.onError(ApiErrorMapper.defaultErrorMessage);
                }
            }

            @Override
            public void onResponse(String rawResponse, int statusCode) {
                try {
                    JSONObject respObject = new JSONObject(rawResponse);
                    if (respObject == null && callback != null) {
                        callback.onError(ApiErrorMapper.defaultErrorMessage);
                        return;
                    }

                    if (!respObject.has("success") && callback != null) {
                        callback.onError(ApiErrorMapper.defaultErrorMessage);
                        return;
                    }

                    if (Boolean.valueOf(respObject.getString("success")) == true) {
                        callback.onSuccess();
                    } else {
                        String errorMessage = ApiErrorMapper.getErrorMessage(respObject);
                        callback.onError(errorMessage);
                    }
                } catch (Exception e) {
                    callback.onError(ApiErrorMapper.defaultErrorMessage);
                    e.printStackTrace();
                }
            }
        });
    }


    //bet_hide
    public void betHide(final ActionCallback callback, String hideId, String generation, String firoeId, String danQty) {
        String url = "https://api.firefoxotc.com/v1/fox/bet_hide";
        RequestBuilder requestBuilder = ApiClient.newRequest().url(url);
        requestBuilder.addParam("hide_id", hideId).addParam("generation", generation).addParam("fire_fox_id", firoeId).addParam("dan_qty", danQty);
        requestBuilder.build().execute(new ResponseCallback() {
            @Override
            public void onError(HttpResponse response, Exception throwable, int statusCode) {
                final String errStr = AuthErrorHandler.handleUnauthorized(throwable);
                if (!errStr.isEmpty()) {
                    callback.onError(errStr);
                    return;
                }
                if (callback != null) {
                    callback.onError(ApiErrorMapper.defaultErrorMessage);
                }
            }

            @Override
            public void onResponse(String rawResponse, int statusCode) {
                try {
                    JSONObject respObject = new JSONObject(rawResponse);
                    if (respObject == null && callback != null) {
                        callback.onError(ApiErrorMapper.defaultErrorMessage);
                        return;
                    }

                    if (!respObject.has("success") && callback != null) {
                        callback.onError(ApiErrorMapper.defaultErrorMessage);
                        return;
                    }

                    if (Boolean.valueOf(respObject.getString("success")) == true) {
                        callback.onSuccess();
                    } else {
                        String errorMessage = ApiErrorMapper.getErrorMessage(respObject);
                        callback.onError(errorMessage);
                    }
                } catch (Exception e) {
                    callback.onError(ApiErrorMapper.defaultErrorMessage);
                    e.printStackTrace();
                }
            }
        });

    }



    //hide_list
    public void loadHideList(final RecordListCallback callback, int offset, int limit) {

        String url = "https://api.firefoxotc.com/v1/fox/hide_list";
        RequestBuilder requestBuilder = ApiClient.newRequest().url(url);
        requestBuilder.addParam("offset", "" + offset).addParam("limit", "" + limit);
        requestBuilder.build().execute(new ResponseCallback() {
            @Override
            public void onError(HttpResponse response, Exception throwable, int statusCode) {
                final String errStr = AuthErrorHandler.handleUnauthorized(throwable);
                if (!errStr.isEmpty()) {
                    callback.onError(errStr);
                    return;
                }
                if (callback != null) {
                    callback.onError(ApiErrorMapper.defaultErrorMessage);
                }
            }

            @Override
            public void onResponse(String rawResponse, int statusCode) {
                try {
                    JSONObject respObject = new JSONObject(rawResponse);
                    if (respObject == null && callback != null) {
                        callback.onError(ApiErrorMapper.defaultErrorMessage);
                        return;
                    }

                    if (!respObject.has("success") && callback != null) {
                        callback.onError(ApiErrorMapper.defaultErrorMessage);
                        return;
                    }

                    if (Boolean.valueOf(respObject.getString("success")) == true) {
                        JSONObject dataObject = respObject.getJSONObject("data");
                        if (dataObject.has("list")) {
                            JSONArray recordObjects = dataObject.getJSONArray("list");
                            callback.onList(recordObjects);
                        } else {
                            callback.onError("您没有可以参与寻狐的狐狸");
                        }
                    } else {
                        String errorMessage = ApiErrorMapper.getErrorMessage(respObject);
                        callback.onError(errorMessage);
                    }

                } catch (Exception e) {
                    callback.onError(ApiErrorMapper.defaultErrorMessage);
                    e.printStackTrace();
                }
            }
        });
    }



    /**
     * Builds one Match per element in array order. It reads the same scalar keys as parseHide
     * except is_banker and status, and also reads settle_list. A null or empty array gives an
     * empty list.
     */
    public ArrayList<Match> parseHideList(JSONArray arrayObject) throws Exception {
        ArrayList<Match> hides = new ArrayList<Match>();
        if (arrayObject == null || arrayObject.length() == 0) {
            return hides;
        }
        for (int i = 0; i < arrayObject.length(); i++) {
            Match hide = new Match();
            JSONObject contentObject = arrayObject.getJSONObject(i);
            if (contentObject.has("hide_id")) {
                hide.setHideId(contentObject.getInt("hide_id"));
            }
            if (contentObject.has("hide_fire_fox_id")) {
                hide.setHideFireFoxId(contentObject.getInt("hide_fire_fox_id"));
            }
            if (contentObject.has("hide_dan_qty")) {
                hide.setHideDanQty(contentObject.getInt("hide_dan_qty"));
            }
            if (contentObject.has("random")) {
                hide.setRandom(contentObject.getString("random"));
            }
            if (contentObject.has("hash")) {
                hide.setHash(contentObject.getString("hash"));
            }
            if (contentObject.has("created")) {
                hide.setCreated(contentObject.getInt("created"));
            }
            if (contentObject.has("updated")) {
                hide.setUpdated(contentObject.getInt("updated"));
            }
            if (contentObject.has("deadline")) {
                hide.setDeadline(contentObject.getInt("deadline"));
            }
            if (contentObject.has("bet_dan_qty")) {
                hide.setBetDanQty(contentObject.getInt("bet_dan_qty"));
            }
            if (contentObject.has("max_bet_dan_qty")) {
                hide.setMaxBetDanQty(contentObject.getInt("max_bet_dan_qty"));
            }
            if (contentObject.has("bet_list")) {
                JSONArray betListObject = contentObject.getJSONArray("bet_list");

                ArrayList<Trait> betlist = new ArrayList<Trait>();
                for (int j = 0; j < betListObject.length(); j++) {
                    String bet = betListObject.get(j).toString().replaceAll("\"", "");
                    // Bet entries are split as in parseHide, so each entry must give at least
                    // three comma-separated parts after the brackets and quotes are removed.
                    String[] bettt = bet.substring(1, bet.length() - 1).split(",");
                    Trait betT = new Trait();
                    betT.setFirstValue(bettt[0]);
                    betT.setSecondValue(bettt[1]);
                    betT.setThirdValue(bettt[2]);
                    betlist.add(betT);

                }
                hide.setBetList(betlist);
            }
            if (contentObject.has("settle_list")) {
                JSONArray recordListObject = contentObject.getJSONArray("settle_list");
                ArrayList<Record> recordslist = new ArrayList<Record>();
                for (int j = 0; j < recordListObject.length(); j++) {
                    // each entry is a bracketed, comma-separated list of six values
                    String records = recordListObject.get(j).toString().replaceAll("\"", "");
                    // The entry [1,"x",2,3,4,5] becomes the strings 1, x, 2, 3, 4 and 5. Fewer
                    // than six parts throws and aborts the list, and parts after the sixth are
                    // ignored.
                    String[] recordss = records.substring(1, records.length() - 1).split(",");
                    Record recordT = new Record();
                    recordT.setFirstValue(recordss[0]);
                    recordT.setSecondValue(recordss[1]);
                    recordT.setThirdValue(recordss[2]);
                    recordT.setFourthValue(recordss[3]);
                    recordT.setFifthValue(recordss[4]);
                    recordT.setSixthValue(recordss[5]);
                    recordslist.add(recordT);

                }
                hide.setSettleList(recordslist);
            }
            hides.add(hide);
        }
        return hides;
    }


    //==================================Activate Fox=================================================================================================================

    public void activateFox(final RestrictionCallback callback) {
        ApiClient.newRequest().url("https://api.firefoxotc.com/v1/fox/activate_fox").build().execute(new ResponseCallback() {
            @Override
            public void onError(HttpResponse response, Exception throwable, int statusCode) {
                String errStr = AuthErrorHandler.handleUnauthorized(throwable);
                if (!errStr.isEmpty()) {
                    callback.onError(errStr);
                    return;
                }
                if (callback != null) {
                    callback.onError(ApiErrorMapper.defaultErrorMessage);
                }
            }

            @Override
            public void onResponse(String rawResponse, int statusCode) {
                try {
                    JSONObject respObject = new JSONObject(rawResponse);
                    if (respObject == null && callback != null) {
                        callback.onError(ApiErrorMapper.defaultErrorMessage);
                        return;
                    }

                    if (!respObject.has("success") && callback != null) {
                        callback.onError(ApiErrorMapper.defaultErrorMessage);
                        return;
                    }
                    if (Boolean.valueOf(respObject.getString("success")) == true) {
                        callback.onResult(respObject);
                    } else {
                        String errorMessage = ApiErrorMapper.getErrorMessage(respObject);
                        callback.onError(errorMessage);
                    }
                } catch (Exception e) {
                    callback.onError(ApiErrorMapper.defaultErrorMessage);
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Like activateFox, this passes the full response object to onResult rather than data. A
     * caller has to look under data for the draw result.
     */
    public void drawFox(final RestrictionCallback callback) {
        ApiClient.newRequest().url("https://api.firefoxotc.com/v1/fox/draw_fox").build().execute(new ResponseCallback() {
            @Override
            public void onError(HttpResponse response, Exception throwable, int statusCode) {
                String errStr = AuthErrorHandler.handleUnauthorized(throwable);
                if (!errStr.isEmpty()) {
                    callback.onError(errStr);
                    return;
                }
                if (callback != null) {
                    callback.onError(ApiErrorMapper.defaultErrorMessage);
                }
            }

            @Override
            public void onResponse(String rawResponse, int statusCode) {
                try {
                    JSONObject respObject = new JSONObject(rawResponse);
                    if (respObject == null && callback != null) {
                        callback.onError(ApiErrorMapper.defaultErrorMessage);
                        return;
                    }

                    if (!respObject.has("success") && callback != null) {
                        callback.onError(ApiErrorMapper.defaultErrorMessage);
                        return;
                    }
                    if (Boolean.valueOf(respObject.getString("success")) == true) {
                        callback.onResult(respObject);
                    } else {
                        String errorMessage = ApiErrorMapper.getErrorMessage(respObject);
                        callback.onError(errorMessage);
                    }
                } catch (Exception e) {
                    callback.onError(ApiErrorMapper.defaultErrorMessage);
                    e.printStackTrace();
                }
            }
        });
    }


    //mine_draw
    public void loadMineDraw(final RecordListCallback callback, String offset, String limit) {
        String url = "https://api.firefoxotc.com/v1/fox/mine_draw";
        RequestBuilder requestBuilder = ApiClient.newRequest().url(url);
        requestBuilder.addParam("offset", offset).addParam("limit", limit);
        requestBuilder.build().execute(new ResponseCallback() {
            @Override
            public void onError(HttpResponse response, Exception throwable, int statusCode) {
                final String errStr = AuthErrorHandler.handleUnauthorized(throwable);
                if (!errStr.isEmpty()) {
                    callback.onError(errStr);
                    return;
                }
                if (callback != null) {
                    callback.onError(ApiErrorMapper.defaultErrorMessage);
                }
            }

            @Override
            public void onResponse(String rawResponse, int statusCode) {
                try {
                    JSONObject respObject = new JSONObject(rawResponse);
                    if (respObject == null && callback != null) {
                        callback.onError(ApiErrorMapper.defaultErrorMessage);
                        return;
                    }
                    if (!respObject.has("success") && callback != null) {
                        callback.onError(ApiErrorMapper.defaultErrorMessage);
                        return;
                    }

                    if (Boolean.valueOf(respObject.getString("success")) == true) {
                        JSONObject dataObject = respObject.getJSONObject("data");
                        JSONArray recordObjects = dataObject.getJSONArray("list");
                        callback.onList(recordObjects);
                    } else {
                        String errorMessage = ApiErrorMapper.getErrorMessage(respObject);
                        callback.onError(errorMessage);
                    }

                } catch (Exception e) {
                    callback.onError(ApiErrorMapper.defaultErrorMessage);
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Converts draw records into Batch objects. There is no null or empty check at the start: a
     * null array throws NullPointerException at length(), while an empty one still gives an empty
     * list.
     */
    public ArrayList<Batch> parseBirthRecords(JSONArray recordObjects) throws Exception {
        ArrayList<Batch> records = new ArrayList<Batch>();
        for (int i = 0; i < recordObjects.length(); i++) {
            JSONObject recordObject = recordObjects.getJSONObject(i);
            Batch birth = new Batch();
            if (recordObject.has("id")) {
                // id is read with getString, so a numeric id 42 is stored as the text 42, unlike
                // the fox parsers, which keep ids as ints.
                birth.setId(recordObject.getString("id"));
            }

            if (recordObject.has("appearance")) {
                JSONArray appearanceObjects = recordObject.getJSONArray("appearance");
                ArrayList<Integer> appearanceList = new ArrayList<Integer>();
                for (int j = 0; j < appearanceObjects.length(); j++) {
                    appearanceList.add(appearanceObjects.getInt(j));
                }
                birth.setAppearance(appearanceList);
            }
            if (recordObject.has("created")) {
                // created uses getInt here, so it is kept within int range like the feed and trade
                // records.
                birth.setCreated(recordObject.getInt("created"));
            }
            if (recordObject.has("birth_grow")) {
                birth.setBirthGrow(recordObject.getInt("birth_grow"));
            }
            if (recordObject.has("birth_mate")) {
                birth.setBirthMate(recordObject.getInt("birth_mate"));
            }
            if (recordObject.has("birth_dig")) {
                birth.setBirthDig(recordObject.getInt("birth_dig"));
            }
            if (recordObject.has("generation")) {
                birth.setGeneration(recordObject.getInt("generation"));
            }
            if (recordObject.has("hash")) {
                birth.setHash(recordObject.getString("hash"));
            }
            records.add(birth);
        }
        return records;
    }


}
