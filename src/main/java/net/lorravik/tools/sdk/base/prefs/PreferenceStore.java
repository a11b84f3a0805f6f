/*
 * Opens the private lorravik_sdk file through the given context on every call, so all SDK code
 * shares values by key alone.
 */
package net.lorravik.tools.sdk.base.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's own SharedPreferences file.
 */
public class PreferenceStore {

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences("lorravik_sdk", Context.MODE_PRIVATE);
	}

	public static String getString(Context context, String key, String defaultValue) {
		return preferences(context).getString(key, defaultValue);
	}

	/**
	 * A null value removes the key.
	 */
	public static boolean putString(Context context, String key, String value) {
		// commit writes synchronously and returns false when the write fails.
		return preferences(context).edit().putString(key, value).commit();
	}
}
