/*
 * Draws an optional background rotated against the azimuth, then lets AppuntaView place and draw
 * the points. Each point sits at its relative bearing around the centre, at a radius proportional
 * to its distance. The scale, range, is worked out on every draw before the base class runs,
 * because place reads it. place always returns true, so every point within the max distance is
 * drawn.
 */
package com.appunta.android.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.appunta.android.point.Point;

/**
 * Radar: points around the centre by bearing (up = where the device looks) and by distance, the
 * view's radius standing for the max distance (or, with no limit, for the farthest point). The
 * background turns against the azimuth.
 */
public class RadarView extends AppuntaView {

	private Drawable rotableBackground;
	/**
	 * Metres that map to the view's radius; it is only valid during a draw, since onDraw sets it
	 * just before place is called.
	 */
	private double range;

	public RadarView(Context context) {
		super(context);
	}

	public RadarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setRotableBackground(int resId) {
		rotableBackground = getResources().getDrawable(resId);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int cx = getWidth() / 2;
		int cy = getHeight() / 2;
		int radius = Math.min(cx, cy);
		if (rotableBackground != null) {
			canvas.save();
			// Turning the canvas by the negative azimuth keeps the background aligned with north;
			// save and restore keep that rotation away from the points.
			canvas.rotate(-orientation.getAzimuth(), cx, cy);
			rotableBackground.setBounds(cx - radius, cy - radius, cx + radius, cy + radius);
			rotableBackground.draw(canvas);
			canvas.restore();
		}
		range = maxDistance;
		// With no max distance, the farthest point sets the scale; with no position it stays at 0
		// and every point lands at the centre.
		if (range <= 0 && position != null) {
			for (Point p : points)
				range = Math.max(range, position.distanceTo(p.getLocation()));
		}
		// Called last so the points are drawn over the background, after range is known.
		super.onDraw(canvas);
	}

	@Override
	protected boolean place(Point p, float relativeBearing) {
		// A range of 200 m in a 400x600 view gives a radius of 200 px, so a point 100 m away sits
		// 100 px from the centre; a range of 0 puts it at the centre.
		double r = range > 0 ? p.getDistance() / range * Math.min(getWidth(), getHeight()) / 2 : 0;
		double angle = Math.toRadians(relativeBearing);
		// Sine for x and minus cosine for y put a bearing of 0 straight up and 90 to the right.
		p.setX((float) (getWidth() / 2 + r * Math.sin(angle)));
		p.setY((float) (getHeight() / 2 - r * Math.cos(angle)));
		return true;
	}
}
