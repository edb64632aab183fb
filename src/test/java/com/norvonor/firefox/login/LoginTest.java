package com.norvonor.firefox.login;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvonor.firefox.MainActivity;
import com.norvonor.firefox.R;
import com.norvonor.firefox.TestServer;
import com.norvonor.firefox.TestServer.Result;
import com.norvonor.firefox.account.AccountManager2;
import com.norvonor.firefox.activity.WebViewActivity;
import com.norvonor.firefox.api2.AccountApi;
import com.norvonor.firefox.api2.AccountSecurityApi;
import com.norvonor.firefox.server.StandInServer;
import com.norvonor.firefox.user.SafeActivity;
import com.norvonor.firefox.user.SetAssertPasswordActivity;
import com.norvonor.firefox.view.TitleView;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Sign-up, sign-in with its second factor, and the password screens. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Static so the static steps below, such as captcha and signUp, can reach the server. start()
     * replaces it before each test.
     */
    public static StandInServer server;

    @Before
    public void start() throws Exception {
        server = TestServer.start();
    }

    @After
    public void stop() {
        server.stop();
    }

    // ------------------------------------------------------------ steps, shared with user/SafeTest

    /** The screen the activity started last, built with the intent it was started with. */
    public static <T extends Activity> T open(Activity from, Class<T> cls) {
        // Pops the last recorded start, so each started screen can be opened only once. It fails
        // if the started class differs from cls.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    public static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    public static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Taps the view that loads the captcha; answers its code once the image is shown. */
    public static String captcha(Activity a, int tap) throws Exception {
        // The background is captured before the tap, and the wait compares by identity until a new
        // drawable is set. With tap 0, no tap is made and the test waits for a reload the screen
        // starts by itself.
        ImageView image = (ImageView) a.findViewById(R.id.ivCode);
        Drawable before = image.getBackground();
        if (tap != 0) {
            click(a, tap);
        }
        TestServer.idleUntil(() -> image.getBackground() != before);
        return server.lastCaptcha();
    }

    /** The Mine tab of the launcher, opened at the given row. */
    public static Activity mineRow(int row) {
        // MainActivity starts a permission request first. That start is popped and discarded so
        // that open() later finds the row's own start.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).getNextStartedActivity(); // the permission request at start
        ((FragmentTabHost) main.findViewById(R.id.main_tab)).setCurrentTab(3);
        shadowOf(getMainLooper()).idle();
        main.findViewById(row).performClick();
        return main;
    }

    /** Signs in on LoginActivity, reached from the Mine tab as the app does while signed out. */
    public static LoginActivity signIn(String user, String password) throws Exception {
        // Signed out, the rlSafe row leads to LoginActivity. The captcha is answered last because
        // loading it can happen only on that screen.
        LoginActivity login = open(mineRow(R.id.rlSafe), LoginActivity.class);
        type(login, R.id.etUserName, user);
        type(login, R.id.etPassword, password);
        type(login, R.id.etPicCode, captcha(login, R.id.tvImageSendCode));
        click(login, R.id.btn);
        return login;
    }

    public static void signUp(String user, String mobile) throws Exception {
        AccountApi api = new AccountApi();
        // signUp goes through the API, not the screens: a signup captcha, then an SMS code for
        // country code 86, then the account with password secret123.
        String code = TestServer.captcha(server, "signup");
        assertNull(new Result().run(r -> api.requestSignUpCode(r, "86", mobile, code)).error);
        assertNull(new Result().run(r -> api.signUp(r, "86", mobile, user, server.lastCode(mobile), "secret123")).error);
    }

    // ------------------------------------------------------------ jobs

    @Test
    public void signUpWithCaptchaSmsCodeAndTerms() throws Exception {
        // From the wallet row, a signed-out user lands on LoginActivity. The right-hand text of
        // its title bar leads to sign-up.
        LoginActivity login = open(mineRow(R.id.rlWallet), LoginActivity.class);
        ((TitleView) login.findViewById(R.id.view_title)).getTitle_right_txt().performClick();
        RegisterActivity register = open(login, RegisterActivity.class);
        type(register, R.id.etUserName, "newfox");
        type(register, R.id.etPhoneNumber, "13900000009");
        type(register, R.id.etPassword, "secret123");
        type(register, R.id.etPicCode, captcha(register, R.id.tvImageSendCode)); // the 4th digit sends
        // The wait ends once the SMS success toast shows, so lastCode for that number has a code
        // to return.
        TestServer.idleUntil(() -> str(R.string.sendVerificationCodeSucceed).equals(toast()));
        type(register, R.id.etPhoneCode, server.lastCode("13900000009"));
        // The unticked box also starts the terms page, which is loaded from the app's assets.
        click(register, R.id.llCheck); // unticks, shows the terms
        WebView page = (WebView) open(register, WebViewActivity.class).findViewById(R.id.webView);
        assertEquals("file:///android_asset/terms.html", shadowOf(page).getLastLoadedUrl());
        // Registering with the terms unticked is refused with the terms tip.
        click(register, R.id.btn);
        assertEquals(str(R.string.termsServiceTip), toast());
        // Ticking the box again also records a start, which is popped so the next open() sees the
        // login screen.
        click(register, R.id.llCheck);
        shadowOf(register).getNextStartedActivity();
        click(register, R.id.btn);
        // On success the screen finishes and starts LoginActivity. The new credentials must then
        // work against the server.
        TestServer.idleUntil(register::isFinishing);
        assertEquals(str(R.string.registerSucceed), toast());
        open(register, LoginActivity.class);
        TestServer.signIn(server, "newfox", "secret123");
    }

    @Test
    public void registerChecksItsInputs() throws Exception {
        RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // Each case is tried through the captcha link: an empty name, a Chinese name, an empty
        // phone, then a five-digit phone. Each must raise its own message in that order.
        String[] names = {"", "狐狸", "fox", "fox"}, phones = {"13900000009", "13900000009", "", "12345"};
        int[] messages = {R.string.userNameNull, R.string.userNameNullChinese, R.string.phoneNumberNull, R.string.phone_number_error};
        for (int i = 0; i < names.length; i++) {
            type(a, R.id.etUserName, names[i]);
            type(a, R.id.etPhoneNumber, phones[i]);
            click(a, R.id.tvImageSendCode);
            assertEquals(str(messages[i]), toast());
        }
        type(a, R.id.etPhoneNumber, "13900000009");
        // With the phone valid, asking for the SMS code before any captcha is refused with the
        // image-code hint.
        click(a, R.id.tvSendCode);
        assertEquals(str(R.string.verificationImageCodeNull), toast());
        type(a, R.id.etPicCode, "12");
        type(a, R.id.etPassword, "secret123");
        // The register button, with no SMS code typed, is refused with verificationCodeNull. The
        // captcha image stayed hidden because every captcha request above was refused.
        click(a, R.id.btn);
        assertEquals(str(R.string.verificationCodeNull), toast());
        assertEquals(View.GONE, a.findViewById(R.id.ivCode).getVisibility());
    }

    @Test
    public void signInThenSetTheAssetPassword() throws Exception {
        signUp("newfox", "13900000009");
        LoginActivity login = signIn("newfox", "secret123");
        // Signing in finishes the login screen. A new account has no asset password, so
        // SetAssertPasswordActivity is started next.
        TestServer.idleUntil(login::isFinishing);
        assertTrue(AccountManager2.getInstance().isLoggedIn());
        SetAssertPasswordActivity set = open(login, SetAssertPasswordActivity.class);
        // Five digits is too short for an asset password. A mismatched confirmation is then
        // refused separately.
        type(set, R.id.etNewPassword, "12345");
        click(set, R.id.btn);
        assertEquals(str(R.string.assertPasswordLengthTip), toast());
        type(set, R.id.etNewPassword, "654321");
        type(set, R.id.etSurePassword, "654320");
        click(set, R.id.btn);
        assertEquals(str(R.string.inputPasswordError), toast());
        type(set, R.id.etSurePassword, "654321");
        click(set, R.id.btn);
        TestServer.idleUntil(set::isFinishing);
        assertTrue(AccountManager2.getInstance().hasAssertPassword());
        // The server accepts a payment-password change that gives 654321 as the second argument,
        // which shows the new password was stored.
        assertNull(new Result().run(r -> new AccountSecurityApi().modifyPaymentPassword(r, "111111", "654321")).error);
    }

    @Test
    public void loginChecksItsInputsAndShowsServerErrors() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The captcha link with an empty name, then the login button with a Chinese name, each
        // stop at the name check.
        click(login, R.id.tvImageSendCode);
        assertEquals(str(R.string.userNameNull), toast());
        type(login, R.id.etUserName, "狐狸");
        click(login, R.id.btn);
        assertEquals(str(R.string.userNameNullChinese), toast());
        type(login, R.id.etUserName, "foxmaster");
        type(login, R.id.etPassword, "wrong-one");
        click(login, R.id.btn);
        // Without a picture code, the wrong password is never sent.
        assertEquals(str(R.string.verificationCodeNull), toast());
        type(login, R.id.etPicCode, captcha(login, R.id.tvImageSendCode));
        // The server refuses the wrong password. captcha(login, 0) waits for the screen's own
        // reload of the image.
        click(login, R.id.btn);
        captcha(login, 0); // the refusal loads a new image and empties the typed code
        assertEquals("", ((EditText) login.findViewById(R.id.etPicCode)).getText().toString());
        // The toast now carries the server's refusal, not the local hint, and the screen stays
        // open.
        assertNotEquals(str(R.string.verificationCodeNull), toast());
        assertFalse(login.isFinishing());
    }

    @Test
    public void secondFactorBySmsAndResendingTheCode() throws Exception {
        for (int i = 0; i < 5; i++) { // five wrong passwords make the server ask for an SMS code
            // Each failed attempt uses a fresh signin captcha, so the failures count against the
            // password rather than the captcha.
            new Result().run(r -> new AccountApi().signIn(r, "foxmaster", "wrong", TestServer.captcha(server, "signin")));
        }
        LoginActivity login = signIn("foxmaster", "password1");
        // The correct password now brings up the SMS field llValidate, with the frequent-retries
        // toast.
        TestServer.idleUntil(() -> login.findViewById(R.id.llValidate).getVisibility() == View.VISIBLE);
        assertEquals(str(R.string.SIGN_IN_PWD_RETRIED_FREQ), toast());
        // Confirming without an SMS code only raises the phone-code hint.
        click(login, R.id.btn);
        assertEquals(str(R.string.phoneCodeHint), toast());
        click(login, R.id.tvSendCode); // at once: the countdown already blocks a resend
        assertEquals("119s" + str(R.string.codeSend), toast());
        String first = server.lastCode("13800000001");
        // 119 one-second steps run out the countdown that the toast reported. The link's text then
        // returns to its send-again label.
        for (int i = 0; i < 119; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertEquals(str(R.string.register_code_again), ((TextView) login.findViewById(R.id.tvSendCode)).getText().toString());
        // The toast count is taken before the resend, so the wait ends on the resend's own toast.
        // The resent code must differ from the first.
        int toasts = ShadowToast.shownToastCount();
        click(login, R.id.tvSendCode); // resend: signs in again without the code, a new code goes out
        TestServer.idleUntil(() -> ShadowToast.shownToastCount() > toasts);
        assertNotEquals(first, server.lastCode("13800000001"));
        type(login, R.id.etValidate, server.lastCode("13800000001"));
        // The new SMS code completes the sign-in and finishes the login screen.
        click(login, R.id.btn);
        TestServer.idleUntil(login::isFinishing);
        assertNull(shadowOf(login).getNextStartedActivity()); // foxmaster has an asset password
        assertTrue(AccountManager2.getInstance().isLoggedIn());
    }

    private SafeActivity safe() throws Exception {
        // Signed in through the server, the same rlSafe row opens SafeActivity instead of
        // LoginActivity.
        TestServer.signIn(server, "foxmaster", "password1");
        return open(mineRow(R.id.rlSafe), SafeActivity.class);
    }

    @Test
    public void modifyLoginPasswordSignsOut() throws Exception {
        SafeActivity safe = safe();
        click(safe, R.id.tvLoginPassword);
        ModifyLoginPasswordActivity a = open(safe, ModifyLoginPasswordActivity.class);
        type(a, R.id.etOriginPassword, "password1");
        type(a, R.id.etNewPassword, "password2");
        // A confirmation that differs from the new password is refused before anything is sent.
        type(a, R.id.etSurePassword, "password3");
        click(a, R.id.btn);
        assertEquals(str(R.string.inputPasswordError), toast());
        type(a, R.id.etSurePassword, "password2");
        click(a, R.id.btn);
        // A successful change finishes the screen, starts LoginActivity and signs the account out.
        // The new login password then works.
        TestServer.idleUntil(a::isFinishing);
        open(a, LoginActivity.class);
        assertFalse(AccountManager2.getInstance().isLoggedIn());
        TestServer.signIn(server, "foxmaster", "password2");
    }

    @Test
    public void modifyAssetPasswordSignsOut() throws Exception {
        SafeActivity safe = safe();
        // The asset-password state loads after SafeActivity opens, so the test waits for it before
        // tapping the row.
        TestServer.idleUntil(() -> AccountManager2.getInstance().hasAssertPassword());
        click(safe, R.id.tvAssertPassword);
        ModifyAssertPasswordActivity a = open(safe, ModifyAssertPasswordActivity.class);
        // Five digits is refused with the new-password tip. 222222, entered twice, is then
        // accepted.
        type(a, R.id.etOriginPassword, "123456");
        type(a, R.id.etNewPassword, "12345");
        click(a, R.id.btn);
        assertEquals(str(R.string.newPasswordHintTip), toast());
        type(a, R.id.etNewPassword, "222222");
        type(a, R.id.etSurePassword, "222222");
        click(a, R.id.btn);
        TestServer.idleUntil(a::isFinishing);
        // Only the asset password changed, so password1 still signs in, and the payment change
        // must accept 222222 as the second argument.
        open(a, LoginActivity.class);
        TestServer.signIn(server, "foxmaster", "password1");
        assertNull(new Result().run(r -> new AccountSecurityApi().modifyPaymentPassword(r, "333333", "222222")).error);
    }

    @Test
    public void resetLoginPasswordBySms() throws Exception {
        LoginActivity login = open(mineRow(R.id.rlSafe), LoginActivity.class);
        click(login, R.id.tvForgetPassword);
        ResetLoginPasswordActivity a = open(login, ResetLoginPasswordActivity.class);
        // The reset screen loads its captcha on opening. Its code is read once the image appears.
        TestServer.idleUntil(() -> a.findViewById(R.id.ivCode).getBackground() != null);
        String code = server.lastCaptcha();
        // Asking for the SMS code with no phone number typed is refused with phoneNumberNull.
        click(a, R.id.tvSendCode);
        assertEquals(str(R.string.phoneNumberNull), toast());
        type(a, R.id.etPhoneNumber, "13800000001");
        type(a, R.id.etPicCode, code);
        click(a, R.id.tvSendCode);
        // The phone and captcha send an SMS. The wait ends once the server holds a code for that
        // number.
        TestServer.idleUntil(() -> server.lastCode("13800000001") != null);
        type(a, R.id.etPhoneCode, server.lastCode("13800000001"));
        // "short" fails the new-password check before any request is made.
        type(a, R.id.etNewPassword, "short");
        click(a, R.id.btn);
        assertEquals(str(R.string.newPasswordHintTip), toast());
        type(a, R.id.etNewPassword, "password9");
        type(a, R.id.etSurePassword, "password9");
        click(a, R.id.btn);
        TestServer.idleUntil(a::isFinishing);
        // The reset finishes the screen, and password9 then signs in against the server.
        TestServer.signIn(server, "foxmaster", "password9");
    }

    @Test
    public void resetAssetPasswordBySms() throws Exception {
        TestServer.signIn(server, "foxmaster", "password1");
        ModifyAssertPasswordActivity modify = Robolectric.buildActivity(ModifyAssertPasswordActivity.class).setup().get();
        // The screen is built directly while signed in. The forgot-password link opens the asset
        // reset.
        click(modify, R.id.tvForgetPassword);
        ResetAssertPasswordActivity a = open(modify, ResetAssertPasswordActivity.class);
        // Confirming with nothing typed stops at the missing SMS code.
        click(a, R.id.btn);
        assertEquals(str(R.string.verificationCodeNull), toast());
        // No phone is typed here: the code goes to 13800000001, the number the test reads back for
        // foxmaster.
        click(a, R.id.tvSendCode);
        TestServer.idleUntil(() -> server.lastCode("13800000001") != null);
        type(a, R.id.etPhoneCode, server.lastCode("13800000001"));
        type(a, R.id.etNewPassword, "777777");
        type(a, R.id.etSurePassword, "777777");
        click(a, R.id.btn);
        TestServer.idleUntil(a::isFinishing);
        // After the reset, the payment change accepts 777777 as the second argument.
        assertNull(new Result().run(r -> new AccountSecurityApi().modifyPaymentPassword(r, "888888", "777777")).error);
    }
}
