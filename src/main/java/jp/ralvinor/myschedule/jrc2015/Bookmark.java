/*
 * Adds, removes, counts and checks 演題 entries in trn_bookmark, always on a database connection the
 * caller opens and closes.
 */
package jp.ralvinor.myschedule.jrc2015;

import android.app.Activity;
import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

/**
 * 演題のマイリスト
 */
public class Bookmark {

	public static boolean isEndaiBookmarked(int endaiId, SQLiteDatabase db) {
		return DatabaseUtils.queryNumEntries(db, "trn_bookmark", "fk_trn_endai = ?", new String[]{Integer.toString(endaiId)}) > 0;
	}

	/** 登録できたら true */
	public static boolean setBookmark(int endaiId, SQLiteDatabase db, Activity activity) {
		ContentValues values = new ContentValues();
		values.put("fk_trn_endai", endaiId);
		// insert returns -1 on failure; since fk_trn_endai is the primary key, bookmarking an id
		// already present fails and yields false.
		return db.insert("trn_bookmark", null, values) != -1;
	}

	/** 解除できたら true */
	public static boolean resetBookmark(int endaiId, SQLiteDatabase db, Activity activity) {
		// True only if at least one row was deleted, so removing an id not in the list gives
		// false.
		return db.delete("trn_bookmark", "fk_trn_endai = ?", new String[]{Integer.toString(endaiId)}) > 0;
	}

	/** 登録件数 */
	public static int getCount(SQLiteDatabase db) {
		return (int)DatabaseUtils.queryNumEntries(db, "trn_bookmark");
	}
}
