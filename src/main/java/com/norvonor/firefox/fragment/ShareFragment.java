/*
 * Shows the user's invite count and reward totals per currency, and offers three ways to share an
 * invite link. On each logged-in resume, loadInviteInfo asks RewardApi for a summary, keeps its
 * title, content and URL, hands them to ShareHelper and fills the text views. onClick sends
 * signed-out users to the login screen. For a signed-in user, a share button acts only once
 * shareUrl is known; until then a click requests the summary again. shareUrl is static, so a URL
 * loaded by one instance is seen by every instance.
 */
package com.norvonor.firefox.fragment;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvonor.firefox.BaseFragment;
import com.norvonor.firefox.MainActivity;
import com.norvonor.firefox.R;
import com.norvonor.firefox.account.AccountManager2;
import com.norvonor.firefox.activity.InvitePicActivity;
import com.norvonor.firefox.api2.RestrictionCallback;
import com.norvonor.firefox.api2.RewardApi;
import com.norvonor.firefox.login.LoginActivity;
import com.norvonor.firefox.user.ShareDetailActivity;
import com.norvonor.firefox.util.Formatter;
import com.norvonor.firefox.util.Navigator;
import com.norvonor.firefox.util.ShareHelper;
import com.norvonor.firefox.view.TitleView;

import java.math.BigDecimal;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 分享页面
 */
public class ShareFragment extends BaseFragment implements  View.OnClickListener{
    private View rootView;
    private MainActivity activity;
    private TextView inviteUsersText;
    private TextView btcText;
    private TextView ethText;
    private TextView ltcText;
    private TextView oscText;
    private TextView dgcText;
    private TextView lbtcText;
    private TextView inviteDetailText;
    RewardApi inviteLoader = new RewardApi();
    private JSONObject inviteInfo;
    /**
     * Static and shared by all instances. Null means no summary has loaded yet, and each share
     * button checks this before acting.
     */
    public static String shareUrl;
    public String shareTitle;
    public String shareContent;
    ShareHelper shareHelper = new ShareHelper();
    /**
     * True once this instance's shareHelper has been given the link. It is never set back to
     * false.
     */
    private boolean linkConfigured;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        activity = (MainActivity) getActivity();
        rootView = inflater.inflate(R.layout.fragment_share, container, false);
        initViews();
        return rootView;
    }

    private void initViews(){
        TitleView titleView=(TitleView) rootView.findViewById(R.id.view_title);
        titleView.getImg_tile_left().setVisibility(View.INVISIBLE);
        inviteUsersText=(TextView)rootView.findViewById(R.id.tvInviteUsers);
        btcText=(TextView)rootView.findViewById(R.id.btcValue);
        ethText=(TextView)rootView.findViewById(R.id.ethValue);
        ltcText=(TextView)rootView.findViewById(R.id.ltcValue);
        oscText=(TextView)rootView.findViewById(R.id.oscValue);
        dgcText=(TextView)rootView.findViewById(R.id.dgcValue);
        lbtcText=(TextView)rootView.findViewById(R.id.lbtcValue);

        rootView.findViewById(R.id.btnTextShare).setOnClickListener(this);
        rootView.findViewById(R.id.btnPicShare).setOnClickListener(this);
        rootView.findViewById(R.id.btnLink).setOnClickListener(this);

        inviteDetailText=(TextView)rootView.findViewById(R.id.tvInviteDetail);
        inviteDetailText.setOnClickListener(this);
        // setFlags replaces every paint flag with the underline flag, which drops anti-aliasing,
        // so anti-aliasing is switched on again on the next line.
        inviteDetailText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);//下划线
        inviteDetailText.getPaint().setAntiAlias(true);//抗锯齿
    }

    @Override
    public void onResume() {
        super.onResume();
        // The summary is fetched again on every resume, so the totals follow the latest server
        // values.
        if (AccountManager2.getInstance().isLoggedIn()) {
            loadInviteInfo();
        }
    }

    private void loadInviteInfo() {
        inviteLoader.getRewardSummary(new RestrictionCallback() {
            @Override
            public void onError(String msg) {
            }

            @Override
            public void onResult(JSONObject data) {
                if (data != null) {
                    try {
                        // Each getString or getJSONObject throws if its key is missing. The catch
                        // then ends the update: fields set before the failure keep their new
                        // values, and later ones are left untouched.
                        String inviteUsers=data.getString("invite_count");
                        inviteInfo = data.getJSONObject("mobile_invite");
                        shareTitle = inviteInfo.getString("title");
                        shareContent = inviteInfo.getString("content");
                        shareUrl = inviteInfo.getString("url");
                        // shareUrl is static and can be set by an earlier instance, so btnLink
                        // waits for linkConfigured before calling openBoard.
                        shareHelper.shareLink(activity, shareTitle, shareContent, shareUrl);
                        linkConfigured = true;
                        inviteUsersText.setText(getResources().getString(R.string.inviteUsers)+inviteUsers);

                        // Without reward_summary the currency views keep what they showed before.
                        if (data.has("reward_summary")) {
                            JSONArray array = data.getJSONArray("reward_summary");
                            if (array != null && array.length() > 0) {
                                String currency, amount;
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject coin = array.getJSONObject(i);
                                    currency = coin.getString("currency");
                                    amount = coin.getString("qty");
                                    // The amount is cut to 8 decimals, not rounded, before it is
                                    // formatted: 0.123456789 becomes 0.12345678. A qty that is not
                                    // a number makes BigDecimal throw, which ends the loop.
                                    amount = Formatter.formatAmount(new BigDecimal(amount).setScale(8, BigDecimal.ROUND_FLOOR).toPlainString());
                                    // Only these six currencies have a view, and any other entry
                                    // is read and then ignored. A later entry for the same
                                    // currency overwrites an earlier one.
                                    if(currency.equals("BTC")){
                                        btcText.setText(amount);
                                    }else if(currency.equals("LTC")){
                                        ltcText.setText(amount);
                                    }else if(currency.equals("ETH")){
                                        ethText.setText(amount);
                                    }else if(currency.equals("OSC")){
                                        oscText.setText(amount);
                                    }else if(currency.equals("DGC")){
                                        dgcText.setText(amount);
                                    }else if(currency.equals("LBTC")){
                                        lbtcText.setText(amount);
                                    }
                                }

                            }

                        }


                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View view){
        // Every click, including the invite-detail link, opens the login screen for a signed-out
        // user.
        if (!AccountManager2.getInstance().isLoggedIn()) {
            Navigator.open(activity, LoginActivity.class);
        } else {
            switch (view.getId()){
                case R.id.btnTextShare:
                    // Without a URL the click only requests the summary again, and the user has to
                    // click once more after it has loaded.
                    if (shareUrl == null) {
                        loadInviteInfo();
                    } else {
                        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                        // Only the URL is copied, not shareTitle or shareContent.
                        clipboard.setText(shareUrl);
                        activity.show(getResources().getString(R.string.copySucceed));
                    }
                    break;
                case R.id.btnPicShare:
                    if (shareUrl == null) {
                        loadInviteInfo();
                    } else {
                        Navigator.open(activity, InvitePicActivity.class);
                    }
                    break;
                case R.id.btnLink:
                    if (shareUrl == null || !linkConfigured) {
                        loadInviteInfo();
                    } else {
                        shareHelper.openBoard();
                    }
                    break;
                case R.id.tvInviteDetail:
                    // Opens the detail screen with no check that a summary has loaded.
                    Navigator.open(activity, ShareDetailActivity.class);
                    break;
                default:
                    break;
            }
        }
    }
}
