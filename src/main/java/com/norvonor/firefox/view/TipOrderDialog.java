/*
 * Shows a confirmation dialog with a title, content, a password input, ok and cancel labels, and a
 * tappable row that works as a checkbox. The row's click handler flips the checked flag and swaps
 * the icon between the unchecked and checked drawables. When handling ok, callers read the flag
 * through isChecked and the password through getPasswordInput. No ok or cancel handler is set
 * here, so the caller must wire both.
 */
package com.norvonor.firefox.view;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvonor.firefox.OtcApplication;
import com.norvonor.firefox.R;

public class TipOrderDialog extends Dialog {

	private Context context;
	private View rootView;
    private TextView titleView;
    private TextView contentView;
    private TextView okView;
    private TextView cancelView;
    private EditText passwordInput;
    private TextView sureTextView;
    private LinearLayout sureLayout;
    private ImageView sureIconView;
    /**
     * Starts false whatever icon the layout shows. Each tap on the row inverts it, so after two
     * taps it is false again.
     */
    private boolean checked = false;

    public TipOrderDialog(Context context) {
        super(context, R.style.dialog_style);
        initView(context);
    }

    public TipOrderDialog(Context context, int theme) {
        super(context, theme);
        initView(context);
    }

    public TipOrderDialog(Context context, boolean cancelable,
                          OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initView(context);
    }

    protected void initView(Context context){

        this.context = context;
        // Back presses and outside touches do not close the dialog.
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);

        this.setContentView(R.layout.view_tip_order_dialog);

        this.rootView = this.findViewById(R.id.view);

        this.titleView = this.findViewById(R.id.tvTitle);
        this.contentView = this.findViewById(R.id.tvContent);
        this.okView = this.findViewById(R.id.tvOk);
        this.cancelView = this.findViewById(R.id.tvCancel);

        this.passwordInput = this.findViewById(R.id.etAssertPassword);

        this.sureTextView = this.findViewById(R.id.tvSure);
        this.sureIconView = this.findViewById(R.id.ivSure);
        this.sureLayout = this.findViewById(R.id.llSure);

        // The listener sits on the whole row layout, not just the icon, so tapping the label also
        // toggles the flag.
        this.sureLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checked){
                    checked = false;
                    // The drawable is set as the view's background, not its image source, and is
                    // loaded through the application's resources.
                    sureIconView.setBackgroundDrawable(OtcApplication.getInstance().getResources().getDrawable(R.mipmap.icon_check_n));
                }else{
                    checked = true;
                    sureIconView.setBackgroundDrawable(OtcApplication.getInstance().getResources().getDrawable(R.mipmap.icon_check_p));
                }
            }
        });

        initExtras();
    }

    private void initExtras(){

    }

    @Override
    public void setTitle(CharSequence title) {
        this.titleView.setText(title);
    }

    public void setContentHtml(String html){
        this.contentView.setText(Html.fromHtml(html));
    }

    public TextView getContentView() {
        return contentView;
    }

    public void setContentText(String text){
        this.contentView.setText(text);
    }

    public TextView getTitleView() {
        return titleView;
    }

    public TextView getCancelView() {
        return cancelView;
    }

    public TextView getOkView() {
        return okView;
    }

    public void showRootView(){
        this.rootView.setVisibility(View.VISIBLE);
    }

    public EditText getPasswordInput() {
        return passwordInput;
    }

    /**
     * Changes only the row's label and leaves the checked state alone.
     */
    public void setSureText(String text){
        this.sureTextView.setText(text);
    }

    public boolean isChecked() {
        return checked;
    }
}
