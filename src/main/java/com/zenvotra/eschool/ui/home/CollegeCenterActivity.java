/*
 * Shows a college-center screen with up to two featured topic cards, filled from a parcelable list
 * passed in the intent, and a grid of menu cells built from resource arrays. setData and
 * setListener use the views found in onCenterViewCreated, so that hook has to run before them.
 * initParams reads the extra and builds the grid, and setData then fills the cards. Tapping a card
 * or a cell with a URL opens DetailWebActivity with title and URL extras. The cell whose URL entry
 * is empty at position 3 opens AdmissionIntroActivity instead, and grid taps also record an
 * analytics event for their position.
 */
package com.zenvotra.eschool.ui.home;

import android.content.res.TypedArray;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;

import com.zenvotra.common.app.activity.DetailWebActivity;
import com.zenvotra.common.base.BaseTitleActivity;
import com.zenvotra.common.base.adapter.CommonAdapter;
import com.zenvotra.common.base.adapter.ViewHolder;
import com.zenvotra.common.bean.GridData;
import com.zenvotra.common.enums.UMengDataDistribution;
import com.zenvotra.common.http.model.HotMajorInfo;
import com.zenvotra.common.util.EventUtil;
import com.zenvotra.common.util.ToastManager;
import com.zenvotra.eschool.R;
import com.zenvotra.eschool.ui.college.AdmissionIntroActivity;
import com.zenvotra.eschool.ui.view.TopicView;

import java.util.ArrayList;
import java.util.List;

public class CollegeCenterActivity extends BaseTitleActivity implements
		AdapterView.OnItemClickListener {

	private TopicView mTopicView1;
	private TopicView mTopicView2;
	private GridView mGridView;

	/**
	 * Featured topics from the "KEY_HOT_TOPIC" extra; null when the extra is absent, a case
	 * setData handles.
	 */
	private List<HotMajorInfo> mHotMajorInfos;

	@Override
	public int centerLayoutId() {
		return R.layout.activity_college_center;
	}

	@Override
	public void onCenterViewCreated(View centerView) {
		hideRight();
		mTopicView1 = (TopicView) centerView.findViewById(R.id.hot_topic_01);
		mTopicView2 = (TopicView) centerView.findViewById(R.id.hot_topic_02);
		mGridView = (GridView) centerView.findViewById(R.id.college_gridview);
		mGridView.setFocusable(false);
	}

	@Override
	public void initParams() {
		mHotMajorInfos = getIntent().getParcelableArrayListExtra("KEY_HOT_TOPIC");
		initHomeMenu();
		EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_MAIN_XYZX.name(), UMengDataDistribution.ES_MAIN_XYZX.value());
	}

	@Override
	public void setData() {
		// Card 1 takes element 0, and card 2 takes element 1 only when the list has two or more
		// entries. Example: a one-item list fills card 1 and sets card 2 to GONE. A null or empty
		// list hides only card 2, so card 1 keeps its layout content.
		if (mHotMajorInfos != null && !mHotMajorInfos.isEmpty()) {
			refreshHotMajor(mTopicView1, mHotMajorInfos.get(0));
			if (mHotMajorInfos.size() != 1) {
				refreshHotMajor(mTopicView2, mHotMajorInfos.get(1));
			} else {
				mTopicView2.setVisibility(View.GONE);
			}
		} else {
			mTopicView2.setVisibility(View.GONE);
		}
	}

	private void refreshHotMajor(TopicView mTopicView, HotMajorInfo mHotMajorInfo) {
		mTopicView.setTopicIcon(mHotMajorInfo.getPhotoUrl(), 56);
		mTopicView.setTopicTitleText(mHotMajorInfo.getTitle());
		mTopicView.setTopicDescText(mHotMajorInfo.getIntro());
		// onOtherClick reads this stored URL back when the card is tapped, so the click target
		// depends on this call.
		mTopicView.setTopicContentURL(mHotMajorInfo.getContentUrl());
	}

	@Override
	public void setListener() {
		mTopicView1.setOnClickListener(this);
		mTopicView2.setOnClickListener(this);
		mGridView.setOnItemClickListener(this); // item点击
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
		// The two cards are told apart by view id, and each opens the detail page with its own
		// stored title and URL. Both cards log the same event.
		if (view.getId() == mTopicView1.getId()) {
			skipToActivity(DetailWebActivity.class, new String[] { "KEY_TITLE", "KEY_URL" }, new String[] { mTopicView1.getTopicTitleText(),
					mTopicView1.getTopicContentURL() });
			EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_MAIN_RMZY.name(), UMengDataDistribution.ES_MAIN_RMZY.value());
		} else if (view.getId() == mTopicView2.getId()) {
			skipToActivity(DetailWebActivity.class, new String[] { "KEY_TITLE", "KEY_URL" }, new String[] { mTopicView2.getTopicTitleText(),
					mTopicView2.getTopicContentURL() });
			EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_MAIN_RMZY.name(), UMengDataDistribution.ES_MAIN_RMZY.value());
		}
	}

	/**
	 * Binds each GridData to a cell, using resId as the icon and resStr as the label.
	 */
	private class GridAdapter extends CommonAdapter<GridData> {

		public GridAdapter(AbsListView view, int itemLayoutResId, List<GridData> mData) {
			super(view, itemLayoutResId, mData);
		}

		@Override
		public void convert(ViewHolder mHolder, GridData item, boolean isScrolling) {
			mHolder.setImageResource(R.id.college_icon, item.resId).setText(R.id.college_desc, item.resStr);
		}

	}

	/**
	 * Builds grid entries in which entry i pairs label i, icon i and getDetailUrl(i). The loop
	 * runs over the label count, so the icon array and URL_DETAIL need at least that many entries.
	 */
	private void initHomeMenu() {
		List<GridData> mGridDatas = new ArrayList<>();
		String[] mStrings = getResources().getStringArray(R.array.college_function_lables);

		TypedArray typedArray = getResources().obtainTypedArray(R.array.college_function_resids);
		final int len = typedArray.length();
		int[] mDrawableIds = new int[len];
		for (int i = 0; i < len; i++) {
			// getResourceId returns 0 for an entry that is not a resource reference.
			mDrawableIds[i] = typedArray.getResourceId(i, 0);
		}
		// The typed array is recycled only after every id has been copied into the plain int
		// array.
		typedArray.recycle();
		for (int i = 0; i < mStrings.length; i++) {
			mGridDatas.add(new GridData(mDrawableIds[i], mStrings[i], DetailWebActivity.class, getDetailUrl(i)));
		}

		GridAdapter mAdapter = new GridAdapter(mGridView, R.layout.layout_college_center_item, mGridDatas);
		mGridView.setAdapter(mAdapter);
	}

	private static final String URL_PREFIX = "http://www.campus-portal.example:8085/";
	/**
	 * Indexed by grid position. The empty entry at index 3 gives that cell an empty URL, which
	 * sends onItemClick to its non-web branch.
	 */
	private final static String[] URL_DETAIL = { "xueyuan_jiesao.html", "rongyu.html", "fengcai.html", "", "zhaosheng.html", "jiuye.html",
			"biyesheng_fengcai.html", "zhaoshengzixun.html" };

	private String getDetailUrl(int index) {
		String urlDetail = URL_DETAIL[index];
		// An empty entry returns "" rather than the bare prefix. Otherwise the prefix is joined to
		// the file name, so index 1 gives the prefix followed by "rongyu.html".
		return TextUtils.isEmpty(urlDetail) ? "" : String.format("%s%s", URL_PREFIX, urlDetail);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			GridData mGridData = (GridData) parent.getAdapter().getItem(position);
			// A cell with a URL opens its clzz with title and URL. Position 3 opens
			// AdmissionIntroActivity with a title only, and any other cell without a URL shows a
			// toast. The analytics call below runs for every branch, and any exception is caught
			// and printed.
			if (mGridData != null && !TextUtils.isEmpty(mGridData.url)) {
				skipToActivity(mGridData.clzz, new String[] { "KEY_TITLE", "KEY_URL" }, new String[] { mGridData.resStr, mGridData.url });
			} else if (position == 3) {
				skipToActivity(AdmissionIntroActivity.class, new String[] { "KEY_TITLE" }, new String[] { mGridData.resStr });
			} else {
				ToastManager.getInstance(getContext()).show("敬请期待");
			}
			setUmengDataDistribution(position);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Maps grid positions 0 to 7 to one analytics event each; any other position logs nothing.
	 */
	private void setUmengDataDistribution(int index) {
		switch (index) {
		case 0:
			EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_MAIN_XXJS.name(), UMengDataDistribution.ES_MAIN_XXJS.value());
			break;
		case 1:
			EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_MAIN_XXRY.name(), UMengDataDistribution.ES_MAIN_XXRY.value());
			break;
		case 2:
			EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_MAIN_XYFC.name(), UMengDataDistribution.ES_MAIN_XYFC.value());
			break;
		case 3:
			EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_MAIN_ZYCS.name(), UMengDataDistribution.ES_MAIN_ZYCS.value());
			break;
		case 4:
			EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_MAIN_ZYJS.name(), UMengDataDistribution.ES_MAIN_ZYJS.value());
			break;
		case 5:
			EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_MAIN_JYXX.name(), UMengDataDistribution.ES_MAIN_JYXX.value());
			break;
		case 6:
			EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_MAIN_BYFC.name(), UMengDataDistribution.ES_MAIN_BYFC.value());
			break;
		case 7:
			EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_MAIN_ZSXT.name(), UMengDataDistribution.ES_MAIN_ZSXT.value());
			break;
		}
	}
}
