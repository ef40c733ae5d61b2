package jp.ralvinor.myschedule.jrc2015;

/**
 * ポップアップリストの項目選択
 */
public interface PopupListOnItemClickListener {
	/** type: 1 メモ、2 タグ、3 既読状態(choice 0 未読、1 既読、2 チェック)、4 評価 */
	void onItemClick(int type, int choice);
}
