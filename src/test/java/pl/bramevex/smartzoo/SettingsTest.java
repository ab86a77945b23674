/*
 * Checks that an offline start of the splash screen writes default preferences, and that the
 * settings screen reached from the main menu shows them and stores changes. It runs the real chain
 * of activities: SplashScreen, the MainMenu it starts, and then the Preference screen that the
 * menu's settings button opens. Settings getters then read the changed values back.
 */
package pl.bramevex.smartzoo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pl.bramevex.smartzoo.activity.MainMenu;
import pl.bramevex.smartzoo.activity.SplashScreen;
import pl.bramevex.smartzoo.settings.Preference;
import pl.bramevex.smartzoo.settings.Settings;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Test
	public void splashWritesDefaultsAndTheSettingsScreenFromMainMenuStoresChanges() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		// With a delta version of 1 already stored, the offline splash goes on to MainMenu.
		// SplashScreenTest shows that a run with no version stored closes instead.
		Settings.setDeltaVersion(ctx, 1);
		// -1 clears the active network, so the splash sees no connection.
		TestSupport.setNetwork(-1);
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		assertEquals(50, ctx.getSharedPreferences(Settings.APP_PREFS_NAME, Context.MODE_PRIVATE).getInt("notification_length_preference", 0));
		assertEquals(1, ctx.getSharedPreferences(Settings.APP_PREFS_NAME, Context.MODE_PRIVATE).getInt("debug_mode_proximity_service_timeout_preference", 0));
		// This preference is stored as a String, so "-1" is compared as text, while the two values
		// above are read as ints.
		assertEquals("-1", ctx.getSharedPreferences(Settings.APP_PREFS_NAME, Context.MODE_PRIVATE).getString("ar_pois_preference", null));

		MainMenu menu = Robolectric.buildActivity(MainMenu.class, TestSupport.nextStarted(splash)).setup().get();
		menu.findViewById(R.id.main_menu_settings).performClick();
		Intent open = shadowOf(menu).getNextStartedActivity();
		Preference screen = Robolectric.buildActivity(Preference.class, open).setup().get();

		ListPreference radius = (ListPreference) screen.findPreference("notification_length_preference");
		// The list preference shows the stored int 50 as the string "50". Setting "100" through
		// the widget is what getMaxNotificationRadius later reads back as the int 100.
		assertEquals("50", radius.getValue());
		radius.setValue("100");
		CheckBoxPreference sound = (CheckBoxPreference) screen.findPreference("notification_sound_preference");
		assertFalse(sound.isChecked());
		sound.setChecked(true);

		// Both getters read what the widgets just wrote, with no activity restarted.
		assertEquals(100, Settings.getMaxNotificationRadius(ctx));
		assertTrue(Settings.isSoundOn(ctx));
	}
}
