/*
 * Map overlay that draws nothing, because its draw method is empty, so adding it to a MapView
 * shows nothing.
 */
package pl.welrelix.smartzoo.map;

import android.content.Context;
import android.graphics.Canvas;

import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;

public class EmptyOverlay extends Overlay{

	public EmptyOverlay(Context ctx){
		super(ctx);
	}

	@Override
	protected void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// We do nothing - that's all
	}
}
