/*
 * Binds a Google authenticator to the account. It fetches a secret, an account name and a setup
 * URL from GoogleAuthApi, shows them with a QR code of the URL, and copies each to the clipboard
 * when tapped. The user then requests an SMS code, which starts a 120-second resend countdown
 * driven by handler and countdownRunnable. Next the user fills six code fields, which pass focus
 * along as they fill, and submits. submitBind sends the fetched secret, the joined code and the
 * SMS code; on success it sets the bound flag in AccountManager2 and closes the screen.
 */
package com.norvonor.firefox.user;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvonor.firefox.BaseActivity;
import com.norvonor.firefox.R;
import com.norvonor.firefox.account.AccountManager2;
import com.norvonor.firefox.api2.ActionCallback;
import com.norvonor.firefox.api2.GoogleAuthApi;
import com.norvonor.firefox.api2.RestrictionCallback;
import com.norvonor.firefox.qr.QrCodeUtil;
import com.norvonor.firefox.view.TitleView;

import org.json.JSONObject;

public class GoogleBindActivity extends BaseActivity implements View.OnClickListener {

    private ImageView qrImageView;
    private TextView accountText;
    private TextView secretText;
    private EditText codeInput1;
    private EditText codeInput2;
    private EditText codeInput3;
    private EditText codeInput4;
    private EditText codeInput5;
    private EditText codeInput6;

    private EditText phoneCodeInput;
    private TextView sendCodeText;
    private String userAccount;

    /**
     * A single API object serves the key fetch, the SMS request and the final bind.
     */
    GoogleAuthApi googleBindApi = new GoogleAuthApi();
    /**
     * These three hold the empty string until loadBindInfo stores a result. onClick treats an
     * empty value as not yet loaded and fetches again instead of copying it.
     */
    private String secret = "";
    private String account = "";
    private String bindUrl = "";

    /**
     * The value 120 means no countdown is running. requestSmsCode refuses to start while the value
     * is below 120, and the runnable sets it back to 120 when it finishes.
     */
    private int countdownSeconds = 120;
    /**
     * Created while the activity is constructed, so ticks are posted to the UI thread's looper and
     * may touch sendCodeText directly.
     */
    Handler handler = new Handler();
    // Ticks the resend countdown once per second
    Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {

            // The decrement comes before the test. The first tick, run at once, shows "119s",
            // and the last shows "1s". The tick after that restores the resend text.
            if (--countdownSeconds > 0) {
                sendCodeText.setText(countdownSeconds + "s");
                handler.postDelayed(this, 1000);
            } else {
                countdownSeconds = 120;
                sendCodeText.setText(getResources().getString(R.string.register_code_again));
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_google_bind);
        TitleView titleView;
        titleView = (TitleView) findViewById(R.id.view_title);
        titleView.setBack(this);
        userAccount = AccountManager2.getInstance().getUserAccount();
        // Views must be bound before loadBindInfo, because its callback writes into accountText,
        // secretText and qrImageView.
        bindViews();

        loadBindInfo();
    }

    @Override
    protected void onDestroy() {
        // Drops any queued tick, so the countdown stops writing to sendCodeText once the screen is
        // destroyed.
        handler.removeCallbacks(countdownRunnable);
        super.onDestroy();
    }

    private void loadBindInfo() {
        googleBindApi.getGoogleAuthKey(new RestrictionCallback() {
            @Override
            public void onError(String msg) {
                GoogleBindActivity.this.show(msg);
            }

            @Override
            public void onResult(JSONObject result) {
                // A null result changes nothing. The values stay as they were, so a tap on the QR,
                // account or secret view fetches again if they are still empty.
                if (result != null) {
                    try {
                        // getString throws when a key is missing, and the catch below swallows the
                        // error. Values already read stay assigned: if only "url" is missing,
                        // secret and account are set, but the texts and the QR code are not
                        // updated.
                        secret = result.getString("secret");
                        account = result.getString("account");
                        bindUrl = result.getString("url");
                        accountText.setText(getResources().getString(R.string.googleAccount) + account);
                        secretText.setText(getResources().getString(R.string.secret) + secret);
                        if (!bindUrl.isEmpty()) {
                            qrImageView.setVisibility(View.VISIBLE);
                            // Encodes the URL into a 500 x 500 QR bitmap. If that returns null,
                            // the view stays visible and keeps whatever image it already had.
                            Bitmap bitmap = QrCodeUtil.createQrCode(bindUrl,
                                    500, 500, null);
                            if (bitmap != null) qrImageView.setImageBitmap(bitmap);
                        } else {
                            // INVISIBLE keeps the image's space in the layout, so the rest of the
                            // screen does not shift.
                            qrImageView.setVisibility(View.INVISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void bindViews() {
        findViewById(R.id.btnCommit).setOnClickListener(this);
        qrImageView = (ImageView) findViewById(R.id.ivScan);
        accountText = (TextView) findViewById(R.id.tvAccount);
        secretText = (TextView) findViewById(R.id.tvSecret);
        sendCodeText = (TextView) findViewById(R.id.tvSendCode);
        sendCodeText.setOnClickListener(this);
        codeInput1 = (EditText) findViewById(R.id.et1);
        codeInput2 = (EditText) findViewById(R.id.et2);
        codeInput3 = (EditText) findViewById(R.id.et3);
        codeInput4 = (EditText) findViewById(R.id.et4);
        codeInput5 = (EditText) findViewById(R.id.et5);
        codeInput6 = (EditText) findViewById(R.id.et6);
        phoneCodeInput = (EditText) findViewById(R.id.etPhoneCode);
        qrImageView.setOnClickListener(this);
        accountText.setOnClickListener(this);
        secretText.setOnClickListener(this);
        // All six watchers do the same thing: after any edit in any code field,
        // checkInputsAndFocus moves focus to the first empty field.
        codeInput1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                checkInputsAndFocus();
            }
        });
        codeInput2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                checkInputsAndFocus();
            }
        });
        codeInput3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                checkInputsAndFocus();
            }
        });
        codeInput4.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                checkInputsAndFocus();
            }
        });
        codeInput5.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                checkInputsAndFocus();
            }
        });
        codeInput6.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                checkInputsAndFocus();
            }
        });
    }

    // Moves focus to the first empty code field
    private void checkInputsAndFocus() {
        // Fields are checked in order 1 to 6. With fields 1 to 3 filled, typing into 3 moves focus
        // to 4. When all six hold text, no branch matches and focus stays where it is.
        if (codeInput1.getText().toString().isEmpty()) {
            codeInput1.requestFocus();
            return;
        }
        if (codeInput2.getText().toString().isEmpty()) {
            codeInput2.requestFocus();
            return;
        }
        if (codeInput3.getText().toString().isEmpty()) {
            codeInput3.requestFocus();
            return;
        }
        if (codeInput4.getText().toString().isEmpty()) {
            codeInput4.requestFocus();
            return;
        }
        if (codeInput5.getText().toString().isEmpty()) {
            codeInput5.requestFocus();
            return;
        }
        if (codeInput6.getText().toString().isEmpty()) {
            codeInput6.requestFocus();
            return;
        }
    }

    @Override
    public void onClick(View v) {

        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        switch (v.getId()) {
            case R.id.btnCommit:
                submitBind();
                break;
            case R.id.ivScan:
                // Each copy case first checks that its value has loaded. An empty value means the
                // fetch failed or has not returned, so the tap refetches instead of copying.
                if (bindUrl.isEmpty()) {
                    loadBindInfo();
                    return;
                }
                clipboard.setText(bindUrl);
                show(getResources().getString(R.string.copySucceed));
                break;
            case R.id.tvAccount:
                if (account.isEmpty()) {
                    loadBindInfo();
                    return;
                }
                clipboard.setText(account);
                show(getResources().getString(R.string.copySucceed));
                break;
            case R.id.tvSecret:
                if (secret.isEmpty()) {
                    loadBindInfo();
                    return;
                }
                clipboard.setText(secret);
                show(getResources().getString(R.string.copySucceed));
                break;
            case R.id.tvSendCode:
                requestSmsCode();
                break;


        }

    }

    private void requestSmsCode() {
        // Taps are ignored while a countdown is running, which is any value below 120.
        if (countdownSeconds < 120) return;
        // Clears any queued tick so that only one chain of ticks runs, then runs the first tick at
        // once, which shows "119s" and schedules the next.
        handler.removeCallbacks(countdownRunnable);
        countdownRunnable.run();
        // The countdown starts before the request returns and keeps running even when onError
        // reports a failure, so another request must wait out the full 120 seconds.
        googleBindApi.bindGoogleAuthCode(new ActionCallback() {
            @Override
            public void onError(String error) {
                show(error);
            }

            @Override
            public void onSuccess() {
                show(getResources().getString(R.string.sendVerificationCodeSucceed));
            }
        });
    }

    private void submitBind() {
        String code1 = codeInput1.getText().toString();
        String code2 = codeInput2.getText().toString();
        String code3 = codeInput3.getText().toString();
        String code4 = codeInput4.getText().toString();
        String code5 = codeInput5.getText().toString();
        String code6 = codeInput6.getText().toString();
        String phoneCode = phoneCodeInput.getText().toString();
        // The SMS code is checked before the six code fields, so when both are missing only the
        // SMS message is shown.
        if (phoneCode.isEmpty()) {
            show(getResources().getString(R.string.verificationCodeNull));
            return;
        }
        if (code1.isEmpty() || code2.isEmpty() || code3.isEmpty()
                || code4.isEmpty() || code5.isEmpty() || code6.isEmpty()) {
            show(getResources().getString(R.string.googleCodeNull));
            return;
        }
        // The fields are joined in order: fields holding 4, 0, 7, 1, 9, 2 give "407192". Beyond
        // each field being non-empty, no length or digit check is made here.
        String code = code1 + code2 + code3 + code4 + code5 + code6;
        // Sends the secret that loadBindInfo last stored, the joined code and the SMS code, in
        // that order after the callback.
        googleBindApi.bindGoogleAuth(new ActionCallback() {
            @Override
            public void onError(String error) {
                show(error);
            }

            @Override
            public void onSuccess() {
                show(getResources().getString(R.string.OK));
                // The bound flag is set only on this success path, and the screen closes right
                // after.
                AccountManager2.getInstance().setGoogleBound(true);
                finish();
            }
        }, secret, code, phoneCode);
    }


}
