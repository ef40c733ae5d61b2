-- Sample conference data for tries and tests, as a device would hold it (the app ships none).
-- Two affiliations, sessions on two days, endai under them. It sets no password.
INSERT INTO mst_nittei VALUES (1, '4月16日(木)', '2015/04/16');
INSERT INTO mst_nittei VALUES (2, '4月17日(金)', '2015/04/17');
INSERT INTO mst_kaijo VALUES (1, '第1会場');
INSERT INTO mst_kaijo VALUES (2, '第2会場');
INSERT INTO trn_session VALUES (1, '脳卒中の画像診断', 1, 1, '09:00', '10:30', NULL);
INSERT INTO trn_session VALUES (2, '教育講演 造影剤の安全', 2, 2, '13:00', '14:00', '東和メディカル');
INSERT INTO trn_sikai_shozoku VALUES (1, 1, '北大学 放射線科');
INSERT INTO trn_sikai_shozoku VALUES (2, 1, '北大学 放射線科');
INSERT INTO trn_endai VALUES (1, 1, 'CT灌流画像による虚血範囲の推定', '<p>目的: 急性期脳梗塞の虚血範囲をCT灌流画像で推定する。</p>');
INSERT INTO trn_endai VALUES (2, 1, 'MRI拡散強調像の定量評価', '<p>方法: 連続120例の拡散強調像を解析した。</p>');
INSERT INTO trn_endai VALUES (3, 1, '血栓回収療法後の転帰予測', '<p>結果: 再開通例の87%で転帰良好であった。</p>');
INSERT INTO trn_endai VALUES (4, 2, '造影剤腎症の予防策', '<p>結論: 補液で発症率が低下した。</p>');
INSERT INTO trn_chosha VALUES (1, 1, '山田 太郎');
INSERT INTO trn_chosha VALUES (2, 1, '佐藤 花子');
INSERT INTO trn_chosha VALUES (3, 1, '鈴木 一郎');
INSERT INTO trn_chosha VALUES (4, 1, '田中 次郎');
INSERT INTO trn_chosha_shozoku VALUES (1, 1, '北大学 放射線科');
INSERT INTO trn_chosha_shozoku VALUES (2, 1, '南市民病院');
INSERT INTO trn_chosha_shozoku VALUES (3, 1, '南市民病院');
INSERT INTO trn_chosha_shozoku VALUES (4, 1, '南市民病院');
