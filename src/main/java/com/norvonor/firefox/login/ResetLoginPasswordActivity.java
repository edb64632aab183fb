/*
 * Screen for resetting the sign-in password: the user enters a phone number and an image code to
 * get an SMS code, then enters that code and the new password twice. The image code loads on
 * create and again on each tap of the image. Sending starts a per-second countdown on the main
 * Handler and calls sendMobileResetSignInPasswordCode; a failed send resets the countdown and
 * loads a new image. The button validates locally, calls resetSignInPasswordByMobile and closes on
 * success. resetCountdown and onDestroy remove the pending tick.
 */
package com.norvonor.firefox.login;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.norvonor.firefox.BaseActivity;
import com.norvonor.firefox.R;
import com.norvonor.firefox.api.ApiEndpoints;
import com.norvonor.firefox.api2.AccountSecurityApi;
import com.norvonor.firefox.api2.ActionCallback;
import com.norvonor.firefox.util.Formatter;
import com.norvonor.firefox.view.BgImageViewAware;
import com.norvonor.firefox.view.TitleView;

/**
 * 重置登录密码: image code and SMS code to the account's mobile, then the new password.
 */
public class ResetLoginPasswordActivity extends BaseActivity implements View.OnClickListener {
    private ImageView codeImage;
    private EditText phoneNumberInput, picCodeInput, phoneCodeInput;
    private EditText newPasswordInput, surePasswordInput;
    private TextView sendCodeText;
    /**
     * The country code is fixed here. It is parsed as an int for the phone check and sent as text
     * in both requests.
     */
    private String countryCode = "86";
    private AccountSecurityApi securityApi = new AccountSecurityApi();

    /**
     * 120 means idle; below it a countdown runs and no code is sent.
     */
    private int countdownSeconds = 120;
    Handler handler = new Handler();
    /**
     * Each tick lowers the counter and reposts itself one second later, so from 120 the first run
     * shows 119s. At 0 resetCountdown restores the idle state.
     */
    Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            if (--countdownSeconds > 0) {
                sendCodeText.setText(countdownSeconds + "s");
                handler.postDelayed(this, 1000);
            } else {
                resetCountdown();
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_login_password);
        TitleView titleView = (TitleView) findViewById(R.id.view_title);
        titleView.setBack(this);
        titleView.setTextCenter(getResources().getString(R.string.resetLoginPassword));
        codeImage = (ImageView) findViewById(R.id.ivCode);
        phoneNumberInput = (EditText) findViewById(R.id.etPhoneNumber);
        picCodeInput = (EditText) findViewById(R.id.etPicCode);
        phoneCodeInput = (EditText) findViewById(R.id.etPhoneCode);
        newPasswordInput = (EditText) findViewById(R.id.etNewPassword);
        surePasswordInput = (EditText) findViewById(R.id.etSurePassword);
        sendCodeText = (TextView) findViewById(R.id.tvSendCode);
        sendCodeText.setOnClickListener(this);
        codeImage.setOnClickListener(this);
        findViewById(R.id.btn).setOnClickListener(this);
        refreshImageCode();
    }

    @Override
    public void onClick(View v) {
        // The phone is read once per tap and shared by the send and submit branches; the image
        // branch ignores it.
        String phone = phoneNumberInput.getText().toString();
        switch (v.getId()) {
            case R.id.ivCode:
                refreshImageCode();
                break;
            case R.id.tvSendCode:
                // The checks run in order and each one stops the tap: a countdown already running,
                // an empty phone, a number that Formatter.parsePhoneNumber rejects by returning
                // null, and an empty image code.
                if (countdownSeconds < 120) {
                    show(sendCodeText.getText().toString() + getResources().getString(R.string.codeSend));
                } else if (phone.isEmpty()) {
                    show(getResources().getString(R.string.phoneNumberNull));
                } else if (Formatter.parsePhoneNumber(Integer.valueOf(countryCode).intValue(), phone) == null) {
                    show(getResources().getString(R.string.phone_number_error));
                } else if (picCodeInput.getText().toString().isEmpty()) {
                    show(getResources().getString(R.string.verificationImageCodeNull));
                } else {
                    // Any queued tick is removed before one runs by hand, so a single chain counts
                    // down and the label changes at once.
                    handler.removeCallbacks(countdownTask);
                    countdownTask.run();
                    securityApi.sendMobileResetSignInPasswordCode(new ActionCallback() {
                        @Override
                        public void onSuccess() {
                            show(getResources().getString(R.string.sendVerificationCodeSucceed));
                            // Focus moves to the SMS code field so the user can type the code
                            // next.
                            phoneCodeInput.requestFocus();
                        }

                        @Override
                        public void onError(String error) {
                            show(error);
                            // A failed send clears the countdown and loads a new image, which also
                            // empties the typed image code.
                            resetCountdown();
                            refreshImageCode();
                        }
                    }, countryCode, phone, picCodeInput.getText().toString());
                }
                break;
            case R.id.btn:
                String code = phoneCodeInput.getText().toString();
                String newPassword = newPasswordInput.getText().toString();
                String surePassword = surePasswordInput.getText().toString();
                // The submit checks are an empty phone, an empty code, a new password shorter than
                // ApiEndpoints.passwordMinLength, then a mismatch. Only a minimum length is
                // enforced, so longer passwords pass.
                if (phone.isEmpty()) {
                    show(getResources().getString(R.string.phoneNumberNull));
                } else if (code.isEmpty()) {
                    show(getResources().getString(R.string.verificationCodeNull));
                } else if (newPassword.length() < ApiEndpoints.passwordMinLength) {
                    show(getResources().getString(R.string.newPasswordHintTip));
                } else if (!newPassword.equals(surePassword)) {
                    show(getResources().getString(R.string.inputPasswordError));
                } else {
                    // Both callbacks hide the loading view, so every outcome clears it.
                    showLoading(this);
                    securityApi.resetSignInPasswordByMobile(new ActionCallback() {
                        @Override
                        public void onSuccess() {
                            hideLoading();
                            show(getResources().getString(R.string.OK));
                            finish();
                        }

                        @Override
                        public void onError(String error) {
                            hideLoading();
                            show(error);
                        }
                    }, countryCode, phone, code, newPassword, surePassword);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shared by the countdown's end and the send failure: it drops any queued tick, marks the
     * state idle with 120 and restores the resend label.
     */
    private void resetCountdown() {
        handler.removeCallbacks(countdownTask);
        countdownSeconds = 120;
        sendCodeText.setText(getResources().getString(R.string.register_code_again));
    }

    //图片验证码, the sign-in one: the server checks the reset code request against it
    private void refreshImageCode() {
        // The typed image code is emptied because it belongs to the image being replaced.
        picCodeInput.setText("");
        // Both ImageLoader caches are cleared first, so the same address is fetched anew rather
        // than served from cache.
        ImageLoader.getInstance().clearDiskCache();
        ImageLoader.getInstance().clearMemoryCache();
        ImageLoader.getInstance().displayImage("https://api.exchange.example/v1/image/verify_code/signin", new BgImageViewAware(codeImage));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so no tick runs after the screen is gone.
        handler.removeCallbacks(countdownTask);
    }
}
