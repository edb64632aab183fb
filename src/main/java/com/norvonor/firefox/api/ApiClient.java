/*
 * Wraps one shared OkHttpClient with an in-memory cookie store, URL rewriting and a bearer token.
 * Requests built by RequestBuilder come in through call, which attaches the token and runs the
 * call on OkHttp's thread. There the callback's own parser reads the body, and the outcome is
 * posted to the main thread. openStream is the blocking path used for images. The cookie map is
 * shared by every call, guarded by locking on itself, and lasts only as long as the process.
 */
package com.norvonor.firefox.api;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.norvonor.firefox.account.AccountManager2;
import com.norvonor.firefox.api.builder.RequestBuilder;
import com.norvonor.firefox.api.callback.ResponseCallback;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The one HTTP client. Each entry point returns a fresh builder. URLs with a "/v1/" segment are sent to
 * the base URL (system property api.base.url, else ApiEndpoints.apiBaseUrl); the session token goes
 * only to the base URL's host and cookies only to hosts they match; callbacks run on the main thread.
 */
public class ApiClient {

    /**
     * Keyed by domain, path and name, so a cookie with the same three replaces the earlier one;
     * expired cookies stay in the map but are skipped when loading.
     */
    private static final Map<String, Cookie> cookies = new HashMap<>();

    /**
     * The connect and read timeouts both use ApiEndpoints.requestTimeoutMs.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(ApiEndpoints.requestTimeoutMs, TimeUnit.MILLISECONDS)
            .readTimeout(ApiEndpoints.requestTimeoutMs, TimeUnit.MILLISECONDS)
            .cookieJar(new CookieJar() {
                @Override
                public void saveFromResponse(HttpUrl url, List<Cookie> list) {
                    synchronized (cookies) {
                        for (Cookie cookie : list) {
                            cookies.put(cookie.domain() + ";" + cookie.path() + ";" + cookie.name(), cookie);
                        }
                    }
                }

                @Override
                public List<Cookie> loadForRequest(HttpUrl url) {
                    synchronized (cookies) {
                        List<Cookie> matching = new ArrayList<>();
                        long now = System.currentTimeMillis();
                        for (Cookie cookie : cookies.values()) {
                            if (cookie.expiresAt() > now && cookie.matches(url)) {
                                matching.add(cookie);
                            }
                        }
                        return matching;
                    }
                }
            })
            .build();

    /**
     * newRequest, getInstance and post differ only in name: each returns a new RequestBuilder.
     */
    public static RequestBuilder newRequest() {
        return new RequestBuilder();
    }

    public static RequestBuilder getInstance() {
        return new RequestBuilder();
    }

    public static RequestBuilder post() {
        return new RequestBuilder();
    }

    /** Replaces everything up to and including "/v1/" with the base URL. */
    public static String rewrite(String url) {
        // For example, a URL ending in /v1/orders/5 becomes the base URL followed by orders/5, so
        // the base must end in a slash; a URL without /v1/ is returned unchanged.
        int i = url.indexOf("/v1/");
        return i < 0 ? url : System.getProperty("api.base.url", ApiEndpoints.apiBaseUrl) + url.substring(i + 4);
    }

    /** A GET through the same client, token and cookies (Universal Image Loader's downloads). */
    public static InputStream openStream(String url) throws IOException {
        // Blocks the calling thread; on success the caller owns the stream, and closing it frees
        // the response.
        Response response = client.newCall(withToken(new Request.Builder().url(rewrite(url)))).execute();
        if (!response.isSuccessful()) {
            response.close();
            throw new IOException("request failed, response code is: " + response.code());
        }
        return response.body().byteStream();
    }

    public static void call(Request.Builder request, final ResponseCallback callback) {
        client.newCall(withToken(request)).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(callback, e, 0);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // The status is read first so that a failure can report it; a network failure
                // reports 0 instead.
                final int code = response.code();
                try {
                    // A non-2xx status becomes an exception, so it takes the same failure path as
                    // a parse error and carries the status.
                    if (!response.isSuccessful()) {
                        throw new IOException("request failed, response code is: " + code);
                    }
                    // Parsing runs on OkHttp's thread and must read everything it needs before
                    // finally closes the response.
                    final Object result = callback.parseNetworkResponse(response, code);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // A String result goes to the String overloads first and then to the
                            // Object ones, so a callback receives both.
                            if (result instanceof String) {
                                callback.onSuccess((String) result, code);
                                callback.onResponse((String) result, code);
                            }
                            callback.onSuccess(result, code);
                            callback.onResponse(result, code);
                        }
                    });
                } catch (Exception e) {
                    fail(callback, e, code);
                } finally {
                    response.close();
                }
            }
        });
    }

    private static Request withToken(Request.Builder request) {
        Request built = request.build();
        // Read again on each request, so a changed system property takes effect on the next call;
        // a base that does not parse means no token is sent.
        HttpUrl base = HttpUrl.parse(System.getProperty("api.base.url", ApiEndpoints.apiBaseUrl));
        String token = AccountManager2.getInstance().getAccessToken();
        // The token is sent only when one is stored and the host equals the base host exactly, so
        // a request to any other host gets no Authorization header.
        if (!TextUtils.isEmpty(token) && base != null && base.host().equals(built.url().host())) {
            return built.newBuilder().header("Authorization", "Bearer " + token).build();
        }
        return built;
    }

    private static void fail(final ResponseCallback callback, final Exception e, final int code) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Both failure hooks get the same exception and code, and the call argument is
                // always null.
                callback.onFailure(null, e, code);
                callback.onError(null, e, code);
            }
        });
    }
}
