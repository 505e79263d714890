/*
 * Welcome screen with two buttons: login opens a login page chosen by client type, and register
 * opens school selection. Only a center layout is supplied to the base activity, and the views are
 * looked up and their listeners attached in onActivityCreated.
 */
package com.zenvotra.common.app.activity;

import android.view.View;
import android.widget.Button;

import com.zenvotra.common.R;
import com.zenvotra.common.base.BaseActivity;
import com.zenvotra.common.enums.ClientType;
import com.zenvotra.common.util.AppUtil;

/**
 * Func: 欢迎页面
 */
public class WelcomeStudentActivity extends BaseActivity {

    private Button loginBtn, regBtn;

    @Override
    public int topLayoutId() {
        return 0;
    }

    @Override
    public int topCenterLayoutId() {
        return 0;
    }

    @Override
    public int centerLayoutId() {
        return R.layout.activity_welcome_student_page;
    }

    @Override
    public void onTopViewCreated(View rootView) {

    }

    @Override
    public void onTopCenterViewCreated(View rootView) {

    }

    @Override
    public void onCenterViewCreated(View rootView) {

    }

    @Override
    public void onActivityCreated() {
        // Both ids must exist in the center layout, because findViewById returns null for a
        // missing id and the setOnClickListener calls below would then throw.
        loginBtn = (Button) findViewById(R.id.btn_login);
        regBtn = (Button) findViewById(R.id.btn_reg);
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Student clients go to ESLoginStudentActivity, and every other client type goes
                // to ESLoginActivity.
                skipToActivity(AppUtil.getClientType(getContext()).equals(ClientType.STUDENT) ? ESLoginStudentActivity.class : ESLoginActivity.class);
            }
        });
        regBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                skipToActivity(ChooseSchoolActivity.class);
            }
        });
    }
}
