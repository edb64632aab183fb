/*
 * Shows the dig-log rewards of one Creature as a paged, pull-to-refresh list. setFilter stores the
 * creature and requests a page at once if the view exists. If the view does not exist yet,
 * initViews requests the first page when it runs. Each request asks FoxApi.loadDigLog for pageSize
 * rows from offset, and only the newest request's answer reaches onList. onList parses the rows
 * with parseRewards and hands them to showItems, which replaces or appends rows and moves the
 * shared offset and noMoreData state. A filter must be set before any request, since requestPage
 * reads its id.
 */
package com.norvonor.firefox.game.fragment;

import android.app.Activity;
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
import com.norvonor.firefox.game.adapter.RecordAdapter;
import com.norvonor.firefox.game.model.Creature;
import com.norvonor.firefox.game.model.Quote;

import java.util.ArrayList;

import org.json.JSONArray;

public class NuggetsRecordFragment extends BaseFragment implements RecordListCallback {

    private String TAG = NuggetsRecordFragment.class.getName();
    private View rootView;
    private LinearLayoutManager layoutManager;
    private XRecyclerView recyclerView;
    private RecordAdapter adapter;
    private Creature filter;
    private Activity activity;

    /**
     * Rows per request; a shorter page is taken as the last page.
     */
    private final int pageSize = 20;
    /**
     * Rows already shown; sent as the start of the next request and grown only by full pages.
     */
    private int offset = 0;
    private boolean noMoreData = false;
    /**
     * Latest per-request callback; answers on older callbacks are dropped.
     */
    private RecordListCallback pageCallback;
    FoxApi presenter = new FoxApi();

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        activity = getActivity();
        rootView = inflater.inflate(R.layout.fragment_nuggets_record, container, false);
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

        adapter = new RecordAdapter(activity);
        recyclerView.setAdapter(adapter);

        // A filter set before the view existed is loaded here, from the first page.
        if (filter != null) {
            offset = 0;
            noMoreData = false;
            requestPage();
        }
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Refresh starts over from the first page of the same filter.
                offset = 0;
                noMoreData = false;
                requestPage();
            }

            @Override
            public void onLoadMore() {
                if (noMoreData) {
                    // Nothing left to fetch, so the footer spinner is just stopped.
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
        pageCallback = new RecordListCallback() {
            @Override
            public void onList(JSONArray array) {
                if (pageCallback == this) NuggetsRecordFragment.this.onList(array);
            }

            @Override
            public void onError(String error) {
                if (pageCallback == this) NuggetsRecordFragment.this.onError(error);
            }
        };
        // The creature id, offset and page size all go out as strings, e.g. "0" and "20" for a
        // first page.
        presenter.loadDigLog(pageCallback, "" + filter.getId(), "" + offset, "" + pageSize);
    }

    public void setFilter(Creature filter) {
        this.filter = filter;
        // Before onCreateView, recyclerView is null and only the filter is stored; initViews makes
        // the request later. offset and noMoreData are not reset here.
        if (recyclerView != null)
            requestPage();
    }

    @Override
    public void onError(String msg) {
        // recyclerView is null until the view is created, so an early error only skips the spinner
        // calls.
        if (recyclerView != null) {
            recyclerView.refreshComplete();
            recyclerView.loadMoreComplete();
        }
    }

    @Override
    public void onList(JSONArray data) {
        // A parse failure, or any exception while showing rows, becomes onError so the spinners
        // still stop.
        try {
            showItems(presenter.parseRewards(data));
        } catch (Exception e) {
            e.printStackTrace();
            onError(e.getMessage());
        }
    }

    private void showItems(ArrayList<Quote> items) {
        // Both spinners are stopped, whichever gesture started the request.
        recyclerView.refreshComplete();
        recyclerView.loadMoreComplete();

        // Offset 0 means the first page: an empty result clears the list. An empty later page
        // leaves the list as it is and marks the end.
        if (items == null || items.size() == 0) {
            if (offset == 0) {
                //显示暂无数据
                adapter.replaceRecords(new ArrayList<Quote>());
                recyclerView.refreshComplete();
            } else {
                noMoreData = true;
                recyclerView.loadMoreComplete();
            }
        } else {
            if (offset == 0) {
                adapter.replaceRecords(items);
                recyclerView.refreshComplete();
            } else {
                adapter.addRecords(items);
                recyclerView.loadMoreComplete();
            }

            // Example with pageSize 20: a first page of 20 replaces the rows and sets offset to
            // 20. A next page of 7 is appended and sets noMoreData, leaving offset at 20.
            if (items.size() < pageSize) {
                noMoreData = true;
            } else {
                offset += items.size();
            }
        }
    }
}
