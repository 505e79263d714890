/*
 * Shows a paged list of feed entries related to the logged-in user, each either a like (zan) or a
 * comment on a post, loaded from the "sday" zone service. The base list activity calls initParams
 * first and then loadDataAsync for each page, which hands a NewsRunnable to RESTUtil; its run
 * issues an asynchronous Retrofit call whose callback feeds rows to the adapter, where
 * fillAdapterData binds them. mTotal, set by each response, is read by loadDataAsync to stop
 * paging before a request is made. Taps on a row or its popup open ZoneDetailActivity with a
 * ZoneSchoolList holding the post's timeline id and content, unless the content is the
 * deleted-post text.
 */
package com.zenvotra.common.zone.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.zenvotra.common.R;
import com.zenvotra.common.base.BaseXListViewActivity;
import com.zenvotra.common.base.adapter.ViewHolder;
import com.zenvotra.common.enums.ClientType;
import com.zenvotra.common.enums.UMengDataDistribution;
import com.zenvotra.common.http.RESTUtil;
import com.zenvotra.common.http.api.RESTService;
import com.zenvotra.common.http.model.ListResp;
import com.zenvotra.common.http.model.LoginResp;
import com.zenvotra.common.http.zone.ZoneAboutMe;
import com.zenvotra.common.http.zone.ZoneSchoolList;
import com.zenvotra.common.util.AppUtil;
import com.zenvotra.common.util.ErrorParseHelper;
import com.zenvotra.common.util.EventUtil;
import com.zenvotra.common.util.ToastManager;
import com.zenvotra.common.zone.utils.ZoneShowPopupWindow;

import java.util.List;

import retrofit.Call;
import retrofit.Response;
import retrofit.Retrofit;

public class ZoneAboutActivity extends BaseXListViewActivity<ZoneAboutMe> {
    /**
     * Cached login response; its account id and access token drive both the request and the
     * avatar-tap check, and when it is null reqNewsList sends no request.
     */
    private LoginResp mLoginResp;
    /**
     * Total row count reported by the last response; it stays 0 until the first page returns, so
     * page 1 always goes to the server.
     */
    private int mTotal;
    /**
     * Clipboard used by the copy option of the comment popup.
     */
    private ClipboardManager myClipboard;

    @Override
    public void initParams() {
        super.initParams();
        mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        myClipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // Records one usage event at setup, with an event key chosen by client type: student or
        // any other.
        if (AppUtil.getClientType(getContext()).equals(ClientType.STUDENT)) {
            EventUtil.setMobclickAgentEvent(getContext(),
                    UMengDataDistribution.ES_STU_SDAY_ABOUTME.name(),
                    UMengDataDistribution.ES_STU_SDAY_ABOUTME.value());
        } else {
            EventUtil.setMobclickAgentEvent(getContext(),
                    UMengDataDistribution.ES_SDAY_ABOUTME.name(),
                    UMengDataDistribution.ES_SDAY_ABOUTME.value());
        }

    }

    @Override
    public int adapterLayoutId() {
        return R.layout.zone_about_me_item;
    }

    @Override
    public void loadDataAsync(int nextPage, int pageSize) {
        // Pages after the first are skipped once earlier pages hold every row: with mTotal 20 and
        // pageSize 10, page 3 gives 20 <= 20, so the list is marked complete, receives null and
        // shows the empty notice instead of requesting.
        if (1 != nextPage && mTotal <= (nextPage - 1) * pageSize) {
            setLoadAllData(true);
            addDataToAdapter(null);
            showCustomNoData("还没有与我相关的内容哦！");
        } else {
            RESTUtil.getRest().executeTask(new NewsRunnable(nextPage, pageSize));
        }
    }

    @Override
    public void fillAdapterData(ViewHolder mHolder, final ZoneAboutMe item, boolean isScrolling) {
        final String avatar = item.getAvatar();
        // A missing or empty avatar URL falls back to the bundled default head image; otherwise
        // the URL is loaded with size 42.
        if (TextUtils.isEmpty(avatar)) {
            mHolder.setImageResource(R.id.post_info_head, R.drawable.info_moren);
        } else {
            mHolder.setImageIconUrl(R.id.post_info_head, avatar, 42);
        }

        // Sex 1 selects the male icon; every other value, including unset, gets the other icon.
        if (item.getSex() == 1) {
            mHolder.setImageResource(R.id.post_user_sex, R.drawable.sex_male);
        } else {
            mHolder.setImageResource(R.id.post_user_sex, R.drawable.sex_formale);
        }

        final String image = item.getImage();
        // Content type 1 shows the post's text; any other type hides the text view and loads the
        // post's image URL instead.
        if (item.getContentType() == 1) {
            mHolder.setVisible(R.id.zone_about_tv, true);
            mHolder.setVisible(R.id.zone_about_iv, false);
        } else {
            mHolder.setVisible(R.id.zone_about_tv, false);
            mHolder.setVisible(R.id.zone_about_iv, true);
            mHolder.setImageIconUrl(R.id.zone_about_iv, image);
        }
        // Item type decides which of the like marker and the comment text is visible, so a type
        // other than 1 or 2 hides both; the name colour follows the client type.
        mHolder.setText(R.id.post_info_username, item.getNickname())
                .setText(R.id.post_addtime, item.getTime())
                .setText(R.id.tv_zone_item_class, item.getComeFrom())
                .setCharSequenceText(R.id.zone_about_content_tv, item.getComment())
                .setCharSequenceText(R.id.zone_about_tv, item.getContent())
                .setVisible(R.id.zone_about_zan_tv, item.getType() == 1)
                .setVisible(R.id.zone_about_content_tv, item.getType() == 2)   //> 1 zan, 2 comment
                .setTextColor(R.id.post_info_username, AppUtil.getClientType(getContext()).equals(ClientType.STUDENT) ? getResources().getColor(R.color.student_style_green) : getResources().getColor(R.color.text_color_01));

        // Built once per bind and captured by both post-tap listeners, so they open the detail
        // screen with this row's timeline id and content.
        final ZoneSchoolList mInfo = new ZoneSchoolList();
        mInfo.setTimelineId(item.getTimelineId());
        mInfo.setContent(item.getContent());
        mHolder.setOnClickListener(R.id.post_info_head, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the avatar of the current account opens the user's own timeline under
                // its own title; any other user opens that user's page titled with their nickname.
                if (mLoginResp.getAccountId().equals(item.getUserId())) {
                    skipToActivity(ZoneUserListActivity.class, new String[]{"KEY_TITLE", "KEY_ID"}, new String[]{" 我的动态", mLoginResp.getAccountId()});
                } else {
                    skipToActivity(ZoneUserListActivity.class, new String[]{"KEY_TITLE", "KEY_ID"}, new String[]{item.getNickname() + "的主页", item.getUserId()});
                }
            }

        }).setOnClickListener(R.id.zone_about_iv, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The deleted-post text in the content means there is no post to show, so a toast
                // replaces navigation.
                if (!item.getContent().equals("该动态已被删除")) {
                    skipToActivity(ZoneDetailActivity.class, "zoneAll", mInfo);
                } else {
                    ToastManager.getInstance(getContext()).show("该动态已被删除，去看看其他的吧");
                }
            }

        }).setOnClickListener(R.id.zone_about_tv, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!item.getContent().equals("该动态已被删除")) {
                    skipToActivity(ZoneDetailActivity.class, "zoneAll", mInfo);
                } else {
                    ToastManager.getInstance(getContext()).show("该动态已被删除，去看看其他的吧");
                }
            }

        });
    }

    /**
     * Two-option popup for comment rows: the first option copies the comment text to the clipboard
     * as plain text, the second opens the post unless it is marked deleted. It is anchored on the
     * window's decor view, so getContext must return an Activity.
     */
    private void selectClick(final String content, final ZoneSchoolList info) {
        ZoneShowPopupWindow popupWindow = new ZoneShowPopupWindow(getContext()) {

            @Override
            public void chooseOne() {
                super.chooseOne();
                ClipData myClip = ClipData.newPlainText("text", content);
                myClipboard.setPrimaryClip(myClip);
                ToastManager.getInstance(ZoneAboutActivity.this.getContext()).show("已复制到剪贴板");
            }

            @Override
            public void chooseTwo() {
                super.chooseTwo();
                if (!info.getContent().equals("该动态已被删除")) {
                    skipToActivity(ZoneDetailActivity.class, "zoneAll", info);
                } else {
                    ToastManager.getInstance(ZoneAboutActivity.this.getContext()).show("该动态已被删除，去看看其他的吧");
                }
            }

        };
        popupWindow.setOneShow("复制内容");
        popupWindow.setTwoShow("查看动态");
        popupWindow.show(((Activity) getContext()).getWindow().getDecorView());

    }

    /**
     * Popup for like rows, which carry no comment to copy; it calls setOnly(false) and labels only
     * the second option, which opens the post unless it is marked deleted.
     */
    private void selectClick(final ZoneSchoolList info) {
        ZoneShowPopupWindow popupWindow = new ZoneShowPopupWindow(getContext()) {

            @Override
            public void chooseTwo() {
                super.chooseTwo();
                if (!info.getContent().equals("该动态已被删除")) {
                    skipToActivity(ZoneDetailActivity.class, "zoneAll", info);
                } else {
                    ToastManager.getInstance(ZoneAboutActivity.this.getContext()).show("该动态已被删除，去看看其他的吧");
                }
            }

        };
        popupWindow.setOnly(false);
        popupWindow.setTwoShow("查看动态");
        popupWindow.show(((Activity) getContext()).getWindow().getDecorView());

    }

    @Override
    public void onItemClick(final ZoneAboutMe item) {
        ZoneSchoolList mInfo = new ZoneSchoolList();
        mInfo.setTimelineId(item.getTimelineId());
        mInfo.setContent(item.getContent());
        // Type 1 rows (likes) get the popup without a copy option; all other rows pass their
        // comment text for copying.
        if (item.getType() == 1) {
            selectClick(mInfo);
        } else {
            selectClick(item.getComment(), mInfo);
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

    /**
     * Carries the page arguments into the task handed to RESTUtil's executor; run only forwards
     * them to reqNewsList.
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

    private void reqNewsList(final int nextPage, final int pageSize) {
        if (mLoginResp != null) {
            RESTService mRestService = RESTUtil.getRest().getZoneService("sday");
            Call<ListResp<ZoneAboutMe>> mCall = mRestService.getZoneAboutMe(nextPage, pageSize, mLoginResp.getAccessToken());
            mCall.enqueue(new retrofit.Callback<ListResp<ZoneAboutMe>>() {
                @Override
                public void onResponse(Response<ListResp<ZoneAboutMe>> response, Retrofit retrofit) {
                    if (response.isSuccess()) {
                        ListResp<ZoneAboutMe> mListResp = response.body();
                        if (mListResp != null) {
                            mTotal = mListResp.getTotal();
                            // Marks the list complete once this page reaches the total: with total
                            // 25, page 3 and page size 10, 25 < 30 sets it; with a total of
                            // exactly 20 at page 2 it is not set, and the check in loadDataAsync
                            // stops the next page instead.
                            if (mTotal < nextPage * getPageSize()) {
                                setLoadAllData(true);
                            }
                            final List<ZoneAboutMe> mNewsInfos = mListResp.getRows();
                            // An empty row list shows the empty notice rather than adding rows.
                            if (!mNewsInfos.isEmpty()) {
                                addDataToAdapter(mNewsInfos);
                            } else {
                                showCustomNoData("还没有与我相关的内容哦！");
                            }
                        } else {
                            showCustomNoData("还没有与我相关的内容哦！");
                        }
                    } else {
                        // A server error body is parsed for a message before the empty notice
                        // appears; every onResponse path ends by hiding the waiting indicator.
                        ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                        showCustomNoData("还没有与我相关的内容哦！");
                    }
                    hideWaiting();

                }

                @Override
                public void onFailure(Throwable throwable) {
                    // On a network failure null is added to the adapter, then the empty notice and
                    // a failure toast are shown.
                    addDataToAdapter(null);
                    showCustomNoData("还没有与我相关的内容哦！");
                    ToastManager.getInstance(getContext()).show("请求失败");
                }
            });
        }
    }
}
