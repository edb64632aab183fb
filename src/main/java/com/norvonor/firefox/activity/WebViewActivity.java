/*
 * Shows the terms page from the app's assets in the layout's WebView, under a TitleView bound to
 * this activity.
 */
package com.norvonor.firefox.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.webkit.WebView;

import com.norvonor.firefox.BaseActivity;
import com.norvonor.firefox.R;
import com.norvonor.firefox.view.TitleView;

/**
 * 服务条款: the terms page bundled in the app's assets.
 */
public class WebViewActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        TitleView titleView = (TitleView) findViewById(R.id.view_title);
        titleView.setBack(this);
        // The title comes from string resources, so it follows the device language.
        titleView.setTextCenter(getResources().getString(R.string.termsService));
        ((WebView) findViewById(R.id.webView)).loadUrl("file:///android_asset/terms.html");
    }
}
