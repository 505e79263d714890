/*
 * Shows one teacher leave request for approval and lets the current account approve or reject it.
 * The leave id from the intent drives a detail request whose answer fills the detail view, one row
 * per substitute course and one row per approval node. The approve and reject buttons show only
 * while the final result is HANDLING, and are hidden again when the pending node names approvers
 * and the cached account is not one of them. Either button opens the reason screen with a request
 * holding the course list and the chosen result. Results come back over EventBus, registered in
 * initParams and unregistered in onDestroy: an edited course updates its row, and a successful
 * approval clears and reloads the page.
 */
package com.zenvotra.eschool.ui.askfor;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zenvotra.common.base.BaseTitleActivity;
import com.zenvotra.common.bean.DataChanged;
import com.zenvotra.common.enums.AskForHandleType;
import com.zenvotra.common.enums.QueryType;
import com.zenvotra.common.enums.TeacherLeaveResultType;
import com.zenvotra.common.enums.TeacherLeaveType;
import com.zenvotra.common.enums.UMengDataDistribution;
import com.zenvotra.common.http.RESTUtil;
import com.zenvotra.common.http.api.RESTService;
import com.zenvotra.common.http.askfor.AskForTeacherDetail;
import com.zenvotra.common.http.askfor.CourseInfo;
import com.zenvotra.common.http.askfor.TeacherApprovalReasonReq;
import com.zenvotra.common.http.model.LoginResp;
import com.zenvotra.common.logger.LogUtils;
import com.zenvotra.common.util.AppUtil;
import com.zenvotra.common.util.BtnClickUtils;
import com.zenvotra.common.util.ErrorParseHelper;
import com.zenvotra.common.util.EventUtil;
import com.zenvotra.common.util.SkipActivity;
import com.zenvotra.common.util.TimeParser;
import com.zenvotra.eschool.R;
import com.zenvotra.eschool.ui.view.AskForHandleStateView;
import com.zenvotra.eschool.ui.view.AskForTeacherDetailView;
import com.zenvotra.eschool.ui.view.ChangeCourseInfoView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit.Call;
import retrofit.Response;
import retrofit.Retrofit;

public class AskForTeacherApproveActivity extends BaseTitleActivity {
    private AskForTeacherDetailView mAskForLeaveDetail;
    private LinearLayout mChangeCourseParent, mAskForHandleContainer, mAskForActionContainer;
    private Button mAskForActionNo, mAskForActionYes;
    private String mLeaveId;
    private TeacherLeaveType mLeaveType;
    /**
     * Replaced in initParams by the parsed intent extra, and sent back to the previous screen in
     * initEventData.
     */
    private QueryType mQueryType = QueryType.REQUIRE;
    /**
     * Final result of the last loaded detail. It decides button visibility, the state badge and
     * whether course rows offer an edit button.
     */
    private TeacherLeaveResultType mCurrAskForResultType;
    /**
     * Set only by the approval-result event. While true, leaving the screen posts the result back.
     */
    private boolean mHandleSuccess = false;
    /**
     * Null until a detail with at least one course arrives. It holds the same list the rows were
     * built from and is sent with the approval request.
     */
    private List<CourseInfo> mCourseInfoList;
    /**
     * Index of the course row whose edit button was last tapped, and the course it showed.
     * onEventMainThread uses both to swap in the edited copy.
     */
    private int mEditChangeCourseIndex;
    private CourseInfo mEditCourseInfo;

    @Override
    public int centerLayoutId() {
        return R.layout.activity_askfor_teacher_approve;
    }

    @Override
    public void onCenterViewCreated(View rootView) {
        hideRight();
        // The no-data view stays up until a detail body arrives; a failed request or an empty body
        // leaves it shown.
        showNoData(null);
        mAskForLeaveDetail = (AskForTeacherDetailView) findViewById(R.id.askfor_detail);
        mChangeCourseParent = (LinearLayout) findViewById(R.id.change_course_parent);
        // Both containers start empty because rows are only ever appended. A reload after approval
        // clears them again first.
        mChangeCourseParent.removeAllViews();
        mAskForHandleContainer = (LinearLayout) findViewById(R.id.askfor_handle_state_container);
        mAskForHandleContainer.removeAllViews();
        mAskForActionContainer = (LinearLayout) findViewById(R.id.ll_askfor);
        mAskForActionNo = (Button) findViewById(R.id.askfor_action_No);
        mAskForActionYes = (Button) findViewById(R.id.askfor_action_Yes);
    }

    @Override
    public void initParams() {
        Intent intent = getIntent();
        mLeaveId = intent.getStringExtra("KEY_LEAVE_ID");
        mQueryType = QueryType.parse(intent.getStringExtra("KEY_QUERY_TYPE"));
        // Registered here and unregistered in onDestroy, so events posted while the reason or
        // course-edit screen is on top still reach this screen.
        EventBus.getDefault().register(this);
    }

    @Override
    public void setData() {
        showWaiting(null);
        // The waiting indicator shown first is hidden in both callbacks of reqAskForDetail.
        RESTUtil.getRest().executeTask(mAskForDetailRunnable);
    }

    @Override
    public void setListener() {
        mAskForActionNo.setOnClickListener(this);
        mAskForActionYes.setOnClickListener(this);
    }

    @Override
    public void leftClick(View v) {
        // The result is posted only after a successful approval, so the previous screen hears
        // nothing when the user just looks and leaves. The back key does the same in onKeyDown.
        if (mHandleSuccess) {
            EventBus.getDefault().post(initEventData());
        }
        finish();
    }

    @Override
    public void rightClick(View v) {

    }

    @Override
    public void onOtherClick(View v) {
        // Rapid repeated taps are ignored so the reason screen is not opened twice.
        if (!BtnClickUtils.isFastDoubleClick()) {
            int id = v.getId();
            Bundle mBundle = new Bundle();
            mBundle.putString("KEY_LEAVE_ID", mLeaveId);
            TeacherApprovalReasonReq mTeacherApprovalReq = new TeacherApprovalReasonReq();
            // An empty list is sent when no courses were loaded, so the request never carries null
            // courses.
            mTeacherApprovalReq.setCourses((null == mCourseInfoList) ? new ArrayList<CourseInfo>() : mCourseInfoList);
            // The result depends on which button was tapped; any other view id leaves it unset.
            if (id == mAskForActionYes.getId()) {
                mTeacherApprovalReq.setResult(AskForHandleType.ACCESS.value());
                EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_MAIN_TASKALLOW.name(), UMengDataDistribution.ES_MAIN_TASKALLOW.value());
            } else if (id == mAskForActionNo.getId()) {
                mTeacherApprovalReq.setResult(AskForHandleType.REJECT.value());
                EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_MAIN_DISALLOW.name(), UMengDataDistribution.ES_MAIN_DISALLOW.value());
            }
            mBundle.putSerializable("KEY_APPROVAL_REQ", mTeacherApprovalReq);
            // The reason screen performs the submit. Its KEY_TASK_RESULT event brings the outcome
            // back to onEventMainThread.
            SkipActivity.get(getContext()).skipToActivity(AskForTeacherApproveReasonActivity.class, mBundle);
        }
    }

    Runnable mAskForDetailRunnable = new Runnable() {
        @Override
        public void run() {
            reqAskForDetail();
        }
    };

    /**
     * Nothing is requested without a cached login, and it returns early when showNetError()
     * reports true. The access token comes from that cached login, and the service is obtained for
     * the "leave/teacher" path.
     */
    private void reqAskForDetail() {
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (null != mLoginResp) {
            if (showNetError()) return;
            RESTService mRestService = RESTUtil.getRest().getAskForService("leave/teacher");
            Call<AskForTeacherDetail> mCall = mRestService.getTeacherAskForDetail(mLeaveId, mLoginResp.getAccessToken());
            mCall.enqueue(new retrofit.Callback<AskForTeacherDetail>() {

                @Override
                public void onResponse(Response<AskForTeacherDetail> response, Retrofit retrofit) {
                    // Only a successful response with a non-null body refreshes the page and hides
                    // the no-data view. Error bodies are handed to ErrorParseHelper to report.
                    if (response.isSuccess()) {
                        AskForTeacherDetail mAskForDetail = response.body();
                        if (null != mAskForDetail) {
                            refreshUI(mAskForDetail);
                            hideNoData();
                        }
                    } else {
                        ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                    }
                    hideWaiting();
                }

                @Override
                public void onFailure(Throwable throwable) {
                    hideWaiting();
                    LogUtils.e("onFailure " + throwable.getLocalizedMessage());
                }
            });
        }
    }

    private void refreshUI(AskForTeacherDetail mAskForDetail) {
        AskForTeacherDetail.AskForInfo mAskForInfo = mAskForDetail.getLeaveInfo();
        if (null != mAskForInfo) {
            // The final result is stored before both refreshes because each of them reads it.
            mCurrAskForResultType = mAskForInfo.getFinalResult();
            refreshActionInfo();
            refreshAskForInfo(mAskForInfo);
        }
        List<AskForTeacherDetail.ApprovalNode> mApprovalNodes = mAskForDetail.getApprovalNodes();
        // Node rows, and the container that holds them, appear only when at least one node is
        // returned. Because this runs after refreshActionInfo, a pending node can still hide the
        // buttons.
        if (null != mApprovalNodes && !mApprovalNodes.isEmpty()) {
            refreshHandleStateInfo(mApprovalNodes);
        }
    }

    private void refreshActionInfo() {
        // For example, HANDLING gives VISIBLE, while COMPLETED or REFUSE gives GONE.
        int visibility = TeacherLeaveResultType.HANDLING == mCurrAskForResultType ? View.VISIBLE : View.GONE;
        mAskForActionContainer.setVisibility(visibility);
    }

    /**
     * Can only hide the buttons, never show them. Example: approvers ["a","b"] with account "c"
     * hides them, while a null or empty approver list leaves the visibility chosen by
     * refreshActionInfo.
     */
    private void mActionVisibility(AskForTeacherDetail.ApprovalNode approvalNode) {
        LoginResp mUserInfo = AppUtil.getCacheResp(getContext(), LoginResp.class);
        String userId = mUserInfo.getAccountId();
        List<String> userList = approvalNode.getApprovalUsers();
        if (userList != null && !userList.isEmpty() && !approvalNode.getApprovalUsers().contains(userId)) {
            mAskForActionContainer.setVisibility(View.GONE);
        }
    }

    private void refreshAskForInfo(AskForTeacherDetail.AskForInfo mAskForInfo) {
        // mLeaveType is assigned inline here. The course rows built just below and their edit
        // click both read it.
        mAskForLeaveDetail.setAskForUserIcon(mAskForInfo.getAvatar(), 56).setAskForUserName(mAskForInfo.getName())
                .setDepartName(mAskForInfo.getBelongDept())
                .setWorkNum(mAskForInfo.getNum())
                .setAskForWhy((mLeaveType = mAskForInfo.getType()).parse())
                .setStartTime(mAskForInfo.getStartTime())
                .setEndTime(mAskForInfo.getEndTime())
                .setDurationTime(mAskForInfo.getDuration())
                .setAskForReason(mAskForInfo.getReason());
        // Must come after the mLeaveType assignment above, since each row's edit button depends on
        // it.
        refreshChangeCourseUI(mAskForInfo.getCourses());
        // Each known final result gets its own badge drawable; any other value hides the badge.
        switch (mCurrAskForResultType) {
            case COMPLETED:
                mAskForLeaveDetail.setAskForState(R.drawable.task_result_finished);
                break;
            case HANDLING:
                mAskForLeaveDetail.setAskForState(R.drawable.task_result_tasking);
                break;
            case REFUSE:
                mAskForLeaveDetail.setAskForState(R.drawable.task_result_reject);
                break;
            case REVOKE:
                mAskForLeaveDetail.setAskForState(R.drawable.task_result_revoke);
                break;
            case TIMEOUT:
                mAskForLeaveDetail.setAskForState(R.drawable.task_result_timeout);
                break;
            default:
                mAskForLeaveDetail.setAskForStateGone();
                break;
        }
    }

    /**
     * With a null or empty list, nothing is drawn and mCourseInfoList keeps its earlier value.
     */
    private void refreshChangeCourseUI(List<CourseInfo> mCourseInfos) {
        if (null != mCourseInfos && !mCourseInfos.isEmpty()) {
            mCourseInfoList = mCourseInfos;
            for (CourseInfo mCourseInfo : mCourseInfoList) {
                addChangeCourseView(mCourseInfo);
            }
        }
    }

    /**
     * Rows are appended in list order, so right after a load the row index matches the course's
     * list index.
     */
    private void addChangeCourseView(final CourseInfo mCourseInfo) {
        final ChangeCourseInfoView mChangeCourseView = new ChangeCourseInfoView(getContext());
        updateChangeCourseView(mChangeCourseView, mCourseInfo);
        mChangeCourseParent.addView(mChangeCourseView);
    }

    private void updateChangeCourseView(final ChangeCourseInfoView mChangeCourseView, final CourseInfo mCourseInfo) {
        // Dates are reformatted from yyyy-MM-dd to a month-and-day pattern and followed by the
        // section's text. The edit button shows only while the request is HANDLING and the leave
        // type is OFFICIAL_BUSINESS.
        mChangeCourseView.setSelfName(mCourseInfo.getTeacherLeaveName())
                .setSelfCourseDate(String.format("%s%s", TimeParser.parse(mCourseInfo.getCoursesDate(), "yyyy-MM-dd", "MM月dd日"), mCourseInfo.getCoursesSection().parse()))
                .setSelfCourseName(mCourseInfo.getCoursesName())
                .setChangeCourseEditVisible((TeacherLeaveResultType.HANDLING == mCurrAskForResultType && mLeaveType == TeacherLeaveType.OFFICIAL_BUSINESS))
                .setSelfNameColor("#666666")
                .setSelfCourseDateColor("#666666")
                .setSelfCourseNameColor("#666666");
        // The substitute name falls back to the link man's name, and then to an empty string.
        String otherName = mCourseInfo.getSubstituteTeacherName();
        if (TextUtils.isEmpty(otherName)) {
            if (null != mCourseInfo.getLinkManData()) {
                otherName = mCourseInfo.getLinkManData().getName();
            } else {
                otherName = "";
            }
        }
        String subCourseDate = mCourseInfo.getSubstituteCoursesDate();
        // The substitute date is reformatted only when both the date and the section are present.
        // Otherwise the raw value is shown as it came.
        if (!TextUtils.isEmpty(subCourseDate) && null != mCourseInfo.getSubstituteCoursesSection()) {
            subCourseDate = String.format("%s%s", TimeParser.parse(subCourseDate, "yyyy-MM-dd", "MM月dd日"),
                    mCourseInfo.getSubstituteCoursesSection().parse());
        }
        mChangeCourseView.setOtherName(otherName)
                .setOtherCourseDate(subCourseDate)
                .setOtherCourseName(mCourseInfo.getSubstituteCoursesName())
                .setOtherNameColor("#666666")
                .setOtherCourseDateColor("#666666")
                .setOtherCourseNameColor("#666666");
        mChangeCourseView.setChangeCourseEditListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle mBundle = new Bundle();
                // Edit mode 2 and the course itself go to ChangeCourseApplyActivity. The edited
                // copy returns as a KEY_COURSE_INFO event.
                mBundle.putInt("KEY_LEAVE_TYPE", mLeaveType.value());
                mBundle.putInt("KEY_EDIT_MODE", 2);
                mBundle.putSerializable("KEY_COURSE_INFO", mCourseInfo);
                SkipActivity.get(getContext()).skipToActivity(ChangeCourseApplyActivity.class, mBundle);
                mEditChangeCourseIndex = mChangeCourseParent.indexOfChild(mChangeCourseView);
                // The course is replaced when the edited copy comes back, so the edited course
                // ends up last in the list while its row keeps its place; backing out keeps it.
                mEditCourseInfo = mCourseInfo;
            }
        });
    }

    /**
     * Adds one row per node in the given order. ACCESS and REJECT rows show the approver, result,
     * reason and time. TASKING rows show the in-progress state and check the buttons. UNKNOW rows
     * show not-started, and any other result shows only the node name.
     */
    private void refreshHandleStateInfo(List<AskForTeacherDetail.ApprovalNode> mApprovalNodes) {
        AskForHandleStateView mHanleStateView;
        for (AskForTeacherDetail.ApprovalNode approvalNode : mApprovalNodes) {
            mHanleStateView = new AskForHandleStateView(getContext());
            mHanleStateView.setAskForStateType(approvalNode.getNodeName());
            AskForHandleType mAskForHandleType = approvalNode.getResult();
            if (mAskForHandleType == AskForHandleType.ACCESS || mAskForHandleType == AskForHandleType.REJECT) {
                String typeName = approvalNode.getName();
                if (!TextUtils.isEmpty(typeName)) {
                    // A name such as X becomes "（X）"; an empty name stays empty and gets no
                    // brackets.
                    typeName = String.format("（%s）", typeName);
                }
                mHanleStateView.setAskForStateHover(R.drawable.task_state_finished)
                        .setAskForStateTypeName(typeName)
                        .setAskForStateResult(mAskForHandleType.parse())
                        .setAskForStateResultColor(mAskForHandleType == AskForHandleType.ACCESS ? "#32bef8" : "#ef4219")
                        .setAskForHandleReason(approvalNode.getReason())
                        .setAskForHandleDate(approvalNode.getApprovalTime())
                        .setAskForHandleVisible(true);
            } else if (mAskForHandleType == AskForHandleType.TASKING) {
                mHanleStateView.setAskForStateHover(R.drawable.task_state_tasking)
                        .setAskForStateResult(mAskForHandleType.parse())
                        .setAskForStateResultColor("#e8ab47")
                        .setAskForHandleVisible(false);
                // This is a pending node, so its approver list decides whether the current account
                // keeps the buttons.
                mActionVisibility(approvalNode);
            } else if (mAskForHandleType == AskForHandleType.UNKNOW) {
                mHanleStateView.setAskForStateHover(R.drawable.task_state_unstart).setAskForHandleVisible(false);
            }
            mAskForHandleContainer.addView(mHanleStateView);
        }
        mAskForHandleContainer.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 处理调课信息的修改结果以及审批结果
     */
    @Subscribe
    public void onEventMainThread(DataChanged<Bundle> event) {
        // A bundle carrying KEY_COURSE_INFO is an edited course from the course-edit screen. Any
        // other bundle is read as an approval result.
        Bundle mBundle = event.getMsg();
        if (null != mBundle) {
            CourseInfo mCourseInfo = (CourseInfo) mBundle.getSerializable("KEY_COURSE_INFO");
            if (null != mCourseInfo) {
                mCourseInfoList.remove(mEditCourseInfo);
                mCourseInfoList.add(mCourseInfo);
                // The edited course is shown in the row remembered at edit time. If no child sits
                // at that index, a new row is appended instead.
                ChangeCourseInfoView mChangeCourseView = (ChangeCourseInfoView) mChangeCourseParent.getChildAt(mEditChangeCourseIndex);
                if (null != mChangeCourseView) {
                    updateChangeCourseView(mChangeCourseView, mCourseInfo);
                } else {
                    addChangeCourseView(mCourseInfo);
                }
            } else {
                // A missing key reads as false, which leaves the page untouched. On success both
                // containers are cleared first, because the reload appends rows again.
                mHandleSuccess = mBundle.getBoolean("KEY_TASK_RESULT");
                if (mHandleSuccess) {
                    mChangeCourseParent.removeAllViews();
                    mAskForHandleContainer.removeAllViews();
                    RESTUtil.getRest().executeTask(mAskForDetailRunnable);
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back behaves like the title's left button, posting the result only after a successful
        // approval.
        boolean handled;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (mHandleSuccess) {
                    EventBus.getDefault().post(initEventData());
                }
                finish();
                handled = true;
                break;
            default:
                handled = super.onKeyDown(keyCode, event);
                break;
        }
        return handled;
    }

    /**
     * Carries the success flag and the query type read from the intent.
     */
    private DataChanged<Bundle> initEventData() {
        Bundle mBundle = new Bundle();
        mBundle.putBoolean("KEY_TASK_RESULT", mHandleSuccess);
        mBundle.putString("KEY_QUERY_TYPE", mQueryType.value());
        return new DataChanged<>(mBundle);
    }
}
