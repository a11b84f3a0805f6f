/*
 * Checks IntentLauncher, ViewIntentBuilder and MainThreadHandler against a Robolectric application
 * whose package manager knows a single launcher activity, com.game/.Main, with the default app
 * icon. Each test calls a helper, then reads what the shadow application recorded: started
 * activities, started and stopped services, and sent broadcasts. These queues are consumed in the
 * order the calls produced them, so a call that unexpectedly starts something shifts every later
 * assertion. Unknown packages, a null context and malformed intent URIs must give null or false
 * and start nothing.
 */
package net.lorravik.tools.app.intent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IntentHelpersTest {

	private static final String PKG = "com.game";
	private static final ComponentName MAIN = new ComponentName(PKG, PKG + ".Main");
	/**
	 * Intent URI form of the launcher intent; the short .Main component expands to com.game.Main,
	 * so parsing it yields MAIN.
	 */
	private static final String MAIN_URI = "intent:#Intent;action=android.intent.action.MAIN;category=android.intent.category.LAUNCHER;component=com.game/.Main;end";
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// addActivityIfNotPresent returns the ActivityInfo, so the icon is set in place;
		// createShortcut later passes this icon as a resource reference.
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(MAIN).icon = android.R.drawable.sym_def_app_icon;
		// Without this MAIN/LAUNCHER filter launcher queries for com.game would not resolve, and
		// the launch helpers would behave as they do for com.none.
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(MAIN, filter);
	}

	/**
	 * Each call pops one intent from the shadow's queue; null means nothing more was started.
	 */
	private Intent nextStarted() {
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void startsAnotherApp() {
		// The launch intent targets MAIN and already has FLAG_ACTIVITY_NEW_TASK, which starting an
		// activity from an application context requires.
		Intent launch = IntentLauncher.getLaunchIntent(app, PKG);
		assertEquals(MAIN, launch.getComponent());
		assertTrue((launch.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

		assertTrue(IntentLauncher.launchApp(app, PKG));
		assertEquals(MAIN, nextStarted().getComponent());
		assertTrue(IntentLauncher.launchAppWithFlags(app, PKG, Intent.FLAG_ACTIVITY_CLEAR_TOP));
		// Exact equality shows the caller's flag is OR-ed with NEW_TASK and nothing else is added.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK, nextStarted().getFlags());
		// Package and class are named directly, with the caller's flags.
		assertTrue(IntentLauncher.startActivity(app, PKG, PKG + ".Main", Intent.FLAG_ACTIVITY_NEW_TASK));
		assertEquals(MAIN, nextStarted().getComponent());
	}

	@Test
	public void actsOnIntentUris() {
		// The flag is the parse mode for intent: scheme URIs.
		assertTrue(IntentLauncher.startActivityFromUri(app, MAIN_URI, Intent.URI_INTENT_SCHEME));
		assertEquals(MAIN, nextStarted().getComponent());
		// The started intent is ACTION_CHOOSER, with the parsed launcher intent carried as
		// EXTRA_INTENT.
		assertTrue(IntentLauncher.startChooserFromUri(app, MAIN_URI, Intent.URI_INTENT_SCHEME, "选择"));
		Intent chooser = nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(MAIN, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getComponent());

		// No .Sync service is registered in setUp, yet the shadow records both start and stop, so
		// only the component name is checked.
		String service = "intent:#Intent;component=com.game/.Sync;end";
		assertTrue(IntentLauncher.startServiceFromUri(app, service, Intent.URI_INTENT_SCHEME));
		assertEquals(PKG + ".Sync", shadowOf(app).getNextStartedService().getComponent().getClassName());
		// The stop's result is not asserted; only the recorded stop is.
		IntentLauncher.stopServiceFromUri(app, service, Intent.URI_INTENT_SCHEME);
		assertEquals(PKG + ".Sync", shadowOf(app).getNextStoppedService().getComponent().getClassName());

		// Flags 0 still gives the action from the #Intent; part; one call passes null as the last
		// argument and the other a string.
		assertTrue(IntentLauncher.sendBroadcastFromUri(app, "intent:#Intent;action=com.game.PING;end", 0, null));
		assertTrue(IntentLauncher.sendBroadcastFromUri(app, "intent:#Intent;action=com.game.PONG;end", 0, "com.game.P"));
		// getBroadcastIntents keeps send order, so PING comes before PONG.
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		assertEquals("com.game.PING", sent.get(0).getAction());
		assertEquals("com.game.PONG", sent.get(1).getAction());
	}

	@Test
	public void createsShortcutWithThePermission() {
		// Without INSTALL_SHORTCUT the call returns false and sends nothing, which is why the
		// shortcut is at index 0 below.
		assertFalse(IntentLauncher.createShortcut(app, PKG));
		shadowOf(app).grantPermissions("com.android.launcher.permission.INSTALL_SHORTCUT");
		assertTrue(IntentLauncher.createShortcut(app, PKG));
		Intent shortcut = shadowOf(app).getBroadcastIntents().get(0);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
		// The name equals the launcher activity's class name as set up here.
		assertEquals(PKG + ".Main", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		assertEquals(MAIN, ((Intent) shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)).getComponent());
		Intent.ShortcutIconResource icon = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
		// The icon travels as a resource reference built from the ActivityInfo icon, not as a
		// bitmap.
		assertEquals("android:drawable/sym_def_app_icon", icon.resourceName);
		// An unknown package and a null context both give false instead of throwing.
		assertFalse(IntentLauncher.createShortcut(app, "com.none"));
		assertFalse(IntentLauncher.createShortcut(null, PKG));
	}

	@Test
	public void buildsViewIntents() {
		// With an explicit class the intent targets it with ACTION_VIEW and CATEGORY_DEFAULT; the
		// class need not be registered, but the package must be known, as the com.none cases show.
		Intent targeted = ViewIntentBuilder.buildViewIntent(app, PKG, PKG + ".Viewer", "app://a");
		assertEquals(PKG + ".Viewer", targeted.getComponent().getClassName());
		assertEquals(Intent.ACTION_VIEW, targeted.getAction());
		assertTrue(targeted.hasCategory(Intent.CATEGORY_DEFAULT));

		// Without a class, the package's launcher activity becomes the target, with the URI as
		// data.
		Intent launcher = ViewIntentBuilder.buildViewIntent(app, PKG, null, "app://b");
		assertEquals(MAIN, launcher.getComponent());
		assertEquals(Uri.parse("app://b"), launcher.getData());
		assertEquals(Intent.ACTION_VIEW, launcher.getAction());

		// No package gives an untargeted VIEW intent that still carries NEW_TASK for an
		// application context.
		Intent plain = ViewIntentBuilder.buildViewIntent(app, null, null, "app://c");
		assertNull(plain.getComponent());
		assertEquals(Uri.parse("app://c"), plain.getData());
		assertTrue((plain.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		// An unknown package falls back to the plain VIEW intent on both paths.
		assertNull(ViewIntentBuilder.buildViewIntent(app, "com.none", "com.none.V", "app://d").getComponent());
		assertNull(ViewIntentBuilder.buildViewIntent(app, "com.none", null, "app://d").getComponent());

		ViewIntentBuilder.openWirelessSettings(app);
		// Started from the application context like the other helpers.
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, nextStarted().getAction());
	}

	@Test
	public void runsTasksOnTheMainThread() throws Exception {
		// Robolectric runs the test body on the main looper thread.
		assertTrue(MainThreadHandler.isMainThread());
		final List<Boolean> ranOnMain = new ArrayList<Boolean>();
		final Runnable task = new Runnable() {
			public void run() {
				ranOnMain.add(MainThreadHandler.isMainThread());
			}
		};
		final List<Boolean> fromWorker = new ArrayList<Boolean>();
		Thread worker = new Thread() {
			public void run() {
				fromWorker.add(MainThreadHandler.isMainThread());
				fromWorker.add(MainThreadHandler.getInstance().post(task));
			}
		};
		worker.start();
		// join makes the worker's writes to fromWorker visible here before they are read.
		worker.join();
		// From the worker the check reports false, and post still returns true: the task is
		// queued, not run on that thread.
		assertEquals(false, fromWorker.get(0));
		assertEquals(true, fromWorker.get(1));
		assertTrue(MainThreadHandler.getInstance().postDelayed(task, 1000));
		// idle runs only messages already due: the worker's post runs, the 1000 ms one waits, so
		// the count is 1.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ranOnMain.size());
		// Advancing the clock one second makes the delayed task due; the count reaches 2, and both
		// runs saw the main thread.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(2, ranOnMain.size());
		assertTrue(ranOnMain.get(0) && ranOnMain.get(1));
		// A null runnable is refused with false for both post and postDelayed.
		assertFalse(MainThreadHandler.getInstance().post(null));
		assertFalse(MainThreadHandler.getInstance().postDelayed(null, 0));
	}

	@Test
	public void failsOnUnknownPackagesAndBadUris() {
		assertNull(IntentLauncher.getLaunchIntent(app, "com.none"));
		assertFalse(IntentLauncher.launchApp(app, "com.none"));
		assertFalse(IntentLauncher.launchAppWithFlags(app, "com.none", 0));
		assertFalse(IntentLauncher.startActivity(app, "com.none", "com.none.Main", Intent.FLAG_ACTIVITY_NEW_TASK));
		// The URI parses, but com.none/.Main is unknown to the package manager, so the start
		// fails.
		assertFalse(IntentLauncher.startActivityFromUri(app, "intent:#Intent;component=com.none/.Main;end",
				Intent.URI_INTENT_SCHEME));
		// A malformed intent URI makes each helper return false rather than throw.
		assertFalse(IntentLauncher.startActivityFromUri(app, "intent:#Intent;bad", Intent.URI_INTENT_SCHEME));
		assertFalse(IntentLauncher.startServiceFromUri(app, "intent:#Intent;bad", Intent.URI_INTENT_SCHEME));
		assertFalse(IntentLauncher.sendBroadcastFromUri(app, "intent:#Intent;bad", Intent.URI_INTENT_SCHEME, null));
		// None of the failed calls left an activity start queued.
		assertNull(nextStarted());
	}
}
