/*
 * Runs a trading screen for the FFD_OSC pair: it shows balances, a depth order book and the user's
 * own orders, and lets the user place limit or market buys and sells. onCreateView binds the views
 * and starts the first loads. onResume starts a Timer whose ticks are posted to refreshHandler, so
 * balance, order book and order list refresh every ten seconds, and onPause stops it. An order
 * goes from onClick, which checks the typed fields against the balances cached in AccountManager2,
 * to a password dialog whose OK button sends it through tradeService and refreshes everything two
 * seconds later. tradeType and tradeStatus are shared state set by two radio groups and read at
 * click or load time, while pageOffset, pageSize, noMoreData and a fresh RecordCallback per reload
 * drive paging of the order list.
 */
package com.norvonor.firefox.game.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.norvonor.firefox.BaseFragment;
import com.norvonor.firefox.R;
import com.norvonor.firefox.account.AccountManager2;
import com.norvonor.firefox.api2.ActionCallback;
import com.norvonor.firefox.api2.ActionCallback2;
import com.norvonor.firefox.api2.FoxApi;
import com.norvonor.firefox.api2.PagedCallback;
import com.norvonor.firefox.api2.RestrictionCallback;
import com.norvonor.firefox.api2.WalletApi;
import com.norvonor.firefox.game.GameActivity;
import com.norvonor.firefox.game.adapter.OrderAdapter;
import com.norvonor.firefox.game.model.Order;
import com.norvonor.firefox.game.view.OrderBookBinder;
import com.norvonor.firefox.view.TipTradeOrderDialog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One onClick serves the buy and sell buttons, the twelve step buttons next to the inputs and the
 * two top order-book rows, switching on the id of the clicked view.
 */
public class MarketAuctionFragment extends BaseFragment implements View.OnClickListener{

    //当前交易主页面
    private GameActivity activity;
    private View rootView;
    private String tag = MarketAuctionFragment.class.getName();
    private RadioGroup tradingTypeGroup,statusRadioGroup;
    private LinearLayout buyLimitLayout,buyMarketLayout,sellLimitLayout,sellMarketLayout;
    private Button sellButton,buyButton;
    private XRecyclerView recordList;
    private EditText buyNumberInput,buyPriceInput,buyAmountInput,
            sellNumberInput,sellPriceInput,sellAmountInput;
    /**
     * Holds the order-book views found in rootView. It is bound in onCreateView before the first
     * loadOrderBook, because setData writes into those views.
     */
    private OrderBookBinder orderBookView;

    private OrderAdapter recordAdapter;
    private TextView cancelText,columnOneText,columnTwoText;
    /**
     * Non-null only between startRefreshTimer and onPause. onResume uses null to decide whether to
     * create a timer, and a new one is always needed because a cancelled java.util.Timer cannot be
     * scheduled again.
     */
    private Timer refreshTimer;
    private TextView balanceText,oscBalanceText;
    private final int maxTabs = 2;

    // 1 limit buy, 2 market buy, 3 limit sell, 4 market sell
    private int tradeType = 1;
    /**
     * The timer task only posts a message here, so view updates run on this handler's looper
     * thread and not on the Timer thread. Balance and order book refresh on every tick, but the
     * order list reloads only while the TRADING tab is shown and no later page has been loaded.
     */
    Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            refreshBalance();
            // Example with pageSize 10: after one full page pageOffset is 10 and noMoreData is
            // false, so the tick reloads. After a second full page pageOffset is 20 and the tick
            // skips the reload, which keeps the pages the user scrolled to. After a first page of
            // 7, pageOffset stays 0, so the tick reloads.
            if(tradeStatus.equals("TRADING") && (pageOffset < pageSize || (pageOffset == pageSize && !noMoreData))){
                reloadRecords();
            }
            // The order book is refreshed on every tick, whichever status tab is selected.
            loadOrderBook();
            super.handleMessage(msg);
        }
    };
    /**
     * Holds either "TRADING" or "TRADED". The status tabs set it, every loadMyOrders call sends
     * it, and OrderAdapter receives it when reloadRecords builds a new adapter.
     */
    private String tradeStatus = "TRADING";

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Every later step uses activity, for messages, dialogs, adapters and the layout manager,
        // so it is assigned before any view is bound.
        activity = (GameActivity) getActivity();
        rootView = inflater.inflate(R.layout.fragment_market_auction, container, false);
        orderBookView = new OrderBookBinder();
        orderBookView.bindViews(rootView);
        // initViews runs first because it finds the layouts, buttons and list that the later steps
        // and the listeners use.
        initViews();
        bindInputViews();
        setupPlaceholder();
        loadOrderBook();
        // Comes last because it ends in selectTab(0). Checking the first tab fires the status
        // listener, which calls reloadRecords, so recordList, activity and tradeService must all
        // be ready by then.
        setupRecordList();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume can run several times per view, so the null check keeps at most one timer
        // running.
        if(refreshTimer==null){
            startRefreshTimer();
        }
        // The first timer tick arrives only after ten seconds, so the balance is fetched here
        // straight away.
        refreshBalance();
    }
    /**
     * Requests the balances through WalletApi and shows them only when the call succeeds. Errors
     * are ignored, so the old text stays on screen.
     */
    private void refreshBalance() {
        new WalletApi().getBalance(new ActionCallback2() {
            @Override
            public void onError(String error) {
            }
            @Override
            public void onSuccess(String message) {
                // The text is read from AccountManager2, not from the success message, so it shows
                // whatever that class holds when the callback runs.
                balanceText.setText(AccountManager2.getInstance().getFoxBalance() + "颗");
                oscBalanceText.setText(AccountManager2.getInstance().getOscBalance() + " OSC");
            }
        });
    }

    private void loadOrderBook() {
        // Loads depth data for "FFD_OSC" with the argument "5" and hands the whole JSON result to
        // orderBookView. A failed request leaves the order book as it was.
        new FoxApi().loadDepth(new RestrictionCallback() {
            @Override
            public void onResult(JSONObject result) {
                try {
                    orderBookView.setData(result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onError(String message) {
                //do nothing
            }
        },"FFD_OSC","5");
    }

    private void startRefreshTimer() {
        // A fresh Timer is created each time, because onPause cancels the previous one.
        refreshTimer = new Timer();
        TimerTask task = new TimerTask() {
            public void run() {
                // The TimerTask runs on the Timer's own thread and touches no views itself. It
                // only sends this message, and refreshHandler does the work.
                Message message = new Message();
                message.what = 0;
                refreshHandler.sendMessage(message);
            }
        };
        // The first tick comes 10000 ms after scheduling and then one every 10000 ms, until
        // onPause cancels the timer.
        refreshTimer.schedule(task, 10000,10000);
    }

    /**
     * Finds the plus and minus controls and the six order inputs, and registers this fragment as
     * their click listener. Any input that onClick reads must be assigned here first.
     */
    private void bindInputViews() {
        TextView ivBuyDecrease1= (TextView) rootView.findViewById(R.id.tvBuyDownNumber);
        TextView ivBuyIncrease1= (TextView) rootView.findViewById(R.id.tvBuyUpNumber);
        TextView ivBuyDecrease2= (TextView) rootView.findViewById(R.id.tvBuyDownPrise);
        TextView ivBuyIncrease2= (TextView) rootView.findViewById(R.id.tvBuyUpPrise);
        TextView ivBuyDecrease3= (TextView) rootView.findViewById(R.id.tvBuyDownAmount);
        TextView ivBuyIncrease3= (TextView) rootView.findViewById(R.id.tvBuyUpAmount);
        balanceText = (TextView) rootView.findViewById(R.id.tvBalance);
        oscBalanceText = (TextView) rootView.findViewById(R.id.tvBalanceRight);
        // Shows the cached balances before the network call in onResume returns. Here the OSC text
        // has no space before the unit, while refreshBalance adds one.
        balanceText.setText(AccountManager2.getInstance().getFoxBalance()+"颗");
        oscBalanceText.setText(AccountManager2.getInstance().getOscBalance()+"OSC");

        ivBuyDecrease1.setOnClickListener(this);
        ivBuyIncrease1.setOnClickListener(this);
        ivBuyDecrease2.setOnClickListener(this);
        ivBuyIncrease2.setOnClickListener(this);
        ivBuyDecrease3.setOnClickListener(this);
        ivBuyIncrease3.setOnClickListener(this);

        View ivSellDecrease1= rootView.findViewById(R.id.tvSellDownNumber);
        View ivSellIncrease1= rootView.findViewById(R.id.tvSellUpNumber);
        View ivSellDecrease2= rootView.findViewById(R.id.tvSellDownPrise);
        View ivSellIncrease2= rootView.findViewById(R.id.tvSellUpPrise);
        View ivSellDecrease3= rootView.findViewById(R.id.tvSellDownAmount);
        View ivSellIncrease3= rootView.findViewById(R.id.tvSellUpAmount);

        ivSellDecrease1.setOnClickListener(this);
        ivSellIncrease1.setOnClickListener(this);
        ivSellDecrease2.setOnClickListener(this);
        ivSellIncrease2.setOnClickListener(this);
        ivSellDecrease3.setOnClickListener(this);
        ivSellIncrease3.setOnClickListener(this);
        // The buy side has number, price and amount fields, and so does the sell side. The number
        // and price fields feed limit orders, and the amount fields feed market orders.
        buyNumberInput = (EditText) rootView.findViewById(R.id.etBuyNumber);
        buyPriceInput = (EditText) rootView.findViewById(R.id.etBuyPrise);
        buyAmountInput = (EditText) rootView.findViewById(R.id.etBuyAmount);
        sellNumberInput = (EditText) rootView.findViewById(R.id.etSellNumber);
        sellPriceInput = (EditText) rootView.findViewById(R.id.etSellPrise);
        sellAmountInput = (EditText) rootView.findViewById(R.id.etSellAmount);

    }

    /**
     * Creates the first RecordCallback and finds the trade layouts, the order list and the column
     * headers. It also wires the trading-type radio group, which decides which form and which
     * button are visible.
     */
    private void initViews() {
        // Made here so onLoadMore has a callback to pass even before the first reloadRecords
        // replaces it.
        dataCallback = new RecordCallback();
        statusRadioGroup = (RadioGroup)rootView.findViewById(R.id.radioGroup);
        buyLimitLayout = (LinearLayout)rootView.findViewById(R.id.llBuyLimit);
        buyMarketLayout = (LinearLayout)rootView.findViewById(R.id.llBuyMarket);
        sellLimitLayout = (LinearLayout) rootView.findViewById(R.id.llSellLimit);
        sellMarketLayout = (LinearLayout) rootView.findViewById(R.id.llSellMarket);
        recordList = (XRecyclerView) rootView.findViewById(R.id.xRecyclerView);
        cancelText = (TextView) rootView.findViewById(R.id.tvCancel);
        columnOneText = (TextView) rootView.findViewById(R.id.tv3);
        columnTwoText = (TextView) rootView.findViewById(R.id.tv4);

        // Tapping the first row of either side of the order book copies that row's price and
        // volume into the opposite side's form (see the llBuy1 and llSell1 cases in onClick).
        rootView.findViewById(R.id.llSell1).setOnClickListener(this);
        rootView.findViewById(R.id.llBuy1).setOnClickListener(this);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(activity);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recordList.setLayoutManager(mLayoutManager);
        recordList.setHasFixedSize(true);
        recordList.setRefreshProgressStyle(-1);
        recordList.setLoadingMoreProgressStyle(-1);
        buyButton = (Button)rootView.findViewById(R.id.btnBuy);
        sellButton = (Button)rootView.findViewById(R.id.btnSell);
        buyButton.setOnClickListener(this);
        sellButton.setOnClickListener(this);

        tradingTypeGroup = (RadioGroup)rootView.findViewById(R.id.rg_trading_type);
        // tradeType is set only here and is read later by onClick and by the OK buttons of both
        // dialogs. Changing the selection while a dialog is open changes which order that dialog
        // sends.
        tradingTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Everything is hidden first so that exactly one form and one button are visible
                // after each change.
                hideTradeLayouts();
                if(checkedId == R.id.rb_trading1){
                    tradeType = 1;
                    buyLimitLayout.setVisibility(View.VISIBLE);
                    buyButton.setVisibility(View.VISIBLE);
                }else if(checkedId == R.id.rb_trading2){
                    tradeType = 2;
                    buyMarketLayout.setVisibility(View.VISIBLE);
                    buyButton.setVisibility(View.VISIBLE);
                }else if(checkedId == R.id.rb_trading3){
                    tradeType = 3;
                    sellLimitLayout.setVisibility(View.VISIBLE);
                    sellButton.setVisibility(View.VISIBLE);
                }else{
                    tradeType = 4;
                    sellMarketLayout.setVisibility(View.VISIBLE);
                    sellButton.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Hides all four order forms and both action buttons. It is only ever followed by showing one
     * form and its button.
     */
    private void hideTradeLayouts(){
        buyLimitLayout.setVisibility(View.GONE);
        buyMarketLayout.setVisibility(View.GONE);
        sellLimitLayout.setVisibility(View.GONE);
        sellMarketLayout.setVisibility(View.GONE);
        buyButton.setVisibility(View.GONE);
        sellButton.setVisibility(View.GONE);


    }

    private void setupPlaceholder() {
    }

    @Override
    public void onClick(View v) {
        // The btnSell and btnBuy cases check the input for the current tradeType and open a
        // dialog. The other cases step an input up or down, or copy a row from the order book.
        switch (v.getId()){
            case R.id.btnSell:
                // Limit sell checks, in this order: number present, price present, no leading
                // zero, balance not exactly the string "0", and number not above the balance. The
                // first failure shows a message and stops.
                if(tradeType ==3){
                    String number = sellNumberInput.getText().toString();
                    String price = sellPriceInput.getText().toString();
                    if(number.isEmpty()){
                        activity.show(getResources().getString(R.string.tradeNumberSellHint));
                        return;
                    }
                    if(price.isEmpty()){
                        activity.show(getResources().getString(R.string.tradePricesHint));
                        return;
                    }
                    // Any number starting with "0" is refused, for example "0", "05" or "0.5".
                    if (number.startsWith("0")){
                        activity.show(getResources().getString(R.string.tradeNumberSellHint));
                        return;
                    }
                    if(AccountManager2.getInstance().getFoxBalance().equals("0")){
                        activity.show("您的账户没有狐丹可以出售。");
                        return;
                    }
                    try {
                        // Example: number "12" against a balance of "10.5" gives compareTo > 0, so
                        // the maximum message appears and no dialog opens.
                        BigDecimal sellAmount = new BigDecimal(number);
                        BigDecimal balance = new BigDecimal(AccountManager2.getInstance().getFoxBalance());
                        // The comparison uses the full decimal values, fractions included.
                        if (sellAmount.compareTo(balance) > 0) {
                            activity.show("您最多可以卖出" + AccountManager2.getInstance().getFoxBalance() + "颗狐丹。");
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The inputs are cleared before the dialog opens, so the order values exist
                    // only in the strings passed to showSellDialog.
                    sellNumberInput.setText("");
                    sellPriceInput.setText("");
                    showSellDialog(number,price,null);

                }else  if(tradeType == 4){
                    String amount = sellAmountInput.getText().toString();
                    if(amount.isEmpty()){
                        activity.show(getResources().getString(R.string.tradeSellFoxHint));
                        return;
                    }
                    if(amount.startsWith("0")){
                        activity.show(getResources().getString(R.string.tradeNumberSellHint));
                        return;
                    }
                    sellAmountInput.setText("");
                    if(AccountManager2.getInstance().getFoxBalance().equals("0")){
                        activity.show("您的账户没有狐丹可以出售。");
                        return;
                    }
                    try {
                        BigDecimal sellAmount = new BigDecimal(amount);
                        BigDecimal balance = new BigDecimal(AccountManager2.getInstance().getFoxBalance());
                        if (sellAmount.compareTo(balance) > 0) {
                            activity.show("您的账户只有" + AccountManager2.getInstance().getFoxBalance() + "颗狐丹可以出售。");
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    showSellDialog(null,null, amount);
                }
                break;
            case R.id.btnBuy:
                // Limit buy checks that the number and price are present and that the number has
                // no leading zero, then clears both inputs and opens the dialog.
                if(tradeType ==1){
                    String number = buyNumberInput.getText().toString();
                    String price = buyPriceInput.getText().toString();
                    if(number.isEmpty()){
                        activity.show(getResources().getString(R.string.tradeNumberHint));
                        return;
                    }
                    if(price.isEmpty()){
                        activity.show(getResources().getString(R.string.tradePricesHint));
                        return;
                    }
                    if (number.startsWith("0")){
                        activity.show(getResources().getString(R.string.tradeNumberHint));
                        return;
                    }
                    buyNumberInput.setText("");
                    buyPriceInput.setText("");
                    showBuyDialog(number,price,null);

                }else if(tradeType ==2){
                    String amount = buyAmountInput.getText().toString();
                    if(amount.isEmpty()){
                        activity.show(getResources().getString(R.string.buyMarketAmountHnt));
                        return;
                    }
                    // Unparsable text shows the amount hint and keeps the field. There is no
                    // leading-zero check here, so "0.5" passes. The check
                    // compares OSC balances as doubles.
                    BigDecimal buyAmount;
                    try {
                        buyAmount = new BigDecimal(amount);
                    } catch (NumberFormatException e) {
                        activity.show(getResources().getString(R.string.buyMarketAmountHnt));
                        return;
                    }
                    buyAmountInput.setText("");
                    // The OSC balance string is parsed without a try block, so it must be text
                    // that BigDecimal accepts.
                    BigDecimal balance = new BigDecimal(AccountManager2.getInstance().getOscBalance());
                    if(buyAmount.doubleValue() > balance.doubleValue()){
                        activity.show("您的账户最多可以买 " + AccountManager2.getInstance().getOscBalance() + " OSC的狐丹。");
                        return;
                    }
                    showBuyDialog(null,null, amount);
                }
                break;
            case R.id.tvBuyDownNumber:
                // Minus does nothing on an empty field. Plus treats an empty field as "0", so the
                // first tap on an empty number gives "1".
                String numberText = buyNumberInput.getText().toString().trim();
                if (!numberText.isEmpty()) {
                    String  value = decrementValue(numberText, 0);
                    buyNumberInput.setText(value);
                    buyNumberInput.setSelection(buyNumberInput.getText().length());
                }
                break;

            case R.id.tvBuyUpNumber:
                String numberText1 = buyNumberInput.getText().toString().trim();
                if(numberText1.isEmpty()){
                    numberText1 = "0";
                }
                String  value1 = incrementValue(numberText1, 0);
                buyNumberInput.setText(value1);
                buyNumberInput.setSelection(buyNumberInput.getText().length());
                break;
            // Prices step by 0.01. For example, "1.235" becomes "1.22", because the result is
            // floored to two places.
            case R.id.tvBuyDownPrise:
                String priceText = buyPriceInput.getText().toString().trim();
                if (!priceText.isEmpty()) {
                    String  value = decrementValue(priceText, 2);
                    buyPriceInput.setText(value);
                    buyPriceInput.setSelection(buyPriceInput.getText().length());
                }
                break;

            case R.id.tvBuyUpPrise:
                String priceText1 = buyPriceInput.getText().toString().trim();
                if(priceText1.isEmpty()){
                    priceText1 = "0";
                }
                String  value2 = incrementValue(priceText1,  2);
                buyPriceInput.setText(value2);
                buyPriceInput.setSelection(buyPriceInput.getText().length());
                break;
            // The buy amount steps by 0.01, since it is an OSC sum. The sell amount below steps by
            // whole units (cent 0).
            case R.id.tvBuyDownAmount:
                String amountText = buyAmountInput.getText().toString().trim();
                if (!amountText.isEmpty()) {
                    String  value = decrementValue(amountText,  2);
                    buyAmountInput.setText(value);
                    buyAmountInput.setSelection(buyAmountInput.getText().length());
                }
                break;

            case R.id.tvBuyUpAmount:
                String amountText1 = buyAmountInput.getText().toString().trim();
                if (amountText1.isEmpty()) {
                    amountText1 = "0";
                }
                String  value3 = incrementValue(amountText1,  2);
                buyAmountInput.setText(value3);
                buyAmountInput.setSelection(buyAmountInput.getText().length());
                break;
            case R.id.tvSellDownNumber:
                String sellNumberText = sellNumberInput.getText().toString().trim();
                if (!sellNumberText.isEmpty()) {
                    String  value4 = decrementValue(sellNumberText,  0);
                    sellNumberInput.setText(value4);
                    sellNumberInput.setSelection(sellNumberInput.getText().length());
                }
                break;

            case R.id.tvSellUpNumber:
                String sellNumberText1 = sellNumberInput.getText().toString().trim();
                if(sellNumberText1.isEmpty()){
                    sellNumberText1 = "0";
                }
                String  value5 = incrementValue(sellNumberText1,  0);
                sellNumberInput.setText(value5);
                sellNumberInput.setSelection(sellNumberInput.getText().length());
                break;
            case R.id.tvSellDownPrise:
                String sellPriceText = sellPriceInput.getText().toString().trim();
                if (!sellPriceText.isEmpty()) {
                    String  value6 = decrementValue(sellPriceText,  2);
                    sellPriceInput.setText(value6);
                    sellPriceInput.setSelection(sellPriceInput.getText().length());
                }
                break;

            case R.id.tvSellUpPrise:
                String sellPriceText1 = sellPriceInput.getText().toString().trim();
                if(sellPriceText1.isEmpty()){
                    sellPriceText1 = "0";
                }
                String  value7 = incrementValue(sellPriceText1,  2);
                sellPriceInput.setText(value7);
                sellPriceInput.setSelection(sellPriceInput.getText().length());
                break;
            // The market-sell amount is a count of the sold asset, so it steps by 1 like the
            // number fields.
            case R.id.tvSellDownAmount:
                String sellAmountText = sellAmountInput.getText().toString().trim();
                if (!sellAmountText.isEmpty()) {
                    String  value8 = decrementValue(sellAmountText,  0);
                    sellAmountInput.setText(value8);
                    sellAmountInput.setSelection(sellAmountInput.getText().length());
                }
                break;

            case R.id.tvSellUpAmount:
                String sellAmountText1 = sellAmountInput.getText().toString().trim();
                if(sellAmountText1.isEmpty()){
                    sellAmountText1 = "0";
                }
                String  value9 = incrementValue(sellAmountText1,  0);
                sellAmountInput.setText(value9);
                sellAmountInput.setSelection(sellAmountInput.getText().length());
                break;

            // Copies the first row of the buy side into the sell form, so the user can sell at
            // that price and volume. The texts are copied as shown, with no parsing.
            case R.id.llBuy1:
                TextView line1Price = (TextView) rootView.findViewById(R.id.textView62);
                sellPriceInput.setText(line1Price.getText());
                TextView line1Volume = (TextView) rootView.findViewById(R.id.textView63);
                sellNumberInput.setText(line1Volume.getText());
                break;
            // Copies the first row of the sell side into the buy form in the same way.
            case R.id.llSell1:
                TextView line1Price1 = (TextView) rootView.findViewById(R.id.textView52);
                buyPriceInput.setText(line1Price1.getText());
                TextView line1Volume1 = (TextView) rootView.findViewById(R.id.textView53);
                buyNumberInput.setText(line1Volume1.getText());
                break;
            default:
                break;
        }
    }


    /**
     * Builds a password dialog for a buy. The order type is read from tradeType when OK is
     * pressed, not when the dialog opens, and the unused parameters arrive as null.
     */
    public  void showBuyDialog(final String price,
                               final String volume,final String amount) {

        final TipTradeOrderDialog dialog = new TipTradeOrderDialog(activity);
        dialog.setTitle("资金密码");
        dialog.setHintText("注意：资金密码是示例平台的提现密码，点击买入即可下单。");
        dialog.getOkButton().setText(getResources().getString(R.string.trade_buy_commit));
        dialog.getOkButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The password is read from the dialog's getPriceEdit field. An empty password
                // shows a prompt and keeps the dialog open.
                String password = dialog.getPriceEdit().getText().toString();
                if(password.isEmpty()){
                    activity.show("请输入资金密码");
                    return;
                }
                if(tradeType == 1){
                    activity.showLoading(activity);
                    // Sends this method's first and second parameters in that order. onClick
                    // passes the typed number first and the price second, so the order receives
                    // number then price, with "true" for the buy side and the password.
                    tradeService.placeLimitOrder(new ActionCallback() {
                        @Override
                        public void onError(String message) {
                            activity.show(message);
                            activity.hideLoading();
                        }
                        @Override
                        public void onSuccess() {
                            activity.hideLoading();
                            dialog.dismiss();
                            activity.show(activity.getString(R.string.orderSucceed));
                            refreshAfterDelay();
                        }
                    },"FFD_OSC",price,volume,"true",password);

                 }else if(tradeType ==2){
                    activity.showLoading(activity);
                    // Market buy sends only the amount, with "true" for the buy side.
                    tradeService.placeMarketOrder(new ActionCallback() {
                        @Override
                        public void onError(String message) {
                            activity.show(message);
                            activity.hideLoading();
                        }
                        @Override
                        public void onSuccess() {
                            activity.hideLoading();
                            activity.show(activity.getString(R.string.orderSucceed));
                            dialog.dismiss();
                            refreshAfterDelay();
                        }
                    },"FFD_OSC",amount,"true",password);
                }
                // Dismissal happens as soon as the request is sent, whatever the result. The
                // success callbacks call dismiss again, and error messages appear through
                // activity.show.
                dialog.dismiss();
            }
        });

        dialog.getCancelButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }
    /**
     * Builds the password dialog for a sell. It is the same as showBuyDialog, except the button
     * text and the "false" side flag passed to the order calls.
     */
    public  void showSellDialog(final  String volume,final String price,final String amount) {

        final TipTradeOrderDialog dialog = new TipTradeOrderDialog(activity);
        dialog.setTitle("资金密码");
        dialog.setHintText("注意：资金密码是示例平台的提现密码，点击卖出即可下单。");
        dialog.getOkButton().setText(getResources().getString(R.string.traded_sell));
        dialog.getOkButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String password = dialog.getPriceEdit().getText().toString();
                if(password.isEmpty()){
                    activity.show("请输入资金密码");
                    return;
                }
                if(tradeType == 3){
                    activity.showLoading(activity);
                    // volume and price come from onClick as the typed number and price, so the
                    // number is sent first here too.
                    tradeService.placeLimitOrder(new ActionCallback() {
                        @Override
                        public void onError(String message) {
                            activity.hideLoading();
                            activity.show(message);
                         }
                        @Override
                        public void onSuccess() {
                            activity.hideLoading();
                            dialog.dismiss();
                            activity.show(activity.getString(R.string.orderSucceed));
                            refreshAfterDelay();
                        }
                    },"FFD_OSC",volume,price,"false",password);
               }else if(tradeType == 4){
                    activity.showLoading(activity);
                    tradeService.placeMarketOrder(new ActionCallback() {
                        @Override
                        public void onError(String message) {
                            activity.hideLoading();
                            activity.show(message);
                        }
                        @Override
                        public void onSuccess() {
                            activity.hideLoading();
                            activity.show(activity.getString(R.string.orderSucceed));
                            dialog.dismiss();
                            refreshAfterDelay();
                        }
                    },"FFD_OSC",amount,"false",password);
                }
                dialog.dismiss();
            }
        });

        dialog.getCancelButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
    /**
     * The Handler is created on the calling thread, which is the UI thread for the order
     * callbacks, and the Runnable runs 2000 ms later. reloadRecords then drops any loaded later
     * pages and starts again from the first page.
     */
    public void refreshAfterDelay(){
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshBalance();
                reloadRecords();
                loadOrderBook();
            }
        }, 2000);
    }
    /**
     * Subtracts 1 when cent is 0, or 0.01 when cent is 2, then floors to that many decimal places.
     * A value below the step is returned unchanged, so the result never goes negative. The value
     * must be text that BigDecimal can parse.
     */
    private String decrementValue(String value, int cent) {
        BigDecimal valueBig = new BigDecimal(value);
        if(cent ==0){
            BigDecimal delBigTerm = new BigDecimal("1");
            // The check uses double values. For example, "0.5" with cent 0 is below 1, so "0.5"
            // comes back as it was.
            if (valueBig.doubleValue()< delBigTerm.doubleValue()) {
                return value;
            }
            // Example: "2.7" minus 1 gives 1.7, and ROUND_FLOOR at scale 0 gives "1".
            // toPlainString avoids exponent notation in the field.
            return valueBig.subtract(delBigTerm).setScale(cent, BigDecimal.ROUND_FLOOR).toPlainString();
        }
        if(cent ==2){
            BigDecimal delBigTerm = new BigDecimal("0.01");
            if (valueBig.doubleValue()< delBigTerm.doubleValue()) {
                return value;
            }
            return valueBig.subtract(delBigTerm).setScale(cent, BigDecimal.ROUND_FLOOR).toPlainString();
        }
        // Any cent other than 0 or 2 returns the input unchanged.
        return value;

    }
    /**
     * Adds 1 when cent is 0, or 0.01 when cent is 2, then floors to that scale. For example,
     * "1.999" with cent 2 gives 2.009, which becomes "2.00", and "0" with cent 2 gives "0.01".
     * Other cent values return the input unchanged.
     */
    private String incrementValue(String value, int cent) {
        BigDecimal valueBig = new BigDecimal(value);
        if(cent ==0){
            BigDecimal delBigTerm = new BigDecimal("1");
            return valueBig.add(delBigTerm).setScale(cent, BigDecimal.ROUND_FLOOR).toPlainString();
        }
        if(cent ==2){
            BigDecimal delBigTerm = new BigDecimal("0.01");
            return valueBig.add(delBigTerm).setScale(cent, BigDecimal.ROUND_FLOOR).toPlainString();
        }
        return value;
    }

    /**
     * The same FoxApi instance sends orders, loads the user's orders and parses them into Order
     * lists.
     */
    FoxApi tradeService = new FoxApi();
    /**
     * The only callback whose results are shown. Each reload or pull-to-refresh replaces it, and
     * load-more reuses it.
     */
    RecordCallback dataCallback;
    /**
     * Offset of the next page to request. It grows only after a full page, so it is always a
     * multiple of pageSize.
     */
    int pageOffset = 0;
    final int pageSize = 10;
    /**
     * Set when a page comes back shorter than pageSize. It makes onLoadMore stop at once and
     * limits the timer reloads, and it is cleared on every restart from offset 0.
     */
    boolean noMoreData = false;

    /**
     * Restarts the list from offset 0 with a new OrderAdapter built for the current tradeStatus,
     * so a tab switch never shows rows from the other status.
     */
    public void reloadRecords(){
        //restart
        pageOffset =0;
        noMoreData = false;
        recordAdapter = new OrderAdapter(activity,this,tradeStatus);
        recordList.setAdapter(recordAdapter);
        // A new callback makes any response still pending from an earlier request fail the
        // identity check in onList, so it cannot overwrite the new list.
        dataCallback = new RecordCallback();
        tradeService.loadMyOrders(dataCallback,"FFD_OSC",tradeStatus,pageOffset+"",pageSize+"");
    }

    /**
     * Responses from the current callback are matched to the request through pageOffset at arrival time. Offset 0 means
     * replace, anything else means append.
     */
    private void showRecords(ArrayList<Order> datas) {
        // Both spinners are stopped first, so every return path below leaves the list idle.
        recordList.refreshComplete();
        recordList.loadMoreComplete();

        // An empty or null result on the first page clears the list. On a later page it leaves the
        // rows as they are, and pageOffset and noMoreData do not change.
        if(datas == null || datas.size() == 0){
            //没有数据
            if(pageOffset == 0){
                recordAdapter.replaceOrders(new ArrayList<Order>());
                recordList.refreshComplete();
            }else{
                recordList.loadMoreComplete();
            }
            return;
        }

        if(pageOffset ==0 ){
            recordAdapter.replaceOrders(datas);
            recordList.refreshComplete();
        }else{
            recordAdapter.addOrders(datas);
            recordList.loadMoreComplete();
        }

        // Example: offset 0 and 10 orders replace the list and move the offset to 10. The next
        // load returns 4, which are appended and set noMoreData, and the offset stays at 10.
        if(datas.size()<pageSize){
            noMoreData = true;
        }else{
            pageOffset += datas.size();
        }
    }


    private void setupRecordList() {

        // The tab ids are 0 and 1 because setId(i) assigns them below. Other ids change neither
        // the status nor the headers, but they still reload the list.
        statusRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(checkedId == 0){
                    tradeStatus = "TRADING";
                    // The cancel column is shown only for open orders, and the two header texts
                    // change with the status.
                    cancelText.setVisibility(View.VISIBLE);
                    columnOneText.setText(getResources().getString(R.string.trade_prise));
                    columnTwoText.setText(getResources().getString(R.string.danNumber));
                }else  if(checkedId == 1){
                    cancelText.setVisibility(View.GONE);
                    tradeStatus = "TRADED";
                    columnOneText.setText(getResources().getString(R.string.danCounts));
                    columnTwoText.setText(getResources().getString(R.string.linkCounts));
                }
                reloadRecords();

            }
        });

        WindowManager wm = (WindowManager) activity
                .getSystemService(Context.WINDOW_SERVICE);
        int screenWidth = wm.getDefaultDisplay().getWidth();
        String []titles = new String[]{
                getString(R.string.unFinish),
                getString(R.string.finished)
        };
        // One tab is inflated per title, with no parent view. Its id is its index, and it is added
        // with WRAP_CONTENT size.
        for (int i = 0; i < titles.length; i++) {
            RadioButton rb = (RadioButton) LayoutInflater.from(activity)
                    .inflate(R.layout.tab_rb_wrap_game2, null);
            rb.setId(i);
            rb.setText(titles[i]);

            RadioGroup.LayoutParams params =
                    new RadioGroup.LayoutParams(
                            RadioGroup.LayoutParams.WRAP_CONTENT,
                            RadioGroup.LayoutParams.WRAP_CONTENT);

            statusRadioGroup.addView(rb,params);
        }

        // Pull-to-refresh and load-more both call loadMyOrders. They differ only in the offset
        // they use and in whether they replace the callback.
        recordList.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Unlike reloadRecords, this keeps the current adapter and lets showRecords
                // replace its rows once offset 0 comes back.
                pageOffset =0;
                noMoreData = false;
                dataCallback = new RecordCallback();
                tradeService.loadMyOrders(dataCallback,"FFD_OSC",tradeStatus,pageOffset+"",pageSize+"");
            }
            @Override
            public void onLoadMore() {
                // Once a short page has been seen, the load-more spinner is stopped without a
                // request.
                if(noMoreData){
                    recordList.loadMoreComplete();
                }else{
                    // Reuses the current callback so the appended page passes the identity check.
                    // The page is sent at the current pageOffset.
                    tradeService.loadMyOrders(dataCallback,"FFD_OSC",tradeStatus,pageOffset+"",pageSize+"");
                }
            }
        });

        // Checking tab 0 fires the status listener, which sets "TRADING" and performs the first
        // reloadRecords.
        selectTab(0);
    }
    /**
     * Checks the child at index i, which fires the group's listener. An index outside the children
     * does nothing.
     */
    private void selectTab(int i) {

        for (int j = 0; j <statusRadioGroup.getChildCount(); j++) {
            if(i == j){
                RadioButton v = (RadioButton) statusRadioGroup.getChildAt(i);
                v.setChecked(true);
            }
        }
    }

    /**
     * A new instance is made on each reload and used by the next pages; lists for older instances are dropped.
     */
    public class RecordCallback implements PagedCallback {

        @Override
        public void onList(JSONArray array, int total) {
            // Any result for an older callback instance is ignored. This covers a tab switch or
            // refresh that happened while the request was still running.
            if(this != dataCallback){
                return;
            }

            try {
                // A parse failure is sent to onError, so the spinners stop and the rows already
                // shown stay in place.
                ArrayList<Order> datas = tradeService.parseOrders(array);
                showRecords(datas);
            } catch (Exception e) {
                e.printStackTrace();
                onError(e.getMessage());
            }
        }

        @Override
        public void onError(String message) {
            // The null check guards against a call made before the list is bound.
            if(recordList!=null){
                recordList.refreshComplete();
                recordList.loadMoreComplete();
            }
        }
    }
    /**
     * Cancelling and clearing the timer stops background ticks while the screen is paused, and
     * lets onResume create a fresh timer.
     */
    @Override
    public void onPause() {
        super.onPause();
        if(refreshTimer!=null){
            refreshTimer.cancel();
            refreshTimer= null;
        }
    }
}
