/*
 * Three null-aware text helpers: an emptiness test, null to empty text, and trimming that keeps
 * null.
 */
package net.lorravik.tools.core.util.text;

public class StringUtils {

	public static boolean isEmpty(String text) {
		// Text of blanks alone counts as not empty here.
		return text == null || text.length() == 0;
	}

	/**
	 * Null-safe text: null becomes "".
	 */
	public static String toSafeString(String text) {
		return text == null ? "" : text;
	}

	/**
	 * A package name without surrounding blanks; null stays null.
	 */
	public static String normalize(String packageName) {
		return packageName == null ? null : packageName.trim();
	}
}
