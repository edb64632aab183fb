/*
 * Displays a transfer request handed over as a JSON string extra: the sender, the receiving
 * address and an amount cut to six decimals, plus a button that copies the receiving address. All
 * parsing happens once in onCreate. The filled views are the only state the click handler reads
 * later, so the copy button copies whatever text the receiving-address view holds.
 */
package com.norvonor.firefox.game;

import android.content.ClipboardManager;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvonor.firefox.BaseActivity;
import com.norvonor.firefox.R;
import com.norvonor.firefox.util.Formatter;

import java.math.BigDecimal;
import java.math.RoundingMode;

import org.json.JSONObject;

public class GameActiveActivity extends BaseActivity {

    /**
     * Intent extra key; the caller stores a JSON object string here whose optional from, to and
     * value keys fill the screen.
     */
    public static final String EXTRA_REQUEST_PARAMS = "request_params";

    /**
     * Both start empty, so JSON without a from or to key shows a blank view rather than the text
     * null.
     */
    private String fromAddress = "", toAddress = "";

    private TextView fromView, addressToView, transferView;

    private LinearLayout transferButton;

    /**
     * Stays null unless the JSON carries a value key.
     */
    private BigDecimal amount;

    private GameActiveActivity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fox_activie);
        activity = this;

        findViewById(R.id.llBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        String requestParams = getIntent().getStringExtra(EXTRA_REQUEST_PARAMS);
        // A missing or empty extra asks the activity to close.
        if (requestParams == null || requestParams.isEmpty()) {
            finish();
        }

        fromView = (TextView) findViewById(R.id.tvAddressFrom);
        addressToView = (TextView) findViewById(R.id.tvAddressTo);
        transferView = (TextView) findViewById(R.id.tvAddressTransfer);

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
                // The value is read as a string and parsed to BigDecimal, so the amount keeps its
                // exact decimal digits.
                amount = new BigDecimal(jsonObject.getString("value"));
            }

            // FLOOR at scale 6 cuts extra digits: 1.23456789 becomes 1.234567, and 2 becomes
            // 2.000000. toPlainString keeps it out of exponent form before Formatter shapes it and
            // " OSC" is appended.
            String amountStr = Formatter.formatAmount(amount.setScale(6, RoundingMode.FLOOR).toPlainString());
            transferView.setText(amountStr + " OSC");
        } catch (Exception e) {
            e.printStackTrace();
        }

        transferButton = (LinearLayout) findViewById(R.id.llTransfer);
        transferButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the on-screen text, so the copy matches what the user sees; an empty
                // address copies nothing and shows no message.
                String toAddress = addressToView.getText().toString();
                if (!toAddress.isEmpty()) {
                    ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    clipboardManager.setText(toAddress);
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
