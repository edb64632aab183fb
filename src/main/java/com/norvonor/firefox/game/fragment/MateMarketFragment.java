/*
 * Shows a three-column grid of market creatures from the SELL_MATE listing, paged 30 at a time and
 * sorted by sortType, which starts as PRICE_DESC. onCreateView resets offset and reachedEnd and
 * requests the first page. Pull-to-refresh and any sort change go through onGameMessage, which
 * resets the paging and requests again, and load-more fetches the next page unless reachedEnd is
 * set. Each reply reaches onList through a per-request callback; onList records the server's
 * total, writes it into the title while tab 1 of MarketFragment2 is selected, and passes the
 * parsed creatures to showItems.
 */
package com.norvonor.firefox.game.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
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
import com.norvonor.firefox.game.adapter.MarketAdapter;
import com.norvonor.firefox.game.model.Creature;
import com.norvonor.firefox.game.model.ListingSort;
import com.norvonor.firefox.game.view.SpaceItemDecoration;

import java.util.ArrayList;

import org.json.JSONArray;

public class MateMarketFragment extends BaseFragment implements PagedCallback {

    private String tag = MateMarketFragment.class.getName();
    private View rootView;
    private GameActivity activity;
    private XRecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private final int pageSize = 30;
    private int offset = 0;
    private boolean reachedEnd = false;
    private PagedCallback pageCallback;
    private MarketAdapter adapter;
    private FoxApi api = new FoxApi();
    private ListingSort sortType = ListingSort.PRICE_DESC;
    /**
     * The listing kind sent with every request stays fixed; only sortType changes between
     * requests.
     */
    private String sortName = ListingSort.SELL_MATE.name();
    private TextView titleView;

    /**
     * Must be called before a reply arrives while tab 1 is selected, because onList writes the
     * total into this view.
     */
    public void setTitleView(TextView titleView) {
        this.titleView = titleView;
    }

    /**
     * Total reported by the last reply; onGameMessage resets it to 0 until the next reply arrives.
     */
    public int totalCount = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        activity = (GameActivity) getActivity();
        rootView = inflater.inflate(R.layout.fragment_market_all, container, false);
        // Reset here because the first page is requested while the view is created, so a recreated
        // view starts from offset 0 and replaces the grid.
        offset = 0;
        reachedEnd = false;
        initViews();
        loadData();
        return rootView;
    }

    private void initViews() {
        layoutManager = new GridLayoutManager(activity, 3);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView = (XRecyclerView) rootView.findViewById(R.id.xRecyclerView);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setRefreshProgressStyle(-1);
        recyclerView.setLoadingMoreProgressStyle(-1);
        adapter = new MarketAdapter(activity);
        recyclerView.setAdapter(adapter);
        int spacing = getResources().getDimensionPixelSize(R.dimen.margin_grid);
        // margin_grid is read in pixels and handed to the decoration that spaces the cells.
        recyclerView.addItemDecoration(new SpaceItemDecoration(spacing));
    }

    private void loadData() {
        requestPage();
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Refresh keeps the current sort and restarts from the first page.
                onGameMessage(sortType);
            }

            @Override
            public void onLoadMore() {
                if (reachedEnd) {
                    recyclerView.loadMoreComplete();
                } else {
                    requestPage();
                }
            }
        });
    }

    /**
     * Each request gets its own callback, and only the latest one is passed on, so a page
     * requested before a reload cannot land after it.
     */
    private void requestPage() {
        pageCallback = new PagedCallback() {
            @Override
            public void onList(JSONArray array, int count) {
                if (pageCallback == this) MateMarketFragment.this.onList(array, count);
            }

            @Override
            public void onError(String error) {
                if (pageCallback == this) MateMarketFragment.this.onError(error);
            }
        };
        // The listing kind and the sort travel as enum names, and offset and size as strings, for
        // example "30" and "30" for the second page.
        api.loadMarketList(pageCallback, sortName, sortType.name(), offset + "", pageSize + "");
    }

    private void showItems(ArrayList<Creature> items) {
        recyclerView.refreshComplete();
        recyclerView.loadMoreComplete();
        if ((items != null) && (items.size() != 0)) {
            // An offset of 0 marks the first page of a load, whose rows replace the grid; later
            // pages are appended.
            if (offset == 0) {
                adapter.setData(items);
                recyclerView.refreshComplete();
            } else {
                adapter.addData(items);
                recyclerView.loadMoreComplete();
            }
            // A short page means there is nothing more to load
            if (items.size() < pageSize) {
                reachedEnd = true;
            } else {
                // Example: 30 rows at offset 0 move offset to 30; a next page of 12 rows is
                // appended and sets reachedEnd, leaving offset at 30.
                offset += items.size();
            }
        } else {
            // An empty first page clears the grid. An empty later page stops the loader and sets
            // reachedEnd.
            if (offset == 0) {
                adapter.setData(new ArrayList<Creature>());
                recyclerView.refreshComplete();
            } else {
                reachedEnd = true;
                recyclerView.loadMoreComplete();
            }
        }
    }

    @Override
    public void onGameMessage(ListingSort sortType) {
        super.onGameMessage(sortType);
        // The new sort is sent with the next request. Replacing pageCallback in requestPage drops
        // any reply still pending for the old sort, which would otherwise see offset 0 and replace
        // the grid.
        this.sortType = sortType;
        offset = 0;
        totalCount = 0;
        reachedEnd = false;
        if (api != null) {
            requestPage();
        }
    }


    @Override
    public void onError(String error) {
        // recyclerView is null only before onCreateView. Stopping both spinners leaves the grid
        // usable, and since offset is unchanged, the next load-more retries the same page.
        if (recyclerView != null) {
            recyclerView.refreshComplete();
            recyclerView.loadMoreComplete();
        }
    }

    @Override
    public void onList(JSONArray jsonArray, int total) {
        try {
            totalCount = total;
            // The title shows the count of the currently selected tab only
            if (MarketFragment2.selectedTab == 1) {
                titleView.setText(getResources().getString(R.string.magpieBridge) + "(" + total + ")");
            }
            // Any exception, from the title update or from parseFoxes, ends in onError, so the
            // spinners stop and the grid keeps its rows.
            showItems(api.parseFoxes(jsonArray));
        } catch (Exception e) {
            e.printStackTrace();
            onError(e.getMessage());
        }
    }
}
