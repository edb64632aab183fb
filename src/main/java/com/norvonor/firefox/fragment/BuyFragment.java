/*
 * Shows the market list for the coin type and market type held by AccountManager2 as a paged
 * pull-to-refresh list. onCreateView publishes the instance in HomeFragment.buyFragment, resets
 * paging, and sets up the list and its listener. It asks for the first page if the adapter is
 * empty and registers a receiver that reloads on the "broadcast_tab0_refresh" action. requestPage
 * sends each request with its own callback, and only the latest reply reaches onList, which parses
 * the entries and posts showBuys to the UI thread. showBuys replaces or appends rows and moves
 * offset and loadedAll, which reload() and the load-more listener reset or read.
 */
package com.norvonor.firefox.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.norvonor.firefox.BaseFragment;
import com.norvonor.firefox.MainActivity;
import com.norvonor.firefox.R;
import com.norvonor.firefox.account.AccountManager2;
import com.norvonor.firefox.adapter.BuyListAdapter;
import com.norvonor.firefox.api2.MarketApi;
import com.norvonor.firefox.api2.RecordListCallback;
import com.norvonor.firefox.api2.Refreshable;
import com.norvonor.firefox.trade.WalletEntry;

import java.util.ArrayList;

import org.json.JSONArray;

public class BuyFragment extends BaseFragment implements RecordListCallback, Refreshable {
  private View view;
  private MainActivity activity;

  private XRecyclerView recyclerView;
  private LinearLayoutManager layoutManager;
  private BuyListAdapter adapter;
  private BuyFragment self;

  private RefreshReceiver receiver;

  private final int pageSize = 20;
  private int offset = 0;
  private boolean loadedAll = false;
  private RecordListCallback pageCallback;
  private MarketApi presenter = new MarketApi();

  /**
   * Passed unchanged to marketList with every request; nothing in this class changes it from
   * false.
   */
  private boolean filterFlag = false;

  public BuyFragment() {
  }

  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    activity = (MainActivity) getActivity();
    self = this;
    view = inflater.inflate(R.layout.fragment_buy, container, false);

    // Static hand-off that lets HomeFragment reach this instance; it is set again each time a new
    // view is built.
    HomeFragment.buyFragment = this;
    // A new view starts paging from the first page, even when the same fragment object builds its
    // view again.
    offset = 0;
    loadedAll = false;

    initRecyclerView();
    setupLoadListener();
    // The receiver registered here is unregistered in onDestroyView().
    registerReceiver();
    return view;
  }

  private void setupLoadListener() {
    // Pull-to-refresh reloads from the first page, while load-more continues from offset unless
    // loadedAll is set.
    recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
      @Override
      public void onRefresh() {
        reload();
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
    // only load when nothing is shown yet
    if (adapter != null && adapter.getItemCount() == 0) {
      requestPage();
    }
  }

  /**
   * Each request gets its own callback, and only the latest one is passed on, so a page requested
   * before a reload cannot land after it.
   */
  private void requestPage() {
    pageCallback = new RecordListCallback() {
      @Override
      public void onError(String error) {
        if (pageCallback == this) BuyFragment.this.onError(error);
      }

      @Override
      public void onList(JSONArray list) {
        if (pageCallback == this) BuyFragment.this.onList(list);
      }
    };
    presenter.marketList(pageCallback, AccountManager2.getInstance().getCoinType(), filterFlag, pageSize, offset, AccountManager2.getInstance().getMarketType());
  }


  private void initRecyclerView() {
    layoutManager = new LinearLayoutManager(getContext());
    layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
    recyclerView = (XRecyclerView) view.findViewById(R.id.buyList);
    recyclerView.setLayoutManager(layoutManager);
    recyclerView.setHasFixedSize(true);
    recyclerView.setRefreshProgressStyle(-1);
    recyclerView.setLoadingMoreProgressStyle(-1);

    adapter = new BuyListAdapter(activity);
    recyclerView.setAdapter(adapter);
  }

  @Override
  public void onError(String error) {
    if (recyclerView != null) {
      recyclerView.refreshComplete();
      recyclerView.loadMoreComplete();
    }
  }

  /**
   * Parsing runs on whatever thread delivered the reply; only showBuys is posted to the UI thread,
   * where the list and adapter are changed. A parse failure goes to onError instead.
   */
  @Override
  public void onList(JSONArray list) {
    try {
      final ArrayList<WalletEntry> buys = presenter.parseMarketList(list);
      activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          showBuys(buys);
        }
      });
    } catch (Exception e) {
      e.printStackTrace();
      onError(e.getMessage());
    }
  }

  /**
   * Unregisters from the same activity registerReceiver used, so the receiver does not outlive the
   * view.
   */
  @Override
  public void onDestroyView() {
    super.onDestroyView();
    if (receiver != null) {
      activity.unregisterReceiver(receiver);
    }
  }

  /**
   * Example: at offset 0 a reply of 20 entries replaces the list and moves offset to 20; a next
   * reply of 5 is appended and sets loadedAll, so later load-more gestures send nothing.
   */
  private void showBuys(ArrayList<WalletEntry> freshData) {
    Log.e("freshData", "freshData = " + freshData.size());
    recyclerView.refreshComplete();
    recyclerView.loadMoreComplete();
    // An empty first page clears the list, while an empty later page keeps what is shown and ends
    // paging.
    if (freshData == null || freshData.size() == 0) {
      if (offset == 0) {
        adapter.replaceItems(new ArrayList<>());
        recyclerView.refreshComplete();
      } else {
        loadedAll = true;
        recyclerView.loadMoreComplete();
      }
      return;
    } else {
      if (offset == 0) {
        adapter.replaceItems(freshData);
        recyclerView.refreshComplete();
        Log.e("============", "--------------------------------");
      } else {
        adapter.appendItems(freshData);
        recyclerView.loadMoreComplete();
      }
      if (freshData.size() < pageSize) {
        loadedAll = true;
      } else {
        offset = offset + freshData.size();
      }
    }
  }

  /**
   * Also called from the onRefresh() listener and from the broadcast receiver.
   */
  public void reload() {
    offset = 0;
    loadedAll = false;
    requestPage();
  }

  /**
   * Registers on the activity for the single action "broadcast_tab0_refresh", which
   * RefreshReceiver answers with reload().
   */
  private void registerReceiver() {
    receiver = new RefreshReceiver();
    IntentFilter filter = new IntentFilter();
    filter.addAction("broadcast_tab0_refresh");
    activity.registerReceiver(receiver, filter);
  }

  /**
   * Unlike reload(), empties the adapter first, so the old rows are gone before the first page
   * arrives.
   */
  @Override
  public void refresh() {
    if (adapter != null) {
      adapter.replaceItems(new ArrayList<>());
    }
    reload();
  }

  /**
   * Reloads from the first page on the matching action, and only while presenter and self are set.
   */
  class RefreshReceiver extends BroadcastReceiver {

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if (action.equals("broadcast_tab0_refresh") && presenter != null && self != null) {
        reload();
      }
    }
  }
}
