/*
 * Shows one order to pay: a JSON string passed in the intent gives the price in OSC, the from and
 * to addresses, the order id and a deadline. A Timer ticks every second on its own thread and
 * posts to a main-thread Handler, which rewrites the countdown text. Tapping either address row
 * copies it to the clipboard. The payment button calls FoxApi.markPaid with the order id and, on
 * success, waits five seconds, hides the loading indicator and closes. onDestroy stops the timer.
 */
package com.norvonor.firefox.game.view;

import android.content.ClipboardManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.norvonor.firefox.BaseActivity;
import com.norvonor.firefox.R;
import com.norvonor.firefox.api2.ActionCallback2;
import com.norvonor.firefox.api2.FoxApi;
import com.norvonor.firefox.util.Formatter;
import com.norvonor.firefox.util.TimeFormatter;

import java.math.BigDecimal;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class FoxBuyActivity extends BaseActivity {

    public final static String REQUEST_CODE_PARAM = "request_code_param";
    private FoxBuyActivity activity;
    /**
     * This default is replaced by the JSON deadline before the timer starts, and no timer runs
     * without it, so the handler never reads the default.
     */
    private long deadline = System.currentTimeMillis();
    private String orderId;
    private String fromAddress;
    private String price;
    private String toAddress;
    private TextView oscView;
    private TextView fromAddressView;
    private TextView toAddressView;
    private Timer timer;
    /**
     * Built while the activity is constructed on the main thread, so this Handler runs there and
     * can touch views for the timer thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // The deadline read from JSON is multiplied by 1000, treating it as seconds and
            // passing milliseconds to the formatter.
            String timeStr = TimeFormatter.formatRemaining(deadline * 1000);
            timeView.setText("请在 " + timeStr + " 秒内完成");
            // When the formatter returns null or empty, this overwrites the text set just above,
            // so an expired countdown shows blank while the timer keeps ticking.
            if (timeStr == null || timeStr.isEmpty()) {
                timeView.setText("");
            }
            super.handleMessage(msg);
        }
    };
    private TextView timeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fox_buy);

        activity = this;
        // Any parse failure below is caught and only printed, which leaves the views at their
        // layout defaults and no timer running.
        String params = getIntent().getStringExtra(REQUEST_CODE_PARAM);


        fromAddressView = (TextView) findViewById(R.id.tvFromAddress);
        toAddressView = (TextView) findViewById(R.id.tvToAddress);
        oscView = (TextView) findViewById(R.id.tvOsc);
        timeView = (TextView) findViewById(R.id.tvTime);

        try {
            JSONObject json = new JSONObject(params);
            if (json.has("price")) {
                // Flooring to six places turns "1.23456789" into "1.234567", and this plain string
                // is then passed to the app's formatter.
                price = new BigDecimal(json.getString("price")).setScale(6, BigDecimal.ROUND_FLOOR).toPlainString();
                price = Formatter.formatDecimal(price);

                fromAddress = json.getString("from");
                toAddress = json.getString("to");
                orderId = json.getString("id");
                // getInt throws if the deadline is not a number, and that happens after the texts
                // are already set.
                deadline = json.getInt("deadline");

                oscView.setText(price + " OSC");
                fromAddressView.setText(fromAddress);
                toAddressView.setText(toAddress);

                //时间
                timer = new Timer();
                TimerTask task = new TimerTask() {
                    public void run() {
                        Message message = new Message();
                        message.what = 0x00;
                        handler.sendMessage(message);
                    }
                };
                // The first tick comes one second after onCreate and then every second, each as a
                // message to the handler.
                timer.schedule(task, 1000, 1000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Listeners are bound even when parsing failed; orderId is then still null, and the string
        // concatenation sends "null" as the id.
        bindEvents();
    }

    private void bindEvents() {

        findViewById(R.id.llFromAddress).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String addr = fromAddressView.getText().toString();
                // An empty address copies nothing and shows no toast.
                if (!addr.isEmpty()) {
                    ClipboardManager cm = (ClipboardManager) activity.getSystemService(activity.CLIPBOARD_SERVICE);
                    cm.setText(addr);

                    Toast.makeText(activity, getResources().getString(R.string.copySucceed), Toast.LENGTH_LONG).show();
                }
            }
        });

        findViewById(R.id.llToAddress).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String addr = toAddressView.getText().toString();
                if (!addr.isEmpty()) {
                    ClipboardManager cm = (ClipboardManager) activity.getSystemService(activity.CLIPBOARD_SERVICE);
                    cm.setText(addr);
                    Toast.makeText(activity, getResources().getString(R.string.copySucceed), Toast.LENGTH_LONG).show();
                }
            }
        });

        findViewById(R.id.llBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        findViewById(R.id.tvMarkedPayment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The loading indicator stays up until onError runs or the five-second delay after
                // success ends.
                showLoading(activity);

                new FoxApi().markPaid(new ActionCallback2() {
                    @Override
                    public void onError(String error) {
                        hideLoading();
                        show(error);
                    }
                    @Override
                    public void onSuccess(String result) {

                        // This Handler is bound to whatever thread calls onSuccess, which must
                        // have a Looper, and its runnable fires after 5000 ms.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The loading indicator and message are routed to the main thread,
                                // while finish() just below is called from the delayed runnable's
                                // own thread.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        hideLoading();
                                        show("已成功标记已付款");
                                    }
                                });
                                finish();
                            }
                        }, 5000);
                    }
                }, "" + orderId);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer is null when the JSON had no price or failed before it was created; cancelling
        // stops further ticks reaching the handler after destroy.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
