/*
 * Shows a dialog with a title, a hint, an input field, an OK view and a cancel view, using the
 * trade-password layout. The class wires only the cancel view, which dismisses the dialog. Callers
 * attach their own listener through getOkButton, read the input through getPriceEdit, and set the
 * texts with setTitle and setHintText.
 */
package com.norvonor.firefox.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norvonor.firefox.R;

public class TipTradeOrderDialog extends Dialog {

	private Context context;
	private TextView titleView;
	private TextView hintText;
	private EditText priceEdit;
	private TextView okButton;
	private TextView cancelButton;
	private View divider;

	public TipTradeOrderDialog(Context context) {
		super(context, R.style.dialog_style);
		initView(context);
	}

	public TipTradeOrderDialog(Context context, int style) {
		super(context, style);
		initView(context);
	}

	public TipTradeOrderDialog(Context context, boolean cancelable,
							DialogInterface.OnCancelListener cancelListener) {
		// initView runs after the superclass constructor and sets the dialog to non-cancelable.
		super(context, cancelable, cancelListener);
		initView(context);
		// Applied after initView so that the caller's flag overrides the false that initView set;
		// canceling by touching outside stays off.
		this.setCancelable(cancelable);
	}

	protected void initView(Context context) {

		this.context = context;

		// The first two constructors keep these settings, so only the cancel view can close those
		// dialogs.
		this.setCancelable(false);
		this.setCanceledOnTouchOutside(false);

		setContentView(R.layout.view_tip_trade_password_dialog);

		divider = findViewById(R.id.view);
		hintText = (TextView) findViewById(R.id.tv5);

		titleView = (TextView) findViewById(R.id.tvTitle);

		okButton = (TextView) findViewById(R.id.tvOk);
		cancelButton = (TextView) findViewById(R.id.tvCancel);

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});

		priceEdit = (EditText) findViewById(R.id.etPrice);

		onInitDone();
	}

	private void onInitDone() {

	}

	/**
	 * Writes to the layout's own title view rather than to the window title.
	 */
	@Override
	public void setTitle(CharSequence title) {
		titleView.setText(title);
	}

	public void setHintText(String text) {
		hintText.setText(text);
	}


	public TextView getTitleView() {
		return titleView;
	}

	public TextView getCancelButton() {
		return cancelButton;
	}

	public TextView getOkButton() {
		return okButton;
	}

	/**
	 * The divider is shown only when this is called; the layout decides its visibility before
	 * that.
	 */
	public void showDivider() {
		divider.setVisibility(View.VISIBLE);
	}

	public EditText getPriceEdit() {
		return priceEdit;
	}
}
