/*
 * Shows a logged-in user's wallet for one selected coin: available and locked amounts, a deposit
 * address with its QR code, and, for OSC and DGC, a form for binding an outside wallet address.
 * WalletApi calls feed the AccountManager2 singleton, and refreshViews reads that singleton back
 * onto the screen, so each network callback ends by redrawing. loadBalance fetches the address for
 * the coin from getSelectedCoin, decides whether a bind form or the wallet page is visible, and
 * stores the address. The coin spinner, bind buttons and resume all end in loadBalance. bindViews
 * must run before any refresh, since refreshViews writes to the fields it fills.
 */
package com.norvonor.firefox.user;

import android.content.ClipboardManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norvonor.firefox.BaseActivity;
import com.norvonor.firefox.R;
import com.norvonor.firefox.account.AccountManager2;
import com.norvonor.firefox.api2.ActionCallback;
import com.norvonor.firefox.api2.ActionCallback2;
import com.norvonor.firefox.api2.WalletApi;
import com.norvonor.firefox.qr.QrCodeUtil;
import com.norvonor.firefox.util.CoinSelectHelper;
import com.norvonor.firefox.util.Navigator;
import com.norvonor.firefox.view.TipDialog;
import com.norvonor.firefox.view.nicespinner.NiceSpinner;

/**
 * Handles clicks for its own views through onClick, which switches on the clicked view's id.
 */
public class WalletActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Filled by bindViews. The plain label pair is the headline row; the Text1 and Text2 rows are
     * extra rows that only the OSC and DGC branches of refreshViews fill with values.
     */
    private TextView balanceValueLabel, balanceUnitLabel, balanceValueText1, balanceUnitText1, balanceValueText2, balanceUnitText2, addressText, markValueText, markUpText;
    private TextView lockValueLabel, lockUnitLabel, lockValueText1, lockUnitText1, lockValueText2, lockUnitText2;
    private TextView oscAddressText, dgcAddressText;
    private ScrollView scrollView;
    private ImageView qrImage;
    private LinearLayout oscBindLayout, dgcBindLayout;
    private RelativeLayout dgcAddressLayout, oscAddressLayout;
    private EditText oscAddressInput, dgcAddressInput;
    private NiceSpinner coinSpinner;
    /**
     * Shared by loadBalance, the bind requests, createAddress and confirmMarkUp. onCreate builds a
     * separate instance for its one getBalance call.
     */
    WalletApi walletApi = new WalletApi();

    @Override
    @android.support.annotation.RequiresApi(api = android.os.Build.VERSION_CODES.JELLY_BEAN)
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet);
        bindViews();    //initialize and register onClickListeners
        // When not logged in, nothing is fetched here. The first onResume also skips loading, so
        // the screen keeps its layout defaults until a later resume or a spinner pick.
        if (AccountManager2.getInstance().isLoggedIn()) {
            // The success string is not read. refreshViews takes balances from AccountManager2,
            // not from s.
            new WalletApi().getBalance(new ActionCallback2() {
                @Override
                public void onError(String s) {
                    show(s);
                }

                @Override
                public void onSuccess(String s) {
                    refreshViews();
                }
            });
            // Starts without waiting for getBalance, so the two callbacks can arrive in either
            // order. Both end in refreshViews, and the later one sets the final screen.
            loadBalance();
        }
    }


    /**
     * Called from every onResume. CoinSelectHelper fills the spinner, and a pick changes the
     * stored coin, then reloads.
     */
    @android.support.annotation.RequiresApi(api = android.os.Build.VERSION_CODES.JELLY_BEAN)
    private void setupCoinSpinner() {
        coinSpinner = (NiceSpinner) findViewById(R.id.spinnerCoinSelect);
        CoinSelectHelper.initSpinner(coinSpinner);
        coinSpinner.addOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Must come before loadBalance, which reads getSelectedCoin both to build the
                // request and to choose branches in its callback.
                CoinSelectHelper.selectCoin(position);   //change selected coin
                loadBalance();  //refresh data and views
            }
        });
    }

    /**
     * Lets onResume skip its refresh on the first pass, when onCreate has already started loading.
     * It is cleared at the end of each onResume.
     */
    private boolean firstLoad = true;

    // fetch the selected coin's address, store it and refresh the views
    private void loadBalance() {
        // The coin is read when the request is built, but the callback reads getSelectedCoin again
        // when the answer arrives. The trailing 1 and 0 are passed through as given.
        walletApi.getMyAddresses(new ActionCallback2() {
            @Override
            public void onError(String s) {
                // On failure, the redraw uses whatever AccountManager2 already holds, and the
                // bind-form versus wallet-page visibility is left unchanged.
                refreshViews();
            }

            @Override
            public void onSuccess(String s) {

                // An empty address for OSC or DGC brings up that coin's bind form in place of the
                // wallet page. For other coins an empty answer still shows the wallet page. For
                // example, with coin "ETH" and s "", the else branch shows the page, and
                // refreshViews then hides the QR image.
                if (s.isEmpty() && AccountManager2.getInstance().getSelectedCoin().equals("OSC")) {
                    oscBindLayout.setVisibility(View.VISIBLE); //show osc bind form
                    dgcBindLayout.setVisibility(View.GONE); //hide dgc bind form
                    scrollView.setVisibility(View.GONE);//hide wallet page
                } else if (s.isEmpty() && AccountManager2.getInstance().getSelectedCoin().equals("DGC")) {
                    dgcBindLayout.setVisibility(View.VISIBLE); // show dgc bind form
                    oscBindLayout.setVisibility(View.GONE);  //hide osc bind form
                    scrollView.setVisibility(View.GONE); //hide wallet page
                } else {
                    oscBindLayout.setVisibility(View.GONE);
                    dgcBindLayout.setVisibility(View.GONE);
                    scrollView.setVisibility(View.VISIBLE); //show wallet page
                }
                // The answer is stored under the selected coin even when it is empty. A coin code
                // outside these six stores nothing but still redraws.
                if (AccountManager2.getInstance().getSelectedCoin().equals("BTC")) {
                    AccountManager2.getInstance().setBtcAddress(s);
                }
                if (AccountManager2.getInstance().getSelectedCoin().equals("OSC")) {
                    AccountManager2.getInstance().setOscAddress(s);

                }
                if (AccountManager2.getInstance().getSelectedCoin().equals("ETH")) {
                    AccountManager2.getInstance().setEthAddress(s);
                }
                if (AccountManager2.getInstance().getSelectedCoin().equals("LTC")) {
                    AccountManager2.getInstance().setLtcAddress(s);
                }
                if (AccountManager2.getInstance().getSelectedCoin().equals("DGC")) {
                    AccountManager2.getInstance().setDgcAddress(s);

                }
                if (AccountManager2.getInstance().getSelectedCoin().equals("LBTC")) {
                    AccountManager2.getInstance().setLbtcAddress(s);
                }
                refreshViews();    //refresh displayed data
            }
        }, AccountManager2.getInstance().getSelectedCoin(), 1, 0);
    }

    //refresh displayed data
    //include text and images
    private void refreshViews() {

        // Each unit label in all three rows becomes a localized word, a space, and the coin code.
        balanceUnitLabel.setText(getResources().getString(R.string.available) + " " + AccountManager2.getInstance().getSelectedCoin());
        lockUnitLabel.setText(getResources().getString(R.string.lock) + " " + AccountManager2.getInstance().getSelectedCoin());

        balanceUnitText1.setText(getResources().getString(R.string.available) + " " + AccountManager2.getInstance().getSelectedCoin());
        lockUnitText1.setText(getResources().getString(R.string.lock) + " " + AccountManager2.getInstance().getSelectedCoin());

        balanceUnitText2.setText(getResources().getString(R.string.available) + " " + AccountManager2.getInstance().getSelectedCoin());
        lockUnitText2.setText(getResources().getString(R.string.lock) + " " + AccountManager2.getInstance().getSelectedCoin());

        // Resets the defaults before the per-coin branch: create button shown, mark-up views
        // hidden, both bound-address rows hidden. Without this, rows from a previous coin would
        // stay visible after switching.
        findViewById(R.id.btnCreateAddress).setVisibility(View.VISIBLE);
        findViewById(R.id.btnMarkUp).setVisibility(View.GONE);
        findViewById(R.id.tvMarkUp).setVisibility(View.GONE);
        oscAddressLayout.setVisibility(View.GONE);
        dgcAddressLayout.setVisibility(View.GONE);
        // Stays empty for a coin code outside the six branches, which blanks the address text and
        // hides the QR image below.
        String address = "";
        if (AccountManager2.getInstance().getSelectedCoin().equals("BTC")) {
            address = AccountManager2.getInstance().getBtcAddress();
            balanceValueLabel.setText(AccountManager2.getInstance().getBtcBalance());
            lockValueLabel.setText(AccountManager2.getInstance().getBtcLocked());

        } else if (AccountManager2.getInstance().getSelectedCoin().equals("OSC")) {
            address = AccountManager2.getInstance().getOscAddress();
            // For OSC the create button is hidden on both paths. Only when an address exists is
            // the notice text shown, in both tvMarkValue and tvMarkUp.
            if (address.isEmpty()) {
                findViewById(R.id.btnCreateAddress).setVisibility(View.GONE);
            } else {
                findViewById(R.id.btnCreateAddress).setVisibility(View.GONE);
                markUpText = (TextView) findViewById(R.id.tvMarkUp);
                markUpText.setVisibility(View.VISIBLE);

                // HTML markup with br line breaks and font color tags. Html.fromHtml turns it into
                // styled text for the TextViews.
                String text1 = " 1.充值前必须先绑定国际版链克口袋钱包地址，然后将已绑定的链克钱包账户充值到蓝鲸钱包地址<font color='red'>（充值进行中，切勿重新绑定否则将无法到账）</font><br>2.禁止向OSC地址充值除OSC之外的资产，任何充入OSC地址的非OSC资产将不可找回。<font color='red' >充值最小额度2个OSC，小于2个OSC将无法到账。</font><br>3.注意事项：蓝鲸网内部链克币币转账功能已经下架!";
                String text_en = " 1.充值前必须先绑定国际版链克口袋钱包地址，然后将已绑定的链克钱包账户充值到蓝鲸钱包地址<font color='red'>（充值进行中，切勿重新绑定否则将无法到账）</font><br>2.禁止向OSC地址充值除OSC之外的资产，任何充入OSC地址的非OSC资产将不可找回。<font color='red' >充值最小额度2个OSC，小于2个OSC将无法到账。</font><br>3.注意事项：蓝鲸网内部链克币币转账功能已经下架!";
                markValueText.setText(Html.fromHtml(text1));
                markUpText.setText(Html.fromHtml(text_en));
            }
            // The bound outside address is shown whether or not a deposit address exists. Tapping
            // this row (rlOscAddress) reopens the bind form.
            oscAddressLayout.setVisibility(View.VISIBLE);
            oscAddressText.setText(AccountManager2.getInstance().getOscBindAddress());

            balanceValueLabel.setText(AccountManager2.getInstance().getOscBalance());
            lockValueLabel.setText(AccountManager2.getInstance().getOscLocked());

            // In the OSC view, row one carries OSC amounts and row two carries DGC amounts.
            balanceValueText1.setText(AccountManager2.getInstance().getOscBalance());
            lockValueText1.setText(AccountManager2.getInstance().getOscLocked());

            balanceValueText2.setText(AccountManager2.getInstance().getDgcBalance());
            lockValueText2.setText(AccountManager2.getInstance().getDgcLocked());

        } else if (AccountManager2.getInstance().getSelectedCoin().equals("DGC")) {
            // Mirrors the OSC branch, but only the headline row and row two are filled, both with
            // DGC amounts. Row one keeps its earlier text.
            address = AccountManager2.getInstance().getDgcAddress();
            if (address.isEmpty()) {
                findViewById(R.id.btnCreateAddress).setVisibility(View.GONE);
            } else {
                findViewById(R.id.btnCreateAddress).setVisibility(View.GONE);
                markUpText = (TextView) findViewById(R.id.tvMarkUp);
                markUpText.setVisibility(View.VISIBLE);
                markValueText.setText(Html.fromHtml(" 1.充值前必须先绑定数字黄金钱包地址，然后将已绑定的数字黄金钱包账户充值到蓝鲸钱包地址<font color='red'>（充值进行中，切勿重新绑定否则将无法到账）</font><br>2.禁止向DGC地址充值除DGC之外的资产，任何充入DGC地址的非DGC资产将不可找回。<font color='red' >充值最小额度2个DGC，小于2个DGC将无法到账。</font>"));
                markUpText.setText(Html.fromHtml(" 1.充值前必须先绑定数字黄金钱包地址，然后将已绑定的数字黄金钱包账户充值到蓝鲸钱包地址<font color='red'>（充值进行中，切勿重新绑定否则将无法到账）</font><br>2.禁止向DGC地址充值除DGC之外的资产，任何充入DGC地址的非DGC资产将不可找回。<font color='red' >充值最小额度2个DGC，小于2个DGC将无法到账。</font>"));
            }

            dgcAddressLayout.setVisibility(View.VISIBLE);
            dgcAddressText.setText(AccountManager2.getInstance().getDgcBindAddress());
            balanceValueLabel.setText(AccountManager2.getInstance().getDgcBalance());
            lockValueLabel.setText(AccountManager2.getInstance().getDgcLocked());
            balanceValueText2.setText(AccountManager2.getInstance().getDgcBalance());
            lockValueText2.setText(AccountManager2.getInstance().getDgcLocked());

        } else if (AccountManager2.getInstance().getSelectedCoin().equals("ETH")) {
            address = AccountManager2.getInstance().getEthAddress();
            balanceValueLabel.setText(AccountManager2.getInstance().getEthBalance());
            lockValueLabel.setText(AccountManager2.getInstance().getEthLocked());

        } else if (AccountManager2.getInstance().getSelectedCoin().equals("LTC")) {
            address = AccountManager2.getInstance().getLtcAddress();
            balanceValueLabel.setText(AccountManager2.getInstance().getLtcBalance());
            lockValueLabel.setText(AccountManager2.getInstance().getLtcLocked());

        } else if (AccountManager2.getInstance().getSelectedCoin().equals("LBTC")) {
            address = AccountManager2.getInstance().getLbtcAddress();
            balanceValueLabel.setText(AccountManager2.getInstance().getLbtcBalance());
            lockValueLabel.setText(AccountManager2.getInstance().getLbtcLocked());
        }
        // The address may be empty here. The QR image is shown only for a non-empty address.
        addressText.setText(address);       //put address string and show it on the screen
        if (!address.isEmpty()) {
            qrImage.setVisibility(View.VISIBLE);
            // Encodes the address as a 500 by 500 pixel image. If null comes back, the view is
            // visible but keeps its previous bitmap.
            Bitmap bitmap = QrCodeUtil.createQrCode(address, 500, 500, null);
            if (bitmap != null) {
                qrImage.setImageBitmap(bitmap);
            }
        } else {
            // INVISIBLE, unlike GONE, keeps the image's space in the layout, so the page does not
            // shift between coins.
            qrImage.setVisibility(View.INVISIBLE);
        }
    }

    // initialize UI elements and register onClickListeners
    private void bindViews() {
        // Every listener is this activity, so all these clicks go through onClick by view id.
        findViewById(R.id.llBack).setOnClickListener(this);
        findViewById(R.id.btnCreateAddress).setOnClickListener(this);
        findViewById(R.id.btnWithdraw).setOnClickListener(this);
        findViewById(R.id.btnMarkUp).setOnClickListener(this);
        findViewById(R.id.btnBillQuery).setOnClickListener(this);
        findViewById(R.id.llCharge).setOnClickListener(this);
        findViewById(R.id.ivWalletTip).setOnClickListener(this);
        findViewById(R.id.tvBindAddress).setOnClickListener(this);
        findViewById(R.id.tvBindAddress1).setOnClickListener(this);
        findViewById(R.id.rlChargeAddress).setOnClickListener(this);

        balanceValueLabel = (TextView) findViewById(R.id.tvBalanceValue);
        balanceUnitLabel = (TextView) findViewById(R.id.tvBalanceUnit);
        lockValueLabel = (TextView) findViewById(R.id.tvLockValue);
        lockUnitLabel = (TextView) findViewById(R.id.tvLockUnit);

        balanceValueText1 = (TextView) findViewById(R.id.tvBalanceValue1);
        balanceUnitText1 = (TextView) findViewById(R.id.tvBalanceUnit1);
        lockValueText1 = (TextView) findViewById(R.id.tvLockValue1);
        lockUnitText1 = (TextView) findViewById(R.id.tvLockUnit1);

        balanceValueText2 = (TextView) findViewById(R.id.tvBalanceValue2);
        balanceUnitText2 = (TextView) findViewById(R.id.tvBalanceUnit2);
        lockValueText2 = (TextView) findViewById(R.id.tvLockValue2);
        lockUnitText2 = (TextView) findViewById(R.id.tvLockUnit2);

        addressText = (TextView) findViewById(R.id.tvAddress);
        qrImage = (ImageView) findViewById(R.id.ivScan);
        // The two bind forms and the scroll view are swapped by loadBalance and the bind-row
        // clicks. At most one of them is meant to show at a time.
        oscBindLayout = (LinearLayout) findViewById(R.id.llOscBind);
        dgcBindLayout = (LinearLayout) findViewById(R.id.llDgcBind);
        oscAddressLayout = (RelativeLayout) findViewById(R.id.rlOscAddress);
        oscAddressText = (TextView) findViewById(R.id.tvOscAddress);
        dgcAddressText = (TextView) findViewById(R.id.tvDgcAddress);
        markValueText = (TextView) findViewById(R.id.tvMarkValue);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        // etBindAddress feeds the OSC bind request and etBindAddress1 the DGC one. Both are read
        // in onClick.
        oscAddressInput = (EditText) findViewById(R.id.etBindAddress);
        dgcAddressInput = (EditText) findViewById(R.id.etBindAddress1);
        dgcAddressLayout = (RelativeLayout) findViewById(R.id.rlDgcAddress);

        // These are registered after the lookups above, because the fields must hold their views
        // first. The address text and QR image both copy the address when tapped.
        dgcAddressLayout.setOnClickListener(this);
        oscAddressLayout.setOnClickListener(this);
        addressText.setOnClickListener(this);
        qrImage.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llBack:   // return to previous activity
                finish();
                break;
            case R.id.btnCreateAddress:     // create new address
                createAddress();
                break;
            case R.id.btnWithdraw:          // send to another address
                Navigator.startActivity(this, WithdrawActivity.class);
                break;
            case R.id.btnMarkUp:
                // Opens the OSC bind form over the wallet page. refreshViews hides this button on
                // every redraw.
                scrollView.setVisibility(View.GONE);   //wallet page hide
                oscBindLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.btnBillQuery: //To see bills
                Navigator.startActivity(this, BillsActivity.class);
                break;
            case R.id.llCharge:
            case R.id.ivScan:
            case R.id.tvAddress:
                // Copies the text currently on screen, not a fresh value. When it is empty,
                // nothing is copied and no message appears.
                String address = addressText.getText().toString();
                if (!address.isEmpty()) {
                    ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    cmb.setText(address);   //copy address and save in the clipboard to paste
                    show(getResources().getString(R.string.copySucceed));
                }
                break;
            case R.id.ivWalletTip:
                showTopUpGuidelines();//top up guidlines of each coin
                break;

            // Both bind buttons share this handler. The coin chooses the input: DGC reads the DGC
            // field, and any other coin, including BTC, reads the OSC field.
            case R.id.tvBindAddress1:
            case R.id.tvBindAddress:
                if (AccountManager2.getInstance().getSelectedCoin().equals("DGC")) {
                    String address_dgc = dgcAddressInput.getText().toString().trim();
                    // The input is trimmed first, so an entry of only spaces counts as empty. The
                    // hint is shown, and return skips the request.
                    if (address_dgc.isEmpty()) {
                        show(getResources().getString(R.string.bindingAddressDGCHintTip));
                        return;
                    }
                    walletApi.bindDgc(new ActionCallback() {
                        @Override
                        public void onError(String message) {
                            show(message);
                        }

                        @Override
                        public void onSuccess() {
                            // Reloads the address. A non-empty answer makes loadBalance hide the
                            // bind form and show the wallet page again.
                            loadBalance();
                        }
                    }, address_dgc);
                } else {
                    String address_osc = oscAddressInput.getText().toString().trim();
                    if (address_osc.isEmpty()) {
                        show(getResources().getString(R.string.bindingAddressHintTip));
                        return;
                    }
                    walletApi.bindOsc(new ActionCallback() {
                        @Override
                        public void onError(String message) {
                            show(message);
                        }

                        @Override

                        public void onSuccess() {
                            // Same flow as the DGC path: a successful bind reloads, and the reload
                            // decides which page is visible.
                            loadBalance();
                        }
                    }, address_osc);
                }
                break;
            case R.id.rlOscAddress:
                // Clears the old entry and swaps the wallet page for the OSC bind form. The form
                // stays until a later loadBalance sees a non-empty address.
                oscAddressInput.setText("");
                scrollView.setVisibility(View.GONE);
                oscBindLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.rlDgcAddress:
                dgcAddressInput.setText("");
                scrollView.setVisibility(View.GONE);
                dgcBindLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.rlChargeAddress:
                // Same copy step as the address and QR taps, reached from the charge-address row.
                String chargeAddress = addressText.getText().toString();
                if (!chargeAddress.isEmpty()) {
                    ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    cmb.setText(chargeAddress);
                    show(getResources().getString(R.string.copySucceed));
                }
                break;


        }
    }

    // confirm the OSC deposit, then reload the balance
    private void confirmMarkUp() {
        // Sends the stored OSC address. A failure is ignored without any message. Success shows a
        // notice, then fetches balances again and redraws.
        walletApi.confirmOscDeposit(new ActionCallback() {
            @Override
            public void onError(String message) {

            }

            @Override
            public void onSuccess() {
                show(getResources().getString(R.string.markUpOK));
                walletApi.getBalance(new ActionCallback2() {
                    @Override
                    public void onError(String s) {

                    }

                    @Override
                    public void onSuccess(String s) {
                        refreshViews();
                    }
                });
            }
        }, AccountManager2.getInstance().getOscAddress());
    }

    // show Top up Guide Lines
    private void showTopUpGuidelines() {

        // The coin is read once. The dialog is built for any coin but shown only for the six known
        // codes, each with its own guideline string.
        final String coin = AccountManager2.getInstance().getSelectedCoin();
        final TipDialog dialog = new TipDialog(this);
        dialog.setTitle(getResources().getString(R.string.TopUpGuidelines));
        // Hiding the cancel view leaves a single confirm button, which only dismisses the dialog.
        dialog.getCancelView().setVisibility(View.INVISIBLE);
        dialog.getConfirmView().setText(getResources().getString(R.string.iKnow));
        dialog.getConfirmView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        if (coin.equals("BTC")) {
            dialog.setContent(getResources().getString(R.string.TopUpGuidelines_BTC));
            dialog.show();
        } else if (coin.equals("ETH")) {
            dialog.setContent(getResources().getString(R.string.TopUpGuidelines_ETH));
            dialog.show();
        } else if (coin.equals("LTC")) {
            dialog.setContent(getResources().getString(R.string.TopUpGuidelines_LTC));
            dialog.show();
        } else if (coin.equals("OSC")) {
            dialog.setContent(getResources().getString(R.string.TopUpGuidelines_OSC));
            dialog.show();
        } else if (coin.equals("DGC")) {
            dialog.setContent(getResources().getString(R.string.TopUpGuidelines_DGC));
            dialog.show();
        } else if (coin.equals("LBTC")) {
            dialog.setContent(getResources().getString(R.string.TopUpGuidelines_LBTC));
            dialog.show();
        }
    }

    //create new address based on selected coin
    private void createAddress() {
        // Failure shows the message. On success the returned string is not read here, and the redraw uses
        // the values held by AccountManager2.
        walletApi.createAddress(new ActionCallback2() {
            @Override
            public void onError(String s) {
                show(s);
            }

            @Override
            public void onSuccess(String s) {
                refreshViews();
            }
        }, AccountManager2.getInstance().getSelectedCoin());
    }

    @Override
    @android.support.annotation.RequiresApi(api = android.os.Build.VERSION_CODES.JELLY_BEAN)
    protected void onResume() {
        // On later resumes the screen first redraws at once from cached AccountManager2 values,
        // then loadBalance fetches fresh data and redraws again.
        super.onResume();
        if (!firstLoad) {
            refreshViews();
            loadBalance(); //include refresh views
        }
        // Runs on every resume, the first included, so the spinner is set up even when the loading
        // above was skipped.
        setupCoinSpinner(); //setup and initialize coin spinner
        firstLoad = false;

    }
}
