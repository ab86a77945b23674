/*
 * Robolectric tests of the news screen as reached from the main menu: the two event tabs, the
 * tweets tab, pull to refresh, and the tweet cache kept on disk. Each test starts a StandInServer
 * on TestSupport.PORT before it runs and stops it afterwards. The helpers open the activity from
 * the intent the menu button starts, switch tabs and wait for the pager fragment, wait until a
 * list holds the expected count, and then build rows straight from the adapter so their views and
 * click handlers can be checked.
 */
package pl.bramevex.smartzoo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.provider.CalendarContract;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import pl.bramevex.smartzoo.activity.ImagePreview;
import pl.bramevex.smartzoo.activity.MainMenu;
import pl.bramevex.smartzoo.activity.NewsActivity;
import pl.bramevex.smartzoo.activity.ZooMapActivity;
import pl.bramevex.smartzoo.fragment.EventListFragment;
import standin.StandInServer;
import standin.TwitterStandIn;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {

	private StandInServer server;
	/**
	 * The application context, used to read toast strings and to find the files directory that
	 * holds the cache.
	 */
	private final Context ctx = RuntimeEnvironment.getApplication();

	@Before
	public void startServer() {
		server = StandInServer.start(TestSupport.PORT, 1);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void eventListsShowEventsAndOpenCalendarMapLinkAndImage() throws Exception {
		NewsActivity news = openNews(TestSupport.firstStart());
		// Tab 0 must list 3 events before its first row is built.
		View row = eventRow(news, 0, 3, 0);
		assertEquals("Wystawa fotografii przyrodniczej", text(row, R.id.title));
		assertEquals("Zdjęcia zwierząt z pięciu kontynentów.\nPawilon przy wejściu głównym.", text(row, R.id.description));
		// The expected text is built with the default locale, so it follows the JVM locale the
		// test runs under.
		assertEquals(new SimpleDateFormat("MMM dd, yyyy HH:mm").format(new Date(1577836800000L)), text(row, R.id.date));
		assertNotNull(((ImageView) row.findViewById(R.id.event_type)).getDrawable());
		row.findViewById(R.id.more_container).performClick();
		// The row is built again after the click because rows come fresh from the adapter; the new
		// row must show the expanded container.
		row = eventRow(news, 0, 3, 0);
		assertEquals(View.VISIBLE, row.findViewById(R.id.more_contener).getVisibility());

		row.findViewById(R.id.add_to_calendar).performClick();
		Intent calendar = TestSupport.nextStarted(news);
		assertEquals(Intent.ACTION_EDIT, calendar.getAction());
		assertEquals("Wystawa fotografii przyrodniczej", calendar.getStringExtra(CalendarContract.Events.TITLE));
		assertEquals(1577836800000L, calendar.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
		// The calendar intent carries begin and end as millisecond longs, and no RRULE for an
		// event without recurrence.
		assertEquals(2082758340000L, calendar.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
		assertNull(calendar.getStringExtra(CalendarContract.Events.RRULE));

		row.findViewById(R.id.show_map).performClick();
		Intent map = TestSupport.nextStarted(news);
		assertEquals(ZooMapActivity.class.getName(), map.getComponent().getClassName());
		// The coordinates extra travels as a Serializable double[][] with one pair per point; the
		// first pair must match exactly.
		assertArrayEquals(new double[] { 52.4002, 16.993 }, ((double[][]) map.getSerializableExtra("coordinates"))[0], 0);
		assertEquals("Wystawa fotografii przyrodniczej", map.getStringExtra("coor_title"));

		row.findViewById(R.id.more_button).performClick();
		assertEquals("http://127.0.0.1:8089/more/wystawa.html", TestSupport.nextStarted(news).getDataString());

		((LinearLayout) row.findViewById(R.id.gallery_container)).getChildAt(0).performClick();
		// Clicking the first gallery thumbnail must open ImagePreview with the image file name.
		Intent image = TestSupport.nextStarted(news);
		assertEquals(ImagePreview.class.getName(), image.getComponent().getClassName());
		assertEquals("24.png", image.getStringExtra("image_name"));

		// Tab 1 holds 2 events, and its first event must pass its recurrence rule on to the
		// calendar.
		View recurring = eventRow(news, 1, 2, 0);
		assertEquals("Karmienie pingwinów", text(recurring, R.id.title));
		recurring.findViewById(R.id.add_to_calendar).performClick();
		assertEquals("FREQ=DAILY", TestSupport.nextStarted(news).getStringExtra(CalendarContract.Events.RRULE));
	}

	@Test
	public void newsOnlineFetchesTimelineIntoCacheAndOpensTweetLinks() throws Exception {
		NewsActivity news = openNews(TestSupport.firstStart());
		// Tab 2 is the tweets tab; the helper waits for 4 tweets and a visible list.
		ListView list = tweetList(news, 4);
		View first = row(list, 0);
		assertEquals("Nowe Zoo zaprasza na weekend z pingwinami! ", text(first, R.id.twitter_fragment_tv_title));
		assertTrue(text(first, R.id.twitter_fragment_tv_date).contains("16 MAJA 2014"));
		assertEquals("Zoo otwarte dziś do 19:00. Kasy czynne do 18:00.", text(row(list, 1), R.id.twitter_fragment_tv_title));
		assertEquals("Karmienie słoni w sobotę o 11:00; wstęp wolny", text(row(list, 2), R.id.twitter_fragment_tv_title));
		// Each cache line starts with the tweet id followed by ';', and the tweet text sits in a
		// ';'-terminated field at the end of the line.
		List<String> cache = cache();
		assertEquals(4, cache.size());
		assertTrue(cache.get(0).startsWith("466843527463145472;"));
		assertTrue(cache.get(1).endsWith(";Zoo otwarte dziś do 19:00. Kasy czynne do 18:00.;"));

		// A tweet with a link opens it; the second tweet has none, so its button must start
		// nothing.
		first.findViewById(R.id.twitter_fragment_more_button).performClick();
		assertEquals("http://127.0.0.1:8089/more/pingwiny.html", TestSupport.nextStarted(news).getDataString());
		row(list, 1).findViewById(R.id.twitter_fragment_more_button).performClick();
		assertNull(shadowOf(news).getNextStartedActivity());
		// a row recycled from a tweet with a link, refilled with one without
		tweets(list).getView(1, first, list).findViewById(R.id.twitter_fragment_more_button).performClick();
		// The recycled row must drop the link of the tweet it showed before.
		assertNull(shadowOf(news).getNextStartedActivity());
	}

	@Test
	public void pullToRefreshPutsOnlyNewerTweetsOnTopAndOfflineKeepsTheCache() throws Exception {
		MainMenu menu = TestSupport.firstStart();
		// With the network set to -1, the list opens with 0 tweets and the no news toast must
		// show.
		TestSupport.setNetwork(-1);
		NewsActivity news = openNews(menu);
		ListView list = tweetList(news, 0);
		TestSupport.waitFor("the no news toast", () -> ctx.getString(R.string.brak_wiadomosci).equals(ShadowToast.getTextOfLatestToast()));

		TestSupport.setNetwork(ConnectivityManager.TYPE_WIFI);
		// With newestId at this value the pull is expected to bring 3 tweets; raising it to
		// Long.MAX_VALUE brings a fourth, which must land on top.
		TwitterStandIn.newestId = 466512078214443008L;
		pull(news);
		TestSupport.waitFor("3 tweets", () -> tweets(list).getCount() == 3);
		TwitterStandIn.newestId = Long.MAX_VALUE;
		pull(news);
		TestSupport.waitFor("the newer tweet", () -> tweets(list).getCount() == 4);
		assertEquals("Nowe Zoo zaprasza na weekend z pingwinami! ", text(row(list, 0), R.id.twitter_fragment_tv_title));
		List<String> cache = cache();
		assertEquals(4, cache.size());
		// The cache still holds 4 lines with the newest first, so the refresh added no duplicates.
		assertTrue(cache.get(0).startsWith("466843527463145472;"));

		TestSupport.setNetwork(-1);
		// A pull while offline only shows the toast; the list count and the cache file stay as
		// they were.
		pull(news);
		TestSupport.waitFor("the offline toast", () -> ctx.getString(R.string.po_cz_si_z_internetem).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(4, tweets(list).getCount());
		assertEquals(cache, cache());

		// A fresh NewsActivity opened from the same menu, still offline, fills its list with the 4
		// cached tweets.
		assertEquals(4, tweets(tweetList(openNews(menu), 4)).getCount());
	}

	private static NewsActivity openNews(MainMenu menu) throws Exception {
		menu.findViewById(R.id.main_menu_news).performClick();
		// setup runs the activity through create, start and resume with the intent the menu click
		// started.
		return Robolectric.buildActivity(NewsActivity.class, TestSupport.nextStarted(menu)).setup().get();
	}

	private static Fragment page(NewsActivity news, int tab) throws Exception {
		news.actionBar.setSelectedNavigationItem(tab);
		// This is the tag FragmentPagerAdapter gives its fragments, built from the pager id and
		// the position.
		String tag = "android:switcher:" + R.id.pager + ":" + tab;
		TestSupport.waitFor("tab " + tab, () -> news.getSupportFragmentManager().findFragmentByTag(tag) != null);
		return news.getSupportFragmentManager().findFragmentByTag(tag);
	}

	/** Row position of the events tab, once the tab lists count events. */
	private static View eventRow(NewsActivity news, int tab, int count, int position) throws Exception {
		EventListFragment events = (EventListFragment) page(news, tab);
		TestSupport.waitFor(count + " events", () -> events.getListAdapter().getCount() == count);
		return row(events.getListView(), position);
	}

	private static ListView tweetList(NewsActivity news, int count) throws Exception {
		Fragment twitter = page(news, 2);
		// Waits until the fragment has a view, an adapter with count items and a shown list, since
		// the tweets arrive after the tab opens.
		TestSupport.waitFor(count + " tweets", () -> twitter.getView() != null && tweets(list(twitter)) != null
				&& tweets(list(twitter)).getCount() == count && twitter.getView().findViewById(R.id.newsexpandablelist).isShown());
		return list(twitter);
	}

	private static ListView list(Fragment twitter) {
		return ((PullToRefreshListView) twitter.getView().findViewById(R.id.newsexpandablelist)).getRefreshableView();
	}

	/** The list's adapter without the pull-to-refresh header. */
	private static ListAdapter tweets(ListView list) {
		// PullToRefreshListView adds a header, so the adapter comes wrapped in a
		// HeaderViewListAdapter; unwrapping it keeps positions aligned with the tweets.
		ListAdapter a = list.getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	private static View row(ListView list, int position) {
		// A null convertView makes the adapter build a fresh row on each call.
		return tweets(list).getView(position, null, list);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** A pull down on the news list, released past the header. */
	private static void pull(NewsActivity news) throws Exception {
		View v = news.findViewById(R.id.newsexpandablelist);
		long t = SystemClock.uptimeMillis();
		// All events share one timestamp: the down at y 10, the moves to 60, 12 and 800, and the
		// up at 800 together form the pull.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (float y : new float[] { 60, 12, 800 })
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 800, 0));
	}

	private List<String> cache() throws Exception {
		// Reads the cache file as UTF-8 lines so a test can compare it before and after a refresh.
		return Files.readAllLines(new File(ctx.getFilesDir(), "poznanpl.tw").toPath(), StandardCharsets.UTF_8);
	}
}
