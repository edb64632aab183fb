/*
 * Hosts four listing pages (all, market, magpie bridge, dan) in a NoScrollViewPager under a
 * radio-button tab bar, with one shared title TextView and a sort spinner. Each page receives the
 * same title view. selectTab writes the active tab's name and that page's count into the title and
 * stores the index in the static currentTab, which the market and magpie pages check before
 * writing the title themselves. A spinner choice is pushed to all four pages through changeSort. A
 * lottery button asks the server whether drawing is open, confirms the cost in a dialog, draws,
 * and then reloads every page.
 */
package com.norvonor.firefox.game.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.norvonor.firefox.BaseFragment;
import com.norvonor.firefox.R;
import com.norvonor.firefox.adapter.FragmentListPagerAdapter;
import com.norvonor.firefox.api2.FoxApi;
import com.norvonor.firefox.api2.RestrictionCallback;
import com.norvonor.firefox.game.GameActivity;
import com.norvonor.firefox.game.model.ListingSort;
import com.norvonor.firefox.view.NoScrollViewPager;
import com.norvonor.firefox.view.TipDialog;
import com.norvonor.firefox.view.nicespinner.NiceSpinner;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public class HomeFragment extends BaseFragment implements ViewPager.OnPageChangeListener {

    /**
     * Index of the selected tab, written by selectTab and read by the child pages to decide
     * whether a newly loaded total should go into the shared title.
     */
    public static int currentTab = 0;
    private View rootView;
    private GameActivity activity;
    private NoScrollViewPager viewPager;
    private RadioGroup tabGroup;
    private NiceSpinner sortSpinner;
    private HomeAllFragment allFragment;
    private MarketFragment marketFragment;
    private MagpieBridgeFragment magpieFragment;
    private DanFragment danFragment;
    private String TAG = HomeFragment.class.getName();
    private TextView titleView;

    /**
     * Pager pages in tab order; positions 0 to 3 must match the tab ids set in setupTabs and the
     * indexes tested in selectTab.
     */
    private List<Fragment> fragments = new ArrayList<>();

    @Override
    @RequiresApi(api = 16)
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        activity = (GameActivity) getActivity();

        // The hierarchy is built once per fragment instance and reused when the view is requested
        // again, so pages and listeners are not created twice.
        if (this.rootView == null) {
            this.rootView = inflater.inflate(R.layout.fragment_home, null);

            initViews();
            setupTabs();
        }

        // A reused rootView may still be attached to its previous container, and a View can have
        // only one parent, so it is detached before being returned.
        ViewGroup parent = (ViewGroup) this.rootView.getParent();
        if (parent != null) {
            parent.removeView(this.rootView);
        }
        return this.rootView;
    }

    @RequiresApi(api = 16)
    private void initViews() {

        this.tabGroup = (RadioGroup) this.rootView.findViewById(R.id.radioGroup);
        this.titleView = (TextView) rootView.findViewById(R.id.tvTitle);

        // Clearing keeps the list to exactly the four pages added below if initViews runs again on
        // the same instance.
        if (this.fragments.size() > 0) {
            this.fragments.clear();
        }

        this.viewPager = (NoScrollViewPager) this.rootView.findViewById(R.id.noScrollViewPager);
        this.sortSpinner = (NiceSpinner) this.rootView.findViewById(R.id.spinnerCoinSelect);
        this.sortSpinner.setBackgroundColor(Color.WHITE);
        // Keeps one page on each side of the current one alive, so neighbouring pages keep their
        // loaded lists when the user switches tabs.
        this.viewPager.setOffscreenPageLimit(1);

        this.allFragment = new HomeAllFragment();
        this.allFragment.setPriceView(titleView);
        this.fragments.add(this.allFragment);

        this.marketFragment = new MarketFragment();
        this.marketFragment.setTitleView(titleView);
        this.fragments.add(this.marketFragment);

        this.magpieFragment = new MagpieBridgeFragment();
        this.magpieFragment.setTitleView(titleView);
        this.fragments.add(this.magpieFragment);

        this.danFragment = new DanFragment();
        this.danFragment.setCountView(titleView);
        this.fragments.add(this.danFragment);

        // The child fragment manager ties the pages' lifecycles to this fragment rather than to
        // the activity.
        FragmentListPagerAdapter pagerAdapter = new FragmentListPagerAdapter(getChildFragmentManager(), this.fragments);

        this.viewPager.setAdapter(pagerAdapter);
        this.viewPager.setCurrentItem(0);
        // Page changes go to onPageSelected, which brings the tab bar, title and spinner in line
        // with the new page.
        this.viewPager.setOnPageChangeListener(this);
        this.viewPager.setNoScroll(false);

        this.rootView.findViewById(R.id.llBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.finish();
            }
        });

        this.rootView.findViewById(R.id.llSearch).setOnClickListener(new MarketFragment2.SearchClick(activity));

        // Lottery flow: drawLottery reports whether drawing is open and its price in value; a
        // confirmation dialog is shown only when it is open, and confirming calls drawFox.
        this.rootView.findViewById(R.id.tvDesiresHeart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FoxApi api = new FoxApi();
                api.drawLottery(new RestrictionCallback() {
                    @Override
                    public void onError(String err) {
                        activity.show(err);
                    }

                    @Override
                    public void onResult(JSONObject json_object) {
                        try {
                            // When is_open is false the user only gets a notice that the feature
                            // is not open yet; a JSON exception is printed and nothing is shown.
                            if (json_object.getBoolean("is_open")) {
                                String val = json_object.getString("value");
                                final TipDialog dialog = new TipDialog(activity);
                                dialog.setTitle("桃花运抽奖提示");
                                // The text states the OSC amount from value that will be charged
                                // and that a random fox of generation 1 to 9 is awarded.
                                dialog.setContent("桃花运抽奖需要从您的火狐狸平台账户扣除 " + val + " OSC，扣除成功后，系统随机抽取一只1到9代的狐狸给您。");
                                dialog.getCancelView().setText("取消");
                                dialog.getConfirmView().setText("抽奖");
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
                                        FoxApi api = new FoxApi();
                                        api.drawFox(new RestrictionCallback() {
                                            @Override
                                            public void onError(String err) {
                                                activity.show(err);
                                                dialog.dismiss();
                                            }

                                            @Override
                                            public void onResult(JSONObject json_object) {
                                                // Success is shown only after a 2000 ms delay, and
                                                // the page reloads run at the same moment.
                                                new Handler().postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        activity.show("抽奖成功！");
                                                        dialog.dismiss();

                                                        // Passing null makes MarketFragment and
                                                        // MagpieBridgeFragment keep their current sort and
                                                        // reload from the first page, so a newly drawn fox
                                                        // can appear.
                                                        magpieFragment.changeSort((ListingSort) null);
                                                        allFragment.changeSort((ListingSort) null);
                                                        marketFragment.changeSort((ListingSort) null);
                                                        danFragment.changeSort((ListingSort) null);
                                                    }
                                                }, 2000);
                                            }
                                        });
                                    }
                                });
                            } else {
                                activity.show("此功能暂未开放，尽情期待！");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Keeps tab highlighting and the title in step when the pager changes page.
        selectTab(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    private void setupTabs() {
        // Tab ids are set to 0 to 3 in the loop below, so checkedId is used directly as the pager
        // index.
        this.tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                viewPager.setCurrentItem(checkedId);
            }
        });
        int width = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
                .getWidth();


        final String[] tabIds = {getString(R.string.all), getString(R.string.market), getString(
                R.string.magpieBridge), getString(R.string.dan)
        };
        for (int i = 0; i < tabIds.length; i++) {
            final RadioButton radiobtn = ((RadioButton) LayoutInflater.from(activity).inflate(R.layout.tab_rb_wrap_game, null));
            // The id doubles as the tab index; the checked-change listener and selectTab both
            // depend on button i having id i and being child i.
            radiobtn.setId(i);
            radiobtn.setText(tabIds[i]);
            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            tabGroup.addView(radiobtn, params);
        }

        // Initial state: tab 0 is coloured, checked and titled; checking it fires the listener,
        // which sets the pager to 0, where it already is.
        selectTab(0);
    }

    private void selectTab(int index) {
        // The spinner gets a fresh entry list and listener on every tab change.
        this.setupSortSpinner();

        currentTab = index;

        // The title is the tab name followed by that page's stored count in parentheses, for
        // example a market total of 12 gives market(12); market and magpie show 0 until their
        // first load.
        if (index == 3) {
            this.titleView.setText(getResources().getString(R.string.dan) + "(" + danFragment.danCount + ")");
        } else if (index == 2) {
            this.titleView.setText(getResources().getString(R.string.magpieBridge) + "(" + magpieFragment.totalCount + ")");
        } else if (index == 1) {
            this.titleView.setText(getResources().getString(R.string.market) + "(" + this.marketFragment.totalCount + ")");
        } else {
            this.titleView.setText(getResources().getString(R.string.all) + "(" + this.allFragment.total + ")");
        }

        // Only the selected button is checked and coloured C1AAC19, the rest turn C808080;
        // checking fires the group listener, which moves the pager to the same index, so page and
        // tab cannot loop.
        for (int i = 0; i < this.tabGroup.getChildCount(); i++) {
            if (index == i) {
                RadioButton radiobtn = (RadioButton) this.tabGroup.getChildAt(index);
                radiobtn.setTextColor(getResources().getColor(R.color.C1AAC19));
                radiobtn.setChecked(true);
            } else {
                RadioButton radiobtnF = (RadioButton) this.tabGroup.getChildAt(i);
                radiobtnF.setTextColor(getResources().getColor(R.color.C808080));
            }
        }
    }

    private void setupSortSpinner() {
        List<String> sorts = new LinkedList<>();

        // Entries are added in the order of the positions mapped in onItemSelected; the list and
        // the switch must change together.
        sorts.add(getResources().getString(R.string.REWARD_DESC));
        sorts.add(getResources().getString(R.string.REWARD_ASC));
        sorts.add(getResources().getString(R.string.WEIGHT_DESC));
        sorts.add(getResources().getString(R.string.WEIGHT_ASC));
        sorts.add(getResources().getString(R.string.GENERATION_DESC));
        sorts.add(getResources().getString(R.string.GENERATION_ASC));

        this.sortSpinner.attachDataSource(sorts);
        this.sortSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // REWARD_DESC is also the fallback for any position outside 0 to 5.
                ListingSort so = ListingSort.REWARD_DESC;
                switch (position) {
                    case 0:
                        so = ListingSort.REWARD_DESC;
                        break;
                    case 1:
                        so = ListingSort.REWARD_ASC;
                        break;
                    case 2:
                        so = ListingSort.WEIGHT_DESC;
                        break;
                    case 3:
                        so = ListingSort.WEIGHT_ASC;
                        break;
                    case 4:
                        so = ListingSort.GENERATION_DESC;
                        break;
                    case 5:
                        so = ListingSort.GENERATION_ASC;
                        break;
                }

                // The sort goes to all four pages, not only the visible one; MarketFragment and
                // MagpieBridgeFragment respond by resetting paging and requesting their first
                // page.
                magpieFragment.changeSort(so);
                allFragment.changeSort(so);
                marketFragment.changeSort(so);
                danFragment.changeSort(so);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }
}
