/*
 * Shows the user's Creature items as a paged, vertically scrolling list and turns a chosen set of
 * them into a single huaDan request after the user confirms. Each page is fetched by requestPage
 * through FoxApi.loadMineDan, then flows through the latest pageCallback into onList, parseFoxes
 * and showDanList, which replaces or appends adapter data. The paging state is loadedCount as the
 * offset and noMoreData as the end flag, and setListingSort resets both before fetching again. The
 * selection arrives as a map through showSelectedDans, which drives the strip of chosen items and
 * the text that opens the confirmation dialog.
 */
package com.norvonor.firefox.game.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.norvonor.firefox.BaseFragment;
import com.norvonor.firefox.R;
import com.norvonor.firefox.api2.ActionCallback;
import com.norvonor.firefox.api2.FoxApi;
import com.norvonor.firefox.api2.PagedCallback;
import com.norvonor.firefox.game.GameActivity;
import com.norvonor.firefox.game.adapter.HomeChangeAdapter;
import com.norvonor.firefox.game.drawable.DrawableFactory;
import com.norvonor.firefox.game.model.Creature;
import com.norvonor.firefox.game.model.ListingSort;
import com.norvonor.firefox.view.TipDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;

public class DanFragment extends BaseFragment implements PagedCallback {

    private View rootView;
    private String tag = DanFragment.class.getName();
    private GameActivity activity;
    private RelativeLayout danLayout;
    private LinearLayout danListLayout;
    private TextView danTextView, countView;

    /**
     * Used as the request limit. A page shorter than this marks the end of the list.
     */
    private final int pageSize = 10;
    /**
     * Offset of the next request, which grows only by full pages. For example, after two full
     * pages it is 20, so the third request asks for offset 20.
     */
    private int loadedCount = 0;
    /**
     * Set once a page comes back shorter than pageSize. After that, onLoadMore only stops its
     * indicator.
     */
    private boolean noMoreData = false;
    /**
     * Callback of the most recent request. Older callbacks compare themselves to it and drop their
     * results.
     */
    private PagedCallback pageCallback;

    private LinearLayoutManager layoutManager;
    private XRecyclerView recyclerView;
    private HomeChangeAdapter adapter;
    private FoxApi presenter = new FoxApi();

    /**
     * Sent by name with every request and reused by refresh and by the reload after a successful
     * huaDan.
     */
    private ListingSort sortOrder = ListingSort.GENERATION_ASC;

    /**
     * Total reported by the last onList. Each setListingSort resets it to 0.
     */
    public int danCount = 0;
    /**
     * Selected items keyed by id, set by showSelectedDans. It stays null until then, which is why
     * the click handler checks for null.
     */
    HashMap<Integer, Creature> selectedDans = null;

    /**
     * onList writes the tab label into this view, so it must be set before a list arrives while
     * HomeFragment.currentTab is 3.
     */
    public void setCountView(TextView countView) {
        this.countView = countView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        activity = (GameActivity) getActivity();
        rootView = inflater.inflate(R.layout.fragment_home_conversion, container, false);
        // The fields live on the fragment while the view is recreated, so paging restarts at
        // offset 0 for the new, empty list.
        loadedCount = 0;
        noMoreData = false;
        initViews();
        bindListeners();
        return rootView;
    }

    private void initViews() {
        danLayout = (RelativeLayout) rootView.findViewById(R.id.rlDan);
        danListLayout = (LinearLayout) rootView.findViewById(R.id.llDan);
        danTextView = (TextView) rootView.findViewById(R.id.tvDan);

        /*List*/
        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView = (XRecyclerView) rootView.findViewById(R.id.xRecyclerView);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setRefreshProgressStyle(-1);
        recyclerView.setLoadingMoreProgressStyle(-1);
        adapter = new HomeChangeAdapter(activity, this);
        recyclerView.setAdapter(adapter);
    }

    private void bindListeners() {
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh goes through setListingSort with the current sort, which
                // clears the list and paging before fetching page one.
                setListingSort(sortOrder);
            }

            @Override
            public void onLoadMore() {
                // A load-more past the end stops its indicator, so no spinner stays running.
                if (noMoreData) {
                    recyclerView.loadMoreComplete();
                } else {
                    requestPage();
                }
            }
        });

        // The first page is requested as soon as the listeners are bound, at offset 0.
        requestPage();

        danTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap with no selection does nothing.
                if (selectedDans != null && !selectedDans.isEmpty()) {
                    Iterator<Integer> i = selectedDans.keySet().iterator();
                    String content = "是否将以下编号的狐狸化为狐丹（化丹,化丹后，您的化丹狐狸将会消失变为一颗狐丹，此操作不可逆转）：" + "\n";
                    ArrayList<String> danIds = new ArrayList<>();
                    // Adds one "# id" line per selected id and collects the ids as strings. Both
                    // follow the HashMap's key order, which is not the order of selection.
                    while (i.hasNext()) {
                        int id = i.next();
                        danIds.add("" + id);
                        content += "# " + id + "\n";
                    }
                    showConversionDialog(content, danIds);
                }
            }
        });
    }

    /**
     * The confirm button sends danIds to presenter.huaDan. On an error the message goes to
     * activity.show and the dialog stays open. Cancel only dismisses the dialog.
     */
    private void showConversionDialog(String content, final ArrayList<String> danIds) {
        final TipDialog dialog = new TipDialog(activity);
        dialog.setTitle("化丹操作");
        dialog.setContent(content);
        dialog.getConfirmView().setTextColor(getResources().getColor(R.color.C1AAC19));
        dialog.getConfirmView().setText("化丹");
        dialog.getConfirmView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.huaDan(new ActionCallback() {
                    @Override
                    public void onError(String error) {
                        activity.show(error);
                    }

                    @Override
                    public void onSuccess() {
                        // Dismissal and reload wait 1000 ms after success. The reload resets
                        // paging, and the selection (the adapter's map) and its strip are emptied.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                dialog.dismiss();
                                // This clears the very map passed to showSelectedDans, so every
                                // holder of that map sees it empty.
                                selectedDans.clear();
                                setListingSort(sortOrder);
                                danListLayout.removeAllViews();
                                danLayout.setVisibility(View.GONE);
                                activity.show("化丹成功!");
                            }
                        }, 1000);
                    }
                }, danIds);
            }
        });
        dialog.getCancelView().setText(getResources().getString(R.string.closeCancel));
        dialog.getCancelView().setTextColor(getResources().getColor(R.color.orange_red));
        dialog.getCancelView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * loadedCount decides whether a page replaces the list (offset 0) or is appended. For example,
     * at offset 10 a page of 10 is appended and loadedCount becomes 20, while a page of 4 is
     * appended, sets noMoreData and leaves loadedCount at 10.
     */
    private void showDanList(ArrayList<Creature> danList) {
        recyclerView.refreshComplete();
        recyclerView.loadMoreComplete();
        // An empty first page clears the adapter. An empty later page only stops the load-more
        // indicator and leaves noMoreData as it was.
        if (danList == null || danList.size() == 0) {
            if (loadedCount == 0) {
                adapter.setData(new ArrayList<Creature>());
                recyclerView.refreshComplete();
            } else {
                recyclerView.loadMoreComplete();
            }
        } else {
            if (loadedCount == 0) {
                adapter.setData(danList);
                recyclerView.refreshComplete();
            } else {
                adapter.addData(danList);
                recyclerView.loadMoreComplete();
            }
            if(danList.size() < pageSize){
                noMoreData = true;
            }else{
                loadedCount += danList.size();
            }
        }
    }

    /**
     * A null sort keeps the current one. The offset, end flag and count are reset, the adapter is
     * emptied and the first page is requested. The adapter check lets this run before onCreateView
     * has built the views.
     */
    @Override
    public void setListingSort(ListingSort sort) {
        if (sort == null) {
            sort = sortOrder;
        }
        super.setListingSort(sort);
        sortOrder = sort;
        loadedCount = 0;
        noMoreData = false;
        danCount = 0;
        if (adapter != null) {
            adapter.setData(new ArrayList<Creature>());
        }
        if (presenter != null) {
            requestPage();
        }
    }

    /**
     * Each request gets its own callback, and only the latest one is passed on, so a page
     * requested before a reload cannot land after it.
     */
    private void requestPage() {
        pageCallback = new PagedCallback() {
            @Override
            public void onList(JSONArray array, int count) {
                // Identity comparison: only the callback object stored by the latest requestPage
                // forwards its result.
                if (pageCallback == this) DanFragment.this.onList(array, count);
            }

            @Override
            public void onError(String error) {
                if (pageCallback == this) DanFragment.this.onError(error);
            }
        };
        // The offset and page size are sent as decimal strings.
        presenter.loadMineDan(pageCallback, sortOrder.name(), "" + loadedCount, "" + pageSize);
    }

    @Override
    public void onError(String error) {
        // Errors can arrive before the view exists, when recyclerView is still null.
        if(recyclerView != null){
            recyclerView.refreshComplete();
            recyclerView.loadMoreComplete();
        }
    }

    @Override
    public void onList(JSONArray jsonArray, int totalCount) {
        // A parse failure is printed and handled as an error: the list stays as it was and the
        // indicators are stopped.
        try {
            ArrayList<Creature> danList = presenter.parseFoxes(jsonArray);
            showDanList(danList);
            danCount = totalCount;
            // danCount is always stored, but the label in countView changes only while
            // HomeFragment.currentTab is 3.
            if(HomeFragment.currentTab == 3) {
                countView.setText(getResources().getString(R.string.dan) + "(" + totalCount + ")");
            }
        } catch (Exception e) {
            e.printStackTrace();
            onError(e.getMessage());
        }
    }

    /**
     * Rebuilds the strip from scratch on each call, so the map must be non-null. It adds one
     * inflated image item per creature, drawn from its appearance list and backed by that list's
     * first entry, so each appearance needs at least one entry. The layout is hidden when the map
     * is empty, and the label shows the selected count.
     */
    public void showSelectedDans(HashMap<Integer, Creature> selectedDans) {
        this.selectedDans = selectedDans;
        danListLayout.removeAllViews();
        if(selectedDans.isEmpty()){
            danLayout.setVisibility(View.GONE);
        }else{
            danLayout.setVisibility(View.VISIBLE);
        }
        Iterator<Integer> iterator = selectedDans.keySet().iterator();
        while (iterator.hasNext()) {
            int id = iterator.next();
            Creature foxDna = selectedDans.get(id);
            View itemView = View.inflate(activity, R.layout.view_image_item, null);
            ((ImageView) itemView.findViewById(R.id.imageView)).setBackgroundDrawable(DrawableFactory.buildLayerDrawable(foxDna.getAppearance()));
            itemView.setBackgroundDrawable(DrawableFactory.getShapeBackground(foxDna.getAppearance().get(0)));
            danListLayout.addView(itemView);
        }
        danTextView.setText(getResources().getString(R.string.dan) + "(" + selectedDans.size() + "个" + ")");
    }
}
