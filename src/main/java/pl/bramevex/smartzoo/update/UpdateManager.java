/*
 * Runs update checks and downloads on background threads and reports each outcome to an activity
 * Handler as one of the message codes below. A single shared instance holds the context, handler
 * and UpdateDownloader, which updateInstance can replace. goGetUpdateSize, downloadUpdateFile and
 * updateDatabase each start a new thread. The size check and database step are started under the
 * sync lock, while a download is skipped whenever the locked flag is set.
 */
package pl.bramevex.smartzoo.update;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import pl.bramevex.smartzoo.R;
import pl.bramevex.smartzoo.common.Log;
import pl.bramevex.smartzoo.settings.Settings;

public class UpdateManager {

	public static final int CURRENT_VERSION = 0;

	public static final int SHOW_STAND_DESCRIPTION = 15;
	public static final int TWEETS_MARQUEE_UPDATED = 14;

	public static final int UPDATE_SIZE_HANDLER = 1;
	public static final int UPDATE_NEWEST_HANDLER = 2;
	public static final int UPDATE_ERROR_HANDLER = 3;
	public static final int UPDATE_DOWNLOAD_ERROR_HANDLER = 4;
	public static final int UPDATE_DOWNLOADED = 5;
	public static final int UPDATE_SERVER_BUSY = 6;
	public static final int UPDATE_WRONG_ID = 7;
	public static final int UPDATE_NO_INTERNET_CONN = 8;
	public static final int UPDATE_AUTO_SCHEDULE_NEXT_UPDATE_CHECKING = 9;
	public static final int UPDATE_AUTO_SHOW_UPDATE_NOTIFICATION = 10;
	public static final int UPDATE_AUTO_RELOAD_UPDATES = 11;
	public static final int UPDATE_SQL_STATEMENTS_OK_HANDLER = 12;
	public static final int UPDATE_SQL_STATEMENTS_ERROR_HANDLER = 13;
	public static final int REFRESH_PROGRESS_INFO = 16;
	public static final int UPDATE_QUESTION_RESULT = 114;

	public final static String REFRESH_PROGRESS_VALUE_KEY = "progress_value";
	public final static String REFRESH_PROGRESS_INFO_KEY = "progress_info";

	public final static String DBNAME = "szooapp";

	/**
	 * Volatile so the double-checked creation in getInstance hands other threads a fully built
	 * object.
	 */
	private static volatile UpdateManager instance = null;

	Context ctx;
	Handler activityUIHandler;
	UpdateDownloader ud;

	Object sync = new Object();

	/**
	 * True while getUpdateFile runs; downloadUpdateFile and the runnable itself skip work while it
	 * is set.
	 */
	volatile boolean locked = false;

	public UpdateManager(Context ctx, Handler activityUIHandler,
			UpdateDownloader ud) {
		super();
		this.ctx = ctx;
		this.activityUIHandler = activityUIHandler;
		this.ud = ud;
	}

	/**
	 * Arguments matter only on the first call; later calls return the existing instance unchanged,
	 * so updateInstance is needed to swap its fields.
	 */
	public static UpdateManager getInstance(Context ctx,
			Handler activityUIHandler, UpdateDownloader ud) {
		if (instance == null) {
			synchronized (UpdateManager.class) {
				if (instance == null) {
					instance = new UpdateManager(ctx, activityUIHandler, ud);
				}
			}
		}

		return instance;
	}

	public void updateInstance(Context ctx, Handler activityUIHandler,
			UpdateDownloader ud) {
		this.ctx = ctx;
		this.activityUIHandler = activityUIHandler;
		this.ud = ud;
	}

	protected Runnable getUpdateSize = new Runnable() {

		@Override
		public void run() {
			try {

				// Points the size query at the stored delta version, so version 7 gives
				// deltaname=delta.7, replacing any download URL left by an earlier getSize.
				ud.setGetSizeURL("delta."+Settings.getDeltaVersion(UpdateManager.this.ctx));
				int size = ud.getSize(ctx.getResources().getStringArray(
						R.array.master_servers), ctx);

				Message dbmsg = activityUIHandler.obtainMessage();

				// Maps getSize results: 0 to newest, -2 to server busy, -4 to no connection, any
				// other negative to error, and a positive size to UPDATE_SIZE_HANDLER with the
				// size in arg1.
				if (size == 0) {
					dbmsg.what = UPDATE_NEWEST_HANDLER;
				} else if (size < 0) {
					if (size == -1) {
						dbmsg.what = UPDATE_ERROR_HANDLER;
					}
					if (size == -2) {
						dbmsg.what = UPDATE_SERVER_BUSY;
					} else if (size == -3) {
						dbmsg.what = UPDATE_ERROR_HANDLER;
					} else if (size == -4) {
						dbmsg.what = UPDATE_NO_INTERNET_CONN;
					} else
						dbmsg.what = UPDATE_ERROR_HANDLER;

				} else if (size > 0) {
					dbmsg.what = UPDATE_SIZE_HANDLER;
					dbmsg.arg1 = size;
				}

				activityUIHandler.sendMessage(dbmsg);

			} catch (Exception e) {
				Log.e("getUpdateSize", e.getMessage());
				activityUIHandler.sendEmptyMessage(UPDATE_ERROR_HANDLER);
			}
		}
	};

	private Runnable getUpdateFile = new Runnable() {
		@Override
		public void run() {
			if (!locked) {
				locked = true;
				try {
					boolean wasDownloaded = ud.downloadFile(ctx);

					Message dbmsg = activityUIHandler.obtainMessage();

					if (wasDownloaded) {
						dbmsg.what = UPDATE_DOWNLOADED;
					} else {
						dbmsg.what = UPDATE_DOWNLOAD_ERROR_HANDLER;
					}

					activityUIHandler.sendMessage(dbmsg);

				} catch (Exception e) {

					Log.e("getUpdateSize", e.getMessage());
					activityUIHandler.sendEmptyMessage(UPDATE_DOWNLOAD_ERROR_HANDLER);
				} finally {
					// Cleared in finally so a failed download does not block later attempts.
					locked = false;
				}
			}
		}
	};

	public void downloadUpdateFile() {
		if (!locked) {
			Thread tGetUpdateFile = new Thread(getUpdateFile);
			tGetUpdateFile.start();
		}
	}

	public void updateDatabase(Context ctx) {

		// The lock covers only creating and starting the thread, not the work the thread does.
		synchronized (sync) {

			MakeChangesOnDBTh makeChangesonDBTh = new MakeChangesOnDBTh(activityUIHandler,
					ud, ctx);
			makeChangesonDBTh.start();

		}
	}

	

	public void goGetUpdateSize(Context ctx) {

		synchronized (sync) {
			Thread tGetUpdateSize = new Thread(getUpdateSize);
			tGetUpdateSize.start();
		}

	}

}
