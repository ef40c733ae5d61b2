/*
 * Gathers small helpers shared by screens: memory release, dip-to-pixel scaling, flagging the top
 * screen to reload the bookmark list, an OK-only dialog, and string shaping for names and HTML.
 */
package jp.ralvinor.myschedule.jrc2015;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.text.Html;

import jp.ralvinor.myschedule.jrc2015.util.ResourceConverter;

/**
 * 画面共通の処理
 */
public class Common {

	/**
	 * 低スペック端末向けに画面生成前のメモリを解放する
	 */
	public static void gcForLowSpec() {
		System.gc();
	}

	/**
	 * dip をピクセルに変換する
	 */
	public static float dipToPixel(int dip, Context context) {
		// Scales by display density, e.g. 10 dip at density 2.0 gives 20.0 pixels.
		return dip * context.getResources().getDisplayMetrics().density;
	}

	/**
	 * マイリストが変わったことをトップ画面に知らせる(トップ画面の再開時に読み込み直す)
	 */
	public static void setRefreshForBookmark(Activity activity) {
		// MainActivity.onResume reads and clears this flag, then reloads its lists.
		activity.getSharedPreferences(MainActivity.PREFS, Context.MODE_PRIVATE).edit().putBoolean(MainActivity.REFRESH_FOR_BOOKMARK, true).apply();
	}

	/**
	 * OKボタンだけのダイアログを表示する
	 */
	public static void showDialog(Activity activity, String title, String text) {
		new AlertDialog.Builder(activity).setTitle(title).setMessage(text).setPositiveButton(android.R.string.ok, null).show();
	}

	/**
	 * 表示用の名前(null は空文字、前後の空白は除く)
	 */
	public static String toDisplayName(String name) {
		return (name == null) ? "" : name.trim();
	}

	/**
	 * 共催者があればセッション名に添える
	 */
	public static String toSessionNameWithKyosai(Resources res, String name, String kyosaisha) {
		// A null or empty 共催者 returns the name unchanged; otherwise the name and 共催者 fill the
		// ja_kyosai format string in that order.
		if (kyosaisha == null || kyosaisha.equals("")) {
			return name;
		}
		return res.getString(ResourceConverter.convertId(R.string.ja_kyosai), name, kyosaisha);
	}

	/**
	 * HTML をプレーンテキストにする
	 */
	public static String toPlainText(String html) {
		return Html.fromHtml(html).toString().trim();
	}
}
