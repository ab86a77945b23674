/*
 * Keeps its own list of the route points beside the ones PathOverlay stores, because drawing
 * arrows needs the points in order. On each draw the route line comes first; then each pair of
 * consecutive points is converted to screen pixels and gets one arrow.
 */
package pl.welrelix.smartzoo.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import java.util.ArrayList;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.Projection;
import org.osmdroid.views.overlay.PathOverlay;

/**
 * A route line with an arrow in the middle of each segment long enough to hold one, pointing the
 * way the route goes.
 */
public class DirectedPathOverlay extends PathOverlay {

	private static final float ARROW_SIZE = 10;

	private final ArrayList<GeoPoint> points = new ArrayList<GeoPoint>();
	private Paint arrowPaint;

	public DirectedPathOverlay(int color, Context ctx) {
		super(color, ctx);
	}

	public void setArrowPaint(Paint arrowPaint) {
		this.arrowPaint = arrowPaint;
	}

	@Override
	public void addPoint(int latitudeE6, int longitudeE6) {
		super.addPoint(latitudeE6, longitudeE6);
		points.add(new GeoPoint(latitudeE6, longitudeE6));
	}

	@Override
	protected void draw(Canvas canvas, MapView mapView, boolean shadow) {
		super.draw(canvas, mapView, shadow);
		if (shadow || arrowPaint == null) {
			return;
		}
		// Pixels are computed on every draw, since the projection changes with zoom and scroll.
		Projection pj = mapView.getProjection();
		Point from = null;
		for (GeoPoint gp : points) {
			Point to = pj.toPixels(gp, new Point());
			if (from != null) {
				drawArrow(canvas, from, to);
			}
			from = to;
		}
	}

	private void drawArrow(Canvas canvas, Point from, Point to) {
		float dx = to.x - from.x, dy = to.y - from.y;
		float length = (float) Math.hypot(dx, dy);
		// Segments shorter than 30 px get no arrow, so arrows never cover short pieces of the
		// line.
		if (length < 3 * ARROW_SIZE) {
			return;
		}
		// unit vector along the segment, scaled to the arrow size
		float ux = dx / length * ARROW_SIZE, uy = dy / length * ARROW_SIZE;
		float mx = (from.x + to.x) / 2f, my = (from.y + to.y) / 2f;
		Path arrow = new Path();
		// Example: a segment from (0,0) to (40,0) gives ux 10, uy 0 and midpoint (20,0). The tip
		// is then (30,0) and the base corners are (10,10) and (10,-10), with (-uy, ux) as the
		// perpendicular.
		arrow.moveTo(mx + ux, my + uy);
		arrow.lineTo(mx - ux - uy, my - uy + ux);
		arrow.lineTo(mx - ux + uy, my - uy - ux);
		arrow.close();
		canvas.drawPath(arrow, arrowPaint);
	}
}
