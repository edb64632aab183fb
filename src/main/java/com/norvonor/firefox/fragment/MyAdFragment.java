/*
 * Shows the user's ads, parsed by parseMyAds, for the current coin and market type as a paged
 * pull-to-refresh list inside MyAdActivity. onCreateView only builds the list. Each onResume while
 * logged in installs the loading listener and requests the first page, so returning to the screen
 * reloads it. requestPage gives each request its own callback, so only the latest reply reaches
 * onList, which parses it and hands it to showAds. showAds replaces or appends ads and moves
 * offset and loadedAll, which the listener and reload() reset or read.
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
import com.norvonor.firefox.activity.MyAdActivity;
import com.norvonor.firefox.adapter.MyAdAdapter;
import com.norvonor.firefox.api2.MarketApi;
import com.norvonor.firefox.api2.RecordListCallback;
import com.norvonor.firefox.trade.OrderDetail;

import java.util.ArrayList;

import org.json.JSONArray;

public class MyAdFragment extends BaseFragment implements RecordListCallback {
  private View view;
  private MyAdActivity activity;
  private LinearLayoutManager layoutManager;
  private XRecyclerView recyclerView;
  private MyAdAdapter adapter;
  MyAdFragment self;
  MarketApi presenter = new MarketApi();
  private final int pageSize = 20;
  private int offset = 0;
  private boolean loadedAll = false;
  /**
   * Passed as a flag to adList with every request; nothing in this class changes it from true.
   */
  private boolean loadOnResume = true;
  /**
   * Callback of the most recent request; replies to older ones are dropped.
   */
  private RecordListCallback pageCallback;

  public MyAdFragment() {
  }

  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    activity = (MyAdActivity) getActivity();
    self = this;
    view = inflater.inflate(R.layout.fragment_buy_ad, container, false);
    initRecyclerView();
    // The first page comes with onResume (a second request here would append page 1 twice).
    return view;
  }

  /**
   * When logged out nothing is installed or requested, and the list keeps whatever it last showed.
   */
  @Override
  public void onResume() {
    super.onResume();
    if (AccountManager2.getInstance().isLoggedIn()) {
      setupLoadListener();
    }
  }

  private void setupLoadListener() {
    // The listener is replaced on every resume. Refresh starts over at the first page, while
    // load-more continues from offset unless the end was reached.
    recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
      @Override
      public void onRefresh() {
        offset = 0;
        loadedAll = false;
        requestPage();
      }

      @Override
      public void onLoadMore() {
        if (loadedAll) {
          recyclerView.loadMoreComplete();
        } else {
          requestPage();
        }
      }
    });
    // Restarts from the first page, so the reply replaces the list rather than appending to it.
    offset = 0;
    loadedAll = false;
    requestPage();
  }

  private void initRecyclerView() {
    layoutManager = new LinearLayoutManager(getContext());
    layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
    recyclerView = (XRecyclerView) view.findViewById(R.id.xRecyclerView);
    recyclerView.setLayoutManager(layoutManager);
    recyclerView.setHasFixedSize(true);
    recyclerView.setRefreshProgressStyle(-1);
    recyclerView.setLoadingMoreProgressStyle(-1);

    adapter = new MyAdAdapter(activity);
    recyclerView.setAdapter(adapter);
  }

  /**
   * Stops both spinners and keeps rows and paging as they were, both for a failed request and for
   * a parse failure in onList.
   */
  @Override
  public void onError(String error) {
    if (recyclerView != null) {
      recyclerView.refreshComplete();
      recyclerView.loadMoreComplete();
    }
  }

  @Override
  public void onList(JSONArray list) {
    try {
      final ArrayList<OrderDetail> ads = presenter.parseMyAds(list);
      showAds(ads);
    } catch (Exception e) {
      e.printStackTrace();
      onError(e.getMessage());
    }
  }

  /**
   * Example: a first reply of 20 ads replaces the list and moves offset to 20; a next reply of 3
   * is appended and sets loadedAll, so load-more stops asking.
   */
  private void showAds(ArrayList<OrderDetail> ads) {
    if (adapter != null) {
      recyclerView.refreshComplete();
      recyclerView.loadMoreComplete();
      if (ads == null || ads.size() == 0) {
        // An empty first page clears the ads, while an empty later page leaves them in place and
        // ends paging.
        if (offset == 0) {
          adapter.setAds(new ArrayList<>());
          recyclerView.refreshComplete();
        } else {
          loadedAll = true;
          recyclerView.loadMoreComplete();
        }
        return;
      } else {
        if (offset == 0) {
          adapter.setAds(ads);
          recyclerView.refreshComplete();
        } else {
          adapter.addAds(ads);
          recyclerView.loadMoreComplete();
        }
        if (ads.size() < pageSize) {
          loadedAll = true;
        } else {
          offset = offset + ads.size();
        }
      }
    }
  }

  /**
   * Same reset as pull-to-refresh, callable from outside; its reply replaces the list.
   */
  public void reload() {
    offset = 0;
    loadedAll = false;
    requestPage();
  }

  /**
   * Each request gets its own callback, and only the latest one is passed on, so a page requested
   * before a refresh cannot land after it.
   */
  private void requestPage() {
    pageCallback = new RecordListCallback() {
      @Override
      public void onError(String error) {
        if (pageCallback == this) MyAdFragment.this.onError(error);
      }

      @Override
      public void onList(JSONArray list) {
        if (pageCallback == this) MyAdFragment.this.onList(list);
      }
    };
    presenter.adList(pageCallback, AccountManager2.getInstance().getCoinType(), loadOnResume, pageSize, offset, AccountManager2.getInstance().getMarketType());
  }
}
