/*
 * Catalog screen with two swipeable tabs built by PagerTabsActivity.setPages. Page 0 is
 * AnimalsByClass and page 1 is AnimalsByPath, in the same order as the two tab titles passed after
 * the adapter.
 */
package pl.bramevex.smartzoo.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;

import pl.bramevex.smartzoo.R;
import pl.bramevex.smartzoo.fragment.AnimalsByClass;
import pl.bramevex.smartzoo.fragment.AnimalsByPath;

/**
 * Katalog zwierząt: zakładki według gromad i według ścieżek.
 */
public class AnimalCatalog extends PagerTabsActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setPages(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public int getCount() {
				return 2;
			}

			@Override
			public Fragment getItem(int i) {
				// Any index other than 0 yields the by-path list, so getCount, this choice and the
				// title list must change together.
				return i == 0 ? AnimalsByClass.newInstance() : AnimalsByPath.newInstance();
			}
		}, R.string.catalog_tab_classes, R.string.catalog_tab_paths);
	}
}
