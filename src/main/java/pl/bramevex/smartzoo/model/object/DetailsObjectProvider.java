/*
 * Static query helpers that turn rows of the object table and its link tables (images, multimedia,
 * poi, layers, predefined paths) into DetailsObject, MultimediaDetailsObject, CatalogGroupModel
 * and image file-name lists. Higher-level methods build on the single-purpose ones. The catalog
 * queries call getSpeciesOfGroup or getSpeciesOfPath, which fill image names through getImages.
 * The multimedia methods combine hasObjectStream, getStreams and getImages for each object. Each
 * cursor opened here is closed before its method returns normally, and no state is kept between
 * calls. For an empty result, some methods return null and others an empty list, as noted at each
 * method.
 */
package pl.bramevex.smartzoo.model.object;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import org.osmdroid.util.GeoPoint;

import pl.bramevex.smartzoo.model.catalog.CatalogGroupModel;
import pl.bramevex.smartzoo.model.image.Image;
import pl.bramevex.smartzoo.model.multimedia.Multimedia;

/**
 * 
 * 
 * 
 * 
 *         Klasa pozwalająca na wykonywanie zapytań do bazy dancyh obiektów.
 * 
 * 
 * 
 */
public class DetailsObjectProvider {

	/**
	 * Values compared with object.object_type. CLASS objects act as groups: getCatalogByClass
	 * passes their id to getSpeciesOfGroup, which matches it against object_group_id of SPECIMEN
	 * rows.
	 */
	public static final String INDIVIDUAL = "INDIVIDUAL";

	public static final String SPECIMEN = "SPECIMEN";

	public static final String CLASS = "CLASS";

	/**
	 * Value of multimedia.type that marks a row as a stream; hasObjectStream, getStreams and
	 * getObjectsWithMultimedia all filter on it.
	 */
	public static final String STREAM_TYPE = "STREAM";

	/**
	 * 
	 * Metoda pobiera z bazy wybrane osobniki.
	 * 
	 * @param database
	 *          Obiekt SQLiteDatabase.
	 * @param objectGroupId
	 *          Integer - id grupy obiektów.
	 * @return ArrayList<DetailsObject>
	 */
	public static ArrayList<DetailsObject> getIndividuals(SQLiteDatabase database,
			int objectGroupId) {

		// Selects only INDIVIDUAL objects whose object_group_id equals the argument; no rows gives
		// an empty list, not null. The third constructor argument receives latin_name here, while
		// getObjectsByType and the poi queries pass description into the same slot.
		String selectQuery = "select o.id, o.name, o.latin_name from object o "
				+ "where o.object_type = '" + INDIVIDUAL
				+ "' AND o.object_group_id = ?";

		ArrayList<DetailsObject> detailsObjects = new ArrayList<DetailsObject>();

		Cursor result = database.rawQuery(selectQuery,
				new String[] { String.valueOf(objectGroupId) });

		if (result.getCount() != 0) {
			result.moveToFirst();

			while (!result.isAfterLast()) {

				DetailsObject dso = new DetailsObject(result.getInt(0),
						result.getString(1), result.getString(2));

				detailsObjects.add(dso);
				result.moveToNext();

			}

		}

		result.close();

		return detailsObjects;

	}
	
	
	 /**
	  * Returns the object id for a QR code value, or null when nothing matches. If several objects
	  * share the code, the loop leaves the id of the last row read.
	  */
	 public static Integer getObjectByQrId(SQLiteDatabase database,String qrId){
	    
	    String selectQuery = "select o.id from object o "
	                 + "where o.qrId = ?" ;
	    
	    Integer detailsObjectId = null;
	    
	    Cursor result = database.rawQuery(selectQuery, new String[] {qrId});
	    if( result.getCount() != 0 ){
	      result.moveToFirst();
	     
	      while(!result.isAfterLast()){ 
	       
	       detailsObjectId=result.getInt(0);
	         
	        result.moveToNext();
	             
	      }
	    
	    }
	    
	    result.close();
	    
	    return detailsObjectId;
	    
	   }

	/**
	 * 
	 * Metoda pobiera z bazy listę zdjęć o podanym id.
	 * 
	 * @param database
	 *          Obiekt SQLiteDatabase.
	 * @param objectId
	 *          Integer - id obiektu.
	 * @return ArrayList<String>
	 */
	public static ArrayList<String> getImages(SQLiteDatabase database, int objectId) {

		// For an object linked to images 3 and 8 the result is ["3.png", "8.png"], in SQLite's row
		// order since there is no ORDER BY. No linked image gives null rather than an empty list.
		String selectQuery = "select oi.image_id from object_image oi "
				+ "where oi.object_id = ? ";

		ArrayList<String> images = new ArrayList<String>();

		Cursor result = database.rawQuery(selectQuery,
				new String[] { String.valueOf(objectId) });

		if (result.getCount() != 0) {

			result.moveToFirst();

			while (!result.isAfterLast()) {

				images.add(result.getString(0) + ".png");

				result.moveToNext();

			}

		} else {
			images = null;
		}

		result.close();

		return images;

	}

	/**
	 * 
	 * Metoda pobiera z bazy losowe zdjęcia o podanej liczbie.
	 * 
	 * @param database
	 *          Obiekt SQLiteDatabase.
	 * @param number
	 *          Integer - liczba zdjęć.
	 * @return ArrayList<String>
	 */
	public static ArrayList<String> getRandomImages(SQLiteDatabase database,
			int number) {

		// Picks image ids linked to any SPECIMEN or INDIVIDUAL object, shuffled by RANDOM() and
		// cut to number rows. The join yields one row per link, so an image linked to two such
		// objects can appear twice. Ids get ".png" appended as in getImages, and no rows gives
		// null.
		String selectQuery = "SELECT i.id FROM image i JOIN object_image oi ON (i.id = oi.image_id) "
				+ "WHERE oi.object_id IN (SELECT o.id FROM object o WHERE o.object_type = '"
				+ SPECIMEN
				+ "' OR o.object_type = '"
				+ INDIVIDUAL
				+ "') ORDER BY RANDOM() LIMIT ?";

		ArrayList<String> images = new ArrayList<String>();

		Cursor result = database.rawQuery(selectQuery,
				new String[] { String.valueOf(number) });

		if (result.getCount() != 0) {

			result.moveToFirst();

			while (!result.isAfterLast()) {

				images.add(result.getString(0) + ".png");

				result.moveToNext();

			}

		} else {
			images = null;
		}

		result.close();

		return images;

	}
	
	/**
	 * 
	 * Metoda pobiera z bazy listę obiektów danego typu
	 * 
	 * @param database	Obiekt SQLiteDatabase.
	 * @param objectType Typ obiektów
	 * @return List<DetailsObject>
	 */	
	public static List<DetailsObject> getObjectsByType(SQLiteDatabase database, String objectType) {
		
		// objectType is bound as a parameter, so any type string can be queried. The third
		// DetailsObject argument is description, and an empty result gives an empty list.
		String selectQuery = "select o.id, o.name, o.description from object o where o.object_type = ?";
		
		ArrayList<DetailsObject> objects = new ArrayList<DetailsObject>();
		
		Cursor result = database.rawQuery(selectQuery, new String[]{objectType});
		
		if (result.getCount() != 0) {
			
			result.moveToFirst();
			
			while(!result.isAfterLast()) {
				DetailsObject object = new DetailsObject(result.getInt(0), result.getString(1), result.getString(2));
				
				objects.add(object);
				result.moveToNext();
			}
		}
		
		result.close();
		
		return objects;
		
	}

	/**
	 * 
	 * Metoda pobiera z bazy obiekt o podanym id.
	 * 
	 * @param database
	 *          Obiekt SQLiteDatabase.
	 * @param objectId
	 *          Integer - id obiektu.
	 * @return DetailsObject
	 */
	public static DetailsObject getObject(SQLiteDatabase database, int objectId) {

		// Uses the four-argument constructor (id, name, latin_name, description). An unknown id
		// leaves the result null.
		String selectQuery = "select o.id, o.name, o.latin_name, o.description from object o "
				+ "where o.id = ?";
		DetailsObject detailsObject = null;

		Cursor result = database.rawQuery(selectQuery,
				new String[] { String.valueOf(objectId) });

		if (result.getCount() != 0) {

			result.moveToFirst();

			while (!result.isAfterLast()) {

				detailsObject = new DetailsObject(result.getInt(0),
						result.getString(1), result.getString(2),
						result.getString(3));
				result.moveToNext();
			}
		}
		result.close();

		return detailsObject;

	}

	/**
	 * 
	 * Metoda pobiera z bazy klasy zwierząt.
	 * 
	 * @param context
	 *          Kontekst aplikacji.
	 * @param database
	 *          Obiekt SQLiteDatabase.
	 * @return ArrayList<CatalogGroupModel>
	 */
	public static ArrayList<CatalogGroupModel> getCatalogByClass(Context context,
			SQLiteDatabase database) {

		// Builds one CatalogGroupModel per CLASS object, nesting getSpeciesOfGroup with the class
		// id while this cursor stays open. Each class therefore costs further queries for its
		// species, their stream flags and their images. No class rows gives null.
		String selectQuery = "select o.id, o.name from object o where o.object_type = '"
				+ DetailsObjectProvider.CLASS + "'";

		ArrayList<CatalogGroupModel> catalogClasses = new ArrayList<CatalogGroupModel>();

		Cursor result = database.rawQuery(selectQuery, null);

		if (result.getCount() != 0) {

			result.moveToFirst();

			while (!result.isAfterLast()) {

				CatalogGroupModel classModel = new CatalogGroupModel(
						result.getInt(0), result.getString(1), getSpeciesOfGroup(
								database, result.getInt(0)));

				catalogClasses.add(classModel);
				result.moveToNext();

			}

		} else {
			catalogClasses = null;
		}

		result.close();

		return catalogClasses;

	}

	/**
	 * 
	 * Metoda pobiera z bazy stworzone ścieżki zwiedzania.
	 * 
	 * @param context
	 *          Kontekst aplikacji.
	 * @param database
	 *          Obiekt SQLiteDatabase..
	 * @return ArrayList<CatalogGroupModel>
	 */
	public static ArrayList<CatalogGroupModel> getCatalogByPath(Context context,
			SQLiteDatabase database) {

		// Builds one group per predefined_path row, holding that path's species from
		// getSpeciesOfPath; an empty table gives null.
		String selectQuery = "select p.id, p.name, p.description from predefined_path p";

		ArrayList<CatalogGroupModel> catalogPathCollection = new ArrayList<CatalogGroupModel>();

		Cursor result = database.rawQuery(selectQuery, null);

		if (result.getCount() != 0) {

			result.moveToFirst();

			while (!result.isAfterLast()) {

				
				CatalogGroupModel pathModel = new CatalogGroupModel(
						result.getInt(0), result.getString(1), getSpeciesOfPath(database, result.getInt(0)));

				catalogPathCollection.add(pathModel);
				result.moveToNext();

			}

		} else {
			catalogPathCollection = null;
		}

		result.close();

		return catalogPathCollection;

	}

	/**
	 * 
	 * Metoda pobiera gatunki dla konkretnej grupy zoologicznej.
	 * 
	 * @param database
	 *          Obiekt SQLiteDatabase.
	 * @param classId
	 *          Id klasy zwierząt.
	 * 
	 * @return ArrayList<DetailsObject>
	 */
	public static ArrayList<DetailsObject> getSpeciesOfGroup(
			SQLiteDatabase database, int classId) {

		ArrayList<DetailsObject> detailsObjectArrayList = new ArrayList<DetailsObject>();

		// Species are SPECIMEN objects whose object_group_id is the class id. Each gets its stream
		// flag while the cursor is open, then its image names in a second pass after the cursor
		// closes. No species gives null, so a class group can hold a null species list.
		String selectQuery = "select o.id, o.name from object o where o.object_type = '"
				+ SPECIMEN
				+ "' and o.object_group_id = ?";

		Cursor result = database.rawQuery(selectQuery,
				new String[] { String.valueOf(classId) });

		if (result.getCount() != 0) {

			result.moveToFirst();

			while (!result.isAfterLast()) {

				DetailsObject detailsObject = new DetailsObject(result.getInt(0),
						result.getString(1));
				detailsObject.setHasStream(hasObjectStream(database, detailsObject.getId()));
				detailsObjectArrayList.add(detailsObject);
				result.moveToNext();

			}

		} else {
			detailsObjectArrayList = null;
		}

		result.close();

		if( detailsObjectArrayList!= null ){
			for( DetailsObject dso : detailsObjectArrayList ){
				dso.setImageNames(getImages(database, dso.getId()));
			}
		
			return detailsObjectArrayList;
		}
		return detailsObjectArrayList;
	}

	/**
	 * 
	 * Metoda pobiera gatunki powiązane ze ścieżkami zwiedzania
	 * 
	 * @param database
	 * @param idPath
	 * @return ArrayList<DetailsObject>
	 */
	public static ArrayList<DetailsObject> getSpeciesOfPath(
			SQLiteDatabase database, int idPath) {

		ArrayList<DetailsObject> objectMarkers = new ArrayList<DetailsObject>();

		// Joins through path_object to keep only SPECIMEN objects linked to the given path. Unlike
		// getSpeciesOfGroup it sets no stream flag, only image names after the cursor closes. No
		// match gives null.
		String selectQuery = "select o.id, o.name, o.description from object o join path_object po on (o.id = po.object_id) join predefined_path p on (po.path_id = p.id) where o.object_type = '"
				+ SPECIMEN + "' and po.path_id = ?";

		Cursor result = database.rawQuery(selectQuery,
				new String[] { String.valueOf(idPath) });

		if (result.getCount() != 0) {

			result.moveToFirst();

			while (!result.isAfterLast()) {

				DetailsObject object = new DetailsObject(result.getInt(0),
						result.getString(1), result.getString(2));

				objectMarkers.add(object);
				result.moveToNext();

			}

		} else {
			objectMarkers = null;
		}

		result.close();

		if( objectMarkers!= null ){
			for( DetailsObject dso : objectMarkers ){
				dso.setImageNames(getImages(database, dso.getId()));
			}
		
			return objectMarkers;
		}
		return objectMarkers;
	}

	
	/**
	 * 
	 * Metoda pobiera z bazy listę elementów obiektów powiązanych z daną ikoną.
	 * 
	 * @param database
	 *          Obiekt SQLiteDatabase.
	 * @param poiId
	 *          Id ikony.
	 * @return ArrayList<DetailsObject>
	 */
	public static ArrayList<DetailsObject> getObjectsOfPoi(SQLiteDatabase database,
			int poiId) {

		// Returns objects of any type linked to the poi through poi_object; none gives null.
		String selectQuery = "select o.id,o.name,o.description from object o join poi_object po on (o.id = po.object_id) where po.poi_id = ?";

		ArrayList<DetailsObject> objects = new ArrayList<DetailsObject>();

		Cursor result = database.rawQuery(selectQuery,
				new String[] { String.valueOf(poiId) });

		if (result.getCount() != 0) {

			result.moveToFirst();

			while (!result.isAfterLast()) {

				DetailsObject object = new DetailsObject(result.getInt(0),
						result.getString(1), result.getString(2));
				objects.add(object);
				result.moveToNext();

			}

		} else {
			objects = null;
		}

		result.close();
		
		return objects;

	}
	
//pobierz obiekty po id ikony
	public static ArrayList<DetailsObject> getObjectsOfPoi(SQLiteDatabase database,
			int poiId, int layerId) {

		// poiId is bound twice. An object matches if it is linked to the poi with that id or to
		// any poi whose poi_group_id equals the same value, and it must also appear in
		// layer_object for layerId. For example, poiId 4 and layerId 2 return objects of poi 4 and
		// of pois in group 4 that are on layer 2. None gives null.
		String selectQuery = "select o.id,o.name,o.description from object o join poi_object po on (o.id = po.object_id)  JOIN poi p ON p.id=po.poi_id JOIN layer_object lo ON o.id= lo.object_id  where (po.poi_id = ? OR p.poi_group_id=? ) AND lo.layer_id=?";

		ArrayList<DetailsObject> objects = new ArrayList<DetailsObject>();

		Cursor result = database.rawQuery(selectQuery,
				new String[] { String.valueOf(poiId),String.valueOf(poiId),String.valueOf(layerId)});

		if (result.getCount() != 0) {

			result.moveToFirst();

			while (!result.isAfterLast()) {

				DetailsObject object = new DetailsObject(result.getInt(0),
						result.getString(1), result.getString(2));
				objects.add(object);
				result.moveToNext();

			}

		} else {
			objects = null;
		}

		result.close();
		
		return objects;

	}

	/**
	 * 
	 * Metoda sprawdzająca czy podany obiekt ma przypisany stream video.
	 * 
	 * @param database
	 *          Obiekt SQLiteDatabase.
	 * @param objectId
	 *          Id obiektu.
	 * @return Boolean
	 */
	public static boolean hasObjectStream(SQLiteDatabase database, int objectId) {

		String selectQuery = "select m.id from multimedia m join object_multimedia om on (m.id = om.multimedia_id) join object o on (om.object_id = o.id) "
				+ "where m.type = '" + STREAM_TYPE + "' and o.id = ?";

		Cursor result = database.rawQuery(selectQuery,
				new String[] { String.valueOf(objectId) });

		// Only the row count matters: one or more stream rows gives true.
		boolean hasStream = result.getCount() != 0;

		result.close();

		return hasStream;

	}

	/**
	 * 
	 * Metoda pobiera z bazy multimedia do obiektu.
	 * 
	 * @param database
	 *          Obiekt SQLiteDatabase.
	 * @param objectId
	 *          Id obiektu.
	 * @return ArrayList<Multimedia>
	 */
	public static ArrayList<Multimedia> getStreams(SQLiteDatabase database,
			int objectId) {

		// Uses the same join and filter as hasObjectStream but returns each stream as
		// Multimedia(id, type, url); no streams gives null.
		String selectQuery = "select m.id, m.type, m.url from multimedia m join object_multimedia om on (m.id = om.multimedia_id) join object o on (om.object_id = o.id) "
				+ "where m.type = '" + STREAM_TYPE + "' and o.id = ?";

		ArrayList<Multimedia> objects = new ArrayList<Multimedia>();

		Cursor result = database.rawQuery(selectQuery,
				new String[] { String.valueOf(objectId) });

		if (result.getCount() != 0) {

			result.moveToFirst();

			while (!result.isAfterLast()) {

				Multimedia object = new Multimedia(result.getInt(0),
						result.getString(1), result.getString(2));
				objects.add(object);
				result.moveToNext();

			}

		} else {
			objects = null;
		}

		result.close();

		return objects;

	}

	/**
	 * 
	 * Metoda pobiera z bazy listę elementów obiektów powiązanych z daną ikoną i
	 * ich multimedia.
	 * 
	 * @param database
	 *          Obiekt SQLiteDatabase.
	 * @param poiId
	 *          Id ikony.
	 * @return ArrayList<MultimediaDetailsObject>
	 */
	public static ArrayList<MultimediaDetailsObject> getMultimediaObjectsOfPoi(
			SQLiteDatabase database, int poiId, int layerId, GeoPoint location) {

		// Uses the layer-filtered getObjectsOfPoi. Each object then costs up to three more queries
		// (stream check, streams, images), and every result gets the same location passed in.
		// Multimedia stays unset when the object has no stream.
		ArrayList<DetailsObject> objects = getObjectsOfPoi(database, poiId, layerId);

		ArrayList<MultimediaDetailsObject> mObjects = new ArrayList<MultimediaDetailsObject>();

		// getObjectsOfPoi returns null when nothing was found
		if (objects == null) {
			return mObjects;
		}

		for (DetailsObject object : objects) {

			boolean hasMultimedia = hasObjectStream(database, object.getId());

			MultimediaDetailsObject mObject = new MultimediaDetailsObject(object,
					hasMultimedia);

			if (hasMultimedia) {

				ArrayList<Multimedia> multimedia = getStreams(database, object.getId());

				mObject.setMultimedia(multimedia);

			}

			mObject.setImageNames(getImages(database, object.getId()));

			mObject.setLocation(location);

			mObjects.add(mObject);
		}

		return mObjects;

	}
	
	/**
	 * Same assembly as the layer-aware overload, but it uses only the direct poi_object link with
	 * no layer filter.
	 */
	public static ArrayList<MultimediaDetailsObject> getMultimediaObjectsOfPoi(
			SQLiteDatabase database, int poiId, GeoPoint location) {

		ArrayList<DetailsObject> objects = getObjectsOfPoi(database, poiId);

		ArrayList<MultimediaDetailsObject> mObjects = new ArrayList<MultimediaDetailsObject>();

		// getObjectsOfPoi returns null when nothing was found
		if (objects == null) {
			return mObjects;
		}

		for (DetailsObject object : objects) {

			boolean hasMultimedia = hasObjectStream(database, object.getId());

			MultimediaDetailsObject mObject = new MultimediaDetailsObject(object,
					hasMultimedia);

			if (hasMultimedia) {

				ArrayList<Multimedia> multimedia = getStreams(database, object.getId());

				mObject.setMultimedia(multimedia);

			}

			mObject.setImageNames(getImages(database, object.getId()));

			mObject.setLocation(location);

			mObjects.add(mObject);
		}

		return mObjects;

	}

	/**
	 * Metoda pobiera z bazy obiekty posiadające stream video, z multimediami i zdjęciami.
	 * 
	 * @param database
	 *          Obiekt SQLiteDatabase.
	 * @return ArrayList<MultimediaDetailsObject>, pusta gdy brak
	 */
	public static ArrayList<MultimediaDetailsObject> getObjectsWithMultimedia(SQLiteDatabase database) {

		// Selects the distinct ids of objects with at least one stream, in ascending order. The
		// cursor starts before the first row, so moveToNext lands on position 0 first and each
		// position indexes the array: three ids fill ids[0], ids[1] and ids[2]. No rows gives an
		// empty array and so an empty list.
		Cursor result = database.rawQuery("select distinct om.object_id from object_multimedia om join multimedia m on (m.id = om.multimedia_id) "
				+ "where m.type = ? order by om.object_id", new String[] { STREAM_TYPE });
		int[] ids = new int[result.getCount()];
		while (result.moveToNext()) {
			ids[result.getPosition()] = result.getInt(0);
		}
		result.close();

		return getMultimediaObjectsByIds(database, ids);
	}

	/**
	 * Metoda pobiera z bazy obiekty o podanych id, w podanej kolejności, z multimediami i
	 * zdjęciami. Id bez obiektu są pomijane.
	 * 
	 * @param database
	 *          Obiekt SQLiteDatabase.
	 * @param ids
	 *          Id obiektów.
	 * @return ArrayList<MultimediaDetailsObject>
	 */
	public static ArrayList<MultimediaDetailsObject> getMultimediaObjectsByIds(SQLiteDatabase database, int[] ids) {

		// The output keeps the order of ids and skips ids that getObject cannot find; an id
		// repeated in the array produces a repeated entry.
		ArrayList<MultimediaDetailsObject> mObjects = new ArrayList<MultimediaDetailsObject>();

		for (int id : ids) {
			DetailsObject object = getObject(database, id);
			if (object == null) {
				continue;
			}
			boolean hasStream = hasObjectStream(database, id);
			MultimediaDetailsObject mObject = new MultimediaDetailsObject(object, hasStream);
			// The stream flag is stored twice, through the constructor's hasMultimedia and through
			// the inherited setHasStream, so both getters report it.
			mObject.setHasStream(hasStream);
			if (hasStream) {
				mObject.setMultimedia(getStreams(database, id));
			}
			// Images are stored twice: as "id.png" names from getImages (null when none), and as
			// full Image records from the query below (an empty list when none).
			mObject.setImageNames(getImages(database, id));

			ArrayList<Image> images = new ArrayList<Image>();
			Cursor result = database.rawQuery("select i.id, i.image_name, i.image_location, i.image_link from image i "
					+ "join object_image oi on (oi.image_id = i.id) where oi.object_id = ?", new String[] { String.valueOf(id) });
			while (result.moveToNext()) {
				images.add(new Image(result.getInt(0), result.getString(1), result.getString(2), null, result.getString(3)));
			}
			result.close();
			mObject.setImage(images);

			mObjects.add(mObject);
		}

		return mObjects;
	}

}
