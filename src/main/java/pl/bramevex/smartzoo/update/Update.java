/*
 * Runs delta SQL files against the app database, either from a file already in private storage or
 * by fetching and applying a fresh delta through UpdateDownloader. The constructor opens the
 * database once, and runDeltaFile closes it when it finishes.
 */
package pl.bramevex.smartzoo.update;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import pl.bramevex.smartzoo.R;
import pl.bramevex.smartzoo.common.Log;
import pl.bramevex.smartzoo.database.DataBaseHelper;


public class Update {
	private static final String UPDATE = "Update";
	DataBaseHelper dbHelper;
	SQLiteDatabase db;
	private Context _ctx;
	File deltaUpdatesFile;
	
	public Update(Context ctx) {
		_ctx = ctx;
    	dbHelper = new DataBaseHelper(_ctx);
		db = dbHelper.getReadableDatabase();
	}
	
	
	/**
	 * Executes the file line by line inside one transaction, each line being one statement; the
	 * whole set is committed only if no unexpected SQL error or read error occurs, and an empty
	 * file commits nothing and returns true.
	 */
	public  boolean runDeltaFile(String deltaFilename) {
		Boolean commited = true;
		
		try {
		    String utf8 = "utf8";
	        db.beginTransaction();
		    FileInputStream delta=_ctx.openFileInput(deltaFilename);				
			BufferedReader br=new BufferedReader(new InputStreamReader(delta, utf8));		    
			
                      
	        String sqlQuery;		       	               
	        while ((sqlQuery = br.readLine()) != null) {
	        	                  	
	        	try {
	        		// Replaces every backslash with a single quote, so It\s becomes It's.
	        		sqlQuery = sqlQuery.replaceAll("\\\\","\\'");
	        		db.execSQL(sqlQuery);  
	        		Log.i(UPDATE,"Done: "+sqlQuery);  		
	        		
	        	} catch (SQLiteConstraintException e) {
	            } catch (SQLException sqle) {
	            	// Constraint violations are skipped by the catch above, as are errors whose
	            	// message starts with the primary-key text; anything else ends the loop and
	            	// leads to a rollback.
	            	if (! sqle.getMessage().startsWith("PRIMARY KEY must be unique:")) {
	            		commited = false;
	            		break;
	            	}
	            }	    		
	        }	        
	        if (commited) {
				db.setTransactionSuccessful();   
	        }
		} catch (IOException ioe) {
			Log.e(UPDATE, ""+ioe.getMessage());
			commited = false;
		}finally {
			
			// Without setTransactionSuccessful this rolls back every statement already run.
			db.endTransaction();
			db.close();
		} 
		
		return commited;		
	}
	
	public boolean downloadAndRunDeltaFile() {
		UpdateDownloader ud = new UpdateDownloader("szooapp", 0);
		boolean success = true;
		
		int size = ud.getSize(_ctx.getResources().getStringArray(R.array.master_servers), _ctx);
		if (size <= 0)
			return false;

		boolean wasDownloaded = ud.downloadFile(_ctx);
		if (wasDownloaded) {
			ud.unzip(_ctx);
			success = ud.update(ud.unzipDeltaFileName, _ctx, db, true);
			
		} else {
			success = false;
		}

		return success;
	}		
}
