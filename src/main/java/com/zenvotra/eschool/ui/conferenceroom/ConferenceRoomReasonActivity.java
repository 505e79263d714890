/*
 * Collects an approval comment for one conference-room application and submits it. initParams
 * reads the id and decision from the launching intent. The right title button starts submission
 * through a Runnable handed to RESTUtil, and reqRepairReason sends the id, the trimmed text and a
 * decision code with the cached token. On a confirmed result it shows a toast, posts a DataChanged
 * event and closes. The waiting indicator shown on click is hidden in the response and failure
 * callbacks.
 */
package com.zenvotra.eschool.ui.conferenceroom;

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
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * 会议室审批意见页面
 */
public class ConferenceRoomReasonActivity extends BaseTitleActivity {

    private EditText et_reason;
    /**
     * Application id, read from KEY_LEAVE_ID.
     */
    private String leaveId;
    /**
     * Decision read from KEY_QUERY_TYPE; the value "yes" is sent as code 1 and any other value as
     * 2.
     */
    private String result;

    @Override
    public void leftClick(View v) {
        finish();
    }

    @Override
    public void rightClick(View v) {
        // A rapid repeat tap shows a warning instead of starting a second submission.
        if (!BtnClickUtils.isFastDoubleClick()) {
            showWaiting("正在处理您的审批意见");
            RESTUtil.getRest().executeTask(mRepairReasonRunnable);
        }else {
            ToastManager.getInstance(getContext()).show("请勿重复提交！");
        }
    }

    @Override
    public void onOtherClick(View v) {

    }

    @Override
    public int centerLayoutId() {
        return R.layout.activity_repair_approve_reason;
    }

    @Override
    public void onCenterViewCreated(View rootView) {
        showRightBtn();
        // The right button labelled here is what triggers rightClick.
        setRightBtnTxt("确定");
        et_reason = (EditText) findViewById(R.id.et_repair_approve_reason);
    }

    @Override
    public void initParams() {
        leaveId = getIntent().getStringExtra("KEY_LEAVE_ID");
        result = getIntent().getStringExtra("KEY_QUERY_TYPE");
    }

    @Override
    public void setData() {

    }

    @Override
    public void setListener() {

    }

    Runnable mRepairReasonRunnable = new Runnable() {
        @Override
        public void run() {
            reqRepairReason();
        }
    };

    private void reqRepairReason() {
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (mLoginResp != null) {
            // Read when the request is built, so the latest text is sent; it may be empty.
            String reason = et_reason.getText().toString().trim();  //原因
            RESTService mRestService = RESTUtil.getRest().getAskForService("mra");
            Call<ResultResp> mCall = mRestService.submitConference(leaveId,
                    reason, result.equals("yes") ? 1 : 2, mLoginResp.getAccessToken());
            mCall.enqueue(new Callback<ResultResp>() {
                @Override
                public void onResponse(Response<ResultResp> response, Retrofit retrofitInstance) {
                    if (response.isSuccess()) {
                        ResultResp mResultResp = response.body();
                        // A successful HTTP response whose body is missing or reports false only
                        // hides the waiting indicator, and the screen stays open.
                        if (mResultResp != null && mResultResp.isResult()) {
                            //反馈完毕
                            ToastManager.getInstance(getContext()).show(getResources().getString(R.string.feedback_sucess));
                            // Posted before finishing, so lists subscribed to DataChanged can
                            // reload.
                            EventBus.getDefault().post(initEventData());
                            ConferenceRoomReasonActivity.this.finish();
                        }
                    } else {
                        ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                    }
                    hideWaiting();
                }

                @Override
                public void onFailure(Throwable throwable) {
                    ToastManager.getInstance(getContext()).show(
                            getResources().getString(R.string.feedback_failed));
                    LogUtils.d(throwable.getLocalizedMessage());
                    hideWaiting();
                }
            });
        }
    }

    /**
     * Builds the change event with only KEY_TASK_RESULT set to true.
     */
    private DataChanged<Bundle> initEventData() {
        Bundle mBundle = new Bundle();
        mBundle.putBoolean("KEY_TASK_RESULT", true);
        return new DataChanged<Bundle>(mBundle);
    }

}
