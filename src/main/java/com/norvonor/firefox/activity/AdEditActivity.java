/*
 * Fetches one ad by coin and id through MarketApi and fills the five fields of the publish layout
 * from it. A click copies the checked values back into that same object and sends it with editAd.
 * The click does nothing until the fetch has parsed, because ad stays null before that. A loading
 * dialog covers the save and is hidden in each of its three callbacks; only success closes the
 * screen.
 */
package com.norvonor.firefox.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.norvonor.firefox.BaseActivity;
import com.norvonor.firefox.R;
import com.norvonor.firefox.api2.MarketApi;
import com.norvonor.firefox.api2.PublishCallback;
import com.norvonor.firefox.api2.RestrictionCallback;
import com.norvonor.firefox.trade.AssetSummary;

import java.math.BigDecimal;

import org.json.JSONObject;

/**
 * Edits one of the user's ads (extras "id" and "crypto_currency") in the publish form: the ad is
 * fetched into the form, and the form's button saves it.
 */
public class AdEditActivity extends BaseActivity implements View.OnClickListener {
    private EditText priceEdit, maxLimitEdit, minLimitEdit, messageEdit, limitQtyEdit;
    /**
     * Set only by a successful parse; onClick edits and sends this same object.
     */
    private AssetSummary ad;
    private MarketApi api = new MarketApi();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_publish);
        priceEdit = (EditText) findViewById(R.id.etPrice);
        maxLimitEdit = (EditText) findViewById(R.id.etMaxLimit);
        minLimitEdit = (EditText) findViewById(R.id.etMinLimit);
        messageEdit = (EditText) findViewById(R.id.etMessage);
        limitQtyEdit = (EditText) findViewById(R.id.etLimitQty);
        findViewById(R.id.btn).setOnClickListener(this);

        api.fetchAd(new RestrictionCallback() {
            @Override
            public void onError(String error) {
                show(error);
            }

            @Override
            public void onResult(JSONObject result) {
                try {
                    // A parse failure here leaves ad null, so the button keeps doing nothing and
                    // only the generic error is shown.
                    ad = api.parseAd(result);
                    priceEdit.setText(ad.getPrice().toPlainString());
                    minLimitEdit.setText(ad.getMinQty().toPlainString());
                    maxLimitEdit.setText(ad.getMaxQty().toPlainString());
                    limitQtyEdit.setText(ad.getLimitQtyText());
                    messageEdit.setText(ad.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                    show(getString(R.string.error));
                }
            }
        }, getIntent().getStringExtra("crypto_currency"), getIntent().getStringExtra("id"));
    }

    @Override
    public void onClick(View v) {
        if (ad == null) {
            return;
        }
        BigDecimal min, max;
        try {
            // A field that is empty or not a number shows safePriceTip, and nothing is sent.
            ad.setPrice(new BigDecimal(priceEdit.getText().toString()));
            min = new BigDecimal(minLimitEdit.getText().toString());
            max = new BigDecimal(maxLimitEdit.getText().toString());
            ad.setLimitQty(new BigDecimal(limitQtyEdit.getText().toString()));
        } catch (NumberFormatException e) {
            show(getString(R.string.safePriceTip));
            return;
        }
        // The minimum must be strictly below the maximum: 10 and 10 is refused, while 10 and 50
        // passes.
        if (min.compareTo(max) >= 0) {
            show(getString(R.string.minLimitOrMaxLimit));
            return;
        }
        ad.setMinQty(min);
        ad.setMaxQty(max);
        ad.setMessage(messageEdit.getText().toString());
        showLoading(this);
        api.editAd(new PublishCallback() {
            @Override
            public void onSuccess() {
                hideLoading();
                show(getString(R.string.adEditSucceed));
                finish();
            }

            @Override
            public void onError(String error) {
                hideLoading();
                show(error);
            }

            // Every error code gets the real-name message, whatever its value.
            @Override
            public void onErrorCode(int code) {
                hideLoading();
                show(getString(R.string.bankPayNeedRealName));
            }
        }, ad);
    }
}
