/*
 * Thin wrappers over android.util.Base64.decode. The overloads differ only in the input form, and
 * the last one decodes just len bytes starting at offset.
 */
package pl.bramevex.smartzoo.update;

/**
 * Dekodowanie Base64 (alfabet DEFAULT) dla odpowiedzi serwera aktualizacji.
 */
public final class Base64 {

	private Base64() {
	}

	public static byte[] decode(String str, int flags) {
		return android.util.Base64.decode(str, flags);
	}

	public static byte[] decode(byte[] input, int flags) {
		return android.util.Base64.decode(input, flags);
	}

	public static byte[] decode(byte[] input, int offset, int len, int flags) {
		return android.util.Base64.decode(input, offset, len, flags);
	}
}
