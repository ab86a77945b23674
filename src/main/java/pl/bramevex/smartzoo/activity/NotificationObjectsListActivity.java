/*
 * Shows a one-tab screen that lists the objects whose ids arrive in the launching intent's
 * "objects_ids" extra. The list is a MultimediaDetailsObjectListFragment shown as the only page of
 * a ViewPager. The action bar tab and the pager keep each other selected through a page-change
 * listener and a tab listener. A broadcast receiver, registered in onResume and removed in
 * onDestroy, passes the image downloader's start and finish flags to that fragment and refreshes
 * its list. The menu offers up-navigation and a QR scanner.
 */
package pl.bramevex.smartzoo.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import pl.bramevex.smartzoo.R;
import pl.bramevex.smartzoo.fragment.MultimediaDetailsObjectListFragment;

public class NotificationObjectsListActivity extends SmartzooSherlockFragmentActivity
{
	AnimalCatalogFragmentPagerAdapter	animalCatalogFragmentPagerAdapter;
	ViewPager							viewPager;

	/**
	 * The single pager page is shared by the adapter and the broadcast receiver, so download
	 * broadcasts update the fragment that is on screen.
	 */
	MultimediaDetailsObjectListFragment	multimediaFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(null);
		setContentView(R.layout.animal_catalog_activity);

		// Notification tabs
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		actionBar.setTitle(R.string.notifications_title);
		actionBar.setDisplayHomeAsUpEnabled(true);

		// Get animal objects IDs
		Bundle extras = getIntent().getExtras();
		// The fragment is only created when the ids are present, which is why the receiver checks
		// it for null before using it.
		if (extras.containsKey("objects_ids"))
		{
			multimediaFragment = MultimediaDetailsObjectListFragment
					.newInstance((int[]) extras.get("objects_ids"));
		}

		// Initialize ViewPager
		animalCatalogFragmentPagerAdapter = new AnimalCatalogFragmentPagerAdapter(
				getSupportFragmentManager());
		viewPager = (ViewPager) findViewById(R.id.pager);
		viewPager.setAdapter(animalCatalogFragmentPagerAdapter);
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener()
		{
			@Override
			public void onPageSelected(final int position)
			{
				actionBar.setSelectedNavigationItem(position);
			}
		});

		// Create TabListener
		ActionBar.TabListener tabListener = new ActionBar.TabListener()
		{

			@Override
			public void onTabSelected(final ActionBar.Tab tab, final FragmentTransaction ft)
			{
				viewPager.setCurrentItem(tab.getPosition());
			}

			@Override
			public void onTabUnselected(final ActionBar.Tab tab, final FragmentTransaction ft)
			{

			}

			@Override
			public void onTabReselected(final ActionBar.Tab tab, final FragmentTransaction ft)
			{}
		};
		// Tabs
		actionBar.addTab(actionBar.newTab().setText(R.string.notifications_actionbar_title)
				.setTabListener(tabListener));
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu)
	{
		getSupportMenuInflater().inflate(R.menu.common_actionbar_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item)
	{
		switch (item.getItemId())
		{
		// The home/up icon closes this screen and goes back to whatever started it.
		case android.R.id.home:
			finish();
			break;
		case R.id.menu_scan:
			Intent intent = new Intent("pl.bramevex.smartzoo.SCAN");
			// The mode extra asks the scanner to read only QR codes.
			intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
			// Starts the scanner in QR mode. The result comes back with request code SCANNER_RESULT.
			startActivityForResult(intent, SCANNER_RESULT);
			break;
		// Any item not handled here goes to the superclass, and its return value is passed on.
		default:
			return super.onOptionsItemSelected(item);
		}

		return true;
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// The receiver is unregistered before it is registered, so a repeated onResume does not
		// add the same receiver twice. The empty catch absorbs the exception Android throws when
		// the receiver was not registered yet, as on the first resume.
		try
		{
			unregisterReceiver(mIntentReceiver);
		}
		catch (Exception e)
		{
		}

		registerReceiver(mIntentReceiver,
				new IntentFilter("pl.bramevex.smartzoo.ImageDownloaderService.Done"));
	}

	@Override
	protected void onDestroy()
	{
		try
		{
			// The receiver may already be gone or may never have been registered, so a failure
			// here is ignored and does not stop super.onDestroy().
			unregisterReceiver(mIntentReceiver);
		}
		catch (Exception e)
		{

		}
		super.onDestroy();
	}

	private BroadcastReceiver	mIntentReceiver	= new BroadcastReceiver()
												{
													@Override
													public void onReceive(final Context context,
															final Intent intent)
													{

														// Only the downloader's done action is acted on. Any
														// exception raised while updating the fragment is
														// swallowed, so a late broadcast cannot crash the
														// activity.
														if (intent
																.getAction()
																.equals("pl.bramevex.smartzoo.ImageDownloaderService.Done"))
														{
															try
															{
																if (multimediaFragment != null)
																{
																	if (intent.getBooleanExtra(
																			"started_downloading",
																			false))
																		multimediaFragment
																				.setImagesAreDownloading(true);

																	// The two flags are checked on their own. If a
																	// broadcast carries both as true, the second call
																	// wins and the fragment ends up marked as not
																	// downloading.
																	if (intent.getBooleanExtra(
																			"finished_downloading",
																			false))
																		multimediaFragment
																				.setImagesAreDownloading(false);

																	// The list is refreshed on every done broadcast,
																	// even when neither flag is set.
																	multimediaFragment.updateList();
																}
															}
															catch (Exception e)
															{
															}
														}
													}
												};

	/**
	 * The adapter serves exactly one page, the notification objects fragment.
	 */
	public class AnimalCatalogFragmentPagerAdapter extends FragmentPagerAdapter
	{
		public AnimalCatalogFragmentPagerAdapter(final FragmentManager fm)
		{
			super(fm);
		}

		@Override
		public int getCount()
		{
			return 1;
		}

		@Override
		public Fragment getItem(final int i)
		{
			// getCount is 1, so the pager only ever asks for position 0, and the null default is
			// never returned to it.
			Fragment fragment = null;
			switch (i)
			{
			case 0:
				fragment = multimediaFragment;
				break;
			}
			return fragment;
		}
	}
}
