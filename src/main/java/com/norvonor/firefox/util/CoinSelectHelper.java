/*
 * Fills a NiceSpinner with a fixed list of coin codes and selects the code AccountManager2 holds
 * as the selected coin. The set methods store the code at a list position back into
 * AccountManager2. The setup methods all delegate to setupSpinner, and selectCoin to
 * setSelectedCoin.
 */
package com.norvonor.firefox.util;

import com.norvonor.firefox.account.AccountManager2;
import com.norvonor.firefox.view.nicespinner.NiceSpinner;

import java.util.Arrays;
import java.util.List;

/** The coin spinner of the screens; the picked coin is kept in AccountManager2 as the selected coin. */
public class CoinSelectHelper {

    /**
     * A spinner position maps straight to an index in this list, so its order ties the spinner to
     * setSelectedCoin.
     */
    private static final List<String> COINS = Arrays.asList("BTC", "ETH", "LTC", "OSC", "DGC", "LBTC");

    public static void setupSpinner(NiceSpinner spinner) {
        spinner.attachDataSource(COINS);
        // A stored coin missing from the list gives indexOf -1, which setSelectedIndex ignores,
        // leaving the index that attachDataSource chose.
        spinner.setSelectedIndex(COINS.indexOf(AccountManager2.getInstance().getSelectedCoin()));
    }

    public static void bindSpinner(NiceSpinner spinner) {
        setupSpinner(spinner);
    }

    public static void initSpinner(NiceSpinner spinner) {
        setupSpinner(spinner);
    }

    public static void initCoinSpinner(NiceSpinner spinner) {
        setupSpinner(spinner);
    }

    public static void setSelectedCoin(int position) {
        // Positions outside 0..5 make get throw IndexOutOfBoundsException.
        AccountManager2.getInstance().setSelectedCoin(COINS.get(position));
    }

    public static void selectCoin(int position) {
        setSelectedCoin(position);
    }
}
