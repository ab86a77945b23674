/*
 * Loads the footprints of one predefined path from the local SQLite database and pairs each with
 * its coordinate.
 */
package pl.bramevex.smartzoo.model.footprint;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import pl.bramevex.smartzoo.model.coordinate.Coordinate;

public class FootprintProvider {

	/**
	 * The footprints of the path with their coordinates; null on error.
	 */
	public static List<Footprint> getListOfAllFootprint(SQLiteDatabase db, int idPath) {
		try {
			List<Footprint> list = new ArrayList<Footprint>();
			// The column order here fixes the cursor indexes read below: 0 is the id, 1 the name,
			// 2 the right image, 3 the left image, and 4 to 6 are x, y and z. There is no ORDER
			// BY, so rows come in whatever order SQLite returns them.
			String selectQuery = "select f.id, f.name, f.image_right_id, f.image_left_id, c.x, c.y, c.z from footprint f "
					+ "join footprint_predefined_path fpp on (fpp.footprint_id = f.id) "
					+ "join coordinate c on (c.id = f.coordinate_id) "
					+ "where fpp.predefined_path_id = ?";
			Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(idPath) });
			while (cursor.moveToNext()) {
				list.add(new Footprint(cursor.getInt(0), cursor.getString(1), cursor.getInt(2), cursor.getInt(3),
						new Coordinate(cursor.getDouble(4), cursor.getDouble(5), cursor.getDouble(6))));
			}
			cursor.close();
			return list;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
