package jp.ralvinor.myschedule.jrc2015;

/**
 * ソート用クラス
 */
class SortData {
	
	// 施設ID
	int sisetuId_;
	// 距離
	int distance_;
	
	/**
	 * コンストラクタ
	 *
	 * @param	sisetuId	施設ID
	 * @param	distance	距離
	 */
	SortData(int sisetuId, int distance) {
        // Pairs a facility id with its distance so the two stay together when sorted.
        sisetuId_ = sisetuId;
        distance_ = distance;
    }
    
}
