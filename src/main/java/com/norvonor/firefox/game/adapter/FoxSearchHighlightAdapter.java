/*
 * Shows the same trait sentences as FoxSearchAdapter, but colors the type number red in rows whose
 * type equals the rank given at construction. The rank stays fixed for the adapter's life. Only
 * the list changes, through setData or addData, and each call refreshes all rows. onBindViewHolder
 * first writes plain text, then overwrites it with styled HTML when the row matches.
 */
package com.norvonor.firefox.game.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvonor.firefox.R;
import com.norvonor.firefox.game.model.Trait;
import com.norvonor.firefox.trade.ItemViewHolder;

import java.util.ArrayList;
import java.util.List;

public class FoxSearchHighlightAdapter extends RecyclerView.Adapter {
    final String TAG = FoxSearchHighlightAdapter.class.getName();
    private Activity activity;
    private List<Trait> items = new ArrayList<Trait>();
    /**
     * The rank to highlight, set once by the public constructor.
     */
    private int highlightRank = 0;
    ViewGroup parent;

    /**
     * Hidden so every adapter gets both an Activity and a rank.
     */
    private FoxSearchHighlightAdapter() {
    }

    public FoxSearchHighlightAdapter(Activity activity, int rank) {
        this.activity = activity;
        this.highlightRank = rank;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        parent = viewGroup;
        View view = LayoutInflater
                .from(viewGroup.getContext())
                .inflate(R.layout.view_game_feed_record_item, viewGroup, false);
        RecyclerView.ViewHolder viewHolder = new FoxSearchHighlightViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        FoxSearchHighlightViewHolder holder = (FoxSearchHighlightViewHolder) viewHolder;
        Trait trait = items.get(position);
        // Row 0 is white and row 1 shaded, in the same order as FoxSearchAdapter.
        if (position % 2 == 0) {
            holder.rlView.setBackgroundColor(Color.WHITE);
        } else {
            holder.rlView.setBackgroundColor(activity.getResources().getColor(R.color.CF5F5F5));
        }
        // Plain text is always written first. A recycled holder that showed a red match therefore
        // loses the red once it is bound to a non-matching trait.
        holder.tvTime.setText("#" + trait.getName() + " 带着 " + trait.getValue() + " 颗狐丹去寻找 " + trait.getType() + " 代狐");
        // mark the generation in red when it matches the highlighted one
        if (highlightRank == Integer.valueOf(trait.getType())) {
            // getType() goes through Integer.valueOf and is compared as an int, so rank 2 with
            // type 2 turns red and rank 2 with type 3 stays plain. Html.fromHtml turns the font
            // tag into a red span around the type number only.
            holder.tvTime.setText(Html.fromHtml("#" + trait.getName() + " 带着 " + trait.getValue() + " 颗狐丹去寻找 <font color='red'> " + trait.getType() + "</font> 代狐"));
        }
        // The spare text views and the icon from the shared layout are hidden on every bind.
        holder.tvValue.setVisibility(View.GONE);
        holder.tvWkc.setVisibility(View.GONE);
        holder.ivQuest.setVisibility(View.INVISIBLE);
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Null is ignored, and an empty list clears every row.
     */
    public void setData(ArrayList<Trait> list) {
        if (list != null) {
            items.clear();
            items.addAll(list);
            notifyDataSetChanged();
        }
    }

    public void addData(List<Trait> list) {
        if (list != null) {
            items.addAll(list);
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<Trait> getData() {
        return items;
    }

    public class FoxSearchHighlightViewHolder extends ItemViewHolder {
        public TextView tvTime, tvWkc, tvValue;
        public RelativeLayout rlView;
        public ImageView ivQuest;


        public FoxSearchHighlightViewHolder(View viewItem) {
            super(viewItem);
            tvTime = (TextView) viewItem.findViewById(R.id.tvTime);
            tvWkc = (TextView) viewItem.findViewById(R.id.tvWkc);
            tvValue = (TextView) viewItem.findViewById(R.id.tvValue);
            rlView = (RelativeLayout) viewItem.findViewById(R.id.rlView);
            ivQuest = (ImageView) viewItem.findViewById(R.id.ivQuest);
        }
    }
}
