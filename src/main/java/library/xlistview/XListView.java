/*
 * Gives ListView an elastic header and footer that the finger resizes. onTouchEvent turns vertical
 * moves, scaled down by OFFSET_RADIO, into header height while the top row shows, or into footer
 * bottom margin while the last row shows. On finger up it decides whether to start a refresh or a
 * load, then animates the header or footer back through mScroller, and computeScroll steps that
 * animation each frame. mScrollBack tells computeScroll which of the two the scroller is moving.
 * The refresh and load flags stay set until stopRefresh or stopLoadMore, and mLoadedAllData blocks
 * further loads.
 */
package library.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import library.swipe.xlistview.R;

/**
 * ListView with pull-down to refresh (a header row, so it counts as position 0 for item clicks)
 * and pull-up or footer tap to load more. The owner is told through IXListViewListener and calls
 * stopRefresh/stopLoadMore when the data has arrived.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * Raw y of the previous event; -1 means no gesture is being tracked.
     */
    private float mLastY = -1;
    private Scroller mScroller;
    private AbsListView.OnScrollListener mScrollListener;

    private IXListViewListener mListViewListener;

    private XListViewHeader mHeaderView;
    private RelativeLayout mHeaderViewContent;
    private TextView mHeaderTimeView;
    /**
     * Full height of the header content, taken from layout; a pull beyond it arms a refresh. It
     * stays 0 until the content is first laid out with a height.
     */
    private int mHeaderViewHeight;
    private boolean mEnablePullRefresh = true;
    private boolean mPullRefreshing = false;

    private XListViewFooter mFooterView;
    /**
     * Starts false, so pull-up and footer taps do nothing until setPullLoadEnable(true).
     */
    private boolean mEnablePullLoad;
    private boolean mPullLoading;
    private boolean mIsFooterReady = false;
    private boolean mLoadedAllData = false;

    /**
     * Item count from the latest onScroll, with the header and footer rows included, so
     * mTotalItemCount - 1 is the footer's position.
     */
    private int mTotalItemCount;

    /**
     * Tells computeScroll whether the scroller's y is a header height or a footer margin.
     */
    private int mScrollBack;
    private final static int SCROLLBACK_HEADER = 0;
    private final static int SCROLLBACK_FOOTER = 1;

    private final static int SCROLL_DURATION = 400;
    /**
     * The footer margin, in pixels, that a pull must exceed to load on release.
     */
    private final static int PULL_LOAD_MORE_DELTA = 50;
    /**
     * Finger travel is divided by this factor, so a 90-pixel pull moves the header or footer 50
     * pixels.
     */
    private final static float OFFSET_RADIO = 1.8f;

    public XListView(Context context) {
        super(context);
        initWithContext(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWithContext(context);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initWithContext(context);
    }

    private void initWithContext(Context context) {
        mScroller = new Scroller(context, new DecelerateInterpolator());
        // The list keeps itself as the scroll listener; others set through setOnScrollListener
        // are called from here.
        super.setOnScrollListener(this);

        mHeaderView = new XListViewHeader(context);
        mHeaderViewContent = (RelativeLayout) mHeaderView.findViewById(R.id.xlistview_header_content);
        mHeaderTimeView = (TextView) mHeaderView.findViewById(R.id.xlistview_header_time);
        addHeaderView(mHeaderView);

        mFooterView = new XListViewFooter(context);

        // The listener stays registered, so mHeaderViewHeight follows later changes in the content
        // height; a height of 0 is ignored.
        mHeaderView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (mHeaderViewContent.getHeight() > 0) {
                            mHeaderViewHeight = mHeaderViewContent.getHeight();
                        }
                    }
                });
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The footer goes in once, as the last row.
        if (!mIsFooterReady) {
            mIsFooterReady = true;
            addFooterView(mFooterView);
        }
        super.setAdapter(adapter);
    }

    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        // INVISIBLE, unlike GONE, keeps the content laid out, so its height is still measured.
        mHeaderViewContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
    }

    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        if (!mEnablePullLoad) {
            mFooterView.hide();
            mFooterView.setOnClickListener(null);
        } else {
            // Re-enabling clears mPullLoading, so a load that never got stopLoadMore no longer
            // blocks new ones.
            mPullLoading = false;
            mFooterView.show();
            mFooterView.setState(mLoadedAllData ? XListViewFooter.STATE_ALLDATA : XListViewFooter.STATE_NORMAL);
            mFooterView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap during a load, or after all data is loaded, does nothing.
                    if (canLoadMore()) {
                        startLoadMore();
                    }
                }
            });
        }
    }

    /**
     * true: every page is loaded, the footer says so and no more load-more is started.
     */
    public void setLoadedAllData(boolean loadedAllData) {
        mLoadedAllData = loadedAllData;
        // During a load the footer keeps its progress state; stopLoadMore applies the flag when
        // the load ends.
        if (mEnablePullLoad && !mPullLoading) {
            mFooterView.setState(loadedAllData ? XListViewFooter.STATE_ALLDATA : XListViewFooter.STATE_NORMAL);
        }
    }

    public void stopRefresh() {
        // With no refresh running, the call leaves the header as it is.
        if (mPullRefreshing) {
            mPullRefreshing = false;
            resetHeaderHeight();
        }
    }

    public void stopLoadMore() {
        if (mPullLoading) {
            mPullLoading = false;
            mFooterView.setState(mLoadedAllData ? XListViewFooter.STATE_ALLDATA : XListViewFooter.STATE_NORMAL);
        }
    }

    public void setRefreshTime(String time) {
        mHeaderTimeView.setText(time);
    }

    public void setXListViewListener(IXListViewListener l) {
        mListViewListener = l;
    }

    @Override
    public void setOnScrollListener(AbsListView.OnScrollListener l) {
        // Stores the caller's listener instead of replacing this list as the framework's listener,
        // so onScroll still records mTotalItemCount.
        mScrollListener = l;
    }

    private boolean canLoadMore() {
        return mEnablePullLoad && !mPullLoading && !mLoadedAllData;
    }

    private void updateHeaderHeight(float delta) {
        // delta is already scaled, and setVisibleHeight clamps at 0, so pushing back up past
        // closed leaves the header at 0.
        mHeaderView.setVisibleHeight((int) delta + mHeaderView.getVisibleHeight());
        if (mEnablePullRefresh && !mPullRefreshing) {
            // With a full height of 60, a visible height of 61 shows READY and a visible height of
            // 60 shows NORMAL.
            if (mHeaderView.getVisibleHeight() > mHeaderViewHeight) {
                mHeaderView.setState(XListViewHeader.STATE_READY);
            } else {
                mHeaderView.setState(XListViewHeader.STATE_NORMAL);
            }
        }
        // Keeps the list pinned to its top row while the header grows.
        setSelection(0);
    }

    /**
     * Scrolls the header back: to its full height while refreshing, else out of sight.
     */
    private void resetHeaderHeight() {
        int height = mHeaderView.getVisibleHeight();
        // No animation runs when the header is already hidden, or when a refresh is running and
        // the header is no taller than its full height.
        if (height == 0) {
            return;
        }
        if (mPullRefreshing && height <= mHeaderViewHeight) {
            return;
        }
        int finalHeight = 0;
        // During a refresh, a header pulled past full height settles at full height; otherwise it
        // goes to 0. For example, refreshing at height 90 with full height 60 scrolls by -30.
        if (mPullRefreshing && height > mHeaderViewHeight) {
            finalHeight = mHeaderViewHeight;
        }
        mScrollBack = SCROLLBACK_HEADER;
        // The scroller's y carries the height, and computeScroll copies it to the header each
        // frame.
        mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
        invalidate();
    }

    private void updateFooterHeight(float delta) {
        // setBottomMargin ignores negative values, so a result below 0 leaves the margin where it
        // was.
        int height = mFooterView.getBottomMargin() + (int) delta;
        if (canLoadMore()) {
            // The footer turns READY once the margin passes 50, which is more than 90 pixels of
            // finger travel from 0.
            if (height > PULL_LOAD_MORE_DELTA) {
                mFooterView.setState(XListViewFooter.STATE_READY);
            } else {
                mFooterView.setState(XListViewFooter.STATE_NORMAL);
            }
        }
        mFooterView.setBottomMargin(height);
    }

    private void resetFooterHeight() {
        int bottomMargin = mFooterView.getBottomMargin();
        if (bottomMargin > 0) {
            mScrollBack = SCROLLBACK_FOOTER;
            mScroller.startScroll(0, bottomMargin, 0, -bottomMargin, SCROLL_DURATION);
            invalidate();
        }
    }

    private void startLoadMore() {
        // Set before the listener runs, so canLoadMore rejects any pull or tap during the load.
        mPullLoading = true;
        mFooterView.setState(XListViewFooter.STATE_LOADING);
        if (mListViewListener != null) {
            mListViewListener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // After a gesture ends, the first event seen here may be a MOVE whose down went to a
        // child; it starts the tracking.
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }
        // getAction also carries the pointer index, so a second finger's down or up falls to
        // default and ends the tracking.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                final float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // Position 0 is the header row. It takes the pull when it is on screen and either
                // already open or moving down; the footer is tried only when the header does not
                // take it.
                if (mEnablePullRefresh && getFirstVisiblePosition() == 0
                        && (mHeaderView.getVisibleHeight() > 0 || deltaY > 0)) {
                    // For example, a 36-pixel move down opens the header by 20.
                    updateHeaderHeight(deltaY / OFFSET_RADIO);
                } else if (canLoadMore() && getLastVisiblePosition() == mTotalItemCount - 1
                        && (mFooterView.getBottomMargin() > 0 || deltaY < 0)) {
                    updateFooterHeight(-deltaY / OFFSET_RADIO);
                }
                break;
            default:
                // Any other action, up and cancel among them, ends the gesture.
                mLastY = -1;
                if (getFirstVisiblePosition() == 0) {
                    if (mEnablePullRefresh && !mPullRefreshing
                            && mHeaderView.getVisibleHeight() > mHeaderViewHeight) {
                        mPullRefreshing = true;
                        mHeaderView.setState(XListViewHeader.STATE_REFRESHING);
                        if (mListViewListener != null) {
                            mListViewListener.onRefresh();
                        }
                    }
                    resetHeaderHeight();
                }
                if (getLastVisiblePosition() == mTotalItemCount - 1) {
                    if (canLoadMore() && mFooterView.getBottomMargin() > PULL_LOAD_MORE_DELTA) {
                        startLoadMore();
                    }
                    // The footer margin springs back to 0 after each release at the bottom,
                    // whether or not a load started.
                    resetFooterHeight();
                }
                break;
        }
        // Every event still reaches ListView, so the list scrolls as usual alongside the header
        // and footer changes.
        return super.onTouchEvent(ev);
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            if (mScrollBack == SCROLLBACK_HEADER) {
                mHeaderView.setVisibleHeight(mScroller.getCurrY());
            } else {
                mFooterView.setBottomMargin(mScroller.getCurrY());
            }
            postInvalidate();
        }
        super.computeScroll();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mScrollListener != null) {
            mScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Recorded for the footer test in onTouchEvent before the caller's listener is told.
        mTotalItemCount = totalItemCount;
        if (mScrollListener != null) {
            mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    /**
     * Told when the user pulls down to refresh or pulls up (or taps the footer) to load more.
     */
    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }
}
