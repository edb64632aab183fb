/*
 * Collects a URL, form fields, headers and optional file parts, then turns them into one OkHttp
 * POST and hands it to ApiClient.call with the caller's ResponseCallback. Fields and headers wait
 * in shared state until execute. execute sends a URL-encoded form when no file was added and a
 * multipart form otherwise. The other calls can chain in any order, but url must be set before
 * execute.
 */
package com.norvonor.firefox.api.builder;

import com.norvonor.firefox.api.ApiClient;
import com.norvonor.firefox.api.callback.ResponseCallback;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/** A POST request: a form body, or multipart once a file is added. Null values are skipped. */
public class RequestBuilder {

    private String url;
    /**
     * Insertion order is the order in which fields are sent. Putting a key again replaces its
     * value but keeps the key's first position.
     */
    private final Map<String, String> params = new LinkedHashMap<>();
    private final Request.Builder request = new Request.Builder();
    private MultipartBody.Builder multipart;

    public RequestBuilder url(String url) {
        this.url = url;
        return this;
    }

    public RequestBuilder addParam(String key, String value) {
        if (value != null) {
            params.put(key, value);
        }
        return this;
    }

    public RequestBuilder param(String key, String value) {
        return addParam(key, value);
    }

    public RequestBuilder addParams(String key, String value) {
        return addParam(key, value);
    }

    /**
     * Headers go straight onto the shared Request.Builder, which adds rather than replaces, so the
     * same name added twice is sent twice.
     */
    public RequestBuilder addHeader(String name, String value) {
        request.addHeader(name, value);
        return this;
    }

    /**
     * The first file switches the request to multipart. Each file part is typed as octet-stream,
     * and OkHttp reads the file only when the body is written, so the file must still exist then.
     */
    public RequestBuilder addFile(String name, String fileName, File file) {
        if (multipart == null) {
            multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
        }
        multipart.addFormDataPart(name, fileName,
                RequestBody.create(MediaType.get("application/octet-stream"), file));
        return this;
    }

    /**
     * Returns the same builder unchanged, so build() can sit in a chain before execute.
     */
    public RequestBuilder build() {
        return this;
    }

    public void execute(ResponseCallback callback) {
        RequestBody body;
        if (multipart != null) {
            // form fields first, then the files (an upload form wants the file last)
            MultipartBody.Builder all = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, String> e : params.entrySet()) {
                all.addFormDataPart(e.getKey(), e.getValue());
            }
            for (MultipartBody.Part part : multipart.build().parts()) {
                all.addPart(part);
            }
            body = all.build();
        } else {
            // With no file the body is a URL-encoded form. With no fields it is an empty form but
            // still a POST.
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> e : params.entrySet()) {
                form.add(e.getKey(), e.getValue());
            }
            body = form.build();
        }
        // The url goes through ApiClient.rewrite before OkHttp parses it. An invalid or null
        // result makes url() throw before any call is made.
        ApiClient.call(request.url(ApiClient.rewrite(url)).post(body), callback);
    }

    public void enqueue(ResponseCallback callback) {
        execute(callback);
    }
}
