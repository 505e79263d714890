/*
 * Shows one training-room application, fetched by the id in the "KEY_LEAVE_ID" extra, and lets an
 * approver approve, reject or revoke it. initParams reads the id and query type and registers on
 * EventBus. setData starts the detail request on RESTUtil's executor and picks which button bar to
 * show. The request callback fills the detail view through refreshUI and adds one handling-state
 * row through refreshHandleStateInfo. Approve and reject go through TrainRoomReasonActivity, and a
 * later DataChanged event reloads the detail. The mHandleSuccess flag is set by revoke and by that
 * event, and it decides whether the back paths post a DataChanged carrying the result and query
 * type.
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
import com.zenvotra.common.http.RESTUtil;
import com.zenvotra.common.http.api.RESTService;
import com.zenvotra.common.http.model.LoginResp;
import com.zenvotra.common.http.model.ResultResp;
import com.zenvotra.common.http.trainroom.TrainingRoomDetail;
import com.zenvotra.common.logger.LogUtils;
import com.zenvotra.common.util.AppUtil;
import com.zenvotra.common.util.BtnClickUtils;
import com.zenvotra.common.util.DialogUtil;
import com.zenvotra.common.util.ErrorParseHelper;
import com.zenvotra.common.util.FunctionShowPopupWindow;
import com.zenvotra.common.util.ToastManager;
import com.zenvotra.eschool.R;
import com.zenvotra.eschool.ui.view.AskForHandleStateView;
import com.zenvotra.eschool.ui.view.TrainRoomDetailView;

import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * 实训室申请详情
 */
public class TrainRoomDetailActivity extends BaseTitleActivity {

    private TrainRoomDetailView mTrainRoomDetail;
    private LinearLayout mHandleContainer;
    private LinearLayout mActionButton;
    private LinearLayout mDeleteButton;
    private Button mActionYes;
    private Button mActionNo;
    private Button mActionDelete;
    private String mLeaveId;
    private boolean mHandleSuccess = false;
    private int mQueryType;
    /**
     * Circled-number labels for sections 1 to 12. refreshUI indexes this array with section minus
     * one, so a section of 0 or above 12 throws ArrayIndexOutOfBoundsException.
     */
    private String[] classNum = {"①", "②", "③", "④", "⑤", "⑥", "⑦", "⑧", "⑨", "⑩", "⑪", "⑫",};

    @Override
    public int centerLayoutId() {
        return R.layout.activity_trainroom_detail_approve;
    }

    @Override
    public void onCenterViewCreated(View rootView) {
        hideRight();
        // The no-data placeholder stays up until a non-null detail arrives and the request
        // callback calls hideNoData.
        showNoData(null);
        mTrainRoomDetail = (TrainRoomDetailView) findViewById(R.id.askfor_detail);
        mHandleContainer = (LinearLayout) findViewById(R.id.askfor_handle_state_container);
        //清除所有子节点数据
        mHandleContainer.removeAllViews();
        mActionButton = (LinearLayout) findViewById(R.id.train_advice_layout);
        mDeleteButton = (LinearLayout) findViewById(R.id.train_delete_layout);
        mActionYes = (Button) findViewById(R.id.train_come_btn);
        mActionNo = (Button) findViewById(R.id.train_nocome_btn);
        mActionDelete = (Button) findViewById(R.id.train_delete_btn);
    }

    @Override
    public void initParams() {
        Intent mIntent = getIntent();
        mLeaveId = mIntent.getStringExtra("KEY_LEAVE_ID");
        // Integer.parseInt throws NumberFormatException when the extra is missing or not numeric.
        // The value 1 selects approval mode in setData.
        mQueryType = Integer.parseInt(mIntent.getStringExtra("KEY_QUERY_TYPE"));
        // Paired with the unregister in onDestroy, and needed for onEventMainThread to receive
        // DataChanged events.
        EventBus.getDefault().register(this);
    }

    @Override
    public void setData() {
        showWaiting(null);
        // The request is asynchronous, so the title and button bars below are set while the
        // waiting indicator is showing.
        RESTUtil.getRest().executeTask(mTrainRoomDetailRunnable);
        setMiddleTxt(mQueryType == 1 ? "实训室申请审批" : "实训室申请详情");
        if (mQueryType == 1) {
            // In approval mode the "KEY_TITLE" extra must be present, otherwise equals throws
            // NullPointerException. "审批" shows the approve/reject bar and any other title shows
            // the delete bar. A query type other than 1 shows neither bar.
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
    public void leftClick(View view) {
        // An event is posted only after a revoke or an approval result has succeeded, so a plain
        // exit reports nothing.
        if (mHandleSuccess) {
            EventBus.getDefault().post(initEventData());
        }
        finish();
    }

    @Override
    public void rightClick(View view) {

    }

    @Override
    public void onOtherClick(View v) {
        // Drops rapid repeat taps so that one tap cannot start two requests or open two screens.
        if (BtnClickUtils.isFastDoubleClick()) {
            return;
        }
        int id = v.getId();
        if (id == mActionDelete.getId()) {
            showRevokePopup();
        } else if (id == mActionYes.getId()) {
            // The second value is sent under the key "KEY_QUERY_TYPE" but carries the decision
            // "yes" or "no" rather than a number.
            skipToActivity(TrainRoomReasonActivity.class,
                    new String[]{"KEY_LEAVE_ID", "KEY_QUERY_TYPE"},
                    new String[]{mLeaveId,"yes"});
        } else if (id == mActionNo.getId()) {
            skipToActivity(TrainRoomReasonActivity.class,
                    new String[]{"KEY_LEAVE_ID", "KEY_QUERY_TYPE"},
                    new String[]{mLeaveId, "no"});
        }
    }

    /**
     * The ensure button starts the same delete task as the popup and closes the dialog. The cancel
     * button only closes it.
     */
    private void showRevokeDialog() {
        View view = View.inflate(getContext(),
                R.layout.layout_askfor_revoke_dialog, null);
        final DialogUtil mDialogUtil = DialogUtil.getInstance(getContext());
        mDialogUtil.showDialog(view)
                .setText(R.id.dialog_askfor_remind, "尊敬的用户，您确定要撤销该申请？")
                .setOnClickListener(R.id.dialog_askfor_revoke_ensure, new
                        View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showWaiting("正在撤销...");
                                RESTUtil.getRest().executeTask(mDeleteRunnable);
                                mDialogUtil.dismissDialog();
                            }
                        }).setOnClickListener(R.id.dialog_askfor_revoke_cancel, new
                View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialogUtil.dismissDialog();
            }
        });
    }

    private void showRevokePopup() {
        // chooseTwo is treated as the confirm choice. It runs the parent behaviour first and then
        // starts the revoke request.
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
        // Requires getContext() to be an Activity, because the cast throws otherwise. The popup is
        // anchored to that window's decor view.
        popupWindow.show(((Activity)getContext()).getWindow().getDecorView());
    }

    /**
     * 删除实训室申请
     */
    Runnable mDeleteRunnable = new Runnable() {
        @Override
        public void run() {
            DeleteTrainRoom();
        }
    };

    /**
     * Does nothing when there is no cached login or when showNetError reports no network. In those
     * cases no request is sent.
     */
    private void DeleteTrainRoom() {
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (mLoginResp == null || showNetError()) {
            return;
        }
        RESTService mRestService = RESTUtil.getRest().getAskForService("tr");
        Call<ResultResp> mCall = mRestService.DeleteTrainRoomDetail(mLeaveId,mLoginResp.getAccessToken());
        mCall.enqueue(new Callback<ResultResp>() {
            @Override
            public void onResponse(Response<ResultResp> response, Retrofit retrofit) {
                ResultResp mResultResp = response.body();
                if (mResultResp != null) {
                    // A body whose result is false gives no toast and no error message; only the
                    // waiting indicator is hidden.
                    if (mResultResp.isResult()) {
                        // Marking success here makes leftClick and the back key post the result
                        // event.
                        mHandleSuccess = true;
                        ToastManager.getInstance(getContext()).show("撤销成功");
                        // Hides the delete bar so the same application cannot be revoked twice
                        // from this screen.
                        mDeleteButton.setVisibility(View.GONE);
                    }
                } else {
                    // A null body is treated as an error response, and its error body is handed to
                    // ErrorParseHelper.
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
    /**
     * 实训室申请详情
     */
    Runnable mTrainRoomDetailRunnable = new Runnable() {
        @Override
        public void run() {
            reqTrainRoomDetail();
        }
    };

    private void reqTrainRoomDetail() {
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        // Returns under the same conditions as DeleteTrainRoom, so the no-data placeholder stays
        // on screen.
        if (mLoginResp == null || showNetError()) {
            return;
        }
        RESTService mRestService = RESTUtil.getRest().getAskForService("tr");
        Call<TrainingRoomDetail> mCall = mRestService.getTrainRoomDetail(mLeaveId,mLoginResp.getAccessToken(),"XL");
        mCall.enqueue(new Callback<TrainingRoomDetail>() {
            @Override
            public void onResponse(Response<TrainingRoomDetail> response, Retrofit retrofit) {
                // A successful response with a null body changes nothing on screen except hiding
                // the waiting indicator.
                if (response.isSuccess()) {
                    TrainingRoomDetail mAskForDetail = response.body();
                    if (null != mAskForDetail) {
                        refreshUI(mAskForDetail);
                        refreshHandleStateInfo(mAskForDetail);
                        TrainRoomDetailActivity.this.hideNoData();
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

    private void refreshUI(TrainingRoomDetail mAskForInfo) {
        String num = "";
        // Sorts the sections so the labels come out in ascending order whatever order the server
        // sends.
        Arrays.sort(mAskForInfo.getSection());
        for (int i = 0; i < mAskForInfo.getSection().length; i++) {
            // For example, sections {3, 1} sort to {1, 3} and build "① ③ ", with a trailing space.
            num += classNum[mAskForInfo.getSection()[i] - 1] + " ";
        }
        // The second argument, 56, is passed to the view as is, together with the photo.
        mTrainRoomDetail.setAskForUserIcon(mAskForInfo.getPhoto(), 56)
                .setAskForUserName(mAskForInfo.getApplyName())
                .setClassName(mAskForInfo.getDeptName())
                .setSchoolNum(mAskForInfo.getJobNumber())
                .setAskForWhy(mAskForInfo.getTrainRoom())
                .setStartTime(mAskForInfo.getClassName())
                .setEndTime(mAskForInfo.getDate())
                .setTimeNum(num)
                .setDurationTime(mAskForInfo.getContent());
        /**
         * 1待审批  2不同意 3未到 4已到
         */
        switch (mAskForInfo.getStatus()) {
            // Status 1 (pending) and status 2 (rejected) leave the button bars as setData set
            // them. Statuses 3 and 4 are final, so the approve/reject bar is hidden. Any other
            // value hides the state icon.
            case 1:
                mTrainRoomDetail.setAskForState(R.drawable.task_result_wait);
                break;
            case 2:
                mTrainRoomDetail.setAskForState(R.drawable.task_result_dont);
                break;
            case 3:
                mTrainRoomDetail.setAskForState(R.drawable.task_result_nodo);
                mActionButton.setVisibility(View.GONE);
                break;
            case 4:
                mTrainRoomDetail.setAskForState(R.drawable.task_result_do);
                mActionButton.setVisibility(View.GONE);
                break;
            default:
                mTrainRoomDetail.setAskForStateGone();
                break;
        }
    }

    private void refreshHandleStateInfo(TrainingRoomDetail mApprovalNodes) {
        AskForHandleStateView mHanleStateView = new AskForHandleStateView(getContext());
        String typeName = mApprovalNodes.getResponse();
        // Wraps a non-empty responsible-person name in full-width brackets, turning "X" into
        // "（X）". A null or empty name is passed through unchanged.
        if (!TextUtils.isEmpty(typeName)) {
            typeName = String.format("（%s）", typeName);
        }
        mHanleStateView.setAskForStateType("实训室责任人")
                .setAskForStateTypeName(typeName);
        // A result is shown only for the final statuses. Status 3 shows "未到" in #ef4219 and status
        // 4 shows "已到" in #32bef8, along with the remark, the time and the advice control. Any
        // other status shows the not-started icon and hides the handling details.
        if (mApprovalNodes.getStatus() == 3 || mApprovalNodes.getStatus() == 4) {
            mHanleStateView
                    .setAskForStateHover(R.drawable.task_state_finished)
                    .setAskForStateResult(mApprovalNodes.getStatus() == 3 ? "未到" : "已到")
                    .setAskForStateResultColor(mApprovalNodes.getStatus() == 4 ? "#32bef8" : "#ef4219")
                    .setAskForHandleReason(mApprovalNodes.getRemark())
                    .setAskForHandleDate(mApprovalNodes.getTime())
                    .setmAskForAdviceVisible(mApprovalNodes.isFlag(), mLeaveId)
                    .setAskForHandleVisible(true);
        } else {
            mHanleStateView.setAskForStateHover(
                    R.drawable.task_state_unstart).setAskForHandleVisible(false);
        }
        // Each call appends one more row. onEventMainThread clears the container before it
        // reloads, so repeated loads do not stack rows.
        mHandleContainer.addView(mHanleStateView);
        mHandleContainer.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Receives every DataChanged<Bundle> posted on the default bus while this activity is
     * registered, using the default thread mode.
     */
    @Subscribe
    public void onEventMainThread(DataChanged<Bundle> event) {
        Bundle mBundle = event.getMsg();
        if (mBundle != null) {
            // A false or missing result resets the flag, so a later exit posts nothing. A true
            // result clears the rows, refetches the detail and hides the approve/reject bar.
            mHandleSuccess = mBundle.getBoolean("KEY_TASK_RESULT");
            if (mHandleSuccess) {
                mHandleContainer.removeAllViews();
                RESTUtil.getRest().executeTask(mTrainRoomDetailRunnable);
                mActionButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed here, returning true after finishing. Every other key
        // falls through to the parent handler.
        boolean flag = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (mHandleSuccess) {
                    EventBus.getDefault().post(initEventData());
                }
                finish();
                break;
            default:
                flag = super.onKeyDown(keyCode, event);
                break;
        }
        return flag;
    }

    /**
     * The query type is stored as an int here, unlike the String extra this activity reads it
     * from.
     */
    private DataChanged<Bundle> initEventData() {
        Bundle mBundle = new Bundle();
        mBundle.putBoolean("KEY_TASK_RESULT", mHandleSuccess);
        mBundle.putInt("KEY_QUERY_TYPE", mQueryType);
        return new DataChanged<Bundle>(mBundle);
    }
}
