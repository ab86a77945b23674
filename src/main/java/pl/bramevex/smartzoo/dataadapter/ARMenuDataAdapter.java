/*
 * Supplies rows for an augmented-reality menu list, writing each title from the given array into
 * the ar_sli_tv_item view of the inflated row. Positions found in the disabled list report
 * themselves as not enabled, so the list ignores taps on them.
 */
package pl.bramevex.smartzoo.dataadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import pl.bramevex.smartzoo.R;

/**
 * Data adapter for Array Adapter in augmented reality interface. 
 */
public class ARMenuDataAdapter extends ArrayAdapter<String> {
	private String[] arrayOfTitles;
	private Context mContext;
	private int textViewResourceId;
	private List<Integer> listOfDisabledItems;

	public ARMenuDataAdapter(Context context, int textViewResourceId,
			String[] objects, List<Integer> list) {

		super(context, textViewResourceId, objects);
		mContext = context;
		this.textViewResourceId = textViewResourceId;
		this.arrayOfTitles = objects;
		this.listOfDisabledItems = list;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {

		View mView = v;
		if (mView == null) {
			LayoutInflater vi = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The id passed as textViewResourceId is inflated as the whole row layout, so that
			// layout must contain ar_sli_tv_item.
			mView = vi.inflate(textViewResourceId, null);
		}

		TextView text = (TextView) mView.findViewById(R.id.ar_sli_tv_item);

		// A null title leaves whatever text the row view already had.
		if (arrayOfTitles[position] != null) {

			text.setText(arrayOfTitles[position]);
		}

		return mView;
	}
	
	@Override
	public boolean isEnabled(int position) {
		// The int position is boxed to Integer, so contains matches list entries by value.
		return !listOfDisabledItems.contains(position);
	}

}
