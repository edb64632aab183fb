/*
 * A non-cancelable dialog with a title, a scrollable content text, confirm and cancel views and a
 * divider. init binds these views but sets no click handlers. Callers wire confirm and cancel
 * through the getters and fill the text with setContent or setHtmlContent.
 */
package com.norvonor.firefox.view;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.norvonor.firefox.R;

public class TipDialog extends Dialog  {
	private TextView titleView;
	private TextView contentView;
	private TextView confirmView;
	private TextView cancelView;
	private View divider;
	private Context context;

	public TipDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);

		init(context);
	}

	public TipDialog(Context context, int theme) {
		super(context, theme);

		init(context);
	}

	public TipDialog(Context context) {
		super(context, R.style.dialog_style);

		init(context);
	}

	protected void init(Context context) {
		this.context = context;

		setCancelable(false);
		this.setCanceledOnTouchOutside(false);

		this.setContentView(R.layout.view_tip_dialog);

		divider = findViewById(R.id.view);
		titleView = (TextView) findViewById(R.id.tvTitle);
		contentView = (TextView) findViewById(R.id.tvContent);
		// The content TextView scrolls by itself when its text is taller than the view.
		contentView.setMovementMethod(ScrollingMovementMethod.getInstance());
		confirmView = (TextView) findViewById(R.id.tvOk);
		cancelView = (TextView) findViewById(R.id.tvCancel);

		afterInit();
	}

	private void afterInit() {
	}

	@Override
	public void setTitle(CharSequence title) {
		titleView.setText(title);
	}

	public void setHtmlContent(String htmlSrc) {
		// Html.fromHtml turns the markup into styled text, so "<b>x</b>" shows a bold x;
		// setContent shows the same string literally.
		contentView.setText(Html.fromHtml(htmlSrc));
	}

	public TextView getContentView() {
		return contentView;
	}

	public void setContent(String text) {
		contentView.setText(text);
	}

	public TextView getTitleView() {
		return titleView;
	}

	public TextView getCancelView() {
		return cancelView;
	}

	public TextView getConfirmView() {
		return confirmView;
	}

	public void showDivider() {
		divider.setVisibility(View.VISIBLE);
	}
}
