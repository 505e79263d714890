/*
 * Lets the user write a reply to one principal-mailbox letter and send it to the server. The right
 * title button checks that the text is not empty, then runs mFeedBackRunnable on the REST
 * executor, which calls reqFeedback. reqFeedback sends the text with the cached access token and
 * the letter id from the "KEY_ID" extra. On an HTTP response it posts a DataChanged<Bundle> result
 * event for the detail and list screens, then closes. On a transport failure it only shows a
 * toast, and the screen stays open.
 */
package com.zenvotra.eschool.ui.home;

import android.os.Bundle;
import android.text.TextUtils;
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

public class PrincipalMailActivity extends BaseTitleActivity {

    private EditText edt_feed_content;
    /**
     * Holds the trimmed reply text; rightClick fills it for the empty check, and reqFeedback reads
     * the field again before sending.
     */
    private String feedContent;

    @Override
    public void initParams() {

    }

    @Override
    public void setData() {

    }

    @Override
    public int centerLayoutId() {
        return R.layout.activity_principalmail_feed;
    }

    @Override
    public void onCenterViewCreated(View rootView) {
        edt_feed_content = (EditText) findViewById(R.id.edt_feed_content);
        showRightBtn();
        // The right title button is the submit control; its clicks arrive in rightClick.
        setRightBtnTxt("提交");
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
        //双击过快处理
        if (!BtnClickUtils.isFastDoubleClick()) {
            // The waiting indicator goes up before validation, so the empty-text branch below has
            // to hide it again before returning.
            showWaiting("正在提交您的回复");
            feedContent = edt_feed_content.getText().toString().trim();
            if (TextUtils.isEmpty(feedContent)) {
                hideWaiting();
                ToastManager.getInstance(getActivity()).show("内容不能为空!");
                return;
            } else {
                showWaiting("正在处理您宝贵的建议");
                // The request is started from mFeedBackRunnable on the REST executor, not directly
                // from the click handler.
                RESTUtil.getRest().executeTask(mFeedBackRunnable);
            }
        }

    }

    @Override
    public void onOtherClick(View v) {

    }

    Runnable mFeedBackRunnable = new Runnable() {
        @Override
        public void run() {
            reqFeedback();
        }
    };

    /**
     * Sends nothing when no LoginResp is cached. The access token and the letter id passed in by
     * the detail screen are both required by the mailbox call.
     */
    private void reqFeedback() {
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (mLoginResp != null) {
            String mailId = getIntent().getStringExtra("KEY_ID");
            // Re-reads and trims the text the same way rightClick does, so the text sent matches
            // the text that passed the empty check.
            feedContent = edt_feed_content.getText().toString().trim();
            RESTService mRestService = RESTUtil.getRest().getServiceAt8083("other");
            Call<ResultResp> mCall = mRestService.mailbox(mLoginResp.getAccessToken(), mailId, feedContent);
            mCall.enqueue(new Callback<ResultResp>() {
                @Override
                public void onResponse(Response<ResultResp> response, Retrofit retrofit) {
                    if (response.isSuccess()) {
                        ResultResp mResultResp = response.body();
                        // A successful response with a null body posts no event and shows no
                        // toast, but the screen still closes below.
                        if (mResultResp != null) {
                            ToastManager.getInstance(getContext()).show(getResources().getString(R.string.feedback_sucess));
                            // A true result makes the detail screen switch to showing the reply,
                            // and makes the list screen reload.
                            EventBus.getDefault().post(initEventData(true));
                        }
                    } else {
                        EventBus.getDefault().post(initEventData(false));
                        ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                    }
                    hideWaiting();
                    // The screen closes after any HTTP response, whether it succeeded or not.
                    finish();
                }

                @Override
                public void onFailure(Throwable throwable) {
                    ToastManager.getInstance(getContext()).show(getResources().getString(R.string.feedback_failed));
                    LogUtils.d(throwable.getLocalizedMessage());
                    // A transport failure leaves the screen open with the typed text still in
                    // place.
                    hideWaiting();
                }
            });
        }
    }

    /**
     * Wraps the result under "KEY_TASK_RESULT", the key both subscriber screens read back with
     * getBoolean.
     */
    private DataChanged<Bundle> initEventData(boolean result) {
        Bundle mBundle = new Bundle();
        mBundle.putBoolean("KEY_TASK_RESULT", result);
        return new DataChanged<Bundle>(mBundle);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
