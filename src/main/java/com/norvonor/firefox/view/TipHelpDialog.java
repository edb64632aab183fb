/*
 * Shows a dialog of support contacts (QQ, WeChat, email) read from a JSONObject, where tapping a
 * row copies that value to the clipboard. showContactInfo reveals only the rows whose keys are
 * present and attaches copy handlers to all three rows. Each handler dismisses the dialog, copies
 * the value, then reports through MainActivity.show. The mainActivity field is set only by the
 * MainActivity constructor, and the copy handlers need it for their confirmation message.
 */
package com.norvonor.firefox.view;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.norvonor.firefox.MainActivity;
import com.norvonor.firefox.OtcApplication;
import com.norvonor.firefox.R;

import org.json.JSONObject;

public class TipHelpDialog extends Dialog {

    private View rootView;
    private TextView titleView;
    private TextView qqView;
    private TextView wechatView;
    private TextView emailView;

    public TipHelpDialog(Context context, boolean cancelable,
                         OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initView(context);
    }

    public TipHelpDialog(Context context, int theme) {
        super(context, theme);
        initView(context);
    }

    /**
     * Stays null when one of the two Context constructors is used.
     */
    private MainActivity mainActivity;

    public TipHelpDialog(MainActivity mainActivity) {
        super(mainActivity, R.style.dialog_style);
        this.mainActivity = mainActivity;
        initView(mainActivity);
    }

    protected void initView(Context context){

        // Unlike the other tip dialogs here, back presses and outside touches close this one.
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(true);

        this.setContentView(R.layout.view_tip_help_dialog);

        this.rootView = this.findViewById(R.id.view);
        this.titleView = this.findViewById(R.id.tvTitle);
        this.qqView = this.findViewById(R.id.tv1);
        this.wechatView = this.findViewById(R.id.tv2);
        this.emailView = this.findViewById(R.id.tv3);
    }

    @Override
    public void setTitle(CharSequence title) {
        this.titleView.setText(title);
    }

    /**
     * A null info returns at once, leaving rows and listeners as they were. Calling it again
     * resets texts and replaces listeners, but a row shown by an earlier call is not hidden if its
     * key is now missing.
     */
    public void showContactInfo(final JSONObject info){
        if (info == null){
            return;
        }

        try{
            // has() guards each getString, so a missing key skips only that row instead of
            // throwing and skipping the rest; for example, {"qq":"123"} shows just the QQ row.
            if (info.has("qq")){
                final String tmp = info.getString("qq");
                this.qqView.setText("QQ : "+ tmp);
                this.qqView.setVisibility(View.VISIBLE);
            }
            if (info.has("wechat")){
                final String tmp = info.getString("wechat");
                this.wechatView.setText("微信 : "+ tmp);
                this.wechatView.setVisibility(View.VISIBLE);
            }
            if (info.has("email")){
                final String tmp = info.getString("email");
                this.emailView.setText("email : "+ tmp);
                this.emailView.setVisibility(View.VISIBLE);
            }



            // Handlers are attached even to rows left hidden. They read the value from info again
            // at click time, and a missing key throws a JSONException that is caught after the
            // dialog has already closed.
            this.qqView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing first means the dialog closes even if the copy or the message
                    // fails.
                    TipHelpDialog.this.dismiss();
                    try{
                        final ClipboardManager cmb = (ClipboardManager) OtcApplication.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
                        cmb.setText(info.getString("qq"));
                        mainActivity.show("qq "+mainActivity.getResources().getString(R.string.copySucceed));
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });

            this.wechatView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TipHelpDialog.this.dismiss();
                    try{
                        final ClipboardManager cmb = (ClipboardManager) OtcApplication.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
                        cmb.setText(info.getString("wechat"));
                        mainActivity.show("wechat "+mainActivity.getResources().getString(R.string.copySucceed));
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });

            this.emailView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TipHelpDialog.this.dismiss();
                    try{
                        final ClipboardManager cmb = (ClipboardManager) OtcApplication.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
                        cmb.setText(info.getString("email"));
                        mainActivity.show("email "+mainActivity.getResources().getString(R.string.copySucceed));
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }

    }

}
