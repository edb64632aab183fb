/*
 * Shows a feeding tip dialog for one creature. showMonkeyInfo writes the id and today's fed amount
 * and builds an HTML rule text. The feeding examples in that text come from buildDecimalSuffix,
 * which appends the reversed id digits after a decimal point. bindWalletAddress shows a wallet
 * address and lets either the address row or the address text copy it to the clipboard. OK
 * dismisses the dialog; the cancel and feed views are exposed to the caller unwired.
 */
package com.norvonor.firefox.view;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvonor.firefox.OtcApplication;
import com.norvonor.firefox.R;

public class TipFeedingDialog extends Dialog {
  private Context context;
  private TextView okView;
  private TextView cancelView;
  private View container;
  private TextView contentView, titleView;
  private TextView monkeyInfoView;
  private TextView walletAddress;
  private TextView tipHtmlView;
  private TextView feedView;
  private TextView copyStatusView;
  private TextView walletLabel;
  private LinearLayout addressLayout;

  public TipFeedingDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener listener) {
    super(context, cancelable, listener);
    initView(context);
  }

  public TipFeedingDialog(Context context, int themeResId) {
    super(context, themeResId);
    initView(context);
  }

  public TipFeedingDialog(Context context) {
    super(context, R.style.dialog_style);
    initView(context);
  }

  protected void initView(Context context) {
    this.context = context;
    // Both cancel paths are off, so the OK listener below is the dialog's own way to close.
    setCancelable(false);
    setCanceledOnTouchOutside(false);
    setContentView(R.layout.view_tip_feeding_dialog);
    container = findViewById(R.id.view);
    titleView = (TextView) findViewById(R.id.tvTitle);
    contentView = (TextView) findViewById(R.id.tvContent);
    okView = (TextView) findViewById(R.id.tvOk);
    cancelView = (TextView) findViewById(R.id.tvCancel);
    feedView = (TextView) findViewById(R.id.tvFeed);
    monkeyInfoView = (TextView) findViewById(R.id.tv1);
    walletLabel = (TextView) findViewById(R.id.tv3);
    copyStatusView = (TextView) findViewById(R.id.tv4);
    walletAddress = (TextView) findViewById(R.id.tv5);
    tipHtmlView = (TextView) findViewById(R.id.tv6);
    addressLayout = (LinearLayout) findViewById(R.id.llAddress);
    // Only OK dismisses; cancelView and feedView get their behaviour from the caller.
    okView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        dismiss();
      }
    });
    initExtras();
  }

  private void initExtras() {

  }

  /**
   * monkeyId must parse as an int, because Integer.valueOf on it throws NumberFormatException
   * otherwise. feedingAmount is inserted as given.
   */
  public void showMonkeyInfo(String monkeyId, String feedingAmount) {
    this.monkeyInfoView.setText(OtcApplication.getInstance().getString(R.string.currentMonkeyId) + monkeyId + " 今日已修炼 " + feedingAmount + " OSC");
    // The example amount ends in the reversed id, so id 123 gives "2.321 OSC". The fixed example
    // id 9527 always gives "4.7259".
    String feedingTip =
    		"修炼金额.id的倒数，如修炼 <font color='red' >2 OSC</font>，修炼金额为 <font color='red' >2" + buildDecimalSuffix(Integer.valueOf(monkeyId).intValue()) + " OSC</font><br>" +
    				"修炼完成后自动更新属性值。<br>" +
    				"*每只链克狐 <font color='red' >每日最多修炼金额不能超过5 OSC，单次修炼不能低于 1 OSC，</font>" +
    				"小数点后数字也算累计，如id为9527，则单次最大修炼金额不能超过4" + buildDecimalSuffix(9527) + "，" +
    				"若修炼超出则直接充入寻宝奖励池，请知悉。<br><br>" +
    				"您可以去 青丘集市→狐仙秘境 购买狐丹或者用链克狐化丹来修炼链克狐，每天每只链克狐可以修炼8颗狐丹。";
    // API 24 and later use the flagged fromHtml overload; older releases only have the
    // one-argument form.
    if (Build.VERSION.SDK_INT >= 24) {
      tipHtmlView.setText(Html.fromHtml(feedingTip, Html.FROM_HTML_MODE_LEGACY));
    } else {
      tipHtmlView.setText(Html.fromHtml(feedingTip));
    }
  }

  /**
   * Reverses the decimal digits of amount and prefixes a dot, so 9527 gives ".7259", 120 gives
   * ".021" and 0 gives ".0". A negative value keeps its sign, which moves to the end: -5 gives
   * ".5-".
   */
  public static String buildDecimalSuffix(int amount) {
    StringBuffer sb = new StringBuffer(String.valueOf(amount));
    StringBuffer rs = sb.reverse();
    return "." + rs.toString();
  }

  /**
   * walletAddress is final so both click listeners can capture it. Each click copies the same text
   * and shows the same "copied" status; the two differ only in the order of those steps.
   */
  public void bindWalletAddress(String walletLabel, final String walletAddress) {
    addressLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Uses the application context's clipboard service, so the copy does not depend on this
        // dialog's context.
        ClipboardManager cm = (ClipboardManager) OtcApplication.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setText(walletAddress);
        copyStatusView.setText(OtcApplication.getInstance().getResources().getString(R.string.systemWallet) + "(" + OtcApplication.getInstance().getResources().getString(R.string.copySucceed) + ")");
      }
    });
    this.walletLabel.setText(walletLabel);
    this.walletAddress.setText(walletAddress);
    this.walletAddress.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        copyStatusView.setText(OtcApplication.getInstance().getResources().getString(R.string.systemWallet) + "(" + OtcApplication.getInstance().getResources().getString(R.string.copySucceed) + ")");
        ClipboardManager cm = (ClipboardManager) OtcApplication.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setText(walletAddress);
      }
    });
  }

  /**
   * Unlike showMonkeyInfo, this always uses the one-argument fromHtml, whatever the API level.
   */
  public void setContentHtml(String html) {
    contentView.setText(Html.fromHtml(html));
  }

  public TextView getContentView() {
    return contentView;
  }

  public void setContentText(String text) {
    contentView.setText(text);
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

  public TextView getFeedView() {
    return feedView;
  }
}
