/*
 * Draws a PuzzlePoint as a balloon holding the fixed aaa2 icon, with the point's distance written
 * beneath it. The padding of the ballon_1_image nine-patch is widened and heightened to fit the
 * icon, then the balloon is centred on the point's screen position. The distance label uses the
 * same metre and kilometre rules as the other item renderer.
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
import android.graphics.drawable.NinePatchDrawable;

import com.appunta.android.orientation.Orientation;
import com.appunta.android.point.Point;
import com.appunta.android.point.renderer.PointRenderer;

import pl.bramevex.smartzoo.R;
import pl.bramevex.smartzoo.ar.point.impl.PuzzlePoint;

public class ItemIDPointRenderer implements PointRenderer {

	private Context context;

	public ItemIDPointRenderer(Context context) {
		this.context = context;
	}

	@Override
	public void drawPoint(Point point, Canvas canvas, Orientation orientation) {
		// Any point that is not a PuzzlePoint makes this cast throw ClassCastException.
		PuzzlePoint pointTest = (PuzzlePoint) point;

		// ///////////////////////////////////////////////////////
		// point painter - poi image
		// ///////////////////////////////////////////////////////
		
		Bitmap bitIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.aaa2);
		if (bitIcon == null)
			return;
		// ///////////////////////////////////////////////////////
		// point painter - opis pod imageId
		// ///////////////////////////////////////////////////////
		
		NinePatchDrawable balloon = (NinePatchDrawable) context.getResources().getDrawable(R.drawable.ballon_1_image);

		Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTextSize(20);
		textPaint.setTypeface(Typeface.SANS_SERIF);
		textPaint.setColor(Color.BLACK);

		Rect bounds = new Rect();
		String distance = getDistanceInCorrValue(pointTest.getDistance());

		Rect padding = new Rect();
		balloon.getPadding(padding);
		// If the icon is wider than the measured distance text, the right padding becomes icon
		// width plus 20 and the text box stays an empty rect at the origin. Otherwise the box
		// takes the text's extent and the right padding keeps the nine-patch value.
		if (bitIcon.getWidth() > textPaint.measureText(distance)) {
			padding.right = bitIcon.getWidth() + 20;
		} else {
			textPaint.getTextBounds(distance, 0, distance.length(), bounds);
		}
		// The bottom padding is replaced with icon height plus 50, which leaves room under the
		// icon for the distance line.
		padding.bottom = bitIcon.getHeight() + 50;

		bounds.offset((int) (point.getX() - (padding.right / 2)), (int) (point.getY() - (padding.bottom / 2)));

		balloon.setBounds(bounds.left - padding.left, bounds.top - padding.top, bounds.right + padding.right, bounds.bottom + padding.bottom);
		balloon.draw(canvas);

		// image
		canvas.drawBitmap(bitIcon, bounds.left, bounds.top, textPaint);

		// The distance is left-aligned with the icon, with its baseline 20px below the icon's
		// height past the box bottom.
		canvas.drawText(distance, bounds.left , bounds.bottom + bitIcon.getHeight() + 20, textPaint);

	}

	/**
	 * Below 1000 it gives whole metres, e.g. 456.78 becomes "456 m". From 1000 to 9999 it gives km
	 * to two decimals, e.g. 2345.6 becomes "2.35 km". From 10000 up it gives whole km, e.g. 15678
	 * gives 1567.8, rounds to 1568 and becomes "15 km".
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
