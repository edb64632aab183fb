package com.norvonor.firefox;

import android.os.Bundle;
import android.webkit.WebView;

/** Shows the page given in the extra "request_url" (a banner's link). */
public class WebActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("request_url"));
    }
}
