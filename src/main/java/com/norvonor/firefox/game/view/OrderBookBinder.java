/*
 * Fills a five-level order book, five bid rows and five ask rows of price and amount, from a JSON
 * object with "bids" and "asks" arrays. bindViews must run before setData, since setData writes
 * into the TextViews it looks up. The last book passed to setData is kept in a static field shared
 * by all instances, and bindViews replays it so newly bound views show it at once. Each entry is
 * read from its string form as a bracketed pair of price and amount; prices are floored to two
 * places, amounts to whole numbers, and rows without data show "0".
 */
package com.norvonor.firefox.game.view;

import android.view.View;
import android.widget.TextView;

import com.norvonor.firefox.R;

import java.math.BigDecimal;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderBookBinder {

    private TextView bidPrice1;
    private TextView bidAmount1;
    private TextView bidPrice2;
    private TextView bidAmount2;
    private TextView bidPrice3;
    private TextView bidAmount3;
    private TextView bidPrice4;
    private TextView bidAmount4;
    private TextView bidPrice5;
    private TextView bidAmount5;
    private TextView askPrice1;
    private TextView askAmount1;
    private TextView askPrice2;
    private TextView askAmount2;
    private TextView askPrice3;
    private TextView askAmount3;
    private TextView askPrice4;
    private TextView askAmount4;
    private TextView askPrice5;
    private TextView askAmount5;

    /**
     * With precision 2 a price "123.456" shows as "123.45"; with precision 0 an amount "7.9" shows
     * as "7".
     */
    private int pricePrecision = 2;
    private int amountPrecision = 0;

    /**
     * Static, so it outlives any one binder or view and holds the last input given to setData by
     * any instance.
     */
    private static JSONObject lastOrderBook;

    public void bindViews(View view) {
        askPrice5 = (TextView) view.findViewById(R.id.textView12);
        askAmount5 = (TextView) view.findViewById(R.id.textView13);
        askPrice4 = (TextView) view.findViewById(R.id.textView22);
        askAmount4 = (TextView) view.findViewById(R.id.textView23);
        askPrice3 = (TextView) view.findViewById(R.id.textView32);
        askAmount3 = (TextView) view.findViewById(R.id.textView33);
        askPrice2 = (TextView) view.findViewById(R.id.textView42);
        askAmount2 = (TextView) view.findViewById(R.id.textView43);
        askPrice1 = (TextView) view.findViewById(R.id.textView52);
        askAmount1 = (TextView) view.findViewById(R.id.textView53);
        bidPrice1 = (TextView) view.findViewById(R.id.textView62);
        bidAmount1 = (TextView) view.findViewById(R.id.textView63);
        bidPrice2 = (TextView) view.findViewById(R.id.textView72);
        bidAmount2 = (TextView) view.findViewById(R.id.textView73);
        bidPrice3 = (TextView) view.findViewById(R.id.textView82);
        bidAmount3 = (TextView) view.findViewById(R.id.textView83);
        bidPrice4 = (TextView) view.findViewById(R.id.textView92);
        bidAmount4 = (TextView) view.findViewById(R.id.textView93);
        bidPrice5 = (TextView) view.findViewById(R.id.textView02);
        bidAmount5 = (TextView) view.findViewById(R.id.textView03);

        // A replay that fails to parse is only printed, leaving rows as setData had written them
        // before it threw.
        try {
            if (lastOrderBook != null) {
                setData(lastOrderBook);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes up to five ask levels, level N of the array into ask row N.
     */
    private void fillAsks(JSONArray result) throws Exception {

        // A null or empty array leaves the rows at the zeros setData put there.
        if (result == null || result.length() == 0) {
            return;
        }

        String firstStr;
        String tmpStr;
        String price;
        String amount;

        // An entry such as the array ["1.5","20"] prints as [\"1.5\",\"20\"]; removing quotes
        // gives "[1.5,20]".
        firstStr = result.get(0).toString().replaceAll("\"", "");
        // An entry without a comma is skipped, and that row stays at zero.
        if (firstStr != null && firstStr.contains(",")) {
            // Dropping the first and last characters strips the brackets, "[1.5,20]" to "1.5,20",
            // so price is "1.5" and amount "20".
            tmpStr = firstStr.substring(1, firstStr.length() - 1);
            price = tmpStr.split(",")[0];
            askPrice1.setText(new BigDecimal(price).setScale(pricePrecision, BigDecimal.ROUND_FLOOR).toPlainString());
            amount = tmpStr.split(",")[1];
            // A non-numeric part makes BigDecimal throw out of setData; rows filled so far keep
            // their values and the rest stay at zero.
            askAmount1.setText(new BigDecimal(amount).setScale(amountPrecision, BigDecimal.ROUND_FLOOR).toPlainString());
        }

        // Each further level is read only if the array reaches it, so a short array leaves the
        // lower rows at zero.
        if (result.length() < 2) {
            return;
        }

        // the second level is read only when the first entry is a pair
        if (firstStr != null && firstStr.contains(",")) {
            tmpStr = result.get(1).toString().replaceAll("\"", "");
            tmpStr = tmpStr.substring(1, tmpStr.length() - 1);
            price = tmpStr.split(",")[0];
            askPrice2.setText(new BigDecimal(price).setScale(pricePrecision, BigDecimal.ROUND_FLOOR).toPlainString());
            amount = tmpStr.split(",")[1];
            askAmount2.setText(new BigDecimal(amount).setScale(amountPrecision, BigDecimal.ROUND_FLOOR).toPlainString());
        }

        if (result.length() < 3) {
            return;
        }

        // From the third level on, each entry is tested for its own comma before it is read.
        tmpStr = result.get(2).toString().replaceAll("\"", "");
        if (tmpStr != null && tmpStr.contains(",")) {
            tmpStr = tmpStr.substring(1, tmpStr.length() - 1);
            price = tmpStr.split(",")[0];
            askPrice3.setText(new BigDecimal(price).setScale(pricePrecision, BigDecimal.ROUND_FLOOR).toPlainString());
            amount = tmpStr.split(",")[1];
            askAmount3.setText(new BigDecimal(amount).setScale(amountPrecision, BigDecimal.ROUND_FLOOR).toPlainString());
        }


        if (result.length() < 4) {
            return;
        }

        tmpStr = result.get(3).toString().replaceAll("\"", "");
        if (tmpStr != null && tmpStr.contains(",")) {
            tmpStr = tmpStr.substring(1, tmpStr.length() - 1);
            price = tmpStr.split(",")[0];
            askPrice4.setText(new BigDecimal(price).setScale(pricePrecision, BigDecimal.ROUND_FLOOR).toPlainString());
            amount = tmpStr.split(",")[1];
            askAmount4.setText(new BigDecimal(amount).setScale(amountPrecision, BigDecimal.ROUND_FLOOR).toPlainString());
        }


        if (result.length() < 5) {
            return;
        }

        tmpStr = result.get(4).toString().replaceAll("\"", "");
        if (tmpStr != null && tmpStr.contains(",")) {
            tmpStr = tmpStr.substring(1, tmpStr.length() - 1);
            price = tmpStr.split(",")[0];
            askPrice5.setText(new BigDecimal(price).setScale(pricePrecision, BigDecimal.ROUND_FLOOR).toPlainString());
            // Split results past index 1 are ignored, so "1,2,3" still yields price "1" and amount
            // "2".
            amount = tmpStr.split(",")[1];
            askAmount5.setText(new BigDecimal(amount).setScale(amountPrecision, BigDecimal.ROUND_FLOOR).toPlainString());
        }
    }

    /**
     * Writes up to five bid levels, level N of the array into bid row N, parsed like the ask
     * entries.
     */
    private void fillBids(JSONArray result) throws Exception {

        // A null or empty array leaves the rows at the zeros setData put there.
        if (result == null || result.length() == 0) {
            return;
        }

        String firstStr;
        String tmpStr;
        String price;
        String amount;

        // Quotes are removed so a pair of quoted strings reads as "[price,amount]".
        firstStr = result.get(0).toString().replaceAll("\"", "");
        if (firstStr != null && firstStr.contains(",")) {
            tmpStr = firstStr.substring(1, firstStr.length() - 1);
            price = tmpStr.split(",")[0];
            bidPrice1.setText(new BigDecimal(price).setScale(pricePrecision, BigDecimal.ROUND_FLOOR).toPlainString());
            amount = tmpStr.split(",")[1];
            bidAmount1.setText(new BigDecimal(amount).setScale(amountPrecision, BigDecimal.ROUND_FLOOR).toPlainString());
        }

        // A one-entry array stops here with rows two to five still at zero.
        if (result.length() < 2) {
            return;
        }

        // the second level is read only when the first entry is a pair
        if (firstStr != null && firstStr.contains(",")) {
            tmpStr = result.get(1).toString().replaceAll("\"", "");
            tmpStr = tmpStr.substring(1, tmpStr.length() - 1);
            price = tmpStr.split(",")[0];
            bidPrice2.setText(new BigDecimal(price).setScale(pricePrecision, BigDecimal.ROUND_FLOOR).toPlainString());
            amount = tmpStr.split(",")[1];
            bidAmount2.setText(new BigDecimal(amount).setScale(amountPrecision, BigDecimal.ROUND_FLOOR).toPlainString());
        }

        if (result.length() < 3) {
            return;
        }

        // Levels three to five each check their own entry for a comma, skipping any that lack one.
        tmpStr = result.get(2).toString().replaceAll("\"", "");
        if (tmpStr != null && tmpStr.contains(",")) {
            tmpStr = tmpStr.substring(1, tmpStr.length() - 1);
            price = tmpStr.split(",")[0];
            bidPrice3.setText(new BigDecimal(price).setScale(pricePrecision, BigDecimal.ROUND_FLOOR).toPlainString());
            amount = tmpStr.split(",")[1];
            bidAmount3.setText(new BigDecimal(amount).setScale(amountPrecision, BigDecimal.ROUND_FLOOR).toPlainString());
        }

        if (result.length() < 4) {
            return;
        }

        tmpStr = result.get(3).toString().replaceAll("\"", "");
        if (tmpStr != null && tmpStr.contains(",")) {
            tmpStr = tmpStr.substring(1, tmpStr.length() - 1);
            price = tmpStr.split(",")[0];
            bidPrice4.setText(new BigDecimal(price).setScale(pricePrecision, BigDecimal.ROUND_FLOOR).toPlainString());
            amount = tmpStr.split(",")[1];
            bidAmount4.setText(new BigDecimal(amount).setScale(amountPrecision, BigDecimal.ROUND_FLOOR).toPlainString());
        }

        if (result.length() < 5) {
            return;
        }

        tmpStr = result.get(4).toString().replaceAll("\"", "");
        if (tmpStr != null && tmpStr.contains(",")) {
            tmpStr = tmpStr.substring(1, tmpStr.length() - 1);
            price = tmpStr.split(",")[0];
            bidPrice5.setText(new BigDecimal(price).setScale(pricePrecision, BigDecimal.ROUND_FLOOR).toPlainString());
            amount = tmpStr.split(",")[1];
            bidAmount5.setText(new BigDecimal(amount).setScale(amountPrecision, BigDecimal.ROUND_FLOOR).toPlainString());
        }
    }

    /**
     * Throws when "bids" or "asks" is present but not an array, or an entry fails to parse.
     */
    public void setData(JSONObject data) throws Exception {

        // The input is stored before parsing, so even a book that fails here is what the next
        // bindViews replays.
        lastOrderBook = data;
        // Each side is cleared to zeros, then filled with the levels it has.
        clearBids();
        if (data.has("bids")) {
            fillBids(data.getJSONArray("bids"));
        }
        clearAsks();
        if (data.has("asks")) {
            fillAsks(data.getJSONArray("asks"));
        }
    }

    /**
     * Plain "0" is written without applying the precision, so an empty row shows "0" rather than
     * "0.00".
     */
    private void clearBids() {
        bidPrice1.setText("0");
        bidAmount1.setText("0");
        bidPrice2.setText("0");
        bidAmount2.setText("0");
        bidPrice3.setText("0");
        bidAmount3.setText("0");
        bidPrice4.setText("0");
        bidAmount4.setText("0");
        bidPrice5.setText("0");
        bidAmount5.setText("0");
    }

    /**
     * Resets all ten ask fields; asks the array does not reach keep this "0".
     */
    private void clearAsks() {
        askPrice1.setText("0");
        askAmount1.setText("0");
        askPrice2.setText("0");
        askAmount2.setText("0");
        askPrice3.setText("0");
        askAmount3.setText("0");
        askPrice4.setText("0");
        askAmount4.setText("0");
        askPrice5.setText("0");
        askAmount5.setText("0");
    }
}
