/*
 * Shows Batch objects as rows of view_game_trade_lucky_draws_item in a GameActivity's
 * RecyclerView. setData and addData fill the items list and force a full rebind. onBindViewHolder
 * draws the layered image and shaped background and fills the id, three birth-stat lines and a
 * formatted creation time. It puts the generation in the status badge and hides the info view.
 * Tapping a row loads the detail for that id through FoxApi and opens FoxHomeDetailActivity with
 * the response under "json_data", with the loading indicator wrapped around the request.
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
import com.norvonor.firefox.game.model.Batch;
import com.norvonor.firefox.trade.ItemViewHolder;
import com.norvonor.firefox.util.Formatter;
import com.norvonor.firefox.util.Navigator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class LuckyDrawAdapter extends RecyclerView.Adapter {
    final String tag = LuckyDrawAdapter.class.getName();
    private List<Batch> items = new ArrayList<>();
    private GameActivity activity;
    ViewGroup parent;

    private LuckyDrawAdapter() {
    }

    public LuckyDrawAdapter(GameActivity activity) {
        this.activity = activity;
    }

    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        this.parent = parent;
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout
                .view_game_trade_lucky_draws_item, parent, false);
        return new LuckyDrawViewHolder(itemView);
    }

    @Override public void onBindViewHolder(RecyclerView.ViewHolder v, int position) {
        // The local is named creature but holds a Batch; all values below come from the Batch
        // getters.
        final Batch creature = items.get(position);
        LuckyDrawViewHolder creatureViewHolder = (LuckyDrawViewHolder) v;
        // getAppearance() must be non-empty, because the row background reads its first entry with
        // get(0).
        creatureViewHolder.image.setBackgroundDrawable(DrawableFactory.buildLayerDrawable(creature
                .getAppearance()));
        creatureViewHolder.row.setBackgroundDrawable(DrawableFactory.getShapeBackground
                (creature.getAppearance().get(0)));

        creatureViewHolder.idView.setText("#" + creature.getId());
        // Three fixed labels are each followed directly by the matching value from getBirthGrow,
        // getBirthMate and getBirthDig.
        creatureViewHolder.text1.setText("修炼：" + creature.getBirthGrow());
        creatureViewHolder.text2.setText("造狐：" + creature.getBirthMate());
        creatureViewHolder.text3.setText("寻宝：" + creature.getBirthDig());
        // getCreated() is read as seconds and converted to milliseconds in long arithmetic. There is
        // no past-time check here, so the value is always formatted.
        long millis = creature.getCreated() * 1000L;
        creatureViewHolder.text4.setText("抽奖时间：" + Formatter.formatTime((millis)));
        // The badge is made visible on every bind because it always carries the generation here.
        // Unlike the status-driven badge, it has no hidden case.
        creatureViewHolder.statusView.setVisibility(View.VISIBLE);
        creatureViewHolder.statusView.setText(creature.getGeneration() + " " + OtcApplication.getInstance()
                .getResources().getString(R.string.generation));
        // GONE removes infoView from the layout entirely, so the row gives its space to the other
        // views. INVISIBLE would keep that space.
        creatureViewHolder.infoView.setVisibility(View.GONE);

        // The listener captures the final Batch for this bind, so a recycled row requests the id
        // it currently shows.
        creatureViewHolder.linearRow.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // The indicator is shown first and hidden at the start of both callbacks, so it
                // never stays on after the request ends.
                activity.showLoading(activity);
                FoxApi api = new FoxApi();
                api.loadFoxDetail(new RestrictionCallback() {
                    // On error the description is shown and the user stays on the current screen.
                    @Override public void onError(final String desc) {
                        activity.hideLoading();
                        activity.show(desc);
                    }

                    @Override public void onResult(JSONObject result) {
                        activity.hideLoading();
                        Bundle bundle = new Bundle();
                        // The full response is handed over as one string under the "json_data"
                        // key.
                        bundle.putString("json_data", result.toString());
                        Navigator.open(activity, FoxHomeDetailActivity.class, bundle);
                    }
                }, Integer.valueOf(creature.getId()));
            }
        });
    }

    @Override public int getItemCount() {
        return items.size();
    }

    /**
     * This always returns 0, so all rows use the single layout inflated in onCreateViewHolder.
     */
    @Override public int getItemViewType(int position) {
        return 0;
    }

    /**
     * Replaces the contents and rebinds every row. A null argument is ignored.
     */
    public void setData(ArrayList<Batch> array) {
        if (array != null) {
            items.clear();
            items.addAll(array);
            notifyDataSetChanged();
        }
    }

    /**
     * Appends to the existing rows, keeping any duplicates. A null argument is ignored.
     */
    public void addData(List<Batch> array) {
        if (array != null) {
            items.addAll(array);
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the adapter's own list. Edits made through it need a notify call before they are
     * shown.
     */
    public List<Batch> getData() {
        return items;
    }

    /**
     * view holder
     */
    public class LuckyDrawViewHolder extends ItemViewHolder {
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
         * Finds each child view once so that every later bind reuses the same references.
         */
        public LuckyDrawViewHolder(View v) {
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
