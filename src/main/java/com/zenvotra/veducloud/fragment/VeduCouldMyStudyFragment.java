/*
 * Shows the study-center menu, where three items open the collect, download and play-record
 * screens. A checkbox stores the "allow without Wi-Fi" choice in SharedUtil under
 * PRE_ALLOW_NOT_WIFI_TODO. initWidget loads the checkbox state from that preference, and each
 * later toggle writes it back and records an event.
 */
package com.zenvotra.veducloud.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.zenvotra.common.base.fragment.BaseDataFragment;
import com.zenvotra.common.enums.UMengDataDistribution;
import com.zenvotra.common.util.EventUtil;
import com.zenvotra.common.util.SharedUtil;
import com.zenvotra.common.widget.CommonMenuItem;
import com.zenvotra.veducloud.R;
import com.zenvotra.veducloud.activity.VeduMyCollectActivity;
import com.zenvotra.veducloud.activity.VeduMyDownloadActivity;
import com.zenvotra.veducloud.activity.VeduPlayRecordActivity;

public class VeduCouldMyStudyFragment  extends BaseDataFragment implements CompoundButton.OnCheckedChangeListener{

    private CommonMenuItem mVeduMyCollect;
    private CommonMenuItem mVeduMyDownload;
    private CommonMenuItem mVeduPlayRecord;
    private CheckBox mVeduAllowNoWifi;

    @Override
    protected int initLayoutId() {
        return R.layout.activity_study_center;
    }

    @Override
    protected void initWidget(View view, Bundle savedInstanceState) {
        mVeduMyCollect=(CommonMenuItem)view.findViewById(R.id.vedu_my_collect);
        mVeduMyDownload=(CommonMenuItem)view.findViewById(R.id.vedu_my_download);
        mVeduPlayRecord=(CommonMenuItem)view.findViewById(R.id.vedu_play_record);
        mVeduAllowNoWifi=(CheckBox)view.findViewById(R.id.vedu_allow_no_wifi);
        // Defaults to unchecked when no value has been stored yet.
        mVeduAllowNoWifi.setChecked(SharedUtil.getBoolean(getContext(),"PRE_ALLOW_NOT_WIFI_TODO",false));
        //学习中心统计
        EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_ELN_STUDY.name(), UMengDataDistribution.ES_ELN_STUDY.value());
    }

    @Override
    protected void initParams() {

    }

    @Override
    protected void setListener() {
        mVeduMyCollect.setOnClickListener(this);
        mVeduMyDownload.setOnClickListener(this);
        mVeduPlayRecord.setOnClickListener(this);
        mVeduAllowNoWifi.setOnCheckedChangeListener(this);
    }

    @Override
    protected void loadData() {

    }


    /**
     * Matches the clicked view's id against the three menu items; any other id is ignored.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id==mVeduMyCollect.getId()){
            skipToActivity(VeduMyCollectActivity.class);
        }else if (id == mVeduMyDownload.getId()){
            skipToActivity(VeduMyDownloadActivity.class);
        }else if (id == mVeduPlayRecord.getId()){
            skipToActivity(VeduPlayRecordActivity.class);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        SharedUtil.putBoolean(getContext(),"PRE_ALLOW_NOT_WIFI_TODO",isChecked);
        EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_ELN_WIFI.name(), UMengDataDistribution.ES_ELN_WIFI.value());
    }
}
