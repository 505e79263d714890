/*
 * Feedback form: the entered text is checked for emptiness and a six-character minimum, then a
 * waiting dialog is shown and the submission is handed to RESTUtil's task executor. reqFeedback
 * reads the cached login response for the access token and posts the text to the feedback service.
 * On any HTTP reply it reports the outcome, hides the dialog and closes the page, but on a network
 * failure the page stays open. Both the title-bar right button and the in-page submit button run
 * the same checks.
 */
package com.zenvotra.common.app.activity.myself;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zenvotra.common.R;
import com.zenvotra.common.base.BaseTitleActivity;
import com.zenvotra.common.http.RESTUtil;
import com.zenvotra.common.http.api.RESTService;
import com.zenvotra.common.http.model.LoginResp;
import com.zenvotra.common.http.model.ResultResp;
import com.zenvotra.common.logger.LogUtils;
import com.zenvotra.common.util.AppUtil;
import com.zenvotra.common.util.ErrorParseHelper;
import com.zenvotra.common.util.ToastManager;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * 意见反馈 Activity
 */
public class MyFeedbackActivity extends BaseTitleActivity {

    private EditText feedback;
    private Button mFeedBackBtn;
    /**
     * Holds the trimmed text between the click handler and reqFeedback, which runs later and reads
     * this field rather than the edit box.
     */
    private String mFeedBackStr;

    /**
     * Wraps reqFeedback so it can be passed to RESTUtil's executeTask.
     */
    Runnable mFeedBackRunnable = new Runnable() {
        @Override
        public void run() {
            reqFeedback();
        }
    };

    @Override
    public int centerLayoutId() {
        return R.layout.activity_person_feedback;
    }

    @Override
    public void onCenterViewCreated(View view) {
        showRightBtn();
        setRightBtnTxt("提交");
        mFeedBackBtn = (Button) findViewById(R.id.commit_feedback_btn);
        feedback = (EditText) findViewById(R.id.feedback_et);
    }

    @Override
    public void setData() {

    }

    @Override
    public void setListener() {
        mFeedBackBtn.setOnClickListener(this);
    }

    @Override
    public void initParams() {

    }

    @Override
    public void leftClick(View v) {
        finish();
    }

    @Override
    public void rightClick(View v) {
        // Length is counted after trimming, so leading and trailing spaces do not count toward the
        // minimum of 6, but inner spaces do.
        mFeedBackStr = feedback.getText().toString().trim();
        if (TextUtils.isEmpty(mFeedBackStr)) {
            ToastManager.getInstance(getActivity()).show("反馈意见不能为空!");
        } else if (mFeedBackStr.length() < 6) {
            ToastManager.getInstance(getActivity()).show("最少输入6个非空格字符!");
        } else {
            showWaiting("正在处理您宝贵的意见");
            RESTUtil.getRest().executeTask(mFeedBackRunnable);
        }
    }

    @Override
    public void onOtherClick(View v) {
        int id = v.getId();
        if (id == mFeedBackBtn.getId()) {
            // The same checks as rightClick, for the in-page submit button.
            mFeedBackStr = feedback.getText().toString().trim();
            if (TextUtils.isEmpty(mFeedBackStr)) {
                ToastManager.getInstance(getActivity()).show("反馈意见不能为空!");
            } else if (mFeedBackStr.length() < 6) {
                ToastManager.getInstance(getActivity()).show("最少输入6个非空格字符!");
            } else {
                showWaiting("正在处理您宝贵的意见");
                RESTUtil.getRest().executeTask(mFeedBackRunnable);
            }
        }
    }

    private void reqFeedback() {
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        // Without a cached login response no request is sent.
        if (mLoginResp != null) {
            RESTService mRestService = RESTUtil.getRest().getServiceAt8083("other");
            // Sends the access token and the trimmed text through the feedback call of the service
            // that getServiceAt8083 returns for "other".
            Call<ResultResp> mCall = mRestService.feedback(mLoginResp.getAccessToken(), mFeedBackStr);
            mCall.enqueue(new Callback<ResultResp>() {
                @Override
                public void onResponse(Response<ResultResp> response, Retrofit retrofit) {
                    // On HTTP success the success toast appears only when the body reports a true
                    // result, and an error body is passed to ErrorParseHelper for its message. In
                    // both cases the dialog is then hidden and the page closes.
                    if (response.isSuccess()) {
                        ResultResp mResultResp = response.body();
                        if (mResultResp != null && mResultResp.isResult()) {
                            ToastManager.getInstance(getContext()).show(getResources().getString(R.string.feedback_sucess));
                        }
                    } else {
                        ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                    }
                    hideWaiting();
                    finish();
                }

                @Override
                public void onFailure(Throwable t) {
                    // On a network failure the page stays open with its text, so the user can
                    // submit again.
                    ToastManager.getInstance(getContext()).show(getResources().getString(R.string.feedback_failed));
                    LogUtils.d(t.getLocalizedMessage());
                    hideWaiting();
                }
            });
        }
    }
}
