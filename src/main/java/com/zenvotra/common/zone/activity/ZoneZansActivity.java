/*
 * Shows a paged list of the users who liked one timeline entry, whose id comes from the "KEY_ID"
 * intent extra. initParams reads that id and the cached login, and logs an analytics event chosen
 * by client type. The base list activity calls loadDataAsync for each page. That method either
 * queues a NewsRunnable, which calls reqNewsList, or marks the list complete. The Retrofit
 * callback updates mTotal, the title and the all-loaded flag, then passes the rows to the adapter,
 * where fillAdapterData binds each row.
 */
package com.zenvotra.common.zone.activity;

import android.text.TextUtils;

import com.zenvotra.common.R;
import com.zenvotra.common.base.BaseXListViewActivity;
import com.zenvotra.common.base.adapter.ViewHolder;
import com.zenvotra.common.enums.ClientType;
import com.zenvotra.common.enums.UMengDataDistribution;
import com.zenvotra.common.http.RESTUtil;
import com.zenvotra.common.http.api.RESTService;
import com.zenvotra.common.http.model.ListResp;
import com.zenvotra.common.http.model.LoginResp;
import com.zenvotra.common.http.zone.ZoneZanList;
import com.zenvotra.common.util.AppUtil;
import com.zenvotra.common.util.ErrorParseHelper;
import com.zenvotra.common.util.EventUtil;
import com.zenvotra.common.util.ToastManager;

import java.util.List;

import retrofit.Call;
import retrofit.Response;
import retrofit.Retrofit;

public class ZoneZansActivity extends BaseXListViewActivity<ZoneZanList> {
    private String timelineId;
    /**
     * Total like count from the last successful response; it stays 0 until one arrives, so before
     * that only page 1 passes the check in loadDataAsync.
     */
    private int mTotal;
    private LoginResp mLoginResp;

    @Override
    public void initParams() {
        super.initParams();
        timelineId = getIntent().getStringExtra("KEY_ID");
        mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);

        if (AppUtil.getClientType(getContext()).equals(ClientType.STUDENT)){
            EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_STU_SDAY_VIEWPRAISELIST.name(), UMengDataDistribution.ES_STU_SDAY_VIEWPRAISELIST.value());
        }else{
            EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_SDAY_VIEWPRAISELIST.name(), UMengDataDistribution.ES_SDAY_VIEWPRAISELIST.value());
        }

    }

    @Override
    public int adapterLayoutId() {
        return R.layout.zone_zan_item;
    }


    @Override
    public void loadDataAsync(int nextPage, int pageSize) {
        // Page 1 always loads; later pages load only while earlier pages have not covered mTotal.
        // With mTotal 25 and pageSize 10, page 3 loads because 25 > 20, while page 4 does not
        // because 25 > 30 is false.
        if (1 == nextPage || this.mTotal > (nextPage - 1) * pageSize) {
            RESTUtil.getRest().executeTask(new NewsRunnable(nextPage, pageSize));
        } else {
            // No request is made on this path, so null goes to the adapter in place of a page of
            // rows.
            setLoadAllData(true);
            addDataToAdapter(null);
            showCustomNoData("还没人点过赞哦！");
        }
    }

    @Override
    public void fillAdapterData(ViewHolder mHolder, ZoneZanList item, boolean is) {
        String avatar = item.getAvatar();
           // An empty or null avatar shows the default drawable; otherwise the image is loaded
           // from the URL.
           if (TextUtils.isEmpty(avatar)) {
              mHolder.setImageResource(R.id.post_info_head, R.drawable.info_moren);
           } else {
               mHolder.setImageIconUrl(R.id.post_info_head, item.getAvatar(), 42);
           }

        // Only sex value 1 shows the male icon; every other value shows the other icon.
        if(item.getSex()==1)
            mHolder.setImageResource(R.id.post_user_sex, R.drawable.sex_male);
        else
            mHolder.setImageResource(R.id.post_user_sex, R.drawable.sex_formale);
        mHolder.setText(R.id.post_info_username, item.getNickname())
                    .setText(R.id.post_addtime, item.getZanTime())
                .setText(R.id.tv_zone_item_class, item.getComeFrom())
                .setTextColor(R.id.post_info_username,
                        AppUtil.getClientType(getContext()).equals(ClientType.STUDENT)?getResources().getColor(R.color.student_style_green):getResources().getColor(R.color.text_color_01)) ;
    }



    @Override
    public void onItemClick(ZoneZanList item) {
        // Entries without a user id do nothing when tapped.
        if(!TextUtils.isEmpty(item.getUserId())){
            skipToActivity(ZoneUserListActivity.class, new String[]{"KEY_TITLE", "KEY_ID"}, new String[]{item.getNickname() + "的主页", item.getUserId()});

        }

    }
    @Override
    public boolean enablePullRefresh() {
        return true;
    }

    @Override
    public boolean enablePullLoad() {
        return true;
    }

    private void reqNewsList(final int nextPage, final int pageSize) {
        // Without a cached login no call is made, so the callback never runs and the adapter gets
        // nothing for this page.
        if (mLoginResp != null) {
            RESTService mRestService = RESTUtil.getRest().getZoneService("sday");
            Call<ListResp<ZoneZanList>> mCall = mRestService.getZoneZanList(timelineId,nextPage, pageSize,mLoginResp.getAccessToken());
            mCall.enqueue(new retrofit.Callback<ListResp<ZoneZanList>>() {
                @Override
                public void onResponse(Response<ListResp<ZoneZanList>> response, Retrofit retrofit) {
                    List<ZoneZanList> mNewsInfos = null;
                    if(response.isSuccess()){
                        ListResp<ZoneZanList> mListResp= response.body();
                        if (mListResp!=null){
                            mTotal = mListResp.getTotal();
                            // Compares against getPageSize() rather than the pageSize argument.
                            // For example, total 25 on page 3 with size 10 gives 25 < 30, so no
                            // further pages are requested.
                            if (mTotal < nextPage * getPageSize()) {
                                setLoadAllData(true);
                            }
                            mNewsInfos = mListResp.getRows();
                            // The count appears in the title only when it is positive.
                            setMiddleTxt(mTotal > 0 ? "点赞的人(" + mTotal + ")" : "点赞的人");
                        }else{
                            // A successful response with no body leaves mNewsInfos null and shows
                            // the empty message.
                            showCustomNoData("还没人点过赞哦！");
                        }
                    }else{
                        showCustomNoData("还没人点过赞哦！");
                        // On an HTTP error, the empty message is shown first and then the error
                        // body is parsed for a message to the user.
                        ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                    }
                    // Every onResponse path reaches this call, passing null when no rows were
                    // obtained.
                    addDataToAdapter(mNewsInfos);

                }

                @Override
                public void onFailure(Throwable throwable) {
                    // On a network failure, null goes to the adapter, the empty message is shown
                    // and a failure toast appears.
                    addDataToAdapter(null);
                    showCustomNoData("还没人点过赞哦！");
                    ToastManager.getInstance(getContext()).show("请求失败");
                }
            });

        }

    }

    /**
     * Carries the page arguments to the RESTUtil executor; run only enqueues the Retrofit call,
     * and the result arrives later in the callback.
     */
    private class NewsRunnable implements Runnable {

        private int nextPage, pageSize;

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
