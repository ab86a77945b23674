/*
 * Map bubble listing the objects of one point, sized to fit its widest row. setData must supply
 * the list before open, because onOpen builds the adapter from it. Picking a row asks
 * BubbleDispatcher to open the bubble for that object at the same map item, either as a routing
 * bubble or as a plain one depending on routingFlag. Releasing a touch on the bubble outside the
 * list closes it.
 */
package pl.bramevex.smartzoo.activity.dialog;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.List;

import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.OverlayItem;

import pl.bramevex.smartzoo.R;
import pl.bramevex.smartzoo.common.BubbleDispatcher;
import pl.bramevex.smartzoo.common.InfoWindowUtils;
import pl.bramevex.smartzoo.dataadapter.DetailsObjectListArrayAdapter;
import pl.bramevex.smartzoo.model.object.MultimediaDetailsObject;

/**
 * Lista obiektów jednego punktu POI; wybrany wiersz otwiera okienko tego obiektu.
 */
public class DetailsObjectListInfoWindow extends InfoWindow {

	private List<MultimediaDetailsObject> objects;
	private boolean routingFlag;
	private Activity activity;

	public DetailsObjectListInfoWindow(Activity activity, int layoutResId, MapView mapView) {
		super(layoutResId, mapView);
		this.activity = activity;

		// Consumes every touch on the bubble so it does not reach the map beneath, and closes on
		// release.
		mView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent e) {
				if (e.getAction() == MotionEvent.ACTION_UP) {
					close();
				}
				return true;
			}
		});
	}

	public void setData(List<MultimediaDetailsObject> objects) {
		this.objects = objects;
	}

	/**
	 * The click listener reads this field when a row is tapped, so a change after opening still
	 * affects the next pick.
	 */
	public void setRoutingFlag(boolean routingFlag) {
		this.routingFlag = routingFlag;
	}

	@Override
	public void onOpen(final OverlayItem item) {
		ListView lv = (ListView) mView.findViewById(R.id.bubble_list_view);
		DetailsObjectListArrayAdapter adapter = new DetailsObjectListArrayAdapter(activity, R.layout.row_bubble_item, objects);
		// Sets the list width 5% above the widest row so rows fit without clipping; a widest row
		// of 200 px gives 210 px.
		lv.getLayoutParams().width = (int) (1.05 * InfoWindowUtils.getWidestView(activity, adapter));
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (routingFlag) {
					// Passes the same overlay item, so the object's bubble appears at the point
					// this list was shown for.
					BubbleDispatcher.getInstance().showRoutingElementBubble(item, objects.get(position), true);
				} else {
					BubbleDispatcher.getInstance().showElementBubble(item, objects.get(position), true);
				}
			}
		});
	}

	@Override
	public void onClose() {
	}
}
