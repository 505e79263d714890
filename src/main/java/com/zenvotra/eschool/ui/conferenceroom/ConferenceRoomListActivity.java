/*
 * Shows the user's conference room applications in two swipeable tabs, waiting and completed, each
 * a ConferenceRoomListFragment told its status through KEY_QUERY_TYPE. On start, and whenever a
 * CONFERENCE_ROOM_CHANGED broadcast arrives, it requests the per-status totals through RESTUtil's
 * executor and writes them into the tab titles. The right title button opens
 * ConferenceRoomApplyActivity to create a new application. The inner adapter owns the tab list,
 * builds fragments on demand, and fills the tab strip with one text view per tab.
 */
package com.zenvotra.eschool.ui.conferenceroom;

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
 * 会议室申请列表Activity
 */
public class ConferenceRoomListActivity extends BaseTitleActivity {

    /**
     * Parallel arrays: index 0 is the waiting tab and status, index 1 the completed one; getBundle
     * and refreshTitle rely on this order.
     */
    private static final String[] TITLES = new String[]{"等待", "完成"};
    private static final DpStatusEnum[] SEARCH_TYPE = new DpStatusEnum[]{DpStatusEnum.WAIT, DpStatusEnum.COMPLETED};

    private ViewPageFragmentAdapter mTabsAdapter;
    private PagerSlidingTabStrip mTabStrip;
    private ViewPager mViewPager;
    /**
     * Registered in initParams and unregistered in onDestroy; a matching broadcast re-fetches only
     * the counts, not the lists.
     */
    BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("CONFERENCE_ROOM_CHANGED")) {
                RESTUtil.getRest().executeTask(mConferenceRoomMineTotals);
            }
        }
    };

    Runnable mConferenceRoomMineTotals = new Runnable() {
        @Override
        public void run() {
            reqConferenceRoomMineTotals();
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
        // The adapter constructor wires itself to the pager and the strip; tabs are added next,
        // and then notifyDataSetChanged is called once to create the tab views.
        mTabsAdapter = new ViewPageFragmentAdapter(getSupportFragmentManager(), mTabStrip, mViewPager);
        onSetupTabAdapter(mTabsAdapter);
        mTabsAdapter.notifyDataSetChanged();
        // With only two pages, a limit of 2 keeps both fragments alive while swiping.
        mViewPager.setOffscreenPageLimit(2);

    }

    private void onSetupTabAdapter(ViewPageFragmentAdapter tabsAdapter) {
        tabsAdapter.addTab(TITLES[0], TITLES[0], ConferenceRoomListFragment.class, getBundle(0));
        tabsAdapter.addTab(TITLES[1], TITLES[1], ConferenceRoomListFragment.class, getBundle(1));
    }

    private Bundle getBundle(int index) {
        Bundle mBundle = new Bundle();
        // Each fragment receives its status value under KEY_QUERY_TYPE, for example index 0 gets
        // DpStatusEnum.WAIT's value.
        mBundle.putString("KEY_QUERY_TYPE", SEARCH_TYPE[index].value());
        return mBundle;
    }

    @Override
    public void initParams() {
        AppUtil.registBroadcast(getContext(), mBroadcastReceiver, "CONFERENCE_ROOM_CHANGED");
    }

    @Override
    public void setData() {
        showWaiting(null);
        RESTUtil.getRest().executeTask(mConferenceRoomMineTotals);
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
        skipToActivity(ConferenceRoomApplyActivity.class);
    }

    @Override
    public void onOtherClick(View v) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppUtil.unregistBroadcast(getContext(), mBroadcastReceiver);
    }

    private void reqConferenceRoomMineTotals() {
        // Network is checked before the login here; without a cached login the waiting indicator
        // is hidden and nothing is sent.
        if (showNetError()) {
            return;
        }
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (mLoginResp == null) {
            hideWaiting();
            return;
        }
        RESTService mRestService = RESTUtil.getRest().getAskForService("mra");
        Call<ResultSize> mCall = mRestService.getConferenceRoomReleaseListTotal(mLoginResp.getAccessToken());
        mCall.enqueue(new Callback<ResultSize>() {

            @Override
            public void onResponse(Response<ResultSize> response, Retrofit retrofit) {
                // An HTTP error leaves mResultSize null, so refreshUI keeps the previous titles
                // after the error message is shown.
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
            public void onFailure(Throwable t) {
                hideWaiting();
                LogUtils.e("onFailure " + t.getLocalizedMessage());
            }

        });
    }

    private void refreshUI(ResultSize mResultSize) {
        if (mResultSize != null) {
            // Each status is mapped to its fixed tab index rather than to the loop position.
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
        // A waiting count of 3 gives the title "等待(3)" and the badge text "3".
        title = String.format("%s(%s)", title, size);
        mTabStrip.setPageTabTitleNew(mIndex, title, size + "");
    }

    /**
     * 视图适配器，支持左右切换 tab
     */
    public class ViewPageFragmentAdapter extends FragmentPagerAdapter
            implements ViewPager.OnPageChangeListener {

        protected PagerSlidingTabStrip mPagerStrip;
        private final Context mContext;
        private final ViewPager mViewPager;
        private final ArrayList<ViewPageInfo> mTabs = new ArrayList<ViewPageInfo>();

        /**
         * The adapter is set on the pager before the pager is handed to the strip, and page
         * changes reach this adapter through the strip's listener rather than the pager's.
         */
        public ViewPageFragmentAdapter(FragmentManager fm, PagerSlidingTabStrip pageStrip,
                                       ViewPager pager) {
            super(fm);

            mContext = pager.getContext();
            this.mPagerStrip = pageStrip;
            this.mViewPager = pager;

            this.mViewPager.setAdapter(this);

            this.mPagerStrip.setOnPageChangeListener(this);
            this.mPagerStrip.setViewPager(this.mViewPager);
        }

        /**
         * Only records the tab; its view appears after notifyDataSetChanged, and its fragment
         * appears when the pager asks for it.
         */
        public void addTab(String title, String tag, Class<?> clss, Bundle args) {
            ViewPageInfo info = new ViewPageInfo(title, tag, clss, args);
            mTabs.add(info);
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();

            // Every call appends one tab view per recorded tab without removing existing ones, so
            // it runs once, after all addTab calls.
            for (ViewPageInfo tabInfo : mTabs) {
                TextView v = (TextView) LayoutInflater.from(mContext).inflate(
                        R.layout.layout_sliding_tab_item, null);
                v.setText(tabInfo.title);
                this.mPagerStrip.addTab(v);
            }
        }

        @Override
        public int getCount() {
            return mTabs.size();
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter asks for a position only when no fragment exists for it yet;
            // the class is created by name with the tab's bundle as its arguments.
            ViewPageInfo info = mTabs.get(position);
            return Fragment.instantiate(mContext, info.clss.getName(), info.args);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTabs.get(position).title;
        }

        /**
         * The page-change callbacks are empty, although the strip is still given this listener.
         */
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
}
