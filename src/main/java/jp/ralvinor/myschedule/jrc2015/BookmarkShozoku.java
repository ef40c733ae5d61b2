/*
 * Keeps the list of bookmarked 所属 names in trn_bookmark_shozoku; the Context overload opens and
 * closes its own connection, while the others use the caller's.
 */
package jp.ralvinor.myschedule.jrc2015;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

/**
 * 所属のマイリスト
 */
public class BookmarkShozoku {

	public static boolean isBookmarked(String name, Context context) {
		SQLiteDatabase db = new MySQLiteOpenHelper(context).getReadableDatabase();
		boolean ret = isBookmarked(name, db);
		db.close();
		return ret;
	}

	public static boolean isBookmarked(String name, SQLiteDatabase db) {
		return DatabaseUtils.queryNumEntries(db, "trn_bookmark_shozoku", "shozoku_name = ?", new String[]{name}) > 0;
	}

	public static void setBookmark(String name, SQLiteDatabase db) {
		ContentValues values = new ContentValues();
		values.put("shozoku_name", name);
		// The result is ignored: with shozoku_name as the primary key, adding a name twice fails
		// quietly and leaves one row.
		db.insert("trn_bookmark_shozoku", null, values);
	}

	public static void resetBookmark(String name, SQLiteDatabase db) {
		db.delete("trn_bookmark_shozoku", "shozoku_name = ?", new String[]{name});
	}
}
