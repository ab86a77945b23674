/*
 * Places a point only when its relative bearing lies within the camera's field of view. It maps
 * the bearing linearly across the view's width, and it shifts the point vertically by the device's
 * pitch on the same scale. Points outside the field of view return false, so AppuntaView neither
 * draws them nor lets them be tapped.
 */
package com.appunta.android.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.appunta.android.point.Point;

/**
 * Camera overlay: a point within the camera's horizontal field of view is drawn at the x its
 * bearing gives and moved up or down with the device's pitch.
 */
public class EyeView extends AppuntaView {

	/** Horizontal field of view of the camera, degrees. */
	private static final float VIEW_ANGLE = 60;

	public EyeView(Context context) {
		super(context);
	}

	public EyeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected boolean place(Point p, float relativeBearing) {
		// With a 60-degree field of view, a point more than 30 degrees to either side is not
		// shown.
		if (Math.abs(relativeBearing) > VIEW_ANGLE / 2)
			return false;
		// A width of 1200 px gives 20 px per degree, so a bearing of 15 puts the point at x = 600
		// + 300 = 900.
		float pixelsPerDegree = getWidth() / VIEW_ANGLE;
		p.setX(getWidth() / 2f + relativeBearing * pixelsPerDegree);
		// Pitch moves every point by the same amount; with 20 px per degree, a pitch of 10 puts it
		// at the vertical centre minus 200 px.
		p.setY(getHeight() / 2f - orientation.getPitch() * pixelsPerDegree);
		return true;
	}
}
