/*
 * Edits one memo keyed by the memoId and type extras: it loads any saved text into the editor, and
 * on save stores or removes the row, shows a toast and closes.
 */
package jp.ralvinor.myschedule.jrc2015;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import jp.ralvinor.myschedule.jrc2015.util.ResourceConverter;

/**
 * メモ(memoId と type の項目に1つ。空で保存すると削除)
 */
public class MemoActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.memo);
		ResourceConverter.setLanguageFromPreferences(getApplicationContext());
		final String[] key = {getIntent().getStringExtra("memoId"), getIntent().getStringExtra("type")};
		((TextView)findViewById(R.id.memoTitle)).setText(getIntent().getStringExtra("title"));
		final EditText memo = (EditText)findViewById(R.id.memoText);

		SQLiteDatabase mDB = new MySQLiteOpenHelper(getApplicationContext()).getReadableDatabase();
		// The two extras bind in order to the placeholders; when no row matches, the editor keeps
		// its layout content.
		Cursor cursor = mDB.rawQuery("SELECT memo FROM trn_memo WHERE pk_trn_memo = ? AND type = ?", key);
		if (cursor.moveToFirst()) {
			memo.setText(cursor.getString(0));
		}
		cursor.close();
		mDB.close();

		findViewById(R.id.memoSave).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String text = memo.getText().toString();
				SQLiteDatabase mDB = new MySQLiteOpenHelper(getApplicationContext()).getWritableDatabase();
				// Only a length of zero deletes, so text made only of spaces is stored as is
				// rather than removed.
				if (text.length() == 0) {
					mDB.delete("trn_memo", "pk_trn_memo = ? AND type = ?", key);
				}
				else {
					// INSERT OR REPLACE overwrites the memo for the same pk_trn_memo and type
					// pair, keeping one row per item.
					mDB.execSQL("INSERT OR REPLACE INTO trn_memo (pk_trn_memo, type, memo) VALUES (?, ?, ?)", new Object[]{key[0], key[1], text});
				}
				mDB.close();
				Toast.makeText(MemoActivity.this, ResourceConverter.convertId(R.string.ja_saved), Toast.LENGTH_SHORT).show();
				finish();
			}
		});
	}
}
