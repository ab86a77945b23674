/*
 * Drives the augmented-reality screen ARActivity and the paths screen on a simulated device.
 * Before each test a StandInServer starts and TestSupport.firstStart loads delta 1. GPS is then
 * enabled with a last fix at LAT, LON, and an accelerometer and a magnetometer are added so the
 * compass can run. The tests set the device's orientation with facing, draw an EyeView or
 * RadarView onto a bitmap, and read the library's private points list by reflection to check which
 * points are drawn and where. tap moves the fix next to a point and touches it to open its dialog.
 */
package pl.bramevex.smartzoo.ar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v4.widget.DrawerLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.appunta.android.point.Point;
import com.appunta.android.ui.AppuntaView;
import com.appunta.android.ui.EyeView;
import com.appunta.android.ui.RadarView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import pl.bramevex.smartzoo.R;
import pl.bramevex.smartzoo.TestSupport;
import pl.bramevex.smartzoo.activity.ARActivity;
import pl.bramevex.smartzoo.activity.MainMenu;
import pl.bramevex.smartzoo.activity.Path;
import pl.bramevex.smartzoo.activity.QuizResultsStatisticsActivity;
import pl.bramevex.smartzoo.activity.ZooMapActivity;
import pl.bramevex.smartzoo.ar.point.impl.FootprintPoint;
import pl.bramevex.smartzoo.ar.point.impl.PuzzlePoint;
import pl.bramevex.smartzoo.fragment.AnimalsByPath;
import pl.bramevex.smartzoo.fragment.PathsListFragment;
import pl.bramevex.smartzoo.settings.Settings;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ARTest {

	/** 204 m due west of the monkey house (poi 3), inside the zoo. */
	private static final double LAT = 52.4022, LON = 16.9955;

	/**
	 * These fields are set in firstStart before every test and shared by the helpers below.
	 */
	private StandInServer server;
	private MainMenu menu;
	private Context ctx;
	private LocationManager lm;
	private SensorManager sm;

	@Before
	public void firstStart() throws Exception {
		server = StandInServer.start(TestSupport.PORT, 1);
		menu = TestSupport.firstStart();
		ctx = RuntimeEnvironment.getApplication();
		lm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
		sm = (SensorManager) ctx.getSystemService(Context.SENSOR_SERVICE);
		// Enables GPS and seeds its last known fix, so a position exists before any update is
		// simulated.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LAT, LON));
		// Adds the two sensors whose default instances facing sends its readings from.
		shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void arFromMainMenuDrawsTheChosenLayersWhereTheCompassPointsWithinTheRange() throws Exception {
		Settings.setIsShowFirstDialogInAR(ctx, 1);
		ActivityController<ARActivity> controller = openFromMenu();
		ARActivity ar = controller.get();
		// Facing east, with the camera tilted 10 degrees up.
		facing(90, 10);
		EyeView eye = (EyeView) ar.findViewById(R.id.arFra_av);
		RadarView radar = (RadarView) ar.findViewById(R.id.arFra_radarView);

		// ahead (east), the camera tilted 10 degrees up: the monkey house sits centred, 10 degrees lower
		Point monkeys = point(eye, 3);
		assertEquals("Małpiarnia", monkeys.getName());
		// 204 m, within 1 m, as the LAT, LON note gives.
		assertEquals(204, monkeys.getDistance(), 1);
		// Straight ahead means the horizontal middle of the view.
		assertEquals(eye.getWidth() / 2f, monkeys.getX(), 1);
		// The vertical offset is 10 degrees times width/60 pixels per degree. With a width of 320
		// px that is about 53 px below the middle.
		assertEquals(eye.getHeight() / 2f + 10 * eye.getWidth() / 60f, monkeys.getY(), 1);
		// A drawn x right of the middle puts point 14 clockwise of due east.
		assertTrue(point(eye, 14).isDrawn() && point(eye, 14).getX() > eye.getWidth() / 2f);
		assertFalse("due south, out of sight", point(eye, 11).isDrawn());
		// The list holds six points with no path chosen, whether or not they are drawn.
		assertEquals(6, points(eye).size());

		// on the radar ahead is up and the farthest point (the café, 542 m) lies on the rim
		Point onRadar = point(radar, 3);
		// Half the radar width. x equal to rim means straight ahead, because ahead is up.
		float rim = radar.getWidth() / 2f;
		assertEquals(rim, onRadar.getX(), 1);
		// y is rim minus rim times the distance over the café's 542 m. With rim 100 that is 100 -
		// 100·204/542 ≈ 62.4.
		assertEquals(rim - rim * monkeys.getDistance() / point(radar, 12).getDistance(), onRadar.getY(), 1);

		SeekBar range = (SeekBar) ar.findViewById(R.id.arFra_seekBarZoom);
		// Progress 12 is shown as "200 m", short of the monkey house's 204 m, so the house is
		// hidden in both views. Progress 13 shows it again but still hides point 14.
		range.setProgress(12);
		assertEquals("200 m", ((TextView) ar.findViewById(R.id.arFra_tv_sbValue)).getText().toString());
		assertFalse(point(eye, 3).isDrawn() || point(radar, 3).isDrawn());
		range.setProgress(13);
		assertTrue(point(eye, 3).isDrawn() && point(radar, 3).isDrawn());
		assertFalse(point(eye, 14).isDrawn() || point(radar, 14).isDrawn());

		// Pausing must leave no sensor listener registered.
		controller.pause();
		assertTrue("the compass started twice stops at once", shadowOf(sm).getListeners().isEmpty());
	}

	@Test
	public void pathsRowsExpandSelectAndOpenTheMapTheAnimalsAndARWithPuzzlesAndFootprints() throws Exception {
		// The paths list fills asynchronously, so the test waits for its three rows.
		menu.findViewById(R.id.main_menu_paths).performClick();
		Path paths = Robolectric.buildActivity(Path.class, TestSupport.nextStarted(menu)).setup().get();
		final PathsListFragment list = (PathsListFragment) paths.getSupportFragmentManager().findFragmentById(android.R.id.content);
		TestSupport.waitFor("the paths", () -> list.getListAdapter().getCount() == 3);

		// Row 1 starts collapsed. It is fetched again after the click because each row call builds
		// a new view from the adapter's state.
		assertEquals(View.GONE, row(list, 1).findViewById(R.id.more_contener).getVisibility());
		row(list, 1).findViewById(R.id.more_container).performClick();
		View row = row(list, 1);
		assertEquals(View.VISIBLE, row.findViewById(R.id.more_contener).getVisibility());
		assertEquals("Ścieżka edukacyjna: wielkie ssaki", ((TextView) row.findViewById(R.id.name)).getText().toString());
		assertEquals("Poznaj drapieżniki, naczelne i słonie. Odpowiedz na pytania i szukaj śladów zwierząt.",
				((TextView) row.findViewById(R.id.description)).getText().toString());
		// select_path toggles: the first click stores path 2 as current, the second resets it to
		// -1.
		row.findViewById(R.id.select_path).performClick();
		assertEquals(2, Settings.getCurrentPathId(ctx));
		row.findViewById(R.id.select_path).performClick();
		assertEquals(-1, Settings.getCurrentPathId(ctx));

		// show_map starts ZooMapActivity with path_id 2. animal_catalog swaps the content fragment
		// for AnimalsByPath.
		row.findViewById(R.id.show_map).performClick();
		Intent map = shadowOf(paths).getNextStartedActivity();
		assertEquals(ZooMapActivity.class.getName(), map.getComponent().getClassName());
		assertEquals(2, map.getIntExtra("path_id", 0));
		row.findViewById(R.id.animal_catalog).performClick();
		TestSupport.waitFor("the path's animals", () -> paths.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof AnimalsByPath);

		// open_ar passes idPath 2, so the AR screen built from that intent also holds the path's
		// puzzles and footprints.
		row.findViewById(R.id.open_ar).performClick();
		Intent intent = shadowOf(paths).getNextStartedActivity();
		assertEquals(2, intent.getIntExtra("idPath", 0));
		EyeView eye = (EyeView) Robolectric.buildActivity(ARActivity.class, intent).setup().get().findViewById(R.id.arFra_av);
		// Drawing once brings the distances of the points up to date before they are read.
		draw(eye);
		int puzzles = 0, prints = 0;
		Set<String> printSpots = new HashSet<>();
		for (Point p : points(eye)) {
			// the points stand in the zoo, within a kilometre of the fix
			assertTrue(p.getName() + " " + p.getDistance(), p.getDistance() < 1000);
			// The counts split points by class: five puzzles and fifteen prints are expected for
			// path 2.
			puzzles += p instanceof PuzzlePoint ? 1 : 0;
			prints += p instanceof FootprintPoint ? 1 : 0;
			if (p instanceof FootprintPoint)
				printSpots.add(p.getLocation().getLatitude() + " " + p.getLocation().getLongitude());
		}
		assertEquals(5, puzzles);
		assertEquals(15, prints);
		assertEquals("each print of a track on a spot of its own", 15, printSpots.size());
		// the track's further prints lie east of the first one
		assertTrue(points(eye).get(6).getLocation().getLongitude() > points(eye).get(5).getLocation().getLongitude());
	}

	@Test
	public void continueThePathIsAskedAndGpsOffIsPrompted() throws Exception {
		// With path 2 current and GPS off, opening AR shows both the location_dialog fragment and
		// the question whether to continue the path.
		Settings.setCurrentPathId(ctx, 2);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		ARActivity ar = openFromMenu().get();
		assertNotNull(ar.getSupportFragmentManager().findFragmentByTag("location_dialog"));
		// Cancelling the question finishes AR. Idling runs the posted work that finishes it.
		continueDialog().cancel();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue("leaving the question leaves AR", ar.isFinishing());

		ar = openFromMenu().get();
		// Answering No loads no puzzles and stores -1.
		continueDialog().findViewById(R.id.ar_dcp_btn_no).performClick();
		assertEquals(0, puzzles(ar));
		assertEquals(-1, Settings.getIfShowContinueDialogInAR(ctx));

		ar = openFromMenu().get();
		Dialog ask = continueDialog();
		assertEquals("Czy kontynuować ścieżkę 'Ścieżka edukacyjna: wielkie ssaki'?",
				((TextView) ask.findViewById(R.id.ar_dcp_tvTitle)).getText().toString());
		((CheckBox) ask.findViewById(R.id.ar_dcp_cb_ifNotAskAgain)).setChecked(true);
		ask.findViewById(R.id.ar_dcp_btn_yes).performClick();
		assertEquals(5, puzzles(ar));
		assertEquals(0, Settings.getIfShowContinueDialogInAR(ctx));

		// Clears the recorded dialogs, so the check below sees only this opening's dialogs.
		ShadowDialog.reset();
		assertEquals(5, puzzles(openFromMenu().get()));
		assertTrue("no question once told", ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.findViewById(R.id.ar_dcp_tvTitle) != null));
	}

	@Test
	public void tappedPointsShowTheirDetailsFootprintsAndPuzzles() throws Exception {
		// Opening by intent with idPath 2 skips the menu and its question.
		Intent intent = new Intent(ctx, ARActivity.class).putExtra("idPath", 2);
		EyeView eye = (EyeView) Robolectric.buildActivity(ARActivity.class, intent).setup().get().findViewById(R.id.arFra_av);
		// Facing east, level. tap stands the device 50 m west of each point, so the point is
		// straight ahead.
		facing(90, 0);

		// The monkey house's dialog lists its animals, each line ending in a newline.
		Dialog monkeys = tap(eye, 3);
		assertEquals("Lista zwierzat:", text(monkeys, R.id.ar_did_tv_desc));
		assertEquals("Szympans zwyczajny\nOrangutan borneański\n", text(monkeys, R.id.ar_did_tv_listOfAnimals));
		Dialog lions = tap(eye, 1);
		assertEquals(View.VISIBLE, lions.findViewById(R.id.ar_did_tv_latinName).getVisibility());
		// The latin name is shown, and it must equal the database's value for object 101.
		assertEquals(TestSupport.scalar("select latin_name from object where id = 101"), text(lions, R.id.ar_did_tv_latinName));

		// a print whose picture is missing is left out, the rest of the view still drawn
		File picture = new File(ctx.getDir("thumbnails", Context.MODE_PRIVATE), "21.png");
		// delete returns true only if firstStart saved the thumbnail.
		assertTrue(picture.delete());
		// The first footprint in list order.
		Dialog track = tap(eye, FootprintPoint.class);
		assertEquals("Ślady lwa", text(track, R.id.ar_df_tv_animalname));
		assertEquals(View.VISIBLE, track.findViewById(R.id.ar_df_iv_image).getVisibility());

		// The puzzle whose id is 2.
		Dialog puzzle = tap(eye, PuzzlePoint.class, 2);
		assertEquals("Które z tych zwierząt są naczelnymi?", text(puzzle, R.id.ar_dpd_tvQuestion));
		ListView answers = (ListView) puzzle.findViewById(R.id.ar_dpd_lv_answers);
		// Ticks answers 0 and 2 and confirms. The result dialog's title is the bad-answer string,
		// and rows 0 to 3 must show the colours below, in order.
		answers.getAdapter().getView(0, null, answers).findViewById(R.id.qa_cb).performClick();
		answers.getAdapter().getView(2, null, answers).findViewById(R.id.qa_cb).performClick();
		puzzle.findViewById(R.id.ar_dpd_btn_ok).performClick();
		Dialog result = ShadowDialog.getLatestDialog();
		assertEquals(ctx.getString(R.string.ar_questionAnswersBad), text(result, R.id.ar_qr_tv_title));
		ListView coloured = (ListView) result.findViewById(R.id.ar_qr_lv);
		int[] colours = { Color.GREEN, Color.BLUE, Color.RED, Color.WHITE };
		for (int i = 0; i < colours.length; i++)
			assertEquals(colours[i], ((TextView) coloured.getAdapter().getView(i, null, coloured)).getCurrentTextColor());
	}

	@Test
	public void theDrawerSetsLayersAndScreenElementsAndOpensTheOtherScreens() throws Exception {
		Settings.setIsShowFirstDialogInAR(ctx, 1);
		ARActivity ar = openFromMenu().get();
		// The drawer only animates while the window is drawn and time passes. So the loop draws
		// the decor view and idles 50 ms, at most 40 times, about 2 s, until it is open.
		ar.findViewById(R.id.arFra_btn_menu).performClick();
		ListView drawer = (ListView) ar.findViewById(R.id.ar_sn_drawer_list);
		DrawerLayout layout = (DrawerLayout) ar.findViewById(R.id.ar_sn_drawer_layout);
		Canvas canvas = new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));
		for (int i = 0; i < 40 && !layout.isDrawerOpen(drawer); i++) {
			ar.getWindow().getDecorView().draw(canvas);
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
		}
		assertTrue(layout.isDrawerOpen(drawer));
		// Saving layers replaces this fragment, and the wait below notices the change by identity.
		Object before = ar.getSupportFragmentManager().findFragmentById(R.id.ar_sn_content_frame);

		// Item 1 opens the layer dialog with 11 entries. Ticking position 3 is stored as category
		// 4.
		drawer.performItemClick(null, 1, 0);
		Dialog layers = ShadowDialog.getLatestDialog();
		ListView list = (ListView) layers.findViewById(R.id.ar_sn_dsc_lv);
		assertEquals(11, list.getCount());
		assertTrue(list.isItemChecked(0) && !list.isItemChecked(3));
		list.setItemChecked(3, true);
		layers.findViewById(R.id.ar_sn_dsc_btn_saveSettings).performClick();
		assertTrue(Settings.getPredefinedUserCategoriesFromSharedPreferences(ctx).contains(4));
		TestSupport.waitFor("the reload", () -> before != ar.getSupportFragmentManager().findFragmentById(R.id.ar_sn_content_frame));
		assertEquals("the birds' two more", 8, points((EyeView) ar.findViewById(R.id.arFra_av)).size());

		// Item 2 opens the screen-element dialog. Ticking its first entry makes the range bar
		// visible.
		drawer.performItemClick(null, 2, 0);
		Dialog elements = ShadowDialog.getLatestDialog();
		((ListView) elements.findViewById(R.id.ar_sn_dsc_lv)).setItemChecked(0, true);
		elements.findViewById(R.id.ar_sn_dsc_btn_saveSettings).performClick();
		TestSupport.waitFor("the range bar", () -> ar.findViewById(R.id.arFra_rl_seekbar).getVisibility() == View.VISIBLE);

		// Item 5 only shows a toast. Items 3, 6 and 4 start the map, the quiz statistics and the
		// paths, and the last of them also finishes AR.
		drawer.performItemClick(null, 5, 0);
		assertEquals(ctx.getString(R.string.ar_disableElem), ShadowToast.getTextOfLatestToast());
		drawer.performItemClick(null, 3, 0);
		assertEquals(ZooMapActivity.class.getName(), shadowOf(ar).getNextStartedActivity().getComponent().getClassName());
		drawer.performItemClick(null, 6, 0);
		assertEquals(QuizResultsStatisticsActivity.class.getName(), shadowOf(ar).getNextStartedActivity().getComponent().getClassName());
		drawer.performItemClick(null, 4, 0);
		assertEquals(Path.class.getName(), shadowOf(ar).getNextStartedActivity().getComponent().getClassName());
		assertTrue(ar.isFinishing());
	}

	/**
	 * Taps the menu's AR button and runs the started intent through setup. It returns the
	 * controller so that a test can also pause the activity.
	 */
	private ActivityController<ARActivity> openFromMenu() throws Exception {
		menu.findViewById(R.id.main_menu_ar).performClick();
		return Robolectric.buildActivity(ARActivity.class, TestSupport.nextStarted(menu)).setup();
	}

	private static Location fix(double lat, double lon) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lon);
		// Stamps the fix with the current wall and elapsed-realtime clocks, so each new fix is
		// newer than the one before.
		fix.setTime(System.currentTimeMillis());
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		return fix;
	}

	/** The device upright, its back camera looking at the azimuth (0 north, 90 east), tilted up by tilt degrees. */
	private void facing(int azimuth, int tilt) {
		// Builds readings in device axes (x right, y up, z towards the user) for an upright
		// device. up tilts back by t. Gravity reads 9.81 along up. The field is 18 units towards
		// horizontal north minus 46 along up, so it dips downwards. For azimuth 90 and tilt 0,
		// north is (-1, 0, 0), to the device's left, so the camera looks east. For azimuth 0,
		// north is (0, 0, -1), straight out of the back.
		double a = Math.toRadians(azimuth), t = Math.toRadians(tilt);
		float[] up = { 0, (float) Math.cos(t), (float) -Math.sin(t) };
		// horizontal north in device axes (x right, y up, z towards the user), the field dipping downwards
		float[] north = { (float) -Math.sin(a), (float) (-Math.cos(a) * Math.sin(t)), (float) (-Math.cos(a) * Math.cos(t)) };
		float[] field = new float[3], gravity = new float[3];
		for (int i = 0; i < 3; i++) {
			field[i] = 18 * north[i] - 46 * up[i];
			gravity[i] = 9.81f * up[i];
		}
		// Both readings are sent, accelerometer first, so the compass has gravity and field
		// together.
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), gravity).build());
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sm.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), field).build());
	}

	/** On a bitmap wider than the view: Robolectric's canvas fails on a bitmap drawn wholly beyond its right edge. */
	private static void draw(AppuntaView view) {
		view.draw(new Canvas(Bitmap.createBitmap(3 * view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	@SuppressWarnings("unchecked")
	private static List<Point> points(AppuntaView view) throws Exception {
		// Field.get returns the view's own list, so it shows the points as the last draw left
		// them.
		Field f = AppuntaView.class.getDeclaredField("points");
		f.setAccessible(true);
		return (List<Point>) f.get(view);
	}

	/** The view drawn, then its item point with this id. */
	private static Point point(AppuntaView view, int id) throws Exception {
		// Draws first, so positions and isDrawn match the current fix and orientation. Only item
		// points match; a puzzle or footprint with the same id is skipped.
		draw(view);
		for (Point p : points(view))
			if (p.getId() == id && !(p instanceof PuzzlePoint || p instanceof FootprintPoint))
				return p;
		throw new AssertionError("no point " + id);
	}

	private static int puzzles(ARActivity ar) throws Exception {
		// Idles first, so posted loading has finished before the points are counted.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		int n = 0;
		for (Point p : points((EyeView) ar.findViewById(R.id.arFra_av)))
			n += p instanceof PuzzlePoint ? 1 : 0;
		return n;
	}

	private static Dialog continueDialog() {
		// Only a dialog still showing and holding the question's title counts, so dialogs answered
		// or cancelled earlier are skipped.
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing() && d.findViewById(R.id.ar_dcp_tvTitle) != null)
				return d;
		throw new AssertionError("no question");
	}

	private static View row(PathsListFragment list, int position) {
		// A null convertView makes the adapter build a new row on each call.
		return list.getListAdapter().getView(position, null, list.getListView());
	}

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	private Dialog tap(EyeView eye, int itemId) throws Exception {
		return tap(eye, point(eye, itemId));
	}

	/**
	 * With no id given, the first point of the type is tapped; otherwise the first one with id[0].
	 */
	private Dialog tap(EyeView eye, Class<?> type, int... id) throws Exception {
		for (Point p : points(eye))
			if (type.isInstance(p) && (id.length == 0 || p.getId() == id[0]))
				return tap(eye, p);
		throw new AssertionError("no " + type);
	}

	/** Stands 50 m west of the point (a new fix), facing east, and taps where the point is drawn. */
	private Dialog tap(EyeView eye, Point p) throws Exception {
		Location at = p.getLocation();
		// the reader takes a fix at most every 10 s
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(11));
		// 50 m west is 50/(111320·cos lat) degrees of longitude. At latitude 52.4, cos ≈ 0.61, so
		// the shift is about 0.000736 degrees.
		shadowOf(lm).simulateLocation(fix(at.getLatitude(), at.getLongitude() - 50 / (111320 * Math.cos(Math.toRadians(at.getLatitude())))));
		// Delivers the simulated fix before the view is drawn.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		draw(eye);
		assertTrue(p.isDrawn());
		long now = SystemClock.uptimeMillis();
		// A single ACTION_UP at the point's drawn position opens its dialog, which is returned as
		// the latest one.
		eye.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, p.getX(), p.getY(), 0));
		return ShadowDialog.getLatestDialog();
	}
}
