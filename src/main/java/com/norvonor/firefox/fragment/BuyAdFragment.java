/*
 * Lists the signed-in user's own ads in a pull-to-refresh list, 20 rows per page, requested with
 * sellMode false. Each resume while logged in installs the loading listener and asks for the first
 * page. requestPage sends the offset, the page size and the account's coin and market type to
 * MarketApi.adList. Answers come back through a per-request callback into onList, which parses
 * them and hands them to showList: at offset 0 the rows are replaced, and at any larger offset
 * they are appended. offset and noMoreData are shared by the listener, showList and reload, and
 * are always reset together before a first page is requested.
 */
package com.norvonor.firefox.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jcodecraeer.xrecyclerview.ProgressStyle;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.norvonor.firefox.BaseFragment;
import com.norvonor.firefox.R;
import com.norvonor.firefox.account.AccountManager2;
import com.norvonor.firefox.activity.MyAdActivity;
import com.norvonor.firefox.adapter.MyAdAdapter;
import com.norvonor.firefox.api2.MarketApi;
import com.norvonor.firefox.api2.RecordListCallback;
import com.norvonor.firefox.trade.OrderDetail;

import java.util.ArrayList;

import org.json.JSONArray;

public class BuyAdFragment extends BaseFragment implements RecordListCallback {
    private View rootView;
    private MyAdActivity activity;
    private LinearLayoutManager layoutManager;
    private XRecyclerView recyclerView;
    private MyAdAdapter adapter;
    BuyAdFragment self;
    /**
     * Both sends the list request and parses the returned JSON into OrderDetail rows.
     */
    MarketApi adLoader = new MarketApi();
    private final int pageSize = 20;
    /**
     * Rows already taken from the server. It grows only by full pages, so it is the next request's
     * start, and when it is 0 an answer replaces the list instead of extending it.
     */
    private int offset = 0;
    /**
     * Set once a short or empty page arrives. onLoadMore then only closes the spinner instead of
     * asking again.
     */
    private boolean noMoreData = false;
    private boolean sellMode = false;
    private RecordListCallback pageCallback;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        activity = (MyAdActivity) getActivity();
        self = this;
        rootView = inflater.inflate(R.layout.fragment_buy_ad, container, false);
        initRecyclerView();
        // The first page comes with onResume (a second request here would append page 1 twice).
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Signed-out users get no listener and no request, so the list stays as it was.
        if (AccountManager2.getInstance().isLoggedIn()) {
            initRefresh();
        }
    }

    /**
     * Runs on every logged-in resume, so coming back to the screen replaces the listener and
     * reloads from the top instead of keeping a later page position.
     */
    private void initRefresh() {
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener(){
            @Override
            public void onRefresh() {
                offset = 0;
                noMoreData = false;
                requestPage();
            }

            @Override
            public void onLoadMore() {
                if(noMoreData){
                    recyclerView.loadMoreComplete();
                }else {
                    requestPage();
                }
            }
        });

        //第一次
        offset = 0;
        noMoreData = false;
        requestPage();
    }

    private void initRecyclerView() {
        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView = (XRecyclerView) rootView.findViewById(R.id.xRecyclerView);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setRefreshProgressStyle(ProgressStyle.SysProgress);
        recyclerView.setLoadingMoreProgressStyle(ProgressStyle.SysProgress);
        adapter = new MyAdAdapter(activity);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onError(String msg) {
        // Can run before onCreateView has built the list, hence the null check. It only stops both
        // spinners and leaves the shown rows in place.
        if (recyclerView != null) {
            recyclerView.refreshComplete();
            recyclerView.loadMoreComplete();
        }
    }

    @Override
    public void onList(JSONArray array) {
        // If parsing fails, the error is logged and passed to onError, which resets the loading
        // indicators.
        try {
            ArrayList<OrderDetail> orders = adLoader.parseMyAds(array);
            showList(orders);
        } catch (Exception e) {
            e.printStackTrace();
            onError(e.getMessage());
        }
    }

    /**
     * Example with pageSize 20: a first page of 20 rows replaces the list and moves offset to 20.
     * A second page of 7 rows is appended, sets noMoreData and leaves offset at 20.
     */
    private void showList(ArrayList<OrderDetail> ads) {
        if (adapter != null) {
            recyclerView.refreshComplete();
            recyclerView.loadMoreComplete();

            // At offset 0 an empty result clears the list. On a later page the rows already shown
            // are kept and paging ends.
            if (ads == null || ads.size() == 0) {
                if (offset == 0) {
                    adapter.setAds(new ArrayList<OrderDetail>());
                    recyclerView.refreshComplete();
                } else {
                    noMoreData = true;
                    recyclerView.loadMoreComplete();
                }
            } else {
                if (offset == 0) {
                    adapter.setAds(ads);
                    recyclerView.refreshComplete();
                } else {
                    adapter.addAds(ads);
                    recyclerView.loadMoreComplete();
                }

                // A page shorter than pageSize is taken as the last one. offset is not moved for
                // it, so only a refresh or reload asks the server again.
                if (ads.size() < pageSize) {
                    noMoreData = true;
                } else {
                    offset += ads.size();
                }
            }
        }
    }

    /**
     * Same reset as pull-to-refresh, callable from outside. The current rows stay on screen until
     * the new first page replaces them.
     */
    public void reload(){
        offset = 0;
        noMoreData = false;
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
                if (pageCallback == this) BuyAdFragment.this.onError(msg);
            }

            @Override
            public void onList(JSONArray array) {
                if (pageCallback == this) BuyAdFragment.this.onList(array);
            }
        };
        adLoader.adList(pageCallback, AccountManager2.getInstance().getCoinType(), sellMode, pageSize, offset, AccountManager2.getInstance().getMarketType());
    }
}
