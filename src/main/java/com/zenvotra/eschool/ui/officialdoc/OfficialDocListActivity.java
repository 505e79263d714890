/*
 * Shows official documents in two tabs, waiting and completed, and keeps each tab title showing
 * its count. Both tabs are OfficialDocListFragment pages, and each gets its status value through
 * an argument Bundle. Once the layout exists, the inner adapter binds itself to the pager and tab
 * strip, both tabs are added, and notifyDataSetChanged then builds the tab views. setData and each
 * OFFICIAL_CHANGED broadcast run the totals request on RESTUtil's executor, and its response
 * rewrites the tab titles. The broadcast receiver is registered in initParams and unregistered in
 * onDestroy.
 */
package com.zenvotra.eschool.ui.officialdoc;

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

public class OfficialDocListActivity extends BaseTitleActivity {

    /**
     * TITLES and SEARCH_TYPE are parallel arrays by index: index 0 is the waiting tab and index 1
     * the completed tab. getBundle and refreshTitle both depend on this order.
     */
    private static final String[] TITLES = new String[] { "等待", "完成"};

    private static final OfficialDocStatusEnum[] SEARCH_TYPE = new OfficialDocStatusEnum[]{OfficialDocStatusEnum.WAIT, OfficialDocStatusEnum.COMPLETED};

    private PagerSlidingTabStrip mTabStrip;
    private ViewPager mViewPager;
    private ViewPageFragmentAdapter mTabsAdapter;

    /**
     * The fragments send OFFICIAL_CHANGED after every list load, so each page load or pull refresh
     * also re-queries the totals here.
     */
    BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("OFFICIAL_CHANGED")) {
                RESTUtil.getRest().executeTask(mOfficialMineTotals);
            }
        }
    };

    /**
     * A single Runnable instance is kept so that setData and the receiver can both hand the same
     * totals request to executeTask.
     */
    Runnable mOfficialMineTotals = new Runnable() {
        @Override
        public void run() {
            reqOfficialMineTotals();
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
        // The adapter constructor attaches itself to the pager and the tab strip, so both views
        // must be looked up before it is built.
        mTabsAdapter = new ViewPageFragmentAdapter(getSupportFragmentManager(),mTabStrip,mViewPager);
        onSetupTabAdapter(mTabsAdapter);
        // This must follow both addTab calls. The adapter's notifyDataSetChanged calls the strip's
        // addTab for every tab each time it runs, so it is called exactly once, here.
        mTabsAdapter.notifyDataSetChanged();
        // With only two pages, a limit of 2 keeps both fragments alive instead of letting the
        // pager destroy the one not shown.
        mViewPager.setOffscreenPageLimit(2);
    }

    private void onSetupTabAdapter(ViewPageFragmentAdapter mTabsAdapter) {
        mTabsAdapter.addTab(TITLES[0],TITLES[0], OfficialDocListFragment.class,getBundle(0));
        mTabsAdapter.addTab(TITLES[1],TITLES[1], OfficialDocListFragment.class,getBundle(1));
    }

    /**
     * The fragment reads this value in its initParams and falls back to WAIT when the key is
     * absent.
     */
    private Bundle getBundle(int index) {
        Bundle mBundle = new Bundle();
        mBundle.putInt("KEY_QUERY_TYPE",SEARCH_TYPE[index].value());
        return mBundle;
    }

    @Override
    public void initParams() {
        setMiddleTxt(getIntent().getStringExtra("KEY_TITLE"));
        // This registration is paired with the unregister call in onDestroy.
        AppUtil.registBroadcast(getContext(),mBroadcastReceiver,"OFFICIAL_CHANGED");
    }

    @Override
    public void setData() {
        // The indicator is hidden when the totals request returns, fails, or finds no cached
        // login.
        showWaiting(null);
        RESTUtil.getRest().executeTask(mOfficialMineTotals);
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
        AppUtil.unregistBroadcast(getContext(),mBroadcastReceiver);
    }

    /**
     * A cached LoginResp is needed for the access token. Without one, no request is made and only
     * the waiting indicator is hidden.
     */
    private void reqOfficialMineTotals(){
        if(showNetError()){
            return;
        }
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (mLoginResp != null) {
            RESTService mRestService = RESTUtil.getRest().getAskForService("dp");
            Call<ResultSize> mCall = mRestService.getOfficialDocTotals("officialdoc",mLoginResp.getAccessToken());
            mCall.enqueue(new retrofit.Callback<ResultSize>() {
                @Override
                public void onResponse(Response<ResultSize> response, Retrofit retrofit) {
                    ResultSize mResultSize = null;
                    if(response.isSuccess()){
                        mResultSize = response.body();
                    } else {
                        // On an HTTP error, the error body is parsed for a message and mResultSize
                        // stays null, so refreshUI leaves the titles as they are.
                        ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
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
        } else {
            hideWaiting();
        }
    }

    /**
     * Maps each status in SEARCH_TYPE to its tab index and pulls the matching count from the
     * response. A null result changes nothing.
     */
    private void refreshUI(ResultSize mResultSize) {
        if(mResultSize != null){
            for (OfficialDocStatusEnum mQueryType:SEARCH_TYPE) {
                if(mQueryType == OfficialDocStatusEnum.WAIT){
                    refreshTitle(0,mResultSize.getWait());
                } else if(mQueryType == OfficialDocStatusEnum.COMPLETED){
                    refreshTitle(1,mResultSize.getCompleted());
                }
            }
        }
    }

    /**
     * For index 0 and size 5, the tab shows the first title followed by "(5)", and the bare "5" is
     * passed to the strip as a separate argument.
     */
    private void refreshTitle(int mIndex, int size) {
        String title = TITLES[mIndex];
        String tabTitle = String.format("%s(%s)",title, size);
        mTabStrip.setPageTabTitleNew(mIndex,tabTitle,""+size);
    }

    /**
     * Holds one ViewPageInfo per tab. getItem creates the fragment class by name with that tab's
     * arguments, and FragmentPagerAdapter only asks for it when the FragmentManager does not
     * already hold one for that position. The page-change callbacks are deliberately empty.
     */
    public class ViewPageFragmentAdapter extends FragmentPagerAdapter
            implements ViewPager.OnPageChangeListener {
        private final ArrayList<ViewPageInfo> mTabs = new ArrayList<ViewPageInfo>();

        private final Context mContext;
        private final ViewPager mViewPager;

        protected PagerSlidingTabStrip mPagerStrip;

        public ViewPageFragmentAdapter(FragmentManager fm,PagerSlidingTabStrip pageStrip,ViewPager pager) {
            super(fm);
            mContext = pager.getContext();
            mPagerStrip = pageStrip;
            mViewPager = pager;
            // The pager gets its adapter before the strip is given the pager, so the strip sees an
            // adapted pager.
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
            for (ViewPageInfo viewPageInfo:mTabs) {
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
            // Fragment.instantiate builds the class through its no-argument constructor and
            // attaches args as the fragment's arguments.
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
