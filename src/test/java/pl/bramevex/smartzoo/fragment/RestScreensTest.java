/*
 * Robolectric tests of the remaining screens: ZooInfo's tabs and lists, the cameras list, the list
 * of nearby objects, the stops list, ProximityService with simulated and mock GPS positions, and
 * the MOTD screen's data download and update flow. Each test starts StandInServer and then
 * TestSupport.firstStart. The list tests share rows, which reads an adapter as text, and
 * collapseSearch, which checks that closing a search leaves the list alone until the UI thread
 * runs. The proximity tests start the service through ServiceTestsActivity, feed positions with
 * fix or TestProviderLocationManager, and judge the outcome by the posted notification, the
 * registered location listeners and the scheduled alarm.
 */
package pl.bramevex.smartzoo.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.support.v4.view.ViewPager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.shadows.ShadowActivity;

import pl.bramevex.smartzoo.R;
import pl.bramevex.smartzoo.TestSupport;
import pl.bramevex.smartzoo.activity.ARActivity;
import pl.bramevex.smartzoo.activity.AnimalDetails;
import pl.bramevex.smartzoo.activity.CamerasActivity;
import pl.bramevex.smartzoo.activity.MainMenu;
import pl.bramevex.smartzoo.activity.NotificationObjectsListActivity;
import pl.bramevex.smartzoo.activity.StopActivity;
import pl.bramevex.smartzoo.activity.StopsListViewActivity;
import pl.bramevex.smartzoo.activity.ZOOPlayer;
import pl.bramevex.smartzoo.activity.ZooInfo;
import pl.bramevex.smartzoo.activity.dialog.MyProgressDialog;
import pl.bramevex.smartzoo.activity.dialog.UpdateQuestionDialog;
import pl.bramevex.smartzoo.activity.motd.MOTDActivity;
import pl.bramevex.smartzoo.common.Utils;
import pl.bramevex.smartzoo.service.ProximityService;
import pl.bramevex.smartzoo.service.ServiceTestsActivity;
import pl.bramevex.smartzoo.settings.Settings;
import pl.bramevex.smartzoo.update.UpdateManager;
import standin.StandInServer;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RestScreensTest {

	private StandInServer server;
	private MainMenu menu;

	@Before
	public void firstStart() throws Exception {
		server = StandInServer.start(TestSupport.PORT, 1);
		// menu is the MainMenu left by the first start; the ZooInfo and cameras tests open their
		// screens from it.
		menu = TestSupport.firstStart();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Each row of a loaded list as "title|description", as shown. */
	private static String rows(final ListView list, int... ids) throws Exception {
		// Waits until the adapter exists and has rows, then builds each row with getView. With ids
		// (title, description) a row reads "POCZĄTKI|text\n", and a description may itself contain
		// line breaks.
		TestSupport.waitFor("the list", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		ListAdapter adapter = list.getAdapter();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			android.view.View row = adapter.getView(i, null, list);
			for (int id : ids)
				sb.append(((TextView) row.findViewById(id)).getText()).append(id == ids[ids.length - 1] ? "\n" : "|");
		}
		return sb.toString();
	}

	/** Collapses the search of a list screen: the reload it starts changes the list only on the UI thread. */
	private static void collapseSearch(SherlockFragmentActivity screen, ListView list) throws Exception {
		// The row count before collapsing is the baseline the loop compares against.
		int shown = list.getAdapter().getCount();
		TestSupport.collapseSearch(screen);
		// The sleep sits in the loop's update step, giving 40 checks about 25 ms apart (roughly
		// one second) during which the count must not move. The caller then waits for the full
		// list.
		for (int i = 0; i < 40; i++, Thread.sleep(25))
			assertEquals(shown, list.getAdapter().getCount());
	}

	@Test
	public void zooInfoTabsFollowThePagerListRowsInOrderAndScan() throws Exception {
		menu.findViewById(R.id.main_menu_zoo_info).performClick();
		ZooInfo info = Robolectric.buildActivity(ZooInfo.class, TestSupport.nextStarted(menu)).setup().get();
		ViewPager pager = (ViewPager) info.findViewById(R.id.pager);
		// Three tabs, in pager order.
		assertEquals("Kontakt Cennik Historia", info.actionBar.getTabAt(0).getText() + " " + info.actionBar.getTabAt(1).getText()
				+ " " + info.actionBar.getTabAt(2).getText());
		// Selecting a tab moves the pager, and moving the pager below selects the matching tab, so
		// the two stay in step both ways.
		info.actionBar.selectTab(info.actionBar.getTabAt(2));
		assertEquals(2, pager.getCurrentItem());
		// Page 2's fragment is found by the FragmentPagerAdapter tag; its rows come in order, with
		// multi-line descriptions.
		ListView history = ((ZooInfoListFragment) info.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":2")).getListView();
		assertEquals("POCZĄTKI|Ogród powstał jako niewielka menażeria.\nPierwszymi mieszkańcami były sarny i ptaki wodne.\n"
				+ "ROZBUDOWA|W latach 90. powstały nowe wybiegi dla dużych ssaków.\nW 2010 roku otwarto nowy pawilon słoni.\n"
				+ "DZIŚ|Zoo zajmuje ponad 100 hektarów lasu.\nMieszka tu ponad 2000 zwierząt.\n", rows(history, R.id.title, R.id.description));
		pager.setCurrentItem(1);
		assertEquals(1, info.actionBar.getSelectedNavigationIndex());
		ListView pricing = ((ZooInfoListFragment) info.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":1")).getListView();
		assertEquals("BILET NORMALNY\nBILET ULGOWY\nBILET RODZINNY\nDZIECI DO LAT 3\n", rows(pricing, R.id.title));

		// The scan menu item asks for a result through the app's own scan action in QR mode. A
		// result carrying a known code then opens the details of object 105.
		shadowOf(info).clickMenuItem(R.id.menu_scan);
		ShadowActivity.IntentForResult scan = shadowOf(info).getNextStartedActivityForResult();
		assertEquals("pl.bramevex.smartzoo.SCAN", scan.intent.getAction());
		assertEquals("QR_CODE_MODE", scan.intent.getStringExtra("SCAN_MODE"));
		shadowOf(info).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "http://zoo.example/?qr=SLON01"));
		assertEquals(105, shadowOf(info).getNextStartedActivity().getIntExtra("objectId", 0));
	}

	@Test
	public void camerasListStreamsFilterAsTypedPlayOnTapAndFollowImageDownloads() throws Exception {
		menu.findViewById(R.id.main_menu_cameras).performClick();
		CamerasActivity host = Robolectric.buildActivity(CamerasActivity.class, TestSupport.nextStarted(menu)).setup().get();
		// CamerasFragment sits directly in the activity's content view.
		CamerasFragment cameras = (CamerasFragment) host.getSupportFragmentManager().findFragmentById(android.R.id.content);
		final ListView list = (ListView) host.findViewById(R.id.cameras_fragment_list);
		assertEquals("LEW AFRYKAŃSKI\nSZYMPANS ZWYCZAJNY\nSŁOŃ INDYJSKI\n", rows(list, R.id.animal_catalog_name));
		// Rows for animals with a stream show the video button.
		assertEquals(android.view.View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.animal_catalog_video_button).getVisibility());

		// The query is set without submitting, so the list filters as it is typed. "slon" without
		// Polish letters still finds "SŁOŃ INDYJSKI".
		cameras.searchView.setQuery("slon", false);
		TestSupport.waitFor("the filter", () -> list.getAdapter().getCount() == 1);
		assertEquals("SŁOŃ INDYJSKI\n", rows(list, R.id.animal_catalog_name));
		// Tapping the one remaining row plays that animal's stream, so the position refers to the
		// filtered list.
		list.performItemClick(null, 0, 0);
		Intent play = shadowOf(host).getNextStartedActivity();
		assertEquals(ZOOPlayer.class.getName(), play.getComponent().getClassName());
		assertEquals("http://127.0.0.1:8089/stream/elephant.mp4", play.getStringExtra("url"));
		// Closing the search keeps the filtered row until the UI thread runs, and then all three
		// rows come back.
		collapseSearch(host, list);
		TestSupport.waitFor("the whole list", () -> list.getAdapter().getCount() == 3);
		assertEquals("LEW AFRYKAŃSKI\nSZYMPANS ZWYCZAJNY\nSŁOŃ INDYJSKI\n", rows(list, R.id.animal_catalog_name));

		// One broadcast action carries both states as extras: started_downloading sets the
		// fragment's downloading flag and finished_downloading clears it.
		host.sendBroadcast(new Intent("pl.bramevex.smartzoo.ImageDownloaderService.Done").putExtra("started_downloading", true));
		TestSupport.waitFor("the downloading state", () -> cameras.isImagesAreDownloading());
		host.sendBroadcast(new Intent("pl.bramevex.smartzoo.ImageDownloaderService.Done").putExtra("finished_downloading", true));
		TestSupport.waitFor("the downloaded state", () -> !cameras.isImagesAreDownloading());
	}

	@Test
	public void nearbyObjectsListTheGivenAnimalsAndOpenTheirDetails() throws Exception {
		// The ids arrive as an int array, and the list keeps their order: 105 then 107.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NotificationObjectsListActivity.class)
				.putExtra("objects_ids", new int[] { 105, 107 });
		NotificationObjectsListActivity nearby = Robolectric.buildActivity(NotificationObjectsListActivity.class, intent).setup().get();
		// The action bar title and the first tab's text are checked together.
		assertEquals("Powiadomienia W pobliżu", nearby.actionBar.getTitle() + " " + nearby.actionBar.getTabAt(0).getText());
		final ListView list = (ListView) nearby.findViewById(R.id.mdo_fragment_list);
		assertEquals("SŁOŃ INDYJSKI\nPINGWIN PRZYLĄDKOWY\n", rows(list, R.id.animal_catalog_name));
		MultimediaDetailsObjectListFragment objects = (MultimediaDetailsObjectListFragment) nearby.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager + ":0");
		// After filtering to one row and collapsing back to both, the order must be unchanged, so
		// position 1 still opens object 107.
		objects.searchView.setQuery("pingwin", false);
		TestSupport.waitFor("the filter", () -> list.getAdapter().getCount() == 1);
		collapseSearch(nearby, list);
		TestSupport.waitFor("the whole list", () -> list.getAdapter().getCount() == 2);
		assertEquals("SŁOŃ INDYJSKI\nPINGWIN PRZYLĄDKOWY\n", rows(list, R.id.animal_catalog_name));
		list.performItemClick(null, 1, 0);
		Intent details = shadowOf(nearby).getNextStartedActivity();
		assertEquals(AnimalDetails.class.getName(), details.getComponent().getClassName());
		assertEquals(107, details.getIntExtra("objectId", 0));
	}

	@Test
	public void stopsListFiltersAndATapOpensTheStop() throws Exception {
		StopsListViewActivity stops = Robolectric.buildActivity(StopsListViewActivity.class).setup().get();
		final ListView list = stops.getListView();
		// The list starts with a "Najbliższy przystanek" row ahead of the stops themselves.
		assertEquals("Najbliższy przystanek\nPrzystanek Wejście Główne\nPrzystanek Słoniarnia\nPrzystanek Staw\n", rows(list, R.id.stop_name));
		// ListView's own filter text narrows the rows to the one matching "sło". Position 0 then
		// opens that stop, so positions refer to the filtered rows.
		list.setFilterText("sło");
		TestSupport.waitFor("the filter", () -> list.getAdapter().getCount() == 1);
		assertEquals("Przystanek Słoniarnia\n", rows(list, R.id.stop_name));
		list.performItemClick(null, 0, 0);
		StopActivity stop = Robolectric.buildActivity(StopActivity.class, shadowOf(stops).getNextStartedActivity()).setup().get();
		assertEquals("Przystanek Słoniarnia", ((TextView) stop.findViewById(R.id.stopName)).getText().toString());
	}

	/** Starts ProximityService as its test screen's start button does; returns it once it listens to GPS. */
	private static ProximityService startProximity(ServiceTestsActivity screen) throws Exception {
		// button2 starts the service. The started intent is then run on a built service with
		// create and startCommand, using flags 0 and start id 1.
		screen.findViewById(R.id.button2).performClick();
		final ProximityService service = Robolectric.buildService(ProximityService.class, shadowOf(screen).getNextStartedService())
				.create().startCommand(0, 1).get();
		// The service registers as a location listener only after startCommand has returned, so
		// the test waits for that before sending positions.
		TestSupport.waitFor("location updates", () -> shadowOf(locations()).getLocationUpdateListeners().contains(service));
		return service;
	}

	private static LocationManager locations() {
		return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
	}

	private static String notificationText() {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// Reads the notification posted under id 42 as "title text"; null means none is showing.
		android.app.Notification n = shadowOf(nm).getNotification(42);
		return n == null ? null : shadowOf(n).getContentTitle() + " " + shadowOf(n).getContentText();
	}

	/** A GPS fix, 20 s (the service's update interval) after the last one. */
	private static void fix(double lat, double lon) {
		// The main looper's clock moves on before each position, and the position is stamped with
		// the current elapsed time, so it counts as new on the service's clock. Idling afterwards
		// runs whatever the position posts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
		shadowOf(locations()).simulateLocation(l);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void proximityServiceNotifiesNearPathPoisAndEventsNowDropsThoseBehindAndStopsOnItsTimeout() throws Exception {
		// Path 1 is the path whose points and events the service follows.
		Settings.setCurrentPathId(RuntimeEnvironment.getApplication(), 1);
		ServiceTestsActivity screen = Robolectric.buildActivity(ServiceTestsActivity.class).setup().get();
		ProximityService service = startProximity(screen);
		// A first position near one of the path's animals posts a notification counting 1 animal.
		fix(52.401, 16.996);
		assertEquals("Nowości w pobliżu! W pobliżu mamy 1 zwierząt", notificationText());
		// at the photo exhibition running now, some 220 m from the lions
		fix(52.4002, 16.993);
		// The second position replaces the notification: the animal left behind is no longer
		// counted, only the event.
		assertEquals("Nowości w pobliżu! W pobliżu mamy 1 wydarzeń", notificationText());

		// The session's timeout is an alarm about 60 s ahead, with 5 s of slack. Delivering its
		// saved intent as a second start command ends the session.
		ShadowAlarmManager.ScheduledAlarm timeout = shadowOf((AlarmManager) service.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		assertTrue(Math.abs(timeout.triggerAtTime - System.currentTimeMillis() - 60000) < 5000);
		service.onStartCommand(shadowOf(timeout.operation).getSavedIntent(), 0, 2);
		// Ending the session stops the service itself, clears the notification and removes the
		// location listener.
		assertTrue(shadowOf(service).isStoppedBySelf());
		assertNull(notificationText());
		assertFalse(shadowOf(locations()).getLocationUpdateListeners().contains(service));

		// button3 stops the service through stopService.
		screen.findViewById(R.id.button3).performClick();
		assertEquals(ProximityService.class.getName(), shadowOf(screen).getNextStoppedService().getComponent().getClassName());
	}

	/** The platform's test provider: a fix set on it reaches the listeners, after the platform's own checks. */
	@Implements(LocationManager.class)
	public static class TestProviderLocationManager extends ShadowLocationManager {
		/**
		 * The LocationManager this shadow belongs to, used to reach its real method.
		 */
		@RealObject
		LocationManager real;

		/**
		 * Counts delivered positions across all instances. Because it is static it keeps counting
		 * from test to test, so callers compare before and after values rather than absolute ones.
		 */
		static int fixes;

		@Implementation
		protected void setTestProviderLocation(String provider, Location location) {
			// The real method runs first through the @Direct reflector, so the platform's own
			// checks on the position apply. If that call throws, nothing is counted or delivered.
			reflector(Platform.class, real).setTestProviderLocation(provider, location);
			fixes++;
			simulateLocation(location);
		}

		@ForType(LocationManager.class)
		interface Platform {
			@Direct
			void setTestProviderLocation(String provider, Location location);
		}
	}

	@Test
	@Config(shadows = TestProviderLocationManager.class)
	public void withMockLocationOnItsTestScreenTheServiceFollowsMockFixesInTheZoo() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Settings.setCurrentPathId(app, 1);
		// The preference is written into the app's prefs before the screen and service are built.
		app.getSharedPreferences(Settings.APP_PREFS_NAME, Context.MODE_PRIVATE).edit().putInt("notification_length_preference", 3000).commit();
		ServiceTestsActivity screen = Robolectric.buildActivity(ServiceTestsActivity.class).setup().get();
		((CheckBoxPreference) screen.findPreference("debug_mode_mock_location")).setChecked(true);
		ProximityService service = startProximity(screen);
		// Five seconds of main-looper time let the mock positions run; the notification then adds
		// up the events and animals nearby.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals("Nowości w pobliżu! W pobliżu mamy 2 wydarzeń oraz 5 zwierząt", notificationText());

		// the timeout ends the session while the mock's next fix is due: no fix follows
		ShadowAlarmManager.ScheduledAlarm timeout = shadowOf((AlarmManager) service.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		// The timeout arrives as the second start command while the mock's next position is still
		// pending.
		service.onStartCommand(shadowOf(timeout.operation).getSavedIntent(), 0, 2);
		// The count taken after the timeout must stay the same through ten more seconds of looper
		// time.
		int fixes = TestProviderLocationManager.fixes;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals(fixes, TestProviderLocationManager.fixes);
	}

	@Test
	public void proximityServiceWithNothingToFollowSaysSoAndStopsAndOneStoppedWhileLoadingStaysStopped() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Settings.setCurrentPathId(app, 1);
		// With both the POI and event notifications switched off there is nothing to follow.
		app.getSharedPreferences(Settings.APP_PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean("notification_pois_preference", false)
				.putBoolean("notification_events_preference", false).commit();
		ServiceTestsActivity screen = Robolectric.buildActivity(ServiceTestsActivity.class).setup().get();
		screen.findViewById(R.id.button2).performClick();
		final ProximityService idle = Robolectric.buildService(ProximityService.class, shadowOf(screen).getNextStartedService())
				.create().startCommand(0, 1).get();
		// That service stops itself and says so with a toast.
		TestSupport.waitFor("the service to stop", () -> shadowOf(idle).isStoppedBySelf());
		assertTrue(ShadowToast.showedToast("Co mam niby śledzic?"));

		// started again with both on, and stopped while its data loads
		app.getSharedPreferences(Settings.APP_PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean("notification_pois_preference", true)
				.putBoolean("notification_events_preference", true).commit();
		// A paused executor takes over AsyncTask, so the second service's loading task waits until
		// runAll.
		PausedExecutorService loading = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(loading);
		screen.findViewById(R.id.button2).performClick();
		ServiceController<ProximityService> stopped = Robolectric.buildService(ProximityService.class, shadowOf(screen).getNextStartedService())
				.create().startCommand(0, 2);
		// The service is stopped and destroyed while its load is still queued.
		screen.findViewById(R.id.button3).performClick();
		stopped.destroy();
		// Running the load afterwards must neither register the destroyed service for location
		// updates nor schedule the timeout alarm.
		loading.runAll();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(shadowOf(locations()).getLocationUpdateListeners().contains(stopped.get()));
		assertNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
	}

	@Test
	public void motdRebuildsTheDataFromAFreshDeltaListsRecurringEventsAndHandlesUpdates() throws Exception {
		// The server reports delta 2 as the latest, and the update question below sizes it from
		// stubs/data/delta2.sql.
		server.setLatestDelta(2);
		final MOTDActivity motd = Robolectric.buildActivity(MOTDActivity.class).setup().get();
		// The MOTD screen's main_menu_AR button opens ARActivity.
		motd.findViewById(R.id.main_menu_AR).performClick();
		assertEquals(ARActivity.class.getName(), shadowOf(motd).getNextStartedActivity().getComponent().getClassName());

		// Row 99 marks the old data: a failed download must keep it, and a good one must remove
		// it.
		TestSupport.exec("insert into motd (id, message) values (99, 'stara')");
		// With a bad signature the download fails with a toast, and the database stays as it was.
		server.setBadSignature(true);
		motd.findViewById(R.id.btn_runMOTD).performClick();
		TestSupport.waitFor("the download error", () -> "Błąd pobierania".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("1", TestSupport.scalar("select count(*) from motd where id = 99"));
		server.setBadSignature(false);
		final TextView events = (TextView) motd.findViewById(R.id.motd_tv);
		motd.findViewById(R.id.btn_runMOTD).performClick();
		// the download and the rebuild run off the UI thread, which then shows the list
		assertEquals("", events.getText().toString());
		// Right after the click the text is still empty; it fills once the rebuild has finished.
		TestSupport.waitFor("the events", () -> events.getText().length() > 0);
		// After the rebuild, row 99 is gone and object 113 exists, so the old rows are replaced by
		// the delta's data.
		assertEquals("0 Panda czerwona", TestSupport.scalar("select count(*) from motd where id = 99") + " " + TestSupport.scalar("select name from object where id = 113"));
		// Each recurring event is one line in the form "id | name | description", with the
		// description's markup kept as text.
		assertEquals("4 | Karmienie pingwinów | Codziennie o 14:00 przy pingwinarium.<br />Opiekun opowiada o życiu pingwinów.\n"
				+ "5 | Spotkanie z opiekunem słoni | W każdą sobotę o 11:00 przy słoniarni.\n", events.getText().toString());

		// UpdateManager's answers reach this screen: an update on offer asks first
		UpdateManager um = UpdateManager.getInstance(null, null, null);
		// goGetUpdateSize starts UpdateQuestionDialog from the MOTD screen; the size in its
		// message is Utils.parseSize of the delta file's length.
		um.goGetUpdateSize(motd);
		Intent question = TestSupport.nextStarted(motd);
		UpdateQuestionDialog dialog = Robolectric.buildActivity(UpdateQuestionDialog.class, question).setup().get();
		assertEquals("Dostępna jest aktualizacja danych.\nRozmiar aktualizacji:" + Utils.parseSize((int) new File("stubs/data/delta2.sql").length())
				+ "\n\nCzy pobrać aktualizację?", ((TextView) dialog.findViewById(R.id.question_message)).getText().toString());
		// The download button finishes the dialog with RESULT_OK. That result is handed to the
		// MOTD screen, which then starts MyProgressDialog.
		dialog.findViewById(R.id.question_download_button).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
		shadowOf(motd).receiveResult(question, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
		final MyProgressDialog progress = Robolectric.buildActivity(MyProgressDialog.class, TestSupport.nextStarted(motd)).setup().get();
		assertEquals("Aktualizacja danych…", ((TextView) progress.findViewById(R.id.my_progress_dialog_message)).getText().toString());
		// The progress dialog finishes once the update is applied, and a toast then reports that
		// the data was updated.
		TestSupport.waitFor("the progress dialog to close", () -> progress.isFinishing());
		assertEquals("Dane zostały zaktualizowane", ShadowToast.getTextOfLatestToast());
	}
}
