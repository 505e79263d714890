package com.zenvotra.common.widget.expandtab;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Row of filter tabs. Each tab opens its content view (given with setValue) in a drop-down under
 * the row; tapping the open tab again, or onPressBack, closes it.
 */
public class ExpandTabView extends LinearLayout {

	private final List<TextView> mTabs = new ArrayList<TextView>();
	private final List<View> mContentViews = new ArrayList<View>();
	private PopupWindow mPopupWindow;
	private int mSelectedIndex = -1;

	public ExpandTabView(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
	}

	public ExpandTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	/**
	 * One tab per title; titles.get(i) opens views.get(i).
	 */
	public void setValue(List<String> titles, List<View> views) {
		removeAllViews();
		mTabs.clear();
		mContentViews.clear();
		mContentViews.addAll(views);
		for (int i = 0; i < titles.size(); i++) {
			final int index = i;
			TextView tab = new TextView(getContext());
			tab.setText(titles.get(i));
			tab.setGravity(Gravity.CENTER);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			tab.setTextColor(Color.BLACK);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					toggleTab(index);
				}
			});
			mTabs.add(tab);
			addView(tab, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
		}
	}

	private void toggleTab(int index) {
		boolean sameTab = index == mSelectedIndex;
		onPressBack();
		if (sameTab) {
			return;
		}
		View content = mContentViews.get(index);
		if (content.getParent() != null) {
			((ViewGroup) content.getParent()).removeView(content);
		}
		mPopupWindow = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mPopupWindow.setOutsideTouchable(true);
		// A touch on this row of tabs is left to the tabs' clicks. Otherwise it would close the drop-down
		// first, and the click on the open tab would then open it again.
		mPopupWindow.setTouchInterceptor(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int[] tabs = new int[2];
				getLocationOnScreen(tabs);
				return event.getAction() == MotionEvent.ACTION_OUTSIDE
						&& event.getRawX() >= tabs[0] && event.getRawX() < tabs[0] + getWidth()
						&& event.getRawY() >= tabs[1] && event.getRawY() < tabs[1] + getHeight();
			}
		});
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				mSelectedIndex = -1;
			}
		});
		mSelectedIndex = index;
		mPopupWindow.showAsDropDown(this);
	}

	/**
	 * Closes the open drop-down. Returns true when one was open.
	 */
	public boolean onPressBack() {
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
			mSelectedIndex = -1;
			return true;
		}
		return false;
	}

	public void setTitle(String title, int index) {
		mTabs.get(index).setText(title);
	}

	public void setTextColor(int index, int color) {
		mTabs.get(index).setTextColor(color);
	}
}
