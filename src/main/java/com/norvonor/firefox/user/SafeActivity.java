/*
 * Security settings screen whose labels and tap actions follow two flags held by AccountManager2:
 * whether an asset password exists and whether Google auth is bound. onResume redraws the labels
 * from the cached flags at once, then calls fetchAuthentication and redraws again on success. A
 * tap on the asset password row opens the modify or the set screen by the same flag. A tap on the
 * Google row either reveals the inline unbind form or opens the bind screen. A successful unbind
 * clears the bound flag locally before redrawing.
 */
package com.norvonor.firefox.user;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norvonor.firefox.BaseActivity;
import com.norvonor.firefox.R;
import com.norvonor.firefox.account.AccountManager2;
import com.norvonor.firefox.api2.AccountSecurityApi;
import com.norvonor.firefox.api2.ActionCallback;
import com.norvonor.firefox.api2.GoogleAuthApi;
import com.norvonor.firefox.login.ModifyAssertPasswordActivity;
import com.norvonor.firefox.login.ModifyLoginPasswordActivity;
import com.norvonor.firefox.util.Navigator;
import com.norvonor.firefox.view.TitleView;

/**
 * 安全中心: login password, asset password (set or modify) and Google auth (bind or unbind).
 */
public class SafeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Labels whose text depends on the account flags; refreshViews rewrites both.
     */
    private TextView assertPasswordText, googleText;
    /**
     * Unbind form, made visible by a tap on the Google row while bound and hidden again after a
     * successful unbind.
     */
    private View unbindLayout;
    private EditText googleCodeInput;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_safe);
        TitleView titleView = (TitleView) findViewById(R.id.view_title);
        titleView.setBack(this);
        titleView.setTextCenter(getResources().getString(R.string.safeCenter));
        assertPasswordText = (TextView) findViewById(R.id.tvAssertPassword);
        googleText = (TextView) findViewById(R.id.tvGoogle);
        unbindLayout = findViewById(R.id.llUnbind);
        googleCodeInput = (EditText) findViewById(R.id.etGoogleCode);
        findViewById(R.id.tvLoginPassword).setOnClickListener(this);
        findViewById(R.id.btnUnbind).setOnClickListener(this);
        assertPasswordText.setOnClickListener(this);
        googleText.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Drawn first from the cached flags so the labels are right before the network answers.
        // This runs on every return, so flags changed by a child screen show up.
        refreshViews();
        new AccountSecurityApi().fetchAuthentication(new ActionCallback() {
            @Override
            public void onSuccess() {
                refreshViews();
            }

            @Override
            public void onError(String error) {
                // On error the labels keep what the cached flags gave them.
                show(error);
            }
        });
    }

    private void refreshViews() {
        // Both labels read the flags afresh on each call, so this can run any number of times.
        assertPasswordText.setText(getResources().getString(AccountManager2.getInstance().hasAssertPassword()
                ? R.string.modifyAssertPassword : R.string.setAssertPassword));
        googleText.setText(getResources().getString(AccountManager2.getInstance().isGoogleBound()
                ? R.string.googleUnbind : R.string.googleBind));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvLoginPassword:
                Navigator.startActivity(this, ModifyLoginPasswordActivity.class);
                break;
            case R.id.tvAssertPassword:
                // Uses the same flag as the label, so the row opens the screen its text names.
                Navigator.startActivity(this, AccountManager2.getInstance().hasAssertPassword()
                        ? ModifyAssertPasswordActivity.class : SetAssertPasswordActivity.class);
                break;
            case R.id.tvGoogle:
                if (AccountManager2.getInstance().isGoogleBound()) {
                    unbindLayout.setVisibility(View.VISIBLE);
                } else {
                    Navigator.startActivity(this, GoogleBindActivity.class);
                }
                break;
            case R.id.btnUnbind:
                String code = googleCodeInput.getText().toString();
                // An empty code is stopped here without a request; any other content is sent
                // unchecked for the server to judge.
                if (code.isEmpty()) {
                    show(getResources().getString(R.string.googleCodeNull));
                    return;
                }
                new GoogleAuthApi().unbindGoogleAuth(new ActionCallback() {
                    @Override
                    public void onSuccess() {
                        show(getResources().getString(R.string.OK));
                        // The flag is cleared locally instead of waiting for the next fetch, so
                        // refreshViews below shows the bind label at once.
                        AccountManager2.getInstance().setGoogleBound(false);
                        googleCodeInput.setText("");
                        unbindLayout.setVisibility(View.GONE);
                        refreshViews();
                    }

                    @Override
                    public void onError(String error) {
                        show(error);
                    }
                }, code);
                break;
            default:
                break;
        }
    }
}
