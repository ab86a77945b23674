/*
 * Map bubble for the user's own location that shows the given layout, does nothing when opened or
 * closed, and closes when tapped.
 */
package pl.bramevex.smartzoo.activity.dialog;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.OverlayItem;

/**
 * Skrawek InfoWindow to element graficzny ktory zawiera informacje na temat punktu mapy.
 * 
 */
public class MyLocationInfoWindow extends InfoWindow {

	static int mTitleId = 0;
	static int mDescriptionId = 0;
	static int mSubDescriptionId = 0;
	static int mImageId = 0;
	static int mListId = 0;
	private Activity activity;

	public MyLocationInfoWindow(Activity activity, int layoutResId, MapView mapView) {
		super(layoutResId, mapView);
		this.activity = activity;

		// Returning true consumes every touch and keeps it from the map; the bubble closes on
		// ACTION_UP, when the finger lifts.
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
	}

	@Override
	public void onClose() {
	}

}
