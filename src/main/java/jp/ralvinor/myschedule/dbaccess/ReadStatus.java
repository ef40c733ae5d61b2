/*
 * Stores and reads one read status per 演題 id in trn_read_status, opening and closing its own
 * database connection on every call.
 */
package jp.ralvinor.myschedule.dbaccess;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import jp.ralvinor.myschedule.jrc2015.MySQLiteOpenHelper;

/**
 * 演題の既読状態(0 未読、1 既読、2 チェック)
 */
public class ReadStatus {

	public static void setEndaiReadStatus(Context context, int endaiId, int status) {
		SQLiteDatabase db = new MySQLiteOpenHelper(context).getWritableDatabase();
		// INSERT OR REPLACE keeps one row per id because fk_trn_endai is the table's primary key,
		// so setting 2 after 1 leaves only 2.
		db.execSQL("INSERT OR REPLACE INTO trn_read_status (fk_trn_endai, status) VALUES (?, ?)", new Object[]{endaiId, status});
		db.close();
	}

	public static int getEndaiReadStatus(Context context, int endaiId) {
		SQLiteDatabase db = new MySQLiteOpenHelper(context).getReadableDatabase();
		// MAX with IFNULL yields 0 when no row exists, so an id never set reads as unread.
		long status = DatabaseUtils.longForQuery(db, "SELECT IFNULL(MAX(status), 0) FROM trn_read_status WHERE fk_trn_endai = ?",
				new String[]{Integer.toString(endaiId)});
		db.close();
		return (int)status;
	}
}
