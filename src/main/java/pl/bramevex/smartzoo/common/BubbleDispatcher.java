/*
 * A singleton that owns every info-window bubble on the map and keeps at most one open. init must
 * run first: it stores the activity and map in static fields and builds the dispatcher. The
 * dispatcher's constructor creates a BubbleDialog and six info windows bound to them, and update
 * rebuilds them when either value changes. Each show method rejects a null item with a message,
 * closes all bubbles, fills the chosen window and hands it to BubbleDialog.showBubble. Only some
 * of them also record the item as the last selected one.
 */
package pl.bramevex.smartzoo.common;

import android.app.Activity;
import android.os.Handler;

import java.util.List;

import org.osmdroid.views.overlay.OverlayItem;

import pl.bramevex.smartzoo.R;
import pl.bramevex.smartzoo.activity.dialog.BubbleDialog;
import pl.bramevex.smartzoo.activity.dialog.ClickLocationInfoWindow;
import pl.bramevex.smartzoo.activity.dialog.DetailsObjectElementInfoWindow;
import pl.bramevex.smartzoo.activity.dialog.DetailsObjectListInfoWindow;
import pl.bramevex.smartzoo.activity.dialog.DetailsObjectRoutingElementInfoWindow;
import pl.bramevex.smartzoo.activity.dialog.EventInfoWindow;
import pl.bramevex.smartzoo.activity.dialog.MyLocationInfoWindow;
import pl.bramevex.smartzoo.model.object.MultimediaDetailsObject;
import pl.welrelix.smartzoo.map.BoundedMapView;

public class BubbleDispatcher {
	/**
	 * These are static so prepareBubble, which runs inside the constructor, can read them; init
	 * sets them before constructing.
	 */
	static Activity ACTIVITY;
	static BoundedMapView MAP_VIEW;

	/**
	 * Stays null until init runs.
	 */
	static BubbleDispatcher BUBBLE_DISPATCHER = null;

	private DetailsObjectListInfoWindow bubble_list;
	private DetailsObjectElementInfoWindow bubble_element;
	private DetailsObjectRoutingElementInfoWindow bubble_routing_element;
	private MyLocationInfoWindow bubble_my_location;
	private ClickLocationInfoWindow bubble_click_location;
	private EventInfoWindow bubble_event;

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the dispatcher, so
	 * delayed closes run on that thread.
	 */
	Handler mHandler = new Handler();
	/**
	 * Only the latest delayed close is kept here; earlier ones stay posted.
	 */
	Runnable mRunnable;

	private BubbleDialog bd = null;
	private OverlayItem lastSelectedItem = null;

	private BubbleDispatcher() {
		prepareBubble();
	}
	
	public OverlayItem getLastSelectedItem() {
		return lastSelectedItem;
	}

	public static void init(Activity activity, BoundedMapView map_view) {
		ACTIVITY = activity;
		MAP_VIEW = map_view;
		
		BUBBLE_DISPATCHER = new BubbleDispatcher();
	}

	public void update(Activity activity, BoundedMapView map_view) {
		boolean needReset = false;
		// Both values are compared by reference, so only a different object triggers a rebuild.
		if (ACTIVITY != activity) {
			ACTIVITY = activity;
			needReset = true;
		}

		if (MAP_VIEW != map_view) {
			MAP_VIEW = map_view;
			needReset = true;
		}

		// The old windows are closed before being replaced, because once prepareBubble swaps the
		// fields they can no longer be reached to close.
		if (needReset) {
			closeBubbles();
			prepareBubble();
		}
	}

	/**
	 * When init has not run, this logs an error and still returns null.
	 */
	public static BubbleDispatcher getInstance() {

		if (BUBBLE_DISPATCHER == null) {
			Log.e("BubbleDispatcher", "You forgot to initialize! Use init(Activity) first!");
		}
		return BUBBLE_DISPATCHER;
	}

	private void prepareBubble() {
		bd = new BubbleDialog(ACTIVITY);

		// The element and routing windows both use the poi_actions layout.
		bubble_list = new DetailsObjectListInfoWindow(ACTIVITY, R.layout.bubble, MAP_VIEW);
		bubble_element = new DetailsObjectElementInfoWindow(ACTIVITY, R.layout.poi_actions, MAP_VIEW);
		
		bubble_my_location = new MyLocationInfoWindow(ACTIVITY, R.layout.bubble_my_location, MAP_VIEW);
		bubble_click_location = new ClickLocationInfoWindow(ACTIVITY, R.layout.bubble_click_location, MAP_VIEW);
		bubble_routing_element = new DetailsObjectRoutingElementInfoWindow(ACTIVITY, R.layout.poi_actions, MAP_VIEW);
		bubble_event = new EventInfoWindow(ACTIVITY, R.layout.bubble_event, MAP_VIEW);
	}

	public void closeBubbles() {
		bubble_list.close();
		bubble_element.close();
		bubble_my_location.close();
		bubble_click_location.close();
		bubble_routing_element.close();
		bubble_event.close();
	}

	/**
	 * A null item never overwrites a stored one, while any non-null item replaces it. For example,
	 * with A stored a null call keeps A and a call with B stores B.
	 */
	private void updateLastSelectedItem(OverlayItem item) {
		if (lastSelectedItem == null) {
			lastSelectedItem = item;
		} else {
			if (item != null) {
				if (lastSelectedItem != item) {
					lastSelectedItem = item;
				}
			}
		}
	}

	/**
	 * More than one object opens the list bubble, and exactly one opens the routing or element
	 * bubble. An empty list shows nothing, and a null list throws NullPointerException.
	 */
	public void dispatchBasedOnNumberOfElements(OverlayItem item, List<MultimediaDetailsObject> list_mdo, boolean routing) {

		if (list_mdo.size() > 1) {
			showListBubble(item, list_mdo, true ,routing);
		} else if (list_mdo.size() == 1) {
			if (routing) {
				showRoutingElementBubble(item, list_mdo, true);
			} else {
				showElementBubble(item, list_mdo, true);
			}
		}
	}
	
	//show list of points in one place
	public void showListBubble(OverlayItem item, List<MultimediaDetailsObject> list_mdo, boolean focus, boolean routingFlag) {
		// if something wrong
		if (item == null) {
			MessageUtility.showMessage(ACTIVITY, "Error! No Poi selected!");
			return;
		}

		updateLastSelectedItem(item);
		closeBubbles();

		bubble_list.setData(list_mdo);
		bubble_list.setRoutingFlag(routingFlag);
		bd.showBubble(item, bubble_list, MAP_VIEW, focus);
	}

	public void showElementBubble(OverlayItem item, MultimediaDetailsObject mdo, boolean focus) {
		// if something wrong
		if (item == null) {
			MessageUtility.showMessage(ACTIVITY, "Error! No Poi selected!");
			return;
		}

		updateLastSelectedItem(item);
		closeBubbles();

		// fill construction with the content and view itself
		bubble_element.setData(mdo);
		bd.showBubble(item, bubble_element, MAP_VIEW, focus);
	}

	/**
	 * Unlike the single-object overload, this one leaves lastSelectedItem unchanged.
	 */
	public void showElementBubble(OverlayItem item, List<MultimediaDetailsObject> list_mdo, boolean focus) {
		// if something wrong
		if (item == null) {
			MessageUtility.showMessage(ACTIVITY, "Error! No Poi selected!");
			return;
		}

		closeBubbles();

		// fill construction with the content and view itself
		bubble_element.setData(list_mdo);
		bd.showBubble(item, bubble_element, MAP_VIEW, focus);
	}

	public void showRoutingElementBubble(OverlayItem item, List<MultimediaDetailsObject> list_mdo, boolean focus) {
		// if something wrong
		if (item == null) {
			MessageUtility.showMessage(ACTIVITY, "Error! No Poi selected!");
			return;
		}

		closeBubbles();

		// fill construction with the content and view itself
		bubble_routing_element.setData(list_mdo);
		// The item title must be a decimal integer; otherwise NumberFormatException propagates
		// after the bubbles have already been closed.
		bubble_routing_element.setPoi_id(Integer.parseInt(item.getTitle()));
		bd.showBubble(item, bubble_routing_element, MAP_VIEW, focus);
	}

	public void showRoutingElementBubble(OverlayItem item, MultimediaDetailsObject mdo, boolean focus) {
		// if something wrong
		if (item == null) {
			MessageUtility.showMessage(ACTIVITY, "Error! No Poi selected!");
			return;
		}

		closeBubbles();

		// fill construction with the content and view itself
		bubble_routing_element.setData(mdo);
		
		System.out.println("%%%% lastSelectedItemPoiIdDalej: "+item.getTitle());
		bubble_routing_element.setPoi_id(Integer.parseInt(item.getTitle()));
		bd.showBubble(item, bubble_routing_element, MAP_VIEW, focus);
	}

	public void showMyLocationBubble(OverlayItem item, boolean focus) {
		// if something wrong
		if (item == null) {
			MessageUtility.showMessage(ACTIVITY, "Error! No Poi selected!");
			return;
		}

		closeBubbles();

		bd.showBubble(item, bubble_my_location, MAP_VIEW, focus);
	}

	
	public void showEventBubble(OverlayItem item, boolean focus) {
		// if something wrong
		if (item == null) {
			MessageUtility.showMessage(ACTIVITY, "Error! No Poi selected!");
			return;
		}

		closeBubbles();

		bd.showBubble(item, bubble_event, MAP_VIEW, focus);
	}
	
	/**
	 * After showing, it posts a task that closes only the my-location window after time
	 * milliseconds, whatever bubble is open by then.
	 */
	public void showMyLocationBubble(OverlayItem item, long time, boolean focus) {
		// if something wrong
		if (item == null) {
			MessageUtility.showMessage(ACTIVITY, "Error! No Poi selected!");
			return;
		}

		closeBubbles();
		bd.showBubble(item, bubble_my_location, MAP_VIEW, focus);
		
		
		
		mRunnable = new Runnable() {
			@Override
			public void run() {
				bubble_my_location.close();
			}
		};
		
		mHandler.postDelayed(mRunnable, time);
	}
	
	public void showClickLocationBubble(OverlayItem item, boolean focus) {
		// if something wrong
		if (item == null) {
			MessageUtility.showMessage(ACTIVITY, "Error! No Poi selected!");
			return;
		}

		closeBubbles();

		bd.showBubble(item, bubble_click_location, MAP_VIEW, focus);
	}
}
