/*
 * Lists the feed records of one Creature, given through setNugget, 20 at a time via
 * FoxApi.loadFeedLog. Rows are parsed by parseFeedRecords into Listing items. requestPage tags
 * each request with a fresh callback, and only the latest one reaches onList, showRecords and the
 * adapter. loadedCount and noMoreData track paging. Refresh resets them, and the first load starts
 * either in initViews or in setNugget, whichever runs once both the nugget and the view exist.
 */
package com.norvonor.firefox.game.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.norvonor.firefox.BaseFragment;
import com.norvonor.firefox.R;
import com.norvonor.firefox.api2.FoxApi;
import com.norvonor.firefox.api2.RecordListCallback;
import com.norvonor.firefox.game.adapter.FeedRecordDetailAdapter;
import com.norvonor.firefox.game.model.Creature;
import com.norvonor.firefox.game.model.Listing;

import java.util.ArrayList;

import org.json.JSONArray;

public class NuggetsRecordFragment2 extends BaseFragment implements RecordListCallback {

    private View rootView;
    private String tag = NuggetsRecordFragment2.class.getName();
    private Activity activity;

    /**
     * A page shorter than 20 rows marks the end of the records.
     */
    private final int pageSize = 20;
    /**
     * Offset of the next request, which grows only by full pages.
     */
    private int loadedCount = 0;
    private boolean noMoreData = false;
    /**
     * Callback of the latest request. Earlier callbacks see they are stale and ignore their
     * results.
     */
    private RecordListCallback pageCallback;

    private LinearLayoutManager layoutManager;
    private XRecyclerView recyclerView;
    private FeedRecordDetailAdapter adapter;
    FoxApi presenter = new FoxApi();

    /**
     * The creature whose records are listed. Its id is sent with every request.
     */
    private Creature nugget;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        activity = getActivity();
        rootView = inflater.inflate(R.layout.fragment_nuggets_record, container, false);
        initViews();

        return rootView;
    }

    private void initViews() {

        /*List*/
        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView = (XRecyclerView) rootView.findViewById(R.id.xRecyclerView);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setRefreshProgressStyle(-1);
        recyclerView.setLoadingMoreProgressStyle(-1);
        adapter = new FeedRecordDetailAdapter(activity);
        recyclerView.setAdapter(adapter);

        // When setNugget ran before the view was built, the first page is loaded here from offset
        // 0.
        if (nugget != null) {
            loadedCount = 0;
            noMoreData = false;
            requestPage();
        }
        // Refresh and load-more both read nugget.getId(), so they assume setNugget has
        // already been called.
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // A refresh restarts paging at offset 0, so showRecords replaces the list instead
                // of appending.
                loadedCount = 0;
                noMoreData = false;
                requestPage();
            }

            @Override
            public void onLoadMore() {
                if (noMoreData) {
                    recyclerView.loadMoreComplete();
                } else {
                    requestPage();
                }
            }
        });
    }

    /**
     * Each request gets its own callback, and only the latest one is passed on, so a page
     * requested before a reload cannot land after it.
     */
    private void requestPage() {
        pageCallback = new RecordListCallback() {
            @Override
            public void onList(JSONArray array) {
                if (pageCallback == this) NuggetsRecordFragment2.this.onList(array);
            }

            @Override
            public void onError(String error) {
                if (pageCallback == this) NuggetsRecordFragment2.this.onError(error);
            }
        };
        // The id, offset and page size are all sent as decimal strings.
        presenter.loadFeedLog(pageCallback, nugget.getId() + "", loadedCount + "", pageSize + "");
    }

    /**
     * If the view already exists, a page is requested at once using the current loadedCount.
     * Otherwise initViews starts the load later.
     */
    public void setNugget(Creature nugget) {
        this.nugget = nugget;
        if (recyclerView != null) {
            requestPage();
        }
    }

    @Override
    public void onError(String error) {
        // An error can come back before the view exists, when recyclerView is still null.
        if (recyclerView != null) {
            recyclerView.refreshComplete();
            recyclerView.loadMoreComplete();
        }
    }

    @Override
    public void onList(JSONArray jsonArray) {
        // Parse failures are printed and handled as errors, so the indicators stop.
        try {
            showRecords(presenter.parseFeedRecords(jsonArray));
        } catch (Exception e) {
            e.printStackTrace();
            onError(e.getMessage());
        }
    }

    /**
     * At offset 0 the rows replace the list, and later pages are appended. An empty later page
     * sets noMoreData. For example, 20 rows at offset 0 move the offset to 20. A following page of
     * 7 rows is appended and sets noMoreData, while the offset stays at 20.
     */
    private void showRecords(ArrayList<Listing> recordList) {
        recyclerView.refreshComplete();
        recyclerView.loadMoreComplete();
        if (recordList == null || recordList.size() == 0) {
            if (loadedCount == 0) {
                adapter.setData(new ArrayList<Listing>());
                recyclerView.refreshComplete();
            } else {
                noMoreData = true;
                recyclerView.loadMoreComplete();
            }
        } else {
            if (loadedCount == 0) {
                adapter.setData(recordList);
                recyclerView.refreshComplete();
            } else {
                adapter.addData(recordList);
                recyclerView.loadMoreComplete();
            }
            if (recordList.size() < pageSize) {
                noMoreData = true;
            } else {
                loadedCount += recordList.size();
            }
        }
    }
}
