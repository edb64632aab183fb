/*
 * Lists feed records in more detail on the same item layout. Each row shows four gains, the feed
 * amount in OSC, and a dialog with the record's creation time, txid and hash. setData and addData
 * fill the list and refresh every row. onBindViewHolder reads items by position and attaches a
 * click listener to each bound row. The Activity passed in supplies resources and owns the dialog.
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

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class FeedRecordDetailAdapter extends RecyclerView.Adapter {
    final String TAG = FeedRecordDetailAdapter.class.getName();
    private Activity activity;
    /**
     * Backing list, filled in place so the reference from getData stays current.
     */
    private List<Listing> items = new ArrayList<Listing>();
    ViewGroup parent;

    /**
     * Hidden so the adapter always has the Activity it uses for colors and the dialog.
     */
    private FeedRecordDetailAdapter() {
    }

    public FeedRecordDetailAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        parent = viewGroup;
        View view = LayoutInflater
                .from(viewGroup.getContext())
                .inflate(R.layout.view_game_feed_record_item, viewGroup, false);
        RecyclerView.ViewHolder viewHolder = new FeedRecordDetailViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        Log.e("position", "position =" + position);
        FeedRecordDetailViewHolder holder = (FeedRecordDetailViewHolder) viewHolder;
        final Listing listing = items.get(position);
        // Row 0 and the other even positions get the R.color.CF5F5F5 shade, and odd ones get
        // white. Both are set because holders are reused.
        if (position % 2 == 0) {
            holder.rlView.setBackgroundColor(activity.getResources().getColor(R.color.CF5F5F5));
        } else {
            holder.rlView.setBackgroundColor(Color.WHITE);
        }
        // The icon is visible exactly for the rows whose tap opens a dialog, because the click
        // handler uses the same txid test.
        if (listing.getTxid() == null || listing.getTxid().isEmpty()) {
            holder.ivQuest.setVisibility(View.INVISIBLE);
        } else {
            holder.ivQuest.setVisibility(View.VISIBLE);
        }
        // getCreated() holds seconds and is converted to milliseconds in long arithmetic.
        holder.tvTime.setText(Formatter.formatTime(listing.getCreated() * 1000L));
        // Four gains: grow 3, mate 1, dig 2 and weight 4 give "+3 +1 +2 +4".
        holder.tvValue.setText("+" + listing.getGrow() + " +" + listing.getMate() + " +" + listing.getDig() + " +" + listing.getWeight());
        // The feed amount is cut, not rounded, to six decimals before formatting, so ROUND_FLOOR
        // turns 0.12345678 into 0.123456. toPlainString keeps the result as plain digits.
        holder.tvWkc.setText(Formatter.formatNumber(listing.getFeed().setScale(6, BigDecimal.ROUND_FLOOR).toPlainString()) + " OSC");
        holder.rlView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rows without a txid do nothing when tapped.
                if (listing.getTxid() == null || listing.getTxid().isEmpty()) {
                    return;
                }

                final TipDialog dialog = new TipDialog(activity);
                dialog.setTitle("修炼详情");
                // The content shows the raw seconds value from getCreated(), not the formatted
                // time, on its own line. The txid and the hash follow, separated by "+" and "="
                // lines.
                dialog.setContent("周日至周六分别对应：1-7\nsha3（时间 + txid） = hash\n" + listing.getCreated() + "\n+\n" + listing.getTxid() + "\n=\n" + listing.getHash());
                dialog.show();
                // The cancel button is hidden. The confirm button is recolored and relabelled and
                // dismisses the dialog.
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
     * One view type, so the cast to FeedRecordDetailViewHolder always holds.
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
     * Null is ignored. An empty list clears all rows, and any non-null list refreshes the whole
     * list.
     */
    public void setData(ArrayList<Listing> list) {
        if (list != null) {
            items.clear();
            items.addAll(list);
            notifyDataSetChanged();
        }
    }

    /**
     * Appends without removing duplicates and refreshes every row, not just the new range.
     */
    public void addData(List<Listing> list) {
        if (list != null) {
            items.addAll(list);
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<Listing> getData() {
        return items;
    }

    /**
     * Uses the same view ids as FeedRecordViewHolder because both inflate
     * view_game_feed_record_item.
     */
    public class FeedRecordDetailViewHolder extends ItemViewHolder {
        public TextView tvTime, tvWkc, tvValue;
        public RelativeLayout rlView;
        public ImageView ivQuest;


        public FeedRecordDetailViewHolder(View viewItem) {
            super(viewItem);
            tvTime = (TextView) viewItem.findViewById(R.id.tvTime);
            tvWkc = (TextView) viewItem.findViewById(R.id.tvWkc);
            tvValue = (TextView) viewItem.findViewById(R.id.tvValue);
            rlView = (RelativeLayout) viewItem.findViewById(R.id.rlView);
            ivQuest = (ImageView) viewItem.findViewById(R.id.ivQuest);
        }
    }
}
