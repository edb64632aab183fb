/*
 * Shows the user's trades for the current coin in two paged lists, one fetched with
 * fetchMyTrades(..., true, ...) and one with false. Two tabs switch which list is visible, and a
 * coin spinner picks the coin. Each list keeps its own offset, loaded-all flag and latest
 * callback: the true list's reply reaches onList and showBuyOrders, the false list's reply reaches
 * onRecords and showSellOrders. onResume binds the spinner and, when logged in, reloads both lists
 * and starts a timer whose ticks, passed through the handler, reload the buy list every five
 * seconds until onPause stops it. Every buy reply also sets the activity's badge.
 */
package com.norvonor.firefox.fragment;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.norvonor.firefox.BaseFragment;
import com.norvonor.firefox.MainActivity;
import com.norvonor.firefox.R;
import com.norvonor.firefox.account.AccountManager2;
import com.norvonor.firefox.adapter.OrderAdapter;
import com.norvonor.firefox.api2.RecordsCallback;
import com.norvonor.firefox.api2.Refreshable;
import com.norvonor.firefox.api2.TradeApi;
import com.norvonor.firefox.trade.TradeDetail;
import com.norvonor.firefox.util.CoinSelectHelper;
import com.norvonor.firefox.view.nicespinner.NiceSpinner;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;

public class OrderFragment extends BaseFragment implements RecordsCallback, Refreshable {
  private View view;
  private MainActivity activity;
  private RadioGroup tabGroup;
  private NiceSpinner coinSpinner;

  private LinearLayoutManager buyLayoutManager;
  private XRecyclerView buyRecyclerView;
  private OrderAdapter buyAdapter;

  private String tag = OrderFragment.class.getName();
  private final int pageSize = 20;
  private int buyOffset = 0;
  private boolean buyLoadedAll = false;
  TradeApi presenter = new TradeApi();
  private Timer refreshTimer;

  /**
   * Built with the no-argument constructor, so it runs on the looper of the thread that creates
   * the fragment; it turns the timer's messages with what 1 into loadBuyOrders() there instead of
   * on the timer thread.
   */
  Handler handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case 1:
          loadBuyOrders();
          break;
        default:
          break;
      }
      super.handleMessage(msg);
    }
  };

  private XRecyclerView sellRecyclerView;
  private OrderAdapter sellAdapter;

  /**
   * Page size and paging state of the second list, kept apart from the first so paging one list
   * never moves the other.
   */
  private final int sellPageSize = 20;
  private int sellOffset = 0;
  private boolean sellLoadedAll = false;
  /**
   * The latest request's callback per list. A reply to an older one is dropped, so a page
   * requested before a reload cannot land after it.
   */
  private RecordsCallback buyCallback;
  private RecordsCallback sellCallback;

  public OrderFragment() {
  }

  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    activity = (MainActivity) getActivity();
    view = inflater.inflate(R.layout.fragment_order, container, false);

    initRecyclerViews();
    initTabs();
    initLoadListeners();
    return view;
  }

  /**
   * Runs on every onResume. A coin pick stores the choice through CoinSelectHelper and reloads
   * both lists from their first page; the buy reload only stops the timer when logged out.
   */
  @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
  private void initCoinSpinner() {
    coinSpinner = (NiceSpinner) view.findViewById(R.id.spinnerCoinSelect);
    CoinSelectHelper.bindSpinner(coinSpinner);
    coinSpinner.addOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CoinSelectHelper.selectCoin(position);
        loadBuyOrders();
        loadSellOrders();
      }
    });
  }

  private void initTabs() {
    tabGroup = (RadioGroup) view.findViewById(R.id.radioGroup);
    tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Tab ids are 0 and 1, set in the loop below; any other id changes nothing.
        if (checkedId == 0) {
          buyRecyclerView.setVisibility(View.VISIBLE);
          sellRecyclerView.setVisibility(View.GONE);
        } else if (checkedId == 1) {
          buyRecyclerView.setVisibility(View.GONE);
          sellRecyclerView.setVisibility(View.VISIBLE);
        }
      }
    });
    WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
    int width = wm.getDefaultDisplay().getWidth();
    String[] infos = new String[]{getString(R.string.unfinished), getString(R.string.finish)};
    // tab ids are their indexes, matched in the checked listener above
    for (int i = 0; i < infos.length; i++) {
      RadioButton rb = (RadioButton) LayoutInflater.from(activity).inflate(R.layout.tab_rb_wrap, null);
      rb.setId(i);
      rb.setText(infos[i]);
      RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      tabGroup.addView(rb, params);
    }
    // Checking tab 0 fires the checked listener above, which shows the first list and hides the
    // second.
    selectTab(0);
  }

  /**
   * Checks the chosen tab and colours it dark, and colours every other tab grey.
   */
  private void selectTab(int countIndex) {
    for (int i = 0; i < (tabGroup.getChildCount()); i++) {
      if (countIndex == i) {
        RadioButton tab = (RadioButton) tabGroup.getChildAt(countIndex);
        tab.setTextColor(getResources().getColor(R.color.C404040));
        tab.setChecked(true);
      } else {
        RadioButton tab = (RadioButton) tabGroup.getChildAt(i);
        tab.setTextColor(getResources().getColor(R.color.C808080));
      }
    }

  }

  /**
   * When logged in, both lists restart at their first page and the auto-refresh timer starts; when
   * logged out nothing is requested.
   */
  @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
  @Override
  public void onResume() {
    super.onResume();
    initCoinSpinner();
    if (AccountManager2.getInstance().isLoggedIn()) {
      loadBuyOrders();
      loadSellOrders();
      startRefreshTimer();
    }
  }

  /**
   * Does nothing while a timer exists, so repeated resumes keep a single timer. The task first
   * runs after 5000 ms and then every 5000 ms on the timer's thread, and it only posts message 1,
   * leaving the request to the handler.
   */
  private void startRefreshTimer() {
    if (refreshTimer == null) {
      refreshTimer = new Timer();
      TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
          Message message = new Message();
          message.what = 1;
          handler.sendMessage(message);
        }
      };
      refreshTimer.schedule(timerTask, 5000, 5000);
    }
  }

  /**
   * Refresh restarts a list at its first page, while load-more continues from that list's offset
   * unless its loaded-all flag is set. The two calls at the end send each list's first request
   * when the view is built.
   */
  private void initLoadListeners() {
    buyRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
      @Override
      public void onRefresh() {
        loadBuyOrders();
      }

      @Override
      public void onLoadMore() {
        if (buyLoadedAll) {
          buyRecyclerView.loadMoreComplete();
        } else {
          requestPage(true);
        }
      }
    });

    sellRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
      @Override
      public void onRefresh() {
        loadSellOrders();
      }

      @Override
      public void onLoadMore() {
        if (sellLoadedAll) {
          sellRecyclerView.loadMoreComplete();
        } else {
          requestPage(false);
        }
      }
    });

    loadBuyOrders();
    loadSellOrders();
  }

  /**
   * Stores the new callback as the latest for the chosen list, which makes that list's previous
   * request stale. A buy reply is passed on only through onList and a sell reply only through
   * onRecords. onError is passed on while the callback is still the latest of either list.
   */
  private void requestPage(boolean buy) {
    RecordsCallback callback = new RecordsCallback() {
      @Override
      public void onList(JSONArray array) {
        if (buyCallback == this) OrderFragment.this.onList(array);
      }

      @Override
      public void onRecords(JSONArray array) {
        if (sellCallback == this) OrderFragment.this.onRecords(array);
      }

      @Override
      public void onError(String error) {
        if (buyCallback == this || sellCallback == this) OrderFragment.this.onError(error);
      }
    };
    if (buy) {
      buyCallback = callback;
      presenter.fetchMyTrades(callback, AccountManager2.getInstance().getCoinType(), true, pageSize, buyOffset);
    } else {
      sellCallback = callback;
      presenter.fetchMyTrades(callback, AccountManager2.getInstance().getCoinType(), false, sellPageSize, sellOffset);
    }
  }

  private void initRecyclerViews() {
    buyLayoutManager = new LinearLayoutManager(getContext());
    buyLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
    buyRecyclerView = (XRecyclerView) view.findViewById(R.id.xBuyRecyclerView);
    buyRecyclerView.setLayoutManager(buyLayoutManager);
    buyRecyclerView.setHasFixedSize(true);
    buyRecyclerView.setRefreshProgressStyle(-1);
    buyRecyclerView.setLoadingMoreProgressStyle(-1);

    buyAdapter = new OrderAdapter(activity, this);
    buyRecyclerView.setAdapter(buyAdapter);

    LinearLayoutManager sellLayoutManager = new LinearLayoutManager(getContext());
    sellLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
    sellRecyclerView = (XRecyclerView) view.findViewById(R.id.xSellRecyclerView);
    sellRecyclerView.setLayoutManager(sellLayoutManager);
    sellRecyclerView.setHasFixedSize(true);
    sellRecyclerView.setRefreshProgressStyle(-1);
    sellRecyclerView.setLoadingMoreProgressStyle(-1);

    sellAdapter = new OrderAdapter(activity, this);
    sellRecyclerView.setAdapter(sellAdapter);
  }

  /**
   * Stops the spinners of both lists whichever request or parse failed, and leaves rows and paging
   * as they were.
   */
  @Override
  public void onError(String error) {
    if (buyRecyclerView != null) {
      buyRecyclerView.refreshComplete();
      buyRecyclerView.loadMoreComplete();
    }
    if (sellRecyclerView != null) {
      sellRecyclerView.refreshComplete();
      sellRecyclerView.loadMoreComplete();
    }
  }

  @Override
  public void onList(JSONArray orders) {
    try {
      ArrayList<TradeDetail> orderlist = presenter.parseTrades(orders);

      showBuyOrders(orderlist);
    } catch (Exception e) {
      e.printStackTrace();
      onError(e.getMessage());
    }
  }

  /**
   * Sets the badge to 1 when the reply has rows and to 0 when it is empty, for first and later
   * pages alike. Example: a first reply of 20 orders replaces the list and moves buyOffset to 20;
   * a later one of 4 is appended and sets buyLoadedAll.
   */
  private void showBuyOrders(ArrayList<TradeDetail> orders) {
    if (orders.size() > 0) {
      activity.setBadgeVisible(1);
    } else {
      activity.setBadgeVisible(0);
    }

    if (buyAdapter != null) {
      buyRecyclerView.refreshComplete();
      buyRecyclerView.loadMoreComplete();
      // An empty first page clears the list, while an empty later page keeps the earlier rows and
      // ends paging.
      if (orders == null || orders.size() == 0) {
        if (buyOffset == 0) {
          buyAdapter.setOrders(new ArrayList<>());
          buyRecyclerView.refreshComplete();
        } else {
          buyLoadedAll = true;
          buyRecyclerView.loadMoreComplete();
        }
        return;
      } else {
        if (buyOffset == 0) {
          buyAdapter.setOrders(orders);
          buyRecyclerView.refreshComplete();
        } else {
          buyAdapter.addOrders(orders);
          buyRecyclerView.loadMoreComplete();
        }
        if (orders.size() < pageSize) {
          buyLoadedAll = true;
        } else {
          buyOffset = buyOffset + orders.size();
        }
      }
    }
  }

  /**
   * When logged out, only stops the timer so its ticks end. Otherwise it resets the buy paging and
   * requests the first page, whose reply replaces the list.
   */
  public void loadBuyOrders() {
    if (!AccountManager2.getInstance().isLoggedIn()) {
      stopRefreshTimer();
    } else {
      buyOffset = 0;
      buyLoadedAll = false;
      requestPage(true);
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    // The timer is cancelled whenever onPause() runs.
    stopRefreshTimer();
  }

  /**
   * Also drops the reference, so startRefreshTimer creates a fresh timer on the next resume.
   */
  private void stopRefreshTimer() {
    if (refreshTimer != null) {
      refreshTimer.cancel();
      refreshTimer = null;
    }
  }

  /**
   * Replies for the second list arrive here and are parsed the same way as buy replies; a parse
   * failure goes to onError.
   */
  @Override
  public void onRecords(JSONArray result) {
    try {
      ArrayList<TradeDetail> tradeDetails = presenter.parseTrades(result);
      showSellOrders(tradeDetails);
    } catch (Exception e){
      e.printStackTrace();
      onError(e.getMessage());
    }
  }

  /**
   * Follows the same paging rules as the buy list, using sellOffset, sellLoadedAll and
   * sellPageSize, but it sets no badge.
   */
  private void showSellOrders(ArrayList<TradeDetail> orders) {
    if (sellAdapter != null) {
      sellRecyclerView.refreshComplete();
      sellRecyclerView.loadMoreComplete();
      if (orders == null || orders.size() == 0) {
        if (sellOffset == 0) {
          sellAdapter.setOrders(new ArrayList<>());
          sellRecyclerView.refreshComplete();
        } else {
          sellLoadedAll = true;
          sellRecyclerView.loadMoreComplete();
        }
        return;
      } else {
        if (sellOffset == 0) {
          sellAdapter.setOrders(orders);
          sellRecyclerView.refreshComplete();
        } else {
          sellAdapter.addOrders(orders);
          sellRecyclerView.loadMoreComplete();
        }
        if (orders.size() < sellPageSize) {
          sellLoadedAll = true;
        } else {
          sellOffset = sellOffset + orders.size();
        }
      }
    }

  }

  /**
   * Unlike loadBuyOrders, it has no login check and always sends a request.
   */
  public void loadSellOrders() {
    sellOffset = 0;
    sellLoadedAll = false;
    requestPage(false);
  }

  /**
   * Reloads only the buy list.
   */
  @Override
  public void refresh() {
    loadBuyOrders();
  }
}
