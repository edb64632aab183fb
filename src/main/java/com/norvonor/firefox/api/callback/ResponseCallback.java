package com.norvonor.firefox.api.callback;

import com.norvonor.firefox.api.http.HttpResponse;

import okhttp3.Response;

/**
 * Every api2 class overrides one success hook and one failure hook, under one of the names below.
 * The client calls all names of a hook on the main thread; parse and parseNetworkResponse run on
 * the worker thread before them.
 */
public abstract class ResponseCallback {

    public Object parse(Response response, int id) throws Exception {
        return response.body().string();
    }

    public Object parseNetworkResponse(Response response, int id) throws Exception {
        return parse(response, id);
    }

    public void onSuccess(String response, int id) {
    }

    public void onResponse(String response, int id) {
    }

    public void onSuccess(Object response, int id) {
    }

    public void onResponse(Object response, int id) {
    }

    public void onFailure(HttpResponse response, Exception e, int id) {
    }

    public void onError(HttpResponse response, Exception e, int id) {
    }
}
