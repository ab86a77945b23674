/*
 * Draws each point as a small soft white dot made of five concentric circles, with no image or
 * text; orientation is not used.
 */
package pl.bramevex.smartzoo.ar.point.renderer.impl;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.appunta.android.orientation.Orientation;
import com.appunta.android.point.Point;
import com.appunta.android.point.renderer.PointRenderer;

/**
 * Example implementation of {@link PointRenderer}
 * Simple rendering of the points
 * 
 */
public class SimplePointRenderer implements PointRenderer {

	public SimplePointRenderer() {

	}

	@Override
	public void drawPoint(Point point, Canvas canvas, Orientation orientation) {

		// The circles go from radius 5 down to 1, each drawn over the last, so their alpha values
		// stack. The faint rim at alpha 68 builds up to a fully opaque centre pixel at 255.
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.argb(68, 255, 255, 255));
		canvas.drawCircle(point.getX(), point.getY(), 5, paint);
		paint.setColor(Color.argb(51, 255, 255, 255));
		canvas.drawCircle(point.getX(), point.getY(), 4, paint);
		paint.setColor(Color.argb(102, 255, 255, 255));
		canvas.drawCircle(point.getX(), point.getY(), 3, paint);
		paint.setColor(Color.argb(153, 255, 255, 255));
		canvas.drawCircle(point.getX(), point.getY(), 2, paint);
		paint.setColor(Color.argb(255, 255, 255, 255));
		canvas.drawCircle(point.getX(), point.getY(), 1, paint);

	}
}
