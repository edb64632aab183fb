/*
 * Displays a transfer request passed in as a JSON string extra: sender, receiving address and an
 * amount cut to six decimals. A notice sentence built around that amount is also shown, and a
 * button copies the receiving address. Parsing happens once in onCreate, and any failure inside it
 * is only logged. The copy button later reads the receiving-address view, not a field, so it
 * copies exactly the text on screen.
 */
package com.norvonor.firefox.game;

import android.content.ClipboardManager;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvonor.firefox.BaseActivity;
import com.norvonor.firefox.R;
import com.norvonor.firefox.util.Formatter;

import java.math.BigDecimal;
import java.math.RoundingMode;

import org.json.JSONObject;

public class GameHeartActivity extends BaseActivity {

    /**
     * Intent extra key; its value is a JSON object string whose optional from, to and value keys
     * fill the screen.
     */
    public static final String EXTRA_REQUEST_PARAMS = "request_params";

    /**
     * Empty defaults, so JSON lacking from or to shows a blank view rather than the text null.
     */
    private String fromAddress = "", toAddress = "";

    private TextView fromView, addressToView, transferView, tipView;

    private LinearLayout transferButton;

    /**
     * Stays null unless the JSON has a value key.
     */
    private BigDecimal amount;

    private GameHeartActivity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fox_heart);
        activity = this;

        findViewById(R.id.llBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        String requestParams = getIntent().getStringExtra(EXTRA_REQUEST_PARAMS);

        fromView = (TextView) findViewById(R.id.tvAddressFrom);
        addressToView = (TextView) findViewById(R.id.tvAddressTo);
        transferView = (TextView) findViewById(R.id.tvAddressTransfer);
        tipView = (TextView) findViewById(R.id.tvTip);

        try {
            JSONObject jsonObject = new JSONObject(requestParams);
            if (jsonObject.has("from")) {
                fromAddress = jsonObject.getString("from");
            }
            fromView.setText(fromAddress);

            if (jsonObject.has("to")) {
                toAddress = jsonObject.getString("to");
            }
            addressToView.setText(toAddress);

            if (jsonObject.has("value")) {
                // Parsed from the string form, so the amount keeps its exact decimal digits.
                amount = new BigDecimal(jsonObject.getString("value"));
            }

            // FLOOR at scale 6 drops digits past the sixth: "0.1234567" becomes 0.123456 and "5"
            // becomes 5.000000, then Formatter shapes the plain string.
            String amountStr = Formatter.formatAmount(amount.setScale(6, RoundingMode.FLOOR).toPlainString());
            String itemStr = amountStr + " OSC";
            transferView.setText(itemStr);

            // The amount text with its OSC suffix is spliced into a Chinese notice sentence and
            // parsed as HTML, so markup is rendered, not shown. The sentence says that after
            // activation each payment of this amount to the system address draws one 链克狐 for the
            // user, and that payments cannot be refunded.
            Spanned spanned = Html.fromHtml("账户激活后，用户可以向系统指定地址打 " + itemStr + " ,每次系统会抽取一只链克狐送给您,充值后，不能退回！</font>");
            tipView.setText(spanned);
        } catch (Exception e) {
            e.printStackTrace();
        }

        transferButton = (LinearLayout) findViewById(R.id.llTransfer);
        transferButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the on-screen text; an empty address copies nothing and shows no message.
                String toAddress = addressToView.getText().toString();
                if (!toAddress.isEmpty()) {
                    ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    clipboardManager.setText(toAddress);
                    // Message is the copied address followed by the copySucceed string.
                    show(toAddress + activity.getResources().getString(R.string.copySucceed));
                }
            }
        });

        findViewById(R.id.llBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

}
