/*
 * Shows one course's detail screen on top of the video player activity: three fragment tabs, a
 * favorite toggle and playback. Each tab's fragment gets a Bundle holding its tab index as the
 * query type and the course id. The favorite state lives in status; the REST callbacks and
 * showCollection set it, and rightClick reads it to choose between add and delete. refresh
 * rebuilds the adapter for a new course id and flags all three pages so the pager swaps in the new
 * fragments. Tabs must be added before notifyDataSetChanged, because that call builds the strip
 * labels from the added tabs.
 */
package com.zenvotra.veducloud.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvotra.common.app.adapter.ViewPageInfo;
import com.zenvotra.common.enums.ClientType;
import com.zenvotra.common.enums.UMengDataDistribution;
import com.zenvotra.common.http.RESTUtil;
import com.zenvotra.common.http.api.RESTService;
import com.zenvotra.common.http.model.CourseDetailResp;
import com.zenvotra.common.http.model.CourseDetailResp.CourseInfoChapter;
import com.zenvotra.common.http.model.LoginResp;
import com.zenvotra.common.http.model.ResultIntResp;
import com.zenvotra.common.http.model.ResultResp;
import com.zenvotra.common.logger.LogUtils;
import com.zenvotra.common.util.AppUtil;
import com.zenvotra.common.util.ErrorParseHelper;
import com.zenvotra.common.util.EventUtil;
import com.zenvotra.common.util.ToastManager;
import com.zenvotra.common.widget.PagerSlidingTabStrip;
import com.zenvotra.veducloud.R;
import com.zenvotra.veducloud.fragment.ClassDirFragment;
import com.zenvotra.veducloud.fragment.ClassDirFragment.CourseChapterListener;
import com.zenvotra.veducloud.fragment.ClassIntroFragment;
import com.zenvotra.veducloud.fragment.ClassRelateFragment;

import java.util.ArrayList;
import java.util.List;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * 资源课程 视频详情
 * 
 */
public class VeduItemDetailActivity extends VeduVideoPlayActivity implements CourseChapterListener {

	/**
	 * Order matters: each title's index is the tab position and the KEY_QUERY_TYPE value that
	 * getBundle gives the matching fragment.
	 */
	private static final String[] TITLES = new String[] { "课程目录", "课程介绍", "相关推荐" };
	/**
	 * True when the course is taken to be favorited, going by the last server answer or
	 * showCollection; rightClick reads it to decide between delete and add.
	 */
	private boolean status;
	private PagerSlidingTabStrip mTabStrip;
	private ViewPager mViewPager;
	private ViewPageFragmentAdapter mTabsAdapter;
	private String courseId;
	private String localVideoUrl;
	private Bundle mBundle;

	@Override
	public int centerLayoutId() {
		// Student clients get their own layout; every other client type gets the default one.
		return AppUtil.getClientType(getContext()).equals(ClientType.STUDENT)?R.layout.activity_vedu_item_detail_student:R.layout.activity_vedu_item_detail;
	}

	@Override
	public void onCenterViewCreated(View mCenterView) {
		mTabStrip = (PagerSlidingTabStrip) findViewById(R.id.pager_tabstrip);
		mViewPager = (ViewPager) findViewById(R.id.pager);
		// The adapter constructor sets itself on the pager and links the tab strip, so no separate
		// setAdapter call is needed here.
		mTabsAdapter = new ViewPageFragmentAdapter(getSupportFragmentManager(), mTabStrip, mViewPager);
		onSetupTabAdapter(mTabsAdapter);
		// Called after the three addTab calls so the strip is filled with their titles.
		mTabsAdapter.notifyDataSetChanged();
		// With three tabs, a limit of 2 keeps every page alive whichever tab is showing.
		mViewPager.setOffscreenPageLimit(2);
	}

	private void onSetupTabAdapter(ViewPageFragmentAdapter mTabsAdapter) {
		// Stores the launch extras in the field that getBundle falls back to when it is given the
		// "0" placeholder.
		mBundle = getIntent().getExtras();
		// The literal "0" marks that no explicit id was given, so each fragment takes KEY_ID from
		// the intent extras.
		onSetupTabAdapter(mTabsAdapter, "0");
	}

	/**
	 * Adds the tabs in TITLES order, so tab position, title index and query type all match.
	 */
	private void onSetupTabAdapter(ViewPageFragmentAdapter mTabsAdapter, String courseId) {
		mTabsAdapter.addTab(TITLES[0], TITLES[0], ClassDirFragment.class, getBundle(0, courseId));
		mTabsAdapter.addTab(TITLES[1], TITLES[1], ClassIntroFragment.class, getBundle(1, courseId));
		mTabsAdapter.addTab(TITLES[2], TITLES[2], ClassRelateFragment.class, getBundle(2, courseId));
	}

	@Override
	public void initParams() {
		super.initParams();
		setMiddleTxt(getIntent().getStringExtra("KEY_TITLE"));
		setRightImgResource(AppUtil.getClientType(getContext()).equals(ClientType.STUDENT)?R.drawable.vedu_favorite_normal_student:R.drawable.vedu_favorite_normal);
		setRightTwoImgResource(AppUtil.getClientType(getContext()).equals(ClientType.STUDENT)?R.drawable.vedu_offline_download_student:R.drawable.vedu_offline_download);
		if (mBundle != null) {
			// Missing extras fall back to "0" for the id and "" for the URL; an empty URL makes
			// playVideo() do nothing.
			courseId = mBundle.getString("KEY_ID", "0");
			localVideoUrl = mBundle.getString("KEY_URL", "");
		}
	}

	private Bundle getBundle(int index, String courseId) {
		Bundle mBundle = new Bundle();
		mBundle.putInt("KEY_QUERY_TYPE", index);
		// This is a reference comparison. It matches when the one-argument overload passes its
		// literal "0", and then the intent's KEY_ID (default "0") is used. Any other string is
		// passed through unchanged.
		mBundle.putString("KEY_ID", courseId == "0" ? this.mBundle.getString("KEY_ID", "0") : courseId);
		return mBundle;
	}

	@Override
	public void setData() {
		super.setData();

	}

	/**
	 * Swaps in a new adapter for a new course id, clears any playback, and forces every page to be
	 * rebuilt.
	 */
	public void refresh(String courseId) {
		// The constructor calls setAdapter, so this replaces the pager's previous adapter and its
		// tab list.
		mTabsAdapter = new ViewPageFragmentAdapter(getSupportFragmentManager(), mTabStrip, mViewPager);
		this.courseId = courseId;
		setData();
		// Stops the player so the previous course's video does not keep playing under the new
		// content.
		stopPlayer();
		onSetupTabAdapter(mTabsAdapter, courseId);
		mTabsAdapter.notifyDataSetChanged();
		// Writes into fragmentsUpdateFlag, which getCount sizes, so it relies on getCount having
		// run for the current three tabs. The flags make instantiateItem replace the fragments
		// that the FragmentManager still holds under the old tags.
		mTabsAdapter.upDateFragments(0, 1, 2);
	}

	@Override
	public void setListener() {
		super.setListener();
	}

	@Override
	public void leftClick(View v) {
		finish();
	}

	@Override
	public void rightClick(View v) {
		// Toggles from the last known state. The analytics event is logged whether the request is
		// a delete or an add.
		if (status) {
			RESTUtil.getRest().executeTask(new DeleteVeduFavoriteRunnable());
		} else {
			RESTUtil.getRest().executeTask(new AddVeduFavoriteRunnable());
		}
		EventUtil.setMobclickAgentEvent(getActivity(), UMengDataDistribution.ES_ELN_ADDFAV.name(), UMengDataDistribution.ES_ELN_ADDFAV.value());
	}

	@Override
	public void rightTwoClick(View v) {

		// Only shows a notice that offline caching is not open yet; nothing is downloaded.
		ToastManager.getInstance(getContext()).show("课程缓存功能暂未开放!");
	}

	/**
	 * Wraps the request so it can be handed to the REST helper's executeTask.
	 */
	private class DeleteVeduFavoriteRunnable implements Runnable {

		@Override
		public void run() {
			deleteVeduFavorite();
		}

	}

	private class AddVeduFavoriteRunnable implements Runnable {

		@Override
		public void run() {
			addVeduFavorite();
		}

	}

	private class AddPlayCountRunnable implements Runnable {

		@Override
		public void run() {
			addPlayCount();
		}

	}

	/**
	 * Sends the play-count request only when a cached login exists. The result is only logged, and
	 * a network failure is silently ignored.
	 */
	private void addPlayCount() {
		LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
		if (mLoginResp != null) {
			RESTService mRestService = RESTUtil.getRest().getVeduService("learn");
			Call<ResultResp> mCall = mRestService.addPlayCount(courseId, mLoginResp.getAccessToken());
			mCall.enqueue(new Callback<ResultResp>() {

				@Override
				public void onResponse(Response<ResultResp> response, Retrofit retrofit) {
					if (response.isSuccess()) {
						ResultResp mBaseResp = response.body();
						if (mBaseResp.isResult()) {
							LogUtils.e("添加次数成功");
						} else {
							LogUtils.e("添加次数失败");
						}
					} else {
						ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
					}
				}

				@Override
				public void onFailure(Throwable t) {

				}
			});
		}
	}

	private class CheckVeduFavoriteRunnable implements Runnable {

		@Override
		public void run() {
			checkVeduFavorite();
		}

	}

	/**
	 * A result of 1 means favorited and -1 means not; any other value leaves the icon and status
	 * as they were.
	 */
	private void checkVeduFavorite() {
		LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
		if (mLoginResp != null) {
			RESTService mRestService = RESTUtil.getRest().getVeduService("learn");
			Call<ResultIntResp> mCall = mRestService.checkVeduFavorite(courseId, mLoginResp.getAccessToken());
			mCall.enqueue(new Callback<ResultIntResp>() {

				@Override
				public void onResponse(Response<ResultIntResp> response, Retrofit retrofit) {
					if (response.isSuccess()) {
						ResultIntResp mBaseResp = response.body();
						if (mBaseResp.getResult() == 1) {
							// The pressed icon is the same for both client types; only the normal
							// icon differs.
							setRightImgResource(R.drawable.vedu_favorite_pressed);
							status = true;
						} else if (mBaseResp.getResult() == -1) {
							setRightImgResource(AppUtil.getClientType(getContext()).equals(ClientType.STUDENT)?R.drawable.vedu_favorite_normal_student:R.drawable.vedu_favorite_normal);
							status = false;
						}
					} else {
						ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
					}
				}

				@Override
				public void onFailure(Throwable t) {

				}
			});
		}
	}

	/**
	 * On a true result the button shows as favorited; on a false result it reverts to normal. An
	 * HTTP error goes to the error parser and leaves status unchanged, and a network failure only
	 * shows a toast.
	 */
	private void addVeduFavorite() {
		LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
		if (mLoginResp != null) {
			RESTService mRestService = RESTUtil.getRest().getVeduService("learn");
			Call<ResultResp> mCall = mRestService.addVeduFavorite(courseId, mLoginResp.getAccessToken());
			mCall.enqueue(new Callback<ResultResp>() {

				@Override
				public void onResponse(Response<ResultResp> response, Retrofit retrofit) {
					if (response.isSuccess()) {
						ResultResp mBaseResp = response.body();
						if (mBaseResp.isResult()) {
							setRightImgResource(R.drawable.vedu_favorite_pressed);
							ToastManager.getInstance(getContext()).show("收藏成功");
							status = true;
						} else {
							setRightImgResource(AppUtil.getClientType(getContext()).equals(ClientType.STUDENT)?R.drawable.vedu_favorite_normal_student:R.drawable.vedu_favorite_normal);
							ToastManager.getInstance(getContext()).show("未能收藏成功");
							status = false;
						}
					} else {
						ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
					}
				}

				@Override
				public void onFailure(Throwable t) {
					ToastManager.getInstance(getContext()).show("请求失败");
				}
			});
		}
	}

	/**
	 * The delete call takes a list of ids, so the single course id is wrapped in a one-element
	 * list. Success clears the favorite state and failure restores it.
	 */
	private void deleteVeduFavorite() {
		LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
		if (mLoginResp != null) {
			RESTService mRestService = RESTUtil.getRest().getVeduService("learn");
			List<String> list = new ArrayList<String>();
			list.add(courseId);
			Call<ResultResp> mCall = mRestService.deleteVeduFavorite(list, mLoginResp.getAccessToken());
			mCall.enqueue(new Callback<ResultResp>() {

				@Override
				public void onResponse(Response<ResultResp> response, Retrofit retrofit) {
					if (response.isSuccess()) {
						ResultResp mBaseResp = response.body();
						if (mBaseResp.isResult()) {
							setRightImgResource(AppUtil.getClientType(getContext()).equals(ClientType.STUDENT)?R.drawable.vedu_favorite_normal_student:R.drawable.vedu_favorite_normal);
							ToastManager.getInstance(getContext()).show("已取消收藏");
							status = false;
						} else {
							setRightImgResource(R.drawable.vedu_favorite_pressed);
							ToastManager.getInstance(getContext()).show("取消收藏失败");
							status = true;
						}
					} else {
						ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
					}
				}

				@Override
				public void onFailure(Throwable t) {
					ToastManager.getInstance(getContext()).show("请求失败");
				}
			});
		}
	}

	/**
	 * Sets the icon and status directly without a request, so callers that already know the state
	 * can sync the button.
	 */
	public void showCollection(boolean isCollection) {
		if (isCollection) {
			setRightImgResource(R.drawable.vedu_favorite_pressed);
			status = true;
		} else {
			setRightImgResource(AppUtil.getClientType(getContext()).equals(ClientType.STUDENT)?R.drawable.vedu_favorite_normal_student:R.drawable.vedu_favorite_normal);
			status = false;
		}
	}
	
	/**
	 * Creates every fragment up front in addTab and keeps them in fragments, with one update flag
	 * per position that decides whether a page is replaced.
	 */
	public class ViewPageFragmentAdapter extends FragmentPagerAdapter implements OnPageChangeListener {
		private boolean[] fragmentsUpdateFlag;

		private ArrayList<ViewPageInfo> mTabs = new ArrayList<ViewPageInfo>();

		protected List<Fragment> fragments = new ArrayList<Fragment>();
		private final Context mContext;
		private FragmentManager fm;

		protected PagerSlidingTabStrip mPagerStrip;
		private final ViewPager mViewPager;

		public ViewPageFragmentAdapter(FragmentManager fm, PagerSlidingTabStrip pageStrip, ViewPager pager) {
			super(fm);
			this.fm = fm;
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
			// Only the catalogue fragment gets this activity as its chapter listener, which routes
			// chapter picks to playVideo(CourseDetailResp, CourseInfoChapter).
			if (clss.getName().equalsIgnoreCase(ClassDirFragment.class.getName())) {
				ClassDirFragment fragment = (ClassDirFragment) Fragment.instantiate(mContext, info.clss.getName(), info.args);
				fragment.setCourseChapterListener(VeduItemDetailActivity.this);
				fragments.add(fragment);
			} else {
				fragments.add(Fragment.instantiate(mContext, info.clss.getName(), info.args));
			}
		}

		@Override
		public int getItemPosition(Object object) {
			// Returning POSITION_NONE makes the pager drop and re-instantiate every page on each
			// notifyDataSetChanged, which is when the update flags are checked.
			return PagerAdapter.POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// super returns the fragment already in the FragmentManager under this position's tag,
			// which may be stale. If the position is flagged, it is removed and
			// fragments.get(position) is added under the same tag. The flag is then cleared so the
			// swap happens once. For example, after refresh the flags are [true,true,true]; when
			// position 0 loads, the old catalogue is replaced and flag 0 becomes false.
			Fragment fragment = (Fragment) super.instantiateItem(container, position);
			if (fragmentsUpdateFlag[position % fragmentsUpdateFlag.length]) {
				String fragmentTag = fragment.getTag();
				FragmentTransaction ft = fm.beginTransaction();
				ft.remove(fragment);
				fragment = fragments.get(position);
				ft.add(container.getId(), fragment, fragmentTag);
				ft.attach(fragment);
				ft.commit();
				fragmentsUpdateFlag[position] = false;
			}
			return fragment;
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
			// The strip is cleared before the labels are re-added, so repeated calls do not
			// duplicate tabs.
			mPagerStrip.clearTab();
			for (ViewPageInfo viewPageInfo : mTabs) {
				TextView v = (TextView) LayoutInflater.from(mContext).inflate(R.layout.layout_sliding_tab_item, null);
				v.setText(viewPageInfo.title);
				mPagerStrip.addTab(v);
			}
		}

		@Override
		public int getCount() {
			// Reallocates the flags whenever the tab count changes, which also resets them all to
			// false. For example, the length is 0 before any addTab and becomes 3 after three
			// tabs.
			if (fragmentsUpdateFlag == null || fragmentsUpdateFlag.length != mTabs.size()) {
				fragmentsUpdateFlag = new boolean[mTabs.size()];
			}
			return mTabs.size();
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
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

		/** 刷新某一页 */
		public void upDateFragment(int position) {
			// Marks one page for replacement; the notify call then triggers instantiateItem for
			// it.
			fragmentsUpdateFlag[position] = true;
			notifyDataSetChanged();
		}

		/** 刷新某些页 */
		public void upDateFragments(int... positions) {
			for (int i = 0; i < positions.length; i++) {
				fragmentsUpdateFlag[positions[i]] = true;
			}
			notifyDataSetChanged();
		}
	}

	@Override
	public void playVideo(CourseDetailResp mCourseDetailResp, CourseInfoChapter playItem) {
		if (mCourseDetailResp != null && playItem != null) {
			// The title is the course name plus the chapter count; for example, name "Java" with
			// chapterNum 12 gives "Java(共12课时)".
			String title = String.format("%s(共%s课时)", mCourseDetailResp.getName(), mCourseDetailResp.getChapterNum());
			String url = playItem.getUrl();
			preparePlay(title, url, mCourseDetailResp.getCourseChapterList());
		}
	}

	@Override
	public void playVideo() {
		// Plays the URL from the launch extras only when one was supplied.
		if (!TextUtils.isEmpty(localVideoUrl)) {
			playLocalVidel(localVideoUrl);
		}
	}

}
