/*
 * Writes scheduled entries into the SDK preferences file, one encoded key per package.
 */
package net.lorravik.tools.sdk.ads.offers.alarm.entry;

import android.content.Context;

import net.lorravik.tools.core.util.file.FileHelper;
import net.lorravik.tools.sdk.base.prefs.PreferenceStore;

public class ScheduledEntryStore {

	/**
	 * Keeps the entry under its package name as "token|type|startTime|endTime"; a later entry for
	 * the same package replaces it.
	 */
	public static boolean add(Context context, ScheduledEntry entry) {
		// The key is encodeKey of "entry" plus the package, so a null packageName becomes
		// "entrynull"; the boolean is the commit's outcome.
		return PreferenceStore.putString(context, FileHelper.encodeKey("entry" + entry.packageName),
				entry.token + "|" + entry.type + "|" + entry.startTime + "|" + entry.endTime);
	}
}
