/*
 * Shows a dialog with a title, content text, tip text, an image view and ok and cancel labels,
 * which the caller fills and wires. Construction only inflates the layout and looks up the views.
 * No click handlers are set, and back presses and outside touches do not close it, so the caller
 * must attach handlers through getOkView and getCancelView.
 */
package com.norvonor.firefox.view;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvonor.firefox.R;

public class TipImageDialog extends Dialog {

	private Context context;
	private View rootView;
    private TextView titleView;
    private TextView contentView;
    private TextView okView;
    private TextView cancelView;
    private ImageView qrView;
    private TextView tipView;

    public TipImageDialog(Context context, boolean cancelable,
                          OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initView(context);
    }

    public TipImageDialog(Context context, int theme) {
        super(context, theme);
        initView(context);
    }

    public TipImageDialog(Context context) {
        super(context, R.style.dialog_style);
        initView(context);
    }

    /**
     * setContentView must come before the lookups; otherwise every findViewById returns null.
     */
    protected void initView(Context context){

        this.context = context;
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);

        this.setContentView(R.layout.view_tip_image_dialog);

        this.rootView = this.findViewById(R.id.view);

        this.tipView = this.findViewById(R.id.tvTip);

        this.titleView = this.findViewById(R.id.tvTitle);
        this.contentView = this.findViewById(R.id.tvContent);
        this.okView = this.findViewById(R.id.tvOk);
        this.cancelView = this.findViewById(R.id.tvCancel);
        this.qrView = this.findViewById(R.id.ivQr);

        initExtras();
    }

    private void initExtras(){

    }

    @Override
    public void setTitle(CharSequence title) {
        this.titleView.setText(title);
    }

    /**
     * Html.fromHtml renders tags as styled text, while setContentText shows its string as it is,
     * tags included.
     */
    public void setContentHtml(String html){
        this.contentView.setText(Html.fromHtml(html));
    }

    public TextView getContentView() {
        return contentView;
    }

    public TextView getTipView() {
        return tipView;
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

    /**
     * Exposes the image view so the caller can load an image into it; nothing here sets one.
     */
    public ImageView getQrView() {
        return qrView;
    }
}
