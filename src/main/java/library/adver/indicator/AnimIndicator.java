/*
 * Keeps one small child view per real page and animates the one for the current page. setViewPager
 * registers this view as the pager's page-change listener and calls notifyDataSetChanged, which
 * rebuilds the children. onPageSelected then maps the pager position onto a child with a modulo
 * and calls select. Page events are also passed on unchanged to the listener set with
 * setOnPageChangeListener.
 */
package library.adver.indicator;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;

import library.adver.InfiniteIndicatorLayout;
import library.adver.R;

/**
 * A row of small drawables, one per page; the current page's one plays the ci_animator animation
 * (and plays it backwards when the page is left). Used by the anim_line and anim_circle types of
 * InfiniteIndicatorLayout.
 */
public class AnimIndicator extends LinearLayout implements PageIndicator {

    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    private int mIndicatorWidth;
    private int mIndicatorHeight;
    private int mIndicatorMargin;
    private int mAnimatorResId;
    private int mIndicatorDrawableResId;
    /**
     * Index of the child that last played the forward animation; -1 when none has.
     */
    private int mCurrentPosition = -1;

    public AnimIndicator(Context context) {
        this(context, null);
    }

    public AnimIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // 5dp fallback for width, height and side margin when those attributes are not set.
        int defaultSize = dip2px(5);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AnimIndicator);
        mIndicatorWidth = a.getDimensionPixelSize(R.styleable.AnimIndicator_ci_width, defaultSize);
        mIndicatorHeight = a.getDimensionPixelSize(R.styleable.AnimIndicator_ci_height, defaultSize);
        mIndicatorMargin = a.getDimensionPixelSize(R.styleable.AnimIndicator_ci_margin, defaultSize);
        mAnimatorResId = a.getResourceId(R.styleable.AnimIndicator_ci_animator, R.animator.scale_with_alpha);
        mIndicatorDrawableResId = a.getResourceId(R.styleable.AnimIndicator_ci_drawable, R.drawable.white_radius);
        a.recycle();
    }

    private int dip2px(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    private int getCount() {
        if (mViewPager == null || mViewPager.getAdapter() == null) {
            return 0;
        }
        PagerAdapter adapter = mViewPager.getAdapter();
        // For the endless adapter, the real slider count is used instead of its repeated page
        // count, so there is one child per slider.
        if (adapter instanceof InfiniteIndicatorLayout.SliderPagerAdapter) {
            return ((InfiniteIndicatorLayout.SliderPagerAdapter) adapter).getRealCount();
        }
        return adapter.getCount();
    }

    @Override
    public void setViewPager(ViewPager view) {
        // Detaches from the previous pager so this view does not follow two pagers.
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(this);
        }
        mViewPager = view;
        mViewPager.addOnPageChangeListener(this);
        notifyDataSetChanged();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        // Passed straight to the pager, so with the endless adapter this is a pager page, not a
        // child index; setViewPager must be called first.
        mViewPager.setCurrentItem(item);
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        removeAllViews();
        // Reset because the old children are gone; otherwise select would skip an unchanged index
        // and leave the new child unanimated.
        mCurrentPosition = -1;
        int count = getCount();
        for (int i = 0; i < count; i++) {
            View indicator = new View(getContext());
            indicator.setBackgroundResource(mIndicatorDrawableResId);
            LayoutParams lp = new LayoutParams(mIndicatorWidth, mIndicatorHeight);
            lp.leftMargin = mIndicatorMargin;
            lp.rightMargin = mIndicatorMargin;
            addView(indicator, lp);
        }
        if (count > 0) {
            // Example: with the pager at page 3000 and 3 sliders, child 0 is selected.
            select(mViewPager.getCurrentItem() % count);
        }
    }

    private void select(int position) {
        // Selecting the same child again does nothing, so its animation does not replay.
        if (position == mCurrentPosition) {
            return;
        }
        if (mCurrentPosition >= 0 && mCurrentPosition < getChildCount()) {
            // A fresh animator is loaded for each child, since one Animator has one target.
            Animator back = AnimatorInflater.loadAnimator(getContext(), mAnimatorResId);
            back.setInterpolator(new Interpolator() {
                @Override
                public float getInterpolation(float value) {
                    // Maps time 0..1 onto 1..0, so the same animator runs backwards and returns
                    // the old child to its starting state.
                    return Math.abs(1.0f - value);
                }
            });
            back.setTarget(getChildAt(mCurrentPosition));
            back.start();
        }
        // Positions without a child are skipped.
        if (position < getChildCount()) {
            Animator forward = AnimatorInflater.loadAnimator(getContext(), mAnimatorResId);
            forward.setTarget(getChildAt(position));
            forward.start();
        }
        mCurrentPosition = position;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        int count = getCount();
        if (count > 0) {
            // Example: page 3004 with 3 sliders is child 1 (3004 % 3); the forwarded listener
            // still receives the raw page.
            select(position % count);
        }
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }
}
