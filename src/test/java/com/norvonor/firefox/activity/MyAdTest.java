package com.norvonor.firefox.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.norvonor.firefox.OtcApplication;
import com.norvonor.firefox.R;
import com.norvonor.firefox.TestServer;
import com.norvonor.firefox.TestServer.Result;
import com.norvonor.firefox.api2.MarketApi;
import com.norvonor.firefox.api2.PublishCallback;
import com.norvonor.firefox.fragment.HomeMarketTest;
import com.norvonor.firefox.server.StandInServer;
import com.norvonor.firefox.trade.AssetSummary;
import com.norvonor.firefox.view.TipDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.math.BigDecimal;

/** My ads (both tabs) with their actions, and the ad editor. */
@RunWith(RobolectricTestRunner.class)
public class MyAdTest {
    private StandInServer server;

    @Before
    public void start() throws Exception {
        server = TestServer.start();
        TestServer.signIn(server, "foxmaster", "password1");
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Waits until the latest toast equals the resource text. A leftover toast with the same text
     * would satisfy it at once, so consecutive steps here expect different texts.
     */
    private void toast(int text) throws Exception {
        String expected = OtcApplication.getInstance().getString(text);
        TestServer.idleUntil(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void listsBothTabsAndUnpublishesRepublishesOpensAndDeletes() throws Exception {
        MyAdActivity a = Robolectric.buildActivity(MyAdActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        // Both fragment views contain an xRecyclerView id, so each list is looked up inside its
        // own fragment's view. Manager order decides which list is which.
        RecyclerView buys = (RecyclerView) a.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.xRecyclerView);
        RecyclerView sells = (RecyclerView) a.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.xRecyclerView);
        View row = HomeMarketTest.row(buys, 0);
        assertEquals(1, buys.getAdapter().getItemCount());
        // The first line holds price and currency, the second holds the min-max quantity and the
        // coin, taken from the seeded ad.
        assertEquals("59500 CNY\n0.001-1 BTC", ((TextView) row.findViewById(R.id.tvPriceAndLimit)).getText().toString());
        HomeMarketTest.row(sells, 0);
        assertEquals(1, sells.getAdapter().getItemCount());

        // The same tvOperate view is clicked twice: the first click must produce the take-down
        // toast and the second the re-publish toast.
        row.findViewById(R.id.tvOperate).performClick();
        toast(R.string.lowerFrameSucceed);
        row.findViewById(R.id.tvOperate).performClick();
        toast(R.string.hitShelvesSucceed);

        // A tap on the row itself starts AdEditActivity with the coin as the crypto_currency
        // extra.
        row.performClick();
        Intent edit = shadowOf(a).getNextStartedActivity();
        assertEquals(AdEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("BTC", edit.getStringExtra("crypto_currency"));

        // Whatever its id suggests, tvEdit here opens the TipDialog whose confirm button deletes
        // the ad.
        row.findViewById(R.id.tvEdit).performClick();
        ((TipDialog) ShadowDialog.getLatestDialog()).getConfirmView().performClick();
        toast(R.string.deleteSuccess);
        assertEquals(0, buys.getAdapter().getItemCount());
    }


    @Test
    public void returningAfterTheLastPageShowsEachAdOnce() throws Exception {
        // Because i % 2 alternates, the 40 ads give 20 on each side. Each one is unpublished
        // again, so the side limit never stops the next publish.
        for (int i = 0; i < 40; i++) {
            AssetSummary ad = new AssetSummary();
            ad.setCoinType("BTC");
            ad.setTradeCurrency("CNY");
            ad.setBuy(i % 2 == 0);
            ad.setAlipayOn(true);
            ad.setPrice(new BigDecimal("60000"));
            ad.setMinQty(new BigDecimal("0.01"));
            ad.setMaxQty(new BigDecimal("1"));
            ad.setLimitQty(new BigDecimal("1"));
            // onErrorCode is turned into "code N", so a numeric failure also shows up as a
            // non-null error.
            assertEquals(null, new Result().run(r -> new MarketApi().publishAd(new PublishCallback() {
                @Override public void onSuccess() { r.onSuccess(); }
                @Override public void onError(String error) { r.onError(error); }
                @Override public void onErrorCode(int code) { r.onError("code " + code); }
            }, ad)).error);
            // the stand-in allows 5 published ads a side: take each new one off again
            String id = new Result().run(r -> new MarketApi().adList(r, "BTC", ad.isBuy(), 1, 0, "CNY")).list.getJSONObject(0).getString("id");
            assertEquals(null, new Result().run(r -> new MarketApi().unpublishAd(r, "BTC", id)).error);
        }
        // Each side now has its 20 new ads plus the seeded one, which makes 21. With pages of 20,
        // the first load shows 20 and the load-more adds 1.
        ActivityController<MyAdActivity> c = Robolectric.buildActivity(MyAdActivity.class).setup();
        for (int tab = 0; tab < 2; tab++) {
            RecyclerView list = (RecyclerView) c.get().getSupportFragmentManager().getFragments().get(tab).getView().findViewById(R.id.xRecyclerView);
            TestServer.idleUntil(() -> list.getAdapter().getItemCount() == 20);
            // loadingListener is a private field of XRecyclerView; it is reached by reflection so
            // onLoadMore runs without any scrolling.
            ReflectionHelpers.<XRecyclerView.LoadingListener>getField(list, "loadingListener").onLoadMore();
            TestServer.idleUntil(() -> list.getAdapter().getItemCount() == 21);
        }
        c.pause().resume();
        for (int tab = 0; tab < 2; tab++) {
            RecyclerView list = (RecyclerView) c.get().getSupportFragmentManager().getFragments().get(tab).getView().findViewById(R.id.xRecyclerView);
            // The test waits until the count leaves 21, and then it must be exactly 20; a reload
            // that appended page one again would give 41.
            TestServer.idleUntil(() -> list.getAdapter().getItemCount() != 21);
            assertEquals(20, list.getAdapter().getItemCount());
        }
    }

    @Test
    public void adEditorFillsTheFormAndSaves() throws Exception {
        // The id "2" and the coin BTC select the ad that the editor loads.
        Intent intent = new Intent().putExtra("id", "2").putExtra("crypto_currency", "BTC");
        AdEditActivity a = Robolectric.buildActivity(AdEditActivity.class, intent).setup().get();
        EditText price = (EditText) a.findViewById(R.id.etPrice);
        TestServer.idleUntil(() -> price.length() > 0);
        assertEquals("59500", price.getText().toString());
        ((EditText) a.findViewById(R.id.etMinLimit)).setText("2");
        a.findViewById(R.id.btn).performClick();
        assertEquals(a.getString(R.string.minLimitOrMaxLimit), ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.etMinLimit)).setText("0.01");
        price.setText("59000");
        a.findViewById(R.id.btn).performClick();
        // A successful save finishes the activity; the read-back waits for that.
        TestServer.idleUntil(a::isFinishing);
        Result ad = new Result().run(r -> new MarketApi().fetchAd(r, "BTC", "2"));
        assertEquals("59000", ad.object.getString("price"));
        assertEquals("0.01", ad.object.getString("min_qty"));
    }
}
