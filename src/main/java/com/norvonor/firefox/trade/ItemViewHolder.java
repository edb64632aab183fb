/*
 * RecyclerView row holder that registers itself as both click and long-click handler of its item
 * view. It forwards each event, with the row's adapter position, to an optional ItemClickListener;
 * when no listener is set, events are dropped.
 */
package com.norvonor.firefox.trade;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.norvonor.firefox.view.ItemClickListener;

public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener { 
	
	private ItemClickListener itemClickListener = null;

	public ItemViewHolder(View itemView) {
		super(itemView);
		itemView.setOnClickListener(this);
		itemView.setOnLongClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (itemClickListener != null) {
			// getAdapterPosition can be RecyclerView.NO_POSITION while the adapter is updating,
			// and the listener receives that value as is.
			itemClickListener.onItemClick(v, getAdapterPosition());
		}
	}

	@Override
	public boolean onLongClick(View v) {
		if (itemClickListener != null) {
			itemClickListener.onItemLongClick(v, getAdapterPosition());
		}
		// Returning true consumes the long press even when no listener is set, so Android does not
		// follow it with a normal click.
		return true;
	}

	public void setItemClickListener(ItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	public ItemClickListener getItemClickListener() {
		return this.itemClickListener;
	}

}
