/*
 * Shows one repair record as a compound view: it inflates the repair-detail layout into itself,
 * caches the child views once, then lets a caller fill each child through a chainable setter.
 * Every constructor runs the same inflate-then-lookup sequence, and every setter depends on it
 * having run. The view blocks focus for its children and doesn't take clicks itself, and the
 * status image can be swapped or hidden.
 */
package com.zenvotra.eschool.ui.view;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvotra.common.util.PicassoUtil;
import com.zenvotra.common.widget.CircleImageView;
import com.zenvotra.eschool.R;

public class TrainRoomRepairDetailView extends LinearLayout {
	//头像
	private CircleImageView mUserIconCiv;
	//名字
	private TextView mUserNameTv;
	//学员部门
	private TextView belongDeptTv;
	private TextView numTv;
	private TextView TrNameTv;
	private TextView DeviceNameTv;
	private TextView DeviceNoTv;
	private TextView DeviceCostTv;
	private TextView LocationTv;
	private TextView BuildTimeTv;
	private TextView TypeTv;
	private TextView CostTv;
	private TextView contentDigestTv;
	private ImageView mStateIv;
	
	public TrainRoomRepairDetailView(Context context) {
		super(context);
		init();
	}
	
	public TrainRoomRepairDetailView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public TrainRoomRepairDetailView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// Attaching to this makes the layout's views direct children of this LinearLayout;
		// findViewById in onViewCreated only finds them after this call.
		LayoutInflater.from(getContext()).inflate(R.layout.layout_repair_detail, this, true);
		this.setClickable(false);
		// Children never receive focus and this view doesn't take clicks, so focus and unhandled
		// touches are left to the views around it.
		this.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		onViewCreated();
	}

	private void onViewCreated() {
		// Each id must exist in layout_repair_detail; a missing one leaves its field null, and the
		// setter for it then throws NullPointerException.
		mUserIconCiv = (CircleImageView) findViewById(R.id.civ_repair_usericon);
		mUserNameTv = (TextView) findViewById(R.id.tv_repair_username);
		belongDeptTv = (TextView) findViewById(R.id.tv_belongdept);
		numTv = (TextView) findViewById(R.id.tv_num);
		TrNameTv = (TextView) findViewById(R.id.tv_trname);
		DeviceNameTv = (TextView) findViewById(R.id.tv_device_name);
		DeviceNoTv = (TextView) findViewById(R.id.tv_device_no);
		DeviceCostTv = (TextView) findViewById(R.id.tv_device_cost);
		LocationTv = (TextView) findViewById(R.id.tv_location);
		BuildTimeTv = (TextView) findViewById(R.id.tv_build_time);
		TypeTv = (TextView) findViewById(R.id.tv_type);
		CostTv = (TextView) findViewById(R.id.tv_cost);
		contentDigestTv = (TextView) findViewById(R.id.tv_contentdigest);
		mStateIv = (ImageView) findViewById(R.id.iv_state);
	}
	
	public TrainRoomRepairDetailView setmUserIconCiv(String url) {
		// The URL and the icon view go to the shared Picasso helper; the overload below also
		// passes a size.
		PicassoUtil.getPicasso(getContext()).loadIconUrl(url, mUserIconCiv);
		return this;
	}
	
	public TrainRoomRepairDetailView setmUserIconCiv(String url, int size) {
		PicassoUtil.getPicasso(getContext()).loadIconUrl(url, size, mUserIconCiv);
		return this;
	}

	public TrainRoomRepairDetailView setmUserNameTv(String userName) {
		// Each setter returns this so calls chain, e.g.
		// view.setmUserNameTv(name).setNum(num).setCost(cost).
		this.mUserNameTv.setText(userName);
		return this;
	}
	
	public TrainRoomRepairDetailView setBelongDept(String belongDept) {
		this.belongDeptTv.setText(belongDept);
		return this;
	}
	
	public TrainRoomRepairDetailView setNum(String num) {
		this.numTv.setText(num);
		return this;
	}

	
	public TrainRoomRepairDetailView setDeviceName(String deviceName) {
		this.DeviceNameTv.setText(deviceName);
		return this;
	}
	
	public TrainRoomRepairDetailView setDeviceNo(String deviceNo) {
		this.DeviceNoTv.setText(deviceNo);
		return this;
	}
	
	public TrainRoomRepairDetailView setDeviceCost(String deviceCost) {
		this.DeviceCostTv.setText(deviceCost);
		return this;
	}
	
	
	public TrainRoomRepairDetailView setLocation(String location) {
		this.LocationTv.setText(location);
		return this;
	}
	
	public TrainRoomRepairDetailView setTrName(String trName) {
		this.TrNameTv.setText(trName);
		return this;
	}
	
	public TrainRoomRepairDetailView setBuildTime(String buildTime) {
		this.BuildTimeTv.setText(buildTime);
		return this;
	}
	
	public TrainRoomRepairDetailView setType(String type) {
		this.TypeTv.setText(type);
		return this;
	}
	
	public TrainRoomRepairDetailView setCost(String cost) {
		this.CostTv.setText(cost);
		return this;
	}
	
	public TrainRoomRepairDetailView setContentDigest(String contentDigest) {
		this.contentDigestTv.setText(contentDigest);
		return this;
	}
	
	public TrainRoomRepairDetailView setState(int stateResId) {
		// This only changes the drawable; after setStateGone the image stays hidden, since nothing
		// here makes it visible again.
		this.mStateIv.setImageResource(stateResId);
		return this;
	}
	
	public TrainRoomRepairDetailView setStateGone() {
		this.mStateIv.setVisibility(View.GONE);
		return this;
	}
	
	private Spanned parseToHtml(String prefix, String color, String txt) {
		// The color goes without its hash sign: prefix "Fee", color "ff6600" and txt "20" give
		// "Fee", then three non-breaking spaces, then "20" shown in that color.
		return Html.fromHtml(String.format("%s&nbsp;&nbsp;&nbsp;<font color='#%s'>%s</font>", prefix, color, txt));
	}
	

}
