/*
 * Builds the home screen: a banner carousel, a three-tab pager for the buy, sell and publish
 * pages, a coin spinner and a drop-down menu. The inflated view is kept in rootView and reused by
 * later onCreateView() calls, while banners and contact info are fetched again each time. Tab
 * selection and pager page selection drive each other. Coin changes and selecting the buy or sell
 * tab call refresh() on the static buyFragment and sellFragment references. A banner can start the
 * game flow in activateGame(), which chains server callbacks into dialogs, a paid activation step
 * and a delayed retry of itself.
 */
package com.norvonor.firefox.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.norvonor.firefox.BaseFragment;
import com.norvonor.firefox.MainActivity;
import com.norvonor.firefox.R;
import com.norvonor.firefox.WebActivity;
import com.norvonor.firefox.account.AccountManager2;
import com.norvonor.firefox.activity.MyAdActivity;
import com.norvonor.firefox.adapter.BannerPagerAdapter;
import com.norvonor.firefox.adapter.FragmentListPagerAdapter;
import com.norvonor.firefox.api2.AppApi;
import com.norvonor.firefox.api2.FoxApi;
import com.norvonor.firefox.api2.RecordListCallback;
import com.norvonor.firefox.api2.Refreshable;
import com.norvonor.firefox.api2.RestrictionCallback;
import com.norvonor.firefox.api2.WalletCallback;
import com.norvonor.firefox.game.GameActiveActivity;
import com.norvonor.firefox.game.GameActivity;
import com.norvonor.firefox.game.GameGuideActivity;
import com.norvonor.firefox.login.LoginActivity;
import com.norvonor.firefox.trade.SelectOption;
import com.norvonor.firefox.user.WalletActivity;
import com.norvonor.firefox.util.CoinSelectHelper;
import com.norvonor.firefox.util.Navigator;
import com.norvonor.firefox.view.MenuPopwindow;
import com.norvonor.firefox.view.NoScrollViewPager;
import com.norvonor.firefox.view.TipDialog;
import com.norvonor.firefox.view.TipHelpDialog;
import com.norvonor.firefox.view.nicespinner.NiceSpinner;
import com.norvonor.firefox.view.rollviewpager.OnItemClickListener;
import com.norvonor.firefox.view.rollviewpager.RollPagerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeFragment extends BaseFragment implements ViewPager.OnPageChangeListener {

    private String tag = HomeFragment.class.getName();

    /**
     * Static, so it keeps the last selected page index across instances; onPageSelected() updates it.
     */
    public static int currentPosition = 0;

    private View rootView;

    private MainActivity activity;

    private BannerPagerAdapter bannerAdapter;

    private NoScrollViewPager contentPager;

    private RollPagerView banner;
    private TabLayout tabLayout;

    /**
     * Pager pages in tab order: index 0 buy, 1 sell, 2 publish. Tab positions and onPageSelected()
     * use the same indexes.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();

    /**
     * Not assigned in this class; each use here checks for null first.
     */
    public static Refreshable buyFragment;

    public static Refreshable sellFragment;

    /**
     * Track whether the buy or sell tab is current; onTabSelected() clears both and then sets at
     * most one.
     */
    private boolean buyTabSelected = true;
    private boolean sellTabSelected = false;

    /**
     * Contact data from getContact(). The help menu item does nothing until it has arrived.
     */
    private JSONObject helpInfo;

    /**
     * Static, and set to null in onDestroyView(). onPageSelected() checks for null before changing its visibility.
     */
    public static NiceSpinner coinSpinner;


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        activity = (MainActivity) getActivity();
        // The view and its tabs are built only once per instance. A recreated view reuses them, so
        // the child pages are not added to the list twice.
        if(rootView == null){
            rootView = inflater.inflate(R.layout.fragment_otc, null);
            initTabs();
        }
        //缓存的rootView需要判断是否已经被加过parent， 如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        // Banners and contact info are requested on every onCreateView(), even when the cached
        // view is reused.
        AppApi appPresenter = new AppApi();
        appPresenter.getBanners(new RecordListCallback() {
            @Override
            public void onError(String message) {
            }

            @Override
            public void onList(final JSONArray banners) {
                // A missing or empty banner list leaves the carousel with no adapter and no click
                // listener.
                if (banners != null && banners.length() != 0) {
                    loadBanners(banners);
                }
            }
        });


        appPresenter.getContact(new RestrictionCallback() {
            @Override
            public void onError(String message) {

            }

            @Override
            public void onResult(JSONObject result) {
                helpInfo = result;
            }
        });

        return rootView;
    }


    /**
     * Called from onResume(), so the spinner is looked up and set up again on every resume.
     * Picking an item stores the coin through CoinSelectHelper and then refreshes the buy and sell
     * lists so they reload for that coin.
     */
    @RequiresApi(api = 16)
    private void initCoinSpinner() {
        coinSpinner = (NiceSpinner) rootView.findViewById(R.id.spinnerCoinSelect);
        CoinSelectHelper.setupSpinner(coinSpinner);
        coinSpinner.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CoinSelectHelper.setSelectedCoin(position);
                Log.e(tag,  AccountManager2.getInstance().getSelectedCoin() + position);
                if (buyFragment != null) {
                    buyFragment.refresh();
                }
                if (sellFragment != null) {
                    sellFragment.refresh();
                }
            }
        });
    }


    private void initTabs() {
        banner = (RollPagerView) rootView.findViewById(R.id.rollPagerView);
        contentPager = (NoScrollViewPager)rootView.findViewById(R.id.noScrollViewPager);
        tabLayout=(TabLayout) rootView.findViewById(R.id.tabLayout);
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.buys)));
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.sells)));
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.publishAd)));
        // Keeps one page on each side of the current one alive.
        contentPager.setOffscreenPageLimit(1);

        fragments.add(new BuyFragment());
        fragments.add(new SellFragment());
        fragments.add(new PublishFragment());

        // The child fragment manager ties the pages' lifetimes to this fragment.
        FragmentListPagerAdapter pagerFragmentAdapter = new FragmentListPagerAdapter(getChildFragmentManager(), fragments);
        contentPager.setAdapter(pagerFragmentAdapter);
        contentPager.setCurrentItem(0);
        // This fragment's onPageSelected() moves the tab strip to match the page.
        contentPager.setOnPageChangeListener(this);
        contentPager.setNoScroll(true);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Selecting a tab moves the pager and sets that tab's indicator color. The pager
                // then calls onPageSelected(), which selects the same tab again. TabLayout reports
                // that as a reselect, which is ignored here, so the two listeners do not loop.
                buyTabSelected = false;
                sellTabSelected = false;
                if (tab.getPosition() == 0) {
                    buyTabSelected = true;
                    contentPager.setCurrentItem(0);
                    tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.C349746));

                    if (buyFragment != null) {
                        buyFragment.refresh();
                    }

                } else if (tab.getPosition() == 1) {
                    sellTabSelected = true;
                    contentPager.setCurrentItem(1);
                    tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.C40C24447));

                    if (sellFragment != null) {
                        sellFragment.refresh();
                    }

                } else if (tab.getPosition() == 2) {
                    contentPager.setCurrentItem(2);
                    tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.C2C4F82));
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Tapping this view opens the menu popup, anchored to the same view.
        rootView.findViewById(R.id.llLocation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenuPopup();
            }
        });

    }

    @RequiresApi(api = 16)
    @Override
    public void onResume() {
        super.onResume();

        initCoinSpinner();

    }



    /**
     * The click handler indexes the same banners array, so a click position must match the
     * adapter's item order.
     */
    private void loadBanners(final JSONArray banners) {
        if(banners != null) {
            bannerAdapter = new BannerPagerAdapter(banners);
            banner.setAdapter(bannerAdapter);
        }

        banner.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                try {
                    JSONObject banner = banners.getJSONObject(position);
                    // A "redirect" URL takes precedence over "info", and only info equal to
                    // "GameActivity" starts the game flow. Any other banner does nothing, and JSON
                    // errors are printed and ignored.
                    if (banner.has("redirect")) {
                        String url = banner.getString("redirect");
                        Intent intent = new Intent(activity, WebActivity.class);
                        intent.putExtra("request_url", url);
                        activity.startActivity(intent);
                    } else if (banner.has("info") && banner.getString("info").equals("GameActivity")) {
                        activateGame();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

    }

    /**
     * Non-null while the announcement dialog from activateGame() is open. Its confirm button sets
     * it back to null, and so does a failure while the dialog is being built.
     */
    TipDialog tipDialog = null;


    /**
     * FoxApi.activate() answers through one of four callbacks. onResult carries an optional
     * announcement, onSuccess a prompt to bind a wallet address, onAddress the amount for a paid
     * activation, and onError a message shown by the activity. After a paid activation succeeds,
     * showActivateDialog() calls this method again.
     */
    private void activateGame() {
        new FoxApi().activate(new WalletCallback() {
            @Override
            public void onError(String message) {
                activity.show(message);
            }

            @Override
            public void onResult(JSONObject data) {
                // A second result that arrives while the announcement is open is ignored, so
                // dialogs do not stack.
                if (tipDialog == null) {
                    try {
                        // Without a non-empty "message" the announcement is skipped and the user
                        // goes straight to the game or its guide. For example, {"message":""}
                        // navigates at once.
                        if (data != null && data.has("message")) {
                            String message = data.getString("message");
                            if (message != null && !message.isEmpty()) {
                                tipDialog = new TipDialog(activity);
                                tipDialog.setTitle("公告");
                                tipDialog.getContentView().setGravity(Gravity.CENTER);
                                tipDialog.setContent(message);

                                tipDialog.show();

                                tipDialog.getConfirmView().setText(getResources().getString(R.string.iKnow));
                                tipDialog.getConfirmView().setTextColor(getResources().getColor(R.color.CFF1919));


                                // The second button stays hidden but keeps its space unless the
                                // result carries "active_detail". In that case it opens
                                // GameActiveActivity with that object as a JSON string under
                                // "request_params".
                                tipDialog.getCancelView().setVisibility(View.INVISIBLE);
                                if( data.has("active_detail")){
                                    final JSONObject activeDetail = data.getJSONObject("active_detail");
                                    tipDialog.getCancelView().setVisibility(View.VISIBLE);

                                    tipDialog.getCancelView().setText(getResources().getString(R.string.activeNewAddress));
                                    tipDialog.getCancelView().setTextColor(getResources().getColor(R.color.aqua_green));
                                    tipDialog.getCancelView().setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Bundle bundle = new Bundle();
                                            bundle.putString("request_params", activeDetail.toString());
                                            Navigator.startActivityWithBundle(activity, GameActiveActivity.class,  bundle);
                                        }
                                    });
                                }
                                tipDialog.getConfirmView().setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        tipDialog.dismiss();

                                        // The activation state is read when the button is pressed,
                                        // not when the result arrived.
                                        if (  AccountManager2.getInstance().isGameActivated()) {
                                            Navigator.startActivity(activity, GameActivity.class);

                                        } else {
                                            Navigator.startActivity(activity, GameGuideActivity.class);
                                        }

                                        // Cleared last so a later result can open a new
                                        // announcement.
                                        tipDialog = null;
                                    }
                                });
                            } else {
                                if (  AccountManager2.getInstance().isGameActivated()) {
                                    Navigator.startActivity(activity, GameActivity.class);

                                } else {
                                    Navigator.startActivity(activity, GameGuideActivity.class);
                                }
                            }
                        } else {
                            if (  AccountManager2.getInstance().isGameActivated()) {
                                Navigator.startActivity(activity, GameActivity.class);

                            } else {
                                Navigator.startActivity(activity, GameGuideActivity.class);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A failure partway through building the dialog closes it and clears the
                        // field, so later results are not blocked.
                        if (tipDialog != null) {
                            tipDialog.dismiss();
                            tipDialog = null;
                        }
                    }
                }
            }

            @Override
            public void onSuccess() {
                // This local dialog shadows the field, so it has no effect on the tipDialog check
                // in onResult().
                final TipDialog tipDialog = new TipDialog(activity);
                tipDialog.setTitle(activity.getResources().getString(R.string.bundleWalletTip));
                tipDialog.setContent(activity.getResources().getString(R.string.bundleWalletContentTip));
                tipDialog.getCancelView().setText(activity.getResources().getString(R.string.closeCancel));
                tipDialog.getConfirmView().setText(activity.getResources().getString(R.string.bundleAddress));
                tipDialog.show();

                tipDialog.getCancelView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tipDialog.dismiss();
                    }
                });

                tipDialog.getConfirmView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tipDialog.dismiss();
                        Navigator.startActivity(activity, WalletActivity.class);
                    }
                });
            }

            @Override
            public void onAddress(String address) {
                // The string passed here is shown in the activation dialog as the OSC amount to be
                // deducted.
                showActivateDialog(address);
            }
        });
    }

    /**
     * Asks the user to confirm a paid activation. The argument is inserted into the content text
     * as the amount; confirming calls activateFox().
     */
    private void showActivateDialog(final String chainAmount) {
        final TipDialog tipDialog = new TipDialog(activity);
        tipDialog.setTitle("链克狐激活提示");
        tipDialog.setContent(
                "激活链克狐游戏需要从您的火狐狸平台账户扣除 "
                        + chainAmount + " OSC，激活后，系统随机抽取一只1到9代的狐狸给您。");
        tipDialog.getCancelView().setText("取消");
        tipDialog.getConfirmView().setText("激活");
        tipDialog.getConfirmView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipDialog.dismiss();

                new FoxApi().activateFox(new RestrictionCallback() {
                    @Override
                    public void onError(String message) {
                        activity.show(message);
                    }

                    @Override
                    public void onResult(JSONObject result) {
                        // After activation succeeds, activateGame() runs again one second later,
                        // so the new state is fetched and the user is routed from there. The
                        // no-argument Handler posts to the looper of the thread this callback runs
                        // on.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                activateGame();
                            }
                        }, 1000);
                    }
                });


            }
        });

        tipDialog.getCancelView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipDialog.dismiss();
            }
        });

        tipDialog.show();
    }



    @Override
    public void onPageSelected(int position) {
        currentPosition = position;
        // Each branch selects the matching tab so the strip follows the pager. The spinner stays
        // visible for buy and sell, and on the publish page it is made invisible but keeps its
        // layout space.
        if (position == 0) {
            tabLayout.getTabAt(0).select();
            if(coinSpinner != null) {
                coinSpinner.setVisibility(View.VISIBLE);
            }

        } else if (position == 1) {
            tabLayout.getTabAt(1).select();
            if(coinSpinner != null) {
                coinSpinner.setVisibility(View.VISIBLE);
            }

        } else if (position == 2) {
            tabLayout.getTabAt(2).select();
            if(coinSpinner != null)     {
                coinSpinner.setVisibility(View.INVISIBLE);

            }
        }
    }

    @Override
    public void onPageScrolled(int p1, float p2, int p3) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


    private void showMenuPopup() {

        // icons and titles are parallel arrays: entry i of each makes menu item i. The click
        // handler relies on this order: 0 wallet, 1 my ads, 2 share, 3 help.
        int[] icons = {R.mipmap.icon_menu_wallet, R.mipmap.icon_menu_myad, R.mipmap.icon_menu_reward, R.mipmap.icon_menu_help};
        String[] titles = {getResources().getString(R.string.wallet),
                getResources().getString(R.string.myAd),
                getResources().getString(R.string.shareTitle),
                getResources().getString(R.string.help)};


        List<SelectOption> list = new ArrayList<SelectOption>();
        for(int i =0 ; i< icons.length; i ++){
            SelectOption option = new SelectOption();
            // The icon resource id is stored as the option's code.
            option.setCode(icons[i]);
            option.setLabel(titles[i]);
            list.add(option);
        }

        MenuPopwindow menuPopwindow = new MenuPopwindow(getActivity(), list);
        menuPopwindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                menuPopwindow.dismiss();
                // Items 0 to 2 need a logged-in account and open LoginActivity otherwise; item 2
                // asks the activity to select its trade tab. Item 3 opens the contact dialog only
                // once helpInfo has loaded.
                if(position == 0) {
                    if (AccountManager2.getInstance().isLoggedIn()) {
                        Navigator.startActivity(activity, WalletActivity.class);
                    } else {
                        Navigator.startActivity(activity, LoginActivity.class);
                    }

                } else if(position == 1) {
                    if (AccountManager2.getInstance().isLoggedIn()) {
                        Navigator.startActivity(activity, MyAdActivity.class);
                    } else {
                        Navigator.startActivity(activity, LoginActivity.class);
                    }
                } else if(position == 2) {
                    if (AccountManager2.getInstance().isLoggedIn()) {
                        activity.selectTradeTab();
                    } else {
                        Navigator.startActivity(activity, LoginActivity.class);
                    }

                } else if(position == 3) {
                    if (helpInfo != null) {
                        TipHelpDialog tipHelpDialog = new TipHelpDialog(activity);
                        tipHelpDialog.showContactInfo(helpInfo);
                        tipHelpDialog.show();
                    }
                }

            }
        });

        // Opens the popup anchored to the same view whose click shows it.
        menuPopwindow.toggleDropDown(rootView.findViewById(R.id.llLocation));
    }



    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Clearing the static field stops onPageSelected() from touching a spinner that belongs to a view no
        // longer in use.
        coinSpinner = null;
    }


}
