/*
 * Resolves a package's launcher entry through the package manager and wraps its label, icon and
 * activity class name in an AppLaunchInfo.
 */
package net.lorravik.tools.app.intent;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

import net.lorravik.tools.core.util.log.Logger;

public class AppLaunchInfoProvider {

	/**
	 * The first launcher activity of the package, null when it has none.
	 */
	public static AppLaunchInfo getLaunchInfo(Context context, String packageName) {
		try {
			PackageManager pm = context.getPackageManager();
			// Limiting the MAIN/LAUNCHER query to one package returns only that package's launcher
			// activities, so a package that is not installed gives an empty list and so null.
			Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName);
			List<ResolveInfo> activities = pm.queryIntentActivities(intent, 0);
			if (activities != null && activities.size() > 0) {
				ResolveInfo info = activities.get(0);
				return new AppLaunchInfo(info.loadLabel(pm).toString(), info.getIconResource(),
						info.activityInfo.name);
			}
		} catch (Throwable e) {
			// Any failure, a null label included, is logged and also ends in null.
			Logger.logException("util_", AppLaunchInfoProvider.class, e);
		}
		return null;
	}
}
