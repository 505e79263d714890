/*
 * Shows a paged list of student leave requests for one query type read from the arguments, with
 * pull to refresh and pull to load more. The base list fragment calls loadDataAsync with a page
 * index and size. It starts an AskForRecordsRunnable on the REST executor, which calls
 * reqAskForRecords; every result path ends in fillDataToAdapter, which feeds the list and sends
 * the LIST_DATA_CHANGED broadcast. mTotal, learned from each reply, lets later pages be skipped
 * once all rows are loaded. An EventBus subscription, active from initParams to onDestroyView,
 * reloads the list after a task of the same query type succeeds.
 */
package com.zenvotra.eschool.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.zenvotra.common.base.adapter.ViewHolder;
import com.zenvotra.common.base.fragment.BaseXListViewFragment;
import com.zenvotra.common.bean.DataChanged;
import com.zenvotra.common.enums.AskForLeaveType;
import com.zenvotra.common.enums.AskForResultType;
import com.zenvotra.common.enums.QueryType;
import com.zenvotra.common.enums.UMengDataDistribution;
import com.zenvotra.common.http.RESTUtil;
import com.zenvotra.common.http.api.RESTService;
import com.zenvotra.common.http.askfor.AskForStudentApproval;
import com.zenvotra.common.http.model.ListResp;
import com.zenvotra.common.http.model.LoginResp;
import com.zenvotra.common.logger.LogUtils;
import com.zenvotra.common.util.AppUtil;
import com.zenvotra.common.util.ErrorParseHelper;
import com.zenvotra.common.util.EventUtil;
import com.zenvotra.eschool.R;
import com.zenvotra.eschool.ui.askfor.AskForStudentApproveActivity;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit.Call;
import retrofit.Response;
import retrofit.Retrofit;

public class MyTaskForStudentFragment extends BaseXListViewFragment<AskForStudentApproval> {

    /**
     * The query type sent to the server and to the approval screen; it defaults to REQUIRE when
     * the key is missing from the arguments.
     */
    private String mQueryType;

    /**
     * Total row count from the last reply; it is 0 until the first page returns, which is why page
     * 1 is always requested.
     */
    private int mTotal;

    @Override
    protected void initParams() {
        super.initParams();

        Bundle mBundle = getArguments();
        if (null != mBundle) {
            mQueryType = mBundle.getString("KEY_QUERY_TYPE", QueryType
                    .REQUIRE.value());
        }

        // Paired with the unregister in onDestroyView.
        EventBus.getDefault().register(this);

        // Logs one analytics event for REQUIRE or COMPLETED lists; other query types log nothing.
        switch (QueryType.parse(mQueryType)) {
            case REQUIRE:
                EventUtil.setMobclickAgentEvent(getContext(),
                        UMengDataDistribution.ES_MAIN_TASKING.name(),
                        UMengDataDistribution.ES_MAIN_TASKING.value());
                break;
            case COMPLETED:
                EventUtil.setMobclickAgentEvent(getContext(),
                        UMengDataDistribution.ES_MAIN_TASKOVER.name(),
                        UMengDataDistribution.ES_MAIN_TASKOVER.value());
                break;
        }

    }

    @Override
    public int adapterLayoutId() {
        return R.layout.layout_my_task_item;
    }

    @Override
    public void loadDataAsync(int pageIndex, int pageSize) {
        // Skips the request when earlier pages already hold every row, e.g. total 20 with page
        // size 10 skips page 3 because 20 <= 20; filling with null still ends the loading state.
        if (1 != pageIndex && (mTotal <= (pageIndex - 1) * pageSize)) {
            setLoadAllData(true);
            fillDataToAdapter(null);
        } else {
            RESTUtil.getRest().executeTask(new AskForRecordsRunnable(pageIndex, pageSize));
        }
    }


    @Override
    public void fillAdapterData(ViewHolder mHolder, AskForStudentApproval item, boolean
            isScrolling) {

        String avatar = item.getAvatar();
        // With no avatar a default image is shown; otherwise the avatar URL is loaded at size 42.
        if (TextUtils.isEmpty(avatar)) {
            mHolder.setImageResource(R.id.mytask_icon, R.drawable.info_moren);
        } else {
            mHolder.setImageIconUrl(R.id.mytask_icon, item.getAvatar(), 42);
        }

        mHolder.setText(R.id.mytask_title, item.getBelongDept())
                .setText(R.id.mytask_username, item.getName())
                .setText(R.id.ask_for_leave_reason, item.getType().parse());

        // ABSENCE_LEAVE gets a blue badge and blue text; any other leave type gets a red badge and
        // pink text.
        mHolder.setBackgroundRes(R.id.ask_for_leave_reason, (AskForLeaveType.ABSENCE_LEAVE == item
                .getType()) ? R.drawable.corner_askfor_approval_blue : R.drawable
                .corner_askfor_approval_red);

        mHolder.setTextColor(R.id.ask_for_leave_reason, (AskForLeaveType.ABSENCE_LEAVE == item
                .getType()) ? getResources().getColor(R.color.bg_color_blue) : getResources()
                .getColor(R.color.bg_color_pink));

        AskForResultType mAskForResultType = item.getFinalResult();
        // Each final result maps to its own status icon; any other result hides the icon, which a
        // reused row must do so it does not keep an earlier row's icon.
        if (mAskForResultType == AskForResultType.TIMEOUT) {
            mHolder.setImageResource(R.id.mytask_state, R.drawable.task_invalid).setVisible(R.id
                    .mytask_state, true);
        } else if (mAskForResultType == AskForResultType.REVOKE) {
            mHolder.setImageResource(R.id.mytask_state, R.drawable.task_revoke).setVisible(R.id
                    .mytask_state, true);
        } else if (mAskForResultType == AskForResultType.REFUSE) {
            mHolder.setImageResource(R.id.mytask_state, R.drawable.task_reject_gray).setVisible(R
                    .id.mytask_state, true);
        } else if (mAskForResultType == AskForResultType.COMPLETED) {
            mHolder.setImageResource(R.id.mytask_state, R.drawable.task_access).setVisible(R.id
                    .mytask_state, true);
        } else if (mAskForResultType == AskForResultType.NO_BACK) {
            mHolder.setImageResource(R.id.mytask_state, R.drawable.task_noback).setVisible(R.id
                    .mytask_state, true);
        } else {
            mHolder.setVisible(R.id.mytask_state, false);
        }
    }

    @Override
    public void onItemClick(AskForStudentApproval item) {
        // The approval screen receives the leave ID and this list's query type.
        skipToActivity(AskForStudentApproveActivity.class,
                new String[]{"KEY_LEAVE_ID", "KEY_QUERY_TYPE"},
                new String[]{item.getLeaveId(), mQueryType});
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public boolean enablePullRefresh() {
        return true;
    }

    @Override
    public boolean enablePullLoad() {
        return true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventMainThread(DataChanged<Bundle> event) {
        String queryType;
        Bundle mBundle = event.getMsg();
        queryType = mBundle.getString("KEY_QUERY_TYPE", "");
        boolean result = mBundle.getBoolean("KEY_TASK_RESULT", false);
        if (queryType.equals(mQueryType) && result) {
            loadData();
        }
    }

    /**
     * 查询待审批，代理代办审批实体
     */
    private void reqAskForRecords(int pageIndex, int pageSize) {
        // Rows are requested only when a login is cached, since the access token comes from it.
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (null != mLoginResp) {
            RESTService mRestService = RESTUtil.getRest().getAskForService("leave");
            Call<ListResp<AskForStudentApproval>> mCall = mRestService
                    .getStudentAskForApproval(mQueryType, pageIndex, pageSize, mLoginResp
                            .getAccessToken());
            mCall.enqueue(new retrofit.Callback<ListResp<AskForStudentApproval>>() {

                @Override
                public void onResponse(Response<ListResp<AskForStudentApproval>> response,
                        Retrofit retrofit) {

                    List<AskForStudentApproval> mAskForRecordInfos = null;
                    if (response.isSuccess()) {
                        ListResp<AskForStudentApproval> mListResp = response.body();
                        if (null != mListResp) {
                            // Marks all data loaded once this page reaches the total, e.g. total
                            // 15 on page 2 with page size 10 gives 15 <= 20.
                            mTotal = mListResp.getTotal();
                            if (mTotal <= pageIndex * getPageSize()) {
                                setLoadAllData(true);
                            }
                            mAskForRecordInfos = mListResp.getRows();
                        }
                    } else {
                        ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                    }

                    // Runs on both success and error, so an error reply or null body passes null
                    // and still ends the loading state.
                    fillDataToAdapter(mAskForRecordInfos);
                }

                @Override
                public void onFailure(Throwable t) {
                    fillDataToAdapter(null);
                    LogUtils.e("onFailure " + t.getLocalizedMessage());
                }
            });
        } else {
            // No cached login: still fill with null on the main thread so loading finishes.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // Posting to the main looper keeps the adapter update off the background
                    // executor thread.
                    fillDataToAdapter(null);
                }
            });
        }
    }

    /**
     * 填充列表Adapter
     */
    private void fillDataToAdapter(List<AskForStudentApproval> mAskForRecordInfos) {
        // Null is passed through to the adapter; every request path uses it to end a load.
        addDataToAdapter(mAskForRecordInfos);
        Intent intent = new Intent("LIST_DATA_CHANGED");
        Context context = getContext();
        // The broadcast is sent only while the fragment is attached to a context.
        if (null != context) {
            context.sendBroadcast(intent);
        }
    }

    /**
     * Keeps the page index and size so the request can run later on the REST executor.
     */
    private class AskForRecordsRunnable implements Runnable {

        private int pageIndex;

        private int pageSize;

        private AskForRecordsRunnable(int pageIndex, int pageSize) {
            this.pageIndex = pageIndex;
            this.pageSize = pageSize;
        }

        @Override
        public void run() {
            reqAskForRecords(pageIndex, pageSize);
        }
    }
}
