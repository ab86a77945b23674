/*
 * Reads catalog groups and their animals from a SQLite database. getCatalog walks every
 * catalog_group row and, for each one, calls getAnimalsByGroup. That method joins objects through
 * catalog_group_object, then fetches image names for each object with
 * DetailsObjectProvider.getImages. Both methods return null rather than an empty list when their
 * query finds no rows, and they close each cursor before returning.
 */
package pl.bramevex.smartzoo.model.catalog;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import pl.bramevex.smartzoo.model.object.DetailsObject;
import pl.bramevex.smartzoo.model.object.DetailsObjectProvider;

public class CatalogProvider {

    public static ArrayList<CatalogGroupModel> getCatalog(final Context ctx,
                                                          final SQLiteDatabase db) {
        final String selectQuery = "select cg.id, cg.name, cg.description, cg.image_id from catalog_group cg";
        ArrayList<CatalogGroupModel> catalog = new ArrayList<>();
        Cursor result = db.rawQuery(selectQuery, null);
        // An empty catalog_group table gives null, not an empty list.
        if (result.getCount() != 0) {
            result.moveToFirst();

            while (!result.isAfterLast()) {
                // Built with the constructor that takes animals, so each group's description and
                // image stay null here. A group with no linked objects gets a null animal list.
                catalog.add(new CatalogGroupModel(result.getInt(0), result.getString(1),
                        getAnimalsByGroup(ctx, db, result.getInt(0))));
                if (!result.moveToNext()) break;
            }
        } else {
            catalog = null;
        }

        result.close();

        return catalog;
    }

    public static ArrayList<DetailsObject> getAnimalsByGroup(final Context ctx,
                                                             final SQLiteDatabase db,
                                                             final int groupId) {
        final String[] args = { String.valueOf(groupId) };
        final String selectQuery = "select o.id, o.name, o.latin_name from object o join catalog_group_object cgo on (o.id = cgo.object_id) where cgo.catalog_group_id = ?";
        ArrayList<DetailsObject> animals = new ArrayList<>();
        Cursor result = db.rawQuery(selectQuery, args);
        if (result.getCount() != 0) {
            result.moveToFirst();

            while (!result.isAfterLast()) {
                animals.add(new DetailsObject(result.getInt(0), result.getString(1)));
                if (!result.moveToNext()) break;
            }
        } else {
            animals = null;
        }

        result.close();

        // Image lookups run only after the cursor is closed, as one extra query per object.
        if (animals != null) {
            for (final DetailsObject dso : animals) {
                dso.setImageNames(DetailsObjectProvider.getImages(db, dso.getId()));
            }

            return animals;
        } else {
            return animals;
        }
    }
}
