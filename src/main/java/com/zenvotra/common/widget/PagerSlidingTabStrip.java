package com.zenvotra.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * Tab row above a ViewPager. Tabs are views given by the caller, either one by one (addTab) or as a
 * list (setCustomTabView, applied on setViewPager / notifyDataSetChanged). A tap on a tab selects
 * its page; an indicator bar under the tabs follows the pager while it scrolls. Page changes are
 * passed on to the listener set with setOnPageChangeListener.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	private final LinearLayout mTabsContainer;
	private ViewPager mPager;
	private ViewPager.OnPageChangeListener mDelegatePageListener;
	private final PageListener mPageListener = new PageListener();

	private List<View> mCustomTabViews;

	private int mCurrentPosition = 0;
	private float mCurrentPositionOffset = 0f;

	private final Paint mRectPaint;
	private int mIndicatorColor = Color.parseColor("#5dbdef");
	private int mIndicatorHeight;
	private int mUnderlineColor = Color.parseColor("#e5e5e5");
	private int mUnderlineHeight;
	private boolean mTextAllCaps = true;
	private int mSelectedTextColor = Color.parseColor("#5dbdef");
	private int mTextColor = Color.parseColor("#78777a");
	private int mBadgeColor = Color.RED;

	public PagerSlidingTabStrip(Context context) {
		this(context, null);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setFillViewport(true);
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);

		mTabsContainer = new LinearLayout(context);
		mTabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		mTabsContainer.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		addView(mTabsContainer);

		mIndicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
				getResources().getDisplayMetrics());
		mUnderlineHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
				getResources().getDisplayMetrics());

		mRectPaint = new Paint();
		mRectPaint.setAntiAlias(true);
		mRectPaint.setStyle(Paint.Style.FILL);
	}

	public void setViewPager(ViewPager pager) {
		this.mPager = pager;
		// added, not set: listeners the owner put on the pager itself stay in place
		pager.removeOnPageChangeListener(mPageListener);
		pager.addOnPageChangeListener(mPageListener);
		mCurrentPosition = pager.getCurrentItem();
		notifyDataSetChanged();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.mDelegatePageListener = listener;
	}

	/**
	 * Tab views to show, one per page; they replace the current tabs on setViewPager or
	 * notifyDataSetChanged.
	 */
	public void setCustomTabView(List<View> tabViews) {
		this.mCustomTabViews = tabViews;
	}

	/**
	 * Rebuilds the tabs from the views given to setCustomTabView (tabs added one by one with addTab
	 * are left as they are when there are none).
	 */
	public void notifyDataSetChanged() {
		if (mCustomTabViews == null) {
			return;
		}
		clearTab();
		for (View tab : mCustomTabViews) {
			if (tab.getParent() != null) {
				((ViewGroup) tab.getParent()).removeView(tab);
			}
			addTab(tab);
		}
	}

	/**
	 * Appends a tab; it selects the page with the same index as the tab.
	 */
	public void addTab(View tab) {
		final int position = mTabsContainer.getChildCount();
		tab.setFocusable(true);
		tab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPager != null) {
					mPager.setCurrentItem(position);
				}
			}
		});
		if (tab instanceof TextView) {
			((TextView) tab).setAllCaps(mTextAllCaps);
		}
		mTabsContainer.addView(tab, position, new LinearLayout.LayoutParams(0,
				ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
		updateTabStyles();
	}

	public void clearTab() {
		mTabsContainer.removeAllViews();
	}

	/**
	 * Sets the text of the tab at index (a TextView tab) to title; the count part of it is shown
	 * in the badge colour when count is above zero.
	 */
	public void setPageTabTitleNew(int index, String title, String count) {
		View tab = mTabsContainer.getChildAt(index);
		if (!(tab instanceof TextView)) {
			return;
		}
		SpannableString text = new SpannableString(title);
		int start = title.lastIndexOf(count);
		if (start >= 0 && !isZero(count)) {
			text.setSpan(new ForegroundColorSpan(mBadgeColor), start, start + count.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		((TextView) tab).setText(text);
	}

	private boolean isZero(String count) {
		try {
			return Integer.parseInt(count.trim()) <= 0;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	public LinearLayout getTabsContainer() {
		return mTabsContainer;
	}

	public void setAllCaps(boolean textAllCaps) {
		this.mTextAllCaps = textAllCaps;
		for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
			View tab = mTabsContainer.getChildAt(i);
			if (tab instanceof TextView) {
				((TextView) tab).setAllCaps(textAllCaps);
			}
		}
	}

	public void setIndicatorColor(int indicatorColor) {
		this.mIndicatorColor = indicatorColor;
		invalidate();
	}

	public void setIndicatorHeight(int indicatorLineHeightPx) {
		this.mIndicatorHeight = indicatorLineHeightPx;
		invalidate();
	}

	private void updateTabStyles() {
		for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
			View tab = mTabsContainer.getChildAt(i);
			tab.setSelected(i == mCurrentPosition);
			if (tab instanceof TextView) {
				((TextView) tab).setTextColor(i == mCurrentPosition ? mSelectedTextColor : mTextColor);
			}
		}
	}

	private void scrollToChild(int position, int offset) {
		View tab = mTabsContainer.getChildAt(position);
		if (tab == null) {
			return;
		}
		scrollTo(tab.getLeft() + offset, 0);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int tabCount = mTabsContainer.getChildCount();
		if (isInEditMode() || tabCount == 0) {
			return;
		}
		final int height = getHeight();

		mRectPaint.setColor(mUnderlineColor);
		canvas.drawRect(0, height - mUnderlineHeight, mTabsContainer.getWidth(), height, mRectPaint);

		View currentTab = mTabsContainer.getChildAt(Math.min(mCurrentPosition, tabCount - 1));
		float lineLeft = currentTab.getLeft();
		float lineRight = currentTab.getRight();
		if (mCurrentPositionOffset > 0f && mCurrentPosition < tabCount - 1) {
			View nextTab = mTabsContainer.getChildAt(mCurrentPosition + 1);
			lineLeft = mCurrentPositionOffset * nextTab.getLeft() + (1f - mCurrentPositionOffset) * lineLeft;
			lineRight = mCurrentPositionOffset * nextTab.getRight() + (1f - mCurrentPositionOffset) * lineRight;
		}
		mRectPaint.setColor(mIndicatorColor);
		canvas.drawRect(lineLeft, height - mIndicatorHeight, lineRight, height, mRectPaint);
	}

	private class PageListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			mCurrentPosition = position;
			mCurrentPositionOffset = positionOffset;
			View tab = mTabsContainer.getChildAt(position);
			if (tab != null) {
				scrollToChild(position, (int) (positionOffset * tab.getWidth()));
			}
			invalidate();
			if (mDelegatePageListener != null) {
				mDelegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageSelected(int position) {
			mCurrentPosition = position;
			updateTabStyles();
			invalidate();
			if (mDelegatePageListener != null) {
				mDelegatePageListener.onPageSelected(position);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (state == ViewPager.SCROLL_STATE_IDLE && mPager != null) {
				scrollToChild(mPager.getCurrentItem(), 0);
			}
			if (mDelegatePageListener != null) {
				mDelegatePageListener.onPageScrollStateChanged(state);
			}
		}
	}
}
