/*
 * Draws a FootprintPoint as one image in a zigzag trail rising above the point, then draws the
 * aaa2 icon at the point itself. The footprint image comes from MemoryAccess by the point's
 * current image id; if it can't be had, nothing at all is drawn. The footprint number sets the
 * offset: each step rises by a fixed size, and odd steps also move right by the same amount.
 */
package pl.bramevex.smartzoo.ar.point.renderer.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;

import com.appunta.android.orientation.Orientation;
import com.appunta.android.point.Point;
import com.appunta.android.point.renderer.PointRenderer;

import pl.bramevex.smartzoo.R;
import pl.bramevex.smartzoo.ar.point.impl.FootprintPoint;
import pl.bramevex.smartzoo.common.MemoryAccess;

public class ItemIPointRenderer implements PointRenderer {

	private Context context;

	public ItemIPointRenderer(Context context) {
		this.context = context;
	}

	@Override
	public void drawPoint(Point item, Canvas canvas, Orientation orientation) {

		FootprintPoint pointTest = (FootprintPoint) item;
		
		// A missing file yields null, which the check below turns into an early return; a
		// non-bitmap drawable would make this cast throw.
		BitmapDrawable image = (BitmapDrawable) MemoryAccess.getImage(""+pointTest.getImageIdCurr()+".png", context, true);
		Bitmap bitImageId = image == null ? null : image.getBitmap();
		Bitmap bitIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.aaa2);
		
		// Returning here also skips the icon, so a point without its footprint image is not shown
		// at all.
		if (bitImageId == null)
			return;
		
		// ////////////////////////////////////////
		// FOOTPRINTS LIST
		// ////////////////////////////////////////
		
		Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(20);
		textPaint.setTypeface(Typeface.SANS_SERIF);
		textPaint.setColor(Color.WHITE);
		textPaint.setColor(Color.RED);
		
		float imageDisplayYPosition;
		float imageDisplayXPosition;
		// This one size serves both as the vertical rise per footprint and as the sideways shift
		// of odd-numbered footprints.
		int footprintSize = 70;
		
		int no = pointTest.getNoFootprint();
		// Even numbers stay in line with the point and odd ones step right, e.g. no 2 draws at (x,
		// y-140) and no 3 at (x+70, y-210).
		if(no%2 == 0) {
			imageDisplayXPosition = item.getX() ;
			imageDisplayYPosition = (item.getY()) - (no*footprintSize);
			canvas.drawBitmap(bitImageId, imageDisplayXPosition, imageDisplayYPosition, null);
		} else {
			imageDisplayXPosition = (item.getX()) + footprintSize;
			imageDisplayYPosition = (item.getY()) - (no*footprintSize);
			canvas.drawBitmap(bitImageId, imageDisplayXPosition, imageDisplayYPosition, null);
		}
		
		
		// The icon is painted after the footprint, with its top-left corner on the point, so it
		// covers the footprint wherever the two overlap.
		canvas.drawBitmap(bitIcon, item.getX() , item.getY(), null);
		
	}

}
