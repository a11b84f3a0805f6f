/*
 * Looks up two system services through the given context and casts them to their types; every call
 * asks the context again and nothing is cached.
 */
package net.lorravik.tools.app.intent;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;

public class ActivityManagerHelper {

	public static ActivityManager getActivityManager(Context context) {
		return (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	}

	public static NotificationManager getNotificationManager(Context context) {
		return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}
}
