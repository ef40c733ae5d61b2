/*
 * Changes the font size by a step and keeps two copies of it in step: the sys_settei row with key
 * 3 and the MyFontSize preference. After each change it enables or grays the smaller and larger
 * buttons and, if the activity implements FontCallbackInterface, asks it to redraw. The buttons'
 * click handlers call setFontSize again, so one initial call wires them up.
 */
package jp.ralvinor.myschedule.jrc2015.util;

import android.app.Activity;
import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import jp.ralvinor.myschedule.jrc2015.MyFontSize;
import jp.ralvinor.myschedule.jrc2015.MySQLiteOpenHelper;
import jp.ralvinor.myschedule.jrc2015.R;

/**
 * フォントサイズ変更ボタン(12～20を2刻み)の制御
 */
public class FontUtil {

	private Activity activity_;
	private ImageView smallBtn_;
	private ImageView largeBtn_;

	public FontUtil(Activity activity, ImageView smallBtn, ImageView largeBtn) {
		activity_ = activity;
		smallBtn_ = smallBtn;
		largeBtn_ = largeBtn;
	}

	/**
	 * 保存されたフォントサイズに point を加えて保存し、ボタンを設定し直して画面を再描画する
	 */
	public void setFontSize(int point) {
		MySQLiteOpenHelper helper = new MySQLiteOpenHelper(activity_.getApplicationContext());
		SQLiteDatabase mDB = helper.getWritableDatabase();
		// Calling with 0 keeps the stored size and only sets up the buttons; e.g. 18 plus 2 gives
		// 20.
		int fontSize = (int)DatabaseUtils.longForQuery(mDB, "SELECT font_size FROM sys_settei WHERE pk_sys_settei = 3", null) + point;
		ContentValues values = new ContentValues();
		values.put("font_size", fontSize);
		mDB.update("sys_settei", values, "pk_sys_settei=3", null);
		mDB.close();

		setButton(smallBtn_, fontSize > 12, R.drawable.btn_fontmin, R.drawable.btn_fontmin_tap, R.drawable.btn_fontmin_gray, -2);
		// At 20 the larger button is grayed and at 12 the smaller one, keeping steps of 2 within
		// that range.
		setButton(largeBtn_, fontSize < 20, R.drawable.btn_fontmax, R.drawable.btn_fontmax_tap, R.drawable.btn_fontmax_gray, 2);

		MyFontSize.saveFontSize(activity_.getApplicationContext(), fontSize);
		if (activity_ instanceof FontCallbackInterface) {
			((FontCallbackInterface)activity_).doToModifyFont();
		}
	}

	/**
	 * ボタン1つの設定(押下可能なら押下中画像とクリック処理、不可ならグレー画像)
	 */
	private void setButton(final ImageView button, boolean enabled, final int normalId, final int tapId, int grayId, final int point) {
		button.setEnabled(enabled);
		if (!enabled) {
			button.setImageResource(ResourceConverter.convertId(grayId));
			return;
		}
		button.setImageResource(ResourceConverter.convertId(normalId));
		button.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// ACTION_DOWN shows the pressed image and every other action restores the normal
				// one; returning false lets the click still fire.
				button.setImageResource(ResourceConverter.convertId(event.getAction() == MotionEvent.ACTION_DOWN ? tapId : normalId));
				return false;
			}
		});
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setFontSize(point);
			}
		});
	}
}
