/*
 * Collects a generation value and a fox dan count, checks them against the account's fox dan
 * balance, then lets the user pick one of their foxes and submits the hide through FoxApi.betHide.
 * The flow runs from the commit button to submitHide, then requestFoxList, then a
 * TipSelectFoxsDialog whose chosen fox goes to hideFox. setGameInfo must be called before commit.
 * Messages, the loading indicator and the selection dialog all go through gameActivity, and
 * hideFox reads the hide id from the stored Raid.
 */
package com.norvonor.firefox.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norvonor.firefox.R;
import com.norvonor.firefox.account.AccountManager2;
import com.norvonor.firefox.api2.ActionCallback;
import com.norvonor.firefox.api2.ChainValueCallback;
import com.norvonor.firefox.api2.FoxApi;
import com.norvonor.firefox.api2.RecordListCallback;
import com.norvonor.firefox.game.GameActivity;
import com.norvonor.firefox.game.adapter.FoxSelectAdapter;
import com.norvonor.firefox.game.model.Creature;
import com.norvonor.firefox.game.model.Raid;

import org.json.JSONArray;

public class TipHideDialog extends Dialog {

	private Context context;
	private View rootView;
    private TextView titleView;
    private EditText generationInput;
    private EditText danCountInput;
    private GameActivity gameActivity;
    /**
     * One FoxApi instance serves both the fox list load and the hide submit, and its parseFoxes
     * turns the loaded records into the adapter's items.
     */
    FoxApi foxService = new FoxApi();

    /**
     * The Raid passed to setGameInfo; only its hide id is used, in hideFox.
     */
    private Raid foxInfo;

    public TipHideDialog(Context context) {
        super(context, R.style.dialog_style);
        initView(context);
    }

    public TipHideDialog(Context context, int theme) {
        super(context, theme);
        initView(context);
    }

    public TipHideDialog(Context context, boolean cancelable,
                         OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initView(context);
    }

    protected void initView(Context context){

        this.context = context;
        // Back presses and outside touches do not close the dialog; the cancel label or a
        // successful hide does.
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);

        this.setContentView(R.layout.view_hide_tade_dialog);

        this.rootView = this.findViewById(R.id.view);

        this.titleView = this.findViewById(R.id.tvTitle);

        this.generationInput = this.findViewById(R.id.etFoxGeneration);
        this.danCountInput = this.findViewById(R.id.etFoxDanCount);

        this.findViewById(R.id.btnCommit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitHide();
            }
        });

        this.findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        initExtras();
    }

    public void setGameInfo(GameActivity activity,Raid foxInfo){
        this.foxInfo = foxInfo;
        this.gameActivity = activity;
    }

    /**
     * Checks run in order and stop at the first failure with a message: zero balance, then empty
     * count, then a count with a leading zero (so "0" and "05" fail), then a count that is not an
     * int, then a count above the balance.
     */
    private void submitHide(){
        // The balance comes from AccountManager2 as a string and is parsed to an int. A value
        // below 1 stops here, before the input is examined.
        String tmpStr = AccountManager2.getInstance().getFoxDanCount();
        final int foxDanCount = Integer.valueOf(tmpStr);
        if (foxDanCount < 1){
            gameActivity.show(gameActivity.getResources().getString(R.string.pleaseInputFoxHideTip));
            return;
        }

        final String tmp = this.danCountInput.getText().toString();
        if (tmp.isEmpty()){
            this.gameActivity.show(this.gameActivity.getResources().getString(R.string.pleaseInputFoxNumber));
            return;
        }
        if (tmp.startsWith("0")){
            this.gameActivity.show(this.gameActivity.getResources().getString(R.string.pleaseInputFoxNumber));
            return;
        }
        // For example, input "9" with a balance of 8 is rejected. A value that does not fit an int
        // is rejected as an invalid count.
        int inputCount;
        try {
            inputCount = Integer.parseInt(tmp);
        } catch (NumberFormatException e) {
            this.gameActivity.show(this.gameActivity.getResources().getString(R.string.pleaseInputFoxNumber));
            return;
        }
        if (inputCount > foxDanCount){
            this.gameActivity.show("您的账户狐丹数量不足，仅有 "+AccountManager2.getInstance().getFoxDanCount()+" 颗");
            return;
        }

        // The count field is cleared only once the count has passed every check.
        this.danCountInput.setText("");

        final String str = this.generationInput.getText().toString();

            // The generation field is cleared before its empty check, so it is emptied whether or
            // not it passes. Both fields are empty by the time the request starts, so after a
            // failed request the user must type them again.
            this.generationInput.setText("");
        if (str.isEmpty()){
            this.gameActivity.show(this.gameActivity.getResources().getString(R.string.pleaseInputFoxTip));
            return;
        }

        // The count is passed on as the checked string, not as the parsed int.
        requestFoxList(str,tmp);

    }

    private void initExtras(){

    }

    @Override
    public void setTitle(CharSequence title) {
        this.titleView.setText(title);
    }

    // Loads the user's foxes and lets them pick the one to hide with
    private void requestFoxList(final String generation,final String danCount){
        this.foxService.loadMineHide(new RecordListCallback() {
            @Override
            public void onError(String msg) {
                gameActivity.show(msg);
            }
            @Override
            public void onList(JSONArray records) {
                try{
                    // Any exception here, including one from parseFoxes, is only logged, and the
                    // selection dialog then does not open.
                    TipSelectFoxsDialog dialog = new TipSelectFoxsDialog(gameActivity);

                    final TipSelectFoxsDialog ref = dialog;
                    FoxSelectAdapter adapter = new FoxSelectAdapter(new ChainValueCallback() {
                        @Override
                        public void onValue(Creature one) {
                            // hideFox runs before the selection dialog closes, and this dialog
                            // stays open until betHide succeeds.
                            hideFox(one,generation,danCount);
                            ref.dismiss();
                        }
                    });
                    dialog.bindAdapter(adapter,foxService.parseFoxes(records));
                    dialog.show();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }, 0, 10);
    }

    /**
     * The foxInfo parameter is the chosen fox and shadows the Raid field, which is reached through
     * TipHideDialog.this. The ids and the generation become strings by concatenation with "".
     */
    private void hideFox(Creature foxInfo,String generation,String danCount){
        this.gameActivity.showLoading(this.gameActivity);
        this.foxService.betHide(new ActionCallback() {
            @Override
            public void onError(String error) {
                gameActivity.show(error);
                // Loading is hidden on both paths, but only success dismisses this dialog. On
                // error it stays open for another try, with its inputs already cleared.
                gameActivity.hideLoading();
            }
            @Override
            public void onSuccess() {
                gameActivity.hideLoading();
                TipHideDialog.this.dismiss();
            }
        }, TipHideDialog.this.foxInfo.getHideId()+"",generation+"",foxInfo.getId()+"",danCount);
    }

}
