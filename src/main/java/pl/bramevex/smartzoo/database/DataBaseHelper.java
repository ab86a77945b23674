package pl.bramevex.smartzoo.database;

import android.content.Context;
import android.database.SQLException;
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
public class DataBaseHelper extends SQLiteOpenHelper {

    // ----> DECLARATION
    // --FIELDS
    private static final String TAG = "DataBaseHelper";
    /**
     * Public and static, so a change here affects every helper. DB_INPUT_NAME is read from assets
     * as a ZIP archive whatever its extension.
     */
    public static String DB_NAME = "szooapp";
    public static String ROOT_FOLDER;
    public static String DB_INPUT_NAME = "myconference.mp3";
    public static String DB_EMPTY_NAME = "szooapp.zip";
    /**
     * Set only by openDataBase; getDB returns null until then.
     */
    private SQLiteDatabase myDataBase;
    // ----> DECLARATION

    /**
     * Constructor.
     * 
     * @param context
     *            Context.
     */
    public DataBaseHelper(Context context) {

        // Version stays 1 and onCreate/onUpgrade are empty: the schema arrives with the copied
        // file, not from this helper.
        super(context, DB_NAME, null, 1);

        // initialize
        String dbPath = context.getDatabasePath(DB_NAME).getAbsolutePath();
        // ROOT_FOLDER is static, so the last helper constructed, or createNewDB, decides its
        // value. Example: ".../databases/szooapp" gives ".../databases".
        ROOT_FOLDER = dbPath.substring(0, dbPath.lastIndexOf(File.separatorChar));
    }

    /**
     * Constructor.
     * 
     * @param context
     *            Context.
     * @param tempDBName
     *            Database name.
     */
    public DataBaseHelper(Context context, String tempDBName) {

        super(context, tempDBName, null, 1);

        // initialize
        String dbPath = context.getDatabasePath(DB_NAME).getAbsolutePath();
        // The folder is derived from DB_NAME, not tempDBName; both names resolve inside the same
        // databases directory.
        ROOT_FOLDER = dbPath.substring(0, dbPath.lastIndexOf(File.separatorChar));
    }

    /**
     * Create database, when database does not exist.
     * 
     * @param ctx
     *            Context.
     * @throws IOException
     */
    public void createDataBase(Context ctx) throws IOException {

        // Copies only when checkDataBase reports no file, so an existing database is never
        // overwritten here.
        Log.i(TAG, "Checking if DataBase exists in filesystem..");

        boolean dbExist = checkDataBase(ctx);

        if (dbExist) {
            Log.i(TAG, "DataBase already exist in filesystem");
        } else {
            try {
                Log.i(TAG, "Copying DataBase from assets...");
                copyDataBase(ctx);
                Log.i(TAG, "Copying finished.");
            } catch (IOException e) {
                Log.e(TAG, "Error copying database");
                // The IOException becomes an unchecked Error, which ordinary catch (Exception)
                // blocks do not catch.
                throw new Error("Error copying database");
            }
        }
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

        // Opening succeeded, so the file exists. The handle was only a probe and is closed at
        // once.
        if (checkDB != null) {
            dbExists = true;
            checkDB.close();
        }
        return dbExists;
    }

    /**
     * This method copies your database from the local assets-folder to the database path in the system folder, from where it can be
     * accessed and handled. This is done by transferring bytestream.
     * 
     * @param ctx
     *            Context.
     * @throws IOException
     */
    private void copyDataBase(Context ctx) throws IOException {

        File folder = new File(ROOT_FOLDER);
        if (!folder.exists()) {
            folder.mkdirs();
        } else {
            folder.delete();
        }

        ZipInputStream inputStream;
        try {
            // open your local db as the input stream
            inputStream = new ZipInputStream(ctx.getAssets().open(DB_INPUT_NAME));

            // Each file entry is written to the one database path; a directory entry only creates
            // that path as a folder.
            ZipEntry zipEntry = inputStream.getNextEntry();
            while (zipEntry != null) {
                // Path of the database to create
                String outFileName = ctx.getDatabasePath(DB_NAME).getAbsolutePath();

                File innerFile = new File(outFileName);
                if (innerFile.exists()) {
                    innerFile.delete();
                }

                // Open the empty db as the output stream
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
                // closeEntry finishes the current entry before getNextEntry moves on to the
                // following one.
                inputStream.closeEntry();
                zipEntry = inputStream.getNextEntry();
            }

            // Close the streams
            inputStream.close();

        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Opens read-only at the DB_NAME path, whatever name the constructor received. Throws
     * SQLException if the file cannot be opened.
     */
    public void openDataBase(Context ctx) throws SQLException {
        myDataBase = SQLiteDatabase.openDatabase(ctx.getDatabasePath(DB_NAME).getAbsolutePath(), null,
                SQLiteDatabase.OPEN_READONLY);
    }

    public SQLiteDatabase getDB() {
        return myDataBase;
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

                // Any file already at the target is removed first. If it still exists afterwards,
                // the method returns false without writing.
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

                if (!zipEntry.isDirectory()) {
                    FileOutputStream outputStream = new FileOutputStream(outFileName);
                    BufferedOutputStream bufferOut = new BufferedOutputStream(outputStream, 2048);
                    byte[] buffer = new byte[2048];
                    int read;
                    while (true) {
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

    @Override
    public synchronized void close() {

        // The handle from openDataBase is closed here, in addition to whatever the superclass
        // opened.
        if (myDataBase != null)
            myDataBase.close();

        super.close();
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

        // Context.deleteDatabase also removes the database's companion files, such as the journal.
        return ctx.deleteDatabase(dbName);
    }

}
