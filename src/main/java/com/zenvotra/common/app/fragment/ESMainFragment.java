/*
 * Runs the home screen: a banner carousel, a grid of function tiles, a news list and a one-line
 * announcement bar, with subclasses deciding what the announcement, tile and "more news" clicks
 * open. loadData starts CacheAsyncTask, which reads the per-account HomeCache off the main thread,
 * draws it, then fires the function and home-info requests; their responses write the cache back
 * and redraw. Red hint dots on tiles are kept as a list of function codes in the "redstatus"
 * preferences, added by broadcast actions and removed by tile clicks or TASK_CHANGED_NO. EventBus
 * and the broadcast receiver are registered in initParams and released in onDestroyView.
 */
package com.zenvotra.common.app.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvotra.common.R;
import com.zenvotra.common.app.activity.DetailWebActivity;
import com.zenvotra.common.app.activity.DetailWebShareActivity;
import com.zenvotra.common.app.activity.ESFunctionManagerActivity;
import com.zenvotra.common.base.adapter.CommonAdapter;
import com.zenvotra.common.base.adapter.ViewHolder;
import com.zenvotra.common.base.fragment.BaseDataFragment;
import com.zenvotra.common.bean.DataChanged;
import com.zenvotra.common.bean.HomeCache;
import com.zenvotra.common.enums.ClientType;
import com.zenvotra.common.enums.UMengDataDistribution;
import com.zenvotra.common.http.RESTUtil;
import com.zenvotra.common.http.api.RESTService;
import com.zenvotra.common.http.model.AnnouncementInfo;
import com.zenvotra.common.http.model.CarsouselInfo;
import com.zenvotra.common.http.model.HomeFunctions;
import com.zenvotra.common.http.model.HomeInfos;
import com.zenvotra.common.http.model.HotMajorInfo;
import com.zenvotra.common.http.model.ListResp;
import com.zenvotra.common.http.model.LoginResp;
import com.zenvotra.common.http.model.NewsInfo;
import com.zenvotra.common.logger.LogUtils;
import com.zenvotra.common.util.AppUtil;
import com.zenvotra.common.util.ClassUtil;
import com.zenvotra.common.util.DialogUtil;
import com.zenvotra.common.util.ErrorParseHelper;
import com.zenvotra.common.util.EventUtil;
import com.zenvotra.common.util.PropertiesUtils;
import com.zenvotra.common.util.SharedUtil;
import com.zenvotra.common.util.update.UpdateVersionUtil;
import com.zenvotra.common.util.update.VersionInfo;
import com.zenvotra.common.widget.CarsouselView;
import com.zenvotra.common.widget.InnerLineGridView;
import com.zenvotra.common.widget.InnerListView;
import com.zenvotra.common.widget.ScrollViewExtend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import library.adver.InfiniteIndicatorLayout;
import library.adver.indicator.CircleIndicator;
import library.adver.slideview.BaseSliderView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public abstract class ESMainFragment extends BaseDataFragment implements BaseSliderView.OnSliderClickListener,
        AdapterView.OnItemClickListener, ScrollViewExtend.OnScrollListener {
    /**
     * Scroll offset, in the units onScrolled receives, at which the title bar text is switched on.
     */
    private static final int TITLE_OFFSETHEIGHT = 240;
    protected abstract void onAnnounceInfoClicked();

    /**
     * Called only for link type "1" tiles whose code is not "0" and whose required version is not
     * newer than the local version string; receives the tile's name and code.
     */
    protected abstract void onHomeFunctionClicked(String funcString, String code);

    protected abstract void onNewsInfoMoreClicked();

    private InfiniteIndicatorLayout mAnimCircleIndicator;

    /**
     * Its items carry the showHint flags, so hint changes made on getAllData() entries only show
     * after notifyDataSetChanged.
     */
    private GridAdapter mHomeAdapter;

    private TextView mNewsTxtView;

    private InnerLineGridView mInnerLineGridView;
    private TextView mNewsMore;
    private InnerListView mNewsListView;
    private ImageView mTopicNew;// 公告栏中新增公告提示
    private ImageView mTopicTitle;// 公告栏小图标
    private DialogUtil mDialogUtil;

    private List<HotMajorInfo> mHotMajorInfos;
    private RelativeLayout mTopicParent;
    private TextView mTopicDesc;
    public ScrollViewExtend mScrollingView;
    /**
     * Last function response; stays null until the first response arrives, and is set to an empty
     * object on a non-success response.
     */
    private HomeFunctions mHomeFunctions;
    /**
     * Sent to the server with each function request; taken from the cache in refreshHomeFunctions,
     * which CacheAsyncTask runs before the request starts.
     */
    private String mHomeFunVersion = "";
    private TextView mTitleTxtView;
    private boolean mTitleState = false;// 标题字样显示状态，true:显示,false:不显示

    @Override
    protected int initLayoutId() {
        return R.layout.fragment_es_main_home;
    }

    @Override
    protected void initWidget(View view, Bundle savedInstanceState) {
        // Overwrites the field's default of false; every student-specific branch below and the
        // update APK name depend on it.
        isStudentType = AppUtil.getClientType(getContext()).equals(ClientType.STUDENT);
        mAnimCircleIndicator = (InfiniteIndicatorLayout) view.findViewById(R.id.home_adv);
        ViewGroup.LayoutParams params = mAnimCircleIndicator.getLayoutParams();
        // Banner height is a quarter of the screen plus half of min_size; e.g. a 1920 px screen
        // with a 48 px min_size gives 480 + 24 = 504 px.
        params.height = AppUtil.getScreenHeight(getContext()) / 4 + (int) getResources().getDimension(R.dimen.min_size) / 2;
        mAnimCircleIndicator.setLayoutParams(params);
        mTopicParent = (RelativeLayout) view.findViewById(R.id.topic_parent);
        mTopicDesc = (TextView) view.findViewById(R.id.topic_desc);
        mNewsTxtView = (TextView) view.findViewById(R.id.main_news_tv);
        mTopicNew = (ImageView) view.findViewById(R.id.topic_new);
        mTopicTitle = (ImageView) view.findViewById(R.id.topic_icon);
        mTopicTitle.setImageResource(this.isStudentType ? R.drawable.es_topic_new_student : R.drawable.es_topic_icon);
        mNewsTxtView.setTextColor(this.isStudentType ?
                getContext().getResources().getColor(R.color.student_style_green) : getContext().getResources().getColor(R.color.text_color_01));
        mInnerLineGridView = (InnerLineGridView) view.findViewById(R.id.func_gridview);
        mInnerLineGridView.setFocusable(false);
        mInnerLineGridView.setDrawLine(true);
        mHomeAdapter = new GridAdapter(mInnerLineGridView, R.layout.layout_main_function_item);
        mInnerLineGridView.setAdapter(mHomeAdapter);

        mNewsMore = (TextView) view.findViewById(R.id.news_more);
        mNewsListView = (InnerListView) view.findViewById(R.id.news_listView);

        mNewsListView.setFocusable(false);
        mScrollingView = (ScrollViewExtend) view.findViewById(R.id.home_scrollview);
        mTitleTxtView = (TextView) view.findViewById(R.id.title_middle);
        if (isStudentType) {
            mTitleTxtView.setTextColor(getResources().getColor(R.color.text_color_01));
            mTitleTxtView.setBackgroundResource(R.color.white);
            // Student builds show the stored school name in the title, falling back to the literal
            // default when none is saved.
            mTitleTxtView.setText(SharedUtil.getString(getContext(), "schoolName", "e校通"));
        }
    }


    @Override
    protected void initParams() {
        EventBus.getDefault().register(this);
        // These twelve actions are the same ones mHomeHintReceiver branches on; an action left out
        // here never reaches it.
        AppUtil.registBroadcast(getContext(), mHomeHintReceiver, new String[]{"ANNO_CHANGED", "TASK_CHANGED", "LEAVE_TIP_CHANGED_TEACHER",
                "JOB_CHANGED", "SHARE_SPACE_CHANGED", "LEAVE_TIP_CHANGED","TASK_CHANGED_NO"
                ,"OFFICIAL_DOC_CHANGED","TRAIN_CHANGED","TRAIN_REPAIR_CHANGED"
                ,"MAIL_CHANGED","CONFERENCE_CHANGED"});

    }

    @Override
    protected void setListener() {
        mScrollingView.setOnScrollListener(this);
        // Clicks on the announcement bar and on "more" both land in onClick, which tells them
        // apart by view id.
        mTopicParent.setOnClickListener(this);
        mInnerLineGridView.setOnItemClickListener(this);
        mNewsMore.setOnClickListener(this);
        mNewsListView.setOnItemClickListener(this);
    }

    @Override
    protected void loadData() {
        // Cache load comes first; network requests are started only from the task's onPostExecute.
        AppUtil.executeTask(new CacheAsyncTask());
    }
    /**
     * Codes of tiles whose red hint is on. It is reloaded from preferences by showRedStatus, grown
     * by the receiver, shrunk by tile clicks, and saved back after each change. It may hold
     * repeats until the next reload.
     */
    private List<String> statusList = new ArrayList<>();
    private boolean isStudentType = false;
    /**
     * Reloads the saved codes and switches the hint on for every grid item with a matching code.
     * It only ever sets hints, never clears them, and does nothing while the grid is still empty.
     */
    private void showRedStatus(){
        statusList = getRedstatusArray(getContext());
        List<HomeFunctions.HomeFunction> mHomeFunction = mHomeAdapter.getAllData();
        for (int j = 0;j<statusList.size();j++) {
            for (int i = 0; i < mHomeFunction.size(); i++) {

                if (statusList.get(j).equals(mHomeFunction.get(i).getCode())) {
                    mHomeFunction.get(i).setShowHint(true);
                }
            }
        }
        mHomeAdapter.notifyDataSetChanged();
    }

    /**
     * Rendering the cache before the requests gives the screen content at once and lets
     * reqHomeFunctions send the cached function version. The waiting indicator shown here is
     * hidden in the function request callbacks.
     */
    private class CacheAsyncTask extends AsyncTask<Object, Void, HomeCache> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showWaiting(null);
        }

        @Override
        protected HomeCache doInBackground(Object... params) {
            return getHomeCache();
        }

        @Override
        protected void onPostExecute(HomeCache result) {
            super.onPostExecute(result);
            refreshHomeInfos(result);
            // Must run before mHomeFunctionsRunnable executes, because it sets mHomeFunVersion
            // from the cache.
            refreshHomeFunctions(result);
            RESTUtil.getRest().executeTask(mHomeFunctionsRunnable);
            RESTUtil.getRest().executeTask(mHomeInfosRunnable);
            showRedStatus();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Auto-scroll runs only while the fragment is resumed; onPause stops it.
        mAnimCircleIndicator.startAutoScroll();
        showRedStatus();
    }

    @Override
    public void onPause() {
        super.onPause();
        mAnimCircleIndicator.stopAutoScroll();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == mTopicParent.getId()) {
            onAnnounceInfoClicked();
            // Opening the announcements hides the "new" badge that ANNO_CHANGED showed.
            mTopicNew.setVisibility(View.GONE);
            EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_MAIN_NOTICE.name(),
                    UMengDataDistribution.ES_MAIN_NOTICE.value());
        } else if (id == mNewsMore.getId()) {
            onNewsInfoMoreClicked();
            EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_MAIN_NEWS.name(),
                    UMengDataDistribution.ES_MAIN_NEWS.value());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The grid and the news list share this listener, so the parent's type selects the branch.
        if (parent instanceof InnerLineGridView) {
            HomeFunctions.HomeFunction mHomeFunction = (HomeFunctions.HomeFunction) ((InnerLineGridView) parent).getAdapter().getItem(position);
            // Link type "1" is a native tile and "2" a web page; any other link type does nothing
            // on click.
            if ("1".equalsIgnoreCase(mHomeFunction.getLinkType())) {
                if ("0".equalsIgnoreCase(mHomeFunction.getCode())) {
                    // Code "0" opens the function manager. The update URL is stored first when
                    // known, with null saved as "".
                    if (mHomeFunctions != null && mHomeFunctions.getAppLatestInfo() != null) {
                        SharedUtil.putString(getContext(), "updateUrl", mHomeFunctions.getAppLatestInfo().getUpdateURL() == null ? "" : mHomeFunctions.getAppLatestInfo().getUpdateURL());
                    }
                    skipToActivity(ClassUtil.getAbsoluteClass(getContext(), ESFunctionManagerActivity.class));
                } else {
                    // Clicking any of these codes clears its hint. They are the codes the receiver
                    // can add, except "4", which only TASK_CHANGED_NO clears.
                    if("1".equals(mHomeFunction.getCode())||"6".equals(mHomeFunction.getCode())
                            ||"7".equals(mHomeFunction.getCode())||"8".equals(mHomeFunction.getCode())
                            ||"9".equals(mHomeFunction.getCode())||"16".equals(mHomeFunction.getCode())
                            ||"18".equals(mHomeFunction.getCode())||"17".equals(mHomeFunction.getCode())
                            ||"23".equals(mHomeFunction.getCode())) {
                        mHomeFunction.setShowHint(false);
                        // removeAll drops every copy of the code, so repeated adds by the receiver
                        // are cleared in one click.
                        statusList.removeAll(Collections.singletonList(""+mHomeFunction.getCode()));
                        saveRedstatusArray(getContext(),statusList);
                        mHomeAdapter.notifyDataSetChanged();
                    }
                    // A result of 1 means the tile needs a newer version than the local string
                    // built in UpdataApp. For example, a tile version "2.1.0" against a local
                    // "2.0.5" offers a non-forced update popup. While version is still null,
                    // compareVersion returns 0 and the tile opens normally.
                    if (compareVersion(mHomeFunction.getVersion(), version) == 1) {
                        if (mHomeFunctions != null) {
                            VersionInfo mVersionInfo = new VersionInfo();
                            mVersionInfo.setDownloadUrl(mHomeFunctions.getAppLatestInfo().getUpdateURL());
                            mVersionInfo.setVersionDesc(moduleMessage);
                            mVersionInfo.setVersionName(apkName);
                            UpdateVersionUtil.showPopupWindows(getContext(), mVersionInfo, false);
                        }
                    } else {
                        onHomeFunctionClicked(mHomeFunction.getName(), mHomeFunction.getCode());
                    }
                }
            } else if ("2".equalsIgnoreCase(mHomeFunction.getLinkType())) {
                // Web tiles open the detail page with the tile name as title and its link target
                // as URL.
                skipToActivity(DetailWebActivity.class, new String[]{"KEY_TITLE", "KEY_URL"},
                        new String[]{mHomeFunction.getName(), mHomeFunction.getLinkTarget()});
            }
        } else if (parent instanceof InnerListView) {
            NewsInfo mNewsInfo = (NewsInfo) ((InnerListView) parent).getAdapter().getItem(position);
            // News items open the share page with a fixed title, the item's content URL and its
            // photo URL for sharing.
            skipToActivity(DetailWebShareActivity.class, new String[]{"KEY_TITLE", "KEY_URL", "KEY_IMG_URL"},
                    new String[]{"新闻资讯", mNewsInfo.getContentUrl(), mNewsInfo.getPhotoUrl()});
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Mirrors the registrations in initParams, so the receiver and subscriber live only as
        // long as the view.
        EventBus.getDefault().unregister(this);
        AppUtil.unregistBroadcast(getContext(), mHomeHintReceiver);
    }

    @Override
    public void onSliderClick(BaseSliderView slider) {
        // The CarsouselInfo was put in each slider's bundle under this key by refreshCarsousel.
        CarsouselInfo mCarouselInfo = (CarsouselInfo) slider.getBundle().getSerializable("KEY_CARSOUSEL");
        skipToActivity(DetailWebActivity.class, new String[]{"KEY_TITLE", "KEY_URL"},
                new String[]{mCarouselInfo.parseType(), mCarouselInfo.getContentUrl()});
        EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_MAIN_BANNER.name(),
                UMengDataDistribution.ES_MAIN_BANNER.value());
    }

    /**
     * Binds each news row's title, date, digest and picture; a new instance is made on each
     * refreshNews.
     */
    private class NewsAdapter extends CommonAdapter<NewsInfo> {
        public NewsAdapter(AbsListView view, int itemLayoutResId, List<NewsInfo> mDatas) {
            super(view, itemLayoutResId, mDatas);
        }

        @Override
        public void convert(ViewHolder mHolder, NewsInfo item, boolean isScrolling) {
            mHolder.setText(R.id.news_title, item.getTitle()).setText(R.id.news_date, item.getCreateDate())
                    .setText(R.id.news_desc, item.getDigest()).setImagePicUrl(R.id.news_pic, item.getPhotoUrl());
        }
    }

    /**
     * Hysteresis: the title appears once scrollY reaches 240 and hides only when the scroll
     * returns to 0 or less. For example, scrolling to 300 shows it, back to 100 keeps it, and back
     * to 0 hides it.
     */
    @Override
    public void onScrolled(int scrollY) {
        if (this.mTitleState) {
            if (scrollY <= 0) {
                this.mTitleState = false;
            }
        } else if (scrollY >= TITLE_OFFSETHEIGHT) {
            this.mTitleState = true;
        }
        this.mTitleTxtView.setVisibility(!this.mTitleState ? View.GONE : View.VISIBLE);
    }

    /**
     * Wrapped in Runnables so RESTUtil's executeTask can run the requests.
     */
    private Runnable mHomeFunctionsRunnable = new Runnable() {

        @Override
        public void run() {
            reqHomeFunctions();
        }
    };

    private Runnable mHomeInfosRunnable = new Runnable() {

        @Override
        public void run() {
            reqHomeInfos();
        }
    };

    /**
     * Sends nothing without a cached login. The cache and grid are updated only when the response
     * has functions, so an empty or failed reply keeps the cached tiles. A success also passes the
     * latest-app info to UpdataApp.
     */
    private void reqHomeFunctions() {
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (mLoginResp != null) {
            RESTService mRestService = RESTUtil.getRest().getServiceAt8083("app", "v0.2");
            Call<HomeFunctions> mCall = mRestService.getHomeFunctions(1, mHomeFunVersion,
                    AppUtil.getCurrentVersion(getContext()), mLoginResp.getAccessToken());
            mCall.enqueue(new Callback<HomeFunctions>() {

                @Override
                public void onResponse(Response<HomeFunctions> response, Retrofit retrofitInstance) {
                    // The callback can arrive after the fragment has left its activity; touching
                    // views or context then is skipped.
                    if (getActivity() == null) return;
                    mHomeFunctions = new HomeFunctions();
                    if (response.isSuccess()) {
                        mHomeFunctions = response.body();
                        //升级
                        if (mHomeFunctions != null) {
                            UpdataApp(mHomeFunctions.getAppLatestInfo());
                        }
                    } else {
                        ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                    }
                    // Re-reading the cache keeps the home infos stored by the other request while
                    // only the functions are replaced.
                    HomeCache mHomeCache = getHomeCache();
                    if (mHomeFunctions != null && !mHomeFunctions.isHomeFuncEmpty()) {
                        mHomeCache.setAllHomeFunctions(mHomeFunctions);
                        // Cache file name is HomeCache's class name, an underscore and the account
                        // type value; e.g. account type value 2 gives "...HomeCache_2". It must
                        // match getHomeCache.
                        String cacheFileName = String.format("%s_%d", HomeCache.class.getName(), AppUtil.getAccountType(
                                getContext()).value());
                        AppUtil.saveObject(getContext(), mHomeCache, cacheFileName);
                        refreshHomeFunctions(mHomeCache);
                        // Reapplies the saved hints to the items just placed in the grid.
                        showRedStatus();
                    }
                    hideWaiting();
                }

                @Override
                public void onFailure(Throwable throwable) {
                    if (getActivity() == null) return;
                    LogUtils.e(throwable.getLocalizedMessage());
                    refreshHomeFunctions(getHomeCache());
                    hideWaiting();
                }
            });
        }
    }

    /**
     * Fetches banners, news, announcements and hot majors. A failure or empty body still redraws
     * from the cache. A positive approval task count turns on code "4"'s hint, but "4" is not
     * added to statusList, so that hint is not saved.
     */
    private void reqHomeInfos() {
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (mLoginResp != null) {
            RESTService mRestService = RESTUtil.getRest().getServiceAt8083("home", "v0.2");
            Call<HomeInfos> mCall = mRestService.getHomeInfosV2(mLoginResp.getAccessToken());
            mCall.enqueue(new Callback<HomeInfos>() {

                @Override
                public void onResponse(Response<HomeInfos> response, Retrofit retrofitInstance) {
                    if (getActivity() == null) return;
                    HomeInfos mHomeInfos = null;
                    if (response.isSuccess()) {
                        mHomeInfos = response.body();
                    } else {
                        ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                    }
                    HomeCache mHomeCache = getHomeCache();
                    if (mHomeInfos != null) {
                        mHomeCache.setHomeInfos(mHomeInfos);
                        String cacheFileName = String.format("%s_%d", HomeCache.class.getName(), AppUtil.getAccountType(
                                getContext()).value());
                        AppUtil.saveObject(getContext(), mHomeCache, cacheFileName);
                        if(mHomeInfos.getApprovalTask()>0){
                            for (int i = 0; i < mHomeAdapter.getAllData().size() ; i++) {
                                if("4".equals(mHomeAdapter.getAllData().get(i).getCode())) {
                                    mHomeAdapter.getAllData().get(i).setShowHint(true);
                                    break;
                                }
                            }
                        }
                    }
                    // Runs even when the request gave nothing, so the screen shows whatever the
                    // cache holds.
                    refreshHomeInfos(mHomeCache);
                }

                @Override
                public void onFailure(Throwable throwable) {
                    if (getActivity() == null) return;
                    LogUtils.e(throwable.getLocalizedMessage());
                    refreshHomeInfos(getHomeCache());
                }
            });
        }
    }

    /**
     * Takes the page number and page size; the receiver calls it with (1, 1). Only a non-empty row
     * list updates the bar, and only its first title is shown.
     */
    private void reqAnnouncementInfo(int nextPage, int pageSize) {

        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (mLoginResp != null) {
            RESTService mRestService = RESTUtil.getRest().getServiceAt8083("announcement");
            Call<ListResp<AnnouncementInfo>> mCall = mRestService.getAnnouncementInfo(mLoginResp.getAccessToken(), pageSize, nextPage);
            mCall.enqueue(new Callback<ListResp<AnnouncementInfo>>() {

                @Override
                public void onResponse(Response<ListResp<AnnouncementInfo>> response, Retrofit retrofitInstance) {
                    if (getActivity() == null) return;
                    if (response.isSuccess()) {
                        ListResp<AnnouncementInfo> mListResp = response.body();
                        if (mListResp != null && mListResp.getRows() != null && !mListResp.getRows().isEmpty()) {
                            List<AnnouncementInfo> mAnnouncementInfos = mListResp.getRows();
                            refreshAnnouncementInfo(mAnnouncementInfos);
                        }
                    } else {
                        ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                    }

                }

                @Override
                public void onFailure(Throwable throwable) {
                    LogUtils.e(throwable.getLocalizedMessage());
                }
            });
        }
    }

    // 开始升级
    private String version;
    /**
     * Set by UpdataApp and used when a tile requires a newer version than the local one.
     */
    private String apkName;
    private String moduleMessage;

    /**
     * Builds the local version by joining the app version and the "version" property. It stores
     * the latest version and the update URL in preferences, with null saved as "". A popup appears
     * here only when the local version is older and the update is forced; non-forced updates are
     * offered only through tile clicks.
     */
    private void UpdataApp(HomeFunctions.AppLatestInfo latestInfo) {
        version = String.format("%s%s", AppUtil.getCurrentVersion(getContext()), PropertiesUtils.findPropertiesByKey(getContext(), "version"));
        if (latestInfo != null) {
            if (!this.isStudentType) {
                // apk文件名
                apkName = "Eschool_Teacher_V" + latestInfo.getLatestVersion() + ".apk";
            } else {
                apkName = "Eschool_Student_V" + latestInfo.getLatestVersion() + ".apk";
            }
            moduleMessage = latestInfo.getModuleMessage();
            SharedUtil.putString(getContext(), "version", latestInfo.getLatestVersion());
            SharedUtil.putString(getContext(), "updateUrl", latestInfo.getUpdateURL() == null ? "" : latestInfo.getUpdateURL());
            // e.g. a local "2.0.3" against a latest "2.1.0" compares as -1, so a forced update
            // opens the blocking popup.
            if(compareVersion(version,latestInfo.getLatestVersion())==-1){
                if(latestInfo.isForceUpdate()){
                    VersionInfo mVersionInfo = new VersionInfo();
                    mVersionInfo.setDownloadUrl(latestInfo.getUpdateURL());
                    mVersionInfo.setVersionDesc(latestInfo.getPromptMessage());
                    mVersionInfo.setVersionName(apkName);
                    UpdateVersionUtil.showPopupWindows(getContext(), mVersionInfo, true);
                }
            }

        }
    }

    /**
     * Each version has up to three dot-separated numeric parts, and missing parts count as 0. A
     * non-numeric part throws, and any part after the third is ignored.
     */
    private List<Integer> splitVersion(String version) {
        final String SEPARATOR = "[.]";
        String[] ver = version.split(SEPARATOR);
        if (ver.length != 3) {
            ver = (version + ".0.0").split(SEPARATOR);
        }
        List<Integer> verList = new ArrayList<Integer>(3);
        verList.add(0, Integer.parseInt(ver[0]));
        verList.add(1, Integer.parseInt(ver[1]));
        verList.add(2, Integer.parseInt(ver[2]));
        return verList;
    }

    // -1 代表v1<v2
    // 0 代表v1=v2
    // 1 代表v1>v2
    private int compareVersion(String v1, String v2) {
        // A null on either side counts as equal, so neither caller shows an update popup.
        boolean isNullVersion = v1 == null || v2 == null;
        if (!isNullVersion) {
            List<Integer> v1List = splitVersion(v1);
            List<Integer> v2List = splitVersion(v2);
            // Compares part by part numerically, not as text. For "2.10" against "2.9.1", the
            // parts [2,10,0] and [2,9,1] differ at index 1 with 10 > 9, giving 1.
            for (int i = 0; i < v1List.size(); i++) {
                if (v1List.get(i) > v2List.get(i)) {
                    return 1;
                } else if (v1List.get(i) < v2List.get(i)) {
                    return -1;
                }
            }
        }
        return 0;
    }

    /**
     * Reads the per-account-type cache file and never returns null: with nothing stored it returns
     * an empty HomeCache.
     */
    private HomeCache getHomeCache() {
        String cacheFileName = String.format("%s_%d", HomeCache.class.getName(), AppUtil.getAccountType(getContext())
                .value());
        HomeCache mHomeCache = (HomeCache) AppUtil.getCacheResp(getContext(), cacheFileName);
        if (mHomeCache == null) {
            mHomeCache = new HomeCache();
        }
        return mHomeCache;
    }

    /**
     * The function version is taken even when the main list is empty, but the grid is replaced
     * only by a non-empty list, so existing tiles stay.
     */
    private void refreshHomeFunctions(HomeCache mHomeCache) {
        if (mHomeCache != null) {
            mHomeFunVersion = mHomeCache.getFucntionVersion();
            List<HomeFunctions.HomeFunction> homeFunctions = mHomeCache.getMainHomeFunctions();
            if (!homeFunctions.isEmpty()) {
                mHomeAdapter.setData(homeFunctions);
            }
        }
    }

    @Subscribe
    public void onEventMainThread(DataChanged<Bundle> event) {
        // A bundle without the key reads as false, so the grid reloads from the cache only when
        // the function manager sets the flag.
        boolean mDataChanged = event.getMsg().getBoolean("KEY_MAIN_FUNC_MGR");
        if (mDataChanged) {
            refreshHomeFunctions(getHomeCache());
        }
    }

    /**
     * Each section is redrawn only when its list is non-empty, so empty sections keep their
     * previous display; hot majors are always replaced, even by null.
     */
    private void refreshHomeInfos(HomeCache mHomeCache) {
        if (mHomeCache != null) {
            HomeInfos mHomeInfos = mHomeCache.getHomeInfos();
            if (mHomeInfos != null) {
                if (!mHomeInfos.isCarsouselsEmpty()) {
                    refreshCarsousel(mHomeInfos.getCarsousels());
                }
                if (!mHomeInfos.isNewsEmpty()) {
                    refreshNews(mHomeInfos.getNews());
                }
                if (!mHomeInfos.isAnnouEmpty()) {
                    refreshAnnouncementInfo(mHomeInfos.getAnnou());
                }
                mHotMajorInfos =mHomeInfos.getHot();
            }
        }
    }

    private void refreshCarsousel(List<CarsouselInfo> mCarsouselInfos) {
        // Old slides are removed first, so each call rebuilds the carousel from the given list
        // alone.
        mAnimCircleIndicator.removeAllSlider();
        for (CarsouselInfo mCarouselInfo : mCarsouselInfos) {
            CarsouselView mCarsouselView = new CarsouselView(getContext());
            mCarsouselView.showImageResForEmpty(R.drawable.pic_moren);
            mCarsouselView.showImageResForError(R.drawable.pic_moren);
            mCarsouselView.isShowErrorView(true);
            mCarsouselView.image(mCarouselInfo.getPhotoUrl()).setScaleType(BaseSliderView.ScaleType.CenterCrop)
                    .setOnSliderClickListener(this);
            // Stores the info so onSliderClick can recover which banner was tapped.
            mCarsouselView.getBundle().putSerializable("KEY_CARSOUSEL", mCarouselInfo);
            mAnimCircleIndicator.addSlider(mCarsouselView);
        }
        mAnimCircleIndicator.setIndicatorPosition(InfiniteIndicatorLayout.IndicatorPosition.Center_Bottom);
        CircleIndicator circleIndicator = (CircleIndicator) mAnimCircleIndicator.getPagerIndicator();
        // Falls back to a density of 1 if the resources can't be read, so the dot radius is still
        // set.
        float density = 1.0f;
        try {
            Resources mResources = getContext().getResources();
            density = mResources.getDisplayMetrics().density;
        } catch (Exception e) {

        }
        circleIndicator.setBackgroundColor(Color.TRANSPARENT);
        // Radius is 3 dp in pixels; e.g. a density of 3.0 gives 9 px.
        circleIndicator.setRadius(3 * density);
        circleIndicator.setPageColor(Color.parseColor("#50eeeeee"));
        circleIndicator.setFillColor(0xFFFFFFFF);
        circleIndicator.setStrokeColor(Color.TRANSPARENT);
        circleIndicator.setStrokeWidth(0);
        mAnimCircleIndicator.startAutoScroll();
    }

    private void refreshNews(List<NewsInfo> mNews) {
        // Each refresh installs a new adapter instead of updating the old one's data.
        mNewsListView.setAdapter(new NewsAdapter(mNewsListView, R.layout.layout_main_news_item, mNews));
    }


    private void refreshAnnouncementInfo(List<AnnouncementInfo> mAnnouncementInfos) {
        // Reads index 0 without a check; both callers pass this only non-empty lists.
        mTopicDesc.setText(mAnnouncementInfos.get(0).getTitle());
    }

    /**
     * Binds each tile's icon at the dp32 size, its name, and a hint dot whose visibility follows
     * showHint.
     */
    private class GridAdapter extends CommonAdapter<HomeFunctions.HomeFunction> {
        public GridAdapter(AbsListView view, int itemLayoutResId) {
            super(view, itemLayoutResId);
        }

        @Override
        public void convert(ViewHolder mHolder, HomeFunctions.HomeFunction item, boolean isScrolling) {
            mHolder.setImageIconUrl(R.id.func_icon, item.getIcon(),
                    (int) getResources().getDimension(R.dimen.dp32)).setText(R.id.func_name,
                            item.getName()).setVisible(R.id.func_hint, item.isShowHint());
        }
    }

    /**
     * Each action maps to one function code: SHARE_SPACE (students only) 1, TASK 4, JOB 6, MAIL 7,
     * LEAVE_TIP_TEACHER 8, LEAVE_TIP 9, OFFICIAL_DOC 16, TRAIN 17, TRAIN_REPAIR 18, CONFERENCE 23.
     * A code is added and its hint shown only if that tile is in the grid. After any action,
     * including ANNO_CHANGED, the list is saved and the grid redrawn.
     */
    BroadcastReceiver mHomeHintReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            List<HomeFunctions.HomeFunction> mHomeFunction = mHomeAdapter.getAllData();
            if ("ANNO_CHANGED".equals(action)) {
                mTopicNew.setVisibility(View.VISIBLE);
                // Asks for page 1 with one row, enough for the single title the bar shows.
                reqAnnouncementInfo(1, 1);  // 刷新公告
            } else if ("SHARE_SPACE_CHANGED".equals(action)) {
                if(isStudentType) {
                    for (int i = 0; i < mHomeFunction.size(); i++) {
                        if ("1".equals(mHomeFunction.get(i).getCode())) {
                            mHomeFunction.get(i).setShowHint(true);
                            statusList.add("1");
                            break;
                        }
                    }
                }
            } else if ("TASK_CHANGED".equals(action)) {
                for (int i = 0; i < mHomeFunction.size(); i++) {
                    if ("4".equals(mHomeFunction.get(i).getCode())) {
                        mHomeFunction.get(i).setShowHint(true);
                        statusList.add("4");
                        break;
                    }
                }
            }else if ("JOB_CHANGED".equals(action)) {
                for (int i = 0; i < mHomeFunction.size(); i++) {
                    if ("6".equals(mHomeFunction.get(i).getCode())) {
                        mHomeFunction.get(i).setShowHint(true);
                        statusList.add("6");
                        break;
                    }
                }
            }else if ("MAIL_CHANGED".equals(action)) {
                for (int i = 0; i < mHomeFunction.size(); i++) {
                    if ("7".equals(mHomeFunction.get(i).getCode())) {
                        mHomeFunction.get(i).setShowHint(true);
                        statusList.add("7");
                        break;
                    }
                }
            } else if ("TASK_CHANGED_NO".equals(action)){
                // The only branch that clears a hint; it removes every copy of "4" from the saved
                // list.
                for (int i = 0; i < mHomeFunction.size(); i++) {
                    if ("4".equals(mHomeFunction.get(i).getCode())) {
                        mHomeFunction.get(i).setShowHint(false);
                        statusList.removeAll(Collections.singletonList("4"));
                        break;
                    }
                }
            }else if ("LEAVE_TIP_CHANGED_TEACHER".equals(action)){
                for (int i = 0; i < mHomeFunction.size(); i++) {
                    if ("8".equals(mHomeFunction.get(i).getCode())) {
                        mHomeFunction.get(i).setShowHint(true);
                        statusList.add("8");
                        break;
                    }
                }
            }else if ("LEAVE_TIP_CHANGED".equals(action)){
                for (int i = 0; i < mHomeFunction.size(); i++) {
                    if ("9".equals(mHomeFunction.get(i).getCode())) {
                        mHomeFunction.get(i).setShowHint(true);
                        statusList.add("9");
                        break;
                    }
                }
            }else if("OFFICIAL_DOC_CHANGED".equals(action)){
                for (int i = 0; i < mHomeFunction.size(); i++) {
                    if ("16".equals(mHomeFunction.get(i).getCode())) {
                        mHomeFunction.get(i).setShowHint(true);
                        statusList.add("16");
                        break;
                    }
                }
            }else if("TRAIN_CHANGED".equals(action)){
                for (int i = 0; i < mHomeFunction.size(); i++) {
                    if ("17".equals(mHomeFunction.get(i).getCode())) {
                        mHomeFunction.get(i).setShowHint(true);
                        statusList.add("17");
                        break;
                    }
                }
            }else if("TRAIN_REPAIR_CHANGED".equals(action)){
                for (int i = 0; i < mHomeFunction.size(); i++) {
                    if ("18".equals(mHomeFunction.get(i).getCode())) {
                        mHomeFunction.get(i).setShowHint(true);
                        statusList.add("18");
                        break;
                    }
                }
            }else if("CONFERENCE_CHANGED".equals(action)){
                for (int i = 0; i < mHomeFunction.size(); i++) {
                    if ("23".equals(mHomeFunction.get(i).getCode())) {
                        mHomeFunction.get(i).setShowHint(true);
                        statusList.add("23");
                        break;
                    }
                }
            }
            saveRedstatusArray(getContext(),statusList);
            mHomeAdapter.notifyDataSetChanged();
        }
    };



    /**
     * Writes the codes as a JSON array string under the "redstatus" key of the "redstatus"
     * preferences, keeping any repeats. commit writes synchronously before returning.
     */
    public static void saveRedstatusArray(Context context, List<String> StringArray) {

        SharedPreferences prefs = context.getSharedPreferences("redstatus",Context.MODE_PRIVATE);
        JSONArray jsonArray = new JSONArray();
        for (String i :StringArray) {
            jsonArray.put(i);
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("redstatus", jsonArray.toString());
        editor.commit();
    }

    /**
     * Reads the saved codes, treating a missing key as "[]", and returns them without repeats. If
     * parsing fails, it returns the codes read before the error.
     */
    public static List<String> getRedstatusArray(Context context){
        SharedPreferences prefs = context.getSharedPreferences("redstatus", Context.MODE_PRIVATE);
        List<String> resArray = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(prefs.getString("redstatus", "[]"));
            for (int i = 0; i < jsonArray.length(); i++) {
                // Removing before adding keeps one copy at its last position; e.g. saved
                // ["4","7","4"] loads as ["7","4"].
                resArray.remove(jsonArray.getString(i));
                resArray.add(jsonArray.getString(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return resArray;
    }
}
