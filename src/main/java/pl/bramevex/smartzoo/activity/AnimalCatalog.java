package pl.bramevex.smartzoo.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;

import com.actionbarsherlock.app.ActionBar;

import pl.bramevex.smartzoo.R;
import pl.bramevex.smartzoo.fragment.AnimalsByClass;
import pl.bramevex.smartzoo.fragment.AnimalsByPath;

/**
 * Katalog zwierząt: zakładki według gromad i według ścieżek.
 */
public class AnimalCatalog extends SmartzooSherlockFragmentActivity {

	ViewPager viewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.animal_catalog_activity);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		actionBar.setDisplayHomeAsUpEnabled(true);

		viewPager = (ViewPager) findViewById(R.id.pager);
		viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public int getCount() {
				return 2;
			}

			@Override
			public Fragment getItem(int i) {
				return i == 0 ? AnimalsByClass.newInstance() : AnimalsByPath.newInstance();
			}
		});
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				actionBar.setSelectedNavigationItem(position);
			}
		});

		ActionBar.TabListener tabListener = new ActionBar.TabListener() {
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
		};
		actionBar.addTab(actionBar.newTab().setText(R.string.catalog_tab_classes).setTabListener(tabListener));
		actionBar.addTab(actionBar.newTab().setText(R.string.catalog_tab_paths).setTabListener(tabListener));
	}
}
