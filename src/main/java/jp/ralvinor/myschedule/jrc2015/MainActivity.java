/*
 * Builds the top list from the database: a bookmark heading, bookmarked 演題 and 所属 rows, then a
 * second heading and every 所属 named as chair or author affiliation. Each Row carries either a 演題
 * id or a 所属 name, which decides what a tap does. Common.setRefreshForBookmark sets a preference
 * flag that onResume consumes to rebuild the list once.
 */
package jp.ralvinor.myschedule.jrc2015;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import jp.ralvinor.myschedule.jrc2015.util.PasswordChecker;
import jp.ralvinor.myschedule.jrc2015.util.ResourceConverter;

/**
 * トップ画面(マイリストの演題・所属と、全所属の索引)
 */
public class MainActivity extends ListActivity {

	static final String PREFS = "main";
	static final String REFRESH_FOR_BOOKMARK = "refreshForBookmark";

	/**
	 * Positions in rows_ match ListView positions because the adapter is built directly over this
	 * list.
	 */
	private List<Row> rows_ = new ArrayList<Row>();
	private List<Integer> bookmarks_ = new ArrayList<Integer>();	// マイリストの演題ID

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ResourceConverter.setLanguageFromPreferences(getApplicationContext());
		loadRows();
	}

	@Override
	public void onResume() {
		super.onResume();
		// マイリストが変わっていたら読み込み直す
		SharedPreferences prefs = getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		if (prefs.getBoolean(REFRESH_FOR_BOOKMARK, false)) {
			// The flag is cleared before reloading, so the next resume does not reload again
			// unless another change sets it.
			prefs.edit().putBoolean(REFRESH_FOR_BOOKMARK, false).apply();
			loadRows();
		}
	}

	private void loadRows() {
		rows_.clear();
		bookmarks_.clear();
		SQLiteDatabase mDB = new MySQLiteOpenHelper(getApplicationContext()).getReadableDatabase();

		rows_.add(new Row(getString(ResourceConverter.convertId(R.string.ja_mainMylist)), null, null));
		Cursor cursor = mDB.rawQuery("SELECT pk_trn_endai, endai_name FROM trn_bookmark"
				+ " INNER JOIN trn_endai ON pk_trn_endai = fk_trn_endai ORDER BY pk_trn_endai", null);
		while (cursor.moveToNext()) {
			bookmarks_.add(cursor.getInt(0));
			// The label is the title converted from HTML to plain text and indented two spaces;
			// the row keeps the id as a string.
			rows_.add(new Row("  " + Common.toPlainText(cursor.getString(1)), cursor.getString(0), null));
		}
		cursor.close();
		addShozokuRows(mDB, "SELECT shozoku_name FROM trn_bookmark_shozoku ORDER BY shozoku_name");

		rows_.add(new Row(getString(ResourceConverter.convertId(R.string.ja_mainShozoku)), null, null));
		// UNION drops names present in both tables, and ORDER BY 1 sorts by that single column.
		addShozokuRows(mDB, "SELECT shozoku_name FROM trn_sikai_shozoku UNION SELECT shozoku_name FROM trn_chosha_shozoku ORDER BY 1");
		mDB.close();

		setListAdapter(new ArrayAdapter<Row>(this, android.R.layout.simple_list_item_1, rows_));
	}

	private void addShozokuRows(SQLiteDatabase mDB, String sql) {
		Cursor cursor = mDB.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			// The label is trimmed for display, but the row stores the raw name so ShozokuActivity
			// receives the value as stored.
			rows_.add(new Row("  " + Common.toDisplayName(cursor.getString(0)), null, cursor.getString(0)));
		}
		cursor.close();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Row row = rows_.get(position);
		// Heading rows carry neither field, so tapping them does nothing; 演題 rows pass their id
		// and the bookmark id list in List.toString form, e.g. "[3, 7]", to PasswordChecker.
		if (row.endaiId_ != null) {
			// マイリストの演題をページ送りする
			new PasswordChecker(this, row.endaiId_, bookmarks_.toString()).showPasswordCheckDialog();
		}
		else if (row.shozokuName_ != null) {
			Intent intent = new Intent(this, ShozokuActivity.class);
			intent.putExtra("name", row.shozokuName_);
			startActivity(intent);
		}
	}

	/**
	 * 一覧の1行(見出し行は演題IDも所属名も持たない)
	 */
	private static class Row {
		private String label_;
		private String endaiId_;
		private String shozokuName_;

		Row(String label, String endaiId, String shozokuName) {
			label_ = label;
			endaiId_ = endaiId;
			shozokuName_ = shozokuName;
		}

		@Override
		public String toString() {
			return label_;
		}
	}
}
