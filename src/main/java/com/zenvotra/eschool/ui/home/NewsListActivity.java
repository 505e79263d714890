/*
 * Shows a paged list of news items that reopen in a web detail page when tapped. The list base
 * class asks for pages through loadDataAsync, which either ends paging using the stored total or
 * hands a NewsRunnable to RESTUtil's executeTask. That runnable calls reqNewsList, which sends a
 * request authorised by the cached login token. Each reply stores the total count in mTotal and
 * passes its rows, or null, to addDataToAdapter.
 */
package com.zenvotra.eschool.ui.home;

import com.zenvotra.common.app.activity.DetailWebShareActivity;
import com.zenvotra.common.base.BaseXListViewActivity;
import com.zenvotra.common.base.adapter.ViewHolder;
import com.zenvotra.common.enums.UMengDataDistribution;
import com.zenvotra.common.http.RESTUtil;
import com.zenvotra.common.http.api.RESTService;
import com.zenvotra.common.http.model.ListResp;
import com.zenvotra.common.http.model.LoginResp;
import com.zenvotra.common.http.model.NewsInfo;
import com.zenvotra.common.util.AppUtil;
import com.zenvotra.common.util.ErrorParseHelper;
import com.zenvotra.common.util.EventUtil;
import com.zenvotra.common.util.ToastManager;
import com.zenvotra.eschool.R;

import android.os.Handler;
import android.os.Looper;

import java.util.List;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * 新闻资讯列表页
 */
public class NewsListActivity extends BaseXListViewActivity<NewsInfo> {


    /**
     * Total item count from the latest successful reply; stays 0 until one arrives, so before that
     * only page 1 triggers a request.
     */
    private int mTotal;


    @Override
    public void initParams() {
        super.initParams();
    }

    @Override
    public int adapterLayoutId() {
        return R.layout.layout_main_news_item;
    }

    @Override
    public void loadDataAsync(int nextPage, int pageSize) {
        // Page 1 always asks the server; a later page is skipped once earlier pages already cover
        // the total. With mTotal 25 and pageSize 10, page 4 needs 25 <= 30 and stops, while page 3
        // checks 25 <= 20 and still loads.
        if (1 != nextPage && mTotal <= (nextPage - 1) * pageSize) {
            setLoadAllData(true);
            // Passing null still gives the list a result for this load call, even though no rows
            // are added.
            addDataToAdapter(null);
        } else {
            // The request does not start here; it runs when RESTUtil executes the runnable, which
            // carries the page and size.
            RESTUtil.getRest().executeTask(new NewsRunnable(nextPage, pageSize));
        }
    }

    @Override
    public void fillAdapterData(ViewHolder mHolder, NewsInfo item, boolean isScrolling) {
        // Binds title, creation date, digest and photo URL from the item into the row views.
        mHolder.setText(R.id.news_title, item.getTitle())
                .setText(R.id.news_date, item.getCreateDate())
                .setText(R.id.news_desc, item.getDigest())
                .setImagePicUrl(R.id.news_pic, item.getPhotoUrl());
    }


    @Override
    public void onItemClick(NewsInfo item) {
        // The key and value arrays pair by index: a fixed title, the article's content URL and its
        // photo URL.
        skipToActivity(DetailWebShareActivity.class, new String[]{"KEY_TITLE","KEY_URL","KEY_IMG_URL"},
                new String[]{"新闻资讯",item.getContentUrl(),item.getPhotoUrl()});
        // Records a tap on a news detail under the name and value of ES_MAIN_NEWSDETAIL.
        EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_MAIN_NEWSDETAIL.name(), UMengDataDistribution.ES_MAIN_NEWSDETAIL.value());
    }

    @Override
    public boolean enablePullRefresh() {
        return true;
    }

    @Override
    public boolean enablePullLoad() {
        return true;
    }

    /**
     * 请求资讯列表
     *
     * @param nextPage 请求页数
     * @param pageSize 页容量
     */
    private void reqNewsList(final int nextPage, final int pageSize) {
        //获取缓存的认证信息
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        // Without a cached login there is no token to send, so the request fails locally instead
        // of reaching the server.
        if (mLoginResp != null) {
            RESTService mRestService = RESTUtil.getRest().getServiceAt8083("news");
            // Arguments go as token, page size, then page number, in the order getNewsInfo
            // declares them.
            Call<ListResp<NewsInfo>> mCall = mRestService.getNewsInfo(mLoginResp.getAccessToken(), pageSize, nextPage);
            mCall.enqueue(new Callback<ListResp<NewsInfo>>() {
                @Override
                public void onResponse(Response<ListResp<NewsInfo>> response, Retrofit retrofit) {
                    // Stays null on an HTTP error or an empty body, so the adapter gets null
                    // instead of rows in those cases.
                    List<NewsInfo> mNewsInfos = null;
                    if (response.isSuccess()) {
                        ListResp<NewsInfo> mListResp = response.body();
                        if (mListResp != null) {
                            mTotal = mListResp.getTotal();
                            // Marks the end once this page reaches past the total, using the
                            // activity's getPageSize rather than the pageSize argument. With a
                            // total of 25 and size 10, page 3 covers 30 and ends paging, while
                            // page 2 (20) does not.
                            if (mTotal < nextPage * getPageSize()) {
                                setLoadAllData(true);
                            }
                            mNewsInfos = mListResp.getRows();
                        }
                    } else {
                        // Error bodies go to ErrorParseHelper, which receives the context it needs
                        // to report them.
                        ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                    }
                    // Reached on every branch of onResponse, so each server reply ends with
                    // exactly one adapter call.
                    addDataToAdapter(mNewsInfos);
                }

                @Override
                public void onFailure(Throwable throwable) {
                    addDataToAdapter(null);
                    ToastManager.getInstance(getContext()).show("请求失败");
                }
            });
        } else {
            // Posts to the main looper so the adapter update and toast run on the UI thread,
            // whatever thread reqNewsList runs on.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    addDataToAdapter(null);
                    ToastManager.getInstance(getContext()).show("请求失败");
                }
            });
        }
    }

    /**
     * Holds the page and size from loadDataAsync so that reqNewsList gets them when RESTUtil runs
     * the task.
     */
    private class NewsRunnable implements Runnable {
        private int nextPage;
        private int pageSize;

        private NewsRunnable(int nextPage, int pageSize) {
            this.nextPage = nextPage;
            this.pageSize = pageSize;
        }

        @Override
        public void run() {
            reqNewsList(nextPage, pageSize);
        }
    }
}
