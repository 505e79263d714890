/*
 * General settings menu whose two items open the text size page and the auto-update page. Both
 * items register the activity as their click listener, and onOtherClick routes each click by
 * comparing view ids.
 */
package com.zenvotra.common.app.activity.myself;

import android.view.View;

import com.zenvotra.common.R;
import com.zenvotra.common.base.BaseTitleActivity;
import com.zenvotra.common.widget.CommonMenuItem;

/**
 * 通用设置页面
 */
public class CommonActivity extends BaseTitleActivity {

    private CommonMenuItem cmtTextSize, cmtAutoUpdata;

    @Override
    public int centerLayoutId() {
        return R.layout.activity_commom;
    }

    @Override
    public void onCenterViewCreated(View view) {
        cmtTextSize = (CommonMenuItem) findViewById(R.id.cmtTextSize);
        cmtAutoUpdata = (CommonMenuItem) findViewById(R.id.cmtAutoUpdate);
        hideRight();
    }

    @Override
    public void setData() {

    }

    @Override
    public void setListener() {
        cmtTextSize.setOnClickListener(this);
        cmtAutoUpdata.setOnClickListener(this);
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

    }

    @Override
    public void onOtherClick(View v) {
        int id = v.getId();
        // The ids come from the views found in onCenterViewCreated, so that method must have run
        // before any click arrives. Unknown ids are ignored.
        if (id == cmtTextSize.getId()) {
            skipToActivity(TextSizeActivity.class);
        } else if (id == cmtAutoUpdata.getId()) {
            skipToActivity(SetAutoUpDateActivity.class);
        }
    }
}
