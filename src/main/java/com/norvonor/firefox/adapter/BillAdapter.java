/*
 * Turns a list of Transaction records into RecyclerView rows built from the view_bill_item layout.
 * The adapter owns its list: setItems replaces the contents and addItems appends, and each is
 * followed by a full notifyDataSetChanged. onBindViewHolder reads the entry at the given position
 * to fill in the time, balance and qty/type text, then colours the divider by position parity.
 */
package com.norvonor.firefox.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvonor.firefox.OtcApplication;
import com.norvonor.firefox.R;
import com.norvonor.firefox.trade.ItemViewHolder;
import com.norvonor.firefox.trade.Transaction;
import com.norvonor.firefox.trade.TransactionType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Shows one row per Transaction, with its time, qty with currency and type label, and balance.
 */
public class BillAdapter extends RecyclerView.Adapter {

    /**
     * setItems and addItems copy into this list instead of replacing it. getItems returns this
     * same list, so edits made through it are not followed by any notify call.
     */
    private List<Transaction> items = new ArrayList<>();
    /**
     * Overwritten with the RecyclerView's container on each onCreateViewHolder call.
     */
    ViewGroup parent;
    /**
     * Minute precision on a 24-hour clock, formatted in the device's default time zone and locale.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        this.parent = parent;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.view_bill_item, parent, false);
        BillViewHolder holder = new BillViewHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final Transaction entry = items.get(position);
        final BillViewHolder billViewHolder = (BillViewHolder) holder;
        // getCreatedTime is passed to Date(long), which reads it as milliseconds since the epoch.
        String time = dateFormat.format(new Date(entry.getCreatedTime()));
        billViewHolder.tradeTime.setText(time);
        billViewHolder.balance.setText(entry.getBalanceText());


        // Each branch writes the qty and currency with no space between them, then a line
        // break, then the localized type label. For example, "2.5" with currency "X" and type BUY
        // gives "2.5X" above the BUY string.
        if(entry.getType() == TransactionType.BUY){
            billViewHolder.typeAndQty.setText(entry.getQtyText()+entry.getCurrency()+"\n"+OtcApplication.getInstance().getString(R.string.BUY));
        }else if(entry.getType() == TransactionType.SELL){
            billViewHolder.typeAndQty.setText(entry.getQtyText()+entry.getCurrency()+"\n"+OtcApplication.getInstance().getString(R.string.SELL));
        }else if(entry.getType() == TransactionType.INTERNAL_DEPOSIT){
            billViewHolder.typeAndQty.setText(entry.getQtyText()+entry.getCurrency()+"\n"+OtcApplication.getInstance().getString(R.string.INTERNAL_DEPOSIT));
        }else if(entry.getType() == TransactionType.EXTERNAL_DEPOSIT){
            billViewHolder.typeAndQty.setText(entry.getQtyText()+entry.getCurrency()+"\n"+OtcApplication.getInstance().getString(R.string.EXTERNAL_DEPOSIT));
        }else if(entry.getType() == TransactionType.INTERNAL_WITHDRAW){
            billViewHolder.typeAndQty.setText(entry.getQtyText()+entry.getCurrency()+"\n"+OtcApplication.getInstance().getString(R.string.INTERNAL_WITHDRAW));
        }else if(entry.getType() == TransactionType.EXTERNAL_WITHDRAW){
            billViewHolder.typeAndQty.setText(entry.getQtyText()+entry.getCurrency()+"\n"+OtcApplication.getInstance().getString(R.string.EXTERNAL_WITHDRAW));
        }else if(entry.getType() == TransactionType.TRADE_AWARD){
            billViewHolder.typeAndQty.setText(entry.getQtyText()+entry.getCurrency()+"\n"+OtcApplication.getInstance().getString(R.string.TRADE_AWARD));
        }else if(entry.getType() == TransactionType.DRAW_FOX){
            billViewHolder.typeAndQty.setText(entry.getQtyText()+entry.getCurrency()+"\n"+OtcApplication.getInstance().getString(R.string.DRAW_FOX));
        }else if(entry.getType() == TransactionType.DRAW_AWARD){
            billViewHolder.typeAndQty.setText(entry.getQtyText()+entry.getCurrency()+"\n"+OtcApplication.getInstance().getString(R.string.DRAW_AWARD));
        }

        // Even positions get white and odd positions light grey, so rows alternate; position 0 is
        // white.
        if(position % 2 == 0){
            billViewHolder.divider.setBackgroundColor(Color.parseColor("#ffffff"));
        }else{
            billViewHolder.divider.setBackgroundColor(Color.parseColor("#f3f3f3"));
        }
    }



    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int pos) {
        // One view type for every row, and onCreateViewHolder ignores viewType.
        return 0;
    }

    /**
     * A null list is ignored and the current rows stay. A non-null list, even an empty one,
     * replaces them all.
     */
    public void setItems(ArrayList<Transaction> items) {
        if(items != null) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    /**
     * Appends after the existing rows with no duplicate check, then rebinds every row.
     */
    public void addItems(List<Transaction> items) {
        if(items != null) {
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    public List<Transaction> getItems() {
        return this.items;
    }

    /**
     * Inner (non-static) class, so each holder keeps a reference to its adapter. Its four views
     * are looked up by id once, when the holder is made.
     */
    public class BillViewHolder extends ItemViewHolder {

        public TextView tradeTime;
        public TextView typeAndQty;
        public TextView balance;
        public View divider;


        public BillViewHolder(View itemView) {
            super(itemView);
            this.tradeTime = (TextView) itemView.findViewById(R.id.tvTradeTime);
            this.typeAndQty = (TextView) itemView.findViewById(R.id.tvTypeAndQty);
            this.balance = (TextView) itemView.findViewById(R.id.tvBalance);
            // The divider is the view with id "view", recoloured for each row in onBindViewHolder.
            this.divider = itemView.findViewById(R.id.view);
        }
    }
}
