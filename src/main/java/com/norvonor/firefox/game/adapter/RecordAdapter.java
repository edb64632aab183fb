/*
 * Lists Quote records as rows that alternate between shaded and white, each showing a time and a
 * reward in OSC. The list is owned by the adapter and changed through replaceRecords and
 * addRecords. Both ignore null and then redraw every row. The Activity passed in supplies the
 * shade colour, and the rows have no click handling.
 */
package com.norvonor.firefox.game.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvonor.firefox.R;
import com.norvonor.firefox.game.model.Quote;
import com.norvonor.firefox.trade.ItemViewHolder;
import com.norvonor.firefox.util.Formatter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class RecordAdapter extends RecyclerView.Adapter {

    final String tag = RecordAdapter.class.getName();
    private List<Quote> records = new ArrayList<Quote>();
    /**
     * Used only to read the shade colour for even rows, so it must be set before any row is bound.
     */
    private Activity activity;
    ViewGroup parent;

    private RecordAdapter() {
    }

    public RecordAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        this.parent = parent;
        View view = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.view_game_nuggets_record_item, parent, false);

        return new RecordHolder(view);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Log.e("position", "position =" + position);
        Quote q = records.get(position);
        RecordHolder vh = (RecordHolder) holder;
        // Position 0 is shaded, position 1 is white, and so on. Both branches set a colour, so a
        // recycled holder never keeps its old one.
        if (position % 2 == 0) {
            vh.rowLayout.setBackgroundColor(activity.getResources().getColor(R.color.CF5F5F5));
        } else {
            vh.rowLayout.setBackgroundColor(Color.WHITE);
        }
        // getCreated() is taken as seconds. The long literal makes the product long, e.g. 1500
        // becomes 1500000 ms.
        vh.timeText.setText(Formatter.formatTime(1000L * q.getCreated()));
        // The reward is floored to six decimals before formatting, so 0.1234567 becomes 0.123456
        // and is shown with a leading plus sign.
        vh.amountText.setText("+ " + Formatter.formatAmount(q.getReward().setScale(6, BigDecimal.ROUND_FLOOR).toPlainString()) + " OSC");
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    /**
     * Null leaves the rows as they are. Otherwise every entry is copied into records in place of
     * the old rows.
     */
    public void replaceRecords(ArrayList<Quote> orders) {
        if (orders == null) return;
        records.clear();
        records.addAll(orders);
        notifyDataSetChanged();
    }

    /**
     * Appends to the current rows without checking for duplicates.
     */
    public void addRecords(List<Quote> orders) {
        if (orders == null) return;
        records.addAll(orders);
        notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own list rather than a copy.
     */
    public List<Quote> getRecords() {
        return records;
    }

    public class RecordHolder extends ItemViewHolder {

        // 记录时间
        public TextView timeText;
        public TextView amountText;

        public RelativeLayout rowLayout;


        public RecordHolder(View itemView) {
            super(itemView);

            timeText = (TextView) itemView.findViewById(R.id.tvTime);
            amountText = (TextView) itemView.findViewById(R.id.tvWkc);
            rowLayout = (RelativeLayout) itemView.findViewById(R.id.rlView);
        }
    }
}
