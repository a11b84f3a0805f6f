/*
 * One helper that turns text into UTF-8 bytes and passes null through, so its result can go
 * straight into null-checking callers.
 */
package net.lorravik.tools.core.util.convert;

import java.io.UnsupportedEncodingException;

public class ByteConverter {

	/**
	 * UTF-8 bytes of the text; null stays null.
	 */
	public static byte[] toBytes(String text) throws UnsupportedEncodingException {
		return text == null ? null : text.getBytes("UTF-8");
	}
}
