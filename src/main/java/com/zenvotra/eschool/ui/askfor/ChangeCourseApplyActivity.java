/*
 * Form for a course-change request: the user's own course (date, section, subject) and, unless the
 * leave type is OFFICIAL_BUSINESS, the other teacher's course to swap with. In edit mode 2, only
 * the other teacher's side can be edited. initParams reads the title, edit mode, leave type and
 * CourseInfo from the intent and hides panels. setData fills the fields from that CourseInfo, and
 * setListener makes fields clickable according to the mode; both read mEditMode and mLeaveType, so
 * they depend on initParams having set them. The date picker, section popups and person selector
 * write into the m* fields. The confirm button validates those fields, copies them into
 * CourseInfo, finishes and posts them back over EventBus.
 */
package com.zenvotra.eschool.ui.askfor;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenvotra.common.base.BaseTitleActivity;
import com.zenvotra.common.bean.DataChanged;
import com.zenvotra.common.ease.db.LinkManData;
import com.zenvotra.common.enums.CourseSectionType;
import com.zenvotra.common.enums.TeacherLeaveType;
import com.zenvotra.common.http.askfor.CourseInfo;
import com.zenvotra.common.util.BtnClickUtils;
import com.zenvotra.common.util.TimeParser;
import com.zenvotra.common.util.ToastManager;
import com.zenvotra.eschool.R;
import com.zenvotra.eschool.ui.dialog.ListViewDialog;

import java.util.Arrays;
import java.util.Date;

import library.datepicker.SlideDateTimeListener;
import library.datepicker.SlideDateTimePicker;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ChangeCourseApplyActivity extends BaseTitleActivity {

    private TextView mSelfNameTxt;
    private TextView mSlefCourseSectionTxt;
    private EditText mSlefCourseNameEdit;
    private TextView mSelfCourseDateTxt;

    private View mOtherParent;
    private TextView mOtherNameTxt;
    private TextView mOtherCourseDateTxt;
    private TextView mOtherCourseSectionTxt;
    private EditText mOtherCourseNameEdit;

    private SlideDateTimePicker mSlideDateTimePicker;

    /**
     * ZERO means no section chosen yet; rightClick rejects ZERO with a toast.
     */
    private CourseSectionType mSelfCourseSection = CourseSectionType.ZERO;
    private CourseSectionType mOtherCourseSection = CourseSectionType.ZERO;
    /**
     * -1 until a section is picked; passed to the list dialog as the previously selected index
     * when the popup reopens.
     */
    private int mSelfSectionIndex = -1;
    private int mOtherSectionIndex = -1;

    /**
     * Stays UNKNOW if no bundle is supplied; OFFICIAL_BUSINESS removes the other teacher's part
     * outside mode 2.
     */
    private TeacherLeaveType mLeaveType = TeacherLeaveType.UNKNOW;
    /**
     * The other teacher, taken from CourseInfo in setData or from a DataChanged event; its account
     * id becomes the substitute teacher id on confirm.
     */
    private LinkManData mLinkManData;

    /**
     * Null when the intent carries no KEY_COURSE_INFO; rightClick creates one outside mode 2, but
     * mode 2 writes into it directly, so that mode expects it supplied.
     */
    private CourseInfo mCourseInfo;

    private String mSelfName;
    private String mSelfCourseName;
    /**
     * Raw date strings kept separately from the displayed text: setData copies the CourseInfo
     * value and the picker sets yyyy-MM-dd; rightClick checks and stores these, not the TextViews.
     */
    private String mSelfCourseDate;

    private String mOtherName;
    private String mOtherCourseName;
    private String mOtherCourseDate;
    /**
     * Defaults to 0 when the extra is missing; modes 0 and 1 share the same layout, and mode 2
     * switches editing to the other side.
     */
    private int mEditMode;
    /**
     * Only the most recently opened section popup is tracked, so onDestroy can dismiss it.
     */
    private PopupWindow mSectionPopupWindow;

    @Override
    public int centerLayoutId() {
        return R.layout.activity_change_course_apply;
    }

    @Override
    public void onCenterViewCreated(View rootView) {
        showRightBtn();
        setRightBtnTxt("确定");
        mSelfNameTxt = (TextView) findViewById(R.id.self_name);
        mSelfCourseDateTxt = (TextView) findViewById(R.id.self_course_date);
        mSlefCourseSectionTxt = (TextView) findViewById(R.id.self_course_section);
        mSlefCourseNameEdit = (EditText) findViewById(R.id.self_course_name);
        mOtherParent = findViewById(R.id.other_parent);
        mOtherNameTxt = (TextView) findViewById(R.id.other_name);
        mOtherCourseDateTxt = (TextView) findViewById(R.id.other_course_date);
        mOtherCourseSectionTxt = (TextView) findViewById(R.id.other_course_section);
        mOtherCourseNameEdit = (EditText) findViewById(R.id.other_course_name);
    }

    @Override
    public void initParams() {
        Intent mIntent = getIntent();
        if (mIntent != null) {
            Bundle mBundle = mIntent.getExtras();
            if (mBundle != null) {
                String title = mBundle.getString("KEY_TITLE");
                if (!TextUtils.isEmpty(title)) {
                    setMiddleTxt(title);
                }
                mEditMode = mBundle.getInt("KEY_EDIT_MODE", 0);
                // The row holding the user's own name is hidden in modes 0 and 1, so it shows only
                // in mode 2, where setData fills it with getTeacherLeaveName.
                ViewGroup mViewGroupParent = (ViewGroup) mSelfNameTxt.getParent();
                if (mEditMode == 0 || 1 == mEditMode) {
                    mViewGroupParent.setVisibility(View.GONE);
                }
                // A missing extra reads as 0 before conversion to the enum.
                mLeaveType = TeacherLeaveType.valueOf(mBundle.getInt("KEY_LEAVE_TYPE", 0));
                // Mode 2 keeps the other panel visible even for official business, because that
                // panel is what mode 2 edits.
                if (mLeaveType == TeacherLeaveType.OFFICIAL_BUSINESS && 2 != mEditMode) {
                    mOtherParent.setVisibility(View.GONE);
                }

                // 数据
                mCourseInfo = (CourseInfo) mBundle.getSerializable("KEY_COURSE_INFO");
            }
        }
        // One date-only picker shared by both date fields; the minimum date is now, so past days
        // can't be picked, and onOtherClick swaps the listener per field.
        mSlideDateTimePicker = new SlideDateTimePicker.Builder(getSupportFragmentManager())
                .setInitialDate(new Date())
                .setIs24HourTime(true)
                .setTheme(SlideDateTimePicker.HOLO_LIGHT)
                .setShowTime(false)
                .setMinDate(new Date(System.currentTimeMillis()))
                .build();

        // Needed to receive the person chosen in SelectChangeCoursePersonActivity; onDestroy
        // unregisters.
        EventBus.getDefault().register(this);
    }

    @Override
    public void setData() {
        // With no CourseInfo, all fields stay empty, as for a new request.
        if (mCourseInfo != null) {
            String _date = mCourseInfo.getCoursesDate();
            mSelfCourseDate = _date;
            mSelfCourseDateTxt.setText(TimeParser.parseDateOnly(_date));

            mSelfCourseSection = mCourseInfo.getCoursesSection();
            mSlefCourseSectionTxt.setText(mSelfCourseSection.parse());

            mSelfCourseName = mCourseInfo.getCoursesName();
            mSlefCourseNameEdit.setText(mSelfCourseName);
            // In mode 2, the other side is not filled from CourseInfo, so mLinkManData stays null
            // until a person is picked.
            if (2 == mEditMode) {//其他老师对本申请处理
                mSelfNameTxt.setText(mCourseInfo.getTeacherLeaveName());
                mSlefCourseNameEdit.setEnabled(false);
            } else {
                if (mLeaveType != TeacherLeaveType.OFFICIAL_BUSINESS) {
                    // getName is called right away, so a CourseInfo used outside mode 2 for a
                    // non-official leave must carry link-man data.
                    mLinkManData = mCourseInfo.getLinkManData();

                    mOtherName = mLinkManData.getName();
                    mOtherNameTxt.setText(mOtherName);

                    mOtherCourseDate = mCourseInfo.getSubstituteCoursesDate();
                    mOtherCourseDateTxt.setText(TimeParser.parseDateOnly(mOtherCourseDate));

                    mOtherCourseSection = mCourseInfo.getSubstituteCoursesSection();
                    mOtherCourseSectionTxt.setText(mOtherCourseSection.parse());

                    mOtherCourseName = mCourseInfo.getSubstituteCoursesName();
                    mOtherCourseNameEdit.setText(mOtherCourseName);
                }
            }
        }
    }

    @Override
    public void setListener() {
        // The click targets mirror the editable side: only the other teacher's fields in mode 2;
        // otherwise the user's own date and section, plus the other side unless the leave is
        // OFFICIAL_BUSINESS.
        if (2 == mEditMode) {
            mOtherNameTxt.setOnClickListener(this);
            mOtherCourseDateTxt.setOnClickListener(this);
            mOtherCourseSectionTxt.setOnClickListener(this);
        } else {
            mSelfCourseDateTxt.setOnClickListener(this);
            mSlefCourseSectionTxt.setOnClickListener(this);
            if (mLeaveType != TeacherLeaveType.OFFICIAL_BUSINESS) {
                mOtherNameTxt.setOnClickListener(this);
                mOtherCourseDateTxt.setOnClickListener(this);
                mOtherCourseSectionTxt.setOnClickListener(this);
            }
        }
    }

    @Override
    public void leftClick(View v) {
        finish();
    }

    @Override
    public void rightClick(View v) {
        // Ignores rapid repeat taps, so one request isn't submitted twice.
        if (!BtnClickUtils.isFastDoubleClick()) {
            // Checks run in a fixed order and stop at the first failure with a toast; nothing is
            // written to CourseInfo until every check passes.
            if (2 == mEditMode) {
                // Text alone is not enough: the name only counts once mLinkManData is set, since
                // its account id is needed below.
                if (TextUtils.isEmpty(mOtherNameTxt.getText()) || mLinkManData == null) {
                    ToastManager.getInstance(getContext()).show("选择对方姓名");
                    return;
                }
                if (TextUtils.isEmpty(mOtherCourseDate)) {
                    ToastManager.getInstance(getContext()).show("选择对方日期");
                    return;
                }
                if (mOtherCourseSection == CourseSectionType.ZERO) {
                    ToastManager.getInstance(getContext()).show("选择对方节次");
                    return;
                }
                if (TextUtils.isEmpty(mOtherCourseNameEdit.getText())) {
                    ToastManager.getInstance(getContext()).show("输入对方科目");
                    return;
                }

                mOtherName = mOtherNameTxt.getText().toString();
                mOtherCourseName = mOtherCourseNameEdit.getText().toString();
            } else {
                // Outside mode 2, the user's own side is checked first, then the other side unless
                // the leave is OFFICIAL_BUSINESS.
                if (TextUtils.isEmpty(mSelfCourseDate)) {
                    ToastManager.getInstance(getContext()).show("输入调课日期");
                    return;
                }
                if (mSelfCourseSection == CourseSectionType.ZERO) {
                    ToastManager.getInstance(getContext()).show("选择节次");
                    return;
                }
                if (TextUtils.isEmpty(mSlefCourseNameEdit.getText())) {
                    ToastManager.getInstance(getContext()).show("输入科目");
                    return;
                }
                mSelfCourseName = mSlefCourseNameEdit.getText().toString();

                if (mLeaveType != TeacherLeaveType.OFFICIAL_BUSINESS) {
                    if (TextUtils.isEmpty(mOtherNameTxt.getText()) || mLinkManData == null) {
                        ToastManager.getInstance(getContext()).show("选择对方姓名");
                        return;
                    }
                    if (TextUtils.isEmpty(mOtherCourseDate)) {
                        ToastManager.getInstance(getContext()).show("选择对方日期");
                        return;
                    }
                    if (mOtherCourseSection == CourseSectionType.ZERO) {
                        ToastManager.getInstance(getContext()).show("选择对方节次");
                        return;
                    }
                    if (TextUtils.isEmpty(mOtherCourseNameEdit.getText())) {
                        ToastManager.getInstance(getContext()).show("输入对方科目");
                        return;
                    }

                    mOtherName = mOtherNameTxt.getText().toString();
                    mOtherCourseName = mOtherCourseNameEdit.getText().toString();
                }
            }
            // Mode 2 writes only the substitute fields and leaves the user's own course data as it
            // came in.
            if (2 == mEditMode) {
                mCourseInfo.setSubstituteTeacherId(String.valueOf(mLinkManData.getAccountId()));
                mCourseInfo.setSubstituteCoursesDate(mOtherCourseDate);
                // Sections are stored through the enum's value(), not its display text.
                mCourseInfo.setSubstituteCoursesSection(mOtherCourseSection.value());
                mCourseInfo.setSubstituteCoursesName(mOtherCourseName);
                mCourseInfo.setLinkManData(mLinkManData);
            } else {// 设置数据
                // A new request with no incoming CourseInfo gets a fresh one here.
                if (mCourseInfo == null) {
                    mCourseInfo = new CourseInfo();
                }
                mCourseInfo.setCoursesDate(mSelfCourseDate);
                mCourseInfo.setCoursesSection(mSelfCourseSection.value());
                mCourseInfo.setCoursesName(mSelfCourseName);
                if (mLeaveType != TeacherLeaveType.OFFICIAL_BUSINESS) {
                    mCourseInfo.setSubstituteTeacherId(String.valueOf(mLinkManData.getAccountId()));
                    mCourseInfo.setSubstituteCoursesDate(mOtherCourseDate);
                    mCourseInfo.setSubstituteCoursesSection(mOtherCourseSection.value());
                    mCourseInfo.setSubstituteCoursesName(mOtherCourseName);
                    mCourseInfo.setLinkManData(mLinkManData);
                }
            }

            // 返回数据
            finish();

            // finish() only schedules closing, so the post still runs; subscribers get the bundle
            // built by initEventData.
            EventBus.getDefault().post(initEventData());
        }
    }

    @Override
    public void onOtherClick(View v) {
        // Dispatches by view id; only views registered in setListener reach here.
        int id = v.getId();
        if (id == mSelfCourseDateTxt.getId()) {
            // The listener is rebound on each open so the picked date lands in the field that was
            // tapped, and the picker restarts at today.
            mSlideDateTimePicker.setListener(new DateTimePickerListener(mSelfCourseDateTxt));
            mSlideDateTimePicker.setInitialDate(new Date());
            mSlideDateTimePicker.show();
        } else if (id == mSlefCourseSectionTxt.getId()) {
            showSelfCourseSectionDialog();
        } else if (id == mOtherNameTxt.getId()) {
            // The picked person comes back through onEventMainThread, not an activity result.
            skipToActivity(SelectChangeCoursePersonActivity.class);
        } else if (id == mOtherCourseDateTxt.getId()) {
            mSlideDateTimePicker.setListener(new DateTimePickerListener(mOtherCourseDateTxt));
            mSlideDateTimePicker.setInitialDate(new Date());
            mSlideDateTimePicker.show();
        } else if (id == mOtherCourseSectionTxt.getId()) {
            showOtherCourseSectionDialog();
        }
    }

    /**
     * Formats the picked date as yyyy-MM-dd, shows it in the bound TextView, and stores it in
     * whichever date field that view is.
     */
    private class DateTimePickerListener extends SlideDateTimeListener {

        private TextView mTextView;

        private DateTimePickerListener(TextView mTextView) {
            this.mTextView = mTextView;
        }

        @Override
        public void onDateTimeSet(Date date) {
            String _date = TimeParser.convertDate(date.getTime(), "yyyy-MM-dd");
            mTextView.setText(_date);

            // Matching by view id routes the value; any other TextView only gets the text.
            int id = mTextView.getId();
            if (id == mSelfCourseDateTxt.getId()) {
                mSelfCourseDate = _date;
            } else if (id == mOtherCourseDateTxt.getId()) {
                mOtherCourseDate = _date;
            }
        }

        @Override
        public void onDateTimeCancel() {
        }
    }

    /**
     * Shows the section list for the user's own course as a centred popup. The list comes from
     * R.array.askfor_course_section, with the last pick preselected. A pick stores the index,
     * label and enum, then closes the popup. The popup is not focusable and ignores outside
     * touches, so in this code it closes only on a pick or in onDestroy.
     */
    private void showSelfCourseSectionDialog() {
        final PopupWindow popupWindow = new PopupWindow();
        ListViewDialog<String> mListViewDialog = new ListViewDialog<String>(getContext()) {

            @Override
            public void onItemClicked(String data, int mSlectedIndex) {
                mSelfSectionIndex = mSlectedIndex;
                mSlefCourseSectionTxt.setText(data);
                // The enum is resolved from the label text, so the array's labels must be ones
                // strValueOf recognises, or the section stays unusable.
                mSelfCourseSection = CourseSectionType.strValueOf(data);
                popupWindow.dismiss();
            }

            @Override
            public String getAdapterItemlabel(String item) {
                return item;
            }
        };
        mListViewDialog.setAdapterData(Arrays.asList(getResources().getStringArray(R.array.askfor_course_section)), mSelfSectionIndex);
        popupWindow.setContentView(mListViewDialog);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(false);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(false);
        popupWindow.showAtLocation(this.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        mSectionPopupWindow = popupWindow;
    }

    /**
     * Same popup as showSelfCourseSectionDialog, but it writes the other teacher's index, text and
     * section.
     */
    private void showOtherCourseSectionDialog() {
        final PopupWindow popupWindow = new PopupWindow();
        ListViewDialog<String> mListViewDialog = new ListViewDialog<String>(getContext()) {

            @Override
            public void onItemClicked(String data, int mSlectedIndex) {
                mOtherSectionIndex = mSlectedIndex;
                mOtherCourseSectionTxt.setText(data);
                mOtherCourseSection = CourseSectionType.strValueOf(data);
                popupWindow.dismiss();
            }

            @Override
            public String getAdapterItemlabel(String item) {
                return item;
            }
        };
        mListViewDialog.setAdapterData(Arrays.asList(getResources().getStringArray(R.array.askfor_course_section)), mOtherSectionIndex);
        popupWindow.setContentView(mListViewDialog);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(false);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(false);
        popupWindow.showAtLocation(this.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        mSectionPopupWindow = popupWindow;
    }

    /**
     * The bundle returns the edited CourseInfo and the mode, so the receiver can tell which side
     * changed.
     */
    private DataChanged<Bundle> initEventData() {
        Bundle mBudle = new Bundle();
        mBudle.putSerializable("KEY_COURSE_INFO", mCourseInfo);
        mBudle.putInt("KEY_EDIT_MODE", mEditMode);
        return new DataChanged<>(mBudle);
    }

    @Subscribe
    public void onEventMainThread(DataChanged<Bundle> event) {
        // Any DataChanged<Bundle> event overwrites mLinkManData; a bundle without KEY_LINK_MAN
        // sets it to null and leaves the name text unchanged.
        mLinkManData = (LinkManData) event.getMsg().getSerializable("KEY_LINK_MAN");
        if (mLinkManData != null) {
            mOtherNameTxt.setText(mLinkManData.getName());
        }
    }

    @Override
    protected void onDestroy() {
        // A popup still showing would otherwise stay attached to the closing activity's window.
        if (mSectionPopupWindow != null && mSectionPopupWindow.isShowing()) {
            mSectionPopupWindow.dismiss();
        }
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
