/*
 * Runs the same paged fox picker against FoxApi.loadMineHide, inside a dialog that only its cancel
 * view can close. A refresh resets the paging fields and asks for offset 0. Load-more asks for the
 * next rows from the adapter's current count, unless a short page has already ended paging.
 * Replies travel through requestPage's guarded callback into onList and then showList, which
 * decides whether to replace or append. The adapter set by bindAdapter is used by both onLoadMore
 * and showList, so bindAdapter must be called first.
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

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Paged picker of the user's own foxes (mine_hide) that follows the same paging rules as
 * TipSelectFoxsDialog. The page size is 10, only full pages advance loadedCount, and a short page
 * ends paging.
 */
public class TipSelectHideFoxsDialog extends Dialog implements RecordListCallback {

	private Context context;
	private XRecyclerView recyclerView;
	private LinearLayoutManager layoutManager;
	private FoxSelectAdapter adapter;
	private final int pageSize = 10;
	/**
	 * Stays at 0 until a full page has been shown; while it is 0, showList replaces rows instead
	 * of appending them.
	 */
	private int loadedCount = 0;
	/**
	 * Turned on by a page shorter than pageSize and turned off only by refreshData.
	 */
	private boolean endReached = false;
	/**
	 * The callback of the latest request; it is compared by identity so that stale replies are
	 * ignored.
	 */
	private RecordListCallback pageCallback;

	FoxApi api = new FoxApi();

	public TipSelectHideFoxsDialog(Context context) {
		super(context, R.style.dialog_style);
		initView(context);
	}

	public TipSelectHideFoxsDialog(Context context, int style) {
		super(context, style);
		initView(context);
	}

	public TipSelectHideFoxsDialog(Context context, boolean cancelable,
								   DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		initView(context);
	}

	protected void initView(Context context) {

		this.context = context;

		// The dialog can be closed only through the cancel view.
		this.setCancelable(false);
		this.setCanceledOnTouchOutside(false);

		setContentView(R.layout.view_tip_select_foxs_dialog);

		layoutManager = new LinearLayoutManager(getContext());
		// The value 1 is LinearLayoutManager.VERTICAL.
		layoutManager.setOrientation(1);
		recyclerView = (XRecyclerView) findViewById(R.id.xRecyclerView);
		recyclerView.setLayoutManager(layoutManager);

		recyclerView.setHasFixedSize(true);

		recyclerView.setRefreshProgressStyle(-1);
		recyclerView.setLoadingMoreProgressStyle(-1);

		findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				TipSelectHideFoxsDialog.this.dismiss();
			}
		});

		recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
			@Override
			public void onRefresh() {
				refreshData();
			}

			@Override
			public void onLoadMore() {

				if (endReached) {
					recyclerView.loadMoreComplete();
					return;
				}

				// Continues from the number of rows on screen; with 30 rows shown, the request
				// starts at offset 30.
				requestPage(TipSelectHideFoxsDialog.this.adapter.getItemCount());
			}
		});
	}

	public void refreshData() {
		// Both fields are cleared before the request is sent, so the reply to offset 0 is treated
		// as a first page.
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
				if (pageCallback == this) TipSelectHideFoxsDialog.this.onList(array);
			}

			@Override
			public void onError(String error) {
				if (pageCallback == this) TipSelectHideFoxsDialog.this.onError(error);
			}
		};
		api.loadMineHide(pageCallback, offset, pageSize);
	}

	/**
	 * Must come before any refresh or load-more. The initial list goes through showList with
	 * loadedCount at 0, so it replaces whatever the adapter held.
	 */
	public void bindAdapter(FoxSelectAdapter x, ArrayList<Creature> list) {
		adapter = x;

		recyclerView.setAdapter(adapter);

		showList(list);
	}

	@Override
	public void onError(String msg) {

		// A null check here lets an error that arrives early finish without failing.
		if (recyclerView != null) {
			recyclerView.refreshComplete();
			recyclerView.loadMoreComplete();
		}
	}

	@Override
	public void onList(JSONArray data) {
		// A parse failure is logged and routed to onError, which only closes the spinners and
		// leaves the rows unchanged.
		try {
			ArrayList<Creature> list = api.parseFoxes(data);

			showList(list);

		} catch (Exception e) {
			e.printStackTrace();
			onError(e.getMessage());
		}
	}

	private void showList(ArrayList<Creature> list) {

		recyclerView.refreshComplete();
		recyclerView.loadMoreComplete();

		// If the first page is empty the list is cleared; if a later page is empty the existing
		// rows stay and paging state is unchanged.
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

		// Example: a full page of 10 adds 10 to loadedCount, and a page of 6 sets endReached
		// without changing the count.
		if (list.size() < pageSize) {
			endReached = true;

		} else {
			loadedCount += list.size();
		}
	}
}
