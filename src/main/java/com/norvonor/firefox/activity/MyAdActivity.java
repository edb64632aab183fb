/*
 * Two-page screen holding MyAdFragment and BuyAdFragment in a ViewPager, with a RadioGroup of tabs
 * kept in step with the pager in both directions. Checking a tab moves the pager to the tab's id,
 * and selecting a page calls updateTabColors, which recolours the tabs and checks the one at that
 * position. This works because each tab's id is set to its index, 0 or 1, matching the fragment
 * order. The coin spinner is hidden, and the llLocation view closes the activity.
 */
package com.norvonor.firefox.activity;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.norvonor.firefox.BaseActivity;
import com.norvonor.firefox.R;
import com.norvonor.firefox.adapter.PagerFragmentAdapter;
import com.norvonor.firefox.fragment.BuyAdFragment;
import com.norvonor.firefox.fragment.MyAdFragment;
import com.norvonor.firefox.view.nicespinner.NiceSpinner;

import java.util.ArrayList;
import java.util.List;

public class MyAdActivity extends BaseActivity implements ViewPager.OnPageChangeListener {


    private RadioGroup tabGroup;
    private ViewPager viewPager;
    private List<Fragment> fragments = new ArrayList<>();
    private MyAdFragment buyFragment;
    private BuyAdFragment sellFragment;
    /**
     * Activity reference used as the Context inside listeners and for inflating tabs.
     */
    private MyAdActivity activity;
    private NiceSpinner spinner;

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_ad);
        activity = this;
        initSpinner();
        initViews();
    }


    private void initViews() {
        tabGroup = (RadioGroup) findViewById(R.id.radioGroup);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int position) {
                // The checked button's id is used directly as the page index, relying on the ids 0
                // and 1 assigned in the label loop.
                viewPager.setCurrentItem(position);
            }
        });
        buyFragment = new MyAdFragment();
        sellFragment = new BuyAdFragment();
        // Insertion order sets the pager index: 0 is MyAdFragment (buying label), and 1 is
        // BuyAdFragment (selling label).
        fragments.add(buyFragment);
        fragments.add(sellFragment);
        PagerFragmentAdapter adapter = new PagerFragmentAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);
        viewPager.setOnPageChangeListener(this);
        // Each tab gets a third of the screen width, e.g. 1080 px gives 360 px tabs, so the two
        // tabs cover two thirds of the row.
        int w = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        // add labels
        String[] labels = new String[]{getString(R.string.buyingAdvertising), getString(R.string.sellingAdvertising)};
        for (int i = 0; i < labels.length; ++i) {

            RadioButton button = (RadioButton) LayoutInflater.from(activity).inflate(R.layout.tab_rb_wrap, null);
            // The id equals the index so that onCheckedChanged can pass it straight to
            // setCurrentItem.
            button.setId(i);
            button.setText(labels[i]);
            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(w / 3, LinearLayout.LayoutParams.WRAP_CONTENT);
            tabGroup.addView(button, params);
        }
        // Highlights and checks tab 0 to match setCurrentItem(0); the check also fires the
        // listener, which asks for page 0 again.
        updateTabColors(0);

        findViewById(R.id.llLocation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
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

    private void updateTabColors(int position) {
        // Colour C404040 marks the selected tab and C808080 marks the rest; setChecked triggers
        // onCheckedChanged, which requests the page the pager already shows.
        for (int i = 0; i < tabGroup.getChildCount(); i++) {
            if (position == i) {
                RadioButton button = (RadioButton) tabGroup.getChildAt(position);
                button.setTextColor(getResources().getColor(R.color.C404040));
                button.setChecked(true);
            } else {
                ((RadioButton) tabGroup.getChildAt(i)).setTextColor(getResources().getColor(R.color.C808080));
            }
        }
    }


    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private void initSpinner() {
        spinner = (NiceSpinner) findViewById(R.id.spinnerCoinSelect);
        // The spinner is hidden and is not used anywhere else on this screen.
        spinner.setVisibility(View.GONE);
    }
}
