/*
 * Shows a paged list of announcements and notices, one page per request to the announcement
 * service. loadDataAsync uses the last known total to decide whether another page exists. If one
 * may exist, it hands an AnnouncementRunnable to the shared REST executor, which sends the request
 * with the cached login's access token. The callback stores the server's total in mTotal, marks
 * the last page, and passes the rows (or null) to addDataToAdapter. Tapping a row opens its
 * content URL in DetailWebActivity and records an analytics event.
 */
package com.zenvotra.eschool.ui.home;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import com.zenvotra.common.app.activity.DetailWebActivity;
import com.zenvotra.common.base.BaseXListViewActivity;
import com.zenvotra.common.base.adapter.ViewHolder;
import com.zenvotra.common.enums.UMengDataDistribution;
import com.zenvotra.common.http.RESTUtil;
import com.zenvotra.common.http.api.RESTService;
import com.zenvotra.common.http.model.AnnouncementInfo;
import com.zenvotra.common.http.model.ListResp;
import com.zenvotra.common.http.model.LoginResp;
import com.zenvotra.common.logger.LogUtils;
import com.zenvotra.common.util.AppUtil;
import com.zenvotra.common.util.ErrorParseHelper;
import com.zenvotra.common.util.EventUtil;
import com.zenvotra.eschool.R;

import java.util.List;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class AnnouncementInfoListActivity extends BaseXListViewActivity<AnnouncementInfo> {
    /**
     * Total row count from the last successful response; it stays 0 until then, and page 1 skips
     * the check in loadDataAsync, so page 1 is always requested.
     */
    private int mTotal;

    @Override
    public void initParams() {
        super.initParams();
        // A transparent divider 12 pixels high leaves a gap between items instead of drawing a
        // line.
        getListView().setDivider(new ColorDrawable(Color.TRANSPARENT));
        getListView().setDividerHeight(12);
    }

    @Override
    public int adapterLayoutId() {
        return R.layout.layout_gonggao_notice_item;
    }

    @Override
    public void loadDataAsync(int nextPage, int pageSize) {
        // Skips the request when earlier pages already cover the total: with mTotal 20 and
        // pageSize 10, nextPage 3 gives 20 <= 20, so the end is reported with no network call,
        // while nextPage 2 gives 20 <= 10, which is false, and requests.
        if (1 != nextPage && mTotal <= (nextPage - 1) * pageSize) {
            setLoadAllData(true);
            addDataToAdapter(null);
        } else {
            RESTUtil.getRest().executeTask(new AnnouncementRunnable(nextPage, pageSize));
        }
    }

    @Override
    public void fillAdapterData(ViewHolder mHolder, AnnouncementInfo item, boolean isScrolling) {
        mHolder
                .setText(R.id.gonggao_notice_title, item.getTitle())
                .setText(R.id.gonggao_notice_name,
                        item.getPublisherName())
                .setText(R.id.gonggao_notice_time, item.getCreateDate())
                .setImageResource(R.id.gonggao_notice_pic, 1 == item.getType() ? R.drawable.tongzhi_notice : R.drawable.gonggao_notice)
                .setVisible(R.id.gonggao_notice_urgent, item.isUrgency());

    }

    @Override
    public void onItemClick(AnnouncementInfo item) {
        String mUrl = item.getContentUrl();
        // The screen title is a fixed string; only the URL comes from the item.
        skipToActivity(DetailWebActivity.class,
                new String[]{"KEY_TITLE", "KEY_URL"},
                new String[]{"通知公告", mUrl});
        EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_MAIN_NOTICEDETAIL.name(), UMengDataDistribution.ES_MAIN_NOTICEDETAIL.value());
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
     * Captures the page arguments so the request can be passed to executeTask, which takes a plain
     * Runnable.
     */
    private class AnnouncementRunnable implements Runnable {
        private int nextPage;
        private int pageSize;

        private AnnouncementRunnable(int nextPage, int pageSize) {
            this.nextPage = nextPage;
            this.pageSize = pageSize;
        }

        @Override
        public void run() {
            reqAnnouncementInfo(nextPage, pageSize);
        }
    }

    private void reqAnnouncementInfo(final int nextPage, final int pageSize) {
        final LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (mLoginResp != null) {
            RESTService mRestService = RESTUtil.getRest().getServiceAt8083("announcement");

            // The service method takes pageSize before nextPage, the reverse of this method's
            // parameters.
            Call<ListResp<AnnouncementInfo>> mCall = mRestService.getAnnouncementInfo(mLoginResp.getAccessToken(), pageSize, nextPage);
            mCall.enqueue(new Callback<ListResp<AnnouncementInfo>>() {
                @Override
                public void onResponse(Response<ListResp<AnnouncementInfo>> response, Retrofit retrofit) {
                    List<AnnouncementInfo> mAnnouncementInfos = null;
                    if (response.isSuccess()) {
                        ListResp<AnnouncementInfo> mListResp = response.body();
                        if (mListResp != null) {
                            mTotal = mListResp.getTotal();
                            // Marks the last page as soon as the total falls short of the rows
                            // requested so far: a total of 25 with page 3 of size 10 gives 25 <
                            // 30. The check uses getPageSize(), not the pageSize argument.
                            if (mTotal < (nextPage * getPageSize())) {
                                setLoadAllData(true);
                            }
                            mAnnouncementInfos = mListResp.getRows();
                        }
                    } else {
                        ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                    }
                    // Runs for every response, with null when the status was an error or the body
                    // was empty, so the adapter is told the load finished either way.
                    addDataToAdapter(mAnnouncementInfos);
                }

                @Override
                public void onFailure(Throwable throwable) {
                    LogUtils.e(throwable.getLocalizedMessage());
                    addDataToAdapter(null);
                }
            });
        }
    }
}
