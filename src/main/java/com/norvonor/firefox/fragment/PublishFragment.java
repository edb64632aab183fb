/*
 * Android fragment with a form for publishing a buy or sell ad for a crypto coin against a fiat
 * currency. Choosing a coin, from the spinner or from the account's current coin in onResume,
 * starts two requests. The restriction request fills the loaded gate, available payment methods,
 * fee rate and balance tips. The price request stores the market price the auto-price row is
 * computed from. Spinners, row clicks and text watchers update one shared AssetSummary and the
 * fiat tips as the user edits. publish checks the fields in order, sends the ad through MarketApi
 * and resets the form on success.
 */
package com.norvonor.firefox.fragment;

import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvonor.firefox.BaseFragment;
import com.norvonor.firefox.MainActivity;
import com.norvonor.firefox.OtcApplication;
import com.norvonor.firefox.R;
import com.norvonor.firefox.activity.MyAdActivity;
import com.norvonor.firefox.account.AccountManager2;
import com.norvonor.firefox.api2.MarketApi;
import com.norvonor.firefox.api2.PublishCallback;
import com.norvonor.firefox.api2.RestrictionCallback;
import com.norvonor.firefox.login.LoginActivity;
import com.norvonor.firefox.trade.AssetSummary;
import com.norvonor.firefox.user.PayActivity;
import com.norvonor.firefox.user.SetAssertPasswordActivity;
import com.norvonor.firefox.util.Formatter;
import com.norvonor.firefox.util.Navigator;
import com.norvonor.firefox.view.TipDialog;
import com.norvonor.firefox.view.nicespinner.NiceSpinner;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.LinkedList;

import org.json.JSONObject;

/**
 * Form for publishing a buy or sell ad.
 */
public class PublishFragment extends BaseFragment implements View.OnClickListener {
    private TextView priceLabel;
    private EditText priceEdit, maxLimitEdit, minLimitEdit, messageEdit, marginEdit, limitQtyEdit;
    private NiceSpinner cryptoSpinner, tradeTypeSpinner, currencySpinner;
    /**
     * The ad being built. Spinners and row clicks set side, coin, currency, payment and pricing
     * flags as they change, publish copies the text fields in at submit, and onSuccess replaces it
     * with a new instance.
     */
    private AssetSummary publishData;
    private TextView currencyTip, maxUnitLabel, minUnitLabel, goMyAdLabel, limitQtyLabel;
    private ImageView fixedPriceIcon, automaticAdjustIcon, alipayIcon, wechatIcon, bankIcon, automaticReceiptIcon, handlerIcon;
    /**
     * Payment methods the restriction response reports as available for the account, set only by
     * loadAccountInfo. They decide whether a payment row toggles that method on the ad or opens
     * PayActivity; the per-ad choice itself lives in publishData.
     */
    private boolean alipayOn, wechatOn, bankOn;
    /**
     * The server trade_fee_rate times 100, floored to eight decimals and formatted, for the llTip
     * dialog; assigned only when a restriction response is parsed.
     */
    private String feeRate;
    private TextView orderTakeTypeTip;
    private MainActivity activity;
    /**
     * One client serves all three requests made here: publish restriction, market price and
     * publishing the ad.
     */
    MarketApi api = new MarketApi();
    private TextView autoPriceValue;
    /**
     * Last market price from refreshPrice. The margin watcher uses it only while tradeCurrency and
     * cryptoCurrency, the codes it was quoted for, match the current publishData selection.
     */
    private BigDecimal marketPrice;
    private TextView minLimitTip, maxLimitTip;
    /**
     * Filled only by refreshPrice from the response's trade_currency and crypto_currency fields.
     */
    private String tradeCurrency, cryptoCurrency;
    private LinearLayout marginTipLayout;
    /**
     * Gate for the price and limit watchers and for publish. It starts false, loadAccountInfo sets
     * it when restriction data arrives and clears it again when online_account_limit exceeds the
     * balance; while false, publish only shows publishNeedHint.
     */
    private boolean loaded = false;
    /**
     * Counts non-empty price edits, and any limit edits, made while loaded is false; nothing here
     * resets it.
     */
    private int retryCount = 0;
    /**
     * Message publish shows while loaded is false. The initial string is read through the
     * application instance when the fragment object is constructed, so the application must
     * already exist; loadAccountInfo later replaces it with the amount required to publish.
     */
    private String publishNeedHint = OtcApplication.getInstance().getResources().getString(R.string.notCoinsForPublish);

    public PublishFragment() {
        tradeCurrency = "";
        cryptoCurrency = "";
    }

    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The host must be a MainActivity or this cast throws. The activity is used for messages,
        // the loading indicator and navigation.
        activity = (MainActivity) getActivity();
        // Each new view starts from an empty AssetSummary, so choices from a previous view of this
        // fragment are not reused.
        publishData = new AssetSummary();
        rootView = inflater.inflate(R.layout.fragment_publish, container, false);
        initViews();
        return rootView;
    }

    /**
     * Looks up the views, fills the three spinners and attaches the listeners. It must run after
     * rootView is inflated, because every lookup goes through it.
     */
    private void initViews() {
        priceEdit = (EditText) rootView.findViewById(R.id.etPrice);
        maxLimitEdit = (EditText) rootView.findViewById(R.id.etMaxLimit);
        minLimitEdit = (EditText) rootView.findViewById(R.id.etMinLimit);
        messageEdit = (EditText) rootView.findViewById(R.id.etMessage);
        priceLabel = (TextView) rootView.findViewById(R.id.tvPrice);
        currencyTip = (TextView) rootView.findViewById(R.id.tvCurrencyTip);
        maxUnitLabel = (TextView) rootView.findViewById(R.id.tvMaxUit);
        marginTipLayout = (LinearLayout) rootView.findViewById(R.id.llYjTip);
        marginEdit = (EditText) rootView.findViewById(R.id.etYj);

        limitQtyEdit = (EditText) rootView.findViewById(R.id.etLimitQty);
        minUnitLabel = (TextView) rootView.findViewById(R.id.tvMinUit);
        goMyAdLabel = (TextView) rootView.findViewById(R.id.tvGoMyAd);
        limitQtyLabel = (TextView) rootView.findViewById(R.id.tvLimitQty);
        orderTakeTypeTip = (TextView) rootView.findViewById(R.id.tvOrderTakeTypeTip);
        alipayIcon = (ImageView) rootView.findViewById(R.id.ivAlipay);
        wechatIcon = (ImageView) rootView.findViewById(R.id.ivWeChat);
        bankIcon = (ImageView) rootView.findViewById(R.id.ivBank);
        autoPriceValue = (TextView) rootView.findViewById(R.id.tvAutoPriceValue);
        minLimitTip = (TextView) rootView.findViewById(R.id.tvMinLimitTip);
        maxLimitTip = (TextView) rootView.findViewById(R.id.tvMaxLimitTip);
        handlerIcon = (ImageView) rootView.findViewById(R.id.ivHandler);
        automaticReceiptIcon = (ImageView) rootView.findViewById(R.id.ivAutomaticReceipt);
        fixedPriceIcon = (ImageView) rootView.findViewById(R.id.ivFixedPrice);
        automaticAdjustIcon = (ImageView) rootView.findViewById(R.id.ivAutomaticAdjustment_P);

        tradeTypeSpinner = (NiceSpinner) rootView.findViewById(R.id.spinnerTradeType);

        // Index 0 is sell and index 1 is buy; the trade type listener below relies on this order.
        LinkedList<String> tradeType = new LinkedList<>(Arrays.asList(getResources().getString(R.string.sells), getResources().getString(R.string.buys)));
        tradeTypeSpinner.setItems(tradeType);

        cryptoSpinner = (NiceSpinner) rootView.findViewById(R.id.spinnerDigitalCurrency);
        // This order must stay aligned with the position mapping in selectCoin and the indices in
        // onResume: 0 BTC, 1 ETH, 2 LTC, 3 OSC, 4 DGC, 5 LBTC.
        LinkedList<String> cryptoCurrencies = new LinkedList<>(Arrays.asList(
                getResources().getString(R.string.BTC_VALUE),
                getResources().getString(R.string.ETH_VALUE),
                getResources().getString(R.string.LTC_VALUE),
                getResources().getString(R.string.OSC_VALUE),
                getResources().getString(R.string.DGC_VALUE),
                getResources().getString(R.string.LBTC_VALUE)
        ));
        cryptoSpinner.setItems(cryptoCurrencies);

        currencySpinner = (NiceSpinner) rootView.findViewById(R.id.spinnerTradeCurrency);
        // Final so the currency listener can index the same array by spinner position.
        final String[] currencies = getResources().getStringArray(R.array.currency_text);
        LinkedList<String> currencyValue = new LinkedList<>(Arrays.asList(currencies));
        currencySpinner.setItems(currencyValue);

        tradeTypeSpinner.addOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Any position other than 0 counts as buy. Only the side in publishData and the
                // hints and label change; text already entered stays.
                if (position == 0) {
                    publishData.setBuy(false);
                    priceEdit.setHint(getResources().getString(R.string.enter_the_price_you_want_to_sell));
                    limitQtyLabel.setText(getResources().getString(R.string.sellLimitQty));
                    limitQtyEdit.setHint(getResources().getString(R.string.sellLimitQtyHint));
                } else {
                    publishData.setBuy(true);
                    priceEdit.setHint(getResources().getString(R.string.enter_the_price_you_want_to_buy));
                    limitQtyLabel.setText(getResources().getString(R.string.buyLimitQty));
                    limitQtyEdit.setHint(getResources().getString(R.string.buyLimitQtyHint));
                }
            }
        });
        cryptoSpinner.addOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The coin is applied first so that refreshPrice is asked for the newly chosen
                // coin together with the currency already selected.
                selectCoin(position);
                refreshPrice(publishData.getCoinType(), publishData.getTradeCurrency());
            }
        });
        currencySpinner.addOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String value = currencies[position];
                // Each entry holds the code before a run of two spaces; split keeps the part
                // before the first run, so an entry "XYZ  label" yields "XYZ". An entry without
                // two spaces is used whole as the currency code.
                String[] split = value.split("  ");
                String currency = split[0];
                publishData.setTradeCurrency(currency);
                refreshPrice(publishData.getCoinType(), publishData.getTradeCurrency());
            }
        });
        // Every row wired below goes through onClick, which first requires a logged-in account.
        rootView.findViewById(R.id.llHandler).setOnClickListener(this);
        rootView.findViewById(R.id.llAutomaticReceipt).setOnClickListener(this);
        rootView.findViewById(R.id.llAutomaticAdjustment_P).setOnClickListener(this);
        rootView.findViewById(R.id.llFixedPrice).setOnClickListener(this);
        marginTipLayout.setOnClickListener(this);

        rootView.findViewById(R.id.btn).setOnClickListener(this);
        rootView.findViewById(R.id.llAliPay).setOnClickListener(this);
        rootView.findViewById(R.id.llWeChat).setOnClickListener(this);
        rootView.findViewById(R.id.llBank).setOnClickListener(this);
        rootView.findViewById(R.id.llTip).setOnClickListener(this);
        goMyAdLabel.setOnClickListener(this);
        goMyAdLabel.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        goMyAdLabel.getPaint().setAntiAlias(true);

        priceEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text is ignored. With no login and HomeFragment.currentPosition at 2, the
                // login screen opens instead of any normalization.
                if (!s.toString().isEmpty()) {
                    if (!AccountManager2.getInstance().isLoggedIn() && HomeFragment.currentPosition == 2) {
                        Navigator.startActivity(activity, LoginActivity.class);
                    } else {
                        if (loaded) {
                            // normalizeInput may call setText, which runs this watcher again with
                            // the corrected text before the tip update below runs.
                            normalizeInput(priceEdit, s);
                            // The limit tips are recomputed from the price only for these three
                            // coins. For any other coin, they update only when a limit field
                            // changes.
                            if (publishData.getCoinType().equals("BTC")) {
                                updateLimitTips();
                            }
                            if (publishData.getCoinType().equals("LTC")) {
                                updateLimitTips();
                            }
                            if (publishData.getCoinType().equals("ETH")) {
                                updateLimitTips();
                            }
                        } else {
                            // Edits made before restriction data arrives are only counted; no
                            // normalization or tip update happens.
                            retryCount += 1;
                            if (retryCount > 3) {
                            }
                        }
                    }
                }
            }
        });
        maxLimitEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Unlike the price watcher this also runs on empty text; limitDecimalPlaces
                // returns early on empty, and updateLimitTips then shows 0 for that field.
                if (loaded) {
                    limitDecimalPlaces(maxLimitEdit, s);
                    updateLimitTips();
                } else {
                    retryCount += 1;
                    if (retryCount > 3) {
                    }
                }
            }
        });
        minLimitEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same flow as the maximum watcher, applied to the minimum field.
                if (loaded) {
                    limitDecimalPlaces(minLimitEdit, s);
                    updateLimitTips();
                } else {
                    retryCount += 1;
                    if (retryCount > 3) {
                    }
                }
            }
        });
        marginEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Exceptions are printed and leave the auto price as it was. These include the
                // NumberFormatException validateMargin raises for text such as "." or "1.2.3".
                try {
                    String str = s.toString();
                    if (str.isEmpty()) return;
                    // validateMargin can shorten the text to two decimals with setText, which
                    // re-runs this watcher on the shorter text before this call continues.
                    boolean validate = validateMargin(str);
                    if (!validate) return;
                    // Applies only when a market price exists and was quoted for the coin and
                    // currency now selected.
                    if (marketPrice != null && publishData.getCoinType().equals(cryptoCurrency) && publishData.getTradeCurrency().equals(tradeCurrency)) {
                        BigDecimal margin = new BigDecimal(str);
                        BigDecimal percent = margin.divide(new BigDecimal(100));
                        // intValue truncates toward zero, so 30.9 and -30.9 pass as 30 and -30,
                        // while 31 is rejected and the field cleared. Clearing re-enters this
                        // watcher, which returns on empty.
                        if (margin.intValue() > 30 || margin.intValue() < -30) {
                            marginEdit.setText("");
                            activity.show(getResources().getString(R.string.marginHint));
                            return;
                        }
                        // Auto price = market price × (1 + margin / 100), floored to two decimals:
                        // margin 5 and market price 200 give 1.05 × 200 = 210.00. Dividing by 100
                        // always terminates, so divide without a scale does not throw here.
                        BigDecimal autoValue = percent.add(new BigDecimal(1)).multiply(marketPrice);
                        autoPriceValue.setText(Formatter.formatAmount(autoValue.setScale(2, BigDecimal.ROUND_FLOOR).toPlainString()) + " " + tradeCurrency);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Shows what each limit is worth in fiat: limit × typed price, floored to two decimals, after
     * the trade currency and a full-width colon. Price 300 and minimum 0.5 give 150.00. An empty
     * price zeroes both tips; an empty limit, "." or text starting with ".." zeroes just that tip.
     */
    private void updateLimitTips() {
        String tokenPrice = priceEdit.getText().toString();
        if (tokenPrice.isEmpty()) {
            maxLimitTip.setText(publishData.getTradeCurrency() + "：" + "0");
            minLimitTip.setText(publishData.getTradeCurrency() + "：" + "0");
        } else {
            String minLimit = minLimitEdit.getText().toString();
            if (minLimit.isEmpty()) {
                minLimitTip.setText(publishData.getTradeCurrency() + "：" + "0");
            } else if (minLimit.equals(".") || minLimit.startsWith("..")) {
                minLimitTip.setText(publishData.getTradeCurrency() + "：" + "0");
            } else {
                BigDecimal minLimitValue = new BigDecimal(minLimit).multiply(new BigDecimal(tokenPrice));
                String limit = minLimitValue.setScale(2, BigDecimal.ROUND_FLOOR).toPlainString();
                minLimitTip.setText(publishData.getTradeCurrency() + "：" + limit);
            }
            String maxLimit = maxLimitEdit.getText().toString();
            if (maxLimit.isEmpty()) {
                maxLimitTip.setText(publishData.getTradeCurrency() + "：" + "0");
            } else if (maxLimit.equals(".") || maxLimit.startsWith("..")) {
                maxLimitTip.setText(publishData.getTradeCurrency() + "：" + "0");
            } else {
                BigDecimal maxLimitValue = new BigDecimal(maxLimit).multiply(new BigDecimal(tokenPrice));
                String limit = maxLimitValue.setScale(2, BigDecimal.ROUND_FLOOR).toPlainString();
                maxLimitTip.setText(publishData.getTradeCurrency() + "：" + limit);
            }
        }
    }

    /**
     * Maps spinner positions 0 to 5 to coin codes. For each it stores the code, starts a
     * restriction request and sets both limit unit labels and the price label. BTC, ETH and LTC
     * show the pricing section; OSC, DGC and LBTC hide it and use the tradePrices label. Any other
     * position changes nothing, and no market price is fetched here.
     */
    private void selectCoin(int position) {
        if (position == 0) {
            publishData.setCoinType("BTC");
            // Every selection issues a new restriction request, and its reply sets loaded and the
            // payment flags again for that coin.
            loadAccountInfo("BTC");
            maxUnitLabel.setText("BTC");
            minUnitLabel.setText("BTC");
            priceLabel.setText(getResources().getString(R.string.safePrices));
            setPricingVisible(true);
        } else if (position == 1) {
            publishData.setCoinType("ETH");
            loadAccountInfo("ETH");
            maxUnitLabel.setText("ETH");
            minUnitLabel.setText("ETH");
            priceLabel.setText(getResources().getString(R.string.safePrices));
            setPricingVisible(true);
        } else if (position == 2) {
            publishData.setCoinType("LTC");
            loadAccountInfo("LTC");
            maxUnitLabel.setText("LTC");
            minUnitLabel.setText("LTC");
            priceLabel.setText(getResources().getString(R.string.safePrices));
            setPricingVisible(true);
        } else if (position == 3) {
            publishData.setCoinType("OSC");
            loadAccountInfo("OSC");
            maxUnitLabel.setText("OSC");
            minUnitLabel.setText("OSC");
            priceLabel.setText(getResources().getString(R.string.tradePrices));
            setPricingVisible(false);
        } else if (position == 4) {
            publishData.setCoinType("DGC");
            loadAccountInfo("DGC");
            maxUnitLabel.setText("DGC");
            minUnitLabel.setText("DGC");
            priceLabel.setText(getResources().getString(R.string.tradePrices));
            setPricingVisible(false);
        } else if (position == 5) {
            publishData.setCoinType("LBTC");
            loadAccountInfo("LBTC");
            maxUnitLabel.setText("LBTC");
            minUnitLabel.setText("LBTC");
            priceLabel.setText(getResources().getString(R.string.tradePrices));
            setPricingVisible(false);
        }
    }

    private void setPricingVisible(boolean visible) {
        // The margin and auto-price rows appear only when the pricing section is visible and the
        // marketPrice flag is set. llAutomaticAdjustment_P sets that flag and llFixedPrice clears it.
        if (visible == true) {
            rootView.findViewById(R.id.llPricingWay).setVisibility(View.VISIBLE);
            if (publishData.isMarketPrice()) {
                marginTipLayout.setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.rlYj).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.rlAutoPrice).setVisibility(View.VISIBLE);
            } else {
                marginTipLayout.setVisibility(View.GONE);
                rootView.findViewById(R.id.rlYj).setVisibility(View.GONE);
                rootView.findViewById(R.id.rlAutoPrice).setVisibility(View.GONE);
            }
        } else {
            // When the section is hidden, the margin and auto-price rows hide too, whatever the
            // marketPrice flag says; publishData keeps the flag as it was.
            rootView.findViewById(R.id.llPricingWay).setVisibility(View.GONE);
            marginTipLayout.setVisibility(View.GONE);
            rootView.findViewById(R.id.rlYj).setVisibility(View.GONE);
            rootView.findViewById(R.id.rlAutoPrice).setVisibility(View.GONE);
        }
    }

    /**
     * Acts only for a logged-in account. It picks the spinner index for the account's current
     * coin, and any code not listed falls back to BTC at index 0. The labels set in each branch
     * are set again by selectCoin.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (AccountManager2.getInstance().isLoggedIn()) {
            String coin = AccountManager2.getInstance().getCurrentCoin();
            if (coin.equals("ETH")) {
                cryptoSpinner.setSelectedIndex(1);
                maxUnitLabel.setText("ETH");
                minUnitLabel.setText("ETH");
                priceLabel.setText(getResources().getString(R.string.safePrices));
            } else if (coin.equals("LTC")) {
                cryptoSpinner.setSelectedIndex(2);
                maxUnitLabel.setText("LTC");
                minUnitLabel.setText("LTC");
                priceLabel.setText(getResources().getString(R.string.safePrices));
            } else if (coin.equals("OSC")) {
                cryptoSpinner.setSelectedIndex(3);
                maxUnitLabel.setText("OSC");
                minUnitLabel.setText("OSC");
                priceLabel.setText(getResources().getString(R.string.tradePrices));
            } else if (coin.equals("DGC")) {
                cryptoSpinner.setSelectedIndex(4);
                maxUnitLabel.setText("DGC");
                minUnitLabel.setText("DGC");
                priceLabel.setText(getResources().getString(R.string.tradePrices));
            } else if (coin.equals("LBTC")) {
                cryptoSpinner.setSelectedIndex(5);
                maxUnitLabel.setText("LBTC");
                minUnitLabel.setText("LBTC");
                priceLabel.setText(getResources().getString(R.string.tradePrices));
            } else {
                cryptoSpinner.setSelectedIndex(0);
                maxUnitLabel.setText("BTC");
                minUnitLabel.setText("BTC");
                priceLabel.setText(getResources().getString(R.string.safePrices));
            }
            // selectCoin is called directly with the index just set, so coin state and the
            // restriction request follow that index, and the price for it is fetched next.
            selectCoin(cryptoSpinner.getSelectedIndex());
            refreshPrice(publishData.getCoinType(), publishData.getTradeCurrency());
        }
    }

    /**
     * Requests publish restrictions for one coin when logged in; errors are ignored and leave
     * loaded, payment flags and tips as they were. A result marks the form loaded and reads
     * payment availability, fee rate, balance and online_account_limit. The parameter shadows the
     * cryptoCurrency field, which it does not change.
     */
    private void loadAccountInfo(String cryptoCurrency) {
        if (AccountManager2.getInstance().isLoggedIn()) {
            api.fetchPublishRestriction(new RestrictionCallback() {
                @Override
                public void onError(String error) {
                }

                @Override
                public void onResult(JSONObject result) {
                    try {
                        loaded = true;
                        alipayOn = result.getBoolean("alipay_on");
                        wechatOn = result.getBoolean("wechat_pay_on");
                        bankOn = result.getBoolean("bankcard_on");
                        // The fee rate becomes a percentage: a trade_fee_rate of 0.002 becomes 0.2
                        // before formatting, floored at eight decimals.
                        feeRate = Formatter.formatAmount(new BigDecimal(result.getString("trade_fee_rate")).multiply(new BigDecimal(100)).setScale(8, BigDecimal.ROUND_FLOOR).toPlainString());
                        // Available methods get a checked icon and are switched on for the ad. A
                        // method reported off is left as it was and not cleared.
                        if (alipayOn) {
                            alipayIcon.setBackgroundResource(R.mipmap.icon_pay_check_p);
                            publishData.setAlipayOn(true);
                        }
                        if (wechatOn) {
                            wechatIcon.setBackgroundResource(R.mipmap.icon_pay_check_p);
                            publishData.setWechatPayOn(true);
                        }
                        if (bankOn) {
                            bankIcon.setBackgroundResource(R.mipmap.icon_pay_check_p);
                            publishData.setBankcardOn(true);
                        }
                        currencyTip.setText(getResources().getString(R.string.balance) + "：" + Formatter.formatAmount(result.getString("balance")) + " " + result.getString("crypto_currency"));
                        BigDecimal balance = new BigDecimal(result.getString("balance"));
                        BigDecimal onlineAccount = new BigDecimal(result.getString("online_account_limit"));
                        // The needed-amount hint replaces both limit tips until a later price or
                        // limit edit recomputes them through updateLimitTips.
                        publishNeedHint = getResources().getString(R.string.publishTradeNeed) + " " + Formatter.formatAmount(onlineAccount.setScale(8, BigDecimal.ROUND_FLOOR).toPlainString()) + " " + result.getString("crypto_currency");
                        minLimitTip.setText(publishNeedHint);
                        maxLimitTip.setText(publishNeedHint);
                        // Not enough balance to publish: keep the form locked
                        if (onlineAccount.doubleValue() > balance.doubleValue()) {
                            // Compared as doubles: an online_account_limit of 0.5 against a
                            // balance of 0.3 locks the form, and publish then shows this hint.
                            publishNeedHint = getResources().getString(R.string.publishTradeNeed) + " " + Formatter.formatAmount(onlineAccount.setScale(8, BigDecimal.ROUND_FLOOR).toPlainString()) + " " + result.getString("crypto_currency");
                            minLimitTip.setText(publishNeedHint);
                            maxLimitTip.setText(publishNeedHint);
                            loaded = false;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, cryptoCurrency);
        }
    }

    /**
     * Fixes leading characters of the price text. Text starting with "." is replaced as a whole by
     * "0.", so a lone "." becomes "0.". Text starting with "00" becomes "0".
     */
    private void normalizeInput(EditText editText, Editable s) {
        String str = s.toString();
        if (str.startsWith(".")) {
            editText.setText("0.");
            editText.setSelection(editText.getText().length());
        }
        if (str.startsWith("00")) {
            editText.setText("0");
            editText.setSelection(editText.getText().length());
        }
        if (!str.contains(".") && str.length() > 2) {
            if (str.startsWith("0")) {
                // Drops the leading zero, so "012" becomes "12". A two-character "01" is
                // not touched here. Each check reads the text from before any earlier setText in
                // this call, and every setText re-enters the price watcher with the new text.
                editText.setText(str.substring(1));
                editText.setSelection(editText.getText().length());
            }
        }
    }

    /**
     * Used by both limit fields. It redirects to login under the same condition as the price
     * watcher, and opens the asset-password screen when none is set while still going on. It then
     * caps the decimals and drops a leading zero.
     */
    private void limitDecimalPlaces(EditText editText, Editable s) {
        if (!s.toString().isEmpty()) {
            if (!AccountManager2.getInstance().isLoggedIn() && HomeFragment.currentPosition == 2) {
                Navigator.startActivity(activity, LoginActivity.class);
            } else {
                if (!AccountManager2.getInstance().hasAssetPassword()) {
                    Navigator.startActivity(activity, SetAssertPasswordActivity.class);
                }
                String str = s.toString();
                // Text that starts with "." and runs past nine characters keeps its first eight
                // characters and its tenth: ".123456789" becomes ".12345679", with eight decimals.
                if (str.startsWith(".") && str.length() > 9) {
                    editText.setText(str.substring(0, 8) + str.substring(9, 10));
                    editText.setSelection(editText.getText().length());
                } else {
                    int pointIndex = str.indexOf(".");
                    // With nine digits after a point that is not the first character, the eighth
                    // is dropped and the ninth kept: "1.123456789" becomes "1.12345679".
                    if (pointIndex != -1 && pointIndex < str.length() - 9 && pointIndex > 0 && pointIndex < str.length() - 8) {
                        editText.setText(str.substring(0, pointIndex + 8) + str.substring(pointIndex + 9, pointIndex + 10));
                        editText.setSelection(editText.getText().length());
                    } else {
                        // A leading zero before another digit is dropped: "05" becomes "5", while
                        // "0", "0." and "0.5" stay. Each setText re-runs the watcher, so "005"
                        // goes to "05" and then to "5".
                        if (str.startsWith("0")) {
                            if (str.length() >= 2 && !str.startsWith("0.")) {
                                editText.setText(str.substring(1, str.length()));
                                editText.setSelection(editText.getText().length());
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Any click without a logged-in account only opens the login screen. Otherwise the view id
     * picks the action.
     */
    @Override
    public void onClick(final View v) {
        if (!AccountManager2.getInstance().isLoggedIn()) {
            Navigator.startActivity(activity, LoginActivity.class);
        } else {
            switch (v.getId()) {
                case R.id.llYjTip: {
                    TipDialog dialog = new TipDialog(activity);
                    dialog.setTitle(getResources().getString(R.string.margin));
                    dialog.setContent(getResources().getString(R.string.marginTip));
                    dialog.getConfirmView().setText(getResources().getString(R.string.iKnow));
                    dialog.getCancelView().setVisibility(View.GONE);
                    dialog.getConfirmView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                    break;
                }
                // Exceptions from publish, such as a parse failure, are printed here and stop the
                // submission.
                case R.id.btn:
                    try {
                        publish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Each payment row toggles its method on the ad only if the restriction response
                // reported it available; otherwise PayActivity opens instead.
                case R.id.llAliPay:
                    if (alipayOn) {
                        if (publishData.isAlipayOn()) {
                            publishData.setAlipayOn(false);
                            alipayIcon.setBackgroundResource(R.mipmap.icon_pay_check_n);
                        } else {
                            publishData.setAlipayOn(true);
                            alipayIcon.setBackgroundResource(R.mipmap.icon_pay_check_p);
                        }
                    } else {
                        Navigator.startActivity(activity, PayActivity.class);
                    }
                    break;
                case R.id.llWeChat:
                    if (wechatOn) {
                        if (publishData.isWechatPayOn()) {
                            publishData.setWechatPayOn(false);
                            wechatIcon.setBackgroundResource(R.mipmap.icon_pay_check_n);
                        } else {
                            publishData.setWechatPayOn(true);
                            wechatIcon.setBackgroundResource(R.mipmap.icon_pay_check_p);
                        }
                    } else {
                        Navigator.startActivity(activity, PayActivity.class);
                    }
                    break;
                case R.id.llBank:
                    if (bankOn) {
                        if (publishData.isBankcardOn()) {
                            publishData.setBankcardOn(false);
                            bankIcon.setBackgroundResource(R.mipmap.icon_pay_check_n);
                        } else {
                            publishData.setBankcardOn(true);
                            bankIcon.setBackgroundResource(R.mipmap.icon_pay_check_p);
                        }
                    } else {
                        Navigator.startActivity(activity, PayActivity.class);
                    }
                    break;
                case R.id.llTip:
                    final TipDialog dialog = new TipDialog(activity);
                    dialog.setTitle(activity.getResources().getString(R.string.publishTitle));
                    String title = activity.getResources().getString(R.string.publishTitleContent);
                    String title1 = activity.getResources().getString(R.string.publishTitleContent1);
                    // The content joins the two resource strings around feeRate, the percentage
                    // from the last restriction response.
                    dialog.setContent(title + " " + feeRate + title1);
                    dialog.getConfirmView().setText(getResources().getString(R.string.iKnow));
                    dialog.getCancelView().setVisibility(View.GONE);
                    dialog.getConfirmView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                    break;
                case R.id.tvGoMyAd:
                    Navigator.startActivity(activity, MyAdActivity.class);
                    break;
                // Automatic receipt and manual handling exclude each other: each sets the
                // autoTaken flag and swaps the two icons.
                case R.id.llAutomaticReceipt:
                    automaticReceiptIcon.setBackgroundResource(R.mipmap.icon_select_p);
                    handlerIcon.setBackgroundResource(R.mipmap.icon_select_n);
                    publishData.setAutoTaken(true);
                    orderTakeTypeTip.setText(getResources().getString(R.string.autoOrder));
                    break;
                case R.id.llHandler:
                    automaticReceiptIcon.setBackgroundResource(R.mipmap.icon_select_n);
                    handlerIcon.setBackgroundResource(R.mipmap.icon_select_p);
                    publishData.setAutoTaken(false);
                    orderTakeTypeTip.setText(getResources().getString(R.string.handlerOrder));
                    break;

                // Fixed price clears the margin text, which re-enters the margin watcher and
                // returns there on empty, then re-applies visibility so the margin and auto-price
                // rows hide.
                case R.id.llFixedPrice:
                    fixedPriceIcon.setBackgroundResource(R.mipmap.icon_select_p);
                    automaticAdjustIcon.setBackgroundResource(R.mipmap.icon_select_n);
                    publishData.setMarketPrice(false);
                    marginEdit.setText("");
                    setPricingVisible(true);
                    break;
                // Shows the margin and auto-price rows. The auto price keeps its last text until
                // the margin changes or a new price arrives.
                case R.id.llAutomaticAdjustment_P:
                    fixedPriceIcon.setBackgroundResource(R.mipmap.icon_select_n);
                    automaticAdjustIcon.setBackgroundResource(R.mipmap.icon_select_p);
                    publishData.setMarketPrice(true);
                    setPricingVisible(true);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Checks the form in a fixed order and stops at the first failure with a message. Price,
     * minimum, maximum and total quantity must be present, and minimum must be below maximum. The
     * total must not be below the maximum. In market-price mode, except for OSC and DGC, the
     * margin must pass validateMargin and stay within ±30 by integer part. The price must be above
     * zero.
     */
    private void publish() throws Exception {
        if (loaded) {
            String tokenPrice = priceEdit.getText().toString();
            String maxLimit = maxLimitEdit.getText().toString();
            String minLimit = minLimitEdit.getText().toString();
            // Two spaces are appended, so even an empty message is stored as two spaces.
            String message = messageEdit.getText().toString() + "  ";
            String limitQty = limitQtyEdit.getText().toString();
            if (tokenPrice.isEmpty()) {
                if (publishData.isBuy()) {
                    activity.show(getResources().getString(R.string.enter_the_price_you_want_to_buy));
                } else {
                    activity.show(getResources().getString(R.string.enter_the_price_you_want_to_sell));
                }
            } else if (minLimit.isEmpty()) {
                minLimitEdit.requestFocus();
                activity.show(getResources().getString(R.string.minLimitHint));
            } else if (maxLimit.isEmpty()) {
                activity.show(getResources().getString(R.string.maxLimitHint));
                maxLimitEdit.requestFocus();
            } else if (limitQty.isEmpty()) {
                if (publishData.isBuy()) {
                    activity.show(getResources().getString(R.string.buyLimitQtyHint));
                } else {
                    activity.show(getResources().getString(R.string.sellLimitQtyHint));
                }
                limitQtyEdit.requestFocus();
            } else {
                BigDecimal minLimitValue = new BigDecimal(minLimit);
                BigDecimal maxLimitValue = new BigDecimal(maxLimit);
                BigDecimal buyLimitQtyValue = new BigDecimal(limitQty);
                // Limits are compared as doubles, and equal values fail: minimum 1 with maximum 1
                // is rejected.
                if (minLimitValue.doubleValue() >= maxLimitValue.doubleValue()) {
                    activity.show(getResources().getString(R.string.minLimitOrMaxLimit));
                } else if (buyLimitQtyValue.doubleValue() < maxLimitValue.doubleValue()) {
                    if (publishData.isBuy()) {
                        activity.show(getResources().getString(R.string.buyLimitQtyHintTip));
                    } else {
                        activity.show(getResources().getString(R.string.sellLimitQtyHintTip));
                    }
                } else {
                    if ((!publishData.getCoinType().equals("OSC")) && (!publishData.getCoinType().equals("DGC")) &&
                            publishData.isMarketPrice()) {
                        // The local named balance holds the margin text.
                        String balance = marginEdit.getText().toString();
                        try {
                            boolean valid = validateMargin(balance);
                            if (valid) {
                            } else {
                                activity.show(getResources().getString(R.string.marginHint));
                                return;
                            }
                        } catch (Exception e) {
                            activity.show(getResources().getString(R.string.marginHint));
                            e.printStackTrace();
                        }
                        BigDecimal b = new BigDecimal(balance);
                        // Same integer-part bound as the margin watcher. On failure the auto price
                        // falls back to the plain market price, floored to two decimals and
                        // without the currency code.
                        if (b.intValue() > 30 || b.intValue() < -30) {
                            marginEdit.setText("");
                            if (marketPrice != null) {
                                autoPriceValue.setText(marketPrice.setScale(2, BigDecimal.ROUND_FLOOR).toPlainString());
                            }
                            activity.show(getResources().getString(R.string.marginHint));
                            return;
                        }
                        publishData.setMargin(balance);
                    }
                    BigDecimal priceValue = new BigDecimal(tokenPrice);
                    // Zero and negative prices are rejected; only a strictly positive price is
                    // stored.
                    if (priceValue.compareTo(new BigDecimal(0)) <= 0) {
                        activity.show(getResources().getString(R.string.safePriceTip));
                    } else {
                        publishData.setPrice(priceValue);
                        publishData.setMinQty(minLimitValue);
                        publishData.setMaxQty(maxLimitValue);
                        publishData.setMessage(message);
                        publishData.setLimitQty(buyLimitQtyValue);
                        // The loading indicator is hidden by onError, by onSuccess, and by
                        // onErrorCode for status 1032.
                        activity.showLoading(activity);
                        api.publishAd(new PublishCallback() {
                            @Override
                            public void onError(String errorMessage) {
                                activity.show(errorMessage);
                                activity.hideLoading();
                            }

                            @Override
                            public void onErrorCode(int status) {
                                try {
                                    // Status 1032 shows the bankPayNeedRealName message and opens
                                    // PayActivity; other codes do nothing in this method.
                                    if (status == 1032) {
                                        if (activity != null) {
                                            activity.hideLoading();
                                            activity.show(getResources().getString(R.string.bankPayNeedRealName));
                                            Navigator.startActivity(activity, PayActivity.class);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }

                            @Override
                            public void onSuccess() {
                                activity.hideLoading();
                                priceEdit.setText("");
                                maxLimitEdit.setText("");
                                minLimitEdit.setText("");
                                messageEdit.setText("");
                                marginEdit.setText("");
                                limitQtyEdit.setText("");
                                autoPriceValue.setText("");
                                // The sell wording matches the trade type spinner, which returns
                                // to index 0 (sell) below.
                                priceEdit.setHint(getResources().getString(R.string.enter_the_price_you_want_to_sell));
                                // A fresh AssetSummary drops every choice made so far, including
                                // payment flags and pricing mode. The spinners then return to
                                // index 0 and the icons to its defaults: automatic receipt,
                                // Alipay alone, fixed price. Clearing the fields re-enters their
                                // watchers, and the price watcher ignores empty text.
                                publishData = new AssetSummary();
                                tradeTypeSpinner.setSelectedIndex(0);
                                cryptoSpinner.setSelectedIndex(0);
                                currencySpinner.setSelectedIndex(0);
                                rootView.findViewById(R.id.llAutomaticReceipt).performClick();
                                rootView.findViewById(R.id.llFixedPrice).performClick();
                                alipayIcon.setBackgroundResource(R.mipmap.icon_pay_check_p);
                                wechatIcon.setBackgroundResource(R.mipmap.icon_pay_check_n);
                                bankIcon.setBackgroundResource(R.mipmap.icon_pay_check_n);
                                activity.show(getResources().getString(R.string.adPublishSucceed));
                            }
                        }, publishData);
                    }
                }
            }
        } else {
            activity.show(publishNeedHint);
        }
    }

    /**
     * Fetches the market price for a coin and fiat currency and stores it with the codes it was
     * quoted for; the margin watcher and publish read these. The auto-price row is updated only
     * while the requested currency and the returned coin still match publishData. A late reply for
     * an earlier selection therefore only updates the stored values. Errors are ignored.
     */
    public void refreshPrice(final String coin, final String currency) {
        api.fetchPrice(new RestrictionCallback() {
            @Override
            public void onError(String error) {
            }

            @Override
            public void onResult(JSONObject result) {
                try {
                    if (result != null) {
                        if (result.has("trade_currency")) {
                            tradeCurrency = result.getString("trade_currency");
                            cryptoCurrency = result.getString("crypto_currency");
                            marketPrice = new BigDecimal(result.getString("price"));
                            if (publishData.getTradeCurrency().equals(currency) && publishData.getCoinType().equals(cryptoCurrency)) {
                                String str = marginEdit.getText().toString();
                                // An empty or invalid margin shows the plain market price, floored
                                // to two decimals, with the currency code.
                                if (str.isEmpty()) {
                                    autoPriceValue.setText(Formatter.formatAmount(marketPrice.setScale(2, BigDecimal.ROUND_FLOOR).toPlainString()) + " " + tradeCurrency);
                                    return;
                                }
                                boolean validate = validateMargin(str);
                                if (!validate) {
                                    autoPriceValue.setText(Formatter.formatAmount(marketPrice.setScale(2, BigDecimal.ROUND_FLOOR).toPlainString()) + " " + tradeCurrency);
                                    return;
                                }
                                // Same formula as the margin watcher but without its ±30 check, so
                                // any margin validateMargin accepts, below 100 in absolute value,
                                // is applied here.
                                BigDecimal margin = new BigDecimal(str);
                                BigDecimal percent = margin.divide(new BigDecimal(100));
                                BigDecimal autoValue = percent.add(new BigDecimal(1)).multiply(marketPrice);
                                autoPriceValue.setText(Formatter.formatAmount(autoValue.setScale(2, BigDecimal.ROUND_FLOOR).toPlainString()) + " " + tradeCurrency);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, coin, currency);
    }

    /**
     * Checks that the margin is a number below 100 in absolute value and trims it to two decimals.
     */
    private boolean validateMargin(String str) throws Exception {

        // Apart from a lone "-", each rejection also moves focus to the margin field.
        if (str.isEmpty()) {
            marginEdit.requestFocus();
            return false;
        }

        if (str.equals("-")) {
            return false;
        }

        if (str.length() > 0) {
            // The first character may be "-", a digit, "." or a space; later ones only a digit,
            // "." or a space. So "-5" and "5.5" pass this step, while "5-" and "+5" fail.
            for (int i = 0; i < str.length(); i++) {
                String s = String.valueOf(str.charAt(i));
                if (i == 0) {
                    if (s.equals("-") || "0123456789. ".contains(s)) {
                    } else {
                        marginEdit.requestFocus();
                        return false;
                    }
                } else {
                    if ("0123456789. ".contains(s)) {
                    } else {
                        marginEdit.requestFocus();
                        return false;
                    }
                }
            }
        }

        if (!str.equals("-")) {
            // Removing every "." and "0" leaves just "-" for negative-zero forms such as "-0",
            // "-0.00" or "-.", which are rejected.
            if (!str.replace(".", "").replace("0", "").equals("-")) {
                if (str.startsWith("-")) {
                    // The sign is stripped before parsing, so both signs share the bound: "-99.9"
                    // passes and "-100" fails. Float.valueOf throws NumberFormatException for text
                    // such as "-1.2.3", and this method passes it to its caller.
                    float value = Float.valueOf(str.substring(1, str.length()));
                    if (value < 100) {
                    } else {
                        marginEdit.requestFocus();
                        return false;
                    }
                } else {
                    float value = Float.valueOf(str);
                    if (value < 100) {

                    } else {
                        marginEdit.requestFocus();
                        return false;
                    }
                }

                // More than two digits after the first "." are cut, not rounded: "12.345" becomes
                // "12.34" through setText, which fires the margin watcher again. The method still
                // returns true.
                if (!str.contains(".")) {

                } else {
                    int index = str.indexOf(".");
                    String str1 = str.substring(index, str.length());
                    if (str1.length() > 3) {
                        String temp = str.substring(0, index) + str.substring(index, str.length()).substring(0, 3);
                        marginEdit.setText("" + temp);
                        marginEdit.setSelection(marginEdit.getText().length());
                    }
                }
            } else {
                marginEdit.requestFocus();
                return false;
            }
        } else {
            return false;
        }
        return true;
    }
}
