/*
 * Helpers for the update flow: one tells whether a download may start now, judged by the active
 * network, and the other posts a status-bar notification that opens UpdateDialogActivity when
 * tapped. Both are static and keep no state, so callers such as the auto-update thread can use
 * them from any thread that has a Context.
 */
package pl.bramevex.smartzoo.update;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.NotificationCompat;

import pl.bramevex.smartzoo.activity.UpdateDialogActivity;


public class BackgroundUpdate {

	/**
	 * Returns true only when there is an active network, it is Wi-Fi and it is connected; mobile
	 * data or no network gives false, so callers on other connections notify instead of
	 * downloading.
	 */
	public static boolean startDownloading(Context context) {

		ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connManager.getActiveNetworkInfo();
        if (info != null) {
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return info.isConnected();
            } else {
                return false;
            }
        }       	
        return false;
	}
	
	
	public static Notification showNotification (String text, String title, String ticker, int icon, int drawable, int id, Context context, NotificationManager mNM, String action) {
	     
	    
	      
		   
	     Intent intent = new Intent();
		 intent.setComponent(new ComponentName(context, UpdateDialogActivity.class)); 
		 PendingIntent contentIntent;
		 contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		 Resources res = context.getResources();	
		 
		 NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		 builder.setContentIntent(contentIntent)
	 	        .setSmallIcon(icon)
	 	        .setLargeIcon(BitmapFactory.decodeResource(res, icon))
	 	        .setTicker(ticker)		 	        
	 	       .setWhen(System.currentTimeMillis())
	 	        .setAutoCancel(true)
	 	        .setContentTitle(title)
	 	        .setContentText(text);	
		 
		 Notification n = builder.build(); 
		 // Posting with an id already on screen replaces that notification instead of adding a
		 // second one.
		 mNM.notify(id, n);
		 
		 return null;
		 
	}
		
}
