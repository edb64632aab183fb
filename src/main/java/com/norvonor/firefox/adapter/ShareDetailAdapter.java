/*
 * Lists coin balance records in a RecyclerView as display-only rows of creation time and quantity
 * with coin type; no click handling is attached. Rows come from the items list, which setItems
 * replaces and addItems extends, and each change is followed by a full rebind.
 */
package com.norvonor.firefox.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvonor.firefox.R;
import com.norvonor.firefox.trade.CoinBalance;
import com.norvonor.firefox.trade.ItemViewHolder;
import com.norvonor.firefox.user.ShareDetailActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ShareDetailAdapter extends RecyclerView.Adapter{
    private List<CoinBalance> items = new ArrayList<>();
    ViewGroup parent;
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    private final ShareDetailActivity activity;

    public ShareDetailAdapter(ShareDetailActivity activity){
        this.activity = activity;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        this.parent = parent;
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_share_item, parent, false);
        return new ShareDetailViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final CoinBalance item = items.get(position);
        ShareDetailViewHolder shareDetailViewHolder = (ShareDetailViewHolder)holder;
        // getCreatedTime is read as epoch milliseconds and shown to the minute in the default time
        // zone.
        String createTime = dateFormat.format(new Date(item.getCreatedTime()));

        shareDetailViewHolder.timeView.setText(createTime);
        // The quantity text, a space, then the coin type.
        shareDetailViewHolder.qtyView.setText(item.getQtyText() + " " +item.getCoinType());

        // White for even positions and light grey for odd, set again on every bind because holders
        // are recycled.
        if (position % 2 == 0) {
            shareDetailViewHolder.rootView.setBackgroundColor(Color.parseColor("#ffffff"));
        } else {
            shareDetailViewHolder.rootView.setBackgroundColor(Color.parseColor("#f3f3f3"));
        }

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    /**
     * Replaces all rows with a copy of the given list; null is ignored, while an empty list clears
     * them.
     */
    public void setItems(ArrayList<CoinBalance> items) {
        if (items != null) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    /**
     * Appends without a duplicate check; null is ignored.
     */
    public void addItems(List<CoinBalance> items) {
        if (items != null) {
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the live backing list, not a copy.
     */
    public List<CoinBalance> getItems() {
        return items;
    }

    public class ShareDetailViewHolder extends ItemViewHolder {
        public TextView timeView;
        public TextView qtyView;
        public View rootView;

        public ShareDetailViewHolder(View v) {
            super(v);
            timeView = (TextView)v.findViewById(R.id.tvTime);
            qtyView = (TextView)v.findViewById(R.id.tvQty);
            // rootView is the child with id view, so only that child gets the alternating
            // background.
            rootView = v.findViewById(R.id.view);
        }
    }
}
