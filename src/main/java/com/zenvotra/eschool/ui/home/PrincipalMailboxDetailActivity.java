/*
 * Shows one principal-mailbox letter and the first reply to it. initParams registers on EventBus
 * and reads the letter id and the "KEY_QUERY_TYPE" flag. setData uses that flag to show either a
 * reply button or the reply section, then runs mMailDetailRunnable. The runnable fetches the
 * letter and passes the result, or null, to refreshUI. The reply button opens
 * PrincipalMailActivity. Its result event comes back to onEventMainThread, which on success
 * switches the screen to reply mode and reloads it. onDestroy passes the last result on to the
 * list screen.
 */
package com.zenvotra.eschool.ui.home;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easemob.easeui.utils.EaseUserUtils;
import com.zenvotra.common.base.BaseTitleActivity;
import com.zenvotra.common.bean.DataChanged;
import com.zenvotra.common.http.RESTUtil;
import com.zenvotra.common.http.api.RESTService;
import com.zenvotra.common.http.model.LoginResp;
import com.zenvotra.common.http.model.MailBoxResp;
import com.zenvotra.common.util.AppUtil;
import com.zenvotra.common.util.ErrorParseHelper;
import com.zenvotra.common.util.ToastManager;
import com.zenvotra.common.widget.CircleImageView;
import com.zenvotra.eschool.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * 校长信箱详情
 *
 */
public class PrincipalMailboxDetailActivity extends BaseTitleActivity {

    private TextView mMailTitle;
    private TextView mMailDate;
    private TextView mMailSender;
    private TextView mMailContent;
    private String mailId;
    /**
     * True means the letter has no reply yet. The reply button is offered and the reply section is
     * hidden.
     */
    private boolean reply;
    private LinearLayout replyLayout;
    private TextView nameTv, timeTv, contentTv;
    private CircleImageView photo;

    @Override
    public void initParams() {
        EventBus.getDefault().register(this);
        // Callers must pass both "KEY_ID" and "KEY_QUERY_TYPE". The list screen passes the
        // response flag as a string, and only "0" counts as unanswered.
        mailId = getIntent().getStringExtra("KEY_ID");
        //0表示未回复
        reply = getIntent().getStringExtra("KEY_QUERY_TYPE").equals("0");
    }

    @Override
    public void setData() {
        // setData runs at startup and again after a successful reply, so each branch sets both the
        // button and the reply section visibility.
        if (reply) {
            showRightBtn();
            setRightBtnTxt("回复");
            replyLayout.setVisibility(View.GONE);
        } else {
            hideRight();
            replyLayout.setVisibility(View.VISIBLE);
        }
        // The indicator is hidden in refreshUI, whether the request succeeds or fails.
        showWaiting(null);
        RESTUtil.getRest().executeTask(mMailDetailRunnable);
    }

    @Override
    public int centerLayoutId() {
        return R.layout.activity_principal_mailbox_detail;
    }

    @Override
    public void onCenterViewCreated(View rootView) {
        mMailTitle = (TextView) findViewById(R.id.mailbox_title);
        mMailDate = (TextView) findViewById(R.id.mailbox_send_time);
        mMailSender = (TextView) findViewById(R.id.mailbox_sender);
        mMailContent = (TextView) findViewById(R.id.mailbox_content);
        replyLayout = (LinearLayout) findViewById(R.id.reply_ll);
        photo = (CircleImageView) findViewById(R.id.civ_mail_photo);
        nameTv = (TextView) findViewById(R.id.tv_mail_name);
        timeTv = (TextView) findViewById(R.id.tv_mail_time);
        contentTv = (TextView) findViewById(R.id.tv_mail_content);
        // Lets a long letter body scroll inside its TextView.
        mMailContent.setMovementMethod(ScrollingMovementMethod.getInstance());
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
        // Opens the reply editor for the same letter; the editor reports back through a
        // DataChanged<Bundle> event.
        skipToActivity(PrincipalMailActivity.class, "KEY_ID", mailId);
    }

    @Override
    public void onOtherClick(View v) {

    }

    private Runnable mMailDetailRunnable = new Runnable() {
        @Override
        public void run() {
            reqMailDetail();
        }
    };

    /**
     * No request is made when no LoginResp is cached.
     */
    private void reqMailDetail() {
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (mLoginResp != null) {
            RESTService mRestService = RESTUtil.getRest().getServiceAt8083("other");
            Call<MailBoxResp> mCall = mRestService.mailboxDetails(mLoginResp.getAccessToken(), mailId);
            mCall.enqueue(new Callback<MailBoxResp>() {
                @Override
                public void onResponse(Response<MailBoxResp> response, Retrofit retrofit) {
                    // Stays null on a non-success response, so refreshUI shows the no-data state.
                    MailBoxResp mailBoxResp = null;
                    if (response.isSuccess()) {
                        mailBoxResp = response.body();
                    } else {
                        ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                    }
                    refreshUI(mailBoxResp);
                }

                @Override
                public void onFailure(Throwable throwable) {
                    refreshUI(null);
                    ToastManager.getInstance(getContext()).show("请求失败");
                }
            });
        }
    }

    private void refreshUI(MailBoxResp mailBoxResp) {
        if (mailBoxResp != null) {
            mMailTitle.setText(mailBoxResp.getTitle());
            mMailDate.setText(mailBoxResp.getDate());
            mMailSender.setText(mailBoxResp.getName());
            mMailContent.setText(mailBoxResp.getContent());
            // getResponses must not be null here. Only the first reply is shown, even if there are
            // several.
            if (!mailBoxResp.getResponses().isEmpty()) {
                EaseUserUtils.setUserWebAvatar(getContext(), mailBoxResp.getResponses().get(0).getResponserAvatar(), photo);
                nameTv.setText(mailBoxResp.getResponses().get(0).getResponserName());
                timeTv.setText(mailBoxResp.getResponses().get(0).getResponseDate());
                contentTv.setText(mailBoxResp.getResponses().get(0).getResponse());
            }
        } else {
            showNoData(null);
        }
        // Runs for both the filled and the no-data branches.
        hideWaiting();
    }

    /**
     * Builds the same "KEY_TASK_RESULT" bundle the editor posts. onDestroy uses it to pass the
     * last result on.
     */
    private DataChanged<Bundle> initEventData(boolean result) {
        Bundle mBundle = new Bundle();
        mBundle.putBoolean("KEY_TASK_RESULT", result);
        return new DataChanged<Bundle>(mBundle);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Relays the last reply result, so the list screen refreshes when this screen closes after
        // a successful reply. It unregisters first, so this closing screen does not take its own
        // event.
        EventBus.getDefault().unregister(this);
        EventBus.getDefault().post(initEventData(result));
    }

    /**
     * Starts as false. If the user closes the screen without replying, onDestroy posts false, and
     * the list screen ignores a false result.
     */
    private boolean result;

    @Subscribe
    public void onEventMainThread(DataChanged<Bundle> event) {
        Bundle mBundle = event.getMsg();
        if (mBundle != null) {
            result = mBundle.getBoolean("KEY_TASK_RESULT");
            // After a successful reply, clearing reply makes setData hide the button, show the
            // reply section and fetch the letter again, so the new reply appears.
            if (result) {
                reply = false;
                setData();
            }
        }
    }
}
