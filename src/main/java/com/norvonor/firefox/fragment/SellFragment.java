/*
 * Shows the market list in sell mode as a paged pull-to-refresh list of WalletEntry rows, 20 per
 * page, fetched with MarketApi.marketList using the account's coin and market type. onCreateView
 * builds the list, installs the loading listener and registers a broadcast receiver, and
 * onDestroyView unregisters that receiver. Answers pass through a per-request callback into
 * onList. onList parses on whatever thread delivered the answer and posts showList to the UI
 * thread. showList replaces the rows at offset 0 and appends them otherwise, while offset and
 * noMoreData are shared between the listener, showList and reload.
 */
package com.norvonor.firefox.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jcodecraeer.xrecyclerview.ProgressStyle;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.norvonor.firefox.BaseFragment;
import com.norvonor.firefox.MainActivity;
import com.norvonor.firefox.R;
import com.norvonor.firefox.account.AccountManager2;
import com.norvonor.firefox.adapter.SellAdapter;
import com.norvonor.firefox.api2.MarketApi;
import com.norvonor.firefox.api2.RecordListCallback;
import com.norvonor.firefox.api2.Refreshable;
import com.norvonor.firefox.trade.WalletEntry;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Market list in sell mode (sellMode is true). It can be reloaded by pull-to-refresh, by the
 * "broadcast_tab0_refresh" broadcast, or through refresh.
 */
public class SellFragment extends BaseFragment implements RecordListCallback, Refreshable {
    private View rootView;
    private MainActivity activity;
    private XRecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private SellAdapter adapter;
    private SellFragment self;
    private final int pageSize = 20;
    /**
     * Start index of the next page. It moves only by full pages, and when it is 0 the next answer
     * replaces the rows.
     */
    private int offset = 0;
    private boolean noMoreData = false;
    private RecordListCallback pageCallback;
    private MarketApi loader = new MarketApi();
    private boolean sellMode = true;
    /**
     * Kept so onDestroyView can unregister exactly the receiver that onCreateView registered.
     */
    private RefreshReceiver refreshReceiver;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        activity = (MainActivity) getActivity();
        self = this;
        rootView = inflater.inflate(R.layout.fragment_sell, container, false);
        // HomeFragment reaches this instance through HomeFragment.sellFragment. Each new view replaces
        // the stored reference with the fragment that created it.
        HomeFragment.sellFragment = this;
        initRecyclerView();
        // The loading listener is set whatever the login state. No first page is requested here;
        // rows appear after a refresh, a broadcast or refresh().
        initRefresh();
        registerReceiver();
        return rootView;
    }

    private void initRefresh() {
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                reload();
            }

            @Override
            public void onLoadMore() {
                // After the last page the spinner is closed and no request is sent.
                if (noMoreData) {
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
            public void onError(String msg) {
                if (pageCallback == this) SellFragment.this.onError(msg);
            }

            @Override
            public void onList(JSONArray array) {
                if (pageCallback == this) SellFragment.this.onList(array);
            }
        };
        loader.marketList(pageCallback, AccountManager2.getInstance().getCoinType(), sellMode, pageSize, offset, AccountManager2.getInstance().getMarketType());
    }

    private void initRecyclerView() {
        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView = (XRecyclerView) rootView.findViewById(R.id.sellList);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setRefreshProgressStyle(ProgressStyle.SysProgress);
        recyclerView.setLoadingMoreProgressStyle(ProgressStyle.SysProgress);
        adapter = new SellAdapter(activity);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onError(String msg) {
        // Only stops the spinners. Rows already shown stay, and nothing is posted to the UI thread
        // here.
        if (recyclerView != null) {
            recyclerView.refreshComplete();
            recyclerView.loadMoreComplete();
        }
    }

    @Override
    public void onList(JSONArray array) {
        try {
            ArrayList<WalletEntry> items = loader.parseMarketList(array);
            // showList touches the adapter and the views, so it is posted to the UI thread. The
            // parse before it runs on the thread that called onList.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showList(items);
                }
            });
        } catch (Exception e) {
            // A parse failure skips showList and only closes the spinners through onError.
            e.printStackTrace();
            onError(e.getMessage());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Each onCreateView registers a new receiver on the activity, so it is dropped together
        // with the view; otherwise receivers would pile up across view recreations.
        if (refreshReceiver != null) {
            activity.unregisterReceiver(refreshReceiver);
        }
    }

    /**
     * Example with 20 per page: 20 rows at offset 0 replace the list and move offset to 20. A
     * following page of 5 rows is appended, sets noMoreData and leaves offset at 20.
     */
    private void showList(ArrayList<WalletEntry> adps) {
        if (adapter != null) {
            recyclerView.refreshComplete();
            recyclerView.loadMoreComplete();

            // An empty later page ends paging.
            if (adps == null || adps.size() == 0) {
                if (offset == 0) {
                    adapter.setItems(new ArrayList<WalletEntry>());
                    recyclerView.refreshComplete();
                } else {
                    noMoreData = true;
                    recyclerView.loadMoreComplete();
                }
            } else {
                if (offset == 0) {
                    adapter.setItems(adps);
                    recyclerView.refreshComplete();
                } else {
                    adapter.addItems(adps);
                    recyclerView.loadMoreComplete();
                }

                // A short page is the last one. noMoreData stops onLoadMore, and offset stays
                // where it was.
                if (adps.size() < pageSize) {
                    noMoreData = true;
                } else {
                    offset += adps.size();
                }
            }
        }
    }

    /**
     * Resets paging and asks for the first page. The current rows stay until that answer replaces
     * them.
     */
    public void reload() {
        offset = 0;
        noMoreData = false;
        requestPage();
    }

    /**
     * Registered on the activity, not the fragment, so the receiver lives until the unregister in
     * onDestroyView.
     */
    private void registerReceiver() {
        refreshReceiver = new RefreshReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("broadcast_tab0_refresh");
        activity.registerReceiver(refreshReceiver, filter);
    }

    @Override
    public void refresh() {
        // Unlike reload, this empties the list at once, so old rows are not shown while the first
        // page loads. The adapter check covers a call made before onCreateView.
        if (adapter != null) {
            adapter.setItems(new ArrayList<WalletEntry>());
        }
        reload();
    }

    /**
     * Inner, non-static class, so each matching broadcast reloads this fragment's own list.
     */
    class RefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("broadcast_tab0_refresh")) {
                reload();
            }
        }
    }
}
