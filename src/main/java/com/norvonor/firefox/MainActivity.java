/*
 * Builds the bottom tabs from the string array tabs_main. Each tab's indicator is inflated from
 * tabs_foot and bound to the fragment class at the same index. onTabChanged repaints every
 * indicator's icon and text colour from the current tab, and onCreate calls it once directly so
 * the first tab is drawn selected before any change. Other screens switch to the share tab or
 * toggle the orders tab's dot through the two public methods.
 */
package com.norvonor.firefox;

import android.Manifest;
import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.norvonor.firefox.fragment.HomeFragment;
import com.norvonor.firefox.fragment.MineFragment;
import com.norvonor.firefox.fragment.OrderFragment;
import com.norvonor.firefox.fragment.ShareFragment;

/**
 * The launcher: bottom tabs for the market, the orders, sharing and the user, hosted the way
 * GameActivity hosts the game's tabs.
 */
public class MainActivity extends BaseActivity implements TabHost.OnTabChangeListener {
    private static final int ORDER_TAB = 1;
    private static final int SHARE_TAB = 2;

    private FragmentTabHost tabHost;

    /**
     * These arrays and tabFragments are indexed by tab position, matching tabs_main, so index i
     * pairs a label, a fragment, a normal icon and a pressed icon.
     */
    int[] normalIcons = new int[]{
            R.mipmap.icon_tab_home_n,
            R.mipmap.icon_tab_square_n,
            R.mipmap.icon_tab_hide_n,
            R.mipmap.icon_tab_mine_n};

    int[] selectedIcons = new int[]{
            R.mipmap.icon_tab_home_p,
            R.mipmap.icon_tab_square_p,
            R.mipmap.icon_tab_hide_p,
            R.mipmap.icon_tab_mine_p};

    Class[] tabFragments = new Class[]{
            HomeFragment.class,
            OrderFragment.class,
            ShareFragment.class,
            MineFragment.class
    };

    private ImageView badgeIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);

        tabHost = (FragmentTabHost) findViewById(R.id.main_tab);
        // setup must run before any addTab call; R.id.main_view is the container the tab fragments
        // are placed in.
        tabHost.setup(this, getSupportFragmentManager(), R.id.main_view);
        tabHost.getTabWidget().setDividerDrawable(null);
        tabHost.setOnTabChangedListener(this);
        initTabs(getResources().getStringArray(R.array.tabs_main));
        onTabChanged(null);
        // Asks for camera and storage access at start-up with request code 0.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
    }

    @SuppressLint("InflateParams")
    private void initTabs(String[] tabStrings) {
        for (int i = 0; i < tabStrings.length; i++) {
            View view = LayoutInflater.from(this).inflate(R.layout.tabs_foot, null);
            ((TextView) view.findViewById(R.id.foot_tv)).setText(tabStrings[i]);
            // Only the orders tab's indicator keeps its badge view, so setBadgeVisible can be used
            // only after initTabs has run.
            if (i == ORDER_TAB) {
                badgeIcon = (ImageView) view.findViewById(R.id.ivCounts);
            }
            tabHost.addTab(tabHost.newTabSpec(tabStrings[i]).setIndicator(view), tabFragments[i], null);
        }
    }

    @Override
    public void onTabChanged(String s) {
        TabWidget tabWidget = tabHost.getTabWidget();
        for (int i = 0; i < tabWidget.getChildCount(); i++) {
            View view = tabWidget.getChildAt(i);
            // For example, when the current tab is 1, index 1 gets icon_tab_square_p and colour
            // CFF9F51, and every other tab gets its _n icon and C808080.
            boolean selected = i == tabHost.getCurrentTab();
            view.findViewById(R.id.foot_iv).setBackgroundResource(selected ? selectedIcons[i] : normalIcons[i]);
            ((TextView) view.findViewById(R.id.foot_tv)).setTextColor(
                    getResources().getColor(selected ? R.color.CFF9F51 : R.color.C808080));
        }
    }

    /** Opens the share tab (the menu row with the reward icon). */
    public void selectTradeTab() {
        tabHost.setCurrentTab(SHARE_TAB);
    }

    /** 1 shows the dot on the orders tab, 0 hides it. */
    public void setBadgeVisible(int visible) {
        // Any value other than 1 hides the dot, and GONE also frees its space.
        badgeIcon.setVisibility(visible == 1 ? View.VISIBLE : View.GONE);
    }
}
