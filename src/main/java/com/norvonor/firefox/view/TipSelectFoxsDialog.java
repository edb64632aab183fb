/*
 * Shows a paged list of the user's foxes from FoxApi.loadMineHide in a dialog that the back key
 * and outside taps cannot close. Pull-to-refresh resets paging and asks for offset 0. Load-more
 * asks for the next page, using the adapter's row count as the offset. Every reply passes through
 * the guarded callback from requestPage to onList, which parses the rows with FoxApi.parseFoxes
 * and passes them to showList. showList then either replaces or appends the rows. bindAdapter must
 * run before any refresh or load-more, because onLoadMore and showList use the adapter directly.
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
import com.norvonor.firefox.game.adapter.FoxSelectAdapter;
import com.norvonor.firefox.game.model.Creature;
import com.norvonor.firefox.game.model.ListingSort;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Paged picker of the user's own foxes (mine_hide) in an XRecyclerView. Pages hold 10 rows.
 * loadedCount counts only rows from full pages, and a page shorter than pageSize sets endReached.
 */
public class TipSelectFoxsDialog extends Dialog implements RecordListCallback {

	private Context context;
	private XRecyclerView recyclerView;
	private LinearLayoutManager layoutManager;
	private FoxSelectAdapter adapter;
	/**
	 * Rows asked for in each call; a reply with fewer rows than this is taken as the last page.
	 */
	private final int pageSize = 10;
	/**
	 * Zero means the next non-empty page replaces the adapter's rows instead of being appended to
	 * them.
	 */
	private int loadedCount = 0;
	/**
	 * Once set, load-more only closes the footer spinner, until refreshData clears the flag.
	 */
	private boolean endReached = false;
	/**
	 * Holds the callback of the most recent request; replies that arrive through any older
	 * callback are dropped.
	 */
	private RecordListCallback pageCallback;

	FoxApi api = new FoxApi();

	public TipSelectFoxsDialog(Context context) {
		super(context, R.style.dialog_style);
		initView(context);
	}

	public TipSelectFoxsDialog(Context context, int style) {
		super(context, style);
		initView(context);
	}

	public TipSelectFoxsDialog(Context context, boolean cancelable,
						 DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		initView(context);
	}

	protected void initView(Context context) {

		this.context = context;

		this.setCancelable(false);
		this.setCanceledOnTouchOutside(false);

		setContentView(R.layout.view_tip_select_foxs_dialog);

		layoutManager = new LinearLayoutManager(getContext());
		// Gives a vertical list; 1 is LinearLayoutManager.VERTICAL.
		layoutManager.setOrientation(1);
		recyclerView = (XRecyclerView) findViewById(R.id.xRecyclerView);
		recyclerView.setLayoutManager(layoutManager);

		recyclerView.setHasFixedSize(true);

		recyclerView.setRefreshProgressStyle(-1);
		recyclerView.setLoadingMoreProgressStyle(-1);

		findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				TipSelectFoxsDialog.this.dismiss();
			}
		});

		recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
			@Override
			public void onRefresh() {
				refreshData();
			}

			@Override
			public void onLoadMore() {

				// Without this early exit, a finished list would keep sending requests for empty
				// pages.
				if (endReached) {
					recyclerView.loadMoreComplete();
					return;
				}

				// The offset is the number of rows already shown, so after two pages of 10 the
				// request starts at 20.
				requestPage(TipSelectFoxsDialog.this.adapter.getItemCount());
			}
		});
	}

	public void refreshData() {
		// With loadedCount back at 0, the first page that returns replaces the old rows instead of
		// appending to them.
		loadedCount = 0;
		endReached = false;

		if (api != null) {
			requestPage(loadedCount);
		}
	}

	/**
	 * Each request gets its own callback, and only the latest one is passed on, so a page
	 * requested before a refresh cannot land after it.
	 */
	private void requestPage(int offset) {
		pageCallback = new RecordListCallback() {
			@Override
			public void onList(JSONArray array) {
				if (pageCallback == this) TipSelectFoxsDialog.this.onList(array);
			}

			@Override
			public void onError(String error) {
				if (pageCallback == this) TipSelectFoxsDialog.this.onError(error);
			}
		};
		api.loadMineHide(pageCallback, offset, pageSize);
	}

	/**
	 * Called while loadedCount is still 0, so the given list replaces the adapter's contents. A
	 * list of 10 or more rows lets load-more continue, while a shorter list ends paging at once.
	 */
	public void bindAdapter(FoxSelectAdapter x, ArrayList<Creature> list) {
		adapter = x;

		recyclerView.setAdapter(adapter);

		showList(list);
	}

	@Override
	public void onError(String msg) {

		if (recyclerView != null) {
			recyclerView.refreshComplete();
			recyclerView.loadMoreComplete();
		}
	}

	@Override
	public void onList(JSONArray data) {
		// If parsing fails, the error is logged and passed to onError; the list stays as it was.
		try {
			ArrayList<Creature> list = api.parseFoxes(data);

			showList(list);

		} catch (Exception e) {
			e.printStackTrace();
			onError(e.getMessage());
		}
	}

	private void showList(ArrayList<Creature> list) {

		// Both spinners are closed first, so the early return below still ends whichever gesture
		// started the load.
		recyclerView.refreshComplete();
		recyclerView.loadMoreComplete();

		// An empty reply clears the list only when it is the first page. On later pages the rows
		// stay, and endReached keeps its current value.
		if (list == null || list.size() == 0) {

			if (loadedCount == 0) {
				adapter.replaceFoxes(new ArrayList<Creature>());
				recyclerView.refreshComplete();
			} else {
				recyclerView.loadMoreComplete();
			}
			return;
		}

		if (loadedCount == 0) {
			adapter.replaceFoxes(list);
			recyclerView.refreshComplete();

		} else {
			adapter.addFoxes(list);
			recyclerView.loadMoreComplete();
		}

		// For example, a page of 10 moves loadedCount from 10 to 20. A following page of 4 leaves
		// it at 20 and stops any further loads.
		if (list.size() < pageSize) {
			endReached = true;

		} else {
			loadedCount += list.size();
		}
	}
}
