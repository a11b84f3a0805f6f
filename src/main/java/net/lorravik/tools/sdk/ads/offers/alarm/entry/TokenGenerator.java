/*
 * Produces tokens by encoding the host identifier, app package, type and a System.nanoTime
 * reading, joined with '|'.
 */
package net.lorravik.tools.sdk.ads.offers.alarm.entry;

import android.content.Context;

import net.lorravik.tools.core.support.app.AppInfo;
import net.lorravik.tools.core.util.file.FileHelper;
import net.lorravik.tools.sdk.ads.app.info.InstalledAppInfo;

public class TokenGenerator {

	/**
	 * A new token for the host, the app and the type at this moment.
	 */
	public static String generate(Context context, InstalledAppInfo appInfo, int type) {
		// The nanoTime part is what varies between calls with equal inputs.
		return FileHelper.encodeKey(AppInfo.getIdentifier(context) + "|" + appInfo.getPackageName() + "|" + type
				+ "|" + System.nanoTime());
	}
}
