package pl.bramevex.smartzoo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.app.DialogFragment;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import pl.bramevex.smartzoo.activity.SplashScreen;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

	@Test
	public void firstRunOfflineShowsNoInternetAlertAndDismissalClosesTheApp() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);

		ActivityController<SplashScreen> controller = Robolectric.buildActivity(SplashScreen.class).setup();
		final SplashScreen splash = controller.get();
		TestSupport.waitFor("the no internet alert", () -> splash.getSupportFragmentManager().findFragmentByTag("internet_alert") != null);

		DialogFragment alert = (DialogFragment) splash.getSupportFragmentManager().findFragmentByTag("internet_alert");
		AlertDialog dialog = (AlertDialog) alert.getDialog();
		assertEquals(splash.getString(R.string.brak_po_czenia_z_internetem), shadowOf(dialog).getTitle().toString());
		assertEquals(splash.getString(R.string.brak_polaczenia_pierwsze_uruchomienie),
				((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		TestSupport.waitFor("the splash to finish", splash::isFinishing);
		assertTrue(shadowOf(splash).getNextStartedActivity() == null);
	}
}
