/*
 * Keeps a local SQLite table of ad records, one row per package name, and offers calls to read,
 * save and update them. Text columns a, b and c go through encryptField on the way in and
 * decryptField on the way out, so lookups by package name or ad id encrypt the argument and
 * compare it with the stored text. Each public call opens a database from the shared helper and
 * closes the cursor and database in a finally block, so no connection outlives a call. Failures
 * are logged and returned as null or false rather than thrown.
 */
package net.lorravik.tools.advert.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.lorravik.tools.core.util.text.StringUtils;
import net.lorravik.tools.core.util.log.Logger;
import net.lorravik.tools.core.util.convert.ByteConverter;
import net.lorravik.tools.core.support.crypto.ByteCrypto;

public class AdDatabase {
    private static final String TAG = "of_";
    /**
     * Created only through getInstance; helper is static and set by that single constructor call,
     * so every method uses the same helper.
     */
    private static AdDatabase instance;
    private static AdDatabaseHelper helper;

    private AdDatabase(Context context) {
        if (context == null)
            throw new NullPointerException("Context must not be null");
        helper = new AdDatabaseHelper(context);
    }

    /**
     * Synchronized so that concurrent first calls build only one instance; the application context
     * is kept, not the caller's own context.
     */
    public static synchronized AdDatabase getInstance(Context context) {
        if (instance == null)
            instance = new AdDatabase(context.getApplicationContext());
        return instance;
    }

    /**
     * Close errors are logged and swallowed so that they cannot replace the result a try block has
     * already returned.
     */
    private void closeCursor(Cursor cursor) {
        try {
            if (cursor != null)
                cursor.close();
        } catch (Throwable t) {
            Logger.logThrowable(TAG, this, t);
        }
    }

    /**
     * Treats a null handle the same as a closed one, so callers can pass whatever
     * getReadableDatabase or getWritableDatabase gave them.
     */
    private boolean isDatabaseOpen(SQLiteDatabase db) {
        if (db == null)
            return false;
        return db.isOpen();
    }

    /**
     * Expects the cursor to be on a row already; columns are looked up by name, so this works with
     * select *. Any exception, such as a missing column, is logged and gives null, never a
     * half-filled record.
     */
    private AdInfo readAd(Cursor cursor) {
        if (cursor == null)
            return null;
        try {
            AdInfo ad = new AdInfo();
            ad.setPackageName(decryptField(cursor.getString(cursor.getColumnIndex("a"))));
            ad.setAdId(decryptField(cursor.getString(cursor.getColumnIndex("b"))));
            ad.setAppName(decryptField(cursor.getString(cursor.getColumnIndex("c"))));
            ad.setType(cursor.getInt(cursor.getColumnIndex("d")));
            ad.setStep(cursor.getInt(cursor.getColumnIndex("e")));
            ad.setStatus(cursor.getInt(cursor.getColumnIndex("f")));
            ad.setCount(cursor.getInt(cursor.getColumnIndex("g")));
            return ad;
        } catch (Exception e) {
            Logger.logThrowable(TAG, this, e);
        }
        return null;
    }

    /**
     * Skips null or already closed handles, so it is safe to call from finally even when opening
     * failed.
     */
    private void closeDatabase(SQLiteDatabase db) {
        try {
            if (isDatabaseOpen(db))
                db.close();
        } catch (Throwable t) {
            Logger.logThrowable(TAG, this, t);
        }
    }

    /**
     * Encrypts with a fixed key argument; if the byte conversion throws
     * UnsupportedEncodingException, StringUtils.toSafeString(text) is returned instead, without
     * going through ByteCrypto.
     */
    private String encryptField(String text) {
        try {
            return ByteCrypto.encrypt(ByteConverter.toBytes(text), "android");
        } catch (UnsupportedEncodingException e) {
            return StringUtils.toSafeString(text);
        }
    }

    /**
     * Mirrors encryptField: the same key and the same fallback, so values stored through the
     * fallback come back through it too.
     */
    private String decryptField(String text) {
        try {
            return ByteCrypto.decrypt(ByteConverter.toBytes(text), "android");
        } catch (UnsupportedEncodingException e) {
            return StringUtils.toSafeString(text);
        }
    }

    /**
     * Returns the decrypted package names (column a) of rows whose status f is 1. It returns null
     * when the database is unavailable, when no row matches or when the query throws, so no match
     * gives null, not an empty list.
     */
    public List getAllAds() {
        List result = null;
        Cursor cursor = null;
        SQLiteDatabase db = null;
        // Every public method locks on this same string literal, and Java interns literals, so
        // they all share one monitor and run one at a time.
        synchronized ("lock") {
            try {
                db = helper.getReadableDatabase();
                if (!isDatabaseOpen(db)) {
                    Logger.error(TAG, this, "查询广告数据信息数据库进行中的广告任务失败，数据库不可用");
                    return null;
                }
                long startTime = System.currentTimeMillis();
                cursor = db.rawQuery(String.format(
                        "select %s from %s where %s=?", new Object[]{"a",
                                "b5I3kl9i", "f"}), new String[]{"1"});
                if ((cursor == null) || (cursor.getCount() == 0)) {
                    Logger.debug(TAG, this, "查询广告数据信息数据库进行中的广告失败，没有查到记录，可能所有广告都已经完成了，没有处于进行中");
                    return null;
                }
                result = new ArrayList();
                while (cursor.moveToNext()) {
                    // a broken row is logged and skipped
                    try {
                        result.add(decryptField(cursor.getString(cursor.getColumnIndex("a"))));
                    } catch (Exception e2) {
                        Logger.logThrowable(TAG, this, e2);
                    }
                }
                // The two counts differ by the rows whose read threw and were skipped in the loop
                // above.
                Logger.info(TAG, this, "查询广告数据信息数据库进行中的广告结束，数据库记录数量：%d ，最后列表数量：%d 耗时：%d ms", new Object[]{
                        cursor.getCount(), result.size(),
                        System.currentTimeMillis() - startTime});
                // The finally block still runs after this return and closes both cursor and
                // database.
                return result;
            } catch (Exception e1) {
                Logger.logThrowable(TAG, this, e1);
            } finally {
                closeCursor(cursor);
                closeDatabase(db);
            }
        }
        return result;
    }

    /**
     * The match compares stored ciphertext, so it depends on encryptField giving the same output
     * for a name as when its row was saved. Because a is the primary key, at most one row can
     * match.
     */
    public AdInfo getAdByPackage(String packageName) {
        if (StringUtils.isEmpty(packageName)) {
            Logger.error(TAG, this, "查询广告数据信息数据库指定数据失败，传入的数据，包名为空");
            return null;
        }
        SQLiteDatabase db = null;
        Cursor cursor = null;
        synchronized ("lock") {
            try {
                db = helper.getReadableDatabase();
                if (!isDatabaseOpen(db))
                    return null;
                cursor = db.rawQuery("select * from b5I3kl9i where a=?",
                        new String[]{encryptField(packageName)});
                if ((cursor == null) || (cursor.getCount() == 0))
                    return null;
                Logger.debug(TAG, this, "根据包名[%s]从广告数据信息数据库中查询到**%d**条记录", new Object[]{
                        packageName, cursor.getCount()});
                // moveToNext moves from before the first row onto the first row. If readAd fails
                // there, this method also returns null.
                if (cursor.moveToNext()) {
                    return readAd(cursor);
                }
            } catch (Exception e1) {
                Logger.logThrowable(TAG, this, e1);
            } finally {
                closeCursor(cursor);
                closeDatabase(db);
            }
        }
        return null;
    }

    /**
     * Inserts or overwrites each AdInfo and returns true once the loop ends, even if some items
     * failed. It returns false only for a null or empty list, an unavailable database or a thrown
     * error. Example: [new ad, ad already stored, null] logs total 3, inserted 1, updated 1,
     * failed 0, because the null entry is skipped and not counted.
     */
    public boolean saveAds(List list) {
        if ((list == null) || (list.size() <= 0)) {
            return false;
        }
        synchronized ("lock") {
            SQLiteDatabase db = null;
            int inserted = 0;
            int updated = 0;
            int failed = 0;
            long startTime = System.currentTimeMillis();

            try {
                db = helper.getWritableDatabase();
                if (!isDatabaseOpen(db)) {
                    Logger.error(TAG, this, "添加广告数据信息到本地数据库失败，数据库不可用");
                    Logger.debug(TAG, this, "广告总数总数：%d 插入成功：%d 更新成功：%d 失败：%d 耗时：%d ms\n****结束插入/更新广告列表广告数据****",
                            new Object[]{Integer.valueOf(list.size()), inserted, updated, failed,
                                    Long.valueOf(System.currentTimeMillis() - startTime)});
                    return false;
                }
                // One transaction covers the whole batch; none of its rows are kept unless
                // setTransactionSuccessful is reached.
                db.beginTransaction();
                Logger.debug(TAG, this, "****开始插入/更新广告列表广告数据****");

                Iterator iterator = list.iterator();
                while (iterator.hasNext()) {
                    AdInfo ad = (AdInfo) iterator.next();
                    // Column a is the key for both the insert and the update, so an item without a
                    // package name cannot be stored.
                    if (ad == null || ad.getPackageName() == null) {
                        continue;
                    }

                    ContentValues values = new ContentValues();
                    values.put("a", encryptField(ad.getPackageName()));
                    values.put("b", encryptField(ad.getAdId()));
                    values.put("c", encryptField(ad.getAppName()));
                    values.put("d", ad.getType());
                    values.put("e", ad.getStep());
                    values.put("f", ad.getStatus());
                    values.put("g", ad.getCount());

                    long res = -1;
                    try {
                        // When a row with this encrypted package name already exists, the primary
                        // key makes insertOrThrow throw. res then stays -1, which leads to the
                        // update path.
                        res = db.insertOrThrow("b5I3kl9i", null, values);
                    } catch (Throwable e) {
                        // insert failed, the update below is tried instead
                    }

                    // Here -1 means the insert threw. An update count of 0 then means no row has
                    // that key either, so the insert failed for another reason and the item is
                    // counted as failed.
                    if (-1 == res) {
                        // Update existing data
                        int updateCount = db.update("b5I3kl9i", values, "a=?",
                                new String[]{encryptField(ad.getPackageName())});
                        if (updateCount != 0) {
                            updated++;
                            Logger.debug(TAG, this, "更新数据成功，应用名：%s", ad.getAppName());
                        } else {
                            failed++;
                            Logger.warn(TAG, this, "添加/更新数据失败， 应用名：%s", ad.getAppName());
                        }
                    } else {
                        // Insert success
                        inserted++;
                        Logger.debug(TAG, this, "添加数据成功， 应用名：%s", ad.getAppName());
                    }
                }

                // endTransaction in finally commits only if this line ran; an exception before it
                // rolls back every row of the batch.
                db.setTransactionSuccessful();
                Logger.debug(TAG, this,
                        "广告总数总数：%d 插入成功：%d 更新成功：%d 失败：%d 耗时：%d ms\n****结束插入/更新广告列表广告数据****",
                        new Object[]{Integer.valueOf(list.size()), inserted, updated, failed,
                                Long.valueOf(System.currentTimeMillis() - startTime)});
                return true;
            } catch (Throwable t) {
                Logger.logThrowable(TAG, this, t);
                Logger.debug(TAG, this, "广告总数总数：%d 插入成功：%d 更新成功：%d 失败：%d 耗时：%d ms\n****结束插入/更新广告列表广告数据****", new Object[]{Integer.valueOf(list.size()), inserted, updated, failed, Long
                        .valueOf(System.currentTimeMillis() - startTime)});
                return false;
            } finally {
                // inTransaction covers the case where opening failed before beginTransaction. The
                // transaction must end before closeDatabase runs.
                if (isDatabaseOpen(db) && db.inTransaction())
                    db.endTransaction();
                closeDatabase(db);
            }
        }
    }

    /**
     * Writes only counters d to g of the row keyed by the package name and leaves package, ad id
     * and app name as stored. It returns false when no row matches, so it never creates a missing
     * record.
     */
    public boolean updateAdStats(AdInfo adInfo) {
        if ((adInfo == null) || (adInfo.getPackageName() == null)) {
            Logger.error(TAG, this, "更新广告数据信息到本地数据库失败, 信息或者包名为空");
            return false;
        }
        synchronized ("lock") {
            SQLiteDatabase db = null;
            try {
                db = helper.getWritableDatabase();
                // A closed database returns false from inside the try, so finally still runs
                // closeDatabase on the handle.
                if (!isDatabaseOpen(db)) {
                    Logger.error(TAG, this, "更新广告数据信息到本地数据库失败，数据库不可用");
                    return false;
                } else {
                    ContentValues values = new ContentValues();
                    values.put("d", adInfo.getType());
                    values.put("e", adInfo.getStep());
                    values.put("f", adInfo.getStatus());
                    values.put("g", adInfo.getCount());
                    int result = db.update("b5I3kl9i", values, "a=?",
                            new String[]{encryptField(adInfo.getPackageName())});
                    if (result != 0) {
                        Logger.debug(TAG, this, "更新广告数据信息到数据成功， 应用名：%s", new Object[]{adInfo.getAppName()});
                        return true;
                    } else {
                        Logger.error(TAG, this, "更新广告数据信息到数据失败， 应用名：%s", adInfo.getAppName());
                        return false;
                    }
                }
            } catch (Throwable t) {
                Logger.logThrowable(TAG, this, t);
                return false;
            } finally {
                closeDatabase(db);
            }
        }

    }

    /**
     * Column b has no unique constraint, so if several rows share an ad id, only the first row the
     * query returns is decoded.
     */
    public AdInfo getAdById(String adId) {
        if (StringUtils.isEmpty(adId))
            return null;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        synchronized ("lock") {
            try {
                db = helper.getReadableDatabase();
                if (!isDatabaseOpen(db))
                    return null;
                cursor = db.rawQuery("select * from b5I3kl9i where b=?",
                        new String[]{encryptField(adId)});
                if ((cursor == null) || (cursor.getCount() == 0))
                    return null;
                Logger.debug(TAG, this, "根据[wadid:%s]从广告数据信息数据库中查询到**%d**条记录", new Object[]{
                        adId, cursor.getCount()});
                if (cursor.moveToNext()) {
                    return readAd(cursor);
                }
            } catch (Exception e1) {
                Logger.logThrowable(TAG, this, e1);
            } finally {
                closeCursor(cursor);
                closeDatabase(db);
            }
        }
        return null;
    }

}
