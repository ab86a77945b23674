/*
 * Checks for an automatic update in the background: it asks the master servers for the size of the
 * next delta, then either downloads it at once over Wi-Fi or asks the UI handler to show a
 * notification carrying that size.
 */
package pl.bramevex.smartzoo.update;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import pl.bramevex.smartzoo.R;
import pl.bramevex.smartzoo.common.Log;
import pl.bramevex.smartzoo.settings.Settings;

public class GetAutoUpdateTh extends Thread {
	
	Handler activityUIHandler;
	UpdateDownloader ud;
	
	Context ctx;
	
	public GetAutoUpdateTh (Handler h, UpdateDownloader u, Context c) {
		this.activityUIHandler = h;
		
		this.ud = u;
		this.ctx = c;
	}
	
	@Override
    public void run() { 
		 			
		 try {	
			                
			 Message dbmsg = null;			                 
                
             ud.setGetSizeURL("delta." + Settings.getDeltaVersion(ctx));
				int d = ud.getSize(ctx.getResources().getStringArray(R.array.master_servers), ctx);
			 	// A size of zero or less means there is nothing to fetch, so the thread ends
			 	// without sending any message.
			 	if((d<=0) || (d==0) )
			 		return;
			 	
			 	if (d>0) {
			 		if (BackgroundUpdate.startDownloading(ctx)) {				 
	                	 boolean wasDownloaded = ud.downloadFile(ctx);
	                	 if (wasDownloaded) {
	                		 dbmsg = activityUIHandler.obtainMessage();
				             dbmsg.what = UpdateManager.UPDATE_AUTO_RELOAD_UPDATES;
	                	 } else
	                		 return;
				                	 
            		} else {
            			// Not on connected Wi-Fi, so the size goes in arg1 for the notification; a
            			// failed download, by contrast, posts nothing at all.
            			dbmsg = activityUIHandler.obtainMessage();
				        dbmsg.what = UpdateManager.UPDATE_AUTO_SHOW_UPDATE_NOTIFICATION;  
			            dbmsg.arg1 = d;
            		}  		
			 	}
	    	 
                if (dbmsg!=null)
                	activityUIHandler.sendMessage(dbmsg);
	    	 
		 } catch (Exception e) {
			 Log.e("getUpdateSize", e.getMessage());
		 }
		 	
	
	}
}
