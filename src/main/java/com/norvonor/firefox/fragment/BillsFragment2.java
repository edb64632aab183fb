/*
 * Shows the deposit records for the coin selected in AccountManager2 as a paged list in an
 * XRecyclerView. The list is built and its first page requested when the view is created.
 * Pull-to-refresh and refresh() reset the paging state and request again, while load-more asks for
 * the next page unless noMoreData is set. Each response comes back through a per-request callback
 * that forwards to onList() or onError(). showBills() then replaces or appends items and moves
 * offset forward.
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
import com.norvonor.firefox.adapter.RechargeBillAdapter;
import com.norvonor.firefox.api2.RecordListCallback;
import com.norvonor.firefox.api2.WalletApi;
import com.norvonor.firefox.trade.Deposit;
import com.norvonor.firefox.user.BillsActivity;

import java.util.ArrayList;

import org.json.JSONArray;

public class BillsFragment2 extends BaseFragment implements RecordListCallback {

    BillsFragment2 callback ;

    private View rootView;
    private BillsActivity activity;

    private XRecyclerView recyclerView;
    private RechargeBillAdapter adapter;
    private LinearLayoutManager layoutManager;

    WalletApi billsPresenter;

    /**
     * Number of records asked for per request; a page shorter than this marks the end of the data.
     */
    private final int pageSize = 20;
    /**
     * Start index sent with the next request. It moves forward only after a full page arrives and
     * goes back to 0 on refresh.
     */
    private int offset = 0;
    /**
     * Set once a page comes back short or empty; onLoadMore() then only closes the footer instead
     * of requesting.
     */
    private boolean noMoreData = false;
    /**
     * The newest request's callback, compared by reference inside the wrapper built in
     * requestPage().
     */
    private RecordListCallback pageCallback;


    public BillsFragment2() {
        billsPresenter = new WalletApi();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        activity = (BillsActivity) getActivity();

        // This fragment is itself the RecordListCallback that each request's callback passes on to.
        callback = this;
        rootView = inflater.inflate(R.layout.fragment_recharge, container, false);
        initRecyclerView();
        initListeners();
        return rootView;
    }


    private void initListeners() {
    }


    private void initRecyclerView() {

        layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        recyclerView = (XRecyclerView) rootView.findViewById(R.id.xRecyclerView);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);


        // 画面下拉刷新，上拉加载的loading样式
        recyclerView.setRefreshProgressStyle(-1);//设定下拉刷新样式
        recyclerView.setLoadingMoreProgressStyle(-1);//设定上拉刷新样式

        adapter = new RechargeBillAdapter(activity);
        recyclerView.setAdapter(adapter);

        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                offset = 0;
                noMoreData = false;
                requestPage();
            }

            @Override
            public void onLoadMore() {
                // With nothing left to load, the footer still has to be closed or it keeps showing
                // its loading state.
                if (noMoreData) {
                    recyclerView.loadMoreComplete();
                } else {
                    requestPage();
                }

            }
        });

        // Loads the first page at offset 0 as soon as the list exists.
        requestPage();
    }

    /**
     * Each request gets its own callback, and only the latest one is passed on, so a page
     * requested before a refresh cannot land after it.
     */
    private void requestPage() {
        pageCallback = new RecordListCallback() {
            @Override
            public void onError(String message) {
                if (pageCallback == this) BillsFragment2.this.onError(message);
            }

            @Override
            public void onList(JSONArray result) {
                if (pageCallback == this) BillsFragment2.this.onList(result);
            }
        };
        billsPresenter.getDeposits(pageCallback, AccountManager2.getInstance().getSelectedCoin(), pageSize, offset);
    }



    private void initData() {
    }

    @Override
    public void onError(String message) {

        // The message is not shown. Both indicators are stopped so neither header nor footer stays
        // loading. recyclerView is null until onCreateView() has run.
        if (recyclerView != null) {
            recyclerView.refreshComplete();
            recyclerView.loadMoreComplete();
        }
    }

    @Override
    public void onList(JSONArray result) {
        // A parse failure goes through onError() so the loading indicators are still stopped.
        try {
            ArrayList<Deposit> bills = billsPresenter.parseDeposits(result);
            showBills(bills);
        } catch (Exception e) {
            e.printStackTrace();
            onError(e.getMessage());
        }
    }


    private void showBills(ArrayList<Deposit> bills) {

        if (adapter != null) {
            recyclerView.refreshComplete();
            recyclerView.loadMoreComplete();

            // Empty at offset 0 clears the list. Empty on a later page keeps the items and sets
            // noMoreData, so no further load-more is requested.
            if (bills == null || bills.size() == 0) {
                if (offset == 0) {
                    adapter.setItems(new ArrayList<Deposit>());
                    recyclerView.refreshComplete();
                } else {
                    noMoreData = true;
                    recyclerView.loadMoreComplete();
                }
            } else {
                if (offset == 0) {
                    adapter.setItems(bills);
                    recyclerView.refreshComplete();
                } else {
                    adapter.addItems(bills);
                    recyclerView.loadMoreComplete();
                }
                // Example with pageSize 20: a first page of 20 sets offset to 20. A next page of 7
                // is appended, sets noMoreData and leaves offset at 20. If the last page is
                // exactly full, the end is only found by the empty page that follows it.
                if (bills.size() < pageSize) {
                    noMoreData = true;
                } else {
                    offset += bills.size();
                }
            }

        }
    }

    /**
     * Public entry for callers outside this fragment; it takes the same steps as pull-to-refresh.
     */
    public void refresh() {

        offset = 0;
        noMoreData = false;
        requestPage();
    }
}
