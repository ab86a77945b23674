/*
 * Shows the settings screen. It first points its PreferenceManager at the private file named by
 * Settings.APP_PREFS_NAME, then builds its entries from the XML resource, so values edited here
 * land in the same file that the Settings getters read. The action bar's home button closes the
 * screen.
 */
package pl.bramevex.smartzoo.settings;

import android.os.Bundle;
import android.preference.PreferenceManager;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.MenuItem;

import pl.bramevex.smartzoo.R;

/**
 * Activity for managing user settings stored in Android SharedPreferences.
 */
public class Preference extends SherlockPreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The file name and mode must be set before addPreferencesFromResource, because inflating
		// writes each entry's default into the manager's current file; otherwise the values would
		// go to the default shared preferences.
		PreferenceManager prefMgr = getPreferenceManager();
		prefMgr.setSharedPreferencesName(Settings.APP_PREFS_NAME);
		prefMgr.setSharedPreferencesMode(MODE_PRIVATE);
		//Read preferences from XML, found in res/xml
		addPreferencesFromResource(R.xml.preferences);
		
		getSupportActionBar().setTitle("Ustawienia");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}
	
	  @Override
	  public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	      // The home-as-up arrow enabled in onCreate arrives with this id; finishing returns to
	      // the caller instead of starting a new activity.
	      case android.R.id.home: {
	    	  this.finish();
	    	  return true;
	      }
	      default:
	        return super.onOptionsItemSelected(item);
	    }
	  }
}
