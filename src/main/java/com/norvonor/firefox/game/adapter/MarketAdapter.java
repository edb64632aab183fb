/*
 * Shows Creature objects as market rows of view_game_market_all_item for any BaseActivity. setData
 * and addData fill the items list and force a full rebind. onBindViewHolder draws the creature's
 * layered image and background, id, generation, stats and price. Tapping a row loads the
 * creature's detail through FoxApi. The response then goes to one of two screens depending on
 * whether the creature is the user's own.
 */
package com.norvonor.firefox.game.adapter;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvonor.firefox.BaseActivity;
import com.norvonor.firefox.OtcApplication;
import com.norvonor.firefox.R;
import com.norvonor.firefox.api2.FoxApi;
import com.norvonor.firefox.api2.RestrictionCallback;
import com.norvonor.firefox.game.FoxDetailActivity;
import com.norvonor.firefox.game.FoxHomeDetailActivity;
import com.norvonor.firefox.game.drawable.DrawableFactory;
import com.norvonor.firefox.game.model.Creature;
import com.norvonor.firefox.trade.ItemViewHolder;
import com.norvonor.firefox.util.Navigator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MarketAdapter extends RecyclerView.Adapter {
    final String tag = MarketAdapter.class.getName();
    private List<Creature> items = new ArrayList<>();
    private BaseActivity activity;
    ViewGroup parent;

    private MarketAdapter() {
    }

    public MarketAdapter(BaseActivity activity) {
        this.activity = activity;
    }

    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        this.parent = parent;
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout
                .view_game_market_all_item, parent, false);
        return new MarketViewHolder(itemView);
    }

    /**
     * Each call sets every shown value again, so a recycled holder never keeps data from another
     * creature.
     */
    @Override public void onBindViewHolder(RecyclerView.ViewHolder v, int position) {
        final Creature creature = items.get(position);
        MarketViewHolder creatureViewHolder = (MarketViewHolder) v;
        creatureViewHolder.image.setBackgroundDrawable(DrawableFactory.buildLayerDrawable(creature
                .getAppearance()));
        // getAppearance() must be non-empty, because get(0) on an empty list throws
        // IndexOutOfBoundsException.
        creatureViewHolder.row.setBackgroundDrawable(DrawableFactory.getShapeBackground
                (creature.getAppearance().get(0)));

        creatureViewHolder.idView.setText("#" + creature.getId());
        creatureViewHolder.text1.setText(creature.getGeneration() + " " + OtcApplication.getInstance()
                .getResources().getString(R.string.generation));
        // The "\\" literal is one backslash. A mate count of 3 with grow 1, mate 2 and dig 4 shows
        // "3<times text>", then a new line, then "1\2\4".
        creatureViewHolder.infoView.setText(creature.getMateCount() + OtcApplication.getInstance()
                .getResources().getString(R.string.times) + "\n" + creature.getGrow() + "\\"
                + creature.getMate() + "\\" + creature.getDig());
        // The price is appended in its default string form, followed by " OSC".
        creatureViewHolder.priceView.setText(creature.getPrice() + " OSC");
        // The listener captures the final creature for this bind, and only the inner linear row
        // responds to taps.
        creatureViewHolder.linearRow.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Loading is shown before the request and hidden first in both callbacks, so it is
                // cleared on success and on error.
                activity.showLoading(activity);
                FoxApi api = new FoxApi();
                api.loadFoxDetail(new RestrictionCallback() {
                    // On error the description is shown and no screen is opened.
                    @Override public void onError(final String desc) {
                        activity.hideLoading();
                        activity.show(desc);
                    }

                    @Override public void onResult(JSONObject result) {
                        activity.hideLoading();
                        Bundle bundle = new Bundle();
                        // An owned creature opens FoxHomeDetailActivity with the response under
                        // "json_data". Any other creature opens FoxDetailActivity under
                        // "request_json_data". Each key must stay paired with the activity it is
                        // sent to.
                        if (creature.isMine()) {
                            bundle.putString("json_data", result.toString());
                            Navigator.open(activity, FoxHomeDetailActivity.class, bundle);
                        } else {
                            bundle.putString("request_json_data", result.toString());
                            Navigator.open(activity, FoxDetailActivity.class, bundle);
                        }
                    }
                }, creature.getId());
            }
        });
    }

    @Override public int getItemCount() {
        return items.size();
    }

    /**
     * This always returns 0, so every row uses one layout.
     */
    @Override public int getItemViewType(int position) {
        return 0;
    }

    /**
     * Replaces the list and rebinds every row. A null argument is ignored and keeps the old rows.
     */
    public void setData(ArrayList<Creature> array) {
        if (array != null) {
            items.clear();
            items.addAll(array);
            notifyDataSetChanged();
        }
    }

    /**
     * Appends to the existing rows without removing duplicates. A null argument is ignored.
     */
    public void addData(List<Creature> array) {
        if (array != null) {
            items.addAll(array);
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the live list rather than a copy, so direct changes need a notify call before they
     * appear.
     */
    public List<Creature> getData() {
        return items;
    }

    /**
     * view holder
     */
    public class MarketViewHolder extends ItemViewHolder {
        public TextView priceView;
        public TextView idView;
        public TextView infoView;
        public TextView text1;
        public ImageView image;
        public RelativeLayout row;
        public LinearLayout linearRow;

        /**
         * Child views are looked up once here and reused on every bind.
         */
        public MarketViewHolder(View v) {
            super(v);
            this.image = (ImageView) v.findViewById(R.id.imageView);
            this.row = (RelativeLayout) v.findViewById(R.id.rlView);
            this.priceView = (TextView) v.findViewById(R.id.tvPrice);
            this.idView = (TextView) v.findViewById(R.id.tvId);
            this.infoView = (TextView) v.findViewById(R.id.tvInfo);
            this.text1 = (TextView) v.findViewById(R.id.tv1);
            this.linearRow = (LinearLayout) v.findViewById(R.id.llView);
        }
    }
}
