package com.norvonor.firefox.api2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.norvonor.firefox.OtcApplication;
import com.norvonor.firefox.R;
import com.norvonor.firefox.TestServer;
import com.norvonor.firefox.TestServer.Result;
import com.norvonor.firefox.account.AccountManager2;
import com.norvonor.firefox.game.model.Creature;
import com.norvonor.firefox.server.StandInServer;
import com.norvonor.firefox.trade.WalletEntry;

import java.math.BigDecimal;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApiTest {
    private StandInServer server;
    /**
     * The assertions hold only if the api classes write the session into the object that
     * getInstance returns here.
     */
    private final AccountManager2 account = AccountManager2.getInstance();

    @Before
    public void start() throws Exception {
        server = TestServer.start();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void signUpThenSignInStoresTheSession() throws Exception {
        AccountApi api = new AccountApi();
        String captcha = TestServer.captcha(server, "signup");
        assertNull(new Result().run(r -> api.requestSignUpCode(r, "86", "13912345678", captcha)).error);
        String code = server.lastCode("13912345678");
        assertNull(new Result().run(r -> api.signUp(r, "86", "13912345678", "newfox", code, "secret123")).error);
        // Signing up alone does not log the user in; only the later signIn does.
        assertFalse(account.isLoggedIn());

        TestServer.signIn(server, "newfox", "secret123");
        assertTrue(account.isLoggedIn());
        assertEquals("newfox", account.getUsername());
        assertEquals("13912345678", account.getPhone());
        assertFalse(account.getAccessToken().isEmpty());
    }

    @Test
    public void unauthorizedClearsTheSession() throws Exception {
        // A made-up token together with a logged-in flag stands for an expired session that the
        // server rejects.
        account.setAccessToken("stale");
        account.setLoggedIn(true);
        Result r = new Result().run(c -> new WalletApi().getBalance(c));
        OtcApplication app = OtcApplication.getInstance();
        assertEquals(app.getString(R.string.reLogin), r.error);
        assertFalse(account.isLoggedIn());
        assertEquals("", account.getAccessToken());
        // The login screen is started from the application context, so it is read from the
        // application's shadow, not from an activity's.
        assertTrue(shadowOf(app).getNextStartedActivity().getComponent().getClassName().endsWith("LoginActivity"));
    }

    @Test
    public void errorCodeMapsToItsMessage() throws Exception {
        // "none" is sent as the captcha without loading one, so it cannot match, and the error
        // becomes the IMAGE_CODE_NOT_MATCH text.
        Result r = new Result().run(c -> new AccountApi().signIn(c, "foxmaster", "password1", "none"));
        assertEquals(OtcApplication.getInstance().getString(R.string.IMAGE_CODE_NOT_MATCH), r.error);
        assertFalse(account.isLoggedIn());
    }

    @Test
    public void pagedListsParseIntoModels() throws Exception {
        MarketApi market = new MarketApi();
        // Asks for a page of 10 from offset 0; parseMarketList then turns the raw array into
        // WalletEntry models.
        Result ads = new Result().run(c -> market.marketList(c, "BTC", false, 10, 0, "CNY"));
        List<WalletEntry> entries = market.parseMarketList(ads.list);
        assertFalse(entries.isEmpty());
        assertEquals("BTC", entries.get(0).getCoinType());
        assertEquals("foxmaster", entries.get(0).getName());

        FoxApi fox = new FoxApi();
        Result foxes = new Result().run(c -> fox.loadMarketList(c, "SELL_PROPERTY", "PRICE_DESC", "0", "10"));
        List<Creature> creatures = fox.parseFoxes(foxes.list);
        assertFalse(creatures.isEmpty());
        assertTrue(creatures.get(0).getId() > 0);
        assertFalse(creatures.get(0).getAppearance().isEmpty());
    }

    @Test
    public void baseUrlRoutesEveryHost() throws Exception {
        TestServer.signIn(server, "foxmaster", "password1");
        // one call to each of the five hosts that the api2 classes name
        assertNull(new Result().run(c -> new AppApi().getBanners(c)).error);
        assertNull(new Result().run(c -> new AccountSecurityApi().fetchUserProfile(c)).error);
        assertNull(new Result().run(c -> new RewardApi().getRewardSummary(c)).error);
        assertNull(new Result().run(c -> new WalletApi().getBalance(c)).error);
        assertNull(new Result().run(c -> new MarketApi().fetchPrice(c, "BTC", "CNY")).error);
        // compareTo ignores scale, so "100" and "100.00000000" both pass, where BigDecimal.equals
        // would fail on the second.
        assertEquals(0, new BigDecimal(account.getBtcBalance()).compareTo(new BigDecimal(100)));
    }
}
