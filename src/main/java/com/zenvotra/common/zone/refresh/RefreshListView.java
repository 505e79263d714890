package com.zenvotra.common.zone.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;

import library.xlistview.XListView;

/**
 * The zone screens' pull-to-refresh / load-more list: the project's XListView under the names the
 * zone code uses (IHListViewListener, setHListViewListener, OnXScrollListener).
 */
public class RefreshListView extends XListView {

    private OnXScrollListener mXScrollListener;

    public RefreshListView(Context context) {
        super(context);
    }

    public RefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RefreshListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setHListViewListener(IHListViewListener listener) {
        setXListViewListener(listener);
    }

    @Override
    public void setOnScrollListener(AbsListView.OnScrollListener l) {
        mXScrollListener = l instanceof OnXScrollListener ? (OnXScrollListener) l : null;
        super.setOnScrollListener(l);
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // every scroll step, e.g. while the header or footer springs back
        if (mXScrollListener != null) {
            mXScrollListener.onXScrolling(this);
        }
    }

    /**
     * Told when the user pulls down to refresh or pulls up (or taps the footer) to load more.
     */
    public interface IHListViewListener extends XListView.IXListViewListener {
    }

    /**
     * A scroll listener that is also told while the header or footer scrolls back.
     */
    public interface OnXScrollListener extends AbsListView.OnScrollListener {
        void onXScrolling(View view);
    }
}
