package pl.bramevex.smartzoo.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import pl.bramevex.smartzoo.R;
import pl.bramevex.smartzoo.TestSupport;
import pl.bramevex.smartzoo.activity.MainMenu;
import pl.bramevex.smartzoo.activity.ZooInfo;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class RestScreensTest {

	private StandInServer server;
	private MainMenu menu;

	@Before
	public void firstStart() throws Exception {
		server = StandInServer.start(TestSupport.PORT, 1);
		menu = TestSupport.firstStart();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Each row of a loaded list as "title|description", as shown. */
	private static String rows(final ListView list, int... ids) throws Exception {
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

	@Test
	public void zooInfoTabsFollowThePagerListRowsInOrderAndScan() throws Exception {
		menu.findViewById(R.id.main_menu_zoo_info).performClick();
		ZooInfo info = Robolectric.buildActivity(ZooInfo.class, TestSupport.nextStarted(menu)).setup().get();
		ViewPager pager = (ViewPager) info.findViewById(R.id.pager);
		assertEquals("Kontakt Cennik Historia", info.actionBar.getTabAt(0).getText() + " " + info.actionBar.getTabAt(1).getText()
				+ " " + info.actionBar.getTabAt(2).getText());
		info.actionBar.selectTab(info.actionBar.getTabAt(2));
		assertEquals(2, pager.getCurrentItem());
		ListView history = ((ZooInfoListFragment) info.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":2")).getListView();
		assertEquals("POCZĄTKI|Ogród powstał jako niewielka menażeria.\nPierwszymi mieszkańcami były sarny i ptaki wodne.\n"
				+ "ROZBUDOWA|W latach 90. powstały nowe wybiegi dla dużych ssaków.\nW 2010 roku otwarto nowy pawilon słoni.\n"
				+ "DZIŚ|Zoo zajmuje ponad 100 hektarów lasu.\nMieszka tu ponad 2000 zwierząt.\n", rows(history, R.id.title, R.id.description));
		pager.setCurrentItem(1);
		assertEquals(1, info.actionBar.getSelectedNavigationIndex());
		ListView pricing = ((ZooInfoListFragment) info.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":1")).getListView();
		assertEquals("BILET NORMALNY\nBILET ULGOWY\nBILET RODZINNY\nDZIECI DO LAT 3\n", rows(pricing, R.id.title));

		shadowOf(info).clickMenuItem(R.id.menu_scan);
		ShadowActivity.IntentForResult scan = shadowOf(info).getNextStartedActivityForResult();
		assertEquals("pl.bramevex.smartzoo.SCAN", scan.intent.getAction());
		assertEquals("QR_CODE_MODE", scan.intent.getStringExtra("SCAN_MODE"));
		shadowOf(info).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "http://zoo.example/?qr=SLON01"));
		assertEquals(105, shadowOf(info).getNextStartedActivity().getIntExtra("objectId", 0));
	}
}
