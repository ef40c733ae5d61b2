/*
 * Lets the user attach tags from mst_tag to one item, identified by the id and type extras,
 * through a multiple-choice list, and add new tags. loadTags rebuilds the list with a check for
 * every tag already linked in trn_tag; each tap then inserts or deletes that link at once. tagIds_
 * runs parallel to list positions, so it must be rebuilt whenever the adapter is replaced.
 */
package jp.ralvinor.myschedule.jrc2015;

import android.app.ListActivity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import jp.ralvinor.myschedule.jrc2015.util.ResourceConverter;

/**
 * タグ一覧(チェックで項目に付け、外すと取る)と新しいタグの追加
 */
public class TagCheckListActivity extends ListActivity {

	private String[] key_;	// 項目のIDと種別
	private List<String> tagIds_ = new ArrayList<String>();

	/**
	 * Packs the id and type as strings because the activity binds them directly as query
	 * arguments.
	 */
	public static Intent createIntent(Context context, int id, int type, String title) {
		Intent intent = new Intent(context, TagCheckListActivity.class);
		intent.putExtra("id", Integer.toString(id));
		intent.putExtra("type", Integer.toString(type));
		intent.putExtra("title", title);
		return intent;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tag_check_list);
		ResourceConverter.setLanguageFromPreferences(getApplicationContext());
		key_ = new String[]{getIntent().getStringExtra("id"), getIntent().getStringExtra("type")};
		((TextView)findViewById(R.id.tagTitle)).setText(getIntent().getStringExtra("title"));
		getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		loadTags();

		findViewById(R.id.tagAdd).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				EditText edit = (EditText)findViewById(R.id.tagName);
				String name = edit.getText().toString().trim();
				if (name.length() == 0) {
					Toast.makeText(TagCheckListActivity.this, ResourceConverter.convertId(R.string.ja_tagEmpty), Toast.LENGTH_SHORT).show();
					return;
				}
				ContentValues values = new ContentValues();
				values.put("tag_name", name);
				SQLiteDatabase mDB = new MySQLiteOpenHelper(getApplicationContext()).getWritableDatabase();
				// pk_mst_tag is an INTEGER PRIMARY KEY, so SQLite assigns the new tag's id, and
				// the reload below shows the tag unchecked.
				mDB.insert("mst_tag", null, values);
				mDB.close();
				edit.setText("");
				loadTags();
			}
		});
	}

	private void loadTags() {
		tagIds_.clear();
		List<String> names = new ArrayList<String>();
		List<Boolean> checks = new ArrayList<Boolean>();
		SQLiteDatabase mDB = new MySQLiteOpenHelper(getApplicationContext()).getReadableDatabase();
		Cursor cursor = mDB.rawQuery("SELECT pk_mst_tag, tag_name FROM mst_tag ORDER BY pk_mst_tag", null);
		while (cursor.moveToNext()) {
			tagIds_.add(cursor.getString(0));
			names.add(cursor.getString(1));
			// One count query per tag: any matching trn_tag row for this item and type makes the
			// tag checked.
			checks.add(DatabaseUtils.queryNumEntries(mDB, "trn_tag", "fk_mst_tag = ? AND id = ? AND type = ?",
					new String[]{cursor.getString(0), key_[0], key_[1]}) > 0);
		}
		cursor.close();
		mDB.close();
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, names));
		// Checks are applied after the adapter is set, since the positions refer to the new
		// adapter's rows.
		for (int i = 0; i < checks.size(); i++) {
			getListView().setItemChecked(i, checks.get(i));
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		String[] args = {tagIds_.get(position), key_[0], key_[1]};
		SQLiteDatabase mDB = new MySQLiteOpenHelper(getApplicationContext()).getWritableDatabase();
		// In multiple-choice mode the ListView toggles the check before this callback, so
		// isItemChecked gives the state just chosen.
		if (l.isItemChecked(position)) {
			// INSERT OR IGNORE leaves the existing row when the link is already there, keeping the
			// composite key unique.
			mDB.execSQL("INSERT OR IGNORE INTO trn_tag (fk_mst_tag, id, type) VALUES (?, ?, ?)", args);
		}
		else {
			mDB.delete("trn_tag", "fk_mst_tag = ? AND id = ? AND type = ?", args);
		}
		mDB.close();
	}
}
