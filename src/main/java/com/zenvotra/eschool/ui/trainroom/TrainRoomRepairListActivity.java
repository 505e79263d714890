/*
 * Shows the user's own classroom repair requests in two swipeable tabs, one for waiting and one
 * for completed. Each tab hosts a TrainRoomRepairListFragment whose arguments carry that tab's
 * status as its query type. When the layout is created, the nested adapter binds the pager and tab
 * strip, the tabs are registered, and then the tab views are built. Counts for both statuses are
 * fetched on start and again on each TRAIN_ROOM_REPAIR_CHANGED broadcast, which the fragments send
 * after their page loads, and the counts are written into the tab titles. The title button opens
 * the form for a new request.
 */
package com.zenvotra.eschool.ui.trainroom;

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
import com.zenvotra.common.http.RESTUtil;
import com.zenvotra.common.http.api.RESTService;
import com.zenvotra.common.http.askfor.ResultSize;
import com.zenvotra.common.http.model.LoginResp;
import com.zenvotra.common.logger.LogUtils;
import com.zenvotra.common.util.AppUtil;
import com.zenvotra.common.util.ErrorParseHelper;
import com.zenvotra.common.widget.PagerSlidingTabStrip;
import com.zenvotra.eschool.R;

import java.util.ArrayList;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * 我的报修
 */
public class TrainRoomRepairListActivity extends BaseTitleActivity {

    /**
     * Parallel to SEARCH_TYPE: index 0 is the waiting tab and index 1 is the completed tab, and
     * getBundle, onSetupTabAdapter and refreshTitle all rely on this order.
     */
    private static final String[] TITLES = {"等待", "完成"};
    private static final DpStatusEnum[] SEARCH_TYPE = {DpStatusEnum.WAIT, DpStatusEnum.COMPLETED};
    private PagerSlidingTabStrip mTabStrip;
    private ViewPager mViewPager;

    private ViewPageFragmentAdapter mTabsAdapter;

    /**
     * On the change broadcast, reruns the count request through the REST executor, so the tab
     * counts follow list loads in either fragment.
     */
    BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("TRAIN_ROOM_REPAIR_CHANGED")) {
                RESTUtil.getRest().executeTask(mTrainRoomRepairMineTotals);
            }
        }
    };

    /**
     * Shared by setData and the receiver, so both paths run the same count request.
     */
    Runnable mTrainRoomRepairMineTotals = new Runnable() {

        @Override
        public void run() {
            reqTrainRoomRepairMineTotals();
        }
    };

    @Override
    public int centerLayoutId() {
        return R.layout.activity_aksfor_online_list;
    }

    @Override
    public void onCenterViewCreated(View rootView) {
        setRightBtnTxt("新建");
        showRightBtn();
        mTabStrip = (PagerSlidingTabStrip) findViewById(R.id.pager_tabstrip);
        mViewPager = (ViewPager) findViewById(R.id.pager);
        // The adapter constructor attaches itself to the pager and links the strip, but the tab
        // views only appear once notifyDataSetChanged runs after both tabs are added.
        mTabsAdapter = new ViewPageFragmentAdapter(getSupportFragmentManager(), mTabStrip, mViewPager);
        onSetupTabAdapter(mTabsAdapter);
        mTabsAdapter.notifyDataSetChanged();
        // A limit of 2 covers both pages, so both tab fragments are kept while the user swipes
        // between them.
        mViewPager.setOffscreenPageLimit(2);
    }

    private void onSetupTabAdapter(ViewPageFragmentAdapter mTabsAdapter) {
        mTabsAdapter.addTab(TITLES[0], TITLES[0], TrainRoomRepairListFragment.class, getBundle(0));
        mTabsAdapter.addTab(TITLES[1], TITLES[1], TrainRoomRepairListFragment.class, getBundle(1));
    }

    /**
     * Builds the fragment arguments: index 0 puts the WAIT value under KEY_QUERY_TYPE, and index 1
     * puts the COMPLETED value.
     */
    private Bundle getBundle(int index) {
        Bundle mBundle = new Bundle();
        mBundle.putString(TrainRoomRepairListFragment.KEY_QUERY_TYPE, SEARCH_TYPE[index].value());
        return mBundle;
    }

    @Override
    public void initParams() {
        // Registered here and removed in onDestroy, so the receiver is active for the activity's
        // whole life.
        AppUtil.registBroadcast(getContext(), mBroadcastReceiver, "TRAIN_ROOM_REPAIR_CHANGED");
    }

    @Override
    public void setData() {
        // The count request's response, failure or missing-login branch hides the waiting
        // indicator shown here.
        showWaiting(null);
        RESTUtil.getRest().executeTask(mTrainRoomRepairMineTotals);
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
        skipToActivity(TrainRoomRepairApplyActivity.class);
    }

    @Override
    public void onOtherClick(View v) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppUtil.unregistBroadcast(getContext(), mBroadcastReceiver);
    }

    /**
     * Fetches the waiting and completed totals with the cached access token; if showNetError
     * reports a problem it returns at once, and if no login is cached it only hides the waiting
     * indicator.
     */
    private void reqTrainRoomRepairMineTotals() {
        if (showNetError()) {
            return;
        }
        final LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (mLoginResp != null) {
            RESTService mRestService = RESTUtil.getRest().getAskForService("tdr");
            Call<ResultSize> mCall = mRestService.getTrainRoomRepairListTotal(mLoginResp.getAccessToken());
            mCall.enqueue(new Callback<ResultSize>() {
                @Override
                public void onResponse(Response<ResultSize> response, Retrofit retrofit) {
                    ResultSize mResultSize = null;
                    if (response.isSuccess()) {
                        mResultSize = response.body();
                    } else {
                        // On an HTTP error the message is parsed for display and refreshUI
                        // receives null, which leaves the tab titles unchanged.
                        ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                    }
                    refreshUI(mResultSize);
                    hideWaiting();
                }

                @Override
                public void onFailure(Throwable t) {
                    hideWaiting();
                    LogUtils.e("onFailure " + t.getLocalizedMessage());
                }
            });
        } else {
            hideWaiting();
        }
    }

    /**
     * Maps each status to its tab: WAIT updates index 0 with the wait count and COMPLETED updates
     * index 1 with the completed count; a null result changes nothing.
     */
    private void refreshUI(ResultSize mResultSize) {
        if (mResultSize != null) {
            for (DpStatusEnum mQueryType : SEARCH_TYPE) {
                if (mQueryType == DpStatusEnum.WAIT) {
                    refreshTitle(0, mResultSize.getWait());
                } else if (mQueryType == DpStatusEnum.COMPLETED) {
                    refreshTitle(1, mResultSize.getCompleted());
                }
            }
        }
    }

    private void refreshTitle(int mIndex, int size) {
        String title = TITLES[mIndex];
        // For example, title 等待 with size 3 gives "等待(3)", and the strip also gets the bare count
        // "3".
        String tabTitle = String.format("%s(%s)", title, size);
        mTabStrip.setPageTabTitleNew(mIndex, tabTitle, size + "");
    }

    /**
     * Pager adapter that keeps the tab strip in step and builds each page's fragment from the
     * class and arguments stored by addTab.
     */
    public class ViewPageFragmentAdapter extends FragmentPagerAdapter
            implements ViewPager.OnPageChangeListener {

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
            TextView v;
            for (ViewPageInfo viewPageInfo : mTabs) {
                v = (TextView) LayoutInflater.from(mContext).inflate(R.layout.layout_sliding_tab_item, null);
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
            // Fragment.instantiate creates the fragment by class name and sets the stored bundle
            // as its arguments, which the fragment reads in initParams.
            return Fragment.instantiate(mContext, info.clss.getName(), info.args);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTabs.get(position).title;
        }

        @Override
        public void onPageSelected(int position) {
        }
    }
}
