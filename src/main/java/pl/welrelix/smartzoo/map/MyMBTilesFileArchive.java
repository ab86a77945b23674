/*
 * Serves osmdroid tile requests from an MBTiles SQLite file opened read-only. Each request runs
 * one query and returns the tile bytes as a stream, and close releases the database.
 */
package pl.welrelix.smartzoo.map;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;

import org.osmdroid.tileprovider.MapTile;
import org.osmdroid.tileprovider.modules.IArchiveFile;
import org.osmdroid.tileprovider.tilesource.ITileSource;

/**
 * Reads map tiles from an MBTiles SQLite file (rows stored in TMS order).
 */
public class MyMBTilesFileArchive implements IArchiveFile {

	private final SQLiteDatabase database;

	private MyMBTilesFileArchive(SQLiteDatabase database) {
		this.database = database;
	}

	public static MyMBTilesFileArchive getDatabaseFileArchive(File file) {
		return new MyMBTilesFileArchive(SQLiteDatabase.openDatabase(file.getAbsolutePath(), null,
				SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS));
	}

	@Override
	public InputStream getInputStream(ITileSource tileSource, MapTile tile) {
		int z = tile.getZoomLevel();
		// MBTiles counts rows from the bottom while osmdroid counts from the top, so y is flipped:
		// at zoom 2 there are 4 rows and y 0 becomes row 3.
		Cursor cursor = database.rawQuery(
				"SELECT tile_data FROM tiles WHERE zoom_level = ? AND tile_column = ? AND tile_row = ?",
				new String[] { String.valueOf(z), String.valueOf(tile.getX()),
						String.valueOf((1 << z) - 1 - tile.getY()) });
		try {
			// A missing tile gives null, and the finally block closes the cursor on both paths.
			return cursor.moveToFirst() ? new ByteArrayInputStream(cursor.getBlob(0)) : null;
		} finally {
			cursor.close();
		}
	}

	@Override
	public void close() {
		database.close();
	}
}
