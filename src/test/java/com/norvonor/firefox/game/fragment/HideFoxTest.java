package com.norvonor.firefox.game.fragment;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norvonor.firefox.R;
import com.norvonor.firefox.TestServer;
import com.norvonor.firefox.TestServer.Result;
import com.norvonor.firefox.api2.FoxApi;
import com.norvonor.firefox.game.FoxHomeDetailActivity;
import com.norvonor.firefox.game.GameActivity;
import com.norvonor.firefox.game.HideFoxDetailActivity;
import com.norvonor.firefox.game.HideFoxListActivity;
import com.norvonor.firefox.server.StandInServer;
import com.norvonor.firefox.view.TipDialog;
import com.norvonor.firefox.view.TipHideDialog;
import com.norvonor.firefox.view.TipSelectFoxsDialog;
import com.norvonor.firefox.view.TipSelectHideFoxsDialog;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The hide tab (GameActivity's third tab), its bet and banker bids, the history and a round's detail. */
@RunWith(RobolectricTestRunner.class)
public class HideFoxTest {
    private StandInServer server;
    /**
     * Held as a controller rather than the activity so tearDown can pause it. It stays null in
     * tests that never open the tab.
     */
    private ActivityController<GameActivity> game;
    private HideFoxFragment tab;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
    }

    @After
    public void tearDown() {
        // The activity is paused only if openTab built one, and always before the server stops.
        if (game != null) {
            game.pause();
        }
        server.stop();
    }

    @Test
    public void bankerSeesRoundFoxCountdownCopyAndRules() throws Exception {
        TestServer.signIn(server, "foxmaster", "password1");
        openTab();
        // The banker panel, the dan balance, the fox image and the price each appear on their own,
        // so the test waits until all four have loaded.
        TestServer.idleUntil(() -> shown(R.id.llBankerBet) && text(R.id.tvFoxDanNumber).equals("可用狐丹数量：98650颗")
                && v(R.id.ivFox).getBackground() != null && text(R.id.tvPrice1).length() > 0);
        assertEquals(View.GONE, v(R.id.llRob).getVisibility());
        assertEquals(View.GONE, v(R.id.llBet).getVisibility());
        assertEquals("第1期寻狐", text(R.id.tvTitle));
        assertEquals("#7", text(R.id.tvBankerHideFireFoxId));
        assertEquals("藏丹数量：50颗", text(R.id.tvBankerHideFireFoxDans));
        // Tapping the hash copies it. The label must read the same hash the clipboard now holds,
        // and the toast repeats it.
        v(R.id.tvBankerHideFireFoxHash).performClick();
        String hash = ((ClipboardManager) game.get().getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString();
        assertEquals("hash：" + hash, text(R.id.tvBankerHideFireFoxHash));
        assertEquals(hash + "复制成功", ShadowToast.getTextOfLatestToast());
        // llView opens fox #7's home screen, with the id in the json_data extra.
        v(R.id.llView).performClick();
        Intent fox = shadowOf(game.get()).getNextStartedActivity();
        assertEquals(FoxHomeDetailActivity.class.getName(), fox.getComponent().getClassName());
        assertEquals(7, new JSONObject(fox.getStringExtra("json_data")).getInt("id"));
        // The back control shows a TipDialog whose text mentions the banker bid.
        v(R.id.llBack).performClick();
        assertTrue(((TipDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString().contains("抢庄"));
    }

    @Test
    public void failedFirstLoadIsRetriedOnTheNinthTick() throws Exception {
        TestServer.signIn(server, "foxmaster", "password1");
        // The API base URL is read from a system property. Only the first load, made inside
        // openTab, is sent to an address other than the server's; the property is restored
        // immediately afterwards.
        System.setProperty("api.base.url", "http://127.0.0.1:9/v1/");
        openTab();
        System.setProperty("api.base.url", server.baseUrl());
        // Each message with what 1 stands for one tick of the tab's handler. After nine ticks, a
        // reload through the restored URL must bring up the banker panel.
        for (int i = 0; i < 9; i++) {
            tab.handler.sendEmptyMessage(1);
        }
        TestServer.idleUntil(() -> shown(R.id.llBankerBet));
    }

    @Test
    public void playerBetsAfterTheChecks() throws Exception {
        // As the seeker, the tab shows the bet panel instead of the banker panel, and a balance of
        // 100 dans from seeker().
        int fox = seeker();
        openTab();
        TestServer.idleUntil(() -> shown(R.id.llBet) && text(R.id.tvFoxDanNumber).contains("100"));
        assertEquals(View.GONE, v(R.id.llBankerBet).getVisibility());
        assertEquals("最大可寻狐丹数量：50颗", text(R.id.tvMaxBetDanQty));
        v(R.id.btnFoxDan).performClick();
        TipHideDialog dialog = (TipHideDialog) ShadowDialog.getLatestDialog();
        EditText count = dialog.findViewById(R.id.etFoxDanCount);
        EditText generation = dialog.findViewById(R.id.etFoxGeneration);
        // 99999999999 is larger than Integer.MAX_VALUE (2147483647). The dialog must refuse it
        // with the count hint instead of throwing.
        count.setText("99999999999"); // too long for an int: refused, no crash
        dialog.findViewById(R.id.btnCommit).performClick();
        assertEquals(game.get().getString(R.string.pleaseInputFoxNumber), ShadowToast.getTextOfLatestToast());
        // 101 is one more than the seeker's 100 dans, so the commit stops at the balance check,
        // which names the 100.
        count.setText("101");
        dialog.findViewById(R.id.btnCommit).performClick();
        assertEquals("您的账户狐丹数量不足，仅有 100 颗", ShadowToast.getTextOfLatestToast());
        // A valid count of 5 with generation 3 leads on to the fox picker, where the seeker's own
        // fox is then tapped.
        count.setText("5");
        generation.setText("3");
        dialog.findViewById(R.id.btnCommit).performClick();
        TestServer.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof TipSelectFoxsDialog);
        pick(ShadowDialog.getLatestDialog(), fox);
        // The bet dialog closes once the bet is placed. Only after that is the round read back
        // from the server.
        TestServer.idleUntil(() -> !dialog.isShowing());
        JSONObject round = new Result().run(r -> new FoxApi().loadHideInfo(r)).object;
        assertEquals(5, round.getInt("bet_dan_qty"));
        // Each bet_list entry holds fox id, dans and generation, so a single bet of 5 dans for
        // generation 3 gives [[fox,5,3]].
        assertEquals("[[" + fox + ",5,3]]", round.getJSONArray("bet_list").toString());
    }

    @Test
    public void bidForBankerInANewRound() throws Exception {
        TestServer.signIn(server, "foxmaster", "password1");
        // 3,601,000 ms is one hour and one second, which takes the server past round 1 into round
        // 2, where the banker seat is open.
        server.advance(3_601_000);
        // Fox 5 is fed first through balanceFeed. The call must return no error.
        assertNull(new Result().run(r -> new FoxApi().balanceFeed(r, "5", "0.1")).error);
        openTab();
        // In the new round the bid panel llRob shows, and the balance reads 98700, 50 more than
        // the 98650 seen in round 1.
        TestServer.idleUntil(() -> shown(R.id.llRob) && text(R.id.tvFoxDanNumber).contains("98700"));
        assertEquals("第2期寻狐", text(R.id.tvTitle));
        EditText amount = (EditText) v(R.id.etZhuang);
        amount.setText("99999999999"); // too long for an int: refused, no crash
        v(R.id.btnZhuang).performClick();
        assertEquals(game.get().getString(R.string.pleaseInputFoxNumberTip), ShadowToast.getTextOfLatestToast());
        // 901 is refused with the same tip as the overlong number. Only 90 then passes to the
        // hide-fox picker.
        amount.setText("901");
        v(R.id.btnZhuang).performClick();
        assertEquals(game.get().getString(R.string.pleaseInputFoxNumberTip), ShadowToast.getTextOfLatestToast());
        amount.setText("90");
        v(R.id.btnZhuang).performClick();
        TestServer.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof TipSelectHideFoxsDialog);
        pick(ShadowDialog.getLatestDialog(), 5);
        // Each poll moves the main clock on by 100 ms, because the banker panel only appears after
        // a delayed step.
        TestServer.idleUntil(() -> {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            return shown(R.id.llBankerBet);
        });
        assertEquals("#5", text(R.id.tvBankerHideFireFoxId));
        assertEquals("藏丹数量：90颗", text(R.id.tvBankerHideFireFoxDans));
    }

    @Test
    public void historyPagesAndRoundDetail() throws Exception {
        int fox = seeker();
        // In round 1, the seeker bets with its fox for generation 3, staking 5 dans.
        assertNull(new Result().run(r -> new FoxApi().betHide(r, "1", "3", fox + "", "5")).error);
        TestServer.signIn(server, "foxmaster", "password1");
        for (int i = 0; i < 11; i++) { // rounds 2..12, each robbed by foxmaster and settled an hour on
            server.advance(3_601_000);
            assertNull(new Result().run(r -> new FoxApi().balanceFeed(r, "5", "0.1")).error);
            // robHide bids for round i+2 with fox 5, putting 1 in the last argument. Each bid must
            // succeed.
            assertNull(new Result().run(r -> new FoxApi().robHide(r, "5", "1")).error);
        }
        // A final hour runs out round 12, so round 1 is followed by eleven later rounds, twelve in
        // all.
        server.advance(3_601_000);
        openTab();
        v(R.id.tvFoxHistory).performClick();
        // The history link only records an intent, so HideFoxListActivity is built from the next
        // started intent.
        HideFoxListActivity list = Robolectric.buildActivity(HideFoxListActivity.class,
                shadowOf(game.get()).getNextStartedActivity()).setup().get();
        RecyclerView rows = list.findViewById(R.id.xRecyclerView);
        // The first page holds 10 rows. Scrolling to the last of them and reporting an idle scroll
        // state makes the list fetch the remaining 2.
        TestServer.idleUntil(() -> rows.getAdapter().getItemCount() == 10);
        rows.scrollToPosition(9);
        shadowOf(getMainLooper()).idle();
        rows.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        TestServer.idleUntil(() -> rows.getAdapter().getItemCount() == 12);
        rows.scrollToPosition(11);
        shadowOf(getMainLooper()).idle();
        // Rows are newest first, so position 11 is round 1 with foxmaster's #7 hiding 50 dans.
        View first = rows.findViewHolderForAdapterPosition(11).itemView;
        assertEquals("第1期", ((TextView) first.findViewById(R.id.tvStatus)).getText().toString());
        assertEquals("#7 藏了50颗狐丹。", ((TextView) first.findViewById(R.id.tv1)).getText().toString());
        first.findViewById(R.id.llView).performClick();
        // getNextStartedActivity removes the intent it returns. The one-slot array keeps the
        // intent the lambda caught so it can be used after the wait.
        Intent[] next = new Intent[1];
        TestServer.idleUntil(() -> (next[0] = shadowOf(list).getNextStartedActivity()) != null);
        HideFoxDetailActivity detail = Robolectric.buildActivity(HideFoxDetailActivity.class, next[0]).setup().get();
        assertEquals("第1期", text(detail, R.id.tvTitle));
        // tvPrice on the detail screen shows the round's generation, 3, as in the seeker's bet.
        assertEquals("3代", text(detail, R.id.tvPrice));
        RecyclerView bets = detail.findViewById(R.id.xRecyclerView);
        RecyclerView settled = detail.findViewById(R.id.xNRecyclerView);
        shadowOf(getMainLooper()).idle();
        // The bets list's first row restates the seeker's bet: fox, 5 dans, generation 3.
        assertEquals("#" + fox + " 带着 5 颗狐丹去寻找 3 代狐", text(bets.findViewHolderForAdapterPosition(0).itemView, R.id.tvTime));
        // The view with id 1 switches to the settled list. The bets list goes hidden, and the
        // seeker's fox shows a gain of 55 dans.
        detail.findViewById(1).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(View.GONE, bets.getVisibility());
        assertEquals("#" + fox, text(settled.findViewHolderForAdapterPosition(0).itemView, R.id.tvTime));
        assertEquals("+55颗", text(settled.findViewHolderForAdapterPosition(0).itemView, R.id.tvWkc));
    }

    @Test
    public void roundDetailWithoutRoundCloses() throws Exception {
        TestServer.signIn(server, "foxmaster", "password1");
        JSONObject fox = new Result().run(r -> new FoxApi().loadFoxDetail(r, 7)).object;
        // Clearing the static foxInfo leaves the detail screen with no round. Given only the fox
        // extra, it must finish at once.
        HideFoxDetailActivity.foxInfo = null; // as after the process was killed in the background
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.application, HideFoxDetailActivity.class)
                .putExtra(HideFoxDetailActivity.EXTRA_JSON_DATA, fox.toString());
        assertTrue(Robolectric.buildActivity(HideFoxDetailActivity.class, intent).setup().get().isFinishing());
    }

    /** Signs up and in a second player with 100 dans and one fox fed today; returns the fox's id. */
    private int seeker() throws Exception {
        // The seeker is credited 200 OSC and 100 FFD. The FFD is the 100-dan balance the bet tests
        // check.
        TestServer.signUp(server, "seeker", "13900000002", "password2");
        server.credit("seeker", "OSC", 200);
        server.credit("seeker", "FFD", 100);
        // drawFox returns the new fox under data.id. Feeding it must succeed before it can be
        // used.
        int fox = new Result().run(r -> new FoxApi().drawFox(r)).object.getJSONObject("data").getInt("id");
        assertNull(new Result().run(r -> new FoxApi().balanceFeed(r, fox + "", "1")).error);
        return fox;
    }

    /** GameActivity as the app opens it, then its third tab. */
    private void openTab() {
        // setup() runs the activity through create, start and resume. Index 2 is the third tab,
        // and the looper idles so the fragment is attached before the lookup.
        game = Robolectric.buildActivity(GameActivity.class).setup();
        FragmentTabHost tabs = game.get().findViewById(R.id.main_tab);
        tabs.setCurrentTab(2);
        shadowOf(getMainLooper()).idle();
        tab = (HideFoxFragment) game.get().getSupportFragmentManager().findFragmentByTag(tabs.getCurrentTabTag());
    }

    /** Taps the picker row of the given fox. */
    private static void pick(Dialog picker, int fox) {
        // Idling lets the picker fill its list. The fixed 1080 by 4000 measure and layout then
        // create row views as children.
        shadowOf(getMainLooper()).idle();
        RecyclerView rows = picker.findViewById(R.id.xRecyclerView);
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 4000);
        // Only rows laid out as children are searched. A fox whose row is not among them fails the
        // test with its id.
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (text(row, R.id.tv1).equals("ID：#" + fox)) {
                row.findViewById(R.id.llView).performClick();
                return;
            }
        }
        fail("no row for fox " + fox);
    }

    /**
     * v, shown and text all read from the hide tab's fragment view, so they work only after
     * openTab.
     */
    private View v(int id) {
        return tab.getView().findViewById(id);
    }

    private boolean shown(int id) {
        return v(id).getVisibility() == View.VISIBLE;
    }

    private String text(int id) {
        return text(tab.getView(), id);
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /**
     * Every text helper ends here, reading a TextView's text as a String.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
