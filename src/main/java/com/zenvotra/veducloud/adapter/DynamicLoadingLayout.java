/*
 * Builds one child view per adapter position and arranges the children in rows that wrap.
 * setAdapter moves the data-set observer to the new adapter and calls fillViews; the observer
 * calls fillViews on every change too, so children are always rebuilt from scratch. onMeasure and
 * onLayout walk the children in the same order with the same wrap rule, so the height measured for
 * the rows matches where onLayout places them.
 */
package com.zenvotra.veducloud.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

/**
 * Flow layout fed by an Adapter: the adapter's views (tags, labels) are laid out left to right and
 * wrap to a new line when a row is full. It rebuilds itself when the adapter's data changes. A tap
 * on an item is reported to the DynamicOnItemClickListener with the item's position (parent is
 * null: this layout is no AdapterView).
 */
public class DynamicLoadingLayout extends ViewGroup {

    private Adapter mAdapter;
    private DynamicOnItemClickListener mOnItemClickListener;
    /**
     * 8dp in px, used both between items in a row and between rows.
     */
    private final int mHorizontalSpacing;
    private final int mVerticalSpacing;

    /**
     * Both callbacks rebuild every child, whether the data changed or was invalidated.
     */
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillViews();
        }

        @Override
        public void onInvalidated() {
            fillViews();
        }
    };

    public DynamicLoadingLayout(Context context) {
        this(context, null);
    }

    public DynamicLoadingLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DynamicLoadingLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mHorizontalSpacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                getResources().getDisplayMetrics());
        mVerticalSpacing = mHorizontalSpacing;
    }

    public void setAdapter(Adapter adapter) {
        // Unregistering first means changes in the old adapter no longer rebuild this layout.
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        fillViews();
    }

    public void setOnItemClickListener(DynamicOnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    private void fillViews() {
        // Children are thrown away and re-created with a null convertView, so no view is reused
        // across rebuilds.
        removeAllViews();
        if (mAdapter == null) {
            return;
        }
        for (int i = 0; i < mAdapter.getCount(); i++) {
            // Captured per item so each click listener reports its own position; the item id is
            // asked of the adapter at click time.
            final int position = i;
            View child = mAdapter.getView(i, null, this);
            child.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(null, v, position, mAdapter.getItemId(position));
                    }
                }
            });
            addView(child);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // With no width limit, every child fits on one line.
        int maxLineWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : widthSize - getPaddingLeft() - getPaddingRight();

        int lineWidth = 0;
        int lineHeight = 0;
        int totalHeight = 0;
        int widestLine = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            // A new row starts only when the current one already holds something, so a child wider
            // than the limit still gets a row of its own. With limit 200, spacing 8 and widths 90,
            // 90, 50, the second child fits (188) but the third would reach 246 and wraps.
            if (lineWidth > 0 && lineWidth + mHorizontalSpacing + childWidth > maxLineWidth) {
                widestLine = Math.max(widestLine, lineWidth);
                totalHeight += lineHeight + mVerticalSpacing;
                lineWidth = childWidth;
                lineHeight = childHeight;
            } else {
                lineWidth += (lineWidth > 0 ? mHorizontalSpacing : 0) + childWidth;
                lineHeight = Math.max(lineHeight, childHeight);
            }
        }
        // The last row is never closed inside the loop, so its width and height are added here;
        // with no visible children both stay 0.
        widestLine = Math.max(widestLine, lineWidth);
        totalHeight += lineHeight;

        // An exact width is kept; otherwise the widest row plus padding is used, limited by an
        // at-most spec.
        int width = widthMode == MeasureSpec.EXACTLY ? widthSize
                : resolveSize(widestLine + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(totalHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            // x already includes the spacing after the previous child, so this is the same test as
            // in onMeasure: previous row width + spacing + child width beyond the usable width.
            if (x > getPaddingLeft() && x + childWidth > maxRight) {
                x = getPaddingLeft();
                y += lineHeight + mVerticalSpacing;
                lineHeight = 0;
            }
            child.layout(x, y, x + childWidth, y + childHeight);
            x += childWidth + mHorizontalSpacing;
            lineHeight = Math.max(lineHeight, childHeight);
        }
    }
}
