package library.swipemenu;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

/**
 * One list row: the row's own view with its SwipeMenuView to its right. Swiping left slides both
 * by the offset, at most the menu's width.
 */
public class SwipeMenuLayout extends ViewGroup {

    private static final int ANIM_DURATION = 250;

    private View mContentView;
    private SwipeMenuView mMenuView;
    private Scroller mScroller;
    private int mOffset;
    private int mStartOffset;
    private int mPosition;

    public SwipeMenuLayout(View contentView, SwipeMenuView menuView) {
        super(contentView.getContext());
        mScroller = new Scroller(getContext(), new DecelerateInterpolator());
        mContentView = contentView;
        mMenuView = menuView;
        mMenuView.setLayout(this);
        setLayoutParams(new android.widget.AbsListView.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));
        addView(mContentView);
        addView(mMenuView);
    }

    public View getContentView() {
        return mContentView;
    }

    /**
     * Puts a new row view in place of the old one (the wrapped adapter did not reuse it).
     */
    public void setContentView(View contentView) {
        removeView(mContentView);
        mContentView = contentView;
        addView(mContentView, 0);
    }

    public SwipeMenuView getMenuView() {
        return mMenuView;
    }

    public int getPosition() {
        return mPosition;
    }

    public void setPosition(int position) {
        this.mPosition = position;
    }

    public boolean isOpen() {
        return mOffset > 0;
    }

    private int getMenuWidth() {
        return mMenuView.getMenuWidth();
    }

    private void setOffset(int offset) {
        if (offset < 0) {
            offset = 0;
        }
        if (offset > getMenuWidth()) {
            offset = getMenuWidth();
        }
        if (offset != mOffset) {
            mOffset = offset;
            requestLayout();
            invalidate();
        }
    }

    /**
     * Called when a finger goes down on this row.
     */
    public void onSwipeStart() {
        mScroller.forceFinished(true);
        mStartOffset = mOffset;
    }

    /**
     * dx: how far the finger moved since it went down; negative to the left.
     */
    public void swipe(float dx) {
        setOffset(mStartOffset - (int) dx);
    }

    /**
     * Finger up: opens the menu when more than half of it shows, else closes it. Returns true
     * when it opens.
     */
    public boolean onSwipeEnd() {
        if (mOffset > getMenuWidth() / 2) {
            smoothOpenMenu();
            return true;
        }
        smoothCloseMenu();
        return false;
    }

    public void smoothOpenMenu() {
        mScroller.startScroll(mOffset, 0, getMenuWidth() - mOffset, 0, ANIM_DURATION);
        postInvalidate();
    }

    public void smoothCloseMenu() {
        mScroller.startScroll(mOffset, 0, -mOffset, 0, ANIM_DURATION);
        postInvalidate();
    }

    public void closeMenu() {
        mScroller.forceFinished(true);
        setOffset(0);
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            setOffset(mScroller.getCurrX());
            postInvalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        LayoutParams lp = mContentView.getLayoutParams();
        int childHeightSpec;
        if (lp != null && lp.height > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        mContentView.measure(widthMeasureSpec, childHeightSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            width = mContentView.getMeasuredWidth();
        }
        int height = mContentView.getMeasuredHeight();
        mMenuView.measure(MeasureSpec.makeMeasureSpec(getMenuWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        mContentView.layout(-mOffset, 0, width - mOffset, height);
        mMenuView.layout(width - mOffset, 0, width - mOffset + getMenuWidth(), height);
    }
}
