/*
 * Converts between the list's string values and an int in SharedPreferences: a chosen value "15"
 * is saved as the int 15 and read back as "15".
 */
package pl.bramevex.smartzoo.settings;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

/**
 * ListPreference that stores its value as an int, for the keys Settings reads with getInt.
 */
public class IntListPreference extends ListPreference {

	public IntListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected boolean persistString(String value) {
		return persistInt(Integer.parseInt(value));
	}

	@Override
	protected String getPersistedString(String defaultReturnValue) {
		// The key check is needed because getPersistedInt(0) would report 0 for a missing key
		// instead of the default value.
		if (!getSharedPreferences().contains(getKey()))
			return defaultReturnValue;
		return String.valueOf(getPersistedInt(0));
	}
}
