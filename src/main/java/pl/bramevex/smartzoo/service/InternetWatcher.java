/*
 * Starts ImageDownloaderService when a broadcast arrives while the active network is connected
 * Wi-Fi, marking the intent with the INTERNET_WATCHER_ACTION extra. ImageDownloaderService turns
 * this receiver off while it runs and back on when images remain.
 */
package pl.bramevex.smartzoo.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import pl.bramevex.smartzoo.common.Log;

public class InternetWatcher extends BroadcastReceiver{
	public static final String INTERNET_WATCHER_ACTION = "internet_watcher_action"; 
	
	
	@Override
	public void onReceive(Context context, Intent receivedIntent) {
		Log.i(this.getClass().getCanonicalName(), "onReceive()");
		
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(
		      Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		
		// Returns without starting anything when there is no active network, or when that network
		// is not Wi-Fi or not connected, so mobile data never triggers a download.
		if (activeNetwork != null) { 
		    boolean isWiFi = activeNetwork.getType() == ConnectivityManager.TYPE_WIFI;
			if (!isWiFi || !activeNetwork.isConnected()) {
				return;
			}
		} else {
			return;
		}
		
		Intent intent = new Intent(context,ImageDownloaderService.class);
		intent.putExtra(INTERNET_WATCHER_ACTION, true);
		context.startService(intent);
	}

}
