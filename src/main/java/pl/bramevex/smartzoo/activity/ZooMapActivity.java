/*
 * Shows an offline map of a bounded area, drawn from a bundled MBTiles tile archive, with a row of
 * layer buttons above it and a button that finds and follows the user's position. onCreate opens
 * the database, builds the map and layout, sets up routing and the location overlay, then reads
 * the intent extras. The extras pick one mode: frame given coordinates, show the POIs of an
 * object, show one POI, draw a path, let the user pick a point, or route between a start and a
 * stop. The map's overlays sit at fixed list indexes (routing, POIs, location, then optional
 * points), and later code replaces or inserts at those indexes. A caller that asked for a point or
 * POI gets it back through setResult before the activity finishes.
 */
package pl.bramevex.smartzoo.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.actionbarsherlock.view.Menu;
import com.graphhopper.util.shapes.BBox;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.osmdroid.DefaultResourceProxyImpl;
import org.osmdroid.ResourceProxy;
import org.osmdroid.api.IGeoPoint;
import org.osmdroid.events.MapListener;
import org.osmdroid.events.ScrollEvent;
import org.osmdroid.events.ZoomEvent;
import org.osmdroid.tileprovider.MapTileProviderArray;
import org.osmdroid.tileprovider.modules.IArchiveFile;
import org.osmdroid.tileprovider.modules.MapTileFileArchiveProvider;
import org.osmdroid.tileprovider.modules.MapTileModuleProviderBase;
import org.osmdroid.tileprovider.tilesource.XYTileSource;
import org.osmdroid.tileprovider.util.SimpleRegisterReceiver;
import org.osmdroid.util.BoundingBoxE6;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapController;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.ItemizedOverlay;
import org.osmdroid.views.overlay.MyLocationOverlay;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.OverlayItem;

import pl.bramevex.smartzoo.R;
import pl.bramevex.smartzoo.activity.dialog.MyLocationAlertFragment;
import pl.bramevex.smartzoo.activity.dialog.MyLocationDialogFragment;
import pl.bramevex.smartzoo.common.BubbleDispatcher;
import pl.bramevex.smartzoo.database.DataBaseHelper;
import pl.bramevex.smartzoo.database.MapDataBaseHelper;
import pl.bramevex.smartzoo.model.layer.Layer;
import pl.bramevex.smartzoo.model.layer.LayerProvider;
import pl.bramevex.smartzoo.model.object.DetailsObject;
import pl.bramevex.smartzoo.model.object.DetailsObjectProvider;
import pl.bramevex.smartzoo.model.object.MultimediaDetailsObject;
import pl.bramevex.smartzoo.model.path.PathProvider;
import pl.bramevex.smartzoo.model.poi.Poi;
import pl.bramevex.smartzoo.model.poi.PoiProvider;
import pl.welrelix.smartzoo.map.BoundedMapView;
import pl.welrelix.smartzoo.map.MyMBTilesFileArchive;
import pl.welrelix.smartzoo.map.MyZooLocationOverlay;
import pl.welrelix.smartzoo.map.RoutingProvider;
import pl.welrelix.smartzoo.map.utils.GHAsyncTask;
import pl.welrelix.smartzoo.map.utils.MapUtils;

/**
 * The map activity; its fields are shared by the layout, the intent handling, the gesture
 * listeners and the lifecycle callbacks.
 */
public class ZooMapActivity extends SmartzooSherlockFragmentActivity {

	private MapController mapController;
	/**
	 * Created in prepareMap; routing, bubbles and the location overlay are all bound to this one
	 * view.
	 */
	private BoundedMapView mapView;

	private DefaultResourceProxyImpl mResourceProxy;
	
	DataBaseHelper dbHelper;
	protected SQLiteDatabase db;
	
	MapTileProviderArray mProvider;
	SimpleRegisterReceiver simpleReceiver;
	MapTileFileArchiveProvider moduleProvider;

	LocationManager manager;
	private MyLocationOverlay currentLocationOverlay;
	/**
	 * The opened tile archive; it is closed in onBackPressed and again in onDestroy.
	 */
	private MyMBTilesFileArchive iArchivefile;
	public Location location;
	public GeoPoint currentLocation;
	/**
	 * Passed to the bubble dispatcher along with the location bubble.
	 */
	public long myLocationInfoWindowTime = 3000;
	protected MyLocationOverlay mLocationOverlay;

	/**
	 * Slots in mapView's overlay list; prepareMap fills slots 0 to 2 with placeholders so that
	 * later set and add calls at these indexes keep the layers in order.
	 */
	public static final int LAYER_INDEX_ROUTING = 0;
	public static final int LAYER_INDEX_POIS = 1;
	public static final int LAYER_INDEX_LOCATION = 2;
	public static final int LAYER_INDEX_POINT = 3;

	public static final int TILE_SIZE = 256;
	public static final String FILENAME_SQLITE_MBTILES = "zoo_16_18.mbtiles";
	public static final int ZOOM_MIN = 15;
	public static final int ZOOM_MAX = 18;

	/**
	 * Limits of the scrollable area in decimal degrees; prepareMap turns them into the map's
	 * bounding box.
	 */
	public static final Double BBOX_NORTH = 52.404;
	public static final Double BBOX_SOUTH = 52.3958;
	public static final Double BBOX_EAST = 17.0268;
	public static final Double BBOX_WEST = 16.9915;
	/**
	 * Given in microdegrees, so 52400167 and 17002394 are 52.400167 and 17.002394 degrees.
	 */
	public static final GeoPoint CENTER = new GeoPoint(52400167, 17002394);
	public static final int START_ZOOM = 16; // initial zoom value
	
	/**
	 * Set from the "get_click" extra; when true, a long press opens a click bubble and POI bubbles
	 * are dispatched in picking mode.
	 */
	private boolean get_click = false;
	/**
	 * Raised by a long press so that the ACTION_UP which follows it does not close the bubble just
	 * opened; onTouchEvent lowers it again.
	 */
	private boolean click_bubble_just_opened = false;

	/**
	 * Mirrors the overlay's follow mode and selects the icon of the location button.
	 */
	private boolean follow_location_enabled = false;

	/**
	 * The order matters: addMenu inside prepareLayout reads db, so initDB comes first, and
	 * routing, location and the intent handling all need the mapView that prepareLayout creates.
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Context ctx = getApplicationContext();

		initDB(ctx);
		
		prepareLayout(ctx);
		
		prepareRouting();
		
		final Bundle extras = getIntent().getExtras();
		// Only a plain launch with no extras centres the map on the first GPS fix; any other
		// launch keeps the view that the extras set up.
		if(extras == null) {
			prepareMyLocation(true);
		}else {
			prepareMyLocation(false);
			dispatchIntents(getApplicationContext(), extras);
		}
		// Checked after dispatchIntents, which is the step that sets get_click from the extras.
		if(get_click) {
			Toast.makeText(this, "Przytrzymaj palec na mapie żeby wskazać punkt", Toast.LENGTH_LONG).show();
		}
		
	}

	/**
	 * Binds the routing singleton to this map and activity; the later calcPath calls depend on
	 * this having run.
	 */
	private void prepareRouting() {
		RoutingProvider.getInstance().init(mapView, this);
		
	}

	/**
	 * Each branch is a separate mode, tested in the order shown, so only the first matching key is
	 * handled; a bundle holding both "coordinates" and "poi_id" shows only the coordinates.
	 */
	private void dispatchIntents(Context ctx, Bundle extras) {
		if(extras.containsKey("coordinates")) {
			// Each element is expected to be a double[] of {latitude, longitude}.
			Object[] coordinateObjects = (Object[]) extras.get("coordinates");
			if(coordinateObjects != null && coordinateObjects.length > 0) {
				// These rows are created here, so their checks below always pass; the length
				// checks that matter are the ones on each cast element. An element whose length is
				// not 2 is skipped, and if the first one fails, nothing is shown at all.
				double[][] coordinatesExtra = new double[coordinateObjects.length][2];
				if(coordinatesExtra.length>0) {
					ArrayList<OverlayItem> items = new ArrayList<OverlayItem>();
					String title = "Punkt";
					if(extras.containsKey("coor_title")) {
						title = extras.getString("coor_title");
					}
					
					if(coordinatesExtra[0] != null && coordinatesExtra[0].length == 2) {
						
						
						double[] firstCoordinate = (double[]) coordinateObjects[0];
						if(firstCoordinate.length == 2) {
							// Starts as a zero-size box on the first point and is grown by every
							// later point; a single point is shown at the highest zoom.
							BoundingBoxE6 bbox = new BoundingBoxE6(
									firstCoordinate[0],
									firstCoordinate[1], 
									firstCoordinate[0],
									firstCoordinate[1]);
							
							// Every marker carries the same title, either "Punkt" or the
							// "coor_title" extra.
							items.add( new OverlayItem(title,
									"",
									new GeoPoint(firstCoordinate[0], firstCoordinate[1]))
							);
							if(coordinatesExtra.length > 1) {
								for(int i = 1; i<coordinatesExtra.length; i++) {
									if(coordinatesExtra[i] != null && coordinatesExtra[i].length == 2) {
										double[] coordinate = (double[]) coordinateObjects[i];
										if(coordinate.length == 2) {
											items.add( new OverlayItem(title,
													"",
													new GeoPoint(coordinate[0], coordinate[1]))
											);
											// The graphhopper BBox takes (minLon, maxLon, minLat,
											// maxLat), so this is a zero-size box on the point,
											// with longitude passed first.
											bbox = MapUtils.expand(bbox, new BBox(coordinate[1], coordinate[1], coordinate[0], coordinate[0]));
										}
									}
								}
							}
							
							// Tapping one of these markers opens an event bubble through
							// PointGestureListener.
							final ItemizedIconOverlay<OverlayItem> overlay = new ItemizedIconOverlay<OverlayItem>(items, 
									new PointGestureListener(), 
									mResourceProxy);
							
							// By this time prepareMyLocation has inserted its overlay at index 2,
							// so slot 3 comes after the location layer and the shifted placeholder
							// moves up to 4.
							mapView.getOverlays().add(LAYER_INDEX_POINT, overlay); // +2 lokalizacja
							
							// framed once the map view has its size
							final BoundingBoxE6 pointsBox = bbox;
							mapView.post(new Runnable() {
								public void run() {
									mapController.setCenter(pointsBox.getCenter());
									mapView.zoomToBoundingBox(pointsBox);
								}
							});
							mapView.invalidate();
						}
						
						
					}
				}
			}
			
		}else if(extras.containsKey("object_id")) {
			
			// POI items store the POI id as their title, which is why the title is parsed back
			// into an int below.
			final ArrayList<OverlayItem> items = PoiProvider.getPois(String.valueOf(extras.getInt("object_id")), ctx, db, PoiProvider.MAX_POI_AVAILABLE_LEVEL);
			mapView.getOverlays().set(LAYER_INDEX_POIS, createPOIsLayer(ctx, items));

			// A bubble opens on its own only when the object has exactly one POI; with several,
			// the markers are shown without a bubble.
			if(items.size()==1) {
				final ArrayList<MultimediaDetailsObject> objects = DetailsObjectProvider.getMultimediaObjectsOfPoi(db, Integer.parseInt(items.get(0).getTitle()), items.get(0).getPoint());
				// opened once the map view has its size, so its pan centres the POI
				mapView.post(new Runnable() {
					public void run() {
						BubbleDispatcher.getInstance().dispatchBasedOnNumberOfElements(items.get(0), objects, false);
					}
				});
			};
		}else if(extras.containsKey("poi_id")) {
			
			// An unknown id yields an empty layer, and createPOIsLayer then shows its "no objects"
			// toast.
			final int poiId = extras.getInt("poi_id");
			final Poi poi = PoiProvider.getPoi(String.valueOf(poiId), ctx, db);
			mapView.getOverlays().set(LAYER_INDEX_POIS, createPOIsLayer(ctx, new ArrayList<OverlayItem>(Arrays.asList(poi == null ? new Poi[0] : new Poi[]{poi}))));

			
			if(poi!=null) {
				
				ArrayList<MultimediaDetailsObject> objects = DetailsObjectProvider.getMultimediaObjectsOfPoi(db, poiId, poi.getPoint());
				BubbleDispatcher.getInstance().dispatchBasedOnNumberOfElements(poi, objects, false);
			};
		} else if(extras.containsKey("path_id")) {
		// Path 0, which is also what getInt returns for a missing key, does nothing.
		int path_id = extras.getInt("path_id");
		if(path_id != 0) {
			ArrayList<DetailsObject> objectsOnPath = PathProvider.getPathObjects(path_id, db);

			// The route goes through the path's objects in list order; the POIs along it get a
			// listener built with layer 0 and this path id.
			RoutingProvider.getInstance().calcPath(this, objectsOnPath, ctx, db);
			
			ArrayList<OverlayItem> pois = PoiProvider.getPoisForPath(path_id, ctx, db, PoiProvider.MAX_POI_AVAILABLE_LEVEL);
			mapView.getOverlays().set(LAYER_INDEX_POIS, createPOIsLayer(ctx, pois, 0, path_id));
			
		}
	}else if(extras.containsKey("get_click")) {
		// Only sets the flag; the hint toast and the long-press handling read it later.
		get_click = extras.getBoolean("get_click");
	
	}else if(extras.containsKey("start") && extras.containsKey("stop")) {
		// Each of start and stop is either a {lat, lon} array or an int POI id;
		// Bundle.getDoubleArray returns null when the key holds an int, which sends that end to
		// the POI lookup below.
		double[] start = extras.getDoubleArray("start");
		double[] stop = extras.getDoubleArray("stop");
		
		ArrayList<OverlayItem> items = new ArrayList<OverlayItem>();
		
		if(start == null) {
			int start_poi = extras.getInt("start");
			if(start_poi != 0) {
				Poi start_poi_obj = PoiProvider.getPoi(start_poi, ctx, db);
				
				if(start_poi_obj != null) {
					items.add(start_poi_obj);
					start = new double[2];
					// POI points are in microdegrees, so a latitudeE6 of 52400167 becomes
					// 52.400167.
					start[0] = start_poi_obj.getPoint().getLatitudeE6()/1E6;
					start[1] = start_poi_obj.getPoint().getLongitudeE6()/1E6;
				}
			}
		}
		
		if(stop == null) {
			int stop_poi = extras.getInt("stop");
			if(stop_poi != 0) {
				Poi stop_poi_obj = PoiProvider.getPoi(stop_poi, ctx, db);
				
				if(stop_poi_obj != null) {
					items.add(stop_poi_obj);
					stop = new double[2];
					stop[0] = stop_poi_obj.getPoint().getLatitudeE6()/1E6;
					stop[1] = stop_poi_obj.getPoint().getLongitudeE6()/1E6;
				}
			}
		}
		
		
		// An id of 0 or an unknown POI leaves the array null, and then nothing is routed.
		if(start != null && stop != null) {
			RoutingProvider.getInstance().calcPath(this,start[0], start[1], stop[0], stop[1], true);
			// Start and end markers go at index 3, above the location layer, as in the coordinates
			// mode.
			final ArrayList<OverlayItem> routeItems = new ArrayList<OverlayItem>();
			routeItems.add(new OverlayItem("Początek", "", new GeoPoint(start[0], start[1])));
			routeItems.add(new OverlayItem("Koniec", "", new GeoPoint(stop[0], stop[1])));
		
			final ItemizedIconOverlay<OverlayItem> routeOverlay = new  ItemizedIconOverlay<OverlayItem>(routeItems,  
					new PointGestureListener(),  mResourceProxy);
		
			mapView.getOverlays().add(LAYER_INDEX_POINT, routeOverlay); // +2 lokalizacja
		}
		 
		// Always replaces the POI slot, even when neither end was a POI; in that case the list is
		// empty and the toast appears.
		mapView.getOverlays().set(LAYER_INDEX_POIS, createPOIsLayer(ctx, items));
		
		
	}
	}

	/**
	 * Closes the database handle first and its helper second; this is called only from onDestroy.
	 */
	private void closeDB(Context ctx) {
		db.close();
		dbHelper.close();
		
	}

	/**
	 * One readable database serves every query in this activity, from the layer menu to the
	 * gesture listeners.
	 */
	private void initDB(Context ctx) {
		dbHelper = new DataBaseHelper(ctx);
		db = dbHelper.getReadableDatabase();	
	}

	private void addInitialData(Context ctx) {
	}

	/**
	 * Must run after prepareMap, because the dispatcher is given the mapView.
	 */
	private void prepareBubble() {
		BubbleDispatcher.init(this, mapView);
		
	}

	/**
	 * Builds a vertical layout with the layer menu on top and, below it, a frame holding the map
	 * and the location button laid over its top right corner.
	 */
	private void prepareLayout(final Context ctx) {

		actionBar.setTitle(R.string.main_menu_btn_map);
		actionBar.setDisplayHomeAsUpEnabled(true);

		
		
		LinearLayout layout = new LinearLayout(ctx);
		prepareMap(this);
		prepareBubble();
		
		layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		layout.setOrientation(LinearLayout.VERTICAL);

		MapView.LayoutParams mapParams = new MapView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, null, 0, 0, 0);

		// addMenu queries the layers from db, so initDB must already have run.
		addMenu(ctx, layout);
		
		FrameLayout frameLayout = new FrameLayout(ctx);
		frameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		frameLayout.addView(mapView, mapParams);
		mapView.setMapListener(new MyMapListener());
		// The work is posted with runOnUiThread because it creates views; nothing happens unless
		// get_click is set.
		mapView.setOnLongpressListener(new BoundedMapView.OnLongpressListener() {
			@Override
			public void onLongpress(final MapView view, final IGeoPoint longpressLocation) {
				
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if(get_click) {
							// Marks the press so that the finger lift which follows does not close
							// the new bubble in onTouchEvent.
							click_bubble_just_opened = true;
							OverlayItem item = new OverlayItem(
									"", "", (GeoPoint) longpressLocation
									
									);
							
							BubbleDispatcher.getInstance().showClickLocationBubble(item, true);
						}
					}
				});
				
				
			}
		});

		mapController = mapView.getController();
		// The zoom can be set at once, but centring is posted so that it runs once the view has
		// its size.
		mapController.setZoom(START_ZOOM);
		// centred once the map view has its size
		mapView.post(new Runnable() {
			public void run() {
				mapController.setCenter(CENTER);
			}
		});

		final ImageButton goto_location = new ImageButton(this);
		goto_location.setImageDrawable(ctx.getResources().getDrawable(R.drawable.find_my_location));
		goto_location.setBackgroundColor(Color.TRANSPARENT);
		
		// A long press toggles follow mode, and the button's icon and a toast report the new
		// state.
		goto_location.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				if(follow_location_enabled){
					setFollowMyLocation(ctx, goto_location, false);
					Toast.makeText(ZooMapActivity.this, "wyłączono śledzenie położenia", Toast.LENGTH_SHORT).show();
				}else{
					setFollowMyLocation(ctx, goto_location, true);
					Toast.makeText(ZooMapActivity.this, "włączono śledzenie połozenia", Toast.LENGTH_SHORT).show();
				}
				return true;
			}
			
		});
		
		goto_location.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				
				// With GPS off, only the settings dialog is shown. Otherwise a fix outside the map
				// area recentres on CENTER with an alert, and a fix inside animates to it; with no
				// fix, the map stays where it is.
				if(!isGpsEnabled()){
					// need to show alert box
					SherlockDialogFragment myLocationAlertDialog = MyLocationDialogFragment.newInstance();
		            myLocationAlertDialog.show(getSupportFragmentManager(), "location_dialog");
				}else{
					currentLocation = currentLocationOverlay.getMyLocation();
					//checking location
					if ((currentLocation != null) && !MapUtils.checkLocation(mapView, currentLocation)) {
						SherlockDialogFragment myLocationAlertDialog = MyLocationAlertFragment.newInstance();
			            myLocationAlertDialog.show(getSupportFragmentManager(), "location_alert");
			            mapController.setCenter(CENTER);
					} else if(currentLocation!=null)
					{
						mapController.animateTo(currentLocation);
					}
				}
				// Runs in every branch; it shows nothing while currentLocation is null, but it can
				// still show an earlier position while GPS is off.
				showMyLocationBubble(myLocationInfoWindowTime);
			}
		});
		// Size and margins are in pixels; the gravity puts the button at the right edge, over the
		// top of the map.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(80,80);
		params.rightMargin=20;
		params.topMargin=20;
		params.gravity=Gravity.RIGHT;
		
		frameLayout.addView(goto_location, params);
		
		layout.addView(frameLayout);
		
		setContentView(layout);
		mapView.invalidate();
	}

	/**
	 * Returns the picked point under "point_click" as {latitude, longitude} in degrees; 52400167
	 * in microdegrees becomes 52.400167.
	 */
	public void finishActivityAndReturnGeoPoint(GeoPoint geoPoint) {
		Intent resultIntent = new Intent();
		double[] coords = {geoPoint.getLatitudeE6()/1E6, geoPoint.getLongitudeE6()/1E6};
		resultIntent.putExtra("point_click", coords);
        setResult(RESULT_OK, resultIntent);
        finish();
	}

	/**
	 * Returns a picked POI by id and name instead of by coordinates, using the same result code.
	 */
	public void finishActivityAndReturnGeoPoint(int poi_id, String objectName) {
		Intent resultIntent = new Intent();
		resultIntent.putExtra("poi_id", poi_id);
		resultIntent.putExtra("object_name", objectName);
        setResult(RESULT_OK, resultIntent);
        finish();
}

	/**
	 * Keeps the overlay's follow mode, follow_location_enabled and the button icon in step.
	 * Turning follow on animates to the position only when GPS is on and the position lies inside
	 * the map area.
	 */
	public void setFollowMyLocation(
			final Context ctx,
			ImageButton imgButton,
			boolean follow) {
		
		if(follow){
			currentLocationOverlay.enableFollowLocation();
			follow_location_enabled = true;
			if (isGpsEnabled() && MapUtils.checkLocation(mapView, currentLocation)) {
				mapController.animateTo(currentLocation);
			} 
			imgButton.setImageDrawable(ctx.getResources().getDrawable(R.drawable.find_my_location_focus));
		}else{
			currentLocationOverlay.disableFollowLocation();
			follow_location_enabled = false;
			imgButton.setImageDrawable(ctx.getResources().getDrawable(R.drawable.find_my_location));
		}
	}

	private void showMyLocationBubble() {
		
		if(currentLocation != null) {
			OverlayItem item = new OverlayItem("", "", currentLocation);
			item.setMarker(getResources().getDrawable(R.drawable.person));

			BubbleDispatcher.getInstance().showMyLocationBubble(item, false);
		}
	
	}

	
	/**
	 * Shows the person marker at currentLocation, passing the given time to the dispatcher; with
	 * no fix it does nothing.
	 */
	private void showMyLocationBubble(long time) {
		if(currentLocation != null) {
			OverlayItem item = new OverlayItem("", "", currentLocation);
			item.setMarker(getResources().getDrawable(R.drawable.person));

			BubbleDispatcher.getInstance().showMyLocationBubble(item,time, false);

		}
	
	}

	/**
	 * Builds one button per layer row from the database, inside a strip that scrolls sideways;
	 * with no layers, the strip is empty.
	 */
	private void addMenu(Context ctx, LinearLayout layout) {
		HorizontalScrollView hsv = new HorizontalScrollView(ctx);
		hsv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		
		LinearLayout layoutHSV = new LinearLayout(ctx);
		layoutHSV.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		layoutHSV.setOrientation(LinearLayout.HORIZONTAL);
		layoutHSV.setPadding(5, 5, 5, 5);
		
		
		ArrayList<Layer> layers = LayerProvider.getLayers(db);
		for (Layer layer : layers) {
			addButton(ctx, layoutHSV, layer.getName(), layer.getId());
		}
		
		hsv.addView(layoutHSV);
		layout.addView(hsv);
	}

	private void addButton(Context ctx, LinearLayout layout, String text, int id) {
		
		Button button = new Button(this);
		button.setText(text);
		button.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		layout.addView(button);
		button.setOnClickListener(new LayerButtonListener(id));
		
	}
	
	
	/**
	 * Loads a layer's POIs off the UI thread and swaps them into the POI slot, showing a progress
	 * dialog while the load runs.
	 */
	private class LayerButtonListener implements View.OnClickListener {
		private int id;

		public LayerButtonListener(int id) {
			this.id = id;
		}

		@Override
		public void onClick(View v) {
			
			new GHAsyncTask<Void, Void, Overlay>() {
				private ProgressDialog dialog;
				@Override
				protected void onPreExecute() {
					// show the progress dialog
					dialog = new ProgressDialog(ZooMapActivity.this);
					dialog.setTitle(getResources().getString(R.string.loading_data));
					if(!dialog.isShowing()) {
						dialog.show();
					}
					super.onPreExecute();
				};

				@Override
				protected Overlay saveDoInBackground(Void... params)
						throws Exception {
					// The database query runs in this step; an empty result makes the layerId
					// overload of createPOIsLayer post its toast to the UI thread.
					return createLayerPOIsLayer(getApplicationContext(), id);
				}

				@Override
				protected void onPostExecute(Overlay result) {

					// Replaces the previous contents of the POI slot, whether a placeholder or
					// another layer.
					mapView.getOverlays().set(LAYER_INDEX_POIS, result);
					
					// Bubbles opened for the old layer's items are closed before the new markers
					// are drawn.
					BubbleDispatcher.getInstance().closeBubbles();
					if(dialog.isShowing()) {
						dialog.dismiss();
					}
					mapView.invalidate();
					super.onPostExecute(result);
				};
			}.execute();
		};
	}

	private ItemizedOverlay<OverlayItem> createAllPOIsLayer(final Context ctx) {
		
		ArrayList<OverlayItem> items = PoiProvider.getPois(ctx, db);
		
		return createPOIsLayer(ctx, items);
	}

	/**
	 * The layer id is passed on to the gesture listener, so that taps filter their multimedia by
	 * this layer.
	 */
	private ItemizedOverlay<OverlayItem> createLayerPOIsLayer(final Context ctx, int layerId) {
		
		ArrayList<OverlayItem> items = PoiProvider.getPois(ctx, db, layerId);

		return createPOIsLayer(ctx, items, layerId);
	}

		/**
		 * The listener built here has layer and path both 0, so a tap shows all of a POI's
		 * multimedia. The toast is shown directly, which requires a call from the UI thread.
		 */
		private ItemizedOverlay<OverlayItem> createPOIsLayer(
			final Context ctx,
			ArrayList<OverlayItem> items) {
		if (items.size()==0) {
			Toast.makeText(this, "brak obiektów do wyświetlenia", Toast.LENGTH_SHORT).show();
		}
		
		return new ItemizedIconOverlay<OverlayItem>(items, new PoiGestureListener(), mResourceProxy);
	}

	/**
	 * This overload is reached from the layer task's background step, so its toast is posted with
	 * runOnUiThread.
	 */
	private ItemizedOverlay<OverlayItem> createPOIsLayer(
			final Context ctx, ArrayList<OverlayItem> items, int layerId) {
		
		if (items.size()==0) {
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(ZooMapActivity.this, "brak obiektów do wyświetlenia", Toast.LENGTH_SHORT).show();
				}
			});
		}
		
		return new ItemizedIconOverlay<OverlayItem>(items, new PoiGestureListener(layerId), mResourceProxy);
	}

	/**
	 * Used for a path's POIs; the listener keeps both ids.
	 */
	private ItemizedOverlay<OverlayItem> createPOIsLayer(
			final Context ctx, ArrayList<OverlayItem> items, int layerId, int pathId) {
		
		if (items.size()==0) {
			Toast.makeText(this, "brak obiektów do wyświetlenia", Toast.LENGTH_SHORT).show();
		}
		
		return new ItemizedIconOverlay<OverlayItem>(items, new PoiGestureListener(layerId, pathId), mResourceProxy);
	}

	/**
	 * Builds the tile pipeline: a tile source with zoom levels 15 to 18 and 256-pixel PNG tiles,
	 * an MBTiles archive, a file-archive provider, then a provider array that feeds the bounded
	 * map view.
	 */
	private void prepareMap(final ZooMapActivity zooMapActivity) {
		XYTileSource MBTILESRENDER = new XYTileSource("mbtiles",
				ResourceProxy.string.offline_mode, ZOOM_MIN, ZOOM_MAX, TILE_SIZE,
				".png", new String[] { "http://example.org/" }
				);
		mResourceProxy = new DefaultResourceProxyImpl(getApplicationContext());

		simpleReceiver = new SimpleRegisterReceiver(this);
		
		/*
		 * Copy the bundled .mbtiles (SQLite DB) asset to external storage,
		 * streaming it through a small buffer.
		 */

		InputStream is = null;
		OutputStream os = null;
		try {
		    is = getAssets().open(FILENAME_SQLITE_MBTILES);
		    os = new FileOutputStream(new File(Environment.getExternalStorageDirectory() + File.separator + "smartzoo" + File.separator + FILENAME_SQLITE_MBTILES));

		    byte[] buf = new byte[1024];
		    int len;
		    while ((len = is.read(buf)) != -1) {
		        os.write(buf, 0, len);
		    }
		} catch (Exception e) {
		    // ignored, the streams are closed below
		} finally {
		    if (is != null) {
		        try {
		            is.close();
		        } catch (IOException e) {
		            e.printStackTrace();
		        }
		    }
		    if (os != null) {
		        try {
		            os.close();
		        } catch (IOException e) {
		            e.printStackTrace();
		        }
		    }
		}

		// The archive is opened at the path given by MapDataBaseHelper, not at the copy target
		// named above.
		String mapDBPath = new MapDataBaseHelper(getApplicationContext()).getMapDBPath(getApplicationContext());
		iArchivefile = 
				MyMBTilesFileArchive.getDatabaseFileArchive(new File (mapDBPath));
		
		IArchiveFile[] mbTilesArchives = { iArchivefile };
		moduleProvider =
		new MapTileFileArchiveProvider(simpleReceiver, MBTILESRENDER,
		mbTilesArchives);

		mProvider = new MapTileProviderArray(MBTILESRENDER, null,
		    new MapTileModuleProviderBase[] { moduleProvider });

		mapView = new BoundedMapView(this, mResourceProxy, mProvider);

		// BoundingBoxE6 takes north, east, south, west; the box limits scrolling to the area set
		// by the BBOX constants.
		BoundingBoxE6 bBox = new BoundingBoxE6(BBOX_NORTH, BBOX_EAST,
				BBOX_SOUTH, BBOX_WEST);
		mapView.setScrollableAreaLimit(bBox);
		mapView.setBuiltInZoomControls(true);
		mapView.setMultiTouchControls(true);

		// Placeholders fill slots 0 to 2, so that set(LAYER_INDEX_POIS, ...) has an element to
		// replace and later inserts land at the intended indexes.
		mapView.getOverlays().add(LAYER_INDEX_ROUTING, new EmptyOverlay(this));
		mapView.getOverlays().add(LAYER_INDEX_POIS, new EmptyOverlay(this));
		mapView.getOverlays().add(LAYER_INDEX_LOCATION, new EmptyOverlay(this));
		
	}

	protected boolean isRouteDisplayed() {
		return false;
	}
	
	/**
	 * Draws nothing; it only keeps an overlay index occupied until a real layer replaces it or is
	 * inserted before it.
	 */
	private class EmptyOverlay extends Overlay {
		public EmptyOverlay(final Context ctx) {
			super(ctx);
		}

		@Override
		protected void draw(final Canvas c, final MapView osmv,
				final boolean shadow) {
			// nothing to do
		}
	}
	
	/**
	 * Handles taps on coordinate and route markers by opening an event bubble for the tapped item.
	 */
	private class PointGestureListener 
	implements ItemizedIconOverlay.OnItemGestureListener<OverlayItem> {
		
		@Override
		public boolean onItemSingleTapUp(int index, OverlayItem item) {
			
				BubbleDispatcher.getInstance().showEventBubble(item, true);
			return true;
		}

		@Override
		public boolean onItemLongPress(int index, OverlayItem item) {
			// Returning false leaves long presses unhandled, so they reach the other listeners and
			// the map.
			return false;
		}
	}
	
	/**
	 * Handles taps on POI markers. layerId, when not 0, narrows the multimedia to that layer;
	 * pathId is stored but not read by the shown code.
	 */
	private class PoiGestureListener implements ItemizedIconOverlay.OnItemGestureListener<OverlayItem> {
		int layerId = 0;
		int pathId = 0;

		public PoiGestureListener() {
			super();
		}
		
		public PoiGestureListener(final int layerId) {
			super();
			this.layerId = layerId;
		}
		
		public PoiGestureListener(final int layerId, final int pathId) {
			super();
			this.layerId = layerId;
			this.pathId = pathId;
		}


		@Override
		public boolean onItemSingleTapUp(final int index, final OverlayItem item) {
			// The marker's title holds the POI id as digits; a title that is not a number makes
			// Integer.valueOf throw.
			int poi_id = Integer.valueOf(item.getTitle());
			Poi poi = PoiProvider.getPoi(poi_id, getApplicationContext(), db);

			ArrayList<MultimediaDetailsObject> multimediaObjects;
			if(layerId!=0) {
				multimediaObjects = DetailsObjectProvider.getMultimediaObjectsOfPoi(db, poi_id, layerId, poi.getPoint());
			}else {
				multimediaObjects = DetailsObjectProvider.getMultimediaObjectsOfPoi(db, poi_id, poi.getPoint());
			}
			// get_click is passed so that the bubble is dispatched in point-picking mode when the
			// activity was opened to pick.
			BubbleDispatcher.getInstance().dispatchBasedOnNumberOfElements(poi, multimediaObjects, get_click);
			return true;
		}

		@Override
		public boolean onItemLongPress(final int i, final OverlayItem item) {
			return true;
		}
	}
	
	
	/*
	 * MAP LISTENER
	 */
	private class MyMapListener implements MapListener {
		
		@Override
		public boolean onScroll(final ScrollEvent event) {
			return false;
		}
		
		/**
		 * Any zoom closes open bubbles; the null check guards calls made before the dispatcher
		 * exists. Returning false leaves the event to other listeners.
		 */
		@Override
		public boolean onZoom(final ZoomEvent event) {
			
			if(BubbleDispatcher.getInstance() != null)
				BubbleDispatcher.getInstance().closeBubbles();
			return false;
		}
		
	}

	public int getMapTop() {
		return getRelativeTop(mapView);
	}

	/**
	 * Adds up getTop() from the view through each parent until it reaches the child of the root
	 * view. For example, a map at 0 inside a frame at 48 inside a layout at 0 gives 48.
	 */
	public int getRelativeTop(ViewParent view) {
		return view.getParent() == ((View)view).getRootView() ? ((View)view).getTop() : ((View)view).getTop() + getRelativeTop(view.getParent());
	}
	
	
	
	/**
	 * Looks up the system status bar dimension by name; it returns 0 when the resource is not
	 * found.
	 */
	public int getStatusBarHeight() {
		int result = 0;
		int resourceId = getResources().getIdentifier("status_bar_height",
				"dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}
	
	 /**
	  * Receives only the touches that no view consumed; a finger lift closes the bubbles, except
	  * the one just opened by a long press.
	  */
	 @Override 
     public boolean onTouchEvent(MotionEvent event) {  
		 
         int eventaction = event.getAction();  

          Log.i("ZooMapActivity onTouchEvent","X: "+event.getX()+" Y: "+event.getY());
    
          switch (eventaction ) {  
          case MotionEvent.ACTION_DOWN:
	    	  break; 
          case MotionEvent.ACTION_UP:
	    	  if(click_bubble_just_opened) {
	    		  click_bubble_just_opened = false;
	    	  }else {
	    		  BubbleDispatcher.getInstance().closeBubbles();
	    	  }
	        
	            break;
        }  

         return super.onTouchEvent(event);   
     }  	 
	 
	 @Override
	 protected void onPause() {
		 // Location and compass updates stop while the activity is hidden; onResume turns them
		 // back on.
		 currentLocationOverlay.disableMyLocation();
		 currentLocationOverlay.disableCompass();

		 System.out.println("PAUSE");
		 super.onPause();

	 }
	
	 @Override 
	    public void onBackPressed() {
		 // Releases the tile provider and the archive before the default back action finishes the
		 // activity.
		 currentLocationOverlay.disableMyLocation();
		 currentLocationOverlay.disableCompass();
		 moduleProvider.detach();
		 iArchivefile.close();
		 
		 System.out.println("BACK");
		 super.onBackPressed();
	 }
	 
	 @Override
	 public void onStop() {
		 System.out.println("STOP");
		 super.onStop();
	 }
	 
	 @Override
	public boolean onCreateOptionsMenu(Menu menu) {
			getSupportMenuInflater().inflate(R.menu.map_main_menu, menu);
			return super.onCreateOptionsMenu(menu);
	}

	 @Override
	 protected void onRestart() {
		 System.out.println("RESTART");
		 // Rebinds the bubble dispatcher to this activity and its map when the activity comes back
		 // from being stopped.
		 BubbleDispatcher.getInstance().update(this, mapView);
		 super.onRestart();
	 }

	 @Override
	 protected void onResume() {
		 System.out.println("RESUME");
		 
		 currentLocationOverlay.enableMyLocation();
		 currentLocationOverlay.enableCompass();
		 
		 super.onResume();

	 }
	 
	 @Override
	 protected void onDestroy() {
		 System.out.println("DESTROY");
		
		// Releases the archive, the database and both tile providers when the activity is
		// destroyed.
		iArchivefile.close();
		closeDB(getApplicationContext());
		moduleProvider.detach();
		mProvider.detach();
		
		
		 super.onDestroy();
	 }

	/**
	 * Sets up the location overlay with follow mode off, the compass on and an accuracy circle.
	 * focusOnMe decides whether the first GPS fix moves the map to the user or back to CENTER.
	 */
	private void prepareMyLocation(final boolean focusOnMe) {
		manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		currentLocationOverlay = new MyZooLocationOverlay(this, mapView, mResourceProxy);
		follow_location_enabled = false;
		currentLocationOverlay.enableCompass();
		currentLocationOverlay.disableFollowLocation();
		currentLocationOverlay.setDrawAccuracyEnabled(true);
		currentLocationOverlay.setLocationUpdateMinTime(3000);
		currentLocationOverlay.setEnabled(true);
		// Inserting at index 2 pushes the placeholder that held that slot up to index 3.
		mapView.getOverlays().add(LAYER_INDEX_LOCATION, currentLocationOverlay);

		// With GPS off, the dialog is shown and no first-fix handler is registered, so
		// currentLocation stays null.
		if(!isGpsEnabled()){
			// need to show alert box
			SherlockDialogFragment myLocationAlertDialog = MyLocationDialogFragment.newInstance();
            myLocationAlertDialog.show(getSupportFragmentManager(), "internet_alert");

		}else{
			// May still be null here; the first-fix callback reads the position again once a fix
			// arrives.
			currentLocation = currentLocationOverlay.getMyLocation();
			currentLocationOverlay.runOnFirstFix(new Runnable() {
				public void run() {
					currentLocation = currentLocationOverlay.getMyLocation();
					if ((focusOnMe) && (currentLocation != null) && 
							MapUtils.checkLocation(mapView, currentLocation)) {
						mapController.animateTo(currentLocation);
						// The bubble is posted with runOnUiThread because it creates views from
						// inside the first-fix callback.
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								showMyLocationBubble(myLocationInfoWindowTime);
								
							}
						});
					} else {
						
						// Used when focusOnMe is false, when there is no fix, or when the fix lies
						// outside the map area; with focusOnMe false, the first fix still animates
						// the map to CENTER.
						currentLocationOverlay.disableFollowLocation();
						follow_location_enabled = false;
						mapController.animateTo(CENTER);
					}
				}
			});
		}
	}
	
	public boolean isGpsEnabled()
	{
		// Relies on manager, which is set only in prepareMyLocation; calling it earlier would
		// throw.
		return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}
	
	public GeoPoint getCurrentLocation() {
		return currentLocation;
	}

	public BoundedMapView getMapView() {
		return mapView;
	}

	@Override 
    public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {

		switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            break;
        case R.id.menu_scan:
        	// Starts the scanner in QR mode and asks for a result under SCANNER_RESULT.
        	Intent intent = new Intent("pl.bramevex.smartzoo.SCAN");
			intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
			startActivityForResult(intent, SCANNER_RESULT);
            break;
        default:  
            return super.onOptionsItemSelected(item); 
		}
		return true;
	}

}
