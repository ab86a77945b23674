/*
 * Any Throwable from saveDoInBackground, Errors included, is stored and the result becomes null,
 * so hasError, not a null result, is what tells a failure apart.
 */
package pl.welrelix.smartzoo.map.utils;

import android.os.AsyncTask;

/**
 * AsyncTask whose background work may throw: the error is kept for onPostExecute to check.
 */
public abstract class GHAsyncTask<A, B, C> extends AsyncTask<A, B, C> {

	private Throwable error;

	protected abstract C saveDoInBackground(A... params) throws Exception;

	@Override
	protected C doInBackground(A... params) {
		try {
			return saveDoInBackground(params);
		} catch (Throwable t) {
			error = t;
			return null;
		}
	}

	public boolean hasError() {
		return error != null;
	}

	public String getErrorMessage() {
		// Returns "" when there was no error; a failure without a message gives null.
		return error == null ? "" : error.getMessage();
	}
}
