/*
 * A SessionObject that carries two ints, a notification id and an app id, through plain accessors;
 * both are 0 until set.
 */
package net.lorravik.tools.appinstall.download;

import net.lorravik.tools.sdk.ads.install.session.SessionObject;

public class DefaultSessionObject implements SessionObject {

	private int notificationId;
	private int appId;

	public int getNotificationId() {
		return notificationId;
	}

	public void setNotificationId(int notificationId) {
		this.notificationId = notificationId;
	}

	public int getAppId() {
		return appId;
	}

	public void setAppId(int appId) {
		this.appId = appId;
	}
}
