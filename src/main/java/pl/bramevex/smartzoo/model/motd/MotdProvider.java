/*
 * Loads every row of the motd table as MotdModel id/message pairs. An empty table yields null
 * rather than an empty list, so callers must check for null.
 */
package pl.bramevex.smartzoo.model.motd;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * 
 *
 * Klasa pozwalająca na pobranie z bazy danych komunikatów typu motd. 
 *
 *
 */
public class MotdProvider {

	public static ArrayList<MotdModel> getMotdMessages(Context context, SQLiteDatabase database){

		ArrayList<MotdModel> motdMessages = new ArrayList<MotdModel>();
		
		// There is no selection or ordering, so rows come in whatever order SQLite returns them.
		Cursor motdCursor = database.query("motd",
                new String[] { "id", "message" }, null,
                null, null, null, null);
		
		if( motdCursor.getCount() != 0 ){
		
			motdCursor.moveToFirst();
			
			while(!motdCursor.isAfterLast()){
	
				MotdModel message = new MotdModel(motdCursor.getInt(0), motdCursor.getString(1));
		
				motdMessages.add(message);
				motdCursor.moveToNext();
	
			    
			}
			
			motdCursor.close();
			return motdMessages;
			
		}
		else{
			motdCursor.close();
			return null;
		}
		
	}

}
