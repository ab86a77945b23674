/*
 * Extends the osmdroid MapView to report long presses. A GestureDetector watches every touch the
 * view receives; on a long press it converts the press point to a geo position through the current
 * projection and hands that to the registered listener.
 */
package pl.welrelix.smartzoo.map;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

import org.osmdroid.ResourceProxy;
import org.osmdroid.api.IGeoPoint;
import org.osmdroid.tileprovider.MapTileProviderBase;
import org.osmdroid.views.MapController;
import org.osmdroid.views.MapView;

/**
 * The zoo map view: 256 px tiles, scrolling bounded by setScrollableAreaLimit, and a long press
 * reported with its geo position.
 */
public class BoundedMapView extends MapView {

	public interface OnLongpressListener {
		void onLongpress(MapView view, IGeoPoint longpressLocation);
	}

	private OnLongpressListener longpressListener;

	private final GestureDetector longpressDetector;

	public BoundedMapView(Context ctx, ResourceProxy resourceProxy, MapTileProviderBase tileProvider) {
		super(ctx, 256, resourceProxy, tileProvider);
		// With no listener set, a long press is still detected but then dropped.
		longpressDetector = new GestureDetector(ctx, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public void onLongPress(MotionEvent e) {
				if (longpressListener != null) {
					longpressListener.onLongpress(BoundedMapView.this,
							getProjection().fromPixels((int) e.getX(), (int) e.getY()));
				}
			}
		});
	}

	public void setOnLongpressListener(OnLongpressListener listener) {
		longpressListener = listener;
	}

	@Override
	public MapController getController() {
		return (MapController) super.getController();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// The detector sees each event before super dispatches it, so long presses are found even
		// when the map or a child consumes the touch. Its result does not change what this method
		// returns.
		longpressDetector.onTouchEvent(event);
		return super.dispatchTouchEvent(event);
	}
}
