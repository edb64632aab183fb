/*
 * Lists withdrawal transfers in a RecyclerView with address, quantity with currency, creation time
 * and status, and copies a row's address to the clipboard when it is tapped. It reuses the deposit
 * row layout, so its holder looks up the same view ids. Rows come from items, which setItems
 * replaces and addItems extends, and each change is followed by a full rebind.
 */
package com.norvonor.firefox.adapter;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvonor.firefox.OtcApplication;
import com.norvonor.firefox.R;
import com.norvonor.firefox.trade.ItemViewHolder;
import com.norvonor.firefox.trade.Transfer;
import com.norvonor.firefox.trade.TransferStatus;
import com.norvonor.firefox.user.BillsActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WithdrawBillAdapter extends RecyclerView.Adapter{
    private List<Transfer> items = new ArrayList<>();
    ViewGroup parent;
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    BillsActivity activity;

    /**
     * Private, so each instance has the BillsActivity that the click handler reports through.
     */
    private WithdrawBillAdapter(){}

    public WithdrawBillAdapter(BillsActivity activity){
        this.activity = activity;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        this.parent = parent;
        // Same layout as the deposit list; the holder relies on its tvAddress, tvAmountAndTime,
        // tvStatus and view ids.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_recharge_item, parent, false);
        return new WithdrawBillViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final Transfer item = items.get(position);
        WithdrawBillViewHolder withdrawBillViewHolder = (WithdrawBillViewHolder)holder;
        // Unlike the deposit list, this shows the creation time, read as epoch milliseconds and
        // formatted to the minute.
        String createTime = dateFormat.format(new Date(item.getCreatedTime()));

        withdrawBillViewHolder.addressView.setText(item.getAddress());
        // The quantity and currency are joined with no space, then come a newline and the time.
        withdrawBillViewHolder.amountAndTimeView.setText(item.getQtyText() + item.getCurrency() + "\n" + createTime);

        // Each of the five TransferStatus values maps to the string resource of the same name,
        // read through the application instance.
        if (item.getStatus() == TransferStatus.CANCELLED) {
            withdrawBillViewHolder.statusView.setText(OtcApplication.getInstance().getString(R.string.CANCELLED));
        } else if(item.getStatus() == TransferStatus.CONFIRMED) {
            withdrawBillViewHolder.statusView.setText(OtcApplication.getInstance().getString(R.string.CONFIRMED));
        } else if(item.getStatus() == TransferStatus.CONFIRMING) {
            withdrawBillViewHolder.statusView.setText(OtcApplication.getInstance().getString(R.string.CONFIRMING));
        } else if(item.getStatus() == TransferStatus.FAILED) {
            withdrawBillViewHolder.statusView.setText(OtcApplication.getInstance().getString(R.string.FAILED));
        } else if(item.getStatus() == TransferStatus.SUCCEEDED) {
            withdrawBillViewHolder.statusView.setText(OtcApplication.getInstance().getString(R.string.SUCCEEDED));
        }

        // Even positions are white and odd ones light grey, set on each bind for recycled holders.
        if (position % 2 == 0) {
            withdrawBillViewHolder.rootView.setBackgroundColor(Color.parseColor("#ffffff"));
        } else {
            withdrawBillViewHolder.rootView.setBackgroundColor(Color.parseColor("#f3f3f3"));
        }

        withdrawBillViewHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the address as plain text through the application's clipboard service,
                // then confirms through the activity.
                ClipboardManager cm = (ClipboardManager)OtcApplication.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setText(item.getAddress());
                activity.show(activity.getResources().getString(R.string.copySucceed));
            }
        });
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
    public void setItems(ArrayList<Transfer> items) {
        if (items != null) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    /**
     * Appends without a duplicate check; null is ignored.
     */
    public void addItems(List<Transfer> items) {
        if (items != null) {
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the live backing list, not a copy.
     */
    public List<Transfer> getItems() {
        return items;
    }

    public class WithdrawBillViewHolder extends ItemViewHolder {
        public TextView addressView;
        public TextView amountAndTimeView;
        public TextView statusView;
        public View rootView;

        public WithdrawBillViewHolder(View v) {
            super(v);
            addressView = (TextView)v.findViewById(R.id.tvAddress);
            amountAndTimeView = (TextView)v.findViewById(R.id.tvAmountAndTime);
            statusView = (TextView)v.findViewById(R.id.tvStatus);
            // rootView is the child with id view, so the background and the click apply only to
            // it.
            rootView = v.findViewById(R.id.view);
        }
    }
}
