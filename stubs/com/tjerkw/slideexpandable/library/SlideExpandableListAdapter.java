// Stand-in for com.tjerkw.slideexpandable.library.SlideExpandableListAdapter (Android-SlideExpandableListView, served by no registry here): a row's toggle view shows or hides its expandable view, one row open at a time.
package com.tjerkw.slideexpandable.library;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

public class SlideExpandableListAdapter extends BaseAdapter {

	private final ListAdapter wrapped;
	private final int toggleButtonId;
	private final int expandableViewId;
	private int openPosition = -1;

	public SlideExpandableListAdapter(ListAdapter wrapped, int toggleButtonId, int expandableViewId) {
		this.wrapped = wrapped;
		this.toggleButtonId = toggleButtonId;
		this.expandableViewId = expandableViewId;
		wrapped.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				notifyDataSetInvalidated();
			}
		});
	}

	public int getCount() {
		return wrapped.getCount();
	}

	public Object getItem(int position) {
		return wrapped.getItem(position);
	}

	public long getItemId(int position) {
		return wrapped.getItemId(position);
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = wrapped.getView(position, convertView, parent);
		// Visibility flips at once in this stub, while the library slides the expandable view open
		// and shut with an animation.
		view.findViewById(expandableViewId).setVisibility(position == openPosition ? View.VISIBLE : View.GONE);
		view.findViewById(toggleButtonId).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				openPosition = openPosition == position ? -1 : position;
				notifyDataSetChanged();
			}
		});
		return view;
	}
}
