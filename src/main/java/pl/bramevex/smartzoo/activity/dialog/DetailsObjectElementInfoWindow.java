/*
 * Shows a map bubble that lists one or more MultimediaDetailsObject items and runs an action for
 * the tapped row. setData stores the list, and onOpen later wraps it in a fresh
 * DetailsObjectElementArrayAdapter, sizes the ListView to fit its widest row and installs the
 * click handler. Position 1 requests a route from the host ZooMapActivity's current location to
 * the bubble's inherited mLocation. Positions 2 and 3 open AnimalDetails and ZOOPlayer for the
 * item at position 0. A touch on the bubble itself closes it when the finger lifts.
 */
package pl.bramevex.smartzoo.activity.dialog;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockDialogFragment;

import java.util.ArrayList;
import java.util.List;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.OverlayItem;

import pl.bramevex.smartzoo.R;
import pl.bramevex.smartzoo.activity.AnimalDetails;
import pl.bramevex.smartzoo.activity.ZOOPlayer;
import pl.bramevex.smartzoo.activity.ZooMapActivity;
import pl.bramevex.smartzoo.common.InfoWindowUtils;
import pl.bramevex.smartzoo.dataadapter.DetailsObjectElementArrayAdapter;
import pl.bramevex.smartzoo.model.object.DetailsObject;
import pl.bramevex.smartzoo.model.object.MultimediaDetailsObject;
import pl.welrelix.smartzoo.map.RoutingProvider;
import pl.welrelix.smartzoo.map.utils.MapUtils;

/**
 * InfoWindow dla punktu docelowego
 * Skrawek InfoWindow to element graficzny ktory zawiera informacje na temat punktu mapy.
 * 
 */
public class DetailsObjectElementInfoWindow extends InfoWindow {

	static int mTitleId = 0;
	static int mDescriptionId = 0;
	static int mSubDescriptionId = 0;
	static int mImageId = 0;
	static int mListId = 0;
	/**
	 * Items shown by the adapter; onOpen calls objects.size(), so setData must run before the
	 * window opens.
	 */
	private List<MultimediaDetailsObject> objects;
	/**
	 * Created anew in each onOpen and null until the first opening, which is why both setData
	 * overloads check it before notifying.
	 */
	private DetailsObjectElementArrayAdapter adapter;
	private Activity activity;

	public DetailsObjectElementInfoWindow(Activity activity, int layoutResId, MapView mapView) {
		super(layoutResId, mapView);
		this.activity = activity;

		// Returning true consumes every touch on the bubble so it does not reach the map beneath;
		// the window closes only on ACTION_UP, when the finger lifts.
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

		adapter = new DetailsObjectElementArrayAdapter(activity, objects);
		// Makes the list 5% wider than its widest row; for example a widest row of 200 px gives
		// (int)(1.05 × 200) = 210 px.
		lv.getLayoutParams().width = (int) (1.05 * InfoWindowUtils.getWidestView(activity, adapter));
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only positions 1 to 3 act; position 0 and any further rows fall to default and
				// do nothing.
				switch (position) {
				case 1:
					GeoPoint currentLocation = ((ZooMapActivity) activity).getCurrentLocation();
					// Routing needs GPS, so with it off the user gets the location dialog and no
					// route is requested.
					if (((ZooMapActivity) activity).isGpsEnabled() == false) {
						SherlockDialogFragment myLocationAlertDialog = MyLocationDialogFragment.newInstance();
						myLocationAlertDialog.show(((ZooMapActivity) activity).getSupportFragmentManager(),
								"internet_alert");
					} else {
						// E6 values are degrees × 1,000,000, e.g. 52.25° becomes 52250000.
						int fromLatitude = currentLocation.getLatitudeE6();
						int fromLongitude = currentLocation.getLongitudeE6();
						int toLatitude = mLocation.getLatitudeE6();
						int toLongitude = mLocation.getLongitudeE6();
						// The start point is checked before the end point, so when both lie
						// outside the zoo area only the start-point message is shown.
						if (!MapUtils.checkLocation(((ZooMapActivity) activity).getMapView(), fromLatitude,
								fromLongitude)) {
							MyLocationAlertFragment myLocationAlertDialog = MyLocationAlertFragment.newInstance();
							myLocationAlertDialog.setMessage("Punkt początkowy trasy poza obszarem Zoo");
							myLocationAlertDialog.show(((ZooMapActivity) activity).getSupportFragmentManager(),
									"location_alert");
						} else if (!MapUtils.checkLocation(((ZooMapActivity) activity).getMapView(), toLatitude,
								toLongitude)) {
							MyLocationAlertFragment myLocationAlertDialog = MyLocationAlertFragment.newInstance();
							myLocationAlertDialog.setMessage("Punkt końcowy trasy poza obszarem Zoo");
							myLocationAlertDialog.show(((ZooMapActivity) activity).getSupportFragmentManager(),
									"location_alert");
						} else {
							RoutingProvider.getInstance().calcPath(DetailsObjectElementInfoWindow.this.activity,
									fromLatitude, fromLongitude, toLatitude, toLongitude, true);
							// The bubble closes only after a route was requested, so the alert
							// branches leave it open.
							DetailsObjectElementInfoWindow.this.close();
						}
					}
					break;
				case 2:
					// Reads the item at position 0 rather than the tapped row, and casts it to
					// DetailsObject to pass its id as the objectId extra.
					DetailsObject object2 = (DetailsObject) parent.getItemAtPosition(0);
					Intent intent2 = new Intent(DetailsObjectElementInfoWindow.this.activity, AnimalDetails.class);

					intent2.putExtra("objectId", object2.getId());
					activity.startActivity(intent2);
					break;

				case 3:
					MultimediaDetailsObject object3 = (MultimediaDetailsObject) parent.getItemAtPosition(0);
					Intent intent3 = new Intent(activity, ZOOPlayer.class);
					// Plays the first multimedia entry of the item at position 0; an empty
					// multimedia list would throw IndexOutOfBoundsException.
					intent3.putExtra("url", object3.getMultimedia().get(0).getUrl());
					activity.startActivity(intent3);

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

}
