/*
 * Shows one conference room application fetched by its id, draws its status badge and the chain of
 * approval nodes, and offers either approve/reject buttons or a revoke button while the request is
 * still waiting. Loading and revoking are Runnables run through RESTUtil's executor, and each one
 * enqueues a Retrofit call with the cached login token and updates views from the callback.
 * Approval is done in ConferenceRoomReasonActivity, and a DataChanged<Bundle> EventBus event
 * reporting success clears and reloads the node list. mHandleSuccess records whether an approval
 * or revoke succeeded. When the title's back button or the Back key is used, that result is posted
 * together with the query type.
 */
package com.zenvotra.eschool.ui.conferenceroom;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zenvotra.common.base.BaseTitleActivity;
import com.zenvotra.common.bean.DataChanged;
import com.zenvotra.common.enums.AskForHandleType;
import com.zenvotra.common.enums.DpStatusEnum;
import com.zenvotra.common.http.RESTUtil;
import com.zenvotra.common.http.api.RESTService;
import com.zenvotra.common.http.conference.ConferenceDetail;
import com.zenvotra.common.http.model.LoginResp;
import com.zenvotra.common.http.model.ResultResp;
import com.zenvotra.common.logger.LogUtils;
import com.zenvotra.common.util.AppUtil;
import com.zenvotra.common.util.BtnClickUtils;
import com.zenvotra.common.util.DialogUtil;
import com.zenvotra.common.util.ErrorParseHelper;
import com.zenvotra.common.util.FunctionShowPopupWindow;
import com.zenvotra.common.util.ToastManager;
import com.zenvotra.eschool.R;
import com.zenvotra.eschool.ui.view.AskForHandleStateView;
import com.zenvotra.eschool.ui.view.ConferenceRoomDetailView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * 会议室申请详情Activity
 */
public class ConferenceRoomDetailActivity extends BaseTitleActivity {

    private ConferenceRoomDetailView mConferenceRoomDetail;
    private LinearLayout mHandleContainer;
    private LinearLayout mActionButton;
    private LinearLayout mDeleteButton;
    private Button mActionYes;
    private Button mActionNo;
    private Button mActionDelete;
    /**
     * Application id from the KEY_LEAVE_ID extra; it keys both the detail and revoke requests and
     * is forwarded to the reason screen.
     */
    private String mLeaveId;
    /**
     * Status value from KEY_QUERY_TYPE; setData compares it with DpStatusEnum.WAIT's value, and it
     * is echoed back in the exit event.
     */
    private String mQueryType;
    private boolean mHandleSuccess = false;//审批或者删除操作是否完成了

    /**
     * Wraps the revoke call so it can be handed to RESTUtil's executor from the popup confirm
     * path.
     */
    Runnable mDeleteRunnable = new Runnable() {
        @Override
        public void run() {
            DeleteConferenceRoom();
        }
    };

    /**
     * Reused for the first load in setData and for the reload after an approval event.
     */
    Runnable mConferenceRoomDetailRunnable = new Runnable() {
        @Override
        public void run() {
            reqConferenceRoomDetail();
        }
    };

    @Override
    public int centerLayoutId() {
        return R.layout.activity_conferenceroom_detail_approve;
    }

    @Override
    public void onCenterViewCreated(View rootView) {
        hideRight();
        // Starts in the no-data state; only a successful detail response with a non-null body
        // calls hideNoData.
        showNoData(null);
        mConferenceRoomDetail = (ConferenceRoomDetailView) findViewById(R.id.askfor_detail);
        mHandleContainer = (LinearLayout) findViewById(R.id.askfor_handle_state_container);
        // Node views are only ever appended by refreshHandleStateInfo, so the container is emptied
        // before the first load.
        mHandleContainer.removeAllViews();
        mActionButton = (LinearLayout) findViewById(R.id.train_advice_layout);
        mDeleteButton = (LinearLayout) findViewById(R.id.train_delete_layout);
        mActionYes = (Button) findViewById(R.id.train_come_btn);
        mActionNo = (Button) findViewById(R.id.train_nocome_btn);
        mActionDelete = (Button) findViewById(R.id.train_delete_btn);
    }

    @Override
    public void initParams() {
        Intent intent = getIntent();
        mLeaveId = intent.getStringExtra("KEY_LEAVE_ID");
        mQueryType = intent.getStringExtra("KEY_QUERY_TYPE");
        // Registered here and unregistered in onDestroy, so onEventMainThread receives
        // DataChanged<Bundle> posts for as long as the screen exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public void setData() {
        showWaiting(null);
        // The detail request runs asynchronously; the button bars below are chosen from the intent
        // extras alone, without waiting for the response.
        RESTUtil.getRest().executeTask(mConferenceRoomDetailRunnable);
        // Only waiting applications get actions: a KEY_TITLE of "审批" shows the approve/reject bar,
        // and any other title shows the revoke bar; other query types show neither.
        if (mQueryType.equals(DpStatusEnum.WAIT.value())) {
            if (getIntent().getStringExtra("KEY_TITLE").equals("审批")) {
                mActionButton.setVisibility(View.VISIBLE);
                mActionButton.setGravity(Gravity.BOTTOM);
            } else {
                mDeleteButton.setVisibility(View.VISIBLE);
                mDeleteButton.setGravity(Gravity.BOTTOM);
            }
        }
    }

    @Override
    public void setListener() {
        mActionNo.setOnClickListener(this);
        mActionYes.setOnClickListener(this);
        mActionDelete.setOnClickListener(this);
    }

    @Override
    public void leftClick(View v) {
        // The result is passed on only when something changed, so leaving an untouched detail view
        // posts no event.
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
        // Taps that BtnClickUtils judges to be a fast double click are ignored, so one tap cannot
        // open two popups or two reason screens.
        if (!BtnClickUtils.isFastDoubleClick()) {
            int id = v.getId();
            if (id == mActionDelete.getId()) {
                showRevokePopup();
            } else if (id == mActionYes.getId()) {
                // Both choices open the reason screen with the same id and differ only in the
                // KEY_QUERY_TYPE marker passed along.
                skipToActivity(ConferenceRoomReasonActivity.class,
                        new String[]{"KEY_LEAVE_ID", "KEY_QUERY_TYPE"}, new String[]{mLeaveId, "no"});
            } else if (id == mActionNo.getId()) {
                skipToActivity(ConferenceRoomReasonActivity.class,
                        new String[]{"KEY_LEAVE_ID", "KEY_QUERY_TYPE"}, new String[]{mLeaveId, "yes"});
            }
        }
    }

    //显示撤删对话框
    private void showRevokeDialog() {
        View view = View.inflate(getContext(), R.layout.layout_askfor_revoke_dialog, null);
        final DialogUtil mDialogUtil = DialogUtil.getInstance(getContext());
        mDialogUtil.showDialog(view)
                .setText(R.id.dialog_askfor_remind, "尊敬的用户，您确定要撤销该申请？").
                setOnClickListener(R.id.dialog_askfor_revoke_ensure, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showWaiting("正在撤销...");
                        RESTUtil.getRest().executeTask(mDeleteRunnable);
                        mDialogUtil.dismissDialog();

                    }
                }).setOnClickListener(R.id.dialog_askfor_revoke_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialogUtil.dismissDialog();
            }
        });
    }

    //弹出框
    private void showRevokePopup() {
        // Anonymous subclass: choosing the second option keeps the base behaviour, then shows a
        // waiting indicator and starts the revoke.
        FunctionShowPopupWindow popupWindow = new FunctionShowPopupWindow(getContext()) {
            @Override
            public void chooseTwo() {
                super.chooseTwo();
                showWaiting("正在撤销...");
                RESTUtil.getRest().executeTask(mDeleteRunnable);
            }
        };
        popupWindow.setTitle("提示");
        popupWindow.setContent("尊敬的用户，您确定要撤销该申请？");
        // Anchored to the window's decor view; getContext() is cast to Activity here.
        popupWindow.show(((Activity) getContext()).getWindow().getDecorView());
    }

    //撤销会议室申请
    private void DeleteConferenceRoom() {
        // The cached login supplies the access token; without one, or when showNetError reports a
        // problem, no request is sent.
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (mLoginResp == null) {
            return;
        }
        if (showNetError()) {
            return;
        }
        RESTService mRestService = RESTUtil.getRest().getAskForService("mra");
        Call<ResultResp> mCall = mRestService.DeleteConferenceDetail(mLeaveId, mLoginResp.getAccessToken());
        mCall.enqueue(new Callback<ResultResp>() {
            @Override
            public void onResponse(Response<ResultResp> response, Retrofit retrofit) {
                // A null body takes the error path, where the error body is parsed and shown; a
                // body whose isResult is false ends with only the waiting indicator hidden.
                ResultResp mResultResp = response.body();
                if (mResultResp != null) {
                    if (mResultResp.isResult()) {
                        // Records the change so that leaving notifies upstream, then hides the
                        // revoke bar and switches the badge to revoked without reloading the
                        // detail.
                        mHandleSuccess = true;
                        ToastManager.getInstance(getContext()).show("撤销成功");
                        mDeleteButton.setVisibility(View.GONE);
                        mConferenceRoomDetail.setAskForState(R.drawable.task_result_revoke);
                    }
                } else {
                    ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                }
                hideWaiting();
            }

            @Override
            public void onFailure(Throwable t) {
                // Failures are only logged; the waiting indicator is still dismissed.
                hideWaiting();
                LogUtils.e("onFailure " + t.getLocalizedMessage());
            }
        });
    }


    /**
     * Loads the detail and approval nodes for mLeaveId; a successful response fills both the
     * summary and the node list, then removes the no-data placeholder.
     */
    private void reqConferenceRoomDetail() {
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (mLoginResp == null) {
            return;
        }
        if (showNetError()) {
            return;
        }
        RESTService mRestService = RESTUtil.getRest().getAskForService("mra");
        Call<ConferenceDetail> mCall = mRestService.getConferenceDetail(mLeaveId, mLoginResp.getAccessToken());
        mCall.enqueue(new Callback<ConferenceDetail>() {

            @Override
            public void onResponse(Response<ConferenceDetail> response, Retrofit retrofit) {
                // Unlike the revoke call, this checks the HTTP status first; a success with an
                // empty body leaves the no-data view in place.
                if (response.isSuccess()) {
                    ConferenceDetail mAskForDetail = response.body();
                    if (mAskForDetail != null) {
                        refreshUI(mAskForDetail.getDeReInfo());
                        refreshHandleStateInfo(mAskForDetail.getApprovalNodes());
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

    //更新会议室申请详情UI
    private void refreshUI(ConferenceDetail.MraInfoDetail mAskForInfo) {
        mConferenceRoomDetail.setAskForUserIcon(mAskForInfo.getAvatar(), 56)
                .setAskForUserName(mAskForInfo.getName())
                .setClassName(mAskForInfo.getPhone())//电话号码
                .setSchoolNum(mAskForInfo.getBelongDept())//机构
                .setAskForWhy(mAskForInfo.getRoomName())//会议室名称
                .setStartTime(mAskForInfo.getLocation())//地址
                .setEndTime(mAskForInfo.getBegDate())//开始时间
                .setDurationTime(mAskForInfo.getEndDate())//结束时间
                .setTitle(mAskForInfo.getTheme())//主题
                .setContent(mAskForInfo.getRemark());//备注
        // Status codes pick the badge: 1 in progress, 2 approved, 3 rejected, 4 revoked; any other
        // value, for example 0, hides the badge.
        switch (mAskForInfo.getStatus()) {
            case 1://进行中
                mConferenceRoomDetail.setAskForState(R.drawable.task_result_tasking);
                break;
            case 2://审批成功
                mConferenceRoomDetail.setAskForState(R.drawable.task_result_finished);
                break;

            case 3://审批失败
                mConferenceRoomDetail.setAskForState(R.drawable.task_result_reject);
                break;
            case 4: //撤销申请
                mConferenceRoomDetail.setAskForState(R.drawable.task_result_revoke);
                break;
            default:
                mConferenceRoomDetail.setAskForStateGone();
                break;
        }
    }

    //更新会议室申请审批流程详情
    private void refreshHandleStateInfo(List<ConferenceDetail.ApprovalNodeDto> mApprovalNodes) {
        // Adds one AskForHandleStateView per node in list order, so calling this twice without
        // clearing the container shows the chain twice.
        for (ConferenceDetail.ApprovalNodeDto approvalNode : mApprovalNodes) {
            AskForHandleStateView mHanleStateView = new AskForHandleStateView(getContext());
            mHanleStateView.setAskForStateType(approvalNode.getNodeName());
            AskForHandleType mAskForHandleType = approvalNode.getResult();
            // Approved or rejected nodes show the approver name, result, reason and time;
            // in-progress nodes show only the result text; UNKNOW nodes get only the not-started
            // icon.
            if (mAskForHandleType == AskForHandleType.ACCESS ||
                    mAskForHandleType == AskForHandleType.REJECT) {
                String typeName = approvalNode.getName();
                // A non-empty approver name is wrapped in full-width parentheses, so "Office"
                // becomes "（Office）"; an empty name is passed through unchanged.
                if (!TextUtils.isEmpty(typeName)) {
                    typeName = String.format("（%s）", typeName);
                }
                // ACCESS gets the first result color and REJECT the second.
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
                        .setAskForStateResultColor("#f7870f").setAskForHandleVisible(false);
            } else if (mAskForHandleType == AskForHandleType.UNKNOW) {
                mHanleStateView.setAskForStateHover(R.drawable.task_state_unstart).setAskForHandleVisible(false);
            }
            mHandleContainer.addView(mHanleStateView);
        }
        mHandleContainer.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventMainThread(DataChanged<Bundle> event) {
        Bundle mBundle = event.getMsg();
        if (mBundle != null) {
            // The flag is overwritten by every event that carries a bundle, so a later false
            // clears an earlier success.
            mHandleSuccess = mBundle.getBoolean("KEY_TASK_RESULT");
            if (mHandleSuccess) {
                // Old node views are removed before the reload because refreshHandleStateInfo only
                // appends; the approve/reject bar is hidden because the action is done.
                mHandleContainer.removeAllViews();
                RESTUtil.getRest().executeTask(mConferenceRoomDetailRunnable);//重新发请求
                mActionButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back behaves like the title's left button: post the result if something changed,
            // then finish and consume the key.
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
     * Builds the exit event: KEY_TASK_RESULT carries mHandleSuccess and KEY_QUERY_TYPE carries the
     * query type this detail was opened with.
     */
    private DataChanged<Bundle> initEventData() {
        Bundle mBundle = new Bundle();
        mBundle.putBoolean("KEY_TASK_RESULT", mHandleSuccess);
        mBundle.putString("KEY_QUERY_TYPE",mQueryType);
        return new DataChanged<Bundle>(mBundle);
    }

}
