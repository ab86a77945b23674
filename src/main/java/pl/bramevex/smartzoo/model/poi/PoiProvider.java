/*
 * Reads points of interest from an SQLite database and turns the rows into Poi objects, returned
 * either as plain lists or as osmdroid OverlayItem lists for the map. Most map queries share the
 * base SELECT in SQL_ALL_POIS, and the public overloads add a level ceiling plus optional column
 * filters before passing the SQL through getPoiParams to getPoisFromSQL, which reads the cursor.
 * The AR queries instead merge consecutive rows of one poi into a single Poi that carries its
 * DetailsObjects. The methods hold no state of their own and work on a database opened by the
 * caller.
 */
package pl.bramevex.smartzoo.model.poi;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.OverlayItem;

import pl.bramevex.smartzoo.model.coordinate.Coordinate;
import pl.bramevex.smartzoo.model.image.Image;
import pl.bramevex.smartzoo.model.layer.Layer;
import pl.bramevex.smartzoo.model.object.DetailsObject;

public class PoiProvider {

	/**
	 * Selects the pois reached from one predefined path through poi_object, object and
	 * path_object, with the path id bound to the single ? argument. The rows are not grouped, so a
	 * poi linked to the path through several objects comes back once per object.
	 */
	private static final String POI_PROXIMITY_SQL = 
			"SELECT p.id, p.name, c.id, c.x, c.y FROM coordinate c " +
			"JOIN poi p ON p.coordinate_id = c.id " +
			"JOIN poi_object po ON p.id=po.poi_id " +
			"JOIN object o ON o.id=po.object_id " +
			"JOIN path_object pth ON pth.object_id=o.id " +
			"JOIN predefined_path pp ON pp.id = pth.path_id "+
			"WHERE pp.id = ?";
	
	public final static int MAX_POI_AVAILABLE_LEVEL = 19;
	/**
	 * Default upper bound on p.level for the map queries, so the level filter keeps pois with
	 * level 0 to 16.
	 */
	public final static int MAX_POI_DISPLAY_LEVEL = 16;
	
	/**
	 * Column order used by the readers: 0 p.id, 1 p.name, 2 p.level, 3 p.active, 4 p.poi_group_id,
	 * 5 p.icon_id, 6 c.id, 7 c.x, 8 c.y, 9–12 the layer image (i), 13–15 the poi icon (i1). The
	 * LEFT OUTER joins keep pois that lack images or paths and leave nulls in those columns, and
	 * the pto join exists so callers can filter on pto.path_id.
	 */
	private final static String SQL_ALL_POIS = 
			"SELECT p.id, p.name, p.level, p.active, p.poi_group_id," +
					"p.icon_id, c.id, c.x, c.y, i.id, i.image_location, i.image_link, i.image_name, " +
					"i1.image_location, i1.image_link, i1.image_name " +
					"FROM coordinate c JOIN poi p ON p.coordinate_id = c.id " +
					"JOIN poi_object po ON p.id=po.poi_id " +
					"JOIN object o ON  o.id=po.object_id " +
					"JOIN layer_object lo ON o.id= lo.object_id  " +
					"JOIN layer l ON lo.layer_id= l.id " +
					"LEFT OUTER JOIN image i1 ON  p.icon_id = i1.id "+
					"LEFT OUTER JOIN image i ON  l.image_id = i.id " +
					"LEFT OUTER JOIN path_object pto ON pto.object_id=o.id ";
	
	private static final String COMMON_WHERE = " WHERE LEVEL <= " + MAX_POI_DISPLAY_LEVEL;
	
	/**
	 * The joins through layer and path fan out one poi into several rows, and grouping on these
	 * columns folds together the rows that differ only in columns not listed here.
	 */
	private final static String GROUP_BY_CLAUSE = 
			" GROUP BY p.id, p.name, p.level, p.active, p.poi_group_id, c.id, " +
					"c.x, c.y, i.id, i.image_location, i.image_link, i.image_name, " +
					"i1.image_location, i1.image_link, i1.image_name";
	
	public static ArrayList<PoiGroup> getLayers(Context ctx, SQLiteDatabase db){
		return null;
	}

	public static Layer getLayer(int layerId, Context ctx, SQLiteDatabase db){
		return null;
	}
	
	public static ArrayList<Poi> getPois(SQLiteDatabase db){
		ArrayList<Poi> pois = new ArrayList<Poi>();
		
		// An empty String array is passed because the SQL has no ? placeholders.
		Cursor result = db.rawQuery( SQL_ALL_POIS + COMMON_WHERE +
									  GROUP_BY_CLAUSE, new String[0]);


		// A non-zero count ensures that moveToFirst lands on a real row before the do-while reads
		// it.
		if (result.getCount() != 0){
			result.moveToFirst();

			Log.d("", "" + result.getCount() + " pois found");

			do{

				if( result.isAfterLast() ){
					break;
				}
				
				Log.d("", " poi " + result.getFloat(8));
				
				// Columns 0 to 4 (id, name, level, active, group id) go to the constructor in
				// select order.
				Poi poi = new Poi(result.getInt(0),
						result.getString(1), result.getInt(2), result.getInt(3),
						result.getInt(4));
				
				poi.setCoordinate(new Coordinate(result.getInt(6), result.getFloat(7), result.getFloat(8)));
				poi.setPoi_group_id(result.getInt(4));
				// The layer image in column 9 is used when present, otherwise the poi's own icon
				// id in column 5 is used, and when both are null the icon is left unset.
				if(!result.isNull(9)){
					poi.setIcon(new Image(result.getInt(9), result.getString(10), result.getString(12), null, result.getString(12)));
				}
				else if(!result.isNull(5)){
					poi.setIcon(new Image(result.getInt(5), result.getString(12), result.getString(14), null, result.getString(13)));
				}
				
				pois.add(poi);

				
			}while (result.moveToNext());
		} 
		else
			Log.d("", "no pois");
		
		result.close();
		
		return pois;
	}
	
	public static ArrayList<OverlayItem> getPois(Context ctx, SQLiteDatabase db){
		return getPoisLevel(ctx, db, MAX_POI_DISPLAY_LEVEL);
	}
	
	public static ArrayList<OverlayItem> getPoisLevel(Context ctx, SQLiteDatabase db, final int level){
		
		// The level is concatenated directly into the SQL, and SQL_ALL_POIS ends with a space so
		// the text stays valid, giving for example "... pto.object_id=o.id WHERE level <=16 GROUP
		// BY ...".
		return getPoisFromSQL(SQL_ALL_POIS + "WHERE level <="+ level +
				GROUP_BY_CLAUSE, new String[0] , ctx, db);

		
	}
	
	public static ArrayList<OverlayItem> getPois(Context ctx, SQLiteDatabase db, final int preferenceLayerId){
		return getPois(ctx, db, preferenceLayerId, MAX_POI_DISPLAY_LEVEL);
	}
	
	public static ArrayList<OverlayItem> getPois(Context ctx, SQLiteDatabase db, final int preferenceLayerId,
			final int available_level) {
		
		
		final Map<String, String> params =  new HashMap<String, String>(); 
		
		// The key is used as a column name in the WHERE clause that getPoiParams builds, and the
		// value is bound as its ? argument.
		params.put("l.id", String.valueOf(preferenceLayerId));
		
		return getPoiParams(params, ctx, db, available_level);
	}
	
	/**
	 * The poi name here comes from column 6 (o.name, the object name), not from p.name. Any
	 * exception is printed, and the method then returns whatever pois were collected up to that
	 * point.
	 */
	public static List<Poi> getPoisToAR_educational(SQLiteDatabase db, int idPath) {
		
		List<Poi> listOfPoisElements = new ArrayList<Poi>();
		
		try{
		final String sql_pointsToAr = "select p.id, p.name, c.x, c.y, c.z, o.id, " +
				"o.name, o.latin_name, o.description, p.icon_id from object o " +
				"join path_object pao on (pao.object_id = o.id) " +
				"join poi_object po on (o.id=po.object_id) " +
				"join poi p on (po.poi_id = p.id) " +
				"join coordinate c on (p.coordinate_id = c.id) and pao.path_id = "  + idPath +
				" and o.active=1 and p.active=1";
		
		Cursor cursor = db.rawQuery(sql_pointsToAr, null);
		
		
		if (cursor.getCount() != 0){
			cursor.moveToFirst();

			Log.d("", "" + cursor.getCount() + " pois found");
			
			Poi tempPoi = null;
			int tempPoiId = -1;
			
			// consecutive rows of the same poi are collected into one Poi
			do{
				
				if( cursor.isAfterLast() ){
					break;
				}
				
				
				
				if(tempPoiId == -1){
					// GeoPoint receives (c.y, c.x, c.z), which puts y in the latitude slot, x in
					// the longitude slot and z in the altitude slot.
					tempPoi = new Poi(cursor.getInt(0), cursor.getString(6),-1,-1, new GeoPoint(cursor.getDouble(3), cursor.getDouble(2), cursor.getDouble(4)), cursor.getInt(9));
					tempPoiId = cursor.getInt(0);
				}
				
				
				// When the poi id changes, the finished Poi is stored and a new one is started.
				// With rows whose ids are 5, 5 and 7, the result is a Poi 5 with two details and a
				// Poi 7 with one.
				if(tempPoiId != cursor.getInt(0)){
					listOfPoisElements.add(tempPoi);
					tempPoi = new Poi(cursor.getInt(0), cursor.getString(6),-1,-1, new GeoPoint(cursor.getDouble(3), cursor.getDouble(2), cursor.getDouble(4)), cursor.getInt(9));
					tempPoiId = cursor.getInt(0);
				}
				
				
				
				// The object description has its HTML line breaks turned into newlines for
				// display.
				final String desc = cursor.getString(8).replaceAll("<br />", "\n");
				
				DetailsObject tempDetailsObject = new DetailsObject(cursor.getInt(5),cursor.getString(6), cursor.getString(7),desc);
				
				tempPoi.addDetailsObjectToList(tempDetailsObject);
				
				if(!cursor.moveToNext()){
					break;
				}
				
			}while(true);
			// The last Poi is still pending when the loop breaks, so it is added here.
			listOfPoisElements.add(tempPoi);
		}else{
			Log.d("", "no pois");
		}
		
		cursor.close();
		
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return listOfPoisElements;
	}
	/**
	 * Works like getPoisToAR_educational, but filters by the preferred layer ids and the display
	 * level instead of a path, and it names each Poi from p.name.
	 */
	public static List<Poi> getPoisToAR_general(SQLiteDatabase db, List<Integer> listOfPrefLayersIds, int idPath) {

		List<Poi> listOfPoisElements = new ArrayList<Poi>();
		
		try{
			// The list's toString output is reshaped into an SQL IN list, so [3, 8] becomes "(3,
			// 8)".
			final String param = listOfPrefLayersIds.toString().replace("[", "(").replace("]", ")");
		

		final String sql_pointsToAr="select p.id, p.name, c.x, c.y, c.z, o.id, " +
				"o.name, o.latin_name, o.description, p.icon_id from object o " +
				"join layer_object lo on (o.id = lo.object_id)  join layer l on " +
				"(lo.layer_id = l.id) " +
				"join poi_object po on " +
				"(o.id=po.object_id) join poi p on (po.poi_id = p.id) " +
				"join coordinate c on (p.coordinate_id = c.id) " +
				"where lo.layer_id in "  + param + " and p.level <= "+ MAX_POI_DISPLAY_LEVEL + 
				" and l.active = 1 and" +
						" o.active=1 and p.active=1";
		
		Cursor cursor = db.rawQuery(sql_pointsToAr, null);
		
		
		if (cursor.getCount() != 0){
			cursor.moveToFirst();

			Log.d("", "" + cursor.getCount() + " pois found");
			
			
			Poi tempPoi = null;
			int tempPoiId = -1;
			
			// consecutive rows of the same poi are collected into one Poi
			do{
				
				if( cursor.isAfterLast() ){
					break;
				}
				
				
				
				if(tempPoiId == -1){
					tempPoi = new Poi(cursor.getInt(0), cursor.getString(1),-1,-1, new GeoPoint(cursor.getDouble(3), cursor.getDouble(2), cursor.getDouble(4)) ,  cursor.getInt(9));
					tempPoiId = cursor.getInt(0);
				}
				
				
				if(tempPoiId != cursor.getInt(0)){
					listOfPoisElements.add(tempPoi);
					tempPoi = new Poi(cursor.getInt(0), cursor.getString(1),-1,-1, new GeoPoint(cursor.getDouble(3), cursor.getDouble(2), cursor.getDouble(4)), cursor.getInt(9));
					tempPoiId = cursor.getInt(0);
				}
				
				
				final String desc = cursor.getString(8).replaceAll("<br />", "\n");
				
				DetailsObject tempDetailsObject = new DetailsObject(cursor.getInt(5),cursor.getString(6), cursor.getString(7),desc);
				
				tempPoi.addDetailsObjectToList(tempDetailsObject);
				
				if(!cursor.moveToNext()){
					break;
				}
				
			}while(true);
			listOfPoisElements.add(tempPoi);
		}else{
			Log.d("", "no pois");
		}
		
		cursor.close();
		
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		return listOfPoisElements;
	}
	
	public static ArrayList<OverlayItem> getPoiParams(final Map<String, String> params,
			Context ctx, SQLiteDatabase db, final int available_level){
		
		// The clause is appended after the level condition, so it starts with " and ", and every
		// key except the last is followed by another " and ". With one entry the result is " and
		// l.id=?  ", and with two it is " and a=?  and b=?  ".
		String where = " and ";
		
		final String[] parameters = new String[params.size()];

		int i = 0;
		for (Map.Entry<String, String> entry : params.entrySet()) {
			
			where = where + entry.getKey() + "=? " +
					(params.size() <= 1 || i >= params.size() - 1 ? " " : " and ");
			// Values are stored in the same iteration order that wrote the placeholders, so the
			// i-th ? binds to parameters[i].
			parameters[i] = entry.getValue();
			
			i++;
		}
		
		String sql = SQL_ALL_POIS + "WHERE level <=" + available_level +
				where + GROUP_BY_CLAUSE;
		
		return getPoisFromSQL(sql, parameters , ctx, db);
		
	}
	
	public static ArrayList<OverlayItem> getPoiParams(final Map<String, String> params,
			Context ctx, SQLiteDatabase db){
		
		// Passing MAX_POI_DISPLAY_LEVEL + 1 raises the ceiling to level 17, one above the other
		// overloads' default.
		return getPoiParams(params, ctx, db, MAX_POI_DISPLAY_LEVEL+1);
		
	}

	/**
	 * Expects SQL built on SQL_ALL_POIS, because the columns are read by position. Each row
	 * becomes one Poi, which is an OverlayItem, and it is built from the row's x and y.
	 */
	private static ArrayList<OverlayItem> getPoisFromSQL(String sql, String[] params, Context ctx, SQLiteDatabase db) {
			
		ArrayList<OverlayItem> pois = new ArrayList<OverlayItem>();
		
		Cursor result = db.rawQuery(sql,
				params);

		if (result.getCount() != 0){
			result.moveToFirst();

			Log.d("", "" + result.getCount() + " pois found");

			do{

				
				
				if( result.isAfterLast() ){
					break;
				}
				
				final Poi poi = new Poi(ctx, result.getInt(0),
						result.getString(1), result.getInt(2), result.getInt(3),
						result.getInt(4), result.getFloat(7), result.getFloat(8));
				
				poi.setPoi_group_id(result.getInt(4));
				
				if(!result.isNull(9)){
					poi.setIcon(new Image(result.getInt(9), result.getString(10), result.getString(12), null, result.getString(12)));
				}
				else if(!result.isNull(5)){
					poi.setIcon(new Image(result.getInt(5), result.getString(12), result.getString(14), null, result.getString(13)));
				}

				pois.add(poi);
				
				
			}while (result.moveToNext());
		} 
		else
			Log.d("", "no pois");
		
		result.close();
		
		return pois;
	}

	/**
	 * Runs the base query with no WHERE and no GROUP BY, so it returns every poi regardless of
	 * level, and a poi can appear once per joined row.
	 */
	public static ArrayList<Poi> getPois1(Context ctx, SQLiteDatabase db){
		ArrayList<Poi> pois = new ArrayList<Poi>();

		Cursor result = db.rawQuery( "SELECT p.id, p.name, p.level, p.active, p.poi_group_id," +
				"p.icon_id, c.id, c.x, c.y, i.id, i.image_location, i.image_link, i.image_name, " +
				"i1.image_location, i1.image_link, i1.image_name " +
				"FROM coordinate c JOIN poi p ON p.coordinate_id = c.id " +
				"JOIN poi_object po ON p.id=po.poi_id " +
				"JOIN object o ON  o.id=po.object_id " +
				"JOIN layer_object lo ON o.id= lo.object_id  " +
				"JOIN layer l ON lo.layer_id= l.id " +
				"LEFT OUTER JOIN image i1 ON  p.icon_id = i1.id "+
				"LEFT OUTER JOIN image i ON  l.image_id = i.id " +
				"LEFT OUTER JOIN path_object pto ON pto.object_id=o.id ", new String[0]);

		if (result.getCount() != 0){
			result.moveToFirst();

			Log.d("", "" + result.getCount() + " pois found");

			do{
				if( result.isAfterLast() ){
					break;
				}
				final Poi poi = new Poi(ctx, result.getInt(0),
						result.getString(1), result.getInt(2), result.getInt(3),
						result.getInt(4), result.getFloat(7), result.getFloat(8));

				poi.setCoordinate(new Coordinate(result.getInt(6), result.getFloat(7), result.getFloat(8)));
				poi.setPoi_group_id(result.getInt(4));
				if(!result.isNull(9)){
					poi.setIcon(new Image(result.getInt(9), result.getString(10), result.getString(12), null, result.getString(12)));
				}
				else if(!result.isNull(5)){
					poi.setIcon(new Image(result.getInt(5), result.getString(12), result.getString(14), null, result.getString(13)));
				}

				pois.add(poi);

			}while (result.moveToNext());
		} 
		else
			Log.d("", "no pois");

		result.close();

		return pois;
		
	}
	
	public static Poi getPoi(int poiId, Context ctx, SQLiteDatabase db){
		
		// Loads all pois and searches them in order, returning the first one whose id matches, or
		// null if none does.
		final ArrayList<Poi> pois = getPois1(ctx, db);
		
		Poi p = null;
		
		final Iterator<Poi> iterator = pois.iterator();
		
		while(iterator.hasNext()) {
			
			p = iterator.next();
			if( p.getId() == poiId ){
				return p;
			}
		}
		
		return null;
	}
	
	public static Poi getPoi(String poiId, Context ctx, SQLiteDatabase db){
		
		final Map<String, String> params =  new HashMap<String, String>(); 
		
		params.put("p.id", poiId);
		
		// The poi is looked up only at level 16 or below, and the first item is cast back to Poi,
		// since getPoisFromSQL puts Poi objects in the list.
		final ArrayList<OverlayItem> items = getPoiParams(Collections.unmodifiableMap(params), ctx, db,
				MAX_POI_DISPLAY_LEVEL);
		
		return items.isEmpty() ? null : (Poi)items.get(0);
		
	}
	
	public static ArrayList<OverlayItem> getPois(String objectId, Context ctx, SQLiteDatabase db ){
		return getPois(objectId, ctx, db, MAX_POI_DISPLAY_LEVEL);
	}
	
	public static ArrayList<OverlayItem> getPois(String objectId, Context ctx, SQLiteDatabase db, final int available_level){
		
		final Map<String, String> params =  new HashMap<String, String>(); 
		
		// The filter uses the object id from poi_object, so the list holds the pois linked to that
		// object.
		params.put("po.object_id",objectId);
		
		return getPoiParams(Collections.unmodifiableMap(params), ctx, db, available_level);
		
	}

	public static List<OverlayItem> getPois(
			ArrayList<DetailsObject> detailsObjects, Context context,
			SQLiteDatabase database, final int available_level) {
		
		List<OverlayItem> pois = new ArrayList<OverlayItem>();
		
		for(DetailsObject obj :  detailsObjects){
			
			final List<OverlayItem> pois1 = getPois(String.valueOf(obj.getId()),
					context, database, available_level);
			
			// Only the first poi of each object is kept, and objects that have no poi at the given
			// level add nothing.
			if(pois1 != null && !pois1.isEmpty()){
				pois.add(pois1.get(0));
			}
		}
		
		return pois;
	}
	
	public static ArrayList<OverlayItem> getPoisForPath(int pathId, Context ctx, SQLiteDatabase db,
			final int available_level ){
		
		final Map<String, String> params =  new HashMap<String, String>(); 
		
		// pto comes from a LEFT OUTER JOIN, but this equality test drops the rows that have no
		// path.
		params.put("pto.path_id","" + pathId);
		
		return getPoiParams(Collections.unmodifiableMap(params), ctx, db, available_level);
		
	}
	
	public static List<Poi> getPoisForProximity(final SQLiteDatabase db,
			final int currentPath) {
		
		final Cursor result = db.rawQuery(
				POI_PROXIMITY_SQL , 
				new String[] { String.valueOf(currentPath) }
				);
		
		// Returns null rather than an empty list when the path has no pois, so callers must check
		// for null.
		if (result.getCount() != 0){
			
			final ArrayList<Poi> pois = new ArrayList<Poi>();
			
			result.moveToFirst();

			Log.d("", "" + result.getCount() + " pois found");

			do{
				
				if( result.isAfterLast() ){
					break;
				}
				
				// c.y is latitude and c.x longitude, as in the other queries.
				final GeoPoint gp = new GeoPoint(result.getFloat(4),result.getFloat(3));
				
				
				// The result keeps only the id, name, position and coordinate id, with zeros
				// passed for the two int arguments.
				final Poi poi = new Poi(result.getInt(0), result.getString(1),
						0, 0, gp);
				
				poi.setCoordinate_id( result.getInt(2));
				

				pois.add( poi );
				
				if( !result.moveToNext() ){
					break;
				}
				
			}while (true );
			
			result.close();
			
			return pois;
		} 
		else
			Log.d("", "no pois");
		
		return null;
	}

}
