/*
 * Shows one leave request to an approver and lets them accept or reject it. The leave id and query
 * type come from the launching Intent. A background task fetches the detail, which fills the step
 * bar, the applicant card and the list of past approval entries. Accept or reject needs a
 * non-empty reason and a popup confirmation, then posts the decision. On success the page updates
 * in place, and leaving it posts a DataChanged event that carries the outcome.
 */
package com.zenvotra.eschool.ui.askfor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zenvotra.common.base.BaseTitleActivity;
import com.zenvotra.common.bean.DataChanged;
import com.zenvotra.common.enums.AskForHandleType;
import com.zenvotra.common.enums.AskForLeaveType;
import com.zenvotra.common.enums.AskForResultType;
import com.zenvotra.common.enums.QueryType;
import com.zenvotra.common.enums.UMengDataDistribution;
import com.zenvotra.common.http.RESTUtil;
import com.zenvotra.common.http.api.RESTService;
import com.zenvotra.common.http.model.AskForHandleDetail;
import com.zenvotra.common.http.model.LoginResp;
import com.zenvotra.common.http.model.ResultResp;
import com.zenvotra.common.logger.LogUtils;
import com.zenvotra.common.util.AppUtil;
import com.zenvotra.common.util.DialogUtil;
import com.zenvotra.common.util.ErrorParseHelper;
import com.zenvotra.common.util.EventUtil;
import com.zenvotra.common.util.FunctionShowPopupWindow;
import com.zenvotra.common.util.TimeParser;
import com.zenvotra.common.util.ToastManager;
import com.zenvotra.eschool.R;
import com.zenvotra.eschool.ui.view.AskForApproveDetailView;
import com.zenvotra.eschool.ui.view.AskForLeaveHanleStateView;
import com.zenvotra.eschool.ui.view.AskForLeaveHanleView;
import com.zenvotra.eschool.ui.widget.StepsView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class AskForApproveActivity extends BaseTitleActivity {

    private StepsView mStepsView;
    /**
     * Card for the applicant and the leave itself, filled by refreshAskForInfo.
     */
    private AskForApproveDetailView mAskForLeaveDetail;
    /**
     * Panel where the approver types a reason. It is shown only while the request is still open
     * for this viewer.
     */
    private AskForLeaveHanleView mAskForHandleView;
    /**
     * Receives one AskForLeaveHanleStateView per recorded decision, plus one for a decision made
     * on this page.
     */
    private LinearLayout mAskForHandleContainer;
    private Button mAskForReject;
    private Button mAskForAccess;

    /**
     * Leave id from the Intent. It is sent with both the detail request and the decision request.
     */
    private String mLeaveId;
    /**
     * Overwritten in initParams. Only REQUIRE can reveal the approve panel in refreshUI.
     */
    private QueryType mQueryType = QueryType.REQUIRE;

    @Override
    public int centerLayoutId() {
        return R.layout.activity_askfor_approve_detail;
    }

    @Override
    public void onCenterViewCreated(View rootView) {
        showRightBtn();
        // The no-data state stays up until a non-null detail body arrives and refreshUI runs.
        showNoData(null);
        mStepsView = (StepsView) findViewById(R.id.stepsView);
        initStepView();
        mAskForLeaveDetail = (AskForApproveDetailView) findViewById(R.id.askfor_detail);
        mAskForHandleContainer = (LinearLayout) findViewById(R.id.askfor_handle_state_container);
        // Clears the container so it holds only the state views added at runtime.
        mAskForHandleContainer.removeAllViews();
        mAskForHandleView = (AskForLeaveHanleView) findViewById(R.id.askfor_handle);
        mAskForReject = (Button) findViewById(R.id.askfor_reject);
        mAskForAccess = (Button) findViewById(R.id.askfor_access);
    }

    /**
     * Colours come from resources; only the label indicator is a fixed white.
     */
    private void initStepView() {
        mStepsView.setOutBarColor(getColor_2(R.color.bg_color_askfor_stepview_outbar))
                .setInnerBarColor(getColor_2(R.color.bg_color_askfor_stepview_innerbar))
                .setInnerBarCompletedColor(getColor_2(R.color.bg_color_askfor_stepview_innerbar_completed))
                .setProgressColorIndicator(getColor_2(R.color.bg_color_askfor_stepview_outbar))
                .setLabelColorIndicator(Color.WHITE);
    }

    private int getColor_2(int colorId) {
        return getResources().getColor(colorId);
    }

    @Override
    public void initParams() {
        Intent intent = getIntent();
        // Passed as-is to the REST calls; nothing here checks it for null or empty.
        mLeaveId  = intent.getStringExtra("KEY_LEAVE_ID");
        mQueryType = QueryType.parse(intent.getStringExtra("KEY_QUERY_TYPE"));
        // The right button text follows the query type, though rightClick does nothing.
        this.setRightBtnTxt(mQueryType.parseValue());
    }

    @Override
    public void setData() {
        this.showWaiting(null);
        // The waiting indicator shown first is hidden by either callback in reqAskForDetail.
        RESTUtil.getRest().executeTask(mAskForDetailRunnable);
    }

    @Override
    public void setListener() {
        mAskForReject.setOnClickListener(this);
        mAskForAccess.setOnClickListener(this);
    }

    @Override
    public void leftClick(View v) {
        // The refresh event is posted only after a successful decision, so the caller reloads only
        // when something changed.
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
        int id = v.getId();
        if (id == mAskForReject.getId()) {
            // The reason is stored now so reqAskForHandle sends the text that was typed at click
            // time.
            mHandleReason = mAskForHandleView.getAskForReason();
            if (TextUtils.isEmpty(mHandleReason)) {
                ToastManager.getInstance(getContext()).show("输入审批理由");
            } else {
                // Set before showHandlePopup because the popup wording and the later request both
                // read mHandleType.
                mHandleType = AskForHandleType.REJECT;
                showHandlePopup();
                EventUtil.setMobclickAgentEvent(getContext(),
                        UMengDataDistribution.ES_MAIN_DISALLOW.name(),
                        UMengDataDistribution.ES_MAIN_DISALLOW.value());
            }
        } else if (id == mAskForAccess.getId()) {
            mHandleReason = mAskForHandleView.getAskForReason();
            if (TextUtils.isEmpty(mHandleReason)) {
                ToastManager.getInstance(getContext()).show("输入审批理由");
            } else {
                mHandleType = AskForHandleType.ACCESS;
                showHandlePopup();
                EventUtil.setMobclickAgentEvent(getContext(),
                        UMengDataDistribution.ES_MAIN_TASKALLOW.name(),
                        UMengDataDistribution.ES_MAIN_TASKALLOW.value());
            }
        }
    }

    /**
     * Wraps reqAskForDetail so RESTUtil's executor can run it.
     */
    Runnable mAskForDetailRunnable = new Runnable() {
        @Override
        public void run() {
            reqAskForDetail();
        }
    };

    /**
     * Does nothing when there is no cached login or showNetError reports no network. In either
     * case no request is made.
     */
    private void reqAskForDetail() {
        final LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (mLoginResp != null && !showNetError()) {
            RESTService mRestService = RESTUtil.getRest().getServiceAt8083("leave");
            Call<AskForHandleDetail> mCall = mRestService.getAskForDetail(mLeaveId, mLoginResp.getAccessToken());
            mCall.enqueue(new Callback<AskForHandleDetail>() {
                @Override
                public void onResponse(Response<AskForHandleDetail> response, Retrofit retrofit) {
                    if (response.isSuccess()) {
                        AskForHandleDetail mAskForHandleDetail = response.body();
                        // A successful response with a null body leaves the no-data state visible.
                        if (mAskForHandleDetail != null) {
                            refreshUI(mAskForHandleDetail);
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
     * Each section is refreshed only when its part of the response is present, so a missing flow,
     * leave info or history leaves that part as it was.
     */
    private void refreshUI(AskForHandleDetail mAskForHandleDetail) {
        List<AskForHandleDetail.NodeStep> mNodeSteps = mAskForHandleDetail.getFlow();
        int curIdx = mAskForHandleDetail.getCurIdx();
        if (mNodeSteps != null && !mNodeSteps.isEmpty()) {
            refreshStepInfo(mNodeSteps, curIdx);
            // The approve panel is offered only while the final result is HANDLING and the viewer
            // came in with REQUIRE. Its heading is the role name of the current step, so curIdx
            // must be a valid index into the flow.
            if (mAskForHandleDetail.getFinalResult() == AskForResultType.HANDLING &&  mQueryType == QueryType.REQUIRE) {
                refreshHandleInfo(View.VISIBLE, mNodeSteps.get(curIdx).getRoleName());
            } else {
                refreshHandleInfo(View.GONE, "");
            }
        }
        AskForHandleDetail.AskForInfo mAskForInfo = mAskForHandleDetail.getLeaveInfo();
        if (mAskForInfo != null) {
            refreshAskForInfo(mAskForInfo);
        }
        List<AskForHandleDetail.HandleStateInfo> mHandleStateInfos = mAskForHandleDetail.getApprovaldetailInfo();
        if (mHandleStateInfos != null && !mHandleStateInfos.isEmpty()) {
            refreshHandleStateInfo(mHandleStateInfos, curIdx);
        }
    }

    /**
     * Labels are role names and names are node names, in flow order. They are kept in the
     * StepsView so later code can index them by step.
     */
    private void refreshStepInfo(List<AskForHandleDetail.NodeStep> mNodeSteps, int curIdx) {
        String[] labels = new String[mNodeSteps.size()];
        String[] names  = new String[mNodeSteps.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = mNodeSteps.get(i).getRoleName();
            names[i] = mNodeSteps.get(i).getName();
        }
        // The completed position is one less than the current index. For example, curIdx 2 passes
        // 1, and reRefreshUI later adds one to it.
        mStepsView.setLabels(labels).setNames(names).setCompletedPosition(curIdx - 1).drawView();
    }

    /**
     * Avatar size is fixed at 56. Sick leave gets a pink tag and every other type a blue one.
     */
    private void refreshAskForInfo(AskForHandleDetail.AskForInfo mAskForInfo) {
        mAskForLeaveDetail.setAskForUserIcon(mAskForInfo.getAvatar(), 56)
                          .setAskForUserName(mAskForInfo.getName())
                          .setAskForReason(mAskForInfo.getReason())
                          .setSpecialityDesc(mAskForInfo.getMajor())
                          .setSchoolNum(mAskForInfo.getNum())
                          .setStartTime(mAskForInfo.getStartTime())
                          .setEndTime(mAskForInfo.getEndTime())
                          .setDurationTime(mAskForInfo.getDuration())
                          .setAskForWhyDetail(mAskForInfo.getType().parse())
                          .setAskForWhyBackground(AskForLeaveType.SICK_LEAVE == mAskForInfo.getType() ? R.color.bg_color_pink : R.color.bg_color_blue)
                          .drawView();
    }

    private void refreshHandleStateInfo(List<AskForHandleDetail.HandleStateInfo> mHandleStateInfos, int completedIndex) {
        // The entries are the steps just before the current one, the last at completedIndex - 1.
        int stepIndex = Math.max(0, completedIndex - mHandleStateInfos.size());
        for (AskForHandleDetail.HandleStateInfo mStateInfo : mHandleStateInfos) {
            AskForLeaveHanleStateView mHanleStateView = new AskForLeaveHanleStateView(getContext());
            // The decision type drives both the state text and the colour: blue for ACCESS, red
            // for anything else.
            final AskForHandleType mAskForHandleType = mStateInfo.getResult();
            mHanleStateView.setAskForHandleType(mStepsView.getLabels()[stepIndex++])
                    .setAskForHandleName(mStateInfo.getName())
                    .setAskForHandleDate(mStateInfo.getApprovalTime())
                    .setAskForHandleReason(mStateInfo.getReason())
                    .setAskForHandleStateText(mAskForHandleType.parse())
                    .setAskForHandleStateBackground(AskForHandleType.ACCESS == mAskForHandleType ? R.color.bg_color_blue : R.color.bg_color_red);
            mAskForHandleContainer.addView(mHanleStateView);
        }
        mAskForHandleContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Hides or shows the reason panel together with the parent of the reject button. That parent
     * is the layout row holding both action buttons.
     */
    private void refreshHandleInfo(int visibility, String name) {
        mAskForHandleView.setAskForHandleType(name);
        mAskForHandleView.setVisibility(visibility);
        ViewGroup mParent = (ViewGroup)mAskForReject.getParent();
        mParent.setVisibility(visibility);
    }

    private void showHandleDialog() {
        final View view = View.inflate(getContext(), R.layout.layout_askfor_revoke_dialog, null);
        final DialogUtil mDialogUtil = DialogUtil.getInstance(getContext());
        String text = String.format("尊敬的用户，您确定要%s该学生的请假？",
                mHandleType == AskForHandleType.ACCESS ? "同意" : "驳回");
        mDialogUtil.showDialog(view)
                .setText(R.id.dialog_askfor_remind, text)
                .setOnClickListener(R.id.dialog_askfor_revoke_ensure, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showWaiting(null);
                        RESTUtil.getRest().executeTask(mAskForHandleRunnable);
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
     * Confirmation step for a decision. Only the chooseTwo option triggers the request; any other
     * choice leaves the page unchanged.
     */
    private void showHandlePopup() {
        FunctionShowPopupWindow popupWindow = new FunctionShowPopupWindow(getContext()) {
            @Override
            public void chooseTwo() {
                // The base behaviour runs first, then the waiting indicator is shown and the
                // decision task is queued.
                super.chooseTwo();
                showWaiting(null);
                RESTUtil.getRest().executeTask(mAskForHandleRunnable);
            }
        };
        String text = String.format("尊敬的用户，您确定要%s该学生的请假？",
                mHandleType == AskForHandleType.ACCESS ? "同意" : "驳回");
        popupWindow.setTitle("提示");
        popupWindow.setContent(text);
        // The cast requires getContext() to be an Activity; the popup is anchored to its window's
        // decor view.
        popupWindow.show(((Activity)getContext()).getWindow().getDecorView());
    }

    /**
     * Written by onOtherClick and read by the popup, the request and reRefreshUI.
     */
    private AskForHandleType mHandleType;
    private String mHandleReason;
    /**
     * Set only from the server's result flag. It stays false when the body is null or the call
     * fails, and decides whether leaving posts an event.
     */
    private boolean mHandleSuccess = false;
    Runnable mAskForHandleRunnable = new Runnable() {
        @Override
        public void run() {
            reqAskForHandle();
        }
    };

    /**
     * Sends the leave id, typed reason, decision code and access token. As with the detail call,
     * nothing is sent without a cached login or with no network.
     */
    private void reqAskForHandle() {
        final LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (mLoginResp != null && !showNetError()) {
            RESTService mRestService = RESTUtil.getRest().getServiceAt8083("leave");
            Call<ResultResp> mCall = mRestService.handleAskFor(mLeaveId,
                    mHandleReason, mHandleType.value(), mLoginResp.getAccessToken());
            mCall.enqueue(new Callback<ResultResp>() {
                @Override
                public void onResponse(Response<ResultResp> response, Retrofit retrofit) {
                    if (response.isSuccess()) {
                        ResultResp mResultResp = response.body();
                        // The assignment inside the condition records the server's result before
                        // testing it. A false result neither refreshes the page nor sets the
                        // success flag.
                        if (mResultResp !=  null && (mHandleSuccess = mResultResp.isResult())) {
                            reRefreshUI();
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
     * Updates the page locally instead of fetching the detail again. The step just decided becomes
     * the completed one and gets a new entry.
     */
    private void reRefreshUI() {
        // For example, server curIdx 2 gave position 1; it becomes 2, the same step whose role
        // name headed the approve panel.
        int completedPosition = mStepsView.getCompletedPosition() + 1;
        mStepsView.setCompletedPosition(completedPosition).drawView();
        AskForLeaveHanleStateView mHanleStateView = new AskForLeaveHanleStateView(getContext());
        final AskForHandleType mAskForHandleType = mHandleType;
        // The role label and node name come from the step arrays at the new position. The date is
        // the device's current date, not a server value.
        mHanleStateView.setAskForHandleType(mStepsView.getLabels()[completedPosition])
                .setAskForHandleName(mStepsView.getNames()[completedPosition])
                .setAskForHandleDate(TimeParser.getDate())
                .setAskForHandleReason(mAskForHandleView.getAskForReason())
                .setAskForHandleStateText(mAskForHandleType.parse())
                .setAskForHandleStateBackground(AskForHandleType.ACCESS == mAskForHandleType ? R.color.bg_color_blue : R.color.bg_color_red);
        mAskForHandleContainer.addView(mHanleStateView);
        mAskForHandleContainer.setVisibility(View.VISIBLE);
        // Hides the panel and buttons so the same request cannot be decided twice from this page.
        refreshHandleInfo(View.GONE, mStepsView.getLabels()[completedPosition]);
        ToastManager.getInstance(getContext()).show("审批成功");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        // The back key does the same as the left title button. Every other key goes to the
        // superclass.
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
     * The receiver gets the success flag and the query type's value in a Bundle, under the same
     * query-type key this Activity reads from its Intent.
     */
    private DataChanged<Bundle> initEventData() {
        Bundle mBundle = new Bundle();
        mBundle.putBoolean("KEY_TASK_RESULT", mHandleSuccess);
        mBundle.putString("KEY_QUERY_TYPE", mQueryType.value());
        return new DataChanged<>(mBundle);
    }

}
