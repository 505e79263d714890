/*
 * Builds a study-center screen with three menu entries that open the collection, download and
 * play-record screens, plus a checkbox for the no-Wi-Fi setting. The checkbox reads its state from
 * shared preferences when the center view is built and writes it back on every change, using the
 * same key. An analytics event is logged when the view is built and again on each toggle.
 * setListener uses the fields found in onCenterViewCreated, so it must run after it.
 */
package com.zenvotra.veducloud.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.zenvotra.common.base.BaseTitleActivity;
import com.zenvotra.common.enums.UMengDataDistribution;
import com.zenvotra.common.util.EventUtil;
import com.zenvotra.common.util.SharedUtil;
import com.zenvotra.common.widget.CommonMenuItem;
import com.zenvotra.veducloud.R;

public class VeduStudyCenterActivity extends BaseTitleActivity implements CompoundButton.OnCheckedChangeListener {

	private CommonMenuItem mVeduMyCollect;
	private CommonMenuItem mVeduMyDownload;
	private CommonMenuItem mVeduPlayRecord;
	private CheckBox mVeduAllowNoWifi;

	@Override
	public int centerLayoutId() {
		return R.layout.activity_study_center;
	}

	@Override
	public void initParams() {

	}

	@Override
	public void onCenterViewCreated(View view) {
		hideRight();
		mVeduMyCollect = (CommonMenuItem) findViewById(R.id.vedu_my_collect);
		mVeduMyDownload = (CommonMenuItem) findViewById(R.id.vedu_my_download);
		mVeduPlayRecord = (CommonMenuItem) findViewById(R.id.vedu_play_record);
		mVeduAllowNoWifi = (CheckBox) findViewById(R.id.vedu_allow_no_wifi);
		// Falls back to unchecked when nothing has been stored under this key yet.
		mVeduAllowNoWifi.setChecked(SharedUtil.getBoolean(getContext(), "PRE_ALLOW_NOT_WIFI_TODO",
				false));
		EventUtil.setMobclickAgentEvent(this, UMengDataDistribution.ES_ELN_STUDY.name(),
				UMengDataDistribution.ES_ELN_STUDY.value());
	}

	@Override
	public void setData() {

	}

	@Override
	public void setListener() {
		mVeduMyCollect.setOnClickListener(this);
		mVeduMyDownload.setOnClickListener(this);
		mVeduPlayRecord.setOnClickListener(this);
		mVeduAllowNoWifi.setOnCheckedChangeListener(this);
	}

	@Override
	public void leftClick(View v) {
		// The left title action simply closes this screen.
		finish();
	}

	@Override
	public void rightClick(View v) {

	}

	@Override
	public void onOtherClick(View v) {
		// Compares the clicked view's id with each menu item's id; any other id falls through and
		// does nothing.
		int id = v.getId();
		if (id == mVeduMyCollect.getId()) {
			skipToActivity(VeduMyCollectActivity.class);
		} else if (id == mVeduMyDownload.getId()) {
			skipToActivity(VeduMyDownloadActivity.class);
		} else if (id == mVeduPlayRecord.getId()) {
			skipToActivity(VeduPlayRecordActivity.class);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Stores the new state under the key read in onCenterViewCreated, so the choice is shown
		// again on the next visit.
		SharedUtil.putBoolean(getContext(), "PRE_ALLOW_NOT_WIFI_TODO", isChecked);
		EventUtil.setMobclickAgentEvent(this, UMengDataDistribution.ES_ELN_WIFI.name(),
				UMengDataDistribution.ES_ELN_WIFI.value());

	}

}
