/*
 * Collects the picker settings and opens a new SlideDateTimeDialogFragment under a fixed tag on
 * each show(). Builder copies its values into a picker, but it has no listener setting.
 * setListener must therefore be called before show(), or the dialog dismisses itself as soon as it
 * is created.
 */
package library.datepicker;

import android.support.v4.app.FragmentManager;

import java.util.Date;

/**
 * A dialog to pick a date and (unless setShowTime(false)) a time of day. Build it once with
 * Builder, then set the listener and initial date and show() it for each use; the picked moment
 * goes to SlideDateTimeListener.onDateTimeSet.
 */
public class SlideDateTimePicker {

    /**
     * Theme constants for setTheme. Any value other than HOLO_DARK results in the light dialog.
     */
    public static final int HOLO_DARK = 1;
    public static final int HOLO_LIGHT = 2;

    private static final String TAG = "tagSlideDateTimeDialogFragment";

    private FragmentManager mFragmentManager;
    private SlideDateTimeListener mListener;
    private Date mInitialDate;
    private Date mMinDate;
    private boolean mIs24HourTime;
    /**
     * Time is shown unless turned off.
     */
    private boolean mShowTime = true;
    private int mTheme;

    public SlideDateTimePicker(FragmentManager fm) {
        mFragmentManager = fm;
    }

    public void setListener(SlideDateTimeListener listener) {
        mListener = listener;
    }

    public void setInitialDate(Date initialDate) {
        mInitialDate = initialDate;
    }

    public void setMinDate(Date minDate) {
        mMinDate = minDate;
    }

    public void setIs24HourTime(boolean is24HourTime) {
        mIs24HourTime = is24HourTime;
    }

    public void setShowTime(boolean showTime) {
        mShowTime = showTime;
    }

    /**
     * HOLO_DARK or HOLO_LIGHT.
     */
    public void setTheme(int theme) {
        mTheme = theme;
    }

    public void show() {
        // With no initial date, the moment of the first show() is stored. Later show() calls on
        // the same picker reuse that moment rather than the current time.
        if (mInitialDate == null) {
            setInitialDate(new Date());
        }
        SlideDateTimeDialogFragment dialogFragment = SlideDateTimeDialogFragment.newInstance(mListener,
                mInitialDate, mMinDate, mIs24HourTime, mShowTime, mTheme);
        dialogFragment.show(mFragmentManager, TAG);
    }

    public static class Builder {
        private FragmentManager fm;
        private Date initialDate;
        private Date minDate;
        private boolean is24HourTime;
        /**
         * Defaults to true, like the picker itself, so build() keeps the time page unless it is
         * turned off.
         */
        private boolean showTime = true;
        private int theme;

        public Builder(FragmentManager fm) {
            this.fm = fm;
        }

        public Builder setInitialDate(Date initialDate) {
            this.initialDate = initialDate;
            return this;
        }

        public Builder setMinDate(Date minDate) {
            this.minDate = minDate;
            return this;
        }

        public Builder setIs24HourTime(boolean is24HourTime) {
            this.is24HourTime = is24HourTime;
            return this;
        }

        public Builder setShowTime(boolean showTime) {
            this.showTime = showTime;
            return this;
        }

        public Builder setTheme(int theme) {
            this.theme = theme;
            return this;
        }

        /**
         * Every setting except the listener is copied into the new picker.
         */
        public SlideDateTimePicker build() {
            SlideDateTimePicker picker = new SlideDateTimePicker(fm);
            picker.setInitialDate(initialDate);
            picker.setMinDate(minDate);
            picker.setIs24HourTime(is24HourTime);
            picker.setShowTime(showTime);
            picker.setTheme(theme);
            return picker;
        }
    }
}
