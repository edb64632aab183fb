/*
 * Lists Transaction rows, each with a type line, a price, a time and a status. A row opens a
 * payment screen on click only when isBuy() is true and the status is TAKEN. The click packs the
 * trade's price, from, to, id and deadline into a JSON object. That object is passed as a string
 * under request_code_param to MetaBuyActivity for SELL_MATE, or to FoxBuyActivity for
 * SELL_PROPERTY, through Navigator. replaceTrades and addTrades fill the list, and both ignore
 * null and redraw every row.
 */
package com.norvonor.firefox.game.adapter;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvonor.firefox.OtcApplication;
import com.norvonor.firefox.R;
import com.norvonor.firefox.game.GameActivity;
import com.norvonor.firefox.game.model.Transaction;
import com.norvonor.firefox.game.view.FoxBuyActivity;
import com.norvonor.firefox.game.view.MetaBuyActivity;
import com.norvonor.firefox.trade.ItemViewHolder;
import com.norvonor.firefox.util.Formatter;
import com.norvonor.firefox.util.Navigator;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class TradeAdapter extends RecyclerView.Adapter {

    final String tag = TradeAdapter.class.getName();
    private List<Transaction> trades = new ArrayList<Transaction>();
    /**
     * Serves as the context Navigator uses to start a buy screen when a row is clicked.
     */
    private GameActivity activity;
    ViewGroup parent;

    private TradeAdapter() {
    }

    public TradeAdapter(GameActivity activity) {
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        this.parent = parent;
        View view = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.view_game_trade_m_item, parent, false);

        return new TradeHolder(view);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Both are final so the row click listener can use them. Since that listener is replaced
        // on every bind, it always refers to the trade now shown.
        final Transaction trade = trades.get(position);
        final TradeHolder vh = (TradeHolder) holder;
        // getCreated() is seconds, scaled by the long literal to milliseconds.
        vh.timeText.setText(Formatter.formatTime(1000L * trade.getCreated()));
        // getStatus() carries the state and must not be null. "TAKEN" shows a transfer prompt
        // for a buy and an awaiting-payment text otherwise. "NOT_PAID" shows cancelled, and any
        // other value shows completed.
        if (trade.getStatus().equals("TAKEN")) {
            if (trade.isBuy()) {
                vh.statusText.setText("去转账");
            } else {
                vh.statusText.setText("对方已拍下，待收款");
            }
        } else if (trade.getStatus().equals("NOT_PAID")) {
            vh.statusText.setText("已取消");
        } else {
            vh.statusText.setText("已完成");
        }
        // isBuy() switches the wording between buying and selling. A type other than these
        // two clears typeText, and a null type throws.
        if (trade.getType().equals("SELL_MATE")) {
            if (trade.isBuy()) {
                // Shows the selling fox id followed by the buying mate id, so ids 12 and 34 read
                // as "#12 造狐权至 #34".
                vh.typeText.setText("购买 #" + trade.getSellFireFoxId() + " 造狐权至 #" + trade.getBuyMateId());
            } else {
                vh.typeText.setText("出售 #" + trade.getSellFireFoxId() + " 造狐权至 #" + trade.getBuyMateId());
            }
        } else if (trade.getType().equals("SELL_PROPERTY")) {
            if (trade.isBuy()) {
                vh.typeText.setText("买入 #" + trade.getSellFireFoxId());
            } else {
                vh.typeText.setText("出售 #" + trade.getSellFireFoxId());
            }
        } else {
            vh.typeText.setText("");
        }
        // Even positions take the bgFox colour and odd ones white. Both branches set a colour, so
        // recycled holders are always repainted.
        if (position % 2 == 0) {
            vh.rowLayout.setBackgroundColor(OtcApplication.getInstance().getResources().getColor(R.color.bgFox));
        } else {
            vh.rowLayout.setBackgroundColor(Color.WHITE);
        }
        // Floors the price to six decimals before formatting, so 1.23456789 becomes 1.234567. The
        // click parameters below repeat the same rounding.
        vh.priceText.setText("价格 " + Formatter.formatAmount(trade.getPrice().setScale(6, BigDecimal.ROUND_FLOOR).toPlainString()) + " OSC");
        // The whole row is the click target. For a trade whose isBuy() is false, or whose status
        // is not TAKEN, the click does nothing.
        vh.rowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // JSONException from put, and any runtime exception such as a null type or status,
                // is caught and its stack trace printed, so the click never crashes the screen.
                try {
                    if (trade.isBuy()) {
                        JSONObject param = new JSONObject();
                        param.put("price", Formatter.formatAmount(trade.getPrice().setScale(6, BigDecimal.ROUND_FLOOR).toPlainString()));
                        param.put("from", trade.getFrom());
                        param.put("to", trade.getTo());
                        param.put("id", trade.getId());
                        // The deadline is stored as a string by concatenation, so a value of 90
                        // becomes "90".
                        param.put("deadline", "" + trade.getDeadline());
                        // The type and the TAKEN status are checked again at click time on the
                        // trade captured at bind. A buy trade with any other pairing starts no
                        // screen.
                        if (trade.getType().equals("SELL_MATE")&&trade.getStatus().equals("TAKEN")) {
                            Bundle bundle = new Bundle();
                            // All the parameters travel as one JSON string under a single bundle
                            // key.
                            bundle.putString("request_code_param", param.toString());
                            Navigator.startWithBundle(activity, MetaBuyActivity.class, bundle);
                        } else if (trade.getType().equals("SELL_PROPERTY")&&trade.getStatus().equals("TAKEN")) {
                            Bundle bundle = new Bundle();
                            bundle.putString("request_code_param", param.toString());
                            Navigator.startWithBundle(activity, FoxBuyActivity.class, bundle);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {
        return trades.size();
    }

    public void replaceTrades(ArrayList<Transaction> tList) {
        // A null list is ignored. Otherwise the existing rows are dropped and the whole list is
        // rebound.
        if (tList == null) return;
        trades.clear();
        trades.addAll(tList);
        notifyDataSetChanged();
    }

    public void addTrades(List<Transaction> tList) {
        // Appends after the current rows without checking for duplicates.
        if (tList == null) return;
        trades.addAll(tList);
        notifyDataSetChanged();
    }

    public List<Transaction> getTrades() {
        return trades;
    }

    /**
     * Finds the row layout and its four text views once per inflated item.
     */
    public class TradeHolder extends ItemViewHolder {

        public RelativeLayout rowLayout;
        public TextView typeText;
        public TextView priceText;
        public TextView timeText;
        public TextView statusText;


        public TradeHolder(View itemView) {
            super(itemView);

            rowLayout = (RelativeLayout) itemView.findViewById(R.id.rlView);
            typeText = (TextView) itemView.findViewById(R.id.tvLeftTop);
            priceText = (TextView) itemView.findViewById(R.id.tvLeftBottom);
            timeText = (TextView) itemView.findViewById(R.id.tvRightBottom);
            statusText = (TextView) itemView.findViewById(R.id.tvRightTop);
        }
    }

}
