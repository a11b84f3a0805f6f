/*
 * Builds the install-done notification in four steps: it makes sure the channel exists, titles the
 * notification with the app's label, points a tap at the app's launch intent, and posts it under
 * the caller's id.
 */
package net.lorravik.tools.appinstall.download;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import net.lorravik.tools.app.intent.ActivityManagerHelper;
import net.lorravik.tools.app.intent.IntentLauncher;
import net.lorravik.tools.core.util.log.Logger;

public class NotificationHelper {

	/**
	 * Every install notification is posted on this channel id.
	 */
	private static final String CHANNEL_ID = "install";

	/**
	 * Replaces notification id with one saying the app is installed; tapping it opens the app.
	 */
	public static void showInstalledNotification(Context context, int id, String packageName) {
		try {
			NotificationManager manager = ActivityManagerHelper.getNotificationManager(context);
			// Recreating an existing channel with the same id adds no second channel, so this runs
			// on every call. The channel API and this Builder constructor need Android 8.0; on
			// older releases the error is caught below and nothing is posted.
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "安装提示",
					NotificationManager.IMPORTANCE_DEFAULT));
			// The package name stays the title when the label cannot be read, e.g. when the
			// package is not installed.
			CharSequence appName = packageName;
			try {
				PackageManager pm = context.getPackageManager();
				appName = pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0));
			} catch (Throwable e) {
				Logger.error("download_", NotificationHelper.class, e);
			}
			Notification.Builder builder = new Notification.Builder(context, CHANNEL_ID)
					.setSmallIcon(android.R.drawable.stat_sys_download_done)
					.setContentTitle(appName)
					.setContentText("安装完成，点击打开")
					.setAutoCancel(true);
			Intent launchIntent = IntentLauncher.getLaunchIntent(context, packageName);
			// Without a launch intent the notification is still posted, only with no tap action.
			if (launchIntent != null) {
				// Using id as the request code keeps one PendingIntent per notification;
				// FLAG_UPDATE_CURRENT refreshes its intent when the same id is reused.
				builder.setContentIntent(PendingIntent.getActivity(context, id, launchIntent,
						PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
			}
			manager.notify(id, builder.build());
		} catch (Throwable e) {
			Logger.error("download_", NotificationHelper.class, e);
		}
	}
}
