/*
 * Builds a single scrolling list for one affiliation name passed in the launching intent's "name"
 * extra: the name, then the sessions and the presentations linked to that affiliation. onCreate
 * runs two queries, groups each result under date header rows, and collects everything into
 * objects_, which CustomAdapter draws by switching between four blocks of one shared row layout.
 * onResume sets the font size and, in language mode 1 only, wires the bookmark button that adds or
 * removes the displayed name. doToModifyFont redraws every row when the font size changes.
 */
package jp.ralvinor.myschedule.jrc2015;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.ralvinor.myschedule.jrc2015.util.FontCallbackInterface;
import jp.ralvinor.myschedule.jrc2015.util.FontUtil;
import jp.ralvinor.myschedule.jrc2015.util.PasswordChecker;
import jp.ralvinor.myschedule.jrc2015.util.ResourceConverter;

/**
 * 「所属」表示アクティビティ
 */
public class ShozokuActivity extends ListActivity implements FontCallbackInterface {

	/**
	 * Rows in display order: one name row, then for each non-empty section a title row followed by
	 * date headers and data rows. Built once in onCreate and handed to the adapter.
	 */
	private List<Item> objects_;
	/**
	 * Stays "" when the intent has no extras, and the queries then run with that empty string.
	 */
	private String name_ = "";
	/**
	 * Becomes true once the session query returns at least one row.
	 */
	boolean isSession_ = false;
	private CustomAdapter customAdapter_;	// リスト用アダプタ
	private PopupList Popup_ = null;	// ポップアップリスト
	/**
	 * Application context, used for the bookmark check and the register/remove toasts.
	 */
	private Context Context_ = null;


	/**
	 * 初期化処理
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// レイアウトセット
		setContentView(R.layout.shozoku_view);

		// 言語設定
		ResourceConverter.setLanguageFromPreferences(getApplicationContext());

		// コンテキスト取得
		Context_ = getApplicationContext();

		// 表題設定
		TextView text = (TextView)findViewById(R.id.textSyozokuTitle);
		// The title id, like every displayed string id in this class, goes through
		// ResourceConverter.convertId before lookup.
		text.setText(getString(ResourceConverter.convertId(R.string.ja_syozokuTitle)));

		// 引数取得
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			name_ = extras.getString("name");
		}

		objects_ = new ArrayList<Item>();

		// 名前
		objects_.add(new Item(null, Common.toDisplayName(name_), null, null, null, null, null, Item.ROWTYPE_NAME, null));

		// DB接続
		MySQLiteOpenHelper helper = new MySQLiteOpenHelper(getApplicationContext());
		SQLiteDatabase mDB = helper.getReadableDatabase();

		// セッション
		List<Item> sessions = new ArrayList<Item>();
		// Sessions are matched through the subquery on trn_sikai_shozoku and sorted by date key,
		// then start time, so rows of one date are contiguous, which the date header grouping
		// below relies on.
		String sql = "SELECT pk_trn_session, session_name, kaisaibi, kaisaibi_naibu, start_time, end_time, kaijo_name, kyosaisha_name"
					+ " FROM vw_session"
					+ " INNER JOIN mst_nittei ON pk_mst_nittei = fk_mst_nittei"
					+ " INNER JOIN mst_kaijo ON pk_mst_kaijo = fk_mst_kaijo"
					+ " WHERE pk_trn_session IN (SELECT fk_trn_session FROM trn_sikai_shozoku WHERE shozoku_name = ?)"
					+ " ORDER BY fk_mst_nittei, start_time";
		Cursor cursor;
		cursor = mDB.rawQuery(sql, new String[]{name_});

		// Starting from "" makes the first row emit a header; after that a header is added
		// whenever the date string changes, e.g. dates A, A, B give header A, row, row, header B,
		// row.
		String lastDate = "";
		while (cursor.moveToNext()) {
			if (!isSession_) {
				isSession_ = true;
			}
			if (!cursor.getString(2).equals(lastDate)) {	// 日付
				sessions.add(new Item(null, null, cursor.getString(2), null, null, null, null, Item.ROWTYPE_DATE, null));
				lastDate = cursor.getString(2);
			}
			// replaceAll("^0", "") drops one leading zero, so "09:30" becomes "9:30"; here only
			// the start time is trimmed.
			sessions.add(new Item(cursor.getString(0), 
								  Common.toSessionNameWithKyosai(getResources(), cursor.getString(1), cursor.getString(7)),
								  cursor.getString(2),				// 開催日
								  cursor.getString(3),				// 開催日(内部)
								  cursor.getString(4).replaceAll("^0", ""),	// 開始時刻
								  cursor.getString(5),				// 終了時刻
								  cursor.getString(6),				// 会場名
								  Item.ROWTYPE_DATA,
								  Item.IS_SESSION));
		}
		cursor.close();

		// A section gets its title row only if it has rows, so an empty section leaves no trace in
		// the list.
		if (sessions.size() > 0) {
			// タイトル
			objects_.add(new Item(null, getResources().getString(ResourceConverter.convertId(R.string.ja_syozokuSessionTitle)), null, null, null, null, null, Item.ROWTYPE_POST, null));
			// 所属
			objects_.addAll(sessions);
		}

		// エンダイ
		List<Item> endais = new ArrayList<Item>();
		// The joins to the author tables can yield one row per author affiliation of a
		// presentation; DISTINCT over the presentation-level columns collapses these so each
		// presentation appears once.
		sql = "SELECT DISTINCT pk_trn_endai, endai_name, kaisaibi, kaisaibi_naibu, start_time, end_time, kaijo_name"
			+ " FROM trn_endai"
			+ " INNER JOIN vw_session ON vw_session.pk_trn_session = trn_endai.fk_trn_session"
			+ " INNER JOIN mst_nittei ON pk_mst_nittei = fk_mst_nittei"
			+ " INNER JOIN mst_kaijo ON pk_mst_kaijo = fk_mst_kaijo"
			+ " LEFT JOIN trn_chosha ON trn_endai.pk_trn_endai = trn_chosha.fk_trn_endai"
			+ " INNER JOIN trn_chosha_shozoku ON trn_chosha_shozoku.fk_trn_endai = trn_chosha.fk_trn_endai"
			+ " WHERE shozoku_name = ?"
			+ " ORDER BY fk_mst_nittei, start_time";
		cursor = mDB.rawQuery(sql, new String[]{name_});

		// Reset so the presentation section starts with its own date header even when its first
		// date equals the last session date.
		lastDate = "";
		while (cursor.moveToNext()) {
			if (!cursor.getString(2).equals(lastDate)) {	// 日付
				endais.add(new Item(null, null, cursor.getString(2), null, null, null, null, Item.ROWTYPE_DATE, null));
				lastDate = cursor.getString(2);
			}
			endais.add(new Item(cursor.getString(0),		// endai_id
								cursor.getString(1),		// endai_name
								cursor.getString(2),		// 開催日
								cursor.getString(3),		// 開催日(内部) 
								cursor.getString(4).replaceAll("^0", ""),	// 開始時刻
								cursor.getString(5).replaceAll("^0", ""),	// 終了時刻
								cursor.getString(6),		// 会場名 
								Item.ROWTYPE_DATA,
								Item.IS_ENDAI));
		}
		cursor.close();

		if (endais.size() > 0) {
			// タイトル
			objects_.add(new Item(null, getResources().getString(ResourceConverter.convertId(R.string.ja_syozokuEndaiTitle)), null, null, null, null, null, Item.ROWTYPE_POST, null));
			// 所属
			objects_.addAll(endais);
		}

		// DB切断
		mDB.close();

		// The resource id 0 is never used for inflation because getView inflates its own row
		// layout.
		customAdapter_ = new CustomAdapter(this, 0, objects_);
		this.setListAdapter(customAdapter_);
	}


	/**
	 * 再開処理
	 */
	@Override
	public void onResume() {
		super.onResume();

		// 初期フォントサイズセット
		FontUtil fontUtil = new FontUtil(this, (ImageView)findViewById(R.id.small), (ImageView)findViewById(R.id.large));
		fontUtil.setFontSize(0);

		// ボタン押下可否設定
		Button myListBtn = (Button)findViewById(R.id.mylistbutton);
		// The click listener is attached only in this branch, so outside mode 1 the hidden button
		// has no handler.
		if (ResourceConverter.LANGUAGE_MODE != 1) {
			// 日本語以外の場合、無効
			myListBtn.setVisibility(View.INVISIBLE);
		}
		else {
			// 日本語表示
			myListBtn.setVisibility(View.VISIBLE);
			ImageView dummy1 = (ImageView)findViewById(R.id.mylistdummy1);
			ImageView dummy2 = (ImageView)findViewById(R.id.mylistdummy2);
			MyResources.adjustMylistButtonByScreen(Context_, dummy1, dummy2);
			// The bookmark key is the display form of name_, not the raw extra; the click handler
			// uses the same form.
			boolean isBookmark = BookmarkShozoku.isBookmarked(Common.toDisplayName(name_), Context_);
			// お気に入り登録ボタン表示
			MyResources.setMyListBtnImageText(this, myListBtn, isBookmark ? 0 : 1);
			// お気に入り登録ボタン押下時の処理
			myListBtn.setOnClickListener(new View.OnClickListener() {
				// Re-reads the bookmark state from the database on each click, so the toggle
				// follows the stored state rather than the button image; the database opened here
				// is closed at the end of every click.
				public void onClick(View v) {
					// DB接続
					MySQLiteOpenHelper helper = new MySQLiteOpenHelper(getApplicationContext());
					SQLiteDatabase db = helper.getReadableDatabase();
					// お気に入り取得
					if (BookmarkShozoku.isBookmarked(Common.toDisplayName(name_), db)) {	// すでに登録されている場合(「解除」を押下された場合)
						// DBから削除
						BookmarkShozoku.resetBookmark(Common.toDisplayName(name_), db);
						// メインのお気に入り処理済みフラグをセット
						Common.setRefreshForBookmark(ShozokuActivity.this);
						// お気に入り登録ボタン表示を「登録」へ
						MyResources.setMyListBtnImageText(ShozokuActivity.this, myListBtn, 1);
						// ポップアップで解除したことを表示
						MyResources.showRegDelToast(Context_, false);
					}
					else {	// 未登録の場合(「登録」を押下された場合)
						// DBへ追加
						BookmarkShozoku.setBookmark(Common.toDisplayName(name_), db);
						// メインのお気に入り処理済みフラグをセット
						Common.setRefreshForBookmark(ShozokuActivity.this);
						// お気に入り登録ボタン表示を「解除」へ
						MyResources.setMyListBtnImageText(ShozokuActivity.this, myListBtn, 0);
						// ポップアップで登録したことを表示
						MyResources.showRegDelToast(Context_, true);
					}
					// DB切断
					db.close();
				}

				// Builds the query listing ids and display orders for the name from the session
				// table or the presentation affiliation table, chosen by the flag.
				private String getIdSqlOfCurrent(boolean isSession)
			    {
			    	return isSession ? (
			    			"SELECT fk_trn_session, display_order FROM trn_sikai_shozoku WHERE shozoku_name = ?"
			    			+ " ORDER BY fk_trn_session, display_order")
			    			:
			    			(
			    			"SELECT fk_trn_endai, display_order FROM trn_chosha_shozoku WHERE shozoku_name = ?"
			    			+ " ORDER BY fk_trn_endai, display_order");
			    }
			    
			    // Builds the query that looks up the affiliation name at a given id and display
			    // order in the table chosen by the flag.
			    private String getNameSqlOfAnother(boolean isSession)
			    {
			    	return isSession ? (
			    			"SELECT shozoku_name FROM trn_sikai_shozoku WHERE fk_trn_session = ? AND display_order = ?")
			    			:
			    			(
			    			"SELECT shozoku_name FROM trn_chosha_shozoku WHERE fk_trn_endai = ? AND  display_order = ?");
			    }

			});
		}
	}


	/**
	 * 休止処理
	 */
	@Override
	protected void onPause() {
		super.onPause();

		// ポップアップが起動していたら閉じる
		if ((Popup_ != null) && Popup_.isShowing()) {
			// The popup is closed when the activity pauses so it does not stay over a screen that
			// is no longer in front.
			Popup_.dismiss();
		}
	}

	/**
	 * フォントサイズ変更処理
	 */
	public void doToModifyFont() {
		// notifyDataSetChanged makes getView run again for visible rows, and each bind re-reads
		// MyFontSize, which applies the new size.
		if (customAdapter_ != null) {
			customAdapter_.notifyDataSetChanged();
		}
	}

	/**
	 * リスト用アダプタ
	 */
	class CustomAdapter extends ArrayAdapter<Item> {
		private LayoutInflater inflater;
		public CustomAdapter(Context context, int textViewResourceId, List<Item> items) {
			super(context, textViewResourceId, items);
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * Row views are recycled across all row types, so every branch sets the visibility of all
		 * four blocks; otherwise a recycled view could show a block left over from another row
		 * type.
		 */
		public View getView(int position, View view, ViewGroup parent) {
			final Item item = getItem(position);
			
			if (view == null) {
				// The title label text is set only on fresh inflation; title rows overwrite it
				// with their own text.
				view = inflater.inflate(R.layout.zacho_enja_list_row, null);
				TextView titleText = (TextView) view.findViewById(R.id.post);
				titleText.setText(getString(ResourceConverter.convertId(R.string.ja_zatyo)));
			}

			// エンダイ番号行を非表示に設定
			LinearLayout endaiNumberLayout = (LinearLayout) view.findViewById(R.id.endaiNumberLayout);
			// The presentation number block is hidden for every row type.
			endaiNumberLayout.setVisibility(View.GONE);

			if (item.isName()) {
				// 名前アイコンセット
				ImageView image = (ImageView) view.findViewById(R.id.nameIcon);
				// Icons are decoded from files under MyResources.getImgPath each time a row is
				// bound.
				String filePath = new File(MyResources.getImgPath(ShozokuActivity.this), "syozoku.png").getPath();
				Bitmap icon = BitmapFactory.decodeFile(filePath);
				image.setImageBitmap(icon);
				// 名前表示
				TextView nameText = (TextView) view.findViewById(R.id.name);
				nameText.setText(item.getTitle());
				// 表示サイズ
				nameText.setTextSize(MyFontSize.getFontSize(getApplicationContext()));
				// 名前表示
				LinearLayout nameLayout = (LinearLayout) view.findViewById(R.id.nameLayout);
				LinearLayout postLayout = (LinearLayout) view.findViewById(R.id.postLayout);
				LinearLayout dateLayout = (LinearLayout) view.findViewById(R.id.dateLayout);
				TableLayout table = (TableLayout) view.findViewById(R.id.table);
				nameLayout.setVisibility(View.VISIBLE);
				postLayout.setVisibility(View.GONE);
				dateLayout.setVisibility(View.GONE);
				table.setVisibility(View.GONE);
			}
			else if (item.isPost()) {
				// タイトル
				TextView titleText = (TextView) view.findViewById(R.id.post);
				titleText.setText(item.getTitle());
				// 表示サイズ
				titleText.setTextSize(MyFontSize.getFontSize(getApplicationContext()));
				// タイトル表示
				LinearLayout nameLayout = (LinearLayout) view.findViewById(R.id.nameLayout);
				LinearLayout postLayout = (LinearLayout) view.findViewById(R.id.postLayout);
				LinearLayout dateLayout = (LinearLayout) view.findViewById(R.id.dateLayout);
				TableLayout table = (TableLayout) view.findViewById(R.id.table);
				nameLayout.setVisibility(View.GONE);
				postLayout.setVisibility(View.VISIBLE);
				dateLayout.setVisibility(View.GONE);
				table.setVisibility(View.GONE);
			}
			else if (item.isDate()) {
				// 日付
				TextView dateText = (TextView) view.findViewById(R.id.date);
				dateText.setText(item.getDate());
				// 表示サイズ
				dateText.setTextSize(MyFontSize.getFontSize(getApplicationContext()));
				// 日付表示
				LinearLayout nameLayout = (LinearLayout) view.findViewById(R.id.nameLayout);
				LinearLayout postLayout = (LinearLayout) view.findViewById(R.id.postLayout);
				LinearLayout dateLayout = (LinearLayout) view.findViewById(R.id.dateLayout);
				TableLayout table = (TableLayout) view.findViewById(R.id.table);
				nameLayout.setVisibility(View.GONE);
				postLayout.setVisibility(View.GONE);
				dateLayout.setVisibility(View.VISIBLE);
				table.setVisibility(View.GONE);
			}
			else {
				// データ表示
				TableLayout table = (TableLayout) view.findViewById(R.id.table);

				// リンク設定
				table.setClickable(true);
				// A new listener is set on every bind, replacing the one from the item this view
				// last showed. Session rows open SessionInfoActivity with the key as the "text"
				// extra; presentation rows open the password dialog with the key.
				table.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (item.isSession()) {
							Intent intent = new Intent(ShozokuActivity.this, SessionInfoActivity.class);
							intent.putExtra("text", item.getKey());
							startActivity(intent);
						}
						else if (item.isEndai()) {
							// パスワードチェック処理起動
							PasswordChecker pChecker = new PasswordChecker(ShozokuActivity.this, item.getKey(), null);
							pChecker.showPasswordCheckDialog();
						}
					}
				});

				// アイコンセット
				ImageView image = (ImageView) view.findViewById(R.id.icon);
				if (item.isSession()) {
					String filePath = new File(MyResources.getImgPath(ShozokuActivity.this), "session.png").getPath();
					Bitmap icon = BitmapFactory.decodeFile(filePath);
					image.setImageBitmap(icon);
				}
				else if (item.isEndai()) {
					String filePath = new File(MyResources.getImgPath(ShozokuActivity.this), "presen.png").getPath();
					Bitmap icon = BitmapFactory.decodeFile(filePath);
					image.setImageBitmap(icon);
				}
				// イメージセット
				if (item.isNowOn()) {
					ImageView imageView = (ImageView) view.findViewById(R.id.nowOn);
					imageView.setImageResource(ResourceConverter.convertId(R.drawable.ongoing_ja));
					imageView.setVisibility(View.VISIBLE);
				}
				else {
					ImageView imageView = (ImageView) view.findViewById(R.id.nowOn);
					imageView.setVisibility(View.GONE);
				}
				
				// タイトル設定
				TextView text = (TextView) view.findViewById(R.id.title);
				text.setText(Common.toPlainText(item.getTitle()));
				// 表示サイズ
				text.setTextSize(MyFontSize.getFontSize(getApplicationContext()));
				// 時刻＆会場
				TextView time = (TextView) view.findViewById(R.id.timeAndKaijo);
				// Gives e.g. "9:30 - 10:00 / Hall A" from the start, end and hall values.
				time.setText(item.getTime() + " / " + item.getKaijo());
				// 表示サイズ
				time.setTextSize(MyFontSize.getFontSize(getApplicationContext()));

				// アイコンセット
				ImageView arrow = (ImageView) view.findViewById(R.id.arrow);
				String filePath = new File(MyResources.getImgPath(ShozokuActivity.this), "arrow03.png").getPath();
				Bitmap icon = BitmapFactory.decodeFile(filePath);
				arrow.setImageBitmap(icon);

				// 表示切替
				LinearLayout nameLayout = (LinearLayout) view.findViewById(R.id.nameLayout);
				LinearLayout postLayout = (LinearLayout) view.findViewById(R.id.postLayout);
				LinearLayout dateLayout = (LinearLayout) view.findViewById(R.id.dateLayout);
				nameLayout.setVisibility(View.GONE);
				postLayout.setVisibility(View.GONE);
				dateLayout.setVisibility(View.GONE);
				table.setVisibility(View.VISIBLE);
			}
			return view;
		}
	}

	/**
	 * 一行の情報を格納するデータクラス
	 */
	private class Item {
		/**
		 * isNowOn parses dateNaibu plus the time with this pattern, so dateNaibu must have the
		 * form yyyy/MM/dd and times the form H:mm or HH:mm.
		 */
		private static final String DATE_PATTERN = "yyyy/MM/dd HH:mm";	// 日時フォーマット
		public static final int IS_SESSION = 0;
		public static final int IS_ENDAI = 1;
		public static final int ROWTYPE_NAME = 0;
		public static final int ROWTYPE_POST = 1;
		public static final int ROWTYPE_DATE = 2;
		public static final int ROWTYPE_DATA = 3;
		private String key;
		private String title;
		private String date;
		private String dateNaibu;
		private String start;
		private String end;
		private String kaijo;
		private int rowType;
		/**
		 * Null for name, title and date rows, so isSession and isEndai may only be called on data
		 * rows; the adapter calls them only in its data branch.
		 */
		private Integer sessionOrEndai;
		public Item(String key, String title, String date, String dateNaibu, String start, String end,
				String kaijo, int rowType, Integer sessionOrEndai) {
			this.key = key;
			this.title = title;
			this.date = date;
			this.dateNaibu = dateNaibu;
			this.start = start;
			this.end = end;
			this.kaijo = kaijo;
			this.rowType = rowType;
			this.sessionOrEndai = sessionOrEndai;
		}
		// キーの取得
		public String getKey() {
			return key;
		}
		// タイトルの取得
		public String getTitle() {
			// A null or empty title is shown as "－".
			return title != null && !title.equals("")? title : "－";
		}
		// 日付の取得
		public String getDate() {
			return date;
		}
		// 時刻の取得
		public String getTime() {
			return start + " - " + end;
		}
		// 会場の取得
		public String getKaijo() {
			return kaijo;
		}
		// 現在開催中かの判定
		public boolean isNowOn() {
			// Joins the internal date and each time, e.g. "2015/05/28 9:30" and "2015/05/28
			// 10:00", and parses both. If either fails to parse, the error is logged and the row
			// counts as not in progress.
			boolean isNow = false;
			// 現在日時を取得
			Date nowDate = new Date();
			// 開始＆終了日時の取得
			String start = dateNaibu + " " + this.start; // 開始日時
			String end   = dateNaibu + " " + this.end;	 // 終了日時
			// 開始＆終了日時のDate型変換
			SimpleDateFormat sdf = new SimpleDateFormat(DATE_PATTERN);
			Date startDate;
			try {
				startDate = sdf.parse(start);
			} catch (ParseException e) {
				Log.w("MySchedule", e.getMessage());
				return isNow;
			}
			Date endDate;
			try {
				endDate = sdf.parse(end);
			} catch (ParseException e) {
				Log.w("MySchedule", e.getMessage());
				return isNow;
			}
			// Both bounds are exclusive: at exactly the start or end time the result is false.
			if (nowDate.after(startDate) && nowDate.before(endDate)) {
				isNow = true;
			}
			return isNow;
		}
		// 取得データが名前かの判定
		public boolean isName() {
			return (rowType == ROWTYPE_NAME);
		}
		// 所属かの判定
		public boolean isPost() {
			return (rowType == ROWTYPE_POST);
		}
		// 取得データが日付かの判定
		public boolean isDate() {
			return (rowType == ROWTYPE_DATE);
		}
		// 取得データがセッション・エンダイの情報かの判定
		public boolean isData() {
			return (rowType == ROWTYPE_DATA);
		}
		// セッションの情報かの判定
		public boolean isSession() {
			return (sessionOrEndai.intValue() == IS_SESSION);
		}
		// エンダイの情報かの判定
		public boolean isEndai() {
			return (sessionOrEndai.intValue() == IS_ENDAI);
		}
	}

}
