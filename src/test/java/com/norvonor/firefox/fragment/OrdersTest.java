/*
 * Drives the orders tab and the buyer's and seller's order screens under Robolectric. Each test
 * starts a fresh StandInServer and an account "trader" that has a payment password, a bound bank
 * card and 5 BTC. Orders are placed directly through the api classes by take(), sometimes after
 * switching the signed-in user with TestServer.signIn. The screens are then launched with launch()
 * or open() and driven by clicks. Waiting is done by polling what the screen shows through
 * TestServer.idleUntil, as until() does with the status text. Every screen launched goes into
 * screens, so stop() can tear it down before the server stops.
 */
package com.norvonor.firefox.fragment;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norvonor.firefox.MainActivity;
import com.norvonor.firefox.R;
import com.norvonor.firefox.TestServer;
import com.norvonor.firefox.TestServer.Result;
import com.norvonor.firefox.activity.OrderDetailBuyActivity;
import com.norvonor.firefox.activity.OrderDetailSellActivity;
import com.norvonor.firefox.api2.AccountBindingApi;
import com.norvonor.firefox.api2.AccountSecurityApi;
import com.norvonor.firefox.api2.CodeCallback;
import com.norvonor.firefox.api2.MarketApi;
import com.norvonor.firefox.api2.OrderApi;
import com.norvonor.firefox.api2.PublishCallback;
import com.norvonor.firefox.api2.RecordListCallback;
import com.norvonor.firefox.api2.RecordsCallback;
import com.norvonor.firefox.api2.TradeApi;
import com.norvonor.firefox.server.StandInServer;
import com.norvonor.firefox.trade.AssetSummary;
import com.norvonor.firefox.trade.Order;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The orders tab and the buyer's and seller's order screens, with a trader who deals with the seeded "foxmaster". */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {
    /**
     * Started anew in start() for every test and stopped in stop().
     */
    private StandInServer server;
    /**
     * Filled by launch(): each activity a test opens, in launch order, so stop() can pause, stop
     * and destroy it.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    /**
     * A Result that also takes a numeric answer code: the code becomes error "code N" and done is
     * set, so run() ends and callers need only check error for null.
     */
    static class Code extends Result implements CodeCallback {
        @Override public void onCode(int code) { error = "code " + code; done = true; }
    }

    /**
     * Hands a records array to onList, so the trades can be read from the result's list field
     * after run().
     */
    static class Trades extends Result implements RecordsCallback {
        @Override public void onRecords(JSONArray array) { onList(array); }
    }

    /**
     * The payment password is set before the bank card is bound because the binding call is given
     * that same "654321". The trader ends signed in, which is the user every test starts with.
     */
    @Before
    public void start() throws Exception {
        server = TestServer.start();
        TestServer.signUp(server, "trader", "13900000002", "secret123");
        new Result().run(r -> new AccountSecurityApi().setPaymentPassword(r, "654321"));
        new Result().run(r -> new AccountBindingApi().bindBankcard(r, "Wang", "Haidian", "6222000011112222", "654321", "ICBC"));
        server.credit("trader", "BTC", 5);
        TestServer.signIn(server, "trader", "secret123");
    }

    /**
     * Screens go first, in launch order, and the server last.
     */
    @After
    public void stop() {
        for (ActivityController<?> c : screens) {
            c.pause().stop().destroy();
        }
        server.stop();
    }

    /** Takes a seeded ad (1: foxmaster sells BTC, 2: foxmaster buys BTC) for 0.01 BTC; answers the order id. */
    private String take(String ad, String amount) throws Exception {
        // run() is given a Code, so the r the lambda receives is that Code and the cast holds. The
        // last argument is the 0.01 BTC quantity, so the amount is quantity times the ad's price,
        // e.g. 0.01 × 60500 = 605.00 for ad 1 and 0.01 × 59500 = 595.00 for ad 2.
        Code c = (Code) new Code().run(r -> new TradeApi().placeOrder((Code) r, ad, "BTC", amount, "0.01"));
        // A non-null error, including a "code N" answer, fails the test here, before any id is
        // read.
        assertNull(c.error);
        return c.object.getString("id");
    }

    /** Publishes the trader's BTC ad (id 8, bank card only, at 60000 CNY): a buy ad or a sell ad. */
    private static void publish(boolean buy) throws Exception {
        // Quantities run from 0.01 to 1 BTC, so take("8", "600.00") (0.01 × 60000) falls inside
        // them.
        AssetSummary ad = new AssetSummary();
        ad.setCoinType("BTC");
        ad.setTradeCurrency("CNY");
        ad.setBuy(buy);
        ad.setAlipayOn(false);
        ad.setBankcardOn(true);
        ad.setAutoTaken(false);
        ad.setPrice(new BigDecimal("60000"));
        ad.setMinQty(new BigDecimal("0.01"));
        ad.setMaxQty(new BigDecimal("1"));
        ad.setLimitQty(new BigDecimal("1"));
        ad.setMessage("hi");
        // Bridges the publish callback to the Result: an error code is reported as the text "code
        // N", as in Code.
        new Result().run(r -> new MarketApi().publishAd(new PublishCallback() {
            @Override public void onSuccess() { r.onSuccess(); }
            @Override public void onError(String error) { r.onError(error); }
            @Override public void onErrorCode(int code) { r.onError("code " + code); }
        }, ad));
    }

    /**
     * Opens an order screen for the given order id and waits until tvOrderId has text, which this
     * test reads as the order having loaded.
     */
    private <T extends Activity> T open(Class<T> screen, String id) throws Exception {
        Intent intent = new Intent().putExtra("id", id).putExtra("crypto_currency", "BTC");
        T a = launch(screen, intent);
        TestServer.idleUntil(() -> ((TextView) a.findViewById(R.id.tvOrderId)).length() > 0);
        return a;
    }

    private <T extends Activity> T launch(Class<T> screen, Intent intent) {
        // setup() takes the activity through create, start and resume before it is recorded for
        // stop().
        ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
        screens.add(c);
        return c.get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * A prefix match, so a status line that carries more text after the expected status still
     * counts.
     */
    private static void until(Activity a, String status) throws Exception {
        TestServer.idleUntil(() -> text(a, R.id.tvStatus).startsWith(status));
    }

    /** Lays the list out once it has a row and answers its first row. */
    private static View row(RecyclerView list) throws Exception {
        // Waits for the adapter to report a row before laying out.
        TestServer.idleUntil(() -> list.getAdapter().getItemCount() > 0);
        // Without this measure and layout pass at 1080 × 2000 the layout manager has created no
        // row views, and findViewByPosition would answer null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 2000);
        return list.getLayoutManager().findViewByPosition(0);
    }

    /**
     * Presses the OK view of the dialog shown last.
     */
    private static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.tvOk).performClick();
    }

    @Test
    public void ordersTabListsRunningAndFinishedOrdersWithTheBadgeAndReloadsByTimer() throws Exception {
        // The first order stays running. The second is cancelled at once, so each list should end
        // up with exactly one row.
        take("1", "605.00");
        String ended = take("1", "605.00");
        assertNull(new Code().run(r -> new OrderApi().cancelOrder((Code) r, ended, "BTC")).error);
        MainActivity main = launch(MainActivity.class, null);
        FragmentTabHost tabs = (FragmentTabHost) main.findViewById(R.id.main_tab);
        // Tab 1 is the orders tab; the label looked up below is item 1 of the same tabs_main
        // array.
        tabs.setCurrentTab(1);
        shadowOf(getMainLooper()).idle();
        RecyclerView running = (RecyclerView) main.findViewById(R.id.xBuyRecyclerView);
        RecyclerView finished = (RecyclerView) main.findViewById(R.id.xSellRecyclerView);
        View row = row(running);
        row(finished);
        assertEquals(1, running.getAdapter().getItemCount());
        assertEquals(1, finished.getAdapter().getItemCount());
        ArrayList<View> tab = new ArrayList<>();
        main.getWindow().getDecorView().findViewsWithText(tab, main.getResources().getStringArray(R.array.tabs_main)[1], View.FIND_VIEWS_WITH_TEXT);
        // The badge is looked up in the parent of the view that shows the tab's label.
        assertEquals(View.VISIBLE, ((View) tab.get(0).getParent()).findViewById(R.id.ivCounts).getVisibility());
        assertEquals(main.getString(R.string.TAKEN), ((TextView) row.findViewById(R.id.tvStatus)).getText().toString());
        // The trader bought from foxmaster's sell ad 1, so the row must open the buyer's screen.
        row.performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(OrderDetailBuyActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("BTC", detail.getStringExtra("crypto_currency"));
        // The list is not refreshed by hand here, so the second running row must come from the
        // tab's own timed reload.
        take("2", "595.00");
        TestServer.idleUntil(() -> running.getAdapter().getItemCount() == 2);
    }

    @Test
    public void unfinishedOrderPagesListTheTradesTheyAreHanded() throws Exception {
        take("1", "605.00");
        // The trader's BTC trades as fetched from the server, including the order just taken. The
        // same array is handed to both pages below.
        JSONArray trades = new Trades().run(r -> new TradeApi().fetchMyTrades((Trades) r, "BTC", true, 20, 0)).list;
        MainActivity main = launch(MainActivity.class, null);
        for (Fragment page : new Fragment[] {new UnfinishedOrderFragment(), new UnfinishedOrderFragment2()}) {
            // commitNow makes the page's view exist before onList fills its list.
            main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
            ((RecordListCallback) page).onList(trades);
            assertEquals(1, ((RecyclerView) page.getView().findViewById(R.id.xRecyclerView)).getAdapter().getItemCount());
        }
    }

    @Test
    public void buyerTakesMarksPaidAndDisputes() throws Exception {
        // The trader publishes a buy ad and foxmaster takes it as seller, so the trader is the
        // buyer of this order.
        publish(true);
        TestServer.signIn(server, "foxmaster", "password1");
        String id = take("8", "600.00");
        TestServer.signIn(server, "trader", "secret123");

        OrderDetailBuyActivity buy = open(OrderDetailBuyActivity.class, id);
        // Before the buyer accepts, there is a single left button.
        assertEquals(View.GONE, buy.findViewById(R.id.tvBtnRight).getVisibility());
        assertEquals(buy.getString(R.string.immediatelyAfterSingle), text(buy, R.id.tvBtnLeft));
        buy.findViewById(R.id.tvBtnLeft).performClick();
        until(buy, buy.getString(R.string.TAKEN));
        assertEquals(View.VISIBLE, buy.findViewById(R.id.tvBtnRight).getVisibility());
        assertEquals(buy.getString(R.string.cancelOrder), text(buy, R.id.tvBtnRight));
        // Marking paid needs the confirm dialog too.
        buy.findViewById(R.id.tvBtnLeft).performClick();
        confirm();
        until(buy, buy.getString(R.string.PAID));

        // While the complaint wait still runs, the tap only shows a tip toast.
        buy.findViewById(R.id.tvBtnLeft).performClick();
        assertEquals(buy.getString(R.string.complaintTimeTip), ShadowToast.getTextOfLatestToast());
        // The screen keeps the loaded order in a private field. Setting its expireTime to 1 by
        // reflection makes the same tap file the dispute, and the status moves on.
        Field order = OrderDetailBuyActivity.class.getDeclaredField("order");
        order.setAccessible(true);
        ((Order) order.get(buy)).setExpireTime(1);
        buy.findViewById(R.id.tvBtnLeft).performClick();
        until(buy, buy.getString(R.string.PAID_BUYER_DISPUTED));
        assertEquals(buy.getString(R.string.complainting), text(buy, R.id.tvBtnLeft));
    }

    @Test
    public void tappingTheOrderNumberCopiesTheWholeNumber() throws Exception {
        OrderDetailBuyActivity buy = open(OrderDetailBuyActivity.class, take("1", "605.00"));
        ClipboardManager clip = (ClipboardManager) buy.getSystemService(Context.CLIPBOARD_SERVICE);
        buy.findViewById(R.id.tvOrderId).performClick();
        // The shown number carries the translationTip text. The clipboard must hold the number
        // with that text removed.
        assertEquals(text(buy, R.id.tvOrderId).replace(buy.getString(R.string.translationTip), ""), clip.getText().toString());
        OrderDetailSellActivity sell = open(OrderDetailSellActivity.class, take("2", "595.00"));
        sell.findViewById(R.id.tvOrderId).performClick();
        assertEquals(text(sell, R.id.tvOrderId).replace(sell.getString(R.string.translationTip), ""), clip.getText().toString());
    }

    @Test
    public void tappingAPaymentTabBeforeTheOrderArrivesDoesNotCrash() throws Exception {
        // Launched without waiting for the order, so both payment tabs are tapped before any order
        // data exists. The test passes if no exception is thrown.
        OrderDetailBuyActivity buy = launch(OrderDetailBuyActivity.class,
                new Intent().putExtra("id", take("1", "605.00")).putExtra("crypto_currency", "BTC"));
        buy.findViewById(R.id.llAlipay).performClick();
        buy.findViewById(R.id.llWeChat).performClick();
    }

    @Test
    public void buyerSeesABankCardSellersDetails() throws Exception {
        // Here the trader sells, and foxmaster, signed in from now on, takes the ad and looks at
        // the buyer's screen. It must show the trader's bank card.
        publish(false);
        TestServer.signIn(server, "foxmaster", "password1");
        OrderDetailBuyActivity buy = open(OrderDetailBuyActivity.class, take("8", "600.00"));
        assertEquals(buy.getString(R.string.name) + " Wang", text(buy, R.id.tvPay1));
        assertEquals(buy.getString(R.string.bankCardNumber) + " 6222000011112222", text(buy, R.id.tvPay3));
        assertTrue(buy.findViewById(R.id.tvPay2).isShown() && buy.findViewById(R.id.tvPay3).isShown());
    }

    @Test
    public void buyerPaysByAlipayThenCancels() throws Exception {
        OrderDetailBuyActivity buy = open(OrderDetailBuyActivity.class, take("1", "605.00"));
        until(buy, buy.getString(R.string.TAKEN));
        // Ad 1's seller details show Alipay under the name Li Ming.
        assertEquals(buy.getString(R.string.name) + " Li Ming", text(buy, R.id.tvPay1));
        // The QR image must have loaded before it can be saved.
        TestServer.idleUntil(() -> buy.qrLoaded);
        // Without the storage permission the save step behind llPayRight would not go through.
        shadowOf(buy.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        buy.findViewById(R.id.llPayRight).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvOk).performClick();
        ClipboardManager clip = (ClipboardManager) buy.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard gets the app name, a colon and the first 14 characters of the shown order
        // id.
        assertEquals(buy.getString(R.string.app_name) + ":" + text(buy, R.id.tvOrderId).substring(0, 14), clip.getText().toString());

        buy.findViewById(R.id.tvBtnRight).performClick();
        confirm();
        until(buy, buy.getString(R.string.TAKEN_BUYER_CANCELLED));
        // Once cancelled, the bottom buttons are hidden and paying is refused with the toast
        // checked below.
        assertEquals(View.GONE, buy.findViewById(R.id.llBottom).getVisibility());
        buy.findViewById(R.id.llPayRight).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvOk).performClick();
        assertEquals("订单已取消！请重新下单。", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Taps the release button, then in the dialog taps llSure, types the fund password and presses
     * OK. The root view of llSure is kept so the password field and OK are found in the same
     * dialog window.
     */
    private static void release(Activity sell, String password) {
        sell.findViewById(R.id.tvBtnLeft).performClick();
        View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.llSure).getRootView();
        dialog.findViewById(R.id.llSure).performClick();
        ((EditText) dialog.findViewById(R.id.etAssertPassword)).setText(password);
        dialog.findViewById(R.id.tvOk).performClick();
    }

    @Test
    public void sellerReleasesWithAWrongThenTheRightPassword() throws Exception {
        // On ad 2 foxmaster buys, so the trader is the seller. Foxmaster marks the order paid
        // before the trader signs back in.
        String id = take("2", "595.00");
        TestServer.signIn(server, "foxmaster", "password1");
        assertNull(new Code().run(r -> new OrderApi().markPaid((Code) r, id, "BTC")).error);
        TestServer.signIn(server, "trader", "secret123");

        OrderDetailSellActivity sell = open(OrderDetailSellActivity.class, id);
        until(sell, sell.getString(R.string.buyerPayed));
        // The seller's screen shows the name Wang from the card bound in start().
        assertEquals(sell.getString(R.string.name) + " Wang", text(sell, R.id.tvPay1));
        release(sell, "000000");
        // A wrong password only brings a toast, and the status must stay at buyerPayed.
        TestServer.idleUntil(() -> ShadowToast.shownToastCount() > 0);
        assertEquals(sell.getString(R.string.buyerPayed), text(sell, R.id.tvStatus));
        release(sell, "654321");
        until(sell, sell.getString(R.string.RELEASED));
    }
}
