/*
 * Shows a swipeable set of large images with a row of dot indicators. The intent supplies an
 * initial image list and a start index. On a REST task the screen requests images by the timeline
 * id of the image at that index, and only when that list arrives does setData build the pager and
 * one dot per image. Page selection then re-colours the dots so only the current one is focused.
 * The start index, the image list and the dot array are shared between the request callback and
 * the page listener, and the dots stay null until a successful response.
 */
package com.zenvotra.common.zone.activity;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenvotra.common.R;
import com.zenvotra.common.base.BaseActivity;
import com.zenvotra.common.enums.ClientType;
import com.zenvotra.common.enums.UMengDataDistribution;
import com.zenvotra.common.http.RESTUtil;
import com.zenvotra.common.http.api.RESTService;
import com.zenvotra.common.http.model.LoginResp;
import com.zenvotra.common.http.zone.ZoneSchoolList;
import com.zenvotra.common.util.AppUtil;
import com.zenvotra.common.util.ErrorParseHelper;
import com.zenvotra.common.util.EventUtil;
import com.zenvotra.common.util.ToastManager;
import com.zenvotra.common.zone.adapter.HackyViewPager;
import com.zenvotra.common.zone.adapter.ImageViewPagerAdapter;

import java.util.List;

import retrofit.Call;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * 大图浏览
 */

public class ImagesShowDetailActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    private HackyViewPager pager;
    private ImageViewPagerAdapter adapter;
    private LinearLayout mViewGroup;
    /**
     * Starts as the list from the intent and is replaced by the server's list, so the pager and
     * the dots use the latter.
     */
    private List<ZoneSchoolList.zoneImages> ImagesData = null;
    private ImageView[] mTips = null;

    private LoginResp mLoginResp;

    /**
     * The start index is used twice: it picks the timeline id from the intent list, and it picks
     * the first page and focused dot in the fetched list. For example, KEY_ID 2 sends the third
     * intent image's timeline id and opens page 2 of the result; a missing extra gives 0.
     */
    private int num;

    @Override
    public int topLayoutId() {
        return 0;
    }

    @Override
    public int topCenterLayoutId() {
        return 0;
    }

    @Override
    public int centerLayoutId() {
        return R.layout.activity_images_show;
    }

    @Override
    public void onTopViewCreated(View rootView) {

    }

    @Override
    public void onTopCenterViewCreated(View rootView) {

    }

    @Override
    public void onCenterViewCreated(View rootView) {
        pager = (HackyViewPager) findViewById(R.id.pager);
        mViewGroup = (LinearLayout) findViewById(R.id.viewGroup);

        ImagesData = (List<ZoneSchoolList.zoneImages>) getIntent().getSerializableExtra("KEY_IMG_URL");
        num = getIntent().getIntExtra("KEY_ID", 0);

        // With no cached login, reqImageList sends nothing, so the pager is never filled.
        mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        RESTUtil.getRest().executeTask(mImagesRunnable);

        if (AppUtil.getClientType(getContext()).equals(ClientType.STUDENT)) {
            EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_STU_SDAY_VIEWIMAGES.name(), UMengDataDistribution.ES_STU_SDAY_VIEWIMAGES.value());
        } else {
            EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_SDAY_VIEWIMAGES.name(), UMengDataDistribution.ES_SDAY_VIEWIMAGES.value());
        }
    }


    private void setData() {
        adapter = new ImageViewPagerAdapter(getSupportFragmentManager(), ImagesData);
        pager.setAdapter(adapter);
        // The start page is set before the listener is attached, so onPageSelected does not run
        // for it; the loop below picks the focused dot instead.
        pager.setCurrentItem(num);
        pager.setOnPageChangeListener(this);

        mTips = new ImageView[ImagesData.size()];
        for (int i = 0; i < mTips.length; i++) {
            ImageView iv = new ImageView(this);
            iv.setLayoutParams(new ViewGroup.LayoutParams(10, 10));
            mTips[i] = iv;
            if (i == num) {
                iv.setBackgroundResource(R.drawable.page_indicator_focused);
            } else {
                iv.setBackgroundResource(R.drawable.page_indicator_unfocused);
            }
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Margins are raw pixels: 5 on each side between dots and 20 below.
            lp.leftMargin = 5;
            lp.rightMargin = 5;
            lp.bottomMargin = 20;
            mViewGroup.addView(iv, lp);
        }
    }

    @Override
    public void onActivityCreated() {

    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {
        // Every dot is reset, so only the one at the newly selected page i shows the focused
        // drawable.
        for (int j = 0; j < mTips.length; j++) {
            if (i == j) {
                mTips[j].setBackgroundResource(R.drawable.page_indicator_focused);
            } else {
                mTips[j].setBackgroundResource(R.drawable.page_indicator_unfocused);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    /**
     * Wraps the request so it can be handed to the REST executor from onCenterViewCreated.
     */
    Runnable mImagesRunnable = new Runnable() {
        @Override
        public void run() {
            reqImageList();
        }
    };

    /**
     * 获取相册列表
     */
    private void reqImageList() {
        if (mLoginResp != null) {
            RESTService mRestService = RESTUtil.getRest().getZoneService("sday");
            // Sends the timeline id of the image at num in the intent list together with the
            // cached access token.
            Call<List<ZoneSchoolList.zoneImages>> mCall = mRestService.getZoneImages(ImagesData.get(num).getTimelineId(), mLoginResp.getAccessToken());
            mCall.enqueue(new retrofit.Callback<List<ZoneSchoolList.zoneImages>>() {
                @Override
                public void onResponse(Response<List<ZoneSchoolList.zoneImages>> response, Retrofit retrofit) {

                    List<ZoneSchoolList.zoneImages> mListResp;
                    if (response.isSuccess()) {
                        mListResp = response.body();
                        // A successful response with no body leaves the pager as it was.
                        if (mListResp != null) {
                            ImagesData = mListResp;
                            setData();
                        }
                    } else {
                        //请求错误
                        ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                    }
                    // Reached after both success and error responses, so the waiting indicator is
                    // hidden once any response arrives.
                    hideWaiting();
                }

                @Override
                public void onFailure(Throwable throwable) {
                    // A transport-level failure only hides the indicator and shows a toast; the
                    // pager stays as it was.
                    hideWaiting();//彻底请求失败
                    ToastManager.getInstance(getContext()).show("请求失败");
                }
            });
        }
    }


}
