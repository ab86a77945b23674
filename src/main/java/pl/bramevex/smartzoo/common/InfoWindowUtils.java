/*
 * Measures the rows an adapter makes and finds the widest, so a popup list can be sized to its
 * content.
 */
package pl.bramevex.smartzoo.common;

import android.content.Context;
import android.view.View;
import android.widget.Adapter;
import android.widget.FrameLayout;

public class InfoWindowUtils {

	/**
	 * Width in px of the widest row the adapter makes, measured without limits.
	 */
	public static int getWidestView(Context context, Adapter adapter) {
		int widest = 0;
		FrameLayout parent = new FrameLayout(context);
		for (int i = 0; i < adapter.getCount(); i++) {
			// A null convertView makes each row build fresh, and the throwaway FrameLayout parent
			// lets the row's layout parameters inflate; UNSPECIFIED specs give each row its
			// natural width, and an empty adapter yields 0.
			View row = adapter.getView(i, null, parent);
			row.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			widest = Math.max(widest, row.getMeasuredWidth());
		}
		return widest;
	}
}
