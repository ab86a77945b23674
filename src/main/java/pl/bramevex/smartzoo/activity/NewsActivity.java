package pl.bramevex.smartzoo.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

import pl.bramevex.smartzoo.R;
import pl.bramevex.smartzoo.fragment.EventListFragment;
import pl.bramevex.smartzoo.fragment.TwitterFragment;
import pl.bramevex.smartzoo.model.event.EventProvider;

/**
 * Zakładki: wydarzenia jednorazowe, wydarzenia cykliczne i aktualności z Twittera.
 */
public class NewsActivity extends SmartzooSherlockFragmentActivity implements ActionBar.TabListener {

	ViewPager viewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_activity);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		actionBar.setTitle(R.string.news_title);
		actionBar.setDisplayHomeAsUpEnabled(true);

		viewPager = (ViewPager) findViewById(R.id.pager);
		viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public int getCount() {
				return 3;
			}

			@Override
			public Fragment getItem(int position) {
				if (position == 2)
					return TwitterFragment.newInstance();
				return EventListFragment.newInstance(position == 0 ? EventProvider.EVENT_ONE_TIME : EventProvider.EVENT_RECURRING);
			}
		});
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				actionBar.setSelectedNavigationItem(position);
			}
		});
		actionBar.addTab(actionBar.newTab().setText(R.string.news_tab_one_time).setTabListener(this));
		actionBar.addTab(actionBar.newTab().setText(R.string.news_tab_recurring).setTabListener(this));
		actionBar.addTab(actionBar.newTab().setText(R.string.news_tab_twitter).setTabListener(this));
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

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
