/*
 * Shows the user's foxes as a paged list that can be refreshed, in the order given by sortType.
 * Pages of ten start at offset; only the newest request's callback is passed on, and the parsed
 * page either replaces the list at offset 0 or is appended. onGameMessage, also used by
 * pull-to-refresh, switches the sort and starts again from the first page. When tab 0 is current,
 * each response also writes the total count into the shared tab label.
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

public class HomeAllFragment extends BaseFragment implements PagedCallback {

    private View rootView;
    private String tag = HomeAllFragment.class.getName();

    private LinearLayoutManager layoutManager;
    private XRecyclerView recyclerView;
    private GameActivity gameActivity;
    private HomeAdapter adapter;

    /**
     * Items asked for per request; a shorter page means the end of the list.
     */
    private final int pageSize = 10;
    /**
     * Index of the next item to request; it grows only after a full page.
     */
    private int offset = 0;
    /**
     * Once set, load-more only ends the loading indicator until a reload clears the flag.
     */
    private boolean noMore = false;
    /**
     * The newest request's callback; responses from older callbacks are dropped.
     */
    private PagedCallback pageCallback;
    private FoxApi api = new FoxApi();

    private ListingSort sortType = ListingSort.PRICE_DESC; // 默认从高到低

    /**
     * onList writes the count into this label when HomeFragment.currentTab is 0, so it has to be
     * set before a response arrives.
     */
    public void setPriceView(TextView priceView) {
        this.priceText = priceView;
    }

    private TextView priceText;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        gameActivity = (GameActivity) getActivity();
        rootView = inflater.inflate(R.layout.fragment_home_all, container, false);

        // Reset here because onCreateView can run again on the same fragment instance.
        offset = 0;
        noMore = false;
        initList();
        bindListeners();

        return rootView;
    }

    /**
     * Count reported by the last response, reset to 0 when the sort changes.
     */
    public int total = 0;

    private void initList() {
        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView = (XRecyclerView) rootView.findViewById(R.id.xRecyclerView);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setHasFixedSize(true);
        recyclerView.setRefreshProgressStyle(-1);
        recyclerView.setLoadingMoreProgressStyle(-1);
        adapter = new HomeAdapter(gameActivity);
        recyclerView.setAdapter(adapter);
    }

    private void bindListeners() {
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads from the first page with the current sort.
                onGameMessage(sortType);
            }

            @Override
            public void onLoadMore() {
                if (noMore) {
                    recyclerView.loadMoreComplete();
                } else {
                    requestPage();
                }
            }

        });

        // The first page is requested as soon as the listeners are bound.
        requestPage();
    }

    /**
     * Each request gets its own callback, and only the latest one is passed on, so a page
     * requested before a reload cannot land after it.
     */
    private void requestPage() {
        pageCallback = new PagedCallback() {
            @Override
            public void onList(JSONArray array, int count) {
                if (pageCallback == this) HomeAllFragment.this.onList(array, count);
            }

            @Override
            public void onError(String error) {
                if (pageCallback == this) HomeAllFragment.this.onError(error);
            }
        };
        // The sort goes as its enum string, and offset and page size as decimal strings.
        api.loadMineFoxes(pageCallback, null, sortType+"", offset+"", pageSize+"");
    }

    private void onListLoaded(ArrayList<Creature> foxes) {
        recyclerView.refreshComplete();
        recyclerView.loadMoreComplete();
        // An empty first page clears the list. An empty later page sets noMore, so no further
        // load-more is requested.
        if (foxes == null || foxes.size() == 0) {
            if (offset == 0) {
                adapter.setData(new ArrayList<Creature>());
                recyclerView.refreshComplete();
            } else {
                noMore = true;
                recyclerView.loadMoreComplete();
            }
        } else {
            if (offset == 0) {
                adapter.setData(foxes);
                recyclerView.refreshComplete();
            } else {
                adapter.addData(foxes);
                recyclerView.loadMoreComplete();
            }
            // For example, offset 0 with 10 items moves to 10, while 7 items sets noMore and
            // leaves offset unchanged.
            if (foxes.size() < pageSize) {
                noMore = true;
            } else {
                offset += foxes.size();
            }
        }
    }

    @Override
    public void onGameMessage(ListingSort sort) {
        // A null sort keeps the current one, which is how refresh restarts without changing the
        // order.
        if (sort == null) {
            sort = sortType;
        }
        super.onGameMessage(sort);
        sortType = sort;
        offset = 0;
        total = 0;
        noMore = false;
        if (api != null) {
            requestPage();
        }
    }

    @Override
    public void onError(String error) {
        if (recyclerView != null) {
            recyclerView.refreshComplete();
            recyclerView.loadMoreComplete();
        }
    }

    @Override
    public void onList(final JSONArray foxes, int total) {
        try {
            if (HomeFragment.currentTab == 0) {
                // For example, 23 foxes give the all-tab label followed by (23).
                priceText.setText(getResources().getString(R.string.all) + "(" + total + ")");
            }
            this.total = total;
            onListLoaded(api.parseFoxes(foxes));
        } catch (Exception e) {
            // Parse failures go to onError, so the refresh and load-more indicators are still
            // ended.
            e.printStackTrace();
            onError(e.getMessage());
        }
    }
}
