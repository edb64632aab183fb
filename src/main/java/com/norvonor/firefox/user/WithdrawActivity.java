/*
 * Screen for withdrawing the current account's coin to an outside address. onCreate reads the coin
 * type from AccountManager2, binds the views, then asks WalletApi for the withdrawal limits; the
 * response is kept in fields and fills the fee, the maximum, the minimum hint and the
 * verification-code labels. The user types or scans an address, requests a code if needed, and
 * submits. submitWithdraw checks the inputs and calls WalletApi.withdraw; on success it clears the
 * form, fetches the balance and reloads the limits. A scan comes back through onActivityResult,
 * which for BTC may split the scanned text into address and amount.
 */
package com.norvonor.firefox.user;

import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norvonor.firefox.BaseActivity;
import com.norvonor.firefox.R;
import com.norvonor.firefox.account.AccountManager2;
import com.norvonor.firefox.api2.ActionCallback;
import com.norvonor.firefox.api2.ActionCallback2;
import com.norvonor.firefox.api2.RestrictionCallback;
import com.norvonor.firefox.api2.WalletApi;
import com.norvonor.firefox.qr.MipcaActivity;
import com.norvonor.firefox.util.Formatter;
import com.norvonor.firefox.util.Navigator;
import com.norvonor.firefox.view.TitleView;

import java.math.BigDecimal;

import org.json.JSONObject;

public class WithdrawActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * One WalletApi instance serves the limit, code and withdraw calls; the balance requests after
	 * a withdrawal create their own instances.
	 */
	WalletApi api = new WalletApi();
	private TextView walletAddressView; //钱包地址标题
	private TextView linkAddressView;
	private EditText withdrawAddressInput;
	private TextView minerFeeView;
	private TextView maxWithdrawView; //最大提现数量
	private EditText quantityInput;
	private EditText assetPasswordInput;
	private TextView codeLabel;
	private TextView codeInput;
	/**
	 * Set once in onCreate and used by the title, initViews and the withdraw request; it must be
	 * set before initViews, whose coin checks call equals on it.
	 */
	private String coinType;

	/**
	 * Raw strings copied from the restriction response in loadWithdrawInfo; they stay null until
	 * the first response arrives.
	 */
	private String minerFee;
	private String minWithdrawable;
	private String maxWithdrawable;
	private String validateMethod;
	/**
	 * A final field set to a literal is a constant expression, which lets it serve both as the
	 * request code given to the scanner and as a case label in onActivityResult.
	 */
	private final int requestCodeScan = 208; //二维码扫描请求码

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_withdraw);
		TitleView titleView = (TitleView) findViewById(R.id.view_title);
		titleView.setBack(this);
		coinType = AccountManager2.getInstance().getCoinType();
		titleView.getTxt_title().setText(coinType+ getResources().getString(R.string.withdraw)); //添加币种显示


		// Views are bound before the limits are requested because the restriction callback writes
		// into the fee, maximum, quantity and code views.
		initViews();
		loadWithdrawInfo();
	}

	/**
	 * 加载提币信息
	 */
	private void loadWithdrawInfo() {
		 api.getWithdrawRestriction(new RestrictionCallback() {
			@Override
			public void onError(String error) {
			}

			@Override
			public void onResult(JSONObject result) {

				try {

					String coinType = AccountManager2.getInstance().getCoinType(); //提币类型
					// getString throws when a key is missing, and new BigDecimal throws on a
					// non-numeric string; either one jumps to the catch and leaves the remaining
					// views as they were.
					minerFee = result.getString("fee");
					minWithdrawable = result.getString("min_withdrawable");
					maxWithdrawable = result.getString("max_withdrawable");
					validateMethod = result.getString("validate_method");

					// Amounts are cut, not rounded, to 8 decimals: "0.123456789" becomes
					// "0.12345678". toPlainString keeps a value such as 1E-8 as "0.00000001"
					// before Formatter.formatAmount sees it.
					minerFeeView.setText(getResources().getString(R.string.withdrawFeeTip) + " " + Formatter.formatAmount(new BigDecimal(minerFee).setScale(8, BigDecimal.ROUND_FLOOR).toPlainString()) + " " + coinType); //提现手续费
					//最大提币数量
					String maxAmount = new BigDecimal(maxWithdrawable).setScale(8, BigDecimal.ROUND_FLOOR).toPlainString();
					maxWithdrawView.setText(Formatter.formatAmount( maxAmount )+ " " + coinType);

					//添加币种显示
					String minAmount = new BigDecimal(minWithdrawable).setScale(8, BigDecimal.ROUND_FLOOR).toPlainString();
					// The minimum is shown inside the empty quantity field as a hint, wrapped in
					// the min and start strings and followed by the coin type.
					quantityInput.setHint( getResources().getString(R.string.min) +  Formatter.formatAmount( minAmount ) + " " + coinType + getResources().getString(R.string.start));

					// Made visible before the branch because this method runs again after each
					// successful withdrawal, and an earlier Google-code response may have hidden
					// the button.
					findViewById(R.id.tvSendCode).setVisibility(View.VISIBLE);
					//主要是根据验证方式确定提币所需要的邮箱验证码手机验证码还是谷歌验证码
					if (validateMethod.equals("MOBILE")) {
						codeLabel.setText(getResources().getString(R.string.phoneCode));
						codeInput.setHint(getResources().getString(R.string.phoneCodeHint));
					} else if (validateMethod.equals("EMAIL")) {
						codeLabel.setText(getResources().getString(R.string.emailCode));
						codeInput.setHint(getResources().getString(R.string.emailCodeHint));
					} else { //google
						findViewById(R.id.tvSendCode).setVisibility(View.GONE);
						codeLabel.setText(getResources().getString(R.string.googleCode));
						codeInput.setHint(getResources().getString(R.string.googleCodeHint));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, AccountManager2.getInstance().getCoinType());
	}

	/**
	 * 界面初始化控件
	 */
	private void initViews() {
		findViewById(R.id.btnCommit).setOnClickListener(this);
		walletAddressView = (TextView) findViewById(R.id.tvWalletAddress); //钱包地址title
		minerFeeView = (TextView) findViewById(R.id.tvMinerFee);
		maxWithdrawView = (TextView) findViewById(R.id.tvMaxWithdraw); //最大提现量

		codeLabel = (TextView) findViewById(R.id.tvCode);
		codeInput = (TextView) findViewById(R.id.etCode);

		linkAddressView = (TextView) findViewById(R.id.tvLinkAddress); //钱包地址
		withdrawAddressInput = (EditText) findViewById(R.id.etWithdrawAddress); //提现地址

		quantityInput = (EditText) findViewById(R.id.etQty);
		assetPasswordInput = (EditText) findViewById(R.id.etAssertPassword);

		findViewById(R.id.tvSendCode).setOnClickListener(this); //发送验证码
		findViewById(R.id.ivScan).setOnClickListener(this); //点击添加钱包地址的二维码

		// Only OSC and DGC show the extra address row with a copy-on-tap action; for other coins
		// this method leaves that row and walletAddressView untouched.
		if( coinType.equals("OSC") ){ //如果收币的奥斯币
			findViewById(R.id.rlLinkAddress).setVisibility(View.VISIBLE);
			walletAddressView.setText(getResources().getString(R.string.linkAddress));
			linkAddressView.setText( AccountManager2.getInstance().getLinkAddress() );
			findViewById(R.id.rlLinkAddress).setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					String linkAddress = linkAddressView.getText().toString();
					// An empty address is not copied, and no toast is shown.
					if( !linkAddress.isEmpty()){
						ClipboardManager clip = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
						clip.setText(linkAddress);
						show(getResources().getString(R.string.copySucceed));
					}
				}
			});
		}

		// Works like the OSC branch, but uses the DGC address and the dgcAddress title.
		if( coinType.equals("DGC")){
			walletAddressView.setText(getResources().getString(R.string.dgcAddress));
			findViewById(R.id.rlLinkAddress).setVisibility(View.VISIBLE);
			linkAddressView.setText( AccountManager2.getInstance().getDgcAddress() );
			findViewById(R.id.rlLinkAddress).setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					String linkAddress = linkAddressView.getText().toString();
					if( !linkAddress.isEmpty()){
						ClipboardManager clip = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
						clip.setText(linkAddress);
						show(getResources().getString(R.string.copySucceed));
					}
				}
			});
		}
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
			case R.id.ivScan: //点击弹出二维码扫描界面
				// The scanner's result comes back to onActivityResult under requestCodeScan.
				Navigator.startForResult(this, MipcaActivity.class, requestCodeScan);
				break;
			case R.id.tvSendCode: //发送验证码
				// Server errors are shown as they arrive; the code that is sent is typed into
				// codeInput by the user.
				api.requestWithdrawCode(new ActionCallback() {
					@Override
					public void onError(String error) {
						show(error);
					}

					@Override
					public void onSuccess() {
						show(getResources().getString(R.string.sendVerificationCodeSucceed));
					}
				});
				break;
			case R.id.btnCommit: //提币发送
				submitWithdraw();

				break;
		}

	}


	/**
	 * 提币商家出币节点
	 */
	private void submitWithdraw() {
		String address = withdrawAddressInput.getText().toString();
		// Sending to the account's own wallet address is rejected before any empty-field check
		// runs.
		if (AccountManager2.getInstance().getWalletAddress().equals(address)) {
			show(getResources().getString(R.string.withdrawSucceedError));
			return;
		}


		String quantity = quantityInput.getText().toString();
		String assetPassword = assetPasswordInput.getText().toString();
		String validateCode = codeInput.getText().toString();

		// The checks run in field order and stop at the first empty field, so only one message
		// shows at a time.
		if (address.isEmpty()) {
			show("提现地址不能为空");
			return;
		}
		if (quantity.isEmpty()) {
			show("提币数量不能为空");
			return;
		}
		if (assetPassword.isEmpty()) {
			show("资金密码不能为空");
			return;
		}
		if (validateCode.isEmpty()) {
			show("验证码不能为空");
			return;
		}

		// The loading dialog stays up until a callback below calls hideLoading; on the success
		// path it closes only after the first balance request returns.
		showLoading(WithdrawActivity.this);
		api.withdraw(new ActionCallback() {
			@Override
			public void onError(String error) {
				show(error);
				hideLoading();
			}

			@Override
			public void onSuccess() {
				// All four inputs are cleared, so a second tap on commit stops at the
				// empty-address check instead of sending again.
				withdrawAddressInput.setText("");
				quantityInput.setText("");
				assetPasswordInput.setText("");
				codeInput.setText("");

				show(getResources().getString(R.string.withdrawSucceed));

				// Two balance requests run one after the other; the second one's success calls
				// loadWithdrawInfo, which fetches the fee, maximum and code labels again. The
				// hideLoading call below runs as soon as the second request starts, not when it
				// finishes.
				new WalletApi().getBalance(new ActionCallback2() {
					@Override
					public void onError(String error) {
						hideLoading();
					}

					@Override
					public void onSuccess(String message) {
						new WalletApi().getBalance(new ActionCallback2() {
							@Override
							public void onError(String error) {
							}

							@Override
							public void onSuccess(String message) {
								loadWithdrawInfo();
							}
						});

						hideLoading();
					}
				});
			}
		}, coinType , address, assetPassword, quantity, validateCode);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			// Only the scanner request is handled, and only when it returns RESULT_OK.
			case  requestCodeScan  : //扫描二维码
				if ( resultCode == RESULT_OK) { //扫描成功
					if( AccountManager2.getInstance().getCoinType().equals("BTC") ){ //比特币需要区分提现的钱包地址与交易数量
						String address = data.getStringExtra("id");
						// The assignment inside the condition trims the scanned text, so address
						// holds the trimmed value in the branches below.
						if( address != null && ! (address = address.trim()).isEmpty() ){
							// Only text that starts with "bitcoin" and contains "?" goes through
							// com.f.a.a_2, whose a() and b() results fill the address and quantity
							// fields; any other text is used whole as the address.
							if(address.startsWith("bitcoin") && address.contains("?")) { //对BTC效验
								com.f.a.a_2 bitCoinUri = com.f.a.a_2.a(address);  //形如 bitcoin:地址?amount=数量
								withdrawAddressInput.setText("" + bitCoinUri.a()); //提现地址
								quantityInput.setText("" + bitCoinUri.b()); //提币数量
							}else{
								withdrawAddressInput.setText(address);
							}
						}

					} else{
						// For every other coin the trimmed scan text becomes the address, and the
						// quantity field is left alone.
						String address = data.getStringExtra("id");
						if( address != null && ! (address = address.trim()).isEmpty() ){
							withdrawAddressInput.setText(address);
						}
					}
				}
			break;
		}
	}
}
