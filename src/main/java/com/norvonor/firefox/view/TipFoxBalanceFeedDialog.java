/*
 * Shows a dialog for feeding one fox from the account balance. bindFox stores the activity and fox
 * id and labels four choices 1 to 4, each followed by the reversed id digits as decimals. A click
 * on one of those rows sends that amount through FoxApi.balanceFeed. When the call succeeds or
 * fails, the dialog dismisses and the activity shows a message and hides its loading indicator.
 */
package com.norvonor.firefox.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.norvonor.firefox.R;
import com.norvonor.firefox.api2.ActionCallback;
import com.norvonor.firefox.api2.FoxApi;
import com.norvonor.firefox.game.FoxHomeDetailActivity;

public class TipFoxBalanceFeedDialog extends Dialog implements View.OnClickListener {
  private View container;
  private TextView line1Text, line2Text, line3Text, line4Text;
  private FoxHomeDetailActivity homeActivity;
  /**
   * Defaults to 0, so before bindFox the amounts end in ".0".
   */
  private int foxId = 0;

  public TipFoxBalanceFeedDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener listener) {
    super(context, cancelable, listener);
    initView(context);
  }

  public TipFoxBalanceFeedDialog(Context context, int themeResId) {
    super(context, themeResId);
    initView(context);
  }

  public TipFoxBalanceFeedDialog(Context context) {
    super(context, R.style.dialog_style);
    initView(context);
  }

  protected void initView(Context context) {
    setCancelable(false);
    setCanceledOnTouchOutside(false);
    setContentView(R.layout.view_tip_fox_balance_feed_dialog);
    container = findViewById(R.id.view);
    // All four amount rows and OK share this dialog as listener; onClick tells them apart by view
    // id.
    findViewById(R.id.llView1).setOnClickListener(this);
    findViewById(R.id.llView2).setOnClickListener(this);
    findViewById(R.id.llView3).setOnClickListener(this);
    findViewById(R.id.llView4).setOnClickListener(this);
    findViewById(R.id.tvOk).setOnClickListener(this);
    line1Text = (TextView) findViewById(R.id.tv1);
    line2Text = (TextView) findViewById(R.id.tv2);
    line3Text = (TextView) findViewById(R.id.tv3);
    line4Text = (TextView) findViewById(R.id.tv4);
  }

  /**
   * Deliberately a no-op, so callers cannot set a window title.
   */
  @Override
  public void setTitle(CharSequence title) {
  }

  public void showContainer() {
    container.setVisibility(View.VISIBLE);
  }

  /**
   * For foxId 123 the labels read 1.321, 2.321, 3.321 and 4.321 OSC.
   */
  public void bindFox(FoxHomeDetailActivity homeActivity, int foxId) {
    this.homeActivity = homeActivity;
    this.foxId = foxId;
    String dite = buildDecimalSuffix(this.foxId);
    line1Text.setText("1" + dite + " OSC");
    line2Text.setText("2" + dite + " OSC");
    line3Text.setText("3" + dite + " OSC");
    line4Text.setText("4" + dite + " OSC");
  }

  @Override
  public void onClick(View v) {
    // Rebuilds the suffix from the current foxId, so the amount sent matches the label shown by
    // the latest bindFox.
    String dite = buildDecimalSuffix(this.foxId);
    switch (v.getId()) {
      case R.id.llView1:
        submitFeed("1" + dite);
        break;
      case R.id.llView2:
        submitFeed("2" + dite);
        break;
      case R.id.llView3:
        submitFeed("3" + dite);
        break;
      case R.id.llView4:
        submitFeed("4" + dite);
        break;
      case R.id.tvOk:
        dismiss();
        break;
    }
  }

  /**
   * Without a bound activity the click does nothing and the dialog stays open. Otherwise the
   * activity shows loading until either callback hides it.
   */
  private void submitFeed(String value) {
    if (null != homeActivity) {
      homeActivity.showLoading(homeActivity);
      FoxApi foxApi = new FoxApi();
      foxApi.balanceFeed(new ActionCallback() {
        @Override
        public void onError(String errMsg) {
          dismiss();
          homeActivity.show(errMsg);
          homeActivity.hideLoading();
        }

        @Override
        public void onSuccess() {
          dismiss();
          homeActivity.show("修炼成功");
          homeActivity.hideLoading();
        }
      }, foxId + "", value);
    }
  }

  /**
   * Same digit reversal as the feeding dialog: 9527 gives ".7259".
   */
  public static String buildDecimalSuffix(int amount) {
    StringBuffer sb = new StringBuffer(String.valueOf(amount));
    StringBuffer rs = sb.reverse();
    return "." + rs.toString();
  }

}
