/*
 * One static method that returns a fixed text used as the session key.
 */
package net.lorravik.tools.appinstall.download;

public class SystemInfo {

	/**
	 * The key that install sessions are encrypted with.
	 */
	public static String getSessionKey() {
		return "install_session";
	}
}
