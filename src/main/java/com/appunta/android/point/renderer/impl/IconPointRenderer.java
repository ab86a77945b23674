/*
 * Draws the bitmap stored on the point itself, centred on the point's x and y, with the name in
 * white at the icon's top edge. A point with no bitmap is skipped entirely, so it draws neither
 * the icon nor its name.
 */
package com.appunta.android.point.renderer.impl;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.appunta.android.orientation.Orientation;
import com.appunta.android.point.Point;
import com.appunta.android.point.renderer.PointRenderer;

public class IconPointRenderer implements PointRenderer {

	public void drawPoint(Point point, Canvas canvas, Orientation o) {
		if (point.getBitmap() != null) {
			int xOff = point.getBitmap().getWidth() / 2;
	     	int yOff = point.getBitmap().getHeight() / 2;
			 // A new Paint is created on each call that has a bitmap.
			 Paint pText = new Paint(Paint.ANTI_ALIAS_FLAG);
				pText.setStyle(Paint.Style.FILL);
				pText.setTextAlign(Paint.Align.CENTER);
				pText.setTextSize(20);
				pText.setTypeface(Typeface.SANS_SERIF);
				pText.setColor(Color.WHITE);
			canvas.drawBitmap(point.getBitmap(), point.getX() - xOff, point.getY() - yOff, null);
			// The baseline is at the top edge of the icon, so the centred name appears just above
			// the image.
			canvas.drawText(point.getName(), point.getX() , point.getY() - yOff, pText);
		} 
		
	}

}
