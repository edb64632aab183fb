/*
 * Shows a paged list of trade records for one record type in an XRecyclerView. onResume,
 * pull-to-refresh and onGameMessage all reset the offset and request the first page, while
 * load-more requests the next page until a short or empty page sets noMoreData. Every request goes
 * through a fresh wrapper callback, and only the most recent wrapper forwards its result. onList
 * then parses the array, and appendRecords either replaces the list (offset 0) or appends to it,
 * then decides whether to advance the offset or stop paging.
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
import com.norvonor.firefox.game.adapter.TradeAdapter;
import com.norvonor.firefox.game.model.ListingSort;
import com.norvonor.firefox.game.model.Transaction;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * 交易记录列表
 */
public class RecordListFragment extends BaseFragment implements
        RecordListCallback {

    private String TAG = RecordListFragment.class.getName();

    /**
     * A response with fewer records than this value ends paging, so the server is expected to
     * return full pages until it runs out of records.
     */
    private final int PAGE_SIZE = 10;
    /**
     * Holds the number of records already shown and is sent as the start of the next request. It
     * only advances after a full page.
     */
    private int offset = 0;
    private boolean noMoreData = false;
    /**
     * Holds the wrapper for the latest request. Assigning a new one makes any response to an
     * earlier request be dropped.
     */
    private RecordListCallback pageCallback;

    private GameActivity activity;
    private TradeAdapter adapter;
    private LinearLayoutManager layoutManager;
    private XRecyclerView recyclerView;
    private FoxApi presenter = new FoxApi();
    private View view;
    private ListingSort recordType = ListingSort.SELL_PROPERTY;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        activity = (GameActivity) getActivity();
        view = inflater.inflate(R.layout.fragment_home_all, container, false);
        initRecyclerView();
        return view;
    }

    /**
     * 初始化 XRecyclerView
     */
    private void initRecyclerView() {
        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView = (XRecyclerView) view.findViewById(R.id.xRecyclerView);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setRefreshProgressStyle(-1);
        recyclerView.setLoadingMoreProgressStyle(-1);
        adapter = new TradeAdapter(activity);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resetting here means every return to the fragment reloads from the first page and
        // replaces the list, rather than appending a duplicate page.
        offset = 0;
        noMoreData = false;
        loadData();
    }

    /**
     * 加载交易信息
     */
    private void loadData() {
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            // 下拉刷新
            @Override
            public void onRefresh() {
                // A refresh reuses onGameMessage with the current type, which resets the offset
                // and paging flag before requesting page one.
                onGameMessage(recordType);
            }

            // 加载更多
            @Override
            public void onLoadMore() {
                // Once noMoreData is set, only the spinner is stopped and no request is sent.
                if (noMoreData) {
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
                if (pageCallback == this) RecordListFragment.this.onList(array);
            }

            @Override
            public void onError(String error) {
                if (pageCallback == this) RecordListFragment.this.onError(error);
            }
        };
        // The type, offset and page size are sent as strings. The type uses its toString, and the
        // offset is the value at the moment of the request.
        presenter.loadTradeList(pageCallback, "" + recordType, "" + offset, "" + PAGE_SIZE);
    }

    /**
     * 填充交易列表
     */
    private void appendRecords(ArrayList<Transaction> result) {
        // Both indicators are stopped up front, because the same path serves refresh and
        // load-more.
        recyclerView.refreshComplete();
        recyclerView.loadMoreComplete();
        if (result == null || result.size() == 0) {
            // An empty first page clears the list, for example after switching to a type that has
            // no records.
            if (offset == 0) {
                adapter.replaceTrades(new ArrayList<Transaction>());
                recyclerView.refreshComplete();
            } else
                recyclerView.loadMoreComplete();
            noMoreData = true;
            return;
        }

        if (offset == 0) {
            adapter.replaceTrades(result);
            recyclerView.refreshComplete();
        } else {
            adapter.addTrades(result);
            recyclerView.loadMoreComplete();
        }

        // For example, a first page of 10 moves the offset from 0 to 10. If the next page returns
        // 4 records, they are appended, noMoreData is set and the offset stays at 10.
        if (result.size() < PAGE_SIZE)
            noMoreData = true;
        else
            offset += result.size();
    }

    @Override
    public void onGameMessage(ListingSort recordType) {
        super.onGameMessage(recordType);
        this.recordType = recordType;
        offset = 0;
        noMoreData = false;
        if (presenter != null)
            requestPage();
    }

    @Override
    public void onError(String error) {
        // The null check covers calls that arrive before initRecyclerView has assigned
        // recyclerView.
        if (recyclerView != null) {
            recyclerView.refreshComplete();
            recyclerView.loadMoreComplete();
        }
    }

    @Override
    public void onList(JSONArray array) {
        try {
            // Parse failures are printed and handled as errors, and the list keeps its current contents.
            appendRecords(presenter.parseTrades(array));
        } catch (Exception e) {
            e.printStackTrace();
            onError(e.getMessage());
        }
    }
}
