/*
 * Robolectric tests of EndaiActivity on the example conference data, which is loaded again before
 * each test. open starts the activity directly with the "text" and "items" extras that
 * PasswordChecker would pass, so no password dialog is involved. The tests cover which abstracts
 * the pager holds and marks read, the font buttons saved in sys_settei, the My List button with
 * its cap of 200, and the home icon.
 */
package jp.ralvinor.myschedule.jrc2015;

import static jp.ralvinor.myschedule.jrc2015.TestUtil.query;
import static jp.ralvinor.myschedule.jrc2015.TestUtil.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;

import jp.ralvinor.myschedule.dbaccess.ReadStatus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The abstract pager, started directly (behind the password check), on the example data. */
@RunWith(RobolectricTestRunner.class)
public class EndaiPagerTest {

	private final Application app_ = RuntimeEnvironment.getApplication();

	@Before
	public void loadData() throws Exception {
		TryApp.loadSql("example/conference.sql");
	}

	/**
	 * Package-level so that PopupScreensTest can reuse it; setup takes the activity through
	 * create, start and resume, and a null items is put as a null extra.
	 */
	static EndaiActivity open(String text, String items) {
		Intent intent = new Intent().putExtra("text", text).putExtra("items", items);
		return Robolectric.buildActivity(EndaiActivity.class, intent).setup().get();
	}

	/** The abstracts that the pager's live pages show, in the order of their pages. */
	private List<String> webPages(ViewPager pager) {
		List<String> pages = new ArrayList<>();
		for (int i = 0; i < pager.getChildCount(); i++) {
			// Each page is a ViewGroup whose second child is the abstract's WebView; children
			// without one are skipped.
			View web = ((ViewGroup)pager.getChildAt(i)).getChildAt(1);
			if (web instanceof WebView) {
				pages.add(Common.toPlainText(shadowOf((WebView)web).getLastLoadDataWithBaseURL().data));
			}
		}
		// Sorted by text in natural String order, so the tests index pages by that order and not
		// by child position.
		pages.sort(null);
		return pages;
	}

	@Test
	public void pagesTheSessionAndMarksTheCurrentPageRead() {
		ViewPager pager = open("2", null).findViewById(R.id.shorokuPager);
		// Endai 2 with no items pages through its own session: three abstracts, opened on the
		// middle one (index 1), which marks endai 2 read but not its neighbour 3.
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		assertEquals(3, webPages(pager).size());
		assertTrue(webPages(pager).get(1).startsWith("MRI拡散強調像の定量評価\n\n方法: 連続120例"));
		assertEquals(1, ReadStatus.getEndaiReadStatus(app_, 2));
		assertEquals(0, ReadStatus.getEndaiReadStatus(app_, 3));
		assertTrue(texts(pager).contains(app_.getString(R.string.ja_readStatus0)));

		// Turning to the last page marks endai 3 read, leaves endai 1 unread and drops the first
		// page's WebView.
		pager.setCurrentItem(2);
		assertEquals(1, ReadStatus.getEndaiReadStatus(app_, 3));
		assertEquals(0, ReadStatus.getEndaiReadStatus(app_, 1));
		// only the current page and its neighbour keep a WebView
		List<String> pages = webPages(pager);
		assertEquals(2, pages.size());
		assertTrue(pages.get(0).startsWith("MRI") && pages.get(1).startsWith("血栓回収療法"));
	}

	@Test
	public void itemsPageTheGivenIds() {
		ViewPager pager = open("4", "[1, 4]").findViewById(R.id.shorokuPager);
		// With items the pager holds only those IDs, so "[1, 4]" gives two pages and endai 4 sits
		// at index 1.
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		assertTrue(webPages(pager).get(1).startsWith("造影剤腎症の予防策"));
	}

	@Test
	public void fontButtonsChangeTheAbstractSize() {
		EndaiActivity endai = open("1", null);
		endai.findViewById(R.id.large).performClick();
		endai.findViewById(R.id.large).performClick();
		// Two steps up reach 20, the largest size, which disables the button; the size is kept in
		// row 3 of sys_settei, and the WebView uses it as its default font size.
		assertEquals("20", query("SELECT font_size FROM sys_settei WHERE pk_sys_settei = 3"));
		assertFalse(endai.findViewById(R.id.large).isEnabled());
		ViewGroup page = (ViewGroup)((ViewPager)endai.findViewById(R.id.shorokuPager)).getChildAt(0);
		assertEquals(20, ((WebView)page.getChildAt(1)).getSettings().getDefaultFontSize());
	}

	@Test
	public void myListButtonTogglesTheBookmarkUpToTheCap() {
		EndaiActivity endai = open("1", null);
		Button button = endai.findViewById(R.id.mylistbutton);
		button.performClick();
		assertEquals("1", query("SELECT COUNT(*) FROM trn_bookmark WHERE fk_trn_endai = 1"));
		assertEquals(app_.getString(R.string.ja_mylistDel), button.getText().toString());
		button.performClick();
		assertEquals("0", query("SELECT COUNT(*) FROM trn_bookmark"));
		assertEquals(app_.getString(R.string.ja_deleted), ShadowToast.getTextOfLatestToast());

		SQLiteDatabase db = new MySQLiteOpenHelper(app_).getWritableDatabase();
		// Bookmarks for IDs 100 to 299 make 200, the cap, so the next tap adds nothing and shows
		// the ja_maxBookmarks dialog instead.
		for (int i = 100; i < 300; i++) {
			Bookmark.setBookmark(i, db, endai);
		}
		db.close();
		button.performClick();
		assertEquals("0", query("SELECT COUNT(*) FROM trn_bookmark WHERE fk_trn_endai = 1"));
		assertEquals(app_.getString(R.string.ja_maxBookmarks, 200), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void homeIconReturnsToTheTopScreen() {
		EndaiActivity endai = open("1", null);
		endai.findViewById(R.id.headerlefticon).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(app_).getNextStartedActivity().getComponent().getClassName());
		assertTrue(endai.isFinishing());
	}
}
