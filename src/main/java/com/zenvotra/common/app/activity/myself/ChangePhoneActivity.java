/*
 * Lets the user type a new phone number and, once it passes validation, posts it as a String event
 * on the default EventBus and closes. The title bar's right button, labelled as confirm, triggers
 * the check, and no server call is made here.
 */
package com.zenvotra.common.app.activity.myself;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.zenvotra.common.R;
import com.zenvotra.common.base.BaseTitleActivity;
import com.zenvotra.common.util.AppUtil;
import com.zenvotra.common.util.StringUtil;
import com.zenvotra.common.util.ToastManager;

import org.greenrobot.eventbus.EventBus;

public class ChangePhoneActivity extends BaseTitleActivity {

    private EditText mEditText;

    @Override
    public int centerLayoutId() {
        return R.layout.activity_phone_change;
    }

    @Override
    public void onCenterViewCreated(View view) {
        mEditText = (EditText) findViewById(R.id.phone_change_et);
        showRightBtn();
        setRightBtnTxt("确定");

    }

    @Override
    public void setData() {
    }

    @Override
    public void setListener() {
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
        // Input is trimmed first, so whitespace-only text counts as empty. The empty check runs
        // before the format check so each case gets its own message.
        String mPhonenumber = mEditText.getText().toString().trim();
        if (TextUtils.isEmpty(mPhonenumber)){
            ToastManager.getInstance(getContext()).show("输入手机号码");
        }else if(!StringUtil.checkIsMobile(mPhonenumber)){
            ToastManager.getInstance(getContext()).show("输入正确的手机号码");
        }else {
            // Any subscriber to String events on the default bus receives the number, and the page
            // closes right after posting.
            EventBus.getDefault().post(mPhonenumber);
            finish();
        }
    }

    @Override
    public void onOtherClick(View v) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Hides the soft keyboard that the edit field may have left open.
        AppUtil.hideKeyBoard(getContext(),this.getWindow().getDecorView());
    }
}
