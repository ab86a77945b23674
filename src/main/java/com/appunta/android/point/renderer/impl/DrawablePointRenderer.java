/*
 * Draws a point as a bitmap centred on its screen position, with several text labels and an
 * optional second bitmap beside it. The main bitmap is either passed in or decoded from resources
 * on the first draw and then kept. Half its width and height are used as offsets. That centres the
 * image, and those offsets also place the name at the image's lower edge.
 */
package com.appunta.android.point.renderer.impl;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.appunta.android.orientation.Orientation;
import com.appunta.android.point.Point;
import com.appunta.android.point.renderer.PointRenderer;

public class DrawablePointRenderer implements PointRenderer {

	private Bitmap b = null;
	private Bitmap b2 = null;
	private Paint pText;
	private int id;
	private Resources res;
	private int xOff;
	private int yOff;
	

	public DrawablePointRenderer(Resources res, int id) {
		
	    this.id = id;
		this.res = res;
	}
	public DrawablePointRenderer(Resources res, int id, Bitmap b2) {
		
	    this.id = id;
		this.res = res;
		this.b2 = b2;
	
	}
	
	public DrawablePointRenderer(Bitmap b) {
		this.b = b;
	
	}

	public void drawPoint(Point point, Canvas canvas, Orientation o) {
		if (b == null) {
			// This runs only while b is null, so the resource is decoded once and reused. The
			// Bitmap constructor skips it entirely.
			b = BitmapFactory.decodeResource(res, id);
					
			
		} 
		this.xOff = this.b.getWidth() / 2;
     	this.yOff = this.b.getHeight() / 2;
     	
		
		// The text Paint is rebuilt on every draw rather than cached.
		this.pText = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.pText.setStyle(Paint.Style.FILL);
		pText.setTextAlign(Paint.Align.CENTER);
		pText.setTextSize(20);
		pText.setTypeface(Typeface.SANS_SERIF);
		pText.setColor(Color.WHITE);
		
		canvas.drawBitmap(b, point.getX() - xOff, point.getY() - yOff, null);
       
        canvas.drawText("TEXT", point.getX() + 20  , point.getY() - 20, pText);
        if (b2 != null) {
        	// The second bitmap's top-left corner sits 85 px left of and 40 px above the point.
        	canvas.drawBitmap(b2, point.getX() - 85, point.getY() - 40, pText);
        }
    	canvas.drawText(point.getName(), point.getX() , point.getY() + yOff, pText);
        // The distance is rounded to two decimals: 3.14159 becomes 314.159, rounds to 314, and
        // divided by 100.0 gives 3.14.
        canvas.drawText(String.valueOf(Math.round(point.getDistance()*100) / 100.0), point.getX() + 18  , point.getY() + 25, pText);
	}

}
