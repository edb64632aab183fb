/*
 * Tests the share and mine tabs of MainActivity, the reward detail screen and the help dialog
 * reached from the home tab, against a StandInServer started for each test. Screens are found by
 * tab index through tab(). Started activities are read by short class name through started(), and
 * copied text through clipboard(). For set-up steps the app's own screens cannot make, post()
 * calls the backend api directly and waits for a success answer.
 */
package com.norvonor.firefox.fragment;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norvonor.firefox.MainActivity;
import com.norvonor.firefox.R;
import com.norvonor.firefox.TestServer;
import com.norvonor.firefox.TestServer.Result;
import com.norvonor.firefox.account.AccountManager2;
import com.norvonor.firefox.api.ApiClient;
import com.norvonor.firefox.api.builder.RequestBuilder;
import com.norvonor.firefox.api.callback.ResponseCallback;
import com.norvonor.firefox.api2.AccountApi;
import com.norvonor.firefox.api2.RewardApi;
import com.norvonor.firefox.server.StandInServer;
import com.norvonor.firefox.user.ShareDetailActivity;
import com.norvonor.firefox.view.TipDialog;
import com.norvonor.firefox.view.TipHelpDialog;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The share and mine tabs of MainActivity, the reward detail list and the help dialog. */
@RunWith(RobolectricTestRunner.class)
public class ShareMineTest {
    private StandInServer server;
    /**
     * The activity under test; started() reads the next activity it launched.
     */
    private MainActivity main;

    @Before
    public void start() throws Exception {
        server = TestServer.start();
    }

    @After
    public void stop() {
        server.stop();
    }

    /** MainActivity on tab 0 home, 2 share or 3 mine. */
    private static MainActivity tab(int index) {
        // setup() resumes the activity; the tab switch then needs the main looper idled before the
        // tab's views are there.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((FragmentTabHost) main.findViewById(R.id.main_tab)).setCurrentTab(index);
        shadowOf(getMainLooper()).idle();
        return main;
    }

    /** The share tab once its invite summary has come. */
    private static MainActivity shareTab() throws Exception {
        MainActivity main = tab(2);
        // The tab is ready once tvInviteUsers has any text.
        TestServer.idleUntil(() -> text(main, R.id.tvInviteUsers).length() > 0);
        return main;
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private String started() {
        // A short class name is relative to the app package, e.g. ".login.LoginActivity".
        return shadowOf(main).getNextStartedActivity().getComponent().getShortClassName();
    }

    private static String clipboard() {
        return ((ClipboardManager) org.robolectric.RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString();
    }

    /** A plain api call for the set-up (the app's sign-up sends no referral code). */
    private void post(String path, String... params) throws Exception {
        // Params are name, value pairs. An odd count makes params[i + 1] throw, and an empty list
        // sends none.
        RequestBuilder request = ApiClient.newRequest().url("https://api.backend.example/v1/" + path);
        for (int i = 0; i < params.length; i += 2) {
            request.addParam(params[i], params[i + 1]);
        }
        // A one-slot array lets the callback store the answer, since a lambda or inner class
        // cannot assign a local.
        String[] answer = new String[1];
        request.build().execute(new ResponseCallback() {
            @Override
            public void onSuccess(String response, int id) {
                answer[0] = response;
            }
        });
        TestServer.idleUntil(() -> answer[0] != null);
        // The raw answer is the assertion message, so a refusal shows what the server said.
        assertTrue(answer[0], new JSONObject(answer[0]).getBoolean("success"));
    }

    @Test
    public void mineSignedOutSendsEveryRowToLogin() throws Exception {
        main = tab(3);
        // Signed out, the exit row is hidden and no name is shown.
        assertEquals(View.GONE, main.findViewById(R.id.rlExit).getVisibility());
        assertEquals("", text(main, R.id.tvUsername));
        main.findViewById(R.id.rlWallet).performClick();
        assertEquals(".login.LoginActivity", started());
    }

    @Test
    public void mineSignedInShowsTheUserAndOpensEachRow() throws Exception {
        TestServer.signIn(server, "foxmaster", "password1");
        main = tab(3);
        assertTrue(text(main, R.id.tvUsername).endsWith("foxmaster"));
        // The head shows the first two letters of the name, "fo" for foxmaster.
        assertEquals("fo", text(main, R.id.tvHead));
        assertEquals(View.VISIBLE, main.findViewById(R.id.rlExit).getVisibility());
        // Each row is paired by index with the screen it must start.
        int[] rows = {R.id.rlWallet, R.id.rlMyAd, R.id.rlPayInfo, R.id.rlSafe};
        String[] screens = {".user.WalletActivity", ".activity.MyAdActivity", ".user.PayActivity", ".user.SafeActivity"};
        for (int i = 0; i < rows.length; i++) {
            main.findViewById(rows[i]).performClick();
            assertEquals(screens[i], started());
        }
    }

    @Test
    public void signOutClearsTheSession() throws Exception {
        TestServer.signIn(server, "foxmaster", "password1");
        main = tab(3);
        main.findViewById(R.id.rlExit).performClick();
        ((TipDialog) ShadowDialog.getLatestDialog()).getConfirmView().performClick();
        assertFalse(AccountManager2.getInstance().isLoggedIn());
        assertEquals("", AccountManager2.getInstance().getAccessToken());
        assertEquals("", text(main, R.id.tvHead));
        assertEquals(".login.LoginActivity", started());
    }

    @Test
    public void shareSummaryAndDetailShowTheInviteReward() throws Exception {
        // a user signs up with foxmaster's code and buys 1 BTC from foxmaster's ad: 0.0002 BTC reward
        TestServer.signIn(server, "foxmaster", "password1");
        // The invite url carries foxmaster's referral code after its '='.
        String url = new Result().run(r -> new RewardApi().getRewardSummary(r)).object
                .getJSONObject("mobile_invite").getString("url");
        // The sign-up code needs the server's captcha. The code the server then sends is read back
        // with lastCode.
        new Result().run(r -> new AccountApi().requestSignUpCode(r, "86", "13900000003", TestServer.captcha(server, "signup")));
        post("mobile_sign_up", "country_code", "86", "mobile", "13900000003", "name", "friend", "password", "secret123",
                "one_time_code", server.lastCode("13900000003"), "referral_code", url.substring(url.indexOf('=') + 1));
        TestServer.signIn(server, "friend", "secret123");
        // The friend buys 1 BTC for 60500 on ad 1, then marks it paid. Foxmaster releases it with
        // the fund password, which settles the trade the reward comes from.
        post("market/place_order", "id", "1", "qty", "1", "amount", "60500");
        post("order/paid", "id", "1");
        TestServer.signIn(server, "foxmaster", "password1");
        post("order/release", "id", "1", "password", "123456");

        main = shareTab();
        assertEquals(main.getString(R.string.inviteUsers) + "1", text(main, R.id.tvInviteUsers));
        assertEquals("0.0002", text(main, R.id.btcValue));
        // The tab keeps the invite url in the static shareUrl; the buttons below read it from
        // there.
        assertEquals(url, ShareFragment.shareUrl);
        main.findViewById(R.id.tvInviteDetail).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The detail screen is built from the very intent the tab started.
        ShareDetailActivity detail = Robolectric.buildActivity(ShareDetailActivity.class, intent).setup().get();
        RecyclerView list = (RecyclerView) detail.findViewById(R.id.xRecyclerView);
        View row = HomeMarketTest.row(list, 0);
        assertEquals("0.0002 BTC", ((TextView) row.findViewById(R.id.tvQty)).getText().toString());
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void shareButtonsOpenThePictureAndTheBoardCopiesTheInvite() throws Exception {
        TestServer.signIn(server, "foxmaster", "password1");
        main = shareTab();
        String url = ShareFragment.shareUrl;
        // Text share copies the invite url alone.
        main.findViewById(R.id.btnTextShare).performClick();
        assertEquals(url, clipboard());
        main.findViewById(R.id.btnPicShare).performClick();
        assertEquals(".activity.InvitePicActivity", started());

        main.findViewById(R.id.btnLink).performClick();
        AlertDialog board = ShadowAlertDialog.getLatestAlertDialog();
        // The board has four items: 2 copies a sign-up message, 3 the bare url, and 0 ends in the
        // toast checked last.
        assertEquals(4, shadowOf(board).getItems().length);
        shadowOf(board).clickOnItem(2);
        assertTrue(clipboard().startsWith("Sign up with my code "));
        main.findViewById(R.id.btnLink).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        assertEquals(url, clipboard());
        main.findViewById(R.id.btnLink).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("WEIXIN 分享失败啦", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void boardOfAnEarlierTabIsNotOpened() throws Exception {
        TestServer.signIn(server, "foxmaster", "password1");
        // A static url is left over while the server is stopped, so this tab can never load a
        // summary of its own. The board must still not open on the old url.
        ShareFragment.shareUrl = "http://127.0.0.1/stale";
        server.stop();
        main = tab(2);
        main.findViewById(R.id.btnLink).performClick();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void helpRowCopiesAContact() throws Exception {
        main = tab(0);
        // The tap and the menu pick are repeated on each poll until the latest dialog is the help
        // dialog, since one pass may come before the popup is ready.
        TestServer.idleUntil(() -> {
            main.findViewById(R.id.llLocation).performClick();
            ListView menu = (ListView) shadowOf(main.getApplication()).getLatestPopupWindow().getContentView()
                    .findViewById(R.id.lv_toptitle_menu);
            menu.performItemClick(null, 3, 3);
            return ShadowDialog.getLatestDialog() instanceof TipHelpDialog;
        });
        TipHelpDialog help = (TipHelpDialog) ShadowDialog.getLatestDialog();
        // tv2 copies the "otc_service" contact and closes the dialog.
        help.findViewById(R.id.tv2).performClick();
        assertEquals("otc_service", clipboard());
        assertFalse(help.isShowing());
    }
}
