/*
 * Lists market creatures of one generation in a three-column, pull-to-refresh grid, paging through
 * FoxApi 30 at a time. The type and generation strings arrive as intent extras. The type picks the
 * title prefix, and both strings go with the fixed GENERATION_FIXED mode into every request.
 * offset and noMoreData form the paging state: reload zeroes both, each full page advances offset
 * by its size, and a short or empty page stops further loading. Results arrive through onList or
 * onError, which requestPage forwards only from its newest callback.
 */
package com.norvonor.firefox.game;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.norvonor.firefox.BaseActivity;
import com.norvonor.firefox.R;
import com.norvonor.firefox.api2.FoxApi;
import com.norvonor.firefox.api2.PagedCallback;
import com.norvonor.firefox.game.adapter.MarketAdapter;
import com.norvonor.firefox.game.model.Creature;
import com.norvonor.firefox.game.model.ListingSort;
import com.norvonor.firefox.game.view.SpaceItemDecoration;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * 市场对应代的搜索结果
 */
public class GenerationSearchActivity extends BaseActivity implements PagedCallback {

    private XRecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private MarketAdapter adapter;
    private GenerationSearchActivity activity;
    /**
     * Also the last-page threshold: a page with fewer items than this ends paging.
     */
    private final int PAGE_SIZE = 30;
    /**
     * Number of items already shown; 0 means the next result replaces the grid instead of
     * appending to it.
     */
    private int offset = 0;
    /**
     * Set by a short or empty page; only reload clears it.
     */
    private boolean noMoreData = false;
    /**
     * The newest request's callback; older callbacks compare themselves against it and drop their
     * results.
     */
    private PagedCallback pageCallback;
    private final String generationType = "GENERATION_FIXED";
    private String typeParam, generationParam;
    private TextView titleView;

    public static final String EXTRA_TYPE_PARAMS = "request_type_params";
    public static final String EXTRA_GENERATION_PARAMS = "request_generation_params";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_generation_search_all);
        activity = this;

        findViewById(R.id.llBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Both extras are required: typeParam is dereferenced in setupRecyclerView and again in
        // onList.
        typeParam = getIntent().getStringExtra(EXTRA_TYPE_PARAMS);
        generationParam = getIntent().getStringExtra(EXTRA_GENERATION_PARAMS);

        findViewById(R.id.llBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // setupRecyclerView must run before initLoading, which uses recyclerView and the adapter.
        setupRecyclerView();
        initLoading();
    }

    private void setupRecyclerView() {
        layoutManager = new GridLayoutManager(activity, 3);
        // 1 is the vertical orientation constant, so the three columns scroll downward.
        layoutManager.setOrientation(1);
        recyclerView = (XRecyclerView) findViewById(R.id.xRecyclerView);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setRefreshProgressStyle(-1);
        recyclerView.setLoadingMoreProgressStyle(-1);
        adapter = new MarketAdapter(activity);
        recyclerView.setAdapter(adapter);
        int margin = getResources().getDimensionPixelSize(R.dimen.margin_grid);
        recyclerView.addItemDecoration(new SpaceItemDecoration(margin));

        titleView = (TextView) findViewById(R.id.tvTitle);
        // Title is the market or magpieBridge string, then the generation, then generation_title;
        // onList rebuilds it with the total appended, such as "(42)".
        if (typeParam.equals(ListingSort.SELL_PROPERTY.name())) {
            titleView.setText(getResources().getString(R.string.market) + " " + generationParam + " " + getResources().getString(R.string.generation_title));

        } else {
            titleView.setText(getResources().getString(R.string.magpieBridge) + " " + generationParam + " " + getResources().getString(R.string.generation_title));
        }
    }

    private void initLoading() {
        // The first page loads at offset 0 before any pull gesture.
        requestPage();

        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                reload();
            }

            @Override
            public void onLoadMore() {
                // Once paging has ended, load-more only closes its footer and sends no request.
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
        pageCallback = new PagedCallback() {
            @Override
            public void onList(JSONArray array, int count) {
                if (pageCallback == this) GenerationSearchActivity.this.onList(array, count);
            }

            @Override
            public void onError(String error) {
                if (pageCallback == this) GenerationSearchActivity.this.onError(error);
            }
        };
        // Offset and page size are sent as strings; after two full pages the call sends "60" and
        // "30".
        client.loadMarketListByGeneration(pageCallback, typeParam, generationType, generationParam, "" + offset, "" + PAGE_SIZE);
    }

    private void showItems(ArrayList<Creature> foxes) {
        // Both spinners stop first, whichever gesture started the load.
        recyclerView.refreshComplete();
        recyclerView.loadMoreComplete();
        // A null or empty page ends paging; at offset 0 it also empties the grid, so a reload that
        // finds nothing shows an empty list.
        if (foxes == null || foxes.size() == 0) {
            if (offset == 0) {
                adapter.setData(new ArrayList<Creature>());
                recyclerView.refreshComplete();
            } else {
                recyclerView.loadMoreComplete();
            }
            noMoreData = true;
            return;
        }

        if (offset == 0) {
            adapter.setData(foxes);
            recyclerView.refreshComplete();
        } else {
            adapter.addData(foxes);
            recyclerView.loadMoreComplete();
        }

        // Example: pages of 30, 30 and 12 move offset to 30 and then 60; the 12-item page sets
        // noMoreData and leaves offset at 60.
        if (foxes.size() < PAGE_SIZE) {
            noMoreData = true;
        } else {
            offset += foxes.size();
        }
    }

    /**
     * Resets the paging state before requesting, so the result lands at offset 0 and replaces the
     * grid.
     */
    public void reload() {
        offset = 0;
        noMoreData = false;
        if (client != null)
            requestPage();
    }

    /**
     * Field initializers run at construction, before onCreate, so client exists by the first
     * requestPage.
     */
    FoxApi client = new FoxApi();

    @Override
    public void onError(String msg) {
        // Only stops the spinners and shows nothing; the grid and paging state stay as they were,
        // so a later pull can try again.
        if (recyclerView != null) {
            recyclerView.refreshComplete();
            recyclerView.loadMoreComplete();
        }
    }

    @Override
    public void onList(JSONArray obj, int total) {
        try {
            // A parse failure, or any error in showItems or in the title update, is logged and
            // sent on to onError.
            ArrayList<Creature> foxes = client.parseFoxes(obj);
            showItems(foxes);

            // The total from the server is shown in brackets after the same title used in
            // setupRecyclerView.
            if (typeParam.equals(ListingSort.SELL_PROPERTY.name())) {
                titleView.setText(getResources().getString(R.string.market) + " " + generationParam + " " + getResources().getString(R.string.generation_title) + "(" + total + ")");
            } else {
                titleView.setText(getResources().getString(R.string.magpieBridge) + " " + generationParam + " " + getResources().getString(R.string.generation_title) + "(" + total + ")");
            }
        } catch (Exception e) {
            e.printStackTrace();
            onError(e.getMessage());
        }
    }
}
