/*
 * Builds the main course page: an auto-scrolling advert carousel on top and one section per course
 * category below. Both are fed from a VeduCloudList object cached per account type. loadData shows
 * a waiting indicator, runs CacheAsyncTask to render the cached object, and starts the category
 * and advert requests on RESTUtil's executor. Each request callback re-reads the cached object,
 * fills in only its own part, saves it back under the same account-specific file name and calls
 * refreshUI, so the two responses merge into one stored object. getVeduCloudList sets
 * mReadCacheData on every cache read, and loadData checks it before starting the requests.
 */
package com.zenvotra.veducloud.fragment;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zenvotra.common.base.fragment.BaseDataFragment;
import com.zenvotra.common.enums.UMengDataDistribution;
import com.zenvotra.common.http.RESTUtil;
import com.zenvotra.common.http.api.RESTService;
import com.zenvotra.common.http.model.CarsouselInfo;
import com.zenvotra.common.http.model.Categories;
import com.zenvotra.common.http.model.LoginResp;
import com.zenvotra.common.util.AppUtil;
import com.zenvotra.common.util.ErrorParseHelper;
import com.zenvotra.common.util.EventUtil;
import com.zenvotra.common.util.SkipActivity;
import com.zenvotra.common.util.ToastManager;
import com.zenvotra.common.widget.CarsouselView;
import com.zenvotra.veducloud.R;
import com.zenvotra.veducloud.activity.VeduCloudMoreActivity;
import com.zenvotra.veducloud.bean.VeduCloudList;
import com.zenvotra.veducloud.view.VeduTypeItemView;

import java.util.List;

import library.adver.InfiniteIndicatorLayout;
import library.adver.indicator.CircleIndicator;
import library.adver.slideview.BaseSliderView;

import retrofit.Call;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * 在线云课
 */
public class VeduCouldMainFragment extends BaseDataFragment implements
        BaseSliderView.OnSliderClickListener {

    /**
     * Carousel whose auto-scroll runs while the fragment is resumed and restarts after each
     * rebuild in refreshCarsousel.
     */
    private InfiniteIndicatorLayout mAnimCircleIndicator;
    private LinearLayout mVeduTypeItemLayout;
    /**
     * True when the most recent getVeduCloudList call found a cached object; loadData starts
     * network requests only while it is false.
     */
    private boolean mReadCacheData = false;
    /**
     * The runnables are handed to RESTUtil's executor so each request is started through it rather
     * than directly from loadData.
     */
    private Runnable mAdverInfosRunnable = new Runnable() {
        @Override
        public void run() {
            reqAdverInfos();
        }
    };

    private Runnable mVeduCloudRunnable = new Runnable() {
        @Override
        public void run() {
            reqVeduCloudList();
        }
    };

    @Override
    protected int initLayoutId() {
        return R.layout.activity_veducloudlib;
    }

    @Override
    protected void initWidget(View view, Bundle savedInstanceState) {
        mAnimCircleIndicator = (InfiniteIndicatorLayout) view.findViewById(R.id.vedu_adv);
        ViewGroup.LayoutParams params = mAnimCircleIndicator.getLayoutParams();
        // The carousel height is a quarter of the screen height plus half of the min_size
        // dimension; a 1920 px screen with min_size 40 px gives 480 + 20 = 500 px.
        params.height = AppUtil.getScreenHeight(getContext()) / 4 + (int) getResources().getDimension(R.dimen.min_size) / 2;
        mAnimCircleIndicator.setLayoutParams(params);
        mVeduTypeItemLayout = (LinearLayout) view.findViewById(R.id.vedu_type_items);
        //首页统计
        EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_ELN_MAIN.name(), UMengDataDistribution.ES_ELN_MAIN.value());
    }

    @Override
    protected void initParams() {

    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void loadData() {
        // The category request's callbacks, or the no-login branch of reqVeduCloudList, hide this
        // indicator; the advert request never hides it.
        showWaiting(null);
        // Reads the cache off the main thread and renders it in onPostExecute.
        AppUtil.executeTask(new CacheAsyncTask());
        // The task above runs asynchronously, so this check sees whatever the previous
        // getVeduCloudList call left in the flag.
        if (!mReadCacheData) {
            RESTUtil.getRest().executeTask(mVeduCloudRunnable);
            RESTUtil.getRest().executeTask(mAdverInfosRunnable);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Auto-scroll runs only while the fragment is visible, stopping again in onPause.
        mAnimCircleIndicator.startAutoScroll();
    }

    @Override
    public void onPause() {
        super.onPause();
        mAnimCircleIndicator.stopAutoScroll();
    }


    @Override
    public void onClick(View view) {

    }

    /**
     * getVeduCloudList substitutes an empty VeduCloudList when nothing is cached, so the cached
     * data or an empty object reaches refreshUI.
     */
    private class CacheAsyncTask extends AsyncTask<Object, Void, VeduCloudList> {

        @Override
        protected VeduCloudList doInBackground(Object... objects) {
            return getVeduCloudList();
        }

        @Override
        protected void onPostExecute(VeduCloudList result) {
            super.onPostExecute(result);
            refreshUI(result);
        }
    }


    @Override
    public void onSliderClick(BaseSliderView slider) {
    }

    private void reqAdverInfos() {
        final LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (mLoginResp != null) {
            RESTService mRestService = RESTUtil.getRest().getVeduService("learn");
            Call<List<CarsouselInfo>> mCall = mRestService.getAdWideInfo(mLoginResp.getAccessToken());
            mCall.enqueue(new retrofit.Callback<List<CarsouselInfo>>() {

                @Override
                public void onResponse(Response<List<CarsouselInfo>> response, Retrofit retrofit) {
                    // The fragment may be detached when the response arrives, and getContext would
                    // then be unusable.
                    if (getActivity() == null) return;
                    List<CarsouselInfo> mListResp = null;
                    if (response.isSuccess()) {
                        mListResp = response.body();
                    } else {
                        ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                    }

                    // The cache is re-read at this moment so categories saved by the other request
                    // are kept when adverts are merged in.
                    VeduCloudList mVeduCloudList = getVeduCloudList();
                    // Only a non-empty advert list replaces and saves the cache; otherwise the
                    // cached adverts are shown again.
                    if (mListResp != null && !mListResp.isEmpty()) {
                        mVeduCloudList.setAdverInfos(mListResp);
                        // The file name is the class name plus the account type value; a value of
                        // 2 gives "com.zenvotra.veducloud.bean.VeduCloudList_2", and
                        // getVeduCloudList builds the same name.
                        String cacheFileName = String.format("%s_%d", VeduCloudList.class.getName(), AppUtil.getAccountType(getContext()).value());
                        AppUtil.saveObject(getContext(), mVeduCloudList, cacheFileName);
                    }
                    refreshUI(mVeduCloudList);
                }

                @Override
                public void onFailure(Throwable throwable) {
                    if (getActivity() == null) return;
                    refreshUI(getVeduCloudList());
                }
            });
        }
    }

    /**
     * Each section is redrawn only when its list is non-empty, so stale cached content stays on
     * screen until new data replaces it. A null object shows the no_data toast instead.
     */
    private void refreshUI(VeduCloudList mVeduCloudList) {
        if (mVeduCloudList != null) {
            if (!mVeduCloudList.isAdverEmpty()) {
                refreshCarsousel(mVeduCloudList.getAdverInfos());
            }
            if (!mVeduCloudList.isCategoryEmpty()) {
                // refreshUI can run several times (cache first, then network), so old sections are
                // cleared before adding new ones.
                mVeduTypeItemLayout.removeAllViews();
                addVeduTypeItems(mVeduCloudList.getCategories());
            }
        } else {
            ToastManager.getInstance(getContext()).show(getContext().getString(R.string.no_data));
        }
    }

    private void refreshCarsousel(List<CarsouselInfo> mCarsouselInfos) {
        // Rebuilds the slides from scratch on every refresh so repeated calls do not duplicate
        // adverts.
        mAnimCircleIndicator.removeAllSlider();
        for (CarsouselInfo mCarouselInfo : mCarsouselInfos) {
            CarsouselView mCarsouselView = new CarsouselView(getContext());
            mCarsouselView.showImageResForEmpty(R.drawable.adver_test);
            mCarsouselView.showImageResForError(R.drawable.adver_test);
            mCarsouselView.isShowErrorView(true);
            mCarsouselView.image(mCarouselInfo.getPhotoUrl())
                    .setScaleType(BaseSliderView.ScaleType.CenterCrop)
                    .setOnSliderClickListener(this);
            // The advert info is stored in the slide's bundle so a slider click handler can read
            // it back under KEY_CARSOUSEL.
            mCarsouselView.getBundle().putSerializable("KEY_CARSOUSEL", mCarouselInfo);
            mAnimCircleIndicator.addSlider(mCarsouselView);
        }
        mAnimCircleIndicator.setIndicatorPosition(InfiniteIndicatorLayout.IndicatorPosition.Center_Bottom);
        CircleIndicator circleIndicator = (CircleIndicator) mAnimCircleIndicator.getPagerIndicator();
        // Falls back to a density of 1.0 if the lookup throws. The dot radius is 3 dp in pixels,
        // e.g. 6 px at density 2.
        float density = 1.0f;
        try {
            density = getContext().getResources().getDisplayMetrics().density;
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

    private void reqVeduCloudList() {
        final LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (mLoginResp != null) {
            RESTService mRestService = RESTUtil.getRest().getVeduService("learn");
            Call<List<Categories>> mCall = mRestService.getVeduCloudList(mLoginResp.getAccessToken());
            mCall.enqueue(new retrofit.Callback<List<Categories>>() {

                @Override
                public void onResponse(Response<List<Categories>> response, Retrofit retrofit) {
                    if (getActivity() == null) return;
                    List<Categories> mListResp = null;
                    if (response.isSuccess()) {
                        mListResp = response.body();
                    } else {
                        ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                    }

                    VeduCloudList mVeduCloudList = getVeduCloudList();
                    if (mListResp != null && !mListResp.isEmpty()) {
                        mVeduCloudList.setCategories(mListResp);
                        String cacheFileName = String.format("%s_%d", VeduCloudList.class.getName(), AppUtil.getAccountType(getContext()).value());
                        AppUtil.saveObject(getContext(), mVeduCloudList, cacheFileName);
                    }
                    refreshUI(mVeduCloudList);
                    hideWaiting();
                }

                @Override
                public void onFailure(Throwable throwable) {
                    if (getActivity() == null) return;
                    refreshUI(getVeduCloudList());
                    hideWaiting();
                }
            });
        } else {
            // Posting puts hideWaiting on the layout's message queue, so it runs on the UI thread
            // whatever thread executes this method.
            mVeduTypeItemLayout.post(new Runnable() {
                @Override
                public void run() {
                    hideWaiting();
                }
            });
        }
    }

    /**
     * Adds one VeduTypeItemView per category, each with its course list and a "more" button.
     */
    private void addVeduTypeItems(List<Categories> mCategories) {
        final int mSize = mCategories.size();
        for (int i = 0; i < mSize; i++) {
            // Final so each "more" listener captures its own category. The listener opens
            // VeduCloudMoreActivity with the category id, name and column type.
            final Categories mCategory = mCategories.get(i);
            VeduTypeItemView mVeduTypeItemView = new VeduTypeItemView(getContext());
            mVeduTypeItemView.setVeduType(mCategory.getName());
            mVeduTypeItemView.setData(mCategory.getCourseList());
            mVeduTypeItemView.setVeduMoreListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle mBundle = new Bundle();
                    mBundle.putString("KEY_ID", mCategory.getCategoryId());
                    mBundle.putString("KEY_TITLE", mCategory.getName());
                    mBundle.putInt("KEY_LEAVE_ID",mCategory.getColumnType());
                    SkipActivity.get(getContext()).skipToActivity(VeduCloudMoreActivity.class, mBundle);
                }
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The margin is in raw pixels, since LayoutParams margins are not scaled by density.
            params.bottomMargin = 16;
            mVeduTypeItemLayout.addView(mVeduTypeItemView, params);
        }
    }

    /**
     * Loads the cached object for the current account type and records in mReadCacheData whether
     * one existed. It returns a new empty VeduCloudList when none is stored, so callers can fill
     * it in and save it.
     */
    private VeduCloudList getVeduCloudList() {
        String cacheFileName = String.format("%s_%d", VeduCloudList.class.getName(), AppUtil.getAccountType(getContext()).value());
        VeduCloudList mVeduCloudList = (VeduCloudList) AppUtil.getCacheResp(getContext(), cacheFileName);
        mReadCacheData = true;
        if (mVeduCloudList == null) {
            mVeduCloudList = new VeduCloudList();
            mReadCacheData = false;
        }
        return mVeduCloudList;
    }
}
