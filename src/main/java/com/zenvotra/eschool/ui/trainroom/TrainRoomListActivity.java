/*
 * Shows two paged lists of training-room applications, one per status, and keeps each tab label
 * showing its item count. onCenterViewCreated builds the pager adapter and adds one
 * TrainRoomListFragment per SEARCH_TYPE entry, passing that status under KEY_QUERY_TYPE. Counts
 * come from a totals request sent from setData and again on each TRAIN_ROOM_CHANGED broadcast. The
 * fragments send that broadcast after every page they load, so the labels follow list changes; the
 * receiver is registered in initParams and unregistered in onDestroy.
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
import com.zenvotra.common.enums.OfficialDocStatusEnum;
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
import retrofit.Response;
import retrofit.Retrofit;

public class TrainRoomListActivity extends BaseTitleActivity {
    private PagerSlidingTabStrip mTabStrip;
    private ViewPager mViewPager;
    private ViewPageFragmentAdapter mTabsAdapter;
    /**
     * TITLES and SEARCH_TYPE are index-aligned: position 0 is the WAIT tab and position 1 the
     * COMPLETED tab, and getBundle, refreshUI and refreshTitle all rely on that order.
     */
    private static final String[] TITLES = new String[]{"已申请", "已完成"};
    private static final OfficialDocStatusEnum[] SEARCH_TYPE = new OfficialDocStatusEnum[]{
            OfficialDocStatusEnum.WAIT, OfficialDocStatusEnum.COMPLETED};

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
        // The constructor attaches the adapter to the pager and strip, but the strip gets its
        // labels only when notifyDataSetChanged runs, so both addTab calls must come first.
        mTabsAdapter = new ViewPageFragmentAdapter(this.getSupportFragmentManager(), mTabStrip, mViewPager);
        onSetupTabAdapter(mTabsAdapter);
        mTabsAdapter.notifyDataSetChanged();
        // With only two pages, a limit of 2 keeps both pages alive while either one is shown.
        mViewPager.setOffscreenPageLimit(2);
    }

    private void onSetupTabAdapter(ViewPageFragmentAdapter mTabsAdapter) {
        mTabsAdapter.addTab(TITLES[0], TITLES[0],
                TrainRoomListFragment.class, getBundle(0));
        mTabsAdapter.addTab(TITLES[1], TITLES[1],
                TrainRoomListFragment.class, getBundle(1));
    }

    /**
     * index must be 0 or 1; for example 1 stores COMPLETED's value, which the fragment then sends
     * as the status filter of its list request.
     */
    private Bundle getBundle(int index) {
        Bundle mBundle = new Bundle();
        mBundle.putInt("KEY_QUERY_TYPE", SEARCH_TYPE[index].value());
        return mBundle;
    }

    @Override
    public void initParams() {
        AppUtil.registBroadcast(getContext(), mBroadcastReceiver, "TRAIN_ROOM_CHANGED");
    }

    @Override
    public void setData() {
        showWaiting(null);
        // The waiting indicator shown here is hidden by reqTrainRoomMineTotals once the request
        // ends, or at once when no cached login exists.
        RESTUtil.getRest().executeTask(mTrainRoomMineTotals);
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
        skipToActivity(TrainRoomApplyActivity.class);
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
     * Re-requests the tab totals whenever TrainRoomListFragment reports that it filled its
     * adapter, so counts follow loads, reloads and further pages.
     */
    BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("TRAIN_ROOM_CHANGED")) {
                RESTUtil.getRest().executeTask(mTrainRoomMineTotals);
            }
        }
    };

    Runnable mTrainRoomMineTotals = new Runnable() {
        @Override
        public void run() {
            reqTrainRoomMineTotals();
        }
    };

    /**
     * Fetches the per-status counts with the cached login's access token; nothing is sent when
     * showNetError() returns true.
     */
    private void reqTrainRoomMineTotals() {
        if (!showNetError()) {
            LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
            if (mLoginResp != null) {
                RESTService mRestService = RESTUtil.getRest().getAskForService("tr");
                Call<ResultSize> mCall = mRestService.getTrainRoomListTotal(mLoginResp.getAccessToken());
                mCall.enqueue(new retrofit.Callback<ResultSize>() {
                    @Override
                    public void onResponse(Response<ResultSize> response, Retrofit retrofit) {
                        ResultSize mResultSize = null;
                        if (response.isSuccess()) {
                            mResultSize = response.body();
                        } else {
                            ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                        }
                        // On an error response mResultSize stays null, so refreshUI leaves the
                        // titles as they were after the error message is shown.
                        refreshUI(mResultSize);
                        hideWaiting();
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        // A transport failure only hides the indicator and logs, and the tab
                        // titles keep their earlier counts.
                        hideWaiting();
                        LogUtils.e("onFailure " + throwable.getLocalizedMessage());
                    }
                });
            } else {
                hideWaiting();
            }
        }
    }

    /**
     * WAIT writes getNoUseCount() into tab 0 and COMPLETED writes getUsedCount() into tab 1; a
     * null result changes nothing.
     */
    private void refreshUI(ResultSize mResultSize) {
        if(mResultSize != null) {
            for (OfficialDocStatusEnum mQueryType : SEARCH_TYPE) {
                if (mQueryType == OfficialDocStatusEnum.WAIT) {
                    refreshTitle(0, mResultSize.getNoUseCount());
                } else if (mQueryType == OfficialDocStatusEnum.COMPLETED) {
                    refreshTitle(1, mResultSize.getUsedCount());
                }
            }
        }
    }

    private void refreshTitle(int mIndex, int size) {
        String title = TITLES[mIndex];
        // For example, TITLES[0] with size 3 becomes TITLES[0] followed by "(3)", and the bare
        // count goes to the strip as a separate string.
        String tabTitle = String.format("%s(%s)", title, size);
        mTabStrip.setPageTabTitleNew(mIndex, tabTitle, size + "");
    }

    /**
     * Keeps tab descriptions in mTabs, builds each page's fragment from the stored class and
     * arguments, and labels the tab strip; its page-change callbacks do nothing.
     */
    public class ViewPageFragmentAdapter extends FragmentPagerAdapter
            implements ViewPager.OnPageChangeListener {

        private final Context mContext;
        private final ViewPager mViewPager;
        private final ArrayList<ViewPageInfo> mTabs = new ArrayList<ViewPageInfo>();
        protected PagerSlidingTabStrip mPagerStrip;

        public ViewPageFragmentAdapter(FragmentManager fm,
                                       PagerSlidingTabStrip pageStrip, ViewPager pager) {
            super(fm);
            mContext = pager.getContext();
            mPagerStrip = pageStrip;
            mViewPager = pager;
            mViewPager.setAdapter(this);
            mPagerStrip.setOnPageChangeListener(this);
            mPagerStrip.setViewPager(mViewPager);
        }

        public void addTab(String title, String tag, Class<?> clss,
                           Bundle args) {
            ViewPageInfo info = new ViewPageInfo(title, tag, clss, args);
            mTabs.add(info);
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            TextView v;
            // Inflates one label per registered tab and appends it to the strip; a second call
            // would append them again, so it runs once, after all tabs are added.
            for (final ViewPageInfo viewPageInfo : mTabs) {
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
            return Fragment
                    .instantiate(mContext, info.clss.getName(), info.args);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTabs.get(position).title;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
        }
    }

}
