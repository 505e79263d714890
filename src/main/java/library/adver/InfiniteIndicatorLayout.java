/*
 * Wraps a ViewPager whose SliderPagerAdapter reports many more pages than there are sliders and
 * starts in the middle, so swiping seems endless in both directions. The constructor inflates a
 * layout for the chosen indicator type and connects that indicator to the pager. addSlider and
 * removeAllSlider change the adapter, reposition the pager and make the indicator rebuild.
 * Auto-scrolling is one Runnable on a main-thread Handler that reposts itself; starting, stopping,
 * touches and detaching only remove or post that Runnable.
 */
package library.adver;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import library.adver.indicator.PageIndicator;
import library.adver.slideview.BaseSliderView;

/**
 * An endless carousel of BaseSliderView pages with a page indicator over it. The indicator type
 * comes from the indicator_type attribute (default: dots). startAutoScroll() turns the pages
 * every few seconds; a finger on the carousel holds it.
 */
public class InfiniteIndicatorLayout extends RelativeLayout {

    private static final long DEFAULT_INTERVAL = 4000;
    /**
     * The pages repeat this many times to each side of the start.
     */
    private static final int REPEAT = 1000;

    private final ViewPager mViewPager;
    private final SliderPagerAdapter mPagerAdapter;
    private final PageIndicator.IndicatorType mIndicatorType;
    private PageIndicator mIndicator;
    /**
     * Uses the main looper, so the scroll task runs on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Whether a touch release should restart the task; stopAutoScroll clears it.
     */
    private boolean mAutoScroll;
    private long mInterval = DEFAULT_INTERVAL;

    private final Runnable mScrollTask = new Runnable() {
        @Override
        public void run() {
            if (mPagerAdapter.getRealCount() > 1) {
                mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1, true);
            }
            // Reposts even when there is nothing to scroll, so the loop keeps going until its
            // callbacks are removed.
            mHandler.postDelayed(this, mInterval);
        }
    };

    public InfiniteIndicatorLayout(Context context) {
        this(context, null);
    }

    public InfiniteIndicatorLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InfiniteIndicatorLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.InfiniteIndicatorLayout, defStyle, 0);
        int type = a.getInt(R.styleable.InfiniteIndicatorLayout_indicator_type, 0);
        a.recycle();
        // The attribute's int picks the enum constant by declaration order; 0 is the default.
        mIndicatorType = PageIndicator.IndicatorType.values()[type];
        int layout;
        switch (mIndicatorType) {
            case ANIM_LINE:
                layout = R.layout.layout_anim_line_indicator;
                break;
            case ANIM_CIRCLE:
                layout = R.layout.layout_anim_circle_indicator;
                break;
            default:
                layout = R.layout.layout_default_indicator;
                break;
        }
        // attachToRoot is true, so the inflated views become children of this layout and
        // findViewById below can reach them.
        LayoutInflater.from(context).inflate(layout, this, true);
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mPagerAdapter = new SliderPagerAdapter();
        mViewPager.setAdapter(mPagerAdapter);
        // Both branches leave mIndicator set, and addSlider and removeAllSlider use it without a
        // null check; the anim layouts hold their indicator under the centre-bottom id.
        if (mIndicatorType == PageIndicator.IndicatorType.DEFAULT) {
            setIndicatorPosition(IndicatorPosition.Center_Bottom);
        } else {
            mIndicator = (PageIndicator) findViewById(R.id.default_center_bottom_indicator);
            mIndicator.setViewPager(mViewPager);
        }
    }

    public void addSlider(BaseSliderView slider) {
        mPagerAdapter.addSlider(slider);
        // Jumps without animation to the middle start page, which shows slider 0; this is needed
        // because the page count changes with each slider.
        mViewPager.setCurrentItem(mPagerAdapter.getStartPosition(), false);
        mIndicator.notifyDataSetChanged();
    }

    public void removeAllSlider() {
        mPagerAdapter.removeAllSliders();
        // With zero sliders there are zero pages, so position 0 is the only choice.
        mViewPager.setCurrentItem(0, false);
        mIndicator.notifyDataSetChanged();
    }

    /**
     * Moves the dots (default indicator type only).
     */
    public void setIndicatorPosition(IndicatorPosition position) {
        if (mIndicatorType != PageIndicator.IndicatorType.DEFAULT) {
            return;
        }
        // The old indicator is hidden and unhooked from the pager only when it is a different
        // view, so choosing the current position again does not hide it.
        if (mIndicator != null && mIndicator != findViewById(position.getResourceId())) {
            mViewPager.removeOnPageChangeListener(mIndicator);
            ((View) mIndicator).setVisibility(View.GONE);
        }
        mIndicator = (PageIndicator) findViewById(position.getResourceId());
        ((View) mIndicator).setVisibility(View.VISIBLE);
        mIndicator.setViewPager(mViewPager);
        mIndicator.notifyDataSetChanged();
    }

    public PageIndicator getPagerIndicator() {
        return mIndicator;
    }

    public void startAutoScroll() {
        mAutoScroll = true;
        // Removing first stops repeated calls from queueing more than one task.
        mHandler.removeCallbacks(mScrollTask);
        mHandler.postDelayed(mScrollTask, mInterval);
    }

    public void stopAutoScroll() {
        mAutoScroll = false;
        mHandler.removeCallbacks(mScrollTask);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        // dispatchTouchEvent sees every event before the children do, so a drag that starts on a
        // slider page still pauses the timer.
        if (action == MotionEvent.ACTION_DOWN) {
            mHandler.removeCallbacks(mScrollTask);
        } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && mAutoScroll) {
            mHandler.removeCallbacks(mScrollTask);
            mHandler.postDelayed(mScrollTask, mInterval);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        // The pending task is dropped so it stops firing once the view has left the window;
        // mAutoScroll keeps its value.
        mHandler.removeCallbacks(mScrollTask);
        super.onDetachedFromWindow();
    }

    public enum IndicatorPosition {
        Center("Center", R.id.default_center_indicator),
        Center_Bottom("Center_Bottom", R.id.default_center_bottom_indicator),
        Right_Bottom("Right_Bottom", R.id.default_bottom_right_indicator),
        Left_Bottom("Left_Bottom", R.id.default_bottom_left_indicator),
        Center_Top("Center_Top", R.id.default_center_top_indicator),
        Right_Top("Right_Top", R.id.default_center_top_right_indicator),
        Left_Top("Left_Top", R.id.default_center_top_left_indicator);

        private final String name;
        private final int id;

        IndicatorPosition(String name, int id) {
            this.name = name;
            this.id = id;
        }

        @Override
        public String toString() {
            return name;
        }

        /**
         * Id of this position's indicator view in the default indicator layout.
         */
        public int getResourceId() {
            return id;
        }
    }

    /**
     * Shows the sliders over and over: with more than one, the pager has REPEAT rounds to each
     * side, page p showing slider p % getRealCount().
     */
    public static class SliderPagerAdapter extends PagerAdapter {

        private final List<BaseSliderView> mSliders = new ArrayList<BaseSliderView>();

        void addSlider(BaseSliderView slider) {
            mSliders.add(slider);
            notifyDataSetChanged();
        }

        void removeAllSliders() {
            mSliders.clear();
            notifyDataSetChanged();
        }

        public int getRealCount() {
            return mSliders.size();
        }

        int getStartPosition() {
            // Example: 3 sliders give 6000 pages and a start at 3000, which is 3000 % 3 = slider
            // 0, with 3000 pages to swipe in either direction. One slider gives a single page and
            // no repetition.
            return getRealCount() > 1 ? getRealCount() * REPEAT : 0;
        }

        @Override
        public int getCount() {
            int real = getRealCount();
            return real > 1 ? real * REPEAT * 2 : real;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // Makes the pager drop and re-create every page on notifyDataSetChanged, so pages show
            // the right slider after the count changes.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The pager asks only for positions below getCount, which is 0 when there are no
            // sliders, so the modulo never divides by zero.
            View view = mSliders.get(position % getRealCount()).getView();
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
