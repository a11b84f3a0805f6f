/*
 * Drives InstallFinishReceiver end to end: setUp resets singletons, registers com.game with a
 * launcher activity and grants the shortcut permission; tests then may save an ad, open an install
 * session and deliver PACKAGE_ADDED. Assertions read what the receiver leaves across the SDK: the
 * deleted apk, preferences keyed by encoded prefix plus package, the shortcut broadcast,
 * notification 7, WebJsNotifier callbacks, the launched activity, the run record, the consumed
 * session and a toast posted three seconds later. Whether an ad is stored and the notification
 * switch decide which of these appear.
 */
package net.lorravik.tools.appinstall.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.Toast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import net.lorravik.tools.AdManager;
import net.lorravik.tools.Singletons;
import net.lorravik.tools.advert.database.AdDatabase;
import net.lorravik.tools.advert.database.AdInfo;
import net.lorravik.tools.core.util.file.FileHelper;
import net.lorravik.tools.runrecord.storage.AppRunRecord;
import net.lorravik.tools.runrecord.storage.RunRecordStore;
import net.lorravik.tools.sdk.ads.app.info.InstalledAppInfo;
import net.lorravik.tools.sdk.ads.config.AppConstants;
import net.lorravik.tools.sdk.ads.install.session.InstallSession;
import net.lorravik.tools.sdk.ads.install.session.InstallSessionManager;
import net.lorravik.tools.sdk.base.prefs.PreferenceStore;

@RunWith(RobolectricTestRunner.class)
public class InstallFinishReceiverTest {

	private static final String PKG = "com.game";
	private Application app;
	private NotificationManager notifications;

	@Before
	public void setUp() throws Exception {
		Singletons.reset();
		app = RuntimeEnvironment.getApplication();
		notifications = (NotificationManager) app.getSystemService(NotificationManager.class);
		ComponentName main = new ComponentName(PKG, PKG + ".Main");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(main).icon = android.R.drawable.sym_def_app_icon;
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
		shadowOf(app).grantPermissions("com.android.launcher.permission.INSTALL_SHORTCUT");
	}

	/**
	 * The receiver reads this status-1 row; without it, as in the second test, no token, install
	 * mark or run record is written.
	 */
	private void saveAd(int type) {
		AdInfo ad = new AdInfo();
		ad.setPackageName(PKG);
		ad.setAdId("100");
		ad.setType(type);
		ad.setStatus(1);
		AdDatabase.getInstance(app).saveAds(Collections.singletonList(ad));
	}

	/**
	 * Asks for shortcut, open after install, a toast and 2 days with 3 runs; the session object
	 * carries notification id 7 and app id 42, the values later assertions check.
	 */
	private InstallSession openSession(File apk) {
		InstalledAppInfo appInfo = new InstalledAppInfo();
		appInfo.setPackageName(PKG);
		appInfo.setNeedsInstallCheck(true);
		DefaultSessionObject sessionObject = new DefaultSessionObject();
		sessionObject.setNotificationId(7);
		sessionObject.setAppId(42);
		InstallSession session = new InstallSession();
		session.setPackageName(PKG);
		session.setSessionId("s1");
		session.setAppInfo(appInfo);
		session.setApkPath(apk.getPath());
		session.setToastText("打开体验");
		session.setLaunchActivity(PKG + ".Main");
		session.setRequiredDays(2);
		session.setRequiredRuns(3);
		session.setCreateShortcut(true);
		session.setOpenAfterInstall(true);
		session.setSessionObject(sessionObject);
		// getSession must be given this same key; another key returns null.
		assertTrue(InstallSessionManager.getInstance(app).addSession(session, SystemInfo.getSessionKey()));
		return session;
	}

	private void deliver(Intent intent) {
		// setClass makes the broadcast explicit; idling the main looper runs onReceive and any
		// posted work already due, but not delayed work.
		app.sendBroadcast(intent.setClass(app, InstallFinishReceiver.class));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void packageAdded() {
		// Mirrors the system broadcast, whose package: data URI names the installed package.
		deliver(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + PKG)));
	}

	private String pref(String key) {
		// Builds keys as encodeKey of prefix plus package, the same scheme ScheduledEntryStore
		// uses for its entry key.
		return PreferenceStore.getString(app, FileHelper.encodeKey(key + PKG), null);
	}

	@Test
	public void packageAddedFinishesTheInstallSession() throws Exception {
		// Confirms the manifest routes real PACKAGE_ADDED broadcasts here, since deliver bypasses
		// that with setClass.
		List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(
				new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + PKG)), 0);
		assertEquals(InstallFinishReceiver.class.getName(), receivers.get(0).activityInfo.name);

		saveAd(0);
		File apk = File.createTempFile("game", ".apk");
		openSession(apk);
		final List<Integer> told = new ArrayList<Integer>();
		// Both a listener and a WebView registered with WebJsNotifier get the app id once install
		// completes.
		WebJsNotifier.getInstance(app).addListener(new WebJsNotifier.InstallListener() {
			public void onAppInstalled(int appId) {
				told.add(appId);
			}
		});
		WebView offers = new WebView(app);
		WebJsNotifier.getInstance(app).addWebView(offers);

		packageAdded();

		// The apk at the session's path is deleted after install.
		assertFalse(apk.exists());
		String token = pref("token");
		assertNotNull(token);
		// The stored entry is token|type|start|end, so it starts with the token preference's
		// value, then type 3.
		assertTrue(pref("entry").startsWith(token + "|3|"));
		assertNotNull(pref("install"));
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT",
				shadowOf(app).getBroadcastIntents().get(1).getAction());
		// With the switch left on by Singletons.reset, notification 7 exists afterwards; with it
		// off, an existing one is cancelled.
		assertNotNull(shadowOf(notifications).getNotification(7));
		assertEquals(Collections.singletonList(42), told);
		// The WebView gets the id through a javascript: URL calling onAppInstalled.
		assertEquals("javascript:onAppInstalled(42)", shadowOf(offers).getLastLoadedUrl());
		// openAfterInstall starts the session's launch activity.
		assertEquals(new ComponentName(PKG, PKG + ".Main"), shadowOf(app).getNextStartedActivity().getComponent());
		AppRunRecord record = RunRecordStore.getInstance(app).findByPackageName(PKG);
		assertTrue(record.getFirstExperienceTime() > 0);
		// The session is removed once handled, so even the correct key now finds nothing.
		assertNull(InstallSessionManager.getInstance(app).getSession(app, PKG, SystemInfo.getSessionKey()));

		// The toast is delayed: nothing after idle, its text after three more seconds, and its y
		// offset is 90% of screen height, so a 1000 px display gives (int)(1000 * 0.9) = 900.
		assertNull(ShadowToast.getLatestToast());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("打开体验", ShadowToast.getTextOfLatestToast());
		int height = app.getResources().getDisplayMetrics().heightPixels;
		assertEquals((int) (height * 0.9), ShadowToast.getLatestToast().getYOffset());
	}

	@Test
	public void sessionStepsFollowTheAdAndTheSwitch() throws Exception {
		// No ad stored: still a normal ad with its prompt, but nothing is tracked or recorded.
		AdManager.setInstallationSuccessTipsDisplayOnNotification(false);
		// Posting notification 7 first lets the test see the receiver cancel it while the switch
		// is off.
		notifications.notify(7, new Notification.Builder(app, "any").build());
		openSession(File.createTempFile("game", ".apk"));
		packageAdded();
		assertNull(pref("install"));
		assertNull(pref("token"));
		// The entry is written even though no token preference is.
		assertNotNull(pref("entry"));
		assertNull(RunRecordStore.getInstance(app).findByPackageName(PKG));
		assertNull(shadowOf(notifications).getNotification(7));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("打开体验", ShadowToast.getTextOfLatestToast());

		// The session can only be read with its key, and only once.
		openSession(File.createTempFile("game", ".apk"));
		// A wrong key returns null without consuming the session, so removeSession still finds it.
		assertNull(InstallSessionManager.getInstance(app).getSession(app, PKG, "other key"));
		assertTrue(InstallSessionManager.getInstance(app).removeSession(PKG));
		assertFalse(InstallSessionManager.getInstance(app).removeSession(PKG));
	}

	@Test
	public void withoutSessionOnlyTheSdkFlagPostsTheDefaultPrompt() {
		// With no session, PACKAGE_ADDED shows nothing: no toast, no start, and the only broadcast
		// is the delivery itself.
		packageAdded();
		assertNull(ShadowToast.getLatestToast());
		assertEquals(1, shadowOf(app).getBroadcastIntents().size());
		assertNull(shadowOf(app).getNextStartedActivity());

		PreferenceStore.putString(app, FileHelper.encodeKey("ydic" + PKG), "1");
		Intent carrier = new Intent();
		// The package has surrounding spaces, yet the ydic flag stored for the plain name still
		// matches.
		new InstallFinishHandler(" " + PKG + " ").addToIntent(carrier);
		deliver(carrier);
		// Unlike the session toast, this one appears without advancing the clock.
		assertEquals(AppConstants.getDefaultToastText(), ShadowToast.getTextOfLatestToast());
		assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
	}
}
