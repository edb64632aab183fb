/*
 * Registers a phone account in three steps. Once the username and phone pass local checks, an
 * image code is shown. Entering that code lets requestSignUpCode send an SMS code, and register
 * then sends the country code, phone, username, SMS code and password to signUp. Typing a fourth
 * character into the image code field sends the SMS request by itself. A Handler countdown blocks
 * repeat SMS requests, and every server error reloads the image code. On success the login screen
 * opens and this one closes.
 */
package com.norvonor.firefox.login;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.norvonor.firefox.BaseActivity;
import com.norvonor.firefox.R;
import com.norvonor.firefox.activity.WebViewActivity;
import com.norvonor.firefox.api2.AccountApi;
import com.norvonor.firefox.api2.ActionCallback;
import com.norvonor.firefox.util.Formatter;
import com.norvonor.firefox.util.Navigator;
import com.norvonor.firefox.view.BgImageViewAware;
import com.norvonor.firefox.view.TitleView;

/**
 * 注册界面
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {
    private RegisterActivity activity;
    private ImageView checkImage, codeImage;
    private TextView imageCodeTipText;
    private LinearLayout imageCodeTipLayout;
    private EditText userNameInput, passwordInput;
    private EditText phoneNumberInput, picCodeInput, phoneCodeInput;
    private TextView imageSendCodeText, sendCodeText;

    /**
     * Starts as accepted; each tap on the check row flips it, and register refuses while it is
     * false.
     */
    private boolean termsAccepted = true;
    private TitleView titleView;
    /**
     * A fixed country code: parsed as the integer 86 for phone validation and sent as a string to
     * both API calls.
     */
    private String countryCode = "86";
    private AccountApi authService = new AccountApi();

    /**
     * 120 means no countdown is running; lower values block another SMS request.
     */
    private int countdownSeconds = 120;

    /**
     * 倒计时
     */
    Handler handler = new Handler();
    /**
     * Same countdown as on the login screen: started at 120, the first run shows "119s", each
     * later run comes 1000 ms after the one before, and the run that reaches 0 restores 120 and
     * the retry label.
     */
    Runnable countdownTask = new Runnable() {

        @Override
        public void run() {
            countdownSeconds--;
            if (countdownSeconds > 0) {
                sendCodeText.setText(countdownSeconds + "s");
                handler.postDelayed(this, 1000);
            } else {
                //可以发送验证码了
                countdownSeconds = 120;
                sendCodeText.setText(getResources().getString(R.string.register_code_again));
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        activity = this;
        initViews();
    }

    private void initViews() {
        codeImage = (ImageView) findViewById(R.id.ivCode);
        checkImage = (ImageView) findViewById(R.id.ivCheck);
        titleView = (TitleView) findViewById(R.id.view_title);
        userNameInput = (EditText) findViewById(R.id.etUserName);
        passwordInput = (EditText) findViewById(R.id.etPassword);
        phoneNumberInput = (EditText) findViewById(R.id.etPhoneNumber);
        picCodeInput = (EditText) findViewById(R.id.etPicCode);
        imageCodeTipLayout = (LinearLayout) findViewById(R.id.llImageCodeTip);
        imageCodeTipText = (TextView) findViewById(R.id.tvImageCodeTip);
        phoneCodeInput = (EditText) findViewById(R.id.etPhoneCode);
        imageSendCodeText = (TextView) findViewById(R.id.tvImageSendCode);
        findViewById(R.id.btn).setOnClickListener(this);
        imageSendCodeText.setOnClickListener(this);
        findViewById(R.id.llCheck).setOnClickListener(this);
        sendCodeText = (TextView) findViewById(R.id.tvSendCode);
        imageCodeTipText.setOnClickListener(this);
        sendCodeText.setOnClickListener(this);
        codeImage.setOnClickListener(this);
        titleView.setBack(this);
        titleView.getTitle_right_txt().setText(getResources().getString(R.string.login));
        titleView.getTitle_right_txt().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Navigator.startActivity(activity, LoginActivity.class);
            }
        });
        picCodeInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                //图片验证码输满4位后自动发送短信验证码
                if (s.toString().length() == 4) {
                    sendVerificationCode();
                }

            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn: //注册
                register();
                break;
            case R.id.ivCode:
                refreshImageCode();
                break;
            case R.id.llCheck:
                // Every tap also opens WebViewActivity, whichever way the box was switched.
                if (termsAccepted) {
                    termsAccepted = false;
                    checkImage.setBackgroundResource(R.mipmap.icon_check_n);
                } else {
                    termsAccepted = true;
                    checkImage.setBackgroundResource(R.mipmap.icon_check_p);
                }
                Navigator.startActivity(activity, WebViewActivity.class);
                break;
            case R.id.tvImageCodeTip:
            // Both links reveal and load the image code, but only after the username and phone
            // number pass the checks the SMS request will make.
            case R.id.tvImageSendCode: {
                String userName = userNameInput.getText().toString();
                if (userName.isEmpty()) {
                    show(getResources().getString(R.string.userNameNull));
                    break;
                }
                if (Formatter.containsChinese(userName)) {
                    show(getResources().getString(R.string.userNameNullChinese));
                    break;
                }
                String phone = phoneNumberInput.getText().toString();
                if (phone.isEmpty()) {
                    phoneNumberInput.requestFocus();
                    show(getResources().getString(R.string.phoneNumberNull));
                    break;
                }
                // A null result from parsePhoneNumber marks a number that is invalid for country
                // 86.
                if (Formatter.parsePhoneNumber(Integer.valueOf(countryCode).intValue(), phone) == null) {
                    activity.show(getResources().getString(R.string.phone_number_error));
                    break;
                }
                codeImage.setVisibility(View.VISIBLE);
                imageSendCodeText.setVisibility(View.GONE);
                imageCodeTipText.setVisibility(View.VISIBLE);
                refreshImageCode();
                break;
            }
            case R.id.tvSendCode:
                sendVerificationCode();
                break;
            default:
                break;
        }
    }

    private void sendVerificationCode() {
        // Refuses while a countdown runs, showing for example "87s" plus the codeSend text;
        // otherwise it repeats the username and phone checks before looking at the image code.
        if (countdownSeconds < 120) {
            show(sendCodeText.getText().toString() + getResources().getString(R.string.codeSend));
        } else {
            String userName = userNameInput.getText().toString();
            if (userName.isEmpty()) {
                show(getResources().getString(R.string.userNameNull));
            } else if (Formatter.containsChinese(userName)) {
                show(getResources().getString(R.string.userNameNullChinese));
            } else {
                String phone = phoneNumberInput.getText().toString();
                if (phone.isEmpty()) {
                    phoneNumberInput.requestFocus();
                    show(getResources().getString(R.string.phoneNumberNull));
                } else if (Formatter.parsePhoneNumber(Integer.valueOf(countryCode).intValue(), phone) == null) {
                    activity.show(getResources().getString(R.string.phone_number_error));
                } else {
                    String phoneNumber = phoneNumberInput.getText().toString();
                    String picCode = picCodeInput.getText().toString();
                    if (phoneNumber.isEmpty()) {
                        show(getResources().getString(R.string.phoneNumberNull));
                    } else if (picCode.isEmpty()) {
                        show(getResources().getString(R.string.verificationImageCodeNull));
                    } else {
                        // The countdown starts before the request is sent, and the old SMS code is
                        // cleared so it cannot be submitted with the new one.
                        phoneCodeInput.setText("");
                        handler.removeCallbacks(countdownTask);
                        countdownTask.run();
                        authService.requestSignUpCode(new ActionCallback() {
                            @Override
                            public void onError(String error) {
                                // A failed request ends the countdown so the user can retry at
                                // once, loads a new image and clears the typed code. Clearing it
                                // leaves a length of 0, so the TextWatcher sends nothing.
                                show(error);
                                refreshImageCode();
                                resetCountdown();
                                picCodeInput.setText("");
                                imageCodeTipLayout.setVisibility(View.VISIBLE);
                                imageCodeTipText.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onSuccess() {
                                show(getResources().getString(R.string.sendVerificationCodeSucceed));
                                phoneCodeInput.requestFocus();
                            }
                        }, countryCode, phoneNumber, picCode);
                    }
                }
            }
        }
    }

    /**
     * Checks only that the fields are non-empty, in the order username, phone, image code, SMS
     * code, password, and then the terms. The username's characters and the phone format are not
     * checked again here, and the image code itself is not passed to signUp.
     */
    private void register() {
        String userName = userNameInput.getText().toString();
        String phone = phoneNumberInput.getText().toString();
        String picCode = picCodeInput.getText().toString();
        String verificationCode = phoneCodeInput.getText().toString();
        String password = passwordInput.getText().toString();
        if (userName.isEmpty()) {
            show(getResources().getString(R.string.userNameNull));
        } else if (phone.isEmpty()) {
            show(getResources().getString(R.string.phoneNumberNull));
        } else if (picCode.isEmpty()) {
            show(getResources().getString(R.string.verificationImageCodeNull));
        } else if (verificationCode.isEmpty()) {
            show(getResources().getString(R.string.verificationCodeNull));
        } else if (password.isEmpty()) {
            show(getResources().getString(R.string.passwordNull));
        } else if (!termsAccepted) {
            show(getResources().getString(R.string.termsServiceTip));
        } else {
            authService.signUp(new ActionCallback() {
                @Override
                public void onError(String error) {
                    // After a failed sign-up both codes are cleared and a new image is loaded,
                    // while the countdown is left running.
                    show(error);
                    refreshImageCode();
                    picCodeInput.setText("");
                    phoneCodeInput.setText("");
                }

                @Override
                public void onSuccess() {
                    // LoginActivity is started before finish, so it takes this screen's place.
                    Navigator.startActivity(activity, LoginActivity.class);
                    show(getResources().getString(R.string.registerSucceed));
                    finish();
                }
            }, countryCode, phone, userName, verificationCode, password);
        }
    }

    /**
     * Stops pending ticks and returns the counter to idle with the retry label; the null checks
     * cover calls before the views exist.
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

    //图片验证码
    private void refreshImageCode() {
        // Clearing both ImageLoader caches makes displayImage fetch a new image from the fixed
        // sign-up URL. Unlike on the login screen, the typed image code is not cleared here.
        ImageLoader.getInstance().clearDiskCache();
        ImageLoader.getInstance().clearMemoryCache();
        ImageLoader.getInstance().displayImage("https://api.exchange.example/v1/image/verify_code/signup", new BgImageViewAware(codeImage));

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // resetCountdown runs after the base onDestroy and removes any pending tick, so none runs
        // on a destroyed screen.
        resetCountdown();
    }

}
