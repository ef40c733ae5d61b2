/*
 * Tests of the top screen (MainActivity), the affiliation screen (ShozokuActivity) and session
 * info (SessionInfoActivity) on the example data, which is loaded before each test. Rows are read
 * through each list's adapter, and any screen that a click would start is built from the recorded
 * intent. The tests check the affiliation rows, bookmarks on the top screen, the range of the font
 * buttons, and that abstracts reached from these lists still ask for the password.
 */
package jp.ralvinor.myschedule.jrc2015;

import static jp.ralvinor.myschedule.jrc2015.TestUtil.query;
import static jp.ralvinor.myschedule.jrc2015.TestUtil.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The top screen, the affiliation screen and session info, on the example data. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {

	private final Application app_ = RuntimeEnvironment.getApplication();

	@Before
	public void loadData() throws Exception {
		TryApp.loadSql("example/conference.sql");
	}

	/**
	 * The "name" extra names the affiliation to show.
	 */
	private ShozokuActivity openShozoku(String name) {
		return Robolectric.buildActivity(ShozokuActivity.class, new Intent().putExtra("name", name)).setup().get();
	}

	/** The texts of every row that the list's adapter makes. */
	private String rows(ListView list) {
		StringBuilder out = new StringBuilder();
		ListAdapter adapter = list.getAdapter();
		// getView with no recycled view builds every row, including rows that are not laid out;
		// each text ends in a newline and each row ends in "|".
		for (int i = 0; i < adapter.getCount(); i++) {
			out.append(texts(adapter.getView(i, null, list))).append("|");
		}
		return out.toString();
	}

	@Test
	public void topScreenListsAffiliationsAndOpensOne() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		String rows = rows(main.getListView());
		assertTrue(rows, rows.contains("北大学 放射線科") && rows.contains("南市民病院"));
		// The last row opens the affiliation screen, passing that row's name as the "name" extra.
		main.getListView().performItemClick(null, main.getListView().getCount() - 1, 0);
		Intent next = shadowOf(app_).getNextStartedActivity();
		assertEquals(ShozokuActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("南市民病院", next.getStringExtra("name"));
	}

	@Test
	public void bookmarkedEndaiIsBehindThePassword() {
		SQLiteDatabase db = new MySQLiteOpenHelper(app_).getWritableDatabase();
		// Bookmarking endai 4 puts it on the top screen; its row then shows the password dialog
		// and starts nothing, since no password has been accepted in this test.
		Bookmark.setBookmark(4, db, null);
		db.close();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(rows(main.getListView()).contains("造影剤腎症の予防策"));
		main.getListView().performItemClick(null, 1, 0);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertNull(shadowOf(app_).getNextStartedActivity());
	}

	@Test
	public void affiliationBookmarkTogglesAndTheTopScreenReloads() {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		ShozokuActivity shozoku = openShozoku("南市民病院");
		TextView button = shozoku.findViewById(R.id.mylistbutton);
		button.performClick();
		assertEquals(app_.getString(R.string.ja_registered), ShadowToast.getTextOfLatestToast());
		assertEquals(app_.getString(R.string.ja_mylistDel), button.getText().toString());
		// Pausing and resuming reloads the top screen, which now begins with the ja_mainMylist
		// header followed by the bookmarked affiliation.
		main.pause().resume();
		assertTrue(rows(main.get().getListView()).startsWith(app_.getString(R.string.ja_mainMylist) + "\n|  南市民病院"));
		// With a default of true, this passes only if the reload stored REFRESH_FOR_BOOKMARK as
		// false.
		assertFalse(app_.getSharedPreferences(MainActivity.PREFS, 0).getBoolean(MainActivity.REFRESH_FOR_BOOKMARK, true));
		button.performClick();
		assertEquals(app_.getString(R.string.ja_deleted), ShadowToast.getTextOfLatestToast());
		assertEquals("0", query("SELECT COUNT(*) FROM trn_bookmark_shozoku"));
	}

	@Test
	public void affiliationRowsFollowTheData() {
		// chairs on two days and writes one endai: both blocks, a date header per day and block
		String rows = rows(openShozoku("北大学 放射線科").getListView());
		// Rows run: the name, then the chair block's header, then for each day a date row followed
		// by its sessions with time and room, then the endai block in the same form.
		assertEquals("北大学 放射線科\n|座長・司会\n|4月16日(木)\n|脳卒中の画像診断\n9:00 - 10:30 / 第1会場\n|4月17日(金)\n"
				+ "|教育講演 造影剤の安全（共催：東和メディカル）\n13:00 - 14:00 / 第2会場\n|演題\n|4月16日(木)\n"
				+ "|CT灌流画像による虚血範囲の推定\n9:00 - 10:30 / 第1会場\n|", rows);
		// endai only: no session title
		rows = rows(openShozoku("南市民病院").getListView());
		assertFalse(rows.contains("座長・司会"));
		assertTrue(rows.startsWith("南市民病院\n|演題\n|4月16日(木)\n|MRI"));
	}

	@Test
	public void fontButtonsStepByTwoAndGreyAtTheEnds() {
		ShozokuActivity shozoku = openShozoku("南市民病院");
		// Each tap moves the size by two: two taps take it from 16 to 20, the largest, and four
		// taps back reach 12, the smallest; at either end the matching button is disabled.
		shozoku.findViewById(R.id.large).performClick();
		shozoku.findViewById(R.id.large).performClick();
		assertEquals("20", query("SELECT font_size FROM sys_settei WHERE pk_sys_settei = 3"));
		assertEquals(20, MyFontSize.getFontSize(app_));
		assertFalse(shozoku.findViewById(R.id.large).isEnabled());
		ListView list = shozoku.getListView();
		TextView name = list.getAdapter().getView(0, null, list).findViewById(R.id.name);
		// getTextSize gives pixels, so dividing by scaledDensity recovers the 20 sp that was set.
		assertEquals(20f, name.getTextSize() / app_.getResources().getDisplayMetrics().scaledDensity, 0.01f);
		for (int i = 0; i < 4; i++) {
			shozoku.findViewById(R.id.small).performClick();
		}
		assertEquals(12, MyFontSize.getFontSize(app_));
		assertFalse(shozoku.findViewById(R.id.small).isEnabled());
	}

	@Test
	public void sessionRowOpensSessionInfoAndItsEndaiAreBehindThePassword() {
		ListView list = openShozoku("北大学 放射線科").getListView();
		// Row 5 is the second session chaired (name, header, date, session, date, session);
		// tapping its table starts session info with "text" 2.
		list.getAdapter().getView(5, null, list).findViewById(R.id.table).performClick();
		Intent next = shadowOf(app_).getNextStartedActivity();
		assertEquals("2", next.getStringExtra("text"));
		SessionInfoActivity info = Robolectric.buildActivity(SessionInfoActivity.class, next).setup().get();
		assertEquals("教育講演 造影剤の安全（共催：東和メディカル）\n4月17日(金) 13:00 - 14:00 / 第2会場\n"
				+ "|造影剤腎症の予防策\n|", rows(info.getListView()));
		// Row 0 is the session heading, so row 1 is its only endai, which asks for the password.
		info.getListView().performItemClick(null, 1, 0);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertNull(shadowOf(app_).getNextStartedActivity());
	}
}
