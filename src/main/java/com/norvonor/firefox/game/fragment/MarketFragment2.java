/*
 * Builds the market screen: a pager of three child list fragments, a row of radio-button tabs kept
 * in step with the pager, a sort spinner, and a search button. Pager swipes call selectTab, which
 * checks the matching radio button; checking a radio button moves the pager and records the tab in
 * the static selectedTab. A spinner choice is turned into a ListingSort and sent to every child
 * fragment through onGameMessage. The nested SearchClick reads selectedTab to choose the listing
 * type for generation searches. The root view and children are built only on the first
 * onCreateView of an instance and reused after that.
 */
package com.norvonor.firefox.game.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.norvonor.firefox.BaseFragment;
import com.norvonor.firefox.R;
import com.norvonor.firefox.adapter.FragmentListPagerAdapter;
import com.norvonor.firefox.api2.FoxApi;
import com.norvonor.firefox.api2.RestrictionCallback;
import com.norvonor.firefox.game.FoxDetailActivity;
import com.norvonor.firefox.game.FoxHomeDetailActivity;
import com.norvonor.firefox.game.GameActivity;
import com.norvonor.firefox.game.GenerationSearchActivity;
import com.norvonor.firefox.game.model.ListingSort;
import com.norvonor.firefox.util.Navigator;
import com.norvonor.firefox.view.NoScrollViewPager;
import com.norvonor.firefox.view.TipSearchDialog;
import com.norvonor.firefox.view.nicespinner.NiceSpinner;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public class MarketFragment2 extends BaseFragment implements ViewPager.OnPageChangeListener {

    private GameActivity activity;
    /**
     * Page 0; its totalCount feeds the title when tab 0 is selected.
     */
    private PropertyMarketFragment listFragment;
    private MarketAuctionFragment auctionFragment;
    private RadioGroup tabGroup;
    private NoScrollViewPager viewPager;
    private NiceSpinner sortSpinner;
    private TextView titleView;
    private EditText searchInput;
    private View rootView;
    private JSONObject detailJson;

    private String TAG = MarketFragment2.class.getName();
    private List<Fragment> fragments = new ArrayList<>();

    /**
     * Page 1; its totalCount feeds the title when tab 1 is selected.
     */
    private MateMarketFragment magpieFragment;

    /**
     * Static, so its value outlives this fragment and is shared with every SearchClick. 0 is the
     * market tab, 1 the magpie bridge tab, 2 the auction tab.
     */
    public static int selectedTab = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        activity = (GameActivity) getActivity();
        // The view is cached in the field, so views, tabs and child fragments are created only
        // once per instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_market, null);
            initViews();
            initTabs();
            initSortSpinner();
        }
        // A cached view may still be attached to the container of an earlier pass. Android throws
        // IllegalStateException when a view with a parent is added again, so it is detached first.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    private void initViews() {
        // The list is rebuilt from scratch, so it holds exactly three pages in tab order.
        fragments.clear();
        titleView = (TextView) rootView.findViewById(R.id.tvTitle);
        sortSpinner = (NiceSpinner) rootView.findViewById(R.id.spinnerCoinSelect);
        sortSpinner.setBackgroundColor(Color.WHITE);

        viewPager = (NoScrollViewPager) rootView.findViewById(R.id.noScrollViewPager);
        // Keeps one page on each side alive beside the current one.
        viewPager.setOffscreenPageLimit(1);

        listFragment = new PropertyMarketFragment();
        // The market and magpie pages receive the shared title view; the auction page does not.
        listFragment.setTitleView(titleView);
        // Insertion order fixes page indexes: 0 market, 1 magpie bridge, 2 auction. selectTab, the
        // tab labels and SearchClick all assume this order.
        fragments.add(listFragment);

        magpieFragment = new MateMarketFragment();
        magpieFragment.setTitleView(titleView);
        fragments.add(magpieFragment);

        auctionFragment = new MarketAuctionFragment();
        fragments.add(auctionFragment);

        FragmentListPagerAdapter adapter = new FragmentListPagerAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(adapter); // 为ViewPager设置适配器
        //设置当前page
        viewPager.setCurrentItem(0);
        // Swipes reach onPageSelected, which keeps the tabs and title in step with the pager.
        viewPager.setOnPageChangeListener(this);
        //是否可以左右滚动
        viewPager.setNoScroll(false);
        rootView.findViewById(R.id.llBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        searchInput = (EditText) rootView.findViewById(R.id.etIdSearch);
        //点搜索
        rootView.findViewById(R.id.llSearchView).setOnClickListener(new SearchClick(activity));
    }

    /**
     * The search dialog of the square, the home tab and the mine tab: an id opens that fox, a
     * generation lists the foxes of that generation.
     */
    public static class SearchClick implements View.OnClickListener {
        private final GameActivity activity;
        /**
         * A new dialog is made on every click. The listeners read this field, so they always act
         * on the dialog shown last.
         */
        private TipSearchDialog searchDialog;

        public SearchClick(GameActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // The editor listeners below are attached after show, on the inputs of this dialog
            // only.
            searchDialog = new TipSearchDialog(activity);
            searchDialog.show();

            final TextView idInput = searchDialog.getIdInput();
            idInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    String idSearch = searchDialog.getIdInput().getText().toString();
                    // An empty id shows the id hint and leaves the dialog open.
                    if (idSearch.isEmpty()) {
                        activity.show(activity.getResources().getString(R.string.idSearchHint));
                    } else {
                        loadDetailById(idSearch);
                    }
                    // Returning false leaves the editor action unconsumed, so the keyboard's
                    // default handling still runs.
                    return false;
                }
            });

            final TextView backupInput = searchDialog.getBackupInput();
            backupInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    String idSearch = searchDialog.getBackupInput().getText().toString();
                    if (idSearch.isEmpty()) {
                        activity.show(activity.getResources().getString(R.string.searchByAlgebraHint));
                    } else {
                        // The dialog is closed before leaving, so it is gone when the user comes
                        // back.
                        searchDialog.dismiss();
                        Bundle bundle = new Bundle();
                        bundle.putString("request_generation_params", idSearch);
                        // Only selectedTab 0 or 2 picks SELL_PROPERTY; any other value, e.g. 1 for
                        // the magpie tab, picks SELL_MATE.
                        if (selectedTab != 0 && selectedTab != 2)
                            bundle.putString("request_type_params", ListingSort.SELL_MATE.name());
                        else
                            bundle.putString("request_type_params", ListingSort.SELL_PROPERTY.name());

                        // The generation text is passed on as typed; GenerationSearchActivity
                        // receives it under request_generation_params.
                        Navigator.startActivityWithBundle(activity, GenerationSearchActivity.class, bundle);
                    }

                    return false;
                }
            });
            searchDialog.getSearchButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //搜id
                    String idSearch = searchDialog.getIdInput().getText().toString();
                    // A filled id takes priority over the generation field. If both are empty, the
                    // click does nothing and the dialog stays open.
                    if (!idSearch.isEmpty()) {
                        loadDetailById(idSearch);
                    } else {
                        //搜第几代
                        idSearch = searchDialog.getBackupInput().getText().toString();
                        if (!idSearch.isEmpty()) {
                            searchDialog.dismiss();
                            Bundle bundle = new Bundle();
                            bundle.putString("request_generation_params", idSearch);
                            if (selectedTab != 0 && selectedTab != 2)
                                bundle.putString("request_type_params", ListingSort.SELL_MATE.name());
                            else
                                bundle.putString("request_type_params", ListingSort.SELL_PROPERTY.name());

                            Navigator.startActivityWithBundle(activity, GenerationSearchActivity.class, bundle);
                        }
                    }
                }
            });
        }

        /**
         * 已知id查看详情
         */
        private void loadDetailById(String idSearch) {
            // The id is converted by Integer.valueOf; text that is not a valid int shows the id
            // hint and sends no request.
            final int id;
            try {
                id = Integer.valueOf(idSearch);
            } catch (NumberFormatException e) {
                activity.show(activity.getResources().getString(R.string.idSearchHint));
                return;
            }
            // A fresh FoxApi per lookup; the answer comes back to the anonymous callback below.
            FoxApi api = new FoxApi();
            api.loadFoxDetail(new RestrictionCallback() {
                @Override
                public void onError(String msg) {
                    // On failure the message is shown and the dialog stays open for another try.
                    activity.show(msg);
                }

                @Override
                public void onResult(JSONObject data) {
                    // The null check covers a callback running when no dialog was ever made by
                    // this listener.
                    if (searchDialog != null)
                        searchDialog.dismiss();
                    try {
                        Bundle bundle = new Bundle();
                        // is_mine chooses both the target screen and the bundle key: json_data for
                        // FoxHomeDetailActivity, request_json_data for FoxDetailActivity. A
                        // missing or non-boolean field throws inside the try, so nothing opens.
                        if (data.getBoolean("is_mine")) {
                            bundle.putString("json_data", data.toString());
                            Navigator.startActivityWithBundle(activity, FoxHomeDetailActivity.class, bundle);
                        } else {
                            bundle.putString("request_json_data", data.toString());
                            Navigator.startActivityWithBundle(activity, FoxDetailActivity.class, bundle);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }, id);
        }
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
                // Radio button ids equal their index, so the checked id is also the page number to
                // show.
                viewPager.setCurrentItem(checkedId);
                selectedTab = checkedId;
            }
        });
        ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();//获取屏幕宽度
        // Labels are in page order, so button i with id i matches page i of the pager.
        String[] tabArray = new String[]{getString(R.string.market),getString(R.string.magpieBridge), getString(R.string.auction)};
        for (int i = 0; i < tabArray.length; i++) {
            RadioButton button = (RadioButton) LayoutInflater.from(activity).inflate(R.layout.tab_rb_wrap_game, null);
            // Ids 0 to 2 are what onCheckedChanged passes straight to setCurrentItem.
            button.setId(i);
            button.setText(tabArray[i]);
            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
            // All buttons must be added before selectTab, which walks the group's children by
            // index.
            tabGroup.addView(button, params);
        }
        //选中第一个tab
        selectTab(0);
    }

    private void selectTab(int position) {
        // Also records the tab for SearchClick when the page changes by swipe.
        selectedTab = position;
        if (position == 0) {
            // The count is read from the child fragment at the moment of selection; the title is
            // only rebuilt when a tab is selected.
            titleView.setText(getResources().getString(R.string.market) + "(" + listFragment.totalCount + ")");
        } else if (position == 1) {
            titleView.setText(getResources().getString(R.string.magpieBridge) + "(" + magpieFragment.totalCount + ")");
        } else if (position == 2) {
            titleView.setText(getResources().getString(R.string.auction));
        }

        // Every other tab button gets the grey color, so exactly the selected one shows the
        // highlight.
        for (int i = 0; i < tabGroup.getChildCount(); i++) {
            if (position == i) {
                RadioButton tabButton = (RadioButton) tabGroup.getChildAt(position);
                tabButton.setTextColor(getResources().getColor(R.color.C1AAC19));
                // Checking the button fires onCheckedChanged, which sets the pager to this same
                // position.
                tabButton.setChecked(true);
            } else {
                ((RadioButton) tabGroup.getChildAt(i)).setTextColor(getResources().getColor(R.color.C808080));
            }

        }
    }

    private void initSortSpinner() {
        List<String> dataset = new LinkedList<>();

        // Entry order here must match the switch below, which maps spinner positions to
        // ListingSort values.
        dataset.add(getResources().getString(R.string.PRICE_DESC));
        dataset.add(getResources().getString(R.string.PRICE_ASC));
        dataset.add(getResources().getString(R.string.REWARD_DESC));
        dataset.add(getResources().getString(R.string.REWARD_ASC));
        dataset.add(getResources().getString(R.string.GENERATION_DESC));
        dataset.add(getResources().getString(R.string.GENERATION_ASC));
        sortSpinner.attachDataSource(dataset);
        sortSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Example: position 3 gives REWARD_ASC. PRICE_DESC is also the value for any
                // position not listed.
                ListingSort key = ListingSort.PRICE_DESC;
                switch (position) {
                    case 0:
                        key = ListingSort.PRICE_DESC;
                        break;
                    case 1:
                        key = ListingSort.PRICE_ASC;
                        break;
                    case 2:
                        key = ListingSort.REWARD_DESC;
                        break;
                    case 3:
                        key = ListingSort.REWARD_ASC;
                        break;
                    case 4:
                        key = ListingSort.GENERATION_DESC;
                        break;
                    case 5:
                        key = ListingSort.GENERATION_ASC;
                        break;
                    case 6:
                        key = ListingSort.GENERATION_ASC;
                        break;
                }
                if (fragments != null) {
                    // The same key goes to all three pages, including those not on screen. Each
                    // entry must be a BaseFragment, or the cast throws ClassCastException.
                    for (int i = 0; i < fragments.size(); i++) {
                        ((BaseFragment) fragments.get(i)).onGameMessage(key);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }
}
