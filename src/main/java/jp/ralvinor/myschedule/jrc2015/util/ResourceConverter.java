/*
 * Swaps a Japanese resource ID for its English pair when the language mode stored in the
 * "settings" preferences is not 1; until setLanguageFromPreferences has run, IDs pass through
 * unchanged.
 */
package jp.ralvinor.myschedule.jrc2015.util;

import android.content.Context;
import android.content.res.Resources;

/**
 * 言語モードに応じたリソースID変換
 */
public class ResourceConverter {

	public static int LANGUAGE_MODE = 1;	// 言語モード(1:日本語)
	private static Context Context_ = null;

	/**
	 * 設定から言語モードを読み込む
	 */
	public static void setLanguageFromPreferences(Context context) {
		Context_ = context.getApplicationContext();
		LANGUAGE_MODE = Context_.getSharedPreferences("settings", Context.MODE_PRIVATE).getInt("language_mode", 1);
	}

	/**
	 * 日本語以外のモードでは en_ / _en の対になるリソースがあればそのIDを返す
	 */
	public static int convertId(int id) {
		if (LANGUAGE_MODE == 1 || Context_ == null) {
			return id;
		}
		Resources res = Context_.getResources();
		String name = res.getResourceEntryName(id);
		// For example ja_passwordTitle becomes en_passwordTitle, looked up in the same type and
		// package; when there is no such pair, the lookup gives 0 and the original ID is kept.
		if (name.startsWith("ja_")) {
			name = "en_" + name.substring(3);
		}
		else if (name.endsWith("_ja")) {
			name = name.substring(0, name.length() - 3) + "_en";
		}
		int enId = res.getIdentifier(name, res.getResourceTypeName(id), res.getResourcePackageName(id));
		return (enId != 0) ? enId : id;
	}
}
