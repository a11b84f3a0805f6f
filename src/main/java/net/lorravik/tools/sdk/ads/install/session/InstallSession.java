/*
 * Serializable bag of everything an install carries: package and session ids, app info, APK path,
 * prompt text, launch activity, required days and runs, two flags and a SessionObject.
 * InstallSessionManager saves the whole object graph with Java serialization, so every object
 * stored in a field must be serializable too, or saving fails.
 */
package net.lorravik.tools.sdk.ads.install.session;

import java.io.Serializable;

import net.lorravik.tools.sdk.ads.app.info.InstalledAppInfo;

/**
 * What the SDK knows of an install it started; InstallSessionManager keeps one per package.
 */

public class InstallSession implements Serializable {

	/**
	 * The saved entry is keyed by this value, so it needs to be set before the session is saved.
	 */
	private String packageName;
	private String sessionId;
	private InstalledAppInfo appInfo;
	private String apkPath;
	private String toastText;
	private String launchActivity;
	/**
	 * Ints start at 0 and booleans at false when never set.
	 */
	private int requiredDays;
	private int requiredRuns;
	private boolean createShortcut;
	private boolean openAfterInstall;
	/**
	 * Declared as an interface type, but the concrete object is serialized with the session, so it
	 * must be serializable at runtime.
	 */
	private SessionObject sessionObject;

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public InstalledAppInfo getAppInfo() {
		return appInfo;
	}

	public void setAppInfo(InstalledAppInfo appInfo) {
		this.appInfo = appInfo;
	}

	public String getApkPath() {
		return apkPath;
	}

	public void setApkPath(String apkPath) {
		this.apkPath = apkPath;
	}

	public String getToastText() {
		return toastText;
	}

	public void setToastText(String toastText) {
		this.toastText = toastText;
	}

	public String getLaunchActivity() {
		return launchActivity;
	}

	public void setLaunchActivity(String launchActivity) {
		this.launchActivity = launchActivity;
	}

	public int getRequiredDays() {
		return requiredDays;
	}

	public void setRequiredDays(int requiredDays) {
		this.requiredDays = requiredDays;
	}

	public int getRequiredRuns() {
		return requiredRuns;
	}

	public void setRequiredRuns(int requiredRuns) {
		this.requiredRuns = requiredRuns;
	}

	public boolean isCreateShortcut() {
		return createShortcut;
	}

	public void setCreateShortcut(boolean createShortcut) {
		this.createShortcut = createShortcut;
	}

	public boolean isOpenAfterInstall() {
		return openAfterInstall;
	}

	public void setOpenAfterInstall(boolean openAfterInstall) {
		this.openAfterInstall = openAfterInstall;
	}

	public SessionObject getSessionObject() {
		return sessionObject;
	}

	public void setSessionObject(SessionObject sessionObject) {
		this.sessionObject = sessionObject;
	}
}
