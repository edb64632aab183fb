/*
 * Tests buying and mating with another player's fox from its detail screen, and the screens that
 * pay by transfer. detail opens the fox screen from its JSON, waits until the account balance is
 * no longer "0" and presses buy, leaving the confirm dialog for the test. Steps.signInTrader sets
 * up the buyer with a given OSC amount, while the foxmaster account is used to create log entries.
 * Results are checked through toasts, whether the screen finishes, and the fox's is_mine flag read
 * back from the server.
 */
package com.norvonor.firefox.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.norvonor.firefox.R;
import com.norvonor.firefox.TestServer;
import com.norvonor.firefox.TestServer.Result;
import com.norvonor.firefox.account.AccountManager2;
import com.norvonor.firefox.api2.FoxApi;
import com.norvonor.firefox.game.view.FoxBuyActivity;
import com.norvonor.firefox.game.view.MetaBuyActivity;
import com.norvonor.firefox.server.StandInServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Another player's fox (seeded foxmaster's: 1 and 2 for sale at 50 and 75, 3 for mating at 40) and paying by transfer. */
@RunWith(RobolectricTestRunner.class)
public class OtherFoxTest {
    private StandInServer server;

    @Before
    public void start() throws Exception {
        server = TestServer.start();
    }

    @After
    public void stop() {
        server.stop();
    }

    private FoxDetailActivity detail(int id) throws Exception {
        FoxDetailActivity detail = Steps.open(FoxDetailActivity.class, "request_json_data", Steps.fox(id).toString());
        // A trader signed in with 0 would never get past this wait, so tests with no funds open
        // their screens directly.
        TestServer.idleUntil(() -> !AccountManager2.getInstance().getBalance().equals("0"));
        detail.findViewById(R.id.tvBuy).performClick();
        return detail;
    }

    @Test
    public void buyByBalanceMakesTheFoxMine() throws Exception {
        // 1000 covers fox 1's price of 50.
        Steps.signInTrader(server, 1000);
        FoxDetailActivity detail = detail(1);
        Steps.tap(Steps.dialog(), R.id.tvOk);
        Steps.toast("购买交易成功");
        assertTrue(detail.isFinishing());
        assertTrue(Steps.fox(1).getBoolean("is_mine"));
    }

    @Test
    public void buyingAboveTheBalanceIsRefused() throws Exception {
        // 60 is under fox 2's price of 75, so the buy is refused and the screen stays open.
        Steps.signInTrader(server, 60);
        FoxDetailActivity detail = detail(2);
        Steps.tap(Steps.dialog(), R.id.tvOk);
        Steps.toast("账户余额不足");
        assertFalse(detail.isFinishing());
    }

    @Test
    public void mateByBalanceWithMyFoxBreedsANewOne() throws Exception {
        Steps.signInTrader(server, 1000);
        // The trader first buys fox 1, so it has a fox of its own to mate with fox 3.
        new Result().run(r -> new FoxApi().balanceBuy(r, "1"));
        FoxDetailActivity detail = detail(3);
        Steps.tap(Steps.dialog(), R.id.tvOk);
        TestServer.idleUntil(() -> Steps.dialog().findViewById(R.id.xRecyclerView) != null);
        RecyclerView mine = (RecyclerView) Steps.dialog().findViewById(R.id.xRecyclerView);
        // The picker lists the trader's foxes, and fox 1 is the only one.
        assertEquals("ID：#1", ((TextView) Steps.row(mine, 0).findViewById(R.id.tv1)).getText().toString());
        Steps.row(mine, 0).findViewById(R.id.llView).performClick();
        Steps.toast("造狐成功");
        assertTrue(detail.isFinishing());
        // The child appears as fox 8 and belongs to the trader.
        assertTrue(Steps.fox(8).getBoolean("is_mine"));
    }

    @Test
    public void logsShowTheFeedDigAndDanRecords() throws Exception {
        TestServer.signIn(server, "foxmaster", "password1");
        FoxApi api = new FoxApi();
        // The owner feeds, digs and feeds dan on fox 1, giving each of the three logs an entry.
        new Result().run(r -> api.balanceFeed(r, "1", "1.5"));
        new Result().run(r -> api.digFox(r, "1"));
        new Result().run(r -> api.feedDan(r, "1", "2"));
        Steps.signInTrader(server, 0);
        FoxDetailActivity detail = Steps.open(FoxDetailActivity.class, "request_json_data", Steps.fox(1).toString());
        // There are no assertions. The test relies on Steps.row reaching row 0 in each of the
        // three lists.
        for (int list : new int[]{R.id.xRecyclerView, R.id.xNRecyclerView, R.id.xDanRecyclerView}) {
            Steps.row((RecyclerView) detail.findViewById(list), 0);
        }
    }

    @Test
    public void buyByTransferThenMarkPaid() throws Exception {
        Steps.signInTrader(server, 0);
        // With no funds, the buy returns a trade to be paid by transfer, and its JSON goes to the
        // pay screen as is.
        JSONObject trade = new Result().run(r -> new FoxApi().buyFox(r, "2")).object;
        FoxBuyActivity pay = Steps.open(FoxBuyActivity.class, "request_code_param", trade.toString());
        assertEquals(trade.getString("to"), ((TextView) pay.findViewById(R.id.tvToAddress)).getText().toString());
        pay.findViewById(R.id.llToAddress).performClick();
        ClipboardManager clip = (ClipboardManager) pay.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(trade.getString("to"), clip.getText().toString());
        pay.findViewById(R.id.tvMarkedPayment).performClick();
        // The screen finishes through a delayed post, so each poll moves the clock on by 1 s.
        TestServer.idleUntil(() -> {
            Steps.later(1000);
            return pay.isFinishing();
        });
        assertEquals("已成功标记已付款", ShadowToast.getTextOfLatestToast());
        assertTrue(Steps.fox(2).getBoolean("is_mine"));
    }

    @Test
    public void markPaidRefusedShowsTheErrorAndStays() throws Exception {
        Steps.signInTrader(server, 1000);
        FoxApi api = new FoxApi();
        new Result().run(r -> api.balanceBuy(r, "1"));
        JSONObject trade = new Result().run(r -> api.mateWithFox(r, "3", "1")).object;
        // The trade is already marked paid through the API, so the screen's own attempt is
        // refused.
        new Result().run(r -> api.markPaid(r, trade.getString("id")));
        MetaBuyActivity pay = Steps.open(MetaBuyActivity.class, "request_code_param", trade.toString());
        pay.findViewById(R.id.tvMarkedPayment).performClick();
        TestServer.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        // Even 6 s of clock after the error toast, the screen must still be open.
        Steps.later(6000);
        assertFalse(pay.isFinishing());
    }
}
