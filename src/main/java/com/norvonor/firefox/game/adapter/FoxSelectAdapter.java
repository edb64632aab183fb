/*
 * Shows a list of Creature objects as selectable rows, each drawing a layered image from the
 * creature's appearance values, its id, its generation and the time of its next mate. Clicking a
 * row hands that creature to the ChainValueCallback given at construction. The rows come from a
 * list the adapter owns. replaceFoxes and addFoxes change that list, and each then redraws every
 * row with notifyDataSetChanged. getFoxes returns that same list, so a change made through it
 * shows only after the adapter is notified.
 */
package com.norvonor.firefox.game.adapter;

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
import com.norvonor.firefox.api2.ChainValueCallback;
import com.norvonor.firefox.game.drawable.DrawableFactory;
import com.norvonor.firefox.game.model.Creature;
import com.norvonor.firefox.trade.ItemViewHolder;
import com.norvonor.firefox.util.Formatter;

import java.util.ArrayList;
import java.util.List;

public class FoxSelectAdapter extends RecyclerView.Adapter {

    final String tag = FoxSelectAdapter.class.getName();
    /**
     * The adapter's own backing list. Bind positions index into it, and getItemCount reports its
     * size.
     */
    private List<Creature> foxes = new ArrayList<Creature>();
    /**
     * Row clicks check this for null, so a null callback makes clicks do nothing.
     */
    private ChainValueCallback listener;
    /**
     * Holds the parent from the most recent onCreateViewHolder call and is overwritten each time a
     * holder is created.
     */
    ViewGroup parent;

    private FoxSelectAdapter() {
    }

    public FoxSelectAdapter(ChainValueCallback listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        this.parent = parent;
        // Inflated with attachToRoot false because RecyclerView attaches item views itself, while
        // passing parent still lets the layout's own params apply.
        View view = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.view_game_select_fox_item, parent, false);

        return new FoxSelectHolder(view);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Final so the click listener made below can capture it. A new listener is set on every
        // bind, so a recycled holder always clicks through to the creature it now shows.
        final Creature fox = foxes.get(position);
        FoxSelectHolder vh = (FoxSelectHolder) holder;
        // 利用FFD的属性参数生成FFD图像
        vh.iconView.setBackgroundDrawable(DrawableFactory.buildLayerDrawable(fox.getAppearance()));
        // The row background comes from the first appearance entry alone, while the icon above
        // uses the whole set.
        vh.rowLayout.setBackgroundDrawable(DrawableFactory.getShapeBackground(fox.getAppearance().get(0)));
        // The ID label uses getId(), and the generation label uses getGeneration().
        vh.idText.setText("ID：#" + fox.getId());
        vh.generationText.setText(OtcApplication.getInstance().getResources().getString(R.string.generation)+"："+fox.getGeneration()+" "+OtcApplication.getInstance().getResources().getString(R.string.generation));
        // getNextMateTime() is read as seconds and scaled to milliseconds, so 60 becomes 60000. Once the
        // current time passes that moment the ready text is shown; before then the time itself is
        // shown.
        long bornAt = fox.getNextMateTime() * 1000L;
        if(System.currentTimeMillis()>bornAt){
            vh.bornText.setText(OtcApplication.getInstance().getResources().getString(R.string.foxBorn)+":"+OtcApplication.getInstance().getResources().getString(R.string.readGo));
        }else{
            vh.bornText.setText(OtcApplication.getInstance().getResources().getString(R.string.foxBorn)+":"+ Formatter.formatTime(bornAt));
        }
        vh.clickLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener!=null){
                    listener.onValue(fox);
                }
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        // A single view type, so every row shares one layout and holder class.
        return 0;
    }

    @Override
    public int getItemCount() {
        return foxes.size();
    }

    public void replaceFoxes(ArrayList<Creature> tagList) {
        // A null list leaves the current rows untouched, while an empty list clears them all.
        if (tagList == null) return;
        foxes.clear();
        foxes.addAll(tagList);
        notifyDataSetChanged();
    }

    public void addFoxes(List<Creature> tagList) {
        // Appends after the existing rows without checking for duplicates, so adding the same
        // creature twice shows it twice.
        if (tagList == null) return;
        foxes.addAll(tagList);
        notifyDataSetChanged();
    }

    public List<Creature> getFoxes() {
        return foxes;
    }

    /**
     * Looks up each row's views once when the holder is created, so binding only has to set
     * content.
     */
    public class FoxSelectHolder extends ItemViewHolder {

        // FOX ICON视图
        public ImageView iconView;

        public RelativeLayout rowLayout;
        public LinearLayout clickLayout;
        // FOX ID
        public TextView idText;
        // FOX 世代
        public TextView generationText;
        // FOX 出生时间
        public TextView bornText;


        public FoxSelectHolder(View itemView) {
            super(itemView);

            iconView = (ImageView) itemView.findViewById(R.id.imageView);
            rowLayout = (RelativeLayout) itemView.findViewById(R.id.rlView);
            clickLayout = (LinearLayout) itemView.findViewById(R.id.llView);
            idText = (TextView) itemView.findViewById(R.id.tv1);
            generationText = (TextView) itemView.findViewById(R.id.tv2);
            bornText = (TextView) itemView.findViewById(R.id.tv3);
        }
    }
}
