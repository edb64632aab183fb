/*
 * Shows one order with the buyer's details, the payment details, and the release, dispute and take
 * actions that fit its current status. onCreate reads the order id and crypto currency from the
 * intent, binds the views in initViews and calls loadOrderDetail. loadOrderDetail parses the
 * result into orderDetail and hands it to bindOrderDetail. bindOrderDetail fills the common
 * fields, preselects a payment method, then dispatches on the status to one show*State method that
 * sets which panels and buttons are visible and what they do. Some states start a one-second Timer
 * whose tasks post messages to handler, which refreshes the countdown text and reloads the order
 * every fifth tick. Every load, take, dispute or release response goes back through
 * bindOrderDetail, which cancels the previous timer first.
 */
package com.norvonor.firefox.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvonor.firefox.BaseActivity;
import com.norvonor.firefox.OtcApplication;
import com.norvonor.firefox.R;
import com.norvonor.firefox.account.AccountManager2;
import com.norvonor.firefox.api2.CodeCallback;
import com.norvonor.firefox.api2.OrderApi;
import com.norvonor.firefox.api2.RestrictionCallback;
import com.norvonor.firefox.api2.TradeApi;
import com.norvonor.firefox.trade.Order;
import com.norvonor.firefox.util.AvatarLoader;
import com.norvonor.firefox.util.Navigator;
import com.norvonor.firefox.util.StatusTextHelper;
import com.norvonor.firefox.util.TimeFormatter;
import com.norvonor.firefox.view.TipDialog;
import com.norvonor.firefox.view.TipOrderDialog;
import com.norvonor.firefox.view.TitleView;
import com.norvonor.firefox.view.WeDroidAlignTextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Also acts as the click listener for the three payment-method rows registered in initViews, which
 * onClick dispatches by view id.
 */
public class OrderDetailSellActivity extends BaseActivity implements View.OnClickListener {

    private TitleView titleView;
    private TextView statusText;
    private TextView sellerPhoneText;
    private TextView headText;
    private TextView highPraiseText;
    private TextView creditText;
    private TextView orderIdText;
    private TextView payAmountText;
    private TextView priceText;
    private TextView buyQtyText;
    private TextView createTimeText;
    private TextView feeText;
    /**
     * Selection markers for the Alipay, WeChat and bank rows; selectAlipay, selectWeChat and
     * selectBank swap their backgrounds between the selected and unselected images.
     */
    private ImageView alipayIcon;
    private ImageView wechatIcon;
    private ImageView bankIcon;
    private ImageView lingDangIcon;
    private TextView messageText;
    private TextView btnLeftText;
    private TextView btnRightText;
    private TextView nameItemValueText;
    /**
     * Detail lines for the selected payment method: the Alipay and WeChat selections fill the
     * first two and hide the others, while the bank selection fills all four.
     */
    private TextView pay1Text;
    private TextView pay2Text;
    private TextView pay3Text;
    private TextView pay4Text;
    private TextView tradeTipTitleText;
    private TextView tradeTipContentText;
    private TextView payText;
    private TextView payModeText;
    /**
     * Panels the show*State methods switch between: pendingFairLayout or pendingLayout replace
     * detailItemLayout in some states, and bottomLayout together with bottomView holds the two
     * action buttons.
     */
    private LinearLayout pendingFairLayout;
    private RelativeLayout pendingLayout;
    private LinearLayout detailItemLayout;
    private LinearLayout payRightLayout;
    /**
     * Both come from intent extras and are required before anything loads; cryptoCurrency is also
     * passed to the load, take and dispute requests and appears in the title.
     */
    private String orderId;
    private String cryptoCurrency;
    /**
     * One-second timer of the current state, or null before any state started one; each show*State
     * that needs ticking overwrites it, so bindOrderDetail cancels the old one before dispatching.
     */
    private Timer timer;
    /**
     * Same object as this, so the anonymous listeners and callbacks can use it to build dialogs
     * and the loading indicator.
     */
    private OrderDetailSellActivity activity;
    private WeDroidAlignTextView buyerNameItemText;
    /**
     * Message codes posted by the state timers: 1 for pending with a taking buyer, 2 for taken, 3
     * for the pending panel, 4 for paid, 5 for seller disputed. The buyer-disputed timer posts the
     * literal 6. The handler updates the screen only for codes 1 to 4; the others just count
     * toward the periodic reload.
     */
    private final int stepOne = 1;
    private final int stepTwo = 2;
    private final int stepThree = 3;
    private final int stepFour = 4;
    private final int stepFive = 5;
    private final int stepSix = 6;
    /**
     * Last parsed order; it stays null until the first load succeeds, which is why the click
     * handlers and the handler check it before use. Each reload or action response replaces it as
     * a whole.
     */
    private Order orderDetail;
    /**
     * orderDetailLoader fetches and parses orders; orderService sends the take, dispute and
     * release requests, whose responses are parsed by orderDetailLoader as well.
     */
    TradeApi orderDetailLoader = new TradeApi();
    OrderApi orderService = new OrderApi();
    private View bottomView;
    private LinearLayout bottomLayout;
    /**
     * Resolved once from the application's resources when the activity object is constructed, then
     * reused in every countdown status string.
     */
    private String remainingTimeLabel = OtcApplication.getInstance().getResources().getString(R.string.remainingTime);

    /**
     * Retries left for loadOrderDetail. It is shared by the first load and every periodic reload,
     * and nothing restores it, so after five failures in total, later failures only show their
     * message.
     */
    private int retryCount = 5;

    /**
     * Set in onDestroy so that a fetch result arriving after the activity is gone is dropped
     * instead of writing to its views.
     */
    private boolean destroyed = false;

    /**
     * Formats the order creation time in the default time zone and locale, to the minute;
     * getCreatedTime is taken as epoch milliseconds because it goes straight into Date.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    /**
     * The order cannot be shown without both extras, so a missing extra ends the activity before
     * any view is bound or any request is sent.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail_sell);

        activity = this;
        orderId = getIntent().getStringExtra("id");
        cryptoCurrency = getIntent().getStringExtra("crypto_currency");
        // Returning after finish matters: without it, initViews would still run and the title and
        // the request would use a null value.
        if (orderId == null || cryptoCurrency == null) {
            finish();
            return;
        }

        // initViews must come before the load, because bindOrderDetail and the show*State methods
        // write into the view fields it fills.
        initViews();

        loadOrderDetail();
    }

    /**
     * Requests the order for cryptoCurrency and orderId. On success it parses the order and
     * rebinds the whole screen. On failure it shows the error and immediately requests again while
     * retryCount lasts, with no delay between attempts.
     */
    private void loadOrderDetail() {
        orderDetailLoader.fetchOrder(new RestrictionCallback() {
            @Override
            public void onError(String error) {
                show(error);

                // Each failure uses one retry. For example, if the first load fails, five more
                // immediate attempts follow before the activity stops retrying on its own.
                if (retryCount > 0) {
                    retryCount--;
                    loadOrderDetail();
                }
            }

            @Override
            public void onResult(JSONObject response) {
                // Only this success path checks destroyed; a parsed order is never bound after
                // onDestroy.
                if (destroyed) {
                    return;
                }
                try {
                    // A parse or bind exception is routed into onError with the generic error
                    // text, so it shows a message and uses a retry just like a failed request.
                    orderDetail = orderDetailLoader.parseOrder(response);
                    bindOrderDetail();
                } catch (Exception e) {
                    e.printStackTrace();
                    onError(getString(R.string.error));
                }
            }
        }, cryptoCurrency, orderId);
    }

    /**
     * Looks up every view once and keeps it in the fields; the order-dependent text is written
     * later by bindOrderDetail.
     */
    private void initViews() {
        titleView = (TitleView)findViewById(R.id.view_title);
        titleView.setBack(this);
        // The title is built from the crypto currency extra followed by the sell-detail label, so
        // it is known before the order arrives.
        titleView.setTextCenter(cryptoCurrency + " " + getResources().getString(R.string.orderDetailSell));
        statusText = (TextView) findViewById(R.id.tvStatus);
        sellerPhoneText = (TextView) findViewById(R.id.tvSellerPhone);
        headText = (TextView) findViewById(R.id.tvHead);
        highPraiseText = (TextView) findViewById(R.id.tvHighPraise);
        creditText = (TextView) findViewById(R.id.tvCredit);
        orderIdText = (TextView) findViewById(R.id.tvOrderId);
        buyerNameItemText = (WeDroidAlignTextView) findViewById(R.id.tvNameItem);
        nameItemValueText = (TextView) findViewById(R.id.tvNameItemValue);
        buyerNameItemText.setText("买家名称：");
        payText = (TextView) findViewById(R.id.tvPay);
        // INVISIBLE hides the label while keeping its space in the layout, unlike the GONE used
        // for the panels.
        payText.setVisibility(View.INVISIBLE);
        payAmountText = (TextView) findViewById(R.id.tvPayAmount);
        priceText = (TextView) findViewById(R.id.tvPrice);
        buyQtyText = (TextView) findViewById(R.id.tvBuyQty);
        createTimeText = (TextView) findViewById(R.id.tvCreateTime);
        feeText = (TextView) findViewById(R.id.tvFee);
        alipayIcon = (ImageView) findViewById(R.id.ivAlipay);
        wechatIcon = (ImageView) findViewById(R.id.ivWeChat);
        bankIcon = (ImageView) findViewById(R.id.ivBank);
        lingDangIcon = (ImageView) findViewById(R.id.ivLingDang);
        messageText = (TextView) findViewById(R.id.tvMessage);
        btnLeftText = (TextView) findViewById(R.id.tvBtnLeft);
        btnRightText = (TextView) findViewById(R.id.tvBtnRight);
        pay1Text = (TextView) findViewById(R.id.tvPay1);
        pay2Text = (TextView) findViewById(R.id.tvPay2);
        pay3Text = (TextView) findViewById(R.id.tvPay3);
        pay4Text = (TextView) findViewById(R.id.tvPay4);
        tradeTipTitleText = (TextView) findViewById(R.id.tvTradeTipTitle);
        tradeTipContentText = (TextView) findViewById(R.id.tvTradeTipContent);
        payModeText = (TextView) findViewById(R.id.tvPayMode);
        pendingFairLayout = (LinearLayout) findViewById(R.id.llPendingFairView);
        pendingLayout = (RelativeLayout) findViewById(R.id.rlPendingView);
        detailItemLayout = (LinearLayout) findViewById(R.id.llDetailItem);
        bottomView = findViewById(R.id.viewBottom);
        bottomLayout = (LinearLayout)findViewById(R.id.llBottom);
        payRightLayout = (LinearLayout) findViewById(R.id.llPayRight);

        // These rows route to onClick, which checks that an order is loaded and the method enabled
        // before changing the selection.
        findViewById(R.id.llAlipay).setOnClickListener(this);
        findViewById(R.id.llWeChat).setOnClickListener(this);
        findViewById(R.id.llBank).setOnClickListener(this);
    }

    /**
     * 更新n秒支付时间显示的计数器
     */
    Handler handler=new Handler(){
        // Created during activity construction on the main thread, so messages posted from the
        // Timer threads are handled where views may be touched. Every message counts one tick.
        // Codes 1 to 3 rewrite the countdown in the status line, and code 4 recolors the right
        // button after expiry.
        @Override
        public void handleMessage(Message msg) {
            // Counted before any branch, so even codes with no branch of their own advance the
            // reload cadence below.
            tickCount++;

            if (msg.what==stepOne) {

               // Returning here also skips the reload check at the end for this tick.
               if(orderDetail==null){
                   return;
               }

                // A null countdown leaves the status line as it was. Otherwise it becomes the
                // PENDING_SELL text, two spaces and the remaining-time label with the countdown in
                // parentheses.
                String dateTime = TimeFormatter.formatCountdown(orderDetail.getExpireTime());
                if(dateTime==null){

                }else{
                    String status = getResources().getString(R.string.PENDING_SELL) + "  (" + remainingTimeLabel+dateTime+")";
                    statusText.setText(status);
                }

            } else if (msg.what==stepThree) {

                if(orderDetail==null){
                    return;
                }

                // Same countdown as code 1 but with the PENDING text; it serves the pending panel
                // started in the non-taking branch of showPendingState.
                String dateTime = TimeFormatter.formatCountdown(orderDetail.getExpireTime());
                if(dateTime==null){

                }else{
                    String status = getResources().getString(R.string.PENDING) + "  (" +remainingTimeLabel+ dateTime+")";
                    statusText.setText(status);
                }

            } else if(msg.what==stepTwo){

                if(orderDetail==null){
                    return;
                }

                // Code 2 also treats an empty countdown as nothing to show. It uses the same
                // format that showTakenState writes for its first display, so the text does not
                // jump on the first tick.
                String dateTime = TimeFormatter.formatCountdown(orderDetail.getExpireTime());
                if(dateTime==null || dateTime.isEmpty()){

                }else{
                    String status = getResources().getString(R.string.TAKEN) + " " + " (" + remainingTimeLabel + dateTime + ")";
                    statusText.setText(status);
                }

            } else if(msg.what==stepFour){

                if(orderDetail==null){
                    return;
                }

                // After the expiry time passes, the right button switches to this drawable.
                // showPaidState applies the grey color only before expiry, and the complaint click
                // checks the time again itself.
                if(orderDetail.getExpireTime()<=System.currentTimeMillis()){
                    btnRightText.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.btn_c22247_bg));
                }
            }

            // With the one-second period this reloads about every five seconds, for example on
            // ticks 5, 10 and 15. tickCount is never reset, so the cadence carries on across
            // rebinds and restarted timers.
            if (tickCount % 5 == 0) {
                loadOrderDetail();
            }

            super.handleMessage(msg);
        }
    };

    /**
     * Writes the order's fields into the views, then lets the status method set panels, buttons
     * and any timer. It runs after every successful load and action response, so it has to leave
     * the screen right whatever the previous state showed.
     */
    private void bindOrderDetail() {
        // Without this cancel, the old timer would keep posting alongside the new one, doubling
        // the ticks and the reload rate. In terminal states it is also what stops ticking
        // altogether.
        if (timer!=null) {
            timer.cancel();
        }

        Log.e("mOrderDetailBean", "mOrderDetailBean.getStatus = " + orderDetail.getStatus());

        //买家手机号码
        if (orderDetail.getBuyerMobile() != null) {
            // The phone line is rewritten only when a mobile number is present; otherwise it keeps
            // its previous text.
            sellerPhoneText.setText(getResources().getString(R.string.buyer_phone_number) + orderDetail.getBuyerMobile() + " （点击复制）");
        }
        // The listener reads orderDetail when tapped, so it copies the number of the most recently
        // bound order. It copies nothing when that order has no mobile number.
        sellerPhoneText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (orderDetail != null) {
                    if (orderDetail.getBuyerMobile() != null) {
                        //获取剪贴板管理器：
                        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        cm.setText(orderDetail.getBuyerMobile());
                        show(orderDetail.getBuyerMobile() + " " + getResources().getString(R.string.copySucceed));
                    }
                }
            }
        });


        // Needs a non-null buyer name; up to two characters are used. Example:
        // "zhao" becomes "ZH" for the avatar text.
        headText.setText(orderDetail.getBuyerName().substring(0,Math.min(2, orderDetail.getBuyerName().length())).toUpperCase());
        // AvatarLoader gets the same two-character prefix in its original case, unlike the
        // uppercased text set just above.
        AvatarLoader.bind(orderDetail.getBuyerName().substring(0,Math.min(2, orderDetail.getBuyerName().length())),headText);
        //买家姓名
        nameItemValueText.setText(orderDetail.getBuyerName());
        //付款方式
        payModeText.setText(getResources().getString(R.string.myPayMode));
        //好评度：
        highPraiseText.setText(getResources().getString(R.string.highPraise)+"："+orderDetail.getBuyerPositiveCount());
        //信用积分：
        creditText.setText(getResources().getString(R.string.credit)+"："+orderDetail.getBuyerCreditRatio());
        //订单编号：
        String orderNo = orderDetail.getDispId();
        // Only an eight-character id is split and styled. For example, 12345678 becomes 1234 in
        // grey font followed by 5678 in black font.
        if (orderNo != null && orderNo.length() == 8) {
            String prefix = orderNo.substring(0,4);
            String content = orderNo.substring(4, 8);
            orderNo = "<font  color='#B7B7B7'>" + prefix + "</font><font  color='#000000'>" + content + "</font>";
        }
        // Html.fromHtml renders the font tags, and the translationTip text is always appended in
        // red. An id of any other length is inserted unchanged.
        orderIdText.setText(Html.fromHtml(orderNo+"<font  color='#FF1010'>"+ getResources().getString(R.string.translationTip) +"</font>"));
        //实付金额：
        payAmountText.setText(orderDetail.getFiatAmountText()+" "+orderDetail.getTradeCurrency());
        //订单价格：
        priceText.setText(orderDetail.getUnitPriceText()+" "+orderDetail.getTradeCurrency());
        //下单数量：
        buyQtyText.setText(orderDetail.getQtyText()+" "+orderDetail.getCryptoCurrency());
        //下单时间：
        createTimeText.setText(dateFormat.format(new Date(orderDetail.getCreatedTime())));
        //手续费：
        feeText.setText(orderDetail.getSellerFeeText() + " "+ orderDetail.getCryptoCurrency());
        messageText.setText(orderDetail.getBuyerMessage());

        // Preselects the first enabled method in the order Alipay, WeChat, bank. If none is
        // enabled, no selection is made and the detail lines keep their earlier contents.
        if (orderDetail.isAlipayOn()) {
            selectAlipay();
        } else if (orderDetail.isWechatPayOn()) {
            selectWeChat();
        } else if (orderDetail.isBankcardOn()) {
            selectBank();
        }

        // Rows of disabled methods are hidden; if all three are off, none is shown.
        if(!orderDetail.isAlipayOn()){
            findViewById(R.id.llAlipay).setVisibility(View.GONE);
        }
        if(!orderDetail.isWechatPayOn()){
            findViewById(R.id.llWeChat).setVisibility(View.GONE);
        }
        if(!orderDetail.isBankcardOn()){
            findViewById(R.id.llBank).setVisibility(View.GONE);
        }

        // The pending state with a taking buyer hides this button, so each bind first makes it
        // visible again, before the state methods decide.
        btnRightText.setVisibility(View.VISIBLE);
        // Statuses not listed fall through without touching the panels, buttons or timer, leaving
        // whatever an earlier bind showed.
        switch (orderDetail.getStatus()) {
            case PENDING: //挂卖中
                showPendingState();
                break;
            case TAKEN: //待对方付款
                showTakenState();
                break;
            case PAID: //待您放币
                showPaidState();
                break;
            case RELEASED: //已完成
                showReleasedState();
                break;
            case TAKEN_BUYER_CANCELLED: //买家取消
                showTakenBuyerCancelledState();
                break;
            case SELLER_CANCELLED: //您撤销了订单
                showSellerCancelledState();
                break;
            case OVERTIME_CANCELLED: //超时取消
                showOvertimeCancelledState();
                break;
            case PAID_BUYER_CANCELLED: //已取消，买方已付款
                showPaidBuyerCancelledState();
                break;
            case PAID_SELLER_DISPUTED:
                showSellerDisputedState();
                break;
            case PAID_BUYER_DISPUTED:
                showBuyerDisputedState();
                break;
            case BUYER_WON:
                showBuyerWonState();
                break;
            case SELLER_WON:
                showSellerWonState();
                break;
            case NOT_TAKEN:
                showNotTakenState();
                break;
            default:
                break;
        }

        // Copies the raw display id, not the styled text with the appended tip. Because the
        // listener reads orderDetail at tap time, it reflects the latest bind.
        orderIdText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (orderDetail != null) {
                    //获取剪贴板管理器：
                    ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    String orderNo = orderDetail.getDispId();
                    // Copies the full order number.
                    cm.setText(orderNo);
                    show(orderDetail.getDispId() + getResources().getString(R.string.copySucceed));
                }
            }
        });

    }

    /**
     * The current account sees only the pendingFair panel when getSellerName equals its account
     * id; anyone else sees only the detail panel. Neither case shows buttons or starts a timer.
     * getSellerName must not be null here, since equals is called on it.
     */
    private void showNotTakenState() {
        StatusTextHelper.setStatusText(statusText,orderDetail.getStatus());

        if(orderDetail.getSellerName().equals(AccountManager2.getInstance().getAccountId())){
            detailItemLayout.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
            bottomView.setVisibility(View.GONE);
            pendingFairLayout.setVisibility(View.VISIBLE);
            pendingLayout.setVisibility(View.GONE);
        }else{
            detailItemLayout.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.GONE);
            bottomView.setVisibility(View.GONE);
            pendingFairLayout.setVisibility(View.GONE);
            pendingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Final display: details only, with no buttons and no timer. Since bindOrderDetail cancelled
     * the previous timer, the periodic reloads stop once this status is shown.
     */
    private void showSellerWonState() {
        StatusTextHelper.setStatusText(statusText,orderDetail.getStatus());
        detailItemLayout.setVisibility(View.VISIBLE);
        bottomLayout.setVisibility(View.GONE);
        bottomView.setVisibility(View.GONE);
        pendingFairLayout.setVisibility(View.GONE);
        pendingLayout.setVisibility(View.GONE);
    }

    /**
     * Same layout as the seller-won state. No timer is started, so the screen stops reloading.
     */
    private void showBuyerWonState() {
        StatusTextHelper.setStatusText(statusText,orderDetail.getStatus());
        detailItemLayout.setVisibility(View.VISIBLE);
        bottomLayout.setVisibility(View.GONE);
        bottomView.setVisibility(View.GONE);
        pendingFairLayout.setVisibility(View.GONE);
        pendingLayout.setVisibility(View.GONE);
    }

    /**
     * Shows the complaint tip if it has not been shown yet, then starts a timer. Its messages
     * change no text and only drive the five-second reload, so the screen follows the dispute's
     * outcome. Release is still offered on the left button, and the right button shows the
     * in-complaint label in grey.
     */
    private void showBuyerDisputedState() {
        if (complaintTipShown) {
            showComplaintTip();
        }

        timer = new Timer();
        TimerTask tt = new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 6;
                handler.sendMessage(message);
            }
        };
        // First tick after one second, then one every second until the next bind or onDestroy
        // cancels it.
        timer.schedule(tt, 1000, 1000);

        StatusTextHelper.setStatusText(statusText,orderDetail.getStatus());

        detailItemLayout.setVisibility(View.VISIBLE);
        bottomLayout.setVisibility(View.VISIBLE);
        bottomView.setVisibility(View.VISIBLE);
        pendingFairLayout.setVisibility(View.GONE);
        pendingLayout.setVisibility(View.GONE);

        btnLeftText.setText(getResources().getString(R.string.releaseCoin)); //放币
        btnRightText.setBackgroundColor(getResources().getColor(R.color.CC1C1C1));
        btnRightText.setText(getResources().getString(R.string.complainting)); //申诉中

        StatusTextHelper.setStatusText(statusText,orderDetail.getStatus());

        btnLeftText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showReleaseCoinDialog();
            }
        });
    }

    /**
     * Mirrors the buyer-disputed state with message code 5. The ticks only feed the reload, and
     * the left button opens the release dialog.
     */
    private void showSellerDisputedState() {
        if(complaintTipShown){
            showComplaintTip();
        }

        timer = new Timer();
        TimerTask tt = new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = stepFive;
                handler.sendMessage(message);
            }
        };
        timer.schedule(tt, 1000, 1000);

        StatusTextHelper.setStatusText(statusText,orderDetail.getStatus());

        detailItemLayout.setVisibility(View.VISIBLE);
        bottomLayout.setVisibility(View.VISIBLE);
        bottomView.setVisibility(View.VISIBLE);
        pendingFairLayout.setVisibility(View.GONE);
        pendingLayout.setVisibility(View.GONE);

        btnLeftText.setText(getResources().getString(R.string.releaseCoin)); //放币
        btnRightText.setBackgroundColor(getResources().getColor(R.color.CC1C1C1));
        btnRightText.setText(getResources().getString(R.string.complainting)); //申诉中

        StatusTextHelper.setStatusText(statusText,orderDetail.getStatus());

        btnLeftText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showReleaseCoinDialog();
            }
        });
    }

    /**
     * True until the complaint tip has been shown once; showComplaintTip clears it, so the tip
     * appears at most once per activity instance.
     */
    private boolean complaintTipShown = true;

    /**
     * Clears the flag first, so a rebind that happens while the dialog is open does not show a
     * second tip. The dialog has only a confirm button.
     */
    private void showComplaintTip() {
        complaintTipShown = false;
        TipDialog dialog = new TipDialog(activity);
        dialog.setTitle(getResources().getString(R.string.warnTip));
        dialog.setContent(getResources().getString(R.string.complaintTip));

        dialog.getConfirmView().setText(getResources().getString(R.string.iKnow));
        dialog.getCancelView().setVisibility(View.GONE);

        // Tapping the tip's text copies a fixed string resource to the clipboard and confirms it
        // with a toast.
        dialog.getContentView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setText(getResources().getString(R.string.complaintTipQQ));
                show(getResources().getString(R.string.complaintTipQQShow));
            }
        });
        dialog.getConfirmView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Final display with details only; no timer, so reloads stop here.
     */
    private void showPaidBuyerCancelledState() {
        StatusTextHelper.setStatusText(statusText,orderDetail.getStatus());

        detailItemLayout.setVisibility(View.VISIBLE);
        bottomLayout.setVisibility(View.GONE);
        bottomView.setVisibility(View.GONE);
        pendingFairLayout.setVisibility(View.GONE);
        pendingLayout.setVisibility(View.GONE);
    }

    /**
     * Final display with details only; no timer, so reloads stop here.
     */
    private void showOvertimeCancelledState() {
        StatusTextHelper.setStatusText(statusText,orderDetail.getStatus());

        detailItemLayout.setVisibility(View.VISIBLE);
        bottomLayout.setVisibility(View.GONE);
        bottomView.setVisibility(View.GONE);
        pendingFairLayout.setVisibility(View.GONE);
        pendingLayout.setVisibility(View.GONE);

        StatusTextHelper.setStatusText(statusText,orderDetail.getStatus());
    }

    /**
     * Final display with details only; no timer, so reloads stop here.
     */
    private void showSellerCancelledState() {
        StatusTextHelper.setStatusText(statusText,orderDetail.getStatus());

        detailItemLayout.setVisibility(View.VISIBLE);
        bottomLayout.setVisibility(View.GONE);
        bottomView.setVisibility(View.GONE);
        pendingFairLayout.setVisibility(View.GONE);
        pendingLayout.setVisibility(View.GONE);
    }

    /**
     * Final display with details only; no timer, so reloads stop here.
     */
    private void showTakenBuyerCancelledState() {
        StatusTextHelper.setStatusText(statusText,orderDetail.getStatus());

        detailItemLayout.setVisibility(View.VISIBLE);
        bottomLayout.setVisibility(View.GONE);
        bottomView.setVisibility(View.GONE);
        pendingFairLayout.setVisibility(View.GONE);
        pendingLayout.setVisibility(View.GONE);
    }

    /**
     * Final display with details only; no timer, so reloads stop here.
     */
    private void showReleasedState() {
        StatusTextHelper.setStatusText(statusText,orderDetail.getStatus());

        detailItemLayout.setVisibility(View.VISIBLE);
        bottomLayout.setVisibility(View.GONE);
        bottomView.setVisibility(View.GONE);
        pendingFairLayout.setVisibility(View.GONE);
        pendingLayout.setVisibility(View.GONE);
    }

    /**
     * The buyer has paid, and the seller may release or, once the expiry time has passed, file a
     * complaint. Code-4 ticks recolor the complaint button at expiry and keep the reload going.
     */
    private void showPaidState() {
        timer = new Timer();
        TimerTask tt = new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = stepFour;
                handler.sendMessage(message);
            }
        };
        timer.schedule(tt, 1000, 1000);

        statusText.setText(getResources().getString(R.string.buyerPayed));

        detailItemLayout.setVisibility(View.VISIBLE);
        bottomLayout.setVisibility(View.VISIBLE);
        bottomView.setVisibility(View.VISIBLE);
        pendingFairLayout.setVisibility(View.GONE);
        pendingLayout.setVisibility(View.GONE);

        btnLeftText.setText(getResources().getString(R.string.releaseCoin));

        btnRightText.setText(getResources().getString(R.string.complaint)); //申诉

        alipayIcon.setVisibility(View.VISIBLE);
        wechatIcon.setVisibility(View.VISIBLE);
        bankIcon.setVisibility(View.VISIBLE);
        bankIcon.setVisibility(View.VISIBLE);
        tradeTipTitleText.setVisibility(View.VISIBLE);
        tradeTipContentText.setVisibility(View.VISIBLE);

        // Before expiry the complaint button is greyed. Nothing here restores another color; the
        // code-4 tick swaps in the drawable once the time passes.
        if(orderDetail.getExpireTime()>System.currentTimeMillis()){
            btnRightText.setBackgroundColor(getResources().getColor(R.color.CC1C1C1));
        }

        btnRightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The time is checked again on tap, so an early tap only shows the timing tip and
                // sends no request.
                if(orderDetail.getExpireTime()>System.currentTimeMillis()){
                    show(getResources().getString(R.string.complaintTimeTip));

                }else{
                    // On success the returned order replaces orderDetail and is rebound, which
                    // normally moves the screen into a disputed state. onCode does nothing, so
                    // that outcome leaves the screen as it is.
                    orderService.disputeOrder(new CodeCallback() {
                        @Override
                        public void onError(String error) {
                            show(error);
                        }

                        @Override
                        public void onCode(int code) {

                        }

                        @Override
                        public void onResult(JSONObject response) {
                            try {
                                orderDetail = orderDetailLoader.parseOrder(response);
                                bindOrderDetail();

                                // If the rebind already showed the tip through a disputed state,
                                // the flag is false by now, so the tip still appears only once.
                                if (complaintTipShown) {
                                    showComplaintTip();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, orderDetail.getOrderNo(), cryptoCurrency);
                }
            }
        });

        // Release needs the confirmation dialog, which asks for a ticked check box and a password.
        btnLeftText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showReleaseCoinDialog();
            }
        });
    }

    /**
     * 显示放币确认弹框
     */
    private void showReleaseCoinDialog() {
        // Builds the release confirmation. Cancel just closes it. Confirm checks the check box and
        // then the password, shows the loading indicator and sends the release request with the
        // order number, the order's own crypto currency and the trimmed password.
        final TipOrderDialog dialog = new TipOrderDialog(activity);
        dialog.setTitle(getResources().getString(R.string.warnTip));
        dialog.setContentText(getResources().getString(R.string.releaseCoinTip));

        dialog.getOkView().setText(getResources().getString(R.string.releaseCoin));
        dialog.getCancelView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.getOkView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each check returns early with a hint and leaves the dialog open, so the user can
                // correct the input without reopening it.
                if (!dialog.isChecked()) {
                    show(getResources().getString(R.string.releaseCoinTipSureHint));
                    return;
                }

                if (dialog.getPasswordInput().getText().toString().trim().isEmpty()) {
                    show(getResources().getString(R.string.assertPasswordHint));
                    return;
                }

                // The loading indicator is hidden in each of the three callbacks, whichever one
                // the request ends in.
                showLoading(activity);

                orderService.releaseOrder(new CodeCallback() {
                    @Override
                    public void onError(String error) {
                        dialog.dismiss();
                        show(error);

                        hideLoading();
                    }

                    // A code response hides the loading indicator without rebinding, so the screen
                    // keeps its current state until the next periodic reload.
                    @Override
                    public void onCode(int code) {
                        dialog.dismiss();
                        hideLoading();
                    }

                    @Override
                    public void onResult(JSONObject response) {
                        try {
                            dialog.dismiss();
                            hideLoading();

                            // The release response carries the updated order, which is bound
                            // straight away instead of waiting for the next reload.
                            orderDetail = orderDetailLoader.parseOrder(response);
                            bindOrderDetail();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, orderDetail.getOrderNo(), orderDetail.getCryptoCurrency(), dialog.getPasswordInput().getText().toString().trim());

                // The dialog closes as soon as the request is issued; only the loading indicator
                // remains until a callback arrives.
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Taken by a buyer, who has not paid yet. The countdown is shown at once, falling back to the
     * plain status text when the countdown is null or empty. A code-2 timer then refreshes it each
     * second and drives the reload.
     */
    private void showTakenState() {

        String dateTime = TimeFormatter.formatCountdown(orderDetail.getExpireTime());
        if(dateTime==null || dateTime.isEmpty()){
            StatusTextHelper.setStatusText(statusText, orderDetail.getStatus());
        }else{
            String status = getResources().getString(R.string.TAKEN) + " " + " (" + remainingTimeLabel + dateTime + ")";
            statusText.setText(status);
        }

        // Started after the first text is written, so the screen shows the countdown for the first
        // second before any tick arrives.
        timer = new Timer();
        TimerTask tt = new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = stepTwo;
                handler.sendMessage(message);
            }
        };
        timer.schedule(tt, 1000, 1000);

        detailItemLayout.setVisibility(View.VISIBLE);
        bottomLayout.setVisibility(View.VISIBLE);
        bottomView.setVisibility(View.VISIBLE);
        pendingFairLayout.setVisibility(View.GONE);
        pendingLayout.setVisibility(View.GONE);

        alipayIcon.setVisibility(View.VISIBLE);
        wechatIcon.setVisibility(View.VISIBLE);
        bankIcon.setVisibility(View.VISIBLE);
        tradeTipTitleText.setVisibility(View.VISIBLE);
        tradeTipContentText.setVisibility(View.VISIBLE);

        // Release is already offered in this state. The right button carries the complaint label
        // on a grey background.
        btnLeftText.setText(getResources().getString(R.string.releaseCoin));

        btnRightText.setBackgroundColor(getResources().getColor(R.color.CC1C1C1));
        btnRightText.setText(getResources().getString(R.string.complaint)); //申诉

        btnLeftText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showReleaseCoinDialog();
            }
        });
    }

    /**
     * Counts every handler message across all timers of this activity and is used only for the
     * every-fifth-tick reload.
     */
    private int tickCount = 0;

    /**
     * Both branches read isBuyerTaking from the freshly parsed order, so a reload that changes it
     * moves the screen between them.
     */
    private void showPendingState() {
        // The isBuyerTaking branch shows the take-order button with a countdown. The other branch
        // shows the pending panel.
        if (orderDetail.isBuyerTaking()) {
            detailItemLayout.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
            bottomView.setVisibility(View.VISIBLE);
            pendingFairLayout.setVisibility(View.GONE);
            pendingLayout.setVisibility(View.GONE);

            orderDetail.setExpireTime(orderDetail.getExpireTime());
            String dateTime = TimeFormatter.formatCountdown(orderDetail.getExpireTime());
            if(dateTime==null || dateTime.isEmpty()){

            }else{
                // The first display has no remaining-time label or parentheses; the first code-1
                // tick, one second later, rewrites it in the labelled format.
                String status = getResources().getString(R.string.PENDING_SELL)+ "  " + dateTime;
                statusText.setText(status);
            }

            timer = new Timer();
            TimerTask tt = new TimerTask() {
                @Override
                public void run() {
                    Message message = new Message();
                    message.what = stepOne;
                    handler.sendMessage(message);
                }
            };
            timer.schedule(tt, 1000, 1000);

            // Only the take button is offered. bindOrderDetail makes the right button visible
            // again on the next bind.
            btnRightText.setVisibility(View.GONE);

            btnLeftText.setText(getResources().getString(R.string.immediatelyAfterSingle));

            btnLeftText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // On success the response order replaces orderDetail and is rebound, which
                    // redraws the screen for its new status; errors only show a message.
                    orderService.takeOrder(new CodeCallback() {
                        @Override
                        public void onError(String error) {
                            show(error);
                        }

                        @Override
                        public void onCode(int code) {

                        }

                        @Override
                        public void onResult(JSONObject response) {
                            try {
                                orderDetail = orderDetailLoader.parseOrder(response);
                                bindOrderDetail();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, orderDetail.getOrderNo(), cryptoCurrency);
                }
            });
        } else {
            detailItemLayout.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
            bottomView.setVisibility(View.GONE);
            pendingFairLayout.setVisibility(View.GONE);
            pendingLayout.setVisibility(View.VISIBLE);
            orderDetail.setExpireTime(orderDetail.getExpireTime());
            // With no positive expiry time, no timer starts, the status line is not rewritten
            // here, and this state gets no periodic reload.
            if(orderDetail.getExpireTime()>0){ //有时间开启定时器
                String dateTime = TimeFormatter.formatCountdown(orderDetail.getExpireTime());
                if(dateTime==null || dateTime.isEmpty()){
                }else{
                    String status = getResources().getString(R.string.PENDING) + "  (" +remainingTimeLabel+ dateTime + ")";
                    statusText.setText(status);
                }
                timer = new Timer();
                TimerTask tt = new TimerTask() {
                    @Override
                    public void run() {
                        Message message = new Message();
                        message.what = stepThree;
                        handler.sendMessage(message);
                    }
                };
                timer.schedule(tt, 1000, 1000);
            }
        }
    }

    /**
     * Alipay and WeChat taps change the selection only when an order is loaded and that method is
     * enabled. The bank row first requires real-name verification.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llAlipay:
                if(orderDetail != null && orderDetail.isAlipayOn()){
                    selectAlipay();
                }
                break;
            case R.id.llWeChat:
                if(orderDetail != null && orderDetail.isWechatPayOn()){
                    selectWeChat();
                }
                break;
            case R.id.llBank:
                // The verification check comes before the order check, so an unverified account
                // gets the dialog even before the order has loaded.
                if (AccountManager2.getInstance().isRealNameVerified()) {
                    if(orderDetail != null && orderDetail.isBankcardOn()){
                        selectBank();
                    }
                } else {
                    final TipDialog dialog = new TipDialog(activity);
                    dialog.setTitle(OtcApplication.getInstance().getResources().getString(R.string.realName));
                    dialog.setContent(OtcApplication.getInstance().getResources().getString(R.string.realNameTip));
                    dialog.getConfirmView().setText(OtcApplication.getInstance().getResources().getString(R.string.realName));
                    dialog.getConfirmView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the real-name screen and closes the dialog. The bank selection
                            // is not made here; the user has to tap the row again later.
                            Navigator.start(activity, RealNameActivity.class);
                            dialog.dismiss();
                        }
                    });
                    dialog.getCancelView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
                break;
        }
    }

    /**
     * Marks Alipay as selected and fills two detail lines from getBanner, each copying its value
     * when tapped. If getBanner is null, only the markers change and the lines keep their earlier
     * contents.
     */
    private void selectAlipay() {
        alipayIcon.setBackgroundResource(R.mipmap.icon_select_p);
        wechatIcon.setBackgroundResource(R.mipmap.icon_select_n);
        bankIcon.setBackgroundResource(R.mipmap.icon_select_n);
        payRightLayout.setVisibility(View.VISIBLE);
        if (orderDetail.getBanner() != null) {
            pay3Text.setVisibility(View.GONE);
            pay4Text.setVisibility(View.GONE);
            pay1Text.setText(getResources().getString(R.string.name)+" "+orderDetail.getBanner().getName());
            pay2Text.setText(getResources().getString(R.string.aliPayNumber)+" "+orderDetail.getBanner().getAccount());

            pay1Text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (orderDetail != null) {
                        //获取剪贴板管理器：
                        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        // Concatenating with an empty string turns the name into text, so a null
                        // name is copied as the text null.
                        cm.setText("" + orderDetail.getBanner().getName());
                        show(pay1Text.getText().toString() + " " + getResources().getString(R.string.copySucceed));
                    }
                }
            });

            pay2Text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (orderDetail != null) {
                        //获取剪贴板管理器：
                        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        cm.setText(orderDetail.getBanner().getAccount());
                        show(pay2Text.getText().toString() + " " + getResources().getString(R.string.copySucceed));
                    }
                }
            });
        }
    }

    /**
     * Same as selectAlipay, but it reads getThumbnail and uses the WeChat account label; a null
     * getThumbnail leaves the detail lines unchanged.
     */
    private void selectWeChat() {
        alipayIcon.setBackgroundResource(R.mipmap.icon_select_n);
        wechatIcon.setBackgroundResource(R.mipmap.icon_select_p);
        bankIcon.setBackgroundResource(R.mipmap.icon_select_n);
        payRightLayout.setVisibility(View.VISIBLE);
        if (orderDetail.getThumbnail() != null) {
            pay3Text.setVisibility(View.GONE);
            pay4Text.setVisibility(View.GONE);
            pay1Text.setText(getResources().getString(R.string.name)+" "+orderDetail.getThumbnail().getName());
            pay2Text.setText(getResources().getString(R.string.weChatNumber)+" "+orderDetail.getThumbnail().getAccount());

            pay1Text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (orderDetail != null) {
                        //获取剪贴板管理器：
                        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        cm.setText(orderDetail.getThumbnail().getName());
                        show(pay1Text.getText().toString() + " " + getResources().getString(R.string.copySucceed));
                    }
                }
            });

            pay2Text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (orderDetail != null) {
                        //获取剪贴板管理器：
                        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        cm.setText(orderDetail.getThumbnail().getAccount());
                        show(pay2Text.getText().toString() + " " + getResources().getString(R.string.copySucceed));
                    }
                }
            });
        }
    }

    /**
     * Marks the bank as selected, hides payRightLayout and fills all four lines from getProfile.
     * No copy listeners are attached here. If getProfile is null, only the markers and
     * payRightLayout change.
     */
    private void selectBank() {
        alipayIcon.setBackgroundResource(R.mipmap.icon_select_n);
        wechatIcon.setBackgroundResource(R.mipmap.icon_select_n);
        bankIcon.setBackgroundResource(R.mipmap.icon_select_p);
        payRightLayout.setVisibility(View.GONE);
        if (orderDetail.getProfile() != null) {
            pay3Text.setVisibility(View.VISIBLE);
            pay4Text.setVisibility(View.VISIBLE);
            pay1Text.setText(getResources().getString(R.string.name)+" "+orderDetail.getProfile().getName());
            pay2Text.setText(getResources().getString(R.string.OpeningBank)+" "+orderDetail.getProfile().getBankCode());
            pay3Text.setText(getResources().getString(R.string.bankCardNumber)+" "+orderDetail.getProfile().getCardNumber());
            pay4Text.setText(getResources().getString(R.string.OpeningBankBranch)+" "+orderDetail.getProfile().getBranchName());
        }
    }

     private static void playScaleRotate(View view, float fromX, float toX, float fromY, float toY, long duration) {

        if (view != null) {
            ScaleAnimation scale = new ScaleAnimation(toX, fromY, toX, fromY);
            RotateAnimation alphaAlongY = new RotateAnimation(-toY, toY,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            scale.setDuration(duration);
            alphaAlongY.setDuration(duration / 10);

            alphaAlongY.setRepeatMode(Animation.REVERSE);
            alphaAlongY.setRepeatCount(10);

            AnimationSet set = new AnimationSet(false);
            set.addAnimation(alphaAlongY);
            view.startAnimation(set);
        }
    }

    /**
     * Marks the activity destroyed so that a pending fetch result is ignored, and cancels the
     * timer so that no further ticks post reloads.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;

        // Setting the field to null after cancel ends the reference to the stopped timer.
        if(timer!=null){
            timer.cancel();
            timer=null;
        }
    }
}
