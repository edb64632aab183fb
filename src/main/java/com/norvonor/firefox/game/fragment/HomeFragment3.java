/*
 * Shows a paged list of trades in a pull-to-refresh list. Each resume and each sort change resets
 * paging and asks FoxApi.loadTradeList for the first page. Scrolling to the end asks for the next
 * page at the current offset. Only the newest request's answer reaches onList, which parses it
 * with parseTrades and hands it to showItems. showItems either replaces or appends rows and moves
 * the shared offset and noMoreData state that the next request reads.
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

public class HomeFragment3 extends BaseFragment implements RecordListCallback {

    private String TAG = HomeFragment3.class.getName();
    private View rootView;
    private GameActivity activity;
    private LinearLayoutManager layoutManager;
    private XRecyclerView recyclerView;
    private TradeAdapter adapter;

    /**
     * Rows asked for per request; a page returning fewer rows than this is taken as the last page.
     */
    private final int pageSize = 10;
    /**
     * Number of rows already shown. It is sent as the start of the next request and only grows
     * after a full page.
     */
    private int offset = 0;
    /**
     * Set once a short or empty page arrives; load-more then just stops its spinner instead of
     * requesting.
     */
    private boolean noMoreData = false;
    /**
     * Latest per-request callback; answers carried by any older callback are dropped by the
     * identity check in requestPage.
     */
    private RecordListCallback pageCallback;

    private FoxApi presenter = new FoxApi();
    /**
     * Listing sort sent with every request, as its toString form; onGameMessage replaces it.
     */
    private ListingSort type = ListingSort.SELL_MATE;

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

        adapter = new TradeAdapter(activity);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Every return to this screen starts again from the first page, so rows added while away
        // show up.
        offset = 0;
        noMoreData = false;
        // Sets the listener again on each resume and then fires the first-page request.
        initLoadListener();
    }

    private void initLoadListener() {
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                //刷新直接调用
                onGameMessage(type);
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
                if (pageCallback == this) HomeFragment3.this.onList(array);
            }

            @Override
            public void onError(String error) {
                if (pageCallback == this) HomeFragment3.this.onError(error);
            }
        };
        // All three query values go out as strings, e.g. type SELL_MATE, offset "0", size "10" for
        // a first page.
        presenter.loadTradeList(pageCallback, "" + type, "" + offset, "" + pageSize);
    }

    private void showItems(ArrayList<Transaction> items) {
        // Both spinners are stopped first, whichever of refresh or load-more started the request.
        recyclerView.refreshComplete();
        recyclerView.loadMoreComplete();

        if (items == null || items.size() == 0) {
            // offset is still 0 here only for a first page, because it is advanced below, after
            // the rows are placed.
            if (offset == 0) {
                //显示暂无数据
                adapter.replaceTrades(new ArrayList<Transaction>());
                // An empty first page clears the adapter so no rows from an older sort or load
                // remain.
                recyclerView.refreshComplete();
            } else {
                noMoreData = true;
                recyclerView.loadMoreComplete();
            }
        } else {
            if (offset == 0) {
                adapter.replaceTrades(items);
                recyclerView.refreshComplete();
            } else {
                adapter.addTrades(items);
                recyclerView.loadMoreComplete();
            }

            // Example with pageSize 10: a first page of 10 replaces the rows and sets offset to
            // 10. A next page of 4 is appended and sets noMoreData, leaving offset at 10.
            if (items.size() < pageSize) {
                noMoreData = true;
            } else {
                offset += items.size();
            }
        }
    }

    @Override
    public void onGameMessage(ListingSort message) {
        super.onGameMessage(message);
        // The new sort is stored before requesting, so this request and later pages use it.
        this.type = message;

        offset = 0;
        noMoreData = false;
        if (presenter != null)
            requestPage();
    }

    @Override
    public void onError(String msg) {
        // recyclerView is null until onCreateView has run, so an error arriving earlier only skips
        // the spinner calls.
        if (recyclerView != null) {
            recyclerView.refreshComplete();
            recyclerView.loadMoreComplete();
        }
    }


    @Override
    public void onList(JSONArray data) {
        // A parse failure, or any exception thrown while showing rows, is turned into onError so
        // the spinners still stop.
        try {
            showItems(presenter.parseTrades(data));
        } catch (Exception e) {
            e.printStackTrace();
            onError(e.getMessage());
        }
    }
}
