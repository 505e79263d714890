/*
 * Shows a paged list of student leave requests for one query type from the fragment arguments, and
 * opens the approval screen when a row is tapped. loadDataAsync checks the total cached in mTotal;
 * otherwise it queues a runnable whose run() calls reqAskForRecords. The response callback updates
 * mTotal and hands the rows to fillDataToAdapter. That method works out how many rows the adapter
 * will hold and broadcasts this count, with the query type, in LIST_DATA_CHANGED. An EventBus
 * subscription, opened in initParams and closed in onDestroyView, reloads the list after a
 * successful approval for the same query type.
 */
package com.zenvotra.eschool.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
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
import com.zenvotra.common.http.model.AskForRecordInfo;
import com.zenvotra.common.http.model.ListResp;
import com.zenvotra.common.http.model.LoginResp;
import com.zenvotra.common.logger.LogUtils;
import com.zenvotra.common.util.AppUtil;
import com.zenvotra.common.util.ErrorParseHelper;
import com.zenvotra.common.util.EventUtil;
import com.zenvotra.eschool.R;
import com.zenvotra.eschool.ui.askfor.AskForApproveActivity;
import com.zenvotra.eschool.ui.widget.RoundTextView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit.Call;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * description：我的任务
 */

public class MyTaskFragment extends BaseXListViewFragment<AskForRecordInfo> {
    /**
     * Query type string that is sent to the server, passed to the detail screen, compared against
     * events and included in each broadcast. It stays null without arguments.
     */
    private String mQueryType;
    /**
     * Total row count from the last successful response. It starts at 0 and is read by
     * loadDataAsync.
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
        // EventBus rejects a second registration of the same object, so this call must stay paired
        // with the unregister in onDestroyView.
        EventBus.getDefault().register(this);

        // REQUIRE, WAIT and COMPLETED each record a different event through EventUtil; other query
        // types record nothing.
        switch (QueryType.parse(mQueryType)) {
            //待办
            case REQUIRE:
                EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_MAIN_TASKWAIT.name(),
                        UMengDataDistribution.ES_MAIN_TASKWAIT.value());
                break;
            case WAIT:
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
        // Page 1 always sends a request. With mTotal 12 and pageSize 10, nextPage 2 gives 12 <=
        // 10, which is false, so it requests. nextPage 3 gives 12 <= 20 and stops.
        if (1 != nextPage && mTotal <= (nextPage - 1) * pageSize) {
            //加载完成
            setLoadAllData(true);
            // Filling with null still broadcasts the current list size, so receivers are told the
            // load has ended.
            fillDataToAdapter(null);
        } else {
            RESTUtil.getRest().executeTask(new MyTaskFragment.AskForRecordsRunnable(nextPage, pageSize));
        }
    }

    @Override
    public void fillAdapterData(ViewHolder mHolder, AskForRecordInfo item, boolean isScrolling) {
        String avatar = item.getAvatar();
        if (TextUtils.isEmpty(avatar)) {
            mHolder.setImageResource(R.id.mytask_icon, R.drawable.info_moren);
        } else {
            mHolder.setImageIconUrl(R.id.mytask_icon, item.getAvatar(), 42);
        }
        // The title shows the class name here rather than a department.
        mHolder.setText(R.id.mytask_title, item.getClassName())
                .setText(R.id.mytask_username, item.getName());

        // The cast requires the ask_for_leave_reason view in layout_my_task_item to be a
        // RoundTextView. Its round color is set directly rather than through a background
        // drawable.
        RoundTextView mRoundTextView = (RoundTextView) mHolder.findViewById(R.id.ask_for_leave_reason);
        mRoundTextView.setText(item.getType().parse());
        // ABSENCE_LEAVE is blue, and every other leave type is pink.
        mRoundTextView.setRoundColor(AskForLeaveType.ABSENCE_LEAVE == item.getType() ?
                getResources().getColor(R.color.bg_color_blue)
                : getResources().getColor(R.color.bg_color_pink));

        AskForResultType mAskForResultType = item.getFinalResult();

        // Only TIMEOUT, REVOKE and REFUSE show an icon. Every other result, null included, hides
        // mytask_state, so a reused row never keeps an old icon.
        if (mAskForResultType == AskForResultType.TIMEOUT) {
            mHolder.setImageResource(R.id.mytask_state, R.drawable.task_invalid)
                    .setVisible(R.id.mytask_state, true);
        } else if (mAskForResultType == AskForResultType.REVOKE) {
            mHolder.setImageResource(R.id.mytask_state, R.drawable.task_revoke)
                    .setVisible(R.id.mytask_state, true);
        } else if (mAskForResultType == AskForResultType.REFUSE) {
            mHolder.setImageResource(R.id.mytask_state, R.drawable.task_reject)
                    .setVisible(R.id.mytask_state, true);
        } else {
            mHolder.setVisible(R.id.mytask_state, false);
        }
    }

    @Override
    public void onItemClick(AskForRecordInfo item) {
        // Passes the leave id and this list's query type, which is the same value
        // onEventMainThread later matches against.
        skipToActivity(AskForApproveActivity.class,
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
        EventBus.getDefault().unregister(this);
    }

    /**
     * 审批通知
     */
    @Subscribe
    public void onEventMainThread(DataChanged<Bundle> event) {
        Bundle mBundle = event.getMsg();
        // Missing keys default to an empty string and false, so such events never reload. A reload
        // needs both a matching query type and a true result.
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
        // Without a cached login, no request is sent and the adapter is filled with null.
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (null != mLoginResp) {
            // Requests go to the service returned by getServiceAt8083 for the leave path, with the
            // cached access token.
            RESTService mRestService = RESTUtil.getRest().getServiceAt8083("leave");
            Call<ListResp<AskForRecordInfo>> mCall = mRestService.getAskForRecords(mQueryType, pageIndex, pageSize,
                    mLoginResp.getAccessToken());
            mCall.enqueue(new retrofit.Callback<ListResp<AskForRecordInfo>>() {
                @Override
                public void onResponse(Response<ListResp<AskForRecordInfo>> response, Retrofit retrofitInstance) {
                    List<AskForRecordInfo> mAskForRecordInfos = null;
                    if (response.isSuccess()) {
                        ListResp<AskForRecordInfo> mListResp = response.body();
                        if (mListResp != null) {
                            // mTotal is stored before the end check so that later loadDataAsync
                            // calls see it.
                            mTotal = mListResp.getTotal();
                            // Uses getPageSize(). With 12 rows on page 2 of size 10, 12 <= 20
                            // marks the end, and the page's 2 rows are still added.
                            if (mTotal <= pageIndex * getPageSize()) {
                                //加载完成
                                setLoadAllData(true);
                            }
                            mAskForRecordInfos = mListResp.getRows();
                        }
                    } else {
                        // After the error body is parsed, the list stays null and is still passed
                        // to fillDataToAdapter.
                        ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                    }
                    fillDataToAdapter(mAskForRecordInfos);
                }

                @Override
                public void onFailure(Throwable throwable) {
                    // A failure fills the adapter with null before logging, so the load ends as it
                    // does for an error response.
                    fillDataToAdapter(null);
                    LogUtils.e("onFailure " + throwable.getLocalizedMessage());
                }
            });
        } else {
            fillDataToAdapter(null);
        }
    }

    /**
     * Works out the list size before changing the adapter, adds the rows, then broadcasts the size
     * along with the query type.
     */
    private void fillDataToAdapter(List<AskForRecordInfo> mAskForRecordInfos) {
        int listSize;
        // On refresh the new rows replace the list, so the size is just their count, or 0 for
        // null.
        if (isOnRefresh()) {
            listSize = null == mAskForRecordInfos ? 0 : mAskForRecordInfos.size();
        } else {
            // When appending, the count is read before addDataToAdapter so the new rows are not
            // counted twice. For example, 20 shown plus 10 new gives 30, and null keeps it at 20.
            int preSize = getAdapter().getCount();
            listSize = null == mAskForRecordInfos ? preSize : preSize + mAskForRecordInfos.size();
        }
        addDataToAdapter(mAskForRecordInfos);

        Intent intent = new Intent("LIST_DATA_CHANGED");
        // The query type and size let receivers tell which list changed and how many rows it now
        // holds.
        intent.putExtra("KEY_QUERY_TYPE", mQueryType);
        intent.putExtra("KEY_LIST_SIZE", listSize);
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
            MyTaskFragment.this.reqAskForRecords(pageIndex, pageSize);
        }
    }
}
