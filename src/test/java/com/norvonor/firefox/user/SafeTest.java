/*
 * Robolectric tests drive the security centre against a StandInServer started for each test and
 * also stored in LoginTest.server, whose helpers this class imports. One test checks that the
 * centre's rows follow the server's flags rather than the cached account, and that each row opens
 * its page. Another binds Google authentication through the QR image, the copied secret, an SMS
 * code and six digit boxes. It then signs in with the Google code as the second factor and unbinds
 * it again. The last test checks that the real-name page copies a contact address to the
 * clipboard.
 */
package com.norvonor.firefox.user;

import static com.norvonor.firefox.login.LoginTest.captcha;
import static com.norvonor.firefox.login.LoginTest.click;
import static com.norvonor.firefox.login.LoginTest.mineRow;
import static com.norvonor.firefox.login.LoginTest.open;
import static com.norvonor.firefox.login.LoginTest.str;
import static com.norvonor.firefox.login.LoginTest.toast;
import static com.norvonor.firefox.login.LoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvonor.firefox.R;
import com.norvonor.firefox.TestServer;
import com.norvonor.firefox.account.AccountManager2;
import com.norvonor.firefox.activity.RealNameActivity;
import com.norvonor.firefox.login.LoginActivity;
import com.norvonor.firefox.login.LoginTest;
import com.norvonor.firefox.login.ModifyLoginPasswordActivity;
import com.norvonor.firefox.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The security centre, Google auth binding and the real-name page. */
@RunWith(RobolectricTestRunner.class)
public class SafeTest {
    private StandInServer server;

    @Before
    public void start() throws Exception {
        // Stores the same server in LoginTest.server, the static field of the class whose helpers
        // (signUp, captcha, toast and others) this test imports.
        server = LoginTest.server = TestServer.start();
    }

    @After
    public void stop() {
        server.stop();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Reads the primary clip through the application's ClipboardManager; the pages under test fill
     * it when a row is tapped.
     */
    private static String clipboard() {
        return ((ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString();
    }

    @Test
    public void safeCentreRoutesByTheRefreshedFlags() throws Exception {
        LoginTest.signUp("newfox", "13900000009");
        TestServer.signIn(server, "newfox", "secret123");
        AccountManager2.getInstance().setHasPaymentPassword(true); // stale: the screen asks the server
        SafeActivity safe = open(mineRow(R.id.rlSafe), SafeActivity.class);
        // Waiting for the set label shows that the screen replaced the cached true with the
        // server's answer for a fresh account that has no payment password yet.
        TestServer.idleUntil(() -> text(safe, R.id.tvAssertPassword).equals(str(R.string.setAssertPassword)));
        // Each row click is paired with open on the page class that this row should start.
        click(safe, R.id.tvAssertPassword);
        open(safe, SetAssertPasswordActivity.class);
        click(safe, R.id.tvLoginPassword);
        open(safe, ModifyLoginPasswordActivity.class);
        click(safe, R.id.tvGoogle);
        open(safe, GoogleBindActivity.class);
    }

    @Test
    public void bindGoogleAuthSignInWithItAndUnbind() throws Exception {
        TestServer.signIn(server, "foxmaster", "password1");
        SafeActivity safe = open(mineRow(R.id.rlSafe), SafeActivity.class);
        click(safe, R.id.tvGoogle);
        GoogleBindActivity bind = open(safe, GoogleBindActivity.class);
        ImageView qr = (ImageView) bind.findViewById(R.id.ivScan);
        // The QR image is loaded asynchronously, so the test waits for a drawable before touching
        // the secret.
        TestServer.idleUntil(() -> qr.getDrawable() != null);
        click(bind, R.id.tvSecret);
        // Tapping the secret copies it; the label must be the secret prefix string followed by
        // exactly the text that landed on the clipboard.
        assertEquals(str(R.string.secret) + clipboard(), text(bind, R.id.tvSecret));
        click(bind, R.id.btnCommit);
        // With every field empty the SMS code is checked first, so its empty-code toast comes
        // before the Google one.
        assertEquals(str(R.string.verificationCodeNull), toast());
        click(bind, R.id.tvSendCode);
        // lastCode stays null until the server has handled the send request, so the loop waits for
        // it.
        TestServer.idleUntil(() -> server.lastCode("foxmaster") != null);
        type(bind, R.id.etPhoneCode, server.lastCode("foxmaster"));
        click(bind, R.id.btnCommit);
        assertEquals(str(R.string.googleCodeNull), toast());
        String code = server.googleCode("foxmaster");
        // The Google code goes into six single-character boxes, one character per box; a code
        // shorter than six characters would make substring throw.
        int[] boxes = {R.id.et1, R.id.et2, R.id.et3, R.id.et4, R.id.et5, R.id.et6};
        for (int i = 0; i < 6; i++) {
            type(bind, boxes[i], code.substring(i, i + 1));
        }
        click(bind, R.id.btnCommit);
        TestServer.idleUntil(bind::isFinishing);
        assertTrue(AccountManager2.getInstance().isGoogleBound());

        // signing in now asks for the Google code instead of an image or SMS code
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.etUserName, "foxmaster");
        type(login, R.id.etPassword, "password1");
        // A correct picture captcha is still needed for the first press; the second-factor field
        // appears only after it.
        type(login, R.id.etPicCode, captcha(login, R.id.tvImageSendCode));
        click(login, R.id.btn);
        TestServer.idleUntil(() -> login.findViewById(R.id.llValidate).getVisibility() == View.VISIBLE);
        // Once Google is bound, the image-code row is hidden and the validate field is labelled as
        // the Google code.
        assertEquals(View.GONE, login.findViewById(R.id.llImageCode).getVisibility());
        assertEquals(str(R.string.googleCode), text(login, R.id.tvVerificationCode));
        type(login, R.id.etValidate, server.googleCode("foxmaster"));
        click(login, R.id.btn);
        TestServer.idleUntil(login::isFinishing);

        SafeActivity again = Robolectric.buildActivity(SafeActivity.class).setup().get();
        // A new SafeActivity re-reads the binding, so its Google row turns into the unbind entry.
        TestServer.idleUntil(() -> text(again, R.id.tvGoogle).equals(str(R.string.googleUnbind)));
        click(again, R.id.tvGoogle);
        // Tapping the row revealed the unbind panel; pressing unbind with no code gives the empty
        // Google code toast.
        click(again, R.id.btnUnbind);
        assertEquals(str(R.string.googleCodeNull), toast());
        type(again, R.id.etGoogleCode, server.googleCode("foxmaster"));
        click(again, R.id.btnUnbind);
        // After unbinding, the cached flag clears, the row label returns to bind and the panel
        // hides.
        TestServer.idleUntil(() -> !AccountManager2.getInstance().isGoogleBound());
        assertEquals(str(R.string.googleBind), text(again, R.id.tvGoogle));
        assertEquals(View.GONE, again.findViewById(R.id.llUnbind).getVisibility());
        TestServer.signIn(server, "foxmaster", "password1"); // no second factor any more
    }

    @Test
    public void realNamePageCopiesTheContactAddress() {
        RealNameActivity a = Robolectric.buildActivity(RealNameActivity.class).setup().get();
        click(a, R.id.tvTip1);
        assertEquals("contact@company.example", clipboard());
        // The test checks only that some toast appeared, not its text.
        assertFalse(toast().isEmpty());
    }
}
