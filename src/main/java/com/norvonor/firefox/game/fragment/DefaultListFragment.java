/*
 * Sets up a vertical pull-to-refresh list of Creature rows backed by HomeAdapter, with
 * offset-based paging state held in offset and noMoreData. onCreateView inflates the layout,
 * configures the recycler and attaches the loading listeners; those listeners only end the refresh
 * and load-more indicators and do not request data. showList carries the paging rules: a first
 * page replaces the adapter's rows, later pages are appended, and a page shorter than pageSize
 * marks the end.
 */
package com.norvonor.firefox.game.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.norvonor.firefox.BaseFragment;
import com.norvonor.firefox.R;
import com.norvonor.firefox.game.GameActivity;
import com.norvonor.firefox.game.adapter.HomeAdapter;
import com.norvonor.firefox.game.model.Creature;

import java.util.ArrayList;

public class DefaultListFragment extends BaseFragment {
    private View rootView;
    private GameActivity activity;
    private XRecyclerView spareRecyclerView;
    private LinearLayoutManager layoutManager;
    private XRecyclerView recyclerView;
    private HomeAdapter adapter;
    private String TAG = DefaultListFragment.class.getName();
    /**
     * Page length that showList compares against: a page with fewer than 20 items is taken as the
     * last one.
     */
    private final int pageSize = 20;
    /**
     * Count of items already shown; while it is 0, the next list given to showList is treated as a
     * first page and replaces the adapter contents.
     */
    private int offset = 0;
    private boolean noMoreData = false;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        activity = (GameActivity) getActivity();

        rootView = inflater.inflate(R.layout.fragment_home_all, container, false);

        // setupRecycler must run first, because bindListeners attaches to the recyclerView that it
        // assigns.
        setupRecycler();
        bindListeners();

        return rootView;
    }

    private void setupRecycler() {
        // List view
        layoutManager = new LinearLayoutManager(getContext());
        // 1 is LinearLayoutManager.VERTICAL.
        layoutManager.setOrientation(1);

        recyclerView = (XRecyclerView) rootView.findViewById(R.id.xRecyclerView);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setRefreshProgressStyle(-1);
        recyclerView.setLoadingMoreProgressStyle(-1);
        adapter = new HomeAdapter(activity);
        recyclerView.setAdapter(adapter);
    }

    private void bindListeners() {
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Both gestures just end their indicators, so the list content stays as it is.
                recyclerView.refreshComplete();
                recyclerView.loadMoreComplete();

            }

            @Override
            public void onLoadMore() {
                recyclerView.refreshComplete();
                recyclerView.loadMoreComplete();

                if (noMoreData) {
                    recyclerView.loadMoreComplete();
                }
            }
        });
    }

    private void showList(ArrayList<Creature> list) {
        // finish loading animation
        recyclerView.refreshComplete();
        recyclerView.loadMoreComplete();

        // A null or empty result at offset 0 clears the list; past the first page it only ends
        // load-more, leaving the shown rows, offset and noMoreData unchanged.
        if (list == null || list.size() == 0) {
            if (offset == 0) {
                adapter.setData(new ArrayList<Creature>());
                recyclerView.refreshComplete();
            } else {
                recyclerView.loadMoreComplete();
            }
            return;
        }

        // first page
        if (offset == 0) {
            adapter.setData(list);
            recyclerView.refreshComplete();
        } else {
            adapter.addData(list);
            recyclerView.loadMoreComplete();
        }

        // no more data
        if (list.size() < pageSize) {
            // Example: a full page of 20 moves offset from 0 to 20, while a page of 7 sets
            // noMoreData and leaves offset where it was.
            noMoreData = true;
        } else {
            offset += list.size();
        }
    }
}
