/*
 * Small helpers for display sizes and size text.
 */
package pl.bramevex.smartzoo.common;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;

public final class Utils {

	private Utils() {
	}

	/**
	 * Rozmiar w bajtach jako tekst, np. " 1.2 MB".
	 */
	public static String parseSize(int bytes) {
		// The thresholds are binary: 1536 bytes gives " 1.5 kB" and 1048576 gives " 1.0 MB".
		// String.format uses the default locale, so the decimal separator can be a comma.
		if (bytes < 1024)
			return " " + bytes + " B";
		if (bytes < 1024 * 1024)
			return String.format(" %.1f kB", bytes / 1024f);
		return String.format(" %.1f MB", bytes / (1024f * 1024f));
	}

	public static float convertDpToPixel(float dp, Context ctx) {
		// Multiplies by the screen density; for example, 16 dp at density 2.0 is 32 px.
		return dp * ctx.getResources().getDisplayMetrics().density;
	}

	/**
	 * Screen size in pixels; works with an application context.
	 */
	public static Point getDisplaySize(Context ctx) {
		DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
		return new Point(metrics.widthPixels, metrics.heightPixels);
	}
}
