/*
 * Confirmation screen shown after a new phone number is bound. It shows the number from the intent
 * and stores it under PRE_LOGIN_ACCOUNT. It colours the finish button and text by client type.
 * Clicking that button opens the login screen and closes the activities tracked by AppManager.
 */
package com.zenvotra.common.app.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenvotra.common.R;
import com.zenvotra.common.base.AppManager;
import com.zenvotra.common.base.BaseTitleActivity;
import com.zenvotra.common.enums.ClientType;
import com.zenvotra.common.util.AppUtil;
import com.zenvotra.common.util.SharedUtil;

/**
 * @Description:绑定新手机成功页面
 */

public class BunblingMobileSuccessActivity extends BaseTitleActivity {
    private Button mRebindSuccess;
    private TextView mRebindNewMobile;
    private String mobile;
    private TextView mRebindText;

    @Override
    public int centerLayoutId() {
        return R.layout.activity_bundling_mobile_success;
    }

    @Override
    public void onCenterViewCreated(View rootView) {
        mRebindSuccess = (Button) findViewById(R.id.rebind_mobile_over);
        mRebindNewMobile = (TextView) findViewById(R.id.rebind_mobile_success_new_mobile);
        mRebindText = (TextView) findViewById(R.id.bundling_mobile_psw_txt);
    }

    @Override
    public void initParams() {
        hideRight();
    }

    @Override
    public void setData() {
        mobile = getIntent().getStringExtra("KEY_REBIND_MOBILE");
        // The text is only set when the extra is present and non-empty, but the next line stores
        // the value either way.
        if (!TextUtils.isEmpty(mobile)) {
            mRebindNewMobile.setText("已绑定新手机号：" + mobile);
        }
        SharedUtil.putString(getContext(), "PRE_LOGIN_ACCOUNT", mobile);
        // Student clients get the green selector and colour; all other client types get the blue
        // ones.
        mRebindSuccess.setBackgroundResource(AppUtil.getClientType(getContext()).equals(ClientType.STUDENT) ?
                R.drawable.common_item_corners_click_green_selector : R.drawable.common_item_corners_click_blue_selector);
        mRebindText.setTextColor(AppUtil.getClientType(getContext()).equals(ClientType.STUDENT) ?
                getResources().getColor(R.color.student_style_green) : getResources().getColor(R.color.zone_bule));
    }

    @Override
    public void setListener() {
        // The activity itself is the listener for the finish button; onOtherClick picks that
        // button out by comparing view ids.
        mRebindSuccess.setOnClickListener(this);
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
        // The login screen is started before the finish-all call runs.
        if (v.getId() == mRebindSuccess.getId()) {
            skipToActivity(ESLoginActivity.class);
            AppManager.getAppManager().finishAllActivity();
        }
    }

}
