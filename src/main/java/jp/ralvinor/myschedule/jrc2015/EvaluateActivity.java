/*
 * Shows a rating bar for one item keyed by the id and type extras, prefilled from trn_evaluation,
 * and on save writes the rating with status 1, shows a toast and closes.
 */
package jp.ralvinor.myschedule.jrc2015;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.RatingBar;
import android.widget.Toast;

import jp.ralvinor.myschedule.jrc2015.util.ResourceConverter;

/**
 * 評価(id と type の項目に1つ、保存すると status 1)
 */
public class EvaluateActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.evaluate);
		ResourceConverter.setLanguageFromPreferences(getApplicationContext());
		final String[] key = {getIntent().getStringExtra("id"), getIntent().getStringExtra("type")};
		final RatingBar rating = (RatingBar)findViewById(R.id.evaluateRating);

		SQLiteDatabase mDB = new MySQLiteOpenHelper(getApplicationContext()).getReadableDatabase();
		// Both extras are strings bound in order to the two placeholders; when no row matches, the
		// bar keeps its layout default.
		Cursor cursor = mDB.rawQuery("SELECT evaluation FROM trn_evaluation WHERE pk_trn_evaluation = ? AND type = ?", key);
		if (cursor.moveToFirst()) {
			rating.setRating(cursor.getInt(0));
		}
		cursor.close();
		mDB.close();

		findViewById(R.id.evaluateSave).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SQLiteDatabase mDB = new MySQLiteOpenHelper(getApplicationContext()).getWritableDatabase();
				// INSERT OR REPLACE keeps one row per id and type pair; the float rating is cast
				// to int, so 3.5 stars are stored as 3.
				mDB.execSQL("INSERT OR REPLACE INTO trn_evaluation (pk_trn_evaluation, type, evaluation, status) VALUES (?, ?, ?, 1)",
						new Object[]{key[0], key[1], (int)rating.getRating()});
				mDB.close();
				Toast.makeText(EvaluateActivity.this, ResourceConverter.convertId(R.string.ja_saved), Toast.LENGTH_SHORT).show();
				finish();
			}
		});
	}
}
