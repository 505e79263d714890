/*
 * Shows a paged list of teacher leave approvals for one query type, taken from the fragment
 * arguments, and opens the approval screen when a row is tapped. The base list fragment calls
 * loadDataAsync for each page. That method either stops paging, based on the total cached in
 * mTotal, or hands a runnable to RESTUtil whose run() sends the request in reqAskForRecords. The
 * response callback updates mTotal, marks the end of data and passes the rows to
 * fillDataToAdapter, which adds them and sends a LIST_DATA_CHANGED broadcast. An EventBus
 * subscription, opened in initParams and closed in onDestroyView, reloads the list when an
 * approval for the same query type succeeds.
 */
package com.zenvotra.eschool.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.zenvotra.common.base.adapter.ViewHolder;
import com.zenvotra.common.base.fragment.BaseXListViewFragment;
import com.zenvotra.common.bean.DataChanged;
import com.zenvotra.common.enums.QueryType;
import com.zenvotra.common.enums.TeacherLeaveResultType;
import com.zenvotra.common.enums.TeacherLeaveType;
import com.zenvotra.common.enums.UMengDataDistribution;
import com.zenvotra.common.http.RESTUtil;
import com.zenvotra.common.http.api.RESTService;
import com.zenvotra.common.http.askfor.AskForTeacherApproval;
import com.zenvotra.common.http.model.ListResp;
import com.zenvotra.common.http.model.LoginResp;
import com.zenvotra.common.logger.LogUtils;
import com.zenvotra.common.util.AppUtil;
import com.zenvotra.common.util.ErrorParseHelper;
import com.zenvotra.common.util.EventUtil;
import com.zenvotra.eschool.R;
import com.zenvotra.eschool.ui.askfor.AskForTeacherApproveActivity;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit.Call;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * description：教师我的任务列表
 */

public class MyTaskForTeacherFragment extends BaseXListViewFragment<AskForTeacherApproval> {
    /**
     * Query type string that is sent to the server, passed on to the detail screen and compared
     * against incoming events. It stays null when the fragment has no arguments.
     */
    private String mQueryType;
    /**
     * Total row count from the last successful response. It starts at 0 and is read by
     * loadDataAsync to skip requests past the end.
     */
    private int mTotal;

    @Override
    protected void initParams() {
        super.initParams();
        Bundle mBundle = getArguments();
        if (null != mBundle) {
            // If the key is missing, the REQUIRE value is used.
            mQueryType = mBundle.getString("KEY_QUERY_TYPE", QueryType.REQUIRE.value());
        }
        // EventBus rejects registering the same object twice, so this call must stay paired with
        // the unregister in onDestroyView.
        EventBus.getDefault().register(this);

        // Only REQUIRE and COMPLETED record an event through EventUtil; any other query type
        // records nothing.
        switch (QueryType.parse(mQueryType)) {
            case REQUIRE:
                EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_MAIN_TASKING.name(),
                        UMengDataDistribution.ES_MAIN_TASKING.value());
                break;
            case COMPLETED:
                EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_MAIN_TASKOVER.name(),
                        UMengDataDistribution.ES_MAIN_TASKOVER.value());
                break;
        }
    }

    @Override
    public int adapterLayoutId() {
        return R.layout.layout_my_task_item;
    }

    @Override
    public void loadDataAsync(int nextPage, int pageSize) {
        // Page 1 always goes to the server, so a refresh is never cut short by an old total. For
        // later pages with mTotal 25 and pageSize 10, nextPage 4 gives 25 <= 30 and stops.
        // nextPage 3 gives 25 <= 20, which is false, so a request is sent.
        if (1 != nextPage && mTotal <= (nextPage - 1) * pageSize) {
            //加载完成
            setLoadAllData(true);
            // Filling with null still runs addDataToAdapter and the broadcast, so the list gets a
            // reply for this load.
            fillDataToAdapter(null);
        } else {
            // The runnable only captures the page values; the request itself is sent from its
            // run().
            RESTUtil.getRest().executeTask(new MyTaskForTeacherFragment.AskForRecordsRunnable(nextPage, pageSize));
        }
    }

    @Override
    public void fillAdapterData(ViewHolder mHolder, AskForTeacherApproval item, boolean isScrolling) {
        String avatar = item.getAvatar();
        // A null or empty avatar shows the default drawable instead of loading a URL.
        if (TextUtils.isEmpty(avatar)) {
            mHolder.setImageResource(R.id.mytask_icon, R.drawable.info_moren);
        } else {
            mHolder.setImageIconUrl(R.id.mytask_icon, item.getAvatar(), 42);
        }
        // The title shows the department, and the reason badge shows the label returned by the
        // leave type's parse().
        mHolder.setText(R.id.mytask_title, item.getBelongDept())
                .setText(R.id.mytask_username, item.getName())
                .setText(R.id.ask_for_leave_reason, item.getType().parse());
        // OFFICIAL_BUSINESS gets the orange badge background and the official text color. Every
        // other type shares the other background and color.
        mHolder.setBackgroundRes(R.id.ask_for_leave_reason,
                TeacherLeaveType.OFFICIAL_BUSINESS == item.getType() ? R.drawable.corner_askfor_approval_orange
                        : R.drawable.corner_askfor_approval_other);
        mHolder.setTextColor(R.id.ask_for_leave_reason,
                TeacherLeaveType.OFFICIAL_BUSINESS == item.getType() ?
                        getResources().getColor(R.color.shape_color_official) : getResources().getColor(R.color.shape_color_others));

        TeacherLeaveResultType mAskForResultType = item.getFinalResult();

        // HANDLING hides the state icon, and each of the four finished results sets its own icon
        // and shows it. Any other value, null included, leaves mytask_state untouched.
        if (mAskForResultType == TeacherLeaveResultType.HANDLING) {
            mHolder.setVisible(R.id.mytask_state, false);
        } else if (mAskForResultType == TeacherLeaveResultType.REVOKE) {
            mHolder.setImageResource(R.id.mytask_state, R.drawable.task_revoke)
                    .setVisible(R.id.mytask_state, true);
        } else if (mAskForResultType == TeacherLeaveResultType.REFUSE) {
            mHolder.setImageResource(R.id.mytask_state, R.drawable.task_reject_gray)
                    .setVisible(R.id.mytask_state, true);
        } else if (mAskForResultType == TeacherLeaveResultType.COMPLETED) {
            mHolder.setImageResource(R.id.mytask_state, R.drawable.task_access)
                    .setVisible(R.id.mytask_state, true);
        } else if (mAskForResultType == TeacherLeaveResultType.TIMEOUT) {
            mHolder.setImageResource(R.id.mytask_state, R.drawable.task_invalid)
                    .setVisible(R.id.mytask_state, true);
        }
    }

    @Override
    public void onItemClick(AskForTeacherApproval item) {
        // Passes the leave id and this list's query type, which is the same value
        // onEventMainThread later matches against.
        skipToActivity(AskForTeacherApproveActivity.class,
                new String[]{"KEY_LEAVE_ID", "KEY_QUERY_TYPE"},
                new String[]{item.getLeaveId(), mQueryType});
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
    public void onClick(View v) {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Balances the register call made in initParams.
        EventBus.getDefault().unregister(this);
    }

    /**
     * 审批通知
     */
    @Subscribe
    public void onEventMainThread(DataChanged<Bundle> event) {
        Bundle mBundle = event.getMsg();
        // Missing keys default to an empty string and false, so an event without them never
        // reloads. A reload also needs the query type to equal this fragment's, so only the
        // matching list refreshes.
        String queryType = mBundle.getString("KEY_QUERY_TYPE", "");
        boolean result = mBundle.getBoolean("KEY_TASK_RESULT", false);
        //审批过了
        if (queryType.equals(mQueryType) && result) {
            loadData();
        }
    }

    /**
     * 请假记录
     */
    private void reqAskForRecords(final int pageIndex, final int pageSize) {
        // Without a cached login there is no token. No request is sent and the adapter is filled
        // with null.
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (null != mLoginResp) {
            // The service is fetched for the leave/teacher path. The cached access token is sent
            // along with the query type and paging values.
            RESTService mRestService = RESTUtil.getRest().getAskForService("leave/teacher");
            Call<ListResp<AskForTeacherApproval>> mCall = mRestService.getTeacherAskForApproval(mQueryType, pageIndex, pageSize,
                    mLoginResp.getAccessToken());
            mCall.enqueue(new retrofit.Callback<ListResp<AskForTeacherApproval>>() {
                @Override
                public void onResponse(Response<ListResp<AskForTeacherApproval>> response, Retrofit retrofitInstance) {
                    List<AskForTeacherApproval> mAskForRecordInfos = null;
                    if (response.isSuccess()) {
                        ListResp<AskForTeacherApproval> mListResp = response.body();
                        if (mListResp != null) {
                            // mTotal is updated before the end check, so the next loadDataAsync
                            // call sees the fresh total.
                            mTotal = mListResp.getTotal();
                            // This check uses getPageSize() rather than the pageSize argument.
                            // With 25 rows and page 3 of size 10, 25 <= 30 marks all data as
                            // loaded, and this page's rows are still added below.
                            if (mTotal <= pageIndex * getPageSize()) {
                                //加载完成
                                setLoadAllData(true);
                            }
                            mAskForRecordInfos = mListResp.getRows();
                        }
                    } else {
                        // The error body goes to ErrorParseHelper. mAskForRecordInfos stays null,
                        // and the fill below still runs.
                        ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                    }
                    fillDataToAdapter(mAskForRecordInfos);
                }

                @Override
                public void onFailure(Throwable throwable) {
                    // A network failure fills the adapter with null before logging, ending the
                    // load the same way an error response does.
                    fillDataToAdapter(null);
                    LogUtils.e("onFailure " + throwable.getLocalizedMessage());
                }
            });
        } else {
            fillDataToAdapter(null);
        }
    }

    /**
     * Adds the rows, or null, to the adapter, then sends a LIST_DATA_CHANGED broadcast with no
     * extras. The broadcast is skipped once the fragment has no context.
     */
    private void fillDataToAdapter(List<AskForTeacherApproval> mAskForRecordInfos) {
        addDataToAdapter(mAskForRecordInfos);

        Intent intent = new Intent("LIST_DATA_CHANGED");
        if (null != getContext()) {
            getContext().sendBroadcast(intent);
        }
    }

    /**
     * Holds the page values for one request so the call can be queued through RESTUtil and run
     * later.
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
            MyTaskForTeacherFragment.this.reqAskForRecords(pageIndex, pageSize);
        }
    }
}
