/*
 * Saving serializes the session, Base64-encodes the bytes, takes their UTF-8 bytes, encrypts them
 * and stores the result as a preference string. Reading runs the same chain backwards. Entries are
 * keyed by an MD5 hex of a prefix plus the package name, so each package has exactly one slot.
 */
package net.lorravik.tools.sdk.ads.install.session;

import android.content.Context;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import net.lorravik.tools.core.support.crypto.ByteCrypto;
import net.lorravik.tools.core.util.convert.ByteConverter;
import net.lorravik.tools.core.util.file.FileHelper;
import net.lorravik.tools.core.util.log.Logger;
import net.lorravik.tools.sdk.base.prefs.PreferenceStore;

/**
 * Keeps one install session per package in the SDK's preferences, encrypted with the session key,
 * so a session can only be read back with the key it was stored under.
 */
public class InstallSessionManager {

	private static InstallSessionManager instance;

	private Context context;

	private InstallSessionManager(Context context) {
		this.context = context;
	}

	public static synchronized InstallSessionManager getInstance(Context context) {
		if (instance == null) {
			instance = new InstallSessionManager(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * E.g. package a.b maps to the hex MD5 of "sessiona.b", a 32-character key.
	 */
	private static String keyOf(String packageName) {
		return FileHelper.encodeKey("session" + packageName);
	}

	/**
	 * Stores the session under its package name, replacing an earlier one.
	 */
	public boolean addSession(InstallSession session, String sessionKey) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(session);
			out.close();
			// Base64 comes first because decrypt returns a UTF-8 string, and raw serialized bytes
			// would not survive that decoding.
			String text = Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
			String stored = ByteCrypto.encrypt(ByteConverter.toBytes(text), sessionKey);
			// When encryption fails, false is returned and any existing entry is left as it was.
			return stored != null && PreferenceStore.putString(context, keyOf(session.getPackageName()), stored);
		} catch (Throwable e) {
			Logger.error("session_", this, e);
		}
		return false;
	}

	/**
	 * Null when no session is stored for the package or it cannot be read with this key.
	 */
	public InstallSession getSession(Context context, String packageName, String sessionKey) {
		try {
			// Reads through the context passed in, not through the stored application context.
			String stored = PreferenceStore.getString(context, keyOf(packageName), null);
			// When nothing is stored, toBytes and then decrypt return null, so a missing session
			// returns null before deserialization starts.
			String text = ByteCrypto.decrypt(ByteConverter.toBytes(stored), sessionKey);
			if (text == null) {
				return null;
			}
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP)));
			// A stored object of another class throws ClassCastException, which is logged and
			// gives null.
			return (InstallSession) in.readObject();
		} catch (Throwable e) {
			Logger.error("session_", this, e);
		}
		return null;
	}

	public boolean removeSession(String packageName) {
		// Returns false when no entry exists, so callers can tell a removal from a case with
		// nothing to remove.
		if (PreferenceStore.getString(context, keyOf(packageName), null) == null) {
			return false;
		}
		return PreferenceStore.putString(context, keyOf(packageName), null);
	}
}
