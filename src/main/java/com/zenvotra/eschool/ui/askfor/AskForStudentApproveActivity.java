/*
 * Shows one student leave request and lets the current user approve or reject it. initParams reads
 * the leave id and query type from the intent and registers this activity on EventBus; setData
 * shows a waiting state and runs the detail request through RESTUtil's task executor. The async
 * response fills the detail view, adds one state view per approval node and decides whether the
 * approve/reject buttons appear. Either button opens AskForStudentApproveReasonActivity; when that
 * screen posts a successful DataChanged, this activity clears the node list, reloads, and
 * remembers the success so that leaving posts its own DataChanged carrying the query type.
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
import com.zenvotra.common.enums.AskForResultType;
import com.zenvotra.common.enums.QueryType;
import com.zenvotra.common.enums.UMengDataDistribution;
import com.zenvotra.common.http.RESTUtil;
import com.zenvotra.common.http.api.RESTService;
import com.zenvotra.common.http.askfor.AskForDetail;
import com.zenvotra.common.http.model.LoginResp;
import com.zenvotra.common.logger.LogUtils;
import com.zenvotra.common.util.AppUtil;
import com.zenvotra.common.util.BtnClickUtils;
import com.zenvotra.common.util.ErrorParseHelper;
import com.zenvotra.common.util.EventUtil;
import com.zenvotra.eschool.R;
import com.zenvotra.eschool.ui.view.AskForDetailView;
import com.zenvotra.eschool.ui.view.AskForHandleStateView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit.Call;
import retrofit.Response;
import retrofit.Retrofit;

/**
 *
 * Function: 审批学生请假信息
 * 
 */
public class AskForStudentApproveActivity extends BaseTitleActivity {

    /**
     * Starts as REQUIRE and is replaced in initParams with the parsed intent value;
     * refreshActionInfo and initEventData both read it.
     */
    private QueryType mQueryType = QueryType.REQUIRE;
    private AskForDetailView mAskForLeaveDetail;
    private LinearLayout mAskForHandleContainer;
    private LinearLayout mAskForActionButton;
    private Button mAskForActionYes;
    private Button mAskForActionNo;
    /**
     * Set from the server's final result in refreshUI; drives both button visibility and the state
     * image in refreshAskForInfo.
     */
    private AskForResultType mCurrAskForResultType;
    private String mAskforUsername;
    private String mLeaveId;
    /**
     * Becomes true only through onEventMainThread; decides whether leaving this screen posts a
     * DataChanged.
     */
    private boolean mHandleSuccess = false;

    @Override
    public int centerLayoutId() {
        return R.layout.activity_askfor_student_approve;
    }

    @Override
    public void onCenterViewCreated(View rootView) {
        hideRight();
        // The no-data state stays until a non-null detail body arrives and onResponse calls
        // hideNoData.
        showNoData(null);
        mAskForLeaveDetail = (AskForDetailView) this.findViewById(R.id.askfor_detail);
        mAskForHandleContainer = (LinearLayout) this.findViewById(R.id.askfor_handle_state_container);
        // Emptied up front because refreshHandleStateInfo only appends node views.
        mAskForHandleContainer.removeAllViews();

        mAskForActionButton = (LinearLayout) this.findViewById(R.id.ll_askfor);
        mAskForActionNo = (Button) this.findViewById(R.id.askfor_action_No);
        mAskForActionYes = (Button) this.findViewById(R.id.askfor_action_Yes);

    }

    @Override
    public void initParams() {
        Intent intent = this.getIntent();
        mLeaveId = intent.getStringExtra("KEY_LEAVE_ID");
        mQueryType = QueryType.parse(intent.getStringExtra("KEY_QUERY_TYPE"));
        // Registration here is paired with unregister in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public void setData() {
        showWaiting(null);
        RESTUtil.getRest().executeTask(mAskForDetailRunnable);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void setListener() {
        mAskForActionNo.setOnClickListener(this);
        mAskForActionYes.setOnClickListener(this);
    }

    @Override
    public void leftClick(View v) {
        // Notifies subscribers only after an approval was submitted from the reason screen.
        if (mHandleSuccess) {
            EventBus.getDefault().post(initEventData());
        }
        this.finish();
    }

    @Override
    public void rightClick(View v) {
    }

    /**
     * Shared by setData and the reload in onEventMainThread, both running it through RESTUtil's
     * executor.
     */
    Runnable mAskForDetailRunnable = new Runnable() {
        @Override
        public void run() {
            reqAskForDetail();
        }
    };

    @Override
    public void onOtherClick(View v) {

        // Fast repeated taps are ignored so that only one reason screen opens per tap burst.
        if (!BtnClickUtils.isFastDoubleClick()) {

            int id = v.getId();
            // Both branches pass the leave id and the handle type value as a string; the reason
            // screen turns it back into an int with Integer.parseInt before submitting.
            if (id == mAskForActionYes.getId()) {
                // 审批通过
                skipToActivity(AskForStudentApproveReasonActivity.class, new String[] {
                        "KEY_LEAVE_ID", "KEY_TASK_RESULT" }, new String[] {
                        mLeaveId, String.valueOf(AskForHandleType.ACCESS.value()) });
                // Records an analytics event using the enum constant's name and value.
                EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_MAIN_TASKALLOW.name(),
                        UMengDataDistribution.ES_MAIN_TASKALLOW.value());
            } else if (id == mAskForActionNo.getId()) {

                skipToActivity(AskForStudentApproveReasonActivity.class, new String[] {
                        "KEY_LEAVE_ID", "KEY_TASK_RESULT" }, new String[] {
                        mLeaveId, String.valueOf(AskForHandleType.REJECT.value()) });
                EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_MAIN_DISALLOW.name(),
                        UMengDataDistribution.ES_MAIN_DISALLOW.value());
            }
        }
    }

    /**
     * Loads the leave request detail
     */
    private void reqAskForDetail() {
        // Stops before any request when there is no cached login or showNetError reports a network
        // problem.
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (mLoginResp == null) {
            return;
        }
        if (showNetError()) {
            return;
        }

        // The detail is fetched from the "leave" service at "v0.2", authenticated with the cached
        // access token.
        RESTService mRestService = RESTUtil.getRest().getAskForService("leave", "v0.2");
        Call<AskForDetail> mCall = mRestService.getStudentAskForDetail(mLeaveId, mLoginResp.getAccessToken());
        mCall.enqueue(new retrofit.Callback<AskForDetail>() {

            @Override
            public void onResponse(Response<AskForDetail> response, Retrofit retrofit) {
                // A successful response with a null body leaves the no-data state in place.
                if (response.isSuccess()) {
                    AskForDetail mAskForDetail = response.body();
                    if (mAskForDetail != null) {
                        refreshUI(mAskForDetail);
                        hideNoData();
                    }
                } else {
                    // Non-success responses hand the error body to ErrorParseHelper for display.
                    ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                }
                // hideWaiting runs for both success and error responses, and in onFailure.
                hideWaiting();
            }

            @Override
            public void onFailure(Throwable throwable) {
                hideWaiting();
                LogUtils.e("onFailure " + throwable.getLocalizedMessage());
            }
        });

    }

    private void refreshUI(AskForDetail mAskForDetail) {
        AskForDetail.AskForInfo mAskForInfo = mAskForDetail.getLeaveInfo();
        if (mAskForInfo != null) {
            // Must be set before refreshActionInfo and refreshAskForInfo, which both branch on it.
            mCurrAskForResultType = mAskForInfo.getFinalResult();
            refreshActionInfo();
            refreshAskForInfo(mAskForInfo);
        }
        List<AskForDetail.ApprovalNode> mApprovalNodes = mAskForDetail.getApprovalNodes();
        if (mApprovalNodes != null && !mApprovalNodes.isEmpty()) {
            // Runs after refreshActionInfo, so ActionVisibility can only hide the buttons it
            // showed, never show them again.
            refreshHandleStateInfo(mApprovalNodes);
        }
    }

    private void refreshActionInfo() {
        // Buttons are visible only when the final result is HANDLING and the query type's parsed
        // value is not the literal "已审批"; any other case hides them.
        int visibility = AskForResultType.HANDLING == mCurrAskForResultType
                && !mQueryType.parseValue().equals("已审批") ? View.VISIBLE : View.GONE;
        mAskForActionButton.setVisibility(visibility);
    }

    /**
     * Called for TASKING nodes only. An empty or null approver list keeps the current button
     * state; a non-empty list without the cached account id hides the buttons, e.g. approvers [a,
     * b] with account c gives GONE.
     */
    private void ActionVisibility(AskForDetail.ApprovalNode approvalNode) {
        // 审批用户为空时不做判断，保持审批按钮的显示状态
        // 审批用户不为空时，当前用户不在审批者之中则隐藏审批按钮
        String userId = AppUtil.getCacheResp(getContext(), LoginResp.class).getAccountId();
        List<String> userList = approvalNode.getApprovalUsers();
        if (userList != null && !userList.isEmpty()) {
            if (!approvalNode.getApprovalUsers().contains(userId)) {
                mAskForActionButton.setVisibility(View.GONE);
            }
        }
    }

    private void refreshAskForInfo(AskForDetail.AskForInfo mAskForInfo) {
        // Also stores the requester's name into mAskforUsername while filling the view.
        mAskForLeaveDetail.setAskForUserIcon(mAskForInfo.getAvatar(), 56)
                .setAskForUserName(mAskforUsername = mAskForInfo.getName())
                .setClassName(mAskForInfo.getClassName()).setSchoolNum(mAskForInfo.getNum())
                .setAskForWhy(mAskForInfo.getType().parse()).setStartTime(mAskForInfo.getStartTime())
                .setEndTime(mAskForInfo.getEndTime()).setDurationTime(mAskForInfo.getDuration())
                .setAskForReason(mAskForInfo.getReason());

        // NO_GO_OUT leaves the state image unchanged, while any result not listed here hides it.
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
            case GO_OUT:
                mAskForLeaveDetail.setAskForState(R.drawable.task_result_outside);
                break;
            case NO_GO_OUT:
                break;
            case NO_BACK:
                mAskForLeaveDetail.setAskForState(R.drawable.task_result_no_goback);
                break;
            case COME_BACK:
                mAskForLeaveDetail.setAskForState(R.drawable.task_result_goback);
                break;
            default:
                mAskForLeaveDetail.setAskForStateGone();
                break;
        }
    }

    private void refreshHandleStateInfo(List<AskForDetail.ApprovalNode> mApprovalNodes) {
        // One AskForHandleStateView is built and appended per node, in list order.
        for (AskForDetail.ApprovalNode approvalNode : mApprovalNodes) {
            AskForHandleStateView mHanleStateView = new AskForHandleStateView(getContext());
            mHanleStateView.setAskForStateType(approvalNode.getNodeName());
            AskForHandleType mAskForHandleType = approvalNode.getResult();
            // Finished nodes show the approver's name, the result text, reason and time, with one
            // color for ACCESS and another for REJECT.
            if (mAskForHandleType == AskForHandleType.ACCESS || mAskForHandleType == AskForHandleType.REJECT) {
                String typeName = approvalNode.getName();
                if (!TextUtils.isEmpty(typeName)) {
                    // A non-empty name such as "X" becomes "（X）" with full-width parentheses; an
                    // empty or null name is passed through unchanged.
                    typeName = String.format("（%s）", typeName);
                }
                mHanleStateView
                        .setAskForStateHover(R.drawable.task_state_finished)
                        .setAskForStateTypeName(typeName)
                        .setAskForStateResult(mAskForHandleType.parse())
                        .setAskForStateResultColor(mAskForHandleType == AskForHandleType.ACCESS ? "#32bef8" : "#ef4219")
                        .setAskForHandleReason(approvalNode.getReason())
                        .setAskForHandleDate(approvalNode.getApprovalTime()).setAskForHandleVisible(true);
            } else if (mAskForHandleType == AskForHandleType.TASKING) {
                // The pending node hides its reason/date area and then checks whether the current
                // user may act on it.
                mHanleStateView.setAskForStateHover(R.drawable.task_state_tasking)
                        .setAskForStateResult(mAskForHandleType.parse()).setAskForStateResultColor("#e8ab47")
                        .setAskForHandleVisible(false);
                ActionVisibility(approvalNode);
            } else if (mAskForHandleType == AskForHandleType.UNKNOW) {
                // Nodes not yet started show only the unstarted icon; any other handle type gets
                // no styling beyond the node name.
                mHanleStateView.setAskForStateHover(R.drawable.task_state_unstart).setAskForHandleVisible(false);
            }
            mAskForHandleContainer.addView(mHanleStateView);
        }
        // The container is shown only once all node views are added.
        mAskForHandleContainer.setVisibility(View.VISIBLE);
    }

    @Subscribe
    public void onEventMainThread(DataChanged<Bundle> event) {
        Bundle mBundle = event.getMsg();
        if (mBundle != null) {
            // A missing key reads as false, which leaves the screen as it is.
            mHandleSuccess = mBundle.getBoolean("KEY_TASK_RESULT");
            if (mHandleSuccess) {
                // Cleared before reloading because refreshHandleStateInfo appends; without this
                // every node would appear twice after a reload.
                mAskForHandleContainer.removeAllViews();
                RESTUtil.getRest().executeTask(mAskForDetailRunnable);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // The back key behaves like the title-bar left button and is consumed by returning
            // true; other keys go to the superclass.
            case KeyEvent.KEYCODE_BACK:
                if (mHandleSuccess) {
                    EventBus.getDefault().post(initEventData());
                }
                finish();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Packs the success flag and the query type's value so a listener can tell which list to
     * refresh.
     */
    private DataChanged<Bundle> initEventData() {
        Bundle mBundle = new Bundle();
        mBundle.putBoolean("KEY_TASK_RESULT", mHandleSuccess);
        mBundle.putString("KEY_QUERY_TYPE", mQueryType.value());
        return new DataChanged<Bundle>(mBundle);
    }

}
