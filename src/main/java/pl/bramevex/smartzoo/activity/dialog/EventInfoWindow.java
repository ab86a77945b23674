/*
 * Map bubble for an event point, showing its title and one button that requests a route to the
 * point. onOpen fills in the title, falling back to "Punkt" when the item has none, and attaches
 * the button handler. The handler checks GPS first. It then checks that both the current location
 * and the bubble's inherited mLocation lie within the zoo map area before asking RoutingProvider
 * for a path. The host activity must be a ZooMapActivity, because the handler casts to it.
 */
package pl.bramevex.smartzoo.activity.dialog;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockDialogFragment;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.OverlayItem;

import pl.bramevex.smartzoo.R;
import pl.bramevex.smartzoo.activity.ZooMapActivity;
import pl.welrelix.smartzoo.map.RoutingProvider;
import pl.welrelix.smartzoo.map.utils.MapUtils;

/**
 * InfoWindow dla punktu docelowego
 * Skrawek InfoWindow to element graficzny ktory zawiera informacje na temat punktu mapy.
 * 
 */
public class EventInfoWindow extends InfoWindow {

	static int mTitleId = 0;
	static int mDescriptionId = 0;
	static int mSubDescriptionId = 0;
	static int mImageId = 0;
	static int mListId = 0;
	private Activity activity;

	public EventInfoWindow(Activity activity, int layoutResId, MapView mapView) {
		super(layoutResId, mapView);
		this.activity = activity;

		// Touches are consumed so they do not reach the map; lifting the finger closes the bubble.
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

	

	@Override
	public void onOpen(OverlayItem item) {
		String title = item.getTitle();

		// Items without a title still get a visible label.
		if (title == null)
			title = "Punkt";

		TextView text = (TextView) mView.findViewById(R.id.bubble_title);
		text.setText(title);

		Button click_button = (Button) mView.findViewById(R.id.bubble_click_button);
		click_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				GeoPoint currentLocation = ((ZooMapActivity) activity).getCurrentLocation();
				// With GPS off only the location dialog is shown and no coordinates are read.
				if (((ZooMapActivity) activity).isGpsEnabled() == false) {
					SherlockDialogFragment myLocationAlertDialog = MyLocationDialogFragment.newInstance();
					myLocationAlertDialog.show(((ZooMapActivity) activity).getSupportFragmentManager(),
							"internet_alert");
				} else {
					// E6 values are degrees × 1,000,000, e.g. 19.99° becomes 19990000.
					int fromLatitude = currentLocation.getLatitudeE6();
					int fromLongitude = currentLocation.getLongitudeE6();
					int toLatitude = mLocation.getLatitudeE6();
					int toLongitude = mLocation.getLongitudeE6();
					// The start is checked before the end, so only one alert appears even when
					// both points lie outside the zoo.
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
						RoutingProvider.getInstance().calcPath(EventInfoWindow.this.activity, fromLatitude,
								fromLongitude, toLatitude, toLongitude, true);
						EventInfoWindow.this.close();
					}
				}
				// Runs after every branch, so the bubble closes after each click, including when
				// an alert was shown.
				EventInfoWindow.this.close();
			}
		});
	}

	@Override
	public void onClose() {
	}

}
