/*
 * Hosts two tabs, pending and approved, each showing MyOfficialDocApprovalFragment with the
 * SEARCH_TYPE at the same index as its query type, and keeps the tab titles showing per-status
 * counts. setData starts a ResultSizeRunnable whose callback hands the ResultSize to refreshUI,
 * which rewrites the titles through refreshTitle. A receiver registered in initParams and
 * unregistered in onDestroy listens for OFFICIAL_APPROVAL_CHANGED broadcasts from the fragments
 * and refetches the counts. ViewPageFragmentAdapter attaches itself to the pager and tab strip in
 * its constructor, and its notifyDataSetChanged inflates one tab view per added tab.
 */
package com.zenvotra.eschool.ui.officialdoc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zenvotra.common.app.adapter.ViewPageInfo;
import com.zenvotra.common.base.BaseTitleActivity;
import com.zenvotra.common.enums.DpStatusEnum;
import com.zenvotra.common.enums.UMengDataDistribution;
import com.zenvotra.common.http.RESTUtil;
import com.zenvotra.common.http.api.RESTService;
import com.zenvotra.common.http.askfor.ResultSize;
import com.zenvotra.common.http.model.LoginResp;
import com.zenvotra.common.logger.LogUtils;
import com.zenvotra.common.util.AppUtil;
import com.zenvotra.common.util.ErrorParseHelper;
import com.zenvotra.common.util.EventUtil;
import com.zenvotra.common.widget.PagerSlidingTabStrip;
import com.zenvotra.eschool.R;

import java.util.ArrayList;

import retrofit.Call;
import retrofit.Response;
import retrofit.Retrofit;

/** 我的审批—公文审批记录 */
public class MyOfficialDocApprovalListActivity extends BaseTitleActivity {

	/** 页签标题显示 */
	private static final String[] TITLES = new String[] { "待审批", "已审批" };

	/**
	 * Index i must match TITLES[i]. getBundle and refreshUI both rely on this pairing.
	 */
	private static final DpStatusEnum[] SEARCH_TYPE = new DpStatusEnum[] {
			DpStatusEnum.WAIT, DpStatusEnum.COMPLETED };

	private PagerSlidingTabStrip mTabStrip;
	private ViewPageFragmentAdapter mTabsAdapter;
	private ViewPager mViewPager;
	/**
	 * False until the first broadcast arrives. After that, each broadcast refetches the counts.
	 */
	private boolean isUpdate=false;

	@Override
	public int centerLayoutId() {
		return R.layout.activity_my_task_list;
	}

	@Override
	public void onCenterViewCreated(View rootView) {
		hideRight();
		mTabStrip = (PagerSlidingTabStrip) findViewById(R.id.pager_tabstrip);
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mTabsAdapter = new ViewPageFragmentAdapter(getSupportFragmentManager(),
				mTabStrip, mViewPager);
		// Tabs must be added before notifyDataSetChanged, because that call inflates strip views
		// from the current tab list.
		onSetupTabAdapter(mTabsAdapter);
		mTabsAdapter.notifyDataSetChanged();
		// With only two pages, a limit of 1 keeps both fragments alive, so both keep loading and
		// broadcasting.
		mViewPager.setOffscreenPageLimit(1);
	}

	private void onSetupTabAdapter(ViewPageFragmentAdapter mTabsAdapter) {
		mTabsAdapter.addTab(TITLES[0], TITLES[0],
				MyOfficialDocApprovalFragment.class, getBundle(0));
		mTabsAdapter.addTab(TITLES[1], TITLES[1],
				MyOfficialDocApprovalFragment.class, getBundle(1));
	}

	private Bundle getBundle(int index) {
		Bundle mBundle = new Bundle();
		// Index 0 gives the WAIT value and index 1 the COMPLETED value.
		mBundle.putString("KEY_QUERY_TYPE", SEARCH_TYPE[index].value());
		return mBundle;
	}

	@Override
	public void initParams() {
		// Registered before setData runs, so fills from the fragments' first loads are already
		// received.
		AppUtil.registBroadcast(getContext(), mBroadcastReceiver, "OFFICIAL_APPROVAL_CHANGED");
		EventUtil.setMobclickAgentEvent(getContext(),
				UMengDataDistribution.ES_MAIN_MYTASK.name(),
				UMengDataDistribution.ES_MAIN_MYTASK.value());
	}

	@Override
	public void setData() {
		// Starts the initial count request. Later refreshes come only from the broadcast receiver.
		RESTUtil.getRest().executeTask(new ResultSizeRunnable());
	}

	@Override
	public void setListener() {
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
	}

	// ///////////////////////////////////////////////////////////获取各类型的审批数量
	private class ResultSizeRunnable implements Runnable {
		@Override
		public void run() {
			reqResultSize();
		}
	}

	/** 公文审批结果总数 */
	private void reqResultSize() {
		LoginResp mLoginResp = AppUtil.getCacheResp(getContext(),
				LoginResp.class);
		// Without a cached login no request is sent and the titles keep their plain text.
		if (mLoginResp != null) {
			RESTService mRestService = RESTUtil.getRest().getAskForService(
					"dp");

			Call<ResultSize> mCall = mRestService.getOfficialDocApprovalTotals(
					"officialdoc", mLoginResp.getAccessToken());
			mCall.enqueue(new retrofit.Callback<ResultSize>() {
				@Override
				public void onResponse(Response<ResultSize> response,
						Retrofit retrofit) {
					ResultSize mResultSize = null;
					if (response.isSuccess()) {
						mResultSize = response.body();
					} else {
						ErrorParseHelper.parseErrorMsg(getContext(),
								response.errorBody());
					}
					// A null result from an HTTP error leaves the titles unchanged.
					refreshUI(mResultSize);
					hideWaiting();
				}

				@Override
				public void onFailure(Throwable throwable) {
					// On failure the titles keep their previous text and only the waiting
					// indicator is hidden.
					hideWaiting();
					LogUtils.e("onFailure " + throwable.getLocalizedMessage());
				}
			});
		}
	}

	// ///////////////////////////////////////////////////////////刷新界面
	private void refreshUI(ResultSize mResultSize) {
		if (mResultSize != null) {
			// Maps each status to its fixed tab position. A status other than WAIT or COMPLETED
			// would be ignored.
			for (DpStatusEnum mQueryType : SEARCH_TYPE) {
				if (mQueryType == DpStatusEnum.WAIT) {
					refreshTitle(0, mResultSize.getWait());
				} else if (mQueryType == DpStatusEnum.COMPLETED) {
					refreshTitle(1, mResultSize.getCompleted());
				}
			}
		}
	}
	
	BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The first broadcast received only sets isUpdate and fetches nothing, since setData
			// already requested the counts. Every later OFFICIAL_APPROVAL_CHANGED broadcast starts
			// a new request.
			if (intent.getAction().equals(
					"OFFICIAL_APPROVAL_CHANGED") && isUpdate) {
				RESTUtil.getRest().executeTask(new ResultSizeRunnable());
			} else {
				isUpdate=true;
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppUtil.unregistBroadcast(getContext(), mBroadcastReceiver);
	}

	private void refreshTitle(int mIndex, int size) {
		String title = TITLES[mIndex];
		// For the pending title with a size of 5, this yields the title followed by "(5)". The
		// bare count is passed separately as a string.
		String tabTitle = String.format("%s(%s)", title, size);
		mTabStrip.setPageTabTitleNew(mIndex, tabTitle, "" + size);
	}

	public class ViewPageFragmentAdapter extends FragmentPagerAdapter implements
			ViewPager.OnPageChangeListener {

		private final Context mContext;
		private final ArrayList<ViewPageInfo> mTabs = new ArrayList<ViewPageInfo>();

		protected PagerSlidingTabStrip mPagerStrip;
		private final ViewPager mViewPager;

		public ViewPageFragmentAdapter(FragmentManager fm,
				PagerSlidingTabStrip pageStrip, ViewPager pager) {
			super(fm);

			// Taken from the pager and used both to inflate tab views and to instantiate
			// fragments.
			mContext = pager.getContext();
			mPagerStrip = pageStrip;
			mViewPager = pager;

			// The adapter is set on the pager before the strip is bound, so the strip sees a pager
			// that already has an adapter.
			mViewPager.setAdapter(this);
			mPagerStrip.setOnPageChangeListener(this);
			mPagerStrip.setViewPager(mViewPager);
		}

		public void addTab(String title, String tag,
				Class<?> clss, Bundle args) {
			ViewPageInfo info = new ViewPageInfo(title, tag, clss, args);
			mTabs.add(info);
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
			// Each call appends one strip view per tab without removing earlier ones, so it is
			// called once after all tabs are added.
			for (ViewPageInfo viewPageInfo : mTabs) {
				TextView v = (TextView) LayoutInflater.from(mContext).inflate(
						R.layout.layout_sliding_tab_item, null);
				v.setText(viewPageInfo.title);
				mPagerStrip.addTab(v);
			}
		}

		@Override
		public int getCount() {
			return mTabs.size();
		}

		@Override
		public Fragment getItem(int position) {
			ViewPageInfo info = mTabs.get(position);
			// FragmentPagerAdapter calls getItem only when no fragment exists yet for a position.
			// The args bundle therefore applies only when the fragment is first created.
			return Fragment.instantiate(mContext, info.clss.getName(),
					info.args);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return mTabs.get(position).title;
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageSelected(int position) {
		}
	}

}
