/*
 * Fetches invite-reward information from the backend and converts reward records into CoinBalance
 * objects. getRewardDetail pages through reward entries and passes the raw "reward_details" array
 * to the callback. parseRewardRecords can then turn that array into a list, keeping only the
 * entries that parse. getRewardSummary returns the summary "data" object as is. Both network
 * methods use the same JSON "success" check and error mapping as the other API classes.
 */
package com.norvonor.firefox.api2;

import com.norvonor.firefox.api.ApiClient;
import com.norvonor.firefox.api.ApiErrorMapper;
import com.norvonor.firefox.api.AuthErrorHandler;
import com.norvonor.firefox.api.callback.ResponseCallback;
import com.norvonor.firefox.api.http.HttpResponse;
import com.norvonor.firefox.trade.CoinBalance;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RewardApi {
    /**
     * Requests one page of reward details. The count and page arguments become the "limit" and
     * "offset" parameters, and the resulting array is delivered through RecordListCallback.onList.
     */
    public void getRewardDetail(final RecordListCallback callback, int count, int page) {
        String baseUrl = "https://api.backend.example";
        String rewardDetailPath = "/v1/invite/reward/detail";
        String urlStr = baseUrl + rewardDetailPath;
        // Numbers are sent as decimal strings by concatenating them with an empty string; count 20
        // and page 2 become limit=20 and offset=2.
        ApiClient.getInstance().url(urlStr).param("limit",count + "").param("offset", page + "").build().enqueue(new ResponseCallback() {
            @Override
            public void onSuccess(String response, int id) {

                JSONObject res = null;
                try {
                    res = new JSONObject(response);
                    if(res == null && callback != null) {
                        callback.onError(ApiErrorMapper.defaultErrorMessage);
                    }
                    else if(!res.has("success") && callback != null) {
                        callback.onError(ApiErrorMapper.defaultErrorMessage);
                    }
                    else if(Boolean.valueOf(res.getString("success"))) {
                        // The list sits one level down, at data.reward_details. If either key is
                        // missing or has the wrong type, the code throws and the caller gets the
                        // default message instead of an empty list.
                        JSONObject data = res.getJSONObject("data");
                        callback.onList(data.getJSONArray("reward_details"));
                    }
                    else {
                        callback.onError(ApiErrorMapper.getErrorMessage(res));
                    }
                }catch (Exception e) {
                    callback.onError(ApiErrorMapper.defaultErrorMessage);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpResponse call, Exception e, int id) {
                String authError = AuthErrorHandler.handleUnauthorized(e);
                if(!authError.isEmpty()) {
                    callback.onError(authError);
                }
                else if(callback != null){
                    callback.onError(ApiErrorMapper.defaultErrorMessage);
                }
            }
        });
    }

    /**
     * Returns the whole summary "data" object through onResult, without reading any of its fields.
     */
    public void getRewardSummary(final RestrictionCallback callback) {
        String baseUrl = "https://api.backend.example";
        String rewardDetailPath = "/v1/invite/reward/summary";
        String urlStr = baseUrl + rewardDetailPath;

        ApiClient.getInstance().url(urlStr).build().enqueue(new ResponseCallback() {
            @Override
            public void onSuccess(String response, int id) {
                JSONObject res = null;
                try {
                    res = new JSONObject(response);
                    if(res == null && callback != null) {
                        callback.onError(ApiErrorMapper.defaultErrorMessage);
                    }
                    else if(!res.has("success") && callback != null) {
                        callback.onError(ApiErrorMapper.defaultErrorMessage);
                    }
                    else if(Boolean.valueOf(res.getString("success"))) {
                        JSONObject data = res.getJSONObject("data");
                        callback.onResult(data);
                    }
                    else {
                        callback.onError(ApiErrorMapper.getErrorMessage(res));
                    }
                }catch (Exception e) {
                    callback.onError(ApiErrorMapper.defaultErrorMessage);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpResponse call, Exception e, int id) {
                String authError = AuthErrorHandler.handleUnauthorized(e);
                if(!authError.isEmpty()) {
                    callback.onError(authError);
                }
                else if(callback != null){
                    callback.onError(ApiErrorMapper.defaultErrorMessage);
                }
            }
        });
    }

    /**
     * Converts each array entry into a CoinBalance, reading "created" as a long, "currency" as the
     * coin type and "qty" as the quantity, and keeps the array order.
     */
    public ArrayList<CoinBalance> parseRewardRecords(JSONArray rewardRecords) {
        ArrayList<CoinBalance> rewards = new ArrayList<>();
        // A null or empty array gives an empty list, never null.
        if(rewardRecords == null || rewardRecords.length() == 0 ) return rewards;
        else {
            for (int i = 0; i < rewardRecords.length(); i++) {
                try {
                    JSONObject object = rewardRecords.getJSONObject(i);
                    CoinBalance coinBalance = new CoinBalance();
                    coinBalance.setCreatedTime(object.getLong("created"));
                    coinBalance.setCoinType(object.getString("currency"));
                    // Building the BigDecimal from the string form keeps the exact decimal digits;
                    // for example, "0.10" stays 0.10 with scale 2 rather than becoming a binary
                    // double.
                    coinBalance.setQty(new BigDecimal(object.getString("qty")));
                    rewards.add(coinBalance);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return rewards;
    }
}
