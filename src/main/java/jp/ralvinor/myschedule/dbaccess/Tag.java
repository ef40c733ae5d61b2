/*
 * Tells whether an 演題 has at least one tag by counting trn_tag rows whose id matches and whose
 * type is 2, the type used for 演題.
 */
package jp.ralvinor.myschedule.dbaccess;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import jp.ralvinor.myschedule.jrc2015.MySQLiteOpenHelper;

/**
 * タグ
 */
public class Tag {

	/** 演題(type 2)にタグが1つでも付いているか */
	public static boolean isExistEndaiTag(Context context, int endaiId) {
		SQLiteDatabase db = new MySQLiteOpenHelper(context).getReadableDatabase();
		boolean ret = DatabaseUtils.queryNumEntries(db, "trn_tag", "id = ? AND type = 2", new String[]{Integer.toString(endaiId)}) > 0;
		db.close();
		return ret;
	}
}
