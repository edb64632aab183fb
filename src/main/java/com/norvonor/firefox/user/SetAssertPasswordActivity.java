/*
 * Sets the asset password. The button checks that the new password has exactly
 * ApiEndpoints.paymentPasswordLength characters and matches the confirmation, then sends it with
 * setPaymentPassword while a loading view is shown. On success it records locally that a payment
 * password exists and closes. On error it hides the loading view and shows the message, leaving
 * both inputs filled for a retry.
 */
package com.norvonor.firefox.user;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;

import com.norvonor.firefox.BaseActivity;
import com.norvonor.firefox.R;
import com.norvonor.firefox.account.AccountManager2;
import com.norvonor.firefox.api.ApiEndpoints;
import com.norvonor.firefox.api2.AccountSecurityApi;
import com.norvonor.firefox.api2.ActionCallback;
import com.norvonor.firefox.view.TitleView;

/**
 * 设置资产密码
 */
public class SetAssertPasswordActivity extends BaseActivity implements View.OnClickListener {
    private EditText newPasswordInput, surePasswordInput;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_assert_password);
        TitleView titleView = (TitleView) findViewById(R.id.view_title);
        titleView.setBack(this);
        titleView.setTextCenter(getResources().getString(R.string.setAssertPassword));
        newPasswordInput = (EditText) findViewById(R.id.etNewPassword);
        surePasswordInput = (EditText) findViewById(R.id.etSurePassword);
        findViewById(R.id.btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String newPassword = newPasswordInput.getText().toString();
        String surePassword = surePasswordInput.getText().toString();
        // Exact length, not a minimum: both shorter and longer inputs are refused before the match
        // check.
        if (newPassword.length() != ApiEndpoints.paymentPasswordLength) {
            show(getResources().getString(R.string.assertPasswordLengthTip));
            return;
        }
        // Checked only after the length, so the mismatch message appears only for a password of
        // valid length.
        if (!newPassword.equals(surePassword)) {
            show(getResources().getString(R.string.inputPasswordError));
            return;
        }
        // Both callback paths call hideLoading, so the loading view ends whether the request
        // succeeds or fails.
        showLoading(this);
        new AccountSecurityApi().setPaymentPassword(new ActionCallback() {
            @Override
            public void onSuccess() {
                hideLoading();
                show(getResources().getString(R.string.OK));
                // Sets the local flag so screens reading AccountManager2 see the new password
                // without another fetch.
                AccountManager2.getInstance().setHasPaymentPassword(true);
                finish();
            }

            @Override
            public void onError(String error) {
                hideLoading();
                show(error);
            }
        }, newPassword);
    }
}
