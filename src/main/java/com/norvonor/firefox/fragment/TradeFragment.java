/*
 * Hosts the trading screen: a TabLayout with buy, sell and publish tabs above a ViewPager whose
 * three pages are BuyFragment, SellFragment and PublishFragment, in that order. Tab and page
 * positions are kept in step from both sides: choosing a tab sets the page, and a page change
 * selects the matching tab. Tabs and pages are matched by index, so the order of the tabs added in
 * initViews must match the order in which fragments are added.
 */
package com.norvonor.firefox.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvonor.firefox.BaseFragment;
import com.norvonor.firefox.MainActivity;
import com.norvonor.firefox.R;
import com.norvonor.firefox.adapter.BannerPagerAdapter;
import com.norvonor.firefox.adapter.FragmentListPagerAdapter;
import com.norvonor.firefox.view.NoScrollViewPager;
import com.norvonor.firefox.view.rollviewpager.RollPagerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 交易界面
 */
public class TradeFragment extends BaseFragment implements ViewPager.OnPageChangeListener {
    private View rootView;
    private MainActivity activity;
    private RollPagerView rollPager;
    private NoScrollViewPager viewPager;
    private TabLayout tabLayout;
    private BannerPagerAdapter adapter;
    /**
     * Outlives the view, so initViews clears it before adding the new page fragments.
     */
    private List<Fragment> fragments = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        activity=(MainActivity) getActivity();
        rootView = inflater.inflate(R.layout.fragment_trade, container, false);
        initViews();
        return rootView;
    }

    private void initViews(){
        rollPager=(RollPagerView)rootView.findViewById(R.id.rollPagerView);
        viewPager=(NoScrollViewPager)rootView.findViewById(R.id.noScrollViewPager);
        tabLayout=(TabLayout)rootView.findViewById(R.id.tabLayout);
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.buys)));
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.sells)));
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.publishAd)));

        // A limit of 3 with three pages keeps every page alive, so switching tabs does not destroy
        // and rebuild the other lists.
        viewPager.setOffscreenPageLimit(3);
        fragments.clear();
        fragments.add(new BuyFragment());
        fragments.add(new SellFragment());
        fragments.add(new PublishFragment());
        // Uses the child fragment manager, so the page fragments belong to this fragment and not
        // to the activity.
        FragmentListPagerAdapter adapter=new FragmentListPagerAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);
        viewPager.setOnPageChangeListener(this);
        viewPager.setNoScroll(true);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                //tabLayout的内部类，具体查看api说明
                if (tab.getPosition() == 0) {
                    viewPager.setCurrentItem(0);
                } else if (tab.getPosition() == 1) {
                    viewPager.setCurrentItem(1);
                }else if(tab.getPosition() ==2){
                    viewPager.setCurrentItem(2);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) { }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        //tabLayout的内部类，具体查看api说明
        if (position == 0) {
            // Selecting a tab that is already selected counts as a reselect, not a select, so this
            // does not loop back into onTabSelected and setCurrentItem.
            tabLayout.getTabAt(0).select();
        } else if (position == 1) {
            tabLayout.getTabAt(1).select();
        }else if(position==2){
            tabLayout.getTabAt(2).select();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
