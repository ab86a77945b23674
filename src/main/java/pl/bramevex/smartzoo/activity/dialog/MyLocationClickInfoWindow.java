/*
 * An info window opened on the user's position marker on the zoo map. Any touch on the window is
 * consumed, and lifting the finger closes it. The window's button asks the map activity for the
 * current location. If GPS is off it shows a location dialog. Otherwise, when an exit has been set
 * through setExit, it checks that the start (mLocation) and the exit lie within the map limits
 * before asking RoutingProvider for a path. The activity passed in must be a ZooMapActivity,
 * because the click handler casts to it.
 */
package pl.bramevex.smartzoo.activity.dialog;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.actionbarsherlock.app.SherlockDialogFragment;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.OverlayItem;

import pl.bramevex.smartzoo.R;
import pl.bramevex.smartzoo.activity.ZooMapActivity;
import pl.welrelix.smartzoo.map.RoutingProvider;
import pl.welrelix.smartzoo.map.utils.MapUtils;

public class MyLocationClickInfoWindow extends InfoWindow
{
	static int	mTitleId		= 0;
	static int	mDescriptionId	= 0;
	static int	mSubDescriptionId	= 0;
	static int	mImageId		= 0;
	static int	mListId			= 0;
	private Activity activity;
	/**
	 * The route target is set from outside. While it is null, a click with GPS on only closes the
	 * window.
	 */
	private GeoPoint exit;
	public MyLocationClickInfoWindow(final Activity activity, final int layoutResId, final MapView mapView)
	{
		super(layoutResId, mapView);
		
		this.activity  = activity;
		// Returning true consumes every touch, so touches on the window do not reach the map
		// beneath it.
		mView.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(final View v, final MotionEvent e)
			{
				if (e.getAction() == MotionEvent.ACTION_UP)
				{
					close();
				}
				return true;
			}
		});
	}

	@Override
	public void onOpen(final OverlayItem item)
	{
		 // The button is looked up and its listener attached each time the window opens.
		 Button click_button = (Button) mView.findViewById(R.id.bubble_click_button);
		 
		 click_button.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(final View v) {
				((ZooMapActivity) activity).getCurrentLocation();
				
				if(!((ZooMapActivity) activity).isGpsEnabled()){
					SherlockDialogFragment myLocationAlertDialog = MyLocationDialogFragment.newInstance(activity);
					myLocationAlertDialog.show(((ZooMapActivity) activity).getSupportFragmentManager(), "internet_alert");
				} else {
					
					if(exit != null){
						
						//calc path		
						int fromLatE6  = mLocation.getLatitudeE6();
						int fromLonE6  = mLocation.getLongitudeE6();
						int toLatE6    = exit.getLatitudeE6();
						int toLonE6    = exit.getLongitudeE6();
						
						// The start is checked first, so when both points are outside the limits
						// only the start-point message appears.
						if(!MapUtils.checkLocation(((ZooMapActivity) activity).getMapView(), fromLatE6, fromLonE6)){
							MyLocationAlertFragment myLocationAlertDialog = MyLocationAlertFragment.newInstance();
							myLocationAlertDialog.setMessage(R.string.map_location_label_startPointOutOfZooLimits);
							myLocationAlertDialog.show(((ZooMapActivity) activity).getSupportFragmentManager(), "location_alert");
							
						} else if(!MapUtils.checkLocation(((ZooMapActivity) activity).getMapView(), toLatE6, toLonE6)){
			                
							MyLocationAlertFragment myLocationAlertDialog = MyLocationAlertFragment.newInstance();
							myLocationAlertDialog.setMessage(R.string.map_location_label_endPointOutOfZooLimits);
							myLocationAlertDialog.show(((ZooMapActivity) activity).getSupportFragmentManager(), "location_alert");
			               
						} else {
							
							RoutingProvider.getInstance().calcPath(activity, fromLatE6, fromLonE6, toLatE6, toLonE6, true);
							
							close();
						}

					}
				}
				
				// Every click path reaches this close, so the window is dismissed whichever branch
				// ran.
				close();
			}
			
		});
	}


	public void setExit(GeoPoint exit) {
		this.exit = exit;
	}

	@Override
	public void onClose()
	{}
}
