/*
 * Lists the comments the logged-in account has made, paged from the "sday" zone service by account
 * id. Paging follows the same pattern as the about-me list: loadDataAsync uses mTotal from the
 * previous response to stop before requesting, otherwise NewsRunnable runs reqNewsList, whose
 * asynchronous callback adds rows and marks the list complete. Every row shows the same profile
 * (avatar, sex, nickname, source) taken from the ZoneSchoolList passed in the "KEY_RESULT" extra,
 * so initParams must run before any row is bound; only the time, content and note come from each
 * item.
 */
package com.zenvotra.common.zone.activity;

import android.text.TextUtils;
import android.view.View;

import com.zenvotra.common.R;
import com.zenvotra.common.base.BaseXListViewActivity;
import com.zenvotra.common.base.adapter.ViewHolder;
import com.zenvotra.common.enums.ClientType;
import com.zenvotra.common.http.RESTUtil;
import com.zenvotra.common.http.api.RESTService;
import com.zenvotra.common.http.model.ListResp;
import com.zenvotra.common.http.model.LoginResp;
import com.zenvotra.common.http.zone.ZoneCommentList;
import com.zenvotra.common.http.zone.ZoneSchoolList;
import com.zenvotra.common.util.AppUtil;
import com.zenvotra.common.util.ErrorParseHelper;
import com.zenvotra.common.util.ToastManager;

import java.util.List;

import retrofit.Call;
import retrofit.Response;
import retrofit.Retrofit;

public class ZoneCommentsActivity extends BaseXListViewActivity<ZoneCommentList> {

    /**
     * Profile data read from the intent; fillAdapterData reads it for every row.
     */
    private ZoneSchoolList mInfo;
    private LoginResp mLoginResp;
    private int mTotal;

    @Override
    public void initParams() {
        super.initParams();
        mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        mInfo = (ZoneSchoolList) getIntent().getSerializableExtra("KEY_RESULT");

    }

    @Override
    public int adapterLayoutId() {
        return R.layout.zone_my_comment_item;
    }

    @Override
    public void loadDataAsync(int nextPage, int pageSize) {
        // With total 30, pageSize 10 and page 4, 30 <= 30 holds, so no request is made and the
        // list is marked complete with the empty notice.
        if (1 != nextPage && mTotal <= (nextPage - 1) * pageSize) {
            setLoadAllData(true);
            addDataToAdapter(null);
            showCustomNoData("我还没有评论过哟！");
        } else {
            RESTUtil.getRest().executeTask(new NewsRunnable(nextPage, pageSize));
        }

    }

    @Override
    public void fillAdapterData(ViewHolder mHolder, final ZoneCommentList item, boolean isScrolling) {
        // The avatar comes from mInfo rather than the item, so every row shows the same head
        // image, or the default one when the URL is empty.
        String avatar = mInfo.getAvatar();
        if (TextUtils.isEmpty(avatar)) {
            mHolder.setImageResource(R.id.post_info_head, R.drawable.info_moren);
        } else {
            mHolder.setImageIconUrl(R.id.post_info_head, avatar, 42);
        }
        if (mInfo.getSex() == 1) {
            mHolder.setImageResource(R.id.post_user_sex, R.drawable.sex_male);
        } else {
            mHolder.setImageResource(R.id.post_user_sex, R.drawable.sex_formale);
        }

        mHolder.setText(R.id.post_info_username, mInfo.getNickname())
                .setText(R.id.post_addtime, item.getTime())
                .setText(R.id.tv_zone_item_class, mInfo.getComeFrom())
                .setCharSequenceText(R.id.zone_comment_content_tv, item.getContent())
                .setCharSequenceText(R.id.zone_comment_commont_tv, item.getNote())
                .setTextColor(R.id.post_info_username, AppUtil.getClientType(getContext()).equals(ClientType.STUDENT) ? getResources().getColor(R.color.student_style_green) : getResources().getColor(R.color.text_color_01));


        // The avatar always opens the current account's own timeline, since every row is one of
        // that account's comments.
        mHolder.setOnClickListener(R.id.post_info_head, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                skipToActivity(ZoneUserListActivity.class, new String[]{"KEY_TITLE", "KEY_ID"}, new String[]{" 我的动态", mLoginResp.getAccountId()});

            }

        });
    }

    @Override
    public void onItemClick(final ZoneCommentList item) {
        // Only the timeline id goes into the argument; the note, not the content, is checked for
        // the deleted-post text before the detail screen opens.
        ZoneSchoolList mInfo = new ZoneSchoolList();
        mInfo.setTimelineId(item.getTimelineId());
        if (item.getNote().equals("该动态已被删除")) {
            ToastManager.getInstance(getContext()).show("该动态已被删除，请查看其他动态吧");
        } else {
            skipToActivity(ZoneDetailActivity.class, "zoneAll", mInfo);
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

    private void reqNewsList(final int nextPage, final int pageSize) {
        if (mLoginResp != null) {
            RESTService mRestService = RESTUtil.getRest().getZoneService("sday");
            // Comments are requested by account id, page and page size, with the access token
            // passed along.
            Call<ListResp<ZoneCommentList>> mCall = mRestService.getZoneCommentsList(mLoginResp.getAccountId(), nextPage, pageSize, mLoginResp.getAccessToken());
            mCall.enqueue(new retrofit.Callback<ListResp<ZoneCommentList>>() {
                @Override
                public void onResponse(Response<ListResp<ZoneCommentList>> response, Retrofit retrofit) {
                    if (response.isSuccess()) {
                        ListResp<ZoneCommentList> mListResp = response.body();
                        if (mListResp != null) {
                            mTotal = mListResp.getTotal();
                            // Same completion rule as the about-me list: a total below page times
                            // page size marks all data loaded.
                            if (mTotal < nextPage * getPageSize()) {
                                setLoadAllData(true);
                            }
                            final List<ZoneCommentList> mNewsInfos = mListResp.getRows();
                            if (!mNewsInfos.isEmpty()) {
                                addDataToAdapter(mNewsInfos);
                            } else {
                                showCustomNoData("我还没有评论过哟！");
                            }
                        } else {
                            showCustomNoData("我还没有评论过哟！");
                        }
                    } else {
                        // On an error response the empty notice is shown first, then the server
                        // error body is parsed for a message.
                        showCustomNoData("我还没有评论过哟！");
                        ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                    }
                    hideWaiting();
                }

                @Override
                public void onFailure(Throwable throwable) {
                    // A network failure adds null, shows the empty notice and a toast, and hides
                    // the waiting indicator just as onResponse does.
                    addDataToAdapter(null);
                    showCustomNoData("我还没有评论过哟！");
                    ToastManager.getInstance(getContext()).show("请求失败");
                    hideWaiting();
                }
            });
        }
    }
}
