/*
 * A dialog that shows the map legend, built from the map_legend_view layout and titled with
 * map_legend. newInstance fills the static images map from the activity's localized legend labels
 * to their drawable ids. Because that map and the values array are static, every instance shares
 * them, and each call to newInstance overwrites the same five keys.
 */
package pl.bramevex.smartzoo.activity.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockDialogFragment;

import java.util.HashMap;

import pl.bramevex.smartzoo.R;

public class LegendDialogFragment extends SherlockDialogFragment
{
	static HashMap<String, Integer>	images	= new HashMap<String, Integer>();
	static Integer []				values	= { R.string.map_legend_roads, R.string.map_legend_train_line, R.string.map_legend_route };

	public static LegendDialogFragment newInstance(final Activity activity)
	{
		LegendDialogFragment f = new LegendDialogFragment();

		images.put(activity.getResources().getString(R.string.map_legend_roads), R.drawable.legend_roads);
		images.put(activity.getResources().getString(R.string.map_legend_train_line), R.drawable.legend_train_line);
		images.put(activity.getResources().getString(R.string.map_legend_route), R.drawable.legend_routing);
		images.put(activity.getResources().getString(R.string.map_legend_location_arrow), R.drawable.legend_arrow);
		images.put(activity.getResources().getString(R.string.map_legend_location_person), R.drawable.legend_person);

		return f;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// STYLE_NORMAL with theme 0 keeps the default dialog frame and theme.
		setStyle(STYLE_NORMAL, 0);

	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
	{
		// The title is set here because the dialog object already exists when onCreateView runs
		// for a shown dialog.
		getDialog().setTitle(R.string.map_legend);

		return inflater.inflate(R.layout.map_legend_view, container, false);
	}
}
