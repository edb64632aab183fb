/*
 * Shows a paged, pull-to-refresh list of creatures in the SELL_PROPERTY category, loaded through
 * FoxApi.loadMineFoxes with the current sort, offset and a page size of 10. requestPage sends each
 * request with a fresh wrapper callback that forwards to this fragment's onList or onError. onList
 * parses the JSON into Creature objects for showList, which replaces or appends rows and tracks
 * whether more pages remain. changeSort and pull-to-refresh both reset paging and reload from the
 * start. Each load's total goes to totalCount and, while tab 1 is selected in HomeFragment, into
 * the shared title view.
 */
package com.norvonor.firefox.game.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.norvonor.firefox.BaseFragment;
import com.norvonor.firefox.R;
import com.norvonor.firefox.api2.FoxApi;
import com.norvonor.firefox.api2.PagedCallback;
import com.norvonor.firefox.game.GameActivity;
import com.norvonor.firefox.game.adapter.HomeAdapter;
import com.norvonor.firefox.game.model.Creature;
import com.norvonor.firefox.game.model.ListingSort;

import java.util.ArrayList;

import org.json.JSONArray;

public class MarketFragment extends BaseFragment implements PagedCallback {
    private View rootView;
    private GameActivity activity;
    private LinearLayoutManager layoutManager;
    private XRecyclerView recyclerView;
    private HomeAdapter adapter;
    private String TAG = MarketFragment.class.getName();
    private final int pageSize = 10;
    private int offset = 0;
    private boolean noMoreData = false;
    private PagedCallback pageCallback;
    private FoxApi api = new FoxApi();
    /**
     * Current sort; changeSort overwrites it, and a null argument keeps this value.
     */
    private ListingSort sortOrder = ListingSort.PRICE_DESC;
    /**
     * Fixed category whose enum name is sent as the first query argument.
     */
    private ListingSort category = ListingSort.SELL_PROPERTY;
    /**
     * Total from the last successful load, cleared by changeSort; HomeFragment reads it when
     * building the market title.
     */
    public int totalCount = 0;
    private TextView titleView;

    public void setTitleView(TextView titleView) {
        this.titleView = titleView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        activity = (GameActivity) getActivity();
        rootView = inflater.inflate(R.layout.fragment_home_all, container, false);
        // Paging starts over whenever the view is recreated, and bindListeners immediately
        // requests the first page.
        offset = 0;
        noMoreData = false;
        setupRecycler();
        bindListeners();
        return rootView;
    }

    private void setupRecycler() {
        // List view
        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(1);

        recyclerView = (XRecyclerView) rootView.findViewById(R.id.xRecyclerView);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setRefreshProgressStyle(-1);
        recyclerView.setLoadingMoreProgressStyle(-1);
        adapter = new HomeAdapter(activity);
        recyclerView.setAdapter(adapter);
    }

    private void bindListeners() {

        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Refresh goes through changeSort with the unchanged order, so it clears paging
                // state and loads the first page.
                MarketFragment.this.changeSort(sortOrder);
            }

            @Override
            public void onLoadMore() {
                // After a short page, load-more stops its indicator and sends no further request.
                if (noMoreData) {
                    recyclerView.loadMoreComplete();
                } else {
                    requestPage();
                }
            }
        });

        requestPage();
    }

    private void showList(ArrayList<Creature> list) {
        // finish loading animation
        recyclerView.refreshComplete();
        recyclerView.loadMoreComplete();

        // With no items, a first-page load empties the list; a later load just ends load-more and
        // leaves rows, offset and noMoreData untouched.
        if (list == null || list.size() == 0) {
            if (offset == 0) {
                adapter.setData(new ArrayList<Creature>());
                recyclerView.refreshComplete();
            } else {
                recyclerView.loadMoreComplete();
            }
            return;
        }

        // first page
        if (offset == 0) {
            adapter.setData(list);
            recyclerView.refreshComplete();
        } else {
            adapter.addData(list);
            recyclerView.loadMoreComplete();
        }

        // no more data
        if (list.size() < pageSize) {
            // Example with pageSize 10: a page of 10 raises offset from 0 to 10, then a page of 6
            // sets noMoreData while offset stays at 10.
            noMoreData = true;
        } else {
            offset += list.size();
        }
    }

    @Override
    public void changeSort(ListingSort sortOrder) {
        if (sortOrder == null) {
            sortOrder = this.sortOrder;
        }
        super.changeSort(sortOrder);
        this.sortOrder = sortOrder;

        // With offset back at 0, showList replaces the existing rows when the reloaded first page
        // arrives.
        offset = 0;
        totalCount = 0;
        noMoreData = false;

        if (api != null) {
            requestPage();
        }
    }

    /**
     * Each request gets its own callback, and only the latest one is passed on, so a page
     * requested before a reload cannot land after it.
     */
    private void requestPage() {
        pageCallback = new PagedCallback() {
            @Override
            public void onList(JSONArray array, int count) {
                if (pageCallback == this) MarketFragment.this.onList(array, count);
            }

            @Override
            public void onError(String error) {
                if (pageCallback == this) MarketFragment.this.onError(error);
            }
        };
        // Offset and page size are read now and sent as strings, so offset must already reflect
        // the rows shown before load-more calls this again.
        api.loadMineFoxes(pageCallback, category.name(), "" + sortOrder, "" + offset, "" + pageSize);
    }

    @Override
    public void onError(String err) {
        // This can run before onCreateView when changeSort is called early, so recyclerView is
        // checked first.
        if (recyclerView != null) {
            // finish loading animation
            recyclerView.refreshComplete();
            recyclerView.loadMoreComplete();
        }
    }

    @Override
    public void onList(JSONArray jsonArray, int total) {
        try {
            ArrayList<Creature> list = api.parseFoxes(jsonArray);
            showList(list);
            // Stored only after showList succeeds; a thrown exception leaves the previous total.
            totalCount = total;
            // The shared title is written only while this page's tab, index 1 in HomeFragment, is
            // selected.
            if (HomeFragment.currentTab == 1) {
                titleView.setText(getResources().getString(R.string.market) + "(" + total + ")");
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Parsing or display failures are routed to onError so both loading indicators still
            // end.
            onError(e.getMessage());
        }
    }
}
