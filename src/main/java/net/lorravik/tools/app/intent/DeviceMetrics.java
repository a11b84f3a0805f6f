/*
 * Lazy singleton that keeps the application context rather than the caller's, and reads display
 * metrics from its resources on each call.
 */
package net.lorravik.tools.app.intent;

import android.content.Context;

/**
 * Display size of the device.
 */
public class DeviceMetrics {

	private static DeviceMetrics instance;

	private Context context;

	private DeviceMetrics(Context context) {
		this.context = context;
	}

	/**
	 * Only the first call's context is used; contexts passed on later calls are ignored.
	 */
	public static synchronized DeviceMetrics getInstance(Context context) {
		if (instance == null) {
			instance = new DeviceMetrics(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * Display height in pixels.
	 */
	public int getScreenHeight() {
		return context.getResources().getDisplayMetrics().heightPixels;
	}
}
