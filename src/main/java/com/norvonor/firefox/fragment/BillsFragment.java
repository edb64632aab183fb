/*
 * Shows wallet records for the coin type held by AccountManager2 as a pull-to-refresh, load-more
 * list, with a balance label naming that coin. onCreateView builds the view, and initRecyclerView
 * wires up the list and its listener, then ends with refresh(), which resets paging and sends the
 * first page request. Each page request goes through requestPage, whose per-request callback hands
 * only the latest reply to onList. onList parses the reply and passes the rows to showBills.
 * showBills replaces or appends rows and moves offset and loadedAll, the paging state that
 * refresh() and the load-more listener read.
 */
package com.norvonor.firefox.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.norvonor.firefox.BaseFragment;
import com.norvonor.firefox.R;
import com.norvonor.firefox.account.AccountManager2;
import com.norvonor.firefox.adapter.BillAdapter;
import com.norvonor.firefox.api2.RecordListCallback;
import com.norvonor.firefox.api2.WalletApi;
import com.norvonor.firefox.trade.Transaction;

import java.util.ArrayList;

import org.json.JSONArray;

public class BillsFragment extends BaseFragment implements RecordListCallback {
  private View view;
  private FragmentActivity activity;
  private LinearLayoutManager layoutManager;
  private XRecyclerView recyclerView;
  private BillAdapter adapter;
  private TextView numberView;
  private TextView balanceView;
  BillsFragment self;
  WalletApi presenter = new WalletApi();

  /**
   * Rows asked for per request; a reply shorter than this marks the end of the list.
   */
  private final int pageSize = 20;
  /**
   * Count of rows already shown, sent as the start of the next page; 0 means the next reply
   * replaces the list instead of being appended.
   */
  private int offset = 0;
  /**
   * Set once a short or empty later page arrives; load-more then only stops its spinner and sends
   * nothing.
   */
  private boolean loadedAll = false;
  /**
   * Callback of the most recent request; a reply to any earlier one is dropped.
   */
  private RecordListCallback pageCallback;


  public BillsFragment() {
  }

  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    activity = getActivity();
    // self is set before initRecyclerView, whose closing refresh() sends the first request.
    self = this;
    view = inflater.inflate(R.layout.fragment_bills, container, false);

    initRecyclerView();
    loadBills();
    return view;
  }

  private void loadBills() {
    presenter.getWalletDetails(new RecordListCallback() {
      @Override
      public void onError(String error) {

      }

      @Override
      public void onList(JSONArray list) {
        presenter.parseLedger(list);
      }
    }, AccountManager2.getInstance().getCoinType(), pageSize, offset);
  }

  private void initRecyclerView() {
    layoutManager = new LinearLayoutManager(activity);
    layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
    recyclerView = (XRecyclerView) view.findViewById(R.id.xRecyclerView);
    recyclerView.setLayoutManager(layoutManager);
    recyclerView.setHasFixedSize(true);

    numberView = (TextView) view.findViewById(R.id.tvNumber);
    balanceView = (TextView) view.findViewById(R.id.tvBalance);
    recyclerView.setRefreshProgressStyle(-1);
    recyclerView.setLoadingMoreProgressStyle(-1);

    adapter = new BillAdapter();
    recyclerView.setAdapter(adapter);
    // Pull-to-refresh restarts at the first page, while load-more asks for the page at offset
    // unless the end was reached.
    recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
      @Override
      public void onRefresh() {
        refresh();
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

    refresh();
  }

  private void releaseView() {
  }

  /**
   * Stops both spinners whichever request failed and leaves rows and paging state as they were;
   * onList also routes parse failures here.
   */
  @Override
  public void onError(String error) {
    if (recyclerView != null) {
      recyclerView.refreshComplete();
      recyclerView.loadMoreComplete();
    }
  }

  /**
   * A parse failure goes to onError, so the spinners still stop.
   */
  @Override
  public void onList(JSONArray list) {
    try {
      ArrayList<Transaction> transactions = presenter.parseLedger(list);
      showBills(transactions);
    } catch (Exception e) {
      e.printStackTrace();
      onError(e.getMessage());
    }
  }

  /**
   * Uses offset to tell a first page from a later one. Example: a first page of 20 rows replaces
   * the list and moves offset to 20; a next page of 7 is appended and sets loadedAll, leaving
   * offset at 20.
   */
  private void showBills(ArrayList<Transaction> bills) {
    if (adapter != null) {
      recyclerView.refreshComplete();
      recyclerView.loadMoreComplete();
      if (bills == null || bills.size() == 0) {
        // An empty first page clears the list, while an empty later page keeps the rows already
        // shown and ends paging.
        if (offset == 0) {
          adapter.setItems(new ArrayList<>());
          recyclerView.refreshComplete();
        } else {
          loadedAll = true;
          recyclerView.loadMoreComplete();
        }
        return;
      } else {
        if (offset == 0) {
          adapter.setItems(bills);
          recyclerView.refreshComplete();
        } else {
          adapter.addItems(bills);
          recyclerView.loadMoreComplete();
        }
        // a short page means there is nothing more to load
        if (bills.size() < pageSize) {
          loadedAll = true;
        } else {
          offset = offset + bills.size();
        }
      }
    }
  }

  /**
   * Reads balanceView, so it can run only after onCreateView has found the views. The label
   * becomes the balance string resource followed by the coin type in parentheses. Resetting offset
   * to 0 makes the reply replace whatever is shown.
   */
  public void refresh() {
    balanceView.setText(getResources().getString(R.string.balance) + "(" + AccountManager2.getInstance().getCoinType() + ")");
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
        if (pageCallback == this) BillsFragment.this.onError(error);
      }

      @Override
      public void onList(JSONArray list) {
        if (pageCallback == this) BillsFragment.this.onList(list);
      }
    };
    presenter.getWalletDetails(pageCallback, AccountManager2.getInstance().getCoinType(), pageSize, offset);
  }
}
