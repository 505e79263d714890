/*
 * Collects a written reason for an approve or reject decision on one repair request, read from the
 * KEY_LEAVE_ID and KEY_TASK_RESULT extras. The confirm button submits the trimmed text, the
 * decision code and the cached access token through the REST executor. On a positive server result
 * it shows a success toast, posts a DataChanged event over EventBus and closes.
 */
package com.zenvotra.eschool.ui.trainroom;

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
 * 教室报修理由
 */
public class TrainRoomRepairReasonActivity extends BaseTitleActivity {
    private EditText et_reason;
    private String leaveId, result;

    @Override
    public void leftClick(View v) {
        finish();
    }

    @Override
    public void rightClick(View v) {
        // Taps that BtnClickUtils counts as a fast double click only show a warning toast instead
        // of submitting again.
        if (!BtnClickUtils.isFastDoubleClick()) {
            showWaiting("正在处理您的审批意见");
            RESTUtil.getRest().executeTask(mRepairReasonRunnable);
        } else {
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
        setRightBtnTxt("确定");
        et_reason = (EditText) findViewById(R.id.et_repair_approve_reason);
    }

    @Override
    public void initParams() {
        leaveId = getIntent().getStringExtra("KEY_LEAVE_ID");
        // Compared against "yes" in reqRepairReason to choose the decision code.
        result = getIntent().getStringExtra("KEY_TASK_RESULT");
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

    /**
     * Reads the reason field when the request is built, not when the screen opens; without a
     * cached login no request is made.
     */
    private void reqRepairReason() {
        final LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (mLoginResp != null) {
            String reason = et_reason.getText().toString().trim();
            RESTService mRestService = RESTUtil.getRest().getAskForService("tdr");
            // A result of "yes" sends 1, and any other value, such as "no", sends 2.
            Call<ResultResp> mCall = mRestService.submitTrainRoomRepair(leaveId, reason, result.equals("yes") ? 1 : 2, mLoginResp.getAccessToken());
            mCall.enqueue(new Callback<ResultResp>() {
                @Override
                public void onResponse(Response<ResultResp> response, Retrofit retrofit) {
                    if (response.isSuccess()) {
                        ResultResp mResultResp = response.body();
                        // If the body is missing or reports false, only the waiting indicator is
                        // hidden and the screen stays open for another attempt.
                        if (mResultResp != null && mResultResp.isResult()) {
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
                public void onFailure(Throwable t) {
                    // A network or conversion failure shows the failure toast and leaves the
                    // screen open.
                    ToastManager.getInstance(getContext()).show(getResources().getString(R.string.feedback_failed));
                    LogUtils.d(t.getLocalizedMessage());
                    hideWaiting();
                }
            });
        }
    }

    /**
     * The event bundle carries only KEY_TASK_RESULT set to true; it includes no query type and no
     * request id.
     */
    private DataChanged<Bundle> initEventData() {
        Bundle mBundle = new Bundle();
        mBundle.putBoolean("KEY_TASK_RESULT", true);
        return new DataChanged<>(mBundle);
    }
}
