/*
 * A password-change screen. Tapping the right title button checks the old, new and confirm fields
 * and queues the request on the REST executor. The request takes the account id and token from the
 * cached login response, then sends the old password and the confirm value. A true result logs the
 * user out and closes the screen. Text watchers on the new and confirm fields keep the shared
 * localVerifyAccess length flag, which rightClick reads.
 */
package com.zenvotra.common.app.activity.myself;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.zenvotra.common.R;
import com.zenvotra.common.app.bussiness.UserManager;
import com.zenvotra.common.base.BaseTitleActivity;
import com.zenvotra.common.enums.UMengDataDistribution;
import com.zenvotra.common.http.RESTUtil;
import com.zenvotra.common.http.api.RESTService;
import com.zenvotra.common.http.model.LoginResp;
import com.zenvotra.common.http.model.ResultResp;
import com.zenvotra.common.logger.LogUtils;
import com.zenvotra.common.util.AppUtil;
import com.zenvotra.common.util.ErrorParseHelper;
import com.zenvotra.common.util.EventUtil;
import com.zenvotra.common.util.ToastManager;

import retrofit.Call;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * 修改密码
 */
public class SetPwdActivity extends BaseTitleActivity {

    /**
     * Set from the trimmed fields in rightClick. reqResetPwd reads mOldPwd and mConfirmPwd when
     * the queued task runs, so they must be assigned before the task is queued.
     */
    private String mOldPwd;
    private String mNewPwd;
    private String mConfirmPwd;
    private EditText mOldPwdEdit;
    private EditText mNewPwdEdit; // 新密码
    private EditText mConfirmPwdEdit;
    /**
     * rightClick hands this Runnable to the REST executor, so the request starts inside
     * reqResetPwd.
     */
    Runnable mModifyPwd = new Runnable() { // 修改密码

        @Override
        public void run() {
            reqResetPwd();
        }
    };
    // 本地密码校验结果
    private boolean localVerifyAccess = false;

    public int centerLayoutId() {
        return R.layout.activity_set_pwd_at_my;
    }

    @Override
    public void onCenterViewCreated(View view) {
        // The right title button is the save action, handled by rightClick.
        showRightBtn();
        setRightBtnTxt("保存");
        mOldPwdEdit = (EditText) findViewById(R.id.password_old);
        mNewPwdEdit = (EditText) findViewById(R.id.password_new);
        mConfirmPwdEdit = (EditText) findViewById(R.id.password_comfirm);
    }

    @Override
    public void setData() {

    }

    @Override
    public void setListener() {
        // Only the new and confirm fields get watchers, so the old password's length is never
        // checked locally. Both watchers write the same localVerifyAccess flag.
        this.mNewPwdEdit.addTextChangedListener(new PwdWatcher(mNewPwdEdit));
        this.mConfirmPwdEdit.addTextChangedListener(new PwdWatcher(mConfirmPwdEdit));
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
        // Trimming means leading and trailing spaces are neither checked nor sent.
        mOldPwd = mOldPwdEdit.getText().toString().trim();
        mNewPwd = mNewPwdEdit.getText().toString().trim();
        mConfirmPwd = mConfirmPwdEdit.getText().toString().trim();
        // The checks run in order and stop at the first failure. For example, an empty old field
        // shows the toast and focuses that field even when the new field is also empty.
        if (TextUtils.isEmpty(mOldPwd)) {
            ToastManager.getInstance(getContext()).show(
                    getResources().getString(R.string.Password_cannot_be_empty));
            mOldPwdEdit.requestFocus();
        } else if (TextUtils.isEmpty(mNewPwd)) {
            ToastManager.getInstance(getContext()).show(
                    getResources().getString(R.string.Password_cannot_be_empty));
            mNewPwdEdit.requestFocus();
        } else if (!mNewPwd.equals(mConfirmPwd)) {
            // A mismatch only shows a toast and moves no focus.
            ToastManager
                    .getInstance(getContext())
                    .show(getResources()
                            .getString(R.string.Two_input_password));
        } else {
            /** 新密码不能和旧密码一致 **/
            if (mOldPwd.equals(mNewPwd) || mOldPwd.equals(mConfirmPwd)) {
                // This is reached only when new equals confirm, so either comparison catches reuse
                // of the old password. For example, old "abc123" and new "abc123" stop here.
                ToastManager
                        .getInstance(getContext())
                        .show("新密码不能和要修改的密码一致");
            } else {
                // The flag reflects the untrimmed length of whichever watched field changed last.
                // For example, typing a 5-character new password leaves it false, so the length
                // message shows.
                if (!localVerifyAccess) {
                    ToastManager.getInstance(getContext())
                            .show("密码长度需在6-12位之间");
                } else {
                    // The waiting indicator is hidden only in the Retrofit callbacks.
                    showWaiting(getResources().getString(R.string.modifing));
                    RESTUtil.getRest().executeTask(mModifyPwd);
                    // The usage event is recorded only when a request is actually queued.
                    EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_MINE_CHANGEPASSWORD.name(), UMengDataDistribution.ES_MINE_CHANGEPASSWORD.value());
                }
            }
        }
    }

    @Override
    public void onOtherClick(View v) {

    }

    /**
     * 修改密码
     */
    private void reqResetPwd() {
        // Without a cached login response, nothing is sent.
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (mLoginResp != null) {
            RESTService mRestService = RESTUtil.getRest().getService("uc");
            // The confirm value is sent as the new password. It equals mNewPwd because rightClick
            // already compared them.
            Call<ResultResp> mCall = mRestService.resetPwd(mLoginResp.getAccountId(), mOldPwd, mConfirmPwd
                    , mLoginResp.getAccessToken());
            mCall.enqueue(new retrofit.Callback<ResultResp>() {

                @Override
                public void onResponse(Response<ResultResp> response,
                                       Retrofit retrofitInstance) {
                    // On a successful status, a true result shows the success toast, logs out and
                    // finishes. A false result or empty body only hides the waiting indicator. A
                    // non-success status goes to ErrorParseHelper for a message.
                    if (response.isSuccess()) {
                        ResultResp mResultResp = response.body();
                        if (mResultResp != null) {
                            boolean modifyPwdFlag = mResultResp.isResult();
                            if (modifyPwdFlag) {
                                ToastManager.getInstance(SetPwdActivity.this.getContext())
                                        .show(getResources().getString(
                                                R.string.password_success)
                                        );
                                UserManager.getInstance(getContext()).logout();
                                finish();
                            }
                        }
                    } else {
                        ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                    }
                    // This runs for every HTTP response, whatever its status or body.
                    hideWaiting();
                }

                @Override
                public void onFailure(Throwable t) {
                    // A transport or conversion failure shows the generic failure toast and logs
                    // the message.
                    ToastManager
                            .getInstance(getContext())
                            .show(getResources().getString(
                                    R.string.password_failed));
                    LogUtils.d(t.getLocalizedMessage());
                    hideWaiting();
                }
            });
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch event that reaches the activity clears the error markers on the two watched
        // fields.
        this.mNewPwdEdit.setError(null);
        this.mConfirmPwdEdit.setError(null);
        return super.onTouchEvent(event);
    }

    private class PwdWatcher implements TextWatcher {

        private EditText mEditTxt;

        public PwdWatcher(EditText edit) {
            super();
            this.mEditTxt = edit;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // Both bounds are inclusive: 6 and 12 characters pass, while 5 and 13 fail.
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

}
