/*
 * Robolectric tests of the animal screens: the catalog's by-class and by-path pages, the details
 * screen with its gallery, individuals and menu actions, the gallery's image preview, the QR scan
 * path from MainMenu, and image loading. Each test runs against StandInServer and the state
 * TestSupport.firstStart leaves, starting from the MainMenu it returns. Background loads are
 * awaited with TestSupport.waitFor. The fragments' getDataFromDB runnables are also run by hand on
 * a separate thread, to check what happens when a load ends after the user has moved on.
 */
package pl.bramevex.smartzoo.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import pl.bramevex.smartzoo.R;
import pl.bramevex.smartzoo.TestSupport;
import pl.bramevex.smartzoo.activity.AnimalCatalog;
import pl.bramevex.smartzoo.activity.AnimalDetails;
import pl.bramevex.smartzoo.activity.ImagePreview;
import pl.bramevex.smartzoo.activity.MainMenu;
import pl.bramevex.smartzoo.activity.ZOOPlayer;
import pl.bramevex.smartzoo.activity.ZooMapActivity;
import pl.bramevex.smartzoo.common.MemoryAccess;
import standin.ScannerActivity;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AnimalScreensTest {

	private StandInServer server;
	private MainMenu menu;

	@Before
	public void firstStart() throws Exception {
		server = StandInServer.start(TestSupport.PORT, 1);
		// firstStart returns the MainMenu that openCatalog and scan start from.
		menu = TestSupport.firstStart();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * Clicks the catalog entry in MainMenu and builds AnimalCatalog from the intent that click
	 * starts.
	 */
	private AnimalCatalog openCatalog() throws Exception {
		menu.findViewById(R.id.main_menu_catalog).performClick();
		return Robolectric.buildActivity(AnimalCatalog.class, TestSupport.nextStarted(menu)).setup().get();
	}

	private static ExpandableListView loadedList(final Fragment page) throws Exception {
		// The list turning visible is taken as the end of the page's load, so the list is read
		// only after that.
		TestSupport.waitFor("the catalog", () -> page.getView().findViewById(R.id.animal_by_class_list).getVisibility() == View.VISIBLE);
		return (ExpandableListView) page.getView().findViewById(R.id.animal_by_class_list);
	}

	private static String groupText(ExpandableListView list, int group) {
		View v = list.getExpandableListAdapter().getGroupView(group, true, null, list);
		return ((TextView) v.findViewById(R.id.animal_catalog_group_name)).getText().toString();
	}

	/**
	 * Builds and sets up AnimalDetails for one object id. The controller is returned so a test can
	 * drive the screen's later lifecycle steps.
	 */
	private ActivityController<AnimalDetails> openDetails(int objectId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AnimalDetails.class).putExtra("objectId", objectId);
		return Robolectric.buildActivity(AnimalDetails.class, intent).setup();
	}

	@Test
	public void catalogByClassGroupsFiltersWithoutDuplicatesAndOpensDetails() throws Exception {
		AnimalCatalog catalog = openCatalog();
		// FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>"; position 0
		// is the by-class page.
		AnimalsByClass byClass = (AnimalsByClass) catalog.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0");
		final ExpandableListView list = loadedList(byClass);
		// Five class groups, each with its specimen count in brackets; the last group has no
		// specimens and shows no count.
		assertEquals(5, list.getExpandableListAdapter().getGroupCount());
		assertEquals("SSAKI (8)", groupText(list, 0));
		assertEquals("PŁAZY", groupText(list, 4));

		// A submitted query shorter than three letters is refused with a toast.
		byClass.searchView.setQuery("ab", true);
		assertEquals("Wprowadź co najmniej 3 litery!", ShadowToast.getTextOfLatestToast());

		// four mammals and a spider end in "ski", one group each; the class with no specimens is passed over
		byClass.searchView.setQuery("SKI", true);
		// The upper-case query matches the lower-case name endings, leaving 2 groups: 4 mammals
		// and 1 invertebrate.
		TestSupport.waitFor("the filter", () -> list.getExpandableListAdapter().getGroupCount() == 2);
		assertEquals("SSAKI (4)", groupText(list, 0));
		assertEquals("BEZKRĘGOWCE (1)", groupText(list, 1));

		// Flat position 1 is the first child of group 0 (the mammals), so that group must be open.
		// The child is object 101, which has a stream.
		list.performItemClick(null, 1, 0);
		Intent details = shadowOf(catalog).getNextStartedActivity();
		assertEquals(AnimalDetails.class.getName(), details.getComponent().getClassName());
		assertEquals(101, details.getIntExtra("objectId", 0));
		assertEquals(true, details.getBooleanExtra("hasStream", false));

		// a reload of the catalog (as opening the search box starts) that ends after the search keeps its result
		Thread reload = new Thread(byClass.getDataFromDB);
		reload.start();
		reload.join();
		shadowOf(Looper.getMainLooper()).idle();
		TestSupport.waitFor("the search result", () -> list.getExpandableListAdapter().getGroupCount() == 2);
		assertEquals("SSAKI (4)", groupText(list, 0));
		// Collapsing the search brings back all five groups with their full counts.
		TestSupport.collapseSearch(catalog);
		TestSupport.waitFor("the whole catalog", () -> list.getExpandableListAdapter().getGroupCount() == 5);
		assertEquals("SSAKI (8)", groupText(list, 0));
	}

	@Test
	public void catalogByPathShowsEveryPathsAnimals() throws Exception {
		AnimalCatalog catalog = openCatalog();
		ExpandableListView list = loadedList(catalog.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":1"));
		ExpandableListAdapter paths = list.getExpandableListAdapter();
		// There is one group per predefined path. Group i must have as many children as path i + 1
		// has SPECIMEN objects, which assumes path ids run 1, 2, … in group order.
		assertEquals(Integer.parseInt(TestSupport.scalar("select count(*) from predefined_path")), paths.getGroupCount());
		for (int i = 0; i < paths.getGroupCount(); i++)
			assertEquals(TestSupport.scalar("select count(*) from path_object po join object o on o.id = po.object_id where o.object_type = 'SPECIMEN' and po.path_id = " + (i + 1)),
					String.valueOf(paths.getChildrenCount(i)));
	}

	@Test
	public void animalDetailsShowsTheAnimalItsGalleryIndividualsAndActions() throws Exception {
		ActivityController<AnimalDetails> screen = openDetails(101);
		final AnimalDetails details = screen.get();
		final LinearLayout individuals = (LinearLayout) details.findViewById(R.id.animal_details_individuals_container);
		// The individuals container fills only once the details have loaded, so its first child
		// signals that checking can start.
		TestSupport.waitFor("the details", () -> individuals.getChildCount() > 0);
		assertEquals("Lew afrykański", details.getSupportActionBar().getTitle().toString());
		assertEquals("Panthera leo", details.getSupportActionBar().getSubtitle().toString());
		// Object 101 has two gallery pages, and its first individual is listed by name.
		assertEquals(2, ((ViewPager) details.findViewById(R.id.animal_detals_gallery)).getAdapter().getCount());
		assertEquals(View.VISIBLE, details.findViewById(R.id.titles).getVisibility());
		assertEquals("Leon", ((TextView) individuals.getChildAt(0)).getText().toString());

		// Each individual is a clickable row that opens its own details, here for object 202.
		individuals.getChildAt(1).performClick();
		assertEquals(202, shadowOf(details).getNextStartedActivity().getIntExtra("objectId", 0));
		// Share wraps the send intent in a chooser; the wrapped intent's title is "Widziałem "
		// followed by the animal's name.
		shadowOf(details).clickMenuItem(R.id.menu_share);
		Intent chooser = shadowOf(details).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Widziałem Lew afrykański", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TITLE));
		// The map action passes the id under "object_id", not "objectId".
		shadowOf(details).clickMenuItem(R.id.menu_map);
		Intent map = shadowOf(details).getNextStartedActivity();
		assertEquals(ZooMapActivity.class.getName(), map.getComponent().getClassName());
		assertEquals(101, map.getIntExtra("object_id", 0));
		// Menu item id 3 starts ZOOPlayer with the object's STREAM url, as read from
		// object_multimedia.
		shadowOf(details).clickMenuItem(3);
		Intent live = shadowOf(details).getNextStartedActivity();
		assertEquals(ZOOPlayer.class.getName(), live.getComponent().getClassName());
		assertEquals(TestSupport.scalar("select url from multimedia m join object_multimedia om on om.multimedia_id = m.id where om.object_id = 101 and m.type = 'STREAM'"),
				live.getStringExtra("url"));

		// a load that ends after the user has left the screen finds the fragment gone
		AnimalDetailsFragment fragment = (AnimalDetailsFragment) details.getSupportFragmentManager().findFragmentById(R.id.animal_details_container);
		// The screen is stopped before the load runs, and destroyed before the load's result is
		// delivered by idling the main looper. The test passes as long as that delivery raises
		// nothing.
		screen.pause().stop();
		Thread load = new Thread(fragment.getDataFromDB);
		load.start();
		load.join();
		screen.destroy();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void galleryPageTapOpensTheImagePreview() throws Exception {
		final AnimalDetails details = openDetails(101).get();
		final ViewGroup pager = (ViewGroup) details.findViewById(R.id.animal_detals_gallery);
		TestSupport.waitFor("the gallery", () -> pager.getChildCount() > 0);
		// Tapping the first gallery page opens ImagePreview with the image's file name, and the
		// preview must show a drawable for it.
		pager.getChildAt(0).findViewById(R.id.gallery_image_view).performClick();
		Intent preview = shadowOf(details).getNextStartedActivity();
		assertEquals("30.png", preview.getStringExtra("image_name"));
		ImagePreview screen = Robolectric.buildActivity(ImagePreview.class, preview).setup().get();
		assertNotNull(((ImageView) screen.findViewById(R.id.image_preview)).getDrawable());
	}

	@Test
	public void qrScanOpensTheAnimalOfAKnownCodeAndToastsAnUnknownOne() throws Exception {
		// A known code opens AnimalDetails; an unknown code starts nothing and shows the "Brak
		// informacji" toast.
		assertEquals(AnimalDetails.class.getName(), scan("http://zoo.example/?qr=LEW01").getComponent().getClassName());
		assertNull(scan("http://zoo.example/?qr=NIEMA"));
		assertEquals("Brak informacji", ShadowToast.getTextOfLatestToast());
	}

	/** Scans through MainMenu's entry and the scanner, and returns what the app opens then. */
	private Intent scan(String code) throws Exception {
		menu.findViewById(R.id.main_menu_scan).performClick();
		Intent request = TestSupport.nextStarted(menu);
		// The scan request must resolve through the package manager to ScannerActivity, so the
		// scanner used here is the one the app's request reaches.
		assertEquals(ScannerActivity.class.getName(),
				RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(request, 0).activityInfo.name);
		Activity scanner = Robolectric.buildActivity(ScannerActivity.class, new Intent(request)).setup().get();
		// The scanner's layout holds the code field as its first child and the button that returns
		// the code as its second.
		ViewGroup layout = (ViewGroup) ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0);
		((EditText) layout.getChildAt(0)).setText(code);
		layout.getChildAt(1).performClick();
		// The scanner's result code and intent are handed back to MainMenu by hand. Whatever
		// MainMenu starts in response is returned, or null if it starts nothing.
		shadowOf(menu).receiveResult(request, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
		return shadowOf(menu).getNextStartedActivity();
	}

	/**
	 * The timeout fails the test if image loading keeps trying instead of returning. Both calls
	 * must give null for this image with these arguments.
	 */
	@Test(timeout = 10000)
	public void imageLoadingGivesUpOnAnError() {
		assertNull(MemoryAccess.getImage("30.png", null, false));
		assertNull(MemoryAccess.getImageLowQuality("30.png", null, false));
	}
}
