package pl.bramevex.smartzoo.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import pl.bramevex.smartzoo.common.Log;

/**
 * Represents database helper.
 */
public class MapDataBaseHelper extends SQLiteOpenHelper {

    // ----> DECLARATION
    // --FIELDS
    private static final String TAG = "MapDataBaseHelper";
    /**
     * The map tile database file. DB_EMPTY_NAME is the ZIP asset that createNewDB unpacks into it.
     */
    public static String DB_NAME = "zoo_16_18.mbtiles";
    public static String ROOT_FOLDER;
    public static String DB_INPUT_NAME = "myconference.mp3";
    public static String DB_EMPTY_NAME = "zoo_16_18.zip";
    
    /**
     * Absolute path of DB_NAME, fixed once in the constructor.
     */
    private String mapDBPath;
    // ----> DECLARATION

    /**
     * Constructor.
     * 
     * @param context
     *            Context.
     */
    public MapDataBaseHelper(Context context) {

        // Version stays 1 and onCreate/onUpgrade are empty: the tile schema comes with the
        // unpacked file.
        super(context, DB_NAME, null, 1);

        // initialize
        mapDBPath = context.getDatabasePath(DB_NAME).getAbsolutePath();
        // ROOT_FOLDER is static and shared with createNewDB, so the last caller decides its value.
        // Example: ".../databases/zoo_16_18.mbtiles" gives ".../databases".
        ROOT_FOLDER = mapDBPath.substring(0, mapDBPath.lastIndexOf(File.separatorChar));
    }
    
    /**
     * Get the path to DB file
     */
    public String getMapDBPath(Context ctx) {
    	return mapDBPath;
    }

    /**
     * Check if the database already exists to avoid re-copying the file each time you open the application.
     * 
     * @param ctx
     *            Context.
     * @return true if it exists, false if it doesn't.
     */
    public static boolean checkDataBase(Context ctx) {

        SQLiteDatabase checkDB = null;

        boolean dbExists = false;

        try {
            checkDB = SQLiteDatabase.openDatabase(ctx.getDatabasePath(DB_NAME).getAbsolutePath(), null,
                    SQLiteDatabase.OPEN_READONLY);
        } catch (SQLiteException e) {
            // A file that fails with exactly this message still counts as present. Any other
            // SQLiteException counts as absent.
            if (e.getMessage().equals("no such table: android_metadata")) {
                dbExists = true;
            }
            Log.d(TAG, "checkDataBase(), Database does't exist yet");
        }

        // Opening succeeded, so the file exists. The read-only probe is closed at once.
        if (checkDB != null) {
            dbExists = true;
            checkDB.close();
        }
        return dbExists;
    }
    
    
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Method to check the existence of the database file and to copy the data base to the database path. 1. Append database name to path 2. Create empty db
     * file 3. Copy the data base from ZIP file to above the above location blank db file
     * 
     * @param ctx
     *            Application Context.
     * @return True, if successfully created db, else false
     * @throws IOException
     */
    public static boolean createNewDB(Context ctx, String dbNameToCreate) throws IOException {
        // 1. Append database path to name and add separator at end
        String dbPath = ctx.getDatabasePath(dbNameToCreate).getAbsolutePath();
        dbPath = dbPath + File.separator;
        ROOT_FOLDER = new File(dbPath).getParent();
        File folder = new File(ROOT_FOLDER);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        try {
            // 2. Get handle to blank DB and get bytes to write to dbPath
            ZipInputStream inputStream = new ZipInputStream(ctx.getAssets().open(DB_EMPTY_NAME));
            ZipEntry zipEntry = inputStream.getNextEntry();
            while (zipEntry != null) {
                // Path of the database to create
                String outFileName = ctx.getDatabasePath(dbNameToCreate).getAbsolutePath();

                // Any file already at the target is removed first. If it is still there
                // afterwards, the method returns false and nothing is written.
                File innerFile = null;
                // 3. Remove an existing database file before copying

                if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.FROYO) {
                    File f = new File(outFileName);
                    f.delete();
                } else {
                    ctx.deleteDatabase(outFileName);
                }

                innerFile = new File(outFileName);
                if (innerFile.exists()) {
                    // File Already Exists
                    return false;
                }

                // Each file entry is written to the one target path; a directory entry only
                // creates that path as a folder.
                if (!zipEntry.isDirectory()) {
                    FileOutputStream outputStream = new FileOutputStream(outFileName);
                    BufferedOutputStream bufferOut = new BufferedOutputStream(outputStream, 2048);
                    byte[] buffer = new byte[2048];
                    int read;
                    while (true) {
                        // read returns -1 at the end of the current entry, not of the whole
                        // archive.
                        read = inputStream.read(buffer, 0, 2048);
                        if (read == -1)
                            break;
                        bufferOut.write(buffer, 0, read);
                    }
                    bufferOut.flush();
                    bufferOut.close();
                } else {
                    innerFile.mkdirs();
                }

                // closeEntry finishes the current entry before getNextEntry moves on.
                inputStream.closeEntry();
                zipEntry = inputStream.getNextEntry();
            }

            // Close the streams
            inputStream.close();

            // True once every entry has been copied; an IOException on the way gives false
            // instead.
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Delete database.
     * 
     * @param ctx
     *            Application Context
     * @param dbName
     *            Database name.
     * @return True, if successfully deleted db, else false
     */
    public static boolean deleteDB(Context ctx, String dbName) {

        // Context.deleteDatabase also removes the companion files, such as the journal.
        return ctx.deleteDatabase(dbName);
    }

}
