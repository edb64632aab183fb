/*
 * Shows the user's mates in a paged pull-to-refresh list inside a dialog. bindAdapter installs the
 * adapter and the first list. Later pages come from FoxApi.loadMineMate, either through
 * pull-to-refresh (reloadData, offset 0) or through load-more (requestPage at the current offset).
 * Each response is parsed and passed to applyList, which replaces the list or appends to it, stops
 * the loading indicators, and updates loadedCount and noMoreData.
 */
package com.norvonor.firefox.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.norvonor.firefox.R;
import com.norvonor.firefox.api2.FoxApi;
import com.norvonor.firefox.api2.RecordListCallback;
import com.norvonor.firefox.game.adapter.MateAdapter;
import com.norvonor.firefox.game.model.Creature;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Paged list of the user's mates. loadedCount is the offset sent to loadMineMate, and pageSize is
 * both the page length and the end-of-data test.
 */
public class TipFireFoxsDialog extends Dialog implements RecordListCallback {
  private Context context;
  private LinearLayoutManager layoutManager;
  private XRecyclerView recyclerView;
  private MateAdapter adapter;
  private final int pageSize = 10;
  /**
   * Grows only when a full page arrives; a short or empty page sets noMoreData instead.
   */
  private int loadedCount = 0;
  private boolean noMoreData = false;
  private RecordListCallback pageCallback;
  FoxApi dataLoader = new FoxApi();

  public TipFireFoxsDialog(Context context) {
    super(context, R.style.dialog_style);
    initView(context);
  }

  public TipFireFoxsDialog(Context context, int themeResId) {
    super(context, themeResId);
    initView(context);
  }

  public TipFireFoxsDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener listener) {
    super(context, cancelable, listener);
    initView(context);
  }

  protected void initView(Context context) {
    this.context = context;
    setCancelable(false);
    setCanceledOnTouchOutside(false);
    setContentView(R.layout.view_tip_firefoxs_dialog);
    layoutManager = new LinearLayoutManager(getContext());
    layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
    recyclerView = (XRecyclerView) findViewById(R.id.xRecyclerView);
    recyclerView.setLayoutManager(layoutManager);
    recyclerView.setHasFixedSize(true);
    recyclerView.setRefreshProgressStyle(-1);
    recyclerView.setLoadingMoreProgressStyle(-1);

    findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        dismiss();
      }
    });

    recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
      @Override
      public void onRefresh() {
        reloadData();
      }

      @Override
      public void onLoadMore() {
        // Once noMoreData is set, no further request is made.
        if (noMoreData) {
          recyclerView.loadMoreComplete();
        } else {
          requestPage();
        }
      }
    });

  }

  /**
   * Resetting the offset before requesting makes the response replace the adapter data rather than
   * append to it.
   */
  public void reloadData() {
    loadedCount = 0;
    noMoreData = false;
    if (null != dataLoader) {
      requestPage();
    }
  }

  /**
   * Each request gets its own callback, and only the latest one is passed on, so a page
   * requested before a reload cannot land after it.
   */
  private void requestPage() {
    pageCallback = new RecordListCallback() {
      @Override
      public void onList(JSONArray array) {
        if (pageCallback == this) TipFireFoxsDialog.this.onList(array);
      }

      @Override
      public void onError(String error) {
        if (pageCallback == this) TipFireFoxsDialog.this.onError(error);
      }
    };
    dataLoader.loadMineMate(pageCallback, "" + loadedCount, "" + pageSize);
  }

  /**
   * Must run before any page response arrives, since applyList dereferences adapter. With
   * loadedCount still 0, the given list replaces the adapter contents.
   */
  public void bindAdapter(MateAdapter adapter1, ArrayList<Creature> list) {
    this.adapter = adapter1;
    recyclerView.setAdapter(adapter);
    applyList(list);
  }

  /**
   * Stops both spinners but keeps the data and the offset, so the next load-more retries the same
   * page.
   */
  @Override
  public void onError(String errorMsg) {
    if (null != recyclerView) {
      recyclerView.refreshComplete();
      recyclerView.loadMoreComplete();
    }
  }

  /**
   * A parse failure is reported the same way as a network error, leaving the list unchanged.
   */
  @Override
  public void onList(JSONArray data) {
    try {
      ArrayList<Creature> list = dataLoader.parseFoxes(data);
      applyList(list);
    } catch (Exception ex) {
      ex.printStackTrace();
      onError(ex.getMessage());
    }
  }

  /**
   * Trace with pageSize 10: a first page of 10 is set and loadedCount becomes 10. A second page of
   * 4 is appended, and noMoreData turns true with the offset still 10. An empty reply at offset 0
   * clears the list; an empty reply at a later offset only ends paging.
   */
  private void applyList(ArrayList<Creature> list) {
    recyclerView.refreshComplete();
    recyclerView.loadMoreComplete();
    if (null == list || list.size() == 0) {
      if (0 == loadedCount) {
        adapter.setData(new ArrayList<Creature>());
        recyclerView.refreshComplete();
      } else {
        noMoreData = true;
        recyclerView.loadMoreComplete();
      }
      return;
    }
    if (0 == loadedCount) {
      adapter.setData(list);
      recyclerView.refreshComplete();
    } else {
      adapter.addData(list);
      recyclerView.loadMoreComplete();
    }
    // Any page shorter than pageSize is taken as the last one.
    if (list.size() < pageSize) {
      noMoreData = true;
    } else {
      loadedCount += list.size();
    }
  }
}
