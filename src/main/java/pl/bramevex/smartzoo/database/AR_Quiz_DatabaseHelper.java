/*
 * Defines the SQLite schema for quiz and point-of-interest data as six tables. They are created on
 * first open, and all of them are dropped and recreated when the stored version is older than
 * DATABASE_VERSION. SQLiteOpenHelper runs onCreate or onUpgrade only when a database is first
 * obtained, not in the constructor. The static wasCreatedDB flag reports whether such an open
 * built a fresh, empty schema.
 */
package pl.bramevex.smartzoo.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Koordynator tworzenia i aktualizacji struktury bazy danych
 */
public class AR_Quiz_DatabaseHelper extends SQLiteOpenHelper {

	//Wersja bazy danych
	private static final int DATABASE_VERSION = 9;
	//Nazwa bazy danych
	private static final String DATABASE_NAME = "ar_quiz2.db";
	
	//Nazwa tabel
	public static final String TABLE_QUESTION = "question";
	public static final String TABLE_QUESTION_ANSWER = "question_answer";
	public static final String TABLE_OBJECT = "object";
	public static final String TABLE_POI = "poi";
	public static final String TABLE_POI_OBJECT = "poi_object";
	public static final String TABLE_COORDINATE = "coordinate";
	
	/**
	 * Static, so it is shared by all instances. Every constructor resets it to false, and onCreate
	 * or onUpgrade sets it to true.
	 */
	public static boolean wasCreatedDB = false; 
	
	
	/**
	 * Konstruktor
	 * @param context - obiekt kontekstu
	 */
	public AR_Quiz_DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		
		wasCreatedDB = false;
	}

	/**
	 * Metoda wywoływana przy pierwszym uruchomieniu systemu bazy danych
	 */
	@Override
	public void onCreate(SQLiteDatabase database) {
		
		// No FOREIGN KEY clauses are declared, so id links such as question_id, coordinate_id and
		// the poi_object pairs are plain int columns that SQLite does not check.
		String DATABASE_CREATE_QUESTION = "create table "
			      + TABLE_QUESTION + "(id integer primary key autoincrement, "
			      + "quiz_id int, question text not null, "
			      + "is_single_answer boolean not null, "
			      + "coordinate_id int, "
			      + "image_id int);";
				
		// SQLite has no boolean type, so columns declared boolean take NUMERIC affinity and hold
		// integers.
		String DATABASE_CREATE_QUESTION_ANSWER = "create table "
			      + TABLE_QUESTION_ANSWER + "(id integer primary key autoincrement, "
			      + "question_id int, answer text not null, "
			      + "is_correct boolean not null);";
		
		 String DATABASE_CREATE_POI = "create table "
			      + TABLE_POI + "(id integer primary key autoincrement, "
			      + "name text, level int, "
			      + "active boolean, "
			      + "poi_group_id int, "
			      + "coordinate_id int, "
			      + "icon_id int);";
		
		 String DATABASE_CREATE_OBJECT = "create table "
			      + TABLE_OBJECT + "(id integer primary key autoincrement, "
			      + "name text, name2 text, desc text, "
			      + "object_type text, "
			      + "object_group_id int, "
			      + "active boolean);";
		 
		 // poi_object has no primary key, so the same poi_id and object_id pair can be stored more
		 // than once.
		 String DATABASE_CREATE_POI_OBJECT = "create table "
			      + TABLE_POI_OBJECT + "(poi_id int, "
			      + "object_id int);";
		 
		 String DATABASE_CREATE_COORDINATE = "create table "
			      + TABLE_COORDINATE + "(id integer primary key autoincrement, "
			      + "x float, y float, z float);";
		
		database.execSQL(DATABASE_CREATE_QUESTION);
		database.execSQL(DATABASE_CREATE_QUESTION_ANSWER);
		database.execSQL(DATABASE_CREATE_POI);
		database.execSQL(DATABASE_CREATE_OBJECT);
		database.execSQL(DATABASE_CREATE_POI_OBJECT);
		database.execSQL(DATABASE_CREATE_COORDINATE);
		
		// Set only after every CREATE TABLE has run; if one throws, the flag stays false and
		// SQLiteOpenHelper does not record the new version.
		wasCreatedDB = true;
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(AR_Quiz_DatabaseHelper.class.getName(), "Upgrading database from version "
		        + oldVersion + " to " + newVersion
		        + ", which will destroy all old data");
		    
		// Tables are dropped rather than migrated, so an upgrade such as 8 to 9 loses every stored
		// row and onCreate rebuilds them empty.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_QUESTION_ANSWER);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_QUESTION);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_POI);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_OBJECT);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_POI_OBJECT);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_COORDINATE);
		
		wasCreatedDB = true;
		
	    onCreate(db);
	}
	
}
