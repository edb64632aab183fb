/*
 * Lists invite reward records in pages of pageSize from RewardApi.getRewardDetail, shown through
 * ShareDetailAdapter in an XRecyclerView. The loading listener and the result handlers share two
 * fields: offset, the count of records already loaded, and noMoreData, set when a page comes back
 * short. A refresh resets both and requests from zero, and a load-more requests from the current
 * offset. onList replaces the items for offset zero and appends them otherwise.
 */
package com.norvonor.firefox.user;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.norvonor.firefox.BaseActivity;
import com.norvonor.firefox.R;
import com.norvonor.firefox.adapter.ShareDetailAdapter;
import com.norvonor.firefox.api2.RecordListCallback;
import com.norvonor.firefox.api2.RewardApi;
import com.norvonor.firefox.trade.CoinBalance;
import com.norvonor.firefox.view.TitleView;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * The invite rewards, page by page: pull down reloads the first page, scrolling to the end loads
 * the next.
 */
public class ShareDetailActivity extends BaseActivity implements RecordListCallback {
    private final RewardApi rewardApi = new RewardApi();
    private XRecyclerView recyclerView;
    private ShareDetailAdapter adapter;
    /**
     * Also the end marker: a page with fewer records than this sets noMoreData.
     */
    private final int pageSize = 20;
    /**
     * Records received so far and the offset of the next request; zero means the next result
     * replaces the list.
     */
    private int offset = 0;
    private boolean noMoreData = false;
    private RecordListCallback pageCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_detail);
        TitleView titleView = (TitleView) findViewById(R.id.view_title);
        titleView.setBack(this);
        titleView.setTextCenter(getResources().getString(R.string.shareDetail));

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView = (XRecyclerView) findViewById(R.id.xRecyclerView);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setRefreshProgressStyle(-1);
        recyclerView.setLoadingMoreProgressStyle(-1);
        adapter = new ShareDetailAdapter(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Reset before the request so that onList sees offset zero and replaces the items
                // rather than appending.
                offset = 0;
                noMoreData = false;
                requestPage();
            }

            @Override
            public void onLoadMore() {
                // The load-more indicator must still be stopped, or it would stay shown with no
                // request to end it.
                if (noMoreData) {
                    recyclerView.loadMoreComplete();
                    return;
                }
                requestPage();
            }
        });
        // The first page is requested at creation with offset 0.
        requestPage();
    }

    /**
     * Each request gets its own callback, and only the latest one is passed on, so a page
     * requested before a refresh cannot land after it.
     */
    private void requestPage() {
        pageCallback = new RecordListCallback() {
            @Override
            public void onError(String error) {
                if (pageCallback == this) ShareDetailActivity.this.onError(error);
            }

            @Override
            public void onList(JSONArray list) {
                if (pageCallback == this) ShareDetailActivity.this.onList(list);
            }
        };
        rewardApi.getRewardDetail(pageCallback, pageSize, offset);
    }

    @Override
    public void onError(String error) {
        // Both indicators are stopped because the handler does not know which kind of request
        // failed. offset and noMoreData stay as they were, so a later load-more asks for the same
        // page again.
        recyclerView.refreshComplete();
        recyclerView.loadMoreComplete();
        show(error);
    }

    @Override
    public void onList(JSONArray list) {
        recyclerView.refreshComplete();
        recyclerView.loadMoreComplete();
        ArrayList<CoinBalance> data = rewardApi.parseRewardRecords(list);
        // Checked before offset is advanced below, so the first page replaces the items and later
        // pages append.
        if (offset == 0) {
            adapter.setItems(data);
        } else {
            adapter.addItems(data);
        }
        // Advanced by the raw array length, not the parsed list size; e.g. after two pages of 20
        // the next request starts at 40.
        offset += list.length();
        // A short or empty page ends paging; e.g. 7 records against 20 sets it, and later
        // load-mores only stop the indicator until a refresh.
        noMoreData = list.length() < pageSize;
    }
}
