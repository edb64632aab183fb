/*
 * Tests the FFD_OSC exchange page of GameActivity as foxmaster. start() opens tab 1, picks the
 * page through the square's radio group and finds the MarketAuctionFragment's view. It then waits
 * until the best ask of 2.10 shows and the OSC balance is no longer "0". Orders go through
 * order(), which gives the fund password and then waits for the success toast and two seconds
 * more. Each test then polls the book rows (textView42 to 72) and the order list on that page. The
 * book starts from the four seeded orders, which are also foxmaster's own open orders.
 */
package com.norvonor.firefox.game;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.norvonor.firefox.R;
import com.norvonor.firefox.TestServer;
import com.norvonor.firefox.account.AccountManager2;
import com.norvonor.firefox.game.fragment.MarketAuctionFragment;
import com.norvonor.firefox.game.fragment.MarketFragment2;
import com.norvonor.firefox.server.StandInServer;

import java.math.BigDecimal;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;

/** The square's third page: the FFD_OSC exchange (seeded asks 2.10 x500, 2.20 x800; bids 1.90 x500, 1.80 x1000). */
@RunWith(RobolectricTestRunner.class)
public class ExchangeTest {
    private StandInServer server;
    private GameActivity game;
    /**
     * The exchange page's root view, which every lookup in the tests goes through.
     */
    private View page;
    private ActivityController<GameActivity> controller;

    @Before
    public void start() throws Exception {
        server = TestServer.start();
        TestServer.signIn(server, "foxmaster", "password1");
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        game = controller.get();
        FragmentTabHost tabs = (FragmentTabHost) game.findViewById(R.id.main_tab);
        tabs.setCurrentTab(1);
        shadowOf(getMainLooper()).idle();
        // The square is the fragment tagged with the current tab, and the page sits among its
        // child fragments.
        MarketFragment2 square = (MarketFragment2) game.getSupportFragmentManager().findFragmentByTag(tabs.getCurrentTabTag());
        ((RadioGroup) square.getView().findViewById(R.id.radioGroup)).check(2);
        shadowOf(getMainLooper()).idle();
        for (Fragment f : square.getChildFragmentManager().getFragments()) {
            if (f instanceof MarketAuctionFragment) {
                page = f.getView();
            }
        }
        // textView52 holds the best ask price.
        TestServer.idleUntil(() -> text(R.id.textView52).equals("2.10") && !AccountManager2.getInstance().getOscBalance().equals("0"));
    }

    @After
    public void stop() {
        controller.pause().stop().destroy(); // its 10 s refresh timer stops on pause
        server.stop();
    }

    private String text(int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private void type(int id, String text) {
        ((EditText) page.findViewById(id)).setText(text);
    }

    private RecyclerView orders() {
        return (RecyclerView) page.findViewById(R.id.xRecyclerView);
    }

    /** Taps the button, gives the fund password and waits for the order and the refresh after it. */
    private void order(int button) throws Exception {
        page.findViewById(button).performClick();
        Dialog dialog = Steps.dialog();
        ((EditText) dialog.findViewById(R.id.etPrice)).setText("123456");
        Steps.tap(dialog, R.id.tvOk);
        Steps.toast(game.getString(R.string.orderSucceed));
        Steps.later(2000);
    }

    @Test
    public void limitBuyShowsInTheBookAndInMyOpenOrders() throws Exception {
        type(R.id.etBuyNumber, "100");
        type(R.id.etBuyPrise, "2.00");
        order(R.id.btnBuy);
        // 2.00 beats the best bid of 1.90, so it becomes the top bid row (62 and 63) and 1.90
        // moves to the second row (72). Foxmaster's open orders go from the four seeded to five.
        TestServer.idleUntil(() -> text(R.id.textView62).equals("2.00") && orders().getAdapter().getItemCount() == 5);
        assertEquals("100", text(R.id.textView63));
        assertEquals("1.90", text(R.id.textView72));
    }

    @Test
    public void limitSellChosenFromThePageShowsInTheBook() throws Exception {
        assertFalse(page.findViewById(R.id.etSellNumber).isShown()); // the page opens on 限价买入
        page.findViewById(R.id.rb_trading3).performClick();
        assertTrue(page.findViewById(R.id.etSellNumber).isShown() && !page.findViewById(R.id.etBuyNumber).isShown());
        type(R.id.etSellNumber, "100");
        type(R.id.etSellPrise, "2.00");
        order(R.id.btnSell);
        // Selling at 2.00 undercuts the 2.10 ask, so 2.00 takes the top ask row and 2.10 moves
        // down to textView42.
        TestServer.idleUntil(() -> text(R.id.textView52).equals("2.00"));
        assertEquals("100", text(R.id.textView53));
        assertEquals("2.10", text(R.id.textView42));
    }

    @Test
    public void marketBuyFillsFromTheBestAskAndShowsAmongDoneOrders() throws Exception {
        // done orders first: the refresh after an order lists the tab shown, and the 10 s tick
        // reloads only open orders, whose late answer would land in a list switched after it
        ((RadioGroup) page.findViewById(R.id.radioGroup)).check(1);
        ((RadioGroup) page.findViewById(R.id.rg_trading_type)).check(R.id.rb_trading2);
        // Balances are read before the order so the FFD gained can be checked exactly.
        BigDecimal ffd = new BigDecimal(AccountManager2.getInstance().getFoxBalance());
        String osc = AccountManager2.getInstance().getOscBalance();
        type(R.id.etBuyAmount, "10"); // OSC to spend: 10 / 2.10 = 4.76190476 FFD
        order(R.id.btnBuy);
        // The 2.10 ask of 500 is left with 500 − 4.76190476 = 495.23809524, shown as "495". The
        // balance poll waits for the account to update.
        TestServer.idleUntil(() -> text(R.id.textView53).equals("495") && orders().getAdapter().getItemCount() == 1
                && !AccountManager2.getInstance().getFoxBalance().equals(ffd.toPlainString()));
        assertEquals(new BigDecimal("4.76190476"), new BigDecimal(AccountManager2.getInstance().getFoxBalance()).subtract(ffd));
        assertEquals(osc, AccountManager2.getInstance().getOscBalance()); // foxmaster's own ask: the OSC comes back
        View row = Steps.row(orders(), 0);
        // 4.76190476 FFD shows as "4.7" and 4.76190476 × 2.10 = 9.99999999 OSC as "9.99": both are
        // cut, not rounded.
        assertEquals("4.7", ((TextView) row.findViewById(R.id.tvQty)).getText().toString());
        assertEquals("9.99", ((TextView) row.findViewById(R.id.tvAmount)).getText().toString());
    }

    @Test
    public void cancellingAnOpenOrderTakesItOffMyList() throws Exception {
        // Row 3 of foxmaster's four open orders is cancelled, leaving three.
        Steps.row(orders(), 3).findViewById(R.id.tvCancel).performClick();
        Steps.tap(Steps.dialog(), R.id.tvOk);
        Steps.later(2000);
        TestServer.idleUntil(() -> orders().getAdapter().getItemCount() == 3);
    }

    @Test
    public void bestAskFillsTheBuyFormAndTheSteppersMoveIt() {
        // Tapping the best ask fills 2.10 and 500. The steppers then move them one step each, to
        // 2.11 and 499.
        page.findViewById(R.id.llSell1).performClick();
        page.findViewById(R.id.tvBuyUpPrise).performClick();
        page.findViewById(R.id.tvBuyDownNumber).performClick();
        assertEquals("2.11", ((EditText) page.findViewById(R.id.etBuyPrise)).getText().toString());
        assertEquals("499", ((EditText) page.findViewById(R.id.etBuyNumber)).getText().toString());
    }

    @Test
    public void emptyNumberOrFundPasswordIsRefused() throws Exception {
        // With no number, the fund-password dialog never comes.
        page.findViewById(R.id.btnBuy).performClick();
        Steps.toast(game.getString(R.string.tradeNumberHint));
        type(R.id.etBuyNumber, "100");
        type(R.id.etBuyPrise, "2.00");
        page.findViewById(R.id.btnBuy).performClick();
        Steps.tap(Steps.dialog(), R.id.tvOk);
        // The dialog is confirmed with no password typed.
        Steps.toast("请输入资金密码");
    }

    @Test
    public void limitSellJustAboveTheBalanceIsRefused() throws Exception {
        String ffd = AccountManager2.getInstance().getFoxBalance();
        page.findViewById(R.id.rb_trading3).performClick();
        // Balance rounded down plus 0.999, e.g. 12.5 → 12.999, which is above the balance whenever
        // its fraction is below 0.999. The toast names the balance as read.
        type(R.id.etSellNumber, new BigDecimal(ffd).setScale(0, BigDecimal.ROUND_FLOOR).add(new BigDecimal("0.999")).toPlainString());
        type(R.id.etSellPrise, "2.00");
        page.findViewById(R.id.btnSell).performClick();
        Steps.toast("您最多可以卖出" + ffd + "颗狐丹。");
    }

    @Test
    public void marketBuyWithALonePointShowsTheHint() throws Exception {
        ((RadioGroup) page.findViewById(R.id.rg_trading_type)).check(R.id.rb_trading2);
        // A lone "." as the amount must give the hint, not an order.
        type(R.id.etBuyAmount, ".");
        page.findViewById(R.id.btnBuy).performClick();
        Steps.toast(game.getString(R.string.buyMarketAmountHnt));
    }
}
