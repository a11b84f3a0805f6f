/*
 * Tests the points-notification receiver and the offers screen it brings back: a faked running
 * task decides whether a tap restarts OffersActivity, and saved ads decide which rows that screen
 * lists.
 */
package net.lorravik.tools.os;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import net.lorravik.tools.Singletons;
import net.lorravik.tools.advert.database.AdDatabase;
import net.lorravik.tools.advert.database.AdInfo;

@RunWith(RobolectricTestRunner.class)
public class RunningAppPointsReceiverTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		Singletons.reset();
		app = RuntimeEnvironment.getApplication();
	}

	/**
	 * Replaces the ActivityManager's task list with one task whose base and top activities belong
	 * to the given package.
	 */
	private void runningTask(String packageName) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.baseActivity = new ComponentName(packageName, packageName + ".Main");
		task.topActivity = new ComponentName(packageName, packageName + ".Top");
		shadowOf((ActivityManager) app.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));
	}

	private void tapNotification() {
		// Delivered to the receiver the manifest declares for this action.
		app.sendBroadcast(new Intent(PointsReceiver.ACTION_VIEW_POINTS));
		// Broadcasts are dispatched on the main looper, so idling delivers this one before the
		// assertions.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void notificationTapBringsBackTheOffersScreen() {
		runningTask("com.other");
		tapNotification();
		// With another app's task in front, the tap starts nothing.
		assertNull(shadowOf(app).getNextStartedActivity());

		runningTask(app.getPackageName());
		tapNotification();
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(OffersActivity.class.getName(), started.getComponent().getClassName());
		// With this app's task in front, OffersActivity starts with exactly these three flags, so
		// an existing instance is brought forward instead of stacking a new one.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT,
				started.getFlags());
	}

	@Test
	public void offersScreenListsAdsInProgress() {
		AdInfo[] ads = new AdInfo[3];
		for (int i = 0; i < ads.length; i++) {
			ads[i] = new AdInfo();
			ads[i].setPackageName("com.ad" + i);
			// Statuses 1, 1, 0: only the first two should be listed.
			ads[i].setStatus(i < 2 ? 1 : 0);
		}
		AdDatabase.getInstance(app).saveAds(Arrays.asList(ads));

		OffersActivity activity = Robolectric.buildActivity(OffersActivity.class,
				OffersManager.getInstance(app).getOffersIntent(0, 0)).setup().get();
		// The content view is the ListView itself, and its items are package names in save order.
		ListView list = (ListView) shadowOf(activity).getContentView();
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(Arrays.asList("com.ad0", "com.ad1"),
				Arrays.asList(list.getAdapter().getItem(0), list.getAdapter().getItem(1)));
	}
}
