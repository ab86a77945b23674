/*
 * A thin wrapper that hands encoding straight to android.util.Base64.encodeToString with the
 * caller's flags.
 */
package pl.bramevex.smartzoo.common;

/**
 * Kodowanie Base64; flagi jak w android.util.Base64 (2 = NO_WRAP).
 */
public final class Base64 {

	private Base64() {
	}

	public static String encodeToString(byte[] input, int flags) {
		return android.util.Base64.encodeToString(input, flags);
	}
}
