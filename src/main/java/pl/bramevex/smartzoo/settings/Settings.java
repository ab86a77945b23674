/*
 * Static helpers over two private SharedPreferences files. PREFS_NAME holds internal state:
 * version numbers, the first-launch flag, the current path id and the armenu_ category flags.
 * APP_PREFS_NAME is the file the Preference screen edits: sync, notification, username, AR dialog
 * and proximity-service values. Each call opens its file again, returns a fixed default when a key
 * is absent, and writes with commit, which saves synchronously on the calling thread. The armenu_
 * flags are seeded once by initPreferences and overwritten by updatePreferences from dialog
 * positions. They are read back either as 0-based dialog positions or as 1-based category ids.
 */
package pl.bramevex.smartzoo.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.util.Log;
import android.util.SparseBooleanArray;

import java.util.ArrayList;
import java.util.List;

public class Settings {

	/**
	 * Keys in this file are written only through this class, not by the Preference screen.
	 */
	public static final String PREFS_NAME = "szoosettings";
	/**
	 * Preference binds its PreferenceManager to this name, so getters that read this file see what
	 * the user set on that screen.
	 */
	public static final String APP_PREFS_NAME = "pl.bramevex.smartzoo.custom_preferences";
	/**
	 * Shared by setCurrentPathId and getCurrentPathId so both use the same key.
	 */
	private static final String KEY_PATH_ID = "pathId";
	
	public static void setDeltaVersion(Context ctx, int deltaV) {
		// The value defaults to 0 until it has been set once.
		SharedPreferences settings = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("deltaVersion",deltaV);
		// The boolean that commit returns is ignored, so a failed write goes unnoticed here.
		editor.commit();
	}
	
	public static int getDeltaVersion(Context ctx) {
		SharedPreferences settings = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return settings.getInt("deltaVersion", 0);
	}
	
	
	/**
	 * Reads versionCode from the package manager. If the package lookup fails, the stack trace is
	 * printed and 0 is returned.
	 */
	private static int getInstalledAppVersion(Context ctx) {
		int installedAppV = 0;
		try
	    {
	       PackageInfo pInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
	       installedAppV = pInfo.versionCode;
	    }
	    catch (NameNotFoundException e)
	    {
	        e.printStackTrace();
	    }
	    return installedAppV;		
	}
	
	private static void setVersionInSharedPreferences(Context ctx, int version) {
		SharedPreferences settings = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("appVersion", version);
		editor.commit();
	}
	
	private static int getVersionFromSharedPreferences(Context ctx) {
		SharedPreferences settings = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return settings.getInt("appVersion", 0);
	}
	
	/**
	 * Package-private and strict: stored 3 with installed 4 gives true, while equal values give
	 * false.
	 */
	static boolean haveIOlderVersion(int versionFromSettings, int currentVersion) {
		return versionFromSettings < currentVersion;
	}
	
	/**
	 * The comparison only produces a log line. Whatever it returns, the stored version is then
	 * replaced by the installed one. On a fresh install the stored value is 0, so the first call
	 * logs "Yes" and later calls do not until versionCode changes.
	 */
	public static void checkAppVersion(Context ctx) {
		int installedVersion = getInstalledAppVersion(ctx);
		Log.i("Settings", "installedVersion: " + installedVersion);
		int versionFromSettings = getVersionFromSharedPreferences(ctx);
		Log.i("Settings", "fromSettingsVersion: " + versionFromSettings);
		
		if(haveIOlderVersion(versionFromSettings, installedVersion)) {
			Log.i("Settings", "Yes");
		}
		// Written unconditionally, so a stored version higher than the installed one is also
		// overwritten.
		setVersionInSharedPreferences(ctx, installedVersion);
		Log.i("Settings", "After checkAppVersion() installedVersion: " + ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getInt("appVersion", 0));
	}
	
	/**
	 * A consume-once check: it returns true only while firstLaunch is missing or 0, and in that
	 * same call it stores 1. A second call therefore returns false, so merely inspecting the value
	 * uses up the first-launch state.
	 */
	public static boolean isOnFirstLaunch(Context ctx) {
		boolean firstLaunch = false;
		SharedPreferences settings = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		int prefV = settings.getInt("firstLaunch", 0);
		Log.i("Settings","Before checking firstLaunch: " + prefV);
		if (prefV == 0) {
			firstLaunch = true;
			SharedPreferences.Editor editor = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
			editor.putInt("firstLaunch", 1);
			editor.commit();
			Log.i("Settings","firstLaunch: " + ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getInt("firstLaunch", 0));
		}
		
		return firstLaunch;
	}
	
	public static void setCurrentPathId(Context ctx, int pathId) {
		SharedPreferences.Editor editor = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
		editor.putInt(KEY_PATH_ID, pathId);
		editor.commit();
	}
	
	public static int getCurrentPathId(Context ctx) {
		SharedPreferences settings = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// -1 signals that no path has been stored yet.
		return settings.getInt(KEY_PATH_ID, -1);		
	}
	
	/**
	 * 
	 * Set up all Default Values in case of first launch of the App.
	 */
	public static void initPreferences(Context ctx) {
		SharedPreferences preferences = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		 // The armenu_exists marker makes the defaults get written once. Later calls leave the
		 // user's choices untouched. By default primates, gastronomic points, toilets and
		 // entertainment are on, and the rest are off.
		 if (!preferences.getBoolean("armenu_exists", false)) {
			 SharedPreferences.Editor editor = preferences.edit();
	    	 editor.putBoolean("armenu_exists", true);
	    	 editor.putBoolean("armenu_primatesMammals", true);
			 editor.putBoolean("armenu_predatoryMammals", false);
			 editor.putBoolean("armenu_ungulatesAndElephantsMammals", false);
			 editor.putBoolean("armenu_birds", false);
			 editor.putBoolean("armenu_otherMammals", false);
			 editor.putBoolean("armenu_invertebrates", false);
			 editor.putBoolean("armenu_gastronomicsPoints", true);
			 editor.putBoolean("armenu_toilets", true);
			 editor.putBoolean("armenu_queue", false);
			 editor.putBoolean("armenu_entertainment", true);
			 editor.putBoolean("armenu_others", false);
			 editor.putBoolean("armenu_distanceScale", false);
	    	 editor.commit();
		 }
	}
	
	/**
	 * Update the data from dialog in SharedPreferences
	 * @param ctx The current Context of this application's environment
	 */
	public static void updatePreferences(Context ctx, SparseBooleanArray checkedItems, boolean isShowDialogWithCategories) {
		// All puts go through one editor and a single commit, so the dialog's choices are saved
		// together.
		Editor editor = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
		// True means the 11-item category dialog: positions 0 to 10 map to the keys in the fixed
		// order below, which must match getPreferencesValueOfShownCategories. False means the
		// one-item dialog, whose position 0 is the distance scale. SparseBooleanArray.get returns
		// false for any position it lacks, so an absent position clears its flag.
		if (isShowDialogWithCategories) {
			editor.putBoolean("armenu_primatesMammals", checkedItems.get(0));
			editor.putBoolean("armenu_predatoryMammals", checkedItems.get(1));
			editor.putBoolean("armenu_ungulatesAndElephantsMammals", checkedItems.get(2));
			editor.putBoolean("armenu_birds", checkedItems.get(3));
			editor.putBoolean("armenu_otherMammals", checkedItems.get(4));
			editor.putBoolean("armenu_invertebrates", checkedItems.get(5));
			editor.putBoolean("armenu_gastronomicsPoints", checkedItems.get(6));
			editor.putBoolean("armenu_toilets", checkedItems.get(7));
			editor.putBoolean("armenu_queue", checkedItems.get(8));
			editor.putBoolean("armenu_entertainment", checkedItems.get(9));
			editor.putBoolean("armenu_others", checkedItems.get(10));
		}
		else {
			editor.putBoolean("armenu_distanceScale", checkedItems.get(0));
		}
		editor.commit();
	}
	
	/**
	 * Inverse of updatePreferences. It returns, in ascending order, the dialog positions whose
	 * flags are true. With the initPreferences defaults the category branch yields [0, 6, 7, 9].
	 * The other branch yields [0] if the distance scale is on and an empty list otherwise.
	 */
	public static List<Integer> getPreferencesValueOfShownCategories(Context ctx, boolean isShowDialogWithCategories) {
		List<Integer> listOfSharedPrefCat = new ArrayList<Integer>();
		SharedPreferences preferences = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);		
		if (isShowDialogWithCategories) {
			if (preferences.getBoolean("armenu_primatesMammals", false)) {
				listOfSharedPrefCat.add(0);
			}
			if (preferences.getBoolean("armenu_predatoryMammals", false)) {
				listOfSharedPrefCat.add(1);
			}
			if (preferences.getBoolean("armenu_ungulatesAndElephantsMammals", false)) {
				listOfSharedPrefCat.add(2);
			}
			if (preferences.getBoolean("armenu_birds", false)) {
				listOfSharedPrefCat.add(3);
			}
			if (preferences.getBoolean("armenu_otherMammals", false)) {
				listOfSharedPrefCat.add(4);
			}
			if (preferences.getBoolean("armenu_invertebrates", false)) {
				listOfSharedPrefCat.add(5);
			}
			if (preferences.getBoolean("armenu_gastronomicsPoints", false)) {
				listOfSharedPrefCat.add(6);
			}
			if (preferences.getBoolean("armenu_toilets", false)) {
				listOfSharedPrefCat.add(7);
			}
			if (preferences.getBoolean("armenu_queue", false)) {
				listOfSharedPrefCat.add(8);
			}
			if (preferences.getBoolean("armenu_entertainment", false)) {
				listOfSharedPrefCat.add(9);
			}
			if (preferences.getBoolean("armenu_others",false)) {
				listOfSharedPrefCat.add(10);
			}
		}
		else {
			if (preferences.getBoolean("armenu_distanceScale", false))
				listOfSharedPrefCat.add(0);
		}
						
		return listOfSharedPrefCat;		
	}
	
	/**
	 * @param ctx The current Context of this application's environment
	 * @return List<Integer> list of ids of the categories enabled in SharedPreferences
	 */
	public static List<Integer> getPredefinedUserCategoriesFromSharedPreferences(Context ctx) {
		// Same keys and order as the category dialog, but the ids are position plus one. With the
		// initPreferences defaults the result is [1, 7, 8, 10].
		List<Integer> listOfPreferences = new ArrayList<Integer>();
		SharedPreferences preferences = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);		
		if (preferences.getBoolean("armenu_primatesMammals", false)) {
			listOfPreferences.add(1);
		}
		if (preferences.getBoolean("armenu_predatoryMammals", false)) {
			listOfPreferences.add(2);
		}
		if (preferences.getBoolean("armenu_ungulatesAndElephantsMammals", false)) {
			listOfPreferences.add(3);
		}
		// Unlike the other keys, birds falls back to true when missing. Before initPreferences has
		// run, the result is therefore [4].
		if (preferences.getBoolean("armenu_birds", true)) {
			listOfPreferences.add(4);
		}
		if (preferences.getBoolean("armenu_otherMammals", false)) {
			listOfPreferences.add(5);
		}
		if (preferences.getBoolean("armenu_invertebrates", false)) {
			listOfPreferences.add(6);
		}
		if (preferences.getBoolean("armenu_gastronomicsPoints", false)) {
			listOfPreferences.add(7);
		}
		if (preferences.getBoolean("armenu_toilets", false)) {
			listOfPreferences.add(8);
		}
		if (preferences.getBoolean("armenu_queue", false)) {
			listOfPreferences.add(9);
		}
		if (preferences.getBoolean("armenu_entertainment", false)) {
			listOfPreferences.add(10);
		}
		if (preferences.getBoolean("armenu_others",false)) {
			listOfPreferences.add(11);
		}
		
		return listOfPreferences;		
	}
	
	/**
	 * @param ctx The current Context of this application's environment
	 * @return return TRUE if Distance Scale isn't disabled; FALSE if it's disabled
	 */
	public static boolean checkIfScaleIsEnabled(Context ctx) {
		SharedPreferences preferences = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// The same flag written at position 0 of the non-category dialog. It reads false until
		// set.
		return preferences.getBoolean("armenu_distanceScale", false);
	}
	
	/**
	 * @param ctx the current Context
	 * @return True if autosync is on, false otherwise.
	 */
	public static boolean isAutoSyncOn(Context ctx) {
		// Read from the screen-backed file. It reads true until the user changes it.
		SharedPreferences preferences = ctx.getSharedPreferences(Settings.APP_PREFS_NAME, Context.MODE_PRIVATE);
		return preferences.getBoolean("auto_sync_preference", true);
	}
	
	public static boolean isNewsAutoSyncOn(Context ctx) {
		SharedPreferences preferences = ctx.getSharedPreferences(Settings.APP_PREFS_NAME, Context.MODE_PRIVATE);
		// Falls back to false when unset, while general auto-sync falls back to true.
		return preferences.getBoolean("auto_news_sync_preference", false);
	}
	
	public static boolean isNotificationsOn(Context ctx) {
		SharedPreferences preferences = ctx.getSharedPreferences(Settings.APP_PREFS_NAME, Context.MODE_PRIVATE);
		// Falls back to true when unset. The sound, vibration and light getters below are separate
		// keys and are not tied to this one.
		return preferences.getBoolean("notification_on_preference", true);
	}
	
	public static boolean isSoundOn(Context ctx)
	{
		SharedPreferences preferences = ctx.getSharedPreferences(Settings.APP_PREFS_NAME, Context.MODE_PRIVATE);
		// Sound alone falls back to false; vibration and light fall back to true.
		return preferences.getBoolean("notification_sound_preference", false);
	}
	
	public static boolean isVibrationOn(Context ctx) {
		SharedPreferences preferences = ctx.getSharedPreferences(Settings.APP_PREFS_NAME, Context.MODE_PRIVATE);
		return preferences.getBoolean("notification_vibration_preference", true);
	}
	
	public static boolean isDiodOn(Context ctx) {
		SharedPreferences preferences = ctx.getSharedPreferences(Settings.APP_PREFS_NAME, Context.MODE_PRIVATE);
		return preferences.getBoolean("notification_diod_preference", true);
	}
	
	public static boolean isPoisNotificationOn(Context ctx) {
		SharedPreferences preferences = ctx.getSharedPreferences(Settings.APP_PREFS_NAME, Context.MODE_PRIVATE);
		// The POI and event switches are separate keys, and each reads true until set.
		return preferences.getBoolean("notification_pois_preference", true);
	}
	
	public static boolean isEventsNotificationOn(Context ctx) {
		SharedPreferences preferences = ctx.getSharedPreferences(Settings.APP_PREFS_NAME, Context.MODE_PRIVATE);
		return preferences.getBoolean("notification_events_preference", true);
	}
	
	public static int getMaxNotificationRadius(Context ctx) {
		SharedPreferences preferences = ctx.getSharedPreferences(Settings.APP_PREFS_NAME, Context.MODE_PRIVATE);
		// 50 is returned when the key is absent. The value is read with getInt, so it must be
		// stored as an int.
		return preferences.getInt("notification_length_preference", 50);
	}
	
	public static String getUsername(Context ctx) {
		SharedPreferences preferences = ctx.getSharedPreferences(Settings.APP_PREFS_NAME, Context.MODE_PRIVATE);
		// Returns an empty string, never null, when no name has been saved.
		return preferences.getString("username_preference", "");
	}
	
	public static void setUsername(Context ctx, String username) {
		SharedPreferences preferences = ctx.getSharedPreferences(Settings.APP_PREFS_NAME, Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putString("username_preference", username);
		editor.commit();
	}
	
	/** Return If AR Dialog Fragment is set to "show" (equals 1)
	 * or to "hide" (equals 0) or is not set at the first moment
	 * (equals -1)
	 * @param ctx The current Context of this application's environment
	 * @return int which could takes three values: 1, 0, -1
	 * <PRE>
	 * 1:  is set to "show"
	 * 0:  is set to "hide"
	 * -1: is not set at the first moment
	 * </PRE>
	 */
	public static int getIfShowContinueDialogInAR(Context ctx) {
		SharedPreferences preferences = ctx.getSharedPreferences(Settings.APP_PREFS_NAME, Context.MODE_PRIVATE);
		// The value is stored as a string and parsed here: "1" gives 1, and a missing key gives
		// -1. A stored string that is not numeric makes parseInt throw NumberFormatException.
		return Integer.parseInt(preferences.getString("ar_pois_preference", "-1"));
	}
	
	/** Save if AR Dialog Fragment is set to "show" (equals 1) or
	 * to "hide" (equals 0).
	 * @param ctx The current Context of this application's environment
	 * @param ar_showCountinueDialog int which could takes two values: 1 or 0
	 *  <PRE>
	 * 1: show Fragment before transition to AR
	 * 0: hide Fragment before transition to AR
	 * </PRE>
	 */
	public static void setIsShowFirstDialogInAR(Context ctx, int ar_showCountinueDialog) {
		SharedPreferences preferences = ctx.getSharedPreferences(Settings.APP_PREFS_NAME, Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		// Stored as a string, not an int, because the getter reads it with getString. Storing an
		// int under this key would make that getString call throw ClassCastException.
		editor.putString("ar_pois_preference", String.valueOf(ar_showCountinueDialog));
		editor.commit();
	}
	
	/**
	 * @param ctx the current Context
	 * @return long with System.currentTimeMillis() instance of timestamp when ProximityService was started. 
	 */
	public static long getProximityServiceStartTime(Context ctx) {
		SharedPreferences preferences = ctx.getSharedPreferences(Settings.APP_PREFS_NAME, Context.MODE_PRIVATE);
		// 0 means no start time has been recorded.
		return preferences.getLong("proximity_service_start_time", 0);
	}
	
	public static void setProximityServiceStartTime(Context ctx, long value) {
		SharedPreferences preferences = ctx.getSharedPreferences(Settings.APP_PREFS_NAME, Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putLong("proximity_service_start_time", value);
		editor.commit();
	}
	
	/**
	 * @param ctx the current Context
	 * @return True if ProximityService should use mock location, false otherwise.
	 */
	public static boolean isUseMockLocation(Context ctx) {
		SharedPreferences preferences = ctx.getSharedPreferences(Settings.APP_PREFS_NAME, Context.MODE_PRIVATE);
		// Mock location stays off unless the key is set to true.
		return preferences.getBoolean("debug_mode_mock_location", false);
	}
	
	
	/**
	 * @param ctx the current Context
	 * @return ProximityService timeout.
	 */
	public static int getNotificationServiceTimeout(Context ctx) {
		SharedPreferences preferences = ctx.getSharedPreferences(Settings.APP_PREFS_NAME, Context.MODE_PRIVATE);
		// 1 is returned when unset. Like the radius, it is read with getInt, so it must be stored
		// as an int.
		return preferences.getInt("debug_mode_proximity_service_timeout_preference", 1);
	}
}
