/*
 * A teacher fills in a leave request on this screen. They pick a leave type from a popup list,
 * pick start and end times with one shared date-time picker, and type a reason. They can also
 * attach course-change entries, which are edited in ChangeCourseApplyActivity and come back as
 * DataChanged<Bundle> events. TimeWatcher recomputes mDuration whenever either time text changes.
 * Submitting checks type, duration and reason, copies the field values, and runs reqAskForApply
 * through the REST executor. State shared across these paths: mLeaveType, mCourseInfoList and the
 * edit index. EventBus registration in initParams is paired with unregistration in onDestroy.
 */
package com.zenvotra.eschool.ui.askfor;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvotra.common.base.BaseTitleActivity;
import com.zenvotra.common.bean.DataChanged;
import com.zenvotra.common.enums.QueryType;
import com.zenvotra.common.enums.TeacherLeaveType;
import com.zenvotra.common.enums.UMengDataDistribution;
import com.zenvotra.common.http.RESTUtil;
import com.zenvotra.common.http.api.RESTService;
import com.zenvotra.common.http.askfor.CourseInfo;
import com.zenvotra.common.http.askfor.TeacherLeaveApplyReq;
import com.zenvotra.common.http.model.IdResp;
import com.zenvotra.common.http.model.LoginResp;
import com.zenvotra.common.util.AppUtil;
import com.zenvotra.common.util.BtnClickUtils;
import com.zenvotra.common.util.ErrorParseHelper;
import com.zenvotra.common.util.EventUtil;
import com.zenvotra.common.util.SkipActivity;
import com.zenvotra.common.util.TimeParser;
import com.zenvotra.common.util.ToastManager;
import com.zenvotra.eschool.R;
import com.zenvotra.eschool.ui.dialog.ListViewDialog;
import com.zenvotra.eschool.ui.view.ChangeCourseInfoView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import library.datepicker.SlideDateTimeListener;
import library.datepicker.SlideDateTimePicker;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit.Call;
import retrofit.Response;
import retrofit.Retrofit;

public class AskForApplyActivity extends BaseTitleActivity {

  private TextView mApplyType;
  private TextView mApplyStart;
  private TextView mApplyEnd;
  private ImageView mChangeCourse;
  private LinearLayout mChangeCourseParent;
  private EditText mApplyReason;
  private RelativeLayout mImgLayout;
  /**
   * Index of the chosen leave type in the option array, -1 until a choice is made; it is handed
   * back to the dialog so the previous choice shows as selected.
   */
  private int mApplyTypeIndex = -1;

  /**
   * Set only by TimeWatcher from the two time texts; while it is null or empty, rightClick refuses
   * to submit.
   */
  private String mDuration;
  /**
   * These three values are snapshots taken in rightClick just before the request is queued, so
   * reqAskForApply reads them instead of the views.
   */
  private String mStartTime;
  private String mEndTime;
  private String mAskForReason;

  /**
   * Stays UNKNOW until a type is picked; that state blocks both submitting and opening a course
   * change.
   */
  private TeacherLeaveType mLeaveType = TeacherLeaveType.UNKNOW;
  //老师编辑时记住上次LeaveType当本次改变它时将清空没有提交的CourseInfo
  private TeacherLeaveType mLastLeaveType = TeacherLeaveType.UNKNOW;

  /**
   * Built once in initParams and reused for both time fields; a new listener is set before each
   * show so the result lands in the tapped field.
   */
  private SlideDateTimePicker mSlideDateTimePicker;

  /**
   * Sent as the request's course info; entries are added by events and cleared together with the
   * course views when the leave type changes.
   */
  private List<CourseInfo> mCourseInfoList = new ArrayList<>();

  /**
   * Defaults to 0 and is set only when an entry's edit button is clicked.
   */
  private int mEditChangeCourseIndex;
  private CourseInfo mEditCourseInfo;

  @Override public int centerLayoutId() {
    return R.layout.activity_ask_for_apply;
  }

  @Override public void onCenterViewCreated(View rootView) {
    showRightBtn();
    setRightBtnTxt("提交");
    mApplyType = (TextView) findViewById(R.id.askfor_apply_type);
    mApplyStart = (TextView) findViewById(R.id.askfor_apply_start);
    mApplyEnd = (TextView) findViewById(R.id.askfor_apply_end);
    mChangeCourse = (ImageView) findViewById(R.id.change_course);
    mChangeCourseParent = (LinearLayout) findViewById(R.id.change_course_parent);
    // Empties the container so it holds only views added later by addChangeCourseView.
    mChangeCourseParent.removeAllViews();
    mApplyReason = (EditText) findViewById(R.id.askfor_apply_reason);
    mImgLayout = (RelativeLayout) findViewById(R.id.askfor_apply_img);
  }

  @Override public void initParams() {
    // The minimum date is the current time, so the picker offers no past moment.
    mSlideDateTimePicker =
        new SlideDateTimePicker.Builder(getSupportFragmentManager()).setInitialDate(new Date())
            .setIs24HourTime(true).setTheme(SlideDateTimePicker.HOLO_LIGHT)
            .setMinDate(new Date(System.currentTimeMillis())).build();
    // Without this registration onEventMainThread never receives course entries.
    EventBus.getDefault().register(this);
  }

  @Override public void setData() {

  }

  @Override public void setListener() {
    mApplyType.setOnClickListener(this);
    mApplyStart.setOnClickListener(this);
    mApplyEnd.setOnClickListener(this);
    mChangeCourse.setOnClickListener(this);
    // Both fields share one watcher that reads both texts, so changing either one recomputes the
    // duration.
    mApplyStart.addTextChangedListener(TimeWatcher);
    mApplyEnd.addTextChangedListener(TimeWatcher);
    mImgLayout.setOnClickListener(this);
  }

  @Override public void leftClick(View v) {
    finish();
  }

  @Override public void rightClick(View v) {
    // Checks run in order: network, double-click, type, duration, reason; the first failing check
    // shows a toast and stops.
    if (!showNetError()) {

      if (!BtnClickUtils.isFastDoubleClick()) {
        //提交请假申请
        if (mLeaveType == TeacherLeaveType.UNKNOW) {
          ToastManager.getInstance(getContext()).show("选择请假类型");
        } else if (TextUtils.isEmpty(mDuration)) {
          ToastManager.getInstance(getContext()).show("选择正确的开始时间或结束时间");
        } else if (TextUtils.isEmpty(mApplyReason.getText())) {
          // The reason field's hint doubles as the prompt shown when it is empty.
          ToastManager.getInstance(getContext()).show(mApplyReason.getHint().toString());
        } else {
          // TimeParser.parse turns the displayed picker text into the form sent in the request.
          mStartTime = TimeParser.parse(mApplyStart.getText().toString());
          mEndTime = TimeParser.parse(mApplyEnd.getText().toString());
          mAskForReason = mApplyReason.getText().toString();
          showWaiting("正在提交请假申请...");
          // The waiting dialog shown above is hidden in the request callbacks.
          RESTUtil.getRest().executeTask(mAskForApplyRunnable);
          // Records an analytics event for the submission.
          EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_MAIN_QJSUBMIT.name(),
                  UMengDataDistribution.ES_MAIN_QJSUBMIT.value());
        }
      }
    }
  }

  @Override public void onOtherClick(View v) {

    if (BtnClickUtils.isFastDoubleClick()) {
      return;
    }

    int id = v.getId();
    if (id == mApplyType.getId()) {
      showApplyTypeDialog();
    } else if (id == mApplyStart.getId()) {
      // Binding a fresh listener to the start field makes the shared picker write there.
      mSlideDateTimePicker.setListener(new DateTimePickerListener(mApplyStart));
      // The picker reopens at the current time on every tap, not at the last chosen value.
      mSlideDateTimePicker.setInitialDate(new Date());
      mSlideDateTimePicker.show();
    } else if (id == mApplyEnd.getId()) {
      mSlideDateTimePicker.setListener(new DateTimePickerListener(mApplyEnd));
      mSlideDateTimePicker.setInitialDate(new Date());
      mSlideDateTimePicker.show();
    } else if (id == mChangeCourse.getId()) {
      //选择换课
      if (TeacherLeaveType.UNKNOW == mLeaveType) {
        ToastManager.getInstance(getContext()).show("请选择请假类型");
      } else {
        Bundle mBundle = new Bundle();
        mBundle.putInt("KEY_LEAVE_TYPE", mLeaveType.value());
        // Mode 0 marks this as a new entry rather than an edit.
        mBundle.putInt("KEY_EDIT_MODE", 0);
        SkipActivity.get(getContext()).skipToActivity(ChangeCourseApplyActivity.class, mBundle);
      }
    } else if (id == mImgLayout.getId()) {
    }

  }

  @Override protected void onDestroy() {
    super.onDestroy();
    // Unregisters so events stop reaching the finished activity.
    EventBus.getDefault().unregister(this);
  }

  /**
   * Edit results overwrite the view at mEditChangeCourseIndex only when KEY_EDIT_MODE is 1 and
   * that child exists; otherwise a new view is appended. The course info is always added to
   * mCourseInfoList; an edit result first removes the entry whose edit was opened.
   */
  @Subscribe public void onEventMainThread(DataChanged<Bundle> event) {
    //重置换课申请后的消息
    Bundle mBundle = event.getMsg();
    // Events without a course entry are ignored, including the one initEventData builds.
    CourseInfo mCourseInfo = (CourseInfo) mBundle.getSerializable("KEY_COURSE_INFO");
    // A missing mode reads as 0 and is treated as a new entry.
    int mode = mBundle.getInt("KEY_EDIT_MODE", 0);
    if (mCourseInfo != null) {
      if (mode == 1) {
        // Removal goes through CourseInfo equality; example: with list [A,B,C] and B being edited,
        // result B' leaves [A,C,B'] while view 1 is redrawn in place.
        mCourseInfoList.remove(mEditCourseInfo);
      }
      mCourseInfoList.add(mCourseInfo);
      ChangeCourseInfoView mChangeCourseView =
          (ChangeCourseInfoView) mChangeCourseParent.getChildAt(mEditChangeCourseIndex);
      if (mChangeCourseView != null && mode == 1) {
        //是编辑模式
        updateChangeCourseView(mChangeCourseView, mCourseInfo);
      } else {
        addChangeCourseView(mCourseInfo);
      }
    }
  }

  private void addChangeCourseView(CourseInfo mCourseInfo) {
    final ChangeCourseInfoView mChangeCourseView = new ChangeCourseInfoView(getContext());
    // The view is filled before it is attached.
    updateChangeCourseView(mChangeCourseView, mCourseInfo);
    mChangeCourseParent.addView(mChangeCourseView);
  }

  private void updateChangeCourseView(final ChangeCourseInfoView mChangeCourseView,
      final CourseInfo mCourseInfo) {
    mChangeCourseView.setSelfName("我");
    // The course date is converted from yyyy-MM-dd to month-day display, followed by the section's
    // parse() text.
    mChangeCourseView.setSelfCourseDate(String.format("%s%s",
        TimeParser.parse(mCourseInfo.getCoursesDate(), "yyyy-MM-dd", "MM月dd日"),
        mCourseInfo.getCoursesSection().parse()));
    mChangeCourseView.setSelfCourseName(mCourseInfo.getCoursesName());
    // For official business only the teacher's own course is filled; other types also show the
    // substitute's name, date and course.
    if (mLeaveType != TeacherLeaveType.OFFICIAL_BUSINESS) {
      mChangeCourseView.setOtherName(mCourseInfo.getLinkManData().getName());
      mChangeCourseView.setOtherCourseDate(String.format("%s%s",
          TimeParser.parse(mCourseInfo.getSubstituteCoursesDate(), "yyyy-MM-dd", "MM月dd日"),
          mCourseInfo.getSubstituteCoursesSection().parse()));
      mChangeCourseView.setOtherCourseName(mCourseInfo.getSubstituteCoursesName());
    }
    mChangeCourseView.setChangeCourseEditListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        Bundle mBundle = new Bundle();
        mBundle.putInt("KEY_LEAVE_TYPE", mLeaveType.value());
        // Mode 1 together with the current entry opens the other screen in edit mode.
        mBundle.putInt("KEY_EDIT_MODE", 1);
        mBundle.putSerializable("KEY_COURSE_INFO", mCourseInfo);
        SkipActivity.get(getContext()).skipToActivity(ChangeCourseApplyActivity.class, mBundle);
        // Remember which child and info are being edited, so the edited info that comes back by
        // event replaces it instead of being sent twice; backing out keeps the old info.
        mEditChangeCourseIndex = mChangeCourseParent.indexOfChild(mChangeCourseView);
        mEditCourseInfo = mCourseInfo;
      }
    });
  }

  private void reqAskForApply() {
    // Reads the cached login; with none, no request is sent.
    final LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
    if (mLoginResp != null) {
      RESTService mRestService = RESTUtil.getRest().getAskForService("leave/teacher");
      TeacherLeaveApplyReq mTeacherApplyReq = new TeacherLeaveApplyReq();
      // The request carries the entries in list order, which after edits can differ from the view
      // order.
      mTeacherApplyReq.setCoursesInfo(mCourseInfoList);
      mTeacherApplyReq.setType(mLeaveType.value());
      mTeacherApplyReq.setStartLeaveDate(mStartTime);
      mTeacherApplyReq.setEndLeaveDate(mEndTime);
      mTeacherApplyReq.setLeaveReason(mAskForReason);
      Call<IdResp> mCall = mRestService.submitTeacherAskFor(mLoginResp.getAccessToken(),
          mTeacherApplyReq);
      // The request runs asynchronously; both callbacks close the waiting dialog.
      mCall.enqueue(new retrofit.Callback<IdResp>() {
        @Override public void onResponse(Response<IdResp> response, Retrofit retrofit) {
          if (response.isSuccess()) {
            // On success a result event is posted before the screen closes.
            EventBus.getDefault().post(initEventData());
            finish();
          } else {
            // A non-success response has its error body parsed into a message for the user.
            ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
          }
          hideWaiting();
        }

        @Override public void onFailure(Throwable t) {
          hideWaiting();
        }
      });
    }
  }

  /**
   * Marks the task as succeeded and names the WAIT query type for whoever receives the event.
   */
  private DataChanged<Bundle> initEventData() {
    Bundle mBundle = new Bundle();
    mBundle.putBoolean("KEY_TASK_RESULT", true);
    mBundle.putString("KEY_QUERY_TYPE", QueryType.WAIT.value());
    return new DataChanged<>(mBundle);
  }

  /**
   * Wraps reqAskForApply so it can be passed to the REST executor.
   */
  Runnable mAskForApplyRunnable = new Runnable() {
    @Override public void run() {
      reqAskForApply();
    }
  };

  private void showApplyTypeDialog() {
    final PopupWindow popupWindow = new PopupWindow();
    ListViewDialog<String> mListViewDialog = new ListViewDialog<String>(getContext()) {
      @Override public String getAdapterItemlabel(String item) {
        return item;
      }

      @Override public void onItemClicked(String data, int mSlectedIndex) {
        // The index is kept so the next dialog preselects this choice.
        mApplyTypeIndex = mSlectedIndex;
        mApplyType.setText(data);
        mLastLeaveType = mLeaveType;
        // The leave type is looked up from the label text via strValueOf.
        mLeaveType = TeacherLeaveType.strValueOf(data);
        // Entries are cleared only when switching between two different known types; example:
        // business to personal clears them, picking the same type again keeps them.
        if (mLastLeaveType != TeacherLeaveType.UNKNOW && mLeaveType != TeacherLeaveType.UNKNOW) {
          //两次均不是未知
          if (mLastLeaveType != mLeaveType) {
            mChangeCourseParent.removeAllViews();
            mCourseInfoList.clear();
          }
        }
        popupWindow.dismiss();
      }
    };
    // Options come from the string array, with the previous index passed as the selection.
    mListViewDialog.setAdapterData(
        Arrays.asList(getResources().getStringArray(R.array.askfor_apply_type)), mApplyTypeIndex);
    popupWindow.setContentView(mListViewDialog);
    popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
    popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    // With focus and outside touches off, in the shown code the popup closes only through an item
    // click.
    popupWindow.setFocusable(false);
    popupWindow.setTouchable(true);
    popupWindow.setOutsideTouchable(false);
    popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
  }

  private class DateTimePickerListener extends SlideDateTimeListener {
    private TextView mTextView;

    private DateTimePickerListener(TextView mTextView) {
      this.mTextView = mTextView;
    }

    @Override public void onDateTimeSet(Date date) {
      // Writes the chosen time as yyyy-MM-dd HH:mm into the bound field; that text change fires
      // TimeWatcher.
      mTextView.setText(TimeParser.convertDate(date.getTime(), "yyyy-MM-dd HH:mm"));
    }

    /**
     * Cancelling leaves the field's text unchanged.
     */
    @Override public void onDateTimeCancel() {
    }
  }

  TextWatcher TimeWatcher = new TextWatcher() {
    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override public void afterTextChanged(Editable s) {
      CharSequence mStart = mApplyStart.getText();
      CharSequence mEnd = mApplyEnd.getText();
      // Nothing is computed until both fields hold text other than their placeholder prompts.
      if (!TextUtils.isEmpty(mStart) && !TextUtils.isEmpty(mEnd)) {
        if (!"选择开始时间".equals(mStart) && !"选择结束时间".equals(mEnd)) {
          String startTime = mStart.toString().trim();
          String endTime = mEnd.toString().trim();
          // isCorrectTime decides the order; a wrong order clears mDuration, which blocks
          // submission, and shows a toast.
          if (TimeParser.isCorrectTime(startTime, endTime)) {
            mDuration = TimeParser.getTimeStep(startTime, endTime);
          } else {
            mDuration = "";
            ToastManager.getInstance(getContext()).show("结束时间不能早于开始时间");
          }
        }
      }
    }
  };
}
