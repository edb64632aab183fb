/*
 * A reusable dialog built from one layout. Its parts are the title, message, input, custom views,
 * list, buttons and progress area, and each setter switches its part to visible before filling it.
 * Every constructor calls init, which makes the dialog non-cancelable and binds all parts, so
 * setters can be called any time after construction. Taps on the positive button and on list rows
 * reach the nested OnClickListener with the dialog, a which value and a null target.
 */
package com.norvonor.firefox.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norvonor.firefox.R;

import java.util.ArrayList;

public class CustomDialog extends Dialog {
	/**
	 * which is firstButtonId for the positive button and the row position for a list tap; this
	 * class passes null as target in both cases.
	 */
	public interface OnClickListener {
		public abstract void onDialogClick(CustomDialog dialog, int which, Object target);
	}

	private Context context;
	private TextView titleText;
	private TextView messageText;
	private EditText inputEdit;
	private TextView progressText;
	private Button button1;
	private Button button2;
	private Button button3;
	private LinearLayout customContainer;
	private ListView listView;
	private View titleView;
	private View buttonsView;
	private View progressView;
	private View contentView;
	/**
	 * Passed as which when the positive button is tapped.
	 */
	public final static int firstButtonId = R.id.custom_dialog_btn_1;

	public CustomDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);

		init(context);
	}

	public CustomDialog(Context context, int theme) {
		super(context, theme);

		init(context);
	}

	public CustomDialog(Context context) {
		super(context, R.style.dialog_style);

		init(context);
	}

	protected void init(Context context) {
		this.context = context;

		// Neither the back key nor a touch outside closes this dialog, so callers must dismiss it
		// themselves.
		setCancelable(false);
		this.setCanceledOnTouchOutside(false);

		this.setContentView(R.layout.view_custom_dialog);

		titleView = findViewById(R.id.custom_dialog_view_title);
		buttonsView = findViewById(R.id.custom_dialog_view_buttons);
		progressView = findViewById(R.id.custom_dialog_view_progress);
		customContainer = (LinearLayout) findViewById(R.id.custom_dialog_view_custom);
		contentView = findViewById(R.id.custom_dialog_view_content);
		listView = (ListView) findViewById(R.id.custom_dialog_view_listview);

		titleText = (TextView) findViewById(R.id.custom_dialog_txt_title);
		progressText = (TextView) findViewById(R.id.custom_dialog_txt_progress);
		messageText = (TextView) findViewById(R.id.custom_dialog_txt_message);
		inputEdit = (EditText) findViewById(R.id.custom_dialog_edit_input);
		button1 = (Button) findViewById(R.id.custom_dialog_btn_1);
		button2 = (Button) findViewById(R.id.custom_dialog_btn_2);
		button3 = (Button) findViewById(R.id.custom_dialog_btn_3);

		afterInit();
	}

	private void afterInit() {
	}

	@Override
	public void setTitle(CharSequence title) {
		titleView.setVisibility(View.VISIBLE);
		titleText.setText(title);
	}

	/**
	 * style is a background resource id, while color is a color value passed straight to
	 * setTextColor, not a resource id.
	 */
	public void setTitleWithStyle(CharSequence title, int style, int color) {
		titleView.setVisibility(View.VISIBLE);
		titleView.setBackgroundResource(style);
		titleText.setText(title);
		titleText.setTextColor(color);
	}

	public void setMessage(String message) {
		messageText.setVisibility(View.VISIBLE);
		messageText.setText(message);
	}

	/**
	 * Each call appends to the container and removes nothing, so calling it twice shows both
	 * views.
	 */
	public void setCustomView(View view) {
		customContainer.setVisibility(View.VISIBLE);
		customContainer.addView(view);
	}

	public void setCustomLayout(int layoutId) {
		// Inflating with a null root means the layout's own root layout parameters are not
		// applied; the container decides how the view is laid out.
		View view = LayoutInflater.from(this.context).inflate(layoutId, null);
		customContainer.setVisibility(View.VISIBLE);
		customContainer.addView(view);
	}

	public void setInputHint(String hint) {
		inputEdit.setVisibility(View.VISIBLE);
		inputEdit.setHint(hint);
	}

	public void setInputHintWithLines(String hint, int lines) {
		inputEdit.setVisibility(View.VISIBLE);
		inputEdit.setHint(hint);
		inputEdit.setMinLines(lines);
	}

	/**
	 * 返回输入框的内容
	 */
	public String getInputText() {
		// Leading and trailing spaces are removed, so "  abc " returns "abc".
		return inputEdit.getText().toString().trim();
	}

	/**
	 * Hides the content area and shows the progress area in its place; nothing in this class
	 * switches them back.
	 */
	public void showProgress(String message) {
		progressView.setVisibility(View.VISIBLE);
		contentView.setVisibility(View.GONE);
		progressText.setText(message);
	}

	public void setItems(ArrayList<String> assetAccounts, OnClickListener onClickListener) {
	}

	/**
	 * The adapter supplies the rows; each row tap reports its zero-based position as which.
	 */
	public void setListItems(ArrayList<Object> assetAccounts, ListAdapter adapter, final OnClickListener onClickListener) {
		listView.setVisibility(View.VISIBLE);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onClickListener.onDialogClick(CustomDialog.this, position, null);
			}
		});
	}

	public void setPositiveButton(String text, final OnClickListener onClickListener) {
		buttonsView.setVisibility(View.VISIBLE);
		button1.setVisibility(View.VISIBLE);
		button1.setText(text);
		button1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onClickListener.onDialogClick(CustomDialog.this, firstButtonId, null);
			}
		});
	}

	/**
	 * GONE rather than INVISIBLE, so the hidden button bar takes no space.
	 */
	public void showButtons(boolean visible) {
		if (visible)
			buttonsView.setVisibility(View.VISIBLE);
		else
			buttonsView.setVisibility(View.GONE);
	}
}
