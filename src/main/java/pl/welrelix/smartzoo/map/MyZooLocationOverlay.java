/*
 * Builds a MyLocationOverlay whose resources come from the given ResourceProxy wrapped in
 * MyResourceProxy. The wrapping happens inside the super call, since that call must be the
 * constructor's first statement.
 */
package pl.welrelix.smartzoo.map;

import android.content.Context;

import org.osmdroid.ResourceProxy;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.MyLocationOverlay;

/**
 * My location drawn with the app's own person and direction arrow icons.
 */
public class MyZooLocationOverlay extends MyLocationOverlay {

	public MyZooLocationOverlay(Context ctx, MapView mapView, ResourceProxy resourceProxy) {
		super(ctx, mapView, new MyResourceProxy(ctx, resourceProxy));
	}
}
