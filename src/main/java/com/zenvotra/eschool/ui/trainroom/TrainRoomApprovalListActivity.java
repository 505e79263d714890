/*
 * Shows the user's training-room bookings in two swipeable tabs, pending and completed. Each tab
 * is a TrainRoomApprovalListFragment told which status to load through a KEY_QUERY_TYPE argument.
 * The nested ViewPageFragmentAdapter holds the tab list, binds the ViewPager to the
 * PagerSlidingTabStrip and builds the strip's tab views. setData, and later
 * TRAIN_ROOM_APPROVAL_CHANGED broadcasts, fetch per-status totals, which refreshUI writes into the
 * tab titles as counts. The broadcast receiver registered in initParams is unregistered in
 * onDestroy, which also records an analytics event.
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
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * 实训室列表
 */
public class TrainRoomApprovalListActivity extends BaseTitleActivity {
    /**
     * TITLES and SEARCH_TYPE are parallel arrays: index 0 is the WAIT tab and index 1 the
     * COMPLETED tab, and refreshTitle relies on those indices.
     */
    private static final String[] TITLES = new String[] { "待使用", "已完成" };
    private static final OfficialDocStatusEnum[] SEARCH_TYPE = new OfficialDocStatusEnum[] { OfficialDocStatusEnum.WAIT,
            OfficialDocStatusEnum.COMPLETED };
    private PagerSlidingTabStrip mTabStrip;
    private ViewPager mViewPager;
    private ViewPageFragmentAdapter mTabsAdapter;
    /**
     * Stays false until the first broadcast arrives; that first broadcast only flips the flag and
     * does not reload the totals.
     */
    private boolean isUpdate = false;
    @Override
    public int centerLayoutId() {
        return R.layout.activity_aksfor_online_list;
    }

    @Override
    public void onCenterViewCreated(View rootView) {
        hideRight();
        mTabStrip = (PagerSlidingTabStrip) findViewById(R.id.pager_tabstrip);
        mViewPager = (ViewPager) findViewById(R.id.pager);
        // Creating the adapter attaches it to the pager and the strip. Tabs are added next, and
        // notifyDataSetChanged is then called once to build the strip's tab views.
        mTabsAdapter = new ViewPageFragmentAdapter(getSupportFragmentManager(), mTabStrip, mViewPager);
        onSetupTabAdapter(mTabsAdapter);
        mTabsAdapter.notifyDataSetChanged();
        // A limit of 2 keeps both tab fragments alive, so switching tabs does not recreate them.
        mViewPager.setOffscreenPageLimit(2);
    }

    private void onSetupTabAdapter(ViewPageFragmentAdapter mTabsAdapter) {
        mTabsAdapter.addTab(TITLES[0], TITLES[0], TrainRoomApprovalListFragment.class, getBundle(0));
        mTabsAdapter.addTab(TITLES[1], TITLES[1], TrainRoomApprovalListFragment.class, getBundle(1));
    }

    /**
     * The fragment receives the status enum's integer value; for example, index 0 gives
     * OfficialDocStatusEnum.WAIT.value().
     */
    private Bundle getBundle(int index) {
        Bundle mBundle = new Bundle();
        mBundle.putInt("KEY_QUERY_TYPE", SEARCH_TYPE[index].value());
        return mBundle;
    }

    @Override
    public void initParams() {
        AppUtil.registBroadcast(getContext(), mBroadcastReceiver, "TRAIN_ROOM_APPROVAL_CHANGED");
    }

    @Override
    public void setData() {
        // This waiting indicator is hidden when the totals request completes or fails, or when no
        // cached login exists.
        showWaiting(null);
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
        skipToActivity(TrainRoomChooseClassActivity.class);
    }

    @Override
    public void onOtherClick(View v) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppUtil.unregistBroadcast(getContext(), mBroadcastReceiver);
        EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_MAIN_MYTASK.name(),
                UMengDataDistribution.ES_MAIN_MYTASK.value());
    }

    BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast with a different action, or any broadcast while isUpdate is false, only
            // sets isUpdate. A refresh happens for this action from the second delivery onward.
            if (intent.getAction().equals("TRAIN_ROOM_APPROVAL_CHANGED") && isUpdate == true) {
                RESTUtil.getRest().executeTask(mTrainRoomMineTotals);
            } else {
                isUpdate = true;
            }
        }
    };
    Runnable mTrainRoomMineTotals = new Runnable() {
        @Override
        public void run() {
            reqTrainRoomMineTotals();
        }
    };

    private void reqTrainRoomMineTotals() {
        if (showNetError()) {
            return;
        }
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (mLoginResp == null) {
            hideWaiting();
            return;
        }
        RESTService mRestService = RESTUtil.getRest().getAskForService("tr");
        Call<ResultSize> mCall = mRestService.getTrainRoomApprovelListTotal(mLoginResp.getAccessToken());
        mCall.enqueue(new Callback<ResultSize>() {
            @Override
            public void onResponse(Response<ResultSize> response, Retrofit retrofit) {
                ResultSize mResultSize = null;
                if (response.isSuccess()) {
                    mResultSize = response.body();
                } else {
                    ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                }
                // On an HTTP error the result stays null and refreshUI ignores it, so the tab
                // titles keep their last counts.
                refreshUI(mResultSize);
                hideWaiting();
            }

            @Override
            public void onFailure(Throwable throwable) {
                hideWaiting();
                LogUtils.e("onFailure " + throwable.getLocalizedMessage());
            }
        });
    }

    private void refreshUI(ResultSize mResultSize) {
        if (mResultSize != null) {
            // WAIT maps to tab 0 with getNoUseCount, and COMPLETED maps to tab 1 with
            // getUsedCount.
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
        // Example: title "待使用" with size 3 gives "待使用(3)"; the raw count is also passed separately
        // as a string.
        String tabTitle = String.format("%s(%s)", title, size);
        mTabStrip.setPageTabTitleNew(mIndex, tabTitle, "" + size);
    }

    /**
     * All tabs must be added with addTab before notifyDataSetChanged is called. getItem builds
     * each page's fragment from the stored class name and arguments.
     */
    public class ViewPageFragmentAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {
        private final Context mContext;
        private final ArrayList<ViewPageInfo> mTabs = new ArrayList<ViewPageInfo>();
        protected PagerSlidingTabStrip mPagerStrip;
        private final ViewPager mViewPager;

        public ViewPageFragmentAdapter(FragmentManager fm, PagerSlidingTabStrip pageStrip, ViewPager pager) {
            super(fm);
            mContext = pager.getContext();
            mPagerStrip = pageStrip;
            mViewPager = pager;
            // The pager gets this adapter before the strip is bound to the pager. Page-change
            // callbacks are registered on the strip, not on the pager.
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

            // Each call inflates and appends one tab view per entry, so a second call would append
            // another full set of tabs to the strip.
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
            // Fragment.instantiate creates the fragment by class name and passes the tab's Bundle
            // as its arguments.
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
}
