/*
 * Static helpers shared by the screen tests; they keep no state between calls.
 */
package jp.ralvinor.myschedule.jrc2015;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

/** What the tests read back: the texts a view shows, and one value from the app's database. */
class TestUtil {

	/**
	 * Works depth first; a hidden view hides its whole subtree, and each TextView, buttons and
	 * edit fields included, adds its text and a newline.
	 */
	static String texts(View view) {
		StringBuilder out = new StringBuilder();
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (view instanceof TextView) {
			out.append(((TextView)view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++) {
				out.append(texts(((ViewGroup)view).getChildAt(i)));
			}
		}
		return out.toString();
	}

	static String query(String sql, String... args) {
		SQLiteDatabase db = new MySQLiteOpenHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
		try {
			// Returns the first column of the first row; a new helper is opened for each call and
			// closed even when the query throws.
			return DatabaseUtils.stringForQuery(db, sql, args);
		} finally {
			db.close();
		}
	}
}
