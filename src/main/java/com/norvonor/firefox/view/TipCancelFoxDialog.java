/*
 * A non-cancelable tip dialog with a title, two content lines, confirm and cancel views and a
 * divider that can be shown. init binds the layout and makes cancel dismiss the dialog. Callers
 * fill the text and attach their own confirm action through getConfirmView.
 */
package com.norvonor.firefox.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.norvonor.firefox.R;
import com.norvonor.firefox.game.FoxHomeDetailActivity;

public class TipCancelFoxDialog extends Dialog {
	private TextView titleView;
	private TextView contentLine1;
	private TextView contentLine2;
	private TextView confirmView;
	private TextView cancelView;
	private View divider;
	private Context context;
	private FoxHomeDetailActivity detailActivity;

	public TipCancelFoxDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);

		init(context);
	}

	public TipCancelFoxDialog(Context context, int theme) {
		super(context, theme);

		init(context);
	}

	public TipCancelFoxDialog(Context context) {
		super(context, R.style.dialog_style);

		init(context);
	}

	protected void init(Context context) {
		this.context = context;

		setCancelable(false);
		this.setCanceledOnTouchOutside(false);

		this.setContentView(R.layout.view_tip_cancel_dialog);

		divider = findViewById(R.id.view);
		contentLine1 = (TextView) findViewById(R.id.tv4);
		contentLine2 = (TextView) findViewById(R.id.tv5);
		titleView = (TextView) findViewById(R.id.tvTitle);
		confirmView = (TextView) findViewById(R.id.tvOk);
		cancelView = (TextView) findViewById(R.id.tvCancel);

		// This is the only click handler set here; the confirm view has none until a caller adds
		// one.
		cancelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
	}

	public void setActivity(FoxHomeDetailActivity detailActivity) {
		this.detailActivity = detailActivity;
	}

	@Override
	public void setTitle(CharSequence title) {
		titleView.setText(title);
	}

	/**
	 * 设置两行的文本
	 */
	public void setContent(String text1 , String text2) {
		// Each line fills its own TextView: setContent("a", "b") puts "a" in tv4 and "b" in tv5.
		contentLine1.setText(text1);
		contentLine2.setText(text2);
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

	/**
	 * Nothing in this class hides the divider again.
	 */
	public void showDivider() {
		divider.setVisibility(View.VISIBLE);
	}
}
