/*
 * Builds the "mine" screen: a pager with three record pages, radio-button tabs kept in step with
 * the pager, a sort spinner, a search button and a heart button. Page order is HomeFragment3,
 * RecordListFragment, HomeFragment2, and the tab labels follow the same order. Search reuses
 * MarketFragment2.SearchClick, which chooses its listing type from the static
 * MarketFragment2.selectedTab; this screen never writes that value. The heart button calls
 * FoxApi.activate and opens GameHeartActivity with the activation detail when there is one. The
 * root view is cached, so everything is built once per instance.
 */
package com.norvonor.firefox.game.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.norvonor.firefox.BaseFragment;
import com.norvonor.firefox.R;
import com.norvonor.firefox.adapter.FragmentListPagerAdapter;
import com.norvonor.firefox.api2.FoxApi;
import com.norvonor.firefox.api2.WalletCallback;
import com.norvonor.firefox.game.GameActivity;
import com.norvonor.firefox.game.GameHeartActivity;
import com.norvonor.firefox.game.model.ListingSort;
import com.norvonor.firefox.util.Navigator;
import com.norvonor.firefox.view.NoScrollViewPager;
import com.norvonor.firefox.view.nicespinner.NiceSpinner;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public class MineFragment extends BaseFragment implements ViewPager.OnPageChangeListener {

    private GameActivity activity;
    private HomeFragment3 homeFragment;
    private HomeFragment2 lotteryFragment;
    private RecordListFragment tradeFragment;
    private RadioGroup tabGroup;
    private NoScrollViewPager viewPager;
    private NiceSpinner sortSpinner;
    private View rootView;

    private String TAG = MineFragment.class.getName();
    private List<Fragment> fragments = new ArrayList<>();

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        activity = (GameActivity) getActivity();
        // Built once; later calls reuse the cached view and its child fragments.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_mine, null);
            initViews();
            initTabs();
            initSortSpinner();
        }
        // A cached view still attached to an earlier container is detached; Android throws
        // IllegalStateException when a view that has a parent is added again.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private void initViews() {
        // Clearing keeps the list at exactly the three pages added below.
        if (fragments.size() > 0)
            fragments.clear();

        viewPager = (NoScrollViewPager) rootView.findViewById(R.id.noScrollViewPager);
        sortSpinner = (NiceSpinner) rootView.findViewById(R.id.spinnerCoinSelect);
        sortSpinner.setBackgroundColor(Color.WHITE);

        // With three pages, a limit of 3 keeps every page alive once created, so no page loses its
        // loaded rows when the user switches tabs.
        viewPager.setOffscreenPageLimit(3);

        // Page 0; it reloads its first page on each resume and pages its trade list by itself.
        homeFragment = new HomeFragment3();
        fragments.add(homeFragment);

        tradeFragment = new RecordListFragment();
        fragments.add(tradeFragment);

        lotteryFragment = new HomeFragment2();
        fragments.add(lotteryFragment);

        FragmentListPagerAdapter adapter = new FragmentListPagerAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(adapter); // 为ViewPager设置适配器
        //设置当前page
        viewPager.setCurrentItem(0);
        viewPager.setOnPageChangeListener(this);
        //是否可以左右滚动
        viewPager.setNoScroll(false);
        rootView.findViewById(R.id.llBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        // Generation searches from here use the last tab chosen on the market screen, because only
        // MarketFragment2 writes selectedTab.
        rootView.findViewById(R.id.llSearch).setOnClickListener(new MarketFragment2.SearchClick(activity));
        rootView.findViewById(R.id.tvDesiresHeart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The heart screen reads the activation detail, fetched as the OTC home tab does.
                new FoxApi().activate(new WalletCallback() {
                    @Override
                    public void onSuccess() {
                        // Success without data and an address both go through onResult(null), so
                        // the heart screen opens with no request_params.
                        onResult(null);
                    }

                    @Override
                    public void onAddress(String address) {
                        onResult(null);
                    }

                    @Override
                    public void onError(String error) {
                        // On error the message is shown and no screen opens.
                        activity.show(error);
                    }

                    @Override
                    public void onResult(JSONObject data) {
                        Bundle bundle = new Bundle();
                        // request_params is added only when the answer has active_detail;
                        // otherwise the bundle is empty.
                        if (data != null && data.has("active_detail")) {
                            bundle.putString("request_params", data.optJSONObject("active_detail").toString());
                        }
                        Navigator.startActivity(activity, GameHeartActivity.class, bundle);//欲望之心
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
        selectTab(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    private void initTabs() {
        tabGroup = (RadioGroup) rootView.findViewById(R.id.radioGroup);
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Button ids equal their index, so the checked id is the page to show.
                viewPager.setCurrentItem(checkedId);
            }
        });
        ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();//获取屏幕宽度
        // Labels are in page order; button i gets id i and matches page i.
        String[] tabArray = new String[]{"造狐记录", "交易记录", "抽奖记录"};
        for (int i = 0; i < tabArray.length; i++) {
            RadioButton button = (RadioButton) LayoutInflater.from(activity).inflate(R.layout.tab_rb_wrap_game, null);
            button.setId(i);
            button.setText(tabArray[i]);
            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
            tabGroup.addView(button, params);
        }
        //选中第一个tab
        selectTab(0);
    }

    /**
     * Only recolors and checks buttons; unlike the market screen, it sets no title and no
     * selectedTab.
     */
    private void selectTab(int position) {
        for (int i = 0; i < tabGroup.getChildCount(); i++) {
            if (position == i) {
                RadioButton tabButton = (RadioButton) tabGroup.getChildAt(position);
                tabButton.setTextColor(getResources().getColor(R.color.C1AAC19));
                tabButton.setChecked(true);
            } else {
                ((RadioButton) tabGroup.getChildAt(i)).setTextColor(getResources().getColor(R.color.C808080));
            }

        }
    }

    private void initSortSpinner() {
        List<String> dataset = new LinkedList<>();

        // Entry order must match the switch below, which maps positions to ListingSort values.
        dataset.add(getResources().getString(R.string.REWARD_DESC));
        dataset.add(getResources().getString(R.string.REWARD_ASC));
        dataset.add(getResources().getString(R.string.WEIGHT_DESC));
        dataset.add(getResources().getString(R.string.WEIGHT_ASC));
        dataset.add(getResources().getString(R.string.GENERATION_DESC));
        dataset.add(getResources().getString(R.string.GENERATION_ASC));
        sortSpinner.attachDataSource(dataset);
        sortSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Example: position 2 gives WEIGHT_DESC. REWARD_DESC is also the value for any
                // position not listed.
                ListingSort key = ListingSort.REWARD_DESC;
                switch (position) {
                    case 0:
                        key = ListingSort.REWARD_DESC;
                        break;
                    case 1:
                        key = ListingSort.REWARD_ASC;
                        break;
                    case 2:
                        key = ListingSort.WEIGHT_DESC;
                        break;
                    case 3:
                        key = ListingSort.WEIGHT_ASC;
                        break;
                    case 4:
                        key = ListingSort.GENERATION_DESC;
                        break;
                    case 5:
                        key = ListingSort.GENERATION_ASC;
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }
}
