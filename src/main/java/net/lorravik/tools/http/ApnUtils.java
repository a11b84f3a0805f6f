/*
 * Reads the active network from the connectivity service and reports an APN name only for mobile
 * data.
 */
package net.lorravik.tools.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Locale;

import net.lorravik.tools.core.util.log.Logger;

public class ApnUtils {

	/**
	 * The APN name of the active mobile connection in lower case; "" on any other network or
	 * none.
	 */
	public static String getApnName(Context context) {
		try {
			ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = manager.getActiveNetworkInfo();
			if (info != null && info.getType() == ConnectivityManager.TYPE_MOBILE && info.getExtraInfo() != null) {
				// Locale.US keeps lower-casing independent of the device language, e.g. INTERNET
				// gives internet even under a Turkish locale.
				return info.getExtraInfo().toLowerCase(Locale.US);
			}
		} catch (Throwable e) {
			// Failures such as a missing service also end in "".
			Logger.error("net_", ApnUtils.class, e);
		}
		return "";
	}
}
