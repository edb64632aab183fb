/*
 * Shows three bill lists as pages of a ViewPager, with a row of radio-button tabs above them and a
 * coin spinner that filters all three. setupTabs builds the fragments, the adapter and the tabs.
 * Checking a tab moves the pager through the RadioGroup listener, and a page change recolors and
 * checks the matching tab through onPageSelected, so tabs and pages follow each other both ways.
 * Picking a coin stores the position in CoinSelectHelper and asks each fragment to reload.
 */
package com.norvonor.firefox.user;

import android.content.Context;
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

import com.norvonor.firefox.BaseActivity;
import com.norvonor.firefox.R;
import com.norvonor.firefox.adapter.PagerFragmentAdapter;
import com.norvonor.firefox.fragment.BillsFragment;
import com.norvonor.firefox.fragment.BillsFragment2;
import com.norvonor.firefox.fragment.BillListFragment;
import com.norvonor.firefox.util.CoinSelectHelper;
import com.norvonor.firefox.view.nicespinner.NiceSpinner;

import java.util.ArrayList;
import java.util.List;

public class BillsActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private RadioGroup tabGroup;
    private ViewPager viewPager;
    private NiceSpinner coinSpinner;

    private BillsFragment tradeFragment;
    private BillsFragment2 rechargeFragment;
    private BillListFragment withdrawFragment;
    /**
     * Page order for the adapter. Index i here must match the tab whose id is i, because a checked
     * tab id is passed straight to setCurrentItem.
     */
    private List<Fragment> fragments = new ArrayList<>();


    @RequiresApi(api = 16)
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // setupTabs runs before setupCoinSpinner, so the three fragments already exist when the
        // spinner's listener can first fire.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bills);
        findViewById(R.id.llBack).setOnClickListener(this);
        setupTabs();
        initData();
        setupCoinSpinner();
    }

    @RequiresApi(api = 16)
    private void setupCoinSpinner() {
        coinSpinner = (NiceSpinner) findViewById(R.id.spinnerCoinSelect);
        CoinSelectHelper.initCoinSpinner(coinSpinner);
        coinSpinner.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The chosen position is stored first, then every fragment that has been created
                // is told to reload; the third fragment uses reload rather than refresh.
                CoinSelectHelper.setSelectedCoin(position);
                if (tradeFragment != null) {
                    tradeFragment.refresh();
                }
                if (rechargeFragment != null) {
                    rechargeFragment.refresh();
                }
                if (withdrawFragment != null) {
                    withdrawFragment.reload();
                }
            }
        });
    }

    private void setupTabs() {

        tabGroup = (RadioGroup) findViewById(R.id.radioGroup);
        viewPager = (ViewPager) findViewById(R.id.view);
        tabGroup.setOnCheckedChangeListener(new android.widget.RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Tab ids equal their page index
                viewPager.setCurrentItem(checkedId);
            }
        });
        tradeFragment = new BillsFragment();
        rechargeFragment = new BillsFragment2();
        withdrawFragment = new BillListFragment();
        fragments.add(tradeFragment);
        fragments.add(rechargeFragment);
        fragments.add(withdrawFragment);
        PagerFragmentAdapter pagerFragmentAdapter = new PagerFragmentAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerFragmentAdapter);
        viewPager.setCurrentItem(0);
        // The listener is registered after the adapter is set and page 0 is chosen, and from then
        // on swipes reach onPageSelected.
        viewPager.setOnPageChangeListener(this);

        WindowManager w = (WindowManager) BillsActivity.this.getSystemService(Context.WINDOW_SERVICE);
        // Each tab gets an equal share of the display width. For example, 1080 px / 3 tabs = 360
        // px each, so the three tabs fill one row.
        int width = w.getDefaultDisplay().getWidth();
        String[] texts = {getString(R.string.tradeBills), getString(R.string.rechargeBills), getString(R.string.withdrawBills)};
        for (int i = 0; i < texts.length; i++) {
            RadioButton radioButton = (RadioButton) LayoutInflater.from(this).inflate(R.layout.tab_rb, null);
            radioButton.setId(i);
            radioButton.setText(texts[i]);
            RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(width / texts.length, ViewGroup.LayoutParams.WRAP_CONTENT);
            tabGroup.addView(radioButton, lp);
        }
        // This must come after the buttons are added, because with no children the loop in
        // updateTabColors does nothing. Checking tab 0 also fires the RadioGroup listener, which
        // points the pager at page 0 again.
        updateTabColors(0);

    }

    private void initData() {
    }


    @Override
    public void onClick(View v) {
        // Only the back row is registered with this listener, and it closes the screen.
        switch (v.getId()) {
            case R.id.llBack:
                this.finish();
                break;

        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        updateTabColors(position);
    }

    /**
     * Gives the tab at index the dark color and checks it, and gives every other tab the light
     * color. Checking fires the RadioGroup listener, which sets the pager to the page that is
     * already selected.
     */
    private void updateTabColors(int index) {

        for (int i = 0; i < tabGroup.getChildCount(); i++) {
            if (index == i) {
                RadioButton radioButton = (RadioButton) tabGroup.getChildAt(index);
                radioButton.setTextColor(getResources().getColor(R.color.C404040));
                radioButton.setChecked(true);
            } else {
                RadioButton radioButton1 = (RadioButton) tabGroup.getChildAt(i);
                radioButton1.setTextColor(getResources().getColor(R.color.CBFBFBF));

            }
        }

    }

}
