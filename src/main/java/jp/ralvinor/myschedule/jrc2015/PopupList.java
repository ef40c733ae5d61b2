/*
 * Builds a drop-down popup of text rows below an anchor view: memo, tag, the three read statuses
 * and evaluate. A filled or hollow circle marks each row from iconList; tapping a row dismisses
 * the popup and passes its type and choice to the listener set through setClickListener.
 */
package jp.ralvinor.myschedule.jrc2015;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import jp.ralvinor.myschedule.jrc2015.util.ResourceConverter;

/**
 * ヘッダのアイコンから開くポップアップリスト(メモ、タグ、既読状態、評価)。
 * iconList の 1 メモあり、2 タグあり、3 現在の既読状態 に印を付ける。
 */
public class PopupList extends PopupWindow {

	private View anchor_;
	private PopupListOnItemClickListener listener_ = null;

	public PopupList(Context context, View anchor, SparseIntArray iconList) {
		super(context);
		anchor_ = anchor;
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		addItem(layout, 1, 0, R.string.ja_popupMemo, iconList.get(1) == 1);
		addItem(layout, 2, 0, R.string.ja_popupTag, iconList.get(2) == 1);
		for (int i = 0; i < EndaiPagerAdapter.READ_STATUS_TEXT.length; i++) {
			// SparseIntArray.get returns 0 for a missing key, so without key 3 the unread row is
			// marked; rows 1 and 2 are marked only when their value is 1.
			addItem(layout, 3, i, EndaiPagerAdapter.READ_STATUS_TEXT[i], iconList.get(3) == i);
		}
		addItem(layout, 4, 0, R.string.ja_popupEvaluate, false);
		setContentView(layout);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		setFocusable(true);
	}

	private void addItem(LinearLayout layout, final int type, final int choice, int textId, boolean isMarked) {
		TextView item = new TextView(layout.getContext());
		item.setText((isMarked ? "● " : "○ ") + layout.getContext().getString(ResourceConverter.convertId(textId)));
		item.setTextColor(Color.BLACK);
		item.setTextSize(18);
		item.setPadding(24, 16, 48, 16);
		item.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Dismisses first, then notifies; with no listener set, a tap only closes the
				// popup.
				dismiss();
				if (listener_ != null) {
					listener_.onItemClick(type, choice);
				}
			}
		});
		layout.addView(item);
	}

	public void setClickListener(PopupListOnItemClickListener listener) {
		listener_ = listener;
	}

	public void show() {
		showAsDropDown(anchor_);
	}
}
