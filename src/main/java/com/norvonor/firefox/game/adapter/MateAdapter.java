/*
 * Lists candidate Creature partners, as rows of view_game_mate_item, inside a TipFireFoxsDialog
 * shown over a FoxDetailActivity. The constructor fixes foxId, the dialog and the breeding mode
 * for the adapter's whole life. Each bind draws the creature, its id, its generation and its
 * next-mate time. A tap dismisses the dialog, shows loading and sends one FoxApi request, chosen
 * by breeding, that pairs foxId with the tapped creature's id. On success both paths finish the
 * activity; on error the message is shown and the activity stays open.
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
import com.norvonor.firefox.game.FoxDetailActivity;
import com.norvonor.firefox.game.drawable.DrawableFactory;
import com.norvonor.firefox.game.model.Creature;
import com.norvonor.firefox.game.view.MetaBuyActivity;
import com.norvonor.firefox.trade.ItemViewHolder;
import com.norvonor.firefox.util.Formatter;
import com.norvonor.firefox.util.Navigator;
import com.norvonor.firefox.view.TipFireFoxsDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MateAdapter extends RecyclerView.Adapter {
    final String tag = MateAdapter.class.getName();
    private List<Creature> items = new ArrayList<>();
    private FoxDetailActivity activity;
    ViewGroup parent;
    /**
     * The creature the chosen partner is paired with. It is sent as the first argument of both
     * requests.
     */
    private int foxId;
    /**
     * Dismissed on every row click before the request starts, so the list closes even if the
     * request later fails.
     */
    TipFireFoxsDialog dialog;
    /**
     * Defaults to true, but the public constructor always overwrites it with the caller's value.
     */
    boolean breeding = true;

    private MateAdapter() {
    }

    /**
     * breeding decides what a click sends: true calls balanceMate and false calls mateWithFox.
     * Both requests get foxId and the chosen creature's id.
     */
    public MateAdapter(FoxDetailActivity activity, int foxId, TipFireFoxsDialog dialog, boolean
            breeding) {
        this.activity = activity;
        this.foxId = foxId;
        this.dialog = dialog;
        this.breeding = breeding;
    }

    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        this.parent = parent;
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout
                .view_game_mate_item, parent, false);
        return new MateViewHolder(itemView);
    }

    @Override public void onBindViewHolder(RecyclerView.ViewHolder v, int position) {
        final Creature creature = items.get(position);
        MateViewHolder creatureViewHolder = (MateViewHolder) v;

        creatureViewHolder.image.setBackgroundDrawable(DrawableFactory.buildLayerDrawable(creature
                .getAppearance()));
        // getAppearance() must be non-empty, because the background reads its first entry with
        // get(0).
        creatureViewHolder.row.setBackgroundDrawable(DrawableFactory.getShapeBackground
                (creature.getAppearance().get(0)));

        // Every text view is set on each bind, so a recycled holder shows only the current
        // creature's values.
        creatureViewHolder.text1.setText("ID：#" + creature.getId());
        creatureViewHolder.text2.setText(OtcApplication.getInstance().getResources().getString(R
                .string.generation) + "：" + creature.getGeneration() + " " + OtcApplication
                .getInstance().getResources() .getString(R.string.generation));
        // getNextMateTime() is treated as seconds and converted with long arithmetic. A time already in the
        // past shows the readGo text instead of a formatted time.
        long millis = creature.getNextMateTime() * 1000L;
        if (System.currentTimeMillis() > millis) {
            creatureViewHolder.text3.setText(OtcApplication.getInstance().getResources().getString
                    (R.string.foxBorn) + ":" + OtcApplication.getInstance().getResources()
                        .getString(R.string.readGo));
        } else {
            creatureViewHolder.text3.setText(OtcApplication.getInstance().getResources().getString
                    (R.string.foxBorn) + ":" + Formatter.formatTime(millis));
        }

        // The listener captures the final creature for this bind, so the request uses the id of
        // the row actually tapped.
        creatureViewHolder.linearRow.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Steps run in a fixed order: the dialog closes, then loading is shown, then
                // exactly one request is sent.
                final FoxApi api = new FoxApi();
                dialog.dismiss();
                activity.showLoading(activity);
                if (breeding) {
                    api.balanceMate(new RestrictionCallback() {
                        // On error the message is shown and loading is hidden, but the activity
                        // stays open. The dialog, however, is already dismissed.
                        @Override public void onError(final String desc) {
                            activity.show(desc);
                            activity.hideLoading();
                        }

                        @Override public void onResult(JSONObject result) {
                            // On success a fixed success text is shown, loading is hidden and the
                            // detail activity is finished.
                            activity.show("造狐成功");
                            activity.hideLoading();
                            activity.finish();
                        }
                    }, "" + foxId, "" + creature.getId());
                } else {
                    api.mateWithFox(new RestrictionCallback() {
                        @Override public void onError(final String desc) {
                            activity.show(desc);
                            activity.hideLoading();
                        }

                        // On success the response string is passed under "request_code_param" to
                        // MetaBuyActivity. The current activity is then finished, so the new
                        // screen replaces it.
                        @Override public void onResult(JSONObject result) {
                            activity.hideLoading();
                            Bundle bundle = new Bundle();
                            bundle.putString("request_code_param", result.toString());
                            Navigator.open(activity, MetaBuyActivity.class, bundle);
                            activity.finish();
                        }
                    }, "" + foxId, "" + creature.getId());
                }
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
     * Replaces the candidate list and rebinds everything. A null argument is ignored.
     */
    public void setData(ArrayList<Creature> array) {
        if (array != null) {
            items.clear();
            items.addAll(array);
            notifyDataSetChanged();
        }
    }

    /**
     * Appends candidates, keeping any duplicates. A null argument is ignored.
     */
    public void addData(List<Creature> array) {
        if (array != null) {
            items.addAll(array);
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the adapter's own list. Changes made through it need a notify call before they
     * appear.
     */
    public List<Creature> getData() {
        return items;
    }

    /**
     * view holder
     */
    public class MateViewHolder extends ItemViewHolder {
        public ImageView image;
        public RelativeLayout row;
        public LinearLayout linearRow;
        public TextView text1;
        public TextView text2;
        public TextView text3;

        /**
         * Each child view is found once here so that binding reuses the references.
         */
        public MateViewHolder(View v) {
            super(v);
            this.image = (ImageView) v.findViewById(R.id.imageView);
            this.row = (RelativeLayout) v.findViewById(R.id.rlView);
            this.linearRow = (LinearLayout) v.findViewById(R.id.llView);
            this.text1 = (TextView) v.findViewById(R.id.tv1);
            this.text2 = (TextView) v.findViewById(R.id.tv2);
            this.text3 = (TextView) v.findViewById(R.id.tv3);
        }
    }
}
