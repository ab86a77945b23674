/*
 * News screen with three tabs built by PagerTabsActivity.setPages: one-time events, recurring
 * events and the Twitter feed, in the order of the tab titles. The up button finishes the
 * activity, which returns to whatever screen opened it.
 */
package pl.bramevex.smartzoo.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;

import com.actionbarsherlock.view.MenuItem;

import pl.bramevex.smartzoo.R;
import pl.bramevex.smartzoo.fragment.EventListFragment;
import pl.bramevex.smartzoo.fragment.TwitterFragment;
import pl.bramevex.smartzoo.model.event.EventProvider;

/**
 * Zakładki: wydarzenia jednorazowe, wydarzenia cykliczne i aktualności z Twittera.
 */
public class NewsActivity extends PagerTabsActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		actionBar.setTitle(R.string.news_title);
		setPages(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public int getCount() {
				return 3;
			}

			@Override
			public Fragment getItem(int position) {
				// Position 2 is the Twitter feed, 0 the one-time events and 1 the recurring ones,
				// matching the order of the three titles below.
				if (position == 2)
					return TwitterFragment.newInstance();
				return EventListFragment.newInstance(position == 0 ? EventProvider.EVENT_ONE_TIME : EventProvider.EVENT_RECURRING);
			}
		}, R.string.news_tab_one_time, R.string.news_tab_recurring, R.string.news_tab_twitter);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up button is handled by closing the activity rather than by navigating to a parent
		// screen.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
