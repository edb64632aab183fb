/*
 * Sends tag add, update, delete, reset and get requests as JSON to paths under f_2.c and turns
 * each reply into an a_3 or, for get, a list of tag strings. Every method calls b_2.a first,
 * retries once through b_2.b when the failure message mentions java.net.UnknownHostException and
 * com.taobao.accs.k.e.p(d) holds, and otherwise rethrows the failure wrapped in a new Exception.
 * Only a reply whose a field equals "ok" leads to calls on the e_2 instance got from the same
 * Context.
 */
package com.umeng.message.a.a.a;

import android.content.Context;
import android.text.TextUtils;

import com.umeng.message.e_2;
import com.umeng.message.f_2;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class a_2 implements com.umeng.message.a.b.a_2 {

    /**
     * Simple class name, used as the tag for the log calls through com.umeng.message.a.b_2.
     */
    private static final String c = a_2.class.getSimpleName();
    /**
     * Context passed to every b_2 request and to each e_2.a lookup.
     */
    private Context d;

    public a_2(Context context) {
        this.d = context;
    }

    @Override
    public a_3 a(JSONObject request, String... tags) throws Exception {
        JSONObject jsonObject;
        String path = f_2.c + "/add";
        try {
            jsonObject = b_2.a(d, request, path);
        } catch (Exception e) {
            // Only this case is retried; an exception thrown by the b_2.b retry is not caught here
            // and reaches the caller unwrapped.
            if (e != null && e.getMessage() != null && e.getMessage().contains("java.net.UnknownHostException")
                    && com.taobao.accs.k.e.p(d)) {
                com.umeng.message.a.b_2.a(c, "add tag UnknownHostException");
                // 域名解析失败时换一种方式重发请求
                jsonObject = b_2.b(d, request, path);
            } else {
                // The original becomes the cause, so the new Exception's message is the original's
                // toString.
                throw new Exception(e);
            }
        }
        a_3 tagResponse = new a_3(jsonObject);
        // TextUtils.equals is null-safe, so a reply with no a value counts as not ok and the store
        // is left alone, though the reply is still returned.
        if (TextUtils.equals(tagResponse.a, "ok")) {
            e_2.a(d).a(tags);
            e_2.a(d).e(tagResponse.b);
            e_2.a(d).e(tagResponse.toString());
        }
        return tagResponse;
    }

    @Override
    public a_3 b(JSONObject request, String... tags) throws Exception {
        JSONObject jsonObject;
        String path = f_2.c + "/update";
        try {
            jsonObject = b_2.a(d, request, path);
        } catch (Exception e) {
            if (e != null && e.getMessage() != null && e.getMessage().contains("java.net.UnknownHostException")
                    && com.taobao.accs.k.e.p(d)) {
                // 域名解析失败时换一种方式重发请求
                jsonObject = b_2.b(d, request, path);
            } else {
                throw new Exception(e);
            }
        }
        a_3 tagResponse = new a_3(jsonObject);
        if (TextUtils.equals(tagResponse.a, "ok")) {
            // Calls s(), as reset does on its own, before storing the sent tags and the reply's b
            // value.
            e_2.a(d).s();
            e_2.a(d).a(tags);
            e_2.a(d).e(tagResponse.b);
        }
        return tagResponse;
    }

    @Override
    public a_3 c(JSONObject request, String... tags) throws Exception {
        JSONObject jsonObject;

        String path = f_2.c + "/delete";
        try {
            jsonObject = b_2.a(d, request, path);
        } catch (Exception e) {
            if (e != null && e.getMessage() != null && e.getMessage().contains("java.net.UnknownHostException")
                    && com.taobao.accs.k.e.p(d)) {
                // 域名解析失败时换一种方式重发请求
                jsonObject = b_2.b(d, request, path);
            } else {
                throw new Exception(e);
            }
        }
        a_3 tagResponse = new a_3(jsonObject);
        if (TextUtils.equals(tagResponse.a, "ok")) {
            // Delete hands the tags to b rather than a, and the reply text to f rather than e.
            e_2.a(d).b(tags);
            e_2.a(d).e(tagResponse.b);
            e_2.a(d).f(tagResponse.toString());
        }
        return tagResponse;
    }

    @Override
    public a_3 a(JSONObject request) throws Exception {
        JSONObject jsonObject;
        String path = f_2.c + "/reset";
        try {
            jsonObject = b_2.a(d, request, path);
        } catch (Exception e) {
            if (e != null && e.getMessage() != null && e.getMessage().contains("java.net.UnknownHostException")
                    && com.taobao.accs.k.e.p(d)) {
                // 域名解析失败时换一种方式重发请求
                jsonObject = b_2.b(d, request, path);
            } else {
                throw new Exception(e);
            }
        }
        a_3 tagResponse = new a_3(jsonObject);
        if (TextUtils.equals(tagResponse.a, "ok")) {
            e_2.a(d).s();
        }
        return tagResponse;
    }

    @Override
    public List<String> b(JSONObject request) throws Exception {
        JSONObject jsonObject;

        String path = f_2.c + "/get";
        try {
            jsonObject = b_2.a(d, request, path);
        } catch (Exception e) {
            if (e != null && e.getMessage() != null && e.getMessage().contains("java.net.UnknownHostException")
                    && com.taobao.accs.k.e.p(d)) {
                // 域名解析失败时换一种方式重发请求
                jsonObject = b_2.b(d, request, path);
            } else {
                throw new Exception(e);
            }
        }
        a_3 tagResponse = new a_3(jsonObject);
        // Stays null whenever the reply is not ok, so callers must handle a null list.
        List<String> tags = null;
        if (TextUtils.equals(tagResponse.a, "ok")) {
            // getString throws JSONException when the key is absent, so an ok reply without tags
            // ends in an exception rather than a null return.
            if (jsonObject.getString("tags") != null) {
                com.umeng.message.a.b_2.c(c, jsonObject.getString("tags"));
                e_2.a(d).g(tagResponse.toString());

                String t = jsonObject.getString("tags");
                // Splits on commas without trimming, so "a, b" gives "a" and " b", and an empty
                // string gives one empty entry; Arrays.asList returns a fixed-size list.
                tags = Arrays.asList(t.split(","));
            }
        }
        return tags;
    }
}
