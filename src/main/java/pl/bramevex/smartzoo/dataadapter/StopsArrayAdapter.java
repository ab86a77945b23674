/*
 * Lists DetailsObject items as rows that show each item's name, inflating stop_list_element for
 * every row.
 */
package pl.bramevex.smartzoo.dataadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import pl.bramevex.smartzoo.R;
import pl.bramevex.smartzoo.model.object.DetailsObject;

public class StopsArrayAdapter extends ArrayAdapter<DetailsObject> {

	private final Context context;
	private final List<DetailsObject> objects;

	public StopsArrayAdapter(Context context, List<DetailsObject> objects) {
		// The layout passed to ArrayAdapter is not what getView returns, because getView inflates
		// its own row layout below.
		super(context, R.layout.stops_list, objects);
		this.context = context;
		this.objects = objects;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call and convertView is not reused.
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.stop_list_element, parent,
				false);
		TextView textView = (TextView) rowView.findViewById(R.id.stop_name);
		ImageView imageView = (ImageView) rowView.findViewById(R.id.stop_icon);
		// Position indexes the adapter's current (possibly filtered) items.
		textView.setText(getItem(position).getName());

		return rowView;
	}
}
