/*
 * Hosts a bottom tab bar on a FragmentTabHost, where each tab pairs a label from the tabs_game
 * string array with an icon pair and a fragment class. Three parallel four-entry arrays, indexed
 * by tab position, supply the normal icon, the selected icon and the fragment, so their order must
 * match the string array, and that array must not be longer than four. onCreate binds the host,
 * adds the tabs, then calls onTabChanged itself. After that the host calls onTabChanged on each
 * switch to restyle every tab.
 */
package com.norvonor.firefox.game;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.norvonor.firefox.BaseActivity;
import com.norvonor.firefox.R;
import com.norvonor.firefox.game.fragment.HideFoxFragment;
import com.norvonor.firefox.game.fragment.HomeFragment;
import com.norvonor.firefox.game.fragment.MarketFragment2;
import com.norvonor.firefox.game.fragment.MineFragment;

public class GameActivity extends BaseActivity implements TabHost.OnTabChangeListener {
    private FragmentTabHost tabHost;
    private GameActivity activity;
    private String[] tabNames;
    /**
     * Unselected icons, indexed by tab position.
     */
    int[] normalIcons = new int[]{
            R.mipmap.icon_tab_home_n,
            R.mipmap.icon_tab_square_n,
            R.mipmap.icon_tab_hide_n,
            R.mipmap.icon_tab_mine_n};

    /**
     * Selected icons, in the same order as normalIcons.
     */
    int[] selectedIcons = new int[]{
            R.mipmap.icon_tab_home_p,
            R.mipmap.icon_tab_square_p,
            R.mipmap.icon_tab_hide_p,
            R.mipmap.icon_tab_mine_p};

    /**
     * Fragment classes the tab host creates for each tab, in the same order as the icon arrays.
     */
    Class[] tabFragments = new Class[]{
            HomeFragment.class,
            MarketFragment2.class,
            HideFoxFragment.class,
            MineFragment.class
    };

    /**
     * Holds the ivCounts image from the second tab's indicator.
     */
    private ImageView countsIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);
        activity = this;

        tabNames = activity.getResources().getStringArray(R.array.tabs_game);
        // setupTabs must run first, because addTab needs a host that setup has already bound to
        // the fragment manager and the main_view container.
        setupTabs();
        initTabs(tabNames);
        // Run once after every tab exists, so the first tab starts with its selected icon and
        // color and all the others with normal ones.
        tabHost.onTabChanged(tabNames[0]);
    }


    @SuppressLint("InflateParams")
    private void initTabs(String[] tabStrings) {
        for (int i = 0; i < tabStrings.length; i++) {
            TabHost.TabSpec tabSpec = tabHost.newTabSpec(tabStrings[i]);
            // Null parent: the indicator is inflated on its own and then handed to the tab spec as
            // its indicator.
            View view = LayoutInflater.from(this).inflate(R.layout.tabs_foot, null);
            ((TextView) view.findViewById(R.id.foot_tv)).setText(tabStrings[i]);
            ((ImageView) view.findViewById(R.id.foot_iv)).setBackgroundResource(normalIcons[i]);

            // Only the second tab's layout has its ivCounts image kept, in countsIcon.
            if (i == 1) {
                countsIcon = (ImageView) view.findViewById(R.id.ivCounts);
            }

            tabSpec.setIndicator(view);
            // A failing addTab is logged and that tab skipped; the loop goes on with the remaining
            // tabs.
            try {
                tabHost.addTab(tabSpec, tabFragments[i], null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void setupTabs() {
        tabHost = (FragmentTabHost) findViewById(R.id.main_tab);
        tabHost.setup(this, getSupportFragmentManager(), R.id.main_view);
        // Removes the divider drawn between tab indicators.
        tabHost.getTabWidget().setDividerDrawable(null);
        tabHost.setOnTabChangedListener(this);
    }

    @Override
    public void onTabChanged(String s) {
        TabWidget tabWidget = tabHost.getTabWidget();
        // Restyles every indicator, not only the old and new ones, so each call leaves exactly one
        // highlighted. The position comes from getCurrentTab rather than from the tag argument.
        for (int i = 0; i < tabWidget.getChildCount(); i++) {
            View view = tabWidget.getChildAt(i);
            ImageView ivIcon = (ImageView) view.findViewById(R.id.foot_iv);
            TextView tvTitle = (TextView) view.findViewById(R.id.foot_tv);

            if (i == tabHost.getCurrentTab()) {
                ivIcon.setBackgroundResource(selectedIcons[i]);
                tvTitle.setTextColor(getResources().getColor(R.color.CFF9F51));
            } else {
                ivIcon.setBackgroundResource(normalIcons[i]);
                tvTitle.setTextColor(getResources().getColor(R.color.C808080));
            }
        }
    }

}
