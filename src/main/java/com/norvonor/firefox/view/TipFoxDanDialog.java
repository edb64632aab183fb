/*
 * Shows a dialog about feeding fox dan to one fox, with a title, a tip line, a text input and
 * confirm and cancel labels. Construction inflates the layout and looks up every view, so the
 * getters and setters work right after the constructor. showFoxDanInfo then fills the tip from the
 * account's current fox dan count. Only the cancel label gets a click handler here, so the caller
 * wires the confirm label and reads the input through the getters.
 */
package com.norvonor.firefox.view;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norvonor.firefox.R;
import com.norvonor.firefox.account.AccountManager2;
import com.norvonor.firefox.game.FoxHomeDetailActivity;
import com.norvonor.firefox.game.model.Creature;

public class TipFoxDanDialog extends Dialog {

	private Context context;
	private View rootView;
    private TextView titleView;
    private TextView confirmView;
    private TextView cancelView;
    private TextView tipView;
    private EditText priceInput;

    public TipFoxDanDialog(Context context, boolean cancelable,
                           OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initView(context);
    }

    public TipFoxDanDialog(Context context, int theme) {
        super(context, theme);
        initView(context);
    }

    private Creature foxDan;

    public TipFoxDanDialog(Context context) {
        super(context, R.style.dialog_style);
        initView(context);
    }

    private FoxHomeDetailActivity homeActivity;

    /**
     * Each constructor calls this after the Dialog super call. setContentView must run before any
     * findViewById, or every lookup returns null and later setText calls throw.
     */
    protected void initView(Context context){

        this.context = context;
        // Back presses and outside touches do not close the dialog, so the user can leave it only
        // through the cancel label or a handler the caller adds.
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);

        this.setContentView(R.layout.view_tip_fox_dan_dialog);

        this.rootView = this.findViewById(R.id.view);

        this.tipView = this.findViewById(R.id.tv5);
        this.titleView = this.findViewById(R.id.tvTitle);
        this.confirmView = this.findViewById(R.id.tvOk);
        this.cancelView = this.findViewById(R.id.tvCancel);
        this.cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TipFoxDanDialog.this.dismiss();
            }
        });
        this.priceInput = this.findViewById(R.id.etPrice);
        this.priceInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        initExtras();

    }

    public void setHomeActivity(FoxHomeDetailActivity homeActivity) {
        this.homeActivity = homeActivity;
    }

    private void initExtras(){

    }

    @Override
    public void setTitle(CharSequence title) {
        // Writes into the layout's own title label rather than the window title.
        this.titleView.setText(title);
    }

    /**
     * foxDan must be non-null. The balance is read from AccountManager2 on each call, so calling
     * again shows a fresh value. A fox with zero feedings today gets the one-line text. Any other
     * count adds a second line with the fox id and today's count; for example, id 12 with 3 fed
     * today adds a line naming #12 and 3.
     */
    public void showFoxDanInfo(Creature foxDan){
        this.foxDan = foxDan;
        if (foxDan.getFeedDanToday() == 0){
            this.tipView.setText("您的账户有 "+AccountManager2.getInstance().getFoxDanCount() + " 颗狐丹可以修炼，每只狐狸每天只能修炼8颗狐丹。");
        }else{
            this.tipView.setText("您的账户有 "+AccountManager2.getInstance().getFoxDanCount() + " 颗狐丹可以修炼，每只狐狸每天只能修炼8颗狐丹。\n #" + foxDan.getId()+" 今天已经修炼了"+foxDan.getFeedDanToday()+"颗。");
        }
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

    public void showRootView(){
        this.rootView.setVisibility(View.VISIBLE);
    }

    public EditText getPriceInput() {
        return priceInput;
    }
}
