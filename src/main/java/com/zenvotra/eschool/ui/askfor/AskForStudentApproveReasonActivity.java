/*
 * Collects an approval comment for one leave request and submits it together with the approve or
 * reject code chosen on the detail screen. initParams reads the leave id and the result code
 * string from the intent, and the title-bar right button, labelled in onCenterViewCreated, starts
 * the request on RESTUtil's executor. On a confirmed result the callback shows a success toast,
 * posts a DataChanged bundle that the detail screen subscribes to, and closes this screen.
 */
package com.zenvotra.eschool.ui.askfor;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.zenvotra.common.base.BaseTitleActivity;
import com.zenvotra.common.bean.DataChanged;
import com.zenvotra.common.http.RESTUtil;
import com.zenvotra.common.http.api.RESTService;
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

public class AskForStudentApproveReasonActivity extends BaseTitleActivity {
    private EditText et_reason;

    @Override
    public void leftClick(View v) {

        finish();
    }

    @Override
    public void rightClick(View v) {
        // A second tap within the double-click window shows a warning toast instead of submitting
        // again.
        if (!BtnClickUtils.isFastDoubleClick()) {
            showWaiting("正在处理您的审批意见");
            RESTUtil.getRest().executeTask(mAskforReasonRunnable);
        } else {
            ToastManager.getInstance(getContext()).show("请勿重复提交！");
        }
    }

    Runnable mAskforReasonRunnable = new Runnable() {
        @Override
        public void run() {
            reqAskforReason();
        }
    };

    @Override
    public void onOtherClick(View v) {

    }

    @Override
    public int centerLayoutId() {
        return R.layout.activity_askfor_approve_reason;
    }

    @Override
    public void onCenterViewCreated(View rootView) {
        showRightBtn();
        setRightBtnTxt("确定");
        et_reason = (EditText) this.findViewById(R.id.et_askfor_approve_reason);
    }

    @Override
    public void initParams() {
        leaveId = getIntent().getStringExtra("KEY_LEAVE_ID");
        // Holds the AskForHandleType value as a string; a non-numeric value makes Integer.parseInt
        // in reqAskforReason throw NumberFormatException.
        result = getIntent().getStringExtra("KEY_TASK_RESULT");
    }

    @Override
    public void setData() {

    }

    @Override
    public void setListener() {

    }

    /**
     * Both set in initParams and sent unchanged with the submission.
     */
    private String leaveId;
    private String result;

    private void reqAskforReason() {

        // Without a cached login no request is made.
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (mLoginResp == null) {
            return;
        }

        // The reason is trimmed and may be empty; it is sent as is.
        String reason = et_reason.getText().toString().trim();

        // Uses the "leave" service without the version argument the detail request passes.
        RESTService mRestService = RESTUtil.getRest().getAskForService("leave");
        Call<ResultResp> mCall = mRestService.submitStudentAskForReason(mLoginResp.getAccessToken(), leaveId, reason,
                Integer.parseInt(result));
        mCall.enqueue(new retrofit.Callback<ResultResp>() {

            @Override
            public void onResponse(Response<ResultResp> response, Retrofit retrofit) {
                if (response.isSuccess()) {
                    ResultResp mResultResp = response.body();
                    // Only a non-null body whose result is true closes the screen; otherwise it
                    // stays open with the waiting state hidden.
                    if (mResultResp != null && mResultResp.isResult()) {
                        ToastManager.getInstance(getContext()).show(getResources().getString(R.string.feedback_sucess));
                        EventBus.getDefault().post(initEventData());
                        AskForStudentApproveReasonActivity.this.finish();
                    }
                } else {
                    ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                }
                hideWaiting();
            }

            @Override
            public void onFailure(Throwable throwable) {
                // Network or conversion failures show the failure toast and keep the screen open
                // for another try.
                ToastManager.getInstance(getContext()).show(getResources().getString(R.string.feedback_failed));
                LogUtils.d(throwable.getLocalizedMessage());
                hideWaiting();
            }
        });
    }

    /**
     * The flag is always true because this is only posted after the server confirmed the
     * submission.
     */
    private DataChanged<Bundle> initEventData() {
        Bundle mBundle = new Bundle();
        mBundle.putBoolean("KEY_TASK_RESULT", true);
        return new DataChanged<Bundle>(mBundle);
    }
}
