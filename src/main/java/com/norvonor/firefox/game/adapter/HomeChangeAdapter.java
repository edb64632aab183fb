/*
 * Shows the player's creatures as cards and lets the user pick some of them, reporting each change
 * to a DanFragment. A tap on a card's image fetches that creature's details through FoxApi and
 * opens FoxHomeDetailActivity with the JSON. A tap on the rest of the card toggles the creature's
 * entry in selectedFoxes, with a rate limit from lastClickTime and a size cap, and then calls
 * listener.showSelectedDans with the map. onBindViewHolder draws the image and background from the
 * creature's appearance list, fills the stats text, and restores the check mark from
 * selectedFoxes. selectedFoxes is public and survives setData, which does not clear it.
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
import com.norvonor.firefox.game.fragment.DanFragment;
import com.norvonor.firefox.game.model.Creature;
import com.norvonor.firefox.trade.ItemViewHolder;
import com.norvonor.firefox.util.Formatter;
import com.norvonor.firefox.util.Navigator;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class HomeChangeAdapter extends RecyclerView.Adapter {
    final String TAG = HomeChangeAdapter.class.getName();
    private GameActivity activity;
    /**
     * Backing list filled in place, and getData returns this same list.
     */
    private List<Creature> items = new ArrayList<Creature>();
    /**
     * Told about every accepted select or unselect, never about a rejected one.
     */
    private DanFragment listener;
    /**
     * Keyed by getId(), so one creature is selected at most once. Rows are recycled, so the
     * check mark is always redrawn from this map and never kept in the view.
     */
    public HashMap<Integer, Creature> selectedFoxes = new HashMap<>();
    ViewGroup parent;
    /**
     * Shared by every row and set at construction time. Taps on all rows are ignored for one
     * second after the adapter is built and for one second after any handled tap.
     */
    long lastClickTime = System.currentTimeMillis();

    /**
     * Hidden so the adapter always has an activity and a listener.
     */
    private HomeChangeAdapter() {
    }

    public HomeChangeAdapter(GameActivity activity, DanFragment listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        parent = viewGroup;
        View view = LayoutInflater
                .from(viewGroup.getContext())
                .inflate(R.layout.view_game_home_change_item, viewGroup, false);
        RecyclerView.ViewHolder viewHolder = new HomeChangeViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final Creature creature = items.get(position);
        HomeChangeViewHolder holder = (HomeChangeViewHolder) viewHolder;
        // The image is a layer stack built from the whole appearance list, while the card
        // background uses only its first entry. The list therefore needs at least one entry.
        holder.ivImage.setBackgroundDrawable(DrawableFactory.buildLayerDrawable(creature.getAppearance()));
        holder.rlView.setBackgroundDrawable(DrawableFactory.getShapeBackground(creature.getAppearance().get(0)));
        holder.tvId.setText("#" + creature.getId());
        // Generation 2 and weight 150 give "2 " plus the generation text plus " • 150 ERG".
        holder.tv1.setText(creature.getGeneration() + " " + OtcApplication.getInstance().getResources().getString(R.string.generation) + " • " + creature.getWeight() + " ERG");
        // Today's feed is floored to six decimals, so 1.23456789 becomes 1.234567, and is shown
        // against a fixed 5.
        holder.tv2.setText(OtcApplication.getInstance().getResources().getString(R.string.progressInScienceUniting) + "：" + Formatter.formatNumber(creature.getFeedToday().setScale(6, BigDecimal.ROUND_FLOOR).toPlainString()) + "/5");
        // The last dig quantity is floored to six decimals in the same way and gets an OSC suffix.
        holder.tv3.setText(OtcApplication.getInstance().getResources().getString(R.string.lastTreasure) + "：" + Formatter.formatNumber(creature.getPreDigQty().setScale(6, BigDecimal.ROUND_FLOOR).toPlainString()) + " OSC");
        // getNextMateTime() holds seconds. The long literal keeps the product in long even if the getter
        // returns int, e.g. 1,700,000,000 s becomes 1,700,000,000,000 ms.
        long time = creature.getNextMateTime() * 1000L;
        // Once the current time passes the mate time, the row shows the readGo text instead of a
        // date. A mate time of 0 gives 0 ms, which is always in the past.
        if (System.currentTimeMillis() > time) {
            holder.tv4.setText(OtcApplication.getInstance().getResources().getString(R.string.foxBorn) + "：" + OtcApplication.getInstance().getResources().getString(R.string.readGo));
        } else {
            holder.tv4.setText(OtcApplication.getInstance().getResources().getString(R.string.foxBorn) + "：" + Formatter.formatTime(time));
        }
        // The "\\" in the literal prints one backslash, so grow 3, mate 1 and dig 2 give "3\1\2"
        // on the line under the mate count.
        holder.tvInfo.setText(creature.getMateCount() + OtcApplication.getInstance().getResources().getString(R.string.times) + "\n" + creature.getGrow() + "\\" + creature.getMate() + "\\" + creature.getDig());
        // The image opens the detail screen and is separate from the select toggle on llView.
        holder.ivImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.showLoading(activity);
                // Both callbacks hide loading first. On success the response goes to
                // FoxHomeDetailActivity as text under "json_data".
                new FoxApi().loadFoxDetail(new RestrictionCallback() {
                    @Override
                    public void onError(String error) {
                        activity.hideLoading();
                        activity.show(error);
                    }

                    @Override
                    public void onResult(JSONObject data) {
                        activity.hideLoading();
                        Bundle bundle = new Bundle();
                        bundle.putString("json_data", data.toString());
                        Navigator.startActivity(activity, FoxHomeDetailActivity.class, bundle);
                    }
                }, creature.getId());
            }
        });
        if (selectedFoxes.containsKey(creature.getId())) {
            holder.tvStatus.setBackgroundResource(R.mipmap.check_checked);
        } else {
            holder.tvStatus.setBackgroundResource(R.mipmap.icon_pay_check_n);
        }
        holder.llView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ignore clicks that come within one second of the last handled one
                if (System.currentTimeMillis() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = System.currentTimeMillis();

                // Tapping a selected card always unselects it, even when eight are already picked.
                if (selectedFoxes.containsKey(creature.getId())) {
                    selectedFoxes.remove(creature.getId());
                    holder.tvStatus.setBackgroundResource(R.mipmap.icon_pay_check_n);
                } else {
                    // The map holds at most eight entries. With eight picked, size() is 8 > 7, so
                    // a ninth tap shows foxDanTip and returns without telling the listener.
                    if (selectedFoxes.size() > 7) {
                        activity.show(activity.getResources().getString(R.string.foxDanTip));
                        return;
                    }
                    // The holder's check mark is changed along with the map, so the card updates
                    // without a rebind.
                    selectedFoxes.put(creature.getId(), creature);
                    holder.tvStatus.setBackgroundResource(R.mipmap.check_checked);
                }
                // The listener gets the live map, not a copy.
                listener.showSelectedDans(selectedFoxes);
            }
        });
    }

    /**
     * One view type, so the cast to HomeChangeViewHolder always holds.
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
     * Null is ignored, and an empty list clears every row. Either way selectedFoxes keeps its
     * entries, including ids no longer listed.
     */
    public void setData(ArrayList<Creature> list) {
        if (list != null) {
            items.clear();
            items.addAll(list);
            notifyDataSetChanged();
        }
    }

    /**
     * Appends without removing duplicates and refreshes all rows.
     */
    public void addData(List<Creature> list) {
        if (list != null) {
            items.addAll(list);
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<Creature> getData() {
        return items;
    }

    /**
     * The image and the card are separate click targets: ivImage takes the detail tap and llView
     * takes the select tap.
     */
    public class HomeChangeViewHolder extends ItemViewHolder {
        public ImageView ivImage;
        public RelativeLayout rlView;
        public LinearLayout llView;
        public TextView tv1, tv2, tv3, tv4, tvInfo, tvId, tvStatus;

        public HomeChangeViewHolder(View viewItem) {
            super(viewItem);
            ivImage = (ImageView) viewItem.findViewById(R.id.imageView);
            rlView = (RelativeLayout) viewItem.findViewById(R.id.rlView);
            llView = (LinearLayout) viewItem.findViewById(R.id.llView);
            tv1 = (TextView) viewItem.findViewById(R.id.tv1);
            tv2 = (TextView) viewItem.findViewById(R.id.tv2);
            tv3 = (TextView) viewItem.findViewById(R.id.tv3);
            tv4 = (TextView) viewItem.findViewById(R.id.tv4);
            tvInfo = (TextView) viewItem.findViewById(R.id.tvInfo);
            tvId = (TextView) viewItem.findViewById(R.id.tvId);
            tvStatus = (TextView) viewItem.findViewById(R.id.tvStatus);
        }
    }
}
