/*
 * Shows a game guide screen whose buy button opens a confirmation dialog instead of entering the
 * game directly. Confirming starts GameActivity, records through AccountManager2 that the guide
 * was shown, and closes this screen; cancelling only dismisses the dialog and leaves the guide
 * open.
 */
package com.norvonor.firefox.game;

import android.os.Bundle;
import android.view.View;

import com.norvonor.firefox.BaseActivity;
import com.norvonor.firefox.R;
import com.norvonor.firefox.account.AccountManager2;
import com.norvonor.firefox.util.Navigator;
import com.norvonor.firefox.view.TipDialog;

public class GameGuideActivity extends BaseActivity {

    private GameGuideActivity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fox_guide);
        activity = this;

        findViewById(R.id.llBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.btnBuy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTipDialog();
            }
        });
    }

    private void showTipDialog() {
        // A new dialog is made on each click, and the listeners below capture this instance, so
        // each button dismisses its own dialog.
        final TipDialog tipDialog = new TipDialog(activity);
        tipDialog.setTitle(getResources().getString(R.string.gameTitleTip));
        tipDialog.setContent(getResources().getString(R.string.gameContentTip));
        tipDialog.getConfirmView().setText(getResources().getString(R.string.startGame));
        tipDialog.getCancelView().setText(getResources().getString(R.string.iSee));
        tipDialog.show();
        tipDialog.getConfirmView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipDialog.dismiss();
                Navigator.startActivity(activity, GameActivity.class);
                // The flag is set only on confirm, so leaving through cancel or the back button
                // never sets it.
                AccountManager2.getInstance().setGameGuideShown(true);
                // Finishing removes the guide from the back stack, so pressing back in the game
                // does not return here.
                finish();
            }
        });
        tipDialog.getCancelView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipDialog.dismiss();
            }
        });

    }
}
