/*
 * Lists Trait entries as one-line sentences built from each trait's name, value and type. It
 * reuses the feed-record item layout and hides that layout's extra views. setData replaces the
 * list and addData appends to it, and each refreshes every row. onBindViewHolder reads items by
 * position. The Activity is used only for the stripe color.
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

import com.norvonor.firefox.R;
import com.norvonor.firefox.game.model.Trait;
import com.norvonor.firefox.trade.ItemViewHolder;

import java.util.ArrayList;
import java.util.List;

public class FoxSearchAdapter extends RecyclerView.Adapter {
    final String TAG = FoxSearchAdapter.class.getName();
    private Activity activity;
    /**
     * Filled in place, so the reference from getData stays valid across setData calls.
     */
    private List<Trait> items = new ArrayList<Trait>();
    ViewGroup parent;

    /**
     * Hidden so the stripe color can always be read from an Activity.
     */
    private FoxSearchAdapter() {
    }

    public FoxSearchAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        parent = viewGroup;
        View view = LayoutInflater
                .from(viewGroup.getContext())
                .inflate(R.layout.view_game_feed_record_item, viewGroup, false);
        RecyclerView.ViewHolder viewHolder = new FoxSearchViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        FoxSearchViewHolder holder = (FoxSearchViewHolder) viewHolder;
        Trait trait = items.get(position);
        // Striping is the reverse of the feed adapters: row 0 is white and row 1 gets the
        // R.color.CF5F5F5 shade.
        if (position % 2 == 0) {
            holder.rlView.setBackgroundColor(Color.WHITE);
        } else {
            holder.rlView.setBackgroundColor(activity.getResources().getColor(R.color.CF5F5F5));
        }
        // All of the text goes into tvTime. Name 12, value 3 and type 2 yield "#12 带着 3 颗狐丹去寻找 2
        // 代狐".
        holder.tvTime.setText("#" + trait.getName() + " 带着 " + trait.getValue() + " 颗狐丹去寻找 " + trait.getType() + " 代狐");
        // The two spare text views are set GONE and the icon INVISIBLE on every bind, so no
        // recycled holder shows them.
        holder.tvValue.setVisibility(View.GONE);
        holder.tvWkc.setVisibility(View.GONE);
        holder.ivQuest.setVisibility(View.INVISIBLE);
    }

    /**
     * One view type, so the cast to FoxSearchViewHolder always holds.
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
     * Null leaves the rows unchanged, and an empty list clears them.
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

    public class FoxSearchViewHolder extends ItemViewHolder {
        public TextView tvTime, tvWkc, tvValue;
        public RelativeLayout rlView;
        public ImageView ivQuest;


        public FoxSearchViewHolder(View viewItem) {
            super(viewItem);
            tvTime = (TextView) viewItem.findViewById(R.id.tvTime);
            tvWkc = (TextView) viewItem.findViewById(R.id.tvWkc);
            tvValue = (TextView) viewItem.findViewById(R.id.tvValue);
            rlView = (RelativeLayout) viewItem.findViewById(R.id.rlView);
            ivQuest = (ImageView) viewItem.findViewById(R.id.ivQuest);
        }
    }
}
