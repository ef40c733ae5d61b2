/*
 * Opens myschedule.db at version 1 and, when the file is first created, runs SCHEMA in order to
 * make every table and the view. The 演題, tag, memo, evaluation, read-status and bookmark code each
 * open a fresh helper and close the database after use.
 */
package jp.ralvinor.myschedule.jrc2015;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * アプリのデータベース。学会データ(マスタ・セッション・演題)は端末のデータとして入れ、
 * アプリは表と設定(sys_settei の3行目がフォントサイズ)だけを作る。
 */
public class MySQLiteOpenHelper extends SQLiteOpenHelper {

	public static final String DB_NAME = "myschedule.db";

	/**
	 * Statements run in array order, so the sys_settei row with key 3 and font size 16 is inserted
	 * right after its table; FontUtil reads and updates that row. trn_memo, trn_evaluation and
	 * trn_tag use composite keys so each item and type pair has at most one row, which the INSERT
	 * OR REPLACE and INSERT OR IGNORE statements elsewhere rely on.
	 */
	private static final String[] SCHEMA = {
		"CREATE TABLE sys_settei (pk_sys_settei INTEGER PRIMARY KEY, font_size INTEGER, password TEXT)",
		"INSERT INTO sys_settei (pk_sys_settei, font_size) VALUES (3, 16)",
		"CREATE TABLE mst_nittei (pk_mst_nittei INTEGER PRIMARY KEY, kaisaibi TEXT, kaisaibi_naibu TEXT)",
		"CREATE TABLE mst_kaijo (pk_mst_kaijo INTEGER PRIMARY KEY, kaijo_name TEXT)",
		"CREATE TABLE trn_session (pk_trn_session INTEGER PRIMARY KEY, session_name TEXT, fk_mst_nittei INTEGER,"
			+ " fk_mst_kaijo INTEGER, start_time TEXT, end_time TEXT, kyosaisha_name TEXT)",
		"CREATE VIEW vw_session AS SELECT * FROM trn_session",
		"CREATE TABLE trn_endai (pk_trn_endai INTEGER PRIMARY KEY, fk_trn_session INTEGER, endai_name TEXT, shoroku TEXT)",
		"CREATE TABLE trn_sikai_shozoku (fk_trn_session INTEGER, display_order INTEGER, shozoku_name TEXT)",
		"CREATE TABLE trn_chosha (fk_trn_endai INTEGER, display_order INTEGER, chosha_name TEXT)",
		"CREATE TABLE trn_chosha_shozoku (fk_trn_endai INTEGER, display_order INTEGER, shozoku_name TEXT)",
		"CREATE TABLE trn_memo (pk_trn_memo INTEGER, type INTEGER, memo TEXT, PRIMARY KEY (pk_trn_memo, type))",
		"CREATE TABLE trn_evaluation (pk_trn_evaluation INTEGER, type INTEGER, evaluation INTEGER, status INTEGER,"
			+ " PRIMARY KEY (pk_trn_evaluation, type))",
		"CREATE TABLE trn_read_status (fk_trn_endai INTEGER PRIMARY KEY, status INTEGER)",
		"CREATE TABLE trn_bookmark (fk_trn_endai INTEGER PRIMARY KEY)",
		"CREATE TABLE trn_bookmark_shozoku (shozoku_name TEXT PRIMARY KEY)",
		"CREATE TABLE mst_tag (pk_mst_tag INTEGER PRIMARY KEY, tag_name TEXT)",
		"CREATE TABLE trn_tag (fk_mst_tag INTEGER, id INTEGER, type INTEGER, PRIMARY KEY (fk_mst_tag, id, type))",
	};

	public MySQLiteOpenHelper(Context context) {
		super(context, DB_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (String sql : SCHEMA) {
			db.execSQL(sql);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
