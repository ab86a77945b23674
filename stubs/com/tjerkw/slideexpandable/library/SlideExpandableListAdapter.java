// Stand-in for com.tjerkw.slideexpandable.library.SlideExpandableListAdapter (no Maven copy): rows that open an area on a tap.
package com.tjerkw.slideexpandable.library;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ListAdapter;

/**
 * Wraps a ListAdapter: a tap on the row's toggle view opens or closes its expandable view (GONE
 * when closed) with a slide; one row is open at a time, kept by position across recycled rows.
 */
public class SlideExpandableListAdapter implements ListAdapter {

	private final ListAdapter wrapped;
	private final int toggleId;
	private final int expandableId;
	private int openPosition = -1;

	public SlideExpandableListAdapter(ListAdapter wrapped, int toggleButtonId, int expandableViewId) {
		this.wrapped = wrapped;
		this.toggleId = toggleButtonId;
		this.expandableId = expandableViewId;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		View row = wrapped.getView(position, convertView, parent);
		final View expandable = row.findViewById(expandableId);
		expandable.setVisibility(position == openPosition ? View.VISIBLE : View.GONE);
		row.findViewById(toggleId).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean open = openPosition != position;
				if (open && openPosition >= 0) {
					for (int i = 0; i < parent.getChildCount(); i++) {
						View other = parent.getChildAt(i).findViewById(expandableId);
						if (other != null && other != expandable)
							other.setVisibility(View.GONE);
					}
				}
				openPosition = open ? position : -1;
				expandable.setVisibility(open ? View.VISIBLE : View.GONE);
				if (open) {
					Animation slide = new ScaleAnimation(1f, 1f, 0f, 1f);
					slide.setDuration(200);
					expandable.startAnimation(slide);
				}
			}
		});
		return row;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		wrapped.registerDataSetObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		wrapped.unregisterDataSetObserver(observer);
	}

	@Override
	public int getCount() {
		return wrapped.getCount();
	}

	@Override
	public Object getItem(int position) {
		return wrapped.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return wrapped.getItemId(position);
	}

	@Override
	public boolean hasStableIds() {
		return wrapped.hasStableIds();
	}

	@Override
	public int getItemViewType(int position) {
		return wrapped.getItemViewType(position);
	}

	@Override
	public int getViewTypeCount() {
		return wrapped.getViewTypeCount();
	}

	@Override
	public boolean isEmpty() {
		return wrapped.isEmpty();
	}

	@Override
	public boolean areAllItemsEnabled() {
		return wrapped.areAllItemsEnabled();
	}

	@Override
	public boolean isEnabled(int position) {
		return wrapped.isEnabled(position);
	}
}
