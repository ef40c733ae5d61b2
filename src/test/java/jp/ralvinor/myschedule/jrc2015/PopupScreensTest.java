/*
 * Tests of the popup that the header's right icon opens over the pager, and of the memo, tag and
 * evaluation screens that it starts. Before each test the example data is loaded and EndaiActivity
 * opens on endai 2, which that opening already marks read. Each popup item is a TextView whose
 * leading ● or ○ shows whether the endai has that memo, tag, status or evaluation. tapAndFollow
 * builds the screen that an item starts, so the test can drive it.
 */
package jp.ralvinor.myschedule.jrc2015;

import static jp.ralvinor.myschedule.jrc2015.TestUtil.query;
import static jp.ralvinor.myschedule.jrc2015.TestUtil.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import jp.ralvinor.myschedule.dbaccess.ReadStatus;
import jp.ralvinor.myschedule.dbaccess.Tag;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The pager's popup and the memo, tag and evaluation screens it opens, on the example data. */
@RunWith(RobolectricTestRunner.class)
public class PopupScreensTest {

	private final Application app_ = RuntimeEnvironment.getApplication();
	private EndaiActivity endai_;

	@Before
	public void openPager() throws Exception {
		TryApp.loadSql("example/conference.sql");
		endai_ = EndaiPagerTest.open("2", null);
	}

	/**
	 * Clicks the header's right icon and returns the latest popup's content, whose children the
	 * tests read as TextViews.
	 */
	private ViewGroup openPopup() {
		endai_.findViewById(R.id.headerrighticon).performClick();
		PopupWindow popup = shadowOf(app_).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		return (ViewGroup)popup.getContentView();
	}

	/** Taps the popup's item that shows the text, and starts the screen that it opens. */
	private Activity tapAndFollow(String text) throws Exception {
		ViewGroup items = openPopup();
		for (int i = 0; i < items.getChildCount(); i++) {
			// Matching on the end ignores the leading mark, and every item that matches is
			// clicked.
			if (((TextView)items.getChildAt(i)).getText().toString().endsWith(text)) {
				items.getChildAt(i).performClick();
			}
		}
		Intent next = shadowOf(app_).getNextStartedActivity();
		// Gives null when the tap started no screen.
		return (next == null) ? null
				: Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
	}

	@Test
	public void popupMarksWhatTheEndaiHasAndSetsTheReadStatus() throws Exception {
		assertEquals("○ メモ\n○ タグ\n○ 未読\n● 既読\n○ チェック\n○ 評価\n", texts(openPopup()));
		// Setting a status closes the popup, stores status 2 and confirms with a toast; the ● then
		// moves to that item.
		tapAndFollow("チェック");
		assertFalse(shadowOf(app_).getLatestPopupWindow().isShowing());
		assertEquals(2, ReadStatus.getEndaiReadStatus(app_, 2));
		assertEquals(app_.getString(R.string.ja_registered), ShadowToast.getTextOfLatestToast());
		assertTrue(texts(openPopup()).contains("● チェック"));
	}

	@Test
	public void memoIsSavedReadBackAndRemovedWhenEmpty() throws Exception {
		Activity memo = tapAndFollow("メモ");
		assertEquals("MRI拡散強調像の定量評価", ((TextView)memo.findViewById(R.id.memoTitle)).getText().toString());
		((EditText)memo.findViewById(R.id.memoText)).setText("再読する");
		// Saving a text finishes the memo screen, and the popup then marks its first item.
		memo.findViewById(R.id.memoSave).performClick();
		assertTrue(memo.isFinishing());
		assertTrue(texts(openPopup()).startsWith("● メモ"));

		memo = tapAndFollow("メモ");
		EditText text = memo.findViewById(R.id.memoText);
		assertEquals("再読する", text.getText().toString());
		// Saving an empty text deletes the memo row and clears the mark, instead of storing an
		// empty memo.
		text.setText("");
		memo.findViewById(R.id.memoSave).performClick();
		assertEquals("0", query("SELECT COUNT(*) FROM trn_memo"));
		assertTrue(texts(openPopup()).startsWith("○ メモ"));
	}

	@Test
	public void tagsAreAddedByNameAndAttachedByTheirCheckBox() throws Exception {
		Activity tags = tapAndFollow("タグ");
		EditText name = tags.findViewById(R.id.tagName);
		// An empty name is refused with a toast and adds no mst_tag row.
		tags.findViewById(R.id.tagAdd).performClick();
		assertEquals(app_.getString(R.string.ja_tagEmpty), ShadowToast.getTextOfLatestToast());
		assertEquals("0", query("SELECT COUNT(*) FROM mst_tag"));
		for (String tag : new String[]{"脳卒中", "要確認"}) {
			name.setText(tag);
			tags.findViewById(R.id.tagAdd).performClick();
		}
		ListView list = ((TagCheckListActivity)tags).getListView();
		assertEquals(2, list.getCount());
		// Clicking the second row attaches that tag to endai 2, and a second click detaches it
		// again.
		shadowOf(list).performItemClick(1);
		assertTrue(Tag.isExistEndaiTag(app_, 2));
		assertTrue(texts(openPopup()).contains("● タグ"));
		shadowOf(list).performItemClick(1);
		assertFalse(Tag.isExistEndaiTag(app_, 2));
	}

	@Test
	public void evaluationIsSavedWithStatusOneAndShownAgain() throws Exception {
		Activity evaluate = tapAndFollow("評価");
		((RatingBar)evaluate.findViewById(R.id.evaluateRating)).setRating(4);
		evaluate.findViewById(R.id.evaluateSave).performClick();
		// The rating is stored with status 1 in the row with pk_trn_evaluation 2 and type 2, and
		// the screen shows it again when it is reopened.
		assertEquals("4,1", query("SELECT evaluation || ',' || status FROM trn_evaluation WHERE pk_trn_evaluation = 2 AND type = 2"));
		evaluate = tapAndFollow("評価");
		assertEquals(4f, ((RatingBar)evaluate.findViewById(R.id.evaluateRating)).getRating(), 0f);
	}
}
