/*
 * Loads the zoo information entries of one type from the SQLite table zoo_info into a list of
 * ZooInfoModel, ordered by their sort index. The three string constants are the values matched
 * against the info_type column.
 */
package pl.bramevex.smartzoo.model.zooinfo;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class ZooInfoProvider {
    public static final String ZOO_INFO_HISTORY = "HISTORIA";
    public static final String ZOO_INFO_PRICING = "CENNIK";
    public static final String ZOO_INFO_CONTACT = "KONTAKT";
    
    /**
     * Returns null rather than an empty list when no row matches, so callers must check for null.
     * The cursor is closed on both paths before returning.
     */
    public static ArrayList<ZooInfoModel> getZooInfo(String infoType, SQLiteDatabase db) {
        String[] args = {infoType};
        ArrayList<ZooInfoModel> infos = new ArrayList<ZooInfoModel>();
        String selectQuery = "select zi.id, zi.title, zi.description from zoo_info zi where zi.info_type = ? order by zi.sort_index asc";
        
        Cursor result = db.rawQuery(selectQuery, args);
        
        if (result.getCount() != 0) {
            result.moveToFirst();

            while (!result.isAfterLast()) {
            	
               // Column positions 0, 1 and 2 follow the select order: id, title, description.
               infos.add(new ZooInfoModel(result.getInt(0), result.getString(1), result.getString(2)));
               
                // Breaking when moveToNext fails ends the loop after the last row.
                if (!result.moveToNext()) break;
           }
        } else {
        	infos = null;
        }
        
        result.close();

        return infos;
    	
    }
}
