/*
 * Changes the sign-in password using the same checks and flow as the asset-password screen.
 * Validated fields go to AccountSecurityApi.modifySignInPassword, and on success the session ends,
 * the local account is cleared and LoginActivity reopens.
 */
package com.norvonor.firefox.login;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;

import com.norvonor.firefox.BaseActivity;
import com.norvonor.firefox.R;
import com.norvonor.firefox.account.AccountManager2;
import com.norvonor.firefox.api2.AccountApi;
import com.norvonor.firefox.api2.AccountSecurityApi;
import com.norvonor.firefox.api2.ActionCallback;
import com.norvonor.firefox.util.Navigator;
import com.norvonor.firefox.view.TitleView;

/**
 * 修改登陆密码
 */
public class ModifyLoginPasswordActivity extends BaseActivity implements View.OnClickListener {
    private ModifyLoginPasswordActivity activity;
    private EditText originPasswordInput, newPasswordInput, surePasswordInput;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_login_password);
        activity = this;
        initViews();
    }

    private void initViews(){
        TitleView titleView = (TitleView) findViewById(R.id.view_title);
        titleView.setBack(this);

        originPasswordInput = (EditText) findViewById(R.id.etOriginPassword);
        newPasswordInput = (EditText) findViewById(R.id.etNewPassword);
        surePasswordInput = (EditText) findViewById(R.id.etSurePassword);
        findViewById(R.id.btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn:
                //更新登录密码
                String originPassword = originPasswordInput.getText().toString();
                String newPassword = newPasswordInput.getText().toString();
                String surePassword = surePasswordInput.getText().toString();

                // Checks stop at the first failure, in this order: old password, new password, new
                // password length of at least 6 (so a 5-character entry is refused), confirmation,
                // and confirmation matching the new password. The match is exact, including case
                // and whitespace.
                if (originPassword.isEmpty()) {
                    show(getResources().getString(R.string.originPasswordHint));
                    return;
                }
                if (newPassword.isEmpty()) {
                    show(getResources().getString(R.string.newPassword));
                    return;
                }

                if (newPassword.length() < 6) {
                    show(getResources().getString(R.string.newPasswordHintTip));
                    return;
                }
                if (surePassword.isEmpty()) {
                    show(getResources().getString(R.string.surePasswordHint));
                    return;
                }
                if (!newPassword.equals(surePassword)) {
                    show(getResources().getString(R.string.inputPasswordError));
                    return;
                }
                // The loading indicator stays up until either callback hides it.
                showLoading(this);

                AccountSecurityApi securityApi = new AccountSecurityApi();
                securityApi.modifySignInPassword(new ActionCallback() {
                    @Override
                    public void onSuccess() {
                        show(getResources().getString(R.string.OK));
                        hideLoading();

                        //还需要重新登陆
                        AccountApi authService = new AccountApi();
                        // The changed password ends the current sign-in, so the user signs in
                        // again on LoginActivity while this screen finishes.
                        authService.signOut();

                        // 清除本地账户
                        AccountManager2.getInstance().clearLocalAccount();

                        //跳转到登录页面
                        Navigator.startActivity(activity, LoginActivity.class);
                        finish();
                    }

                    @Override
                    public void onError(String error) {
                        // On failure the form keeps its inputs so the user can correct them and
                        // retry.
                        show(error);
                        hideLoading();
                    }
                },newPassword,originPassword);

                break;
            default:
                break;
        }
    }
}
