/*
 * Lets the user bind three payout methods (Alipay, WeChat Pay and a bank card) and edit ones
 * already bound. On start it marks bound methods from AccountManager2 flags, prefetches an upload
 * descriptor for each QR code, fills the bank spinner and prefills the forms from the user
 * profile. For Alipay and WeChat, the user picks an image through SelectPicActivity, and a bind
 * button checks the inputs and asks for confirmation. It then posts the image as a multipart form
 * to the host named in the descriptor and, once that succeeds, calls the bind API with the stored
 * image URL. A bank card binds directly after a confirmation dialog, and every successful bind
 * sets the matching AccountManager2 flag, collapses its section and marks it bound.
 */
package com.norvonor.firefox.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvonor.firefox.BaseActivity;
import com.norvonor.firefox.OtcApplication;
import com.norvonor.firefox.R;
import com.norvonor.firefox.account.AccountManager2;
import com.norvonor.firefox.activity.GuideActivity;
import com.norvonor.firefox.activity.SelectPicActivity;
import com.norvonor.firefox.api.ApiClient;
import com.norvonor.firefox.api.builder.RequestBuilder;
import com.norvonor.firefox.api.callback.ParsingCallback;
import com.norvonor.firefox.api.http.HttpResponse;
import com.norvonor.firefox.api2.AccountBindingApi;
import com.norvonor.firefox.api2.AccountSecurityApi;
import com.norvonor.firefox.api2.ActionCallback;
import com.norvonor.firefox.api2.RestrictionCallback;
import com.norvonor.firefox.util.Navigator;
import com.norvonor.firefox.view.TipDialog;
import com.norvonor.firefox.view.TitleView;
import com.norvonor.firefox.view.nicespinner.NiceSpinner;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.Arrays;
import java.util.LinkedList;

import okhttp3.Response;

import org.json.JSONObject;

/**
 * A single onClick serves every clickable view registered in onCreate and dispatches on the view
 * id.
 */
public class PayActivity extends BaseActivity implements View.OnClickListener {
    private ImageView wechatQrView;
    private ImageView alipayQrView;
    private LinearLayout alipayLayout, wechatLayout, bankLayout;

    private EditText alipayNameInput, alipayAccountInput, alipayPasswordInput;
    private EditText wechatNameInput, wechatAccountInput, wechatPasswordInput;
    private EditText bankNameInput, bankBranchInput, bankCardInput, bankPasswordInput;

    private TextView alipayStatus, wechatStatus, bankStatus;
    private NiceSpinner bankSpinner;

    /**
     * Request codes for SelectPicActivity; onActivityResult uses them to decide which QR view and
     * which path field get the picked image.
     */
    private final static int REQUEST_WECHAT_PIC = 201;
    private final static int REQUEST_ALIPAY_PIC = 202;

    /**
     * Local paths of images picked in this session; they stay null until the picker returns
     * RESULT_OK, and the bind flows stop while the matching one is null.
     */
    private String wechatImagePath;
    private String alipayImagePath;
    /**
     * Scheme-relative URLs such as "//bucket/path/key.png", set in uploadPaymentQrCode just before
     * the request runs and passed to the bind API afterwards.
     */
    private String wechatImageUrl;
    private String alipayImageUrl;
    /**
     * Upload descriptors returned by uploadFile for each tag; they stay null until a fetch
     * succeeds, and uploadPaymentQrCode reads every form field from them.
     */
    private JSONObject wechatUploadInfo;
    private JSONObject alipayUploadInfo;

    /**
     * Lets the anonymous listeners and callbacks reach showLoading and runOnUiThread without
     * qualifying this.
     */
    private PayActivity activity;
    AccountBindingApi paymentApi = new AccountBindingApi();

    /**
     * Set only in fetchPaymentInfo's onError, when the error text equals the matching "already
     * bound" resource string.
     */
    private boolean alipayBound = false;
    private boolean wechatBound = false;

    /**
     * Passed to uploadFile as the upload kind and compared again in the callbacks to pick which
     * descriptor field receives the result.
     */
    private final static String WECHAT_CODE_TAG = "WECHAT_CODE";
    private final static String ALIPAY_CODE_TAG = "ALIPAY_CODE";

    /**
     * Bank code sent with the bank-card binding; it keeps this default until the spinner or the
     * profile's bank_code replaces it.
     */
    private String selectedBankCode = "PINGAN";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_info);
        activity = this;
        alipayStatus = (TextView) findViewById(R.id.tvAlipay);
        wechatStatus = (TextView) findViewById(R.id.tvWeChat);
        bankStatus = (TextView) findViewById(R.id.tvBank);
        wechatQrView = (ImageView) findViewById(R.id.ivWeChat);
        alipayQrView = (ImageView) findViewById(R.id.ivAlipay);
        alipayLayout = (LinearLayout) findViewById(R.id.llAliPay);
        wechatLayout = (LinearLayout) findViewById(R.id.llWeChat);
        bankLayout = (LinearLayout) findViewById(R.id.llBank);
        alipayNameInput = (EditText) findViewById(R.id.etAlipayUserName);
        alipayAccountInput = (EditText) findViewById(R.id.etAliPay);
        alipayPasswordInput = (EditText) findViewById(R.id.etAliPayPassword);
        wechatNameInput = (EditText) findViewById(R.id.etNameWeChat);
        wechatAccountInput = (EditText) findViewById(R.id.etWeChat);
        wechatPasswordInput = (EditText) findViewById(R.id.etWeChatPassword);
        bankNameInput = (EditText) findViewById(R.id.etBankUserName);
        bankBranchInput = (EditText) findViewById(R.id.etBankBranchName);
        bankCardInput = (EditText) findViewById(R.id.etBankBranchCard);
        bankPasswordInput = (EditText) findViewById(R.id.etBankAssetPassword);
        bankSpinner = (NiceSpinner) findViewById(R.id.spinnerBank);

        // The QR images open the picker, the rl rows toggle their sections, the question rows open
        // the guide and the buttons start binding.
        wechatQrView.setOnClickListener(this);
        alipayQrView.setOnClickListener(this);

        findViewById(R.id.rlAliPay).setOnClickListener(this);
        findViewById(R.id.rlWeChat).setOnClickListener(this);
        findViewById(R.id.rlBank).setOnClickListener(this);
        findViewById(R.id.llAlipayQuestion).setOnClickListener(this);
        findViewById(R.id.llWeChatQuestion).setOnClickListener(this);
        findViewById(R.id.btnAliPay).setOnClickListener(this);
        findViewById(R.id.btnWeChat).setOnClickListener(this);
        findViewById(R.id.btnBank).setOnClickListener(this);
        TitleView title = (TitleView) findViewById(R.id.view_title);
        title.setBack(this);
        // Runs last because it writes to the views found above and attaches data to bankSpinner.
        loadBindingInfo();
    }

    /**
     * Quiet prefetch: errors are never shown, only compared against resource strings, so a match
     * depends on the server message being exactly the localized text.
     */
    private void fetchPaymentInfo(final String tag) {
        paymentApi.uploadFile(new RestrictionCallback() {
            @Override
            public void onError(String error) {
                if (error.equals(getResources().getString(R.string.ALIPAY_ALREADY_BOUND))) {
                    alipayBound = true;
                } else if (error.equals(getResources().getString(R.string.WECHAT_PAY_ALREADY_BOUND))) {
                    wechatBound = true;
                }
            }

            @Override
            public void onResult(JSONObject result) {
                // The final tag captured by the callback decides where the descriptor goes; a tag
                // matching neither constant is dropped.
                if (tag.equals(WECHAT_CODE_TAG)) {
                    wechatUploadInfo = result;
                } else if (tag.equals(ALIPAY_CODE_TAG)) {
                    alipayUploadInfo = result;
                }
            }
        }, tag);
    }

    /**
     * Used when a bind button is pressed before the prefetch has produced a descriptor; it shows
     * any error, and on success it only stores the descriptor, so the user must press bind again.
     */
    private void fetchPaymentInfoWithToast(final String tag) {
        paymentApi.uploadFile(new RestrictionCallback() {
            @Override
            public void onError(String error) {
                show(error);
            }

            @Override
            public void onResult(JSONObject result) {
                if (tag.equals(WECHAT_CODE_TAG)) {
                    wechatUploadInfo = result;
                } else if (tag.equals(ALIPAY_CODE_TAG)) {
                    alipayUploadInfo = result;
                }
            }
        }, tag);
    }

    private void loadBindingInfo() {
        // The labels come from the locally cached flags, not from the profile request below, so
        // they show at once even if that request fails.
        if (AccountManager2.getInstance().isBankcardBound()) {
            bankStatus.setText(getResources().getString(R.string.binding));
        }
        if (AccountManager2.getInstance().isWechatBound()) {
            wechatStatus.setText(getResources().getString(R.string.binding));
        }
        // Both descriptors are fetched whatever the bound flags say, because editing a bound
        // method also uploads a new image.
        fetchPaymentInfo(WECHAT_CODE_TAG);
        if (AccountManager2.getInstance().isAlipayBound()) {
            alipayStatus.setText(getResources().getString(R.string.binding));
        }
        fetchPaymentInfo(ALIPAY_CODE_TAG);

        // bankCode and bankName are parallel arrays, so spinner position i maps to bankCode[i];
        // both must keep the same length and order.
        final String[] bankCode = getResources().getStringArray(R.array.bankCode);
        String[] bankName = getResources().getStringArray(R.array.bankName);
        LinkedList<String> dataSet = new LinkedList<>(Arrays.asList(bankName));
        bankSpinner.attachDataSource(dataSet);
        bankSpinner.addOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Example: picking the third name in the list sets selectedBankCode to
                // bankCode[2].
                selectedBankCode = bankCode[position];
            }
        });
        AccountSecurityApi accountSecurityApi = new AccountSecurityApi();
        // Profile errors are ignored, and a JSONException thrown partway through
        // fillAuthentication is only printed, so fields filled before it stay filled.
        accountSecurityApi.fetchUserProfile(new RestrictionCallback() {
            @Override
            public void onError(String error) {

            }

            @Override
            public void onResult(JSONObject result) {
                try {
                    fillAuthentication(result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Any missing key throws a JSONException, which stops the fill at that point; sections whose
     * has_ flag is absent or false are skipped.
     */
    private void fillAuthentication(JSONObject user) throws Exception {
        JSONObject authentication = user.getJSONObject("authentication");
        if (authentication.has("has_alipay") && authentication.getBoolean("has_alipay")) {
            JSONObject alipay = authentication.getJSONObject("alipay");
            alipayNameInput.setText(alipay.getString("name"));
            alipayAccountInput.setText(alipay.getString("account"));
            String alipayQRCode = alipay.getString("payment_code_url");
            if (!alipayQRCode.startsWith("http:") && !alipayQRCode.startsWith("https:")) {
                alipayQRCode = "https:" + alipayQRCode;
            }
            ImageLoader.getInstance().displayImage(alipayQRCode, alipayQrView, OtcApplication.getInstance().displayOptions);
        }

        if (authentication.has("has_wechat_pay") && authentication.getBoolean("has_wechat_pay")) {
            JSONObject weChat = authentication.getJSONObject("wechat_pay");
            wechatNameInput.setText(weChat.getString("name"));
            wechatAccountInput.setText(weChat.getString("account"));
            // Clears the shared loader's entire memory and disk cache, not just this image, so a
            // replaced QR under the same URL is fetched again.
            ImageLoader.getInstance().clearMemoryCache();
            ImageLoader.getInstance().clearDiskCache();
            String weChatQRCode = weChat.getString("payment_code_url");
            if (!weChatQRCode.startsWith("http:") && !weChatQRCode.startsWith("https:")) {
                weChatQRCode = "https:" + weChatQRCode;
            }
            ImageLoader.getInstance().displayImage(weChatQRCode, wechatQrView, OtcApplication.getInstance().displayOptions);
        }

        if (authentication.has("has_bankcard") && authentication.getBoolean("has_bankcard")) {
            JSONObject bankCard = authentication.getJSONObject("bank_card");
            bankNameInput.setText(bankCard.getString("name"));
            bankBranchInput.setText(bankCard.getString("branch_name"));
            bankCardInput.setText(bankCard.getString("card_number"));
            // The server code replaces the default, so a later bank bind resends it unless the
            // user picks another bank.
            selectedBankCode = bankCard.getString("bank_code");
            String[] bankCode = getResources().getStringArray(R.array.bankCode);
            // Selects the spinner row whose code matches; if none matches, the spinner keeps its
            // current row but selectedBankCode still holds the profile value.
            for (int i = 0; i < bankCode.length; i++) {
                if (selectedBankCode.equals(bankCode[i])) {
                    bankSpinner.setSelectedIndex(i);
                }
            }
        }
    }

    public void onClick(View v) {
        // The bundle is used only by the two question cases to tell GuideActivity which guide to
        // show.
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.btnAliPay:
                bindAlipay();
                break;
            case R.id.btnBank:
                // The bank path does no field checks here; only after confirmation does it show
                // loading and call bindBankCard, which reads the inputs.
                final TipDialog dialog = new TipDialog(this);
                dialog.setTitle(getResources().getString(R.string.warnTip));
                dialog.setContent(getResources().getString(R.string.bankTip));
                dialog.show();
                dialog.getConfirmView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Dismissing first keeps the dialog from lingering behind the loading
                            // indicator; any exception from the call chain is printed and loading
                            // stays shown.
                            dialog.dismiss();
                            showLoading(activity);
                            bindBankCard();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                dialog.getCancelView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                break;
            case R.id.btnWeChat:
                bindWechat();
                break;
            case R.id.ivAlipay:
                Navigator.startActivityForResult(this, SelectPicActivity.class, REQUEST_ALIPAY_PIC);
                break;
            case R.id.ivWeChat:
                Navigator.startActivityForResult(this, SelectPicActivity.class, REQUEST_WECHAT_PIC);
                break;
            case R.id.llAlipayQuestion:
                // GuideActivity receives is_we_chat false for the Alipay guide and true for the
                // WeChat guide.
                bundle.putBoolean("is_we_chat", false);
                Navigator.startActivity(this, GuideActivity.class, bundle);
                break;
            case R.id.llWeChatQuestion:
                bundle.putBoolean("is_we_chat", true);
                Navigator.startActivity(this, GuideActivity.class, bundle);
                break;
            case R.id.rlAliPay:
                // Tapping the header of an open section collapses all three; tapping a closed one
                // opens only this section and leaves the others as they were.
                if (alipayLayout.getVisibility() == View.VISIBLE) {
                    alipayLayout.setVisibility(View.GONE);
                    wechatLayout.setVisibility(View.GONE);
                    bankLayout.setVisibility(View.GONE);
                } else {
                    // A bound method still expands after the notice, so the user can resubmit and
                    // replace the existing binding.
                    if (AccountManager2.getInstance().isAlipayBound()) {
                        showModifyPayTip();
                    }
                    alipayLayout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.rlBank:
                if (bankLayout.getVisibility() == View.VISIBLE) {
                    alipayLayout.setVisibility(View.GONE);
                    wechatLayout.setVisibility(View.GONE);
                    bankLayout.setVisibility(View.GONE);
                } else {
                    if (AccountManager2.getInstance().isBankcardBound()) {
                        showModifyPayTip();
                    }
                    bankLayout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.rlWeChat:
                if (wechatLayout.getVisibility() == View.VISIBLE) {
                    alipayLayout.setVisibility(View.GONE);
                    wechatLayout.setVisibility(View.GONE);
                    bankLayout.setVisibility(View.GONE);
                } else {
                    if (AccountManager2.getInstance().isWechatBound()) {
                        showModifyPayTip();
                    }
                    wechatLayout.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * A one-button notice; the cancel view is made INVISIBLE rather than GONE, so it still holds
     * its place in the dialog layout.
     */
    private void showModifyPayTip() {
        final TipDialog dialog = new TipDialog(this);
        dialog.setTitle(getResources().getString(R.string.warnTip));
        dialog.setContent(getResources().getString(R.string.modifyPayTip));
        dialog.show();
        dialog.getConfirmView().setText(getResources().getString(R.string.iKnow));
        dialog.getConfirmView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.getCancelView().setVisibility(View.INVISIBLE);
    }

    private void bindBankCard() {
        // Values from the user-name, branch, card and password inputs are passed to bindBankcard
        // in that order, followed by selectedBankCode.
        String bankAccount = bankNameInput.getText().toString();
        String bankName = bankBranchInput.getText().toString();
        String bankCard = bankCardInput.getText().toString();
        String bankPassword = bankPasswordInput.getText().toString();
        showLoading(this);
        paymentApi.bindBankcard(new ActionCallback() {
            @Override
            public void onError(String error) {
                show(error);
                hideLoading();
            }

            @Override
            public void onSuccess() {
                show(getResources().getString(R.string.BankCardBindingSucceeds));
                // Setting the cached flag makes later header taps show the modify notice and keeps
                // the label right after a restart of this screen.
                AccountManager2.getInstance().setBankcardBound(true);
                bankLayout.setVisibility(View.GONE);
                bankStatus.setText(getResources().getString(R.string.binding));
                hideLoading();
            }
        }, bankAccount, bankName, bankCard, bankPassword, selectedBankCode);
    }

    private void bindAlipay() {
        String aliName = alipayNameInput.getText().toString();
        String aliAccount = alipayAccountInput.getText().toString();
        String aliPassword = alipayPasswordInput.getText().toString();
        // The checks run in order, and the first failing one shows its hint and ends the call
        // without starting an upload.
        if (aliName.isEmpty()) {
            show(getResources().getString(R.string.nameHint));
        } else if (aliAccount.isEmpty()) {
            show(getResources().getString(R.string.aliPayNumberHint));
        } else if (aliPassword.isEmpty()) {
            show(getResources().getString(R.string.assertPasswordHint));
        } else if (alipayUploadInfo == null) {
            fetchPaymentInfoWithToast(ALIPAY_CODE_TAG);
        } else if (alipayImagePath == null) {
            show(getResources().getString(R.string.pleaseUploadTheQrCode));
        } else {
            final TipDialog dialog = new TipDialog(this);
            dialog.setTitle(getResources().getString(R.string.warnTip));
            dialog.setContent(getResources().getString(R.string.upLoadPicTip));
            dialog.show();
            dialog.getConfirmView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        dialog.dismiss();
                        showLoading(activity);
                        // isAlipay true makes uploadPaymentQrCode store alipayImageUrl and then
                        // call bindAlipayAccount.
                        uploadPaymentQrCode(new File(alipayImagePath), alipayUploadInfo, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            dialog.getCancelView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
    }

    private void bindWechat() {
        String weName = wechatNameInput.getText().toString();
        String weAccount = wechatAccountInput.getText().toString();
        String wePassword = wechatPasswordInput.getText().toString();
        // Same order of checks as bindAlipay, with the WeChat hint for an empty account field.
        if (weName.isEmpty()) {
            show(getResources().getString(R.string.nameHint));
        } else if (weAccount.isEmpty()) {
            show(getResources().getString(R.string.weChatNumberHint));
        } else if (wePassword.isEmpty()) {
            show(getResources().getString(R.string.assertPasswordHint));
        } else if (wechatUploadInfo == null) {
            fetchPaymentInfoWithToast(WECHAT_CODE_TAG);
        } else if (wechatImagePath == null) {
            show(getResources().getString(R.string.pleaseUploadTheQrCode));
        } else {
            final TipDialog dialog = new TipDialog(this);
            dialog.setTitle(getResources().getString(R.string.warnTip));
            dialog.setContent(getResources().getString(R.string.upLoadPicTip));
            dialog.show();
            dialog.getConfirmView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        dialog.dismiss();
                        showLoading(activity);
                        // isAlipay false routes the stored URL into wechatImageUrl and the
                        // follow-up call to bindWechatAccount.
                        uploadPaymentQrCode(new File(wechatImagePath), wechatUploadInfo, false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            dialog.getCancelView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
    }

    // Multipart form upload using the presigned fields from fileInfo
    private void uploadPaymentQrCode(File file, JSONObject fileInfo, final boolean isAlipay) throws Exception {
        // The extension is the text after the last dot, so "qr.png" gives "png"; a name with no
        // dot gives the whole name, since lastIndexOf returns -1.
        String imageFormat = file.getName().substring(file.getName().lastIndexOf(".") + 1);

        RequestBuilder requestBuilder = ApiClient.post();
        requestBuilder.addHeader("Content-Type", "multipart/form-data");
        // Form fields follow the x-amz style of a presigned POST, and every value is copied from
        // the descriptor, so a missing key throws before any request is sent.
        requestBuilder.addParam("acl", fileInfo.getString("acl"));
        // The descriptor's content_type is joined directly to the extension; for example, "image/"
        // and "png" give "image/png".
        requestBuilder.addParam("Content-Type", fileInfo.getString("content_type") + imageFormat);
        requestBuilder.addParam("bucket", fileInfo.getString("bucket"));
        // The object key is path + key + "." + extension; the URL built below uses the same
        // pieces, so the two must stay in step.
        requestBuilder.addParam("key", fileInfo.getString("path") + fileInfo.getString("key") + "." + imageFormat);
        requestBuilder.addParam("x-amz-algorithm", fileInfo.getString("algorithm"));
        requestBuilder.addParam("x-amz-credential", fileInfo.getString("credential"));
        requestBuilder.addParam("x-amz-date", fileInfo.getString("date"));
        requestBuilder.addParam("policy", fileInfo.getString("policy"));
        requestBuilder.addParam("x-amz-signature", fileInfo.getString("signature"));
        requestBuilder.addFile("file", file.getName(), file);
        // The request goes to the descriptor's hosts value, not to the app's usual API base.
        requestBuilder.url(fileInfo.getString("hosts"));
        if (isAlipay) {
            // Set before the request runs; for example, bucket "b", path "p/", key "k" and "png"
            // give "//b/p/k.png", which fillAuthentication later turns into https.
            alipayImageUrl = "//" + fileInfo.getString("bucket") + "/" +
                    fileInfo.getString("path") + fileInfo.getString("key") + "." + imageFormat;
        } else {
            wechatImageUrl = "//" + fileInfo.getString("bucket") + "/" +
                    fileInfo.getString("path") + fileInfo.getString("key") + "." + imageFormat;
        }
        // parseNetworkResponse ignores the body and returns null, so any response routed to
        // onResponse counts as a successful upload.
        requestBuilder.build().execute(new ParsingCallback() {
            @Override
            public Object parseNetworkResponse(Response response, int id) throws Exception {
                return null;
            }

            @Override
            public void onError(HttpResponse call, Exception exception, int id) {
                // The callbacks post to the UI thread before touching views or the loading
                // indicator.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.e("", "");
                        // On failure, the image URL field already holds the new value, but no bind
                        // call is made, and loading is hidden so the user can retry.
                        show("图片上传失败");
                        hideLoading();
                    }
                });
            }

            @Override
            public void onResponse(Object response, int id) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The bind API is called only after the upload has succeeded, so the
                        // server never receives a URL for an image that was not stored.
                        if (isAlipay) {
                            bindAlipayAccount();
                        } else {
                            bindWechatAccount();
                        }
                    }
                });
            }
        });
    }

    private void bindAlipayAccount() {
        // The inputs are read again here, so edits made during the upload are what get sent;
        // bindAlipay checked them before uploading.
        String aliName = alipayNameInput.getText().toString();
        String aliAccount = alipayAccountInput.getText().toString();
        String aliPassword = alipayPasswordInput.getText().toString();
        paymentApi.bindAlipay(new ActionCallback() {
            @Override
            public void onError(String error) {
                show(error);
                hideLoading();
            }

            @Override
            public void onSuccess() {
                show(getResources().getString(R.string.AlipayPaymentBindingSucceeds));
                // Mirrors the bank success path: cached flag, collapsed section and bound label,
                // then loading is hidden.
                AccountManager2.getInstance().setAlipayBound(true);
                alipayLayout.setVisibility(View.GONE);
                alipayStatus.setText(getResources().getString(R.string.binding));
                hideLoading();
            }
        }, aliName, alipayImageUrl, aliAccount, aliPassword);
    }

    private void bindWechatAccount() {
        String weName = wechatNameInput.getText().toString();
        String weAccount = wechatAccountInput.getText().toString();
        String wePassword = wechatPasswordInput.getText().toString();
        // The fields are checked again after the upload, and each failing check hides the loading
        // indicator that the confirm handler showed.
        if (weName.isEmpty()) {
            show(getResources().getString(R.string.nameHint));
            hideLoading();
        } else if (weAccount.isEmpty()) {
            show(getResources().getString(R.string.weChatNumberHint));
            hideLoading();
        } else if (wePassword.isEmpty()) {
            show(getResources().getString(R.string.assertPasswordHint));
            hideLoading();
        } else {
            // The WeChat binding passes the same argument order as the Alipay one, with
            // wechatImageUrl as the image.
            paymentApi.bindWechatPay(new ActionCallback() {
                @Override
                public void onError(String error) {
                    show(error);
                    hideLoading();
                }

                @Override
                public void onSuccess() {
                    show(getResources().getString(R.string.WeChatPaymentBindingSucceeds));
                    AccountManager2.getInstance().setWechatBound(true);
                    wechatLayout.setVisibility(View.GONE);
                    wechatStatus.setText(getResources().getString(R.string.binding));
                    hideLoading();
                }
            }, weName, wechatImageUrl, weAccount, wePassword);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK with a known request code is handled; a cancelled pick leaves the earlier
        // path and image as they were.
        if (resultCode == RESULT_OK && REQUEST_WECHAT_PIC == requestCode) {
            // The path arrives in the "intent_selected_picture" extra and is only stored and
            // previewed here; the upload waits for the bind button.
            wechatImagePath = data.getStringExtra("intent_selected_picture");
            ImageLoader.getInstance().displayImage("file:///" + wechatImagePath, wechatQrView, OtcApplication.getInstance().displayOptions);
        } else if (resultCode == RESULT_OK && REQUEST_ALIPAY_PIC == requestCode) {
            alipayImagePath = data.getStringExtra("intent_selected_picture");
            ImageLoader.getInstance().displayImage("file:///" + alipayImagePath, alipayQrView, OtcApplication.getInstance().displayOptions);
        }
    }
}
