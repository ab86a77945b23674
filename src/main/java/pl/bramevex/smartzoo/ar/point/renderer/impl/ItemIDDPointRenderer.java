/*
 * Draws an augmented-reality point as a balloon that holds an icon, the point's name and its
 * formatted distance. drawPoint casts the point to ItemPoint and takes the icon from MemoryAccess
 * by image id, or from the aaa2 resource. It then measures the text and widens the nine-patch
 * padding to fit the icon. Finally it centres the balloon on the point's screen coordinates and
 * paints balloon, name, icon and distance in that order. getDistanceInCorrValue turns the distance
 * into an "m" or "km" label.
 */
package pl.bramevex.smartzoo.ar.point.renderer.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;

import com.appunta.android.orientation.Orientation;
import com.appunta.android.point.Point;
import com.appunta.android.point.renderer.PointRenderer;

import pl.bramevex.smartzoo.R;
import pl.bramevex.smartzoo.ar.point.impl.ItemPoint;
import pl.bramevex.smartzoo.common.MemoryAccess;

public class ItemIDDPointRenderer implements PointRenderer {

	private Context context;

	public ItemIDDPointRenderer(Context context) {
		this.context = context;
	}

	@Override
	public void drawPoint(Point item, Canvas canvas, Orientation orientation) {

		// The cast throws ClassCastException if a point of any other type is handed to this
		// renderer.
		ItemPoint pointTest = (ItemPoint) item;

		// ///////////////////////////////////////////////////////
		// point painter - poi image
		// ///////////////////////////////////////////////////////
		Bitmap bitIcon = null;
		// Only positive ids are looked up; zero or negative ids, and ids for which MemoryAccess
		// returns null, fall back to the aaa2 drawable.
		if (pointTest.getImageId() > 0) {
			Drawable dr = MemoryAccess.getImage(pointTest.getImageId()+".png", context, true);
			if (dr != null) {
				bitIcon = ((BitmapDrawable) dr).getBitmap();
			} else {
				bitIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.aaa2);
			}
		} else {
			bitIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.aaa2);
		}

		// Nothing is drawn when no bitmap could be decoded.
		if (bitIcon == null)
			return;
		// ///////////////////////////////////////////////////////
		// point painter - name and distance beside the image
		// ///////////////////////////////////////////////////////

		NinePatchDrawable balloon = (NinePatchDrawable) context.getResources().getDrawable(R.drawable.ballonmain);

		Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTextSize(20);
		textPaint.setTypeface(Typeface.SANS_SERIF);
		textPaint.setColor(Color.BLACK);

		Rect bounds = new Rect();
		String distance = getDistanceInCorrValue(pointTest.getDistance());

		// Character count, not pixel width, decides which of the two strings sets the text box.
		if (distance.length() > pointTest.getName().length()) {
			textPaint.getTextBounds(distance, 0, distance.length(), bounds);
		} else {
			textPaint.getTextBounds(pointTest.getName(), 0, pointTest.getName().length(), bounds);
		}

		Rect padding = new Rect();
		balloon.getPadding(padding);

		// The right padding grows by a 20px gap plus the icon width to make room for the icon
		// beside the text; the bottom padding is replaced, not added to, with 10 plus the icon
		// height.
		padding.right += 20;
		padding.right += bitIcon.getWidth();
		padding.bottom = 10;
		padding.bottom += bitIcon.getHeight();

		// Shifting by half the right and bottom padding places the balloon roughly centred on the
		// point's x and y.
		bounds.offset((int) (item.getX() - (padding.right / 2)), (int) (item.getY() - (padding.bottom / 2)));

		balloon.setBounds(bounds.left - padding.left, bounds.top - padding.top, bounds.right + padding.right, bounds.bottom
				+ padding.bottom);
		balloon.draw(canvas);
		// The name sits 10px right of the icon, with its baseline on the bottom of the text box.
		canvas.drawText(pointTest.getName(), bounds.left + bitIcon.getWidth() + 10, (bounds.bottom) , textPaint);

		canvas.drawBitmap(bitIcon, bounds.left, bounds.top, textPaint);

		canvas.drawText(distance, bounds.left + bitIcon.getWidth() + 10, bounds.bottom+bitIcon.getHeight()-20, textPaint);

	}

	/**
	 * Under 1000 the value is rounded to hundredths, then integer division keeps whole metres,
	 * e.g. 456.78 gives "456 m". From 1000 to 9999 it shows km to two decimals, e.g. 2345.6 gives
	 * 2346, then 234.6, rounds to 235 and becomes "2.35 km". From 10000 up the division by the
	 * integer 100 keeps whole km, e.g. 12345 gives "12 km".
	 */
	private String getDistanceInCorrValue(double distance) {
		String tekst;

		if (distance / 10000 < 0.1) {// do 1000metrow
			tekst = Math.round(distance * 100) / 100 + " m";
		} else if (distance / 10000 < 1) {// do 10 000 m
			tekst = Math.round(Math.round(distance) / 10.0) / 100.0 + " km";
		} else {
			tekst = Math.round(Math.round(distance) / 10.0) / 100 + " km";
		}

		return tekst;
	}

}
