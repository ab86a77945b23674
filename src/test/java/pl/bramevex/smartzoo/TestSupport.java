/*
 * Helpers shared by the tests. waitFor is the core: it repeatedly idles the main looper so that
 * work posted by the app's threads runs, and nextStarted and dialog build on it to wait for a
 * started activity or a tagged dialog fragment. setNetwork sets the connectivity state the app
 * reads. firstStart drives the first online start through to MainMenu, once a StandInServer
 * listens on PORT. scalar and exec open the app's DataBaseHelper for one query or statement and
 * always close it.
 */
package pl.bramevex.smartzoo;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

import pl.bramevex.smartzoo.activity.MainMenu;
import pl.bramevex.smartzoo.activity.SplashScreen;
import pl.bramevex.smartzoo.database.DataBaseHelper;

/**
 * Drives the app as a user would while its worker threads run: the main looper runs what they post.
 */
public final class TestSupport {

	/** The port that res/values/arrays.xml names for the stand-in servers. */
	public static final int PORT = 8089;

	/**
	 * Private, so the class is used only through its static helpers.
	 */
	private TestSupport() {
	}

	/**
	 * Polls for up to 20 s. Each round runs all main-looper work that is due, then checks the
	 * condition, then sleeps 50 ms so background threads can move on. On timeout the test fails,
	 * naming what it waited for. A condition that throws ends the wait with that exception.
	 */
	public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return;
			Thread.sleep(50);
		}
		fail("timed out waiting for " + what);
	}

	/** The activity the given one starts next, waited for. */
	public static Intent nextStarted(final android.app.Activity activity) throws Exception {
		waitFor("an activity started by " + activity.getClass().getSimpleName(),
				() -> shadowOf(activity).peekNextStartedActivity() != null);
		// peek leaves the intent queued and get removes it, so a later call waits for the next
		// start.
		return shadowOf(activity).getNextStartedActivity();
	}

	public static AlertDialog dialog(final FragmentActivity activity, final String tag) throws Exception {
		// The fragment may be added by posted work, so this waits for the tag first. The cast
		// requires the fragment's dialog to be an AlertDialog.
		waitFor("dialog " + tag, () -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
		return (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
	}

	/** Collapses the search of a screen's action bar, as its back arrow does. */
	public static void collapseSearch(SherlockFragmentActivity screen) {
		// Reaches the ActionBarSherlock menu by reflection: it calls getSherlock and reads the
		// mMenu field. If those names do not exist, ReflectionHelpers throws.
		Menu menu = ReflectionHelpers.getField(ReflectionHelpers.callInstanceMethod(screen, "getSherlock"), "mMenu");
		menu.findItem(R.id.menu_search).collapseActionView();
	}

	/** type -1: no network; else ConnectivityManager.TYPE_WIFI or TYPE_MOBILE, connected. */
	public static void setNetwork(int type) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Any negative type clears the active network by setting null. Otherwise it sets a
		// connected, available NetworkInfo of that type with subtype 0.
		shadowOf(cm).setActiveNetworkInfo(type < 0 ? null
				: ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	/**
	 * The first start online with the stand-in server up: "Pobierz" in the download dialog, delta 1
	 * applied, and the MainMenu that the splash opens.
	 */
	public static MainMenu firstStart() throws Exception {
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		// Neutral is the download button. nextStarted then waits until the splash starts its next
		// screen, and UpdateTest finds delta 1 already applied by that point.
		dialog(splash, "first_delta_alert").getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		return Robolectric.buildActivity(MainMenu.class, nextStarted(splash)).setup().get();
	}

	/** The first column of the first row of a query on the app's database. */
	public static String scalar(String sql) {
		// Each call makes a new helper and closes it in finally, even when the query throws.
		// stringForQuery throws if the query returns no row.
		DataBaseHelper helper = new DataBaseHelper(RuntimeEnvironment.getApplication());
		try {
			return DatabaseUtils.stringForQuery(helper.getReadableDatabase(), sql, null);
		} finally {
			helper.close();
		}
	}

	/**
	 * Runs one statement with no result on the writable database. The tests use it to change or
	 * break data before a start.
	 */
	public static void exec(String sql) {
		DataBaseHelper helper = new DataBaseHelper(RuntimeEnvironment.getApplication());
		try {
			helper.getWritableDatabase().execSQL(sql);
		} finally {
			helper.close();
		}
	}
}
