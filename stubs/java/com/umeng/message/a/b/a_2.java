/*
 * Stand-in for the push SDK's tag-manager interface (the SDK is not served by any registry): the
 * five calls that com.umeng.message.a.a.a.a_2 implements (add, update, delete, reset, get tags).
 */
package com.umeng.message.a.b;

import com.umeng.message.a.a.a.a_3;

import java.util.List;

import org.json.JSONObject;

public interface a_2 {
    a_3 a(JSONObject request, String... tags) throws Exception;

    a_3 b(JSONObject request, String... tags) throws Exception;

    a_3 c(JSONObject request, String... tags) throws Exception;

    a_3 a(JSONObject request) throws Exception;

    List<String> b(JSONObject request) throws Exception;
}
