/*
 * Serializable carrier of an installed app's package name, its label and an install-check flag, so
 * it can travel inside a serialized InstallSession.
 */
package net.lorravik.tools.sdk.ads.app.info;

import java.io.Serializable;

public class InstalledAppInfo implements Serializable {

	private String packageName;
	private String appName;
	private boolean needsInstallCheck;

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public boolean needsInstallCheck() {
		return needsInstallCheck;
	}

	public void setNeedsInstallCheck(boolean needsInstallCheck) {
		this.needsInstallCheck = needsInstallCheck;
	}
}
