/*
 * Lists hide-fox rounds and, on a tap, loads the hidden fox's details before opening
 * HideFoxDetailActivity. Each row shows the round number, the fox id with the count it hid, and
 * the draw time. A tap shows the activity's loading view and calls FoxApi.loadFoxDetail with the
 * fox id. On success it stores the tapped Match in HideFoxDetailActivity.foxInfo and passes the
 * response JSON as text in a bundle. On error it shows the message. All of this goes through
 * showLoading, hideLoading and show on the HideFoxListActivity given at construction.
 */
package com.norvonor.firefox.game.adapter;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvonor.firefox.R;
import com.norvonor.firefox.api2.FoxApi;
import com.norvonor.firefox.api2.RestrictionCallback;
import com.norvonor.firefox.game.HideFoxDetailActivity;
import com.norvonor.firefox.game.HideFoxListActivity;
import com.norvonor.firefox.game.model.Match;
import com.norvonor.firefox.trade.ItemViewHolder;
import com.norvonor.firefox.util.Formatter;
import com.norvonor.firefox.util.Navigator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class HideFoxHistoryAdapter extends RecyclerView.Adapter {
    final String TAG = HideFoxHistoryAdapter.class.getName();
    private HideFoxListActivity activity;
    ViewGroup parent;
    /**
     * Backing list, filled in place so the reference from getData stays current.
     */
    private List<Match> items = new ArrayList<Match>();

    /**
     * Hidden so the adapter always has the activity it uses for loading, messages and navigation.
     */
    private HideFoxHistoryAdapter() {
    }

    public HideFoxHistoryAdapter(HideFoxListActivity activity) {
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        parent = viewGroup;
        View view = LayoutInflater
                .from(viewGroup.getContext())
                .inflate(R.layout.view_fox_hide_history_item, viewGroup, false);
        RecyclerView.ViewHolder viewHolder = new HideFoxHistoryViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final Match match = items.get(position);
        HideFoxHistoryViewHolder holder = (HideFoxHistoryViewHolder) viewHolder;
        // The hide id is shown as the round number.
        holder.tvStatus.setText("第" + match.getHideId() + "期");
        // Fox 25 hiding 3 gives "#25 藏了3颗狐丹。".
        holder.tv1.setText("#" + match.getHideFireFoxId() + " 藏了" + match.getHideDanQty() + "颗狐丹。");
        // getDeadline() holds seconds. The long literal keeps the product from overflowing int.
        long time = match.getDeadline() * 1000L;
        holder.tv2.setText("开奖时间：" + Formatter.formatTime(time));
        holder.llView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Loading is shown before the request, and both callbacks hide it before doing
                // anything else.
                activity.showLoading(activity);
                new FoxApi().loadFoxDetail(new RestrictionCallback() {
                    @Override
                    public void onError(String error) {
                        activity.hideLoading();
                        activity.show(error);
                    }

                    @Override
                    public void onResult(JSONObject data) {
                        activity.hideLoading();
                        // Set before startActivity so the detail screen can reach the tapped
                        // round. It is a static field, so the last tapped row wins.
                        HideFoxDetailActivity.foxInfo = match;
                        Bundle bundle = new Bundle();
                        // The whole response goes across as a string under "json_data", and the
                        // receiving screen must use the same key.
                        bundle.putString("json_data", data.toString());
                        Navigator.startActivity(activity, HideFoxDetailActivity.class, bundle);
                    }
                }, Integer.valueOf(match.getHideFireFoxId()));
            }
        });
    }

    /**
     * One view type, so the cast to HideFoxHistoryViewHolder always holds.
     */
    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Null is ignored, and an empty list clears all rows.
     */
    public void setData(ArrayList<Match> list) {
        if (list != null) {
            items.clear();
            items.addAll(list);
            notifyDataSetChanged();
        }
    }

    /**
     * Appends without removing duplicates and refreshes every row.
     */
    public void addData(List<Match> list) {
        if (list != null) {
            items.addAll(list);
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<Match> getData() {
        return items;
    }

    public class HideFoxHistoryViewHolder extends ItemViewHolder {
        public TextView tv1, tv2, tv3, tv4, tvStatus;
        public LinearLayout llView;

        public HideFoxHistoryViewHolder(View viewItem) {
            super(viewItem);
            llView = (LinearLayout) viewItem.findViewById(R.id.llView);
            tv1 = (TextView) viewItem.findViewById(R.id.tv1);
            tv2 = (TextView) viewItem.findViewById(R.id.tv2);
            tv3 = (TextView) viewItem.findViewById(R.id.tv3);
            tv4 = (TextView) viewItem.findViewById(R.id.tv4);
            tvStatus = (TextView) viewItem.findViewById(R.id.tvStatus);
        }
    }
}
