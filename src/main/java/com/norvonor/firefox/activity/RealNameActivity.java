/*
 * Shows a static real-name page with a back button. Tapping the tip text copies a contact email
 * address to the clipboard and shows a confirmation through show.
 */
package com.norvonor.firefox.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.WebView;

import com.norvonor.firefox.BaseActivity;
import com.norvonor.firefox.R;
import com.norvonor.firefox.view.TitleView;

public class RealNameActivity extends BaseActivity {

    private WebView webView;
    private boolean tipShown = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_realname);
        bindCopyClick();
    }

    private void bindCopyClick() {
        TitleView titleView = (TitleView) findViewById(R.id.view_title);
        titleView.setBack(this);
		findViewById(R.id.tvTip1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ClipboardManager.setText places plain text on the system clipboard, replacing
				// what was there.
				ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				cmb.setText("contact@company.example");
				// The message is the localized copySucceed string followed by the copied address.
				show(getResources().getString(R.string.copySucceed) + " contact@company.example");
			}
		});
    }
}
