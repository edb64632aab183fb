/*
 * Shows one buy-side trade order and lets the buyer act on it. onCreate reads the order id and
 * crypto currency from the intent, loadData fetches the order through TradeApi, and renderOrder
 * rebuilds every view from the parsed Order, then hands off by OrderStatus to a show method that
 * sets layout visibility, button labels and click handlers. Several states start a one-second
 * Timer whose task posts a message to handler, which updates countdown text on the main thread and
 * re-runs loadData every ninth tick. Take, mark-paid, dispute and cancel requests go through
 * OrderApi, and the order each returns is parsed and passed back into renderOrder. The payment
 * panels for Alipay, WeChat and bank card fill pay1View to pay4View with fields copied on tap, and
 * the Alipay panel also loads and decodes a QR code image.
 */
package com.norvonor.firefox.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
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

import com.nostra13.universalimageloader.core.ImageLoader;
import com.norvonor.firefox.BaseActivity;
import com.norvonor.firefox.OtcApplication;
import com.norvonor.firefox.R;
import com.norvonor.firefox.account.AccountManager2;
import com.norvonor.firefox.api2.CodeCallback;
import com.norvonor.firefox.api2.OrderApi;
import com.norvonor.firefox.api2.RestrictionCallback;
import com.norvonor.firefox.api2.TradeApi;
import com.norvonor.firefox.trade.Order;
import com.norvonor.firefox.trade.OrderStatus;
import com.norvonor.firefox.util.AvatarLoader;
import com.norvonor.firefox.util.Navigator;
import com.norvonor.firefox.util.QrImageSaver;
import com.norvonor.firefox.util.StatusTextHelper;
import com.norvonor.firefox.util.TimeFormatter;
import com.norvonor.firefox.view.TipDialog;
import com.norvonor.firefox.view.TipImageDialog;
import com.norvonor.firefox.view.TitleView;
import com.norvonor.firefox.view.WeDroidAlignTextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * The activity is also the click listener for the three payment-method rows; those clicks arrive
 * in onClick, and every other view gets its own anonymous listener.
 */
public class OrderDetailBuyActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Extra fetch attempts allowed after loadData fails. It only counts down and is never reset,
     * so one screen gets at most five retries in total, whether they come from network errors or
     * from parse and render failures.
     */
    private int retryCount = 5;
    /**
     * Set in onDestroy. The fetch callback in loadData checks it so that a response arriving after
     * the screen closed is not rendered.
     */
    private boolean destroyed = false;

    /**
     * Alias of this, set in onCreate, so anonymous listeners can pass the activity to dialogs,
     * loading indicators and Navigator.
     */
    private OrderDetailBuyActivity context;
    private TitleView titleView;
    private TextView headView, highPraiseView, creditView, orderIdView, payLinkView, payAmountView, priceView, buyQtyView,
            createTimeView, feeView, pay1View, leftButton, rightButton, pay2View, pay3View, pay4View,
            sellerNameView, sellerPhoneView, tradeTipTitle, tradeTipContent, payTipView;
    private WeDroidAlignTextView sellerNameLabel;
    private TextView statusView;

    private LinearLayout detailItemLayout, pendingFairLayout, bottomLayout, payRightLayout;
    private View bottomDivider;
    /**
     * Fetches orders, and its parseOrder also turns the JSON returned by every OrderApi action
     * into an Order.
     */
    TradeApi orderQueryApi = new TradeApi();
    /**
     * Sends the buyer's actions: take, mark paid, dispute and cancel.
     */
    OrderApi orderActionApi = new OrderApi();
    private RelativeLayout pendingView;
    private ImageView alipayIcon, wechatIcon, bankIcon, qrCodeImage;
    private TextView messageView;
    private ImageView lingDangIcon;
    /**
     * Last successfully loaded Alipay QR image; showPayQrCode draws it as the background of the
     * dialog's QR view.
     */
    private Bitmap qrBitmap;
    /**
     * The single countdown timer. renderOrder cancels it before a show method may start a new one,
     * and onDestroy cancels it for good.
     */
    private Timer timer;
    private String orderId;
    private String cryptoCurrency;
    private Order order;
    /**
     * Message codes sent by the timer tasks. msgSellerComplaining and msgBuyerComplaining match no
     * branch in handleMessage, so those ticks only advance tickCount toward the periodic reload.
     */
    private final int msgPending = 1;
    private final int msgTaken = 2;
    private final int msgPendingSell = 3;
    private final int msgPaid = 4;
    private final int msgSellerComplaining = 5;
    private final int msgBuyerComplaining = 6;
    /**
     * Last path segment of the text decoded from the Alipay QR image. It stays empty until a
     * decode succeeds and is what QrImageSaver.saveQr receives.
     */
    private String qrCodeId = "";
    /**
     * Read from the application's resources at construction time, so it does not depend on the
     * activity's own resources being ready.
     */
    private String remainingTimeLabel = OtcApplication.getInstance().getResources().getString(R.string.remainingTime);

    /**
     * Formats the order's creation time with the default locale and time zone, for example as
     * 2-digit month and day and 24-hour time.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    /**
     * One counter shared by every timer this screen starts and never reset. The modulo checks in
     * handleMessage run on this running count, so after a re-render the next reload comes when the
     * count next reaches a multiple of nine, not nine ticks later.
     */
    private int tickCount = 0;

    /**
     * Built with the no-argument constructor during activity construction, so it is bound to the
     * main thread's looper. Timer threads only post messages here, and all view changes happen on
     * the main thread.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            tickCount++;
            if (msg.what == msgPending) {
                // Before the first successful load there is nothing to count down. Returning here
                // also skips the periodic reload for that tick.
                if (order == null)
                    return;
                // A null result means there is no countdown to show, and the status text keeps its
                // previous value.
                String time = TimeFormatter.formatCountdown(order.getExpireTime());
                if (time != null) {
                    time = getResources().getString(R.string.PENDING) + "  (" + remainingTimeLabel + time + ")";
                    statusView.setText(time);
                    // The bell icon swings on every third tick, about once every three seconds
                    // while the order is pending and waiting for the buyer.
                    if (tickCount % 3 == 0)
                        pulseView(lingDangIcon, 0, 0, 1, 10, 1000);
                }
            } else if (msg.what == msgPendingSell) {
                if (order == null)
                    return;
                String time = TimeFormatter.formatCountdown(order.getExpireTime());
                if (time != null) {
                    time = getResources().getString(R.string.PENDING_SELL) + "  (" + remainingTimeLabel + time + ")";
                    statusView.setText(time);
                }
            } else if (msg.what == msgTaken) {
                if (order == null)
                    return;
                String time = TimeFormatter.formatCountdown(order.getExpireTime());
                // With no time left, the pay tip inside the QR dialog is hidden. payTipView is
                // null until showPayQrCode has opened that dialog at least once.
                if (time == null || time.isEmpty()) {
                    if (payTipView != null)
                        payTipView.setVisibility(View.GONE);
                } else {
                    String statusText = getResources().getString(R.string.TAKEN) + "  (" + remainingTimeLabel + time + ")";
                    statusView.setText(statusText);

                    if (payTipView != null) {
                        payTipView.setVisibility(View.VISIBLE);
                        // The tip is rebuilt every second with the remaining time in red inside
                        // the sentence.
                        payTipView.setText(Html.fromHtml("订单(" + "<font color='red'>" + remainingTimeLabel + time + "</font>" + ")将付款超时结束，您可以点击标记已付款后，再去支付。"));
                    }
                }
            } else if (msg.what == msgPaid) {
                if (order == null)
                    return;
                // Once the pay window has passed, the complaint button gets its active background.
                // The disputeOrder click in showPaid applies the same time check.
                if (order.getExpireTime() <= System.currentTimeMillis()) {
                    leftButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_2c4f82_bg));
                }

            }
            // refresh the order every nine ticks
            if (tickCount % 9 == 0)
                loadData();
            super.handleMessage(msg);
        }

        ;
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail_buy);
        context = this;

        // Both extras are required. If either is missing the activity finishes, and the return
        // keeps bindViews and loadData from running on a closing screen.
        orderId = getIntent().getStringExtra("id");
        cryptoCurrency = getIntent().getStringExtra("crypto_currency");
        if (orderId == null || cryptoCurrency == null) {
            finish();
            return;
        }
        bindViews();
        // Runs after bindViews because renderOrder writes straight into the bound view fields.
        loadData();
    }

    private void loadData() {
        Log.e("getData", "getData");

        // Arguments are the callback, the crypto currency and then the order id. The handler also
        // calls this method every ninth tick, so it runs many times over the screen's life.
        orderQueryApi.fetchOrder(new RestrictionCallback() {
            @Override
            public void onError(String message) {
                // Each failure shows its message and immediately refetches while retries remain.
                // With five retries, six failed attempts in a row end the retries with the last
                // error shown.
                show(message);
                //  出错重试
                if (retryCount > 0) {
                    retryCount--;
                    loadData();
                }
            }

            @Override
            public void onResult(JSONObject result) {
                if (destroyed)
                    return;
                try {
                    // The field is replaced before rendering. Any exception from parsing or from
                    // renderOrder, such as a missing seller name, is reported as a generic error
                    // and goes through the same retry path.
                    order = orderQueryApi.parseOrder(result);
                    renderOrder();
                } catch (Exception e) {
                    e.printStackTrace();
                    onError(getString(R.string.error));
                }
            }
        }, cryptoCurrency, orderId);
    }

    /**
     * Looks up every view once and stores it in a field. This must finish before the first
     * renderOrder. The title becomes the currency code, a space, and the order-detail text.
     */
    private void bindViews() {
        this.titleView = (TitleView) findViewById(R.id.view_title);
        titleView.setBack(this);
        titleView.setTextCenter(cryptoCurrency + " " + getResources().getString(R.string.orderDetailBuy));
        this.statusView = findViewById(R.id.tvStatus);
        this.sellerNameLabel = findViewById(R.id.tvNameItem);
        this.sellerNameView = findViewById(R.id.tvNameItemValue);
        this.sellerNameLabel.setText("卖家名称：");
        this.statusView = (TextView) findViewById(R.id.tvStatus);
        this.sellerPhoneView = findViewById(R.id.tvSellerPhone);
        this.headView = findViewById(R.id.tvHead);
        this.highPraiseView = findViewById(R.id.tvHighPraise);
        this.creditView = findViewById(R.id.tvCredit);
        this.orderIdView = findViewById(R.id.tvOrderId);
        this.payLinkView = findViewById(R.id.tvPay);
        this.payAmountView = findViewById(R.id.tvPayAmount);
        this.priceView = findViewById(R.id.tvPrice);
        this.buyQtyView = findViewById(R.id.tvBuyQty);
        this.createTimeView = findViewById(R.id.tvCreateTime);
        this.feeView = findViewById(R.id.tvFee);
        this.alipayIcon = findViewById(R.id.ivAlipay);
        this.wechatIcon = findViewById(R.id.ivWeChat);
        this.bankIcon = findViewById(R.id.ivBank);
        this.lingDangIcon = findViewById(R.id.ivLingDang);
        this.messageView = findViewById(R.id.tvMessage);

        this.leftButton = findViewById(R.id.tvBtnLeft);
        this.rightButton = findViewById(R.id.tvBtnRight);
        this.pay1View = findViewById(R.id.tvPay1);
        this.pay2View = findViewById(R.id.tvPay2);
        this.pay3View = findViewById(R.id.tvPay3);
        this.pay4View = findViewById(R.id.tvPay4);

        tradeTipTitle = findViewById(R.id.tvTradeTipTitle);
        tradeTipContent = findViewById(R.id.tvTradeTipContent);

        this.pendingFairLayout = findViewById(R.id.llPendingFairView);
        this.pendingView = findViewById(R.id.rlPendingView);
        this.detailItemLayout = findViewById(R.id.llDetailItem);
        this.bottomDivider = findViewById(R.id.viewBottom);
        this.bottomLayout = findViewById(R.id.llBottom);
        this.payRightLayout = findViewById(R.id.llPayRight);
        this.qrCodeImage = findViewById(R.id.ivCode);

        // Paint.setFlags replaces every flag at once, so antialiasing must be switched back on
        // right after the underline is set.
        payLinkView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        payLinkView.getPaint().setAntiAlias(true);

        // These three rows are handled by the activity's own onClick, which can switch the payment
        // panel or ask for real-name verification.
        findViewById(R.id.llAlipay).setOnClickListener(this);
        findViewById(R.id.llWeChat).setOnClickListener(this);
        findViewById(R.id.llBank).setOnClickListener(this);
    }

    /**
     * Rebuilds the whole screen from the current order. It runs again after every reload and after
     * every action result. The running timer is cancelled first because most status branches start
     * a new one; without that, each reload would add another once-a-second tick stream. Needs a
     * non-null order whose getSellerName() has at least two characters.
     */
    private void renderOrder() {
        // rendering
        if (timer != null)
            timer.cancel();
        if (order.getSellerMobile() != null)
            this.sellerPhoneView.setText(getResources().getString(R.string.seller_phone_number) + order.getSellerMobile() + " （点击复制）");
        // The text is set only when getSellerMobile() is non-null. A tap copies that value and shows
        // it in a toast.
        sellerPhoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (order != null) {
                    if (order.getSellerMobile() != null) {
                        ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        cmb.setText(order.getSellerMobile());

                        show(order.getSellerMobile() + " " + getResources().getString(R.string.copySucceed));
                    }
                }
            }
        });
        // Up to the first two characters, uppercased, are the avatar text; for example, "abcd" shows
        // "AB".
        this.headView.setText(order.getSellerName().substring(0, Math.min(2, order.getSellerName().length())).toUpperCase());

        // The same two-character prefix shown in headView is passed to AvatarLoader with that
        // view.
        AvatarLoader.load(order.getSellerName().substring(0, Math.min(2, order.getSellerName().length())), headView);
        sellerNameView.setText(order.getSellerName());


        this.highPraiseView.setText(getResources().getString(R.string.highPraise) + "：" + order.getSellerPositiveCount());
        this.creditView.setText(getResources().getString(R.string.credit) + "：" + order.getSellerCreditRatio());

        // An eight-character display id is split into two colors. For example, "12345678" shows
        // "1234" in grey and "5678" in black. An id of any other length is used as it is.
        String displayOrderNo = order.getDispId();
        if (displayOrderNo != null && displayOrderNo.length() == 8) {
            displayOrderNo = "<font  color='#B7B7B7'>" + displayOrderNo.substring(0, 4) + "</font>" + "<font  color='#000000'>" + displayOrderNo.substring(4, 8) + "</font>";
        }
        // A red translation tip is always appended after the id, whatever the id's length.
        displayOrderNo += "<font  color='#FF1010'>" + getResources().getString(R.string.translationTip) + "</font>";
        this.orderIdView.setText(Html.fromHtml(displayOrderNo));
        this.payAmountView.setText(order.getFiatAmountText() + " " + order.getTradeCurrency());
        this.priceView.setText(order.getUnitPriceText() + " " + order.getTradeCurrency());
        this.buyQtyView.setText(order.getQtyText() + " " + order.getCryptoCurrency());

        // getCreatedTime is treated as milliseconds since the epoch, which is what Date expects.
        this.createTimeView.setText(dateFormat.format(new Date(order.getCreatedTime())));
        this.feeView.setText(order.getBuyerFeeText() + " " + order.getCryptoCurrency());

        this.messageView.setText(order.getSellerMessage());

        // The panel opened first is the first enabled method in the order Alipay, WeChat, bank
        // card. If none is enabled, the panel keeps whatever an earlier render put in it.
        if (order.isAlipayOn()) {
            showAlipayPayment();
        } else if (order.isWechatPayOn()) {
            showWeChatPayment();
        } else if (order.isBankcardOn()) {
            showBankPayment();
        }

        // Rows for disabled methods are hidden. Nothing here makes a row visible again, so a row
        // hidden once stays hidden on later renders.
        if (!order.isAlipayOn())
            findViewById(R.id.llAlipay).setVisibility(View.GONE);
        if (!order.isWechatPayOn())
            findViewById(R.id.llWeChat).setVisibility(View.GONE);
        if (!order.isBankcardOn())
            findViewById(R.id.llBank).setVisibility(View.GONE);

        // Shown again on every render because the non-taking pending branch of showPending hides
        // it.
        rightButton.setVisibility(View.VISIBLE);
        // Any status not listed falls to default, which leaves the layout and buttons as the
        // previous render set them.
        OrderStatus status = order.getStatus();
        switch (status) {
            case PENDING:
                showPending();
                break;
            case TAKEN:
                showTaken();
                break;
            case PAID:
                showPaid();
                break;
            case RELEASED:
                showReleased();
                break;
            case TAKEN_BUYER_CANCELLED:
                showTakenBuyerCancelled();
                break;
            case SELLER_CANCELLED:
                showSellerCancelled();
                break;
            case OVERTIME_CANCELLED:
                showOvertimeCancelled();
                break;
            case PAID_BUYER_CANCELLED:
                showPaidBuyerCancelled();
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

        // The copy uses the plain getDispId value, not the colored HTML shown in the view.
        orderIdView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (order != null) {
                    ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    String orderNo = order.getDispId();
                    cmb.setText(orderNo);

                    show(order.getDispId() + getResources().getString(R.string.copySucceed));
                }
            }
        });

    }

    /**
     * Only pendingFairLayout is shown. The detail rows, the buttons and the divider are hidden,
     * and no timer runs.
     */
    private void showNotTakenState() {
        StatusTextHelper.apply(statusView, order.getStatus());
        pendingView.setVisibility(View.GONE);
        detailItemLayout.setVisibility(View.GONE);
        pendingFairLayout.setVisibility(View.VISIBLE);
        bottomLayout.setVisibility(View.GONE);
        bottomDivider.setVisibility(View.GONE);
    }

    /**
     * Final state with no actions: details are shown, the bottom buttons are hidden, and no timer
     * is started.
     */
    private void showSellerWonState() {
        StatusTextHelper.apply(statusView, order.getStatus());
        pendingView.setVisibility(View.GONE);
        detailItemLayout.setVisibility(View.VISIBLE);
        pendingFairLayout.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.GONE);
        bottomDivider.setVisibility(View.GONE);
    }

    /**
     * Same layout as the seller-won state: details are visible, there are no buttons and no
     * countdown.
     */
    private void showBuyerWonState() {
        StatusTextHelper.apply(statusView, order.getStatus());
        pendingView.setVisibility(View.GONE);
        detailItemLayout.setVisibility(View.VISIBLE);
        pendingFairLayout.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.GONE);
        bottomDivider.setVisibility(View.GONE);
    }

    /**
     * Shows the complaint notice only if it has not been shown yet on this screen, then ticks
     * every second. These ticks only drive the nine-tick reload because the handler has no branch
     * for msgBuyerComplaining. The left button is only relabeled and greyed here, and the right
     * button asks for confirmation before cancelling.
     */
    private void showBuyerDisputedState() {

        if (showComplaintNotice)
            showComplaintNotice();

        timer = new Timer();
        final TimerTask task = new TimerTask() {

            @Override
            public void run() {
                Message message = new Message();
                message.what = msgBuyerComplaining;
                handler.sendMessage(message);
            }
        };
        // First tick after one second, then one every second until renderOrder or onDestroy
        // cancels the timer.
        timer.schedule(task, 1000, 1000);
        StatusTextHelper.apply(statusView, order.getStatus());

        pendingView.setVisibility(View.GONE);
        detailItemLayout.setVisibility(View.VISIBLE);
        pendingFairLayout.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.VISIBLE);
        bottomDivider.setVisibility(View.VISIBLE);

        leftButton.setBackgroundColor(getResources().getColor(R.color.CC1C1C1));
        leftButton.setText(getResources().getString(R.string.complainting));

        rightButton.setText(getResources().getString(R.string.cancelOrder));
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final TipDialog dialog = new TipDialog(context);
                dialog.setTitle(getResources().getString(R.string.warnTip));
                dialog.setContent(getResources().getString(R.string.complaintCancelTip));
                dialog.getCancelView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.getConfirmView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // cancelOrder only sends the request; the screen changes when its result
                        // is rendered, after this dialog is already gone.
                        cancelOrder();
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * Mirror of showBuyerDisputedState that ticks with msgSellerComplaining. It likewise only
     * relabels the left button and puts a confirmed cancel on the right one.
     */
    private void showSellerDisputedState() {

        if (showComplaintNotice)
            showComplaintNotice();

        timer = new Timer();
        final TimerTask task = new TimerTask() {

            @Override
            public void run() {
                Message message = new Message();
                message.what = msgSellerComplaining;
                handler.sendMessage(message);
            }
        };
        timer.schedule(task, 1000, 1000);
        StatusTextHelper.apply(statusView, order.getStatus());
        pendingView.setVisibility(View.GONE);
        detailItemLayout.setVisibility(View.VISIBLE);
        pendingFairLayout.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.VISIBLE);
        bottomDivider.setVisibility(View.VISIBLE);

        leftButton.setBackgroundColor(getResources().getColor(R.color.CC1C1C1));
        leftButton.setText(getResources().getString(R.string.complainting));

        rightButton.setText(getResources().getString(R.string.cancelOrder));
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final TipDialog dialog = new TipDialog(context);
                dialog.setTitle(getResources().getString(R.string.warnTip));
                dialog.setContent(getResources().getString(R.string.complaintCancelTip));
                dialog.getCancelView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.getConfirmView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancelOrder();
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * The buyer cancelled after paying. Details only, with no buttons and no timer.
     */
    private void showPaidBuyerCancelled() {
        StatusTextHelper.apply(statusView, order.getStatus());
        pendingView.setVisibility(View.GONE);
        detailItemLayout.setVisibility(View.VISIBLE);
        pendingFairLayout.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.GONE);
        bottomDivider.setVisibility(View.GONE);

    }

    /**
     * The order expired unpaid. The layout matches the other cancelled states. The status text is
     * applied twice with the same value.
     */
    private void showOvertimeCancelled() {
        StatusTextHelper.apply(statusView, order.getStatus());
        pendingView.setVisibility(View.GONE);
        detailItemLayout.setVisibility(View.VISIBLE);
        pendingFairLayout.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.GONE);
        bottomDivider.setVisibility(View.GONE);
        StatusTextHelper.apply(statusView, order.getStatus());

    }

    /**
     * Cancelled by the seller. Details only, with no actions.
     */
    private void showSellerCancelled() {
        StatusTextHelper.apply(statusView, order.getStatus());
        pendingView.setVisibility(View.GONE);
        detailItemLayout.setVisibility(View.VISIBLE);
        pendingFairLayout.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.GONE);
        bottomDivider.setVisibility(View.GONE);
    }

    /**
     * The buyer cancelled after taking the order. Details only, with no actions.
     */
    private void showTakenBuyerCancelled() {
        StatusTextHelper.apply(statusView, order.getStatus());
        pendingView.setVisibility(View.GONE);
        detailItemLayout.setVisibility(View.VISIBLE);
        pendingFairLayout.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.GONE);
        bottomDivider.setVisibility(View.GONE);
    }

    /**
     * Coins released, so the trade is finished. Details only, with no actions and no countdown.
     */
    private void showReleased() {
        StatusTextHelper.apply(statusView, order.getStatus());
        pendingView.setVisibility(View.GONE);
        detailItemLayout.setVisibility(View.VISIBLE);
        pendingFairLayout.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.GONE);
        bottomDivider.setVisibility(View.GONE);
    }

    /**
     * The buyer has marked payment. A one-second msgPaid tick turns the complaint button active
     * once the expire time passes. Until then a complaint tap only shows a waiting tip, and after
     * it the tap sends a dispute. The right button cancels after confirmation.
     */
    private void showPaid() {
        timer = new Timer();
        final TimerTask task = new TimerTask() {

            @Override
            public void run() {
                Message message = new Message();
                message.what = msgPaid;
                handler.sendMessage(message);
            }
        };
        timer.schedule(task, 1000, 1000);
        StatusTextHelper.apply(statusView, order.getStatus());
        pendingView.setVisibility(View.GONE);
        detailItemLayout.setVisibility(View.VISIBLE);
        pendingFairLayout.setVisibility(View.GONE);
        leftButton.setText(getResources().getString(R.string.complaint));
        rightButton.setText(getResources().getString(R.string.cancelOrder));

        alipayIcon.setVisibility(View.VISIBLE);
        wechatIcon.setVisibility(View.VISIBLE);
        bankIcon.setVisibility(View.VISIBLE);
        bankIcon.setVisibility(View.VISIBLE);
        tradeTipTitle.setVisibility(View.VISIBLE);
        tradeTipContent.setVisibility(View.VISIBLE);

        // Greyed only while the window is still open. The handler's msgPaid branch later swaps in
        // the active background.
        if (order.getExpireTime() > System.currentTimeMillis()) {
            leftButton.setBackgroundColor(getResources().getColor(R.color.CC1C1C1));
        }

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The time is checked again at tap time because the grey color is only visual and
                // the listener is the same before and after expiry.
                if (order.getExpireTime() > System.currentTimeMillis()) {
                    show(getResources().getString(R.string.complaintTimeTip));

                } else {
                    // Arguments are the callback, the order number and the intent's crypto
                    // currency. An error shows its message, and a bare code result does nothing.
                    orderActionApi.disputeOrder(new CodeCallback() {
                        @Override
                        public void onError(String message) {
                            show(message);
                        }

                        @Override
                        public void onCode(int code) {

                        }

                        @Override
                        public void onResult(JSONObject result) {
                            try {
                                order = orderQueryApi.parseOrder(result);
                                renderOrder();

                                // renderOrder may already have shown the notice by entering a
                                // disputed state, which clears the flag, so in that case this call
                                // is skipped and the dialog appears only once.
                                if (showComplaintNotice)
                                    showComplaintNotice();


                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, order.getOrderNo(), cryptoCurrency);
                }
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final TipDialog dialog = new TipDialog(context);
                dialog.setTitle(getResources().getString(R.string.warnTip));
                dialog.setContent(getResources().getString(R.string.orderCancelTip));
                dialog.getCancelView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.getConfirmView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancelOrder();
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * True until the complaint notice has been shown once. Reloads that land in a disputed state
     * again therefore do not reopen it.
     */
    private boolean showComplaintNotice = true;

    /**
     * The flag is cleared before the dialog is built, so callers that check it cannot open a
     * second copy. Tapping the content copies the complaintTipQQ text and shows a toast. Cancel is
     * hidden, so confirm is the only way to close the dialog.
     */
    private void showComplaintNotice() {
        showComplaintNotice = false;

        final TipDialog dialog = new TipDialog(context);
        dialog.setTitle(getResources().getString(R.string.warnTip));
        dialog.setContent(getResources().getString(R.string.complaintTip));
        dialog.getConfirmView().setText(getResources().getString(R.string.iKnow));
        dialog.getCancelView().setVisibility(View.GONE);

        dialog.getContentView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(getResources().getString(R.string.complaintTipQQ));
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
     * The buyer has taken the order and must pay. The countdown and msgTaken ticks run only when
     * the expire time is positive. If the formatted time is empty, the generic status text is used
     * instead. The left button marks the order paid and the right one cancels it, each after a
     * confirmation dialog.
     */
    private void showTaken() {
        if (order.getExpireTime() > 0) {
            String time = TimeFormatter.formatCountdown(order.getExpireTime());
            if ((time != null) && !time.isEmpty()) {
                time = getResources().getString(R.string.TAKEN) + "  (" + remainingTimeLabel + time + ")";
                statusView.setText(time);
            } else {
                StatusTextHelper.apply(statusView, order.getStatus());
            }

            timer = new Timer();
            final TimerTask task = new TimerTask() {

                @Override
                public void run() {
                    Message message = new Message();
                    message.what = msgTaken;
                    handler.sendMessage(message);
                }
            };
            timer.schedule(task, 1000, 1000);
        }
        pendingView.setVisibility(View.GONE);
        detailItemLayout.setVisibility(View.VISIBLE);
        pendingFairLayout.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.VISIBLE);
        bottomDivider.setVisibility(View.VISIBLE);
        alipayIcon.setVisibility(View.VISIBLE);
        wechatIcon.setVisibility(View.VISIBLE);
        bankIcon.setVisibility(View.VISIBLE);
        tradeTipTitle.setVisibility(View.VISIBLE);
        tradeTipContent.setVisibility(View.VISIBLE);

        leftButton.setText(getResources().getString(R.string.markedPayment));
        rightButton.setText(getResources().getString(R.string.cancelOrder));

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final TipDialog dialog = new TipDialog(context);
                dialog.setTitle(getResources().getString(R.string.warnTip));
                dialog.setContent(getResources().getString(R.string.markedPaymentTip));
                dialog.getConfirmView().setText(getResources().getString(R.string.markedPayment));
                dialog.getCancelView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.getConfirmView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog is dismissed before markPaid so that the loading indicator
                        // markPaid shows is not covered by it.
                        dialog.dismiss();
                        markPaid();
                    }
                });

                dialog.show();
            }
        });

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final TipDialog dialog = new TipDialog(context);
                dialog.setTitle(getResources().getString(R.string.warnTip));
                dialog.setContent(getResources().getString(R.string.orderCancelTip));
                dialog.getCancelView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.getConfirmView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancelOrder();
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * Shows a loading indicator and sends the mark-paid request. Every callback hides the
     * indicator. Only onResult re-renders, and a parse or render exception is printed while the
     * current screen is kept.
     */
    private void markPaid() {
        showLoading(this);
        orderActionApi.markPaid(new CodeCallback() {
            @Override
            public void onError(String message) {
                hideLoading();
                show(message);
            }

            @Override
            public void onCode(int code) {
                hideLoading();
            }

            @Override
            public void onResult(JSONObject result) {
                try {
                    hideLoading();
                    order = orderQueryApi.parseOrder(result);
                    renderOrder();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, order.getOrderNo(), cryptoCurrency);
    }

    /**
     * Sends the cancel request without a loading indicator and renders the returned order. It
     * passes the order's own crypto currency, while the other actions pass the one from the
     * intent.
     */
    private void cancelOrder() {
        orderActionApi.cancelOrder(new CodeCallback() {
            @Override
            public void onError(String message) {
                show(message);
            }

            @Override
            public void onCode(int code) {
            }

            @Override
            public void onResult(JSONObject result) {
                try {
                    order = orderQueryApi.parseOrder(result);
                    renderOrder();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, order.getOrderNo(), order.getCryptoCurrency());
    }


    /**
     * Two layouts for a pending order. When isBuyerTaking() is true, only pendingView is shown and
     * the countdown uses msgPending, which also swings the bell icon. Otherwise the details are
     * shown with a single take-order button, and the countdown uses msgPendingSell.
     */
    private void showPending() {

        if (order.isBuyerTaking()) {
            pendingView.setVisibility(View.VISIBLE);
            detailItemLayout.setVisibility(View.GONE);
            pendingFairLayout.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
            bottomDivider.setVisibility(View.GONE);

            order.setExpireTime(order.getExpireTime());
            // Without a positive expire time there is no countdown and no timer in this branch.
            if (order.getExpireTime() > 0) {
                String time = TimeFormatter.formatCountdown(order.getExpireTime());
                if ((time != null) && !time.isEmpty()) {
                    time = getResources().getString(R.string.PENDING) + "  (" + remainingTimeLabel + time + ")";
                    statusView.setText(time);
                }

                timer = new Timer();
                final TimerTask task = new TimerTask() {

                    @Override
                    public void run() {
                        Message message = new Message();
                        message.what = msgPending;
                        handler.sendMessage(message);
                    }
                };
                timer.schedule(task, 1000, 1000);
            }
        } else {
            detailItemLayout.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
            bottomDivider.setVisibility(View.VISIBLE);
            pendingFairLayout.setVisibility(View.GONE);
            pendingView.setVisibility(View.GONE);

            order.setExpireTime(order.getExpireTime());
            String time = TimeFormatter.formatCountdown(order.getExpireTime());
            if ((time != null) && !time.isEmpty()) {
                // The first text has no parentheses. The first msgPendingSell tick, one second
                // later, rewrites it with the remaining-time label in parentheses.
                time = getResources().getString(R.string.PENDING_SELL) + "  " + time;
                statusView.setText(time);
            }

            // Unlike the taking branch, this timer starts whatever the expire time is.
            timer = new Timer();
            final TimerTask task = new TimerTask() {

                @Override
                public void run() {
                    Message message = new Message();
                    message.what = msgPendingSell;
                    handler.sendMessage(message);
                }
            };
            timer.schedule(task, 1000, 1000);

            // One button only: the left one takes the order. Its result is rendered like the other
            // actions, and errors are shown as messages.
            rightButton.setVisibility(View.GONE);
            leftButton.setText(getResources().getString(R.string.immediatelyAfterSingle));
            leftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    orderActionApi.takeOrder(new CodeCallback() {
                        @Override
                        public void onError(String message) {
                            show(message);
                        }

                        @Override
                        public void onCode(int code) {

                        }

                        @Override
                        public void onResult(JSONObject result) {
                            try {
                                order = orderQueryApi.parseOrder(result);
                                renderOrder();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, order.getOrderNo(), cryptoCurrency);
                }
            });
        }

    }

    /**
     * The Alipay and WeChat rows switch the panel only when that method is on. The bank row first
     * requires real-name verification through AccountManager2; an unverified buyer gets a dialog
     * whose confirm button opens RealNameActivity. The first panel chosen in renderOrder does not
     * go through this check.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llAlipay:
                if (order != null && order.isAlipayOn())
                    showAlipayPayment();
                break;
            case R.id.llWeChat:
                if (order != null && order.isWechatPayOn())
                    showWeChatPayment();
                break;
            case R.id.llBank:
                if (!AccountManager2.getInstance().isRealNameVerified()) {

                    final TipDialog dialog = new TipDialog(context);
                    dialog.setTitle(OtcApplication.getInstance().getResources().getString(R.string.realName));
                    dialog.setContent(OtcApplication.getInstance().getResources().getString(R.string.realNameTip));
                    dialog.getConfirmView().setText(OtcApplication.getInstance().getResources().getString(R.string.realName));
                    dialog.getConfirmView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Navigator.open(context, RealNameActivity.class);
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
                } else if (order != null && order.isBankcardOn())
                    showBankPayment();
                break;
            default:
                break;
        }
    }

    /**
     * Marks Alipay as selected, shows the right-hand QR area and, when getBanner is present, fills
     * the name and account fields with copy-on-tap handlers and starts loading the payment QR
     * code. A tap on the QR area opens it at once if loaded. Otherwise it waits three seconds and
     * then shows the QR code or restarts loading and explains the failure.
     */
    private void showAlipayPayment() {

        this.alipayIcon.setBackgroundResource(R.mipmap.icon_select_p);
        this.wechatIcon.setBackgroundResource(R.mipmap.icon_select_n);
        this.bankIcon.setBackgroundResource(R.mipmap.icon_select_n);
        this.payRightLayout.setVisibility(View.VISIBLE);
        if (order.getBanner() != null) {

            pay3View.setVisibility(View.GONE);
            pay4View.setVisibility(View.GONE);
            this.pay1View.setText(getResources().getString(R.string.name) + " " + order.getBanner().getName());
            this.pay2View.setText(getResources().getString(R.string.aliPayNumber) + " " + order.getBanner().getAccount());
            pay1View.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (order != null) {
                        ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        // Appending "" turns a null name into the text "null" instead of passing
                        // null to the clipboard.
                        cmb.setText(order.getBanner().getName() + "");
                        show(pay1View.getText().toString() + " " + getResources().getString(R.string.copySucceed));

                    }
                }
            });

            pay2View.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (order != null) {
                        ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        cmb.setText(order.getBanner().getAccount());
                        show(pay2View.getText().toString() + " " + getResources().getString(R.string.copySucceed));
                    }
                }
            });

            // Both caches are cleared before each load so the QR image is fetched fresh every time
            // the panel opens.
            ImageLoader.getInstance().clearMemoryCache();
            ImageLoader.getInstance().clearDiskCache();
            ImageLoader.getInstance().loadImage(order.getBanner().getPaymentCodeUrl(), OtcApplication.displayOptions, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                    // reload the payment QR code a limited number of times
                    if (qrLoadRetries > 0) {
                        // qrLoadRetries starts at 5 and is checked before the decrement, so
                        // failures seen at 5, 4, 3, 2 and 1 each reload, and the sixth failure
                        // stops. The counter is never reset, and reloads from the three-second
                        // fallback path spend failures from the same budget.
                        showAlipayPayment();
                    }
                    qrLoadRetries--;
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    if (loadedImage != null) {
                        // Set to true here and never set back to false, so once any QR load
                        // succeeds, taps open the dialog straight away.
                        qrLoaded = true;
                        qrBitmap = loadedImage;

                        // The image is decoded with the zxing QRCodeDecoder helper. The text is
                        // split on "/" and its last piece kept, so "a/b/c" yields "c".
                        // String.split drops trailing empty strings, so "a/b/" yields "b".
                        String qrUrl = cn.bingoogolapple.qrcode.zxing.QRCodeDecoder.syncDecodeQRCode(loadedImage);
                        if (qrUrl != null && !qrUrl.isEmpty() && qrUrl.contains("/")) {
                            String[] values = qrUrl.split("/");
                            if (values != null && values.length > 0) {
                                qrCodeId = values[values.length - 1];
                            }
                        }

                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }
            });
        }

        // Waits on a new Handler created during the click, so on the main thread. After 3000 ms it
        // shows the QR dialog if loading finished. Otherwise it calls showAlipayPayment again to
        // restart loading and shows a dialog that suggests copying the account and paying by hand.
        payRightLayout.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = 16)
            @Override
            public void onClick(View v) {
                if (qrLoaded) {
                    showPayQrCode();
                } else {
                    showLoading(context);
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            hideLoading();
                            if (qrLoaded) {
                                showPayQrCode();
                            } else {
                                showAlipayPayment();
                                final TipDialog dialog = new TipDialog(context);
                                dialog.setTitle("支付提示");
                                dialog.setContent("支付二维码加载失败，您可以尝试再次点击，或者复制左边支付宝账号前去支付宝完成支付，支付时请备注订单编号。");
                                dialog.getConfirmView().setText(getResources().getString(R.string.iKnow));
                                dialog.getConfirmView().setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        dialog.dismiss();
                                    }
                                });
                                dialog.show();
                                dialog.getCancelView().setVisibility(View.INVISIBLE);
                            }
                        }
                    }, 3000);

                }


            }
        });
    }


    /**
     * Opens the payment dialog with the loaded QR image and stores its tip view in payTipView so
     * msgTaken ticks can update the remaining time there. The go button proceeds only while the
     * order is TAKEN, PAID or in one of the two paid-dispute states: it copies the app name, a
     * colon and the display id, and saves the QR image.
     */
    @RequiresApi(api = 16)
    private void showPayQrCode() {
        final TipImageDialog dialog = new TipImageDialog(context);
        dialog.setTitle(getResources().getString(R.string.payTip));
        dialog.setContentText(getResources().getString(R.string.payContentTip));
        if (qrBitmap != null) {
            BitmapDrawable bd = new BitmapDrawable(qrBitmap);
            (dialog.getQrView()).setBackground(bd);
        }
        payTipView = dialog.getTipView();
        dialog.show();
        dialog.getOkView().setText(getResources().getString(R.string.payGo));
        dialog.getOkView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Compares enum names as strings, which matches comparing the constants
                // themselves.
                if (!(order.getStatus().name()).equals(OrderStatus.TAKEN.name()) && !(order.getStatus().name()).equals(OrderStatus.PAID.name()) && !(order.getStatus().name()).equals(OrderStatus.PAID_BUYER_DISPUTED.name()) && !(order.getStatus().name()).equals(OrderStatus.PAID_SELLER_DISPUTED.name())) {
                    if ((order.getStatus().name()).equals(OrderStatus.OVERTIME_CANCELLED.name())) {
                        show("订单已经超时取消！请重新下单。");
                    } else if ((order.getStatus().name()).endsWith("_CANCELLED")) {
                        show("订单已取消！请重新下单。");
                    } else {
                        show("订单支付已过期。");
                    }
                    dialog.dismiss();
                } else {
                    dialog.dismiss();
                    ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    cmb.setText(getResources().getString(R.string.app_name) + ":" + order.getDispId());
                    // The QR image is saved only if storage permission is already granted; no
                    // permission request is made here.
                    if (QrImageSaver.hasStoragePermission(context))
                        QrImageSaver.saveQr(context, qrCodeId);
                }
            }
        });
        dialog.getCancelView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Whether any Alipay QR image has loaded successfully. It is read by the QR-area tap and its
     * three-second fallback.
     */
    public boolean qrLoaded;
    /**
     * Reload budget for failed QR image loads, used up by onLoadingFailed.
     */
    private int qrLoadRetries = 5;

    /**
     * Marks WeChat as selected and, when getThumbnail is present, fills the name and account with
     * copy handlers. No image is loaded here: a tap on the right-hand area opens a plain tip
     * dialog whose confirm button copies the app name, a colon and the order number. That copy
     * uses getOrderNo, while the Alipay dialog uses getDispId.
     */
    private void showWeChatPayment() {

        this.alipayIcon.setBackgroundResource(R.mipmap.icon_select_n);
        this.wechatIcon.setBackgroundResource(R.mipmap.icon_select_p);
        this.bankIcon.setBackgroundResource(R.mipmap.icon_select_n);
        this.payRightLayout.setVisibility(View.VISIBLE);
        if (order.getThumbnail() != null) {
            pay3View.setVisibility(View.GONE);
            pay4View.setVisibility(View.GONE);

            this.pay1View.setText(getResources().getString(R.string.name) + " " + order.getThumbnail().getName());
            this.pay2View.setText(getResources().getString(R.string.weChatNumber) + " " + order.getThumbnail().getAccount());

            pay1View.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (order != null) {
                        ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        cmb.setText(order.getThumbnail().getName());
                        show(pay1View.getText().toString() + " " + getResources().getString(R.string.copySucceed));
                    }
                }
            });
            pay2View.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (order != null) {
                        ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        cmb.setText(order.getThumbnail().getAccount());
                        show(pay2View.getText().toString() + " " + getResources().getString(R.string.copySucceed));
                    }
                }
            });
        }
        payRightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final TipDialog dialog = new TipDialog(context);
                dialog.setTitle(getResources().getString(R.string.payTip));
                dialog.setContent(getResources().getString(R.string.payContentTip));
                dialog.show();
                dialog.getConfirmView().setText(getResources().getString(R.string.payGo));
                dialog.getConfirmView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        // Copied text is the app name, a colon and getOrderNo; the dialog then
                        // closes.
                        cmb.setText(getResources().getString(R.string.app_name) + ":" + order.getOrderNo());
                        dialog.dismiss();
                    }
                });
                dialog.getCancelView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        });
    }

    /**
     * Marks the bank card as selected and hides the right-hand QR area. When getProfile is
     * present, it shows all four fields: name, bank code, card number and branch. Tapping the name
     * or the card number copies that value.
     */
    private void showBankPayment() {

        this.alipayIcon.setBackgroundResource(R.mipmap.icon_select_n);
        this.wechatIcon.setBackgroundResource(R.mipmap.icon_select_n);
        this.bankIcon.setBackgroundResource(R.mipmap.icon_select_p);
        this.payRightLayout.setVisibility(View.GONE);
        if (order.getProfile() != null) {

            pay3View.setVisibility(View.VISIBLE);
            pay4View.setVisibility(View.VISIBLE);

            this.pay1View.setText(getResources().getString(R.string.name) + " " + order.getProfile().getName());
            this.pay2View.setText(getResources().getString(R.string.OpeningBank) + " " + order.getProfile().getBankCode());
            this.pay3View.setText(getResources().getString(R.string.bankCardNumber) + " " + order.getProfile().getCardNumber());
            this.pay4View.setText(getResources().getString(R.string.OpeningBankBranch) + " " + order.getProfile().getBranchName());

            pay1View.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (order != null) {
                        ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        cmb.setText(order.getProfile().getName());
                        show(order.getProfile().getName() + getResources().getString(R.string.copySucceed));
                    }
                }
            });
            pay3View.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (order != null) {
                        ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        cmb.setText(order.getProfile().getCardNumber());
                        show(order.getProfile().getCardNumber() + getResources().getString(R.string.copySucceed));
                    }
                }
            });
        }
    }

    // Shakes the view by rotating it back and forth around its center
    private static void pulseView(
            final View view,
            float start,
            float fromScale,
            float toScale,
            float angle,
            long duration) {
        // Only the rotation is added to the set. With angle 10 and duration 1000, the view swings
        // between -10 and +10 degrees about its center in passes of 100 ms. REVERSE with a repeat
        // count of 10 gives 11 passes, about 1.1 seconds.
        if (view != null) {
            final Animation scaleAnim = new ScaleAnimation(fromScale, toScale, fromScale, toScale);

            final Animation rotateAnim = new RotateAnimation(-angle, angle,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

            scaleAnim.setDuration(duration);

            rotateAnim.setDuration(duration / 10);
            rotateAnim.setRepeatMode(Animation.REVERSE);
            rotateAnim.setRepeatCount(10);

            final AnimationSet set = new AnimationSet(false);
            set.addAnimation(rotateAnim);

            view.startAnimation(set);
        }
    }

    /**
     * Marks the screen as destroyed so late fetch results are ignored, and cancels the timer so no
     * more ticks reach the handler.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
