package jp.ralvinor.myschedule.jrc2015.util;

/**
 * フォントサイズ変更時のコールバック
 */
public interface FontCallbackInterface {
	/** 変更後のフォントサイズで画面を再描画する */
	void doToModifyFont();
}
