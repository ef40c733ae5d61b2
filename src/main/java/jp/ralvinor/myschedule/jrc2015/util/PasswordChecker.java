/*
 * Asks for the abstract password before opening an abstract screen, or before the top screen at
 * startup when key_ is null. showPasswordCheckDialog first reads the "accepted" flag from the
 * "password" preferences; once it is set, openTarget runs at once and no dialog is shown.
 * Otherwise OK checks the input with isRightPassword against sys_settei, and a match stores the
 * flag and calls openTarget. In the startup form the dialog cannot be cancelled, a wrong entry
 * shows a new dialog, and Skip opens the top screen without storing the flag.
 */
package jp.ralvinor.myschedule.jrc2015.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.InputType;
import android.widget.EditText;
import android.widget.Toast;

import jp.ralvinor.myschedule.jrc2015.EndaiActivity;
import jp.ralvinor.myschedule.jrc2015.MainActivity;
import jp.ralvinor.myschedule.jrc2015.MySQLiteOpenHelper;
import jp.ralvinor.myschedule.jrc2015.R;

/**
 * 抄録閲覧用パスワードの確認。正しいパスワードは学会データ(sys_settei)にあり、一度通れば記憶する。
 * key が null のときは起動時の確認で、通るかスキップするとトップ画面を開く。
 */
public class PasswordChecker {

	/**
	 * Used as the dialog's context, to reach the preferences and to start the target; at startup
	 * it is also the screen that gets finished.
	 */
	private Activity activity_;
	private String key_;	// 抄録のID
	private String items_;	// ページ送りするIDの一覧

	public PasswordChecker(Activity activity, String key, String items) {
		activity_ = activity;
		key_ = key;
		items_ = items;
	}

	/**
	 * 確認済みなら対象画面を開き、未確認ならパスワード入力ダイアログを表示する
	 */
	public void showPasswordCheckDialog() {
		final SharedPreferences prefs = activity_.getSharedPreferences("password", Context.MODE_PRIVATE);
		if (prefs.getBoolean("accepted", false)) {
			openTarget();
			return;
		}
		final EditText edit = new EditText(activity_);
		edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		AlertDialog.Builder builder = new AlertDialog.Builder(activity_)
				.setTitle(ResourceConverter.convertId(R.string.ja_passwordTitle))
				.setView(edit)
				.setCancelable(key_ != null)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (isRightPassword(edit.getText().toString())) {
							prefs.edit().putBoolean("accepted", true).apply();
							openTarget();
						}
						else {
							// Both forms show this toast; with a key the OK button has already
							// closed the dialog, so it stays closed.
							Toast.makeText(activity_, ResourceConverter.convertId(R.string.ja_passwordError), Toast.LENGTH_LONG).show();
							if (key_ == null) {
								// 起動時は入力し直すかスキップするまで表示する
								showPasswordCheckDialog();
							}
						}
					}
				});
		if (key_ == null) {
			builder.setNegativeButton(ResourceConverter.convertId(R.string.ja_skip), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					openTarget();
				}
			});
		}
		else {
			// Cancel only closes the dialog and leaves the calling screen as it was.
			builder.setNegativeButton(android.R.string.cancel, null);
		}
		builder.show();
	}

	/**
	 * 入力が学会データのパスワードと一致するか(空の入力、パスワードのないデータは不一致)
	 */
	private boolean isRightPassword(String input) {
		SQLiteDatabase mDB = new MySQLiteOpenHelper(activity_.getApplicationContext()).getReadableDatabase();
		// The input is bound as an argument, and an empty stored password never matches, so an
		// empty input always fails; a match in any row is enough.
		boolean ret = DatabaseUtils.queryNumEntries(mDB, "sys_settei", "password <> '' AND password = ?", new String[]{input}) > 0;
		mDB.close();
		return ret;
	}

	/**
	 * 抄録画面(key が null ならトップ画面)を開く
	 */
	private void openTarget() {
		Intent intent;
		if (key_ == null) {
			intent = new Intent(activity_, MainActivity.class);
		}
		else {
			intent = new Intent(activity_, EndaiActivity.class);
			intent.putExtra("text", key_);
			if (items_ != null) {
				intent.putExtra("items", items_);
			}
		}
		activity_.startActivity(intent);
		if (key_ == null) {
			// Only the startup screen is finished, so Back from the top screen does not return to
			// the password check.
			activity_.finish();
		}
	}
}
