/*
 * Shows one session, chosen by the id in the text extra, as a non-selectable header of name with
 * 共催者, date, times and venue, followed by a list of its 演題 titles. endaiIds_ runs parallel to the
 * title list, so a tapped row maps back to its 演題 id.
 */
package jp.ralvinor.myschedule.jrc2015;

import android.app.ListActivity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.ralvinor.myschedule.jrc2015.util.PasswordChecker;
import jp.ralvinor.myschedule.jrc2015.util.ResourceConverter;

/**
 * セッション情報(セッション名・共催、日付、時刻、会場と、その演題)
 */
public class SessionInfoActivity extends ListActivity {

	private List<String> endaiIds_ = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ResourceConverter.setLanguageFromPreferences(getApplicationContext());
		String sessionId = getIntent().getStringExtra("text");
		SQLiteDatabase mDB = new MySQLiteOpenHelper(getApplicationContext()).getReadableDatabase();

		TextView header = new TextView(this);
		header.setPadding(16, 16, 16, 16);
		header.setTextSize(MyFontSize.getFontSize(getApplicationContext()));
		// The inner joins need matching nittei and kaijo rows; if the session lacks either, no row
		// returns and the header stays blank.
		Cursor cursor = mDB.rawQuery("SELECT session_name, kyosaisha_name, kaisaibi, start_time, end_time, kaijo_name FROM vw_session"
				+ " INNER JOIN mst_nittei ON pk_mst_nittei = fk_mst_nittei"
				+ " INNER JOIN mst_kaijo ON pk_mst_kaijo = fk_mst_kaijo"
				+ " WHERE pk_trn_session = ?", new String[]{sessionId});
		if (cursor.moveToFirst()) {
			header.setText(Common.toSessionNameWithKyosai(getResources(), cursor.getString(0), cursor.getString(1))
					+ "\n" + cursor.getString(2) + " " + cursor.getString(3) + " - " + cursor.getString(4) + " / " + cursor.getString(5));
		}
		cursor.close();
		// The header is added before setListAdapter, which older ListView versions require.
		getListView().addHeaderView(header, null, false);

		List<String> names = new ArrayList<String>();
		cursor = mDB.rawQuery("SELECT pk_trn_endai, endai_name FROM trn_endai WHERE fk_trn_session = ? ORDER BY pk_trn_endai",
				new String[]{sessionId});
		while (cursor.moveToNext()) {
			endaiIds_.add(cursor.getString(0));
			// Titles are stored as HTML and shown as plain text; the id at the same index is kept
			// for the tap.
			names.add(Common.toPlainText(cursor.getString(1)));
		}
		cursor.close();
		mDB.close();
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}

	/**
	 * With one header, tapping list position 3 opens endaiIds_ index 2.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// 見出しの分だけずれる。items なしで開くと抄録画面はこのセッションの演題をページ送りする
		new PasswordChecker(this, endaiIds_.get(position - l.getHeaderViewsCount()), null).showPasswordCheckDialog();
	}
}
