/*
 * Tests the data update path against a StandInServer started on TestSupport.PORT before each test,
 * with latest delta 1, and stopped after it. Most tests begin with TestSupport.firstStart, raise
 * the server to delta 2 and start the splash again on a chosen network. That covers three
 * outcomes: the delta is applied at once on Wi-Fi, it fails and version 1 is kept, or it is left
 * to a notification on mobile. Other tests cover an answer with a bad signature and the image
 * download started by a connectivity broadcast. Results are checked through
 * Settings.getDeltaVersion and SQL on the app's database.
 */
package pl.bramevex.smartzoo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ProgressBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import pl.bramevex.smartzoo.activity.MainMenu;
import pl.bramevex.smartzoo.activity.SplashScreen;
import pl.bramevex.smartzoo.activity.UpdateDialogActivity;
import pl.bramevex.smartzoo.service.ImageDownloaderService;
import pl.bramevex.smartzoo.settings.Settings;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

	/**
	 * A new server for each test, so a latest delta raised in one test does not carry over.
	 */
	private StandInServer server;
	private Context ctx;

	@Before
	public void startServer() {
		server = StandInServer.start(TestSupport.PORT, 1);
		ctx = RuntimeEnvironment.getApplication();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void firstStartOnlineDownloadsAppliesDeltaOneAndSavesImages() throws Exception {
		TestSupport.firstStart();

		assertEquals(1, Settings.getDeltaVersion(ctx));
		// Object 101 exists only once delta 1 has been applied.
		assertEquals("Lew afrykański", TestSupport.scalar("select name from object where id = 101"));
		// No image row still holds a link, which means every image was fetched.
		assertEquals("0", TestSupport.scalar("select count(*) from image where image_link is not null"));
		int images = Integer.parseInt(TestSupport.scalar("select count(*) from image"));
		// One file per image row, in both the images and the thumbnails directories.
		assertEquals(images, ctx.getDir("images", Context.MODE_PRIVATE).list().length);
		assertEquals(images, ctx.getDir("thumbnails", Context.MODE_PRIVATE).list().length);
		// Image 1 is saved as 1.png and is not empty.
		assertTrue(new File(ctx.getDir("images", Context.MODE_PRIVATE), "1.png").length() > 0);
	}

	@Test
	public void laterStartOnWifiAppliesTheWaitingDeltaAtOnce() throws Exception {
		TestSupport.firstStart();
		// From here the server offers delta 2 while the app still holds 1.
		server.setLatestDelta(2);
		TestSupport.setNetwork(ConnectivityManager.TYPE_WIFI);

		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		// On Wi-Fi the splash applies delta 2 before it opens MainMenu. So when the start is seen,
		// the version is already 2, object 113 exists and the progress bar stands at 100.
		assertEquals(MainMenu.class.getName(), TestSupport.nextStarted(splash).getComponent().getClassName());
		assertEquals(2, Settings.getDeltaVersion(ctx));
		assertEquals("Panda czerwona", TestSupport.scalar("select name from object where id = 113"));
		assertEquals(100, ((ProgressBar) splash.findViewById(R.id.splash_screen_progress_bar)).getProgress());
	}

	@Test
	public void laterStartWhoseDeltaFailsToApplyOpensMainMenuAndKeepsTheVersion() throws Exception {
		TestSupport.firstStart();
		server.setLatestDelta(2);
		TestSupport.setNetwork(ConnectivityManager.TYPE_WIFI);
		// Dropping zoo_info makes applying delta 2 fail. The splash must still open MainMenu and
		// show the error toast. Version 1 is kept and object 113 is absent, so none of the failed
		// delta's objects remain.
		TestSupport.exec("drop table zoo_info");

		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		assertEquals(MainMenu.class.getName(), TestSupport.nextStarted(splash).getComponent().getClassName());
		assertEquals(ctx.getString(R.string.wyst_pi_b_ad_podczas_aktualizacji_danych), ShadowToast.getTextOfLatestToast());
		assertEquals(1, Settings.getDeltaVersion(ctx));
		assertEquals("0", TestSupport.scalar("select count(*) from object where id = 113"));
	}

	@Test
	public void laterStartOnMobilePostsNotificationWhoseDialogAppliesTheDelta() throws Exception {
		TestSupport.firstStart();
		server.setLatestDelta(2);
		// On mobile data the splash opens MainMenu without applying delta 2 and posts notification
		// 1 instead.
		TestSupport.setNetwork(ConnectivityManager.TYPE_MOBILE);

		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		TestSupport.nextStarted(splash);
		assertEquals(1, Settings.getDeltaVersion(ctx));
		NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getNotification(1);
		assertEquals(ctx.getString(R.string.aktualizacja_danych), shadowOf(n).getContentTitle().toString());

		// The notification's content intent opens UpdateDialogActivity. Its OK button applies
		// delta 2, and the dialog finishes only after the work posted to the main looper has run.
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(UpdateDialogActivity.class.getName(), open.getComponent().getClassName());
		final Activity dialog = Robolectric.buildActivity(UpdateDialogActivity.class, open).setup().get();
		dialog.findViewById(R.id.update_dialog_b_ok).performClick();
		TestSupport.waitFor("the update dialog to finish", dialog::isFinishing);
		assertEquals(2, Settings.getDeltaVersion(ctx));
		assertEquals(ctx.getString(R.string.dane_zosta_y_zaktualizowane), ShadowToast.getTextOfLatestToast());
		assertEquals("Panda czerwona", TestSupport.scalar("select name from object where id = 113"));
	}

	@Test
	public void answerWithBadSignatureCountsAsNoConnectionAndFirstRunCloses() throws Exception {
		// The server signs its answers wrongly. The app treats that as no connection, so this
		// first run (version 0) closes with a toast and downloads nothing.
		server.setBadSignature(true);
		final SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		TestSupport.waitFor("the splash to finish", splash::isFinishing);
		assertEquals(ctx.getString(R.string.po_cz_si_z_internetem), ShadowToast.getTextOfLatestToast());
		assertEquals(0, Settings.getDeltaVersion(ctx));
	}

	@Test
	public void wifiBroadcastStartsImageDownloaderWhichFetchesImagesStillLinked() throws Exception {
		TestSupport.firstStart();
		File lion = new File(ctx.getDir("images", Context.MODE_PRIVATE), "1.png");
		// Deleting image 1's file and putting a link back on its row makes that image look not yet
		// downloaded.
		lion.delete();
		TestSupport.exec("update image set image_link = '/images/layer_naczelne.png' where id = 1");
		TestSupport.setNetwork(ConnectivityManager.TYPE_WIFI);

		// With Wi-Fi set, idling delivers the broadcast to the app's receiver, which starts
		// ImageDownloaderService. Robolectric only records that start, so the test builds the
		// service and runs startCommand itself with startId 1.
		ctx.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(ImageDownloaderService.class.getName(), start.getComponent().getClassName());
		Robolectric.buildService(ImageDownloaderService.class, start).create().startCommand(0, 1);
		// Done once a broadcast with BROADCAST_ACTION carries FINISHED_DOWNLOADING set to true.
		TestSupport.waitFor("the Done broadcast", () -> {
			for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
				if (ImageDownloaderService.BROADCAST_ACTION.equals(i.getAction()) && i.getBooleanExtra(ImageDownloaderService.FINISHED_DOWNLOADING, false))
					return true;
			return false;
		});
		// The lion's file is back and no row keeps a link.
		assertTrue(lion.length() > 0);
		assertEquals("0", TestSupport.scalar("select count(*) from image where image_link is not null"));
	}
}
