/*
 * Builds the picker dialog in code and keeps the chosen moment in one Calendar. The date picker
 * writes year, month and day into it, and the time picker writes hour and minute. Both pickers
 * refresh the tab captions through updateTabs. The tabs switch which picker is visible through
 * showPage. OK zeroes seconds and milliseconds and passes the Calendar's moment to the listener.
 * Every setting arrives through newInstance as a plain field, not as fragment arguments, so
 * onCreate must run on an instance made by newInstance.
 */
package library.datepicker;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * The dialog of SlideDateTimePicker: a date tab and a time tab over the two pickers, with
 * cancel and OK buttons. OK reports the picked date and time to the listener.
 */
public class SlideDateTimeDialogFragment extends DialogFragment {

    /**
     * Holds the instance made by newInstance; a fragment rebuilt by the system has none.
     */
    private SlideDateTimeListener mListener;
    private Date mInitialDate;
    private Date mMinDate;
    private boolean mIs24HourTime;
    private boolean mShowTime;
    private int mTheme;

    /**
     * The single source of the result. Both picker callbacks and the OK button read and write it.
     */
    private Calendar mCalendar;
    private DatePicker mDatePicker;
    private TimePicker mTimePicker;
    private TextView mDateTab;
    private TextView mTimeTab;

    public SlideDateTimeDialogFragment() {
    }

    public static SlideDateTimeDialogFragment newInstance(SlideDateTimeListener listener, Date initialDate,
                                                          Date minDate, boolean is24HourTime, boolean showTime,
                                                          int theme) {
        SlideDateTimeDialogFragment fragment = new SlideDateTimeDialogFragment();
        fragment.mListener = listener;
        fragment.mInitialDate = initialDate;
        fragment.mMinDate = minDate;
        fragment.mIs24HourTime = is24HourTime;
        fragment.mShowTime = showTime;
        fragment.mTheme = theme;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener cannot be kept across a re-creation, so the dialog is not kept either.
        if (mListener == null) {
            dismissAllowingStateLoss();
        }
        // Only HOLO_DARK selects the dark dialog theme. HOLO_LIGHT, and an unset theme of 0, both
        // give the light theme.
        setStyle(STYLE_NO_TITLE, mTheme == SlideDateTimePicker.HOLO_DARK
                ? android.R.style.Theme_Holo_Dialog_NoActionBar
                : android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        mCalendar = Calendar.getInstance();
        // Without an initial date, the dialog starts at the current moment.
        mCalendar.setTime(mInitialDate == null ? new Date() : mInitialDate);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        float density = context.getResources().getDisplayMetrics().density;
        // The padding is 10 dp converted to pixels. At density 2.0 that gives 20 px.
        int pad = (int) (10 * density);
        int accent = Color.parseColor("#2196F3");

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);

        LinearLayout tabs = new LinearLayout(context);
        tabs.setOrientation(LinearLayout.HORIZONTAL);
        mDateTab = newTab(context, pad);
        mTimeTab = newTab(context, pad);
        tabs.addView(mDateTab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        // When time is hidden, the time tab is never added to the row, so it cannot be tapped. The
        // time picker is still built, and the calendar's hour and minute still pass through to the
        // result.
        if (mShowTime) {
            tabs.addView(mTimeTab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        root.addView(tabs);

        FrameLayout pickers = new FrameLayout(context);
        mDatePicker = new DatePicker(context);
        mDatePicker.setCalendarViewShown(false);
        if (mMinDate != null) {
            mDatePicker.setMinDate(mMinDate.getTime());
            // An initial date earlier than the minimum is moved up to the minimum, so the picker
            // opens on a date it accepts.
            if (mCalendar.getTimeInMillis() < mMinDate.getTime()) {
                mCalendar.setTime(mMinDate);
            }
        }
        mDatePicker.init(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH),
                mCalendar.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // Only year, month and day change here. The hour and minute already in the
                        // calendar are kept.
                        mCalendar.set(year, monthOfYear, dayOfMonth);
                        updateTabs();
                    }
                });
        pickers.addView(mDatePicker, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL));

        mTimePicker = new TimePicker(context);
        mTimePicker.setIs24HourView(mIs24HourTime);
        mTimePicker.setCurrentHour(mCalendar.get(Calendar.HOUR_OF_DAY));
        mTimePicker.setCurrentMinute(mCalendar.get(Calendar.MINUTE));
        mTimePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                mCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                mCalendar.set(Calendar.MINUTE, minute);
                updateTabs();
            }
        });
        // The dialog opens on the date page; the time picker stays hidden until the time tab is
        // tapped.
        mTimePicker.setVisibility(View.GONE);
        pickers.addView(mTimePicker, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL));
        root.addView(pickers);

        mDateTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPage(false);
            }
        });
        mTimeTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPage(true);
            }
        });

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        Button cancel = new Button(context);
        cancel.setText("取消");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cancel button reports to the listener itself. Dismissing the dialog does not
                // reach onCancel, so the listener hears about the cancel only once.
                mListener.onDateTimeCancel();
                dismiss();
            }
        });
        Button ok = new Button(context);
        ok.setText("确定");
        ok.setTextColor(accent);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Focus is cleared from both pickers before the calendar is read, so a value still
                // being typed into a picker field is applied first.
                mDatePicker.clearFocus();
                mTimePicker.clearFocus();
                // The result is cut to whole minutes. For example, 14:30:45.123 becomes
                // 14:30:00.000.
                mCalendar.set(Calendar.SECOND, 0);
                mCalendar.set(Calendar.MILLISECOND, 0);
                mListener.onDateTimeSet(new Date(mCalendar.getTimeInMillis()));
                dismiss();
            }
        });
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(ok, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons);

        updateTabs();
        showPage(false);
        return root;
    }

    private TextView newTab(Context context, int pad) {
        TextView tab = new TextView(context);
        tab.setGravity(Gravity.CENTER);
        tab.setPadding(pad, pad, pad, pad);
        tab.setTextSize(16);
        return tab;
    }

    /**
     * Pass true to show the time page, false for the date page. The visible page's tab gets the
     * accent colour and the other tab is grey.
     */
    private void showPage(boolean time) {
        mDatePicker.setVisibility(time ? View.GONE : View.VISIBLE);
        mTimePicker.setVisibility(time ? View.VISIBLE : View.GONE);
        int selected = Color.parseColor("#2196F3");
        int normal = Color.GRAY;
        mDateTab.setTextColor(time ? normal : selected);
        mTimeTab.setTextColor(time ? selected : normal);
    }

    private void updateTabs() {
        // Captions use the device locale. The date shows as year-month-day plus the weekday, and
        // the time follows the 12- or 24-hour setting.
        mDateTab.setText(new SimpleDateFormat("yyyy-MM-dd EEE", Locale.getDefault()).format(mCalendar.getTime()));
        mTimeTab.setText(new SimpleDateFormat(mIs24HourTime ? "HH:mm" : "hh:mm a", Locale.getDefault())
                .format(mCalendar.getTime()));
    }

    @Override
    public void onCancel(android.content.DialogInterface dialog) {
        super.onCancel(dialog);
        if (mListener != null) {
            mListener.onDateTimeCancel();
        }
    }
}
