/*
 * Builds the guest home screen: a banner carousel, one highlighted topic and a grid of fixed menu
 * entries that open web pages. The grid is built locally from resource arrays plus URL_DETAIL,
 * while the carousel and topic come from a HomeInfo fed to refreshUI. loadData first shows the
 * HomeInfo cached for the current account type, then runs reqHomeInfos on the REST executor.
 * reqHomeInfos saves a fresh response back to that cache, or falls back to the cache on error. The
 * carousel's auto-scroll follows the fragment's resume and pause.
 */
package com.zenvotra.eschool.ui.fragment;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;

import com.zenvotra.common.app.activity.DetailWebActivity;
import com.zenvotra.common.base.adapter.CommonAdapter;
import com.zenvotra.common.base.adapter.ViewHolder;
import com.zenvotra.common.base.fragment.BaseDataFragment;
import com.zenvotra.common.bean.GridData;
import com.zenvotra.common.enums.UMengDataDistribution;
import com.zenvotra.common.http.RESTUtil;
import com.zenvotra.common.http.api.RESTService;
import com.zenvotra.common.http.model.CarsouselInfo;
import com.zenvotra.common.http.model.HomeInfo;
import com.zenvotra.common.http.model.HotMajorInfo;
import com.zenvotra.common.http.model.LoginResp;
import com.zenvotra.common.logger.LogUtils;
import com.zenvotra.common.util.AppUtil;
import com.zenvotra.common.util.ErrorParseHelper;
import com.zenvotra.common.util.EventUtil;
import com.zenvotra.common.util.ToastManager;
import com.zenvotra.common.widget.CarsouselView;
import com.zenvotra.eschool.R;
import com.zenvotra.eschool.ui.college.AdmissionIntroActivity;
import com.zenvotra.eschool.ui.view.TopicView;

import java.util.ArrayList;
import java.util.List;

import library.adver.InfiniteIndicatorLayout;
import library.adver.indicator.CircleIndicator;
import library.adver.slideview.BaseSliderView;

import retrofit.Call;
import retrofit.Response;
import retrofit.Retrofit;

public class MainTouristFragment extends BaseDataFragment
        implements BaseSliderView.OnSliderClickListener,
        AdapterView.OnItemClickListener {

    private InfiniteIndicatorLayout mAnimCircleIndicator;

    private GridView mGridView;

    private TopicView mTopicView;

    /**
     * Joined to a non-empty URL_DETAIL entry by getDetailUrl to form each grid item's page
     * address.
     */
    private static final String URL_PREFIX = "http://www.campus-portal.example:8085/";

    /**
     * Indexed by grid position, so the order must match the label array; the empty entry at index
     * 3 gives that item an empty URL.
     */
    private static final String[] URL_DETAIL = {
            "xueyuan_jiesao.html",
            "rongyu.html",
            "fengcai.html",
            "",
            "zhaosheng.html",
            "jiuye.html",
            "biyesheng_fengcai.html",
            "zhaoshengzixun.html"
    };

    @Override
    protected int initLayoutId() {
        return R.layout.fragment_tourist_home;
    }

    @Override
    protected void initWidget(View root, Bundle bundle) {
        mTopicView = (TopicView) root.findViewById(R.id.hot_topic);

        mAnimCircleIndicator = (InfiniteIndicatorLayout) root.findViewById(
                R.id.home_adv);
        ViewGroup.LayoutParams params = mAnimCircleIndicator.getLayoutParams();
        // The banner takes a quarter of the screen height, e.g. 1920 px tall gives a 480 px
        // banner.
        params.height = AppUtil.getScreenHeight(getContext()) / 4;
        mAnimCircleIndicator.setLayoutParams(params);


        mGridView = (GridView) root.findViewById(R.id.home_gridview);
        // Keeps the grid from taking focus when the layout is first shown.
        mGridView.setFocusable(false);

    }

    @Override
    protected void initParams() {
        initHomeMenu();
    }

    @Override
    protected void setListener() {
        // The fragment itself handles topic clicks in onClick and grid taps in onItemClick.
        mTopicView.setOnClickListener(this);
        mGridView.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int resId = v.getId();
        // Opens the web page whose title and URL refreshHotMajor last stored in the topic view,
        // then logs an analytics event.
        if (resId == mTopicView.getId()) {
            skipToActivity(DetailWebActivity.class,
                    new String[]{"KEY_TITLE",
                            "KEY_URL"},
                    new String[]{mTopicView.getTopicTitleText(),
                            mTopicView.getTopicContentURL()});

            EventUtil.setMobclickAgentEvent(getContext(),
                    UMengDataDistribution.ES_MAIN_BANNER.name(),
                    UMengDataDistribution.ES_MAIN_BANNER.value());
        }
    }

    @Override
    protected void loadData() {
        // The cache key depends on account type, e.g. type value 2 gives
        // "com.zenvotra.common.http.model.HomeInfo_2", so each account type keeps its own cached
        // home data.
        String cacheFileName = String.format("%s_%d", HomeInfo.class.getName(),
                AppUtil.getAccountType(getContext()).value());
        HomeInfo mHomeInfo = (HomeInfo) AppUtil.getCacheResp(getContext(), cacheFileName);
        // Draws cached data at once so the screen is filled before the network reply arrives.
        refreshUI(mHomeInfo);

        RESTUtil.getRest().executeTask(mHomeInfoRunnable);
    }

    @Override
    public void onSliderClick(BaseSliderView slider) {
        // refreshCarsousel put this CarsouselInfo into each slide's bundle under this same key.
        CarsouselInfo mCarouselInfo =
                (CarsouselInfo) (slider.getBundle()
                        .getSerializable(
                                "KEY_CARSOUSEL"));
        skipToActivity(DetailWebActivity.class,
                new String[]{"KEY_TITLE",
                        "KEY_URL"},
                new String[]{mCarouselInfo.parseType(),
                        mCarouselInfo.getContentUrl()});

        EventUtil.setMobclickAgentEvent(getContext(),
                UMengDataDistribution.ES_MAIN_BANNER.name(),
                UMengDataDistribution.ES_MAIN_BANNER.value());
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        try {
            GridData mGridData = (GridData) parent.getAdapter().getItem(position);
            // Items without a URL do not open a web page: AdmissionIntroActivity items open that
            // screen, and all others only show a toast.
            if (null == mGridData || TextUtils.isEmpty(mGridData.url)) {
                Class<?> clzz = mGridData.clzz;
                if (AdmissionIntroActivity.class == clzz) {
                    skipToActivity(AdmissionIntroActivity.class,
                            new String[]{"KEY_TITLE"},
                            new String[]{mGridData.resStr});
                } else {
                    ToastManager.getInstance(getContext()).show("敬请期待");
                }
            } else {
                // Opens the item's class with its label as title and its full URL.
                skipToActivity(mGridData.clzz, new String[]{"KEY_TITLE",
                                "KEY_URL"},
                        new String[]{mGridData.resStr, mGridData.url});
            }

            // Analytics are logged by grid position whichever branch ran above.
            setUmengDataDistribution(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setUmengDataDistribution(int index) {

        // Positions 0 to 7 each map to one analytics event; any other position logs nothing.
        switch (index) {
            case 0:
                EventUtil.setMobclickAgentEvent(getContext(),
                        UMengDataDistribution.ES_MAIN_XXJS.name(),
                        UMengDataDistribution.ES_MAIN_XXJS.value());
                break;
            case 1:
                EventUtil.setMobclickAgentEvent(getContext(),
                        UMengDataDistribution.ES_MAIN_XXRY.name(),
                        UMengDataDistribution.ES_MAIN_XXRY.value());
                break;
            case 2:
                EventUtil.setMobclickAgentEvent(getContext(),
                        UMengDataDistribution.ES_MAIN_XYFC.name(),
                        UMengDataDistribution.ES_MAIN_XYFC.value());
                break;
            case 3:

                EventUtil.setMobclickAgentEvent(getContext(),
                        UMengDataDistribution.ES_MAIN_ZYCS.name(),
                        UMengDataDistribution.ES_MAIN_ZYCS.value());
                break;

            case 4:

                EventUtil.setMobclickAgentEvent(getContext(),
                        UMengDataDistribution.ES_MAIN_ZYJS.name(),
                        UMengDataDistribution.ES_MAIN_ZYJS.value());
                break;

            case 5:

                EventUtil.setMobclickAgentEvent(getContext(),
                        UMengDataDistribution.ES_MAIN_JYXX.name(),
                        UMengDataDistribution.ES_MAIN_JYXX.value());
                break;

            case 6:

                EventUtil.setMobclickAgentEvent(getContext(),
                        UMengDataDistribution.ES_MAIN_BYFC.name(),
                        UMengDataDistribution.ES_MAIN_BYFC.value());
                break;

            case 7:

                EventUtil.setMobclickAgentEvent(getContext(),
                        UMengDataDistribution.ES_MAIN_ZSXT.name(),
                        UMengDataDistribution.ES_MAIN_ZSXT.value());
                break;
        }
    }

    /**
     * 进入到Fragment
     */
    @Override
    public void onResume() {
        super.onResume();
        // Restarts banner auto-scroll, which onPause stops while the fragment is not visible.
        mAnimCircleIndicator.startAutoScroll();
    }

    /**
     * Fragment未激活
     */
    @Override
    public void onPause() {
        super.onPause();
        mAnimCircleIndicator.stopAutoScroll();
    }

    /**
     * Fragment视图销毁
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the banner's child views when the fragment view is torn down.
        mAnimCircleIndicator.removeAllViews();
    }

    private void initHomeMenu() {
        List<GridData> mGridDatas = new ArrayList<>();
        String[] mStrings = getResources().getStringArray(R.array
                .college_function_lables);
        TypedArray typedArray = getResources().obtainTypedArray(R.array
                .college_function_resids);
        // Icon IDs are read into a plain array before recycle, because the TypedArray cannot be
        // used after it is recycled.
        int len = typedArray.length();
        int[] mDrawableIds = new int[len];
        for (int i = 0; i < len; i++) {
            mDrawableIds[i] = typedArray.getResourceId(i, 0);
        }
        typedArray.recycle();
        // The loop runs over the label count and reads icons and URL_DETAIL by the same index, so
        // neither array may be shorter than the labels.
        for (int i = 0; i < mStrings.length; i++) {
            mGridDatas.add(new GridData(mDrawableIds[i], mStrings[i],
                    DetailWebActivity.class, getDetailUrl(i)));
        }

        mGridView.setAdapter(new GridAdapter(mGridView, R.layout
                .layout_college_center_item, mGridDatas));
    }

    private String getDetailUrl(int index) {
        String urlDetail = URL_DETAIL[index];
        // Empty entries stay empty instead of becoming a bare prefix, e.g. index 0 gives
        // URL_PREFIX followed by "xueyuan_jiesao.html" while index 3 gives "".
        return TextUtils.isEmpty(urlDetail) ? "" : String.format("%s%s",
                URL_PREFIX, urlDetail);
    }

    private class GridAdapter extends CommonAdapter<GridData> {

        public GridAdapter(AbsListView view, int itemLayoutResId,
                List<GridData> mData) {
            super(view, itemLayoutResId, mData);
        }

        @Override
        public void convert(ViewHolder mHolder, GridData item,
                boolean isScrolling) {
            // Each cell shows the item's icon and label.
            mHolder.setImageResource(R.id.college_icon, item.resId)
                    .setText(R.id.college_desc, item.resStr);
        }
    }


    /**
     * Wraps the request so loadData can hand it to the REST executor.
     */
    private Runnable mHomeInfoRunnable = new Runnable() {
        @Override
        public void run() {
            reqHomeInfos();
        }
    };

    /**
     * 查询首页信息
     */
    private void reqHomeInfos() {
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        // Without a cached login nothing is requested, so the screen keeps what loadData drew from
        // cache.
        if (null != mLoginResp) {
            RESTService mRestService = RESTUtil.getRest().getServiceAt8083("home");
            Call<HomeInfo> mCall = mRestService.getHomeInfos(mLoginResp
                            .getAccessToken());

            mCall.enqueue(new retrofit.Callback<HomeInfo>() {

                @Override
                public void onFailure(Throwable t) {
                    LogUtils.e(t.getLocalizedMessage());
                    // The reply can arrive after the fragment has detached; with no context it
                    // returns before touching views or the cache.
                    if (null == getContext()) {
                        return;
                    }
                    String cacheFileName = String.format("%s_%d", HomeInfo.class.getName(),
                            AppUtil.getAccountType(getContext()).value());
                    HomeInfo mHomeInfo = (HomeInfo) AppUtil.getCacheResp(getContext(), cacheFileName);
                    // On network failure the cached copy is drawn again.
                    refreshUI(mHomeInfo);
                }

                @Override
                public void onResponse(Response<HomeInfo> response, Retrofit retrofit) {
                    if (null == getContext()) {
                        return;
                    }
                    String cacheFileName = String.format("%s_%d", HomeInfo.class.getName(),
                            AppUtil.getAccountType(getContext()).value());
                    HomeInfo mHomeInfo;
                    // An error reply shows a parsed message and is treated like an empty body.
                    if (response.isSuccess()) {
                        mHomeInfo = response.body();
                    } else {
                        ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                        mHomeInfo = null;
                    }

                    // Only a non-null body overwrites the cache; otherwise the last cached copy is
                    // drawn.
                    if (null == mHomeInfo) {
                        mHomeInfo = (HomeInfo) AppUtil.getCacheResp(getContext(), cacheFileName);
                    }else{
                        LogUtils.e(mHomeInfo.toString());
                        AppUtil.saveObject(getContext(), mHomeInfo, cacheFileName);
                    }

                    refreshUI(mHomeInfo);
                }
            });
        }
    }

    private void refreshUI(HomeInfo mHomeInfo) {
        // A null HomeInfo leaves the screen unchanged.
        if (null != mHomeInfo) {
            List<CarsouselInfo> mCarsouselInfos = mHomeInfo.getCarsouselInfo();
            // Empty or missing carousel lists leave the current slides in place instead of
            // clearing them.
            if (null != mCarsouselInfos && !mCarsouselInfos.isEmpty()) {
                refreshCarsousel(mCarsouselInfos);
            }

            List<HotMajorInfo> mHotMajorInfos = mHomeInfo.getHotMajor();
            if (null != mHotMajorInfos && !mHotMajorInfos.isEmpty()) {
                // Only the first hot major is shown in the topic view.
                HotMajorInfo mHotMajorInfo = mHotMajorInfos.get(0);
                if (null != mHotMajorInfo) {
                    refreshHotMajor(mHotMajorInfo);
                }
            }

            LogUtils.e(mHomeInfo.toString());
        }
    }

    private void refreshCarsousel(List<CarsouselInfo> mCarsouselInfos) {
        // Old slides are removed first, since refreshUI can run twice per load, once from cache
        // and once from the network.
        mAnimCircleIndicator.removeAllSlider();
        for (CarsouselInfo mCarsouselInfo : mCarsouselInfos) {
            CarsouselView mCarsouselView = new CarsouselView(
                    getContext());
            // The same local image is shown while empty and on load error.
            mCarsouselView.showImageResForEmpty(R.drawable.adver_test);
            mCarsouselView.showImageResForError(R.drawable.adver_test);
            mCarsouselView.isShowErrorView(true);
            mCarsouselView
                    .image(mCarsouselInfo.getPhotoUrl())
                    .setScaleType(BaseSliderView.ScaleType.CenterCrop)
                    .setOnSliderClickListener(MainTouristFragment.this);
            // Stores the item in the slide so onSliderClick can read its type and content URL.
            mCarsouselView.getBundle()
                    .putSerializable("KEY_CARSOUSEL", mCarsouselInfo);

            mAnimCircleIndicator.addSlider(mCarsouselView);
        }

        mAnimCircleIndicator
                .setIndicatorPosition(InfiniteIndicatorLayout.IndicatorPosition.Center_Bottom);

        CircleIndicator circleIndicator = (CircleIndicator)
                mAnimCircleIndicator.getPagerIndicator();

        // Falls back to a density of 1 if the context or its resources are unavailable.
        float density = 1;

        try {
            Resources mResources = getContext().getResources();
            density = mResources.getDisplayMetrics().density;
        } catch (Exception e) {
            density = 1;
        }

        circleIndicator.setBackgroundColor(Color.TRANSPARENT);
        // The dot radius is 3 dp, e.g. density 3.0 gives 9 px.
        circleIndicator.setRadius(3 * density);
        circleIndicator.setPageColor(Color.parseColor("#50eeeeee"));
        circleIndicator.setFillColor(Color.WHITE);
        circleIndicator.setStrokeColor(Color.TRANSPARENT);
        circleIndicator.setStrokeWidth(0);

        // Scrolling starts after the new slides and indicator are set up.
        mAnimCircleIndicator.startAutoScroll();
    }

    /**
     * 更新专业热点数据
     */
    private void refreshHotMajor(HotMajorInfo mHotMajorInfo) {
        // Fills the topic view that onClick later reads for the title and URL it opens.
        mTopicView.setTopicIcon(mHotMajorInfo.getPhotoUrl(), 56);
        mTopicView.setTopicTitleText(mHotMajorInfo.getTitle());
        mTopicView.setTopicDescText(mHotMajorInfo.getIntro());
        mTopicView.setTopicContentURL(mHotMajorInfo.getContentUrl());
    }
}
