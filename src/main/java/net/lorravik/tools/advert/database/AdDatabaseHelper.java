/*
 * Opens the ad database file, named from the app identifier plus a fixed suffix, at schema version
 * 8, and defines its single table: text column a as primary key, text columns b and c, and integer
 * columns d to g. When the version changes, onUpgrade drops the table and rebuilds it, so all
 * stored rows are lost.
 */
package net.lorravik.tools.advert.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import net.lorravik.tools.core.util.file.FileHelper;
import net.lorravik.tools.core.support.app.AppInfo;

class AdDatabaseHelper extends SQLiteOpenHelper {

    AdDatabaseHelper(Context context) {
        super(context, buildDatabaseFilePath(context), null, 8);
    }

    private static final String buildDatabaseFilePath(Context context) {
        return FileHelper.toFileName(AppInfo.getIdentifier(context) + "b4He8gdf");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder();
        sql.append("create table if not exists ")
                .append("b5I3kl9i")
                .append(" (")
                .append("a").append(" varchar primary key, ")
                .append("b").append(" varchar, ")
                .append("c").append(" varchar, ")
                .append("d").append(" integer, ")
                .append("e").append(" integer, ")
                .append("f").append(" integer, ")
                .append("g").append(" integer")
                .append(" );");

        db.execSQL(sql.toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("drop table if exists " + "b5I3kl9i");
        onCreate(db);
    }
}
