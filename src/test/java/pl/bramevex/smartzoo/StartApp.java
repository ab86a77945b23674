/*
 * Runs an app start by hand and prints what happens, checking nothing. A loop polls the splash
 * every 100 ms for up to 60 s. It prints each new progress text, describes each new AlertDialog
 * and taps that dialog's neutral button when it is visible, otherwise its negative one. Afterwards
 * it prints the last toast, every activity the splash started and whether the splash closed, then
 * stops the server.
 */
package pl.bramevex.smartzoo;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import pl.bramevex.smartzoo.activity.SplashScreen;
import standin.StandInServer;

/**
 * The host's part of a start, not a test: starts the stand-in server from stubs/ (unless
 * -Doffline=true), opens SplashScreen as the launcher does, taps the first button of each dialog and
 * prints what the screens show until the splash closes.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		// Boolean.getBoolean reads the system property "offline". Integer.getInteger reads "delta"
		// as the server's latest delta and falls back to 1 when it is unset.
		boolean offline = Boolean.getBoolean("offline");
		StandInServer server = offline ? null : StandInServer.start(TestSupport.PORT, Integer.getInteger("delta", 1));
		TestSupport.setNetwork(offline ? -1 : android.net.ConnectivityManager.TYPE_WIFI);
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		TextView progress = (TextView) splash.findViewById(R.id.splash_screen_progress_info);
		// Starting empty means a progress text is printed only when it changes, so an empty text
		// is never printed.
		String shown = "";
		Dialog dialog = null;
		// The 60 s limit ends the loop even if the splash never finishes.
		long end = System.currentTimeMillis() + 60000;
		while (!splash.isFinishing() && System.currentTimeMillis() < end) {
			// A condition that is always true makes waitFor idle the main looper once and return,
			// so work posted by the app's threads runs each round.
			TestSupport.waitFor("a moment", () -> true);
			Thread.sleep(100);
			if (!progress.getText().toString().equals(shown))
				System.out.println("[splash] " + (shown = progress.getText().toString()).replace('\n', ' '));
			// The identity check against the last handled dialog taps each dialog once; dialogs
			// that are not AlertDialogs are skipped.
			if (ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog() instanceof AlertDialog) {
				AlertDialog d = (AlertDialog) (dialog = ShadowDialog.getLatestDialog());
				System.out.println("[dialog] " + shadowOf(d).getTitle() + ": " + String.valueOf(shadowOf(d).getMessage()).replace('\n', ' '));
				// Neutral takes the first download dialog's "Pobierz", as in
				// TestSupport.firstStart.
				int button = d.getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility() == View.VISIBLE ? AlertDialog.BUTTON_NEUTRAL : AlertDialog.BUTTON_NEGATIVE;
				System.out.println("[tap] " + d.getButton(button).getText());
				d.getButton(button).performClick();
			}
		}
		if (ShadowToast.getLatestToast() != null)
			System.out.println("[toast] " + ShadowToast.getTextOfLatestToast());
		// getNextStartedActivity removes each intent it returns, so the loop drains the queue and
		// stops at null. An intent with no component is shown by its action.
		for (Intent next; (next = shadowOf(splash).getNextStartedActivity()) != null;)
			System.out.println("[opened] " + (next.getComponent() != null ? next.getComponent().getShortClassName() : next.getAction()));
		System.out.println(splash.isFinishing() ? "[splash closed]" : "[splash still open]");
		// server is null when the run is offline.
		if (server != null)
			server.stop();
	}
}
