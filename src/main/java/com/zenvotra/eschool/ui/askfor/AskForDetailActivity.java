/*
 * Shows one teacher leave request fetched by its id, and lets the user revoke it while it is
 * pending or go to reapply once it is refused. initParams reads the leave id and query type from
 * the Intent. setData shows a waiting state and runs mAskForDetailRunnable through executeTask,
 * which calls the "leave/teacher" service with the cached login token. On success, refreshUI fills
 * the detail view, adds one row per course change and adds one row per approval node. The label
 * that refreshActionInfo puts on the action button decides what a click does. A successful revoke
 * sets mRevokeActionResult, and leaving by the title's left button or the back key then posts a
 * DataChanged event carrying that flag and the query type.
 */
package com.zenvotra.eschool.ui.askfor;

import android.app.Activity;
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
import com.zenvotra.common.http.RESTUtil;
import com.zenvotra.common.http.api.RESTService;
import com.zenvotra.common.http.askfor.AskForTeacherDetail;
import com.zenvotra.common.http.askfor.CourseInfo;
import com.zenvotra.common.http.model.LoginResp;
import com.zenvotra.common.http.model.ResultResp;
import com.zenvotra.common.logger.LogUtils;
import com.zenvotra.common.util.AppUtil;
import com.zenvotra.common.util.DialogUtil;
import com.zenvotra.common.util.ErrorParseHelper;
import com.zenvotra.common.util.FunctionShowPopupWindow;
import com.zenvotra.common.util.TimeParser;
import com.zenvotra.common.util.ToastManager;
import com.zenvotra.eschool.R;
import com.zenvotra.eschool.ui.view.AskForHandleStateView;
import com.zenvotra.eschool.ui.view.AskForTeacherDetailView;
import com.zenvotra.eschool.ui.view.ChangeCourseInfoView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit.Call;
import retrofit.Response;
import retrofit.Retrofit;

public class AskForDetailActivity extends BaseTitleActivity {

    /**
     * Button labels: index 0 is shown for HANDLING and opens the revoke popup, index 1 is shown
     * for REFUSE and opens AskForApplyActivity; onOtherClick matches the button's text against
     * these entries, so editing a label also changes the click routing.
     */
    private static final String[] ASKFOR_ACTION = {"撤销", "重新申请"};

    private Button mAskForAction;
    private String mLeaveId;
    /**
     * Stays WAIT unless initParams overwrites it from the Intent; it is only read when it is
     * echoed back in initEventData.
     */
    private QueryType mQueryType = QueryType.WAIT;

    private AskForTeacherDetailView mAskForLeaveDetail;
    private LinearLayout mChangeCourseParent;
    private LinearLayout mAskForHandleContainer;
    /**
     * Holds the last non-empty course list received; a null or empty list leaves it unchanged.
     */
    private List<CourseInfo> mCourseInfoList;

    private TeacherLeaveType mLeaveType;
    /**
     * Null until a detail with leave info arrives; both the action button and the state icon are
     * derived from it.
     */
    private TeacherLeaveResultType mCurrAskForResultType;
    /**
     * Each revoke response overwrites this with that response's success, and it gates the event
     * posted when the screen closes.
     */
    private boolean mRevokeActionResult = false;

    @Override
    public int centerLayoutId() {
        return R.layout.activity_askfor_teacher_detail;
    }

    @Override
    public void onCenterViewCreated(View root) {
        hideRight();
        // The no-data state stays up until a successful response with a non-null body calls
        // hideNoData, so errors and failures leave it showing.
        showNoData(null);
        this.mAskForLeaveDetail = (AskForTeacherDetailView)
                findViewById(R.id.askfor_detail);
        this.mChangeCourseParent = (LinearLayout)
                findViewById(R.id.change_course_parent);
        // Both containers start empty because refreshUI only appends rows to them and never
        // removes any.
        this.mChangeCourseParent.removeAllViews();
        this.mAskForHandleContainer = (LinearLayout)
                findViewById(R.id.askfor_handle_state_container);
        this.mAskForHandleContainer.removeAllViews();
        this.mAskForAction = (Button) findViewById(R.id.askfor_action);
    }

    @Override
    public void initParams() {
        Intent mIntent = getIntent();
        this.mLeaveId = mIntent.getStringExtra("KEY_LEAVE_ID");
        this.mQueryType = QueryType.parse(mIntent.getStringExtra("KEY_QUERY_TYPE"));
    }

    @Override
    public void setData() {
        showWaiting(null);
        // The waiting state is hidden by the request's callbacks, so it is shown before the task
        // is queued.
        RESTUtil.getRest().executeTask(mAskForDetailRunnable);
    }

    @Override
    public void setListener() {
        this.mAskForAction.setOnClickListener(this);
    }

    @Override
    public void leftClick(View left) {
        // The event is only posted after a successful revoke, so closing without a change notifies
        // no one.
        if (mRevokeActionResult)
            EventBus.getDefault().post(initEventData());
        AskForDetailActivity.this.finish();
    }

    @Override
    public void rightClick(View right) {

    }

    @Override
    public void onOtherClick(View view) {
        int id = view.getId();
        if (id == mAskForAction.getId()) {
            // Routing depends on the label currently on the button rather than on
            // mCurrAskForResultType; the two stay in step because refreshActionInfo sets both.
            if (ASKFOR_ACTION[0].equals(mAskForAction.getText())) {
                showRevokePopup();
            } else if (ASKFOR_ACTION[1].equals(mAskForAction.getText())) {
                skipToActivity(AskForApplyActivity.class);
            }
        }
    }

    Runnable mAskForDetailRunnable = new Runnable() {
        @Override
        public void run() {
            reqAskForDetail();
        }
    };

    /**
     * 老师请假详情请求
     */
    private void reqAskForDetail() {
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(),
                LoginResp.class);
        // The request is only sent when a cached LoginResp exists and showNetError() returns
        // false; otherwise nothing is enqueued.
        if (mLoginResp != null && !showNetError()) {
            RESTService mRestService = RESTUtil.getRest().getAskForService(
                    "leave/teacher");
            Call<AskForTeacherDetail> mCall = mRestService.getTeacherAskForDetail
                    (mLeaveId, mLoginResp.getAccessToken());
            mCall.enqueue(new retrofit.Callback<AskForTeacherDetail>() {
                @Override
                public void onResponse(Response<AskForTeacherDetail> response,
                                       Retrofit retrofit) {
                    // A non-success status is handed to ErrorParseHelper, and a success with a
                    // null body changes nothing; hideWaiting runs in every response case.
                    if (response.isSuccess()) {
                        AskForTeacherDetail mAskForDetail = response.body();
                        if (mAskForDetail != null) {
                            refreshUI(mAskForDetail);
                            hideNoData();
                        }
                    } else {
                        ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                    }
                    hideWaiting();
                }

                @Override
                public void onFailure(Throwable t) {
                    hideWaiting();
                    LogUtils.e("onFailure " + t.getLocalizedMessage());
                }
            });
        }
    }

    /**
     * 更新详情信息界面
     */
    private void refreshUI(AskForTeacherDetail mAskForDetail) {
        AskForTeacherDetail.AskForInfo mAskForInfo = mAskForDetail.getLeaveInfo();
        if (mAskForInfo != null) {
            // The final result must be stored before the next two calls, because both of them read
            // mCurrAskForResultType.
            mCurrAskForResultType = mAskForInfo.getFinalResult();
            refreshActionInfo();
            refreshAskForInfo(mAskForInfo);
        }
        List<AskForTeacherDetail.ApprovalNode> mApprovalNodes =
                mAskForDetail.getApprovalNodes();
        if (mApprovalNodes != null && !mApprovalNodes.isEmpty()) {
            refreshHandleStateInfo(mApprovalNodes);
        }
    }

    /**
     * 更新action按钮
     */
    private void refreshActionInfo() {
        // The button is visible only for HANDLING or REFUSE; any other result hides it, and the
        // label keeps whatever text it had before.
        mAskForAction.setVisibility(TeacherLeaveResultType.HANDLING == mCurrAskForResultType
                || TeacherLeaveResultType.REFUSE == mCurrAskForResultType ?
                View.VISIBLE : View.GONE);
        if (TeacherLeaveResultType.HANDLING == mCurrAskForResultType) {
            mAskForAction.setText(ASKFOR_ACTION[0]);
        } else if (TeacherLeaveResultType.REFUSE == mCurrAskForResultType) {
            mAskForAction.setText(ASKFOR_ACTION[1]);
        }
    }

    /**
     * 更新请假信息
     */
    private void refreshAskForInfo(AskForTeacherDetail.AskForInfo mAskForInfo) {
        // mLeaveType is assigned inline from getType() as a side effect of building the reason
        // text, and that value is then parsed for display.
        mAskForLeaveDetail.setAskForUserIcon(mAskForInfo.getAvatar(), 56)
                .setAskForUserName(mAskForInfo.getName())
                .setDepartName(mAskForInfo.getBelongDept())
                .setWorkNum(mAskForInfo.getNum())
                .setAskForWhy((mLeaveType = mAskForInfo.getType()).parse())
                .setStartTime(mAskForInfo.getStartTime())
                .setEndTime(mAskForInfo.getEndTime())
                .setDurationTime(mAskForInfo.getDuration())
                .setAskForReason(mAskForInfo.getReason());
        refreshChangeCourseUI(mAskForInfo.getCourses());
        // Picks the state drawable for the final result; result values not listed here hide the
        // state icon.
        switch (mCurrAskForResultType) {
            case HANDLING:
                mAskForLeaveDetail.setAskForState(R.drawable.task_result_tasking);
                break;
            case COMPLETED:
                mAskForLeaveDetail.setAskForState(R.drawable.task_result_finished);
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
     * 更新调代课信息
     */
    private void refreshChangeCourseUI(List<CourseInfo> mCourseInfos) {
        // A null or empty list adds no rows and leaves mCourseInfoList untouched.
        if (mCourseInfos != null && !mCourseInfos.isEmpty()) {
            mCourseInfoList = mCourseInfos;
            for (CourseInfo mCourseInfo : mCourseInfoList) {
                addChangeCourseView(mCourseInfo);
            }
        }
    }

    /**
     * 添加调代课信息布局
     */
    private void addChangeCourseView(CourseInfo mCourseInfo) {
        ChangeCourseInfoView mChangeCourseView = new ChangeCourseInfoView(
                getContext());
        updateChangeCourseView(mChangeCourseView, mCourseInfo);
        mChangeCourseParent.addView(mChangeCourseView);
    }

    /**
     * 填充调代课信息<br/>
     * 组合样式：MM月dd日 + 节次<br/>
     */
    private void updateChangeCourseView(ChangeCourseInfoView mChangeCourseView, CourseInfo mCourseInfo) {
        // The own-course date is reformatted from yyyy-MM-dd to MM月dd日 and then joined directly to
        // the section's parse() text with no separator, all drawn in grey #666666.
        mChangeCourseView.setSelfName(mCourseInfo.getTeacherLeaveName())
                .setSelfCourseDate(String.format("%s%s",
                        TimeParser.parse(mCourseInfo.getCoursesDate(), "yyyy-MM-dd", "MM月dd日"),
                        mCourseInfo.getCoursesSection().parse()))
                .setSelfCourseName(mCourseInfo.getCoursesName())
                .setChangeCourseEditVisible(false)
                .setSelfNameColor("#666666")
                .setSelfCourseDateColor("#666666")
                .setSelfCourseNameColor("#666666");
        // Falls back from the substitute teacher's name to the link-man's name, then to an empty
        // string when neither exists.
        String otherName = mCourseInfo.getSubstituteTeacherName();
        if (TextUtils.isEmpty(otherName)) {
            if (mCourseInfo.getLinkManData() != null)
                otherName = mCourseInfo.getLinkManData().getName();
            else
                otherName = "";
        }
        String subCourseDate = mCourseInfo.getSubstituteCoursesDate();
        // Only reformats when there is a date and a section; otherwise the raw string, which may
        // be empty or null, is shown as it is.
        if (!TextUtils.isEmpty(subCourseDate) && mCourseInfo.getSubstituteCoursesSection() != null)
            subCourseDate = String.format("%s%s",
                    TimeParser.parse(subCourseDate, "yyyy-MM-dd", "MM月dd日"),
                    mCourseInfo.getSubstituteCoursesSection().parse());
        mChangeCourseView.setOtherName(otherName)
                .setOtherCourseDate(subCourseDate)
                .setOtherCourseName(mCourseInfo.getSubstituteCoursesName())
                .setOtherNameColor("#666666")
                .setOtherCourseDateColor("#666666")
                .setOtherCourseNameColor("#666666");
    }

    /**
     * 更新完成状态信息
     */
    private void refreshHandleStateInfo(List<AskForTeacherDetail.ApprovalNode> mApprovalNodes) {
        // One AskForHandleStateView is built per node, in list order, each showing the node name.
        for (AskForTeacherDetail.ApprovalNode approvalNode : mApprovalNodes) {
            AskForHandleStateView mHanleStateView = new AskForHandleStateView(
                    getContext());
            mHanleStateView.setAskForStateType(approvalNode.getNodeName());
            AskForHandleType mAskForHandleType = approvalNode.getResult();
            // ACCESS and REJECT show the finished icon, the approver name, the result in blue
            // (ACCESS) or red (REJECT), and the reason and time. TASKING shows the in-progress
            // icon with an orange result and hides the details. UNKNOW shows the not-started icon.
            // Any other result keeps only the node name.
            if (mAskForHandleType == AskForHandleType.ACCESS
                    || mAskForHandleType == AskForHandleType.REJECT) {
                String typeName = approvalNode.getName();
                if (!TextUtils.isEmpty(typeName)) {
                    // An empty name stays empty so the row shows no bare full-width brackets; for
                    // example, a name N becomes （N）.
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
            } else if (mAskForHandleType == AskForHandleType.UNKNOW) {
                mHanleStateView.setAskForStateHover(R.drawable.task_state_unstart)
                        .setAskForHandleVisible(false);
            }
            mAskForHandleContainer.addView(mHanleStateView);
        }
        mAskForHandleContainer.setVisibility(View.VISIBLE);
    }

    /**
     * 显示撤销对话框
     */
    private void showRevokeDialog() {
        View view = View.inflate(getContext(),
                R.layout.layout_askfor_revoke_dialog, null);
        final DialogUtil mDialogUtil = DialogUtil.getInstance(getContext());
        mDialogUtil.showDialog(view)
                .setText(R.id.dialog_askfor_remind, "尊敬的用户，您确定要取消本次请假？")
                .setOnClickListener(R.id.dialog_askfor_revoke_ensure, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showWaiting("正在撤销请假...");
                        RESTUtil.getRest().executeTask(mRevokeAskForRunnable);
                        mDialogUtil.dismissDialog();
                    }
                })
                .setOnClickListener(R.id.dialog_askfor_revoke_cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDialogUtil.dismissDialog();
                    }
                });
    }

    /**
     * 显示撤销请假Popup
     */
    private void showRevokePopup() {
        // The override of chooseTwo is the confirm action: it calls super first, then shows the
        // waiting state and queues the revoke request.
        FunctionShowPopupWindow popupWindow = new FunctionShowPopupWindow(getContext()) {
            @Override
            public void chooseTwo() {
                super.chooseTwo();
                showWaiting("正在撤销请假...");
                RESTUtil.getRest().executeTask(mRevokeAskForRunnable);
            }
        };
        popupWindow.setTitle("提示");
        popupWindow.setContent("尊敬的用户，您确定要取消本次请假？");
        // getContext() is cast to Activity so the popup can be anchored on this window's decor
        // view.
        popupWindow.show(((Activity) getContext()).getWindow().getDecorView());
    }

    Runnable mRevokeAskForRunnable = new Runnable() {
        @Override
        public void run() {
            reqRevokeAskFor();
        }
    };

    /**
     * 撤销请假请求
     */
    private void reqRevokeAskFor() {
        // Unlike the detail request, the network check runs before the login lookup; if either
        // check fails, no request is sent and the waiting state shown by chooseTwo is not hidden
        // here.
        if (!showNetError()) {
            LoginResp mLoginResp = AppUtil.getCacheResp(getContext(),
                    LoginResp.class);
            if (mLoginResp != null) {
                RESTService mRestService = RESTUtil.getRest().getAskForService(
                        "leave/teacher");
                Call<ResultResp> mCall = mRestService.revokeTeacherAskFor
                        (mLeaveId, mLoginResp.getAccessToken());
                mCall.enqueue(new retrofit.Callback<ResultResp>() {
                    @Override
                    public void onResponse(Response<ResultResp> response,
                                           Retrofit retrofit) {
                        // The assignment inside the condition records and tests success in one
                        // step; on success the button is hidden so the same request cannot be
                        // revoked again, while the state icon is left as it was.
                        if (mRevokeActionResult = response.isSuccess()) {
                            ToastManager.getInstance(getContext()).show("撤销成功");
                            mAskForAction.setVisibility(View.GONE);
                        } else {
                            ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                        }
                        hideWaiting();
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        hideWaiting();
                        LogUtils.e("onFailure " + t.getLocalizedMessage());
                    }
                });
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isHandle = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (mRevokeActionResult)
                    EventBus.getDefault().post(initEventData());
                AskForDetailActivity.this.finish();
                isHandle = true;
                break;
            default:
                isHandle = super.onKeyDown(keyCode, event);
                break;
        }
        return isHandle;
    }

    /**
     * 返回时发送的事件数据
     */
    private DataChanged<Bundle> initEventData() {
        Bundle mBundle = new Bundle();
        // Listeners receive the revoke outcome and the query type this screen was opened with,
        // under these two keys.
        mBundle.putBoolean("KEY_TASK_RESULT", mRevokeActionResult);
        mBundle.putString("KEY_QUERY_TYPE", mQueryType.value());
        return new DataChanged<Bundle>(mBundle);
    }
}
