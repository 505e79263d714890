/*
 * Login screen that fills the account and password fields from shared preferences, then, when
 * login is tapped, saves the entered values and asks UserManager to log in. As the registered
 * login listener, it hides the waiting indicator on any result and, on success, opens the activity
 * class given by AppUtil and closes itself. When an input field gains focus, it also records the
 * soft keyboard height for later use.
 */
package com.zenvotra.common.app.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvotra.common.R;
import com.zenvotra.common.app.bussiness.UserManager;
import com.zenvotra.common.base.BaseTitleActivity;
import com.zenvotra.common.enums.ClientType;
import com.zenvotra.common.enums.UMengDataDistribution;
import com.zenvotra.common.util.AppUtil;
import com.zenvotra.common.util.EventUtil;
import com.zenvotra.common.util.SharedUtil;
import com.zenvotra.common.util.ToastManager;
import com.zenvotra.common.widget.ClearEditText;
import com.zenvotra.common.zone.utils.ScreenUtils;

public class ESLoginActivity extends BaseTitleActivity implements UserManager.LoginStateListener,ClearEditText.ClearEditTextFocusListener {
    private LinearLayout mMainLayout;
    private ClearEditText mAccountEdit;
    private ClearEditText mPwdEdit;
    private Button mLoginButton;
    private TextView mForgetpwdTv;
    private Context mContext;

    @Override
    public int centerLayoutId() {
        return R.layout.activity_login_new;
    }

    @Override
    public void onCenterViewCreated(View view) {
        hideRight();
        // Teacher clients get no back button on this screen.
        if (AppUtil.getClientType(getContext()).equals(ClientType.TEACHER))
            hideLeft();
        mContext = this;
        mMainLayout = (LinearLayout) findViewById(R.id.mainlayout);
        mLoginButton = (Button) findViewById(R.id.login_btn);
        mAccountEdit = (ClearEditText) findViewById(R.id.login_username_et);
        mPwdEdit = (ClearEditText) findViewById(R.id.login_pwd_et);
        mForgetpwdTv = (TextView) findViewById(R.id.forget_password_tv);
    }

    @Override
    public void onActivityCreated() {
        setOpenCloseAnimation(false);
        // Listeners are wired before the fields are filled.
        setListener();
        setData();
    }

    @Override
    public void initParams() {

    }

    @Override
    public void setData() {
        mAccountEdit.setText(SharedUtil.getString(getContext(), "PRE_LOGIN_ACCOUNT", ""));
        mPwdEdit.setText(SharedUtil.getString(getContext(), "PRE_LOGIN_PWD", ""));
    }

    @Override
    public void setListener() {
        mLoginButton.setOnClickListener(this);
        mForgetpwdTv.setOnClickListener(this);

        mAccountEdit.setmOnFocusChangeListener(this);
        mPwdEdit.setmOnFocusChangeListener(this);
    }

    private void prepareLogin() {
        final String account = mAccountEdit.getText().toString();
        final String pwd = mPwdEdit.getText().toString();
        // An empty account or password only shows a toast; no login is attempted.
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(pwd)) {
            ToastManager.getInstance(getContext()).show(getResources().getString(R.string.login_error_tip));
            return;
        }

        showWaiting(getResources().getString(R.string.Is_landing));

        // Both values are saved before login() is called, and login() takes no arguments.
        SharedUtil.putString(getContext(), "PRE_LOGIN_ACCOUNT", account);
        SharedUtil.putString(getContext(), "PRE_LOGIN_PWD", pwd);
        // The listener is registered before login starts, so the result reaches loginState.
        UserManager.getInstance(getContext()).addLoginStateListener(this);
        UserManager.getInstance(getContext()).login();
    }


    @Override
    public void loginState(boolean state) {
        hideWaiting();
        // On failure the screen stays open with the fields kept.
        if (state) {
            skipToActivity(AppUtil.getActClass(getContext()));
            finish();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Refills the fields from the saved values each time the activity restarts.
        mAccountEdit.setText(SharedUtil.getString(getContext(), "PRE_LOGIN_ACCOUNT", ""));
        mPwdEdit.setText(SharedUtil.getString(getContext(), "PRE_LOGIN_PWD", ""));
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
        // Clicks are routed by view id; only the login button and the forgot-password text are
        // handled.
        if (id == mLoginButton.getId()) {
            prepareLogin();
        } else if (id == mForgetpwdTv.getId()) {
            skipToActivity(ESReSetPwdActivity.class);
            EventUtil.setMobclickAgentEvent(mContext, UMengDataDistribution.ES_USERLOGIN_FORHETPWD.name(), UMengDataDistribution.ES_USERLOGIN_FORHETPWD.value());
        }
    }

    @Override
    public void onFocusChange(boolean onFocus) {
        if(onFocus){
            InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager.isActive()) {
                // The height goes to the "EmotionKeyboard" preferences under "soft_input_height"
                // only when it is positive.
                SharedPreferences sp = getSharedPreferences("EmotionKeyboard",
                        Context.MODE_PRIVATE);
                int softInputHeight = ScreenUtils.getSupportSoftInputHeight(this);
                if (softInputHeight > 0) {
                    // Heights at or below ScreenUtils.MININPUT_HEIGHT are raised to that minimum
                    // before saving.
                    if (softInputHeight <= ScreenUtils.MININPUT_HEIGHT) {
                        softInputHeight = ScreenUtils.MININPUT_HEIGHT;
                    }
                    sp.edit().putInt("soft_input_height", softInputHeight).apply();

                }
            }
        }
    }
}
