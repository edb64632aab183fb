/*
 * Shows a dialog with the dig-reward figures for one Creature. initView builds the layout and
 * wires only the cancel button. setFoxInfo then fills the pool, score and estimated-amount fields.
 * The OK view has no listener here, so the caller attaches one through getOkView and calls
 * showContainer when it wants the body visible.
 */
package com.norvonor.firefox.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.norvonor.firefox.R;
import com.norvonor.firefox.game.model.Creature;
import com.norvonor.firefox.util.Formatter;

import java.math.BigDecimal;

public class TipDigDialog extends Dialog {
  private Context context;
  private TextView okView;
  private TextView cancelView;
  private View container;
  private TextView firstText;
  private Creature foxInfo;
  private TextView secondText, thirdText, fourthText, fifthText;
  private TextView headerText;

  public TipDigDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener listener) {
    super(context, cancelable, listener);
    initView(context);
  }

  public TipDigDialog(Context context, int themeResId) {
    super(context, themeResId);
    initView(context);
  }

  public TipDigDialog(Context context) {
    super(context, R.style.dialog_style);
    initView(context);
  }

  protected void initView(Context context) {
    this.context = context;
    // Back-press and outside-touch cancelling are turned off, so the dialog closes only through
    // dismiss, which here is the cancel view.
    setCancelable(false);
    setCanceledOnTouchOutside(false);
    setContentView(R.layout.view_tip_dig_dialog);
    container = findViewById(R.id.view);
    headerText = (TextView) findViewById(R.id.tv);
    firstText = (TextView) findViewById(R.id.tv1);
    secondText = (TextView) findViewById(R.id.tv2);
    thirdText = (TextView) findViewById(R.id.tv3);
    fourthText = (TextView) findViewById(R.id.tv4);
    fifthText = (TextView) findViewById(R.id.tv5);
    okView = (TextView) findViewById(R.id.tvOk);
    cancelView = (TextView) findViewById(R.id.tvCancel);
    // Only cancel is wired here; the OK view is left for the caller.
    cancelView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        dismiss();
      }
    });
  }

  public TextView getCancelView() {
    return cancelView;
  }

  public TextView getOkView() {
    return okView;
  }

  public TextView getFirstText() {
    return firstText;
  }

  public void showContainer() {
    container.setVisibility(View.VISIBLE);
  }

  /**
   * The creature and its three BigDecimal getters must be non-null, because each is dereferenced
   * below without a check.
   */
  public void setFoxInfo(Creature foxInfo) {
    this.foxInfo = foxInfo;
    // A zero score pool skips this block. That avoids dividing by zero, and fifthText then keeps
    // whatever text it already had.
    if (this.foxInfo.getTotalScorePool().signum() != 0) {
      // amount = digScore × totalRewardPool / totalScorePool / 2, each divide floored at 6 decimal
      // places, so dig score 3, reward pool 10 and score pool 2 give 7.5.
      BigDecimal amount = this.foxInfo.getDigScore().multiply(this.foxInfo.getTotalRewardPool()).divide(this.foxInfo.getTotalScorePool(), 6, BigDecimal.ROUND_FLOOR).divide(new BigDecimal(2), 6, BigDecimal.ROUND_FLOOR);
      // Rescaling to 6 places floors again and keeps trailing zeros, so 7.5 is passed to
      // formatAmount as "7.500000".
      this.fifthText.setText(Formatter.formatAmount(amount.setScale(6, BigDecimal.ROUND_FLOOR).toPlainString()) + " OSC");
    }
    // Each figure is floored to 6 decimal places before formatting, so 1.2345678 becomes
    // "1.234567". The score and dig values get no currency suffix.
    secondText.setText(Formatter.formatAmount(this.foxInfo.getTotalRewardPool().setScale(6, BigDecimal.ROUND_FLOOR).toPlainString()) + " OSC");
    thirdText.setText(Formatter.formatAmount(this.foxInfo.getTotalScorePool().setScale(6, BigDecimal.ROUND_FLOOR).toPlainString()));
    fourthText.setText(Formatter.formatAmount(this.foxInfo.getDigScore().setScale(6, BigDecimal.ROUND_FLOOR).toPlainString()));
  }
}
