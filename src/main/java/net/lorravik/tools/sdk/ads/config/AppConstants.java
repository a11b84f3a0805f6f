/*
 * A fixed fallback prompt text returned from a static method.
 */
package net.lorravik.tools.sdk.ads.config;

public class AppConstants {

	/**
	 * The prompt shown after an install when the session gives none.
	 */
	public static String getDefaultToastText() {
		return "应用已安装成功，请打开体验";
	}
}
