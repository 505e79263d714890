/*
 * Changes the phone number bound to the logged-in account. The current number is shown masked,
 * either from cached user info or, when that cache is empty, through a USER_DATA_CHANGED broadcast
 * after UserManager is asked for user info. A watcher enables the code button only for a valid
 * mobile number and remembers that number. The code button queues an SMS code request, and the
 * next button validates the inputs and queues the rebind request. Both requests need a cached
 * login response for the access token, and a successful rebind opens the success screen with the
 * new number.
 */
package com.zenvotra.common.app.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvotra.common.R;
import com.zenvotra.common.app.bussiness.UserManager;
import com.zenvotra.common.base.BaseTitleActivity;
import com.zenvotra.common.enums.ClientType;
import com.zenvotra.common.http.RESTUtil;
import com.zenvotra.common.http.api.RESTService;
import com.zenvotra.common.http.model.LoginResp;
import com.zenvotra.common.http.model.ResultResp;
import com.zenvotra.common.http.model.UserInfo;
import com.zenvotra.common.logger.LogUtils;
import com.zenvotra.common.util.AppUtil;
import com.zenvotra.common.util.ErrorParseHelper;
import com.zenvotra.common.util.StringUtil;
import com.zenvotra.common.util.ToastManager;
import com.zenvotra.common.widget.CountDownButtonView;

import retrofit.Call;
import retrofit.Response;
import retrofit.Retrofit;

public class ESRebindMobileActiviy extends BaseTitleActivity implements CountDownButtonView.CountDownListener {

    private TextView mCurrMobile;
    private EditText mRebindMobile;
    private EditText mCode;
    private CountDownButtonView mGetCode;
    private Button mRebindNext;

    /**
     * Used by both requests; the watcher writes it for each valid input, and prepareRebind writes
     * it again from the trimmed field.
     */
    private String mobile;
    /**
     * The trimmed code text, set just before the rebind task is queued.
     */
    private String code;

    @Override
    public int centerLayoutId() {
        return R.layout.activity_rebind_mobile;
    }

    @Override
    public void onCenterViewCreated(View rootView) {

        mCurrMobile = (TextView) findViewById(R.id.rebind_mobile_curr);
        mRebindMobile = (EditText) findViewById(R.id.rebind_mobile_mobile);
        mCode = (EditText) findViewById(R.id.rebind_mobile_code);
        mGetCode = (CountDownButtonView) findViewById(R.id.rebind_mobile_getcode);
        mRebindNext = (Button) findViewById(R.id.rebind_mobile_next);

        // The student client type gets the green background, and any other client type gets the
        // blue one.
        mRebindNext.setBackgroundResource(AppUtil.getClientType(getContext()).equals(ClientType.STUDENT) ?
                com.zenvotra.common.R.drawable.common_item_corners_click_green_selector : com.zenvotra.common.R.drawable.common_item_corners_click_blue_selector);
    }

    @Override
    public void initParams() {
        hideRight();
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the activity.
        AppUtil.registBroadcast(getContext(), mUserReceiver, "USER_DATA_CHANGED");
    }

    @Override
    public void setData() {
        UserInfo mUserInfo = AppUtil.getCacheResp(getContext(), UserInfo.class);
        // With no cached user info, the label keeps its layout text until the receiver fills it.
        if (mUserInfo == null) {
            UserManager.getInstance(getContext()).getUserInfo(false);
        } else {
            mCurrMobile.setText(StringUtil.hidden(mUserInfo.getUserInfo().getPhone(), 4, '*'));
        }
    }

    @Override
    public void setListener() {
        mRebindMobile.addTextChangedListener(mMobileWatcher);
        mGetCode.addCountDownListener(this);
        mRebindNext.setOnClickListener(this);
    }

    @Override
    public void leftClick(View v) {
        finish();
    }

    @Override
    public void rightClick(View v) {

    }

    @Override
    public void onOtherClick(View v) {
        if (v.getId() == mRebindNext.getId()) {
            prepareRebind();
        }
    }

    @Override
    public void countDownClicked(View v) {
        // The request uses the mobile field, which holds the last number the watcher accepted; the
        // button is enabled only while the input is a valid number.
        RESTUtil.getRest().executeTask(mGetCodeRunnable);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppUtil.unregistBroadcast(getContext(), mUserReceiver);
    }

    BroadcastReceiver mUserReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("USER_DATA_CHANGED".equals(action)) {
                // The extra names the cache entry to read; if that entry yields null, the label is
                // left unchanged.
                String fileName = intent.getStringExtra("KEY_CACHE_NAME");
                UserInfo mUserInfo = (UserInfo) AppUtil.getCacheResp(context, fileName);
                if (mUserInfo != null) {
                    mCurrMobile.setText(StringUtil.hidden(mUserInfo.getUserInfo().getPhone(), 4, '*'));
                }
            }
        }
    };

    TextWatcher mMobileWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Empty input and invalid numbers both disable the code button and remove the mark at
            // the right end of the field.
            if (!TextUtils.isEmpty(s)) {
                if (StringUtil.checkIsMobile(s.toString())) {
                    // mobile keeps the last valid value. Editing to an invalid number disables the
                    // code button but does not clear this field; prepareRebind reads the input
                    // again before submitting.
                    mobile = s.toString().trim();
                    mGetCode.setEnabled(true);
                    // Puts the verify_access drawable at the right end of the field as the mark
                    // for a valid number.
                    mRebindMobile.setCompoundDrawablesWithIntrinsicBounds(0, 0, com.zenvotra.common.R.drawable.verify_access, 0);
                } else {
                    mGetCode.setEnabled(false);
                    mRebindMobile.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
            } else {
                mGetCode.setEnabled(false);
                mRebindMobile.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    Runnable mGetCodeRunnable = new Runnable() {
        @Override
        public void run() {
            reqGetCode();
        }
    };

    private void reqGetCode() {

        // Without a cached login response, nothing is sent and no message appears.
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (mLoginResp != null) {

            RESTService mRestService = RESTUtil.getRest().getService("uc");
            // The number 2 is passed as is, together with the access token stored at login.
            Call<ResultResp> mCall = mRestService.getnote(mobile, 2, mLoginResp.getAccessToken());

            mCall.enqueue(new retrofit.Callback<ResultResp>() {

                @Override
                public void onResponse(Response<ResultResp> response, Retrofit retrofit) {
                    if (response.isSuccess()) {
                        ResultResp mResultResp = response.body();
                        // A successful reply with a null or false body shows nothing and does not
                        // stop the countdown.
                        if (mResultResp != null && mResultResp.isResult()) {
                            ToastManager.getInstance(getContext()).show("获取验证码成功");
                        }
                    } else {
                        // The countdown stops on an HTTP error or a network failure, so a code
                        // can be requested again at once.
                        mGetCode.stopCountDown();
                        ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    mGetCode.stopCountDown();
                    ToastManager.getInstance(getContext()).show("获取验证码失败");
                    LogUtils.d(t.getLocalizedMessage());
                }
            });
        }
    }

    private void prepareRebind() {
        CharSequence codeSequence = mCode.getText();
        // Re-reading the field here covers any edits made after the last valid number. Checks stop
        // at the first failure: empty number, then empty code, then invalid number.
        mobile = mRebindMobile.getText().toString().trim();
        if (TextUtils.isEmpty(mobile)) {
            ToastManager.getInstance(getContext()).show("输入手机号");
        } else if (TextUtils.isEmpty(codeSequence)) {
            ToastManager.getInstance(getContext()).show("输入验证码");
        } else if (!StringUtil.checkIsMobile(mobile)) {
            ToastManager.getInstance(getContext()).show("输入正确的手机号");
        } else {
            code = codeSequence.toString().trim();
            // hideWaiting is called only from the rebind callbacks below.
            showWaiting("正在绑定手机号...");
            RESTUtil.getRest().executeTask(mRebindNextRunnable);
        }
    }

    Runnable mRebindNextRunnable = new Runnable() {
        @Override
        public void run() {
            reqRebindNext();
        }
    };

    private void reqRebindNext() {
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (mLoginResp != null) {
            RESTService mRestService = RESTUtil.getRest().getService("uc");
            // Sends the account id and access token from the cached login response, together with
            // the new number and the code.
            Call<ResultResp> mCall = mRestService.rebindMobile(mLoginResp.getAccountId(), mobile, code, mLoginResp.getAccessToken());
            mCall.enqueue(new retrofit.Callback<ResultResp>() {
                @Override
                public void onResponse(Response<ResultResp> response, Retrofit retrofit) {
                    // Success needs both the HTTP status and a true result in the body. The next
                    // screen receives the new number under KEY_REBIND_MOBILE.
                    if (response.isSuccess()) {
                        ResultResp mResultResp = response.body();
                        if (mResultResp != null && mResultResp.isResult()) {
                            skipToActivity(ESRebindMobileSuccessActivity.class, new String[]{"KEY_REBIND_MOBILE"}, new String[]{mobile});
                        } else {
                            // A reply in the success range whose body is null or false still
                            // counts as a failed rebind.
                            ToastManager.getInstance(getContext()).show("绑定手机号失败");
                        }
                    } else {
                        ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                    }
                    hideWaiting();
                }

                @Override
                public void onFailure(Throwable t) {
                    // Errors here are logged at error level, while the code request logs its
                    // failures at debug level.
                    LogUtils.e(t.getLocalizedMessage());
                    hideWaiting();
                    ToastManager.getInstance(getContext()).show("绑定手机号失败");
                }
            });
        }
    }


}
