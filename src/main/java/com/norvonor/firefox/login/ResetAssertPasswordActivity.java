/*
 * Screen for resetting the payment password: the user asks for an SMS code, then enters it along
 * with the new password twice. Tapping the send text starts a per-second countdown on the main
 * Handler and calls sendMobileResetPaymentPasswordCode; a failed send stops the countdown and
 * restores the resend label. The button checks the code, the length and the match locally, then
 * calls resetPaymentPasswordByMobile and closes the screen on success. onDestroy removes any
 * pending tick.
 */
package com.norvonor.firefox.login;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norvonor.firefox.BaseActivity;
import com.norvonor.firefox.R;
import com.norvonor.firefox.api.ApiEndpoints;
import com.norvonor.firefox.api2.AccountSecurityApi;
import com.norvonor.firefox.api2.ActionCallback;
import com.norvonor.firefox.view.TitleView;

/**
 * 重置资产密码: an SMS code to the account's mobile, then the new six-digit password.
 */
public class ResetAssertPasswordActivity extends BaseActivity implements View.OnClickListener {
    private EditText phoneCodeInput, newPasswordInput, surePasswordInput;
    private TextView sendCodeText;
    private AccountSecurityApi securityApi = new AccountSecurityApi();

    /**
     * 120 means idle; below it a countdown runs and no code is sent.
     */
    private int countdownSeconds = 120;
    Handler handler = new Handler();
    /**
     * Each tick lowers the counter first, so starting from 120 the first run shows 119s. On
     * reaching 0 it restores 120 and the resend label instead of posting again.
     */
    Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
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
        setContentView(R.layout.activity_reset_assert_password);
        TitleView titleView = (TitleView) findViewById(R.id.view_title);
        titleView.setBack(this);
        titleView.setTextCenter(getResources().getString(R.string.resetAssertPassword));
        phoneCodeInput = (EditText) findViewById(R.id.etPhoneCode);
        newPasswordInput = (EditText) findViewById(R.id.etNewPassword);
        surePasswordInput = (EditText) findViewById(R.id.etSurePassword);
        sendCodeText = (TextView) findViewById(R.id.tvSendCode);
        sendCodeText.setOnClickListener(this);
        findViewById(R.id.btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvSendCode:
                // Any value below 120 means a countdown is running. A second tap then only repeats
                // the remaining time with the sent message.
                if (countdownSeconds < 120) {
                    show(sendCodeText.getText().toString() + getResources().getString(R.string.codeSend));
                    break;
                }
                // Removing any queued tick before running one by hand keeps a single tick chain
                // alive.
                handler.removeCallbacks(countdownTask);
                // Runs at once so the label shows 119s on the tap itself, before the request
                // returns.
                countdownTask.run();
                securityApi.sendMobileResetPaymentPasswordCode(new ActionCallback() {
                    @Override
                    public void onSuccess() {
                        show(getResources().getString(R.string.sendVerificationCodeSucceed));
                    }

                    @Override
                    public void onError(String error) {
                        show(error);
                        // On failure the countdown stops and the counter goes back to 120, so the
                        // user can ask again right away.
                        handler.removeCallbacks(countdownTask);
                        countdownSeconds = 120;
                        sendCodeText.setText(getResources().getString(R.string.register_code_again));
                    }
                });
                break;
            case R.id.btn:
                String code = phoneCodeInput.getText().toString();
                String newPassword = newPasswordInput.getText().toString();
                String surePassword = surePasswordInput.getText().toString();
                // The checks run in order and stop at the first failure: an empty code, then a
                // length other than ApiEndpoints.paymentPasswordLength, then the two entries
                // differing.
                if (code.isEmpty()) {
                    show(getResources().getString(R.string.verificationCodeNull));
                    return;
                }
                // The length must match exactly, so both shorter and longer passwords are refused.
                if (newPassword.length() != ApiEndpoints.paymentPasswordLength) {
                    show(getResources().getString(R.string.assertPasswordLengthTip));
                    return;
                }
                if (!newPassword.equals(surePassword)) {
                    show(getResources().getString(R.string.inputPasswordError));
                    return;
                }
                // Both callbacks hide the loading view, so every outcome clears it.
                showLoading(this);
                securityApi.resetPaymentPasswordByMobile(new ActionCallback() {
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
                }, code, newPassword, surePassword);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the queued tick so it does not run against a destroyed screen.
        handler.removeCallbacks(countdownTask);
    }
}
