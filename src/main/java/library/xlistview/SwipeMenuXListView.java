/*
 * Adds swipe-to-open menus to XListView rows by wrapping the given adapter in a SwipeMenuAdapter
 * and by routing touches. onInterceptTouchEvent records the down point and the row under it, and
 * takes the gesture once a horizontal move passes the touch slop. onTouchEvent then slides that
 * row's SwipeMenuLayout and, on finger up, opens or closes it. Both handlers share mTouchState,
 * mTouchLayout and mOpenLayout, and at most one row is tracked as open: a touch anywhere else
 * closes it and the rest of that gesture is swallowed.
 */
package library.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;

import library.swipemenu.SwipeMenu;
import library.swipemenu.SwipeMenuAdapter;
import library.swipemenu.SwipeMenuCreator;
import library.swipemenu.SwipeMenuLayout;

/**
 * XListView whose rows open a menu (from a SwipeMenuCreator) when swiped to the left. Set the
 * creator before the first rows are shown. The menu click reports the row's position in the
 * adapter given to setAdapter, without the header row.
 */
public class SwipeMenuXListView extends XListView {

    /**
     * Gesture states. NONE holds until the direction is known, X is a row swipe, Y is a vertical
     * scroll left to the list, and CLOSING swallows the rest of a gesture that closed an open row.
     */
    private static final int TOUCH_STATE_NONE = 0;
    private static final int TOUCH_STATE_X = 1;
    private static final int TOUCH_STATE_Y = 2;
    private static final int TOUCH_STATE_CLOSING = 3;

    private SwipeMenuCreator mMenuCreator;
    private OnMenuItemClickListener mOnMenuItemClickListener;
    private boolean mInScrollView;

    private int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private int mTouchState = TOUCH_STATE_NONE;
    /**
     * The row under the finger at ACTION_DOWN. It is null when the down hit no row or hit a child
     * that is not a SwipeMenuLayout, such as the header or footer row.
     */
    private SwipeMenuLayout mTouchLayout;
    /**
     * The row left open by the last swipe. It is cleared when that row is closed through this list
     * or when one of its menu buttons is clicked.
     */
    private SwipeMenuLayout mOpenLayout;

    public SwipeMenuXListView(Context context) {
        super(context);
        init(context);
    }

    public SwipeMenuXListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SwipeMenuXListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // The distance a finger must move before either handler treats the gesture as a drag.
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.mMenuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        this.mOnMenuItemClickListener = onMenuItemClickListener;
    }

    /**
     * true when the list sits in a ScrollView: it then measures to the full height of its rows.
     */
    public void setInScrollView(boolean inScrollView) {
        this.mInScrollView = inScrollView;
        requestLayout();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The creator is looked up when a row is built, so it may also be set after the adapter.
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                if (mMenuCreator != null) {
                    mMenuCreator.create(menu);
                }
            }
        };
        // The list's adapter is this wrapper, not the adapter passed in.
        super.setAdapter(new SwipeMenuAdapter(getContext(), adapter, creator,
                new SwipeMenuAdapter.OnMenuClickListener() {
                    @Override
                    public void onMenuClick(int position, SwipeMenu menu, int index) {
                        // Forgets the open row before the listener runs, so the next touch
                        // elsewhere does not try to close it again.
                        mOpenLayout = null;
                        if (mOnMenuItemClickListener != null) {
                            mOnMenuItemClickListener.onMenuItemClick(position, menu, index);
                        }
                    }
                }));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mInScrollView) {
            // Integer.MAX_VALUE >> 2 fits in the 30 size bits of a MeasureSpec, whose top two bits
            // hold the mode. AT_MOST with this bound lets ListView grow to the height of all its
            // rows.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private SwipeMenuLayout layoutAt(float x, float y) {
        // pointToPosition counts the header row, while getChildAt wants an index among the visible
        // children. For example, position 7 with position 5 at the top gives child 2.
        int position = pointToPosition((int) x, (int) y);
        if (position == INVALID_POSITION) {
            return null;
        }
        View child = getChildAt(position - getFirstVisiblePosition());
        return child instanceof SwipeMenuLayout ? (SwipeMenuLayout) child : null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mTouchState = TOUCH_STATE_NONE;
                SwipeMenuLayout touched = layoutAt(mDownX, mDownY);
                // touched != mOpenLayout also holds when touched is null, so a down on the header,
                // the footer or empty space closes the open row as well.
                if (mOpenLayout != null && mOpenLayout.isOpen() && touched != mOpenLayout) {
                    // A touch outside the open row only closes it.
                    mOpenLayout.smoothCloseMenu();
                    mOpenLayout = null;
                    mTouchLayout = null;
                    mTouchState = TOUCH_STATE_CLOSING;
                    // Returning true sends this down and the rest of the gesture to onTouchEvent,
                    // which swallows them while the state is CLOSING.
                    return true;
                }
                mTouchLayout = touched;
                if (mTouchLayout != null) {
                    // Stops any running open or close animation and saves the current offset, so
                    // swipe() measures from where the row already is.
                    mTouchLayout.onSwipeStart();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Only a gesture that began on a row, with a creator set, can become a swipe.
                if (mTouchState == TOUCH_STATE_NONE && mTouchLayout != null && mMenuCreator != null) {
                    float dx = Math.abs(ev.getX() - mDownX);
                    float dy = Math.abs(ev.getY() - mDownY);
                    // A move counts as horizontal only when the x distance passes the slop and
                    // beats the y distance. With slop 8, dx 20 and dy 5 swipes, but dx 20 and dy
                    // 25 does not.
                    if (dx > mTouchSlop && dx > dy) {
                        mTouchState = TOUCH_STATE_X;
                        // Keeps an enclosing scrolling parent from taking the rest of the gesture.
                        getParent().requestDisallowInterceptTouchEvent(true);
                        return true;
                    }
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (mTouchState == TOUCH_STATE_CLOSING) {
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                mTouchState = TOUCH_STATE_NONE;
            }
            return true;
        }
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                // Both distances are taken from the down point, not from the last event, because
                // swipe() applies them to the offset saved at onSwipeStart.
                float dx = ev.getX() - mDownX;
                float dy = ev.getY() - mDownY;
                if (mTouchState == TOUCH_STATE_X) {
                    // For example, from a start offset of 0, dx -120 gives an offset of 120,
                    // capped at the menu width.
                    mTouchLayout.swipe(dx);
                    return true;
                }
                if (mTouchState == TOUCH_STATE_NONE) {
                    // Vertical is tested first, so once dy passes the slop the gesture stays a
                    // list scroll even if it later moves sideways.
                    if (Math.abs(dy) > mTouchSlop) {
                        mTouchState = TOUCH_STATE_Y;
                    } else if (Math.abs(dx) > mTouchSlop && mTouchLayout != null && mMenuCreator != null) {
                        mTouchState = TOUCH_STATE_X;
                        getParent().requestDisallowInterceptTouchEvent(true);
                        // The list forgets the press, so no item click follows the swipe.
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.onTouchEvent(cancel);
                        cancel.recycle();
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mTouchState == TOUCH_STATE_X) {
                    mTouchState = TOUCH_STATE_NONE;
                    // Only a row left more than half open is kept as mOpenLayout; its settle
                    // animation runs on after this returns.
                    mOpenLayout = mTouchLayout.onSwipeEnd() ? mTouchLayout : null;
                    return true;
                }
                // A tap that began on the open row reaches here, because the down closes only rows
                // other than the touched one.
                if (mTouchState == TOUCH_STATE_NONE && mTouchLayout != null && mTouchLayout == mOpenLayout
                        && mTouchLayout.isOpen()) {
                    // A tap on the open row's own content closes its menu instead of clicking it.
                    mTouchLayout.smoothCloseMenu();
                    mOpenLayout = null;
                    // Here too the list gets a cancel in place of the up, so no item click fires.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                    return true;
                }
                // Any other up or cancel, including the end of a vertical scroll, resets the state
                // and lets ListView handle the event as usual.
                mTouchState = TOUCH_STATE_NONE;
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * position: the row's position in the adapter given to setAdapter; index: the menu item.
     */
    public interface OnMenuItemClickListener {
        void onMenuItemClick(int position, SwipeMenu menu, int index);
    }
}
