/*
 * Shows a paged, pull-to-refresh list of creatures in the SELL_MATE category, fetched through
 * FoxApi.loadMineFoxes with the current sort, offset and a page size of 10. The fragment is its
 * own PagedCallback: requestPage wraps it in a per-request callback, onList parses the JSON and
 * passes the items to showList, which applies the paging rules, and onError stops the loading
 * indicators. changeSort resets paging and reloads from the first page. After each load the total
 * is kept in totalCount and, while tab 2 is selected in HomeFragment, written into the shared
 * title view.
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

public class MagpieBridgeFragment extends BaseFragment implements PagedCallback {
    private View rootView;
    private GameActivity activity;
    private LinearLayoutManager layoutManager;
    private XRecyclerView recyclerView;
    private HomeAdapter adapter;
    private String TAG = MagpieBridgeFragment.class.getName();
    private final int pageSize = 10;
    private int offset = 0;
    private boolean noMoreData = false;
    private PagedCallback pageCallback;
    private FoxApi api = new FoxApi();
    /**
     * Sort sent with each request; changeSort replaces it, and a null argument there keeps this
     * value.
     */
    private ListingSort sortOrder = ListingSort.PRICE_DESC;
    /**
     * Fixed category; its enum name is sent as the first query argument.
     */
    private ListingSort category = ListingSort.SELL_MATE;
    private TextView titleView;
    /**
     * Total from the last successful load, reset to 0 by changeSort until the next response;
     * HomeFragment reads it for the title.
     */
    public int totalCount = 0;

    public void setTitleView(TextView titleView) {
        this.titleView = titleView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        activity = (GameActivity) getActivity();
        rootView = inflater.inflate(R.layout.fragment_home_all, container, false);
        // A recreated view restarts paging from the first page, which bindListeners then requests.
        offset = 0;
        noMoreData = false;
        setupRecycler();
        bindListeners();
        return rootView;
    }

    private void setupRecycler() {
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
                // Pull-to-refresh reuses changeSort with the current order, which resets paging
                // and fetches the first page again.
                MagpieBridgeFragment.this.changeSort(sortOrder);
            }

            @Override
            public void onLoadMore() {
                // Once a short page has been seen, load-more only ends its indicator instead of
                // sending another request.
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

        // Empty result: at offset 0 the list is cleared; later it only ends load-more, keeping
        // rows, offset and noMoreData as they are.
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
            // Example with pageSize 10: two full pages move offset from 0 to 10 and then 20; a
            // following page of 3 sets noMoreData and offset stays 20.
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

        // Resetting offset before the request makes showList treat the response as a first page
        // and replace the rows instead of appending.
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
                if (pageCallback == this) MagpieBridgeFragment.this.onList(array, count);
            }

            @Override
            public void onError(String error) {
                if (pageCallback == this) MagpieBridgeFragment.this.onError(error);
            }
        };
        // Sort, offset and page size are sent as strings; offset is read at call time, so showList
        // must have advanced it before the next load-more.
        api.loadMineFoxes(pageCallback, category.name(), "" + sortOrder, "" + offset, "" + pageSize);
    }

    @Override
    public void onError(String err) {
        // changeSort can be called before onCreateView, so the indicators are touched only once
        // recyclerView exists.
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
            // totalCount is set after showList, so if parsing or display throws it keeps its
            // previous value.
            totalCount = total;
            // Only the selected tab writes the shared title; index 2 is this page in HomeFragment.
            if (HomeFragment.currentTab == 2) {
                titleView.setText(getResources().getString(R.string.magpieBridge) + "(" + total + ")");
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A failure in parsing or display is handled the same way as a request error, ending
            // both indicators.
            onError(e.getMessage());
        }
    }
}
