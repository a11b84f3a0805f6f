/*
 * Holds one process-wide switch in a static field that the host reads through the getter and
 * changes through the setter.
 */
package net.lorravik.tools;

/**
 * Switches the host app sets for the SDK.
 */
public class AdManager {

	/**
	 * Starts true, so a finished install is announced until the host passes false; a new process
	 * starts at true again.
	 */
	private static boolean installationSuccessTipsDisplayOnNotification = true;

	/**
	 * Whether a finished install is announced in the notification bar; off, the download
	 * notification is only cancelled.
	 */
	public static boolean isInstallationSuccessTipsDisplayOnNotification() {
		return installationSuccessTipsDisplayOnNotification;
	}

	public static void setInstallationSuccessTipsDisplayOnNotification(boolean display) {
		installationSuccessTipsDisplayOnNotification = display;
	}
}
