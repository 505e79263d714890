/*
 * Draws one dot per page of a ViewPager and a filled dot that tracks the current page, sliding
 * between dots as the pager scrolls. The indicator registers itself as the pager's page-change
 * listener. The scroll and selection callbacks update mCurrentPage, mSnapPage and mPageOffset, and
 * onDraw reads them back. Pager positions are reduced modulo getCount(), so the repeated pages of
 * an infinite slider map back onto the real dots. Any outside OnPageChangeListener set here
 * receives every pager callback after the indicator has updated itself.
 */
package library.adver.indicator;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import library.adver.InfiniteIndicatorLayout;
import library.adver.R;

/**
 * A row of dots, one per page; the current page's dot is filled. With an InfiniteIndicatorLayout's
 * pager it counts the sliders, not the repeated pages.
 */
public class CircleIndicator extends View implements PageIndicator {

    /**
     * Dot radius in pixels. Dot centres sit three radii apart, which leaves a gap of one radius
     * between neighbouring dots.
     */
    private float mRadius;
    private final Paint mPaintPageFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    private int mCurrentPage;
    /**
     * Page drawn when snapping. It is only changed on selection, setCurrentItem and
     * notifyDataSetChanged, never while a drag is in progress.
     */
    private int mSnapPage;
    /**
     * Fraction, from 0 to 1, of the way from mCurrentPage to the next page, as last reported by
     * onPageScrolled.
     */
    private float mPageOffset;
    /**
     * Kept so onPageSelected can tell whether a scroll is still running.
     */
    private int mScrollState;
    private boolean mCentered;
    private boolean mSnap;

    public CircleIndicator(Context context) {
        this(context, null);
    }

    public CircleIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.vpiCirclePageIndicatorStyle);
    }

    public CircleIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // In the layout editor the paints keep their defaults and mRadius stays 0, so the view
        // draws nothing visible there.
        if (isInEditMode()) {
            return;
        }
        final Resources res = getResources();
        final int defaultPageColor = res.getColor(R.color.default_circle_indicator_page_color);
        final int defaultFillColor = res.getColor(R.color.default_circle_indicator_fill_color);
        final int defaultStrokeColor = res.getColor(R.color.default_circle_indicator_stroke_color);
        final float defaultStrokeWidth = res.getDimension(R.dimen.default_circle_indicator_stroke_width);
        final float defaultRadius = res.getDimension(R.dimen.default_circle_indicator_radius);
        final boolean defaultCentered = res.getBoolean(R.bool.default_circle_indicator_centered);
        final boolean defaultSnap = res.getBoolean(R.bool.default_circle_indicator_snap);

        // Each styled attribute overrides the matching resource default read above. Unset
        // attributes fall back to those defaults.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CirclePageIndicator, defStyle, 0);
        mCentered = a.getBoolean(R.styleable.CirclePageIndicator_centered, defaultCentered);
        mPaintPageFill.setStyle(Paint.Style.FILL);
        mPaintPageFill.setColor(a.getColor(R.styleable.CirclePageIndicator_pageColor, defaultPageColor));
        mPaintStroke.setStyle(Paint.Style.STROKE);
        mPaintStroke.setColor(a.getColor(R.styleable.CirclePageIndicator_strokeColor, defaultStrokeColor));
        mPaintStroke.setStrokeWidth(a.getDimension(R.styleable.CirclePageIndicator_strokeWidth, defaultStrokeWidth));
        mPaintFill.setStyle(Paint.Style.FILL);
        mPaintFill.setColor(a.getColor(R.styleable.CirclePageIndicator_fillColor, defaultFillColor));
        mRadius = a.getDimension(R.styleable.CirclePageIndicator_radius, defaultRadius);
        // Snap comes only from the resource default; no attribute is read for it.
        mSnap = defaultSnap;
        Drawable background = a.getDrawable(R.styleable.CirclePageIndicator_android_background);
        if (background != null) {
            setBackgroundDrawable(background);
        }
        // The TypedArray is recycled once every value has been copied into the paints and fields.
        a.recycle();
    }

    public void setPageColor(int pageColor) {
        mPaintPageFill.setColor(pageColor);
        invalidate();
    }

    public void setFillColor(int fillColor) {
        mPaintFill.setColor(fillColor);
        invalidate();
    }

    public void setStrokeColor(int strokeColor) {
        mPaintStroke.setColor(strokeColor);
        invalidate();
    }

    public void setStrokeWidth(float strokeWidth) {
        mPaintStroke.setStrokeWidth(strokeWidth);
        invalidate();
    }

    public void setRadius(float radius) {
        mRadius = radius;
        // The measured width and height both depend on the radius, so a new layout pass is needed
        // as well as a redraw.
        requestLayout();
        invalidate();
    }

    private int getCount() {
        if (mViewPager == null || mViewPager.getAdapter() == null) {
            return 0;
        }
        PagerAdapter adapter = mViewPager.getAdapter();
        // A slider adapter reports the number of distinct sliders here rather than its repeated
        // page count. This keeps the dot count and the modulo in the callbacks in step.
        if (adapter instanceof InfiniteIndicatorLayout.SliderPagerAdapter) {
            return ((InfiniteIndicatorLayout.SliderPagerAdapter) adapter).getRealCount();
        }
        return adapter.getCount();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final int count = getCount();
        if (count == 0) {
            return;
        }
        final int longSize = getWidth();
        final int longPaddingBefore = getPaddingLeft();
        final int longPaddingAfter = getPaddingRight();
        final int shortPaddingBefore = getPaddingTop();
        // With radius 5 and no padding, dot centres fall at 5, 20, 35, … along x, and every dot
        // sits at y = 5.
        final float threeRadius = mRadius * 3;
        final float shortOffset = shortPaddingBefore + mRadius;
        float longOffset = longPaddingBefore + mRadius;
        if (mCentered) {
            longOffset += ((longSize - longPaddingBefore - longPaddingAfter) / 2.0f) - ((count * threeRadius) / 2.0f);
        }
        // The fill shrinks by half the stroke width so it stays inside the ring. With radius 5 and
        // stroke 2, the fill radius is 4.
        float pageFillRadius = mRadius;
        if (mPaintStroke.getStrokeWidth() > 0) {
            pageFillRadius -= mPaintStroke.getStrokeWidth() / 2.0f;
        }
        for (int i = 0; i < count; i++) {
            float dX = longOffset + (i * threeRadius);
            if (mPaintPageFill.getAlpha() > 0) {
                canvas.drawCircle(dX, shortOffset, pageFillRadius, mPaintPageFill);
            }
            // The ring is drawn only when the stroke width is positive, because only then does
            // pageFillRadius differ from mRadius.
            if (pageFillRadius != mRadius) {
                canvas.drawCircle(dX, shortOffset, mRadius, mPaintStroke);
            }
        }
        // The filled dot sits on the snap page or the current page, then slides by the scroll
        // fraction. With radius 5, page 1 and offset 0.5, cx = 15 + 7.5 = 22.5.
        float cx = (mSnap ? mSnapPage : mCurrentPage) * threeRadius;
        // On the last dot it does not slide, because with an infinite pager the next page is dot 0
        // and a slide would leave the row.
        if (!mSnap && mCurrentPage < count - 1) {
            cx += mPageOffset * threeRadius;
        }
        canvas.drawCircle(longOffset + cx, shortOffset, mRadius, mPaintFill);
    }

    @Override
    public void setViewPager(ViewPager view) {
        // Re-attaching the same pager returns early so the listener is not added twice. Otherwise
        // the listener is moved from the old pager to the new one.
        if (mViewPager == view) {
            return;
        }
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(this);
        }
        mViewPager = view;
        mViewPager.addOnPageChangeListener(this);
        invalidate();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        mViewPager.setCurrentItem(item);
        int count = getCount();
        // The pager receives the raw item, while the dot uses item modulo the real count. With 3
        // sliders, item 7 lights dot 1.
        mCurrentPage = count == 0 ? 0 : item % count;
        mSnapPage = mCurrentPage;
        invalidate();
    }

    @Override
    public void notifyDataSetChanged() {
        int count = getCount();
        if (mViewPager != null && count > 0) {
            // After the data changes, the dot is re-derived from the pager's current item, since
            // the count used for the modulo may have changed.
            mCurrentPage = mViewPager.getCurrentItem() % count;
            mSnapPage = mCurrentPage;
        }
        requestLayout();
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        mScrollState = state;
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        int count = getCount();
        // During a scroll, position is the page on the left of the motion. Its dot plus
        // mPageOffset gives the sliding position.
        mCurrentPage = count == 0 ? 0 : position % count;
        mPageOffset = positionOffset;
        invalidate();
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Outside snap mode, a selection made mid-scroll is ignored here, because onPageScrolled
        // is already moving the dot.
        if (mSnap || mScrollState == ViewPager.SCROLL_STATE_IDLE) {
            int count = getCount();
            mCurrentPage = count == 0 ? 0 : position % count;
            mSnapPage = mCurrentPage;
            invalidate();
        }
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        // The pager only knows this indicator as its listener, so a caller that needs page events
        // sets them here and gets them forwarded.
        mListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureLong(widthMeasureSpec), measureShort(heightMeasureSpec));
    }

    private int measureLong(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.EXACTLY) {
            return specSize;
        }
        final int count = getCount();
        // The width covers count diameters plus (count − 1) single-radius gaps plus 1 pixel. For 4
        // dots of radius 5 with no padding, that is 40 + 15 + 1 = 56. AT_MOST caps this value,
        // while EXACTLY uses the given size unchanged.
        int result = (int) (getPaddingLeft() + getPaddingRight() + (count * 2 * mRadius)
                + (Math.max(count - 1, 0)) * mRadius + 1);
        if (specMode == MeasureSpec.AT_MOST) {
            result = Math.min(result, specSize);
        }
        return result;
    }

    private int measureShort(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.EXACTLY) {
            return specSize;
        }
        // The height is one diameter plus vertical padding plus 1 pixel. For radius 5 with no
        // padding, that is 11.
        int result = (int) (2 * mRadius + getPaddingTop() + getPaddingBottom() + 1);
        if (specMode == MeasureSpec.AT_MOST) {
            result = Math.min(result, specSize);
        }
        return result;
    }
}
