/*
 * Sets a static field named instance to null on each listed class by reflection, then turns the
 * install-tips-on-notification switch back on.
 */
package net.lorravik.tools;

import java.lang.reflect.Field;

/**
 * The SDK's singletons keep the application context of the test that made them; each test starts
 * with a new application, so its singletons are cleared first.
 */
public class Singletons {

	public static void reset() throws Exception {
		String[] classes = { "advert.database.AdDatabase", "runrecord.storage.RunRecordStore",
				"sdk.ads.install.session.InstallSessionManager", "app.intent.DeviceMetrics", "os.OffersManager",
				"appinstall.download.WebJsNotifier" };
		for (String name : classes) {
			// Each listed class must declare that static field; a missing class or field throws
			// and fails setup.
			Field field = Class.forName("net.lorravik.tools." + name).getDeclaredField("instance");
			field.setAccessible(true);
			field.set(null, null);
		}
		AdManager.setInstallationSuccessTipsDisplayOnNotification(true);
	}
}
