/*
 * Base for map bubbles: the layout is inflated once and added to the map view anchored at the
 * item's point whenever it is opened, then removed when it is closed. open always closes first and
 * calls the subclass's onOpen before adding the view. onClose runs only for a window that was
 * actually open.
 */
package pl.bramevex.smartzoo.activity.dialog;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.OverlayItem;

/**
 * A bubble shown on the map above a point: the inflated layout is added to the map view, anchored
 * at the item's point.
 */
public abstract class InfoWindow {

	protected View mView;
	protected GeoPoint mLocation;
	protected MapView mMapView;
	/**
	 * Tracks whether mView is currently attached, so close only removes what open added and
	 * onClose never runs twice.
	 */
	private boolean mIsOpen;

	public InfoWindow(int layoutResId, MapView mapView) {
		mMapView = mapView;
		// Inflated without a parent because the map view adds it later with its own anchored
		// layout params.
		mView = LayoutInflater.from(mapView.getContext()).inflate(layoutResId, null);
	}

	public void open(OverlayItem item, int offsetX, int offsetY) {
		// Opening a window that is already open first removes it, so the view is never added to
		// the map twice and simply moves to the new item.
		close();
		mLocation = item.getPoint();
		// onOpen runs before the view is added, so the subclass fills it before it is laid out at
		// the point.
		onOpen(item);
		mMapView.addView(mView, new MapView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, mLocation, MapView.LayoutParams.BOTTOM_CENTER, offsetX, offsetY));
		mIsOpen = true;
	}

	/**
	 * Does nothing when the window is not open.
	 */
	public void close() {
		if (mIsOpen) {
			mIsOpen = false;
			mMapView.removeView(mView);
			onClose();
		}
	}

	public abstract void onOpen(OverlayItem item);

	public abstract void onClose();
}
