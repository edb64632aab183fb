/*
 * Shows one fox item view for each Tag in its list. Clicking any item starts FoxDetailActivity
 * from the UserFoxActivity passed in, and nothing tells it which item was chosen. replaceFoxes and
 * addFoxes change the list, and both ignore null and then redraw every row.
 */
package com.norvonor.firefox.game.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norvonor.firefox.R;
import com.norvonor.firefox.game.FoxDetailActivity;
import com.norvonor.firefox.game.UserFoxActivity;
import com.norvonor.firefox.game.model.Tag;
import com.norvonor.firefox.trade.ItemViewHolder;
import com.norvonor.firefox.util.Navigator;

import java.util.ArrayList;
import java.util.List;

public class UserFoxAdapter extends RecyclerView.Adapter {

    final String tag = UserFoxAdapter.class.getName();
    private List<Tag> foxes = new ArrayList<Tag>();
    /**
     * Serves as the context Navigator starts FoxDetailActivity from when an item is clicked.
     */
    private UserFoxActivity activity;
    ViewGroup parent;

    private UserFoxAdapter() {
    }

    public UserFoxAdapter(UserFoxActivity activity) {
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        this.parent = parent;
        View view = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.view_game_user_fox_item, parent, false);
        UserFoxHolder viewHolder = new UserFoxHolder(view);
        // The listener is set once per inflated view rather than on each bind. This holds up under
        // recycling because the click does not depend on the row's position or data.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Navigator.start(activity,FoxDetailActivity.class);
            }
        });
        return viewHolder;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Log.e("position", "position =" + position);
        UserFoxHolder vh = (UserFoxHolder) holder;
    }

    @Override
    public int getItemViewType(int position) {
        // A single view type, so every item uses the same layout and holder.
        return 0;
    }

    @Override
    public int getItemCount() {
        return foxes.size();
    }

    public void replaceFoxes(ArrayList<Tag> tagList) {
        // A null list leaves the items untouched, while an empty list clears them all.
        if (tagList == null) return;
        foxes.clear();
        foxes.addAll(tagList);
        notifyDataSetChanged();
    }

    public void addFoxes(List<Tag> tagList) {
        // Appends after the existing items without checking for duplicates.
        if (tagList == null) return;
        foxes.addAll(tagList);
        notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own list rather than a copy, so changes made through it need a notify
     * call before they show.
     */
    public List<Tag> getFoxes() {
        return foxes;
    }

    /**
     * Finds the icon and row layout views once per inflated item.
     */
    public class UserFoxHolder extends ItemViewHolder {

        // FOX ICON视图
        public ImageView iconView;

        public RelativeLayout rowLayout;


        public UserFoxHolder(View itemView) {
            super(itemView);

            iconView = (ImageView) itemView.findViewById(R.id.imageView);
            rowLayout = (RelativeLayout) itemView.findViewById(R.id.rlView);
        }
    }
}
