/*
 * Reads the active layers from SQLite into Layer objects, ordered by their ordering column.
 */
package pl.bramevex.smartzoo.model.layer;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

/**
 * 
 * 
 * Klasa pozwalająca na pobranie z bazy danych aktywnych warstw.
 * 
 * 
 */
public class LayerProvider {
	
	/**
	 * 
	 * Metoda zwraca listę aktywnych warstw.
	 * 
	 * @param database Obiekt SQLiteDatabase.
	 * @return ArrayList<Layer>
	 */
	public static ArrayList<Layer> getLayers(SQLiteDatabase database){
		
		ArrayList<Layer> layerList = new ArrayList<Layer>();

		// Only rows with active=1 are returned, sorted ascending by ordering, so list position
		// follows that column. Columns are read by index 0 to 3 in the order selected here.
		String selectQuery = "SELECT l.id, l.name, l.ordering, l.image_id FROM layer l where l.active=1 order by l.ordering"; 
		Cursor result = database.rawQuery(selectQuery, new String [] {});
		
		// With no rows the method still returns an empty list, never null.
		if( result.getCount() != 0 ){
			result.moveToFirst();
			Log.d("", result.getCount()+" layers found");
			while(!result.isAfterLast()){ 
				Log.d("", " layer "+result.getString(1));
						
				Layer layer = new Layer(result.getInt(0), result.getString(1), result.getInt(2), result.getInt(3));
				
				layerList.add(layer);
				
				result.moveToNext();
					
			}
		}else
			Log.w("", "no layers");
		 
		 
		result.close();
		
		return layerList;
		
	}

}
