/*
 * Loads zoo events from a SQLite database. getEvents chooses one-time or recurring events by
 * whether the recurring column is null. For every row it runs four more queries keyed by id, for
 * type, images, objects and coordinates, to build a full EventModel. getEventsForProximityService
 * reads fewer columns for all events and attaches only coordinates. Each lookup returns null
 * instead of an empty list when nothing matches, and it closes its cursor before returning.
 */
package pl.bramevex.smartzoo.model.event;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import pl.bramevex.smartzoo.model.coordinate.Coordinate;
import pl.bramevex.smartzoo.model.image.Image;
import pl.bramevex.smartzoo.model.object.DetailsObject;

public class EventProvider {

    /**
     * Values for the recurring argument of getEvents. True selects events whose recurring column
     * is set, false those where it is null.
     */
    public static final boolean EVENT_RECURRING = true;
    public static final boolean EVENT_ONE_TIME = false;

    public static ArrayList<EventModel> getEvents(final boolean recurring, final Context ctx,
                                                  final SQLiteDatabase db) {
        ArrayList<EventModel> events;
        // Default query for one-time events; it is replaced below when recurring is true.
        String select_query = "select e.id, e.title, e.description, e.start_date, e.end_date, e.all_day, e.recurring, e.more_url, e.event_type_id from event e where e.recurring is null";
        if (recurring) {
            select_query = "select e.id, e.title, e.description, e.start_date, e.end_date, e.all_day, e.recurring, e.more_url, e.event_type_id from event e where e.recurring is not null";
        }

        events = new ArrayList<>();
        Cursor result = db.rawQuery(select_query, null);
        if (result.getCount() != 0) {
            result.moveToFirst();

            while (!result.isAfterLast()) {
                // Each row runs four more queries on the same database while this cursor is still
                // open. They are keyed by the event id in column 0 and the type id in column 8.
                // all_day maps to true only when it is stored as 1, and any of the four nested
                // results may be null when nothing is linked.
                events.add(new EventModel(result.getInt(0), result.getString(1),
                        result.getString(2), result.getString(3), result.getString(4),
                        (result.getInt(5) == 1), result.getString(6), result.getString(7),
                        getEventType(result.getInt(8), ctx, db),
                        getEventImages(result.getInt(0), ctx, db),
                        getEventObjects(result.getInt(0), ctx, db),
                        getEventCoordinates(result.getInt(0), ctx, db)));
                if (!result.moveToNext()) break;
            }
        } else {
            // When no events of the requested kind exist, the result is null, not an empty list.
            events = null;
        }
        result.close();

        return events;
    }

    /**
     * Has no where clause, so recurring and one-time events both come back. Each carries only id,
     * title, dates, the all-day flag, the recurring value and coordinates; type, description,
     * images and objects are not loaded.
     */
    public static List<EventModel> getEventsForProximityService(final SQLiteDatabase db) {
        EventModel em;
        ArrayList<EventModel> events;
        String selectQuery = "select e.id, e.title, e.start_date, e.end_date, e.all_day, e.recurring from event e ";

        events = new ArrayList<>();
        Cursor result = db.rawQuery(selectQuery, null);
        if (result.getCount() != 0) {
            result.moveToFirst();

            while (!result.isAfterLast()) {
                em = new EventModel();
                em.setId(result.getInt(0));
                em.setTitle(result.getString(1));
                em.setStartDate(result.getString(2));
                em.setEndDate(result.getString(3));
                em.setAllDay(result.getInt(4) == 1);
                em.setRecurring(result.getString(5));
                // The context is passed as null, and getEventCoordinates never reads it. The list
                // is null for an event with no coordinates.
                em.setCoordinateArray(getEventCoordinates(em.getId(), null, db));
                events.add(em);
                if (!result.moveToNext()) break;
            }
        } else {
            events = null;
        }
        result.close();

        return events;
    }

    private static ArrayList<Image> getEventImages(int id, final Context ctx,
                                                   final SQLiteDatabase db) {
        final String[] args = { String.valueOf(id) };
        ArrayList<Image> images;
        String select_query = "select i.id, i.image_name, i.image_location from image i join event_image ei on (i.id = ei.image_id) where ei.event_id = ?";

        images = new ArrayList<>();
        Cursor result = db.rawQuery(select_query, args);
        if (result.getCount() != 0) {
            result.moveToFirst();

            while (!result.isAfterLast()) {
                // The fourth and fifth Image arguments are null; the fifth is where getEventType
                // passes image_link.
                images.add(new Image(result.getInt(0), result.getString(1),
                        result.getString(2), null, null));
                if (!result.moveToNext()) break;
            }
        } else {
            images = null;
        }
        result.close();

        return images;
    }

    private static ArrayList<DetailsObject> getEventObjects(final int id, final Context ctx,
                                                            final SQLiteDatabase db) {
        final String[] args = { String.valueOf(id) };
        ArrayList<DetailsObject> objects;
        // Only id and name are read, so these DetailsObject entries carry no image names, unlike
        // the ones built on the catalog path.
        String select_query = "select a.id, a.name from object a join event_object eo on (a.id = eo.object_id) where eo.event_id = ?";

        objects = new ArrayList<>();
        Cursor result = db.rawQuery(select_query, args);
        if (result.getCount() != 0) {
            result.moveToFirst();

            while (!result.isAfterLast()) {
                objects.add(new DetailsObject(result.getInt(0), result.getString(1)));
                if (!result.moveToNext()) break;
            }
        } else {
            objects = null;
        }
        result.close();

        return objects;
    }

    private static ArrayList<Coordinate> getEventCoordinates(final int id, final Context ctx,
                                                             final SQLiteDatabase db) {
        final String[] args = { String.valueOf(id) };
        ArrayList<Coordinate> coordinates;
        // No order by is applied, so coordinates come back in whatever order the join yields.
        String select_query = "select c.id, c.x, c.y from coordinate c join event_coordinate ec on (c.id = ec.coordinate_id) where ec.event_id = ?";

        coordinates = new ArrayList<>();
        Cursor result = db.rawQuery(select_query, args);
        if (result.getCount() != 0) {
            result.moveToFirst();

            while (!result.isAfterLast()) {
                coordinates.add(new Coordinate(result.getInt(0), result.getDouble(1),
                        result.getDouble(2)));
                if (!result.moveToNext()) break;
            }
        } else {
            coordinates = null;
        }
        result.close();

        return coordinates;
    }

    private static EventType getEventType(final int id, final Context ctx, final SQLiteDatabase db) {
        final String[] args = { String.valueOf(id) };
        EventType eventtype;
        // The inner join on image means a type whose image row is missing yields no row, and the
        // method then returns null.
        String selectQuery = "select et.id, et.name, et.description, i.id, i.image_name, i.image_location, i.image_link from event_type et join image i on (i.id = et.image_id) where et.id = ?";

        eventtype = null;
        Cursor result = db.rawQuery(selectQuery, args);
        if (result.getCount() != 0) {
            result.moveToFirst();

            // If more than one row matched, each pass overwrites eventtype, so the last row wins.
            while (!result.isAfterLast()) {
                eventtype = new EventType(result.getInt(0), result.getString(1), result.getString(2),
                        new Image(
                                result.getInt(3),
                                result.getString(4),
                                result.getString(5),
                                null,
                                result.getString(6)
                        )
                );
                if (!result.moveToNext()) break;
            }
        } else {
            eventtype = null;
        }
        result.close();

        return eventtype;
    }
}
