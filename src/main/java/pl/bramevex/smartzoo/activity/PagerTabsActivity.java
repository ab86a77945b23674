/*
 * Base for screens made of swipeable pages with matching action-bar tabs. A subclass calls
 * setPages from onCreate, which sets the layout, turns on tab navigation and attaches the adapter.
 * It then adds one tab per title. A page swipe selects the tab at the same index, and a tab
 * selection moves the pager there.
 */
package pl.bramevex.smartzoo.activity;

import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;

import com.actionbarsherlock.app.ActionBar;

import pl.bramevex.smartzoo.R;

/**
 * Strony ViewPagera z zakładkami paska akcji, przełączanymi razem ze stronami.
 */
public abstract class PagerTabsActivity extends SmartzooSherlockFragmentActivity implements ActionBar.TabListener {

	ViewPager viewPager;

	/**
	 * Shows the pages of the adapter, one tab per title in page order.
	 */
	protected void setPages(FragmentPagerAdapter adapter, int... tabTitles) {
		// The layout is set inside setPages, so subclasses must not set their own content and must
		// call this after super.onCreate.
		setContentView(R.layout.animal_catalog_activity);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		actionBar.setDisplayHomeAsUpEnabled(true);

		// viewPager is assigned before any tab is added, because onTabSelected uses it as soon as
		// a tab gets selected.
		viewPager = (ViewPager) findViewById(R.id.pager);
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				actionBar.setSelectedNavigationItem(position);
			}
		});
		// Tab index follows title order, so the number of titles should equal the adapter's
		// getCount for tabs and pages to stay aligned.
		for (int title : tabTitles)
			actionBar.addTab(actionBar.newTab().setText(title).setTabListener(this));
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		viewPager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}
}
