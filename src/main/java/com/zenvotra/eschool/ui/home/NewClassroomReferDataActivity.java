/*
 * Lets a teacher take attendance for one class on the current date and a chosen lesson section,
 * then submit it. initParams reads the class from the intent and queues the roster request;
 * loadData queues the recorded-status request and the section-list request. fillAdapterData draws
 * each student row from the shared studentData lists of absent, late, early-leave and leave ids,
 * and its button taps change those same lists. rightClick sends the lists as they stand and, when
 * asked to, records the class in a local cache.
 */
package com.zenvotra.eschool.ui.home;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easemob.easeui.utils.EaseUserUtils;
import com.zenvotra.common.base.BaseSidebarHeaderActivity;
import com.zenvotra.common.base.adapter.ViewHolder;
import com.zenvotra.common.bean.FilterData;
import com.zenvotra.common.db.bean.DormsStudentData;
import com.zenvotra.common.db.bean.StudentData;
import com.zenvotra.common.ease.ui.LinkmanDetailsActivity;
import com.zenvotra.common.enums.UMengDataDistribution;
import com.zenvotra.common.http.RESTUtil;
import com.zenvotra.common.http.api.RESTService;
import com.zenvotra.common.http.model.AllClassResp;
import com.zenvotra.common.http.model.AttendanceDto;
import com.zenvotra.common.http.model.ListResp;
import com.zenvotra.common.http.model.LoginResp;
import com.zenvotra.common.http.model.MyClassCloudList;
import com.zenvotra.common.http.model.ResultResp;
import com.zenvotra.common.logger.LogUtils;
import com.zenvotra.common.util.AppUtil;
import com.zenvotra.common.util.BtnClickUtils;
import com.zenvotra.common.util.ErrorParseHelper;
import com.zenvotra.common.util.EventUtil;
import com.zenvotra.common.util.TimeParser;
import com.zenvotra.common.util.ToastManager;
import com.zenvotra.eschool.R;

import java.util.ArrayList;
import java.util.List;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * 学生考勤界面
 */
@SuppressLint("ResourceAsColor")
public class NewClassroomReferDataActivity extends BaseSidebarHeaderActivity {

    /**
     * Roster of the class returned by the "uc" service; its size is written into the total counter
     * each time a row is bound.
     */
    private List<StudentData> mDatas;
    private LinearLayout earlyLayout;//早退栏
    private TextView tv_leave_nums;//请假人数
    private TextView tv_all_nums; //总人数
    private TextView tv_late_nums;//迟到人数
    private TextView tv_truant_nums; //缺勤人数
    private TextView tv_early_nums;//早退人数
    /**
     * Attendance record for today and the selected section, and the only state shared between
     * display and submit: rows read its id lists, the tap handlers change them in place, and
     * rightClick sends them.
     */
    private DormsStudentData studentData; //考勤数据
    private String id;//班级id
    private String name;//班级名
    /**
     * Class passed in under "KEY_BEDROOM"; it supplies id and name, and it is the entry that
     * cacheClass adds to the cached class list.
     */
    private AllClassResp mData;
    /**
     * Read from "KEY_QUERY_TYPE"; when true, each right-button tap also records this class through
     * cacheClass.
     */
    private boolean isSave = false;

    @Override
    public void initParams() {
        super.initParams();
        // name and id are read from this extra right after, so it has to be present for the screen
        // to start.
        mData = (AllClassResp) this.getIntent().getSerializableExtra(
                "KEY_BEDROOM");
        isSave = getIntent().getBooleanExtra("KEY_QUERY_TYPE", false);
        name = mData.getName();
        id = mData.getId();
        // The roster request is queued here, apart from the status and section requests in
        // loadData, and each callback updates the list or header on its own.
        RESTUtil.getRest().executeTask(new getStudentDataRunnable());
        setMiddleTxt(name);
    }


    @Override
    public void onCenterViewCreated(View view) {
        super.onCenterViewCreated(view);
        tv_all_nums = (TextView) findViewById(R.id.tv_all_nums);
        tv_leave_nums = (TextView) findViewById(R.id.tv_leave_nums);
        tv_late_nums = (TextView) findViewById(R.id.tv_late_nums);
        tv_truant_nums = (TextView) findViewById(R.id.tv_truant_nums);
        tv_early_nums = (TextView) findViewById(R.id.tv_early_nums);
        earlyLayout = (LinearLayout) findViewById(R.id.llyt_early);
        //显示早退栏
        earlyLayout.setVisibility(View.VISIBLE);

    }


    @Override
    public void rightClick(View v) {
        // A second tap within the debounce window only shows a warning. Without a loaded
        // studentData nothing is submitted, but the analytics event is still logged.
        if (!BtnClickUtils.isFastDoubleClick()) {
            if (studentData != null) {
                // Sends the ids now held in studentData, including toggles made in the rows since
                // loading, for the section returned by getClassNum.
                submitClassStatus(getClassNum(), studentData.getLate(), studentData.getAbsence(), studentData.getLeaveEarly());
            }
            EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_MAIN_DMSUBMIT.name(), UMengDataDistribution.ES_MAIN_DMSUBMIT.value());
        } else {
            ToastManager.getInstance(getContext()).show("请勿重复提交！");
        }
        // Runs after the submit branch whether or not the tap was debounced.
        if (isSave) {
            cacheClass();
        }
    }

    /**
     * The cache file name joins the MyClassCloudList class name with the account-type value, so
     * each account type keeps its own list. If no cache exists, a new list holding only this class
     * is saved. Otherwise the class is added only when no entry has the same id: ids [a,b] plus c
     * give [a,b,c], while plus a stays [a,b].
     */
    private void cacheClass() {
        String cacheFileName = String.format("%s_%d", MyClassCloudList.class.getName(),
                AppUtil.getAccountType(getContext()).value());

        MyClassCloudList mclassCloudList = (MyClassCloudList) AppUtil.getCacheResp(getContext(), cacheFileName);
        List<AllClassResp> mDatas = new ArrayList<>();
        if (mclassCloudList == null) {
            mclassCloudList = new MyClassCloudList();
            mDatas.add(mData);
        } else {
            mDatas = mclassCloudList.getInfos();
            // When the cached list has null infos, nothing is added and the list is saved back
            // with those infos unchanged.
            if (mDatas != null) {
                boolean contains = false;
                for (int i = 0; i < mDatas.size(); i++) {
                    if (mData.getId().equals(mDatas.get(i).getId())) {
                        contains = true;
                        break;
                    }
                }
                if (!contains) {
                    mDatas.add(mData);
                }
            }
        }
        mclassCloudList.setInfos(mDatas);
        AppUtil.saveObject(getContext(), mclassCloudList, cacheFileName);
    }

    @Override
    protected boolean showSearchView() {
        return true;
    }

    @Override
    protected boolean showSideBarView() {
        return false;
    }

    // 显示时间筛选栏
    @Override
    protected boolean showTimeFrame() {
        return true;
    }

    /**
     * 显示节数选择栏，节数由 setNum 设置
     */
    @Override
    protected boolean showCourseRadioGroup() {
        return true;
    }

    @Override
    protected int adapterLayoutId() {
        return R.layout.layout_classroom_refer_data_new_item;
    }

    @Override
    protected void loadData() {
        // Resets the button to "全勤" (full attendance) before the status arrives; fillAdapterData
        // changes it to "提交" (submit) once any student is marked.
        setRightBtnTxt("全勤");
        // The status request captures the section selected at this moment, so the record shown
        // matches that section.
        RESTUtil.getRest().executeTask(new ReferStatusRunnable(id, getClassNum()));
        RESTUtil.getRest().executeTask(new NewClassroomReferDataActivity.ClassDataRunnable());
    }

    /**
     * 请求数据
     */
    protected void getclassData() {
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (mLoginResp != null) {
            RESTService mRestService = RESTUtil.getRest().getServiceAt8083(
                    "attendance");
            // Asks for today's attendance schedule of the class. Every section key of every
            // returned entry is collected in order and passed to setNum, which fills the section
            // selector.
            Call<List<AttendanceDto>> mCall = mRestService.getClassReferData(
                    mLoginResp.getAccessToken(), id, TimeParser.getDateOnly());

            mCall.enqueue(new Callback<List<AttendanceDto>>() {
                @Override
                public void onResponse(Response<List<AttendanceDto>> response, Retrofit retrofitClient) {
                    // Stays null when the body is null; numList is then empty, the copy loop is
                    // skipped and setNum receives null.
                    int nums[] = null;
                    List<Integer> numList = new ArrayList<>();
                    if (response.isSuccess()) {
                        List<AttendanceDto> attendanceDtos = response.body();
                        if (attendanceDtos != null) {
                            for (int i = 0; i < attendanceDtos.size(); i++) {
                                for (int j = 0; j < attendanceDtos.get(i).getSections().size(); j++) {
                                    AttendanceDto.SectionDto sectionDto = attendanceDtos.get(i).getSections().get(j);
                                    numList.add(sectionDto.getSectionKey());
                                }
                            }
                            // For example, entries with sections [1,2] and [3] give nums {1,2,3};
                            // a key that appears in two entries is kept twice.
                            nums = new int[numList.size()];
                        }
                        for (int k = 0; k < numList.size(); k++) {
                            nums[k] = numList.get(k);
                        }
                        setNum(nums);
                    } else {
                        ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                    }
                    hideWaiting();
                }

                @Override
                public void onFailure(Throwable throwable) {
                    hideWaiting();
                    // On a network failure the selector gets null, the same as an empty body.
                    setNum(null);
                    LogUtils.e(throwable.getLocalizedMessage());
                }
            });
        }
    }


    /**
     * 请求考勤数据
     */
    protected void getreferstatus(String classId, int lessonNo) {
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (mLoginResp != null) {
            RESTService mRestService = RESTUtil.getRest().getServiceAt8083(
                    "attendance");
            Call<DormsStudentData> mCall = mRestService.getStatus(
                    mLoginResp.getAccessToken(), classId, TimeParser.getDateOnly(), lessonNo);

            mCall.enqueue(new Callback<DormsStudentData>() {
                @Override
                public void onResponse(Response<DormsStudentData> response, Retrofit retrofitClient) {

                    // Replaced by the body on success. On an error response this new record stays
                    // in place and the submit button is hidden.
                    studentData = new DormsStudentData();
                    if (response.isSuccess()) {
                        studentData = response.body();
                        showRightBtn();
                    } else {
                        ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                        hideRight();
                    }
                    hideWaiting();
                   // Rebinds every row so counters, highlights and the button text follow the new
                   // lists.
                   notifiDataSetChange();
                }

                @Override
                public void onFailure(Throwable throwable) {
                    hideWaiting();
                    LogUtils.e(throwable.getLocalizedMessage());
                }
            });
        }
    }

    /**
     * Fetches page 1 of the class's students, up to 1000 of them, from the "uc" service. It sets
     * each student's initial letter and hands the list to the adapter. An error response or a
     * failure hides the right button, and a null body or a failure gives the adapter null.
     */
    private void getStudent() {
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (mLoginResp != null) {
            RESTService mRestService = RESTUtil.getRest().getService("uc");
            Call<ListResp<StudentData>> mCall = mRestService.getclassAllStudent(
                    mLoginResp.getAccessToken(), id, 1000, 1);

            mCall.enqueue(new Callback<ListResp<StudentData>>() {
                @Override
                public void onResponse(Response<ListResp<StudentData>> response, Retrofit retrofitClient) {
                    if (response.isSuccess()) {
                        ListResp<StudentData> mBaseResp = response.body();
                        if (mBaseResp != null) {
                            LogUtils.e(mBaseResp.toString() + "\r\n"
                                    + retrofitClient.baseUrl());
                            mDatas = new ArrayList<>();
                            mDatas = mBaseResp.getRows();
                            final boolean hasRows = mDatas != null;
                            //设置首字母
                            if (hasRows) {

                                // The loop bound is the total reported by the response, not the
                                // size of the list, so it counts on rows holding that many
                                // students.
                                for (int i = 0; i < mBaseResp.getTotal(); i++) {
                                    mDatas.get(i).setInitialLetter();
                                }
                                addDataToAdapter(mDatas);
                            }
                        } else {
                            hideRight();
                            addDataToAdapter(null);
                        }
                    } else {
                        hideRight();
                        ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                    }
                    hideWaiting();
                }

                @Override
                public void onFailure(Throwable throwable) {
                    hideWaiting();
                    hideRight();
                    addDataToAdapter(null);
                    LogUtils.e(throwable.getLocalizedMessage());

                }
            });
        }
    }

    /**
     * Posts the class id, today's date, the section and the three id lists. A body whose result is
     * true shows success and closes the screen; any other body shows a failure toast. A network
     * failure is only logged, with no toast.
     */
    public void submitClassStatus(int classnum, List<String> late, List<String> absence, List<String> leaveEarly) {
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (mLoginResp != null) {
            RESTService mRestService = RESTUtil.getRest().getServiceAt8083(
                    "attendance");
            Call<ResultResp> mCall = mRestService.status(
                    mLoginResp.getAccessToken(), id, TimeParser.getDateOnly(), classnum, late, absence, leaveEarly);

            mCall.enqueue(new Callback<ResultResp>() {
                @Override
                public void onResponse(Response<ResultResp> response, Retrofit retrofitClient) {
                    ResultResp mBaseResp = response.body();
                    if (mBaseResp != null && mBaseResp.isResult()) {
                        ToastManager.getInstance(getContext()).show("提交成功!");
                        finish();
                    } else {
                        ToastManager.getInstance(getContext()).show("提交失败!");
                        LogUtils.e("请求失败...");
                    }

                }

                @Override
                public void onFailure(Throwable throwable) {
                    LogUtils.e(throwable.getLocalizedMessage());
                }
            });
        }
    }

    /**
     * 填充数据
     */
    @Override
    public <T extends FilterData> void fillAdapterData(ViewHolder mHolder, T item, boolean isScrolling) {
        // This local hides the mData field: in this method and its listeners, mData is the row's
        // student, not the class.
        final StudentData mData = (StudentData) item;

        ImageView imageView = (ImageView) mHolder.findViewById(R.id.classroom_data_icon);
        EaseUserUtils.setUserWebAvatar(getContext(), mData.getPhoto(), imageView);
        // The header counters are rewritten on every row bind, so they show the shared lists as of
        // the latest render.
        tv_all_nums.setText(mDatas.size() + "");
        mHolder.setText(R.id.classroom_data_name, mData.getHeaderString());
        if (studentData != null) {
            // The button reads "全勤" only when all three marked lists are empty; any non-empty
            // absent, late or early list sets it to "提交" below.
            if (studentData.getAbsence().size() == 0 && studentData.getLate().size() == 0 && studentData.getLeaveEarly().size() == 0) {
                setRightBtnTxt("全勤");
            }
            //缺勤
            if (studentData.getAbsence() != null) {
                tv_truant_nums.setText(studentData.getAbsence().size() + "");
                if (studentData.getAbsence().size() > 0) {
                    setRightBtnTxt("提交");
                }
                // Membership is checked by student id. colorPress with the pressed border shows a
                // status as set, and the normal color with the normal border shows it as unset.
                if (studentData.getAbsence().contains(mData.getId())) {
                    mHolder.setTextColor(R.id.tv_status_truant, getResources().getColor(R.color.colorPress)).setBackgroundRes(R.id.tv_status_truant, R.drawable.textview_border_press);
                } else {
                    mHolder.setTextColor(R.id.tv_status_truant, getResources().getColor(R.color.text_color_01)).setBackgroundRes(R.id.tv_status_truant, R.drawable.textview_border_normal);
                }
            }
            //迟到
            if (studentData.getLate() != null) {
                if (studentData.getLate().size() > 0) {
                    setRightBtnTxt("提交");
                }
                tv_late_nums.setText(studentData.getLate().size() + "");
                if (studentData.getLate().contains(mData.getId())) {
                    mHolder.setTextColor(R.id.tv_status_late, getResources().getColor(R.color.colorPress)).setBackgroundRes(R.id.tv_status_late, R.drawable.textview_border_press);

                } else {
                    mHolder.setTextColor(R.id.tv_status_late, getResources().getColor(R.color.text_color_01)).setBackgroundRes(R.id.tv_status_late, R.drawable.textview_border_normal);
                }
            }
            //早退
            if (studentData.getLeaveEarly() != null) {
                if (studentData.getLeaveEarly().size() > 0) {
                    setRightBtnTxt("提交");
                }
                tv_early_nums.setText(studentData.getLeaveEarly().size() + "");
                if (studentData.getLeaveEarly().contains(mData.getId())) {
                    mHolder.setTextColor(R.id.tv_status_early, getResources().getColor(R.color.colorPress)).setBackgroundRes(R.id.tv_status_early, R.drawable.textview_border_press);

                } else {
                    mHolder.setTextColor(R.id.tv_status_early, getResources().getColor(R.color.text_color_01)).setBackgroundRes(R.id.tv_status_early, R.drawable.textview_border_normal);
                }
            }

            //请假
            if (studentData.getLeave() != null) {
                tv_leave_nums.setText(studentData.getLeave().size() + "");
                if (studentData.getLeave().contains(mData.getId())) {
                    // A student on leave gets the leave tag, and the three status buttons are
                    // recoloured with colorLeave and disabled so they can't be toggled. The else
                    // branch turns them back on, which matters because row views are reused for
                    // other students.
                    mHolder.setVisible(R.id.tv_status_leave, true).setTextColor(R.id.tv_status_late, getResources().getColor(R.color.colorLeave)).setTextColor(R.id.tv_status_early, getResources().getColor(R.color.colorLeave)).setTextColor(R.id.tv_status_truant, getResources().getColor(R.color.colorLeave)).setEnable(R.id.tv_status_late, false).setEnable(R.id.tv_status_early, false).setEnable(R.id.tv_status_truant, false);
                } else {
                    mHolder.setVisible(R.id.tv_status_leave, false).setEnable(R.id.tv_status_late, true).setEnable(R.id.tv_status_early, true).setEnable(R.id.tv_status_truant, true);
                }
            }

            // Each tap toggles the student's id in the shared lists. Late and early may both be
            // set, but each excludes absent: marking late removes absent, and marking absent
            // removes late and early. For example, a late student tapped absent ends up only in
            // absence.
            mHolder.setOnClickListener(R.id.tv_status_late, new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (studentData.getLate().contains(mData.getId())) {
                        mHolder.setTextColor(R.id.tv_status_late, getResources().getColor(R.color.text_color_01)).setBackgroundRes(R.id.tv_status_late, R.drawable.textview_border_normal);
                        studentData.getLate().remove(mData.getId());
                    } else {
                        mHolder.setTextColor(R.id.tv_status_late, getResources().getColor(R.color.colorPress)).setBackgroundRes(R.id.tv_status_late, R.drawable.textview_border_press).setTextColor(R.id.tv_status_truant, getResources().getColor(R.color.text_color_01)).setBackgroundRes(R.id.tv_status_truant, R.drawable.textview_border_normal);
                        studentData.getLate().add(mData.getId());
                        studentData.getAbsence().remove(mData.getId());
                    }
                    // Rebinding after each change updates the counters and switches the button
                    // between "全勤" and "提交".
                    notifiDataSetChange();
                }
            }).setOnClickListener(R.id.tv_status_early, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (studentData.getLeaveEarly().contains(mData.getId())) {
                        mHolder.setTextColor(R.id.tv_status_early, getResources().getColor(R.color.text_color_01)).setBackgroundRes(R.id.tv_status_early, R.drawable.textview_border_normal);
                        studentData.getLeaveEarly().remove(mData.getId());
                    } else {
                        mHolder.setTextColor(R.id.tv_status_early, getResources().getColor(R.color.colorPress)).setBackgroundRes(R.id.tv_status_early, R.drawable.textview_border_press).setTextColor(R.id.tv_status_truant, getResources().getColor(R.color.text_color_01)).setBackgroundRes(R.id.tv_status_truant, R.drawable.textview_border_normal);
                        studentData.getLeaveEarly().add(mData.getId());
                        studentData.getAbsence().remove(mData.getId());
                    }
                    notifiDataSetChange();
                }
            }).setOnClickListener(R.id.tv_status_truant, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (studentData.getAbsence().contains(mData.getId())) {
                        mHolder.setTextColor(R.id.tv_status_truant, getResources().getColor(R.color.text_color_01)).setBackgroundRes(R.id.tv_status_truant, R.drawable.textview_border_normal);
                        studentData.getAbsence().remove(mData.getId());
                    } else {
                        mHolder.setTextColor(R.id.tv_status_truant, getResources().getColor(R.color.colorPress)).setBackgroundRes(R.id.tv_status_truant, R.drawable.textview_border_press).setTextColor(R.id.tv_status_late, getResources().getColor(R.color.text_color_01)).setBackgroundRes(R.id.tv_status_late, R.drawable.textview_border_normal).setTextColor(R.id.tv_status_early, getResources().getColor(R.color.text_color_01)).setBackgroundRes(R.id.tv_status_early, R.drawable.textview_border_normal);
                        studentData.getAbsence().add(mData.getId());
                        studentData.getLate().remove(mData.getId());
                        studentData.getLeaveEarly().remove(mData.getId());
                    }
                    notifiDataSetChange();
                }
            });
        }
        // The avatar opens the contact detail screen for this student's id; it is set up even when
        // studentData has not loaded.
        mHolder.setOnClickListener(R.id.classroom_data_icon, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                skipToActivity(LinkmanDetailsActivity.class, new String[]{"userId"},
                        new String[]{mData.getId()});
            }
        });
    }

    /**
     * No letter headers are drawn; the sidebar is also turned off by showSideBarView.
     */
    @Override
    protected void fillLetterHeader(ViewHolder mHolder, String prevLetter,
                                    String currentLetter) {
    }


    /**
     * Row taps do nothing; all interaction goes through the status buttons and the avatar.
     */
    @Override
    public <T extends FilterData> void onItemClick(T item) {

    }


    /**
     * 请求考勤数据
     *
     */
    private class ReferStatusRunnable implements Runnable {
        /**
         * Class id and section number are fixed when the task is built, so a later change of
         * section doesn't alter this request.
         */
        private String classid;
        private int number;

        private ReferStatusRunnable(String classid, int number) {
            this.classid = classid;
            this.number = number;
        }

        @Override
        public void run() {
            // Goes through getreferstatus, which replaces studentData and rebinds the rows when
            // the response arrives.
            getreferstatus(classid, number);
        }
    }


    /**
     * 请求班级数据
     *
     */
    private class ClassDataRunnable implements Runnable {
        @Override
        public void run() {
            // Loads the section keys for the selector through getclassData.
            getclassData();
        }
    }


    /**
     * Queued once from initParams to load the roster.
     */
    private class getStudentDataRunnable implements Runnable {
        @Override
        public void run() {
            // Runs getStudent, whose callback fills the adapter or gives it null.
            getStudent();

        }
    }

}
