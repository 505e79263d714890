/*
 * Shows the teacher's leave requests in two swipeable tabs, waiting and completed, each an
 * AskforOnlineFragment that gets its QueryType through a bundle. After the view is built, setData
 * shows a waiting indicator and runs a request for the per-status counts. refreshUI writes those
 * counts into the tab titles as "title(count)". A LIST_DATA_CHANGED broadcast, registered in
 * initParams and unregistered in onDestroy, repeats the count request. The right title button
 * opens AskForApplyActivity, and ViewPageFragmentAdapter ties the pager to the tab strip and
 * creates the fragments.
 */
package com.zenvotra.eschool.ui.home;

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
import com.zenvotra.common.enums.QueryType;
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
import com.zenvotra.eschool.ui.askfor.AskForApplyActivity;
import com.zenvotra.eschool.ui.fragment.AskforOnlineFragment;

import java.util.ArrayList;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class AskforOnlineListActivity extends BaseTitleActivity {

    /**
     * Tab labels, indexed the same way as SEARCH_TYPE and as the tab positions used by
     * refreshTitle.
     */
    private static final String[] TITLES = new String[]{"等待", "完成"};

    /**
     * Query type per tab, by the same index as TITLES: 0 is WAIT and 1 is COMPLETED.
     */
    private static final QueryType[] SEARCH_TYPE = new QueryType[]{QueryType.WAIT, QueryType.COMPLETED};

    private PagerSlidingTabStrip mTabStrip;
    private ViewPager mViewPager;
    private ViewPageFragmentAdapter mTabsAdapter;

    @Override
    public int centerLayoutId() {
        return R.layout.activity_aksfor_online_list;
    }

    @Override
    public void onCenterViewCreated(View rootView) {
        showRightBtn();
        setRightBtnTxt("新建");

        mTabStrip = (PagerSlidingTabStrip) findViewById(R.id.pager_tabstrip);
        mViewPager = (ViewPager) findViewById(R.id.pager);
        // The adapter constructor attaches itself to the pager and the pager to the strip. Tabs
        // added after that appear only through the notifyDataSetChanged call below.
        mTabsAdapter = new ViewPageFragmentAdapter(getSupportFragmentManager(), mTabStrip, mViewPager);
        onSetupTabAdapter(mTabsAdapter);
        // Must follow both addTab calls, because this override inflates one strip tab for each
        // stored entry; calling it again would append a second set of tab views.
        mTabsAdapter.notifyDataSetChanged();
        // With only two tabs, a limit of 2 keeps both pages alive while the user switches between
        // them.
        mViewPager.setOffscreenPageLimit(2);

    }

    private void onSetupTabAdapter(ViewPageFragmentAdapter mTabsAdapter) {
        mTabsAdapter.addTab(TITLES[0], TITLES[0], AskforOnlineFragment.class, getBundle(0));
        mTabsAdapter.addTab(TITLES[1], TITLES[1], AskforOnlineFragment.class, getBundle(1));
    }

    private Bundle getBundle(int index) {
        Bundle mBundle = new Bundle();
        // Each fragment reads its filter from KEY_QUERY_TYPE as the enum's string value.
        mBundle.putString("KEY_QUERY_TYPE", SEARCH_TYPE[index].value());
        return mBundle;
    }

    @Override
    public void initParams() {
        Intent mData = getIntent();
        setMiddleTxt(mData.getStringExtra("KEY_TITLE"));
        // Pairs with the unregister in onDestroy; while registered, the receiver refetches the
        // counts whenever LIST_DATA_CHANGED is broadcast.
        AppUtil.registBroadcast(getContext(), mBroadcastReceiver, "LIST_DATA_CHANGED");
    }

    @Override
    public void setData() {
        // hideWaiting is called from the request callbacks, by showNetError when offline, or directly
        // when no login is cached.
        showWaiting(null);
        RESTUtil.getRest().executeTask(mAskForMineTotals);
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
        skipToActivity(AskForApplyActivity.class);
        EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_MAIN_QJ.name(), UMengDataDistribution.ES_MAIN_QJ.value());
    }

    @Override
    public void onOtherClick(View v) {

    }

    BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("LIST_DATA_CHANGED")){
                // Reloads only the counts and shows no waiting indicator, unlike setData; the
                // fragments' own lists are not touched here.
                RESTUtil.getRest().executeTask(mAskForMineTotals);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppUtil.unregistBroadcast(getContext(), mBroadcastReceiver);
    }

    /**
     * One shared Runnable, so setData and the receiver submit the same task object.
     */
    Runnable mAskForMineTotals = new Runnable() {
        @Override
        public void run() {
            reqAskForMineTotals();
        }
    };

    private void reqAskForMineTotals() {
        // Nothing is requested when showNetError returns true, and the counts in the tab titles
        // stay as they were.
        if (!showNetError()) {
            final LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
            if (mLoginResp != null) {
                RESTService mRestService = RESTUtil.getRest().getAskForService("leave/teacher");

                Call<ResultSize> mCall = mRestService.getTeacherAskForTotals(mLoginResp.getAccessToken());
                mCall.enqueue(new Callback<ResultSize>() {
                    @Override
                    public void onResponse(Response<ResultSize> response, Retrofit retrofit) {
                        ResultSize mResultSize = null;
                        if (response.isSuccess()) {
                            // On an error response mResultSize stays null, so refreshUI changes
                            // nothing, but hideWaiting still runs.
                            mResultSize = response.body();
                        } else {
                            ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                        }
                        refreshUI(mResultSize);
                        hideWaiting();
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        // A network failure only clears the indicator and logs the message; the
                        // tab titles keep their previous counts.
                        hideWaiting();
                        LogUtils.e("onFailure " + throwable.getLocalizedMessage());
                    }
                });
            } else {
                hideWaiting();
            }
        }
    }

    private void refreshUI(ResultSize mResultSize) {
        if (mResultSize != null) {
            // Walks SEARCH_TYPE so each query type's count reaches its tab index: WAIT goes to 0
            // and COMPLETED to 1.
            for (QueryType mQueryType : SEARCH_TYPE) {
                if (mQueryType == QueryType.WAIT) {
                    refreshTitle(0, mResultSize.getWait());
                } else if (mQueryType == QueryType.COMPLETED) {
                    refreshTitle(1, mResultSize.getCompleted());
                }
            }
        }
    }

    private void refreshTitle(int mIndex, int size) {
        String title = TITLES[mIndex];
        // For a wait count of 3, tab 0 becomes "等待(3)"; the bare count is also passed to the strip
        // as a string.
        String tabTitle = String.format("%s(%s)", title, size);
        mTabStrip.setPageTabTitleNew(mIndex, tabTitle, "" + size);
    }

    /**
     * Fragment pager adapter that also fills the tab strip. Tabs are kept as ViewPageInfo entries
     * in insertion order, and pager positions index straight into that list.
     */
    public class ViewPageFragmentAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {
        private final Context mContext;
        private final ArrayList<ViewPageInfo> mTabs = new ArrayList<ViewPageInfo>();
        private final ViewPager mViewPager;
        protected PagerSlidingTabStrip mPagerStrip;

        public ViewPageFragmentAdapter(FragmentManager fm, PagerSlidingTabStrip pageStrip, ViewPager pager) {
            super(fm);
            mContext = pager.getContext();
            mPagerStrip = pageStrip;
            mViewPager = pager;
            mViewPager.setAdapter(this);
            // The strip, not the pager, takes this adapter as its page-change listener; the
            // listener methods below are empty.
            mPagerStrip.setOnPageChangeListener(this);
            mPagerStrip.setViewPager(mViewPager);
        }

        /**
         * Only records the tab; nothing is shown until notifyDataSetChanged runs.
         */
        public void addTab(String title, String tag, Class<?> clss, Bundle args) {
            ViewPageInfo info = new ViewPageInfo(title, tag, clss, args);
            mTabs.add(info);
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            for (ViewPageInfo viewPageInfo : mTabs) {
                TextView v = (TextView) LayoutInflater.from(mContext).inflate(R.layout.layout_sliding_tab_item, null);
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
            // FragmentPagerAdapter calls getItem only when no fragment exists yet for a position;
            // each call builds a fresh fragment from the stored class name and arguments.
            return Fragment.instantiate(mContext, info.clss.getName(), info.args);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTabs.get(position).title;
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
        }
    }
}
