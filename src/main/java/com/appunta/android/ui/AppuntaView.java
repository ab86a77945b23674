/*
 * Base for views that show points around a position. Every setter stores its value and calls
 * invalidate, so the next onDraw recomputes each point from scratch. It measures the distance and
 * bearing to the point, turns the bearing into one relative to the azimuth, and asks the
 * subclass's place for screen coordinates. Then it records whether the point was drawn and draws
 * it through the point's renderer. onTouchEvent relies on those per-frame values to report the
 * drawn point nearest to a released tap.
 */
package com.appunta.android.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.location.Location;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.appunta.android.orientation.Orientation;
import com.appunta.android.point.Point;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the views that show points around the user's position: computes each point's distance
 * (metres) and bearing relative to the azimuth, lets the subclass place it, draws it through its
 * renderer and reports a tap on the nearest drawn point. A max distance of 0 means no limit.
 */
public abstract class AppuntaView extends View {

	public interface OnPointPressedListener {
		public void onPointPressed(Point p);
	}

	/** How far from a point's position (dp) a tap still hits it. */
	private static final float TOUCH_RADIUS = 50;

	/**
	 * The caller's list is kept, not copied, so later changes to it show up at the next draw.
	 */
	protected List<Point> points = new ArrayList<Point>();
	protected Location position;
	/**
	 * Starts at zero so the view can draw before the first compass reading arrives.
	 */
	protected Orientation orientation = new Orientation(0, 0, 0);
	protected double maxDistance;
	private OnPointPressedListener onPointPressedListener;

	public AppuntaView(Context context) {
		super(context);
	}

	public AppuntaView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPoints(List<Point> points) {
		this.points = points;
		invalidate();
	}

	public void setPosition(Location position) {
		this.position = position;
		invalidate();
	}

	public void setOrientation(Orientation orientation) {
		this.orientation = orientation;
		invalidate();
	}

	public void setMaxDistance(double maxDistance) {
		this.maxDistance = maxDistance;
		invalidate();
	}

	public void setOnPointPressedListener(OnPointPressedListener listener) {
		this.onPointPressedListener = listener;
	}

	/**
	 * Sets the point's screen x and y from its bearing relative to the azimuth (degrees,
	 * -180..180); returns false when the point falls outside the view.
	 */
	protected abstract boolean place(Point p, float relativeBearing);

	@Override
	protected void onDraw(Canvas canvas) {
		// Without a position, nothing is drawn and the points' distances and drawn flags stay as
		// they were.
		if (position == null)
			return;
		for (Point p : points) {
			p.setDistance(position.distanceTo(p.getLocation()));
			float relativeBearing = position.bearingTo(p.getLocation()) - orientation.getAzimuth();
			// Java's % keeps the sign, so adding 540 makes the value positive before the final
			// shift into -180..180: bearing 10 and azimuth 350 give -340, then -340, 200, 200 and
			// finally 20, meaning 20 degrees to the right.
			relativeBearing = ((relativeBearing % 360) + 540) % 360 - 180;
			// The && short-circuits, so place is never called for points beyond the max distance
			// and their x and y are left untouched.
			boolean drawn = (maxDistance <= 0 || p.getDistance() <= maxDistance) && place(p, relativeBearing);
			p.setDrawn(drawn);
			if (drawn)
				p.getRenderer().drawPoint(p, canvas, orientation);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every event is consumed, including ACTION_DOWN, so that the view goes on receiving the
		// gesture and gets its ACTION_UP.
		if (event.getAction() != MotionEvent.ACTION_UP)
			return true;
		Point nearest = null;
		// The hit threshold starts at 50 dp in pixels, e.g. 100 px at density 2, and shrinks to
		// each hit's distance so the closest point wins; on a tie the earlier point in the list is
		// kept.
		double nearestDistance = TOUCH_RADIUS * getResources().getDisplayMetrics().density;
		for (Point p : points) {
			double d = Math.hypot(p.getX() - event.getX(), p.getY() - event.getY());
			// Undrawn points are skipped even if their stale coordinates are close to the tap.
			if (p.isDrawn() && d <= nearestDistance) {
				nearest = p;
				nearestDistance = d;
			}
		}
		if (nearest != null && onPointPressedListener != null)
			onPointPressedListener.onPointPressed(nearest);
		return true;
	}
}
