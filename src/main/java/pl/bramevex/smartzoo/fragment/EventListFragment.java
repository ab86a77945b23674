/*
 * Shows a scrollable list of events read from the local SQLite database, where each row can slide
 * open to reveal map, calendar, web-link and image-gallery actions. onActivityCreated wraps the
 * inner adapter in a SlideExpandableListAdapter and starts a worker thread running getDataFromDB.
 * That thread fills the shared event list and posts a message to activityUIHandler, which sets
 * endOfDownloading, refreshes the adapter and reveals the list. onStart reads endOfDownloading so
 * a list that has already loaded is shown at once instead of behind the progress indicator.
 */
package pl.bramevex.smartzoo.fragment;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.app.SherlockListFragment;
import com.tjerkw.slideexpandable.library.SlideExpandableListAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import pl.bramevex.smartzoo.R;
import pl.bramevex.smartzoo.activity.ImagePreview;
import pl.bramevex.smartzoo.activity.ZooMapActivity;
import pl.bramevex.smartzoo.common.CalendarProvider;
import pl.bramevex.smartzoo.common.ThumbnailsLruCache;
import pl.bramevex.smartzoo.common.Utils;
import pl.bramevex.smartzoo.database.DataBaseHelper;
import pl.bramevex.smartzoo.model.coordinate.Coordinate;
import pl.bramevex.smartzoo.model.event.EventModel;
import pl.bramevex.smartzoo.model.event.EventProvider;
import pl.bramevex.smartzoo.model.image.Image;

public class EventListFragment extends SherlockListFragment {
	private static final String EVENT_TYPE_ARG = "event_type";
	/**
	 * Formats start times as abbreviated month, day, year and 24-hour time, and is shared by every
	 * instance.
	 */
	public static final SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy HH:mm");
				
	/**
	 * Null until the first background load finishes, and replaced as a whole by the worker thread;
	 * getCount treats null as zero rows.
	 */
	private ArrayList<EventModel> event;
	private ThumbnailsLruCache thumbnailsCache;

	// thumbnail image vew width
	private float thumbnailIVWidth;
	// thumbnail image vew height
	private float thumbnailIVHeight;
	//left margin thumbnail image
	private float thumbnailLeftMargin;
		
	/**
	 * Taken from the arguments in onCreate and passed to EventProvider to choose which events
	 * load; it stays false when there are no arguments.
	 */
	private boolean isRecurring;

	/**
	 * Message code the worker thread posts once events are loaded.
	 */
	private final int DB_PREPARED_HANDLER = 1;
	private EfficientAdapter adapter;
	private ListView lv;
	/**
	 * Lets onStart decide between the list and the progress indicator.
	 */
	private boolean endOfDownloading = false;
	/**
	 * Runs on a separate thread and skips the load entirely if the fragment is no longer attached.
	 * The database and helper are closed before the message is posted, so the UI side never
	 * touches them.
	 */
	Runnable getDataFromDB = new Runnable(){
		public void run(){
			SherlockFragmentActivity activity = getSherlockActivity();
            if(activity != null) {
                DataBaseHelper dbHelper = new DataBaseHelper(activity);
                SQLiteDatabase db = dbHelper.getReadableDatabase();
                Context ctx = getActivity();
                event = EventProvider.getEvents(isRecurring, ctx, db);
                db.close();
                dbHelper.close();
                Message dbmsg = activityUIHandler.obtainMessage();
                dbmsg.what = DB_PREPARED_HANDLER;
                dbmsg.sendToTarget();
            }
		}
	};
	
	/**
	 * The flag goes into the argument bundle rather than a field so it survives when the framework
	 * recreates the fragment through the empty constructor.
	 */
	public static EventListFragment newInstance(boolean isRecurring){
		EventListFragment fragment = new EventListFragment();
		Bundle args = new Bundle();
	    args.putBoolean(EVENT_TYPE_ARG, isRecurring);
	    fragment.setArguments(args);
	    return fragment;
	}
	
	/**
	 * Public no-argument constructor that the framework needs to re-instantiate the fragment.
	 */
	public EventListFragment(){
	}
	
	@Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ActivityManager am = (ActivityManager)getSherlockActivity().getSystemService(Context.ACTIVITY_SERVICE);
        int memClass =am.getMemoryClass();
    	// Memory class is in megabytes, so this is one eighth of the app's heap in bytes; a memory
    	// class of 64 gives 1024*1024*64/8 = 8,388,608 bytes.
    	thumbnailsCache = new ThumbnailsLruCache(1024 * 1024 * memClass / 8,getSherlockActivity());
    	
       	// Pixel sizes are computed once here and reused for every gallery thumbnail in getView.
       	thumbnailIVWidth = Utils.convertDpToPixel(50, getSherlockActivity());
		thumbnailIVHeight = Utils.convertDpToPixel(50, getSherlockActivity());
		thumbnailLeftMargin = Utils.convertDpToPixel(5, getSherlockActivity());
		// Created before any data exists, so it reports zero rows until event is set.
		adapter = new EfficientAdapter(getActivity());
		
		if(getArguments() != null){
			isRecurring  = getArguments().getBoolean(EVENT_TYPE_ARG);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Kept so the handler can tell whether the view still exists when loading ends.
		lv = getListView();
		lv.setSelector(android.R.color.transparent);
		setEmptyText("PUSTO");
		// The two ids name the view that toggles a row and the area that slides open; the wrapper
		// handles the expand and collapse animation.
		setListAdapter(new SlideExpandableListAdapter(adapter, R.id.more_container, R.id.more_contener));
		getListView().setDividerHeight(0);
		// Each new view resets the flag and reloads from the database, so a recreated view shows
		// the progress indicator until its own load ends.
		endOfDownloading = false;
		new Thread(getDataFromDB).start();
	}
	
	@Override
	public void onStart(){
		super.onStart();
		if(endOfDownloading)
			setListShown(true);
		else
			setListShown(false);
	}
	
	@Override
	public void onResume(){
		super.onResume();
	}

	@Override
	public void onPause(){
		super.onPause();
	}

	@Override
	public void onDestroyView(){
		// Cleared so a load that finishes after the view is gone does not call setListShown.
		lv = null;
		super.onDestroyView();
	}
	
    @Override
    public void onDestroy() {
    	super.onDestroy();
    }
	
	/**
	 * Created with the default constructor, so it handles messages on the looper of the thread
	 * that builds the fragment, normally the main thread, where adapter and list updates are
	 * allowed.
	 */
	private Handler activityUIHandler = new Handler() {
		 @Override
		 public void handleMessage(Message msg) {
		     switch (msg.what){
		     case DB_PREPARED_HANDLER:
		    	 endOfDownloading = true;
		         adapter.notifyDataSetChanged();
		         // setListShown needs the list view, which may already be destroyed when the
		         // message arrives.
		         if(lv != null)
		        	 setListShown(true);
		    	 break;
		     }
		 }
	};
	
	private class EfficientAdapter extends BaseAdapter {
		LayoutInflater inflater;
		private Context context;
		
		public EfficientAdapter(Context ctx) {
			context = ctx;
			inflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return event != null ? event.size() : 0;
		}

		/**
		 * Returns the position, not the event; click handlers index event by position themselves.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}
		
		public View getView(final int position, View convertView, ViewGroup parent) {
			View elemView = convertView;
			// Recycled rows keep the listeners, tags and images of earlier positions, so
			// everything below is set again on every call.
			if (convertView == null)
	            elemView = inflater.inflate(R.layout.event_listview_item, null);
			final ImageView eventType = (ImageView)elemView.findViewById(R.id.event_type);
			final TextView title = (TextView)elemView.findViewById(R.id.title);
			final TextView description = (TextView)elemView.findViewById(R.id.description);
			final TextView date = (TextView)elemView.findViewById(R.id.date);
			
			final ImageView showMap = (ImageView)elemView.findViewById(R.id.show_map);
            // The position lives in the tag and is read when the click happens, so each click
            // looks up the event for the row as it is bound now.
            showMap.setTag(position);
            showMap.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	
                	// Any failure while building the map intent is swallowed and the click does
                	// nothing.
                	try{
                		if(event != null){
                			EventModel em = event.get((Integer)v.getTag());
                			if(em != null && em.getCoordinateArray() != null && em.getCoordinateArray().size() > 0){
	                			// Each coordinate becomes a pair in y then x order; a Coordinate
	                			// with x 19.9 and y 50.0 becomes {50.0, 19.9}.
	                			double[][] coordinates = new double[em.getCoordinateArray().size()][2];
	                			for(int i = 0; i < coordinates.length; i++){
	                				Coordinate co = em.getCoordinateArray().get(i);
	                				coordinates[i][0] = co.getY();
	                				coordinates[i][1] = co.getX();
	                			}
	                			Intent intentMap = new Intent(getSherlockActivity().getApplicationContext(),ZooMapActivity.class);
	                			intentMap.putExtra("coordinates", coordinates);
	                			intentMap.putExtra("coor_title", em.getTitle());
	                			startActivity(intentMap);
                			}
                		}
                	}catch (Exception e) {
					}
                }
            });
            
            ImageView addToCalendar = (ImageView)elemView.findViewById(R.id.add_to_calendar);
            addToCalendar.setTag(position);
            addToCalendar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                	try{
                		if(event != null){
                			Context ctx = getSherlockActivity();
                			EventModel em = event.get((Integer)v.getTag());
	                		if(em != null){
	                			 // Start and end are multiplied by 1000, treating stored values as
	                			 // seconds; 1,400,000,000 becomes 1,400,000,000,000 milliseconds.
	                			 CalendarProvider.addCalendarEventByIntent(em.getTitle(), em.getDescription(),
	                					 null,
	                					 Long.valueOf(em.getStartDate())*1000, Long.valueOf(em.getEndDate())*1000,
	                					 em.getRecurring(), null,ctx);
	                		}
                		}
                	}catch (Exception e) {
					}
                }
            });
            
            Button moreUrl = (Button)elemView.findViewById(R.id.more_button);
            moreUrl.setTag(position);
            moreUrl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	try{
                		if(event != null){
                			EventModel em = event.get((Integer)v.getTag());
                			// A null URL leaves the button inert; otherwise ACTION_VIEW lets the
                			// system choose the app that opens the link.
                			if(em != null && em.getMoreUrl() != null){
                				String moreUrlS = em.getMoreUrl();
                				Uri uri = Uri.parse(moreUrlS);
                				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                				getSherlockActivity().startActivity(intent);
                			}
                		}
                	}catch (Exception e) {
					}
                }
            });

            // getView runs only for positions below getCount, which is nonzero only once event is
            // set.
            EventModel currentEvent = event.get(position);
            title.setText(currentEvent.getTitle());
            // Only the exact form "<br />" becomes a line break; other HTML stays as text.
            description.setText(currentEvent.getDescription().replaceAll("<br />", "\n"));
            long lsDate = (Long.valueOf(currentEvent.getStartDate())*1000);
            date.setText(sdf.format(new Date(lsDate)));
            // Falls back to the built-in info icon when the event has no type or the type has no
            // image.
            if(currentEvent.getEventType() != null && currentEvent.getEventType().getImage() != null){
            	eventType.setImageDrawable(thumbnailsCache.get(currentEvent.getEventType().getImage().getId()+".png"));	
            } else {
            	eventType.setImageResource(R.drawable.info);
            }
            
            HorizontalScrollView imageHSV = (HorizontalScrollView)elemView.findViewById(R.id.gallery_hsv);
            LinearLayout imageContainer = (LinearLayout)elemView.findViewById(R.id.gallery_container);
            
            // Hidden first so a recycled row does not show the previous event's gallery; it
            // becomes visible again only when this event has images.
            imageHSV.setVisibility(View.GONE);
            if(currentEvent.getImageArray() != null && currentEvent.getImageArray().size() > 0){
            	// Cleared before adding so recycled rows do not accumulate thumbnails from earlier
            	// positions.
            	imageContainer.removeAllViews();
            	for(Image image:currentEvent.getImageArray()){
	            	ImageView iv = new ImageView(getSherlockActivity());
	            	LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int)thumbnailIVWidth, (int)thumbnailIVHeight);
	            	lp.setMargins(0, 0, (int)thumbnailLeftMargin, 0);
	            	iv.setLayoutParams(lp);

	            	Drawable imageD = thumbnailsCache.get(image.getId()+".png");
	            	iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    iv.setImageDrawable(imageD);
                    // The tag carries the file name that ImagePreview receives as image_name.
                    iv.setTag(image.getId() + ".png");
                    iv.setOnClickListener(new View.OnClickListener() {
						 @Override
						 public void onClick(View v) {
							 Intent intent = new Intent(getSherlockActivity().getApplicationContext(),ImagePreview.class);
							 intent.putExtra("image_name", v.getTag().toString());
							 startActivity(intent);
						 }
					 });
                    // A failed addView is logged and the remaining thumbnails are still added.
                    try{
                    	imageContainer.addView(iv);
                    } catch (Exception e) {
                    	Log.e("Add image", e.getMessage());
					}
            	}
            	
            	imageHSV.setVisibility(View.VISIBLE);
            }
			
			return elemView;
		}
	}
}
