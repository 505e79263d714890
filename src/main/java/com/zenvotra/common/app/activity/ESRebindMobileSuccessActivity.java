/*
 * Confirms a finished rebind and shows the new number masked, taken from the KEY_REBIND_MOBILE
 * extra. It also stores that number as the pre-login account. The title back action, the finish
 * button and the hardware back key each call UserManager's logout instead of just closing the
 * activity.
 */
package com.zenvotra.common.app.activity;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenvotra.common.R;
import com.zenvotra.common.app.bussiness.UserManager;
import com.zenvotra.common.base.BaseTitleActivity;
import com.zenvotra.common.enums.ClientType;
import com.zenvotra.common.util.AppUtil;
import com.zenvotra.common.util.SharedUtil;
import com.zenvotra.common.util.StringUtil;

public class ESRebindMobileSuccessActivity extends BaseTitleActivity {

    private Button mRebindSuccess;
    private TextView mRebindNewMobile;

    private String mobile;

    @Override
    public int centerLayoutId() {
        return R.layout.activity_rebind_mobile_success;
    }

    @Override
    public void onCenterViewCreated(View rootView) {
        mRebindSuccess = (Button) findViewById(R.id.rebind_mobile_over);
        mRebindNewMobile = (TextView) findViewById(R.id.rebind_mobile_success_new_mobile);

        // The student client type gets the green background, and any other client type gets the
        // blue one.
        mRebindSuccess.setBackgroundResource(AppUtil.getClientType(getContext()).equals(ClientType.STUDENT) ?
                com.zenvotra.common.R.drawable.common_item_corners_click_green_selector : com.zenvotra.common.R.drawable.common_item_corners_click_blue_selector);
    }

    @Override
    public void initParams() {
        hideRight();
    }

    @Override
    public void setData() {
        mobile = getIntent().getStringExtra("KEY_REBIND_MOBILE");
        // When the extra is null or empty, the label keeps its layout text.
        if (!TextUtils.isEmpty(mobile)) {
            mRebindNewMobile.setText("已绑定新手机号：" + StringUtil.hidden(mobile, 4, '*'));
        }
        // This runs whether or not the extra was present, so the key is written with whatever
        // value arrived, null included.
        SharedUtil.putString(getContext(), "PRE_LOGIN_ACCOUNT", mobile);
    }

    @Override
    public void setListener() {
        mRebindSuccess.setOnClickListener(this);
    }

    @Override
    public void leftClick(View v) {
        // The title back action logs out rather than calling finish.
        UserManager.getInstance(getContext()).logout();
    }

    @Override
    public void rightClick(View v) {

    }

    @Override
    public void onOtherClick(View v) {
        if (v.getId() == mRebindSuccess.getId()) {
            UserManager.getInstance(getContext()).logout();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        switch (keyCode) {
            // Back is consumed and triggers logout, so the default finish never runs; all other
            // keys go to the superclass.
            case KeyEvent.KEYCODE_BACK:
                UserManager.getInstance(getContext()).logout();
                result = true;
                break;
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }
}
