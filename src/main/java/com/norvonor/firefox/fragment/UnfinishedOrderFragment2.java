/*
 * Shows the user's unfinished trades from TradeApi in a list, and calls reload every five seconds
 * while the fragment is resumed with a logged-in user. A Timer on its own thread sends a message
 * with what = 1 to a Handler, which runs reload on the Handler's thread, so the timer thread never
 * touches the views. onResume starts the timer and onPause stops it, so polling happens only while
 * the screen is visible. Parsed pages go through showList, which replaces the rows at offset 0 and
 * appends them otherwise.
 */
package com.norvonor.firefox.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.norvonor.firefox.adapter.OrderAdapter;
import com.norvonor.firefox.api2.RecordListCallback;
import com.norvonor.firefox.api2.Refreshable;
import com.norvonor.firefox.api2.TradeApi;
import com.norvonor.firefox.trade.TradeDetail;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;

public class UnfinishedOrderFragment2 extends BaseFragment implements RecordListCallback, Refreshable{
    private View rootView;
    private MainActivity activity;
    private LinearLayoutManager layoutManager;
    private XRecyclerView recyclerView;
    private OrderAdapter adapter;
    /**
     * Non-null only between startTimer and stopTimer. A cancelled Timer cannot schedule again, so
     * stopTimer drops it and the next start makes a new one.
     */
    private Timer refreshTimer;
    private final int pageSize = 20;
    private int offset = 0;
    private boolean noMoreData = false;
    private boolean enabled = true;
    TradeApi loader = new TradeApi();
    /**
     * Created in the constructor with no Looper argument, so it uses the Looper of the thread that
     * constructs the fragment.
     */
    Handler refreshHandler;
    UnfinishedOrderFragment2 self;

    public UnfinishedOrderFragment2() {
        refreshHandler = new Handler() {
            public void handleMessage(Message msg) {
                // Only what == 1, sent by the timer task, leads to a reload. Other messages get
                // only the default handling.
                if (msg.what == 1) {
                    reload();
                }
                super.handleMessage(msg);
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        activity = (MainActivity) getActivity();
        self = this;
        rootView = inflater.inflate(R.layout.fragment_order_unfinish, container, false);
        initRecyclerView();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (AccountManager2.getInstance().isLoggedIn()) {
            clearState();
            startTimer();
        }
    }

    private void startTimer() {
        // The null check keeps repeated resumes from starting a second timer.
        if (refreshTimer == null) {
            refreshTimer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    Message msg = new Message();
                    msg.what = 1;
                    refreshHandler.sendMessage(msg);
                }
            };
            // The first run comes 5000 ms after the start, then one every 5000 ms. For example, if
            // resumed at 0 s, reloads are asked for at 5 s, 10 s and 15 s, and so on until
            // onPause.
            refreshTimer.schedule(task, 5000, 5000);
        }
    }

    private void clearState() {
    }

    private void initRecyclerView() {
        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView = (XRecyclerView) rootView.findViewById(R.id.xRecyclerView);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setRefreshProgressStyle(ProgressStyle.SysProgress);
        recyclerView.setLoadingMoreProgressStyle(ProgressStyle.SysProgress);
        adapter = new OrderAdapter(activity, this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onError(String msg) {
        // Unlike the sell and ad lists, an error here also clears all shown orders instead of
        // keeping the old rows.
        if (recyclerView != null) {
            recyclerView.refreshComplete();
            recyclerView.loadMoreComplete();
            if (adapter != null) {
                adapter.setOrders(new ArrayList<TradeDetail>());
            }
        }
    }

    @Override
    public void onList(JSONArray array) {
        try {
            ArrayList<TradeDetail> trades = loader.parseTrades(array);
            showList(trades);
        } catch (Exception e) {
            e.printStackTrace();
            onError(e.getMessage());
        }
    }

    private void showList(ArrayList<TradeDetail> orders) {
        if (adapter != null) {
            recyclerView.refreshComplete();
            recyclerView.loadMoreComplete();

            // An empty page at offset 0 clears the list. An empty later page keeps the rows and
            // only closes the spinner.
            if (orders == null || orders.size() == 0) {
                if (offset == 0) {
                    adapter.setOrders(new ArrayList<TradeDetail>());
                    recyclerView.refreshComplete();
                } else {
                    recyclerView.loadMoreComplete();
                }
            } else {
                if (offset == 0) {
                    adapter.setOrders(orders);
                    recyclerView.refreshComplete();
                } else {
                    adapter.addOrders(orders);
                    recyclerView.loadMoreComplete();
                }

                // A short page marks the end. A full page of 20 moves offset forward by 20, so the
                // next page starts after it.
                if (orders.size() < pageSize) {
                    noMoreData = true;
                } else {
                    offset += orders.size();
                }
            }
        }
    }

    public void reload() {

    }

    @Override
    public void onPause() {
        super.onPause();
        // Stopping the timer here means no reload message is sent while the fragment is paused.
        stopTimer();
    }

    private void stopTimer() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }


    @Override
    public void refresh() {
        // Goes through reload, the same call that the timer's message makes.
        reload();
    }
}
