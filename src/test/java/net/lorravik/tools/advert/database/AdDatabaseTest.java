/*
 * Exercises AdDatabase on Robolectric's SQLite: every test resets singletons, opens the database
 * for a fresh application, saves AdInfo rows built by the ad helper and reads them back by
 * package, by ad id and as a list. Between them the tests fix the rules that a later save for a
 * package replaces its row, that updateAdStats rewrites stats but keeps id and name, that empty
 * input and unknown keys give false or null, and that text columns hold encoded values.
 */
package net.lorravik.tools.advert.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import net.lorravik.tools.Singletons;

@RunWith(RobolectricTestRunner.class)
public class AdDatabaseTest {

	private Context context;
	private AdDatabase db;

	/**
	 * Step 2 and count 5 are fixed so read-back checks compare against known values; status 0
	 * keeps an ad out of getAllAds.
	 */
	static AdInfo ad(String packageName, String adId, String appName, int type, int status) {
		AdInfo ad = new AdInfo();
		ad.setPackageName(packageName);
		ad.setAdId(adId);
		ad.setAppName(appName);
		ad.setType(type);
		ad.setStep(2);
		ad.setStatus(status);
		ad.setCount(5);
		return ad;
	}

	@Before
	public void setUp() throws Exception {
		// Must run before getInstance, or the database would keep a previous test's context.
		Singletons.reset();
		context = RuntimeEnvironment.getApplication();
		db = AdDatabase.getInstance(context);
	}

	@Test
	public void savesLooksUpAndUpdatesAds() {
		assertTrue(db.saveAds(Arrays.asList(ad("com.a", "1", "甲", 1, 1), ad("com.b", "2", "B", 0, 1),
				ad("com.c", "3", "C", 0, 0))));
		// Saving com.b again with id 22 replaces its row: the name reads back as B2 and id 22
		// resolves to com.b.
		assertTrue(db.saveAds(Collections.singletonList(ad("com.b", "22", "B2", 0, 1))));

		// Every field set by the helper round-trips, including the non-ASCII app name.
		AdInfo a = db.getAdByPackage("com.a");
		assertEquals("com.a", a.getPackageName());
		assertEquals("1", a.getAdId());
		assertEquals("甲", a.getAppName());
		assertEquals(1, a.getType());
		assertEquals(2, a.getStep());
		assertEquals(1, a.getStatus());
		assertEquals(5, a.getCount());
		assertEquals("B2", db.getAdByPackage("com.b").getAppName());
		assertEquals("com.b", db.getAdById("22").getPackageName());
		assertEquals("com.c", db.getAdById("3").getPackageName());
		// getAllAds yields package names, compared as a set because order is not asserted; com.c
		// is absent while its status is 0.
		assertEquals(new HashSet<Object>(Arrays.asList("com.a", "com.b")), new HashSet<Object>(db.getAllAds()));

		// The stats carry another id and name; the row is still found by package and keeps id 3
		// and name C.
		AdInfo stats = ad("com.c", "other", "other", 4, 1);
		stats.setCount(9);
		assertTrue(db.updateAdStats(stats));
		AdInfo c = db.getAdByPackage("com.c");
		assertEquals("C", c.getAppName());
		assertEquals("3", c.getAdId());
		assertEquals(4, c.getType());
		assertEquals(9, c.getCount());
		// Three names now, because the update also set com.c's status from 0 to 1.
		assertEquals(3, db.getAllAds().size());
	}

	@Test
	public void rejectsEmptyInputAndUnknownRows() {
		// Null and empty lists are refused; empty or null keys and a list on an empty table give
		// null, not an empty result.
		assertFalse(db.saveAds(null));
		assertFalse(db.saveAds(Collections.emptyList()));
		assertNull(db.getAdByPackage(""));
		assertNull(db.getAdById(null));
		assertNull(db.getAllAds());

		// The null-package ad is not stored, yet the batch still reports true.
		assertTrue(db.saveAds(Arrays.asList(ad(null, "9", "none", 0, 1), ad("com.d", "4", "D", 0, 1))));
		assertNull(db.getAdById("9"));
		assertNull(db.getAdByPackage("com.x"));
		// False when no row has the package.
		assertFalse(db.updateAdStats(ad("com.x", "5", "X", 0, 1)));

		// Replacing the database file with a directory makes opening fail; saveAds reports false
		// instead of throwing.
		String name = new AdDatabaseHelper(context).getDatabaseName();
		context.deleteDatabase(name);
		assertTrue(context.getDatabasePath(name).mkdirs());
		assertFalse(db.saveAds(Collections.singletonList(ad("com.e", "6", "E", 0, 1))));
	}

	@Test
	public void storesTextColumnsEncrypted() {
		db.saveAds(Collections.singletonList(ad("com.secret", "7", "S", 0, 1)));
		SQLiteDatabase raw = new AdDatabaseHelper(context).getReadableDatabase();
		// Reads the raw stored values; differing from the plain ones shows the text columns are
		// encoded before writing.
		Cursor cursor = raw.rawQuery("select a, b from b5I3kl9i", null);
		assertTrue(cursor.moveToNext());
		assertNotEquals("com.secret", cursor.getString(0));
		assertNotEquals("7", cursor.getString(1));
		cursor.close();
		raw.close();
	}
}
