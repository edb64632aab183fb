package com.norvonor.firefox.game.adapter;

import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvonor.firefox.OtcApplication;
import com.norvonor.firefox.R;
import com.norvonor.firefox.api2.ActionCallback;
import com.norvonor.firefox.api2.FoxApi;
import com.norvonor.firefox.game.GameActivity;
import com.norvonor.firefox.game.fragment.MarketAuctionFragment;
import com.norvonor.firefox.game.model.Order;
import com.norvonor.firefox.trade.ItemViewHolder;
import com.norvonor.firefox.util.Formatter;
import com.norvonor.firefox.view.TipDialog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists orders in one of two layouts. In "TRADING" mode a row shows price, unexecuted quantity
 * and a cancel link. In any other mode it shows executed quantity and amount, and the link is hidden.
 */
public class OrderAdapter extends RecyclerView.Adapter {

    final String tag = OrderAdapter.class.getName();
    private List<Order> orders = new ArrayList<Order>();
    private GameActivity activity;
    private MarketAuctionFragment refreshListener;
    ViewGroup parent;
    private String mode = "TRADING";

    private OrderAdapter() {
    }

    /**
     * mode is compared with equals at bind time, so it must not be null.
     */
    public OrderAdapter(GameActivity activity, MarketAuctionFragment refreshListener, String mode) {
        this.refreshListener = refreshListener;
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        this.parent = parent;
        View view = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.view_game_order_item, parent, false);

        return new OrderHolder(view);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Log.e("position", "position =" + position);
        OrderHolder vh = (OrderHolder) holder;
        final Order order = orders.get(position);
        // The stripes are the reverse of RecordAdapter's: even rows are white and odd rows grey.
        if (position % 2 == 0) {
            vh.rowLayout.setBackgroundColor(Color.WHITE);
        } else {
            vh.rowLayout.setBackgroundColor(this.activity.getResources().getColor(R.color.CF5F5F5));
        }
        // getCreated() is passed without the 1000x scaling used for the other timestamps here.
        vh.timeText.setText(Formatter.formatTime(order.getCreated()));
        // An order type outside these four leaves typeText as it was, so a reused holder keeps the
        // previous row's label.
        if ("LIMIT_BUY".equals(order.getOrderType())) {
            vh.typeText.setText(OtcApplication.getInstance().getResources().getString(R.string.trade_limit_order_buy));
        } else if ("MARKET_BUY".equals(order.getOrderType())) {
            vh.typeText.setText(OtcApplication.getInstance().getResources().getString(R.string.trade_market_order_buy));
        } else if ("LIMIT_SELL".equals(order.getOrderType())) {
            vh.typeText.setText(OtcApplication.getInstance().getResources().getString(R.string.trade_limit_order_sell));
        } else if ("MARKET_SELL".equals(order.getOrderType())) {
            vh.typeText.setText(OtcApplication.getInstance().getResources().getString(R.string.trade_market_order_sell));
        }
        if (mode.equals("TRADING")) {
            // The price is floored to two decimals, so 3.149 shows as 3.14.
            vh.quantityText.setText(Formatter.formatAmount(order.getPrice().setScale(2, BigDecimal.ROUND_FLOOR).toPlainString()));
            // limitQty minus executedQty is floored to a whole number. For example, 10.9 - 2.5 =
            // 8.4 shows as 8, and -0.5 shows as -1.
            BigDecimal amount = order.getLimitQty().subtract(order.executedQty);
            vh.amountText.setText(Formatter.formatAmount(amount.setScale(0, BigDecimal.ROUND_FLOOR).toPlainString()));
            vh.cancelText.setVisibility(View.VISIBLE);
            // setFlags replaces every paint flag with underline alone, so anti-aliasing has to be
            // set again after it.
            vh.cancelText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            vh.cancelText.getPaint().setAntiAlias(true);
            // The listener is set on every bind and captures this row's order, so a reused holder
            // cancels the order it currently shows.
            vh.cancelText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final TipDialog dialog = new TipDialog(activity);
                    dialog.setTitle("撤销提示");
                    dialog.setContent("请确认是否撤销订单");
                    dialog.getCancelView().setTextColor(OtcApplication.getInstance().getResources().getColor(R.color.aqua_green));
                    dialog.getCancelView().setOnClickListener(new View.OnClickListener() {
                                                      @Override
                                                      public void onClick(View view) {
                                                          dialog.dismiss();
                                                      }
                                                  }
                    );
                    dialog.getConfirmView().setText(OtcApplication.getInstance().getResources().getString(R.string.undo));
                    dialog.getConfirmView().setTextColor(OtcApplication.getInstance().getResources().getColor(R.color.orange_red));
                    // Confirm sends the cancel request for the fixed pair "FFD_OSC", with the
                    // order id passed as a string. On error the dialog stays open and the
                    // message is shown. On success the dialog closes and the fragment refreshes
                    // after a delay.
                    dialog.getConfirmView().setOnClickListener(new View.OnClickListener() {
                                                      @Override
                                                      public void onClick(View view) {
                                                          new FoxApi().cancelOrder(new ActionCallback() {
                                                            @Override
                                                            public void onError(String msg) {
                                                                activity.show(msg);
                                                            }

                                                            @Override
                                                            public void onSuccess() {
                                                                dialog.dismiss();
                                                                refreshListener.refreshAfterDelay();
                                                            }
                                                        }, "FFD_OSC", "" + order.getId());
                                                      }
                                                  }
                    );
                    dialog.show();
                }
            });
        } else {
            // In the other mode the quantity column shows the executed quantity floored to one
            // decimal, and the amount column shows the executed amount floored to two.
            vh.quantityText.setText(Formatter.formatAmount(order.getExecutedQty().setScale(1, BigDecimal.ROUND_FLOOR).toPlainString()));
            vh.amountText.setText(Formatter.formatAmount(order.getExecutedAmount().setScale(2, BigDecimal.ROUND_FLOOR).toPlainString()));
            vh.cancelText.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {
        return orders.size();
    }

    /**
     * A null list leaves the current rows untouched. Otherwise the rows are replaced in full and
     * redrawn.
     */
    public void replaceOrders(ArrayList<Order> oList) {
        if (oList == null) return;
        orders.clear();
        orders.addAll(oList);
        notifyDataSetChanged();
    }

    /**
     * Appends rows without checking for duplicates.
     */
    public void addOrders(List<Order> oList) {
        if (oList == null) return;
        orders.addAll(oList);
        notifyDataSetChanged();
    }

    /**
     * Returns the live backing list, not a copy.
     */
    public List<Order> getOrders() {
        return orders;
    }

    public class OrderHolder extends ItemViewHolder {

        // 交易时间的内容
        public TextView timeText;
        // 交易类型的内容
        public TextView typeText;
        // 数量的内容
        public TextView quantityText;
        // 交易金额
        public TextView amountText;

        public TextView cancelText;

        public LinearLayout rowLayout;


        public OrderHolder(View itemView) {
            super(itemView);

            timeText = (TextView) itemView.findViewById(R.id.tvTime);
            typeText = (TextView) itemView.findViewById(R.id.tvType);
            quantityText = (TextView) itemView.findViewById(R.id.tvQty);
            amountText = (TextView) itemView.findViewById(R.id.tvAmount);
            cancelText = (TextView) itemView.findViewById(R.id.tvCancel);
            rowLayout = (LinearLayout) itemView.findViewById(R.id.llView);
        }
    }
}
