/*
 * Shows a screen with three swipeable tabs, each a TakeOfferFragment started with its own offer
 * type and title, and then puts the number of offers of each type into the tab titles.
 * onCenterViewCreated builds the adapter, adds the three tabs and creates the tab strip views.
 * setData then hands a runnable to the REST executor, and that runnable sends the job-totals
 * request. When the response comes back, refreshUI rewrites each tab title through refreshTitle.
 * The TITLES and SEARCH_TYPE arrays are shared by index, so tab 0, bundle 0 and count 0 all refer
 * to the same offer type.
 */
package com.zenvotra.eschool.ui.home;

import android.content.Context;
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
import com.zenvotra.common.enums.TakeOfferType;
import com.zenvotra.common.http.RESTUtil;
import com.zenvotra.common.http.api.RESTService;
import com.zenvotra.common.http.model.JobsResultSize;
import com.zenvotra.common.http.model.LoginResp;
import com.zenvotra.common.logger.LogUtils;
import com.zenvotra.common.util.AppUtil;
import com.zenvotra.common.util.ErrorParseHelper;
import com.zenvotra.common.widget.PagerSlidingTabStrip;
import com.zenvotra.eschool.R;
import com.zenvotra.eschool.ui.fragment.TakeOfferFragment;

import java.util.ArrayList;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class TakeOfferListActivity extends BaseTitleActivity {

    /**
     * Tab labels, indexed the same way as SEARCH_TYPE: position i in one array pairs with position
     * i in the other, both for the bundles and for the count titles.
     */
    private static final String[] TITLES = {"兼职", "实习", "就业"};
    private static final TakeOfferType SEARCH_TYPE[] = {
            TakeOfferType.PART_TIME_OFFER, TakeOfferType.PRACTICE_OFFER,
            TakeOfferType.EMPLOYMENT_OFFER};
    private PagerSlidingTabStrip mTabStrip;
    private ViewPageFragmentAdapter mTabsAdapter;
    private ViewPager mViewPager;

    @Override
    public int centerLayoutId() {
        return R.layout.activity_take_offer_list;
    }

    @Override
    public void onCenterViewCreated(View rootView) {
        hideRight();
        mTabStrip = (PagerSlidingTabStrip) findViewById(R.id.pager_tabstrip);
        mViewPager = (ViewPager) findViewById(R.id.pager);
        // The constructor attaches the adapter to the pager and the pager to the strip while the
        // adapter still has no tabs (getCount is 0). Tabs must therefore be added first, and the
        // strip's tab views only appear after the notifyDataSetChanged call below.
        mTabsAdapter = new ViewPageFragmentAdapter(getSupportFragmentManager(), mTabStrip, mViewPager);
        onSetupTabAdapter(mTabsAdapter);
        mTabsAdapter.notifyDataSetChanged();

        // With three pages, a limit of 2 keeps every created fragment within range of any selected
        // page, so no tab's fragment is torn down when the user swipes.
        mViewPager.setOffscreenPageLimit(2);
    }

    private void onSetupTabAdapter(final ViewPageFragmentAdapter mAdapter) {
        mAdapter.addTab(TITLES[0], TITLES[0], TakeOfferFragment.class, getBundle(0));
        mAdapter.addTab(TITLES[1], TITLES[1], TakeOfferFragment.class, getBundle(1));
        mAdapter.addTab(TITLES[2], TITLES[2], TakeOfferFragment.class, getBundle(2));
    }

    /**
     * Builds the arguments a tab's fragment receives: the numeric value of SEARCH_TYPE[index] and
     * the tab label TITLES[index]. An index outside 0 to 2 throws ArrayIndexOutOfBoundsException.
     */
    private Bundle getBundle(int index) {
        Bundle mBundle = new Bundle();
        mBundle.putInt("KEY_QUERY_TYPE", SEARCH_TYPE[index].value());
        mBundle.putString("KEY_LEAVE_TYPE", TITLES[index]);
        return mBundle;
    }

    @Override
    public void initParams() {
        setMiddleTxt(getIntent().getStringExtra("KEY_TITLE"));
    }

    @Override
    public void setData() {
        // The request is only queued here; reqResultSize runs later on the REST executor and does
        // nothing unless a cached login response exists.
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

    private void reqResultSize() {
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (mLoginResp != null) {
            RESTService mRestService = RESTUtil.getRest().getServiceAt8083("jobs");
            Call<JobsResultSize> mCall = mRestService.jobTotals(mLoginResp.getAccessToken());
            mCall.enqueue(new Callback<JobsResultSize>() {

                @Override
                public void onResponse(Response<JobsResultSize> response, Retrofit retrofit) {
                    JobsResultSize mResultSize = null;
                    if (response.isSuccess()) {
                        mResultSize = response.body();
                    } else {
                        ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                    }
                    // On an HTTP error mResultSize stays null, so refreshUI leaves the plain tab
                    // titles unchanged. Only the error body is passed to ErrorParseHelper.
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
    }

    /**
     * Matches each offer type to its fixed tab index and count getter: part-time to 0, practice to
     * 1 with the internship count, employment to 2. A null result changes nothing.
     */
    private void refreshUI(final JobsResultSize mResultSize) {
        if (mResultSize != null) {
            for (TakeOfferType mQueryType : SEARCH_TYPE) {

                if (mQueryType == TakeOfferType.PART_TIME_OFFER) {

                    refreshTitle(0, mResultSize.getPartTime());

                } else if (mQueryType == TakeOfferType.PRACTICE_OFFER) {

                    refreshTitle(1, mResultSize.getInternship());
                } else if (mQueryType == TakeOfferType.EMPLOYMENT_OFFER) {

                    refreshTitle(2, mResultSize.getEmployment());
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void refreshTitle(int mIndex, int size) {
        String title = TITLES[mIndex];
        // For index 1 and size 7 this gives TITLES[1] followed by "(7)". The count is also passed
        // separately as the string "7".
        String tabTitle = String.format("%s(%s)", title, size);
        mTabStrip.setPageTabTitleNew(mIndex, tabTitle, size + "");
    }

    private class ResultSizeRunnable implements Runnable {

        @Override
        public void run() {
            reqResultSize();
        }
    }

    /**
     * Holds the tab list for the pager. getItem creates a fragment from the stored class name and
     * bundle through Fragment.instantiate, and getPageTitle returns the stored title. The
     * page-change callbacks are empty.
     */
    public class ViewPageFragmentAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {
        private final Context mContext;
        protected PagerSlidingTabStrip mPagerStrip;
        private final ViewPager mViewPager;
        private final ArrayList<ViewPageInfo> mTabs = new ArrayList<ViewPageInfo>();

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

        /**
         * Besides the normal adapter refresh, this inflates one tab view per stored tab and
         * appends it to the strip. Each call appends another full set of views, so it is called
         * once, after all addTab calls.
         */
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
            // FragmentPagerAdapter calls this only when it has no fragment for the position yet,
            // so the bundle from getBundle is read once per page.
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
