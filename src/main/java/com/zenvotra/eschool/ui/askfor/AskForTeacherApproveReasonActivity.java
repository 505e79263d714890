/*
 * Collects the approver's reason and submits the approval request prepared by the approve screen.
 * The leave id and the request, with its result and courses, arrive as intent extras. The right
 * title button copies the typed reason into the request and sends it under the cached access
 * token. When the server answers with a true result, it shows a success toast, posts a
 * KEY_TASK_RESULT event that makes the approve screen reload, and closes.
 */
package com.zenvotra.eschool.ui.askfor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.zenvotra.common.base.BaseTitleActivity;
import com.zenvotra.common.bean.DataChanged;
import com.zenvotra.common.http.RESTUtil;
import com.zenvotra.common.http.api.RESTService;
import com.zenvotra.common.http.askfor.TeacherApprovalReasonReq;
import com.zenvotra.common.http.model.LoginResp;
import com.zenvotra.common.http.model.ResultResp;
import com.zenvotra.common.logger.LogUtils;
import com.zenvotra.common.util.AppUtil;
import com.zenvotra.common.util.BtnClickUtils;
import com.zenvotra.common.util.ErrorParseHelper;
import com.zenvotra.common.util.ToastManager;
import com.zenvotra.eschool.R;

import org.greenrobot.eventbus.EventBus;

import retrofit.Call;
import retrofit.Response;
import retrofit.Retrofit;

public class AskForTeacherApproveReasonActivity extends BaseTitleActivity {
    private EditText et_reason;
    private String leaveId, approvalReason;
    private TeacherApprovalReasonReq mTeacherApprovalReasonReq;

    @Override
    public int centerLayoutId() {
        return R.layout.activity_askfor_approve_reason;
    }

    @Override
    public void onCenterViewCreated(View rootView) {
        showRightBtn();
        setRightBtnTxt("确定");
        et_reason = (EditText) findViewById(R.id.et_askfor_approve_reason);
    }

    @Override
    public void initParams() {
        Intent mIntent = getIntent();
        if (null != mIntent) {
            Bundle mBundle = mIntent.getExtras();
            // A missing leave id becomes an empty string.
            leaveId = mBundle.getString("KEY_LEAVE_ID", "");
            mTeacherApprovalReasonReq = (TeacherApprovalReasonReq) mBundle.getSerializable("KEY_APPROVAL_REQ");
        }
    }

    @Override
    public void setData() {

    }

    @Override
    public void setListener() {

    }

    @Override
    public void leftClick(View v) {
        finish();
    }

    @Override
    public void rightClick(View v) {
        if (!BtnClickUtils.isFastDoubleClick()) {
            approvalReason = et_reason.getText().toString();
            // The text is stored as typed, with no check for an empty reason.
            mTeacherApprovalReasonReq.setReason(approvalReason);
            showWaiting("正在处理您的审批意见");
            RESTUtil.getRest().executeTask(mAskforReasonRunnable);
        }
    }

    @Override
    public void onOtherClick(View v) {

    }

    Runnable mAskforReasonRunnable = new Runnable() {
        @Override
        public void run() {
            reqAskforReason();
        }
    };

    private void reqAskforReason() {
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        // Without a cached login or a request from the intent, nothing is sent.
        if (null != mLoginResp && null != mTeacherApprovalReasonReq) {
            RESTService mRestService = RESTUtil.getRest().getAskForService("leave/teacher");
            Call<ResultResp> mCall = mRestService.submitTeacherAskForReason(leaveId, mTeacherApprovalReasonReq, mLoginResp.getAccessToken());
            mCall.enqueue(new retrofit.Callback<ResultResp>() {
                @Override
                public void onResponse(Response<ResultResp> response, Retrofit retrofit) {
                    if (response.isSuccess()) {
                        ResultResp mResultResp = response.body();
                        // A successful response whose result is false shows no toast and keeps the
                        // screen open. Only the waiting indicator is hidden.
                        if (null != mResultResp && mResultResp.isResult()) {
                            ToastManager.getInstance(getContext()).show(getResources().getString(R.string.feedback_sucess));
                            EventBus.getDefault().post(initEventData());
                            finish();
                        }
                    } else {
                        ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                    }
                    hideWaiting();
                }

                @Override
                public void onFailure(Throwable throwable) {
                    ToastManager.getInstance(getContext()).show(getResources().getString(R.string.feedback_failed));
                    LogUtils.d(throwable.getLocalizedMessage());
                    hideWaiting();
                }
            });
        }
    }

    /**
     * The bundle has no KEY_COURSE_INFO entry, so the approve screen reads it as an approval
     * result and reloads.
     */
    private DataChanged<Bundle> initEventData() {
        Bundle mBundle = new Bundle();
        mBundle.putBoolean("KEY_TASK_RESULT", true);
        return new DataChanged<>(mBundle);
    }
}
