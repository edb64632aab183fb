/*
 * Gives activities a short toast and at most one loading dialog: showLoading dismisses any open
 * dialog before showing a new one, and hideLoading dismisses it and clears the field, so a second
 * hideLoading does nothing.
 */
package com.norvonor.firefox;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.norvonor.firefox.view.LoadingDialog;

public class BaseActivity extends AppCompatActivity {

	private LoadingDialog loadingDialog;

	public void show(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	public void showLoading(Context context) {
		hideLoading();
		loadingDialog = new LoadingDialog(context);
		loadingDialog.show();
	}

	public void hideLoading() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}
}
