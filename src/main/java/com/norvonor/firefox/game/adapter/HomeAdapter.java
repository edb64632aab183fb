/*
 * Shows Creature objects as rows of view_game_home_all_item in a GameActivity's RecyclerView.
 * setData or addData fill the items list and force a full rebind. onBindViewHolder builds the
 * layered image and shaped background, four text lines, a status badge and a stats line from each
 * creature. Tapping a row calls FoxApi.loadFoxDetail between showLoading and hideLoading. On
 * success, Navigator opens FoxHomeDetailActivity with the response string under "json_data".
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

import com.norvonor.firefox.OtcApplication;
import com.norvonor.firefox.R;
import com.norvonor.firefox.api2.FoxApi;
import com.norvonor.firefox.api2.RestrictionCallback;
import com.norvonor.firefox.game.FoxHomeDetailActivity;
import com.norvonor.firefox.game.GameActivity;
import com.norvonor.firefox.game.drawable.DrawableFactory;
import com.norvonor.firefox.game.model.Creature;
import com.norvonor.firefox.game.model.PetStatus;
import com.norvonor.firefox.trade.ItemViewHolder;
import com.norvonor.firefox.util.Formatter;
import com.norvonor.firefox.util.Navigator;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class HomeAdapter extends RecyclerView.Adapter {
    final String tag = HomeAdapter.class.getName();
    private List<Creature> items = new ArrayList<>();
    private GameActivity activity;
    ViewGroup parent;

    private HomeAdapter() {
    }

    public HomeAdapter(GameActivity activity) {
        this.activity = activity;
    }

    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        this.parent = parent;
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout
                .view_game_home_all_item, parent, false);
        return new HomeViewHolder(itemView);
    }

    /**
     * Every view, including the status badge's visibility, is set on each call. A recycled holder
     * would otherwise keep text or a badge from the creature it showed before.
     */
    @Override public void onBindViewHolder(RecyclerView.ViewHolder v, int position) {
        final Creature creature = items.get(position);
        HomeViewHolder creatureViewHolder = (HomeViewHolder) v;
        // The layer drawable uses the whole parent-id list and the row background uses only its
        // first entry. getAppearance() must therefore be non-empty, or get(0) throws
        // IndexOutOfBoundsException.
        creatureViewHolder.image.setBackgroundDrawable(DrawableFactory.buildLayerDrawable(creature
                .getAppearance()));
        creatureViewHolder.row.setBackgroundDrawable(DrawableFactory.getShapeBackground
                (creature.getAppearance().get(0)));

        creatureViewHolder.idView.setText("#" + creature.getId());
        // The line reads as the generation number, the generation string, a bullet, then the
        // weight followed by " ERG". For example, generation 2 and weight 10 give "2 <generation>
        // • 10 ERG".
        creatureViewHolder.text1.setText(creature.getGeneration() + " " + OtcApplication.getInstance()
                .getResources().getString(R.string.generation) + " • " +
                creature.getWeight() + " ERG");
        // Builds "<label> <label>：<today's feed>/5 <feed count>/8", where /5 and /8 are fixed
        // text. The amount is cut to six decimals with ROUND_FLOOR, so 1.23456789 becomes
        // 1.234567. toPlainString keeps it out of exponent form before formatAmount.
        creatureViewHolder.text2.setText(OtcApplication.getInstance().getResources().getString(R
                .string.progressInScienceUniting) + " " + OtcApplication.getInstance().getResources()
                .getString(R.string.feedFoxDan) + "：" + Formatter.formatAmount(creature
                .getFeedToday()
                .setScale(6, BigDecimal.ROUND_FLOOR).toPlainString()) + "/5 " + creature
                .getFeedDanToday() + "/8");
        // The same six-decimal floor is applied here, so 0.0000009 is shown as 0.000000 before
        // formatAmount, followed by " OSC".
        creatureViewHolder.text3.setText(OtcApplication.getInstance().getResources().getString(R
                .string.lastTreasure) + "：" + Formatter.formatAmount(creature.getPreDigQty()
                .setScale(6, BigDecimal.ROUND_FLOOR).toPlainString()) + " OSC");
        // getNextMateTime() is treated as seconds and turned into milliseconds. The 1000L keeps the product
        // in long arithmetic, so 1,600,000,000 s becomes 1,600,000,000,000 ms without int
        // overflow.
        long millis = creature.getNextMateTime() * 1000L;
        // Once the moment has passed, the readGo string replaces the time; otherwise the future
        // time is formatted. The test is strict, so a value equal to the current time still takes
        // the formatted branch.
        if (System.currentTimeMillis() > millis) {
            creatureViewHolder.text4.setText(OtcApplication.getInstance().getResources().getString
                    (R.string.foxBorn) + "：" + OtcApplication.getInstance().getResources()
                    .getString(R.string.readGo));
        } else {
            creatureViewHolder.text4.setText(OtcApplication.getInstance().getResources().getString
                    (R.string.foxBorn) + "：" + Formatter.formatTime(millis));
        }
        // Only SELLING and MATING show the badge. Every other status hides it with INVISIBLE,
        // which keeps the badge's layout space, so the row does not shift.
        if (creature.getStatus() == PetStatus.SELLING || creature.getStatus() == PetStatus.MATING) {
            creatureViewHolder.statusView.setVisibility(View.VISIBLE);
            if (creature.getStatus() == PetStatus.SELLING) {
                creatureViewHolder.statusView.setText("出售");
            } else {
                // A MATING creature's label depends on price. intValue() compares only the integer
                // part, so any price whose integer part is 0 takes the first label.
                if (creature.getPrice().intValue() == 0) {
                    creatureViewHolder.statusView.setText("购买造狐权");
                } else {
                    creatureViewHolder.statusView.setText("出售造狐权");
                }
            }
        } else {
            creatureViewHolder.statusView.setVisibility(View.INVISIBLE);
        }
        // The "\\" in the source is a single backslash. A mate count of 3 with grow 1, mate 2 and
        // dig 4 gives "3<times text>", then a new line, then "1\2\4".
        creatureViewHolder.infoView.setText(creature.getMateCount() + OtcApplication.getInstance()
                .getResources().getString(R.string.times) + "\n" + creature.getGrow() + "\\"
                + creature.getMate() + "\\" + creature.getDig());
        // Only the inner linear row is clickable. The listener captures the final creature for
        // this bind, so the request always uses the id of the creature currently shown.
        creatureViewHolder.linearRow.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // The loading indicator is shown before the request, and each callback hides it
                // first, so neither outcome leaves it on screen.
                activity.showLoading(activity);
                FoxApi api = new FoxApi();
                api.loadFoxDetail(new RestrictionCallback() {
                    // On error the description is shown to the user and no screen is opened.
                    @Override public void onError(final String desc) {
                        activity.hideLoading();
                        activity.show(desc);
                    }

                    @Override public void onResult(JSONObject result) {
                        activity.hideLoading();
                        Bundle bundle = new Bundle();
                        // The whole response is passed on as a single JSON string under the
                        // "json_data" key.
                        bundle.putString("json_data", result.toString());
                        Navigator.open(activity, FoxHomeDetailActivity.class, bundle);
                    }
                }, creature.getId());
            }
        });
    }

    @Override public int getItemCount() {
        return items.size();
    }

    /**
     * This always returns 0, so one layout serves every row.
     */
    @Override public int getItemViewType(int position) {
        return 0;
    }

    /**
     * Replaces the list and rebinds everything. A null argument is ignored and leaves the current
     * rows in place.
     */
    public void setData(ArrayList<Creature> array) {
        if (array != null) {
            items.clear();
            items.addAll(array);
            notifyDataSetChanged();
        }
    }

    /**
     * Appends to the end without checking for duplicates. A null argument is ignored.
     */
    public void addData(List<Creature> array) {
        if (array != null) {
            items.addAll(array);
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the live list rather than a copy, so direct changes stay off screen until the
     * adapter is notified.
     */
    public List<Creature> getData() {
        return items;
    }

    /**
     * view holder
     */
    public class HomeViewHolder extends ItemViewHolder {
        public TextView idView;
        public TextView infoView;
        public ImageView image;
        public RelativeLayout row;
        public LinearLayout linearRow;
        public TextView statusView;
        public TextView text1;
        public TextView text2;
        public TextView text3;
        public TextView text4;

        /**
         * All child views are looked up once here so that binding does not search the tree again.
         */
        public HomeViewHolder(View v) {
            super(v);
            this.image = (ImageView) v.findViewById(R.id.imageView);
            this.row = (RelativeLayout) v.findViewById(R.id.rlView);
            this.linearRow = (LinearLayout) v.findViewById(R.id.llView);
            this.text1 = (TextView) v.findViewById(R.id.tv1);
            this.text2 = (TextView) v.findViewById(R.id.tv2);
            this.text3 = (TextView) v.findViewById(R.id.tv3);
            this.text4 = (TextView) v.findViewById(R.id.tv4);
            this.infoView = (TextView) v.findViewById(R.id.tvInfo);
            this.idView = (TextView) v.findViewById(R.id.tvId);
            this.statusView = (TextView) v.findViewById(R.id.tvStatus);
        }
    }
}
