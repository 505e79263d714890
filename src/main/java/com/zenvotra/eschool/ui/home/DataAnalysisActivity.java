/*
 * Lists four analysis menu entries whose taps only show a toast with that entry's middle text, and
 * it loads no data because initParams and setData are empty. setListener uses the items found in
 * onCenterViewCreated, so that lookup has to come first.
 */
package com.zenvotra.eschool.ui.home;

import android.view.View;

import com.zenvotra.common.base.BaseTitleActivity;
import com.zenvotra.common.util.ToastManager;
import com.zenvotra.common.widget.CommonMenuItem;
import com.zenvotra.eschool.R;

public class DataAnalysisActivity extends BaseTitleActivity {

    private CommonMenuItem mChengjiItem;
    private CommonMenuItem mKaoqinItem;
    private CommonMenuItem mDaysoffItem;
    private CommonMenuItem mBedroomItem;

    @Override
    public int centerLayoutId() {
        return R.layout.activity_data_analysis;
    }

    @Override
    public void onCenterViewCreated(View centerView) {
        hideRight();

        // These lookups search the activity's whole view tree rather than the centerView passed
        // in.
        mChengjiItem = (CommonMenuItem) findViewById(R.id.chengji_analysis);
        mKaoqinItem = (CommonMenuItem) findViewById(R.id.kaoqin_analysis);
        mDaysoffItem = (CommonMenuItem) findViewById(R.id.daysoff_analysis);
        mBedroomItem = (CommonMenuItem) findViewById(R.id.bedroom_analysis);
    }

    @Override
    public void initParams() {

    }

    @Override
    public void setData() {

    }

    @Override
    public void setListener() {
        mChengjiItem.setOnClickListener(this);
        mKaoqinItem.setOnClickListener(this);
        mDaysoffItem.setOnClickListener(this);
        mBedroomItem.setOnClickListener(this);
    }

    @Override
    public void leftClick(View view) {
        finish();
    }

    @Override
    public void rightClick(View view) {

    }

    @Override
    public void onOtherClick(View view) {
        // The clicked view is matched by id, and each branch toasts the text of that item's middle
        // view.
        if (view.getId() == mChengjiItem.getId()) {// 成绩分析
            ToastManager.getInstance(getContext()).show(mChengjiItem.getMiddleView().getText().toString());
        } else if (view.getId() == mKaoqinItem.getId()) {// 考勤分析
            ToastManager.getInstance(getContext()).show(mKaoqinItem.getMiddleView().getText().toString());
        } else if (view.getId() == mDaysoffItem.getId()) {// 请假分析
            ToastManager.getInstance(getContext()).show(mDaysoffItem.getMiddleView().getText().toString());
        } else if (view.getId() == mBedroomItem.getId()) {// 寝室分析
            ToastManager.getInstance(getContext()).show(mBedroomItem.getMiddleView().getText().toString());
        }
    }

}
