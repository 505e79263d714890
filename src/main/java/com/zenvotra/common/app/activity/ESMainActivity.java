/*
 * Hosts the app's main screen, where a bottom tab bar and a swipeable pager show fragments whose
 * classes a subclass supplies through getFragmentClass. The tab label array has one entry more
 * than there are pages: label 2 is the middle button and gets no page, so later labels use the
 * fragment class one position earlier. Tab taps move the pager, and page changes update mIndex and
 * the title bar. mIndex is saved and restored with instance state. initParams starts the update
 * check, push service and user-info refresh, then warns when there is no SD card or it has no free
 * space. Back presses go to a double-click exit helper.
 */
package com.zenvotra.common.app.activity;

import android.Manifest;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.zenvotra.common.R;
import com.zenvotra.common.app.adapter.EaseBaseFragmentPagerAdapter;
import com.zenvotra.common.app.bussiness.UserManager;
import com.zenvotra.common.base.BaseTitleActivity;
import com.zenvotra.common.enums.ClientType;
import com.zenvotra.common.enums.UMengDataDistribution;
import com.zenvotra.common.util.AppUtil;
import com.zenvotra.common.util.DialogUtil;
import com.zenvotra.common.util.DoubleClickExitHelper;
import com.zenvotra.common.util.EventUtil;
import com.zenvotra.common.util.FileUtil;
import com.zenvotra.common.util.FunctionShowPopupWindow;
import com.zenvotra.common.util.ToastManager;
import com.zenvotra.common.widget.bottom.BottomTabWidget;
import com.zenvotra.common.widget.viewpager.MainViewPager;
import com.umeng.message.PushAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UpdateConfig;

public abstract class ESMainActivity extends BaseTitleActivity implements
		BottomTabWidget.OnTabSelectedListener, ViewPager.OnPageChangeListener {

	private BottomTabWidget mBottomTabWidget;
	/**
	 * Protected so subclasses can reach the pages; getFragment also reads pages from it.
	 */
	protected EaseBaseFragmentPagerAdapter mBaseFragmentPagerAdapter;
	private MainViewPager mViewPager;
	/**
	 * Current page index; updated in onPageSelected, saved in onSaveInstanceState and put back in
	 * onRestoreInstanceState, with 0 as the start value.
	 */
	private int mIndex = 0;
	/**
	 * Middle tab button; its click listener is this activity, whose onOtherClick does nothing
	 * here, so a subclass must override onOtherClick to react.
	 */
	public ImageView mBottomTabVedu;

	@Override
	public int centerLayoutId() {
		return R.layout.activity_main;
	}

	@Override
	protected String[] getPERMISSIONS() {
		// Camera, phone-call and external-storage read permissions are what this screen returns to
		// the base class.
		return new String[] { Manifest.permission.CAMERA,
				Manifest.permission.CALL_PHONE,
				Manifest.permission.READ_EXTERNAL_STORAGE };
	};

	@Override
	protected void onResumePermissions() {
		super.onResumePermissions();
	}

	@Override
	public void onCenterViewCreated(View view) {
		hideLeft();
		hideRight();
		mViewPager = (MainViewPager) findViewById(R.id.viewPager);
		// Keeps fragments for up to four pages on each side of the current one alive instead of
		// recreating them while swiping.
		mViewPager.setOffscreenPageLimit(4);
		String[] titles = getResources().getStringArray(
				R.array.bottom_tab_labels);
		mBaseFragmentPagerAdapter = new EaseBaseFragmentPagerAdapter(
				getSupportFragmentManager(), getContext());
		Class<?>[] fragments = getFragmentClass();
		// Label indices 0, 1, 3 and 4 use fragments[0], fragments[1], fragments[2] and
		// fragments[3]; for example label 3 takes fragments[3 - 1]. getFragmentClass must
		// therefore return at least titles.length - 1 classes, in label order.
		for (int i = 0; i < titles.length; i++) {
			// the middle tab has no page; later fragments shift down by one
			if (i == 2) {
				continue;
			}
			String title = titles[i];
			Bundle bundle = new Bundle();
			// Each page receives its own label under "UMENG_TAG" in its arguments bundle.
			bundle.putString("UMENG_TAG", title);
			mBaseFragmentPagerAdapter.addTab(title, title, fragments[i > 2 ? i
					- 1 : i], bundle);
		}
		mViewPager.setAdapter(mBaseFragmentPagerAdapter);
		mBottomTabWidget = (BottomTabWidget) findViewById(R.id.bottom_tab);
		// On a fresh start this is page 0; a saved index is applied later, in
		// onRestoreInstanceState.
		mViewPager.setCurrentItem(mIndex);
		// Tourist mode always shows the title bar with the customer text; otherwise it starts
		// hidden.
		if (AppUtil.isTouristMode(getContext())) {
			showTopView(true);
			setMiddleTxt(getString(R.string.customer));
		} else {
			showTopView(false);
		}
		mBottomTabVedu = (ImageView) findViewById(R.id.bottom_tab_vedu);
		// Student clients get the student middle icon and a green tab bar; every other client type
		// gets the default icon and a white bar.
		mBottomTabVedu
				.setImageResource(AppUtil.getClientType(getContext()).equals(
						ClientType.STUDENT) ? R.drawable.icon_table_middle_1_student
						: R.drawable.icon_table_middle_1);
		mBottomTabWidget.setBackgroundResource(AppUtil.getClientType(
				getContext()).equals(ClientType.STUDENT) ? R.color.student_style_green
				: R.color.white);
	}

	@Override
	public void initParams() {
		// Created here because onKeyDown calls it on every back press.
		mDoubleClickExitHelper = new DoubleClickExitHelper(this);
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.setUpdateCheckConfig(false);
		UmengUpdateAgent.update(getContext());
		UpdateConfig.setDebug(false);
		PushAgent pushAgent = PushAgent.getInstance(getContext());
		pushAgent.enable();
		UserManager.getInstance(getContext()).getUserInfo(false);
		// The free-space check runs only when a card is present, and warns only when the available
		// size is exactly 0.
		if (!AppUtil.checkSDCard()) {
			showSdcardPopup(getString(R.string.nosdcard));
		} else if (FileUtil.getSDAvailableSize() == 0) {
			showSdcardPopup(getString(R.string.nospace));
		}
	}

	private void showSdcardDialog(final String desc) {
		View view = View.inflate(getContext(), R.layout.layout_sdcard_dialog,
				null);
		final DialogUtil mDialogUtil = DialogUtil.getInstance(getContext());
		mDialogUtil
				.showDialog(view)
				.setText(R.id.dialog_sdcard_desc, desc)
				.setOnClickListener(R.id.dialog_sdcard_ensure,
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								mDialogUtil.dismissDialog();
							}
						})
				.setOnClickListener(R.id.dialog_sdcard_cancel,
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								mDialogUtil.dismissDialog();
							}
						});
	}

	private void showSdcardPopup(String desc) {
		FunctionShowPopupWindow popupWindow = new FunctionShowPopupWindow(
				getContext());
		popupWindow.setTitle("提示");
		popupWindow.setContent(desc);
		// Casts the context to Activity and anchors the popup to the window's decor view.
		popupWindow.show(((Activity) getContext()).getWindow().getDecorView());
	}

	@Override
	public void setData() {

	}

	/**
	 * Subclasses return the page fragment classes in label order, leaving out the middle label.
	 */
	protected abstract Class<?>[] getFragmentClass();

	@Override
	public void setListener() {
		mViewPager.setOnPageChangeListener(this);
		mBottomTabWidget.setOnTabSelectedListener(this);
		mBottomTabVedu.setOnClickListener(this);
	}

	@Override
	public void leftClick(View view) {

	}

	@Override
	public void rightClick(View view) {
	}

	@Override
	public void onOtherClick(View v) {

	}

	@Override
	public void onTabSelected(int tabIndex) {
		// In tourist mode, tabs 1 and 2 show a toast and return early, leaving the pager on its
		// current page.
		if (1 == tabIndex || 2 == tabIndex) {
			if (AppUtil.isTouristMode(getContext())) {
				ToastManager.getInstance(getContext()).show(
						getString(R.string.customertip));
				return;
			}
		}
		// The tab index is passed to the pager unchanged as the page index.
		mViewPager.setCurrentItem(tabIndex);
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		mIndex = position;
		if (AppUtil.isTouristMode(getContext())) {
			showTopView(true);
			setMiddleTxt(getString(R.string.customer));
		} else if (mIndex == 3) {
			showTopView(true);
			if (AppUtil.getClientType(getContext()).equals(ClientType.TEACHER)) {
				EventUtil
						.setMobclickAgentEvent(
								getContext(),
								UMengDataDistribution.ES_SDAY_TABCLICK.name(),
								UMengDataDistribution.ES_SDAY_TABCLICK.value());
			} else {
				EventUtil
						.setMobclickAgentEvent(
								getContext(),
								UMengDataDistribution.ES_STU_SDAY_TABCLICK
										.name(),
								UMengDataDistribution.ES_STU_SDAY_TABCLICK
										.value());
			}
			setMiddleTxt(String.valueOf(mBaseFragmentPagerAdapter
					.getPageTitle(mIndex)));
		} else {
			showTopView(false);
		}
		// The right title button is hidden after every page change, whichever branch ran.
		hideRight();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		if (outState != null) {
			// The index is written before super so it goes into the same bundle the framework
			// saves.
			outState.putInt("index", mIndex);
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			mIndex = savedInstanceState.getInt("index");
		}
		super.onRestoreInstanceState(savedInstanceState);
		// The pager is moved after super restores view state, so it ends on the saved page.
		mViewPager.setCurrentItem(mIndex);
	}

	private DoubleClickExitHelper mDoubleClickExitHelper;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key is passed to the exit helper, whose return value says whether the event
			// was consumed.
			return mDoubleClickExitHelper.onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Takes a pager page index, not a tab label index; the two differ after the middle tab.
	 */
	public Fragment getFragment(int index) {
		return mBaseFragmentPagerAdapter.getItem(index);
	}

	public void setIndicateDisplay(int position, boolean isDisplay) {
		mBottomTabWidget.setIndicateDisplay(position, isDisplay);
	}
}
