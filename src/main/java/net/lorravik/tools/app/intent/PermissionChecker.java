/*
 * One check: whether the calling process, or this app, holds the launcher's shortcut permission.
 */
package net.lorravik.tools.app.intent;

import android.content.Context;
import android.content.pm.PackageManager;

public class PermissionChecker {

	/**
	 * Whether this app holds the launcher's INSTALL_SHORTCUT permission.
	 */
	public static boolean hasShortcutPermission(Context context) {
		return context.checkCallingOrSelfPermission("com.android.launcher.permission.INSTALL_SHORTCUT")
				== PackageManager.PERMISSION_GRANTED;
	}
}
