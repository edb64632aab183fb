/*
 * A TextView that works as a spinner. It keeps a list of items and the selected index, and shows
 * the selected item's text. A tap opens an AlertDialog listing the items' String.valueOf labels.
 * Picking an entry updates the selection, then notifies every click listener and the single
 * selected listener, each with the position as both position and id. setSelectedIndex alone
 * changes the text without notifying anyone.
 */
package com.norvonor.firefox.view.nicespinner;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** A text that shows the selected item and opens the list of items on a tap. */
public class NiceSpinner extends TextView {

	/**
	 * Holds its own copy of the attached elements, so later changes to the caller's list show only
	 * after attachDataSource is called again.
	 */
	private final List<Object> items = new ArrayList<>();
	private final List<AdapterView.OnItemClickListener> clickListeners = new ArrayList<>();
	private AdapterView.OnItemSelectedListener selectedListener;
	/**
	 * Kept across new data when still in range; stays 0 for an empty list.
	 */
	private int selectedIndex;

	public NiceSpinner(Context context) {
		this(context, null);
	}

	public NiceSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showList();
			}
		});
	}

	public <T> void attachDataSource(List<T> dataset) {
		items.clear();
		items.addAll(dataset);
		if (items.isEmpty()) {
			selectedIndex = 0;
			setText("");
			return;
		}
		// Keeps the previous selection when the new list is long enough, else falls back to the
		// first item; e.g. index 4 with a new list of 3 becomes 0.
		setSelectedIndex(selectedIndex < items.size() ? selectedIndex : 0);
	}

	public <T> void setItems(List<T> dataset) {
		attachDataSource(dataset);
	}

	public void setSelectedIndex(int position) {
		// Out-of-range positions, including -1, are ignored and leave both the index and the text
		// unchanged.
		if (position >= 0 && position < items.size()) {
			selectedIndex = position;
			setText(String.valueOf(items.get(position)));
		}
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	public void addOnItemClickListener(AdapterView.OnItemClickListener listener) {
		clickListeners.add(listener);
	}

	/**
	 * Replaces every listener added before, whereas addOnItemClickListener appends.
	 */
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		clickListeners.clear();
		clickListeners.add(listener);
	}

	public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
		selectedListener = listener;
	}

	private void showList() {
		CharSequence[] labels = new CharSequence[items.size()];
		for (int i = 0; i < labels.length; i++) {
			labels[i] = String.valueOf(items.get(i));
		}
		new AlertDialog.Builder(getContext()).setItems(labels, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The selection is set before the listeners run, so getSelectedIndex inside them
				// already returns the picked position.
				setSelectedIndex(which);
				for (AdapterView.OnItemClickListener listener : clickListeners) {
					// The parent AdapterView argument is null; listeners must rely on the
					// position, id or view argument.
					listener.onItemClick(null, NiceSpinner.this, which, which);
				}
				if (selectedListener != null) {
					selectedListener.onItemSelected(null, NiceSpinner.this, which, which);
				}
			}
		}).show();
	}
}
