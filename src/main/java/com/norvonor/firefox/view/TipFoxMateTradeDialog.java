/*
 * Shows a dialog offering a purchase paid from the account's OSC balance, with a content text, a
 * balance tab, and coloured confirm and cancel labels. The constructor builds the text once from
 * AccountManager2's balance. Tapping the balance tab rebuilds the text with a fresh balance, sets
 * the confirm label and sets tradeEnabled, which callers read through isTradeEnabled. The caller
 * attaches its own confirm handler through getConfirmView; the cancel label only dismisses.
 */
package com.norvonor.firefox.view;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.norvonor.firefox.OtcApplication;
import com.norvonor.firefox.R;
import com.norvonor.firefox.account.AccountManager2;

public class TipFoxMateTradeDialog extends Dialog {

    private View rootView;
    private TextView contentView;
    private TextView confirmView;
    private TextView cancelView;
    private TextView balanceTabView;

    /**
     * Starts true, and the balance tab handler sets it to true again.
     */
    private boolean tradeEnabled = true;

    public TipFoxMateTradeDialog(Context context, boolean cancelable,
                                 OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initView(context);
    }

    public TipFoxMateTradeDialog(Context context, int theme) {
        super(context, theme);
        initView(context);
    }

    public TipFoxMateTradeDialog(Context context) {
        super(context, R.style.dialog_style);
        initView(context);
    }

    protected void initView(Context context){

        // Back presses and outside touches do not close this dialog; the cancel label does.
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);

        this.setContentView(R.layout.view_tip_fox_mate_trade_dialog);

        this.rootView = this.findViewById(R.id.view);

        this.balanceTabView = this.findViewById(R.id.tvTabBalanceMateFox);

        this.contentView = this.findViewById(R.id.tvContent);
        this.confirmView = this.findViewById(R.id.tvOk);
        this.cancelView = this.findViewById(R.id.tvCancel);

        // Cancel is drawn orange-red and confirm aqua-green, both looked up through the
        // application instance's resources.
        this.cancelView.setTextColor(OtcApplication.getInstance().getResources().getColor(R.color.orange_red));
        this.confirmView.setTextColor(OtcApplication.getInstance().getResources().getColor(R.color.aqua_green));

        // The balance is read only once here, so the text keeps this value until the balance tab
        // is tapped.
        this.contentView.setText("通过火狐狸平台账户链克币购买造狐权，方便，快捷，不用手动转账。\n您当前账户链克币数量"+ AccountManager2.getInstance().getOscBalance()+" OSC");

        this.balanceTabView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tradeEnabled = true;
                TipFoxMateTradeDialog.this.contentView.setText("通过火狐狸平台账户链克币购买造狐权，方便，快捷，不用手动转账。\n您当前账户链克币数量"+ AccountManager2.getInstance().getOscBalance()+" OSC");
                // The confirm label's text is set only when the tab is tapped; until then it keeps
                // the text from the layout.
                confirmView.setText(OtcApplication.getInstance().getResources().getString(R.string.balanceMateFox));
            }
        });

        this.cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void setTitle(CharSequence title) {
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

    public void setContentText(String text){
        this.contentView.setText(text);
    }

    public TextView getCancelView() {
        return cancelView;
    }

    public TextView getConfirmView() {
        return confirmView;
    }

    public void showRootView(){
        this.rootView.setVisibility(View.VISIBLE);
    }

    public boolean isTradeEnabled() {
        return tradeEnabled;
    }
}
