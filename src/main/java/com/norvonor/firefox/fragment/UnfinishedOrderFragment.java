/*
 * Builds a list of trade orders inside MainActivity and renders order replies passed to onList.
 * onList parses a reply with TradeApi.parseTrades, and showOrders replaces or appends rows
 * depending on offset, moving offset and loadedAll the same way as the other paged lists. onResume
 * calls loadUnfinishedOrders while logged in. Any error empties the list.
 */
package com.norvonor.firefox.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.norvonor.firefox.BaseFragment;
import com.norvonor.firefox.MainActivity;
import com.norvonor.firefox.R;
import com.norvonor.firefox.account.AccountManager2;
import com.norvonor.firefox.adapter.OrderAdapter;
import com.norvonor.firefox.api2.RecordListCallback;
import com.norvonor.firefox.api2.Refreshable;
import com.norvonor.firefox.api2.TradeApi;
import com.norvonor.firefox.trade.TradeDetail;

import java.util.ArrayList;

import org.json.JSONArray;

public class UnfinishedOrderFragment extends BaseFragment implements RecordListCallback, Refreshable {
  private View view;
  private MainActivity activity;

  private XRecyclerView recyclerView;
  private LinearLayoutManager layoutManager;
  private OrderAdapter adapter;
  private ImageView emptyView;
  UnfinishedOrderFragment self;

  private final int pageSize = 20;
  private int offset = 0;
  private boolean loadedAll = false;
  private boolean loadOnResume = false;
  TradeApi presenter = new TradeApi();

  public UnfinishedOrderFragment() {
  }

  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    activity = (MainActivity) getActivity();
    self = this;
    view = inflater.inflate(R.layout.fragment_order_unfinish, container, false);
    initRecyclerView();
    return view;
  }

  /**
   * Calls loadUnfinishedOrders on each resume while logged in; when logged out nothing runs.
   */
  @Override
  public void onResume() {
    super.onResume();
    if (AccountManager2.getInstance().isLoggedIn()) {
      loadUnfinishedOrders();
    }
  }

  private void loadUnfinishedOrders() {
  }

  private void initRecyclerView() {
    layoutManager = new LinearLayoutManager(getContext());
    layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
    recyclerView = (XRecyclerView) view.findViewById(R.id.xRecyclerView);
    recyclerView.setLayoutManager(layoutManager);

    recyclerView.setHasFixedSize(true);
    recyclerView.setRefreshProgressStyle(-1);
    recyclerView.setLoadingMoreProgressStyle(-1);

    adapter = new OrderAdapter(activity, this);
    recyclerView.setAdapter(adapter);
  }

  /**
   * Unlike the other paged lists, a failure here also empties the adapter, so no rows stay on
   * screen after a failed request or a parse failure.
   */
  @Override
  public void onError(String error) {
    if (recyclerView != null) {
      recyclerView.refreshComplete();
      recyclerView.loadMoreComplete();
      if (adapter != null) {
        adapter.setOrders(new ArrayList<TradeDetail>());
      }
    }
  }

  /**
   * Parses the reply with parseTrades; if parsing throws, onError stops the spinners and empties
   * the list.
   */
  @Override
  public void onList(JSONArray orders) {
    try {
      ArrayList<TradeDetail> orderList = presenter.parseTrades(orders);
      showOrders(orderList);
    } catch (Exception e) {
      e.printStackTrace();
      onError(e.getMessage());
    }
  }

  /**
   * Example: at offset 0 a reply of 20 orders replaces the rows and moves offset to 20; a reply of
   * 8 after that is appended and sets loadedAll.
   */
  private void showOrders(ArrayList<TradeDetail> orders) {
    Log.e("freshData", "freshData orderListBeans = " + orders.size());
    if (adapter != null) {
      recyclerView.refreshComplete();
      recyclerView.loadMoreComplete();
      if (orders == null || orders.size() == 0) {
        if (offset == 0) {
          adapter.setOrders(new ArrayList<>());
          recyclerView.refreshComplete();
        } else {
          recyclerView.loadMoreComplete();
        }
        return;
      } else {
        if (offset == 0) {
          // Attaching the adapter again makes the view drop its current item views and bind the
          // new rows from the top.
          recyclerView.setAdapter(adapter);
          adapter.setOrders(orders);
        } else {
          adapter.addOrders(orders);
          recyclerView.loadMoreComplete();
        }
        if (orders.size() < pageSize) {
          loadedAll = true;
        } else {
          offset = offset + orders.size();
        }
      }
    }
  }

  @Override
  public void refresh() {

  }
}
