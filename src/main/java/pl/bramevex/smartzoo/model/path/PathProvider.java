/*
 * Reads predefined walking paths and their related rows from an SQLite database through static
 * query methods, each opening a cursor, copying rows into model objects and closing it. getPaths
 * is the entry point for full path models: for every path row it runs two more queries,
 * getPathTypes and isEducational, so one call costs 1 + 2n queries for n paths. Callers must
 * handle null, which getPaths and getPathTypes return for no rows and the try-wrapped methods
 * return after any exception.
 */
package pl.bramevex.smartzoo.model.path;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import pl.bramevex.smartzoo.model.image.Image;
import pl.bramevex.smartzoo.model.object.DetailsObject;

public class PathProvider {

	/**
	 * Returns null rather than an empty list when the table has no rows; the last PathModel
	 * argument is always false here.
	 */
	public static ArrayList<PathModel> getPaths(Context context, SQLiteDatabase db) {
		ArrayList<PathModel> paths = new ArrayList<PathModel>();
		String selectQuery = "select p.id, p.name, p.description, p.length, p.duration from predefined_path p";
		Cursor c = db.rawQuery(selectQuery, null);
		// The count check keeps moveToFirst and the loop from running on an empty cursor, which
		// leads to the null result below.
		if (c.getCount() != 0) {
			c.moveToFirst();
			while (!c.isAfterLast()) {
				paths.add(new PathModel(c.getInt(0), c.getString(1), c.getString(2), c.getInt(3), c.getInt(4), PathProvider.getPathTypes(c.getInt(0),
						context, db), PathProvider.isEducational(c.getInt(0), context, db), false));
				c.moveToNext();
			}
		} else {
			paths = null;
		}
		c.close();
		return paths;
	}

	public static String getPathNameById(SQLiteDatabase db, int idPath) {
		try {
			String name = "";
			String selectQuery = "select p.name from predefined_path p  where p.id = " + idPath;
			Cursor c = db.rawQuery(selectQuery, null);
			// If several rows matched, the loop leaves the last name; no match gives null, and so
			// does any exception, via the catch below.
			if (c.getCount() != 0) {
				c.moveToFirst();
				while (!c.isAfterLast()) {
					name = c.getString(0);
					c.moveToNext();
				}
			} else {
				name = null;
			}
			c.close();
			return name;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * Each type carries its icon as an Image built from the joined image row, with its last two
	 * fields null; a path with no types yields null, which getPaths passes straight into
	 * PathModel.
	 */
	private static ArrayList<PathType> getPathTypes(int path_id, Context context, SQLiteDatabase db) {
		final String[] args = { String.valueOf(path_id) };
		ArrayList<PathType> pathTypes = new ArrayList<PathType>();
		String selectQuery = "select pt.id, pt.name, i.id, i.image_name, i.image_location from predefined_path_type ppt "
				+ "join path_type pt on (ppt.path_type_id = pt.id) " + "join image i on (pt.image_id = i.id) where ppt.predefined_path_id = ?";
		Cursor c = db.rawQuery(selectQuery, args);
		if (c.getCount() != 0) {
			c.moveToFirst();
			while (!c.isAfterLast()) {
				pathTypes.add(new PathType(c.getInt(0), c.getString(1), new Image(c.getInt(2), c.getString(3), c.getString(4), null, null)));
				c.moveToNext();
			}
		} else {
			pathTypes = null;
		}
		c.close();
		return pathTypes;
	}

	/**
	 * A path is educational when it has at least one linked question, or failing that at least one
	 * linked footprint; for example 0 questions and 2 footprints gives true, and 0 of each gives
	 * false.
	 */
	public static boolean isEducational(int path_id, Context context, SQLiteDatabase db) {
		final String[] args = { String.valueOf(path_id) };
		boolean isEducational = true;
		String selectQuery = "select qpp.question_id from question_predefined_path qpp where qpp.predefined_path_id = ?";
		Cursor c = db.rawQuery(selectQuery, args);
		if (c.getCount() == 0) {
			isEducational = false;
		}
		c.close();
		// a path without questions still counts as educational if it has footprints
		if (!isEducational) {
			selectQuery = "select fpp.footprint_id from footprint_predefined_path fpp where fpp.predefined_path_id = ?";
			c = db.rawQuery(selectQuery, args);
			if (c.getCount() == 0) {
				isEducational = false;
			} else {
				isEducational = true;
			}

			c.close();
		}
		return isEducational;
	}

	/**
	 * Counts only question links, so a path linked only to footprints is missing here even though
	 * isEducational reports it as educational; distinct keeps each id once.
	 */
	public static List<Integer> getAllEducationPathIds(SQLiteDatabase db) {
		try {
			List<Integer> educationalPathsList = new ArrayList<Integer>();
			String selectQuery = "select distinct(predefined_path_id) from question_predefined_path";
			Cursor c = db.rawQuery(selectQuery, null);
			c.moveToFirst();
			while (!c.isAfterLast()) {
				educationalPathsList.add(c.getInt(0));
				c.moveToNext();
			}
			c.close();
			return educationalPathsList;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}
	

	/**
	 * Objects come back in sort_index order as id and name pairs; no links gives an empty list,
	 * and an exception gives null.
	 */
	public static ArrayList<DetailsObject> getPathObjects(int pathId, SQLiteDatabase db) {
		try{
			ArrayList<DetailsObject> objects = new ArrayList<DetailsObject>();
			String selectQuery = "select object_id,o.name from object o join path_object po on o.id=po.object_id "
					+"where po.path_id=? order by sort_index";
		
			Cursor c = db.rawQuery(selectQuery, new String[]{String.valueOf(pathId)});
			c.moveToFirst();
			while (!c.isAfterLast()) {
				
				objects.add(new DetailsObject(c.getInt(0), c.getString(1)));
				c.moveToNext();
			}
			c.close();
			return objects;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return null;
	}

}
