/*
 * Shows feed records as striped rows built from the view_game_feed_record_item layout, and opens a
 * dialog with a record's hash when its row is tapped. Callers fill the list through setData or
 * addData, and each one refreshes every row. RecyclerView then asks for holders in
 * onCreateViewHolder and fills them from items in onBindViewHolder. The Activity given at
 * construction supplies the stripe color and owns each dialog, so it must stay valid while rows
 * can be bound or tapped.
 */
package com.norvonor.firefox.game.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvonor.firefox.OtcApplication;
import com.norvonor.firefox.R;
import com.norvonor.firefox.game.model.Listing;
import com.norvonor.firefox.trade.ItemViewHolder;
import com.norvonor.firefox.util.Formatter;
import com.norvonor.firefox.view.TipDialog;

import java.util.ArrayList;
import java.util.List;

public class FeedRecordAdapter extends RecyclerView.Adapter {
    final String TAG = FeedRecordAdapter.class.getName();
    private Activity activity;
    /**
     * Backing list for every row. It is filled in place and never replaced, so the reference that
     * getData hands out stays current.
     */
    private List<Listing> items = new ArrayList<Listing>();
    ViewGroup parent;

    /**
     * Hidden so the adapter cannot exist without the Activity that onBindViewHolder and the click
     * dialog use.
     */
    private FeedRecordAdapter() {
    }

    public FeedRecordAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        parent = viewGroup;
        View view = LayoutInflater
                .from(viewGroup.getContext())
                .inflate(R.layout.view_game_feed_record_item, viewGroup, false);
        RecyclerView.ViewHolder viewHolder = new FeedRecordViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        Log.e("position", "position =" + position);
        FeedRecordViewHolder holder = (FeedRecordViewHolder) viewHolder;
        final Listing listing = items.get(position);
        // Even positions get the R.color.CF5F5F5 shade and odd ones white, so row 0 is shaded and
        // row 1 is white. Both branches set a color because a recycled row keeps its last one.
        if (position % 2 == 0) {
            holder.rlView.setBackgroundColor(activity.getResources().getColor(R.color.CF5F5F5));
        } else {
            holder.rlView.setBackgroundColor(Color.WHITE);
        }
        // The icon shows only when the record has a non-empty txid. INVISIBLE rather than GONE
        // keeps its space, so the other views do not shift between rows.
        if (listing.getTxid() == null || listing.getTxid().isEmpty()) {
            holder.ivQuest.setVisibility(View.INVISIBLE);
        } else {
            holder.ivQuest.setVisibility(View.VISIBLE);
        }
        // getCreated() holds seconds. The long literal makes the multiply happen in long.
        holder.tvTime.setText(Formatter.formatTime(listing.getCreated() * 1000L));
        // Joins three gains: grow 3, mate 1 and dig 2 give "+3 +1 +2".
        holder.tvValue.setText("+" + listing.getGrow() + " +" + listing.getMate() + " +" + listing.getDig());
        holder.tvWkc.setText(listing.getDan() + "颗");
        // Every row opens the dialog, whatever its txid. listing is final, so the listener reads
        // the record bound at this moment.
        holder.rlView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final TipDialog dialog = new TipDialog(activity);
                dialog.setTitle("修炼狐丹详情");
                dialog.setContent(listing.getHash());
                dialog.show();
                // The cancel button is hidden, which leaves the confirm button, recolored and
                // relabelled below, as the only visible button. Tapping it dismisses the dialog.
                dialog.getCancelView().setVisibility(View.INVISIBLE);
                dialog.getConfirmView().setTextColor(OtcApplication.getInstance().getResources().getColor(R.color.CFF1010));
                dialog.getConfirmView().setText(OtcApplication.getInstance().getResources().getString(R.string.iKnow));
                dialog.getConfirmView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
            }
        });
    }

    /**
     * A single view type means every holder is a FeedRecordViewHolder, and the cast in
     * onBindViewHolder relies on that.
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
     * A null list is ignored and leaves the rows as they were. An empty list clears every row.
     */
    public void setData(ArrayList<Listing> list) {
        if (list != null) {
            items.clear();
            items.addAll(list);
            notifyDataSetChanged();
        }
    }

    /**
     * Appends after the current rows without filtering duplicates, then refreshes the whole list.
     */
    public void addData(List<Listing> list) {
        if (list != null) {
            items.addAll(list);
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the live list, not a copy, so edits made through it show only after a notify call.
     */
    public List<Listing> getData() {
        return items;
    }

    /**
     * Looks up the row's views once, so binding does no findViewById calls.
     */
    public class FeedRecordViewHolder extends ItemViewHolder {
        public TextView tvTime, tvWkc, tvValue;
        public RelativeLayout rlView;
        public ImageView ivQuest;


        public FeedRecordViewHolder(View viewItem) {
            super(viewItem);
            tvTime = (TextView) viewItem.findViewById(R.id.tvTime);
            tvWkc = (TextView) viewItem.findViewById(R.id.tvWkc);
            tvValue = (TextView) viewItem.findViewById(R.id.tvValue);
            rlView = (RelativeLayout) viewItem.findViewById(R.id.rlView);
            ivQuest = (ImageView) viewItem.findViewById(R.id.ivQuest);
        }
    }
}
