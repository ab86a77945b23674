/*
 * Checks the first start with no network. The splash shows the dialog fragment tagged
 * "internet_alert" with the first-run title and message, and its negative button closes the splash
 * without starting any other screen.
 */
package pl.bramevex.smartzoo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import pl.bramevex.smartzoo.activity.SplashScreen;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

	@Test
	public void firstRunOfflineShowsNoInternetAlertAndDismissalClosesTheApp() throws Exception {
		// No active network, and no delta version stored yet.
		TestSupport.setNetwork(-1);
		final SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();

		AlertDialog dialog = TestSupport.dialog(splash, "internet_alert");
		assertEquals(splash.getString(R.string.brak_po_czenia_z_internetem), Shadows.shadowOf(dialog).getTitle().toString());
		assertEquals(splash.getString(R.string.brak_polaczenia_pierwsze_uruchomienie),
				((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// The finish can follow the click only after posted work runs, so waitFor idles the main
		// looper until isFinishing is true.
		TestSupport.waitFor("the splash to finish", splash::isFinishing);
		// null means the splash started no activity at all.
		assertNull(Shadows.shadowOf(splash).getNextStartedActivity());
	}
}
