/*
 * Saves and reads the display font size in the private "settings" preferences under font_size,
 * returning 16 when nothing has been saved.
 */
package jp.ralvinor.myschedule.jrc2015;

import android.content.Context;

/**
 * 表示フォントサイズの保存先
 */
public class MyFontSize {

	public static int getFontSize(Context context) {
		return context.getSharedPreferences("settings", Context.MODE_PRIVATE).getInt("font_size", 16);
	}

	public static void saveFontSize(Context context, int fontSize) {
		context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putInt("font_size", fontSize).apply();
	}
}
