/*
 * Downloads images in the background while showing progress as a notification and broadcasting
 * when the work starts and ends. onStartCommand turns off the InternetWatcher receiver and, if no
 * run is active, starts a DownloadImages task. Its background step calls downloadImages, which has
 * ImageUpdate save images and post progress messages to serviceHandler, which refreshes the
 * notification. When the task ends it turns the watcher back on if images are still pending,
 * removes the notification, broadcasts the finish and stops the service. The running flag keeps a
 * second task from starting until onDestroy clears it.
 */
package pl.bramevex.smartzoo.service;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;

import pl.bramevex.smartzoo.R;
import pl.bramevex.smartzoo.common.HttpConnector;
import pl.bramevex.smartzoo.common.Log;
import pl.bramevex.smartzoo.common.Utils;
import pl.bramevex.smartzoo.database.DataBaseHelper;
import pl.bramevex.smartzoo.update.ImageUpdate;
import pl.bramevex.smartzoo.update.UpdateManager;

public class ImageDownloaderService extends Service{
	/**
	 * A name of intent.action pushed by this service.
	 */
	public final static String BROADCAST_ACTION = "pl.bramevex.smartzoo.ImageDownloaderService.Done";
	/**
	 * A name of intent.extra for boolean extra information intentions
	 * indiacting that downloading has started or not.
	 */
	public final static String STARTED_DOWNLOADING = "started_downloading";
	/**
	 * A name of intent.extra for boolean extra information intentions
	 * indiacting that downloading has finished or not. It will notify
	 * that downloading has been done even if there was some errors
	 * during downloading.
	 */
	public final static String FINISHED_DOWNLOADING = "finished_downloading";

	/**
	 * Every notify and the final cancel use this one ID, so each progress update replaces the
	 * earlier notification and the cancel in onPostExecute removes it.
	 */
	public final static int IMAGE_DOWNLOADING_NOTIFICATION_ID = 44;
	/**
	 * Built on the first progress message of a run and reused after that, so later messages only
	 * change its text.
	 */
	NotificationCompat.Builder mBuilder;
	private NotificationManager mNM;
	/**
	 * Set when a run starts so repeated onStartCommand calls do not launch a second DownloadImages
	 * task; cleared only in onDestroy, which follows stopSelf.
	 */
	private boolean running = false;
	/**
	 * Reset at the start of each run so that run's first message builds a new notification with
	 * ticker and timestamp.
	 */
	private boolean firstNotification = true;	

	// Handles progress messages sent by ImageUpdate while saving images

	Handler serviceHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			// Only REFRESH_PROGRESS_INFO messages are handled; any other message is ignored.
			switch(msg.what){
			case UpdateManager.REFRESH_PROGRESS_INFO:
				Bundle msgData = msg.getData();
				String progressInfo = msgData.getString("progress_info");
				
				int progressValue = msgData.getInt("progress_value");
				Log.i("ImageDownloaderService", progressInfo);
				
				// The Handler is created on the thread that builds the service, so this runs there
				// even though ImageUpdate posts from the background thread.
				showProgressNotification(progressInfo);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public IBinder onBind(Intent arg0) {
		// Returns null, so clients cannot bind; the service runs only through startService.
		return null;
	}
	
	@Override
	public void onCreate() {
		Log.i(this.getClass().getCanonicalName(), "onCreate()");
		super.onCreate();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i(this.getClass().getCanonicalName(), "onStartCommand()");		

		// Disabled on every start so connectivity broadcasts cannot restart the service during a
		// run; onPostExecute turns it back on only if a run leaves images undownloaded.
		setEnabledInternetWatcher(false);
		
		
		if (intent!=null) {
			// The extra marks a start from InternetWatcher and is only logged; it does not change
			// what happens next.
			if (intent.getBooleanExtra(InternetWatcher.INTERNET_WATCHER_ACTION, false)) {
				Log.i(this.getClass().getCanonicalName(), InternetWatcher.INTERNET_WATCHER_ACTION);
			}
		}

		if (running==false) {
			running=true;
			firstNotification = true;

			// Fetched before execute() so mNM is set before any progress message or onPostExecute
			// uses it.
			mNM = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
			(new DownloadImages()).execute();
		}
		// START_STICKY lets the system recreate the service and call this again with a null
		// intent, which is why the intent is checked for null above.
		return START_STICKY;
	}
	
	
    @Override
    public void onDestroy() {
		Log.i(this.getClass().getCanonicalName(), "onDestroy()");
    	running = false;
        super.onDestroy();
    }

	/**
	 * onPreExecute and onPostExecute run on the main thread and doInBackground on a worker thread,
	 * so the database and network work stays off the main thread.
	 */
	private class DownloadImages extends AsyncTask<Void, Void, Boolean> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Log.i(this.getClass().getCanonicalName(), "DownloadImages [onPreExecute]");
			
			Intent intent = new Intent();
			intent.setAction(BROADCAST_ACTION);
			intent.putExtra(STARTED_DOWNLOADING, true);
			sendBroadcast(intent);
		}

		@Override
		protected Boolean doInBackground(Void... arg0) {
			boolean allImagesDownloaded = false;
			// When offline, no download is tried and false is returned, so onPostExecute turns the
			// watcher back on to retry once Wi-Fi connects.
			if (HttpConnector.isOnline(getApplicationContext())) {
				allImagesDownloaded = downloadImages();
			}
			return allImagesDownloaded;
		}

		@Override
		protected void onPostExecute(Boolean allImagesDownloaded) {
			Log.i(this.getClass().getCanonicalName(), "DownloadImages [onPostExecute]");


			if (!allImagesDownloaded) {
				setEnabledInternetWatcher(true);
			}

			// clear last notification
			mNM.cancel(IMAGE_DOWNLOADING_NOTIFICATION_ID);

			Intent intent = new Intent();
			intent.setAction(BROADCAST_ACTION);
			intent.putExtra(FINISHED_DOWNLOADING, true);
			sendBroadcast(intent);
			
			// Ends the service, which triggers onDestroy and clears running, so the next start can
			// begin a new run.
			stopSelf();
		}
	}
	/**
	 * Returns true only if, after saveImages, no row in the image table still has a non-null
	 * image_link. For example, two rows left with links give a count of 2, so the result is false.
	 * Any exception is logged and also gives false.
	 */
	private boolean downloadImages() {
		boolean allImagesSaved = false; 
		DataBaseHelper dbHelper = null;
		try
		{
			final Context ctx = getApplicationContext();

			dbHelper = new DataBaseHelper(ctx);
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			ImageUpdate iu = new ImageUpdate("images",ctx, db);
			Point screenSize = Utils.getDisplaySize(ctx);
			// Passes the server list from resources, the screen width and height in pixels, and
			// serviceHandler, which receives the progress messages.
			iu.saveImages(ctx.getResources().getStringArray(R.array.image_master_servers),screenSize.x,screenSize.y, serviceHandler);
			allImagesSaved = DatabaseUtils.queryNumEntries(db, "image", "image_link is not null") == 0;
			db.close();
			dbHelper.close();
		}catch(Exception e){
		Log.e("ImageDownloaderService", "downloadImages error:\n"+e.getMessage());	
		// dbHelper may still be null if the exception came from its constructor.
		if (dbHelper != null)
			dbHelper.close();
		}
		return allImagesSaved;
	}

	private void showProgressNotification(String progressInfo) {		
		if (firstNotification) {
			firstNotification  = false;

			Context ctx = getApplicationContext();
			Intent notificationIntent = new Intent();
			PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0,
					notificationIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);

			Resources res = ctx.getResources();

			mBuilder = new NotificationCompat.Builder(ctx);

			// Auto-cancel is off, so tapping does not dismiss the notification; it is removed only
			// by the cancel in onPostExecute.
			mBuilder.setContentIntent(contentIntent)
			.setSmallIcon(R.drawable.logo_kolor)
			.setLargeIcon(BitmapFactory.decodeResource(res, R.drawable.logo_kolor))
			.setTicker(progressInfo)
			.setWhen(System.currentTimeMillis())
			.setAutoCancel(false)
			.setContentTitle("Smartzoo")
			.setContentText(progressInfo);
			
			
		}else{
			mBuilder.setContentText(progressInfo);
		}
		Notification notification = mBuilder.build();
		// Posting with the same ID updates the existing notification instead of adding a new one.
		mNM.notify(IMAGE_DOWNLOADING_NOTIFICATION_ID, notification);
	}
	

	/**
	 * Turns the InternetWatcher receiver on or off through PackageManager; DONT_KILL_APP keeps the
	 * app's process alive after the change.
	 */
	private void setEnabledInternetWatcher(boolean setEnabled) {		
		Log.i(this.getClass().getCanonicalName(),((setEnabled)?"Enable ":"Disable ")+"InternetWatcher" );
		Context context = getApplicationContext();
		ComponentName receiver = new ComponentName(context, InternetWatcher.class);
		PackageManager pm = context.getPackageManager();

		pm.setComponentEnabledSetting(receiver,
				(setEnabled)?PackageManager.COMPONENT_ENABLED_STATE_ENABLED:PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
						PackageManager.DONT_KILL_APP);
	}
	
    /**
     * Checking if the service is running
     * @param ctx is an Activity context
     * @return yes, if service is running, or not.
     */
	public static boolean isServiceRunning(Context ctx) {
		// Integer.MAX_VALUE asks for every running service, and each one's class name is compared
		// with this class's name.
		ActivityManager manager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
		for (RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (ImageDownloaderService.class.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

}
