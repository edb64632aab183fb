/*
 * Tests the game's mine tab and the screens that lead into or hang off the game, under
 * Robolectric. These are the tab's three lists, first entry from the main activity through address
 * binding, activation and the guide, the heart detail, the guide's confirm, the activation
 * screen's copy, and the user fox grid with the layer builder. A local test server is started per
 * test. Each test signs in or signs up as it needs, and some not at all. openMine builds
 * GameActivity and selects tab 3. list looks for a child fragment of a type that has a view inside
 * added tab fragments, and count gives -1 until that view exists, so idleUntil can poll before the
 * fragments are there.
 */
package com.norvonor.firefox.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.LayerDrawable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.norvonor.firefox.MainActivity;
import com.norvonor.firefox.R;
import com.norvonor.firefox.TestServer;
import com.norvonor.firefox.TestServer.Result;
import com.norvonor.firefox.account.AccountManager2;
import com.norvonor.firefox.api2.FoxApi;
import com.norvonor.firefox.api2.WalletApi;
import com.norvonor.firefox.game.drawable.DrawableFactory;
import com.norvonor.firefox.game.fragment.HomeFragment2;
import com.norvonor.firefox.game.fragment.HomeFragment3;
import com.norvonor.firefox.game.fragment.RecordListFragment;
import com.norvonor.firefox.game.view.FoxBuyActivity;
import com.norvonor.firefox.server.StandInServer;
import com.norvonor.firefox.user.WalletActivity;
import com.norvonor.firefox.view.TipDialog;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The game's mine tab and the screens around the game: guide, activation, heart, user foxes. */
@RunWith(RobolectricTestRunner.class)
public class GameMineTest {
    private StandInServer server;
    private GameActivity activity;

    @Before
    public void start() throws Exception {
        server = TestServer.start();
    }

    @After
    public void stop() {
        server.stop();
    }

    private void openMine() {
        // Setting the TabHost's tab directly and then idling the main looper lets the mine tab's
        // fragments attach and start their loads.
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        ((TabHost) activity.findViewById(R.id.main_tab)).setCurrentTab(3);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }

    private RecyclerView list(Class<?> type) {
        for (Fragment tab : activity.getSupportFragmentManager().getFragments()) {
            // Only added tab fragments are searched, so a tab fragment that is no longer added is
            // skipped.
            if (tab.isAdded()) {
                for (Fragment f : tab.getChildFragmentManager().getFragments()) {
                    if (type.isInstance(f) && f.getView() != null) {
                        return (RecyclerView) f.getView().findViewById(R.id.xRecyclerView);
                    }
                }
            }
        }
        return null;
    }

    private int count(Class<?> type) {
        RecyclerView rv = list(type);
        // -1 means the list is not there yet, which is kept apart from an empty list's 0.
        return rv == null ? -1 : rv.getAdapter().getItemCount();
    }

    @Test
    public void mineTabListsTradesAndDraws() throws Exception {
        // A fresh user with 1000 OSC, so drawing, mating and buying can be set up through the API
        // before the screen opens.
        TestServer.signUp(server, "gamefox", "13900000010", "secret123");
        server.credit("gamefox", "OSC", 1000);
        FoxApi api = new FoxApi();
        // The drawn fox's id is read from the response's data object and used as this user's side
        // of the mate.
        int mine = new Result().run(r -> api.drawFox(r)).object.getJSONObject("data").getInt("id");
        new Result().run(r -> api.balanceMate(r, "3", "" + mine)); // mating right, settled at once
        new Result().run(r -> api.buyFox(r, "1")); // a bought fox, waiting for payment

        openMine();
        // All three lists must reach one entry each. Polling them together avoids reading one list
        // before its load has arrived.
        TestServer.idleUntil(() -> count(HomeFragment3.class) == 1 && count(RecordListFragment.class) == 1
                && count(HomeFragment2.class) == 1);
        RecyclerView trades = list(RecordListFragment.class);
        // The list is laid out at a fixed size so position 0 has a holder. Without layout,
        // findViewHolderForAdapterPosition returns null.
        trades.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        trades.layout(0, 0, 1080, 2000);
        View row = trades.findViewHolderForAdapterPosition(0).itemView;
        // An unpaid buy shows the transfer label at the top right and the fox id at the top left.
        assertEquals("去转账", ((TextView) row.findViewById(R.id.tvRightTop)).getText().toString());
        assertEquals("买入 #1", ((TextView) row.findViewById(R.id.tvLeftTop)).getText().toString());
        row.findViewById(R.id.rlView).performClick();
        Intent buy = shadowOf(activity).getNextStartedActivity();
        assertEquals(FoxBuyActivity.class.getName(), buy.getComponent().getClassName());
        // The id passed on belongs to the trade, 2, not to the fox, 1. The pay screen gets it as
        // JSON under request_code_param.
        assertEquals("2", new JSONObject(buy.getStringExtra("request_code_param")).getString("id")); // trade 2
    }

    @Test
    public void newUserBindsOscActivatesAndEntersTheGameWithAFox() throws Exception {
        TestServer.signUp(server, "newfox", "13900000011", "secret123");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).getNextStartedActivity(); // the permission request at start
        ((TabHost) main.findViewById(R.id.main_tab)).setCurrentTab(3);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        // Entering the game with no bound address shows a dialog first, and its confirm leads to
        // the wallet.
        main.findViewById(R.id.rlGame).performClick();
        TestServer.idleUntil(() -> Steps.dialog() != null);
        ((TipDialog) Steps.dialog()).getConfirmView().performClick(); // bind an address
        Intent toWallet = Steps.started(main);
        assertEquals(WalletActivity.class.getName(), toWallet.getComponent().getClassName());
        // The wallet screen is built from the captured intent, because Robolectric only records
        // started activities and does not launch them.
        WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class, toWallet).setup().get();
        wallet.findViewById(R.id.spinnerCoinSelect).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3); // OSC
        // The bind form appears only after the OSC option is chosen and its loading has run.
        TestServer.idleUntil(() -> wallet.findViewById(R.id.llOscBind).isShown());
        String bound = "OSCnewfox000000000000000000000001";
        ((TextView) wallet.findViewById(R.id.etBindAddress)).setText(bound);
        wallet.findViewById(R.id.tvBindAddress).performClick();
        TestServer.idleUntil(() -> wallet.findViewById(R.id.rlOscAddress).isShown());
        assertEquals(bound, ((TextView) wallet.findViewById(R.id.tvOscAddress)).getText().toString());
        server.credit("newfox", "OSC", 15); // a deposit from the bound address

        // On the second tap the address is bound, so the activation offer quoting 10 OSC appears.
        // The poll waits for that content, not just for any dialog.
        main.findViewById(R.id.rlGame).performClick();
        TestServer.idleUntil(() -> Steps.dialog() instanceof TipDialog
                && ((TipDialog) Steps.dialog()).getContentView().getText().toString().contains(" 10 OSC"));
        ((TipDialog) Steps.dialog()).getConfirmView().performClick(); // 激活
        // Each poll moves the clock on by 100 ms, so the notice dialog posted after activation can
        // appear.
        TestServer.idleUntil(() -> {
            Steps.later(100);
            return "公告".equals(((TipDialog) Steps.dialog()).getTitleView().getText().toString());
        });
        ((TipDialog) Steps.dialog()).getConfirmView().performClick();
        // The notice's confirm starts the guide, and the guide's buy confirm starts the game. Each
        // screen is built from the intent the one before it started.
        GameGuideActivity guide = Robolectric.buildActivity(GameGuideActivity.class, Steps.started(main)).setup().get();
        guide.findViewById(R.id.btnBuy).performClick();
        ((TipDialog) Steps.dialog()).getConfirmView().performClick();
        activity = Robolectric.buildActivity(GameActivity.class, Steps.started(guide)).setup().get();
        // The new player enters the game with exactly one fox.
        TestServer.idleUntil(() -> "全部(1)".equals(((TextView) activity.findViewById(R.id.tvTitle)).getText().toString()));
        new Result().run(r -> new WalletApi().getBalance(r));
        // A deposit of 15 less the 10 activation leaves 5. BigDecimal compareTo ignores scale, so
        // 5, 5.0 and 5.00000000 all match.
        assertEquals(0, new java.math.BigDecimal(AccountManager2.getInstance().getOscBalance()).compareTo(java.math.BigDecimal.valueOf(5)));
    }

    @Test
    public void heartShowsTheActivationDetail() throws Exception {
        TestServer.signIn(server, "foxmaster", "password1");
        openMine();
        // On the mine tab the heart button starts an activity rather than a dialog. The detail it
        // opens shows the 10 OSC amount and the player's bound address.
        activity.findViewById(R.id.tvDesiresHeart).performClick();
        TestServer.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        GameHeartActivity heart = Robolectric.buildActivity(GameHeartActivity.class, intent).setup().get();
        assertEquals("10 OSC", ((TextView) heart.findViewById(R.id.tvAddressTransfer)).getText().toString());
        assertEquals("OSCseedbound00000000000000000001", ((TextView) heart.findViewById(R.id.tvAddressFrom)).getText().toString());
        assertTrue(((TextView) heart.findViewById(R.id.tvTip)).getText().toString().contains("10 OSC"));
    }

    @Test
    public void guideConfirmOpensTheGame() {
        // Nobody is signed in here. The guide's confirm alone sets the activation flag.
        GameGuideActivity guide = Robolectric.buildActivity(GameGuideActivity.class).setup().get();
        guide.findViewById(R.id.btnBuy).performClick();
        TipDialog dialog = (TipDialog) ShadowDialog.getLatestDialog();
        // Cancelling must leave the flag unset.
        dialog.getCancelView().performClick();
        assertFalse(AccountManager2.getInstance().isGameActivated());
        guide.findViewById(R.id.btnBuy).performClick();
        ((TipDialog) ShadowDialog.getLatestDialog()).getConfirmView().performClick();
        // Confirming starts the game, sets the flag and finishes the guide.
        assertEquals(GameActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(AccountManager2.getInstance().isGameActivated());
        assertTrue(guide.isFinishing());
    }

    @Test
    public void activationCopiesTheAddress() {
        // The value has eight decimals, and the screen shows 1.234567. That is cut to six places,
        // not rounded up to 1.234568.
        Intent intent = new Intent().putExtra("request_params", "{\"from\":\"OSCfrom\",\"to\":\"OSCto\",\"value\":\"1.23456789\"}");
        GameActiveActivity active = Robolectric.buildActivity(GameActiveActivity.class, intent).setup().get();
        assertEquals("1.234567 OSC", ((TextView) active.findViewById(R.id.tvAddressTransfer)).getText().toString());
        // Tapping the transfer row copies the receiving address, not the sender's.
        active.findViewById(R.id.llTransfer).performClick();
        assertEquals("OSCto", ((ClipboardManager) active.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
        // without the detail the screen closes
        assertTrue(Robolectric.buildActivity(GameActiveActivity.class).setup().get().isFinishing());
    }

    @Test
    public void userFoxGridAndFoxLayers() {
        UserFoxActivity users = Robolectric.buildActivity(UserFoxActivity.class).setup().get();
        // With no sign-in and nothing set up, the grid still holds 150 items.
        assertEquals(150, ((RecyclerView) users.findViewById(R.id.xRecyclerView)).getAdapter().getItemCount());
        // eight layers, and the key layer on top only when its code is not 0
        assertEquals(8, DrawableFactory.buildLayerDrawable(Arrays.asList(0, 1, 2, 3, 4, 5, 6, 7, 8, 0)).getNumberOfLayers());
        // Only the last code changes here from 0 to 1, and that is enough to add the ninth layer.
        LayerDrawable keyed = DrawableFactory.buildLayerDrawable(Arrays.asList(0, 18, 9, 9, 9, 9, 9, 9, 9, 1));
        assertEquals(9, keyed.getNumberOfLayers());
    }
}
