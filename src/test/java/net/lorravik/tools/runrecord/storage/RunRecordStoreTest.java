/*
 * Tests RunRecordStore, which keeps one experience record per package: insert, lookup by package,
 * partial update, the running-record query and reset, and deletes. The record helper fills every
 * field with fixed values so read-back can be compared field by field. The failure cases show that
 * null records, missing or empty packages and empty tables give false or null, and the last test
 * shows which fields an update leaves alone.
 */
package net.lorravik.tools.runrecord.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import net.lorravik.tools.Singletons;

@RunWith(RobolectricTestRunner.class)
public class RunRecordStoreTest {

	private RunRecordStore store;

	/**
	 * Every field is fixed so read-back can be compared; only the package and running state vary
	 * per call.
	 */
	static AppRunRecord record(String packageName, int running) {
		AppRunRecord record = new AppRunRecord();
		record.setPackageName(packageName);
		record.setAppName("名" + packageName);
		record.setCategory("game");
		record.setFirstExperienceTime(1700000000000L);
		record.setRecentExperienceTime(1700000100000L);
		record.setRunningState(running);
		record.setExperienceDuration(60000L);
		record.setTempSavedStartTime("1700000050000");
		record.setSystemAppFlag(0);
		return record;
	}

	@Before
	public void setUp() throws Exception {
		Singletons.reset();
		// Must follow Singletons.reset, or the store would keep a previous test's context.
		store = RunRecordStore.getInstance(RuntimeEnvironment.getApplication());
	}

	@Test
	public void keepsExperienceRecords() {
		assertTrue(store.insertRecord(record("com.a", 0)));
		assertTrue(store.insertRecord(record("com.b", 0)));

		AppRunRecord a = store.findByPackageName("com.a");
		assertEquals("com.a", a.getPackageName());
		assertEquals("名com.a", a.getAppName());
		assertEquals("game", a.getCategory());
		assertEquals(1700000000000L, a.getFirstExperienceTime());
		assertEquals(1700000100000L, a.getRecentExperienceTime());
		assertEquals(0, a.getRunningState());
		assertEquals(60000L, a.getExperienceDuration());
		assertEquals("1700000050000", a.getTempSavedStartTime());
		assertEquals(0, a.getSystemAppFlag());
		assertEquals("名com.b", store.findByPackageName("com.b").getAppName());

		AppRunRecord update = new AppRunRecord();
		update.setPackageName("com.b");
		update.setRecentExperienceTime(1700000200000L);
		update.setRunningState(1);
		// The update sets only recent time and running state 1; findRunningRecord then returns
		// com.b with the new recent time and its first time unchanged, so unset fields keep stored
		// values.
		assertTrue(store.updateRecord(update));
		AppRunRecord running = store.findRunningRecord();
		assertEquals("com.b", running.getPackageName());
		assertEquals(1700000200000L, running.getRecentExperienceTime());
		assertEquals(1700000000000L, running.getFirstExperienceTime());

		store.resetRunningState();
		// After the reset no record counts as running.
		assertNull(store.findRunningRecord());
		// One of two rows is deleted, leaving one; deleteAll then leaves queryAll null rather than
		// empty.
		assertTrue(store.deleteRecord(a));
		assertNull(store.findByPackageName("com.a"));
		assertEquals(1, store.queryAll().size());
		assertTrue(store.deleteAll());
		assertNull(store.queryAll());
	}

	@Test
	public void rejectsMissingPackagesAndEmptyTables() {
		// Null and empty packages are refused before any write.
		assertFalse(store.insertRecord(null));
		assertFalse(store.insertRecord(record("", 0)));
		assertFalse(store.updateRecord(record(null, 0)));
		assertFalse(store.updateRecord(record("com.none", 0)));
		assertFalse(store.deleteRecord(null));
		assertFalse(store.deleteByPackageName(""));
		assertFalse(store.deleteByPackageName("com.none"));
		// On an empty table deleteAll gives false, so its result says whether rows were removed.
		assertFalse(store.deleteAll());
		assertNull(store.findByPackageName("com.none"));
	}

	@Test
	public void updateKeepsStoredValuesAndOnlySetsTheSystemFlag() {
		AppRunRecord flagged = record("com.a", 1);
		flagged.setSystemAppFlag(1);
		store.insertRecord(flagged);

		AppRunRecord update = new AppRunRecord();
		update.setPackageName("com.a");
		// An empty temp start and flag 0 are sent against stored values 1700000050000 and 1.
		update.setTempSavedStartTime("");
		update.setSystemAppFlag(0);
		assertTrue(store.updateRecord(update));

		AppRunRecord stored = store.findByPackageName("com.a");
		// Times and duration not set in the update keep their stored values.
		assertEquals(1700000000000L, stored.getFirstExperienceTime());
		assertEquals(1700000100000L, stored.getRecentExperienceTime());
		assertEquals(60000L, stored.getExperienceDuration());
		assertEquals("1700000050000", stored.getTempSavedStartTime());
		// Flag 0 is not written, so the stored 1 remains.
		assertEquals(1, stored.getSystemAppFlag());
		// Running state is written even when 0: the stored 1 becomes 0, unlike the fields above.
		assertEquals(0, stored.getRunningState());
	}
}
