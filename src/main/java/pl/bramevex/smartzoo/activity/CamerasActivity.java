/*
 * Hosts a CamerasFragment as the whole content and keeps it in step with image downloads. While
 * the activity is resumed, a receiver listens for the download broadcast, passes on whether
 * downloading started or finished, and then asks the fragment to refresh its list. Broadcasts sent
 * while the activity is paused are not received.
 */
package pl.bramevex.smartzoo.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import pl.bramevex.smartzoo.R;
import pl.bramevex.smartzoo.fragment.CamerasFragment;

/**
 * Kamery na żywo (CamerasFragment), otwierane z menu głównego; lista odświeżana, gdy
 * ImageDownloaderService zaczyna i kończy pobieranie grafik.
 */
public class CamerasActivity extends SmartzooSherlockFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		actionBar.setTitle(R.string.main_menu_btn_cameras);
		actionBar.setDisplayHomeAsUpEnabled(true);
		if (savedInstanceState == null) {
			// Adds the fragment only on first creation, so after a recreation the restored one is
			// found by the receiver instead of a duplicate.
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, CamerasFragment.newInstance()).commit();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered in onResume and unregistered in onPause, so the two calls always pair up and
		// the fragment is only touched while it is on screen.
		registerReceiver(imagesReceiver, new IntentFilter("pl.bramevex.smartzoo.ImageDownloaderService.Done"));
	}

	@Override
	protected void onPause() {
		unregisterReceiver(imagesReceiver);
		super.onPause();
	}

	private BroadcastReceiver imagesReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Finds the fragment by the container id it was added to in onCreate.
			CamerasFragment cameras = (CamerasFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
			// Both flags are checked separately; an intent carrying neither only refreshes the
			// list.
			if (intent.getBooleanExtra("started_downloading", false))
				cameras.setImagesAreDownloading(true);
			if (intent.getBooleanExtra("finished_downloading", false))
				cameras.setImagesAreDownloading(false);
			cameras.updateList();
		}
	};
}
