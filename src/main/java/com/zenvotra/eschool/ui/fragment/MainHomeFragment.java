/*
 * Builds a home screen made of a banner carousel, two topic rows showing the latest news and
 * announcement titles, and a grid of shortcuts that each open an activity. loadData first shows
 * any HomeInfo cached for the current account type, then runs a runnable on the REST executor that
 * fetches fresh data. A non-null successful body is saved under the same cache name and shown,
 * while an HTTP error, an empty body or a transport failure shows the cache again. refreshUI fills
 * the widgets from a HomeInfo and also keeps the hot-major list that the college-centre shortcut
 * forwards. Carousel auto-scroll is started and stopped in onResume and onPause, and started again
 * after each carousel rebuild.
 */
package com.zenvotra.eschool.ui.fragment;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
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
import com.zenvotra.common.http.model.AnnouncementInfo;
import com.zenvotra.common.http.model.CarsouselInfo;
import com.zenvotra.common.http.model.HomeInfo;
import com.zenvotra.common.http.model.HotMajorInfo;
import com.zenvotra.common.http.model.LoginResp;
import com.zenvotra.common.http.model.NewsInfo;
import com.zenvotra.common.logger.LogUtils;
import com.zenvotra.common.util.AppUtil;
import com.zenvotra.common.util.ErrorParseHelper;
import com.zenvotra.common.util.EventUtil;
import com.zenvotra.common.util.SkipActivity;
import com.zenvotra.common.widget.CarsouselView;
import com.zenvotra.eschool.R;
import com.zenvotra.eschool.ui.home.AnnouncementInfoListActivity;
import com.zenvotra.eschool.ui.home.AskforOnlineListActivity;
import com.zenvotra.eschool.ui.home.BedroomOndutyAllRoomActivity;
import com.zenvotra.eschool.ui.home.ClassroomReferAllClassActivity;
import com.zenvotra.eschool.ui.home.CollegeCenterActivity;
import com.zenvotra.eschool.ui.home.MyTaskListActivity;
import com.zenvotra.eschool.ui.home.NewsListActivity;
import com.zenvotra.eschool.ui.home.PersonalSpaceActivity;
import com.zenvotra.eschool.ui.home.PrincipalMailboxListActivity;
import com.zenvotra.eschool.ui.home.TakeOfferListActivity;
import com.zenvotra.eschool.ui.view.TopicView;

import java.util.ArrayList;
import java.util.List;

import library.adver.InfiniteIndicatorLayout;
import library.adver.indicator.CircleIndicator;
import library.adver.slideview.BaseSliderView;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * Home
 */
public class MainHomeFragment extends BaseDataFragment implements BaseSliderView.OnSliderClickListener, AdapterView.OnItemClickListener {

    /**
     * Both topic rows send clicks to onClick, which tells them apart by view id.
     */
    private TopicView mTopicGongGaoNotice, mTopicNews;
    private InfiniteIndicatorLayout mAnimCircleIndicator;

    /**
     * Hot majors from the last non-null HomeInfo; null until one has been shown.
     */
    private List<HotMajorInfo> mHotMajorInfos;

    private GridView mGridView;

    /**
     * The entries must line up one for one with the home_function_lables and home_function_resids
     * arrays, because initHomeMenu pairs them by index. A label without a matching class would
     * throw ArrayIndexOutOfBoundsException.
     */
    private Class<?>[] mClasses = {PersonalSpaceActivity.class, ClassroomReferAllClassActivity.class,
            BedroomOndutyAllRoomActivity.class, MyTaskListActivity.class,
            CollegeCenterActivity.class, AskforOnlineListActivity.class,
            TakeOfferListActivity.class, PrincipalMailboxListActivity.class
    };

    @Override
    public int initLayoutId() {
        return R.layout.fragment_main_home;
    }

    @Override
    public void initWidget(View view, Bundle savedInstanceState) {
        mTopicGongGaoNotice = (TopicView) view.findViewById(R.id.gonggao_notice_list);
        mTopicNews = (TopicView) view.findViewById(R.id.news_list);

        mTopicGongGaoNotice.showCircleIcon(false);
        mTopicNews.showCircleIcon(false);
        mTopicGongGaoNotice.showTopicHot(false);
        mTopicNews.showTopicHot(false);
        mTopicGongGaoNotice.setTopicIcon(R.drawable.selector_notice_img);
        mTopicNews.setTopicIcon(R.drawable.selector_news_img);
        mAnimCircleIndicator = (InfiniteIndicatorLayout) view.findViewById(R.id.home_adv);

        ViewGroup.LayoutParams params = mAnimCircleIndicator.getLayoutParams();
        // Height is a quarter of the screen height plus half the min_size dimension. For a 1920 px
        // screen and a 40 px dimension that gives 480 + 20 = 500 px.
        params.height = AppUtil.getScreenHeight(getContext()) / 4 + (int) getResources().getDimension(R.dimen.min_size) / 2;
        mAnimCircleIndicator.setLayoutParams(params);

        mGridView = (GridView) view.findViewById(R.id.home_gridview);

        mGridView.setFocusable(false);
    }

    @Override
    protected void initParams() {
        initHomeMenu();
    }

    @Override
    protected void setListener() {
        mTopicGongGaoNotice.setOnClickListener(this);
        mTopicNews.setOnClickListener(this);
        mGridView.setOnItemClickListener(this);
    }


    @Override
    public void loadData() {
        showWaiting(null);

        // The cache name joins the HomeInfo class name and the account type value, for example
        // HomeInfo's full name followed by "_2" for type 2. Each account type therefore keeps its
        // own cache. The same format is rebuilt in both callbacks of reqHomeInfos and must stay
        // identical there.
        String cacheFileName = String.format("%s_%d", HomeInfo.class.getName(), AppUtil.getAccountType(getContext()).value());

        HomeInfo mHomeInfo = (HomeInfo) AppUtil.getCacheResp(getContext(), cacheFileName);
        // refreshUI always calls hideWaiting, even when no cache exists, so the waiting indicator
        // is hidden before the network request starts.
        refreshUI(mHomeInfo);

        // The single runnable field is reused on every load.
        RESTUtil.getRest().executeTask(mHomeInfoRunnable);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Auto-scroll runs only while the fragment is resumed; refreshCarsousel also starts it
        // after rebuilding the slides.
        mAnimCircleIndicator.startAutoScroll();
    }

    @Override
    public void onPause() {
        super.onPause();
        mAnimCircleIndicator.stopAutoScroll();
    }

    private void initHomeMenu() {
        List<GridData> mGridDatas = new ArrayList<>();
        String[] mStrings = getResources().getStringArray(R.array
                .home_function_lables);
        TypedArray typedArray = getResources().obtainTypedArray(R.array
                .home_function_resids);
        // A missing resource at an index yields icon id 0. The typed array is recycled once the
        // ids have been copied out.
        int len = typedArray.length();
        int[] mDrawableIds = new int[len];
        int i = 0;
        for (i = 0; i < len; i++) {
            mDrawableIds[i] = typedArray.getResourceId(i, 0);
        }
        typedArray.recycle();

        // The label count drives this loop, so the icon and class arrays must be at least as long.
        for (i = 0; i < mStrings.length; i++) {
            mGridDatas.add(new GridData(mDrawableIds[i], mStrings[i], mClasses[i]));
        }
        mGridView.setAdapter(new GridAdapter(mGridView, R.layout.layout_college_center_item, mGridDatas));

    }


    @Override
    public void onSliderClick(BaseSliderView slider) {
        // The slide's bundle holds the CarsouselInfo stored by refreshCarsousel. Its parsed type
        // becomes the page title and its content URL the page to open.
        CarsouselInfo mCarouselInfo = (CarsouselInfo) slider.getBundle().getSerializable("KEY_CARSOUSEL");
        skipToActivity(DetailWebActivity.class, new String[]{"KEY_TITLE", "KEY_URL"},
                new String[]{mCarouselInfo.parseType(), mCarouselInfo.getContentUrl()});
        EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_MAIN_BANNER.name(), UMengDataDistribution.ES_MAIN_BANNER.value());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // Any exception here, such as a failed cast or activity launch, is caught and the tap
            // is ignored.
            GridData mGridData = (GridData) parent.getAdapter().getItem(position);
            Class clzz = mGridData.clzz;
            // The college centre receives the hot-major list only after one has been loaded.
            // Before that, it falls through to the else branch like the other shortcuts.
            if (CollegeCenterActivity.class == clzz && mHotMajorInfos != null) {
                SkipActivity.get(getContext()).skipToActivity(mGridData.clzz, "KEY_HOT_TOPIC", (mHotMajorInfos == null) ? new ArrayList<HotMajorInfo>() : mHotMajorInfos);
            } else {
                // The other shortcuts receive their grid label as the screen title.
                skipToActivity(mGridData.clzz, new String[]{"KEY_TITLE"}, new String[]{mGridData.resStr});
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == mTopicGongGaoNotice.getId()) {
            skipToActivity(AnnouncementInfoListActivity.class);
            EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_MAIN_NOTICE.name(), UMengDataDistribution.ES_MAIN_NOTICE.value());
        } else if (viewId == mTopicNews.getId()) {
            skipToActivity(NewsListActivity.class);
            EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_MAIN_NEWS.name(), UMengDataDistribution.ES_MAIN_NEWS.value());
        }
    }

    /**
     * Moves reqHomeInfos onto the REST executor.
     */
    private Runnable mHomeInfoRunnable = new Runnable() {
        @Override
        public void run() {
            reqHomeInfos();
        }
    };

    private void reqHomeInfos() {
        // Without a cached login no request is made and no callback runs, so the screen keeps
        // whatever loadData already showed.
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (mLoginResp != null) {
            RESTService mRestService = RESTUtil.getRest().getServiceAt8083("home");
            Call<HomeInfo> mCall = mRestService.getHomeInfos(mLoginResp.getAccessToken());
            mCall.enqueue(new Callback<HomeInfo>() {
                @Override
                public void onResponse(Response<HomeInfo> response, Retrofit retrofit) {
                    // A null context means the fragment is detached, so the response is dropped
                    // before any cache or view access.
                    if (getContext() == null) {
                        return;
                    }
                    HomeInfo mHomeInfo = null;
                    String cacheFileName = String.format("%s_%d", HomeInfo.class.getName(), AppUtil.getAccountType(getContext()).value());
                    if (response.isSuccess()) {
                        mHomeInfo = response.body();
                    } else {
                        ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                    }
                    // Only a non-null successful body replaces the cache. Otherwise the cached
                    // copy is shown again, and it may itself be null.
                    if (mHomeInfo == null) {
                        mHomeInfo = (HomeInfo) AppUtil.getCacheResp(getContext(), cacheFileName);
                    } else {
                        LogUtils.e(mHomeInfo.toString());
                        AppUtil.saveObject(getContext(), mHomeInfo, cacheFileName);
                    }
                    refreshUI(mHomeInfo);
                }

                @Override
                public void onFailure(Throwable t) {
                    LogUtils.e(t.getLocalizedMessage());
                    if (getContext() == null) {
                        return;
                    }
                    // The failure path falls back to the same cache as an unsuccessful response.
                    String cacheFileName = String.format("%s_%d", HomeInfo.class.getName(), AppUtil.getAccountType(getContext()).value());
                    HomeInfo mHomeInfo = (HomeInfo) AppUtil.getCacheResp(getContext(), cacheFileName);
                    refreshUI(mHomeInfo);
                }
            });
        }
    }

    private void refreshUI(HomeInfo mHomeInfo) {
        // A null HomeInfo leaves every widget as it was but still hides the waiting indicator. An
        // empty carousel list likewise keeps the existing slides.
        if (mHomeInfo != null) {

            List<CarsouselInfo> mCarsouselInfos = mHomeInfo.getCarsouselInfo();
            if (mCarsouselInfos != null && !mCarsouselInfos.isEmpty()) {
                refreshCarsousel(mCarsouselInfos);
            }
            NewsInfo mNewsInfo = mHomeInfo.getNewsBaseInfo();
            if (mNewsInfo != null) {
                refreshNews(mNewsInfo);
            }
            AnnouncementInfo mAnnouncementInfo = mHomeInfo.getAnnouncementBaseInfo();
            if (mAnnouncementInfo != null) {
                refershAnnouncementInfo(mAnnouncementInfo);

            }

            // This is assigned even when the new HomeInfo has no hot majors, so the list can
            // return to null.
            mHotMajorInfos = mHomeInfo.getHotMajor();
        }
        hideWaiting();
    }

    private void refreshCarsousel(List<CarsouselInfo> mCarsouselInfos) {
        // Clearing first stops repeated refreshes, such as the cached pass followed by the network
        // pass, from stacking duplicate slides.
        mAnimCircleIndicator.removeAllSlider();
        for (CarsouselInfo mCarouselInfo : mCarsouselInfos) {
            CarsouselView mCarsouselView = new CarsouselView(getContext());
            mCarsouselView.showImageResForEmpty(R.drawable.adver_test);
            mCarsouselView.showImageResForError(R.drawable.adver_test);
            mCarsouselView.isShowErrorView(true);

            mCarsouselView
                    .image(mCarouselInfo.getPhotoUrl())
                    .setScaleType(BaseSliderView.ScaleType.CenterCrop)
                    .setOnSliderClickListener(this);
            // This bundle entry is what onSliderClick reads back when the slide is tapped.
            mCarsouselView.getBundle()
                    .putSerializable("KEY_CARSOUSEL", mCarouselInfo);
            mAnimCircleIndicator.addSlider(mCarsouselView);
        }
        mAnimCircleIndicator.setIndicatorPosition(InfiniteIndicatorLayout.IndicatorPosition.Center_Bottom);

        CircleIndicator circleIndicator = (CircleIndicator) mAnimCircleIndicator.getPagerIndicator();

        // Density falls back to 1 if the resources cannot be read. The radius is 3 × density, so
        // density 2 gives a 6 px dot.
        float density = 1.0F;
        try {
            Resources mResources = getContext().getResources();
            density = mResources.getDisplayMetrics().density;
        } catch (Exception e) {
        }
        circleIndicator.setBackgroundColor(Color.TRANSPARENT);
        circleIndicator.setRadius(3 * density);
        circleIndicator.setPageColor(Color.parseColor("#50eeeeee"));
        circleIndicator.setFillColor(Color.WHITE);
        circleIndicator.setStrokeColor(Color.TRANSPARENT);
        circleIndicator.setStrokeWidth(0);

        mAnimCircleIndicator.startAutoScroll();

    }

    private void refreshNews(NewsInfo mNewsInfo) {
        mTopicNews.setTopicTitleText(getResources().getString(R.string.main_home_news_lables));
        mTopicNews.setTopicDescText(mNewsInfo.getTitle());
    }

    private void refershAnnouncementInfo(AnnouncementInfo mAnnouncementInfo) {
        mTopicGongGaoNotice.setTopicTitleText(getResources().getString(R.string.main_home_gonggao_notice_lables));
        mTopicGongGaoNotice.setTopicDescText(mAnnouncementInfo.getTitle());
    }

    /**
     * Binds each shortcut's icon and label; the click target comes from GridData.clzz in
     * onItemClick.
     */
    private class GridAdapter extends CommonAdapter<GridData> {

        public GridAdapter(AbsListView view, int itemLayoutResId, List<GridData> mData) {
            super(view, itemLayoutResId, mData);
        }

        @Override
        public void convert(ViewHolder mHolder, GridData item, boolean isScrolling) {
            mHolder.setImageResource(R.id.college_icon, item.resId)
                    .setText(R.id.college_desc, item.resStr);
        }
    }
}
