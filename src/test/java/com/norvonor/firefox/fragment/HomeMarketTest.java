package com.norvonor.firefox.fragment;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norvonor.firefox.MainActivity;
import com.norvonor.firefox.R;
import com.norvonor.firefox.TestServer;
import com.norvonor.firefox.TestServer.Result;
import com.norvonor.firefox.WebActivity;
import com.norvonor.firefox.activity.OrderDetailBuyActivity;
import com.norvonor.firefox.activity.OrderDetailSellActivity;
import com.norvonor.firefox.api2.AccountBindingApi;
import com.norvonor.firefox.api2.AccountSecurityApi;
import com.norvonor.firefox.api2.MarketApi;
import com.norvonor.firefox.login.LoginActivity;
import com.norvonor.firefox.server.StandInServer;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The launcher and its market: tabs, banner, menu, the buy, sell and publish pages. */
@RunWith(RobolectricTestRunner.class)
public class HomeMarketTest {
    private StandInServer server;
    /**
     * main is set by home(); started() and shownTab read it, so home must run first.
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

    /** A second user who trades with the seeded one: payment password, bank card and 5 BTC. */
    private void signInTrader() throws Exception {
        // signUp already signs the new user in, so the password and card calls below run as that
        // user; their results are not checked.
        TestServer.signUp(server, "trader", "13900000002", "secret123");
        new Result().run(r -> new AccountSecurityApi().setPaymentPassword(r, "654321"));
        new Result().run(r -> new AccountBindingApi().bindBankcard(r, "Wang", "Haidian", "6222000011112222", "654321", "ICBC"));
        server.credit("trader", "BTC", 5);
        TestServer.signIn(server, "trader", "secret123");
    }

    private MainActivity home() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Discarding this intent lets started() see only the activities that the test itself
        // triggers.
        shadowOf(main).getNextStartedActivity(); // the permission request at start
        shadowOf(getMainLooper()).idle();
        return main;
    }

    /** Lays the list out and answers row i once the list has rows. */
    public static View row(RecyclerView list, int i) throws Exception {
        TestServer.idleUntil(() -> list.getAdapter().getItemCount() > i);
        // Without an explicit measure and layout the RecyclerView has no child views.
        // findViewByPosition also answers null for rows outside the 2000 px height.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 2000);
        return list.getLayoutManager().findViewByPosition(i);
    }

    private Intent started() throws Exception {
        TestServer.idleUntil(() -> {
            // idleFor moves the looper clock forward, so delayed posts also run; idleUntil's plain
            // idle would not reach them.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            return shadowOf(main).peekNextStartedActivity() != null;
        });
        return shadowOf(main).getNextStartedActivity();
    }

    private void type(View row, int id, String text) {
        ((EditText) row.findViewById(id)).setText(text);
    }

    @Test
    public void startsWithFourTabsAndTheRewardRowOpensShare() throws Exception {
        TestServer.signIn(server, "foxmaster", "password1");
        home();
        FragmentTabHost tabs = (FragmentTabHost) main.findViewById(R.id.main_tab);
        assertTrue(shownTab(tabs) instanceof HomeFragment);
        tabs.setCurrentTab(3);
        assertTrue(shownTab(tabs) instanceof MineFragment);
        tabs.setCurrentTab(0);
        shownTab(tabs);
        main.findViewById(R.id.llLocation).performClick();
        ListView menu = (ListView) shadowOf(main.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.lv_toptitle_menu);
        // The view is null, and position and id are both 2; the third menu entry must switch the
        // tab host to ShareFragment.
        menu.performItemClick(null, 2, 2);
        assertTrue(shownTab(tabs) instanceof ShareFragment);
    }

    private Fragment shownTab(FragmentTabHost tabs) {
        // Idling first commits any pending tab change before the fragment is looked up by the
        // current tag.
        shadowOf(getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentByTag(tabs.getCurrentTabTag());
    }

    @Test
    public void bannerLinkOpensTheWebPage() throws Exception {
        home();
        View banner = main.findViewById(R.id.rollPagerView);
        TestServer.idleUntil(() -> {
            // measure(0, 0) passes UNSPECIFIED specs with size 0. The layout then gives the pager
            // real bounds so it adds more than one child.
            main.getWindow().getDecorView().measure(0, 0);
            main.getWindow().getDecorView().layout(0, 0, 1080, 2000);
            return ((android.view.ViewGroup) banner).getChildCount() > 1;
        });
        ((android.view.ViewGroup) banner).getChildAt(1).performClick();
        Intent intent = started();
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getStringExtra("request_url").endsWith("files/banner/2.png"));
    }

    @Test
    public void buyListShowsSellAdsAndTakesOne() throws Exception {
        signInTrader();
        home();
        View row = row((RecyclerView) main.findViewById(R.id.buyList), 0);
        assertEquals("foxmaster", ((TextView) row.findViewById(R.id.tvUsername)).getText().toString());
        row.findViewById(R.id.tvTradeBtn).performClick();
        // The trade panel shows the ad's price of 60500 once tvTradeBtn is tapped.
        assertEquals("60500", ((TextView) row.findViewById(R.id.tvTradePrice)).getText().toString()); // the open panel
        type(row, R.id.etQty, "0.01");
        // Both lists use the btnSell id; on this list it leads to the buy order screen.
        row.findViewById(R.id.btnSell).performClick();
        Intent intent = started();
        assertEquals(OrderDetailBuyActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("BTC", intent.getStringExtra("crypto_currency"));
    }

    @Test
    public void takingAnAdLoggedOutOpensSignIn() throws Exception {
        home();
        View row = row((RecyclerView) main.findViewById(R.id.buyList), 0);
        row.findViewById(R.id.tvTradeBtn).performClick();
        // No quantity is typed, yet the tap still opens sign-in, so the logged-out case is handled
        // before any form check.
        row.findViewById(R.id.btnSell).performClick();
        assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void sellTabLoadsBuyAdsAndTakesOne() throws Exception {
        signInTrader();
        home();
        ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(1).select();
        View row = row((RecyclerView) main.findViewById(R.id.sellList), 0);
        View trade = row.findViewById(R.id.tvTradeBtn);
        trade.performClick();
        trade.performClick();
        trade.performClick();
        type(row, R.id.etQty, "0.01");
        // The amount is the quantity times the ad price with two decimals: 0.01 × 59500 = 595.00.
        assertEquals("595.00", ((EditText) row.findViewById(R.id.etAmount)).getText().toString());
        row.findViewById(R.id.btnSell).performClick();
        Intent intent = started();
        assertEquals(OrderDetailSellActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("BTC", intent.getStringExtra("crypto_currency"));
    }

    @Test
    public void sellTabListsTheAdOfAOneLetterTrader() throws Exception {
        TestServer.signUp(server, "z", "13900000003", "secret123");
        new Result().run(r -> new AccountSecurityApi().setPaymentPassword(r, "654321"));
        new Result().run(r -> new AccountBindingApi().bindBankcard(r, "Zhao", "Haidian", "6222000011113333", "654321", "ICBC"));
        server.credit("z", "BTC", 1);
        String[] answer = new String[1];
        // A raw request publishes a buy ad as user "z". Only onSuccess is handled, so a failed
        // publish leaves answer null and the wait below times out after 10 s.
        com.norvonor.firefox.api.ApiClient.newRequest().url("https://api.exchange.example/v1/market/publish")
                .addParam("crypto_currency", "BTC").addParam("is_buy", "true").addParam("bankcard_on", "true")
                .addParam("min_qty", "0.01").addParam("max_qty", "0.1").addParam("price", "59000")
                .build().execute(new com.norvonor.firefox.api.callback.ResponseCallback() {
                    @Override
                    public void onSuccess(String response, int id) {
                        answer[0] = response;
                    }
                });
        TestServer.idleUntil(() -> answer[0] != null);
        signInTrader();
        home();
        ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(1).select();
        RecyclerView list = (RecyclerView) main.findViewById(R.id.sellList);
        // Waits for at least two rows: the seeded ad and z's ad.
        row(list, 1);
        String heads = "";
        for (int i = 0; i < 2; i++) {
            // Rows 0 and 1 are both read because the test does not fix their order. The head for
            // user "z" must contain an upper-case "Z".
            heads += ((TextView) list.getLayoutManager().findViewByPosition(i).findViewById(R.id.tvHead)).getText();
        }
        assertTrue(heads, heads.contains("Z"));
    }

    @Test
    public void publishChecksTheFormThenPublishes() throws Exception {
        TestServer.signIn(server, "foxmaster", "password1");
        home();
        ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(2).select();
        shadowOf(getMainLooper()).idle();
        TextView balance = (TextView) main.findViewById(R.id.tvCurrencyTip);
        // Waits for the balance tip so that the page's first load has finished before the form is
        // touched.
        TestServer.idleUntil(() -> balance.length() > 0);
        View form = (View) main.findViewById(R.id.btn).getParent(); // the form, not the buy list's rows
        // With the form empty, the first check fires and the toast asks for a price.
        form.findViewById(R.id.btn).performClick();
        assertEquals(main.getString(R.string.enter_the_price_you_want_to_sell), ShadowToast.getTextOfLatestToast());
        form.findViewById(R.id.llHandler).performClick();
        form.findViewById(R.id.llAliPay).performClick(); // Alipay off, the bound bank card stays on
        type(form, R.id.etPrice, "012");
        assertEquals("12", ((EditText) form.findViewById(R.id.etPrice)).getText().toString()); // a leading zero goes, the digits stay
        for (String price : new String[] {"61000", "60000"}) { // the second publish takes the form as the first left it
            type(form, R.id.etPrice, price);
            type(form, R.id.etMinLimit, "0.01");
            type(form, R.id.etMaxLimit, "0.1");
            type(form, R.id.etLimitQty, "0.5");
            // Resetting makes the wait see a new success toast, not the identical one left by the
            // previous publish.
            ShadowToast.reset();
            form.findViewById(R.id.btn).performClick();
            TestServer.idleUntil(() -> main.getString(R.string.adPublishSucceed).equals(ShadowToast.getTextOfLatestToast()));
        }
        // The result reads like "60000 <auto> <alipay> <bank>": each word is whether that icon
        // shows its selected resource. It must equal the stored ad's price and is_auto_taken,
        // alipay_on and bankcard_on values.
        String shown = "60000";
        for (int[] tick : new int[][] {{R.id.ivAutomaticReceipt, R.mipmap.icon_select_p},
                {R.id.ivAlipay, R.mipmap.icon_pay_check_p}, {R.id.ivBank, R.mipmap.icon_pay_check_p}}) {
            shown += " " + (shadowOf(form.findViewById(tick[0]).getBackground()).getCreatedFromResId() == tick[1]);
        }
        // The first entry's id is taken, and the test expects it to be the ad just published at
        // 60000.
        Result ads = new Result().run(r -> new MarketApi().adList(r, "BTC", false, 20, 0, "CNY"));
        String id = ads.list.getJSONObject(0).getString("id");
        Result ad = new Result().run(r -> new MarketApi().fetchAd(r, "BTC", id));
        assertEquals(shown, ad.object.getString("price") + " " + ad.object.getBoolean("is_auto_taken")
                + " " + ad.object.getBoolean("alipay_on") + " " + ad.object.getBoolean("bankcard_on"));
    }
}
