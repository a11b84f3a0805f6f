/*
 * Reads the default locale's BCP 47 language tag and the build model from the platform.
 */
package net.lorravik.tools.sdk.base.device;

import android.os.Build;

import java.util.Locale;

public class DeviceInfo {

	/**
	 * The default locale as a language tag, such as "zh-CN".
	 */
	public static String getLocale() {
		return Locale.getDefault().toLanguageTag();
	}

	public static String getModel() {
		return Build.MODEL;
	}
}
