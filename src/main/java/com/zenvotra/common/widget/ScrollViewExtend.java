/*
 * Passes each scroll change of this ScrollView to a single listener, giving only the new vertical
 * offset.
 */
package com.zenvotra.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports its vertical scroll position on every scroll change.
 */
public class ScrollViewExtend extends ScrollView {

	private OnScrollListener mOnScrollListener;

	public ScrollViewExtend(Context context) {
		super(context);
	}

	public ScrollViewExtend(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollViewExtend(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnScrollListener(OnScrollListener listener) {
		this.mOnScrollListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mOnScrollListener != null) {
			// Only t is passed on; the horizontal and old offsets are dropped, and the call comes
			// after the superclass has handled the change.
			mOnScrollListener.onScrolled(t);
		}
	}

	public interface OnScrollListener {
		void onScrolled(int scrollY);
	}
}
