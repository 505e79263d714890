/*
 * Screen where a user types a phone number twice to bind it to an account. The next button leads
 * to one check in bundling(): both entries must be present, pass StringUtil.checkIsMobile and
 * match. The number is then saved under PRE_LOGIN_ACCOUNT and sent to the uc service along with
 * the account id and key taken from the intent. A true result opens the success screen with the
 * number. The login link skips binding entirely.
 */
package com.zenvotra.common.app.activity;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvotra.common.R;
import com.zenvotra.common.base.BaseTitleActivity;
import com.zenvotra.common.enums.ClientType;
import com.zenvotra.common.http.RESTUtil;
import com.zenvotra.common.http.api.RESTService;
import com.zenvotra.common.http.model.ResultResp;
import com.zenvotra.common.logger.LogUtils;
import com.zenvotra.common.util.AppUtil;
import com.zenvotra.common.util.ErrorParseHelper;
import com.zenvotra.common.util.SharedUtil;
import com.zenvotra.common.util.StringUtil;
import com.zenvotra.common.util.ToastManager;

import retrofit.Call;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * @Description:验证输入的手机号页面
 */

public class BundlingMobileActivity extends BaseTitleActivity {
    private EditText et_bunding;
    /**
     * Confirmation field; its trimmed text must equal the trimmed text of the first field.
     */
    private EditText mobileEt;
    private Button btn_bundling_next;
    private TextView loginTv;
    /**
     * Written by the watcher when the first entry is valid, then overwritten in bundling() by the
     * confirmation text, so after a submit it holds the second field's value.
     */
    private String mobile;
    private String accountId;
    /**
     * Filled from the KEY_TITLE extra and passed unchanged as the third argument of the bind
     * request.
     */
    private String key;

    @Override
    public void initParams() {
        accountId = getIntent().getStringExtra("KEY_ID");
        key = getIntent().getStringExtra("KEY_TITLE");
    }

    /**
     * Student clients get the green button and link colour; others get blue.
     */
    @Override
    public void setData() {
        //学生和非学生客户端区分
        btn_bundling_next.setBackgroundResource(AppUtil.getClientType(getContext()).equals(ClientType.STUDENT) ?
                R.drawable.common_item_corners_click_green_selector : R.drawable.common_item_corners_click_blue_selector);
        loginTv.setTextColor(AppUtil.getClientType(getContext()).equals(ClientType.STUDENT) ?
                getResources().getColor(R.color.student_style_green) : getResources().getColor(R.color.zone_bule));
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

    }

    TextWatcher mMobileWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Shows the verify_access icon at the right of the first field only while its text
            // passes checkIsMobile; any other text clears every compound drawable.
            if (!TextUtils.isEmpty(s) && StringUtil.checkIsMobile(s.toString())) {
                mobile = s.toString().trim();
                et_bunding.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.verify_access, 0);
            } else {
                et_bunding.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    public void setListener() {
        //编辑监听
        et_bunding.addTextChangedListener(mMobileWatcher);
        //下一步
        btn_bundling_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RESTUtil.getRest().executeTask(bundlingRunnable);
            }
        });
        //直接登录
        loginTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                skipToActivity(ESLoginActivity.class);
            }
        });

    }

    @Override
    public int centerLayoutId() {
        return R.layout.activity_bundling_mobile;
    }

    @Override
    public void onCenterViewCreated(View rootView) {
        hideRight();
        et_bunding = (EditText) findViewById(R.id.bundling_mobile_mobile);
        mobileEt = (EditText) findViewById(R.id.bundling_mobile_mobile_again);
        btn_bundling_next = (Button) findViewById(R.id.bundling_mobile_next);
        loginTv = (TextView) findViewById(R.id.bundling_mobile_login);
    }

    Runnable bundlingRunnable = new Runnable() {
        @Override
        public void run() {
            bundling();
        }
    };

    private void bundling() {
        // Both entries are trimmed, so "x " and "x" count as equal.
        final String num = et_bunding.getText().toString().trim();

        mobile = mobileEt.getText().toString().trim();

        // Checks run in order: empty first field, then checkIsMobile on it, then the match. The
        // first failure shows its toast and returns before any request. An empty confirmation is
        // caught as a mismatch.
        if (TextUtils.isEmpty(num)) {
            ToastManager.getInstance(getActivity()).show("请输入你的手机号码");
            return;
        } else {
            if (!StringUtil.checkIsMobile(num)) {
                ToastManager.getInstance(getContext()).show("请输入正确的手机号");
                return;
            } else if (!mobile.equals(num)) {
                ToastManager.getInstance(getContext()).show("手机输入不一致，请重新输入");
                return;
            } else {
                //保存输入的手机号
                SharedUtil.putString(getContext(), "PRE_LOGIN_ACCOUNT", num);
                RESTService mRestService = RESTUtil.getRest().getService("uc");
                Call<ResultResp> mCall = mRestService.bundling(num, accountId, key);
                mCall.enqueue(new retrofit.Callback<ResultResp>() {
                    @Override
                    public void onResponse(final Response<ResultResp> response, Retrofit retrofit) {
                        // Only an HTTP success whose body reports a true result moves on. A false
                        // or missing body shows nothing, while an HTTP error is shown through
                        // ErrorParseHelper.
                        if (response.isSuccess()) {
                            ResultResp mResultResp = response.body();
                            if (mResultResp != null && mResultResp.isResult()) {
                                ToastManager.getInstance(getContext()).show("验证通过");
                                // The success screen reads this number as KEY_REBIND_MOBILE.
                                skipToActivity(BunblingMobileSuccessActivity.class, "KEY_REBIND_MOBILE", num);
                            }
                        } else {
                            ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                        }
                        // The waiting indicator is hidden on every response branch and on failure.
                        hideWaiting();
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        // Network failures are only logged; the user gets no message.
                        LogUtils.e("onFailure " + t.getLocalizedMessage());
                        hideWaiting();
                    }
                });
            }
        }
    }

}
