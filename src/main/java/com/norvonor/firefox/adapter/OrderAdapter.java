/*
 * Lists trade orders in a RecyclerView. Each row shows the id, time, amounts and a buy or sell
 * icon, plus either a status text or, for some pending orders, a take button. The orders list is
 * replaced by setOrders and extended by addOrders. After a successful take, the callback swaps the
 * old order for the one parsed from the server's reply. Each change ends in notifyDataSetChanged
 * so all rows rebind, and tapping a row opens the buy or sell detail screen from the hosting
 * MainActivity.
 */
package com.norvonor.firefox.adapter;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.norvonor.firefox.MainActivity;
import com.norvonor.firefox.R;
import com.norvonor.firefox.activity.OrderDetailBuyActivity;
import com.norvonor.firefox.activity.OrderDetailSellActivity;
import com.norvonor.firefox.api2.CodeCallback;
import com.norvonor.firefox.api2.OrderApi;
import com.norvonor.firefox.api2.Refreshable;
import com.norvonor.firefox.api2.TradeApi;
import com.norvonor.firefox.trade.ItemViewHolder;
import com.norvonor.firefox.trade.OrderStatus;
import com.norvonor.firefox.trade.TradeDetail;
import com.norvonor.firefox.util.Navigator;
import com.norvonor.firefox.util.StatusTextHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class OrderAdapter extends RecyclerView.Adapter {
    /**
     * Host screen, used as the starting point for the detail screens.
     */
    private final MainActivity activity;
    /**
     * Backing list owned by the adapter; callers' lists are copied into it.
     */
    private List<TradeDetail> orders = new ArrayList<>();
    ViewGroup parent;
    SimpleDateFormat dateFormat= new SimpleDateFormat("yyyy-MM-dd HH:mm");
    Refreshable listener;

    public OrderAdapter(MainActivity activity, Refreshable listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Kept so the take callbacks have a Context for their toasts; it is set here before any
        // bind, so it is present by the time a button can be clicked.
        this.parent = parent;
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_order_item, parent, false);
        return new OrderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final TradeDetail item = orders.get(position);
        OrderViewHolder orderViewHolder = (OrderViewHolder)holder;

        // getCreatedTime is read as epoch milliseconds and formatted to the minute in the default
        // time zone.
        String createTime = dateFormat.format(new Date(item.getCreatedTime()));
        orderViewHolder.orderIdView.setText(item.getDispId());
        // setFlags replaces the whole flag set with underline only, which clears anti-aliasing, so
        // the next line turns it back on; swapping the two lines would lose the anti-aliasing.
        orderViewHolder.orderIdView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        orderViewHolder.orderIdView.getPaint().setAntiAlias(true);
        orderViewHolder.timeView.setText(createTime);
        // Two lines: the fiat amount and trade currency, then the quantity and crypto currency.
        orderViewHolder.amountAndQtyView.setText(item.getAmountText() + " " +
                item.getTradeCurrency() + "\n" + item.getQtyText() + " " + item.getCryptoCurrency());

        if (item.isBuy()) {
            orderViewHolder.typeView.setBackgroundResource(R.mipmap.icon_buy);
        } else {
            orderViewHolder.typeView.setBackgroundResource(R.mipmap.icon_sell);
        }

        // Both views are reset first because holders are recycled; otherwise a row that last
        // showed the take button would keep it for a non-pending order.
        orderViewHolder.statusView.setVisibility(View.VISIBLE);
        orderViewHolder.pendingSellView.setVisibility(View.GONE);
        // A pending order may show an action button in place of its status
        if (item.getStatus() == OrderStatus.PENDING) {
            if(item.isBuy()) {
                if(!item.isBuyerTaking()) {
                    orderViewHolder.statusView.setVisibility(View.GONE);
                    orderViewHolder.pendingSellView.setVisibility(View.VISIBLE);
                    orderViewHolder.pendingSellView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            OrderApi api = new OrderApi();
                            // Takes the order by order number and crypto currency; any code passed
                            // to onCode is ignored and errors are shown as a toast.
                            api.takeOrder(new CodeCallback() {
                                @Override
                                public void onError(String error) {
                                    Toast.makeText(parent.getContext(), error, Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onCode(int code) {
                                }

                                @Override
                                public void onResult(JSONObject result) {
                                    // The old entry is removed and the parsed trade is appended at
                                    // the end, so a taken order moves to the bottom; if parsing
                                    // yields null, the row just disappears.
                                    orders.remove(item);
                                    TradeDetail order = TradeApi.parseTrade(result);
                                    if(order != null) {
                                        orders.add(order);
                                    }
                                    notifyDataSetChanged();
                                }
                            }, item.getOrderNo(), item.getCryptoCurrency());
                        }
                    });
                } else {
                    StatusTextHelper.apply(orderViewHolder.statusView, item.getStatus());
                }
            } else {
                if(item.isBuyerTaking()) {
                    orderViewHolder.statusView.setVisibility(View.GONE);
                    orderViewHolder.pendingSellView.setVisibility(View.VISIBLE);
                    orderViewHolder.pendingSellView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            OrderApi api = new OrderApi();
                            // Same take request and list swap as in the buy branch.
                            api.takeOrder(new CodeCallback() {
                                @Override
                                public void onError(String error) {
                                    Toast.makeText(parent.getContext(), error, Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onCode(int code) {
                                }

                                @Override
                                public void onResult(JSONObject result) {
                                    orders.remove(item);
                                    TradeDetail order = TradeApi.parseTrade(result);
                                    if(order != null) {
                                        orders.add(order);
                                    }
                                    notifyDataSetChanged();
                                }
                            }, item.getOrderNo(), item.getCryptoCurrency());
                        }
                    });
                } else {
                    StatusTextHelper.apply(orderViewHolder.statusView, item.getStatus());
                }
            }
        } else {
            StatusTextHelper.apply(orderViewHolder.statusView, item.getStatus());
        }

        // Backgrounds alternate by position, white for even and light grey for odd, and are set on
        // every bind for recycled holders.
        if (position % 2 == 0) {
            orderViewHolder.rootView.setBackgroundColor(Color.parseColor("#ffffff"));
        } else {
            orderViewHolder.rootView.setBackgroundColor(Color.parseColor("#f3f3f3"));
        }

        orderViewHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity != null) {

                    // Buy orders open OrderDetailBuyActivity and sell orders
                    // OrderDetailSellActivity, each given the order number and crypto currency
                    // under the keys id and crypto_currency.
                    if (item.isBuy()) {
                        Bundle bundle = new Bundle();
                        bundle.putString("id", item.getOrderNo());
                        bundle.putString("crypto_currency", item.getCryptoCurrency());
                        Navigator.open(activity, OrderDetailBuyActivity.class, bundle);
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("id", item.getOrderNo());
                        bundle.putString("crypto_currency", item.getCryptoCurrency());
                        Navigator.open(activity, OrderDetailSellActivity.class, bundle);
                    }
                }
            }
        });
    }
    @Override
    public int getItemCount() {
        return orders.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A single row type, so every row is inflated from the same layout.
        return 0;
    }

    /**
     * Replaces all rows with a copy of the given list; null is ignored, while an empty list clears
     * the rows.
     */
    public void setOrders(ArrayList<TradeDetail> orders) {
        if (orders != null) {
            this.orders.clear();
            this.orders.addAll(orders);
            notifyDataSetChanged();
        }
    }

    /**
     * Appends after the current rows with no duplicate check; null is ignored.
     */
    public void addOrders(List<TradeDetail> orders) {
        if (orders != null) {
            this.orders.addAll(orders);
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the live backing list; edits made through it appear only after a notify call.
     */
    public List<TradeDetail> getOrders() {
        return orders;
    }

    /**
     * Looks up the child views of one order row; rootView is the whole item, so its background and
     * click cover the full row.
     */
    public class OrderViewHolder extends ItemViewHolder {
        public TextView orderIdView;
        public TextView timeView;
        public TextView amountAndQtyView;
        public TextView statusView;
        public TextView typeView;
        public TextView pendingSellView;
        public View rootView;

        public OrderViewHolder(View v) {
            super(v);
            orderIdView = (TextView) v.findViewById(R.id.tvOrderId);
            timeView = (TextView)v.findViewById(R.id.tvTime);
            amountAndQtyView = (TextView)v.findViewById(R.id.tvAmountAndQty);
            statusView = (TextView)v.findViewById(R.id.tvStatus);
            typeView = (TextView)v.findViewById(R.id.tvType);
            pendingSellView = (TextView)v.findViewById(R.id.tvPendingSell);
            rootView = v;
        }
    }
}
