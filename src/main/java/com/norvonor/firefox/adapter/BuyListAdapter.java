/*
 * Binds WalletEntry rows into SellAdapter's holder and layout and uses SellAdapter's static
 * binders for the trader and panel parts, then sets the buy-side texts and click handlers. The
 * trade button opens AdEditActivity with the ad's id and coin when the row's name equals the
 * signed-in user's name; otherwise it toggles the row's panel. The panel's button calls
 * placeOrder, which checks sign-in and the asset password, fills in the missing quantity or
 * amount, and on success opens the order screen with the new order's id.
 */
package com.norvonor.firefox.adapter;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.norvonor.firefox.MainActivity;
import com.norvonor.firefox.R;
import com.norvonor.firefox.account.AccountManager2;
import com.norvonor.firefox.activity.AdEditActivity;
import com.norvonor.firefox.activity.OrderDetailBuyActivity;
import com.norvonor.firefox.api2.CodeCallback;
import com.norvonor.firefox.api2.TradeApi;
import com.norvonor.firefox.login.LoginActivity;
import com.norvonor.firefox.trade.WalletEntry;
import com.norvonor.firefox.user.SetAssertPasswordActivity;
import com.norvonor.firefox.util.Navigator;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The buy side of SellAdapter: rows of sell ads. The trade button opens the row's panel (own ad:
 * the ad editor); the panel's button places the order for the typed quantity or amount and opens
 * OrderDetailBuyActivity.
 */
public class BuyListAdapter extends RecyclerView.Adapter {

    /**
     * Owned by the adapter: the elements of lists passed in are copied into it, and those lists
     * are not kept.
     */
    private List<WalletEntry> items = new ArrayList<>();
    private MainActivity activity;

    public BuyListAdapter(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SellAdapter.SellViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_sell_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final WalletEntry entry = items.get(position);
        final SellAdapter.SellViewHolder row = (SellAdapter.SellViewHolder) holder;
        // When signed out, the stored name is "", so a row counts as own only if its name is empty
        // too.
        final boolean own = AccountManager2.getInstance().getUsername().equals(entry.getName());
        row.username.setText(entry.getName());
        SellAdapter.bindTrader(row, entry);
        row.priceValue.setText(entry.getPriceText() + " " + entry.getTradeCurrency());
        row.quoteValue.setText(entry.getMinQtyText() + "-" + entry.getMaxQtyText() + " " + entry.getCoinType());
        SellAdapter.bindPanel(row, entry);
        row.tradeButton.setText(activity.getString(own ? R.string.edit : R.string.buys));
        row.sellButton.setText(activity.getString(R.string.BUY));
        // A recycled holder may come back with its panel open, so each bind closes it.
        row.expandView.setVisibility(View.GONE);
        row.tradeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("id", entry.getId());
                bundle.putString("crypto_currency", entry.getCoinType());
                if (own) {
                    Navigator.openWithExtras(activity, AdEditActivity.class, bundle);
                } else {
                    // The button text follows the panel: while it is open the button shows closed,
                    // and while it is shut it shows buys.
                    boolean open = row.expandView.getVisibility() == View.VISIBLE;
                    row.expandView.setVisibility(open ? View.GONE : View.VISIBLE);
                    row.tradeButton.setText(activity.getString(open ? R.string.buys : R.string.closed));
                }
            }
        });
        row.sellButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                placeOrder(entry, row.amountEdit, row.qtyEdit);
            }
        });
    }

    /** An empty quantity is worked out from the amount (8 places), an empty amount from the quantity (2 places). */
    private void placeOrder(final WalletEntry entry, EditText amountEdit, EditText qtyEdit) {
        // A signed-out user is sent to sign-in, and a user without an asset password to its setup;
        // nothing is sent in either case.
        if (!AccountManager2.getInstance().isLoggedIn()) {
            Navigator.open(activity, LoginActivity.class);
            return;
        }
        if (!AccountManager2.getInstance().hasAssetPassword()) {
            Navigator.open(activity, SetAssertPasswordActivity.class);
            return;
        }
        String amount = amountEdit.getText().toString();
        String qty = qtyEdit.getText().toString();
        BigDecimal price = new BigDecimal(entry.getPriceText());
        try {
            // Only one missing field is filled in: amount 100 at price 6.5 with no quantity gives
            // 100 / 6.5 = 15.38461538, and quantity 2 with no amount gives 13.00. Two typed fields
            // are sent as typed; if both are empty, parsing "" throws and the hint is shown.
            if (qty.isEmpty()) {
                qty = new BigDecimal(amount).divide(price, 8, BigDecimal.ROUND_HALF_UP).toPlainString();
            } else if (amount.isEmpty()) {
                amount = new BigDecimal(qty).multiply(price).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
            }
        } catch (NumberFormatException e) {
            activity.show(activity.getString(R.string.buyQtyHint));
            return;
        }
        // The arguments go in the order ad id, coin, amount, quantity.
        new TradeApi().placeOrder(new CodeCallback() {
            @Override
            public void onResult(JSONObject result) {
                Bundle bundle = new Bundle();
                // The order screen is opened with the new order's id from the response and the
                // ad's coin.
                bundle.putString("id", result.optString("id"));
                bundle.putString("crypto_currency", entry.getCoinType());
                Navigator.openWithExtras(activity, OrderDetailBuyActivity.class, bundle);
            }

            @Override
            public void onError(String error) {
                activity.show(error);
            }

            @Override
            public void onCode(int code) {
                // Code 1032 shows the real-name tip, and every other code shows the
                // too-many-trades message.
                activity.show(activity.getString(code == 1032 ? R.string.realNameTip : R.string.TRADE_NOT_PROCESSED_TOO_MANY));
            }
        }, entry.getId(), entry.getCoinType(), amount, qty);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Clears first, then appendItems adds the items and notifies once.
     */
    public void replaceItems(ArrayList<WalletEntry> items) {
        this.items.clear();
        appendItems(items);
    }

    public void appendItems(ArrayList<WalletEntry> items) {
        this.items.addAll(items);
        notifyDataSetChanged();
    }
}
