/*
 * Opens a SQLite database whose file name joins the host package name and a fixed suffix, and
 * creates its single nine-column table.
 */
package net.lorravik.tools.runrecord.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import net.lorravik.tools.core.support.app.AppInfo;
import net.lorravik.tools.core.util.file.FileHelper;

/**
 * The experience-record database of RunRecordStore, one file per host app.
 */
class RecordDbHelper extends SQLiteOpenHelper {

	RecordDbHelper(Context context) {
		// Each host package gets its own file, and toFileName keeps the name to plain characters.
		super(context, FileHelper.toFileName(AppInfo.getIdentifier(context) + "d4fI98p"), null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table if not exists d4fI98p (a text, b text, c text, d text, e text,"
				+ " f integer, g integer, h integer, i text);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade drops the table, and every row with it, before creating it again.
		db.execSQL("drop table if exists d4fI98p");
		onCreate(db);
	}
}
