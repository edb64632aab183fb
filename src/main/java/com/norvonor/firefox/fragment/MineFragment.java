/*
 * Shows the account page: the user's initials, name, phone or email, and menu rows for wallet,
 * ads, payment info, security, the game and sign-out. onResume rebuilds the header from
 * AccountManager2 each time the page comes back to the front. onClick sends any tap to the login
 * screen while no one is logged in. The game row runs a chain: showGameDialog asks FoxApi to
 * activate, then shows a wallet prompt, an activation-fee prompt that re-enters showGameDialog on
 * success, or an announcement, or opens the game, depending on the callback that fires. The exit
 * row signs out, clears the account and opens login.
 */
package com.norvonor.firefox.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvonor.firefox.BaseFragment;
import com.norvonor.firefox.MainActivity;
import com.norvonor.firefox.R;
import com.norvonor.firefox.account.AccountManager2;
import com.norvonor.firefox.activity.MyAdActivity;
import com.norvonor.firefox.api2.AccountApi;
import com.norvonor.firefox.api2.AccountSecurityApi;
import com.norvonor.firefox.api2.ActionCallback2;
import com.norvonor.firefox.api2.FoxApi;
import com.norvonor.firefox.api2.RestrictionCallback;
import com.norvonor.firefox.api2.WalletApi;
import com.norvonor.firefox.api2.WalletCallback;
import com.norvonor.firefox.game.GameActiveActivity;
import com.norvonor.firefox.game.GameActivity;
import com.norvonor.firefox.game.GameGuideActivity;
import com.norvonor.firefox.login.LoginActivity;
import com.norvonor.firefox.user.PayActivity;
import com.norvonor.firefox.user.SafeActivity;
import com.norvonor.firefox.user.WalletActivity;
import com.norvonor.firefox.util.AvatarLoader;
import com.norvonor.firefox.util.Navigator;
import com.norvonor.firefox.view.TipDialog;
import com.norvonor.firefox.view.TitleView;

import org.json.JSONObject;

public class MineFragment extends BaseFragment implements View.OnClickListener {
    private MainActivity activity;
    private View rootView;
    private TextView headText;
    private TextView usernameText;
    private TextView phoneText;
    /**
     * The announcement dialog opened from onResult; kept in a field so a repeated onResult can see
     * that one is already up and skip.
     */
    TipDialog tipDialog = null;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The cast expects a MainActivity host, whose show method displays API error messages on
        // this page.
        activity = (MainActivity) getHostActivity();
        rootView = inflater.inflate(R.layout.fragment_user, container, false);
        initViews();
        return rootView;
    }

    /**
     * Runs on every return to this page, so a login or account change made in another screen shows
     * here without recreating the view.
     */
    @Override
    public void onResume() {
        super.onResume();
        // The length check protects the two-character substring below. Example: "alice" gives
        // "al". Usernames shorter than 2 characters fall through to the logged-out branch.
        if (AccountManager2.getInstance().isLoggedIn() && AccountManager2.getInstance().getUsername().length() >= 2) {
            headText.setText(AccountManager2.getInstance().getUsername().substring(0, 2));
            AvatarLoader.load(AccountManager2.getInstance().getUsername(), headText);
            // Each label comes from a string resource and is joined to its value with a full-width
            // colon.
            usernameText.setText(getResources().getString(R.string.userName) + "：" + AccountManager2.getInstance().getUsername());
            // A bound phone wins over email; with neither a bound phone nor a non-empty email,
            // phoneText keeps whatever it showed before.
            if (AccountManager2.getInstance().isPhoneBound()) {
                phoneText.setText(getResources().getString(R.string.phoneNumber) + "：" + AccountManager2.getInstance().getPhone());
            } else if (!AccountManager2.getInstance().getEmail().isEmpty()) {
                phoneText.setText(getResources().getString(R.string.email) + "：" + AccountManager2.getInstance().getEmail());
            }
            // The sign-out row is visible only on this logged-in path; the else branch hides it.
            rootView.findViewById(R.id.rlExit).setVisibility(View.VISIBLE);
            new AccountSecurityApi().fetchAuthentication(null);
            new WalletApi().getBalance(new ActionCallback2() {
                @Override
                public void onSuccess(String s) {
                }

                @Override
                public void onError(String msg) {
                }
            });
        } else {
            // Logged out, or a username under 2 characters: hide sign-out and blank both text
            // fields, leaving headText as it was.
            rootView.findViewById(R.id.rlExit).setVisibility(View.GONE);
            usernameText.setText("");
            phoneText.setText("");
        }
    }

    private void initViews() {
        ((TitleView) rootView.findViewById(R.id.view_title)).getImg_tile_left().setVisibility(View.INVISIBLE);

        headText = (TextView) rootView.findViewById(R.id.tvHead);
        usernameText = (TextView) rootView.findViewById(R.id.tvUsername);
        phoneText = (TextView) rootView.findViewById(R.id.tvUserPhone);

        rootView.findViewById(R.id.rlWallet).setOnClickListener(this);
        rootView.findViewById(R.id.rlMyAd).setOnClickListener(this);
        rootView.findViewById(R.id.rlPayInfo).setOnClickListener(this);
        rootView.findViewById(R.id.rlSafe).setOnClickListener(this);
        rootView.findViewById(R.id.rlCurrency).setOnClickListener(this);
        rootView.findViewById(R.id.rlLanguage).setOnClickListener(this);
        rootView.findViewById(R.id.rlExit).setOnClickListener(this);
        rootView.findViewById(R.id.rlGame).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The login check runs before the switch, so every row with this listener, including rows
        // with no case below, opens login for a logged-out user.
        if (!AccountManager2.getInstance().isLoggedIn()) {
            Navigator.startActivity(activity, LoginActivity.class);
            return;
        }
        switch (view.getId()) {
            case R.id.rlWallet:
                Navigator.startActivity(activity, WalletActivity.class);
                break;
            case R.id.rlMyAd:
                Navigator.startActivity(activity, MyAdActivity.class);
                break;
            case R.id.rlPayInfo:
                Navigator.startActivity(activity, PayActivity.class);
                break;
            case R.id.rlSafe:
                Navigator.startActivity(activity, SafeActivity.class);
                break;
            case R.id.rlGame:
                // The game row opens no screen directly; showGameDialog picks the destination from
                // the activate reply.
                showGameDialog();
                break;
            case R.id.rlExit:
                showExitDialog();
                break;
        }
    }

    private void showGameDialog() {
        // activate answers through one of four WalletCallback methods, and each one below leads to
        // a different dialog or screen.
        new FoxApi().activate(new WalletCallback() {
            @Override
            public void onSuccess() {
                // On success a two-button prompt is shown: cancel only closes it, confirm closes
                // it and opens WalletActivity.
                TipDialog dialog = new TipDialog(activity);
                dialog.setTitle(activity.getResources().getString(R.string.bundleWalletTip));
                dialog.setContent(activity.getResources().getString(R.string.bundleWalletContentTip));
                dialog.getCancelView().setText(activity.getResources().getString(R.string.closeCancel));
                dialog.getConfirmView().setText(activity.getResources().getString(R.string.bundleAddress));
                dialog.show();

                dialog.getCancelView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.getConfirmView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        Navigator.startActivity(activity, WalletActivity.class);
                    }
                });

            }

            @Override
            public void onAddress(String hint) {
                // hint is passed on as the fee text shown in the activation prompt.
                showActivateDialog(hint);
            }

            @Override
            public void onResult(JSONObject json) {
                // A non-null tipDialog blocks a second announcement from stacking. It is reset
                // by the confirm button, or when building the dialog fails.
                if (tipDialog == null) {
                    try {
                        // With no non-empty message there is nothing to announce, so the else
                        // branches go straight on: GameActivity if the account's game is
                        // activated, otherwise GameGuideActivity.
                        if (json != null && json.has("message")) {
                            String message = json.getString("message");
                            if (message != null && !message.isEmpty()) {
                                tipDialog = new TipDialog(activity);
                                // The title text is fixed in code here rather than taken from a
                                // resource, and is centred.
                                tipDialog.setTitle("公告");
                                tipDialog.getTitleView().setGravity(Gravity.CENTER);
                                tipDialog.setContent(message);
                                tipDialog.show();
                                tipDialog.getConfirmView().setText(getResources().getString(R.string.iKnow));
                                tipDialog.getConfirmView().setTextColor(getResources().getColor(R.color.CFF1919));
                                // With no active_detail the dialog shows a single visible button.
                                tipDialog.getCancelView().setVisibility(View.INVISIBLE);

                                // When active_detail is present, the cancel button becomes a
                                // second action that opens GameActiveActivity with the detail
                                // object as a JSON string under request_params; that click neither
                                // dismisses the dialog nor clears tipDialog.
                                if (json.has("active_detail")) {
                                    JSONObject activeJson = json.getJSONObject("active_detail");
                                    tipDialog.getCancelView().setVisibility(View.VISIBLE);
                                    tipDialog.getCancelView().setText(getResources().getString(R.string.activeNewAddress));
                                    tipDialog.getCancelView().setTextColor(getResources().getColor(R.color.aqua_green));
                                    tipDialog.getCancelView().setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Bundle bundle = new Bundle();
                                            bundle.putString("request_params", activeJson.toString());
                                            Navigator.startActivityWithBundle(activity, GameActiveActivity.class, bundle);
                                        }
                                    });
                                }

                                // Confirm routes the same way as the no-message path, then clears
                                // tipDialog so a later onResult can show a new announcement.
                                tipDialog.getConfirmView().setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        tipDialog.dismiss();
                                        if (AccountManager2.getInstance().isGameActivated()) {
                                            Navigator.startActivity(activity, GameActivity.class);
                                        } else {
                                            Navigator.startActivity(activity, GameGuideActivity.class);
                                        }
                                        tipDialog = null;
                                    }
                                });
                            } else {
                                if (AccountManager2.getInstance().isGameActivated()) {
                                    Navigator.startActivity(activity, GameActivity.class);
                                } else {
                                    Navigator.startActivity(activity, GameGuideActivity.class);
                                }
                            }
                        } else {
                            if (AccountManager2.getInstance().isGameActivated()) {
                                Navigator.startActivity(activity, GameActivity.class);
                            } else {
                                Navigator.startActivity(activity, GameGuideActivity.class);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // An error after tipDialog was built dismisses that partly set-up dialog;
                        // an error before that leaves tipDialog null and nothing is shown.
                        if (tipDialog != null) {
                            tipDialog.dismiss();
                            tipDialog = null;
                        }
                    }
                }
            }

            @Override
            public void onError(String message) {
                // Error text from the server is shown through the host MainActivity.
                activity.show(message);
            }
        });

    }


    /**
     * fee comes from onAddress and is inserted as is into the content text, between the fixed
     * sentence parts.
     */
    private void showActivateDialog(String fee) {
        TipDialog dialog = new TipDialog(activity);
        dialog.setTitle("链克狐激活提示");
        dialog.setContent("激活链克狐游戏需要从您的火狐狸平台账户扣除 " + fee
                + " OSC，激活后，系统随机抽取一只1到9代的狐狸给您。");
        dialog.getCancelView().setText("取消");
        dialog.getConfirmView().setText("激活");
        dialog.getConfirmView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The prompt is already closed when activateFox is sent; any result starts
                // showGameDialog again, so the game row's choice is made anew after activation,
                // and the JSON itself is not read.
                new FoxApi().activateFox(new RestrictionCallback() {
                    @Override
                    public void onResult(JSONObject json) {
                        // The 1000 ms delay puts a short gap between the activation reply and the
                        // next activate request.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showGameDialog();
                            }
                        }, 1000);
                    }

                    @Override
                    public void onError(String message) {
                        activity.show(message);
                    }
                });
            }
        });
        dialog.getCancelView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    private void showExitDialog() {
        TipDialog dialog = new TipDialog(activity);
        dialog.setTitle(getResources().getString(R.string.exitTitle));
        dialog.setContent(getResources().getString(R.string.exitTitleContent));
        dialog.getConfirmView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Order on sign-out: the signOut request is sent, the local account is cleared,
                // the initials are blanked with a white background, and login opens; when this
                // page returns, onResume takes the logged-out branch.
                dialog.dismiss();
                new AccountApi().signOut();
                AccountManager2.getInstance().clearAccount();
                headText.setText("");
                headText.setBackgroundColor(Color.WHITE);
                Navigator.startActivity(activity, LoginActivity.class);
            }
        });
        // Cancel only closes the dialog and leaves the account untouched.
        dialog.getCancelView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
