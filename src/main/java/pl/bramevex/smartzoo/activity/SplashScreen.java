/*
 * Launch screen that dims the window, animates the logo and fills a progress bar while a worker
 * thread prepares the data. The thread copies routing assets, creates the DataBaseHelper,
 * UpdateDownloader and UpdateManager, and runs initializeData. That method creates any missing
 * databases and, when online, asks the UpdateManager for the update size. Results come back as
 * messages to activityUIHandler, which drives dialogs, download and database import. It ends by
 * opening MainMenu or by finishing. The firstDeltaNotDownloaded flag decides which: while no delta
 * has been stored, a failure finishes the activity instead of moving on.
 */
package pl.bramevex.smartzoo.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.Date;

import pl.bramevex.smartzoo.R;
import pl.bramevex.smartzoo.activity.dialog.CommonDialogFragment;
import pl.bramevex.smartzoo.activity.dialog.InternetAlertDialogFragment;
import pl.bramevex.smartzoo.common.HttpConnector;
import pl.bramevex.smartzoo.common.MemoryAccess;
import pl.bramevex.smartzoo.database.DataBaseHelper;
import pl.bramevex.smartzoo.database.MapDataBaseHelper;
import pl.bramevex.smartzoo.settings.Settings;
import pl.bramevex.smartzoo.update.BackgroundUpdate;
import pl.bramevex.smartzoo.update.UpdateDownloader;
import pl.bramevex.smartzoo.update.UpdateManager;

public class SplashScreen extends SmartzooSherlockFragmentActivity {
	/**
	 * Bundle key that an UPDATE_PROGRESS message carries its text under.
	 */
	public static final String UPDATE_PROGRESS_MSG_KEY = "progress_msg";
	/**
	 * Codes 101 to 103 are this activity's own messages. The dialog buttons send them back to
	 * activityUIHandler.
	 */
	public static final int NO_INTERNET_NO_DELTA = 101;
	public static final int UPDATE_PROGRESS = 102;
	private static final int DOWNLOAD_FIRST_DELTA = 103;
	DataBaseHelper dbHelper;
	ProgressBar progressBar;

	long splashMinIntervalMilis = 2000;
	long sMilis;
	long eMilis;

	Date startTime;
	Date endTime;

	ImageView pcss_logo;
	TextView progressInfo;

	Animation logoAnimation, shrinkAnimation, growAnimation;
	UpdateDownloader ud;
	UpdateManager um;

	/**
	 * Recomputed in initializeData from the stored delta version. While true, update failures
	 * finish the activity instead of opening MainMenu.
	 */
	private boolean firstDeltaNotDownloaded = true;

	/**
	 * This handler is created when the activity is constructed, on the UI thread, so
	 * updateProgress can post bar changes to it from any thread.
	 */
	private Handler mHandler = new Handler();

	protected Handler activityUIHandler = new Handler() {

		public void handleMessage(Message msg) {
			// Before each message is handled, the current context, this handler and the
			// UpdateDownloader are passed again to um.updateInstance.
			um.updateInstance(getApplicationContext(), activityUIHandler, ud);
			switch (msg.what) {
			case UpdateManager.UPDATE_SIZE_HANDLER:
				// update size received
				int size = msg.arg1;
				// On first launch the user is asked first. "Download" sends DOWNLOAD_FIRST_DELTA
				// and "not now" sends NO_INTERNET_NO_DELTA back to this handler.
				if (firstDeltaNotDownloaded) {
					CommonDialogFragment firstDeltaSizeDialog = CommonDialogFragment.newInstance(getApplicationContext());
					firstDeltaSizeDialog.setTitle(getString(R.string.pobieranie_danych)).setMessage(getString(R.string.pierwsze_uruchomienie_info))
							.setNeutralButtonLabel(getString(R.string.pobierz)).setNegativeButtonLabel(getString(R.string.nie_teraz)).setNeutralButtonHandlerAction(DOWNLOAD_FIRST_DELTA)
							.setNegativeButtonHandlerAction(NO_INTERNET_NO_DELTA).setParentHandler(activityUIHandler).setShowNegativeButton(true);
					firstDeltaSizeDialog.show(getSupportFragmentManager(), "first_delta_alert");
				} else {
					// On later launches, a true result from startDownloading routes to
					// DOWNLOAD_FIRST_DELTA. Otherwise a notification carrying the size is posted
					// and the app continues with its stored data.
					if (BackgroundUpdate.startDownloading(getApplicationContext())) {
						this.sendEmptyMessage(DOWNLOAD_FIRST_DELTA);
					} else {
						BackgroundUpdate.showNotification(
								getString(R.string.aktualizacja_do_pobrania),
								getString(R.string.aktualizacja_danych),
								getString(R.string.aktualizacja_do_pobrania),
								R.drawable.logo_kolor, 
								size, 
								1, 
								getApplicationContext(),
								mNM,
								"runUpdate"
								);
						goToMainActivity();
					}
				}
				break;
			case UPDATE_SQL_STATEMENTS_OK_HANDLER:
				progressInfo.setText(R.string.aktualiazacja_zakonczona);
				Toast.makeText(getApplicationContext(), getString(R.string.dane_zosta_y_zaktualizowane), Toast.LENGTH_SHORT).show();
				goToMainActivity();
				break;
			case UpdateManager.UPDATE_DOWNLOADED:
			case UPDATE_AUTO_RELOAD_UPDATES:
				// The bar moves to 47, just past the 45 set when the download started, and the
				// data is then loaded into the database.
				updateProgress(47);
				progressInfo.setText(R.string.wgrywanie_danych);
				um.updateDatabase(getApplicationContext());
				break;
			// The error, no-connection and server-busy codes follow one rule. Without a first
			// delta the activity finishes; otherwise it moves on to MainMenu.
			case UpdateManager.UPDATE_ERROR_HANDLER:
				Toast.makeText(getApplicationContext(), getString(R.string.wyst_pi_b_ad_podczas_aktualizacji_danych), Toast.LENGTH_SHORT).show();
				if (firstDeltaNotDownloaded)
					finish();
				else
					goToMainActivity();
				break;
			case UpdateManager.UPDATE_NEWEST_HANDLER:
				goToMainActivity();
				break;
			case UpdateManager.UPDATE_NO_INTERNET_CONN:
				Toast.makeText(getApplicationContext(), getString(R.string.po_cz_si_z_internetem), Toast.LENGTH_SHORT).show();
				if (firstDeltaNotDownloaded)
					finish();
				else
					goToMainActivity();
				break;
			case UpdateManager.UPDATE_SERVER_BUSY:
				Toast.makeText(getApplicationContext(), getString(R.string.serwer_zaj_ty), Toast.LENGTH_SHORT).show();
				if (firstDeltaNotDownloaded)
					finish();
				else
					goToMainActivity();
				break;
			// Sent by the dialogs' buttons when the user declines or dismisses a required first
			// download.
			case NO_INTERNET_NO_DELTA:
				finish();
				break;
			case DOWNLOAD_FIRST_DELTA:
				updateProgress(45);
				progressInfo.setText(R.string.pobieranie_danych);
				// The bar is set to 45 before the download request, so the 47 that follows in
				// UPDATE_DOWNLOADED marks the next stage.
				um.downloadUpdateFile();
				break;
			case UPDATE_PROGRESS:
				String msgText = msg.getData().getString(UPDATE_PROGRESS_MSG_KEY);
				progressInfo.setText(msgText);
				break;
			case UpdateManager.UPDATE_DOWNLOAD_ERROR_HANDLER:
				progressInfo.setText(R.string.blad_pobierania_danych);
				// On first launch only the OK button is visible, and it sends
				// NO_INTERNET_NO_DELTA, so closing the dialog ends the activity.
				if (firstDeltaNotDownloaded) {
					CommonDialogFragment errorDialog = CommonDialogFragment.newInstance(getApplicationContext());
					errorDialog.setTitle(getString(R.string.blad_pobierania)).setMessage(getString(R.string.blad_pobierania_msg))
							.setParentHandler(activityUIHandler).setShowNegativeButton(false).setNeutralButtonLabel(getString(R.string.ok_label)).setNegativeButtonHandlerAction(NO_INTERNET_NO_DELTA)
							.setNeutralButtonHandlerAction(NO_INTERNET_NO_DELTA);
					errorDialog.show(getSupportFragmentManager(), "download_error_alert");
				} else
					goToMainActivity();
				break;
			case UpdateManager.REFRESH_PROGRESS_INFO:
				Bundle msgData = msg.getData();
				String progressMsg = msgData.getString("progress_info");
				int progressValue = msgData.getInt("progress_value");
				progressInfo.setText(progressMsg);
				// getInt returns 0 when the key is absent. A zero value therefore changes only the
				// text and leaves the bar where it was.
				if(progressValue != 0)
					updateProgress(progressValue);
				break;
			// Broadcasts dismiss_my_dialog, then follows the rule of codes 3, 8 and 6.
			case UPDATE_SQL_STATEMENTS_ERROR_HANDLER:
				Intent dismissDialog2 = new Intent();
				dismissDialog2.setAction("dismiss_my_dialog");
				sendBroadcast(dismissDialog2);
				Toast.makeText(getApplicationContext(), getString(R.string.wyst_pi_b_ad_podczas_aktualizacji_danych), Toast.LENGTH_SHORT).show();
				if (firstDeltaNotDownloaded)
					finish();
				else
					goToMainActivity();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		// Dims whatever lies behind this window to 70 percent.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.dimAmount = 0.7f;
		getWindow().setAttributes(lp);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		setContentView(R.layout.splash_screen);
		pcss_logo = (ImageView) findViewById(R.id.SplashMainImage);

		progressInfo = (TextView) findViewById(R.id.splash_screen_progress_info);
		progressInfo.setText(R.string.ladowanie_aplikacji);

		logoAnimation = AnimationUtils.loadAnimation(this, R.anim.logo_anim);
		shrinkAnimation = AnimationUtils.loadAnimation(this, R.anim.shrink_to_middle);
		growAnimation = AnimationUtils.loadAnimation(this, R.anim.grow_from_middle);

		// Set Logo Animation
		pcss_logo.startAnimation(logoAnimation);

		progressBar = (ProgressBar) findViewById(R.id.splash_screen_progress_bar);

		startTime = new Date();
		sMilis = startTime.getTime();

		mNM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		// The bar runs through fixed stages: 10 here, then 20, 30, 35 and 40 in initializeData, 45
		// and 47 for download and import, and 100 on leaving.
		updateProgress(10);
		// database initialization
		Thread waitThread = new Thread(new Runnable() {

			@Override
			public void run() {
				// Runs off the UI thread. The two 1.5 s sleeps keep the splash up for at least 3 s
				// on top of the real work. Only InterruptedException is caught, and it just ends
				// the thread's work.
				try {
					MemoryAccess.copyRoutingFromAssets(getApplicationContext());
					Thread.sleep(1500);
					Context ctx = getApplicationContext();
					dbHelper = new DataBaseHelper(ctx);
					// The downloader is built with the stored delta version, so the request is
					// relative to the data already present.
					ud = new UpdateDownloader("szooapp", Settings.getDeltaVersion(ctx));
					um = UpdateManager.getInstance(ctx, activityUIHandler, ud);
					initializeData();
					Thread.sleep(1500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		});

		// With readAgain false, the defaults from R.xml.preferences are written only if they have
		// not been applied before.
		PreferenceManager.setDefaultValues(this, "pl.bramevex.smartzoo.custom_preferences", MODE_PRIVATE, R.xml.preferences, false);

		waitThread.start();
	}

	/**
	 * Safe to call from the worker thread, because the change is posted to mHandler and applied on
	 * the UI thread.
	 */
	public void updateProgress(final int prog) {
		mHandler.post(new Runnable() {
			public void run() {
				progressBar.setProgress(prog);
			}
		});
	}

	private void initializeData() {
		Context ctx = getApplicationContext();
		um.updateInstance(ctx, activityUIHandler, ud);
		Settings.isOnFirstLaunch(getApplicationContext());
		updateProgress(20);
		Settings.checkAppVersion(getApplicationContext());
		updateProgress(30);
		// A stored delta version of 0 gives true, which means first launch. A version of 1 or more
		// gives false.
		firstDeltaNotDownloaded = (!(Settings.getDeltaVersion(getApplicationContext()) >= 1));
		if (firstDeltaNotDownloaded) { 
			// The main database is created only on first launch and only when checkDataBase
			// reports it missing. The map database below is created whenever it is missing.
			if (!DataBaseHelper.checkDataBase(ctx)) {
				try {
					DataBaseHelper.createNewDB(ctx, "szooapp");
				} catch (IOException e) {
					e.printStackTrace();
				}
			} 
		}
		updateProgress(35);
		if (!MapDataBaseHelper.checkDataBase(ctx)) {
			try {
				MapDataBaseHelper.createNewDB(ctx, MapDataBaseHelper.DB_NAME);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		updateProgress(40);
		// Online, the update size is requested, and the answer arrives at activityUIHandler.
		if (HttpConnector.isOnline(getApplicationContext())) {
			um.goGetUpdateSize(getApplicationContext());
		} else {
			// Offline on first launch, the internet alert reports back through activityUIHandler.
			// Offline with data already present, the app goes straight to MainMenu.
			if (firstDeltaNotDownloaded) {
				// alert user that the connection is necessary
				InternetAlertDialogFragment internetAlertDialog = InternetAlertDialogFragment.newInstance();
				internetAlertDialog.setTitle(getString(R.string.brak_po_czenia_z_internetem)).setMessage(getString(R.string.brak_polaczenia_pierwsze_uruchomienie));
				internetAlertDialog.setParentHandler(activityUIHandler);
				internetAlertDialog.show(getSupportFragmentManager(), "internet_alert");
			} else {
				goToMainActivity();
			}

		}
	}

	private void goToMainActivity() {
		updateProgress(100);
		Intent intentMainMenu = new Intent(getApplicationContext(), MainMenu.class);
		startActivity(intentMainMenu);
		// Finishing removes the splash screen, so Back from MainMenu does not return to it.
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (requestCode == UPDATE_QUESTION_RESULT) {
			if (resultCode == RESULT_OK) {
				um.downloadUpdateFile();
			} else {
				finish();
			}
		}
	}
}
