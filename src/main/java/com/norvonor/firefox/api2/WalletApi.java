/*
 * Wraps wallet endpoints of a remote HTTP API: each request method builds a call through the
 * ApiClient singleton with named parameters, enqueues it, and turns the JSON reply into calls on a
 * caller-supplied callback. Every reply goes through the same steps: parse the body, require a
 * success key, read it as text, then either deliver data or pass the reply to ApiErrorMapper for
 * an onError message. Some methods write addresses or balances into the AccountManager2 singleton
 * before calling back, so callback code reads the new values. The three parse methods turn
 * JSONArray records into Deposit, Transaction and Transfer lists without any network call.
 */
package com.norvonor.firefox.api2;

import com.norvonor.firefox.account.AccountManager2;
import com.norvonor.firefox.api.ApiClient;
import com.norvonor.firefox.api.ApiErrorMapper;
import com.norvonor.firefox.api.AuthErrorHandler;
import com.norvonor.firefox.api.http.HttpResponse;
import com.norvonor.firefox.api.callback.ResponseCallback;
import com.norvonor.firefox.trade.Deposit;
import com.norvonor.firefox.trade.Transaction;
import com.norvonor.firefox.trade.Transfer;
import com.norvonor.firefox.trade.TransferStatus;
import com.norvonor.firefox.trade.TransactionType;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class WalletApi {

    /**
     * Fetches one page (limit, offset) of the user's addresses for a currency and passes only the
     * first address to onSuccess, or "" when there is none. For OSC and DGC it also stores the
     * bound address in AccountManager2 before the callback runs.
     */
    public void getMyAddresses(final ActionCallback2 callback, final
    String currency, int limit, int offset) {

        // The url, param and build calls configure the request through the ApiClient singleton,
        // and the result comes back only through the ResponseCallback given to enqueue. limit and
        // offset go out as decimal text, e.g. limit 10 and offset 20 become "10" and "20", and
        // only the first entry of that page is used below.
        ApiClient.getInstance().url("https://api.firefoxotc.com/v1/wallet/my_address")
                .param("limit", limit + "")
                .param("offset", offset + "")
                .param("crypto_currency", currency)
                .build().enqueue(new ResponseCallback() {

            @Override
            public void onFailure(HttpResponse response, Exception e, int statusCode) {
                // A non-empty message from AuthErrorHandler.handleUnauthorized is passed to
                // onError as is; an empty one falls back to ApiErrorMapper.defaultErrorMessage, so
                // the caller gets a specific text when the handler supplies one and the generic
                // text otherwise.
                final String message = AuthErrorHandler.handleUnauthorized(e);
                if (!message.isEmpty()) {

                    callback.onError(message);
                } else {
                    if (callback != null) {
                        callback.onError(ApiErrorMapper.defaultErrorMessage);
                    }
                }
            }

            @Override
            public void onResponse(String body, int statusCode) {

                try {
                    // new JSONObject throws on a body that is not a JSON object, and the catch
                    // below turns that into the default message; the same catch handles any
                    // missing or mistyped key read later with getString, getJSONObject or
                    // getJSONArray.
                    JSONObject object = new JSONObject(body);
                    if (object == null && callback != null) {

                        callback.onError(ApiErrorMapper.defaultErrorMessage);
                        return;
                    }

                    // A reply with no success key is treated as malformed and gets the default
                    // message rather than any text the server put in it.
                    if (!object.has("success") && callback != null) {

                        callback.onError(ApiErrorMapper.defaultErrorMessage);
                        return;
                    }

                    // The flag is read as text and Boolean.valueOf accepts only "true", in any
                    // case. Any other value is reported to onError with the server's message.
                    if (Boolean.valueOf(object.getString("success"))) {

                        // getJSONObject throws when data is absent or not an object, which also
                        // ends in the catch with the default message.
                        JSONObject result = object.getJSONObject("data");
                        if (result != null && result.has("addresses")) {

                            JSONArray records = result.getJSONArray("addresses");
                            // The bound addresses are stored only when the addresses key is
                            // present, but they are stored even when that array is empty, and
                            // always before the onSuccess call, so the callback can read them from
                            // AccountManager2. Each applies only to its own currency:
                            // osc_bound_address when currency is OSC, bound_address when it is
                            // DGC.
                            if (result.has("osc_bound_address") && currency.equals("OSC")) {
                                String oscBoundAddress = result.getString("osc_bound_address");
                                AccountManager2.getInstance().setOscBoundAddress(oscBoundAddress);
                            }

                            if (result.has("bound_address") && currency.equals("DGC")) {
                                String dgcBoundAddress = result.getString("bound_address");
                                AccountManager2.getInstance().setDgcBoundAddress(dgcBoundAddress);
                            }

                            // Only index 0 is returned; with three addresses in the page, the
                            // second and third are dropped. An empty array gives onSuccess(""),
                            // the same value as when addresses is missing, so the caller cannot
                            // tell those two cases apart.
                            if (records != null && records.length() > 0) {
                                JSONObject addressObject = records.getJSONObject(0);
                                String address = addressObject.getString("address");
                                callback.onSuccess(address);
                            } else {
                                callback.onSuccess("");
                            }

                        } else {

                            callback.onSuccess("");
                        }
                    } else {
                        // The whole reply object is handed to ApiErrorMapper.getErrorMessage,
                        // which chooses the text given to onError when success is anything but
                        // "true".
                        callback.onError(ApiErrorMapper.getErrorMessage(object));
                    }

                } catch (Exception e) {
                    callback.onError(ApiErrorMapper.defaultErrorMessage);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends the same my_address request as getMyAddresses and returns the first address the same
     * way, but never writes the OSC or DGC bound address into AccountManager2.
     */
    public void getAddresses(final ActionCallback2 callback, final
    String currency, int limit, int offset) {

        ApiClient.getInstance().url("https://api.firefoxotc.com/v1/wallet/my_address")
                .param("limit", limit + "")
                .param("offset", offset + "")
                .param("crypto_currency", currency)
                .build().enqueue(new ResponseCallback() {

            @Override
            public void onFailure(HttpResponse response, Exception e, int statusCode) {
                final String message = AuthErrorHandler.handleUnauthorized(e);
                if (!message.isEmpty()) {

                    callback.onError(message);
                } else {
                    if (callback != null) {
                        callback.onError(ApiErrorMapper.defaultErrorMessage);
                    }
                }
            }

            @Override
            public void onResponse(String body, int statusCode) {

                try {
                    JSONObject object = new JSONObject(body);
                    if (object == null && callback != null) {

                        callback.onError(ApiErrorMapper.defaultErrorMessage);
                        return;
                    }

                    if (!object.has("success") && callback != null) {

                        callback.onError(ApiErrorMapper.defaultErrorMessage);
                        return;
                    }

                    if (Boolean.valueOf(object.getString("success"))) {

                        JSONObject result = object.getJSONObject("data");
                        if (result != null && result.has("addresses")) {

                            JSONArray records = result.getJSONArray("addresses");
                            // A data object without addresses, or an addresses array that is
                            // empty, yields onSuccess("") rather than onError.
                            if (records != null && records.length() > 0) {
                                JSONObject addressObject = records.getJSONObject(0);
                                String address = addressObject.getString("address");
                                callback.onSuccess(address);
                            } else {
                                callback.onSuccess("");
                            }

                        } else {

                            callback.onSuccess("");
                        }
                    } else {
                        callback.onError(ApiErrorMapper.getErrorMessage(object));
                    }

                } catch (Exception e) {
                    callback.onError(ApiErrorMapper.defaultErrorMessage);
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Asks the server for a new address in the given currency and caches it in AccountManager2
     * under that currency before passing it to onSuccess.
     */
    public void createAddress(final ActionCallback2 callback, final String currency) {

        ApiClient.getInstance().url("https://api.firefoxotc.com/v1/wallet/new_address")
                .param("crypto_currency", currency)
                .build().enqueue(new ResponseCallback() {

            @Override
            public void onFailure(HttpResponse response, Exception e, int statusCode) {
                final String message = AuthErrorHandler.handleUnauthorized(e);
                if (!message.isEmpty()) {

                    callback.onError(message);
                } else {
                    if (callback != null) {
                        callback.onError(ApiErrorMapper.defaultErrorMessage);
                    }
                }
            }

            @Override
            public void onResponse(String body, int statusCode) {

                try {
                    JSONObject object = new JSONObject(body);
                    if (object == null && callback != null) {

                        callback.onError(ApiErrorMapper.defaultErrorMessage);
                        return;
                    }

                    if (!object.has("success") && callback != null) {

                        callback.onError(ApiErrorMapper.defaultErrorMessage);
                        return;
                    }

                    if (Boolean.valueOf(object.getString("success"))) {
                        // A success reply without data goes to onError with the default message,
                        // since there is then no address to cache or return.
                        if (object.has("data")) {
                            JSONObject dataResult = object.getJSONObject("data");
                            // getString throws when data has no address key, so nothing is cached
                            // and the catch reports the default message.
                            String address = dataResult.getString("address");
                            // Only BTC, LTC, ETH, OSC, DGC and LBTC are cached. Any other currency
                            // still reaches onSuccess but is not stored.
                            if(currency.equals("BTC")) {
                                AccountManager2.getInstance().setBtcAddress(address);
                            } else if(currency.equals("LTC")) {
                                AccountManager2.getInstance().setLtcAddress(address);
                            }else if (currency.equals("ETH")) {
                                AccountManager2.getInstance().setEthAddress(address);
                            } else if (currency.equals("OSC")) {
                                AccountManager2.getInstance().setOscAddress(address);
                            } else if (currency.equals("DGC")) {
                                AccountManager2.getInstance().setDgcAddress(address);
                            }else if (currency.equals("LBTC")) {
                                AccountManager2.getInstance().setLbtcAddress(address);
                            }
                            // onSuccess runs after the cache write, so a callback that reads
                            // AccountManager2 already sees the new address for this currency.
                            callback.onSuccess(address);
                        } else {

                            callback.onError(ApiErrorMapper.defaultErrorMessage);
                        }

                    } else {

                        callback.onError(ApiErrorMapper.getErrorMessage(object));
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
     * Sends a withdrawal of amount in currency to address, with the account password and a
     * one-time code as further parameters. amount is passed through as the caller's text, e.g.
     * "0.5" goes out unchanged as qty. The reply carries nothing the caller receives:
     * ActionCallback gets onSuccess() with no argument or an error message, and the balances
     * cached in AccountManager2 are not touched here, so they change only when getBalance runs
     * again.
     */
    public void withdraw(final ActionCallback callback, final String currency, final
    String address, final String password, final String amount, String code) {

        ApiClient.getInstance().url("https://api.firefoxotc.com/v1/wallet/withdraw")
                .param("crypto_currency", currency)
                .param("address", address)
                .param("password", password)
                .param("qty", amount)
                .param("one_time_code", code)
                .build().enqueue(new ResponseCallback() {

            @Override
            public void onFailure(HttpResponse response, Exception e, int statusCode) {
                final String message = AuthErrorHandler.handleUnauthorized(e);
                if (!message.isEmpty()) {

                    callback.onError(message);
                } else {
                    if (callback != null) {
                        callback.onError(ApiErrorMapper.defaultErrorMessage);
                    }
                }
            }

            @Override
            public void onResponse(String body, int statusCode) {
                try {
                    JSONObject object = new JSONObject(body);
                    if (object == null && callback != null) {

                        callback.onError(ApiErrorMapper.defaultErrorMessage);
                        return;
                    }

                    if (!object.has("success") && callback != null) {

                        callback.onError(ApiErrorMapper.defaultErrorMessage);
                        return;
                    }

                    if (Boolean.valueOf(object.getString("success"))) {

                        callback.onSuccess();
                    } else {

                        callback.onError(ApiErrorMapper.getErrorMessage(object));
                    }

                } catch (Exception e) {
                    callback.onError(ApiErrorMapper.defaultErrorMessage);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Refreshes the cached balances. For each known currency, the available and locked amounts are
     * stored in AccountManager2 as strings. Completion is signalled by onSuccess(""), which
     * carries no data.
     */
    public void getBalance(final ActionCallback2 callback) {

        // No parameters are sent; the reply's list may hold several currencies, each matched by
        // name below.
        ApiClient.getInstance().url("https://api.firefoxotc.com/v1/wallet/balance")
                .build().enqueue(new ResponseCallback() {

            @Override
            public void onFailure(HttpResponse response, Exception e, int statusCode) {
                final String message = AuthErrorHandler.handleUnauthorized(e);
                if (!message.isEmpty()) {

                    callback.onError(message);
                } else {
                    if (callback != null) {
                        callback.onError(ApiErrorMapper.defaultErrorMessage);
                    }
                }
            }

            @Override
            public void onResponse(String body, int statusCode) {

                try {
                    JSONObject object = new JSONObject(body);
                    if (object == null && callback != null) {

                        callback.onError(ApiErrorMapper.defaultErrorMessage);
                        return;
                    }

                    if (!object.has("success") && callback != null) {

                        callback.onError(ApiErrorMapper.defaultErrorMessage);
                        return;
                    }

                    if (Boolean.valueOf(object.getString("success"))) {

                        JSONObject result = object.getJSONObject("data");
                        // Without a list key nothing is stored, onSuccess("") still runs, and the
                        // cached balances keep their previous values.
                        if (result.has("list")) {

                            JSONArray items = result.getJSONArray("list");
                            // Entries are applied in array order and each write takes effect at
                            // once, so a failure part way leaves earlier currencies updated. For
                            // example, with list [BTC, ETH, LTC] where ETH has no locked key, BTC
                            // gets both values, ETH gets only its available value because
                            // setEthAvailable runs before getString("locked") throws, LTC keeps
                            // its old values, and the catch calls onError with the default
                            // message.
                            for (int i = 0; i < items.length(); i++) {

                                JSONObject item = items.getJSONObject(i);
                                // Names are compared with equals, so matching is exact and
                                // case-sensitive: "btc" or any name outside the seven handled here
                                // is skipped without error. If a currency appears twice in the
                                // list, the later entry's values overwrite the earlier ones.
                                String cryptoCurrency = item.getString("currency");
                                if (cryptoCurrency.equals("BTC")) {

                                    // Available and locked amounts are stored as the strings read
                                    // here; this method does no numeric parsing or checking of
                                    // them.
                                    AccountManager2.getInstance().setBtcAvailable(item.getString("available"));
                                    AccountManager2.getInstance().setBtcLocked(item.getString("locked"));

                                } else if (cryptoCurrency.equals("ETH")) {

                                    AccountManager2.getInstance().setEthAvailable(item.getString("available"));
                                    AccountManager2.getInstance().setEthLocked(item.getString("locked"));

                                } else if (cryptoCurrency.equals("LTC")) {

                                    AccountManager2.getInstance().setLtcAvailable(item.getString("available"));
                                    AccountManager2.getInstance().setLtcLocked(item.getString("locked"));

                                } else if (cryptoCurrency.equals("OSC")) {

                                    AccountManager2.getInstance().setOscAvailable(item.getString("available"));
                                    AccountManager2.getInstance().setOscLocked(item.getString("locked"));

                                } else if (cryptoCurrency.equals("FFD")) {

                                    AccountManager2.getInstance().setFfdAvailable(item.getString("available"));
                                    AccountManager2.getInstance().setFfdLocked(item.getString("locked"));

                                } else if (cryptoCurrency.equals("DGC")) {

                                    AccountManager2.getInstance().setDgcAvailable(item.getString("available"));
                                    AccountManager2.getInstance().setDgcLocked(item.getString("locked"));

                                } else if (cryptoCurrency.equals("LBTC")) {

                                    AccountManager2.getInstance().setLbtcAvailable(item.getString("available"));
                                    AccountManager2.getInstance().setLbtcLocked(item.getString("locked"));

                                }
                            }
                        }
                        if (callback != null) {
                            callback.onSuccess("");
                        }
                    } else {

                        if (callback != null) {
                            callback.onError(ApiErrorMapper.getErrorMessage(object));
                        }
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
     * Requests one page of deposit records for a currency and hands the deposits array to onList
     * as raw JSON. parseDeposits is a separate method that this request never calls; limit and
     * offset are sent as decimal text as in the address requests.
     */
    public void getDeposits(final RecordListCallback callback, final String cryptoCurrency,
    int limit, int offset) {

        ApiClient.getInstance().url("https://api.firefoxotc.com/v1/wallet/my_deposit")
                .param("limit", limit + "")
                .param("offset", offset + "")
                .param("crypto_currency", cryptoCurrency)
                .build().enqueue(new ResponseCallback() {

            @Override
            public void onFailure(HttpResponse response, Exception e, int statusCode) {
                final String message = AuthErrorHandler.handleUnauthorized(e);
                if (!message.isEmpty()) {

                    callback.onError(message);
                } else {
                    if (callback != null) {
                        callback.onError(ApiErrorMapper.defaultErrorMessage);
                    }
                }
            }

            @Override
            public void onResponse(String body, int statusCode) {

                try {
                    JSONObject object = new JSONObject(body);
                    if (object == null && callback != null) {

                        callback.onError(ApiErrorMapper.defaultErrorMessage);
                        return;
                    }

                    if (!object.has("success") && callback != null) {

                        callback.onError(ApiErrorMapper.defaultErrorMessage);
                        return;
                    }

                    if (Boolean.valueOf(object.getString("success"))) {

                        JSONObject result = object.getJSONObject("data");
                        if (result.has("deposits")) {

                            JSONArray items = result.getJSONArray("deposits");
                            callback.onList(items);
                        }
                    } else {
                        callback.onError(ApiErrorMapper.getErrorMessage(object));
                    }

                } catch (Exception e) {
                    callback.onError(ApiErrorMapper.defaultErrorMessage);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Uses the same paging and reply handling as getDeposits against the my_withdrawal endpoint,
     * delivering the raw withdrawals array of data to onList.
     */
    public void getWithdrawals(final RecordListCallback callback, final String cryptoCurrency,
    int limit, int offset) {

        ApiClient.getInstance().url("https://api.firefoxotc.com/v1/wallet/my_withdrawal")
                .param("limit", limit + "")
                .param("offset", offset + "")
                .param("crypto_currency", cryptoCurrency)
                .build().enqueue(new ResponseCallback() {

            @Override
            public void onFailure(HttpResponse response, Exception e, int statusCode) {
                final String message = AuthErrorHandler.handleUnauthorized(e);
                if (!message.isEmpty()) {

                    callback.onError(message);
                } else {
                    if (callback != null) {
                        callback.onError(ApiErrorMapper.defaultErrorMessage);
                    }
                }
            }

            @Override
            public void onResponse(String body, int statusCode) {

                try {
                    JSONObject object = new JSONObject(body);
                    if (object == null && callback != null) {

                        callback.onError(ApiErrorMapper.defaultErrorMessage);
                        return;
                    }

                    if (!object.has("success") && callback != null) {

                        callback.onError(ApiErrorMapper.defaultErrorMessage);
                        return;
                    }

                    if (Boolean.valueOf(object.getString("success"))) {

                        JSONObject result = object.getJSONObject("data");
                        if (result.has("withdrawals")) {

                            JSONArray items = result.getJSONArray("withdrawals");
                            callback.onList(items);
                        }
                    } else {

                        callback.onError(ApiErrorMapper.getErrorMessage(object));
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
     * Passes the whole data object of the reply to onResult without reading any key from it, so
     * interpreting its fields is left to the callback. A reply without data makes getJSONObject
     * throw, which ends in onError with the default message.
     */
    public void getWithdrawRestriction(final RestrictionCallback callback, String cryptoCurrency) {

        ApiClient.getInstance().url("https://api.firefoxotc.com/v1/wallet/withdraw_restriction")
                .param("crypto_currency", cryptoCurrency)
                .build().enqueue(new ResponseCallback() {

            @Override
            public void onFailure(HttpResponse response, Exception e, int statusCode) {
                final String message = AuthErrorHandler.handleUnauthorized(e);
                if (!message.isEmpty()) {

                    callback.onError(message);
                } else {

                    if (callback != null) {
                        callback.onError(ApiErrorMapper.defaultErrorMessage);
                    }
                }
            }

            @Override
            public void onResponse(String body, int statusCode) {

                try {
                    JSONObject object = new JSONObject(body);
                    if (object == null && callback != null) {

                        callback.onError(ApiErrorMapper.defaultErrorMessage);
                        return;
                    }

                    if (!object.has("success") && callback != null) {

                        callback.onError(ApiErrorMapper.defaultErrorMessage);
                        return;
                    }

                    if (Boolean.valueOf(object.getString("success"))) {

                        JSONObject dataResult = object.getJSONObject("data");
                        callback.onResult(dataResult);

                    } else {

                        callback.onError(ApiErrorMapper.getErrorMessage(object));
                    }

                } catch (Exception e) {
                    callback.onError(ApiErrorMapper.defaultErrorMessage);
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Converts deposit records into Deposit objects without a network call. A null array gives an
     * empty list, so the result is never null. The time comes from the updated key, while
     * parseLedger and parseWithdrawals read created, and no fee is read for deposits.
     */
    public ArrayList<Deposit> parseDeposits(JSONArray records) {

        ArrayList<Deposit> items = new ArrayList<Deposit>();
        if (records != null) {
            // The try surrounds the whole loop, so the first record that fails ends parsing and
            // the records before it are returned: with three records whose second has a status
            // that is not a TransferStatus constant name, the list holds only the first.
            try {
                for (int i = 0; i < records.length(); i++) {
                    Deposit deposit = new Deposit();
                    JSONObject object = records.getJSONObject(i);
                    deposit.setStatus(TransferStatus.valueOf(object.getString("status")));
                    deposit.setAddress(object.getString("address"));
                    deposit.setUpdatedTime(object.getLong("updated"));
                    deposit.setCoinType(object.getString("currency"));
                    // qty is read as text and parsed with BigDecimal, so a value such as "0.1" is
                    // kept exactly rather than as a binary double; text that is not a number
                    // throws NumberFormatException and stops the loop as described above.
                    deposit.setQty(new BigDecimal(object.getString("qty")));
                    items.add(deposit);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return items;
    }

    /**
     * Turns ledger records into Transaction objects; each record needs type, balance, created,
     * currency, fee and qty, and a missing key or bad value stops the loop the same way as in
     * parseDeposits, keeping only the earlier items. A null array gives an empty list.
     */
    public ArrayList<Transaction> parseLedger(JSONArray records) {

        ArrayList<Transaction> items = new ArrayList<Transaction>();
        if (records != null) {
            try {
                for (int i = 0; i < records.length(); i++) {
                    Transaction transaction = new Transaction();
                    JSONObject object = records.getJSONObject(i);
                    // TransactionType.valueOf needs the exact constant name, case included; any
                    // other text throws IllegalArgumentException.
                    transaction.setType(TransactionType.valueOf(object.getString("type")));
                    // balance, fee and qty are all parsed from text with BigDecimal, so their
                    // decimal digits are kept exactly.
                    transaction.setBalance(new BigDecimal(object.getString("balance")));
                    transaction.setCreatedTime(object.getLong("created"));
                    transaction.setCurrency(object.getString("currency"));
                    transaction.setFee(new BigDecimal(object.getString("fee")));
                    transaction.setQty(new BigDecimal(object.getString("qty")));
                    items.add(transaction);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return items;
    }

    /**
     * Builds Transfer objects from withdrawal records, reading fee and created time, which
     * parseDeposits does not read; the same rules as parseDeposits apply for a null array and for
     * stopping at the first bad record.
     */
    public ArrayList<Transfer> parseWithdrawals(JSONArray records) {

        ArrayList<Transfer> items = new ArrayList<Transfer>();
        if (records != null) {
            try {
                for (int i = 0; i < records.length(); i++) {
                    Transfer transfer = new Transfer();
                    JSONObject object = records.getJSONObject(i);
                    transfer.setAddress(object.getString("address"));
                    transfer.setStatus(TransferStatus.valueOf(object.getString("status")));
                    transfer.setCreatedTime(object.getLong("created"));
                    transfer.setCurrency(object.getString("currency"));
                    transfer.setFee(new BigDecimal(object.getString("fee")));
                    transfer.setQty(new BigDecimal(object.getString("qty")));
                    items.add(transfer);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return items;
    }

    /**
     * Requests one page of wallet detail entries for a currency and hands the wallet_details array
     * of data to onList as raw JSON, with the same paging parameters and reply checks as
     * getDeposits.
     */
    public void getWalletDetails(final RecordListCallback callback, final String cryptoCurrency,
    int limit, int offset) {

        ApiClient.getInstance().url("https://api.firefoxotc.com/v1/wallet/detail")
                .param("limit", limit + "")
                .param("offset", offset + "")
                .param("crypto_currency", cryptoCurrency)
                .build()
                .enqueue(new ResponseCallback() {

                    @Override
                    public void onFailure(HttpResponse response, Exception e, int statusCode) {

                        final String message = AuthErrorHandler.handleUnauthorized(e);
                        if (!message.isEmpty()) {

                            callback.onError(message);
                        } else {
                            if (callback != null) {
                                callback.onError(ApiErrorMapper.defaultErrorMessage);
                            }
                        }
                    }

                    @Override
                    public void onResponse(String body, int statusCode) {

                        try {
                            JSONObject object = new JSONObject(body);
                            if (object == null && callback != null) {

                                callback.onError(ApiErrorMapper.defaultErrorMessage);
                                return;
                            }

                            if (!object.has("success") && callback != null) {

                                callback.onError(ApiErrorMapper.defaultErrorMessage);
                                return;
                            }

                            if (Boolean.valueOf(object.getString("success"))) {

                                JSONObject result = object.getJSONObject("data");
                                if (result.has("wallet_details")) {

                                    JSONArray items = result.getJSONArray("wallet_details");
                                    callback.onList(items);
                                }

                            } else {

                                callback.onError(ApiErrorMapper.getErrorMessage(object));
                            }

                        } catch (Exception e) {
                            callback.onError(ApiErrorMapper.defaultErrorMessage);
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Sends a request with no parameters and reads no field of the reply except success;
     * ActionCallback gets onSuccess() or an error message.
     */
    public void requestWithdrawCode(final ActionCallback callback) {

        ApiClient.getInstance().url("https://api.firefoxotc.com/v1/wallet/withdraw_code")
                .build().enqueue(new ResponseCallback() {

            @Override
            public void onFailure(HttpResponse response, Exception e, int statusCode) {
                final String message = AuthErrorHandler.handleUnauthorized(e);
                if (!message.isEmpty()) {

                    callback.onError(message);
                } else {
                    if (callback != null) {
                        callback.onError(ApiErrorMapper.defaultErrorMessage);
                    }
                }
            }

            @Override
            public void onResponse(String body, int statusCode) {
                try {
                    JSONObject object = new JSONObject(body);
                    if (object == null && callback != null) {

                        callback.onError(ApiErrorMapper.defaultErrorMessage);
                        return;
                    }

                    if (!object.has("success") && callback != null) {

                        callback.onError(ApiErrorMapper.defaultErrorMessage);
                        return;
                    }

                    if (Boolean.valueOf(object.getString("success"))) {

                        callback.onSuccess();
                    } else {

                        callback.onError(ApiErrorMapper.getErrorMessage(object));
                    }

                } catch (Exception e) {
                    callback.onError(ApiErrorMapper.defaultErrorMessage);
                    e.printStackTrace();
                }
            }
        });
    }

    public void confirmOscDeposit(final ActionCallback callback, String txId) {

        // txId is inserted into the path between osc/ and /deposited as given, so the id selects
        // the resource and no parameters are sent.
        String url = "https://api.firefoxotc.com/v1/wallet/osc/" + txId + "/deposited";
        ApiClient.getInstance().url(url)
                .build().enqueue(new ResponseCallback() {

            @Override
            public void onFailure(HttpResponse response, Exception e, int statusCode) {
                final String message = AuthErrorHandler.handleUnauthorized(e);
                if (!message.isEmpty()) {

                    callback.onError(message);
                } else {
                    if (callback != null) {
                        callback.onError(ApiErrorMapper.defaultErrorMessage);
                    }
                }
            }

            @Override
            public void onResponse(String body, int statusCode) {
                try {
                    JSONObject object = new JSONObject(body);
                    if (object == null && callback != null) {

                        callback.onError(ApiErrorMapper.defaultErrorMessage);
                        return;
                    }

                    if (!object.has("success") && callback != null) {

                        callback.onError(ApiErrorMapper.defaultErrorMessage);
                        return;
                    }

                    // Only the success flag is read; ActionCallback gets onSuccess() with no data
                    // or the mapped error message.
                    if (Boolean.valueOf(object.getString("success"))) {

                        callback.onSuccess();
                    } else {

                        callback.onError(ApiErrorMapper.getErrorMessage(object));
                    }

                } catch (Exception e) {
                    callback.onError(ApiErrorMapper.defaultErrorMessage);
                    e.printStackTrace();
                }
            }
        });
    }

    public void bindOsc(final ActionCallback callback, String address) {

        // The address goes into the path as given and no parameters are sent. Success does not
        // update AccountManager2; in this class only getMyAddresses writes the stored OSC bound
        // address, when it reads osc_bound_address back from the server.
        String url = "https://api.firefoxotc.com/v1/wallet/osc/" + address + "/bind";
        ApiClient.getInstance().url(url)
                .build().enqueue(new ResponseCallback() {

            @Override
            public void onFailure(HttpResponse response, Exception e, int statusCode) {
                final String message = AuthErrorHandler.handleUnauthorized(e);
                if (!message.isEmpty()) {

                    callback.onError(message);
                } else {
                    if (callback != null) {
                        callback.onError(ApiErrorMapper.defaultErrorMessage);
                    }
                }
            }

            @Override
            public void onResponse(String body, int statusCode) {
                try {
                    JSONObject object = new JSONObject(body);
                    if (object == null && callback != null) {

                        callback.onError(ApiErrorMapper.defaultErrorMessage);
                        return;
                    }

                    if (!object.has("success") && callback != null) {

                        callback.onError(ApiErrorMapper.defaultErrorMessage);
                        return;
                    }

                    if (Boolean.valueOf(object.getString("success"))) {

                        callback.onSuccess();
                    } else {

                        callback.onError(ApiErrorMapper.getErrorMessage(object));
                    }

                } catch (Exception e) {
                    callback.onError(ApiErrorMapper.defaultErrorMessage);
                    e.printStackTrace();
                }
            }
        });
    }

    public void bindDgc(final ActionCallback callback, String address) {

        // Works like bindOsc but under the dgc path; in this class the stored DGC bound address is
        // written only by getMyAddresses, from bound_address.
        String url = "https://api.firefoxotc.com/v1/wallet/dgc/" + address + "/bind";
        ApiClient.getInstance().url(url)
                .build().enqueue(new ResponseCallback() {

            @Override
            public void onFailure(HttpResponse response, Exception e, int statusCode) {

                final String message = AuthErrorHandler.handleUnauthorized(e);
                if (!message.isEmpty()) {

                    callback.onError(message);
                } else {
                    if (callback != null) {
                        callback.onError(ApiErrorMapper.defaultErrorMessage);
                    }
                }
            }

            @Override
            public void onResponse(String body, int statusCode) {
                try {
                    JSONObject object = new JSONObject(body);
                    if (object == null && callback != null) {

                        callback.onError(ApiErrorMapper.defaultErrorMessage);
                        return;
                    }

                    if (!object.has("success") && callback != null) {

                        callback.onError(ApiErrorMapper.defaultErrorMessage);
                        return;
                    }

                    if (Boolean.valueOf(object.getString("success"))) {

                        callback.onSuccess();
                    } else {

                        callback.onError(ApiErrorMapper.getErrorMessage(object));
                    }

                } catch (Exception e) {
                    callback.onError(ApiErrorMapper.defaultErrorMessage);
                    e.printStackTrace();
                }
            }
        });
    }
}
