/*
 * Shows the order screen: a ViewPager with two child pages, a row of radio-button tabs built in
 * code, and a coin spinner. Tab clicks move the pager through onCheckedChanged(), and page changes
 * call highlightTab() to recolor and check the matching tab. Each onResume() sets up the spinner
 * again and refreshes the static unfinishedFragment and finishedFragment references. Choosing a
 * coin in the spinner refreshes them as well.
 */
package com.norvonor.firefox.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.norvonor.firefox.BaseFragment;
import com.norvonor.firefox.MainActivity;
import com.norvonor.firefox.R;
import com.norvonor.firefox.account.AccountManager2;
import com.norvonor.firefox.adapter.PagerFragmentAdapter;
import com.norvonor.firefox.api2.Refreshable;
import com.norvonor.firefox.util.CoinSelectHelper;
import com.norvonor.firefox.view.nicespinner.NiceSpinner;

import java.util.ArrayList;
import java.util.List;

public class OrderFragment2 extends BaseFragment implements ViewPager.OnPageChangeListener {

    private String tag = OrderFragment2.class.getName();

    private View rootView;

    private MainActivity activity;

    private RadioGroup tabGroup;

    private ViewPager viewPager;

    private List<Fragment> fragments = new ArrayList<Fragment>();

    /**
     * Not assigned in this class; every use here checks for null before calling refresh().
     */
    public static Refreshable unfinishedFragment;

    public static Refreshable finishedFragment;

    private NiceSpinner coinSpinner;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        activity = (MainActivity) getActivity();

        rootView = inflater.inflate(R.layout.fragment_order, container, false);
        initViews();
        return rootView;
    }

    /**
     * The chosen position is stored as the selected coin before both order lists are refreshed, so
     * they reload with that coin.
     */
    @RequiresApi(api = 16)
    private void initCoinSpinner() {
        coinSpinner = (NiceSpinner) rootView.findViewById(R.id.spinnerCoinSelect);
        CoinSelectHelper.setupSpinner(coinSpinner);
        coinSpinner.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CoinSelectHelper.setSelectedCoin(position);
                Log.e(tag,  AccountManager2.getInstance().getSelectedCoin() );
                if (unfinishedFragment != null) {
                    Log.e(tag, " mUnfinishedFragment.reFresh()");
                    unfinishedFragment.refresh();
                }
                if (finishedFragment != null) {
                    Log.e(tag, " mFinishedFragment.reFresh()");
                    finishedFragment.refresh();
                }
            }
        });
    }


    private void initViews() {
        tabGroup = (RadioGroup) rootView.findViewById(R.id.radioGroup);
        viewPager = (ViewPager) rootView.findViewById(R.id.viewPager);
        // A limit of 2 keeps both pages alive, since the pager has only two.
        viewPager.setOffscreenPageLimit(2);

        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The checked id is used directly as the page index. This works because each tab
                // button's id is set to its own index below.
                viewPager.setCurrentItem(checkedId);
            }
        });



        // Cleared first because onCreateView() can run again on the same instance and would
        // otherwise add the pages a second time.
        fragments.clear();
        fragments.add(new UnfinishedOrderFragment2());
        fragments.add(new UnfinishedOrderFragment());

        PagerFragmentAdapter pagerFragmentAdapter = new PagerFragmentAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(pagerFragmentAdapter);
        viewPager.setCurrentItem(0);
        viewPager.setOnPageChangeListener(this);

        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();



        // Titles in page order: button i gets id i, which matches page i.
        String tab_titles[] = new String[]{getString(R.string.unfinished), getString(R.string.finish)};
        for (int i = 0; i < tab_titles.length; i++) {
            RadioButton radioBtn = (RadioButton) LayoutInflater.from(activity).inflate(R.layout.tab_rb_wrap, null); // 动态加载RadioButton
            radioBtn.setId(i);// 设置id
            radioBtn.setText(tab_titles[i]);// 设置文本
            RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            tabGroup.addView(radioBtn, layoutParams);// 将RadioButton添加至RadioGroup中
        }
        // Marks the first tab to match the pager's initial page 0.
        highlightTab(0);
    }


    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int p1, float p2, int p3) {
    }

    @Override
    public void onPageSelected(int position) {
        // 当viewpager滑动完毕（切换页卡），将rediobutton高亮，并且把pagechangelistener传回来的position映射到对应的rediobutton的id上
        highlightTab(position);
    }

    /**
     * Checks the button at index and gives it the dark color, and gives every other button the
     * grey color. Checking it fires onCheckedChanged(), which sets the pager to the page it is
     * already on.
     */
    private void highlightTab(int index){
        for(int i = 0 ; i< tabGroup.getChildCount();i++){
            if(index == i ){
                RadioButton tab = (RadioButton)tabGroup.getChildAt(index);
                tab.setTextColor(getResources().getColor(R.color.C404040));
                tab.setChecked(true);

            }else{
                ((RadioButton)tabGroup.getChildAt(i)).setTextColor(getResources().getColor(R.color.C808080));
            }
        }
    }

    @RequiresApi(api = 16)
    @Override
    public void onResume() {
        super.onResume();


        // Runs on each resume, including a return from another screen, so the spinner is set up
        // again and both lists reload.
        initCoinSpinner();

        if (unfinishedFragment != null) {
            unfinishedFragment.refresh();
        }
        if (finishedFragment != null) {
            finishedFragment.refresh();;
        }
    }

}
