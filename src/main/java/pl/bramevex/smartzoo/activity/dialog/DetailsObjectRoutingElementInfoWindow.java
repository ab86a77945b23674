/*
 * Map bubble used when the user picks a route endpoint: it lists MultimediaDetailsObject items
 * and, when position 1 is tapped, hands a destination back to the host ZooMapActivity. setData
 * supplies the items before onOpen builds a fresh adapter, sizes the list and installs the click
 * handler. poi_id decides what is returned: the item's GeoPoint when it is 0, otherwise the id
 * together with the item's name.
 */
package pl.bramevex.smartzoo.activity.dialog;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.OverlayItem;

import pl.bramevex.smartzoo.R;
import pl.bramevex.smartzoo.activity.ZooMapActivity;
import pl.bramevex.smartzoo.common.InfoWindowUtils;
import pl.bramevex.smartzoo.dataadapter.DetailsObjectRoutingElementArrayAdapter;
import pl.bramevex.smartzoo.model.object.MultimediaDetailsObject;

/**
 * InfoWindow dla punktu docelowego
 * Skrawek InfoWindow to element graficzny ktory zawiera informacje na temat punktu mapy.
 * 
 */
public class DetailsObjectRoutingElementInfoWindow extends InfoWindow {

	static int mTitleId = 0;
	static int mDescriptionId = 0;
	static int mSubDescriptionId = 0;
	static int mImageId = 0;
	static int mListId = 0;
	private List<MultimediaDetailsObject> objects;
	private DetailsObjectRoutingElementArrayAdapter adapter;
	private Activity activity;
	/**
	 * 0 means no point of interest is set; any other value makes position 1 return this id instead
	 * of a location.
	 */
	private int poi_id =0;

	public DetailsObjectRoutingElementInfoWindow(Activity activity, int layoutResId, MapView mapView) {
		super(layoutResId, mapView);
		this.activity = activity;

		// Consumes every touch on the bubble so it does not reach the map, and closes the bubble
		// when the finger lifts.
		mView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent e) {
				if (e.getAction() == MotionEvent.ACTION_UP) {
					close();
				}
				return true;
			}
		});
	}

	public void setData(List<MultimediaDetailsObject> objects) {
		this.objects = objects;
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}

	public void setData(MultimediaDetailsObject object) {
		objects = new ArrayList<MultimediaDetailsObject>();
		objects.add(object);
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onOpen(OverlayItem item) {
		String title = item.getTitle();
		ArrayList<String> list_converted = new ArrayList<String>();
		for (int i = 0; i < objects.size(); i++)
			list_converted.add(objects.get(i).getName());
		ListView lv = (ListView) mView.findViewById(R.id.poi_actions_list_view);

		adapter = new DetailsObjectRoutingElementArrayAdapter(activity, objects);
		// The list width is 105% of the widest row, e.g. 300 px becomes 315 px.
		lv.getLayoutParams().width = (int) (1.05 * InfoWindowUtils.getWidestView(activity, adapter));
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only position 1 does anything; all other rows are ignored.
				switch (position) {
				
				case 1:
					// Uses the item at position 0 whatever row was tapped; with poi_id 0 its
					// location is returned, otherwise poi_id and its name.
					MultimediaDetailsObject object2 = (MultimediaDetailsObject) parent.getItemAtPosition(0);
					if(poi_id==0)
						((ZooMapActivity)activity).finishActivityAndReturnGeoPoint(object2.getLocation());
					else
						((ZooMapActivity)activity).finishActivityAndReturnGeoPoint(poi_id, object2.getName());
					break;
					
				default:
					break;
				}
			}
		});
	}

	@Override
	public void onClose() {
	}

	public int getPoi_id() {
		return poi_id;
	}

	public void setPoi_id(int poi_id) {
		this.poi_id = poi_id;
	}
 
}
