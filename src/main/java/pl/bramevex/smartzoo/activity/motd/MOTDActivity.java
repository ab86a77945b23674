/*
 * Shows a message-of-the-day screen. One button downloads a data file on a worker thread, rebuilds
 * the local SQLite database from it and lists the resulting events in a text view. Another button
 * opens the AR screen. Update status reaches activityUIHandler, which onCreate hands to
 * UpdateManager: it opens the update question dialog, whose OK result in onActivityResult starts
 * downloadUpdateFile, and later messages run updateDatabase and close the progress dialog by
 * broadcast. The worker thread replaces dbHelper and db during each rebuild.
 */
package pl.bramevex.smartzoo.activity.motd;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;

import java.util.ArrayList;

import pl.bramevex.smartzoo.R;
import pl.bramevex.smartzoo.activity.ARActivity;
import pl.bramevex.smartzoo.activity.dialog.MyProgressDialog;
import pl.bramevex.smartzoo.activity.dialog.UpdateQuestionDialog;
import pl.bramevex.smartzoo.database.DataBaseHelper;
import pl.bramevex.smartzoo.model.event.EventModel;
import pl.bramevex.smartzoo.model.event.EventProvider;
import pl.bramevex.smartzoo.update.UpdateDownloader;
import pl.bramevex.smartzoo.update.UpdateManager;

public class MOTDActivity  extends SherlockActivity {
	Button btnMOTD;
	TextView tvMOTD;
	DataBaseHelper dbHelper;
	/**
	 * Null until the worker thread's first successful download, which sets it from the new helper.
	 */
	SQLiteDatabase db;
	UpdateDownloader ud;
	UpdateManager um; 
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so the inflated views pick it up.
        setTheme(R.style.Theme_Sherlock_Light);
        setContentView(R.layout.motd);
        
        // Lifts the thread policy of the UI thread. The click listener below downloads, unzips
        // and fills the database on a worker thread (getMOTDFromServer).
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
	      StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
	      StrictMode.setThreadPolicy(policy);
	    }
        
        Button btn_runAR = (Button) findViewById(R.id.main_menu_AR);
		btn_runAR.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(MOTDActivity.this, ARActivity.class);
				MOTDActivity.this.startActivity(intent);
				
			}
		});
		
        this.btnMOTD = (Button) findViewById(R.id.btn_runMOTD);
        this.btnMOTD.setOnClickListener(this.motdBtnOnClickListener);
        
        this.tvMOTD = (TextView) findViewById(R.id.motd_tv);
                
        Context ctx = this.getApplicationContext();
        	        
        this.dbHelper = new DataBaseHelper(ctx);
        
        // The same "szooapp" name is later passed to downloadNewCongressFile, createNewDB, the new
        // DataBaseHelper and populateDB.
        this.ud = new UpdateDownloader("szooapp", 0);
        // Both calls receive this activity's handler, so UpdateManager's status messages arrive in
        // activityUIHandler below.
        this.um = UpdateManager.getInstance(ctx, activityUIHandler, this.ud);
        this.um.updateInstance(ctx, activityUIHandler, this.ud);
    }
    
	View.OnClickListener motdBtnOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Each click starts a new Thread, but all of them run the one shared Runnable object,
			// whose synchronized run makes them take turns.
			new Thread(getMOTDFromServer).start();
		}
	};

	/**
	 * Synchronized, so the threads of repeated clicks rebuild the database one after another. The
	 * list and any failure reach the UI thread.
	 */
	Runnable getMOTDFromServer = new Runnable() {

		@Override
		public synchronized void run() {
	
			Context localCtx = getApplicationContext();		
			try {
				// The return value of getSize is discarded here.
				MOTDActivity.this.ud.getSize(getResources().getStringArray(R.array.master_servers), localCtx);
				int wasDownloaded = MOTDActivity.this.ud.downloadNewCongressFile(localCtx, "szooapp"); 
				// Only a positive version means a file was downloaded; it is passed on to populateDB.
				if( wasDownloaded > 0) {										
					// The old helper is closed before createNewDB, and db is opened from the new
					// helper before unzip and populateDB use it.
					MOTDActivity.this.dbHelper.close();
					DataBaseHelper.createNewDB(localCtx, "szooapp");
					MOTDActivity.this.dbHelper = new DataBaseHelper(localCtx, "szooapp");
					MOTDActivity.this.db = MOTDActivity.this.dbHelper.getReadableDatabase();						
					MOTDActivity.this.ud.unzip(localCtx);
					
					// unzipDeltaFileName is read only after unzip has run; the downloaded version
					// travels on as wasDownloaded.
					boolean populateDBResult = MOTDActivity.this.ud.populateDB(MOTDActivity.this.ud.unzipDeltaFileName, localCtx, MOTDActivity.this.db, "szooapp", wasDownloaded, false);
					if(populateDBResult) {
						// Events are read on the worker thread, while the text view is changed
						// only inside runOnUiThread, as Android views must be touched on the UI
						// thread.
						final ArrayList<EventModel> motdMessages = EventProvider.getEvents(true, MOTDActivity.this.getApplicationContext(), MOTDActivity.this.db);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// The text is cleared first, so each run shows only the new list;
								// an event with id 3, title "Lions" and description "Feeding"
								// appends "3 | Lions | Feeding" and a newline.
								MOTDActivity.this.tvMOTD.setText("");
								for(EventModel m : motdMessages) {
									MOTDActivity.this.tvMOTD.append(m.getId() + " | " + m.getTitle() + " | " + m.getDescription() + "\n");
								}
							}
						});
					} else
						activityUIHandler.sendEmptyMessage(UpdateManager.UPDATE_ERROR_HANDLER);
				} else
					activityUIHandler.sendEmptyMessage(UpdateManager.UPDATE_DOWNLOAD_ERROR_HANDLER);
			} catch (Exception e) {
				// Any exception in the steps above ends here and is shown as the general
				// update-error toast.
				activityUIHandler.sendEmptyMessage(UpdateManager.UPDATE_ERROR_HANDLER);
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// RESULT_OK from the question dialog starts the download; any other answer leaves it.
		if (requestCode == UpdateManager.UPDATE_QUESTION_RESULT && resultCode == RESULT_OK) {
			this.um.downloadUpdateFile();
		}
	}
	
	// Reacts to status messages sent by UpdateManager
	protected Handler activityUIHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {			
			switch(msg.what) {				
				case UpdateManager.UPDATE_SIZE_HANDLER:
					// update available, ask the user
					int size = msg.arg1;
					Intent intentUpdate = new Intent(getApplicationContext(), UpdateQuestionDialog.class);
					intentUpdate.putExtra("update_size", size);

					// The dialog's answer returns through onActivityResult under
					// UPDATE_QUESTION_RESULT.
					startActivityForResult(intentUpdate, UpdateManager.UPDATE_QUESTION_RESULT); 
					break;
					
				case UpdateManager.UPDATE_DOWNLOAD_ERROR_HANDLER:
					Toast.makeText(getApplicationContext(), getString(R.string.b_ad_pobierania), Toast.LENGTH_SHORT).show();						
					break;
					
				case UpdateManager.UPDATE_NO_INTERNET_CONN:
					Toast.makeText(getApplicationContext(), getString(R.string.po_cz_si_z_internetem), Toast.LENGTH_SHORT).show();	
					break;
					
				case UpdateManager.UPDATE_ERROR_HANDLER:
					Toast.makeText(getApplicationContext(), getString(R.string.wyst_pi_b_ad_podczas_aktualizacji_danych), Toast.LENGTH_SHORT).show();
					break;

				case UpdateManager.UPDATE_DOWNLOADED:
				case UpdateManager.UPDATE_AUTO_RELOAD_UPDATES:
					// continue the update process with the database update
		    		Intent intent = new Intent(getApplicationContext(), MyProgressDialog.class);
		    		intent.putExtra("message", getString(R.string.aktualizacja_danych_));
		    		startActivity(intent);		
					MOTDActivity.this.um.updateDatabase(getApplicationContext());
					break;
					
				case UpdateManager.UPDATE_SQL_STATEMENTS_OK_HANDLER:
			        // The same "dismiss_my_dialog" action is sent in the SQL error case below,
			        // closing the progress dialog opened in the UPDATE_DOWNLOADED case; only this
			        // success case also shows a toast.
			        Intent dismissDialog = new Intent();
			        dismissDialog.setAction("dismiss_my_dialog");
			        sendBroadcast(dismissDialog);
			        Toast.makeText(getApplicationContext(), getString(R.string.dane_zosta_y_zaktualizowane), Toast.LENGTH_SHORT).show();
					break;
						
				case UpdateManager.UPDATE_SQL_STATEMENTS_ERROR_HANDLER:
					// DISMISS DIALOG
			        Intent dismissDialog1 = new Intent();
			        dismissDialog1.setAction("dismiss_my_dialog");
			        sendBroadcast(dismissDialog1);
					break;
					
				case UpdateManager.UPDATE_SERVER_BUSY:
					Toast.makeText(getApplicationContext(), getString(R.string.serwer_zaj_ty), Toast.LENGTH_SHORT).show();
					break;
					
				case UpdateManager.UPDATE_NEWEST_HANDLER:
					Toast.makeText(getApplicationContext(), getString(R.string.posiadasz_najnowsz_wersj_delty), Toast.LENGTH_SHORT).show();						
					break;
			}
		}
	};

    
}
