/*
 * Stores per-app run records in one SQLite table through a lazily created singleton, encrypting
 * the text columns on the way in and decrypting them on the way out. Each public method takes the
 * shared "lock" monitor and opens a database from the static helper. It then does one query or
 * write and closes the cursor and database in finally before returning. Lookups by package name
 * encrypt the argument and compare it with column a, so they only match when encrypt gives the
 * same output for the same input. Failures are logged and reported as false or null rather than
 * thrown, except where a method catches only SQLException.
 */
package net.lorravik.tools.runrecord.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import net.lorravik.tools.core.util.text.StringUtils;
import net.lorravik.tools.core.util.log.Logger;
import net.lorravik.tools.core.util.convert.ByteConverter;
import net.lorravik.tools.core.support.crypto.ByteCrypto;

/**
 * 应用数据记录存取类, 对数据库中的数据是加密存储的
 */
public class RunRecordStore {
    private static RunRecordStore instance;
    /**
     * Static, so the one constructor call sets it and every method shares it; each method opens a
     * database from it per call and closes that database afterwards.
     */
    private static RecordDbHelper dbHelper;

    private RunRecordStore(Context context) {
	if (context == null) {
	    throw new NullPointerException("Context must not be null");
	}
	// The helper is built from the application context rather than the context the caller passed.
	dbHelper = new RecordDbHelper(context.getApplicationContext());
    }

    /**
     * Creates the store on the first call only; later calls return the same instance and ignore
     * ctx, and a null ctx on the first call throws NullPointerException.
     */
    public static synchronized RunRecordStore getInstance(Context ctx) {
	if (instance == null) {
	    instance = new RunRecordStore(ctx);
	}
	return instance;
    }

    /**
     * 关闭结果集
     */
    private void closeCursor(Cursor cursor) {
	// A failing close is only logged, so that inside a finally block it cannot replace the result
	// or the exception of the caller's try block.
	try {
	    if (cursor != null) {
		cursor.close();
	    }
	} catch (Throwable e) {
	    Logger.exception("exp_", this, e);
	}
    }

    /**
     * 判断数据库是否可用
     */
    private boolean isDatabaseOpen(SQLiteDatabase db) {
	if (db == null) {
	    return false;
	}
	return db.isOpen();
    }

    /**
     * 将查询出来的数据转换为对象
     */
    private AppRunRecord readRecord(Cursor cursor) {
	if (cursor == null) {
	    return null;
	}
	// Columns a, c, b and i go through decrypt, and the rest are read as stored; d and e are
	// stored as text, so "1500" becomes 1500L. A missing or non-numeric d or e makes Long.valueOf
	// throw, which is logged and yields null, as a null cursor does.
	try {
	    AppRunRecord appRecord = new AppRunRecord();
	    appRecord.setPackageName(decrypt(cursor.getString(cursor.getColumnIndex("a"))));
	    appRecord.setCategory(decrypt(cursor.getString(cursor.getColumnIndex("c"))));
	    appRecord.setAppName(decrypt(cursor.getString(cursor.getColumnIndex("b"))));
	    appRecord.setFirstExperienceTime(Long.valueOf(cursor.getString(cursor.getColumnIndex("d"))));
	    appRecord.setRecentExperienceTime(Long.valueOf(cursor.getString(cursor.getColumnIndex("e"))));
	    appRecord.setRunningState(cursor.getInt(cursor.getColumnIndex("f")));
	    appRecord.setExperienceDuration(cursor.getLong(cursor.getColumnIndex("g")));
	    appRecord.setTempSavedStartTime(decrypt(cursor.getString(cursor.getColumnIndex("i"))));
	    appRecord.setSystemAppFlag(cursor.getInt(cursor.getColumnIndex("h")));

	    return appRecord;
	} catch (Throwable e) {
	    Logger.exception("exp_", this, e);
	}

	return null;
    }

    /**
     * 关闭数据库
     */
    private void closeDatabase(SQLiteDatabase db) {
	try {
	    // The null check in isDatabaseOpen covers callers whose getWritableDatabase or
	    // getReadableDatabase call threw before db was assigned.
	    if (isDatabaseOpen(db)) {
		db.close();
	    }
	} catch (Throwable e) {
	    Logger.exception("exp_", this, e);
	}
    }

    /**
     * 加密
     */
    private String encrypt(String data) {
	try {
	    // Converts the text to bytes with ByteConverter and encrypts it with ByteCrypto, passing
	    // "android" as the second argument. If the conversion reports an unsupported encoding, the
	    // input goes through StringUtils.toSafeString instead of being encrypted.
	    return ByteCrypto.encrypt(ByteConverter.toBytes(data), "android");
	} catch (UnsupportedEncodingException e) {
	    return StringUtils.toSafeString(data);
	}
    }

    /**
     * 解密
     */
    private String decrypt(String data) {
	try {
	    // Same conversion and fallback as encrypt, applied to stored column text before it reaches
	    // AppRunRecord.
	    return ByteCrypto.decrypt(ByteConverter.toBytes(data), "android");
	} catch (UnsupportedEncodingException e) {
	    return StringUtils.toSafeString(data);
	}
    }

    /**
     * <p>
     * 将数据库中被记为正在运行的应用设置为未运行状态(app运行状态为0)
     * </p>
     */
    public void resetRunningState() {
	// String literals are interned, so every method here that synchronizes on "lock" shares one
	// monitor with the others, and with any other code in the process that locks the same literal,
	// which serializes all reads and writes of the store.
	synchronized ("lock") {
	    SQLiteDatabase db = null;
	    try {
		db = dbHelper.getWritableDatabase();
		if (isDatabaseOpen(db)) {
		    ContentValues values = new ContentValues();
		    values.put("f", 0);
		    // A null where clause updates every row; the returned count is the number of rows, so
		    // an empty table gives 0 and is logged as a failure.
		    int count = db.update("d4fI98p", values, null, null);
		    if (count != 0) {
			Logger.debug("exp_", this, "更新体验记录数据库中所有被记录的应用运行状态为0 （没有应用在运行中）成功");
		    } else {
			Logger.error("exp_", this, "更新体验记录数据库中所有被记录的应用运行状态为0 （没有应用在运行中）失败");
		    }
		} else {
		    Logger.error("exp_", this, "更新体验记录数据库失败，数据库不可用");
		}
	    } catch (Throwable e) {
		Logger.exception("exp_", this, e);
	    } finally {
		closeDatabase(db);
	    }

	}
    }

    /**
     * <p>
     * 插入一条应用数据
     * </p>
     */
    public boolean insertRecord(AppRunRecord record) {
	// A missing package name is rejected before locking because column a is what the lookups,
	// updates and deletes match on.
	if (record == null || StringUtils.isEmpty(record.getPackageName())) {
	    Logger.error("exp_", this, "添加数据到体验记录数据库失败, 信息或者包名为空");
	    return false;
	}
	synchronized ("lock") {
	    SQLiteDatabase db = null;
	    try {
		db = dbHelper.getWritableDatabase();
		if (isDatabaseOpen(db)) {
		    ContentValues values = new ContentValues();
		    values.put("a", encrypt(record.getPackageName()));
		    values.put("c", encrypt(record.getCategory()));
		    values.put("b", encrypt(record.getAppName()));

		    // Times are stored as decimal text, so 1500 is stored as "1500", and readRecord parses
		    // it back with Long.valueOf.
		    values.put("d", String.valueOf(record.getFirstExperienceTime()));
		    values.put("e", String.valueOf(record.getRecentExperienceTime()));
		    values.put("f", record.getRunningState());
		    values.put("g", record.getExperienceDuration());
		    values.put("i", encrypt(record.getTempSavedStartTime()));
		    values.put("h", record.getSystemAppFlag());

		    long rowId = -1;
		    // Any insertOrThrow error is swallowed, so rowId stays -1 and the method returns
		    // false.
		    try {
			rowId = db.insertOrThrow("d4fI98p", null, values);
		    } catch (Throwable e) {
			// 插入失败时保持 -1, 由下面的判断记录日志
		    }
		    if (-1 != rowId) {
			Logger.debugFormat("exp_", this, "添加数据到体验记录数据库结果成功 应用名：%s", new Object[] { record.getAppName() });
		    } else {
			Logger.warn("exp_", this, "添加数据到体验记录数据库结果失败 应用名：%s", record.getAppName());
			return false;
		    }
		    return true;
		}
		Logger.error("exp_", this, "添加数据到体验记录数据库失败，数据库不可用");
	    } catch (Throwable e) {
		Logger.exception("exp_", this, e);
	    } finally {
		closeDatabase(db);
	    }
	    return false;
	}
    }

    /**
     * <p>
     * 根据包名查询应用的体验记录数据
     * </p>
     */
    public AppRunRecord findByPackageName(String packageName) {
	synchronized ("lock") {
	    Cursor cursor = null;
	    SQLiteDatabase db = null;
	    try {
		AppRunRecord appRecord = null;
		db = dbHelper.getReadableDatabase();
		if (isDatabaseOpen(db)) {
		    // The argument is encrypted before comparison because column a holds encrypted names;
		    // only the first matching row is read.
		    cursor = db.query("d4fI98p", null, "a=?",
			new String[] { encrypt(packageName) }, null, null, null, null);
		} else {
		    Logger.error("exp_", this, "查询体验记录数据库中指定数据失败，数据库不可用");
		    return null;
		}
		if (cursor.getCount() != 0) {
		    if (cursor.moveToNext()) {
			appRecord = readRecord(cursor);
		    } else {
			return null;
		    }
		} else {
		    Logger.debugFormat("exp_", this, "查询体验记录数据库中指定数据失败，没有查到记录，包名：%s", new Object[] { packageName });
		    return null;
		}

		return appRecord;
	    } catch (Exception e) {
		Logger.exception("exp_", this, e);
	    } finally {
		closeCursor(cursor);
		closeDatabase(db);
	    }
	    return null;
	}
    }

    /**
     * <p>
     * 删除数据库中所有的记录
     * </p>
     */
    public boolean deleteAll() {
	synchronized ("lock") {
	    SQLiteDatabase db = null;
	    try {
		db = dbHelper.getWritableDatabase();
		if (isDatabaseOpen(db)) {
		    // delete returns the number of rows removed, so clearing an already empty table
		    // returns false. Only SQLException is caught here; other exceptions reach the caller
		    // after finally closes the database.
		    if (db.delete("d4fI98p", null, null) != 0) {
			Logger.debug("exp_", this, "删除体验记录数据库所有数据成功");
			return true;
		    } else {
			Logger.warn("exp_", this, "删除体验记录数据库所有数据失败");
			return false;
		    }
		} else {
		    Logger.error("exp_", this, "删除体验记录数据库所有数据失败，数据库不可用");
		}
	    } catch (SQLException e) {
		Logger.exception("exp_", this, e);
	    } finally {
		closeDatabase(db);
	    }
	    return false;
	}
    }

    /**
     * <p>
     * 更新数据库中指定数据
     * </p>
     */
    public boolean updateRecord(AppRunRecord record) {
	if (record == null || StringUtils.isEmpty(record.getPackageName())) {
	    Logger.error("exp_", this, "更新体验记录数据库失败，传入的更新数据为空或者包名为空");
	    return false;
	}

	synchronized ("lock") {
	    SQLiteDatabase db = null;
	    try {
		db = dbHelper.getWritableDatabase();
		if (isDatabaseOpen(db)) {
		    ContentValues values = new ContentValues();
		    // Zero and empty fields count as unset and leave the stored column unchanged. A record
		    // with recent time 0 and duration 500 writes only g and f. h is written only when it
		    // is 1, so this method never sets it back to 0, while f is always written.
		    if (record.getFirstExperienceTime() != 0) {
			values.put("d", String.valueOf(record.getFirstExperienceTime()));
		    }
		    if (record.getRecentExperienceTime() != 0) {
			values.put("e", String.valueOf(record.getRecentExperienceTime()));
		    }
		    if (record.getSystemAppFlag() == 1) {
			values.put("h", record.getSystemAppFlag());
		    }
		    if (record.getExperienceDuration() != 0) {
			values.put("g", record.getExperienceDuration());
		    }
		    if (!StringUtils.isEmpty(record.getTempSavedStartTime())) {
			values.put("i", encrypt(record.getTempSavedStartTime()));
		    }
		    values.put("f", record.getRunningState());

		    // Matches on the encrypted package name; when 0 rows are updated, including when no
		    // record exists yet, it returns false and inserts nothing.
		    if (db.update(
			"d4fI98p",
			values,
			"a=?",
			new String[] { encrypt(record.getPackageName()) }) != 0) {
			Logger.debugFormat("exp_", this, "更新指定数据到体验记录数据库:成功 应用名:%s", new Object[] { record.getAppName() });
			return true;
		    }
		    Logger.warn("exp_", this, "更新指定数据到体验记录数据库:失败 应用名:%s", record.getAppName());
		    return false;
		} else {
		    Logger.error("exp_", this, "更新体验记录数据库失败，数据库不可用");
		}
	    } catch (Throwable e) {
		Logger.exception("exp_", this, e);
	    } finally {
		closeDatabase(db);
	    }
	    return false;
	}
    }

    /**
     * <p>
     * 查询数据库中所有的记录
     * </p>
     */
    public List queryAll() {
	synchronized ("lock") {
	    SQLiteDatabase db = null;
	    Cursor cursor = null;
	    try {
		db = dbHelper.getReadableDatabase();
		if (isDatabaseOpen(db)) {
		    String sql = "select * from d4fI98p";
		    cursor = db.rawQuery(sql, null);
		} else {
		    Logger.error("exp_", this, "查询体验记录数据库所有数据失败，数据库不可用");
		    return null;
		}
		// An empty table returns null rather than an empty list, so callers must handle null.
		if (cursor == null || cursor.getCount() == 0) {
		    Logger.debug("exp_", this, "查询体验记录数据库所有数据失败，没有查到记录，数据库可能为空");
		    return null;
		}

		List<AppRunRecord> recordList = new ArrayList<AppRunRecord>();
		while (cursor.moveToNext()) {
		    try {
			// readRecord catches its own errors and returns null, so a row that fails to convert
			// is added to the list as a null entry rather than skipped.
			recordList.add(readRecord(cursor));
		    } catch (Throwable e) {
			Logger.exception("exp_", this, e);
		    }
		}

		Logger.debugFormat("exp_", this, "查询体验记录数据库所有数据结束，数据库记录数量：%d ，最后列表数量：%d",
			new Object[] { Integer.valueOf(cursor.getCount()), Integer.valueOf(recordList.size()) });
		return recordList;
	    } catch (Exception e) {
		Logger.exception("exp_", this, e);
	    } finally {
		closeCursor(cursor);
		closeDatabase(db);
	    }
	    return null;
	}
    }

    /**
     * <p>
     * 删除指定的一条数据
     * </p>
     */
    public boolean deleteRecord(AppRunRecord record) {
	if (record == null) {
	    Logger.error("exp_", this, "删除体验记录数据库中指定的数据失败，传入的数据为空");
	    return false;
	}
	// Delegates to deleteByPackageName, which rejects an empty package name.
	return deleteByPackageName(record.getPackageName());
    }

    /**
     * <p>
     * 根据包名删除一条记录
     * </p>
     */
    public boolean deleteByPackageName(String packageName) {
	if (StringUtils.isEmpty(packageName)) {
	    Logger.error("exp_", this, "删除体验记录数据库中指定的数据失败，包名为空");
	    return false;
	}
	synchronized ("lock") {
	    SQLiteDatabase db = null;
	    try {
		db = dbHelper.getWritableDatabase();
		if (isDatabaseOpen(db)) {
		    // Only the row whose a column equals the encrypted argument is removed; when none
		    // matches it returns false. As in deleteAll, only SQLException is caught.
		    if (db.delete("d4fI98p", "a=?", new String[] { encrypt(packageName) }) != 0) {
			Logger.debugFormat("exp_", this, "删除体验记录数据库中指定的数据成功，包名：%s", new Object[] { packageName });
			return true;
		    } else {
			Logger.warn("exp_", this, "删除体验记录数据库中指定的数据失败，包名：%s", packageName);
			return false;
		    }
		} else {
		    Logger.error("exp_", this, "删除体验记录数据库中指定的数据失败，数据库不可用");
		}
	    } catch (SQLException e) {
		Logger.exception("exp_", this, e);
	    } finally {
		closeDatabase(db);
	    }
	    return false;
	}
    }

    /**
     * <p>
     * 查询处于运行中状态的应用
     * </p>
     */
    public AppRunRecord findRunningRecord() {
	synchronized ("lock") {
	    Cursor cursor = null;
	    SQLiteDatabase db = null;
	    try {
		AppRunRecord appRecord = null;
		db = dbHelper.getReadableDatabase();
		if (isDatabaseOpen(db)) {
		    // State 1 is bound as the text "1". If several rows have f equal to 1, only the first
		    // row returned is read. resetRunningState is what sets every row back to 0.
		    cursor = db.query("d4fI98p", null, "f=?", new String[] { "1" }, null, null, null, null);
		} else {
		    Logger.error("exp_", this, "查询运行中的应用数据失败，数据库不可用");
		    return null;
		}
		if (0 != cursor.getCount()) {
		    if (cursor.moveToNext()) {
			appRecord = readRecord(cursor);
		    } else {
			return null;
		    }
		} else {
		    Logger.info("exp_", this, "当前数据库中没有应用处于运行状态");
		    return null;
		}

		return appRecord;
	    } catch (Exception e) {
		Logger.exception("exp_", this, e);
	    } finally {
		closeCursor(cursor);
		closeDatabase(db);
	    }
	    return null;
	}
    }
}
