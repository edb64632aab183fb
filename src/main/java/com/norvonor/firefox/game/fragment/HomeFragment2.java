/*
 * Shows a vertically paged list of Batch records fetched with FoxApi.loadMineDraw, parsed by
 * parseBirthRecords and bound to a LuckyDrawAdapter. The fields offset and reachedEnd carry the
 * paging state for every path. onResume and onGameMessage reset them and request the first page,
 * pull-to-refresh goes through onGameMessage, and load-more asks for the next page unless
 * reachedEnd is set. Each reply reaches onList through a per-request callback; onList parses the
 * reply and hands the rows to showItems, and failures end in onError, which only stops the
 * spinners.
 */
package com.norvonor.firefox.game.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.norvonor.firefox.BaseFragment;
import com.norvonor.firefox.R;
import com.norvonor.firefox.api2.FoxApi;
import com.norvonor.firefox.api2.RecordListCallback;
import com.norvonor.firefox.game.GameActivity;
import com.norvonor.firefox.game.adapter.LuckyDrawAdapter;
import com.norvonor.firefox.game.model.Batch;
import com.norvonor.firefox.game.model.ListingSort;

import java.util.ArrayList;

import org.json.JSONArray;

public class HomeFragment2 extends BaseFragment implements RecordListCallback {

    private String tag = HomeFragment2.class.getName();
    private View rootView;
    private GameActivity activity;
    private XRecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private final int pageSize = 10;
    /**
     * Count of rows already shown, sent as the start of the next request; it grows only when a
     * page brings at least pageSize rows.
     */
    private int offset = 0;
    /**
     * Set once a short or empty page arrives and cleared by onResume and onGameMessage; while it
     * is set, load-more ends at once without a request.
     */
    private boolean reachedEnd = false;
    private RecordListCallback pageCallback;
    private LuckyDrawAdapter adapter;
    private FoxApi api = new FoxApi();
    private ListingSort sortType = ListingSort.SELL_PROPERTY;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        activity = (GameActivity) getActivity();
        rootView = inflater.inflate(R.layout.fragment_home_all, container, false);
        initViews();
        return rootView;
    }

    private void initViews() {
        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView = (XRecyclerView) rootView.findViewById(R.id.xRecyclerView);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setRefreshProgressStyle(-1);
        recyclerView.setLoadingMoreProgressStyle(-1);
        adapter = new LuckyDrawAdapter(activity);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reset on every resume so returning to the fragment reloads from the first page and
        // replaces the list instead of appending to it.
        offset = 0;
        reachedEnd = false;
        loadData();
    }

    private void loadData() {
        // The listener is installed again on each resume and the newest one replaces the old; both
        // of its routes use the shared offset and reachedEnd.
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Refresh passes the current sort back in, so it acts as a reset and reload:
                // offset returns to 0 and the next result replaces the list.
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
        requestPage();
    }

    /**
     * Each request gets its own callback, and only the latest one is passed on, so a page
     * requested before a reload cannot land after it.
     */
    private void requestPage() {
        pageCallback = new RecordListCallback() {
            @Override
            public void onList(JSONArray array) {
                if (pageCallback == this) HomeFragment2.this.onList(array);
            }

            @Override
            public void onError(String error) {
                if (pageCallback == this) HomeFragment2.this.onError(error);
            }
        };
        // Offset and page size go out as strings, for example "20" and "10" for the third page.
        api.loadMineDraw(pageCallback, offset + "", pageSize + "");
    }

    private void showItems(ArrayList<Batch> items) {
        recyclerView.refreshComplete();
        recyclerView.loadMoreComplete();
        if ((items != null) && (items.size() != 0)) {
            // An offset of 0 marks the first page of a load, whose rows replace the list; any
            // later page is appended.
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
                // Example: a first page of 10 rows moves offset from 0 to 10; a next page of 4
                // rows is appended and sets reachedEnd, leaving offset at 10.
                offset += items.size();
            }
        } else {
            // An empty first page clears old rows. An empty later page stops the loader and sets
            // reachedEnd.
            if (offset == 0) {
                adapter.setData(new ArrayList<Batch>());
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
        this.sortType = sortType;
        offset = 0;
        reachedEnd = false;
        if (api != null) {
            requestPage();
        }
    }


    @Override
    public void onError(String error) {
        // recyclerView is null only before onCreateView. Ending both loading states keeps the
        // spinner from staying on after a failed request, and offset is unchanged, so the next
        // load-more retries the same page.
        if (recyclerView != null) {
            recyclerView.refreshComplete();
            recyclerView.loadMoreComplete();
        }
    }

    @Override
    public void onList(JSONArray jsonArray) {
        try {
            // A parse exception goes to onError, so the spinners stop and the list keeps its rows.
            showItems(api.parseBirthRecords(jsonArray));
        } catch (Exception e) {
            e.printStackTrace();
            onError(e.toString());
        }
    }
}
