/*
 * Each api call is started with a Result as its callback, and the caller blocks until a callback
 * sets done. idleUntil does the waiting by alternating the paused main looper with short real
 * sleeps, so worker threads can finish while the test thread runs what they post. captcha, signIn
 * and signUp chain these steps in the order the screens use, and each step reads its one-time code
 * back from the server.
 */
package com.norvonor.firefox;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.norvonor.firefox.api.ApiClient;
import com.norvonor.firefox.api2.AccountApi;
import com.norvonor.firefox.api2.ActionCallback;
import com.norvonor.firefox.api2.ActionCallback2;
import com.norvonor.firefox.api2.BalanceCallback;
import com.norvonor.firefox.api2.PagedCallback;
import com.norvonor.firefox.api2.RecordListCallback;
import com.norvonor.firefox.api2.RestrictionCallback;
import com.norvonor.firefox.server.StandInServer;
import com.norvonor.firefox.trade.VerificationType;

import java.io.IOException;
import java.io.InputStream;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;

/** For tests: the stand-in server in-process, api.base.url set to it, and waits on the main looper. */
public final class TestServer {

    /**
     * The property is process-wide, so later requests reach whichever server was started last.
     */
    public static StandInServer start() throws IOException {
        StandInServer server = StandInServer.start(0);
        System.setProperty("api.base.url", server.baseUrl());
        return server;
    }

    /** Lets the worker threads run while the paused main looper runs what they posted. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // The 10 000 ms limit is measured in wall-clock time, not looper time. A condition that
        // never holds fails with "timed out" after fewer than 1000 rounds of idle plus a 10 ms
        // sleep.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            // idle runs only the tasks already due; it does not move the looper clock forward, so
            // delayed posts stay queued.
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Loads a captcha ("signin" or "signup") as the image loader does and answers its code. */
    public static String captcha(StandInServer server, String kind) throws IOException {
        // The body is read to its end and then dropped. Only the server's side effect matters: it
        // remembers the code it issued.
        try (InputStream in = ApiClient.openStream("https://api.exchange.example/v1/image/verify_code/" + kind)) {
            while (in.read() >= 0) {
            }
        }
        // Only the most recent code is answered, so a second captcha load before use replaces the
        // first.
        return server.lastCaptcha();
    }

    public static void signIn(StandInServer server, String account, String password) throws Exception {
        // The Result is the callback, so a request for a second verification step also fails this
        // assertion, as the error "pair <method>".
        assertNull(new Result().run(r -> new AccountApi().signIn(r, account, password, captcha(server, "signin"))).error);
    }

    /** Signs a new user up as the sign-up screen does (captcha, SMS code), then in. */
    public static void signUp(StandInServer server, String name, String mobile, String password) throws Exception {
        AccountApi api = new AccountApi();
        String captcha = captcha(server, "signup");
        // The captcha is loaded before the SMS request, and lastCode is read only after that
        // request returns, so these steps must run in this order.
        assertNull(new Result().run(r -> api.requestSignUpCode(r, "86", mobile, captcha)).error);
        assertNull(new Result().run(r -> api.signUp(r, "86", mobile, name, server.lastCode(mobile), password)).error);
        // The sign-in uses the user name, not the mobile number.
        signIn(server, name, password);
    }

    /**
     * Lets a lambda start one asynchronous call with the Result as its callback; checked
     * exceptions pass up through run.
     */
    public interface Call {
        void start(Result result) throws Exception;
    }

    /** Any api2 callback: remembers what came back. */
    public static class Result implements ActionCallback, ActionCallback2, BalanceCallback,
            RecordListCallback, PagedCallback, RestrictionCallback {
        /**
         * done is the only thing run waits on. The other fields stay null unless their own
         * callback fired.
         */
        public boolean done;
        public String error, text;
        public JSONArray list;
        public JSONObject object;

        /**
         * done is never reset, so a Result serves a single call; running it again would return at
         * once with the old answers.
         */
        public Result run(Call call) throws Exception {
            call.start(this);
            idleUntil(() -> done);
            return this;
        }

        @Override public void onSuccess() { done = true; }
        @Override public void onSuccess(String s) { text = s; done = true; }
        @Override public void onError(String error) { this.error = error; done = true; }
        /**
         * The reason is dropped; only the method is kept, inside the error text.
         */
        @Override public void onPair(VerificationType reason, VerificationType method) { error = "pair " + method; done = true; }
        @Override public void onList(JSONArray array) { list = array; done = true; }
        /**
         * The total count is ignored; only the array is kept.
         */
        @Override public void onList(JSONArray array, int total) { list = array; done = true; }
        @Override public void onResult(JSONObject result) { object = result; done = true; }
    }
}
