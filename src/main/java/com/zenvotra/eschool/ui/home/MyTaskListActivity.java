/*
 * Shows three tabbed lists, one MyTaskFragment per query type, and keeps each tab title in step
 * with its list size. onCenterViewCreated builds the adapter, adds the tabs with a bundle holding
 * the query type, then calls notifyDataSetChanged to create the tab views. initParams registers a
 * receiver whose handler maps a broadcast query type back to a tab index and retitles that tab,
 * and onDestroy unregisters it.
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
import com.zenvotra.common.util.AppUtil;
import com.zenvotra.common.util.EventUtil;
import com.zenvotra.common.widget.PagerSlidingTabStrip;
import com.zenvotra.eschool.R;
import com.zenvotra.eschool.ui.fragment.MyTaskFragment;

import java.util.ArrayList;

/**
 * 我的任务：请假记录（待办 / 等待 / 完成），每页一个 MyTaskFragment
 */
public class MyTaskListActivity extends BaseTitleActivity {

    /**
     * Parallel to SEARCH_TYPE: tab i lists SEARCH_TYPE[i] and is titled TITLES[i].
     */
    private static final String[] TITLES = {"待办", "等待", "完成"};

    /**
     * The receiver matches tabs by value(), so two entries with equal values would both be
     * retitled.
     */
    private static final QueryType[] SEARCH_TYPE = {QueryType.REQUIRE, QueryType.WAIT, QueryType.COMPLETED};

    private PagerSlidingTabStrip mTabStrip;

    private ViewPager mViewPager;

    private ViewPageFragmentAdapter mTabsAdapter;

    @Override
    public int centerLayoutId() {
        return R.layout.activity_my_task_list;
    }

    @Override
    public void onCenterViewCreated(View rootView) {
        hideRight();
        mTabStrip = (PagerSlidingTabStrip) findViewById(R.id.pager_tabstrip);
        mViewPager = (ViewPager) findViewById(R.id.pager);
        // The adapter constructor sets itself on the pager and the pager on the strip, so both are
        // wired before any tab exists.
        mTabsAdapter = new ViewPageFragmentAdapter(getSupportFragmentManager(), mTabStrip, mViewPager);
        for (int i = 0; i < TITLES.length; i++) {
            mTabsAdapter.addTab(TITLES[i], TITLES[i], MyTaskFragment.class, getBundle(i));
        }
        // Call once after all tabs are added: each call of this override inflates a tab view per
        // tab and calls addTab on the strip again.
        mTabsAdapter.notifyDataSetChanged();
        // A limit of 2 with three pages keeps every page's fragment alive, so none is destroyed
        // when switching tabs.
        mViewPager.setOffscreenPageLimit(TITLES.length - 1);
    }

    private Bundle getBundle(int index) {
        Bundle mBundle = new Bundle();
        // The same value() string is what the receiver compares with the broadcast's
        // KEY_QUERY_TYPE extra to find this tab.
        mBundle.putString("KEY_QUERY_TYPE", SEARCH_TYPE[index].value());
        return mBundle;
    }

    @Override
    public void initParams() {
        setMiddleTxt(getIntent().getStringExtra("KEY_TITLE"));
        // Each MyTaskFragment broadcasts its query type and list size after every load.
        AppUtil.registBroadcast(getContext(), mBroadcastReceiver, "LIST_DATA_CHANGED");
        EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_MAIN_MYTASK.name(),
                UMengDataDistribution.ES_MAIN_MYTASK.value());
    }

    @Override
    public void setData() {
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
        public void onReceive(Context context, Intent intent) {
            // A missing size extra counts as 0, and a query type that matches no entry changes no
            // title.
            if ("LIST_DATA_CHANGED".equals(intent.getAction())) {
                String queryType = intent.getStringExtra("KEY_QUERY_TYPE");
                int size = intent.getIntExtra("KEY_LIST_SIZE", 0);
                for (int i = 0; i < SEARCH_TYPE.length; i++) {
                    if (SEARCH_TYPE[i].value().equals(queryType)) {
                        refreshTitle(i, size);
                    }
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initParams, so no title updates arrive after the activity
        // is destroyed.
        AppUtil.unregistBroadcast(getContext(), mBroadcastReceiver);
    }

    /**
     * 刷新标题
     */
    private void refreshTitle(int mIndex, int size) {
        // For example TITLES[0] with size 5 gives "待办(5)"; the size is also passed alone as a
        // string.
        String tabTitle = String.format("%s(%s)", TITLES[mIndex], size);
        mTabStrip.setPageTabTitleNew(mIndex, tabTitle, String.valueOf(size));
    }

    /**
     * Tabs must all be added before notifyDataSetChanged, because each tab view is created there.
     */
    public class ViewPageFragmentAdapter extends FragmentPagerAdapter {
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
            mPagerStrip.setViewPager(mViewPager);
        }

        public void addTab(String title, String tag, Class<?> clss, Bundle args) {
            mTabs.add(new ViewPageInfo(title, tag, clss, args));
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
            // FragmentPagerAdapter calls getItem only when no fragment exists yet for the
            // position, so the bundle from getBundle reaches each page as the new fragment's
            // arguments.
            return Fragment.instantiate(mContext, info.clss.getName(), info.args);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTabs.get(position).title;
        }
    }
}
