/*
 * Fetches database update packages from a list of servers and replays them into SQLite. getSize
 * asks for the size of the next delta. When one exists, it turns getSizeURL into the download
 * address, which downloadFile or downloadNewCongressFile then use to fetch "<version>;<base64
 * zip>" and store the decoded zip privately. unzip extracts the archive into the files directory,
 * records the entry name in unzipDeltaFileName and deletes the zip. update or populateDB then run
 * the extracted file line by line as SQL, and downloadFile leaves downloadedVersion for update to
 * store after a commit.
 */
package pl.bramevex.smartzoo.update;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import pl.bramevex.smartzoo.R;
import pl.bramevex.smartzoo.common.HttpConnector;
import pl.bramevex.smartzoo.common.Log;
import pl.bramevex.smartzoo.settings.Settings;

public class UpdateDownloader {

	private static final String UPDATEDOWNLOADER = "UpdateDownloader";
	/**
	 * Name of the downloaded archive in the app's private files directory; downloadFile and
	 * downloadNewCongressFile write it, unzip reads it and removeFile deletes it.
	 */
	private static final String ZIP_FILENAME = "temporary.zip";

	/**
	 * Relative request path used by every network call here; it holds either the getsize query or,
	 * after getSize finds an update, the download query.
	 */
	private String getSizeURL;
	private String dbName;
	private String deltaName;
	/**
	 * Name of the last entry unzip read, for callers to pass on as the file to replay.
	 */
	public String unzipDeltaFileName;
	/**
	 * Remote version accepted by the last successful downloadFile; update stores it in Settings
	 * only after its transaction commits.
	 */
	private int downloadedVersion;

	public UpdateDownloader(String dbName, int deltaVersion) {
		getSizeURL = null;
		this.dbName = dbName;
		this.deltaName = null;

		// Version 0 means no delta name, so the size query is sent with a bare deltaname
		// parameter; version 7 gives deltaname=delta.7.
		if (deltaVersion == 0) {
			deltaName = null;
		} else {
			deltaName = "delta." + deltaVersion;
		}
		setGetSizeURL(deltaName);
	}

	public String getGetSizeURL() {
		return getSizeURL;
	}

	/**
	 * Writes the download query into getSizeURL itself, so later fetches ask for a download rather
	 * than a size until setGetSizeURL is called again.
	 */
	public void setDownloadURL(String name) {
		getSizeURL = "/Delta2/resources/generic/download?db=" + dbName
				+ "&deltaname=" + name;
	}

	public void setGetSizeURL(String name) {
		if (name == null) {
			getSizeURL = "/Delta2/resources/generic/getsize?db=" + dbName
					+ "&deltaname";
		} else {
			getSizeURL = "/Delta2/resources/generic/getsize?db=" + dbName
					+ "&deltaname=" + name;
		}

	}
	/**
	 * Returns the update size, 0 when already newest, -2 when the server is busy, -3 for WRONGID,
	 * -1 for any other status word, and -4 when no content came back or authentication failed. A
	 * non-numeric size makes Integer.parseInt throw, and that exception reaches the caller.
	 */
	public int getSize(String[] servers, Context ctx) {
		int result = 0;
		ByteArrayOutputStream baos = HttpConnector.tryToGetContent(getSizeURL,
				servers);

		if (baos != null) {
			String content = baos.toString();

			if (HttpConnector.verifyServerAuthentication(ctx, content)) {
				// Drops everything up to the first semicolon; with none, indexOf gives -1 and
				// substring(0) keeps the whole text, so "x;delta.7 1024" leaves "delta.7 1024".
				int firstSemicolonIdx = content.indexOf(';');
				content = content.substring(firstSemicolonIdx + 1);

				String[] s = content.split(" ");
				
				try 
				{
				        baos.close();
				} 
				catch (IOException e) 
				{
				        e.printStackTrace();
				}

				// A single token is a status word rather than a name and size.
				if (s.length < 2) {
					// no update avaliable can return 0

					result = s[0].trim().startsWith("NEWEST") ? 0
							: s[0].trim().startsWith("SRVBUSY") ? -2
									: s[0].trim().startsWith("WRONGID") ? -3
											: -1;
				} else {
					Log.v(UPDATEDOWNLOADER, "getsize: " + s[0] + " " + s[1]);
					// With two tokens, the first names the delta, so the URL is switched before
					// the size is returned; "delta.7 1024" sets a download for delta.7 and returns
					// 1024.
					setDownloadURL(s[0].trim());					
					result = Integer.parseInt(s[1].trim());
				}
				
				
			} else {
				result = -4;
			}

		} else {
			result = -4;
		}

		return result;
	}

	/**
	 * Expects "<version>;<base64 zip>". It writes the zip and keeps the version for update only when
	 * the remote version is newer than the local one. It returns true only in that case, and any
	 * exception gives false.
	 */
	public boolean downloadFile(Context ctx) {

		boolean result = false;

		try {

			ByteArrayOutputStream baos = HttpConnector.tryToGetContent(
					getSizeURL, ctx.getResources().getStringArray(
							R.array.master_servers));

			if (baos != null) {

				byte[] wholeJSON = HttpConnector.verifyServerAuthentication(
						ctx, baos);
				// separator od wersji i zipa ";"

				if (wholeJSON != null) {
					// Finds the first ';' by decoding ever longer prefixes, leaving semicolonIdx
					// just past it: for "42;..." the prefix is "42" and decoding starts at offset
					// 3. Without a semicolon the prefix stays empty and nothing is written.
					String deltaVerPrefix = "";
					int semicolonIdx = 0;

					while (semicolonIdx < wholeJSON.length) {
						semicolonIdx++;
						String line1 = "" + new String(wholeJSON, 0,
								semicolonIdx);

						if (line1.endsWith(";")) {

							deltaVerPrefix = line1.substring(0,
									line1.length() - 1);
							break;
						}

					}
					if (deltaVerPrefix.length() >= 1) {
						// A non-numeric prefix throws NumberFormatException, which the outer catch
						// turns into false.
						int vRemote = Integer.parseInt(deltaVerPrefix);
						int vLocal = Settings.getDeltaVersion(ctx);

						// Only a strictly newer version is saved; an equal or older one returns
						// false with no file written.
						if (vRemote > vLocal) {

							FileOutputStream fos = ctx.openFileOutput(
									ZIP_FILENAME, Context.MODE_PRIVATE);


							// Decodes only the bytes after the separator; MODE_PRIVATE replaces
							// any earlier archive rather than appending to it.
							fos.write(Base64.decode(wholeJSON, semicolonIdx,
									wholeJSON.length - semicolonIdx, android.util.Base64.DEFAULT));

							// The stored version advances in update, once the SQL replay has
							// committed.
							downloadedVersion = vRemote;
							fos.flush();
							fos.close();
							result = true;
						}

					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Runs the same fetch and version check as downloadFile but returns a code. It gives the
	 * remote version when the zip was written, -1 when the version is not newer, the prefix is
	 * missing or any exception occurs, and -4 when no content came back or authentication failed.
	 * It leaves downloadedVersion untouched.
	 */
	public int downloadNewCongressFile(Context ctx, String cName) {

		int result = 0;

		try {
			ByteArrayOutputStream baos = HttpConnector.tryToGetContent(
					getSizeURL, ctx.getResources().getStringArray(
							R.array.master_servers));

			if (baos != null) {
				byte[] wholeJSON = HttpConnector.verifyServerAuthentication(
						ctx, baos);
				
				if (wholeJSON != null) {
					String deltaVerPrefix = "";
					int semicolonIdx = 0;

					while (semicolonIdx < wholeJSON.length) {
						semicolonIdx++;
						String line1 = "" + new String(wholeJSON, 0,
								semicolonIdx);

						if (line1.endsWith(";")) {

							deltaVerPrefix = line1.substring(0,
									line1.length() - 1);
							break;
						}

					}
					

					if (deltaVerPrefix.length() >= 1) {
						
						int vRemote = Integer.parseInt(deltaVerPrefix);
						int vLocal = Settings.getDeltaVersion(ctx);

						if (vRemote > vLocal) {
							FileOutputStream fos = ctx.openFileOutput(
									ZIP_FILENAME, Context.MODE_PRIVATE);
							fos.write(Base64.decode(wholeJSON, semicolonIdx,
									wholeJSON.length - semicolonIdx, android.util.Base64.DEFAULT));
							fos.flush();
							fos.close();
							result = vRemote;
						} else
							result = -1;
                                             
					} else {
						result = -1;
					}
				} else {
					result = -4;
				}
			} else {
				result = -4;
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = -1;
		}
		return result;

	}

	/**
	 * Returns true only if the zip existed and deleteFile did not throw.
	 */
	public boolean removeFile(Context ctx) {
		boolean result = false;
		File file = new File(ctx.getFilesDir(), ZIP_FILENAME);
		if (file.exists()) {
			try {
				ctx.getApplicationContext().deleteFile(file.getName());
				result = true;
			} catch (Exception e) {
				Log.e(UPDATEDOWNLOADER, "" + e.getMessage());
			}
		}
		return result;
	}

	/**
	 * Each line of the file is run as one SQL statement inside a single transaction. Constraint
	 * violations and "PRIMARY KEY must be unique:" errors are skipped so rows already present do
	 * not abort the update, while any other SQL error rolls back everything. The file is deleted
	 * on every path. A commit stores the version that downloadFile fetched.
	 */
	public boolean update(String unzippedFile, Context ctx,
			SQLiteDatabase db, boolean closeDB) {
		BufferedReader reader = null;
		String sqlQuery = null;

		// Stays true unless an IOException occurs or an SQL error other than the two tolerated
		// kinds; it decides both the commit and the version update.
		Boolean commited = true;

		try {

			// The transaction opens before the file, so even a failed open reaches endTransaction
			// in finally.
			db.beginTransaction();
			reader = new BufferedReader(new InputStreamReader(
					ctx.openFileInput(unzippedFile), "utf8"));

			while ((sqlQuery = reader.readLine()) != null) {
				try {
					db.execSQL(sqlQuery);
					Log.i(UPDATEDOWNLOADER, "Done: " + sqlQuery);
				} catch (SQLiteConstraintException ex) {

				} catch (SQLException sqle) {
					if (sqle.getMessage().startsWith(
							"PRIMARY KEY must be unique:")) {
					} else {

						try {
							reader.close();
						} catch (Exception ignore) {

						}
						// Breaking out leaves the transaction unmarked, so endTransaction rolls
						// back every statement already run.
						commited = false;
						ctx.deleteFile(unzippedFile);
						break;
					}

				}
			}

			if (commited) {
				db.setTransactionSuccessful();
			}

		} catch (IOException ioe) {
			Log.e(UPDATEDOWNLOADER, "" + ioe.getMessage());
			try {
				// reader is still null if openFileInput failed; the exception that close then
				// raises is swallowed here.
				reader.close();
			} catch (Exception ignore) {

			}
			ctx.deleteFile(unzippedFile);
			commited = false;
		} finally {

			// Runs on every path and commits only if setTransactionSuccessful was reached.
			db.endTransaction();
			if (closeDB) {
				db.close();
			}
			try {
				reader.close();

			} catch (Exception ignore) {

			}
			ctx.deleteFile(unzippedFile);

		}
		// Runs after finally, so a rolled-back replay keeps the old version and the same delta is
		// still newer on the next check.
		if (commited) {
			Settings.setDeltaVersion(ctx, downloadedVersion);
		}

		return commited;
	}

	/**
	 * Replays the file with the same rules as update, but stores no version.
	 */
	public boolean populateDB(String unzippedFile, Context ctx,
			SQLiteDatabase db, String cName, int deltaVer,
			boolean closeDB) {
		BufferedReader reader = null;
		String sqlQuery = null;

		Boolean commited = true;

		try {
			db.beginTransaction();
			reader = new BufferedReader(new InputStreamReader(
					ctx.openFileInput(unzippedFile), "utf8"));

			while ((sqlQuery = reader.readLine()) != null) {
				try {
					db.execSQL(sqlQuery);
					Log.i(UPDATEDOWNLOADER, "Done: " + sqlQuery);
				} catch (SQLiteConstraintException ex) {

				} catch (SQLException sqle) {
					if (sqle.getMessage().startsWith(
							"PRIMARY KEY must be unique:")) {
					} else {
						try {
							reader.close();
						} catch (Exception ignore) {

						}
						commited = false;
						ctx.deleteFile(unzippedFile);
						break;
					}

				}
			}

			if (commited) {
				db.setTransactionSuccessful();
			}

		} catch (IOException ioe) {
			Log.e(UPDATEDOWNLOADER, "" + ioe.getMessage());
			try {
				reader.close();
			} catch (Exception ignore) {

			}
			ctx.deleteFile(unzippedFile);
			commited = false;
		} finally {

			// Closes the database only when the caller asks, so a caller can keep using the handle
			// afterwards.
			db.endTransaction();
			if (closeDB) {
				db.close();
			}
			try {
				reader.close();

			} catch (Exception ignore) {
			}

			ctx.deleteFile(unzippedFile);

		}

		return commited;
	}

	public void unzip(Context ctx) {
		try {
			FileInputStream fin = ctx.openFileInput(ZIP_FILENAME);

			ZipInputStream zin = new ZipInputStream(fin);
			ZipEntry ze = null;
			String filesDir = ctx.getFilesDir().getAbsolutePath()
					+ File.separator;
			// Canonical paths resolve ".." and links, so comparing them catches entries such as
			// "../x" that would land outside the files directory.
			String canonicalFilesDir = ctx.getFilesDir().getCanonicalPath()
					+ File.separator;
			while ((ze = zin.getNextEntry()) != null) {
				String innerFileName = filesDir + ze.getName();
				// Set before the path check, so it ends as the name of the last entry read, even a
				// skipped one.
				unzipDeltaFileName = ze.getName();

				File innerFile = new File(innerFileName);

				// skip entries that would end up outside the files directory
				if (!innerFile.getCanonicalPath().startsWith(canonicalFilesDir)) {
					zin.closeEntry();
					continue;
				}

				// An existing file is deleted first so the entry replaces it.
				if (innerFile.exists()) {
					innerFile.delete();
				}

				if (ze.isDirectory()) {
					innerFile.mkdirs();
				} else {
					FileOutputStream fout = new FileOutputStream(innerFileName);
					BufferedOutputStream bufout = new BufferedOutputStream(fout, 2048);
					byte[] buffer = new byte[2048];
					int read = 0;
					// Copies in 2048-byte chunks until read returns -1 at the end of the current
					// entry.
					while ((read = zin.read(buffer, 0, buffer.length)) != -1) {
						bufout.write(buffer, 0, read);
					}
					bufout.flush();
					bufout.close();
				}

				zin.closeEntry();
			}
			zin.close();
			// Deletes the zip only after every entry was read; an IOException skips this and
			// leaves the zip in place.
			removeFile(ctx);

		} catch (IOException e) {
			Log.e(UPDATEDOWNLOADER, "" + e.getMessage());
		}
	}
}
