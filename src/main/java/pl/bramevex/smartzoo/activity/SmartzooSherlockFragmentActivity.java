/*
 * Base activity for the app's screens. It keeps the action bar in a public field and defines
 * message and request codes that subclasses such as SplashScreen switch on. It can launch a QR
 * scanner. When a scan returns, it takes the text after the first '=', looks that value up in the
 * database, and either opens AnimalDetails for the matching object or shows a short toast.
 */
package pl.bramevex.smartzoo.activity;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;

import pl.bramevex.smartzoo.common.Log;
import pl.bramevex.smartzoo.database.DataBaseHelper;
import pl.bramevex.smartzoo.model.object.DetailsObjectProvider;
import pl.bramevex.smartzoo.update.UpdateDownloader;

public class SmartzooSherlockFragmentActivity extends SherlockFragmentActivity {

	protected static final int DIALOG_SCANNER_RESULT = 111;
	// Request code used when starting the QR scanner intent
	public static final int SCANNER_RESULT = 112;
	/**
	 * Request code that SplashScreen's onActivityResult checks: RESULT_OK starts the update
	 * download, and any other result finishes the activity.
	 */
	public static final int UPDATE_QUESTION_RESULT = 114;
	/**
	 * SplashScreen's handler switches on codes 9 to 13. Code 11 shares the branch of
	 * UpdateManager.UPDATE_DOWNLOADED, 12 ends the update with success and 13 ends it with an
	 * error.
	 */
	public static final int UPDATE_AUTO_RELOAD_UPDATES = 11;
	public static final int UPDATE_AUTO_SCHEDULE_NEXT_UPDATE_CHECKING = 9;
	public static final int UPDATE_AUTO_SHOW_UPDATE_NOTIFICATION = 10;
	public static final int UPDATE_SQL_STATEMENTS_OK_HANDLER = 12;
	public static final int UPDATE_SQL_STATEMENTS_ERROR_HANDLER = 13;
	protected static final int BARCODE_RESULT = 113;
	public static String UPDATE_NOTIFICATION = "pl.bramevex.smartzoo.UPDATE_NOTIFICATION";
	public static String scannerResultString = "";

	protected boolean visible;

	protected NotificationManager mNM;
	public UpdateDownloader ud;
	protected String updateNotificationTitle;
	protected String updateNotificationMessage;

	protected boolean showScanner = false;
	protected boolean hasRearCamera = true;
	public boolean closeApp = false;
	public ActionBar actionBar;
	protected boolean finished = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Subclasses reach the action bar through this public field, which is filled once
		// super.onCreate has run.
		actionBar = getSupportActionBar();

	}

	protected void onPrepareDialog(int id, Dialog dialog) {

	}

	protected void startScanner() {
		// Launches the scan intent from a new thread rather than the caller's thread.
		new Thread(runScanner).start();
	}

	private Runnable runScanner = new Runnable() {
		public void run() {
			try {
				// The SCAN_MODE extra asks for QR codes. The outcome comes back to
				// onActivityResult under SCANNER_RESULT, and a failed launch is only logged.
				Intent intent = new Intent("pl.bramevex.smartzoo.SCAN");
				intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
				startActivityForResult(intent, SCANNER_RESULT);
			} catch (Exception e) {
				Log.e("pl.bramevex.smartzoo.SCAN", e.getMessage());
			}

		}
	};

	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Only SCANNER_RESULT with RESULT_OK is handled here; every other result goes to super
		// alone.
		if (requestCode == SCANNER_RESULT) {
			if (resultCode == RESULT_OK) {
				String qrContent = intent.getStringExtra("SCAN_RESULT");
				// Any exception, whether from the lookup or from extractQrId when the text is
				// null, shows the same toast as an unknown QR id.
				try {
					DataBaseHelper dbHelper = new DataBaseHelper(getApplicationContext());
					SQLiteDatabase db = dbHelper.getReadableDatabase();
					Integer objectId = DetailsObjectProvider.getObjectByQrId(db, extractQrId(qrContent));
					if (objectId == null) {
						Toast.makeText(this, "Brak informacji", Toast.LENGTH_SHORT).show();
					} else {
						Intent intent2 = new Intent(getApplicationContext(), AnimalDetails.class);
						// AnimalDetails receives the looked-up id under the key "objectId".
						intent2.putExtra("objectId", objectId);
						startActivity(intent2);
					}
				} catch (Exception e) {
					Toast.makeText(this, "Brak informacji", Toast.LENGTH_SHORT).show();
				}
			}
		}

	}

	/**
	 * Returns everything after the first '='. "id=42" gives "42" and "a=b=5" gives "b=5". With no
	 * '=', indexOf returns -1, so the whole string comes back.
	 */
	private String extractQrId(String qrContent) {
		return qrContent.substring(qrContent.indexOf("=") + 1);
	}

}
