/*
 * Stores and reads AR points of interest in SQLite through AR_Quiz_DatabaseHelper, mapping
 * PoiGroup, Poi, Coordinate and DetailsObject to the poi, coordinate, object and poi_object
 * tables. Groups and their items share the poi table: group rows are marked by poi_group_id = -1,
 * and item rows point at their group's row id. Writing goes from createAllPoi to createPoiGroup
 * and then createPoiItem, which inserts a coordinate, the poi row, an object row and a poi_object
 * link, in that order. Reading reverses this: it loads the groups, then each group's items, then
 * each item's coordinate and linked object. open must be called before any insert or query, and
 * those methods catch their own exceptions, print them and report failure as false, -1 or null.
 */
package pl.bramevex.smartzoo.database.datasource;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import pl.bramevex.smartzoo.database.AR_Quiz_DatabaseHelper;
import pl.bramevex.smartzoo.model.coordinate.Coordinate;
import pl.bramevex.smartzoo.model.object.DetailsObject;
import pl.bramevex.smartzoo.model.poi.Poi;
import pl.bramevex.smartzoo.model.poi.PoiGroup;

public class ARDataSource {

    /**
     * Null until open is called. Every insert and query goes through it, so calling one before
     * open fails inside its try block and reports failure.
     */
    private SQLiteDatabase database;
    private AR_Quiz_DatabaseHelper dbHelper;
    /**
     * Order matters because cursorToPoiItem and cursorToPoiGroup read by index: id is 0, name 1,
     * level 2 and coordinate_id 5.
     */
    private String[] allColumnsPoi = {"id",
            "name",
            "level",
            "active",
            "poi_group_id",
            "coordinate_id",
            "icon_id"};

    /**
     * cursorToDetailsObject reads indices 0 to 3 in this order: id, name, name2, desc.
     */
    private String[] allColumnsObject = {"id",
            "name",
            "name2",
            "desc",
            "object_type",
            "object_group_id",
            "active"};

    /**
     * cursorToCoordinate reads id, x, y and z by the indices 0 to 3 given here.
     */
    private String[] allColumnsCoordinate = {"id",
            "x",
            "y",
            "z"};

    /**
     * Copied from the helper's static wasCreatedDB in the constructor and again in open, so the
     * value read after open reflects whatever getWritableDatabase, which can create the database,
     * left in that flag.
     */
    private boolean wasCreatedDB = false;

    public ARDataSource(Context context) {
        dbHelper = new AR_Quiz_DatabaseHelper(context);
        wasCreatedDB = AR_Quiz_DatabaseHelper.wasCreatedDB;
    }

    public void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
        wasCreatedDB = AR_Quiz_DatabaseHelper.wasCreatedDB;
    }

    public void close() {
        dbHelper.close();
    }

    /**
     * Returns true when the loop finishes without an exception, even if a createPoiGroup or
     * createPoiItem call returned false, because their results are not checked. Null or empty
     * input returns false and writes nothing. Each group is written before its items so that its
     * row id is known.
     */
    public boolean createAllPoi(List<PoiGroup> listOfPoiGroup) {
        boolean isCreated = false;
        if (listOfPoiGroup != null && listOfPoiGroup.size() > 0) {
            try {
                for (PoiGroup elem : listOfPoiGroup) {
                    createPoiGroup(elem);
                    for (Poi itemPoi : elem.getListOfPois()) {
                        // Each item's poi_group_id is the group's getId(), which createPoiGroup
                        // set to the row id the group row received, so getAllPoiGroup finds them.
                        createPoiItem(itemPoi, elem.getId());
                    }
                }
                isCreated = true;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return isCreated;
    }

    // a poi group is stored in the poi table with poi_group_id = -1
    public boolean createPoiGroup(PoiGroup poiGroup) {
        boolean isCreated = false;
        if (poiGroup != null) {
            try {
                ContentValues values = new ContentValues();
                values.put("name", poiGroup.getName());
                // Columns that only mean something for items get -1 or 0 as filler values in a
                // group row.
                values.put("level", -1);
                values.put("active", 0);
                values.put("poi_group_id", -1);
                values.put("coordinate_id", -1);
                values.put("icon_id", -1);
                // insert returns the new row id, or -1 on failure. Only a real id replaces the
                // group's id, but isCreated is set to true either way.
                long idInsertedGroup = database.insert("poi", null, values);
                if (idInsertedGroup != -1)
                    poiGroup.setId((int) idInsertedGroup);
                isCreated = true;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return isCreated;
    }


    /**
     * Returns true only when the poi row, the object row and the poi_object link are all written.
     * No transaction wraps them, so a failure after the poi insert leaves the earlier rows in
     * place. A null coordinate is stored as coordinate_id -1.
     */
    public boolean createPoiItem(Poi poiItem, int idPoiGroup) {
        boolean isCreated = false;
        long idInsertedPoi = -1;
        if (poiItem != null) {
            try {
                ContentValues values = new ContentValues();
                values.put("name", poiItem.getName());
                values.put("level", poiItem.getLevel());
                values.put("active", poiItem.getIsActive() ? 1 : 0);
                values.put("poi_group_id", idPoiGroup);
                // The coordinate is inserted first so that its row id, or -1 on failure, can go
                // into coordinate_id.
                values.put("coordinate_id", createCoordinate(poiItem.getCoordinate()));
                values.put("icon_id", -1);
                idInsertedPoi = database.insert("poi", null, values);

                if (idInsertedPoi != -1) {
                    // The object is inserted only after the poi row exists, because the link row
                    // needs both ids.
                    long idInsertedDetailsObject = createDetailsObject(poiItem.getDetailsObject());
                    if (idInsertedDetailsObject != -1) {
                        isCreated = createRelPoiObject(idInsertedPoi, idInsertedDetailsObject);

                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return isCreated;
    }



    /**
     * Returns the new coordinate row id, or -1 for a null coordinate or a failed insert.
     */
    public long createCoordinate(Coordinate coordinate){
        long idInsertedCoordinate = -1;
        if(coordinate != null ){
            try {
                ContentValues values = new ContentValues();
                values.put("x", coordinate.getX());
                values.put("y", coordinate.getY());
                values.put("z", coordinate.getZ());
                idInsertedCoordinate = database.insert("coordinate", null, values);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return idInsertedCoordinate;
    }

    /**
     * Returns true unless an exception is thrown; the id that insert returns is not checked.
     */
    private boolean createRelPoiObject(long idInsertedPoi, long idInsertedDetailsObject) {
        boolean isCreated = false;
        try {
            ContentValues values = new ContentValues();
            values.put("poi_id", idInsertedPoi);
            values.put("object_id", idInsertedDetailsObject);
            database.insert("poi_object", null, values);
            isCreated = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return isCreated;
    }


    /**
     * Returns the new object row id, or -1 for null input or a failed insert. The active flag is
     * stored as 1 or 0, and the object's own id field is not written.
     */
    private long createDetailsObject(DetailsObject detailsObject) {
        long idInsertedDetailsObject = -1;
        if (detailsObject != null) {
            try {
                ContentValues values = new ContentValues();
                values.put("name", detailsObject.getName());
                values.put("name2", detailsObject.getName2());
                values.put("desc", detailsObject.getDesc());
                values.put("object_type", detailsObject.getObject_type());
                values.put("object_group_id", detailsObject.getObject_group_id());
                values.put("active", detailsObject.getIsActive() ? 1 : 0);
                idInsertedDetailsObject = database.insert("object", null, values);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return idInsertedDetailsObject;
    }


    /**
     * Returns every group row with its items filled in, or an empty list when there are none. If
     * any step throws, it returns null rather than a partial list. The group cursor is closed
     * before the per-group queries run.
     */
    public List<PoiGroup> getAllPoiGroup() {
        List<PoiGroup> listToReturn = null;
        try {

            // distinct = true; group rows are picked out by the poi_group_id = -1 marker.
            Cursor cursor = database.query(true, "poi", allColumnsPoi
                    , "poi_group_id = -1", null, null, null, null, null);

            listToReturn = new ArrayList<PoiGroup>();

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                listToReturn.add(cursorToPoiGroup(cursor));
                cursor.moveToNext();
            }

            cursor.close();

            // get List of Poi items for PoiGroup
            for(PoiGroup elem : listToReturn){
                elem.setListOfPois(getAllPoiByIdPoiGroup(elem.getId()));
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            listToReturn = null;
        }

        return listToReturn;

    }

    /**
     * Returns the item rows whose poi_group_id equals idPoiGroup, each with its Coordinate and
     * DetailsObject loaded by further queries, or null if any query throws. Passing -1 would
     * return the group rows themselves.
     */
    public List<Poi> getAllPoiByIdPoiGroup(int idPoiGroup) {
        List<Poi> listToReturn = null;
        try {

            listToReturn = new ArrayList<Poi>();

            Cursor cursor = database.query("poi", allColumnsPoi
                    , "poi_group_id=?"
                    , new String[]{String.valueOf(idPoiGroup)}, null, null, null);

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                listToReturn.add(cursorToPoiItem(cursor));
                cursor.moveToNext();
            }
            cursor.close();

            // set Coordiate and set DetailsObject to POI
            if(listToReturn!=null && listToReturn.size()>0) {
                for (Poi elem : listToReturn) {
                    elem.setCoordinate(getCoordinateById(elem.getCoordinate_id()));
                    // The object is reached through the poi_object link: the poi id gives the
                    // object_id, which then gives the object row.
                    elem.setDetailsObject(getDetailsObjectById(getIdOfDetailsObjectByPoiId(elem.getId())));
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            listToReturn = null;
        }

        return listToReturn;
    }

    /**
     * Returns the object_id of the last matching link row, or -1 when the poi has no link or the
     * query throws. That -1 is passed on to getDetailsObjectById unchanged.
     */
    private int getIdOfDetailsObjectByPoiId(int idPoi) {
        int id_object = -1;
        try {

            Cursor cursor = database.query("poi_object",
                    new String[] {"object_id"},
                    "poi_id=?"
                    ,new String[]{String.valueOf(idPoi)}, null, null, null);

            cursor.moveToFirst();
            while (!cursor.isAfterLast()){
                id_object = cursor.getInt(0);
                cursor.moveToNext();
            }
            cursor.close();

        } catch (Exception ex) {
            ex.printStackTrace();
            id_object = -1;
        }
        return id_object;
    }

    /**
     * Returns the last row whose id matches, or null when none matches or the query throws.
     */
    public Coordinate getCoordinateById(int id){
        Coordinate coordinateToReturn = null;
        try {

            Cursor cursor = database.query("coordinate", allColumnsCoordinate
                    , "id=?"
                    , new String[]{String.valueOf(id)}, null, null, null);

            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                coordinateToReturn = cursorToCoordinate(cursor);
                cursor.moveToNext();
            }
            cursor.close();

        } catch (Exception ex) {
            ex.printStackTrace();
            coordinateToReturn = null;
        }
        return coordinateToReturn;
    }


    /**
     * Same lookup pattern as getCoordinateById: the last matching object row, or null.
     */
    public DetailsObject getDetailsObjectById(int id){
        DetailsObject detailsObjectToReturn = null;
        try {

            Cursor cursor = database.query("object", allColumnsObject
                    , "id=?"
                    , new String[]{String.valueOf(id)}, null, null, null);

            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                detailsObjectToReturn = cursorToDetailsObject(cursor);
                cursor.moveToNext();
            }
            cursor.close();

        } catch (Exception ex) {
            ex.printStackTrace();
            detailsObjectToReturn = null;
        }
        return detailsObjectToReturn;
    }

    /**
     * Only the poi columns are mapped, so the result carries coordinate_id but has no Coordinate
     * or DetailsObject attached, unlike the items from getAllPoiByIdPoiGroup.
     */
    public Poi getPoiById(int id){
        Poi poiToReturn = null;
        try {

            Cursor cursor = database.query("poi", allColumnsPoi
                    , "id=?"
                    , new String[]{String.valueOf(id)}, null, null, null);

            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                poiToReturn = cursorToPoiItem(cursor);
                cursor.moveToNext();
            }
            cursor.close();

        } catch (Exception ex) {
            ex.printStackTrace();
            poiToReturn = null;
        }
        return poiToReturn;
    }

    /**
     * Returns the id of a group row with this name, the last one if names repeat, or -1 if none
     * matches or the query throws. A null name becomes the text "null" through String.valueOf.
     */
    public int getPoiGroupByName(String nameOfPoiGroup) {
        // get elem by name
        int id = -1;
        try {
            Cursor cursor = database.query("poi",
                    new String[]{"id"},
                    "poi_group_id = -1 and "
                            + "name" + "=?",
                    new String[]{String.valueOf(nameOfPoiGroup)}, null, null, null);

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                id = cursor.getInt(0);
                cursor.moveToNext();
            }
            cursor.close();

        } catch (Exception ex) {
            ex.printStackTrace();
            id = -1;
        }
        return id;
    }

    /**
     * Resolves the name to a group id and then hands off to getAllPoiByIdPoiGroup, so a null
     * result from that method passes straight through.
     */
    public List<Poi> getAllPoiByPoiGroupName(String nameOfPoiGroup) {
        List<Poi> listToReturn = null;
        try {
            // load poiGroup id by name
            int idOfPoiGroup = getPoiGroupByName(nameOfPoiGroup);

            // set Coordiate and set DetailsObject to POI; an unknown name (-1) has no POIs, as -1
            // would select the group rows
            listToReturn = idOfPoiGroup == -1 ? new ArrayList<Poi>() : getAllPoiByIdPoiGroup(idOfPoiGroup);

        } catch (Exception ex) {
            ex.printStackTrace();
            listToReturn = null;
        }

        return listToReturn;
    }


    private Coordinate cursorToCoordinate(Cursor cursor) {
        Coordinate elem = new Coordinate();
        elem.setId(cursor.getInt(0));
        elem.setX(cursor.getFloat(1));
        elem.setY(cursor.getFloat(2));
        elem.setZ(cursor.getFloat(3));
        return elem;
    }

    /**
     * Reads id, name, level and coordinate_id by index; active and icon_id are selected but not
     * mapped.
     */
    private Poi cursorToPoiItem(Cursor cursor) {
        Poi elem = new Poi();
        elem.setId(cursor.getInt(0));
        elem.setName(cursor.getString(1));
        elem.setLevel(cursor.getInt(2));
        elem.setCoordinate_id(cursor.getInt(5));
        return elem;
    }

    /**
     * Only id and name are mapped; the item list is attached later by getAllPoiByIdPoiGroup.
     */
    private PoiGroup cursorToPoiGroup(Cursor cursor) {
        PoiGroup elem = new PoiGroup();
        elem.setId(cursor.getInt(0));
        elem.setName(cursor.getString(1));
        return elem;
    }

    /**
     * object_type, object_group_id and active are selected but left unset on the result.
     */
    private DetailsObject cursorToDetailsObject(Cursor cursor) {
        DetailsObject elem = new DetailsObject();
        elem.setId(cursor.getInt(0));
        elem.setName(cursor.getString(1));
        elem.setName2(cursor.getString(2));
        elem.setDesc(cursor.getString(3));
        return elem;
    }

    /**
     * Reflects the flag as read at the last open, or at construction if open was never called.
     */
    public boolean getWasCreatedDB(){
        return wasCreatedDB;
    }
}
