/*
 * Binds a list of Record objects into rows of the view_game_feed_record_item layout for a
 * RecyclerView. Callers fill the list through setData or addData, and each of these forces a full
 * rebind. onCreateViewHolder inflates one FeedViewHolder per row. onBindViewHolder writes the
 * record's label, its joined detail, source and target values and its note into that holder,
 * stripes the row background and attaches a click handler. The click opens a TipDialog showing the
 * record's reference.
 */
package com.norvonor.firefox.game.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvonor.firefox.OtcApplication;
import com.norvonor.firefox.R;
import com.norvonor.firefox.game.model.Record;
import com.norvonor.firefox.trade.ItemViewHolder;
import com.norvonor.firefox.view.TipDialog;

import java.util.ArrayList;
import java.util.List;

public class FeedRecordAdapter2 extends RecyclerView.Adapter {
    final String tag = FeedRecordAdapter2.class.getName();
    private int type = 0;
    private List<Record> items = new ArrayList<>();
    private Activity activity;
    ViewGroup parent;

    private FeedRecordAdapter2() {
    }

    public FeedRecordAdapter2(Activity activity, int type) {
        this.activity = activity;
        this.type = type;
    }

    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        this.parent = parent;
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_game_feed_record_item,
                parent, false);
        return new FeedViewHolder(itemView);
    }

    /**
     * This runs for every visible position and again each time a holder is recycled. Every view it
     * touches is set on each call, so a reused holder never keeps the previous row's color, text
     * or listener.
     */
    @Override public void onBindViewHolder(RecyclerView.ViewHolder v, int position) {
        FeedViewHolder holder = (FeedViewHolder) v;
        final Record record = items.get(position);
        // Even positions (0, 2, 4 …) get the CF5F5F5 color resource and odd positions get white.
        // Both branches are needed because a recycled holder may carry the other color.
        if (position % 2 == 0) {
            holder.row.setBackgroundColor(activity.
                    getResources().getColor(R.color.CF5F5F5));
        } else {
            holder.row.setBackgroundColor(Color.WHITE);
        }
        holder.timeView.setText("#"+record.getLabel());
        // The result has the form "+detail+source+target". For a detail of 5, a source of A and a
        // target of B it reads "+5+A+B".
        holder.valueView.setText("+" + record.getDetail() + "+" + record.getSource() + "+" + record
                .getTarget());
        holder.wkcView.setText("+" +
                record.getNote() + "颗");

        // A new listener is set on every bind and captures the final record for this position. A
        // recycled row therefore opens the dialog for its current record rather than an earlier
        // one.
        holder.row.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                final TipDialog dialog = new TipDialog(activity);
                dialog.setTitle("hash值");
                dialog.setContent(record.getReference());
                dialog.show();
                // The cancel button is hidden, so the confirm button is the only way out of the
                // dialog. It is recolored, relabelled with the iKnow string and only dismisses the
                // dialog.
                dialog.getCancelView().setVisibility(View.INVISIBLE);
                dialog.getConfirmView().setTextColor(
                        OtcApplication.getInstance().getResources().getColor(R.color.CFF1010));
                dialog.getConfirmView().setText(
                        OtcApplication.getInstance().getResources().getString(R.string.iKnow));
                dialog.getConfirmView().setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        });
    }

    @Override public int getItemCount() {
        return items.size();
    }

    /**
     * This always returns 0, so every row shares one layout and onCreateViewHolder never needs to
     * look at viewType.
     */
    @Override public int getItemViewType(int position) {
        return 0;
    }

    /**
     * Replaces the whole list. A null argument is ignored and leaves both the items and the
     * display unchanged.
     */
    public void setData(ArrayList<Record> array) {
        if (array != null) {
            items.clear();
            items.addAll(array);
            notifyDataSetChanged();
        }
    }

    /**
     * Appends without checking for duplicates, so a record passed twice is shown twice. A null
     * argument is ignored.
     */
    public void addData(List<Record> array) {
        if (array != null) {
            items.addAll(array);
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the adapter's own list rather than a copy. Changes made through it do not appear on
     * screen until notifyDataSetChanged is called.
     */
    public List<Record> getData() {
        return items;
    }

    /**
     * view holder
     */
    public class FeedViewHolder extends ItemViewHolder {
        public RelativeLayout row;
        public TextView wkcView;
        public TextView valueView;
        public TextView timeView;
        public ImageView questIcon;

        /**
         * Each child view is looked up once when the holder is created, so every later bind reuses
         * the references instead of searching the view tree again.
         */
        public FeedViewHolder(View v) {
            super(v);
            this.timeView = (TextView) v.findViewById(R.id.tvTime);
            this.wkcView = (TextView) v.findViewById(R.id.tvWkc);
            this.valueView = (TextView) v.findViewById(R.id.tvValue);
            this.row = (RelativeLayout) v.findViewById(R.id.rlView);
            this.questIcon = (ImageView) v.findViewById(R.id.ivQuest);
        }
    }
}
