/*
 * Stand-in for the push SDK's tag-service reply (the SDK is not served by any registry): the status
 * (a) and the remaining tag quota (b) read from the reply JSON, whose text toString gives back.
 */
package com.umeng.message.a.a.a;

import org.json.JSONObject;

public class a_3 {
    public String a;
    public int b;
    private final String json;

    public a_3(JSONObject reply) {
        a = reply.optString("status");
        b = reply.optInt("remain");
        json = reply.toString();
    }

    @Override
    public String toString() {
        return json;
    }
}
