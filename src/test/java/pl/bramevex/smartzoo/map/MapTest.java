/*
 * Robolectric tests drive ZooMapActivity from end to end, each against a local server and a main
 * menu started fresh in setup. A test opens the map through the menu button or with a hand-built
 * intent, then checks the overlay slots, bubble, toasts, dialogs and started activities. The
 * helpers act for the user and the device: GPS fixes through the shadow LocationManager, touches
 * at a GeoPoint's projected pixel, and clicks on bubble list rows. Each helper then idles the main
 * looper so posted work runs. Background layer and route tasks are awaited with
 * TestSupport.waitFor, which polls the overlay slot named by the activity's LAYER_INDEX constants.
 */
package pl.bramevex.smartzoo.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;
import android.widget.ZoomButtonsController;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import microsoft.mappoint.TileSystem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.MyLocationOverlay;
import org.osmdroid.views.overlay.Overlay;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowZoomButtonsController;

import pl.bramevex.smartzoo.R;
import pl.bramevex.smartzoo.TestSupport;
import pl.bramevex.smartzoo.activity.AnimalDetails;
import pl.bramevex.smartzoo.activity.MainMenu;
import pl.bramevex.smartzoo.activity.RoutingActivity;
import pl.bramevex.smartzoo.activity.ZOOPlayer;
import pl.bramevex.smartzoo.activity.ZooMapActivity;
import pl.bramevex.smartzoo.model.object.MultimediaDetailsObject;
import pl.welrelix.smartzoo.map.DirectedPathOverlay;
import pl.welrelix.smartzoo.map.RoutingProvider;
import standin.StandInServer;

/**
 * Every test runs with the ZoomButtons shadow, so the map view's calls on its
 * ZoomButtonsController are accepted and do nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MapTest.ZoomButtons.class)
public class MapTest {

	/** Robolectric's ZoomButtonsController has no buttons to enable; the map's zoom buttons do nothing here. */
	@Implements(ZoomButtonsController.class)
	public static class ZoomButtons extends ShadowZoomButtonsController {
		@Implementation
		protected void setZoomInEnabled(boolean enabled) {
		}

		@Implementation
		protected void setZoomOutEnabled(boolean enabled) {
		}

		@Implementation
		protected void setVisible(boolean visible) {
		}
	}

	/**
	 * Started before each test and stopped after it, so no test sees a server left over from
	 * another.
	 */
	private StandInServer server;
	/**
	 * Serves as the Context for hand-built map intents, and its shadow records the activities its
	 * buttons start.
	 */
	private MainMenu menu;

	@Before
	public void firstStart() throws Exception {
		// The server is started before TestSupport.firstStart, so it is already up while the first
		// start runs.
		server = StandInServer.start(TestSupport.PORT, 1);
		menu = TestSupport.firstStart();
	}

	@After
	public void stopServer() {
		// Stopping here frees TestSupport.PORT, so the next test's setup can start a server on the
		// same fixed port.
		server.stop();
	}

	/** The map as MainMenu's button opens it. */
	private ZooMapActivity openMap() throws Exception {
		menu.findViewById(R.id.main_menu_map).performClick();
		// The click only records the intent on the menu's shadow, so the map activity has to be
		// built from that intent here.
		return open(shadowOf(menu).getNextStartedActivity());
	}

	private static ZooMapActivity open(Intent intent) {
		// Robolectric's setup() runs the activity through create, start, resume and visible, so
		// the views are laid out and have a size before any test draws them.
		return Robolectric.buildActivity(ZooMapActivity.class, intent).setup().get();
	}

	/** A GPS fix from the device, after the 3 s the map asks between updates. */
	private static void fix(GeoPoint at) {
		// Advancing the clock 4 s first puts this fix past the 3 s the map waits between updates.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		Location l = new Location(LocationManager.GPS_PROVIDER);
		// E6 integers become degrees, e.g. 52399000 / 1E6 = 52.399.
		l.setLatitude(at.getLatitudeE6() / 1E6);
		l.setLongitude(at.getLongitudeE6() / 1E6);
		l.setAccuracy(5);
		l.setTime(System.currentTimeMillis());
		l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		// The shadow LocationManager hands the fix to every listener registered for GPS, which
		// includes the map's listener.
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
		// Runs the location callbacks the fix posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void touch(View v, int action, Point p) {
		// Down time and event time are the same instant; the last argument is an empty meta state.
		v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, p.x, p.y, 0));
	}

	/** A finger on the map at the point, panned into view first; a long one for a long press. */
	private static void press(ZooMapActivity map, GeoPoint at, boolean longPress) {
		// Centring first keeps the point on screen, and the draw after it settles the projection
		// and the marker bounds used to hit-test the touch.
		map.getMapView().getController().setCenter(at);
		draw(map);
		Point p = map.getMapView().getProjection().toPixels(at, null);
		// The touch lands a little north of the exact point, e.g. pixel (240, 400) becomes (240,
		// 396).
		p.offset(0, -4);
		touch(map.getMapView(), MotionEvent.ACTION_DOWN, p);
		// Holding for 1 s is longer than Android's long-press timeout, so the gesture is handled
		// as a long press, not a tap.
		if (longPress)
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		touch(map.getMapView(), MotionEvent.ACTION_UP, p);
		// Lets the tap's handling, the bubble it opens and any pan it starts run before the caller
		// checks them.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** The map drawn as the screen shows it (markers get their bounds when drawn). */
	private static void draw(ZooMapActivity map) {
		// The bitmap has the map view's own size; Bitmap.createBitmap rejects zero sizes, so the
		// view must already be laid out.
		map.getMapView().draw(new Canvas(Bitmap.createBitmap(map.getMapView().getWidth(), map.getMapView().getHeight(), Bitmap.Config.ARGB_8888)));
	}

	/** The bubble open on the map (the map view's only child). */
	private static View bubble(ZooMapActivity map) {
		// Fails when no bubble is open, and also when any other view is in the map view.
		assertEquals(1, map.getMapView().getChildCount());
		return map.getMapView().getChildAt(0);
	}

	private static List<Button> layerButtons(ZooMapActivity map) {
		// The button bar is the first child of the first child of the map view's grandparent, so
		// any change to that layout nesting breaks this path.
		ViewGroup bar = (ViewGroup) ((ViewGroup) ((ViewGroup) map.getMapView().getParent().getParent()).getChildAt(0)).getChildAt(0);
		List<Button> buttons = new ArrayList<Button>();
		for (int i = 0; i < bar.getChildCount(); i++)
			buttons.add((Button) bar.getChildAt(i));
		return buttons;
	}

	private static Overlay overlay(ZooMapActivity map, int index) {
		// Callers pass the activity's LAYER_INDEX constants, so each slot holds the same kind of
		// overlay whatever it currently shows.
		return map.getMapView().getOverlays().get(index);
	}

	/** A layer's POIs on the map: its button tapped and the task waited for. */
	private static ItemizedIconOverlay<?> showLayer(final ZooMapActivity map, int index) throws Exception {
		layerButtons(map).get(index).performClick();
		// Polls because the layer is filled by a background task; the slot holds an
		// ItemizedIconOverlay only once that task has delivered.
		TestSupport.waitFor("the layer's POIs", () -> overlay(map, ZooMapActivity.LAYER_INDEX_POIS) instanceof ItemizedIconOverlay);
		return (ItemizedIconOverlay<?>) overlay(map, ZooMapActivity.LAYER_INDEX_POIS);
	}

	/** The point of the POI with that id among the layer's items. */
	private static GeoPoint poi(ItemizedIconOverlay<?> pois, int id) {
		// Items are matched by title equal to the id's string, e.g. id 2 matches the title "2".
		for (int i = 0; i < pois.size(); i++)
			if (pois.getItem(i).getTitle().equals(String.valueOf(id)))
				return pois.getItem(i).getPoint();
		// An absent id fails the test with the id in its message, not with a null point.
		throw new AssertionError("no POI " + id);
	}

	private static ListView list(ZooMapActivity map, int id) {
		return (ListView) bubble(map).findViewById(id);
	}

	private static ImageView icon(View row) {
		return (ImageView) row.findViewById(R.id.bubble_item_icon);
	}

	private static void click(ListView lv, int position) {
		// The row comes from the adapter itself, and its position doubles as the item id; idling
		// runs whatever the click posts.
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The point's place on the screen, once the map's scroll has come to rest and been drawn. */
	private static Point onScreen(ZooMapActivity map, GeoPoint at) {
		// Two seconds lets the pan animation finish; computeScroll then applies the scroller's
		// final position, and the draw refreshes the projection that gives the pixel.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		map.getMapView().computeScroll();
		draw(map);
		return map.getMapView().getProjection().toPixels(at, null);
	}

	@Test
	public void layerButtonsShowTheirLayersPois() throws Exception {
		final ZooMapActivity map = openMap();
		Point centre = onScreen(map, ZooMapActivity.CENTER);
		// Both axes are allowed 3 pixels either way from the view's middle.
		assertEquals(map.getMapView().getWidth() / 2, centre.x, 3);
		assertEquals(map.getMapView().getHeight() / 2, centre.y, 3);
		assertEquals(ZooMapActivity.START_ZOOM, map.getMapView().getZoomLevel());
		List<Button> buttons = layerButtons(map);
		assertEquals(11, buttons.size());
		// Button 1 is the layer the tests below use for the tigers' and lions' POIs.
		assertEquals("Ssaki drapieżne", buttons.get(1).getText().toString());

		ItemizedIconOverlay<?> pois = showLayer(map, 1);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < pois.size(); i++)
			names.add(pois.getItem(i).getSnippet());
		// Sorted, so the check does not depend on the order of the overlay's items.
		Collections.sort(names);
		assertEquals("[Niedźwiedzie, Tygrysy amurskie, Wybieg lwów]", names.toString());

		buttons.get(8).performClick();
		// Button 8's layer has no POIs: the map shows a toast and its overlay stays empty.
		TestSupport.waitFor("the empty layer's toast", () -> "brak obiektów do wyświetlenia".equals(ShadowToast.getTextOfLatestToast()));
		TestSupport.waitFor("the empty layer", () -> ((ItemizedIconOverlay<?>) overlay(map, ZooMapActivity.LAYER_INDEX_POIS)).size() == 0);

		// a POI above the display level (16) stays off its layer
		TestSupport.exec("UPDATE poi SET level = 17 WHERE id = 9");
		buttons.get(1).performClick();
		// This waits for a non-empty overlay, because the slot already holds the empty layer's
		// ItemizedIconOverlay, and a check on type alone would pass at once.
		TestSupport.waitFor("the layer again", () -> ((ItemizedIconOverlay<?>) overlay(map, ZooMapActivity.LAYER_INDEX_POIS)).size() > 0);
		// Three POIs before the change, two now that POI 9 is above the display level.
		assertEquals(2, ((ItemizedIconOverlay<?>) overlay(map, ZooMapActivity.LAYER_INDEX_POIS)).size());
	}

	@Test
	public void tappedPoiGivesItsObjectsBubbleWithDetailsAndVideo() throws Exception {
		ZooMapActivity map = openMap();
		ItemizedIconOverlay<?> pois = showLayer(map, 1);

		press(map, poi(pois, 2), false);
		// the bubble pans the map to centre its POI across
		Point tigers = TileSystem.LatLongToPixelXY(52.4016, 16.9972, map.getMapView().getZoomLevel(), null);
		// Where the scroller ends, plus half the view's width, is the tigers' pixel x to within 1
		// pixel, so the pan leaves the POI in the horizontal middle of the view.
		assertEquals(tigers.x, map.getMapView().getScroller().getFinalX() + map.getMapView().getWidth() / 2, 1);
		ListView actions = list(map, R.id.poi_actions_list_view);
		// POI 2's action list has three rows; its first row names the animal, and row 2 opens
		// AnimalDetails for object 102.
		assertEquals(3, actions.getAdapter().getCount());
		assertEquals("Tygrys amurski", ((TextView) actions.getAdapter().getView(0, null, actions).findViewById(R.id.bubble_item_name)).getText().toString());
		click(actions, 2);
		Intent details = shadowOf(map).getNextStartedActivity();
		assertEquals(AnimalDetails.class.getName(), details.getComponent().getClassName());
		assertEquals(102, details.getIntExtra("objectId", 0));

		// POI 1 shows a list of its objects rather than the action list.
		press(map, poi(pois, 1), false);
		ListView objects = list(map, R.id.bubble_list_view);
		assertEquals(3, objects.getAdapter().getCount());
		assertEquals("Lew afrykański", ((MultimediaDetailsObject) objects.getAdapter().getItem(0)).getName());
		// a row scrolled off while the lion's image loads and reused for Nala, who has no image
		ListAdapter rows = objects.getAdapter();
		assertEquals("Nala", ((MultimediaDetailsObject) rows.getItem(2)).getName());
		// Builds row 0 (the lion) and passes the same view back for position 2 (Nala).
		View row = rows.getView(0, null, objects);
		rows.getView(2, row, objects);
		// Leon's row is built separately so its image load can be waited for; once it is done, the
		// reused row must show the zoo drawable and not the lion's picture.
		final View leon = rows.getView(1, null, objects);
		TestSupport.waitFor("Leon's image", () -> shadowOf(icon(leon).getDrawable()).getCreatedFromResId() != R.drawable.loader);
		assertEquals(R.drawable.zoo, shadowOf(icon(row).getDrawable()).getCreatedFromResId());
		click(objects, 0);
		// Tapping an object swaps the bubble to that object's action list, with a fourth row for
		// its video.
		actions = list(map, R.id.poi_actions_list_view);
		assertEquals(4, actions.getAdapter().getCount());
		click(actions, 3);
		Intent video = shadowOf(map).getNextStartedActivity();
		assertEquals("http://127.0.0.1:8089/stream/lion.mp4", video.getStringExtra("url"));
		ZOOPlayer player = Robolectric.buildActivity(ZOOPlayer.class, video).setup().get();
		ShadowVideoView screen = shadowOf((VideoView) player.findViewById(R.id.videoView));
		assertEquals("http://127.0.0.1:8089/stream/lion.mp4", screen.getVideoURIString());
		// START then RESUME as the previous and current states show that the player started the
		// stream while it was being set up.
		assertEquals(ShadowVideoView.START, screen.getPrevVideoState());
		assertEquals(ShadowVideoView.RESUME, screen.getCurrentVideoState());
	}

	/** The main entrance stop (a graph node) and the route from it to the tigers' POI in the shipped graph. */
	private static final GeoPoint ENTRANCE = new GeoPoint(52.399, 16.9925);
	/**
	 * The first node equals ENTRANCE and the last equals the tigers' POI, and assertRoute adds
	 * both ends again, so the expected route has 13 points with its first two and its last two the
	 * same.
	 */
	private static final double[][] ENTRANCE_TO_TIGERS = { { 52.399, 16.9925 }, { 52.3995, 16.9932 }, { 52.3992, 16.9948 },
			{ 52.3993, 16.995 }, { 52.4001, 16.9955 }, { 52.4009, 16.9958 }, { 52.401, 16.996 }, { 52.4012, 16.9962 },
			{ 52.4011, 16.9965 }, { 52.4014, 16.9974 }, { 52.4016, 16.9972 } };

	private ZooMapActivity mapWithFix(GeoPoint at) throws Exception {
		final ZooMapActivity map = openMap();
		fix(at);
		// Polls because the fix reaches the map through its location listener, not at once.
		TestSupport.waitFor("the first fix", () -> map.getCurrentLocation() != null);
		return map;
	}

	private static DirectedPathOverlay route(final ZooMapActivity map) throws Exception {
		// Polls until the route task has put its DirectedPathOverlay into the routing slot; the
		// draw after that lays the path out on the screen.
		TestSupport.waitFor("the route", () -> overlay(map, ZooMapActivity.LAYER_INDEX_ROUTING) instanceof DirectedPathOverlay);
		draw(map);
		return (DirectedPathOverlay) overlay(map, ZooMapActivity.LAYER_INDEX_ROUTING);
	}

	/** The route's points: the two ends asked for around the graph's nodes in between. */
	@SuppressWarnings("unchecked")
	private static void assertRoute(GeoPoint from, double[][] nodes, GeoPoint to, DirectedPathOverlay route) throws Exception {
		// Reads the overlay's private field by reflection, so renaming the field "points" breaks
		// this helper.
		Field f = DirectedPathOverlay.class.getDeclaredField("points");
		f.setAccessible(true);
		List<GeoPoint> points = (List<GeoPoint>) f.get(route);
		// The fixed-size list from Arrays.asList is copied so the two ends can be added.
		List<double[]> expected = new ArrayList<double[]>(Arrays.asList(nodes));
		expected.add(0, new double[] { from.getLatitudeE6() / 1E6, from.getLongitudeE6() / 1E6 });
		expected.add(new double[] { to.getLatitudeE6() / 1E6, to.getLongitudeE6() / 1E6 });
		assertEquals(expected.size(), points.size());
		for (int i = 0; i < points.size(); i++) {
			// Allows 2E-6 degrees either way, a couple of units in GeoPoint's E6 storage.
			assertEquals(expected.get(i)[0], points.get(i).getLatitudeE6() / 1E6, 2E-6);
			assertEquals(expected.get(i)[1], points.get(i).getLongitudeE6() / 1E6, 2E-6);
		}
	}

	/** The route framed: the map centred on it. */
	private static void assertCentred(ZooMapActivity map, double lat, double lon) {
		// Allows 2E-4 degrees, about two E6 units in the fourth decimal.
		assertEquals(lat, map.getMapView().getMapCenter().getLatitudeE6() / 1E6, 2E-4);
		assertEquals(lon, map.getMapView().getMapCenter().getLongitudeE6() / 1E6, 2E-4);
	}

	@Test
	public void navigateDrawsTheRouteFromMyLocationOrAsksForGps() throws Exception {
		final ZooMapActivity map = mapWithFix(ENTRANCE);
		ItemizedIconOverlay<?> pois = showLayer(map, 1);
		press(map, poi(pois, 2), false);
		// Row 1 of a POI's action list asks for a route from the current location.
		click(list(map, R.id.poi_actions_list_view), 1);

		assertRoute(ENTRANCE, ENTRANCE_TO_TIGERS, poi(pois, 2), route(map));
		assertEquals("wyznaczona trasa ma 0.553125 km", ShadowToast.getTextOfLatestToast());
		// The centre lies midway between the route's extremes: longitude (16.9925 + 16.9974) / 2 =
		// 16.99495, latitude (52.3990 + 52.4016) / 2 = 52.4003, within 2E-4 of 52.4004.
		assertCentred(map, 52.4004, 16.99495);

		// With the GPS provider off, the same action opens the dialog tagged "internet_alert"
		// instead of a route.
		shadowOf((LocationManager) map.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		press(map, poi(pois, 2), false);
		click(list(map, R.id.poi_actions_list_view), 1);
		assertEquals(map.getString(R.string.map_gps_off_title), shadowOf(TestSupport.dialog(map, "internet_alert")).getTitle().toString());
	}

	@Test
	public void eventPointsAreFramedAndRoutedTo() throws Exception {
		Intent intent = new Intent(menu, ZooMapActivity.class);
		// Two event points: the map frames both, at (52.4002 + 52.4008) / 2 = 52.4005 and (16.993
		// + 16.9962) / 2 = 16.9946, and zooms to 17.
		intent.putExtra("coordinates", new double[][] { { 52.4002, 16.993 }, { 52.4008, 16.9962 } });
		intent.putExtra("coor_title", "Wystawa");
		final ZooMapActivity map = open(intent);
		ItemizedIconOverlay<?> points = (ItemizedIconOverlay<?>) overlay(map, ZooMapActivity.LAYER_INDEX_POINT);
		assertEquals(2, points.size());
		assertCentred(map, 52.4005, 16.9946);
		assertEquals(17, map.getMapView().getZoomLevel());

		fix(ENTRANCE);
		TestSupport.waitFor("the first fix", () -> map.getCurrentLocation() != null);
		press(map, points.getItem(0).getPoint(), false);
		assertEquals("Wystawa", ((TextView) bubble(map).findViewById(R.id.bubble_title)).getText().toString());
		// The bubble's button routes from the current fix to the tapped point, so the expected
		// nodes end at that point.
		bubble(map).findViewById(R.id.bubble_click_button).performClick();
		assertRoute(ENTRANCE, new double[][] { { 52.399, 16.9925 }, { 52.3995, 16.9932 }, { 52.4, 16.9928 }, { 52.4002, 16.993 } },
				points.getItem(0).getPoint(), route(map));
	}

	/**
	 * North of the zoo, so navigation and the location button both refuse it.
	 */
	private static final GeoPoint OUTSIDE = new GeoPoint(52.41, 16.99);

	@Test
	public void navigateFromOutsideTheZooGivesTheAlert() throws Exception {
		ZooMapActivity map = mapWithFix(OUTSIDE);
		press(map, poi(showLayer(map, 1), 2), false);
		click(list(map, R.id.poi_actions_list_view), 1);
		assertEquals("Punkt początkowy trasy poza obszarem Zoo",
				((TextView) TestSupport.dialog(map, "location_alert").findViewById(android.R.id.message)).getText().toString());
	}

	@Test
	public void myLocationButtonAlertsOutsideShowsTheBubbleInsideAndTogglesFollowing() throws Exception {
		final ZooMapActivity map = mapWithFix(OUTSIDE);
		// The location button is the second child of the map view's parent.
		ImageButton button = (ImageButton) ((ViewGroup) map.getMapView().getParent()).getChildAt(1);
		button.performClick();
		AlertDialog alert = TestSupport.dialog(map, "location_alert");
		assertEquals(map.getString(R.string.map_location_outside_zoo), ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
		alert.dismiss();

		fix(ENTRANCE);
		button.performClick();
		assertEquals(ENTRANCE, map.getCurrentLocation());
		assertEquals(map.getString(R.string.map_bubble_you_are_here), ((TextView) bubble(map)).getText().toString());
		// After 3 s the "you are here" bubble has removed itself from the map view.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(0, map.getMapView().getChildCount());

		MyLocationOverlay me = (MyLocationOverlay) overlay(map, ZooMapActivity.LAYER_INDEX_LOCATION);
		// Each long click flips following on the location overlay and reports the new state in a
		// toast.
		button.performLongClick();
		assertTrue(me.isFollowLocationEnabled());
		assertEquals("włączono śledzenie połozenia", ShadowToast.getTextOfLatestToast());
		button.performLongClick();
		assertFalse(me.isFollowLocationEnabled());
		assertEquals("wyłączono śledzenie położenia", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void animalFromItsDetailsShowsItsPoiAndBubble() throws Exception {
		Intent intent = new Intent(menu, ZooMapActivity.class);
		// Object 101 is the lion: the map opens on its one POI with that POI's object bubble
		// already shown.
		intent.putExtra("object_id", 101);
		ZooMapActivity map = open(intent);
		ItemizedIconOverlay<?> pois = (ItemizedIconOverlay<?>) overlay(map, ZooMapActivity.LAYER_INDEX_POIS);
		assertEquals(1, pois.size());
		assertEquals("Wybieg lwów", pois.getItem(0).getSnippet());
		assertEquals(3, list(map, R.id.bubble_list_view).getAdapter().getCount());
		Point p = onScreen(map, pois.getItem(0).getPoint());
		// The POI must fall strictly inside the view's bounds once the pan has finished.
		assertTrue(p + " in the view", p.x > 0 && p.x < map.getMapView().getWidth() && p.y > 0 && p.y < map.getMapView().getHeight());
	}

	@Test
	public void pathFromThePathsListShowsItsPoisAndRoute() throws Exception {
		Intent intent = new Intent(menu, ZooMapActivity.class);
		intent.putExtra("path_id", 1);
		ZooMapActivity map = open(intent);
		assertEquals(5, ((ItemizedIconOverlay<?>) overlay(map, ZooMapActivity.LAYER_INDEX_POIS)).size());
		// Path 1 gives five POIs and a route of 39 points.
		assertEquals(39, route(map).getNumberOfPoints());
		assertEquals("wyznaczona trasa ma 2.0218759 km", ShadowToast.getTextOfLatestToast());
		// route, POIs, one location overlay, the empty slot
		assertEquals(4, map.getMapView().getOverlays().size());
	}

	@Test
	public void poiIdsThatMatchNoPoiShowNoPoiAndNoRoute() throws Exception {
		Intent intent = new Intent(menu, ZooMapActivity.class);
		// An id that matches no POI leaves the POI overlay empty and shows the same toast as an
		// empty layer.
		intent.putExtra("poi_id", 999);
		ZooMapActivity map = open(intent);
		draw(map);
		assertEquals(0, ((ItemizedIconOverlay<?>) overlay(map, ZooMapActivity.LAYER_INDEX_POIS)).size());
		assertEquals("brak obiektów do wyświetlenia", ShadowToast.getTextOfLatestToast());

		intent = new Intent(menu, ZooMapActivity.class);
		// "start" is given as an int here, where the other tests pass a double array, and no route
		// overlay appears.
		intent.putExtra("start", 999);
		intent.putExtra("stop", new double[] { 52.4016, 16.9972 });
		map = open(intent);
		draw(map);
		assertFalse(overlay(map, ZooMapActivity.LAYER_INDEX_ROUTING) instanceof DirectedPathOverlay);
	}

	/** The dialog of the route task the map started last, waited for until it closes. */
	private static void progressCloses() throws Exception {
		// Takes the last ProgressDialog in the order dialogs were shown; when none was shown,
		// progress stays null and the wait's check throws.
		ProgressDialog last = null;
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof ProgressDialog)
				last = (ProgressDialog) d;
		final ProgressDialog progress = last;
		TestSupport.waitFor("the progress dialog to close", () -> !progress.isShowing());
	}

	@Test
	public void routeThatCannotBeFoundClosesItsProgressDialog() throws Exception {
		// the end picked in the map's east corner, far from every walkway
		Intent intent = new Intent(menu, ZooMapActivity.class);
		intent.putExtra("start", new double[] { 52.399, 16.9925 });
		// A route with no path still has to close its progress dialog.
		intent.putExtra("stop", new double[] { 52.4039, 17.0267 });
		open(intent);
		progressCloses();

		// a fresh process whose graph files are gone: the graph fails to load
		Field instance = RoutingProvider.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		for (File f : menu.getDir("graphhopper", Context.MODE_PRIVATE).listFiles())
			f.delete();
		// Both a start and stop route and a path route must end with their progress dialog closed
		// and no route overlay.
		intent.putExtra("stop", new double[] { 52.4016, 16.9972 });
		ZooMapActivity map = open(intent);
		progressCloses();
		assertFalse(overlay(map, ZooMapActivity.LAYER_INDEX_ROUTING) instanceof DirectedPathOverlay);
		map = open(new Intent(menu, ZooMapActivity.class).putExtra("path_id", 1));
		progressCloses();
		assertFalse(overlay(map, ZooMapActivity.LAYER_INDEX_ROUTING) instanceof DirectedPathOverlay);
	}

	/**
	 * Unlike Runnable, its method may throw checked exceptions, which the helpers called inside
	 * these lambdas declare.
	 */
	private interface Choice {
		void on(ZooMapActivity map) throws Exception;
	}

	/** The map the routing form opens for a point, and what it hands back. */
	private static Intent pick(RoutingActivity form, int fromMap, Choice choose) throws Exception {
		// The form starts the map for a result with "get_click" set; the map shows its hint toast,
		// and the choice has to make it finish.
		form.findViewById(fromMap).performClick();
		ShadowActivity.IntentForResult request = shadowOf(form).getNextStartedActivityForResult();
		assertTrue(request.intent.getBooleanExtra("get_click", false));
		ZooMapActivity map = open(request.intent);
		assertEquals("Przytrzymaj palec na mapie żeby wskazać punkt", ShadowToast.getTextOfLatestToast());
		choose.on(map);
		assertTrue(map.isFinishing());
		// Passes the map's result code and intent back to the form as if the map had returned, so
		// the form fills its field.
		shadowOf(form).receiveResult(request.intent, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
		return shadowOf(map).getResultIntent();
	}

	@Test
	public void routingFormPicksBothEndsOnTheMapAndRoutesBetweenThem() throws Exception {
		menu.findViewById(R.id.main_menu_routing).performClick();
		RoutingActivity form = Robolectric.buildActivity(RoutingActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
		EditText start = (EditText) form.findViewById(R.id.routing_start_pos);
		EditText destination = (EditText) form.findViewById(R.id.routing_destination_pos);

		double[] clicked = pick(form, R.id.routing_start_pos_from_map, map -> {
			// A long press on the map offers the pressed point, and the bubble's button returns it
			// as "point_click".
			press(map, ENTRANCE, true);
			bubble(map).findViewById(R.id.bubble_click_button).performClick();
		}).getDoubleArrayExtra("point_click");
		assertEquals(clicked[0] + ";" + clicked[1], start.getText().toString());
		// The touch lands 4 pixels north of ENTRANCE, so the latitude is only checked to within
		// 1E-4.
		assertEquals(52.399, clicked[0], 1E-4);

		pick(form, R.id.routing_destination_pos_from_map, map -> {
			press(map, poi(showLayer(map, 1), 2), false);
			// Choosing a POI's navigate row hands back that POI, and the form shows its animal's
			// name.
			click(list(map, R.id.poi_actions_list_view), 1);
		});
		assertEquals("Tygrys amurski", destination.getText().toString());

		// Swapping the two ends makes the tigers the start, so the route runs backwards.
		form.findViewById(R.id.routing_reverse_directions).performClick();
		assertEquals("Tygrys amurski", start.getText().toString());
		form.findViewById(R.id.routing_confirm_button).performClick();
		ZooMapActivity map = open(shadowOf(form).getNextStartedActivity());

		double[][] nodes = new double[ENTRANCE_TO_TIGERS.length][];
		// Reverses the node list, e.g. its first entry becomes the tigers' point 52.4016, 16.9972.
		for (int i = 0; i < nodes.length; i++)
			nodes[i] = ENTRANCE_TO_TIGERS[nodes.length - 1 - i];
		assertRoute(new GeoPoint(52.4016, 16.9972), nodes, new GeoPoint(clicked[0], clicked[1]), route(map));
		ItemizedIconOverlay<?> ends = (ItemizedIconOverlay<?>) overlay(map, ZooMapActivity.LAYER_INDEX_POINT);
		// The route's two ends are marked "Początek" and "Koniec", and the start's POI is drawn in
		// the POI slot.
		assertEquals("Początek", ends.getItem(0).getTitle());
		assertEquals("Koniec", ends.getItem(1).getTitle());
		assertEquals("Tygrysy amurskie", ((ItemizedIconOverlay<?>) overlay(map, ZooMapActivity.LAYER_INDEX_POIS)).getItem(0).getSnippet());
	}

	@Test
	public void qrScanFromTheMapMenuOpensTheScannedAnimal() throws Exception {
		ZooMapActivity map = openMap();
		// The scan menu item starts the scanner action for a result with request code 112.
		shadowOf(map).clickMenuItem(R.id.menu_scan);
		ShadowActivity.IntentForResult scan = shadowOf(map).getNextStartedActivityForResult();
		assertEquals("pl.bramevex.smartzoo.SCAN", scan.intent.getAction());
		assertEquals(112, scan.requestCode);
		// Hands back a SCAN_RESULT as the scanner would; the map then opens AnimalDetails for
		// object 101.
		shadowOf(map).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "http://zoo.example/?id=LEW01"));
		Intent details = shadowOf(map).getNextStartedActivity();
		assertEquals(AnimalDetails.class.getName(), details.getComponent().getClassName());
		assertEquals(101, details.getIntExtra("objectId", 0));
	}
}
