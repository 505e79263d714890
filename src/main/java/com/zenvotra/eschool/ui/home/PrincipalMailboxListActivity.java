/*
 * Shows the principal's letters as a paged, pull-to-refresh and load-more list built on
 * BaseXListViewActivity. loadDataAsync decides whether a page still needs fetching.
 * MailboxRunnable carries the page number and page size to reqMailboxList on the REST executor.
 * The response updates mTotal, then either appends rows or shows an empty-mailbox background.
 * Tapping a letter opens the detail screen with its id and response flag. A true
 * DataChanged<Bundle> result from the reply flow triggers setData.
 */
package com.zenvotra.eschool.ui.home;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import com.zenvotra.common.base.BaseXListViewActivity;
import com.zenvotra.common.base.adapter.ViewHolder;
import com.zenvotra.common.bean.DataChanged;
import com.zenvotra.common.http.RESTUtil;
import com.zenvotra.common.http.api.RESTService;
import com.zenvotra.common.http.model.ListResp;
import com.zenvotra.common.http.model.LoginResp;
import com.zenvotra.common.http.model.MailBoxResp;
import com.zenvotra.common.util.AppUtil;
import com.zenvotra.common.util.ErrorParseHelper;
import com.zenvotra.common.util.ToastManager;
import com.zenvotra.eschool.R;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * 校长信箱
 *
 */
public class PrincipalMailboxListActivity extends BaseXListViewActivity<MailBoxResp> {
    /**
     * The server's total letter count from the last response. It is 0 until the first response
     * arrives, and page 1 is always fetched anyway.
     */
    private int mTotal;

    @Override
    public void initParams() {
        super.initParams();
        EventBus.getDefault().register(this);
        getListView().setDivider(new ColorDrawable(Color.TRANSPARENT));
        // A transparent 12-pixel divider leaves a gap between items instead of a visible line.
        getListView().setDividerHeight(12);
    }

    @Override
    public int adapterLayoutId() {
        return R.layout.layout_principal_mailbox_item;
    }

    @Override
    public void loadDataAsync(int nextPage, int pageSize) {
        // Page 1 is always requested, so a refresh works even after every page has loaded. With a
        // page size of 10 and a total of 25, page 4 stops here (25 <= 30), while page 3 is still
        // fetched (25 <= 20 is false).
        if (1 != nextPage && mTotal <= (nextPage - 1) * pageSize) {
            setLoadAllData(true);
            addDataToAdapter(null);
        } else {
            //开启工作者线程访问网络
            RESTUtil.getRest().executeTask(new MailboxRunnable(nextPage, pageSize));
        }
    }

    @Override
    public void fillAdapterData(ViewHolder mHolder, MailBoxResp item, boolean isScrolling) {
        mHolder.setText(R.id.mailbox_title, item.getTitle())
                .setText(R.id.mailbox_sender, item.getName())
                .setText(R.id.mailbox_send_time, item.getDate())
                .setInvisible(R.id.mail_reply_tv, item.getResponseFlag() == 1);
    }

    @Override
    public void onItemClick(MailBoxResp item) {
        // The flag is passed as a string; the detail screen treats "0" as unanswered.
        skipToActivity(PrincipalMailboxDetailActivity.class, new String[]{"KEY_ID", "KEY_QUERY_TYPE"},
                new String[]{item.getId(), "" + item.getResponseFlag()});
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
     * Captures the page arguments so the fetch can run as a plain Runnable on the REST executor.
     */
    private class MailboxRunnable implements Runnable {
        private int nextPage;
        private int pageSize;

        private MailboxRunnable(int nextPage, int pageSize) {
            this.nextPage = nextPage;
            this.pageSize = pageSize;
        }

        @Override
        public void run() {
            reqMailboxList(nextPage, pageSize);
        }
    }

    private void reqMailboxList(final int nextPage, int pageSize) {
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (mLoginResp != null) {
            RESTService mRestService = RESTUtil.getRest().getServiceAt8083("other");
            // The page size comes before the page number in this call.
            Call<ListResp<MailBoxResp>> mCall = mRestService.mailboxList(mLoginResp.getAccessToken(), pageSize, nextPage);
            mCall.enqueue(new Callback<ListResp<MailBoxResp>>() {
                @Override
                public void onResponse(Response<ListResp<MailBoxResp>> response, Retrofit retrofit) {
                    if (response.isSuccess()) {
                        ListResp<MailBoxResp> mListResp = response.body();
                        if (mListResp != null) {
                            mTotal = mListResp.getTotal();
                            // Marks the end early when this page cannot be full. For example, a
                            // total of 25 at page 3 with a page size of 10 gives 25 < 30. A total
                            // of exactly 30 is not caught here; instead, loadDataAsync stops at
                            // page 4 (30 <= 30).
                            if (mTotal < nextPage * getPageSize()) setLoadAllData(true);
                            List<MailBoxResp> mMailboxs = mListResp.getRows();
                            if (!mMailboxs.isEmpty()) {
                                addDataToAdapter(mMailboxs);
                            } else {
                                // An empty page is treated like an empty mailbox, so the no-data
                                // view is swapped for the mail background.
                                addDataToAdapter(null);
                                hideNoData();
                                showBackgroud(R.drawable.mail_backgroud, "还没有收到信件哦~");

                            }
                        }
                    } else {
                        // A non-success response and a transport failure show the same
                        // empty-mailbox background.
                        addDataToAdapter(null);
                        hideNoData();
                        showBackgroud(R.drawable.mail_backgroud, "还没有收到信件哦~");
                        ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                    }
                }

                @Override
                public void onFailure(Throwable throwable) {
                    addDataToAdapter(null);
                    hideNoData();
                    showBackgroud(R.drawable.mail_backgroud, "还没有收到信件哦~");
                    ToastManager.getInstance(getContext()).show("请求失败");
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops this screen from receiving events after it is destroyed.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventMainThread(DataChanged<Bundle> event) {
        Bundle mBundle = event.getMsg();
        if (mBundle != null) {
            boolean result = mBundle.getBoolean("KEY_TASK_RESULT");
            // Only a true result triggers setData. The false that a detail screen posts when it
            // closes without a reply is ignored.
            if (result) {
                setData();
            }
        }
    }
}
