/*
 * Shows a confirmation dialog for buying a fox with the platform account balance. The body text
 * shows the current balance from AccountManager2. The tab view sets buy mode again and refreshes
 * the text and the OK label. Cancel dismisses; OK is left for the caller, who can read isBuyMode
 * when handling it.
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

public class TipFoxBuyTradeDialog extends Dialog {
	private TextView okView, cancelView, tabView;
	private View container;
    private TextView contentText;
    /**
     * Starts true, and the tab click only ever sets it true.
     */
    private boolean buyMode = true;

    public TipFoxBuyTradeDialog(Context context) {
    	super(context, R.style.dialog_style);
    	initView(context);
	}

	public TipFoxBuyTradeDialog(Context context, int themeResId) {
		super(context, themeResId);
		initView(context);
	}

	public TipFoxBuyTradeDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		initView(context);
	}
	
	protected void initView(Context context) {
        setCancelable(false);
        setCanceledOnTouchOutside(false);
		setContentView(R.layout.view_tip_fox_buy_trade_dialog);
        container = findViewById(R.id.view);
        tabView = (TextView)findViewById(R.id.tvTabBalanceMateFox);
        contentText = (TextView)findViewById(R.id.tvContent);
		okView = (TextView)findViewById(R.id.tvOk);
		cancelView = (TextView)findViewById(R.id.tvCancel);
        // The colors come from the application's resources, not the dialog context, so they do not
        // follow the dialog theme.
        cancelView.setTextColor(OtcApplication.getInstance().getResources().getColor(R.color.orange_red));
        okView.setTextColor(OtcApplication.getInstance().getResources().getColor(R.color.aqua_green));
        // The balance is read once here; the tab click reads it again, so switching tabs picks up
        // a changed balance.
        contentText.setText("通过火狐狸平台账户链克币购买链克狐，方便，快捷，不用手动转账。\n您当前账户链克币数量" + AccountManager2.getInstance().getOscBalance() + " OSC");
        tabView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				buyMode = true;
				contentText.setText("通过火狐狸平台账户链克币购买链克狐，方便，快捷，不用手动转账。\n您当前账户链克币数量" + AccountManager2.getInstance().getOscBalance() + " OSC");
				okView.setText(OtcApplication.getInstance().getResources().getString(R.string.balanceBuyFox));
			}
		});
        cancelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
	
	/**
	 * Left empty so callers cannot set a window title on this dialog.
	 */
	@Override
	public void setTitle(CharSequence title) {
	}

    /**
     * Replaces the balance text set in initView; clicking the tab later restores it.
     */
    public void setContentHtml(String html) {
        contentText.setText(Html.fromHtml(html));
    }

    public TextView getContentText() {
        return contentText;
    }

    public void setContentText(String text) {
        contentText.setText(text);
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

    public boolean isBuyMode() {
        return buyMode;
    }
}
