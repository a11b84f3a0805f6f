/*
 * Both directions share one cipher builder. The key text's UTF-8 bytes are hashed and the hash
 * keys AES. encrypt Base64-encodes the ciphertext, and decrypt removes the Base64 before
 * decrypting.
 */
package net.lorravik.tools.core.support.crypto;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.lorravik.tools.core.util.convert.ByteConverter;
import net.lorravik.tools.core.util.log.Logger;

/**
 * Stored-data cipher: AES with a key derived from the given text, Base64 text out. It is
 * deterministic, so the same input always gives the same text and stored values can be matched
 * by their ciphertext. Null in, null out; a failure is logged and gives null.
 */
public class ByteCrypto {

	private static final String TAG = "crypto_";

	private static Cipher cipher(int mode, String key) throws Exception {
		// MD5 always yields 16 bytes, so any key text, long or short, gives a valid 128-bit AES
		// key; a null key makes toBytes return null and digest throw, which ends in a logged null.
		byte[] keyBytes = MessageDigest.getInstance("MD5").digest(ByteConverter.toBytes(key));
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(keyBytes, "AES"));
		return cipher;
	}

	public static String encrypt(byte[] data, String key) {
		if (data == null) {
			return null;
		}
		try {
			// NO_WRAP keeps the result on one line so it can be stored as a single preference
			// value.
			return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE, key).doFinal(data), Base64.NO_WRAP);
		} catch (Throwable e) {
			Logger.logThrowable(TAG, ByteCrypto.class, e);
		}
		return null;
	}

	/**
	 * Takes the bytes of a text that encrypt gave and returns the original text.
	 */
	public static String decrypt(byte[] data, String key) {
		if (data == null) {
			return null;
		}
		try {
			byte[] plain = cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(data, Base64.NO_WRAP));
			// The plain bytes are read as UTF-8, so a round trip holds only for data that was
			// UTF-8 text.
			return new String(plain, "UTF-8");
		} catch (Throwable e) {
			Logger.logThrowable(TAG, ByteCrypto.class, e);
		}
		return null;
	}
}
