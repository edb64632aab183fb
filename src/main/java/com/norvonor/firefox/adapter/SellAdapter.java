/*
 * Lists sell ads from WalletEntry records as expandable rows and lets the user place a sell order
 * on one of them. The trade-button listener keeps at most one row's input panel open and tracks it
 * in adapter fields (selectedItem, activeButton, expandLayout, amountEdit, qtyEdit); setItems
 * clears these fields. While a panel is open, two TextWatchers on its fields convert between
 * quantity and amount through the ad's price, and the ignore flags stop each write from echoing
 * back. The sell button calls submitSellOrder, which checks login and the asset password, sends
 * placeOrder through TradeApi, and opens the order detail screen one second after a result
 * arrives.
 */
package com.norvonor.firefox.adapter;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvonor.firefox.MainActivity;
import com.norvonor.firefox.OtcApplication;
import com.norvonor.firefox.R;
import com.norvonor.firefox.account.AccountManager2;
import com.norvonor.firefox.activity.AdEditActivity;
import com.norvonor.firefox.activity.OrderDetailSellActivity;
import com.norvonor.firefox.activity.RealNameActivity;
import com.norvonor.firefox.api2.CodeCallback;
import com.norvonor.firefox.api2.TradeApi;
import com.norvonor.firefox.login.LoginActivity;
import com.norvonor.firefox.trade.ItemViewHolder;
import com.norvonor.firefox.trade.WalletEntry;
import com.norvonor.firefox.user.SetAssertPasswordActivity;
import com.norvonor.firefox.util.AvatarLoader;
import com.norvonor.firefox.util.Navigator;
import com.norvonor.firefox.view.TipDialog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SellAdapter extends RecyclerView.Adapter {

    /**
     * Filled only by copying in setItems and addItems; getItems returns this same list.
     */
    private List<WalletEntry> items = new ArrayList<>();
    /**
     * Set to the RecyclerView's container on each onCreateViewHolder call.
     */
    ViewGroup parent;
    private MainActivity activity;
    private SellAdapter() {}

    /**
     * activity is the screen used for navigation and for show(...) messages, both in the listeners
     * and in the order callback.
     */
    public SellAdapter(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        this.parent = parent;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.view_sell_item, parent, false);
        SellViewHolder holder = new SellViewHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final WalletEntry entry = items.get(position);
        final SellViewHolder sellViewHolder = (SellViewHolder) holder;
        // Every field is rewritten on each bind because a holder is reused for other ads.
        sellViewHolder.username.setText(entry.getName());
        sellViewHolder.priceValue.setText(entry.getPriceText()+" "+entry.getTradeCurrency());
        sellViewHolder.quoteValue.setText(entry.getMinQtyText()+"-"+entry.getMaxQtyText()+" "+entry.getCoinType());
        bindTrader(sellViewHolder, entry);
        bindPanel(sellViewHolder, entry);
        // Every bound row starts with its panel hidden, whatever the tracked open row is.
        sellViewHolder.expandView.setVisibility(View.GONE);

        // A new listener is set on each bind and captures this entry and holder. It chooses
        // between opening the ad for editing, toggling this row's panel, and making this row the
        // open one.
        sellViewHolder.tradeButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // own ad: open it for editing instead of trading
                if(AccountManager2.getInstance().getUsername().equals(entry.getName())){
                    Bundle bundle = new Bundle();
                    bundle.putString("id",entry.getId());
                    bundle.putString("crypto_currency", entry.getCoinType());
                    Navigator.openWithExtras(activity, AdEditActivity.class, bundle);
                    return;
                }
                // On a repeat click of the open row, the toggle branch returns before the watchers
                // would be re-added, so they are removed only when another row takes over.
                if(amountEdit != null && (activeButton != v || selectedItem != entry)){
                    amountEdit.removeTextChangedListener(amountWatcher);
                }
                if(qtyEdit != null && (activeButton != v || selectedItem != entry)){
                    qtyEdit.removeTextChangedListener(qtyWatcher);
                }
                // A skip flag left over from the previous row must not swallow the first change in
                // this one.
                ignoreQtyChange = false;
                ignoreAmountChange = false;
                // Hides whichever panel is open; the branches below decide whether to show it
                // again.
                if(expandLayout != null){
                    expandLayout.setVisibility(View.GONE);
                }
                if(activeButton != null){
                    // same row clicked again: toggle its input panel
                    if(activeButton == v && selectedItem == entry){
                        if(activeButton.getText().toString().equals(OtcApplication.getInstance().getString(R.string.closed))){
                            activeButton.setText(OtcApplication.getInstance().getString(R.string.sellCoin));
                            activeButton.setBackgroundResource(R.drawable.shape_2c4f82_bg_r_5);
                            expandLayout.setVisibility(View.GONE);
                        }else{
                            activeButton.setText(OtcApplication.getInstance().getString(R.string.closed));
                            activeButton.setBackgroundResource(R.drawable.shape_a9a9a9_bg_r_5);
                            expandLayout.setVisibility(View.VISIBLE);
                        }
                        return;
                    }
                    // Another row was open, so its button gets back the sell label and colour
                    // before this row takes over.
                    activeButton.setText(OtcApplication.getInstance().getString(R.string.sellCoin));
                    activeButton.setBackgroundResource(R.drawable.shape_2c4f82_bg_r_5);
                }
                // A first click, or a click on a different row, makes this row the open one and
                // attaches both watchers to its fields.
                selectedItem = entry;
                amountEdit = sellViewHolder.amountEdit;
                qtyEdit = sellViewHolder.qtyEdit;
                qtyEdit.addTextChangedListener(qtyWatcher);
                amountEdit.addTextChangedListener(amountWatcher);
                activeButton = sellViewHolder.tradeButton;
                expandLayout = sellViewHolder.expandView;
                expandLayout.setVisibility(View.VISIBLE);
                sellViewHolder.tradeButton.setText(OtcApplication.getInstance().getString(R.string.closed));
                sellViewHolder.tradeButton.setBackgroundResource(R.drawable.shape_a9a9a9_bg_r_5);
            }
        });
        // Same striping as the bill list: white on even positions, light grey on odd ones.
        if(position % 2 == 0){
            sellViewHolder.itemRoot.setBackgroundColor(Color.parseColor("#ffffff"));
        }else{
            sellViewHolder.itemRoot.setBackgroundColor(Color.parseColor("#f3f3f3"));
        }

        // Every row's sell button runs the same submit, which reads the tracked open row's fields
        // and selectedItem rather than this holder's.
        sellViewHolder.sellButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                submitSellOrder();
            }
        });

        // Runs last in the bind so the label matches ownership: edit for the user's own ad, sell
        // for all others.
        if(AccountManager2.getInstance().getUsername().equals(entry.getName())){
            sellViewHolder.tradeButton.setText(OtcApplication.getInstance().getString(R.string.edit));
        }else{
            sellViewHolder.tradeButton.setText(OtcApplication.getInstance().getString(R.string.sellCoin));
        }
    }

    /**
     * Ad, button and panel of the open row. All are null until the first trade-button click, and
     * again after setItems.
     */
    private WalletEntry selectedItem;
    private TextView activeButton;
    private LinearLayout expandLayout;

    /**
     * Checks login, then the asset password, and opens the matching screen instead of ordering
     * when either is missing. It then requires both fields to be non-empty before calling
     * placeOrder with the open ad's id and coin type and the typed amount and qty.
     */
    private void submitSellOrder(){
        if(!AccountManager2.getInstance().isLoggedIn()) {
            Navigator.open(activity, LoginActivity.class);
        }else if(!AccountManager2.getInstance().hasAssetPassword()){
            Navigator.open(activity, SetAssertPasswordActivity.class);
        }else{
            String amount = amountEdit.getText().toString();
            String qty = qtyEdit.getText().toString();
            if(amount.isEmpty()){
                activity.show(activity.getResources().getString(R.string.sellAmountHint));
                return;
            }
            if(qty.isEmpty()){
                activity.show(activity.getResources().getString(R.string.sellQtyHint));
                return;
            }
            // The fields are cleared before the request; the watchers see empty text and return
            // without writing anything.
            amountEdit.setText("");
            qtyEdit.setText("");
            // Captured now so the callback uses this order's coin type and fields even if another
            // row is opened before the reply.
            final String coinType = selectedItem.getCoinType();
            final EditText amountField = amountEdit;
            final EditText qtyField = qtyEdit;
            new TradeApi().placeOrder(new CodeCallback() {
                @Override
                public void onError(String text) {
                    if(activity != null){
                        activity.show(text);
                    }
                }

                @Override
                public void onCode(int code) {
                    // Only codes 1213 and 1032 are handled; any other code shows nothing.
                    if(code == 1213){
                        activity.show(activity.getResources().getString(R.string.TRADE_NOT_PROCESSED_TOO_MANY));
                    }else if(code ==1032){
                        // real-name verification required before trading
                        final TipDialog tipDialog = new TipDialog(activity);
                        tipDialog.setTitle(OtcApplication.getInstance().getResources().getString(R.string.realName));
                        tipDialog.setContent(OtcApplication.getInstance().getResources().getString(R.string.realNameTip));
                        tipDialog.getConfirmView().setText(OtcApplication.getInstance().getResources().getString(R.string.realName));
                        tipDialog.getConfirmView().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Navigator.open(activity, RealNameActivity.class);
                                tipDialog.dismiss();
                            }
                        });
                        tipDialog.getCancelView().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                tipDialog.dismiss();
                            }
                        });
                        tipDialog.show();
                    }
                }

                @Override
                public void onResult(final JSONObject result) {
                    // new Handler() binds to the looper of the thread running onResult, which must
                    // have one. The detail screen opens after 1000 ms.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if(activity != null){
                                    amountField.setText("");
                                    qtyField.setText("");
                                    Bundle bundle = new Bundle();
                                    // A result without "id" throws here. The catch only prints it,
                                    // so no detail screen opens. The currency is the one captured
                                    // when the order was sent.
                                    bundle.putString("id",result.getString("id"));
                                    bundle.putString("crypto_currency",coinType);

                                    Navigator.openWithExtras(activity, OrderDetailSellActivity.class, bundle);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    },1000);
                }
            },selectedItem.getId(),selectedItem.getCoinType(),amount,qty);
        }
    }

    /**
     * Edits to the quantity field recompute the amount. Exceptions, such as an unparsable number,
     * are printed and dropped.
     */
    TextWatcher qtyWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            try{
                updateAmount(s);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };

    /**
     * Edits to the amount field recompute the quantity. A zero price makes the division throw
     * ArithmeticException, which is printed and dropped like any other exception.
     */
    TextWatcher amountWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            try{
                updateQuantity(s);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };

    /**
     * Last computed values. updateAmount keeps quantity at the typed scale, while updateQuantity
     * rounds amount to 2 places and quantity to 8.
     */
    private BigDecimal quantity;
    private BigDecimal amount;
    // set before one field writes the other, so the resulting text change is skipped once
    private boolean ignoreQtyChange = false;
    /**
     * For example, typing 2 in qty sets this flag and writes the amount; the amount watcher then
     * clears the flag instead of recomputing qty.
     */
    private boolean ignoreAmountChange = false;
    /**
     * The open row's fields, and the only ones the watchers are attached to.
     */
    private EditText amountEdit;
    private EditText qtyEdit;

    /**
     * Writes amount = quantity × price (getPriceText), rounded half-up to 2 places. For example, 0.5
     * × 6.83 = 3.415, which becomes 3.42.
     */
    private void updateAmount(Editable s) throws Exception{
        // These checks run on every keystroke, so a user who is not logged in is sent to login on
        // the first edit and nothing is computed.
        if(!AccountManager2.getInstance().isLoggedIn()) {
            Navigator.open(activity, LoginActivity.class);
            return;
        }
        if(!AccountManager2.getInstance().hasAssetPassword()){
            Navigator.open(activity, SetAssertPasswordActivity.class);
            return;
        }
        // This change was written by updateQuantity, so consume the flag and leave the user's
        // amount as typed.
        if(ignoreQtyChange){
            ignoreQtyChange = false;
            return;
        }
        String qty = s.toString();
        // Partial or zero input is skipped and the amount field is left as it was: empty, ".",
        // "0", "0." and anything starting with "00". Inputs such as "0.5" and "05" pass.
        if(qty.isEmpty() || qty.equals(".") || qty.startsWith("00") || qty.equals("0") || qty.equals("0.")){
            return;
        }
        // Must be set before setText, which fires the amount watcher synchronously. Without it,
        // updateQuantity would recompute qty and overwrite what the user is typing.
        ignoreAmountChange = true;
        quantity = new BigDecimal(qty);
        amount = quantity.multiply(new BigDecimal(selectedItem.getPriceText()));
        amountEdit.setText(amount.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString());
    }

    /**
     * Inverse of updateAmount: rounds the typed amount half-up to 2 places, then divides it by the
     * price to 8 places, half-up. For example, 100 at a price of 6.83 gives 14.64128843.
     */
    private void updateQuantity(Editable s) throws Exception{
        if(!AccountManager2.getInstance().isLoggedIn()) {
            Navigator.open(activity, LoginActivity.class);
            return;
        }
        if(!AccountManager2.getInstance().hasAssetPassword()){
            Navigator.open(activity, SetAssertPasswordActivity.class);
            return;
        }
        // Consumes the flag set by updateAmount so that its write does not come back as a qty
        // recompute.
        if(ignoreAmountChange){
            ignoreAmountChange = false;
            return;
        }
        // This local shadows the field, hence this.amount below.
        String amount = s.toString();
        if(amount.isEmpty() || amount.equals(".") || amount.startsWith("00") || amount.equals("0") || amount.equals("0.")){
            return;
        }
        ignoreQtyChange = true;
        // The typed text stays as it is; only the value used is rounded. For example, 1.005 is
        // divided as 1.01.
        this.amount = new BigDecimal(amount).setScale(2, BigDecimal.ROUND_HALF_UP);
        quantity = this.amount.divide(new BigDecimal(selectedItem.getPriceText()),8, BigDecimal.ROUND_HALF_UP);
        // The quotient already has 8 places. toPlainString avoids exponent notation for small
        // results, giving 0.00000001 rather than 1E-8.
        qtyEdit.setText(quantity.setScale(8,BigDecimal.ROUND_HALF_UP).toPlainString());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int pos) {
        // One view type for every row.
        return 0;
    }

    /**
     * A null list is ignored and the state stays unchanged. Otherwise the open row is closed and
     * forgotten and its watchers detached before the rows are replaced, so no tracked view refers
     * to the old data.
     */
    public void setItems(ArrayList<WalletEntry> items) {
        if(items != null) {
            if(amountEdit != null){
                amountEdit.removeTextChangedListener(amountWatcher);
            }
            if(qtyEdit != null){
                qtyEdit.removeTextChangedListener(qtyWatcher);
            }
            if(expandLayout != null){
                expandLayout.setVisibility(View.GONE);
            }
            activeButton = null;
            expandLayout = null;
            amountEdit = null;
            qtyEdit = null;
            selectedItem = null;
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    /**
     * Appends without touching the open-row state, so an open panel stays tracked.
     */
    public void addItems(List<WalletEntry> items) {
        if(items != null) {
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    public List<WalletEntry> getItems() {
        return this.items;
    }

    /** Fills the open panel of a view_sell_item row from the ad: currency, price, limit and quantity. */
    static void bindPanel(SellViewHolder sellViewHolder, WalletEntry entry) {
        sellViewHolder.tradeCurrency.setText(entry.getTradeCurrency());
        sellViewHolder.tradePrice.setText(entry.getPriceText());
        // The min-max amount range and trade currency are wrapped in a red font tag that
        // Html.fromHtml renders, while the label before it stays plain.
        String temp = OtcApplication.getInstance().getString(R.string.currentLimit)+" <font size='3' color='#ff0000'>"+entry.getMinAmountText()+"-"+entry.getMaxAmountText()+" "+entry.getTradeCurrency()+"</font>";
        sellViewHolder.amountTip.setText(Html.fromHtml(temp));
        sellViewHolder.qtyText.setText(entry.getCoinType());
        sellViewHolder.amountText.setText(entry.getTradeCurrency());

        // Same layout for the quantity range, given in the coin type.
        String temp1 = OtcApplication.getInstance().getString(R.string.currentQty)+" <font size='3' color='#ff0000'>"+entry.getMinQtyText()+"-"+entry.getMaxQtyText()+" "+entry.getCoinType()+"</font>";
        sellViewHolder.qtyTip.setText(Html.fromHtml(temp1));
    }

    /** Fills the trader's part of a view_sell_item row from the ad: avatar, praise, credit, online mark, payment icons. */
    static void bindTrader(SellViewHolder sellViewHolder, WalletEntry entry) {
        // The head text is up to the first two characters of the network name.
        sellViewHolder.head.setText(entry.getName().substring(0,Math.min(2, entry.getName().length())).toUpperCase());
        // Passes the same prefix, without upper-casing it.
        AvatarLoader.bind(entry.getName().substring(0,Math.min(2, entry.getName().length())), sellViewHolder.head);
        // Shown as label, colon, value; for example, the praise label followed by ":12".
        sellViewHolder.highPraise.setText(OtcApplication.getInstance().getString(R.string.highPraise)+":"+entry.getPositiveCount());
        sellViewHolder.credit.setText(OtcApplication.getInstance().getString(R.string.credit)+":"+entry.getCreditRatio());
        // Both the online and offline branches set the dot, the label text and the label
        // background, so a reused holder never keeps the other state.
        if(entry.isOnline()){
            sellViewHolder.onlineIcon.setBackgroundResource(R.drawable.shape_circle_c8cff26);
            sellViewHolder.onlineText.setText(OtcApplication.getInstance().getString(R.string.online));
            sellViewHolder.onlineText.setBackgroundResource(R.drawable.shape_online_bg_n);
        }else{
            sellViewHolder.onlineIcon.setBackgroundResource(R.drawable.shape_circle_cbfbfbf);
            sellViewHolder.onlineText.setText(OtcApplication.getInstance().getString(R.string.offline));
            sellViewHolder.onlineText.setBackgroundResource(R.drawable.shape_online_bg_p);
        }
        // Each payment icon is set in both branches for the same reason: holders are reused across
        // ads.
        if(entry.isAlipayOn()){
            sellViewHolder.alipayIcon.setVisibility(View.VISIBLE);
        }else{
            sellViewHolder.alipayIcon.setVisibility(View.GONE);
        }
        if(entry.isBankcardOn()){
            sellViewHolder.bankIcon.setVisibility(View.VISIBLE);
        }else{
            sellViewHolder.bankIcon.setVisibility(View.GONE);
        }
        if(entry.isWechatPayOn()){
            sellViewHolder.wechatIcon.setVisibility(View.VISIBLE);
        }else{
            sellViewHolder.wechatIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Static nested holder, which bindTrader and bindPanel take directly. Each view is looked up
     * by id once, and itemRoot is the whole row, used for the striped background.
     */
    public static class SellViewHolder extends ItemViewHolder {
        public View itemRoot;
        public TextView username;
        public TextView priceValue;
        public TextView quoteValue;
        public TextView tradeButton;
        public TextView tradeCurrency;
        public TextView tradePrice;
        public TextView highPraise;
        public TextView credit;
        public ImageView alipayIcon;
        public ImageView wechatIcon;
        public ImageView bankIcon;
        public TextView head;
        public ImageView onlineIcon;
        public TextView amountTip;
        public EditText amountEdit;
        public TextView amountText;
        public TextView qtyTip;
        public EditText qtyEdit;
        public TextView qtyText;
        public TextView onlineText;
        public Button sellButton;
        public LinearLayout expandView;


        public SellViewHolder(View itemView) {
            super(itemView);
            this.username = (TextView) itemView.findViewById(R.id.tvUsername);
            this.priceValue = (TextView) itemView.findViewById(R.id.tvPriceValue);
            this.quoteValue = (TextView) itemView.findViewById(R.id.tvQuoteValue);
            this.tradeButton = (TextView) itemView.findViewById(R.id.tvTradeBtn);
            this.tradeCurrency = (TextView) itemView.findViewById(R.id.tvTradeCurrency);
            this.tradePrice = (TextView) itemView.findViewById(R.id.tvTradePrice);
            this.highPraise = (TextView) itemView.findViewById(R.id.tvHighPraise);
            this.credit = (TextView) itemView.findViewById(R.id.tvCredit);
            this.alipayIcon = (ImageView) itemView.findViewById(R.id.ivAlipay);
            this.wechatIcon = (ImageView) itemView.findViewById(R.id.ivWeChat);
            this.bankIcon = (ImageView) itemView.findViewById(R.id.ivBank);
            this.onlineIcon = (ImageView) itemView.findViewById(R.id.ivOnLine);
            this.onlineText = (TextView) itemView.findViewById(R.id.tvOnline);
            this.head = (TextView) itemView.findViewById(R.id.tvHead);
            this.itemRoot = itemView;
            this.amountTip = (TextView) itemView.findViewById(R.id.tvAmountTip);
            this.amountEdit = (EditText) itemView.findViewById(R.id.etAmount);
            this.amountText = (TextView) itemView.findViewById(R.id.tvAmount);
            this.qtyTip = (TextView) itemView.findViewById(R.id.tvQtyTip);
            this.qtyEdit = (EditText) itemView.findViewById(R.id.etQty);
            this.qtyText = (TextView) itemView.findViewById(R.id.tvQty);
            this.sellButton = (Button) itemView.findViewById(R.id.btnSell);
            // expandView is the input panel that the trade button toggles.
            this.expandView = (LinearLayout) itemView.findViewById(R.id.llView);
        }
    }
}
