/*
 * Builds pager pages for a list of 演題 ids, each a vertical layout holding a read-status label
 * first and a WebView of the title and 抄録 below it. pages_ and webViews_ run parallel to items_
 * and hold null for pages the pager has not created or has destroyed. instantiateItem and
 * destroyItem create and release whole pages; callers can also drop and rebuild a page's WebView
 * through createWebView and removeWebView while the page stays, and refresh its label or font
 * through invalidateReadStatus and modifyFontSize.
 */
package jp.ralvinor.myschedule.jrc2015;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import jp.ralvinor.myschedule.dbaccess.ReadStatus;
import jp.ralvinor.myschedule.jrc2015.util.ResourceConverter;

/**
 * 抄録のページ。各ページは既読状態と、演題名・抄録を表示する WebView を持つ。
 * WebView は表示中のページと両隣だけが持つ。
 */
public class EndaiPagerAdapter extends PagerAdapter {

	/** 既読状態(0 未読、1 既読、2 チェック)の表示文字列 */
	static final int[] READ_STATUS_TEXT = {R.string.ja_readStatus0, R.string.ja_readStatus1, R.string.ja_readStatus2};
	/**
	 * Label colors, indexed by the same read status as READ_STATUS_TEXT.
	 */
	private static final int[] READ_STATUS_COLOR = {0xFF757575, 0xFF1565C0, 0xFFD32F2F};

	private Activity activity_;
	private List<Integer> items_;
	private LinearLayout[] pages_;
	private WebView[] webViews_;

	public EndaiPagerAdapter(Activity activity, List<Integer> items) {
		activity_ = activity;
		items_ = items;
		pages_ = new LinearLayout[items.size()];
		webViews_ = new WebView[items.size()];
	}

	@Override
	public int getCount() {
		return items_.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		LinearLayout page = new LinearLayout(activity_);
		page.setOrientation(LinearLayout.VERTICAL);
		TextView status = new TextView(activity_);
		status.setPadding(8, 4, 8, 4);
		page.addView(status);
		pages_[position] = page;
		container.addView(page);
		// The page must be stored in pages_ before these calls, because both check isLivePage and
		// would otherwise do nothing.
		invalidateReadStatus(position);
		createWebView(position);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The WebView is removed while pages_ still holds the page, so it is detached from its
		// layout before being destroyed.
		removeWebView(position);
		container.removeView((View)object);
		pages_[position] = null;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	private boolean isLivePage(int position) {
		return position >= 0 && position < items_.size() && pages_[position] != null;
	}

	/**
	 * ページに演題名と抄録の WebView を作る(リスト外・未生成のページ、作成済みは何もしない)
	 */
	public void createWebView(int position) {
		if (!isLivePage(position) || webViews_[position] != null) {
			return;
		}
		MySQLiteOpenHelper helper = new MySQLiteOpenHelper(activity_.getApplicationContext());
		SQLiteDatabase mDB = helper.getReadableDatabase();
		Cursor cursor = mDB.rawQuery("SELECT endai_name, IFNULL(shoroku, '') FROM trn_endai WHERE pk_trn_endai = ?",
				new String[]{Integer.toString(items_.get(position))});
		// When no 演題 row matches, the WebView loads an empty page; IFNULL turns a missing 抄録 into
		// an empty string so only the title shows.
		String html = cursor.moveToFirst() ? "<h3>" + cursor.getString(0) + "</h3>" + cursor.getString(1) : "";
		cursor.close();
		mDB.close();

		WebView webView = new WebView(activity_);
		webView.getSettings().setDefaultFontSize(MyFontSize.getFontSize(activity_));
		webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
		pages_[position].addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		webViews_[position] = webView;
	}

	/**
	 * ページの WebView を破棄する(リスト外・WebView のないページは何もしない)
	 */
	public void removeWebView(int position) {
		if (position < 0 || position >= items_.size() || webViews_[position] == null) {
			return;
		}
		if (pages_[position] != null) {
			pages_[position].removeView(webViews_[position]);
		}
		webViews_[position].destroy();
		webViews_[position] = null;
	}

	public void scrollToTop(int position) {
		if (position >= 0 && position < items_.size() && webViews_[position] != null) {
			webViews_[position].scrollTo(0, 0);
		}
	}

	/**
	 * 保存されたフォントサイズを表示中の WebView に反映する
	 */
	public void modifyFontSize() {
		for (WebView webView : webViews_) {
			if (webView != null) {
				webView.getSettings().setDefaultFontSize(MyFontSize.getFontSize(activity_));
			}
		}
	}

	/**
	 * ページの既読状態表示を読み直す
	 */
	public void invalidateReadStatus(int position) {
		if (!isLivePage(position)) {
			return;
		}
		int status = ReadStatus.getEndaiReadStatus(activity_.getApplicationContext(), items_.get(position));
		// Child 0 is always the status TextView added first in instantiateItem; the stored status
		// indexes both arrays directly, so it must be 0, 1 or 2.
		TextView text = (TextView)pages_[position].getChildAt(0);
		text.setText(ResourceConverter.convertId(READ_STATUS_TEXT[status]));
		text.setTextColor(READ_STATUS_COLOR[status]);
	}
}
