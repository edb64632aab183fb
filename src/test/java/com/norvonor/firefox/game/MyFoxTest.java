/*
 * Exercises the detail screen of a fox that the signed-in seeded player owns. It covers digging,
 * setting and cancelling a sale or mating price, refused prices, dan and balance feeding, refresh,
 * and opening a parent in place. open builds the screen from the fox's JSON through Steps and
 * waits until the account's dan balance is no longer "0", which marks the account load as done.
 * Small helpers carry the actions: tap clicks a view and returns the dialog it opened, type fills
 * the price field and presses OK, and reloaded moves the clock on until a label shows the text
 * expected after the screen's delayed reload.
 */
package com.norvonor.firefox.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.norvonor.firefox.R;
import com.norvonor.firefox.TestServer;
import com.norvonor.firefox.account.AccountManager2;
import com.norvonor.firefox.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** My own fox's screen (foxmaster's fox 5: generation 1, idle, fed 1 OSC today; fox 7 is the child of 3 and 4). */
@RunWith(RobolectricTestRunner.class)
public class MyFoxTest {
    private StandInServer server;
    private FoxHomeDetailActivity home;

    @Before
    public void start() throws Exception {
        server = TestServer.start();
        TestServer.signIn(server, "foxmaster", "password1");
    }

    @After
    public void stop() {
        server.stop();
    }

    private void open(int id) throws Exception {
        home = Steps.open(FoxHomeDetailActivity.class, "json_data", Steps.fox(id).toString());
        TestServer.idleUntil(() -> !AccountManager2.getInstance().getDanBalance().equals("0"));
    }

    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    private Dialog tap(int id) {
        home.findViewById(id).performClick();
        // Returns whatever dialog is current, so a view that opens no dialog would hand back the
        // one shown before.
        return Steps.dialog();
    }

    private void type(Dialog dialog, String text) {
        ((EditText) dialog.findViewById(R.id.etPrice)).setText(text);
        Steps.tap(dialog, R.id.tvOk);
    }

    /** Waits for the screen's reload 3 s after an action until the label reads so. */
    private void reloaded(int label, String text) throws Exception {
        TestServer.idleUntil(() -> {
            // With 500 ms per poll, about six polls cover the 3 s reload delay.
            Steps.later(500);
            return text(label).equals(text);
        });
    }

    @Test
    public void headerShowsTheGenerationAndDigPaysOut() throws Exception {
        open(5);
        assertTrue(text(R.id.tv1).startsWith("1 代 • "));
        assertEquals(home.getString(R.string.readGo), text(R.id.tv6));
        // The dig confirm sends the request. The toast reports the payout, and the count line only
        // changes after the reload.
        Steps.tap(tap(R.id.llDig), R.id.tvOk);
        TestServer.idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("恭喜您本次寻宝 "));
        TestServer.idleUntil(() -> {
            Steps.later(500);
            return text(R.id.tv8).startsWith("寻宝 1 次");
        });
    }

    @Test
    public void sellThenCancel() throws Exception {
        open(5);
        type(tap(R.id.llSellCoin), "30");
        // A second confirm dialog follows the price dialog before the request goes out.
        Steps.tap(Steps.dialog(), R.id.tvOk);
        Steps.toast("成功");
        reloaded(R.id.tvSellCoin, home.getString(R.string.selling));
        Steps.tap(tap(R.id.llSellCoin), R.id.tvOk);
        // Cancelling empties the label and puts the fox back in the server's idle status.
        reloaded(R.id.tvSellCoin, "");
        assertEquals("NORAML", Steps.fox(5).getString("status"));
    }

    @Test
    public void matingPriceThenCancel() throws Exception {
        open(5);
        type(tap(R.id.llFertility), "20");
        Steps.tap(Steps.dialog(), R.id.tvOk);
        Steps.toast("成功");
        reloaded(R.id.tvFertility, home.getString(R.string.fertilitying));
        Steps.tap(tap(R.id.llFertility), R.id.tvOk);
        reloaded(R.id.tvFertility, "");
        assertEquals("NORAML", Steps.fox(5).getString("status"));
    }

    @Test
    public void pricesEmptyOrBelowOneAreRefused() throws Exception {
        open(5);
        type(tap(R.id.llSellCoin), "");
        Steps.toast("出售价不能为空");
        // Both prices are refused on the screen: an empty sale price, and a mating price of 0.5,
        // which is under the 1 OSC minimum.
        type(tap(R.id.llFertility), "0.5");
        Steps.toast("造狐价不能少于1 OSC");
    }

    @Test
    public void feedDanRefusesMoreThanEightADay() throws Exception {
        open(5);
        // In the feeding dialog, the cancel button leads to dan feeding and the feed button to
        // balance feeding.
        Steps.tap(tap(R.id.llFeeding), R.id.tvCancel);
        Dialog dan = Steps.dialog();
        // 10 is over the daily limit of 8 and is refused. The same dialog stays open for the 3
        // that then succeeds.
        type(dan, "10");
        Steps.toast("一天最多修炼8颗狐丹");
        type(dan, "3");
        Steps.toast("完成修炼狐丹");
        assertEquals(3, Steps.fox(5).getInt("feed_dan_today"));
    }

    @Test
    public void balanceFeedAddsToTodaysFeed() throws Exception {
        open(5);
        Steps.tap(tap(R.id.llFeeding), R.id.tvFeed);
        Steps.tap(Steps.dialog(), R.id.llView1);
        Steps.toast("修炼成功");
        // The 1 OSC already fed today plus the 1.5 option behind llView1 gives 2.5.
        assertEquals("2.5", Steps.fox(5).getString("feed_today"));
    }

    @Test
    public void refreshAndAParentOpenInPlace() throws Exception {
        open(7);
        // Fox 7's left parent is fox 3. The screen reloads in place, so its id label becomes #3.
        home.findViewById(R.id.tvRight).performClick();
        Steps.toast("刷新成功");
        home.findViewById(R.id.llFoxLeftView).performClick();
        TestServer.idleUntil(() -> text(R.id.tvId).equals("#3"));
    }
}
