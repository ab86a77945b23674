/*
 * Strategy a point hands its drawing to: AppuntaView calls drawPoint only for points it has
 * placed, passing its canvas and current orientation.
 */
package com.appunta.android.point.renderer;

import android.graphics.Canvas;

import com.appunta.android.orientation.Orientation;
import com.appunta.android.point.Point;

/**
 * Draws a point at the screen position its view has given it (getX, getY).
 */
public interface PointRenderer {

	public void drawPoint(Point point, Canvas canvas, Orientation orientation);

}
