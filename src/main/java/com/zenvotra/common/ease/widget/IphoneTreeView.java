/*
 * Expandable list that keeps a floating header over its top edge, showing the group of the first
 * visible row. onScroll and every layout pass call configureHeaderViewAt. It turns the first
 * visible flat position into a group and child, then asks the adapter for a state: hide, show at
 * the top, or shift up as the next group's row arrives. The adapter must also implement
 * IphoneTreeHeaderAdapter; it fills the header and draws or hides it, while this view measures and
 * positions it and tracks whether it is visible. Group clicks are handled here so the adapter
 * hears of each expand or collapse.
 */
package com.zenvotra.common.ease.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * 分组列表，滚动时把当前分组的标题固定在顶部（由适配器的redrawHeaderView画出）
 */
public class IphoneTreeView extends ExpandableListView implements AbsListView.OnScrollListener,
		ExpandableListView.OnGroupClickListener {

	/**
	 * 固定标题的适配器接口
	 */
	public interface IphoneTreeHeaderAdapter {
		/** 标题隐藏 */
		int PINNED_HEADER_GONE = 0;
		/** 标题显示 */
		int PINNED_HEADER_VISIBLE = 1;
		/** 标题被下一个分组往上推 */
		int PINNED_HEADER_PUSHED_UP = 2;

		/**
		 * @param childPosition -1 表示分组行本身
		 * @return 0 隐藏，1 显示，2 往上推
		 */
		int getTreeHeaderState(int groupPosition, int childPosition);

		/**
		 * 用某个分组的数据填充标题
		 */
		void configureTreeHeader(View header, int groupPosition, int childPosition, int alpha);

		/**
		 * 记录分组的展开状态：1 展开，0 收起
		 */
		void onHeadViewClick(int groupPosition, int status);

		/**
		 * 分组的展开状态：1 展开，0 收起
		 */
		int getHeadViewClickStatus(int groupPosition);

		/**
		 * 画出或隐藏固定标题
		 */
		void redrawHeaderView(View view, boolean visiable);
	}

	/**
	 * Full opacity. It is also the top of the scale used to fade the header while it is pushed up.
	 */
	private static final int MAX_ALPHA = 255;

	private IphoneTreeHeaderAdapter mAdapter;
	private View mHeaderView;
	/**
	 * Remembers whether the header was last drawn visible, so the early-return path of
	 * configureHeaderView asks to hide it only once.
	 */
	private boolean mHeaderViewVisible;
	private int mHeaderViewWidth;
	private int mHeaderViewHeight;

	public IphoneTreeView(Context context) {
		super(context);
		// The view is its own scroll listener and group click listener. A caller who sets another
		// listener replaces this one, which stops header updates or click tracking.
		registerListener();
	}

	public IphoneTreeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		registerListener();
	}

	public IphoneTreeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		registerListener();
	}

	private void registerListener() {
		setOnScrollListener(this);
		setOnGroupClickListener(this);
	}

	public void setHeaderView(View view) {
		mHeaderView = view;
		// Default layout params let measureChild in onMeasure size a header that was never added
		// to a parent.
		if (mHeaderView.getLayoutParams() == null) {
			mHeaderView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		// Requesting a layout makes onMeasure and onLayout run, which size and place the new
		// header.
		requestLayout();
	}

	@Override
	public void setAdapter(ExpandableListAdapter adapter) {
		super.setAdapter(adapter);
		// The adapter must also implement IphoneTreeHeaderAdapter; otherwise this cast throws
		// ClassCastException.
		mAdapter = (IphoneTreeHeaderAdapter) adapter;
	}

	public int getHeaderViewWidth() {
		return mHeaderViewWidth;
	}

	public int getHeaderViewHeight() {
		return mHeaderViewHeight;
	}

	/**
	 * 收起固定标题所在的分组
	 */
	public void collapseLastGroup() {
		// The group of the first visible row is the one under the pinned header. A negative group
		// position returns without changing anything.
		long flatPos = getExpandableListPosition(getFirstVisiblePosition());
		int groupPos = ExpandableListView.getPackedPositionGroup(flatPos);
		if (groupPos < 0) {
			return;
		}
		collapseGroup(groupPos);
		if (mAdapter != null) {
			mAdapter.onHeadViewClick(groupPos, 0);
		}
		// Selecting the group brings its collapsed row to the top of the list.
		setSelectedGroup(groupPos);
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
		if (isGroupExpanded(groupPosition)) {
			collapseGroup(groupPosition);
			if (mAdapter != null) {
				mAdapter.onHeadViewClick(groupPosition, 0);
			}
		} else {
			expandGroup(groupPosition);
			if (mAdapter != null) {
				mAdapter.onHeadViewClick(groupPosition, 1);
			}
		}
		// Returning true marks the click as handled, so ExpandableListView does not toggle the
		// group a second time.
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mHeaderView != null) {
			// The header is not a list child, so it is measured here with the list's own specs,
			// and its size is cached for layout and for the push-up maths.
			measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
			mHeaderViewWidth = mHeaderView.getMeasuredWidth();
			mHeaderViewHeight = mHeaderView.getMeasuredHeight();
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mHeaderView != null && mAdapter != null) {
			// The header is reset to the top-left on every layout, then reconfigured, because a
			// layout can change which row comes first.
			mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
			configureHeaderViewAt(getFirstVisiblePosition());
		}
	}

	private void configureHeaderViewAt(int firstVisibleItem) {
		long flatPos = getExpandableListPosition(firstVisibleItem);
		configureHeaderView(ExpandableListView.getPackedPositionGroup(flatPos),
				ExpandableListView.getPackedPositionChild(flatPos));
	}

	/**
	 * 按分组状态显示、隐藏或上推固定标题
	 */
	public void configureHeaderView(int groupPosition, int childPosition) {
		// With no header, no adapter, no groups or a negative group, the header is hidden.
		// redrawHeaderView is called only if the header was visible before.
		if (mHeaderView == null || mAdapter == null || groupPosition < 0
				|| ((ExpandableListAdapter) mAdapter).getGroupCount() == 0) {
			if (mHeaderViewVisible && mAdapter != null) {
				mHeaderViewVisible = false;
				mAdapter.redrawHeaderView(mHeaderView, false);
			}
			return;
		}
		int state = mAdapter.getTreeHeaderState(groupPosition, childPosition);
		// State values other than 0, 1 and 2 fall through to default and leave the header as it
		// is.
		switch (state) {
			case IphoneTreeHeaderAdapter.PINNED_HEADER_GONE:
				mHeaderViewVisible = false;
				mAdapter.redrawHeaderView(mHeaderView, false);
				break;
			case IphoneTreeHeaderAdapter.PINNED_HEADER_VISIBLE:
				mAdapter.configureTreeHeader(mHeaderView, groupPosition, childPosition, MAX_ALPHA);
				// The header is laid out again only when an earlier push-up left it away from the
				// top.
				if (mHeaderView.getTop() != 0) {
					mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
				}
				mHeaderViewVisible = true;
				mAdapter.redrawHeaderView(mHeaderView, true);
				break;
			case IphoneTreeHeaderAdapter.PINNED_HEADER_PUSHED_UP:
				View firstView = getChildAt(0);
				// With no first child on screen, the header counts as fully shown.
				int bottom = firstView == null ? mHeaderViewHeight : firstView.getBottom();
				int y;
				int alpha;
				// Worked example: header height 100 and first row bottom 40 give y = -60 and alpha
				// = 255*40/100 = 102 (integer division), so the header slides up 60 px at about
				// 40% opacity. A bottom of 100 or more keeps y at 0 with full alpha.
				if (bottom < mHeaderViewHeight) {
					y = bottom - mHeaderViewHeight;
					alpha = MAX_ALPHA * (mHeaderViewHeight + y) / mHeaderViewHeight;
				} else {
					y = 0;
					alpha = MAX_ALPHA;
				}
				mAdapter.configureTreeHeader(mHeaderView, groupPosition, childPosition, alpha);
				if (mHeaderView.getTop() != y) {
					mHeaderView.layout(0, y, mHeaderViewWidth, mHeaderViewHeight + y);
				}
				mHeaderViewVisible = true;
				mAdapter.redrawHeaderView(mHeaderView, true);
				break;
			default:
				break;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Every scroll callback recomputes the header from the first visible flat position.
		configureHeaderViewAt(firstVisibleItem);
	}
}
