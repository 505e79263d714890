/*
 * Shows conference room approvals in two swipeable tabs, pending and approved, each backed by a
 * ConferenceRoomApprovalListFragment configured through its KEY_QUERY_TYPE argument. TITLES and
 * SEARCH_TYPE are parallel arrays: the tab at index i shows TITLES[i] and queries SEARCH_TYPE[i].
 * A totals request writes the counts into the tab titles when data is first set. It runs again on
 * the CONFERENCE_ROOM_APPROVAL_CHANGED broadcast, which the fragments send after each load. The
 * receiver is registered in initParams and unregistered in onDestroy.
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
 * 申请批准列表
 *
 */
public class ConferenceRoomApprovalListActivity extends BaseTitleActivity {
    /**
     * Tab labels. Their order must match SEARCH_TYPE and the indices 0 and 1 used by refreshUI.
     */
    private static final String[] TITLES = new String[]{"待审批", "已审批"};
    /**
     * Query type for each tab, handed to each fragment as the string from value().
     */
    private static final DpStatusEnum[] SEARCH_TYPE = new DpStatusEnum[]{DpStatusEnum.WAIT, DpStatusEnum.COMPLETED};
    private PagerSlidingTabStrip mTabStrip;
    private ViewPager mViewPager;
    private ViewPageFragmentAdapter mTabsAdapter;
    /**
     * False until the first broadcast arrives. That first broadcast only sets the flag, so totals
     * are re-requested only from the second broadcast on.
     */
    private boolean isUpdate = false;

    BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any other action, or the first matching broadcast, falls to the else branch and only
            // sets the flag.
            if (intent.getAction().equals("CONFERENCE_ROOM_APPROVAL_CHANGED") && isUpdate) {
                RESTUtil.getRest().executeTask(mConferenceRoomMineTotals);
            } else
                isUpdate = true;
        }
    };

    @Override
    public int centerLayoutId() {
        return R.layout.activity_aksfor_online_list;
    }

    @Override
    public void onCenterViewCreated(View rootView) {
        hideRight();
        mTabStrip = (PagerSlidingTabStrip) findViewById(R.id.pager_tabstrip);
        mViewPager = (ViewPager) findViewById(R.id.pager);
        // The adapter's constructor attaches itself to the pager and the strip. Tabs are added
        // afterwards, and notifyDataSetChanged then builds their tab views.
        mTabsAdapter = new ViewPageFragmentAdapter(getSupportFragmentManager(), mTabStrip, mViewPager);
        onSetupTabAdapter(mTabsAdapter);
        mTabsAdapter.notifyDataSetChanged();
        // With two pages a limit of 2 keeps both fragments alive, so switching tabs does not
        // rebuild either list.
        mViewPager.setOffscreenPageLimit(TITLES.length);
    }

    private void onSetupTabAdapter(ViewPageFragmentAdapter mTabsAdapter) {
        mTabsAdapter.addTab(TITLES[0], TITLES[0],
                ConferenceRoomApprovalListFragment.class, getBundle(0));

        mTabsAdapter.addTab(TITLES[1], TITLES[1],
                ConferenceRoomApprovalListFragment.class, getBundle(1));
    }

    private Bundle getBundle(int index) {
        Bundle mBundle = new Bundle();
        // Stores the enum's value() string, which the fragment reads back and sends as its query
        // type.
        mBundle.putString("KEY_QUERY_TYPE", SEARCH_TYPE[index].value());
        return mBundle;
    }

    @Override
    public void initParams() {
        //注册广播监听
        AppUtil.registBroadcast(getContext(), mBroadcastReceiver, "CONFERENCE_ROOM_APPROVAL_CHANGED");
    }

    @Override
    public void setData() {
        // hideWaiting runs from the response callbacks, from showNetError when offline, or directly
        // without a cached login.
        showWaiting(null);
        //获取会议室审批记录总计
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

    }

    @Override
    public void onOtherClick(View v) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //注销广播
        AppUtil.unregistBroadcast(getContext(), mBroadcastReceiver);
    }

    public class ViewPageFragmentAdapter extends FragmentPagerAdapter implements
            ViewPager.OnPageChangeListener {
        private final Context mContext;
        protected PagerSlidingTabStrip mPagerStrip;
        private final ArrayList<ViewPageInfo> mTabs = new ArrayList<>();
        private final ViewPager mViewPager;

        public ViewPageFragmentAdapter(FragmentManager fm,
                                       PagerSlidingTabStrip pageStrip, ViewPager pager) {
            super(fm);
            mContext = pager.getContext();
            mPagerStrip = pageStrip;
            mViewPager = pager;
            // The adapter is attached before any tab exists, so getCount returns 0 until addTab
            // has run and notifyDataSetChanged is called.
            mViewPager.setAdapter(this);
            mPagerStrip.setOnPageChangeListener(this);
            // 数据更新后一定要调用setViewPager方法
            mPagerStrip.setViewPager(mViewPager);
        }

        /**
         * Only records the page. No tab view exists until notifyDataSetChanged inflates one.
         */
        public void addTab(String title, String tag, Class<?> clss, Bundle args) {
            ViewPageInfo info = new ViewPageInfo(title, tag, clss, args);
            mTabs.add(info);
        }

        @Override
        public void notifyDataSetChanged() {
            // Each call appends one inflated TextView per registered page to the strip. In this
            // activity it is called once, after both addTab calls.
            super.notifyDataSetChanged();
            // 一定要重新添加tab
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
            // Creates a fresh fragment from the stored class name and arguments, so each tab gets
            // its own Bundle from getBundle.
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
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageSelected(int position) {

        }
    }

    /**
     * 请求会议室审批记录总计
     */
    Runnable mConferenceRoomMineTotals = new Runnable() {
        @Override
        public void run() {
            // Runs through RESTUtil's executeTask, both from setData and from the broadcast
            // receiver.
            reqConferenceRoomMineTotals();
        }
    };

    private void reqConferenceRoomMineTotals() {
        // When showNetError reports no network, the request is skipped.
        if (showNetError()) {
            return;
        }
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (mLoginResp != null) {
            RESTService mRestService = RESTUtil.getRest().getAskForService("mra");
            // A single call fetches both the wait and completed counts, using the cached access
            // token.
            Call<ResultSize> mCall = mRestService.getConferenceRoomApprovalListTotal(mLoginResp.getAccessToken());
            mCall.enqueue(new Callback<ResultSize>() {
                @Override
                public void onResponse(Response<ResultSize> response, Retrofit retrofit) {
                    ResultSize mResultSize = null;
                    if (response.isSuccess()) {
                        mResultSize = response.body();

                    } else {
                        // On an HTTP error the body is parsed for a message, and refreshUI then
                        // receives null, which leaves the titles unchanged.
                        ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                    }
                    //刷新UI
                    refreshUI(mResultSize);
                    hideWaiting();

                }

                @Override
                public void onFailure(Throwable throwable) {
                    // A transport failure only dismisses the waiting view and logs, so the tab
                    // titles keep their last values.
                    hideWaiting();
                    LogUtils.e("onFailure " + throwable.getLocalizedMessage());
                }
            });
        } else {
            hideWaiting();
        }
    }

    private void refreshUI(ResultSize mResultSize) {
        // A null result is ignored. The loop maps each SEARCH_TYPE entry to its tab index: WAIT to
        // 0 and COMPLETED to 1.
        if (mResultSize != null) {
            for (DpStatusEnum mQueryType : SEARCH_TYPE) {
                //刷新未审批
                if (mQueryType == DpStatusEnum.WAIT) {
                    refreshTitle(0, mResultSize.getWait());
                }
                //刷新已审批
                else if (mQueryType == DpStatusEnum.COMPLETED) {
                    refreshTitle(1, mResultSize.getCompleted());
                }
            }
        }
    }

    private void refreshTitle(int mIndex, int size) {
        String  title   =   TITLES[mIndex];
        // Example: index 0 with size 3 gives the label 待审批(3), and "3" is passed separately as the
        // count string.
        String  tabTitle    =   String.format("%s(%s)", title,size);
        mTabStrip.setPageTabTitleNew(mIndex, tabTitle, "" + size);
    }

}
