/*
 * Lets a user set a new password after a verification step, using the phone number and SMS code
 * passed in the launching Intent. Two text watchers keep one shared length flag up to date as the
 * user types. The confirm button checks the inputs in a fixed order, shows a waiting dialog and
 * hands a task to the REST helper. That task sends the phone, code and new password to the uc
 * service, and the callback hides the dialog and closes the screen when the server reports
 * success.
 */
package com.zenvotra.common.app.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zenvotra.common.R;
import com.zenvotra.common.base.BaseTitleActivity;
import com.zenvotra.common.enums.ClientType;
import com.zenvotra.common.http.RESTUtil;
import com.zenvotra.common.http.api.RESTService;
import com.zenvotra.common.http.model.ResultResp;
import com.zenvotra.common.logger.LogUtils;
import com.zenvotra.common.util.AppUtil;
import com.zenvotra.common.util.ErrorParseHelper;
import com.zenvotra.common.util.ToastManager;

import retrofit.Call;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * description：重设密码确认界面
 */


public class ESReSetPwdEnsureActivity extends BaseTitleActivity {

    private Button btn_ensure;
    private EditText etFirPwd, etSenPwd;
    private String phone, smsCode;
    private String firstPwd, secondPwd;
    /**
     * Set only by PwdWatcher, which sets it true when the most recently edited field holds 6 to 12
     * characters; it reflects whichever of the two fields changed last, not both.
     */
    private boolean localVerifyAccess = false;

    @Override
    public int centerLayoutId() {
        return R.layout.activity_reset_pwd_ensure;
    }

    @Override
    public void onCenterViewCreated(View rootView) {
        setMiddleTxt("重设密码");
        btn_ensure = (Button) findViewById(R.id.btn_reset_ensure);
        hideRight();
        etFirPwd = (EditText) findViewById(R.id.et_reset_ensure_fir_pwd);
        etSenPwd = (EditText) findViewById(R.id.et_reset_ensure_repassword);
    }

    @Override
    public void initParams() {

        Intent mIntent = getIntent();
        // Either extra may be null if the caller left it out; both are passed to resetCodePwd as
        // they are.
        smsCode = mIntent.getStringExtra("code");
        phone = mIntent.getStringExtra("phone");

        // The student client type gets the green button background, and any other client type gets
        // the blue one.
        btn_ensure.setBackgroundResource(AppUtil.getClientType(getContext()).equals(ClientType.STUDENT) ? com.zenvotra.common.R.drawable.common_item_corners_click_green_selector : com.zenvotra.common.R.drawable.common_item_corners_click_blue_selector);
    }

    @Override
    public void setData() {

    }

    @Override
    public void setListener() {
        btn_ensure.setOnClickListener(this);
        etFirPwd.addTextChangedListener(new PwdWatcher(etFirPwd));
        etSenPwd.addTextChangedListener(new PwdWatcher(etSenPwd));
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
        int id = v.getId();
        if (id == btn_ensure.getId()) {
            // Both values are trimmed before checking, so a field of only spaces counts as empty;
            // the trimmed first value is the one that gets sent.
            firstPwd = etFirPwd.getText().toString().trim();
            secondPwd = etSenPwd.getText().toString().trim();
            // Checks stop at the first failure: empty first field, then empty second field, then
            // mismatch, then the length flag.
            if (TextUtils.isEmpty(firstPwd)) {
                ToastManager.getInstance(getContext()).show(getResources().getString(R.string.User_name_cannot_be_empty));
                etFirPwd.requestFocus();
            } else if (TextUtils.isEmpty(secondPwd)) {
                ToastManager.getInstance(getContext()).show(getResources().getString(R.string.Password_cannot_be_empty));
                etSenPwd.requestFocus();
            } else if (!secondPwd.equals(firstPwd)) {
                ToastManager.getInstance(getContext()).show(getResources().getString(R.string.Two_input_password));
            } else if (!localVerifyAccess) {
                ToastManager.getInstance(getContext()).show("密码长度需在6-12位之间");
            } else if (!TextUtils.isEmpty(firstPwd) && !TextUtils.isEmpty(secondPwd)) {
                // The waiting dialog is hidden only inside the network callbacks of reqResetPwd.
                showWaiting(null);
                RESTUtil.getRest().executeTask(mModifyPwd);
            }
        }
    }

    Runnable mModifyPwd = new Runnable() {
        @Override
        public void run() {
            reqResetPwd();
        }
    };

    private void reqResetPwd() {

        // Reads firstPwd, phone and smsCode from the fields, which were set before the task was
        // queued.
        RESTService mRestService = RESTUtil.getRest().getService("uc");
        Call<ResultResp> mCall = mRestService.resetCodePwd(phone, smsCode, firstPwd);
        mCall.enqueue(new retrofit.Callback<ResultResp>() {
            @Override
            public void onResponse(Response<ResultResp> response, Retrofit retrofit) {
                if (response.isSuccess()) {
                    ResultResp mResultResp = response.body();
                    // A successful HTTP reply whose body is null or reports false shows no
                    // message; only the dialog is hidden below.
                    if (mResultResp != null && mResultResp.isResult()) {
                        ToastManager.getInstance(getContext()).show(getResources().getString(R.string.password_success));
                        finish();
                    }
                } else {
                    // Replies outside the success range are turned into a message by
                    // ErrorParseHelper, which reads the error body.
                    ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                }
                hideWaiting();
            }

            @Override
            public void onFailure(Throwable t) {
                ToastManager.getInstance(getContext()).show(getResources().getString(R.string.password_failed));
                LogUtils.d(t.getLocalizedMessage());
                hideWaiting();
            }
        });
    }

    private class PwdWatcher implements TextWatcher {

        private EditText mEditTxt;

        public PwdWatcher(EditText mEditTxt) {
            this.mEditTxt = mEditTxt;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The length includes spaces, so 5 letters plus a space makes 6 and passes.
            if (s.length() >= 6 && s.length() <= 12) {
                localVerifyAccess = true;
            } else {
                localVerifyAccess = false;
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that reach the activity without being handled clear the error markers on both
        // fields.
        etFirPwd.setError(null);
        etSenPwd.setError(null);
        return super.onTouchEvent(event);
    }

}
