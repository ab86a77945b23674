/*
 * Debug-only logging: each method forwards to the matching android.util.Log level only when
 * BuildConfig.DEBUG is true, so release builds print nothing.
 */
package pl.bramevex.smartzoo.common;

import pl.bramevex.smartzoo.BuildConfig;

/**
 * Logowanie tylko w wersji debug; wiadomość może być null (np. e.getMessage()).
 */
public final class Log {

	private Log() {
	}

	/**
	 * String.valueOf turns a null message into the text "null" before it reaches android.util.Log.
	 */
	public static void e(String tag, String msg) {
		if (BuildConfig.DEBUG)
			android.util.Log.e(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		if (BuildConfig.DEBUG)
			android.util.Log.i(tag, String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		if (BuildConfig.DEBUG)
			android.util.Log.d(tag, String.valueOf(msg));
	}

	public static void v(String tag, String msg) {
		if (BuildConfig.DEBUG)
			android.util.Log.v(tag, String.valueOf(msg));
	}
}
