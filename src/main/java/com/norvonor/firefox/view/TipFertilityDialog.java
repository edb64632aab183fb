/*
 * Runs a dialog where the user enters a price for breeding a fox, with a live fee preview.
 * setFoxId fills the explanation text with a frozen balance of 0. Each edit of the price field
 * then recomputes the frozen amount as 1 plus 5% of the price and rewrites the same text. The
 * caller reads the price through getPriceInput and wires OK through getOkView; cancel just
 * dismisses.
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

import com.norvonor.firefox.OtcApplication;
import com.norvonor.firefox.R;
import com.norvonor.firefox.game.FoxHomeDetailActivity;
import com.norvonor.firefox.util.Formatter;

import java.math.BigDecimal;

public class TipFertilityDialog extends Dialog {
  private Context context;
  private TextView okView;
  private TextView cancelView;
  private View container;
  private EditText priceInput;
  /**
   * Starts empty, so text rendered before setFoxId shows a bare "#". The price watcher reads this
   * field on every edit, so call setFoxId before the user types.
   */
  private String foxId = "";
  private TextView titleView;
  private TextView foxMadeText;
  private FoxHomeDetailActivity homeActivity;

  public TipFertilityDialog(Context context) {
    super(context, R.style.dialog_style);
    initView(context);
  }

  public TipFertilityDialog(Context context, int themeResId) {
    super(context, themeResId);
    initView(context);
  }

  public TipFertilityDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener listener) {
    super(context, cancelable, listener);
    initView(context);
  }

  public void setHomeActivity(FoxHomeDetailActivity homeActivity) {
    this.homeActivity = homeActivity;
  }

  protected void initView(Context context) {
    this.context = context;
    // Cancelling by back-press and outside touch are both off; the cancel view below is the
    // built-in exit.
    setCancelable(false);
    setCanceledOnTouchOutside(false);
    setContentView(R.layout.view_tip_fertility_dialog);
    container = findViewById(R.id.view);
    titleView = (TextView) findViewById(R.id.tvTitle);
    okView = (TextView) findViewById(R.id.tvOk);
    cancelView = (TextView) findViewById(R.id.tvCancel);
    foxMadeText = (TextView) findViewById(R.id.tv5);
    cancelView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        dismiss();
      }
    });
    priceInput = (EditText) findViewById(R.id.etPrice);
    priceInput.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void afterTextChanged(Editable edit) {
        String editContent = edit.toString();
        // An empty field skips the update, so clearing the input leaves the last computed amount
        // on screen.
        if (!editContent.isEmpty()) {
          try {
            // fee = price × 0.05 + 1. For example, 2 gives 1.10 and 3.3333333 gives 1.166666665,
            // which the next line floors to 1.166666.
            BigDecimal amountFee = new BigDecimal(editContent).multiply(new BigDecimal("0.05")).add(new BigDecimal(1));
            String feeDialogAmountStr = amountFee.setScale(6, BigDecimal.ROUND_FLOOR).toPlainString();
            foxMadeText.setText(OtcApplication.getInstance().getResources().getString(R.string.foxMade)
                    + " #" + foxId
                    + " 手续费1(OSC)+造狐价*5%，全额投入奖池！\n如2币造狐，手续费为1+2*5%=1.1。\n冻结余额 "
                    + Formatter.formatAmount(feeDialogAmountStr) + " OSC，以实际成交价为准。");
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }
    });
    initExtras();
  }

  private void initExtras() {

  }

  /**
   * Rewrites the text with a frozen balance of 0 regardless of what is already in the price field.
   */
  public void setFoxId(String foxId) {
    this.foxId = foxId;
    foxMadeText.setText(OtcApplication.getInstance().getResources().getString(R.string.foxMade)
            + " #" + foxId
            + " 手续费1(OSC)+造狐价*5%，全额投入奖池！\n如2币造狐，手续费为1+2*5%=1.1。\n冻结余额 0 OSC，以实际成交价为准。");
  }

  public EditText getPriceInput() {
    return priceInput;
  }

  /**
   * Puts the title into the layout's own title view rather than the window title.
   */
  @Override
  public void setTitle(CharSequence title) {
    this.titleView.setText(title);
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

  public void showContainer() {
    container.setVisibility(View.VISIBLE);
  }
}
