/*
 * Keeps a single switch that decides whether adding this user as a friend needs verification,
 * stored in SharedUtil under "PRE_ADD_FRIEND_IS_VERIFY". setData shows the saved value, and the
 * listener writes every change back at once, so there is nothing to submit.
 */
package com.zenvotra.common.app.activity.myself;

import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.zenvotra.common.R;
import com.zenvotra.common.base.BaseTitleActivity;
import com.zenvotra.common.util.SharedUtil;

/**
 * 类描述：设置好友请求验证
 */
public class SetPrivateActivity extends BaseTitleActivity {

    private CheckBox switchVerify;

    @Override
    public int centerLayoutId() {
        return R.layout.activity_setprivate;
    }

    @Override
    public void onCenterViewCreated(View v) {
        // The right button is hidden because changes are saved as soon as the switch flips.
        hideRight();
        switchVerify = (CheckBox) findViewById(R.id.switch_verify);
    }

    @Override
    public void setData() {
        // A missing key reads as false, so verification is off until the user turns it on.
        switchVerify.setChecked(SharedUtil.getBoolean(getContext(), "PRE_ADD_FRIEND_IS_VERIFY", false));
    }

    @Override
    public void initParams() {
    }

    @Override
    public void setListener() {
        switchVerify.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Both branches save the new state; only turning verification off shows a toast.
                if (isChecked) {
                    SharedUtil.putBoolean(getContext(), "PRE_ADD_FRIEND_IS_VERIFY", true);// 记录该配置
                    Log.i("ADD_VERIFY", "需要验证");
                } else {
                    SharedUtil.putBoolean(getContext(), "PRE_ADD_FRIEND_IS_VERIFY", false);// 记录该配置
                    Log.i("ADD_VERIFY", "不需要验证");
                    Toast.makeText(SetPrivateActivity.this, "已设置为加好友不需要验证", Toast.LENGTH_LONG).show();
                }
            }
        });

    }

    @Override
    public void leftClick(View v) {
        finish();
    }

    /**
     * Left empty because the right button is hidden.
     */
    @Override
    public void rightClick(View v) {

    }

    @Override
    public void onOtherClick(View v) {

    }

}
