/*
 * Lets the user put a fox up for sale at a typed price. A text watcher recomputes the amount to be
 * frozen (price × 5% + 1) and writes it into the hint together with the fox id. The OK button
 * closes the dialog and then calls submitPrice, which validates the text and sends it to
 * FoxApi.sellFox. Every message goes through the activity's show method, so setActivity and
 * setFoxId should both be called before the dialog is used.
 */
package com.norvonor.firefox.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norvonor.firefox.R;
import com.norvonor.firefox.api2.ActionCallback2;
import com.norvonor.firefox.api2.FoxApi;
import com.norvonor.firefox.util.Formatter;
import com.norvonor.firefox.game.FoxHomeDetailActivity;

import java.math.BigDecimal;

public class TipSellFoxDialog extends Dialog {

	private Context context;
	private TextView titleView;
	private TextView hintText;
	private EditText priceEdit;
	private TextView okButton;
	private TextView cancelButton;
	private View divider;

	private FoxHomeDetailActivity activity;

	/**
	 * Stays empty until setFoxId is called; it appears in the hint and is the id sent to sellFox.
	 */
	private String foxId = "";

	public TipSellFoxDialog(Context context) {
		super(context, R.style.dialog_style);
		initView(context);
	}

	public TipSellFoxDialog(Context context, int style) {
		super(context, style);
		initView(context);
	}

	public TipSellFoxDialog(Context context, boolean cancelable,
							DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		initView(context);
	}

	protected void initView(Context context) {

		this.context = context;

		this.setCancelable(false);
		this.setCanceledOnTouchOutside(false);

		setContentView(R.layout.view_tip_sell_dialog);

		divider = findViewById(R.id.view);
		hintText = (TextView) findViewById(R.id.tv5);

		titleView = (TextView) findViewById(R.id.tvTitle);

		okButton = (TextView) findViewById(R.id.tvOk);
		cancelButton = (TextView) findViewById(R.id.tvCancel);

		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The dialog closes before validation, so any rejection message appears through
				// the activity after the dialog has gone.
				dismiss();

				submitPrice();
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});

		priceEdit = (EditText) findViewById(R.id.etPrice);
		priceEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				String str = editable.toString();

				// Clearing the field leaves the last computed hint as it was.
				if (str.isEmpty()) {
					return;
				}

				try {
					BigDecimal bd1 = new BigDecimal(str);
					BigDecimal bd2 = new BigDecimal("0.05");
					// Frozen amount = price × 0.05 + 1, rounded down to 6 decimals. A price of 2
					// gives 1.100000, and a price of 0.333 gives 1.016650.
					BigDecimal bd3 = bd1.multiply(bd2).add(new BigDecimal(1)).setScale(6, BigDecimal.ROUND_FLOOR);

					hintText.setText("出售 #" + foxId + " 手续费1(OSC)+出售价*5%，全额投入奖池！\n如2币出售，手续费为1+2*5%=1.1。\n冻结余额 " + Formatter.formatAmount(bd3.toPlainString()) + " OSC，以实际成交价为准。");
				} catch (Exception e) {
					// Text that BigDecimal cannot parse is only logged; the hint keeps its
					// previous amount.
					e.printStackTrace();
				}
			}
		});

		onInitDone();
	}

	/**
	 * Needs activity to be set, because every outcome, including success, is reported through
	 * activity.show.
	 */
	private void submitPrice() {
		try {

			String val = priceEdit.getText().toString();

			if (val.isEmpty()) {
				activity.show("出售价不能为空");
				return;
			}

			BigDecimal bd = new BigDecimal(val);

			// intValue drops the fraction, so 0.99 is rejected while 1.5 passes the check.
			if (bd.intValue() < 1) {
				activity.show("出售价不能少于一个OSC");
				return;
			}

			FoxApi api = new FoxApi();

			// The raw text val is sent rather than the parsed bd, so the request carries the price
			// exactly as typed, for example "1.50".
			api.sellFox(new ActionCallback2() {
				@Override
				public void onError(String msg) {
					activity.show(msg);
				}

				@Override
				public void onSuccess(String creatureId) {
					dismiss();

					activity.show("成功");
				}
			}, foxId, val);

		} catch (Exception e) {
			// Reached when new BigDecimal rejects the text, such as an entry containing letters.
			activity.show("出售价输入有误");
			e.printStackTrace();
		}
	}

	public void setActivity(FoxHomeDetailActivity activity) {
		this.activity = activity;
	}

	private void onInitDone() {

	}

	@Override
	public void setTitle(CharSequence title) {
		titleView.setText(title);
	}

	public void setFoxId(String foxId) {
		this.foxId = foxId;

		// Starts the hint with a frozen amount of 0, which the text watcher replaces once a price
		// is typed.
		hintText.setText("出售 #" + foxId + " 手续费1(OSC)+出售价*5%，全额投入奖池！\n如2币出售，手续费为1+2*5%=1.1。\n冻结余额 0 OSC，以实际成交价为准。");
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

	public void showDivider() {
		divider.setVisibility(View.VISIBLE);
	}

	public EditText getPriceEdit() {
		return priceEdit;
	}
}
