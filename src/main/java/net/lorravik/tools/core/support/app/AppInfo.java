/*
 * Wraps the context's package name, which other classes use to name per-app storage.
 */
package net.lorravik.tools.core.support.app;

import android.content.Context;

public class AppInfo {

	/**
	 * The host app's package name.
	 */
	public static String getIdentifier(Context context) {
		return context.getPackageName();
	}
}
