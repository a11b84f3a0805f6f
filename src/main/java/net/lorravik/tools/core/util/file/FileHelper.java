/*
 * Turns any text into a usable name in one of two ways: a file name by replacing characters, or a
 * fixed-length key by hashing.
 */
package net.lorravik.tools.core.util.file;

import java.security.MessageDigest;

import net.lorravik.tools.core.util.convert.ByteConverter;

public class FileHelper {

	/**
	 * A name usable as a database file name: every character other than letters, digits, '.',
	 * '_' and '-' becomes '_'.
	 */
	public static String toFileName(String name) {
		// E.g. a:b c becomes a_b_c; the length never changes.
		return name.replaceAll("[^A-Za-z0-9._-]", "_");
	}

	/**
	 * A stable preference key for the text: the hex MD5 of its UTF-8 bytes.
	 */
	public static String encodeKey(String key) {
		try {
			StringBuilder hex = new StringBuilder(32);
			// Each digest byte is masked to 0..255 and written as two lower-case hex digits, 32
			// characters in all; a null key makes the digest throw and ends in
			// IllegalStateException.
			for (byte b : MessageDigest.getInstance("MD5").digest(ByteConverter.toBytes(key))) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			// MD5 and UTF-8 are always present on Android
			throw new IllegalStateException(e);
		}
	}
}
