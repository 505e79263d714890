/*
 * Student-side task screen with two tabs, pending and approved, each a MyTaskForStudentFragment
 * given the query type at the same index. The adapter binds the ViewPager to the tab strip and
 * builds one tab view per added tab. setData runs a task that requests the per-type totals with
 * the cached access token. The response rewrites the tab titles as title(count). A
 * LIST_DATA_CHANGED broadcast repeats the count request, except for the first one received.
 */
package com.zenvotra.eschool.ui.askfor;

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
import com.zenvotra.eschool.ui.fragment.MyTaskForStudentFragment;

import java.util.ArrayList;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * 学生端被假流程
 */
public class MyTaskListForStudentActivity extends BaseTitleActivity {

    /**
     * TITLES and SEARCH_TYPE are parallel: index i of both describes tab i, and refreshTitle and
     * getBundle rely on that.
     */
    private static final String[] TITLES = {"待审批", "已审批"};

    private static final QueryType[] SEARCH_TYPE = {QueryType.REQUIRE, QueryType.COMPLETED};

    private PagerSlidingTabStrip mTabStrip;

    private ViewPager mViewPager;

    private ViewPageFragmentAdapter mTabsAdapter;

    private boolean isUpdate = false;// 首次收到广播时只做标记，不刷新

    @Override
    public int centerLayoutId() {
        return R.layout.activity_my_task_list;
    }

    @Override
    public void onCenterViewCreated(View rootView) {
        hideRight();
        mTabStrip = (PagerSlidingTabStrip) findViewById(R.id.pager_tabstrip);
        mViewPager = (ViewPager) findViewById(R.id.pager);
        // The constructor attaches the adapter to the pager and the strip; tabs are added
        // afterwards, and notifyDataSetChanged then creates their strip views, so addTab must come
        // first.
        mTabsAdapter = new ViewPageFragmentAdapter(getSupportFragmentManager(), mTabStrip, mViewPager);
        onSetupTabAdapter(mTabsAdapter);
        mTabsAdapter.notifyDataSetChanged();
        // With two pages, a limit of 1 keeps both fragments alive while switching.
        mViewPager.setOffscreenPageLimit(1);
    }

    private void onSetupTabAdapter(ViewPageFragmentAdapter mTabsAdapter) {
        mTabsAdapter.addTab(
                TITLES[0],
                TITLES[0],
                MyTaskForStudentFragment.class,
                getBundle(0));
        mTabsAdapter.addTab(
                TITLES[1],
                TITLES[1],
                MyTaskForStudentFragment.class,
                getBundle(1));
    }

    private Bundle getBundle(int index) {
        Bundle mBundle = new Bundle();
        // The fragment reads KEY_QUERY_TYPE to decide which list to load.
        mBundle.putString("KEY_QUERY_TYPE", SEARCH_TYPE[index].value());
        return mBundle;
    }

    @Override
    public void initParams() {
        setMiddleTxt(getIntent().getStringExtra("KEY_TITLE"));
        // Paired with the unregister in onDestroy; the same action string is checked in onReceive.
        AppUtil.registBroadcast(getContext(), mBroadcastReceiver, "LIST_DATA_CHANGED");
        EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_MAIN_MYTASK.name(),
                UMengDataDistribution.ES_MAIN_MYTASK.value());
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void setData() {
        // Runs the count request through the shared executor; if no login is cached, nothing is
        // sent.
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

    BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            // First broadcast: isUpdate is false, so it is only set to true. The second and later
            // broadcasts trigger a new count request.
            if (intent.getAction().equals("LIST_DATA_CHANGED") && isUpdate) {
                RESTUtil.getRest().executeTask(new ResultSizeRunnable());
            } else {
                isUpdate = true;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppUtil.unregistBroadcast(getContext(), mBroadcastReceiver);
    }

    /**
     * 回去详细的条数据
     */
    private void reqResultSize() {
        // The access token comes from the cached login; with no cache, no request is made and
        // hideWaiting isn't called.
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (mLoginResp != null) {

            RESTService mRestService = RESTUtil.getRest().getAskForService("leave");
            Call<ResultSize> mCall = mRestService.getStudentAskForApprovalTotals(mLoginResp.getAccessToken());
            mCall.enqueue(new Callback<ResultSize>() {
                @Override
                public void onResponse(Response<ResultSize> response, Retrofit retrofit) {
                    // On an error response, the body stays null, so refreshUI leaves the titles as
                    // they were after showing the parsed error.
                    ResultSize mResultSize = null;
                    if (response.isSuccess()) {
                        mResultSize = response.body();
                    } else {
                        ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                    }

                    //刷新ui
                    refreshUI(mResultSize);
                    hideWaiting();
                }

                @Override
                public void onFailure(Throwable throwable) {
                    hideWaiting();
                    // A network failure only hides the waiting state and logs; the tab titles keep
                    // their old counts.
                    LogUtils.e("onFailure " + throwable.getLocalizedMessage());
                }
            });
        }
    }

    /**
     * 刷新ui
     */
    private void refreshUI(ResultSize mResultSize) {
        if (mResultSize != null) {
            // Maps each query type to its tab: REQUIRE uses getRequire for tab 0, COMPLETED uses
            // getCompleted for tab 1.
            for (QueryType mQueryType : SEARCH_TYPE) {
                if (mQueryType == QueryType.REQUIRE) {
                    refreshTitle(0, mResultSize.getRequire());
                } else if (mQueryType == QueryType.COMPLETED) {
                    refreshTitle(1, mResultSize.getCompleted());
                }
            }
        }
    }

    /**
     * 刷新标题
     */
    private void refreshTitle(int mIndex, int size) {
        String title = TITLES[mIndex];
        // For example, TITLES[0] with 3 gives "待审批(3)"; the count is also passed on as a separate
        // string.
        String tabTitle = String.format("%s(%s)", title, size);
        mTabStrip.setPageTabTitleNew(mIndex, tabTitle, String.valueOf(size));
    }

    /**
     * Holds the tab definitions and makes a new fragment from each tab's class name and arguments
     * whenever the pager asks for that position.
     */
    public class ViewPageFragmentAdapter extends FragmentPagerAdapter
            implements ViewPager.OnPageChangeListener {
        private final ArrayList<ViewPageInfo> mTabs = new ArrayList<ViewPageInfo>();
        private final Context mContext;
        private final ViewPager mViewPager;
        protected PagerSlidingTabStrip mPagerStrip;

        public ViewPageFragmentAdapter(FragmentManager fm, PagerSlidingTabStrip pagerStrip, ViewPager pager) {
            super(fm);
            mContext = pager.getContext();
            mPagerStrip = pagerStrip;
            mViewPager = pager;
            mViewPager.setAdapter(this);
            mPagerStrip.setOnPageChangeListener(this);
            mPagerStrip.setViewPager(mViewPager);
        }

        public void addTab(String title, String tag, Class<?> clss, Bundle args) {
            ViewPageInfo info = new ViewPageInfo(title, tag, clss, args);
            mTabs.add(info);
        }

        /**
         * Each call inflates and adds another strip view for every tab, so it is called once,
         * after all addTab calls.
         */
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
            return Fragment.instantiate(mContext, info.clss.getName(), info.args);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTabs.get(position).title;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    /**
     * Wraps reqResultSize so executeTask can run it, both from setData and from the broadcast
     * receiver.
     */
    private class ResultSizeRunnable implements Runnable {

        @Override
        public void run() {
            reqResultSize();
        }
    }
}
