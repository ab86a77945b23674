/*
 * Activity shown as a progress window with the text from the "message" extra. It registers a
 * receiver in onCreate and unregisters it in onDestroy, so a "dismiss_my_dialog" broadcast
 * finishes it at any point in its life, even while paused. The sender only needs that action
 * string.
 */
package pl.bramevex.smartzoo.activity.dialog;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.TextView;

import pl.bramevex.smartzoo.R;

/**
 * Okno postępu z tekstem "message", zamykane rozgłoszeniem "dismiss_my_dialog".
 */
public class MyProgressDialog extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_progress_dialog);
		((TextView) findViewById(R.id.my_progress_dialog_message)).setText(getIntent().getStringExtra("message"));
		// Registered here rather than in onResume so a dismiss broadcast sent while the window is
		// covered still closes it.
		registerReceiver(dismissReceiver, new IntentFilter("dismiss_my_dialog"));
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(dismissReceiver);
		super.onDestroy();
	}

	/**
	 * Created with the instance, so it already exists when onCreate registers it.
	 */
	private BroadcastReceiver dismissReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};
}
