/*
 * Applies a downloaded delta on a worker thread: it unzips the delta, runs its statements against
 * the database and, when that succeeds, downloads the new images, then reports success or error to
 * the UI handler.
 */
package pl.bramevex.smartzoo.update;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import pl.bramevex.smartzoo.R;
import pl.bramevex.smartzoo.common.Log;
import pl.bramevex.smartzoo.common.Utils;
import pl.bramevex.smartzoo.database.DataBaseHelper;

public class MakeChangesOnDBTh extends Thread {
	
	
	Handler activityUIHandler;
	UpdateDownloader ud;
	
	Context ctx ;
	
	public MakeChangesOnDBTh (Handler h, UpdateDownloader u, Context act) {
		this.activityUIHandler = h;
		
		this.ud = u;
		this.ctx = act;
	}
	
	@Override
    public void run() {
				
		 // The message starts as the error case and is sent in finally, so an exception anywhere
		 // still tells the UI the update failed.
		 Message dbmsg = activityUIHandler.obtainMessage();
         dbmsg.what = UpdateManager.UPDATE_SQL_STATEMENTS_ERROR_HANDLER;
			
		 try {
			 DataBaseHelper dbhelper = new DataBaseHelper(ctx);
			 SQLiteDatabase db = dbhelper.getReadableDatabase();
			 
    		
	    	 ud.unzip(ctx);
	    	 
	    	 boolean result =  ud.update(ud.unzipDeltaFileName, ctx, db, false);
	    	 // Sent whatever the result, putting the bar at 50 before image progress fills 50 to
	    	 // 100.
	    	 sendProgressMsg("Wgrywanie danych");
	    	 if(result) { 		    	 
	    		 ImageUpdate iu = new ImageUpdate(ImageUpdate.IMAGE_DIR, ctx, db);		    	 
		    	 Point size = Utils.getDisplaySize(ctx);
		    	 iu.saveImages(ctx.getResources().getStringArray(R.array.image_master_servers), size.x, size.y, activityUIHandler);	    			    	 
	    		// Marked OK whatever number of images saveImages managed to store.
	    		dbmsg.what = UpdateManager.UPDATE_SQL_STATEMENTS_OK_HANDLER;    	
	    		 
	    	 } else 
	    		dbmsg.what = UpdateManager.UPDATE_SQL_STATEMENTS_ERROR_HANDLER; 
	    	db.close();
	    	dbhelper.close(); 
	    		
	    	 } catch (Exception e) {
	    	  	 Log.e("MakeChangesOnDBTh", e.getMessage());
	    	 } finally {
	    	 
	    		if(dbmsg!=null)
	    			activityUIHandler.sendMessage(dbmsg);
	    	 }
	    	 				    	 
	}
	 
	private void sendProgressMsg(String msg) {
	
		Bundle b = new Bundle();
	    b.putString("progress_info", msg);
	    b.putInt("progress_value", 50);
	    		    
		Message dbmsg = new Message();
   		dbmsg.what = UpdateManager.REFRESH_PROGRESS_INFO;
    	dbmsg.setData(b);
		activityUIHandler.sendMessage(dbmsg);
	} 
	
}
