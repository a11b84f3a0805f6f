/*
 * Writes two kinds of per-package preference entries and returns whether each write succeeded.
 * Each entry is keyed by the MD5 hex of a prefix plus the package name.
 */
package net.lorravik.tools.runrecord.storage;

import android.content.Context;

import net.lorravik.tools.core.util.file.FileHelper;
import net.lorravik.tools.sdk.ads.app.info.InstalledAppInfo;
import net.lorravik.tools.sdk.base.prefs.PreferenceStore;

/**
 * Records, per package, when an incentive app was installed and the token of its check.
 */
public class IncentiveTracker {

	public static boolean trackInstall(Context context, String packageName, InstalledAppInfo appInfo) {
		// Stores the current epoch milliseconds as decimal text; a later call for the same package
		// overwrites it.
		return PreferenceStore.putString(context, FileHelper.encodeKey("install" + packageName),
				String.valueOf(System.currentTimeMillis()));
	}

	public static boolean trackToken(Context context, String packageName, String token) {
		return PreferenceStore.putString(context, FileHelper.encodeKey("token" + packageName), token);
	}
}
