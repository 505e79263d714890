/*
 * Shows a learning screen with an auto-scrolling ad carousel above a vertical list of course
 * categories, filled from a per-account local cache and from two REST requests. setData shows a
 * waiting indicator, reads the cache on a background task and, if the flag mReadCacheData is still
 * false, queues one request for ads and one for categories. Each response is merged into a freshly
 * read cached VeduCloudList, saved back under the same file name, and passed to refreshUI. The
 * waiting indicator is hidden only by the category request path.
 */
package com.zenvotra.veducloud.activity;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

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
import com.zenvotra.veducloud.VeduTitleActivity;
import com.zenvotra.veducloud.bean.VeduCloudList;
import com.zenvotra.veducloud.view.VeduTypeItemView;

import java.util.List;

import library.adver.InfiniteIndicatorLayout;
import library.adver.indicator.CircleIndicator;
import library.adver.slideview.BaseSliderView;

import retrofit.Call;
import retrofit.Response;
import retrofit.Retrofit;

public class VeduCloudActivity extends VeduTitleActivity implements
		BaseSliderView.OnSliderClickListener {
	private InfiniteIndicatorLayout mAnimCircleIndicator;
	private LinearLayout mVeduTypeItemLayout;
	/**
	 * Set by getVeduCloudList: true when the last cache read found a saved list, false when it
	 * fell back to an empty one.
	 */
	private boolean mReadCacheData = false;

	@Override
	public int centerLayoutId() {
		return R.layout.activity_veducloudlib;
	}

	@Override
	public void onCenterViewCreated(View rootView) {
		mAnimCircleIndicator = (InfiniteIndicatorLayout) findViewById(R.id.vedu_adv);
		ViewGroup.LayoutParams params = mAnimCircleIndicator
				.getLayoutParams();
		// Carousel height is a quarter of the screen plus half of min_size; for example, a 1920 px
		// screen with min_size 20 px gives 480 + 10 = 490 px.
		params.height = AppUtil.getScreenHeight(getContext()) / 4
				+ (int) getResources().getDimension(R.dimen.min_size) / 2;
		mAnimCircleIndicator.setLayoutParams(params);
		mVeduTypeItemLayout = (LinearLayout) findViewById(R.id.vedu_type_items);
		// Records an analytics event for opening this screen, using the enum constant's name and
		// its value.
		EventUtil.setMobclickAgentEvent(this,
				UMengDataDistribution.ES_ELN_MAIN.name(),
				UMengDataDistribution.ES_ELN_MAIN.value());
	}

	@Override
	public void initParams() {

	}

	@Override
	public void setListener() {

	}

	@Override
	public void setData() {
		showWaiting(null);
		AppUtil.executeTask(new CacheAsyncTask());
		// The flag is read as it stands at this point, while the cache task started just above
		// sets it from its own thread.
		if (!mReadCacheData) {
			RESTUtil.getRest().executeTask(mVeduCloudRunnable);
			RESTUtil.getRest().executeTask(mAdverInfosRunnable);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		mAnimCircleIndicator.startAutoScroll();
	}

	@Override
	public void onPause() {
		super.onPause();
		mAnimCircleIndicator.stopAutoScroll();
	}

	@Override
	public void leftClick(View v) {
		finish();
	}

	@Override
	public void rightClick(View v) {
		skipToActivity(VeduStudyCenterActivity.class);
	}

	@Override
	public void rightTwoClick(View v) {
		skipToActivity(VeduSearchActivity.class);
	}

	@Override
	public void onOtherClick(View v) {

	}

	@Override
	public void onSliderClick(BaseSliderView slider) {
		ToastManager.getInstance(getContext()).show("敬请期待");
	}

	private void reqAdverInfos() {
		// Requests need the cached login's access token; with no cached login, nothing is
		// requested and nothing is refreshed here.
		LoginResp mLoginResp = AppUtil.getCacheResp(getContext(),
				LoginResp.class);
		if (mLoginResp != null) {
			RESTService mRestService = RESTUtil.getRest().getVeduService(
					"learn");
			Call<List<CarsouselInfo>> mCall = mRestService
					.getAdWideInfo(mLoginResp.getAccessToken());
			mCall.enqueue(new retrofit.Callback<List<CarsouselInfo>>() {

				@Override
				public void onFailure(Throwable throwable) {
					// On a network failure, the screen still shows whatever is cached, or an empty
					// list.
					refreshUI(getVeduCloudList());
				}

				@Override
				public void onResponse(Response<List<CarsouselInfo>> response,
						Retrofit retrofit) {
					List<CarsouselInfo> mListResp = null;
					if (response.isSuccess()) {
						mListResp = response.body();
					} else {
						ErrorParseHelper.parseErrorMsg(getContext(),
								response.errorBody());
					}
					// Reading the cache again keeps the categories saved by the other request, so
					// the merged object holds both parts. With an account type value of 2, the
					// file is "com.zenvotra.veducloud.bean.VeduCloudList_2".
					VeduCloudList mVeduCloudList = getVeduCloudList();
					// A failed or empty response leaves the cache untouched, but the UI is still
					// refreshed from it.
					if (mListResp != null && !mListResp.isEmpty()) {
						mVeduCloudList.setAdverInfos(mListResp);
						String cacheFileName = String.format("%s_%d",
								VeduCloudList.class.getName(), AppUtil
										.getAccountType(getContext()).value());
						AppUtil.saveObject(getContext(), mVeduCloudList,
								cacheFileName);
					}
					refreshUI(mVeduCloudList);
				}
			});
		}
	}

	/**
	 * Each section is redrawn only when its part of the list is non-empty, so empty data keeps the
	 * views already shown. A null list shows a no-data toast instead.
	 */
	private void refreshUI(VeduCloudList mVeduCloudList) {
		if (mVeduCloudList != null) {
			if (!mVeduCloudList.isAdverEmpty()) {
				refreshCarsousel(mVeduCloudList.getAdverInfos());
			}
			if (!mVeduCloudList.isCategoryEmpty()) {
				// Old rows are cleared first, so repeated refreshes from the cache and then the
				// network do not stack duplicate rows.
				mVeduTypeItemLayout.removeAllViews();
				addVeduTypeItems(mVeduCloudList.getCategories());
			}
		} else {
			ToastManager.getInstance(getContext()).show(
					getContext().getString(R.string.no_data));
		}
	}

	private void refreshCarsousel(List<CarsouselInfo> mCarsouselInfos) {
		// Slides are cleared for the same reason before one CarsouselView is built per ad. A fixed
		// drawable is used when the image is empty or fails to load.
		mAnimCircleIndicator.removeAllSlider();
		for (final CarsouselInfo mCarouselInfo : mCarsouselInfos) {
			CarsouselView mCarsouselView = new CarsouselView(getContext());
			mCarsouselView.showImageResForEmpty(R.drawable.adver_test);
			mCarsouselView.showImageResForError(R.drawable.adver_test);
			mCarsouselView.isShowErrorView(true);
			mCarsouselView.image(mCarouselInfo.getPhotoUrl())
					.setScaleType(BaseSliderView.ScaleType.CenterCrop)
					.setOnSliderClickListener(this);
			// Each slide carries its CarsouselInfo in its bundle under KEY_CARSOUSEL.
			mCarsouselView.getBundle().putSerializable("KEY_CARSOUSEL",
					mCarouselInfo);
			mAnimCircleIndicator.addSlider(mCarsouselView);
		}

		mAnimCircleIndicator
				.setIndicatorPosition(InfiniteIndicatorLayout.IndicatorPosition.Center_Bottom);
		CircleIndicator circleIndicator = (CircleIndicator) mAnimCircleIndicator
				.getPagerIndicator();
		// Falls back to a density of 1 if the lookup throws. The dot radius is 3 dp in pixels, for
		// example 6 px at density 2.
		float density = 1f;
		try {
			density = getContext().getResources().getDisplayMetrics().density;
		} catch (Exception e) {
		}
		circleIndicator.setBackgroundColor(Color.TRANSPARENT);
		circleIndicator.setRadius(3 * density);
		// The alpha byte makes unselected dots translucent, while the current page's dot is filled
		// solid white.
		circleIndicator.setPageColor(Color.parseColor("#50eeeeee"));
		circleIndicator.setFillColor(Color.WHITE);
		circleIndicator.setStrokeColor(Color.TRANSPARENT);
		circleIndicator.setStrokeWidth(0);
		// Auto-scroll is restarted after the slides are rebuilt.
		mAnimCircleIndicator.startAutoScroll();
	}

	private void reqVeduCloudList() {
		LoginResp mLoginResp = AppUtil.getCacheResp(getContext(),
				LoginResp.class);
		if (mLoginResp != null) {
			RESTService mRestService = RESTUtil.getRest().getVeduService(
					"learn");
			Call<List<Categories>> mCall = mRestService
					.getVeduCloudList(mLoginResp.getAccessToken());
			mCall.enqueue(new retrofit.Callback<List<Categories>>() {

				@Override
				public void onFailure(Throwable throwable) {
					refreshUI(getVeduCloudList());
					// This request path ends the waiting indicator shown in setData, on failure,
					// on response and below when no login is cached.
					hideWaiting();
				}

				@Override
				public void onResponse(Response<List<Categories>> response,
						Retrofit retrofit) {
					List<Categories> mListResp = null;
					if (response.isSuccess()) {
						mListResp = response.body();
					} else {
						ErrorParseHelper.parseErrorMsg(getContext(),
								response.errorBody());
					}
					VeduCloudList mVeduCloudList = getVeduCloudList();
					if (mListResp != null && !mListResp.isEmpty()) {
						mVeduCloudList.setCategories(mListResp);
						String cacheFileName = String.format("%s_%d",
								VeduCloudList.class.getName(), AppUtil
										.getAccountType(getContext()).value());
						AppUtil.saveObject(getContext(), mVeduCloudList,
								cacheFileName);
					}
					refreshUI(mVeduCloudList);
					hideWaiting();
				}
			});
		} else {
			hideWaiting();
		}
	}

	private void addVeduTypeItems(List<Categories> mCategories) {
		// Adds one VeduTypeItemView per category, in list order, each showing the category's name
		// and course list.
		int mSize = mCategories.size();
		for (int i = 0; i < mSize; i++) {
			final Categories mCategory = mCategories.get(i);
			VeduTypeItemView mVeduTypeItemView = new VeduTypeItemView(
					getContext());
			mVeduTypeItemView.setVeduType(mCategory.getName());
			mVeduTypeItemView.setData(mCategory.getCourseList());
			mVeduTypeItemView.setVeduMoreListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Bundle mBundle = new Bundle();
					// The listener captures this row's category, so "more" opens
					// VeduCloudMoreActivity with that category's id and title.
					mBundle.putString("KEY_ID", mCategory.getCategoryId());
					mBundle.putString("KEY_TITLE", mCategory.getName());
					SkipActivity.get(getContext()).skipToActivity(
							VeduCloudMoreActivity.class, mBundle);
				}
			});
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// The margin is in raw pixels, not dp.
			params.bottomMargin = 16;
			mVeduTypeItemLayout.addView(mVeduTypeItemView, params);
		}
	}

	private VeduCloudList getVeduCloudList() {
		// The cache key is the class name plus the current account type value, so each account
		// type keeps its own saved list.
		String cacheFileName = String.format("%s_%d",
				VeduCloudList.class.getName(), AppUtil
						.getAccountType(getContext()).value());
		VeduCloudList mVeduCloudList = (VeduCloudList) AppUtil.getCacheResp(
				getContext(), cacheFileName);
		// Always returns a non-null list: an empty new one on a cache miss, with the flag reset to
		// false.
		mReadCacheData = true;
		if (mVeduCloudList == null) {
			mVeduCloudList = new VeduCloudList();
			mReadCacheData = false;
		}
		return mVeduCloudList;
	}

	/**
	 * Reads the cache off the main thread, then applies it on the main thread in onPostExecute.
	 */
	private class CacheAsyncTask extends AsyncTask<Object, Void, VeduCloudList> {

		@Override
		protected VeduCloudList doInBackground(Object... params) {
			return getVeduCloudList();
		}

		@Override
		protected void onPostExecute(VeduCloudList result) {
			super.onPostExecute(result);
			refreshUI(result);
		}
	}

	/**
	 * Wraps the ad request so it can run on RESTUtil's task executor. mVeduCloudRunnable below
	 * does the same for the category request.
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
}
