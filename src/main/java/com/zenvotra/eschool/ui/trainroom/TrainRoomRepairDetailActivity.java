/*
 * Shows one training-room repair record with its approval history and lets the user approve,
 * reject or revoke it, depending on how the screen was opened. initParams reads the record id and
 * query type, and setData runs mTrainRoomRepairDetailRunnable. The response fills the detail view
 * and adds one AskForHandleStateView per approval node. Approve and reject open
 * TrainRoomRepairReasonActivity, while revoke asks for confirmation and runs
 * mRepairDeleteRunnable. A successful revoke or a true DataChanged event sets mHandleSuccess.
 * Leaving via the left title button or the back key then posts a DataChanged event before
 * finishing.
 */
package com.zenvotra.eschool.ui.trainroom;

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
import com.zenvotra.common.http.model.LoginResp;
import com.zenvotra.common.http.model.ResultResp;
import com.zenvotra.common.http.trainroom.RepairDetail;
import com.zenvotra.common.logger.LogUtils;
import com.zenvotra.common.util.AppUtil;
import com.zenvotra.common.util.BtnClickUtils;
import com.zenvotra.common.util.DialogUtil;
import com.zenvotra.common.util.ErrorParseHelper;
import com.zenvotra.common.util.FunctionShowPopupWindow;
import com.zenvotra.common.util.ToastManager;
import com.zenvotra.eschool.R;
import com.zenvotra.eschool.ui.view.AskForHandleStateView;
import com.zenvotra.eschool.ui.view.TrainRoomRepairDetailView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit.Call;
import retrofit.Response;
import retrofit.Retrofit;

public class TrainRoomRepairDetailActivity extends BaseTitleActivity {

    private TrainRoomRepairDetailView mTrainRoomRepairDetail;
    private String mLeaveId;
    private String mQueryType;
    /**
     * Records whether the record was changed on this screen and so whether leaving posts a
     * DataChanged event. The revoke callback and the event handler write it.
     */
    private boolean mHandleSuccess = false;
    /**
     * mActionButton holds approve/reject and mDeleteButton holds revoke. setData reveals at most
     * one of them.
     */
    private LinearLayout mHandleContainer, mActionButton, mDeleteButton;
    private Button mActionYes, mActionNo, mActionDelete;

    @Override
    public int centerLayoutId() {
        return R.layout.activity_trainroom_repair_detail_approve;
    }

    @Override
    public void onCenterViewCreated(View rootView) {
        hideRight();
        // The no-data placeholder stays until a detail response with a body arrives.
        showNoData(null);
        mTrainRoomRepairDetail = (TrainRoomRepairDetailView) findViewById(R.id.askfor_detail);
        mHandleContainer = (LinearLayout) findViewById(R.id.askfor_handle_state_container);
        // Cleared so the container holds only the node views added by refreshHandleStateInfo.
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
        // setData dereferences mQueryType, so the launching screen must supply "KEY_QUERY_TYPE".
        mQueryType = intent.getStringExtra("KEY_QUERY_TYPE");

        EventBus.getDefault().register(this);
    }

    @Override
    public void setData() {
        // The waiting state is cleared by the detail callback on response or failure.
        showWaiting(null);
        RESTUtil.getRest().executeTask(mTrainRoomRepairDetailRunnable);
        // Buttons appear only for the WAIT query type. The "审批" title sent by the approval list
        // shows approve/reject, and any other title shows revoke. The detail request is already
        // running independently of this.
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
        // Same exit path as the back key in onKeyDown, so both ways of leaving notify the list
        // when the record changed.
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
        // Rapid repeated taps are ignored, so a double tap cannot open two reason screens or two
        // confirmations.
        if (!BtnClickUtils.isFastDoubleClick()) {
            int id = v.getId();
            if (id == mActionDelete.getId()) {
                showRevokePopup();
            } else if (id == mActionYes.getId()) {
                // The reason screen gets the record id and "yes" here, or "no" in the branch
                // below.
                skipToActivity(TrainRoomRepairReasonActivity.class, new String[]{"KEY_LEAVE_ID", "KEY_TASK_RESULT"},
                        new String[]{mLeaveId, "yes"});
            } else if (id == mActionNo.getId()) {
                skipToActivity(TrainRoomRepairReasonActivity.class, new String[]{"KEY_LEAVE_ID", "KEY_TASK_RESULT"},
                        new String[]{mLeaveId, "no"});
            }
        }
    }

    /**
     * Dialog form of the revoke confirmation. Confirm shows the waiting text, runs
     * mRepairDeleteRunnable and dismisses; cancel only dismisses.
     */
    private void showRevokeDialog() {
        View view = View.inflate(getContext(), R.layout.layout_askfor_revoke_dialog, null);
        final DialogUtil mDialogUtil = DialogUtil.getInstance(getContext());
        mDialogUtil.showDialog(view)
                .setText(R.id.dialog_askfor_remind, "尊敬的用户，您确定要撤销该申请？")
                .setOnClickListener(R.id.dialog_askfor_revoke_ensure, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showWaiting("正在撤销...");
                        RESTUtil.getRest().executeTask(mRepairDeleteRunnable);
                        mDialogUtil.dismissDialog();
                    }
                }).setOnClickListener(R.id.dialog_askfor_revoke_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialogUtil.dismissDialog();
            }
        });
    }

    /**
     * 显示撤销确认框
     */
    private void showRevokePopup() {
        // Popup form of the revoke confirmation. Only the second choice starts the delete, after
        // the base handling in super.chooseTwo().
        FunctionShowPopupWindow popupWindow = new FunctionShowPopupWindow(getContext()) {
            @Override
            public void chooseTwo() {
                super.chooseTwo();
                showWaiting("正在撤销...");
                RESTUtil.getRest().executeTask(mRepairDeleteRunnable);
            }
        };
        popupWindow.setTitle("提示");
        popupWindow.setContent("尊敬的用户，您确定要撤销该申请？");
        // Anchored to the decor view of the hosting window, which requires getContext() to be an
        // Activity.
        popupWindow.show(((Activity) getContext()).getWindow().getDecorView());
    }

    /**
     * 撤销申请
     */
    Runnable mRepairDeleteRunnable = new Runnable() {
        @Override
        public void run() {
            DeleteRepair();
        }
    };

    private void DeleteRepair() {
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        // No request is sent without a cached login, or when showNetError() returns true.
        if (mLoginResp != null && !showNetError()) {
            //初始化接口调用回调
            RESTService mRestService = RESTUtil.getRest().getAskForService("tdr");
            Call<ResultResp> mCall = mRestService.DeleteTrainRoomRepair(mLeaveId, mLoginResp.getAccessToken());
            mCall.enqueue(new retrofit.Callback<ResultResp>() {
                @Override
                public void onResponse(Response<ResultResp> response, Retrofit retrofit) {
                    ResultResp mResultResp = response.body();
                    // A non-null body with a false result changes nothing. A null body is treated
                    // as an error and its error body is parsed. The waiting indicator is hidden in
                    // every response case.
                    if (mResultResp != null) {
                        if (mResultResp.isResult()) {
                            //撤销申请，更新数据
                            mHandleSuccess = true;
                            ToastManager.getInstance(getContext()).show("撤销成功");
                            mDeleteButton.setVisibility(View.GONE);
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
     * 维修详情
     */
    Runnable mTrainRoomRepairDetailRunnable = new Runnable() {
        @Override
        public void run() {
            reqTrainRoomRepairDetail();
        }
    };

    private void reqTrainRoomRepairDetail() {
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (mLoginResp != null && !showNetError()) {
            //初始化接口调用回调
            RESTService mRestService = RESTUtil.getRest().getAskForService("tdr");
            Call<RepairDetail> mCall = mRestService.getTrainRepairDetail(mLeaveId, mLoginResp.getAccessToken());
            mCall.enqueue(new retrofit.Callback<RepairDetail>() {
                @Override
                public void onResponse(Response<RepairDetail> response, Retrofit retrofit) {
                    // On an error status the error body is parsed and the no-data placeholder
                    // stays visible.
                    if (response.isSuccess()) {
                        //请求成功
                        RepairDetail mAskForDetail = response.body();
                        if (mAskForDetail != null) {
                            // refreshUI runs whenever a body arrives. Approval nodes are rendered
                            // only when the list is present and non-empty.
                            refreshUI(mAskForDetail.getDeReInfo());
                            if (mAskForDetail.getApprovalNodeDto() != null && !mAskForDetail.getApprovalNodeDto().isEmpty()) {
                                refreshHandleStateInfo(mAskForDetail.getApprovalNodeDto());
                            }
                            hideNoData();
                        }
                    } else {
                        //请求失败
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

    private void refreshUI(RepairDetail.DeReInfo mInfo) {
        // Repair type 1 displays "是" and any other value "否". The avatar is loaded at size 56.
        mTrainRoomRepairDetail
                .setmUserIconCiv(mInfo.getAvatar(), 56)
                .setmUserNameTv(mInfo.getName())
                .setBelongDept(mInfo.getBelongDept())
                .setNum(mInfo.getNum())
                .setTrName(mInfo.getTrName())
                .setDeviceCost(mInfo.getDeviceCost())
                .setDeviceName(mInfo.getDeviceName())
                .setDeviceNo(mInfo.getDeviceNo())
                .setBuildTime(mInfo.getBuildTime())
                .setLocation(mInfo.getLocation())
                .setType(mInfo.getReparisType()==1?"是":"否")
                .setCost(mInfo.getCost())
                .setContentDigest(mInfo.getMalfunctionDes());

        // Statuses 1 to 4 map to tasking, finished, rejected and revoked badges. Status 4 also
        // hides approve/reject, and any other value hides the badge.
        switch (mInfo.getStatus()) {
            case 1:
                mTrainRoomRepairDetail.setState(R.drawable.task_result_tasking);
                break;
            case 2:
                mTrainRoomRepairDetail.setState(R.drawable.task_result_finished);
                break;
            case 3:
                mTrainRoomRepairDetail.setState(R.drawable.task_result_reject);
                break;
            case 4:
                mActionButton.setVisibility(View.GONE);
                mTrainRoomRepairDetail.setState(R.drawable.task_result_revoke);
                break;
            default:
                mTrainRoomRepairDetail.setStateGone();
                break;
        }
    }

    private void refreshHandleStateInfo(List<RepairDetail.ApprovalNodeDto> mApprovalNodes) {

        // Nodes are appended in list order, one view each. The container must be cleared first, as
        // onCenterViewCreated and onEventMainThread do, or a refetch would duplicate them.
        for (RepairDetail.ApprovalNodeDto approvalNode : mApprovalNodes) {
            AskForHandleStateView mHanleStateView = new AskForHandleStateView(getContext());
            mHanleStateView.setAskForStateType(approvalNode.getNodeName());
            //审批结果
            AskForHandleType mAskForHandleType = approvalNode.getResult();
            // A decided node shows the approver's name in full-width brackets, so a name X becomes
            // "（X）". It also shows the result in one color for ACCESS and another for REJECT, plus
            // the reason and approval time.
            if (mAskForHandleType == AskForHandleType.ACCESS
                    || mAskForHandleType == AskForHandleType.REJECT) {
                //名称加括号显示
                String typeName = approvalNode.getName();
                if (!TextUtils.isEmpty(typeName)) {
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
                // An in-progress node shows the result text but no reason or date. An UNKNOW node
                // shows only the not-started marker, and any other result leaves just the node
                // name.
                mHanleStateView.setAskForStateHover(R.drawable.task_state_tasking)
                        .setAskForStateResult(mAskForHandleType.parse())
                        .setAskForStateResultColor("#f7870f")
                        .setAskForHandleVisible(false);
            } else if (mAskForHandleType == AskForHandleType.UNKNOW) {
                mHanleStateView.setAskForStateHover(R.drawable.task_state_unstart)
                        .setAskForHandleVisible(false);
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

            // A missing "KEY_TASK_RESULT" reads as false, which also clears a success flag set
            // earlier by a revoke.
            mHandleSuccess = mBundle.getBoolean("KEY_TASK_RESULT");
            if (mHandleSuccess) {
                // Removes the old node views before the refetch adds them again, and hides
                // approve/reject because the record has been handled.
                mHandleContainer.removeAllViews();
                RESTUtil.getRest().executeTask(mTrainRoomRepairDetailRunnable);
                mActionButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back is consumed here so the DataChanged event can be posted before finishing. Other
            // keys keep the default handling.
            case KeyEvent.KEYCODE_BACK: {
                if (mHandleSuccess) {
                    EventBus.getDefault().post(initEventData());
                }
                finish();
                return true;
            }
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    private DataChanged<Bundle> initEventData() {
        Bundle mBundle = new Bundle();
        // The list fragment reloads only when this query type matches its own and the result is
        // true.
        mBundle.putBoolean("KEY_TASK_RESULT", mHandleSuccess);
        mBundle.putString("KEY_QUERY_TYPE", mQueryType);
        return new DataChanged<>(mBundle);
    }
}
