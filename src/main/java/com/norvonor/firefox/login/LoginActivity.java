/*
 * Signs a user in through a two-step flow. Username, password and an image code go to
 * AccountApi.signIn, and when the server answers through onPair the screen switches to a
 * second-factor field for a Google authenticator, phone or email code, which is then sent with
 * signInWithOneTimeCode. The validateRequired flag chooses which of the two calls login makes, and
 * the callbacks set and clear it. For phone and email codes a Handler-driven countdown blocks the
 * resend link, and the image code is reloaded after every failure and on later resumes. On success
 * the user is sent to set an asset password if the account has none, and the screen closes.
 */
package com.norvonor.firefox.login;

import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.norvonor.firefox.BaseActivity;
import com.norvonor.firefox.R;
import com.norvonor.firefox.account.AccountManager2;
import com.norvonor.firefox.api2.AccountApi;
import com.norvonor.firefox.api2.BalanceCallback;
import com.norvonor.firefox.trade.VerificationType;
import com.norvonor.firefox.user.SetAssertPasswordActivity;
import com.norvonor.firefox.util.Formatter;
import com.norvonor.firefox.util.Navigator;
import com.norvonor.firefox.view.BgImageViewAware;
import com.norvonor.firefox.view.TitleView;

/**
 * 登录
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private LoginActivity activity;
    private LinearLayout validateLayout;
    private ImageView codeImage;
    private EditText userNameInput, passwordInput;
    private EditText picCodeInput, validateInput;
    private TextView sendCodeText, imageSendCodeText;
    private TextView forgetPasswordText;
    private TitleView titleView;
    /**
     * One AccountApi instance serves both sign-in calls and every resend.
     */
    private AccountApi authService = new AccountApi();
    /**
     * True once the server has asked for a second factor, so login goes to signInWithOneTimeCode
     * instead of signIn. Any error, any success and a resend tap all clear it, so a resend repeats
     * the plain sign-in.
     */
    private boolean validateRequired = false;

    private TextView verificationCodeLabel;
    /**
     * Only ever set to true, in handleLoginResult, so after one Google authenticator request
     * onResume stops reloading the image code for the rest of this screen's life.
     */
    private boolean googleAuthRequired = false;

    /**
     * 120 means idle; any lower value means a countdown is running and the resend link is blocked.
     */
    private int countdownSeconds = 120;
    /*
     * 倒计时
     */
    Handler handler = new Handler();
    /**
     * Each run lowers the counter and reposts itself after 1000 ms while the counter stays above
     * zero. Started from 120, the first run shows "119s", and the run that reaches 0 puts the
     * counter back to 120 and restores the resend label, so about 119 seconds are shown.
     */
    Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            countdownSeconds--;
            if (countdownSeconds > 0) {
                sendCodeText.setText(countdownSeconds + "s");
                handler.postDelayed(this, 1000);
            } else {
                countdownSeconds = 120;
                sendCodeText.setText(getResources().getString(R.string.register_code_again));
            }
        }
    };
    /**
     * Lets onResume skip the resume that directly follows onCreate.
     */
    private boolean firstResume = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        activity = this;
        initViews();
    }

    private void initViews() {
        codeImage = (ImageView) findViewById(R.id.ivCode);
        titleView = (TitleView) findViewById(R.id.view_title);
        codeImage.setOnClickListener(this);
        findViewById(R.id.btn).setOnClickListener(this);
        forgetPasswordText = (TextView) findViewById(R.id.tvForgetPassword);
        sendCodeText = (TextView) findViewById(R.id.tvSendCode);
        forgetPasswordText.setOnClickListener(this);
        // setFlags replaces all of the paint's flags with the underline flag alone, so
        // anti-aliasing has to be switched on again after it.
        forgetPasswordText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        forgetPasswordText.getPaint().setAntiAlias(true);
        userNameInput = (EditText) findViewById(R.id.etUserName);
        passwordInput = (EditText) findViewById(R.id.etPassword);
        picCodeInput = (EditText) findViewById(R.id.etPicCode);
        validateInput = (EditText) findViewById(R.id.etValidate);
        imageSendCodeText = (TextView) findViewById(R.id.tvImageSendCode);
        imageSendCodeText.setOnClickListener(this);
        validateLayout = (LinearLayout) findViewById(R.id.llValidate);
        verificationCodeLabel = (TextView) findViewById(R.id.tvVerificationCode);
        titleView.setBack(this);
        sendCodeText.setOnClickListener(this);
        titleView.getTitle_right_txt().setText(getResources().getString(R.string.phoneRegister));
        // Only the title's right-hand text has its own listener; every other click is routed to
        // this activity's onClick.
        titleView.getTitle_right_txt().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //注册
                Navigator.startActivity(activity, RegisterActivity.class);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn: //登录
                login();
                break;
            case R.id.ivCode:
                refreshImageCode();
                break;
            case R.id.tvForgetPassword:
                passwordInput.setText("");
                Navigator.startActivity(this, ResetLoginPasswordActivity.class);
                break;
            // The image code is revealed only after username and password pass the same checks
            // login makes, and the first image is loaded at that point.
            case R.id.tvImageSendCode: {
                String username = userNameInput.getText().toString();
                String password = passwordInput.getText().toString();
                if (username.isEmpty()) {
                    show(getResources().getString(R.string.userNameNull));
                    break;
                }
                if (Formatter.containsChinese(username)) {
                    show(getResources().getString(R.string.userNameNullChinese));
                    break;
                }
                if (password.isEmpty()) {
                    show(getResources().getString(R.string.passwordNull));
                    break;
                }
                imageSendCodeText.setVisibility(View.GONE);
                codeImage.setVisibility(View.VISIBLE);
                findViewById(R.id.tvFresh).setVisibility(View.VISIBLE);
                refreshImageCode();
                break;
            }
            case R.id.tvSendCode:
                // A running countdown blocks the resend; the message is the remaining time, for
                // example "87s", followed by the codeSend text.
                if (countdownSeconds < 120) {
                    //倒计时未结束
                    show(sendCodeText.getText().toString() + getResources().getString(R.string.codeSend));
                    break;
                }
                // Signing in again without the code makes the server send a new one.
                validateRequired = false;
                login();
                break;
            default:
                break;
        }
    }

    /**
     * Checks the fields in a fixed order and shows only the first problem. Nothing is sent while
     * any field is empty or the username contains Chinese characters, and the image code is
     * required in both branches, including the second-factor one.
     */
    private void login() {
        String username = userNameInput.getText().toString();
        String password = passwordInput.getText().toString();
        String picCode = picCodeInput.getText().toString();
        if (username.isEmpty()) {
            show(getResources().getString(R.string.userNameNull));
        } else if (Formatter.containsChinese(username)) {
            show(getResources().getString(R.string.userNameNullChinese));
        } else if (password.isEmpty()) {
            show(getResources().getString(R.string.passwordNull));
        } else if (picCode.isEmpty()) {
            show(getResources().getString(R.string.verificationCodeNull));
        } else if (validateRequired) {
            // Second step: the one-time code is sent together with the same username, password and
            // image code.
            String oneTimeCode = validateInput.getText().toString();
            if (oneTimeCode.isEmpty()) {
                // The field's hint doubles as the empty-field message, so it names whichever
                // factor handleLoginResult last set.
                show(validateInput.getHint().toString());
            } else {
                authService.signInWithOneTimeCode(new BalanceCallback() {
                    @Override
                    public void onError(String error) {
                        // A failed second step shows the image code row again, which the Google
                        // authenticator case hides, and drops back to the plain sign-in with a
                        // fresh image.
                        findViewById(R.id.llImageCode).setVisibility(View.VISIBLE);
                        findViewById(R.id.tvFresh).setVisibility(View.VISIBLE);
                        validateRequired = false;
                        show(error);
                        refreshImageCode();
                    }

                    @Override
                    public void onPair(VerificationType reason, VerificationType factor) {
                        // The server may ask for a factor again; the flag stays set and
                        // handleLoginResult switches the label and hint to the new factor.
                        validateRequired = true;
                        handleLoginResult(reason, factor);
                    }

                    @Override
                    public void onSuccess() {
                        validateRequired = false;
                        // The asset-password screen is started before this one finishes, so the
                        // user lands on it.
                        if (!AccountManager2.getInstance().hasAssertPassword()) {
                            //进入设置资产密码
                            Navigator.startActivity(activity, SetAssertPasswordActivity.class);
                        }

                        finish();
                    }
                }, username, password, picCode, oneTimeCode);
            }
        } else {
            authService.signIn(new BalanceCallback() {
                @Override
                public void onError(String error) {
                    validateRequired = false;
                    findViewById(R.id.llImageCode).setVisibility(View.VISIBLE);
                    findViewById(R.id.tvFresh).setVisibility(View.VISIBLE);
                    show(error);
                    refreshImageCode();
                }

                @Override
                public void onPair(VerificationType reason, VerificationType factor) {
                    validateRequired = true;
                    // On the first request for a second factor, the field is shown empty before
                    // handleLoginResult sets its label and hint.
                    validateLayout.setVisibility(View.VISIBLE);
                    validateInput.setText("");
                    handleLoginResult(reason, factor);
                }

                @Override
                public void onSuccess() {
                    validateRequired = false;
                    if (!AccountManager2.getInstance().hasAssertPassword()) {
                        //进入设置资产密码
                        Navigator.startActivity(activity, SetAssertPasswordActivity.class);
                    }
                    finish();
                }
            }, username, password, picCode);
        }

    }

    /*
     * 处理不同原因下登陆的返回结果
     */
    private void handleLoginResult(VerificationType reason, VerificationType factor) {
        //先提示原因，再切换验证方式
        if (reason.equals(VerificationType.IP)) {
            // The reason only picks the message to show; a reason outside these three shows none.
            show(getResources().getString(R.string.SIGN_IN_IP_CHANGED));
        } else if (reason.equals(VerificationType.REQUEST)) {
            show(getResources().getString(R.string.SIGN_IN_PWD_RETRIED_FREQ));
        } else if (reason.equals(VerificationType.GOOGLE)) {
            show(getResources().getString(R.string.SIGN_IN_NEED_GOOGLE_AUTH));
        }
        // The factor decides the input mode, and a factor outside these three leaves the previous
        // label, hint and countdown as they were. In the Google authenticator case the resend link
        // and the image code rows are hidden.
        if (factor.equals(VerificationType.GOOGLE_AUTH)) {
            googleAuthRequired = true;
            verificationCodeLabel.setText(getResources().getString(R.string.googleCode));
            validateInput.setHint(getResources().getString(R.string.googleCodeHint));
            sendCodeText.setVisibility(View.GONE);
            findViewById(R.id.llImageCode).setVisibility(View.GONE);
            findViewById(R.id.tvFresh).setVisibility(View.GONE);
        } else if (factor.equals(VerificationType.MOBILE)) {
            // For phone and email the countdown restarts from 120: resetCountdown stops any
            // pending tick, and the direct run shows "119s" at once and schedules the rest.
            resetCountdown();
            handler.removeCallbacks(countdownTask);
            countdownTask.run();
            verificationCodeLabel.setText(getResources().getString(R.string.phoneCode));
            validateInput.setHint(getResources().getString(R.string.phoneCodeHint));
            sendCodeText.setVisibility(View.VISIBLE);
        } else if (factor.equals(VerificationType.EMAIL)) {
            resetCountdown();
            handler.removeCallbacks(countdownTask);
            countdownTask.run();
            verificationCodeLabel.setText(getResources().getString(R.string.emailCode));
            validateInput.setHint(getResources().getString(R.string.emailCodeHint));
            sendCodeText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Later resumes, such as returning from the reset-password or register screens, reload the
        // image code. In Google authenticator mode the image row is hidden, so it is left alone.
        if (!firstResume && !googleAuthRequired) {
            refreshImageCode();
        }
        firstResume = false;
    }

    //图片验证码
    private void refreshImageCode() {
        picCodeInput.setText("");//清空
        // Both ImageLoader caches are cleared so that displayImage fetches a new image from the
        // same fixed URL instead of showing a cached one. The typed code is cleared first so it
        // does not stand against a new image.
        ImageLoader.getInstance().clearDiskCache();
        ImageLoader.getInstance().clearMemoryCache();
        ImageLoader.getInstance().displayImage("https://api.exchange.example/v1/image/verify_code/signin", new BgImageViewAware(codeImage));
    }

    /**
     * Stops the countdown and returns the counter to idle (120) with the resend label; the null
     * checks allow a call before initViews has bound the views.
     */
    public void resetCountdown() {
        countdownSeconds = 0;
        if (handler != null) {
            handler.removeCallbacks(countdownTask);
        }
        countdownSeconds = 120;
        if (sendCodeText != null) {
            sendCodeText.setText(getResources().getString(R.string.register_code_again));
        }
    }

    @Override
    protected void onDestroy() {
        // Removing a pending tick stops it from running against this activity after it is
        // destroyed.
        handler.removeCallbacks(countdownTask);
        super.onDestroy();
    }

}
