/*
 * Shows one of two bundled HTML guides from the app's assets in a WebView, chosen by the boolean
 * intent extra EXTRA_IS_WE_CHAT. The title text is switched together with the page.
 */
package com.norvonor.firefox.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.webkit.WebView;

import com.norvonor.firefox.BaseActivity;
import com.norvonor.firefox.R;
import com.norvonor.firefox.view.TitleView;

public class GuideActivity extends BaseActivity {

    public static final String EXTRA_IS_WE_CHAT = "is_we_chat";
    private boolean isWeChat = false;
    private WebView webView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        // A missing extra defaults to false, so callers must pass true to get wechat.html;
        // otherwise alipay.html is loaded.
        isWeChat = getIntent().getBooleanExtra(EXTRA_IS_WE_CHAT, false);
        webView = (WebView) findViewById(R.id.webView);
        loadGuide();
    }

    /**
     * Must run after setContentView and after webView is assigned, since it looks up the title
     * view and loads into webView.
     */
    private void loadGuide() {
        TitleView titleView = (TitleView) findViewById(R.id.view_title);
        titleView.setBack(this);
        if (isWeChat) {
            titleView.setTextCenter(getResources().getString(R.string.guideWeChat));
            webView.loadUrl("file:///android_asset/wechat.html");
        } else {
            titleView.setTextCenter(getResources().getString(R.string.guideAlipay));
            webView.loadUrl("file:///android_asset/alipay.html");
        }


    }
}
