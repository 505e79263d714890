/*
 * Shows a teacher's approval requests in two swipeable tabs and keeps each tab title's pending and
 * completed counts current. Both tabs use the same fragment class and differ only in the query
 * type passed in their argument bundle. The ViewPageFragmentAdapter attaches itself to the pager
 * and tab strip. Tab views are created in one pass after both tabs are registered. Counts come
 * from an asynchronous Retrofit call, started from setData and again from a broadcast receiver. A
 * successful response rewrites the tab titles through refreshTitle.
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
import com.zenvotra.eschool.ui.fragment.MyTaskForTeacherFragment;

import java.util.ArrayList;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class MyTaskListForTeacherActivity extends BaseTitleActivity {
    /**
     * TITLES and SEARCH_TYPE are parallel by index: entry 0 of each describes the first tab and
     * entry 1 the second, and getBundle, refreshUI and refreshTitle all rely on that pairing.
     */
    private static final String[] TITLES = {"待审批", "已审批"};
    private static final QueryType[] SEARCH_TYPE = {QueryType.REQUIRE, QueryType.COMPLETED};

    private PagerSlidingTabStrip mTabStrip;
    private ViewPager mViewPager;
    private ViewPageFragmentAdapter mTabsAdapter;
    private boolean isUpdate = false;

    @Override
    public int centerLayoutId() {
        return R.layout.activity_my_task_list;
    }

    @Override
    public void onCenterViewCreated(View rootView) {
        hideRight();

        mTabStrip = (PagerSlidingTabStrip) findViewById(R.id.pager_tabstrip);
        mViewPager = (ViewPager) findViewById(R.id.pager);

        // The constructor binds the adapter to the pager and links the strip while no tabs exist
        // yet, so both addTab calls must come before notifyDataSetChanged builds the strip's tab
        // views.
        mTabsAdapter = new ViewPageFragmentAdapter(getSupportFragmentManager(), mTabStrip, mViewPager);
        onSetupTabAdapter(mTabsAdapter);
        mTabsAdapter.notifyDataSetChanged();

        // With only two pages, a limit of 1 keeps both fragments alive while the user swipes
        // between them.
        mViewPager.setOffscreenPageLimit(1);
    }

    private void onSetupTabAdapter(ViewPageFragmentAdapter mTabsAdapter) {
        mTabsAdapter.addTab(TITLES[0], TITLES[0], MyTaskForTeacherFragment.class, getBundle(0));
        mTabsAdapter.addTab(TITLES[1], TITLES[1], MyTaskForTeacherFragment.class, getBundle(1));
    }

    /**
     * Each fragment receives its query type's value under "KEY_QUERY_TYPE": index 0 gives the
     * REQUIRE value and index 1 the COMPLETED value.
     */
    private Bundle getBundle(int index) {
        Bundle mBundle = new Bundle();
        mBundle.putString("KEY_QUERY_TYPE", SEARCH_TYPE[index].value());
        return mBundle;
    }

    @Override
    public void initParams() {
        setMiddleTxt(getIntent().getStringExtra("KEY_TITLE"));
        // The receiver registered here is unregistered in onDestroy.
        AppUtil.registBroadcast(getContext(), mBroadcastReceiver, "LIST_DATA_CHANGED");
        EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_MAIN_MYTASK.name(), UMengDataDistribution.ES_MAIN_MYTASK.value());
    }

    @Override
    public void setData() {
        // The count request is queued through the REST helper's task executor, and the receiver
        // reuses the same runnable type to reload.
        RESTUtil.getRest().executeTask(new ResultSizeRunnable());
    }

    private void reqResultSize() {
        // Without a cached login response no request is sent, and the tab titles keep their plain
        // text.
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (mLoginResp != null) {
            RESTService mRestService = RESTUtil.getRest().getAskForService("leave/teacher");
            Call<ResultSize> mCall = mRestService.getTeacherAskForApprovalTotals(mLoginResp.getAccessToken());
            mCall.enqueue(new Callback<ResultSize>() {
                @Override
                public void onResponse(Response<ResultSize> response, Retrofit retrofit) {
                    // On an HTTP error, the error body goes to the error parser and mResultSize
                    // stays null, so refreshUI leaves the titles unchanged.
                    ResultSize mResultSize = null;
                    if (response.isSuccess()) {
                        mResultSize = response.body();
                    } else {
                        ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                    }
                    refreshUI(mResultSize);
                    hideWaiting();
                }

                @Override
                public void onFailure(Throwable throwable) {
                    // A network failure only hides the progress indicator and logs the message, so
                    // the titles are not updated.
                    hideWaiting();
                    LogUtils.e("onFailure " + throwable.getLocalizedMessage());
                }
            });
        }
    }

    private void refreshUI(ResultSize mResultSize) {
        if (mResultSize != null) {
            // REQUIRE maps to tab 0 and COMPLETED to tab 1, the same indices TITLES uses.
            for (QueryType mQueryType : SEARCH_TYPE) {
                if (mQueryType == QueryType.REQUIRE) {
                    refreshTitle(0, mResultSize.getRequire());
                } else if (mQueryType == QueryType.COMPLETED) {
                    refreshTitle(1, mResultSize.getCompleted());
                }
            }
        }
    }

    // The first broadcast only arms the flag; later ones reload the counts.
    BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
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
        // Undoes the registration made in initParams so the receiver stops getting broadcasts once
        // the activity is gone.
        AppUtil.unregistBroadcast(getContext(), mBroadcastReceiver);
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

    /**
     * Builds the label from the base title and the count. For example, index 0 with size 3 gives
     * TITLES[0] followed by "(3)", and the strip also receives "3" as a separate string.
     */
    private void refreshTitle(int mIndex, int size) {
        String title = TITLES[mIndex];
        String tabTitle = String.format("%s(%s)", title, size);
        mTabStrip.setPageTabTitleNew(mIndex, tabTitle, "" + size);
    }

    private class ResultSizeRunnable implements Runnable {
        @Override
        public void run() {
            reqResultSize();
        }
    }

    // fragment adapter
    public class ViewPageFragmentAdapter extends FragmentPagerAdapter
            implements ViewPager.OnPageChangeListener {
        private final Context mContext;
        protected PagerSlidingTabStrip mPagerStrip;

        /**
         * Tabs are kept in insertion order, so a pager position is the index into this list.
         */
        private final ArrayList<ViewPageInfo> mTabs = new ArrayList<>();
        private final ViewPager mViewPager;

        public ViewPageFragmentAdapter(FragmentManager fm,
                                       PagerSlidingTabStrip pageStrip,
                                       ViewPager pager) {
            super(fm);
            mContext = pager.getContext();
            mPagerStrip = pageStrip;
            mViewPager = pager;
            mViewPager.setAdapter(this);
            mPagerStrip.setOnPageChangeListener(this);
            mPagerStrip.setViewPager(mViewPager);
        }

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
            // FragmentPagerAdapter asks for an item only when the fragment manager holds no
            // fragment for that position. The fragment is then created from its class name, with
            // the tab's argument bundle.
            ViewPageInfo info = mTabs.get(position);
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
