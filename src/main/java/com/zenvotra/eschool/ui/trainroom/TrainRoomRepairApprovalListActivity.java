/*
 * Shows training-room repair approvals in two pager tabs, pending and completed. Each tab uses the
 * same list fragment, told its status through a KEY_QUERY_TYPE bundle argument. The activity
 * fetches the count for each status and writes it into the tab titles. It fetches the counts again
 * when the approval-changed broadcast arrives, except for the first such broadcast.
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

public class TrainRoomRepairApprovalListActivity extends BaseTitleActivity {

    /**
     * TITLES and SEARCH_TYPE are parallel arrays: index i gives the tab label and the status
     * passed to that tab's fragment.
     */
    private static final String[] TITLES =
            {"待审批", "已审批"};

    private static final DpStatusEnum[] SEARCH_TYPE = {
            DpStatusEnum.WAIT,
            DpStatusEnum.COMPLETED};

    private PagerSlidingTabStrip mTabStrip;
    private ViewPager mViewPager;
    private ViewPageFragmentAdapter mTabsAdapter;
    /**
     * Starts false. The first broadcast received only sets it to true, and only later matching
     * broadcasts trigger a new count request.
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
        // The adapter constructor attaches itself to the pager and binds the tab strip. Tabs must
        // be added before notifyDataSetChanged, because that call builds one strip view per
        // registered tab.
        mTabsAdapter = new ViewPageFragmentAdapter(getSupportFragmentManager(),
                mTabStrip, mViewPager);
        onSetupTabAdapter(mTabsAdapter);
        mTabsAdapter.notifyDataSetChanged();
        // A limit of 2 keeps both fragments alive while the user switches tabs.
        mViewPager.setOffscreenPageLimit(2);
    }

    private void onSetupTabAdapter(ViewPageFragmentAdapter mTabsAdapter) {
        mTabsAdapter.addTab(TITLES[0], TITLES[0], TrainRoomRepairApprovalListFragment.class,
                getBundle(0));
        mTabsAdapter.addTab(TITLES[1], TITLES[1], TrainRoomRepairApprovalListFragment.class,
                getBundle(1));
    }

    private Bundle getBundle(int index) {
        Bundle mBundle = new Bundle();
        // Example: index 1 passes COMPLETED's value, so the second fragment lists completed
        // approvals.
        mBundle.putString("KEY_QUERY_TYPE", SEARCH_TYPE[index].value());
        return mBundle;
    }

    @Override
    public void initParams() {
        AppUtil.registBroadcast(getContext(), mBroadcastReceiver,
                "TRAIN_ROOM_REPAIR_APPROVAL_CHANGED");
    }

    @Override
    public void setData() {
        // The waiting indicator is cleared in each path of reqRepairMineTotals that reaches the
        // server or finds no login.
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
        // The right button is hidden in onCenterViewCreated, so this navigation is not offered on
        // screen.
        skipToActivity(TrainRoomApplyActivity.class);
    }

    @Override
    public void onOtherClick(View v) {

    }

    BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent
                    .getAction()
                    .equals("TRAIN_ROOM_REPAIR_APPROVAL_CHANGED")
                    && isUpdate) {
                RESTUtil.getRest().executeTask(mTrainRoomRepairMineTotals);

            } else {
                isUpdate = true;
            }
        }
    };

    Runnable mTrainRoomRepairMineTotals = new Runnable() {
        @Override
        public void run() {
            reqRepairMineTotals();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with the registration in initParams.
        AppUtil.unregistBroadcast(getContext(), mBroadcastReceiver);
    }

    private void reqRepairMineTotals() {
        if (showNetError()) {
            return;
        }
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(),
                LoginResp.class);
        if (mLoginResp == null) {
            hideWaiting();
            return;
        }
        RESTService mRestService = RESTUtil.getRest().getAskForService(
                "tdr");
        Call<ResultSize> mCall = mRestService.getTrainRoomRepairApprovalListTotal(mLoginResp.getAccessToken());
        mCall.enqueue(new Callback<ResultSize>() {
            @Override
            public void onResponse(Response<ResultSize> response, Retrofit retrofitInstance) {
                // A null body is passed on as-is, and refreshUI ignores it, so an error leaves the
                // previous titles unchanged.
                ResultSize mResultSize = null;
                if (response.isSuccess()) {
                    mResultSize = response.body();
                } else {
                    ErrorParseHelper.parseErrorMsg(getContext(),
                            response.errorBody());
                }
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
        if (mResultSize == null) {
            return;
        }
        // Matches each status to its tab index. The WAIT count goes to tab 0 and the COMPLETED
        // count to tab 1.
        for (DpStatusEnum mQueryType : SEARCH_TYPE) {
            if (mQueryType == DpStatusEnum.WAIT) {
                refreshTitle(0, mResultSize.getWait());
            } else if (mQueryType == DpStatusEnum.COMPLETED) {
                refreshTitle(1, mResultSize.getCompleted());
            }
        }
    }

    private void refreshTitle(int mIndex, int size) {
        String title = TITLES[mIndex];
        // Example: index 0 with size 3 gives "待审批(3)", and "3" is also passed as the badge text.
        String tabTitle = String.format("%s(%s)", title, size);
        mTabStrip.setPageTabTitleNew(mIndex, tabTitle, "" + size);
    }

    public class ViewPageFragmentAdapter extends FragmentPagerAdapter
            implements ViewPager.OnPageChangeListener {

        /**
         * Holds tab entries in insertion order. The position of an entry is its pager page index.
         */
        private final ArrayList<ViewPageInfo> mTabs = new ArrayList<ViewPageInfo>();
        private final Context mContext;
        private final ViewPager mViewPager;
        protected PagerSlidingTabStrip mPagerStrip;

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

        public void addTab(String title, String tag,
                           Class<?> clss, Bundle args) {
            ViewPageInfo info = new ViewPageInfo(title, tag, clss, args);
            mTabs.add(info);
        }

        /**
         * Each call adds a new tab view per entry to the strip, built from
         * layout_sliding_tab_item.
         */
        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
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
            // Creates the fragment by class name, with that tab's bundle as its arguments.
            return Fragment.instantiate(mContext, info.clss.getName(), info.args);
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
        public void onPageSelected(int position) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

    }
}
