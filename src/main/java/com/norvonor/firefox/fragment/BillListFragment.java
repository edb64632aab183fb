/*
 * Shows a paged list of withdrawal records for the account's selected coin in a pull-to-refresh
 * recycler. Paging state lives in offset and noMoreData. Refresh and reload reset them, and
 * requestPage asks for pageSize rows starting at offset. The fragment's own onList parses the
 * reply and hands it to renderBills, which fills or extends the adapter and moves offset forward.
 * onError and renderBills both stop the recycler's refresh and load-more spinners, so a request
 * never leaves one running.
 */
package com.norvonor.firefox.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.norvonor.firefox.BaseFragment;
import com.norvonor.firefox.R;
import com.norvonor.firefox.account.AccountManager2;
import com.norvonor.firefox.adapter.WithdrawBillAdapter;
import com.norvonor.firefox.api2.RecordListCallback;
import com.norvonor.firefox.api2.WalletApi;
import com.norvonor.firefox.trade.Transfer;
import com.norvonor.firefox.user.BillsActivity;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Serves as its own RecordListCallback. Each paging request passes its own callback, which hands
 * the page to onList and renderBills only while it is the latest request.
 */
public class BillListFragment extends BaseFragment implements RecordListCallback {
    BillListFragment self;
    WalletApi billApi = new WalletApi();
    private BillsActivity activity;
    private View rootView;
    private LinearLayoutManager layoutManager;
    private XRecyclerView recyclerView;
    private WithdrawBillAdapter adapter;
    /**
     * Rows asked for per request, and also the limit renderBills compares against to decide that
     * the last page has arrived.
     */
    private final int pageSize = 20;
    /**
     * Count of rows already shown and the start position of the next request; 0 means the next
     * page replaces the list instead of being appended.
     */
    private int offset = 0;
    /**
     * Set once a short or empty page arrives; onLoadMore then only stops its spinner instead of
     * sending another request.
     */
    private boolean noMoreData = false;
    private RecordListCallback pageCallback;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The cast expects a BillsActivity host, and initRecyclerView uses this activity for the
        // layout manager and adapter, so it has to be set before that call.
        activity = (BillsActivity) getHostActivity();
        self = this;
        rootView = inflater.inflate(R.layout.fragment_withdraw, container, false);
        initRecyclerView();
        loadBills();
        return rootView;
    }

    private void loadBills() {
        billApi.getWithdrawals(new RecordListCallback() {
            @Override
            public void onError(String msg) {

            }

            @Override
            public void onList(JSONArray list) {
                billApi.parseWithdrawals(list);
            }
        }, AccountManager2.getInstance().getSelectedCoin(), pageSize, offset);
    }

    private void initRecyclerView() {
        layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView = (XRecyclerView) rootView.findViewById(R.id.xRecyclerView);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setRefreshProgressStyle(-1);
        recyclerView.setLoadingMoreProgressStyle(-1);

        adapter = new WithdrawBillAdapter(activity);
        recyclerView.setAdapter(adapter);

        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh starts again from the first row; renderBills sees offset 0 and
                // replaces the adapter contents.
                offset = 0;
                noMoreData = false;
                requestPage();
            }

            @Override
            public void onLoadMore() {
                // At the end of the data the load-more spinner still has to be completed, or it
                // would stay visible.
                if (noMoreData) {
                    recyclerView.loadMoreComplete();
                    return;
                }
                requestPage();
            }
        });

        requestPage();
    }

    /**
     * Each request gets its own callback, and only the latest one is passed on, so a page
     * requested before a refresh cannot land after it.
     */
    private void requestPage() {
        pageCallback = new RecordListCallback() {
            @Override
            public void onError(String msg) {
                if (pageCallback == this) BillListFragment.this.onError(msg);
            }

            @Override
            public void onList(JSONArray list) {
                if (pageCallback == this) BillListFragment.this.onList(list);
            }
        };
        billApi.getWithdrawals(pageCallback, AccountManager2.getInstance().getSelectedCoin(), pageSize, offset);
    }


    @Override
    public void onError(String msg) {
        // Guards against a reply arriving before the view exists; both spinners are stopped
        // because the failed request may have been either a refresh or a load-more.
        if (recyclerView != null) {
            recyclerView.refreshComplete();

            recyclerView.loadMoreComplete();
        }
    }

    @Override
    public void onList(JSONArray list) {
        try {
            // A parsing failure falls to the catch, which routes it to onError so the spinners
            // still stop.
            ArrayList<Transfer> data = billApi.parseWithdrawals(list);
            renderBills(data);
        } catch (Exception e) {
            e.printStackTrace();
            onError(e.getMessage());
        }
    }


    private void renderBills(ArrayList<Transfer> data) {
        if (adapter == null) {
            return;
        }
        recyclerView.refreshComplete();
        recyclerView.loadMoreComplete();
        if (data == null || data.size() == 0) {
            // An empty first page clears the list. An empty later page keeps the rows already
            // shown and ends paging.
            if (offset == 0) {
                adapter.setItems(new ArrayList<Transfer>());
                recyclerView.refreshComplete();
            }else {
                noMoreData = true;
                recyclerView.loadMoreComplete();
            }
            return;
        }
        // offset still holds the value the request was sent with, so 0 marks a first page.
        if (offset == 0) {
            adapter.setItems(data);
            recyclerView.refreshComplete();
        } else {
            adapter.addItems(data);
            recyclerView.loadMoreComplete();
        }
        // Example with pageSize 20: a full page of 20 moves offset from 0 to 20 for the next
        // request; a later page of 7 is appended, marks the end and leaves offset at 20.
        if (data.size() < pageSize) {
            noMoreData = true;
        } else {
            offset += data.size();
        }
    }

    /**
     * Lets the host restart the list from the first row, the same as a pull-to-refresh but without
     * the gesture.
     */
    public void reload() {
        offset = 0;
        noMoreData = false;
        requestPage();
    }
}
