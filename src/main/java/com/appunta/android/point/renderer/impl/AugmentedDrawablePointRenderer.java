/*
 * Draws a point as a blue ring with its name centred underneath. The ring's radius shrinks as the
 * point's distance grows. The name is drawn in red over a black copy offset by two pixels, which
 * shows as a shadow. The three Paints are built once and then reused on every call.
 */
package com.appunta.android.point.renderer.impl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.appunta.android.orientation.Orientation;
import com.appunta.android.point.Point;
import com.appunta.android.point.renderer.PointRenderer;

public class AugmentedDrawablePointRenderer implements PointRenderer {

	private Bitmap b = null;
	private Paint pText;
	private Paint pBlackLine;
	private Paint pCircle;

	public AugmentedDrawablePointRenderer() {

	}

	public AugmentedDrawablePointRenderer(Bitmap bitmapParam) {
		b = bitmapParam;
	
	}

	public void drawPoint(Point point, Canvas canvas, Orientation o) {
		// The paints are created on the first draw, whichever constructor was used.
		if (pText == null) {
			pText = new Paint(Paint.ANTI_ALIAS_FLAG);
			pText.setStyle(Paint.Style.STROKE);
			pText.setTextAlign(Paint.Align.CENTER);
			pText.setTextSize(20);
			pText.setTypeface(Typeface.SANS_SERIF);
			pText.setColor(Color.RED);
			
			pCircle = new Paint(Paint.ANTI_ALIAS_FLAG);
			pCircle.setStyle(Paint.Style.STROKE);
			pCircle.setStrokeWidth(4);
			pCircle.setColor(Color.BLUE);
			
			pBlackLine = new Paint(Paint.ANTI_ALIAS_FLAG);
			pBlackLine.setColor(Color.BLACK);
			pBlackLine.setTextSize(20);
			pBlackLine.setTypeface(Typeface.SANS_SERIF);
			pBlackLine.setTextAlign(Paint.Align.CENTER);
		} 
		
		// The radius falls linearly with distance: 2 gives 48 px, 9 gives 6 px and 10 gives 0.
		// Distances above 10 give a negative value.
		float radius = (float) ((10 - point.getDistance()) * 6);  
		canvas.drawCircle(point.getX(), point.getY(), radius, pCircle);
		// This is half the number of characters of the name that fit within 500 px under pText, so
		// a 12-character name gives 6. It is subtracted from the point's x as a pixel offset.
		int x = pText.breakText(point.getName(), true, 500,null)/2;
		// The black copy is drawn first, 2 px right and 2 px lower, so the red text lands on top.
		// Both baselines sit just below the bottom of the circle.
		canvas.drawText(point.getName(), point.getX() - x + 2, point.getY() +radius +16, pBlackLine);
		canvas.drawText(point.getName(), point.getX() - x, point.getY() +radius +14, pText);
	}

}
