/*
 * Shows a swipeable pager of endai entries that opens on the id passed in the "text" extra. The
 * list of ids comes from the "items" extra or, failing that, from every endai in the same session.
 * Each page change makes the adapter keep web views only near the current page, rebinds the header
 * and bookmark buttons to the new id through editAnyButtons, and marks the entry read. The font
 * size is stored in row 3 of sys_settei, and setFontSize is the one path that reads it, changes it
 * and pushes it to the adapter. The endaiId field is shared state: every click handler reads it
 * when clicked, so it follows whichever id editAnyButtons last received.
 */
package jp.ralvinor.myschedule.jrc2015;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.ralvinor.myschedule.dbaccess.ReadStatus;
import jp.ralvinor.myschedule.dbaccess.Tag;
import jp.ralvinor.myschedule.jrc2015.util.ResourceConverter;

public class EndaiActivity extends Activity {

    /**
     * Entry ids in pager order, so index i here is pager position i; both the adapter and
     * getCurrentPosition rely on that match.
     */
    private List<Integer> items_ = new ArrayList<Integer>();
    /**
     * Set from the extra in onCreate, then overwritten by editAnyButtons on every page change;
     * popup, memo, tag and bookmark actions all act on its value at click time.
     */
    private int endaiId;
    private Context Context_ = null;
    private ViewPager viewPager_;
    private ImageView smallBtn_;
    private ImageView largeBtn_;
    /**
     * Lets the first onResume after onCreate skip the full read-status refresh, because the
     * adapter has only just been built.
     */
    private boolean IsFirstCreate_ = true;
    /**
     * Holds the last popup so that onPause can close it if it is still open.
     */
    private PopupList Popup_ = null;
    /**
     * Title of the current entry, loaded by editAnyButtons and handed to the memo screen as its
     * title.
     */
    private String PopListMemoEndaiName_ = null;

    @SuppressWarnings("unchecked")
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Common.gcForLowSpec();

        setContentView(R.layout.shoroku);

        ResourceConverter.setLanguageFromPreferences(this.getApplicationContext());

        Context_ = getApplicationContext();

        setHeader(this);

        smallBtn_ = (ImageView) findViewById(R.id.small);
        largeBtn_ = (ImageView) findViewById(R.id.large);

        String text = "";

        // Without extras, text stays empty and the id list is taken from getIdList; when extras
        // exist, text must be a decimal id or parseInt throws.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            text = extras.getString("text");
            endaiId = Integer.parseInt(text);

            // "items" holds the id list as a string like "[1, 2, 3]"
            if(extras.getString("items") != null) {
                // Strips the brackets and spaces, then splits on commas, e.g. "[4, 7, 9]" becomes
                // "4,7,9" and then the ids 4, 7 and 9 in that order.
                String[] itemsStrSplited =
                        extras.getString("items").replace("[", "").replace("]", "").replaceAll(" ", "").split(",");

                for (int i = 0; i < itemsStrSplited.length; i++) {
                    items_.add(Integer.parseInt(itemsStrSplited[i]));
                }
            }
        }
        // Fallback when no list was passed: every endai of the session that holds the opened id.
        if (items_.size() == 0) {
            items_ = getIdList(text);
        }

        viewPager_ = (ViewPager) findViewById(R.id.shorokuPager);
        viewPager_.setPageMargin((int)Common.dipToPixel(20, this));
        PagerAdapter pagerAdapter = new EndaiPagerAdapter(this, items_);
        // The listener is set before the adapter, so page selections caused by the initial
        // setCurrentItem are handled too. Moving to position 5 drops the web views at 3 and 7 and
        // builds those at 4 and 6, keeping at most the current page and one neighbour on each
        // side.
        viewPager_.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                ((EndaiPagerAdapter)viewPager_.getAdapter()).scrollToTop(position);
                ((EndaiPagerAdapter)viewPager_.getAdapter()).removeWebView(position - 2);
                ((EndaiPagerAdapter)viewPager_.getAdapter()).removeWebView(position + 2);
                ((EndaiPagerAdapter)viewPager_.getAdapter()).createWebView(position - 1);
                ((EndaiPagerAdapter)viewPager_.getAdapter()).createWebView(position + 1);
                // Reads the id from the pager's current item rather than from position; both name
                // the page just selected.
                editAnyButtons(items_.get(viewPager_.getCurrentItem()));
                ReadStatus.setEndaiReadStatus(Context_, items_.get(viewPager_.getCurrentItem()), 1);
                ((EndaiPagerAdapter) viewPager_.getAdapter()).invalidateReadStatus(position);
            }
        });
        viewPager_.setAdapter(pagerAdapter);

        // The initial page is marked read directly, since onPageSelected may not fire for the page
        // the pager starts on.
        ReadStatus.setEndaiReadStatus(Context_, endaiId, 1);
        // Maps the opened id to its index, e.g. id 7 in [4, 7, 9] gives position 1.
        viewPager_.setCurrentItem(getCurrentPosition(text, items_));

        MySQLiteOpenHelper helper = new MySQLiteOpenHelper(this.getApplicationContext());
        SQLiteDatabase mDB = helper.getReadableDatabase();

        // moveToFirst is not checked, so row 3 of sys_settei must exist or getInt fails.
        String sql = "SELECT font_size FROM sys_settei WHERE pk_sys_settei = 3";
        Cursor cursor = mDB.rawQuery(sql, new String[]{});
        cursor.moveToFirst();
        int fontSize = cursor.getInt(0);
        cursor.close();

        // The smaller button works only above 12 and the larger only below 20; at a bound the
        // button is disabled and shown gray. setFontSize applies the same rule after each change.
        if(fontSize > 12) {
            smallBtn_.setEnabled(true);
            smallBtn_.setImageResource(ResourceConverter.convertId(R.drawable.btn_fontmin));
            // Only swaps the pressed and normal images; returning false leaves the event
            // unconsumed so the click listener still fires.
            smallBtn_.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            smallBtn_.setImageResource(ResourceConverter.convertId(R.drawable.btn_fontmin_tap));
                            break;
                        default:
                            smallBtn_.setImageResource(ResourceConverter.convertId(R.drawable.btn_fontmin));
                            break;
                    }
                    return false;
                }
            });
            smallBtn_.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Each step is 2 points, so from 14 one tap gives 12 and then disables this
                    // button.
                    setFontSize(-2);
                }
            });
        } else {
            smallBtn_.setEnabled(false);
            smallBtn_.setImageResource(ResourceConverter.convertId(R.drawable.btn_fontmin_gray));
        }

        if(fontSize < 20) {
            largeBtn_.setEnabled(true);
            largeBtn_.setImageResource(ResourceConverter.convertId(R.drawable.btn_fontmax));
            largeBtn_.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            largeBtn_.setImageResource(ResourceConverter.convertId(R.drawable.btn_fontmax_tap));
                            break;
                        default:
                            largeBtn_.setImageResource(ResourceConverter.convertId(R.drawable.btn_fontmax));
                            break;
                    }
                    return false;
                }
            });
            largeBtn_.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    setFontSize(2);
                }
            });
        } else {
            largeBtn_.setEnabled(false);
            largeBtn_.setImageResource(ResourceConverter.convertId(R.drawable.btn_fontmax_gray));
        }

        // The database is closed only after the button setup, because the fontSize value was read
        // from it above.
        mDB.close();

        IsFirstCreate_ = true;
    }

    @Override
    public void onResume() {
        super.onResume();

        // A delta of 0 rewrites the stored size unchanged but still rebuilds both buttons and
        // reapplies the size to every page.
        setFontSize(0);

        editAnyButtons(items_.get(viewPager_.getCurrentItem()));

        // On later resumes every page's read marker is redrawn, so read states changed while
        // another screen was in front become visible.
        if (IsFirstCreate_) {
            IsFirstCreate_ = false;
        }
        else {
            int size = items_.size();
            for (int i = 0; i < size; i++) {
                ((EndaiPagerAdapter)viewPager_.getAdapter()).invalidateReadStatus(i);
            }
        }
    }

    @Override
    protected void onPause() {
        // The popup is anchored to the header icon, so it is closed before the activity leaves the
        // foreground.
        if (Popup_ != null && Popup_.isShowing()) {
            Popup_.dismiss();
        }
        super.onPause();
    }

    /**
     * Linear search for the id in the list. The Integer element is unboxed before ==, so values
     * are compared, not references. An id that is not found gives position 0.
     */
    private int getCurrentPosition(String text, List<Integer> idList) {
        for (int i = 0; i < idList.size(); i++) {
            if (idList.get(i) == Integer.parseInt(text)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Adds point to the stored size, writes it back and then reapplies the button rules. For
     * example 18 + 2 gives 20, which grays the larger button while leaving the smaller one active.
     * The value itself is not clamped: the 12 to 20 range holds only because the buttons are
     * disabled at the bounds.
     */
    private void setFontSize(int point) {
        MySQLiteOpenHelper helper = new MySQLiteOpenHelper(this.getApplicationContext());
        SQLiteDatabase mDB = helper.getReadableDatabase();

        String sql = "SELECT font_size FROM sys_settei WHERE pk_sys_settei = 3";
        Cursor cursor = mDB.rawQuery(sql, new String[]{});
        cursor.moveToFirst();
        int fontSize = cursor.getInt(0);
        cursor.close();

        fontSize = fontSize + point;
        ContentValues values = new ContentValues();
        values.put("font_size", fontSize);
        mDB.update("sys_settei", values, "pk_sys_settei=3", null);

        if(fontSize > 12) {
            smallBtn_.setEnabled(true);
            smallBtn_.setImageResource(ResourceConverter.convertId(R.drawable.btn_fontmin));
            // Listeners are reinstalled on every call, each one replacing the one before, so a tap
            // always acts on the freshly read size.
            smallBtn_.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            smallBtn_.setImageResource(ResourceConverter.convertId(R.drawable.btn_fontmin_tap));
                            break;
                        default:
                            smallBtn_.setImageResource(ResourceConverter.convertId(R.drawable.btn_fontmin));
                            break;
                    }
                    return false;
                }
            });
            smallBtn_.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Sets the pressed image first; the recursive setFontSize then resets it to
                    // normal or gray according to the new size.
                    smallBtn_.setImageResource(ResourceConverter.convertId(R.drawable.btn_fontmin_tap));
                    setFontSize(-2);
                }
            });
        } else {
            smallBtn_.setEnabled(false);
            smallBtn_.setImageResource(ResourceConverter.convertId(R.drawable.btn_fontmin_gray));
        }

        if(fontSize < 20) {
            largeBtn_.setEnabled(true);
            largeBtn_.setImageResource(ResourceConverter.convertId(R.drawable.btn_fontmax));
            largeBtn_.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            largeBtn_.setImageResource(ResourceConverter.convertId(R.drawable.btn_fontmax_tap));
                            break;
                        default:
                            largeBtn_.setImageResource(ResourceConverter.convertId(R.drawable.btn_fontmax));
                            break;
                    }
                    return false;
                }
            });
            largeBtn_.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    largeBtn_.setImageResource(ResourceConverter.convertId(R.drawable.btn_fontmax_tap));
                    setFontSize(2);
                }
            });
        } else {
            largeBtn_.setEnabled(false);
            largeBtn_.setImageResource(ResourceConverter.convertId(R.drawable.btn_fontmax_gray));
        }

        mDB.close();

        // Runs after the database is closed. It mirrors the size into MyFontSize and then has the
        // adapter restyle its pages.
        MyFontSize.saveFontSize(this.getApplicationContext(), fontSize);
        ((EndaiPagerAdapter)viewPager_.getAdapter()).modifyFontSize();
    }

    /**
     * Stores the id in endaiId first, because hasMemo, the popup and the bookmark handlers all
     * read that field rather than the parameter.
     */
    protected void editAnyButtons(int prTrnEndai) {
        endaiId = prTrnEndai;
        MySQLiteOpenHelper helper = new MySQLiteOpenHelper(getApplicationContext());
        SQLiteDatabase mDB = helper.getReadableDatabase();
        Cursor cursor = null;

        try {
            // Joins the entry to its session and hall; only column 1, the endai name, is used. An
            // id with no matching row makes getString fail, because moveToFirst is not checked.
            String aSelSql = "SELECT mst_kaijo.pk_mst_kaijo, endai_name FROM trn_endai " +
                    "INNER JOIN trn_session ON trn_endai.fk_trn_session = trn_session.pk_trn_session " +
                    "INNER JOIN mst_kaijo ON trn_session.fk_mst_kaijo = mst_kaijo.pk_mst_kaijo " +
                    "WHERE pk_trn_endai=?";
            cursor = mDB.rawQuery(aSelSql, new String[]{Integer.toString(endaiId)});
            cursor.moveToFirst();
            PopListMemoEndaiName_ = cursor.getString(1);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // The plus icon in the header opens the action popup; its touch listener only swaps the
        // pressed image.
        ImageView bkMark = (ImageView) findViewById(R.id.headerrighticon);
        int plusId = ResourceConverter.convertId(R.drawable.icon_plus);
        int plusTapId = ResourceConverter.convertId(R.drawable.icon_plus_tap);
        bkMark.setImageResource(plusId);
        bkMark.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        bkMark.setImageResource(plusTapId);
                        break;
                    default:
                        bkMark.setImageResource(plusId);
                        break;
                }
                return false;
            }
        });
        // Builds a new popup on each click so it shows current states: key 1 is 1 when a memo
        // exists, key 2 is 1 when a tag exists, and key 3 holds the stored read status as is.
        bkMark.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                MySQLiteOpenHelper helper = new MySQLiteOpenHelper(Context_);
                try {
                    helper.getReadableDatabase();

                    // popup icons: 1 = memo, 2 = tag, 3 = read status
                    SparseIntArray iconList = new SparseIntArray();

                    iconList.append(1, hasMemo() ? 1 : 0);
                    iconList.append(2, Tag.isExistEndaiTag(Context_, endaiId) ? 1 : 0);
                    int readStatus = ReadStatus.getEndaiReadStatus(Context_, endaiId);
                    iconList.append(3, readStatus);

                    Popup_ = new PopupList(Context_, bkMark, iconList);
                    Popup_.setClickListener(getPopupListListener());
                    Popup_.show();
                } finally {
                    if (helper != null) {
                        helper.close();
                    }
                }

            }
        });

        ImageView mylistdummy1 = (ImageView)findViewById(R.id.mylistdummy1);
        ImageView mylistdummy2 = (ImageView)findViewById(R.id.mylistdummy2);

        MyResources.adjustMylistButtonByScreen(Context_, mylistdummy1, mylistdummy2);

        // Label code 0 marks the entry as already bookmarked and 1 as not, matching the codes set
        // after a removal or an add below.
        Button myListBtn = (Button)this.findViewById(R.id.mylistbutton);
        boolean isBookmark = Bookmark.isEndaiBookmarked(endaiId, mDB);
        MyResources.setMyListBtnImageText(this, myListBtn, (isBookmark) ? 0 : 1);

        // Toggles the bookmark for the current endaiId using its own writable connection. The
        // label, refresh flag and toast change only when the add or remove call returns true.
        myListBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MySQLiteOpenHelper helper = new MySQLiteOpenHelper(getApplicationContext());
                SQLiteDatabase mDB = helper.getWritableDatabase();
                if (Bookmark.isEndaiBookmarked(endaiId, mDB)) {
                    if (Bookmark.resetBookmark(endaiId, mDB, EndaiActivity.this)) {
                        Common.setRefreshForBookmark(EndaiActivity.this);
                        MyResources.setMyListBtnImageText(EndaiActivity.this, myListBtn, 1);
                        MyResources.showRegDelToast(Context_, false);
                    }
                } else {
                    // The limit is 200: with 199 bookmarks an add succeeds, and once 200 exist the
                    // next attempt shows the limit dialog.
                    if (Bookmark.getCount(mDB) < 200) {
                        if (Bookmark.setBookmark(endaiId, mDB, EndaiActivity.this)) {
                            Common.setRefreshForBookmark(EndaiActivity.this);
                            MyResources.setMyListBtnImageText(EndaiActivity.this, myListBtn, 0);
                            MyResources.showRegDelToast(Context_, true);
                        }
                    } else {
                        showMaxAlertDialog();
                    }
                }
                mDB.close();
            }
        });

        // Closes the helper used for the initial bookmark lookup; the click handler above opens
        // its own.
        if (helper != null) {
            helper.close();
        }
    }

    /**
     * True when trn_memo has a row keyed by the current endaiId with type 2, the type also passed
     * to the memo, tag and evaluation screens for endai. An empty result gives false.
     */
    private boolean hasMemo() {
        boolean ret = true;

        MySQLiteOpenHelper helper = new MySQLiteOpenHelper(getApplicationContext());
        Cursor cursor = null;
        try {
            SQLiteDatabase mDB = helper.getReadableDatabase();
            String sql = "SELECT count(*) FROM trn_memo WHERE pk_trn_memo = ? and type = ?";
            cursor = mDB.rawQuery(sql, new String[]{ Integer.toString(endaiId), Integer.toString(2) } );
            if (cursor.moveToFirst()) {
                if (cursor.getInt(0) > 0) {
                    ret = true;
                } else {
                    ret = false;
                }
            } else {
                ret = false;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (helper != null) {
                helper.close();
            }
        }

        return ret;
    }

    /**
     * Dispatches popup picks by type: 1 opens the memo editor, 2 the tag checklist, 3 stores the
     * chosen read status and 4 opens the evaluation screen, all for the current endaiId.
     */
    private PopupListOnItemClickListener getPopupListListener() {
        PopupListOnItemClickListener listener = new PopupListOnItemClickListener() {
            @Override
            public void onItemClick(int type, int choice) {
                switch (type) {
                    case 1:

                        Intent memoIntent = new Intent(EndaiActivity.this, MemoActivity.class);
                        memoIntent.putExtra("memoId", Integer.toString(endaiId));
                        memoIntent.putExtra("type", Integer.toString(2));
                        memoIntent.putExtra("title", PopListMemoEndaiName_);
                        startActivityForResult(memoIntent, 0);
                        break;
                    case 2:
                        // createIntent may return null, in which case nothing is started.
                        Intent tagIntent = TagCheckListActivity.createIntent(Context_, endaiId, 2, "");
                        if (tagIntent != null) {
                            startActivity(tagIntent);
                        }
                        break;
                    case 3:
                        // Only the current page's read marker is redrawn, because the change
                        // applies to that entry alone; a toast is shown only for choice 2.
                        ReadStatus.setEndaiReadStatus(Context_, endaiId, choice);
                        int position = viewPager_.getCurrentItem();
                        ((EndaiPagerAdapter)viewPager_.getAdapter()).invalidateReadStatus(position);
                        if (choice == 2) {
                            MyResources.showRegDelToast(Context_, true);
                        }
                        break;
                    case 4:

                        Intent intent = new Intent(EndaiActivity.this, EvaluateActivity.class);
                        intent.putExtra("id", Integer.toString(endaiId));
                        intent.putExtra("type", Integer.toString(2));
                        startActivity(intent);

                        break;
                }

            }
        };

        return listener;
    }
    
    /**
     * Counts evaluation rows with status 1 for the given id and type; any count above zero gives
     * true.
     */
    private boolean isEvaluate(SQLiteDatabase db, String prId, String prType){
        boolean ret = true;
        int count = 0;
        Cursor cursor = null;
        try {
            String sql = "SELECT COUNT(*) FROM trn_evaluation WHERE pk_trn_evaluation=? AND type=? AND status=1";
            cursor = db.rawQuery(sql, new String[]{prId,prType});
            cursor.moveToFirst();
            count = cursor.getInt(0);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        if (count > 0) {
            ret = true;
        } else {
            ret = false;
        }

        return ret;
    }

    /**
     * Returns the ids of all endai that share a session with the given one, including that endai
     * itself, in ascending key order. An unknown id gives an empty list, since the subquery
     * matches nothing.
     */
    private List<Integer> getIdList(String pkTrnEndai) {

        MySQLiteOpenHelper helper = new MySQLiteOpenHelper(this.getApplicationContext());
        SQLiteDatabase mDB = helper.getReadableDatabase();
        List<Integer> idList = new ArrayList<Integer>();

        Cursor cursor = null;
        String sql;
        try {
            sql = "SELECT pk_trn_endai FROM trn_endai WHERE fk_trn_session IN (SELECT fk_trn_session FROM trn_endai WHERE pk_trn_endai = ?)"
                    + " ORDER BY pk_trn_endai";
            cursor = mDB.rawQuery(sql, new String[]{ pkTrnEndai });
            while (cursor.moveToNext()) {
                idList.add(cursor.getInt(0));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        mDB.close();

        return idList;
    }

    /**
     * Results from the memo screen are not read here; the onResume that follows the return redraws
     * the read markers.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Wires the home icon and sets the title through ResourceConverter, so the string shown
     * matches the language chosen in onCreate.
     */
    private void setHeader(Activity activity) {
        ImageView headerlefticon = (ImageView) findViewById(R.id.headerlefticon);
        MyResources.setHomeIconClick(activity, headerlefticon);
        TextView headertitle = (TextView) findViewById(R.id.headertitle);
        int id = ResourceConverter.convertId(R.string.ja_shorokuTitle);
        headertitle.setText(id);
    }

    /**
     * Formats the message with 200, the same limit that the bookmark click handler checks.
     */
    private void showMaxAlertDialog() {
        String title = getString(ResourceConverter.convertId(R.string.ja_bookmarkOffTitle));
        int id = ResourceConverter.convertId(R.string.ja_maxBookmarks);
        String text = getString(id, 200);
        Common.showDialog(this, title, text);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
