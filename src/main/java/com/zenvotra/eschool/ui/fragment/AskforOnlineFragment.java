/*
 * Shows a paged, pull-to-refresh list of the current user's leave requests for the one query type
 * taken from the fragment arguments, and opens a detail screen when a row is tapped. The base list
 * fragment calls loadDataAsync with a page number and size. That call either ends paging locally,
 * using the last known total, or hands a runnable to the REST executor, which sends an
 * authenticated request and passes the rows to fillDataToAdapter. The mTotal field is written by
 * each successful response and checked by later page requests. The fragment registers with
 * EventBus in initParams, unregisters in onDestroyView, and reloads when a posted event reports a
 * successful result.
 */
package com.zenvotra.eschool.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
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
import com.zenvotra.common.http.askfor.TeacherMineAskForInfo;
import com.zenvotra.common.http.model.ListResp;
import com.zenvotra.common.http.model.LoginResp;
import com.zenvotra.common.logger.LogUtils;
import com.zenvotra.common.util.AppUtil;
import com.zenvotra.common.util.ErrorParseHelper;
import com.zenvotra.common.util.EventUtil;
import com.zenvotra.common.util.StringUtil;
import com.zenvotra.eschool.R;
import com.zenvotra.eschool.ui.askfor.AskForDetailActivity;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class AskforOnlineFragment extends BaseXListViewFragment<TeacherMineAskForInfo> {

    /**
     * Query type sent with every list request and passed on to the detail screen. It stays null
     * when the fragment has no arguments, because the WAIT default is applied only inside the
     * Bundle lookup.
     */
    private String mQueryType;

    /**
     * Record total from the latest successful response. It starts at 0, so until a response
     * arrives any page after the first is treated as already exhausted.
     */
    private int mTotal;

    @Override
    protected void initParams() {
        super.initParams();
        Bundle mBundle = getArguments();
        if (mBundle != null) {
            // The WAIT default is used only when the key is absent from the arguments.
            mQueryType = mBundle.getString("KEY_QUERY_TYPE", QueryType.WAIT.value());
        }
        // This registration is undone in onDestroyView.
        EventBus.getDefault().register(this);
        // Records an analytics event for the WAIT or COMPLETED list; any other query type records
        // nothing.
        switch (QueryType.parse(mQueryType)) {
            case WAIT:
                EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_MAIN_QJWAIT.name(), UMengDataDistribution.ES_MAIN_QJWAIT.value());
                break;
            case COMPLETED:
                EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_MAIN_QJOVER.name(), UMengDataDistribution.ES_MAIN_QJOVER.value());
                break;
        }
    }

    @Override
    public int adapterLayoutId() {
        return R.layout.layout_askfor_online_item;
    }


    @Override
    public void loadDataAsync(int nextPage, int pageSize) {

        // Page 1 is always requested, so a pull refresh reaches the server. Later pages stop
        // locally once the earlier pages cover the total. With pageSize 10 and mTotal 25, page 3
        // checks 25 <= 20, which is false, so it is fetched. Page 4 checks 25 <= 30, which is
        // true, so it is marked as all loaded and filled with null without a network call.
        if (1 != nextPage && mTotal <= (nextPage - 1) * pageSize) {
            setLoadAllData(true);
            fillDataToAdapter(null);
            return;
        }
        RESTUtil.getRest().executeTask(new AskForRecordsRunnable(nextPage, pageSize));

    }

    /**
     * Carries the page arguments into reqAskForRecords on the REST executor.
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

    @Override
    public void fillAdapterData(ViewHolder mHolder, TeacherMineAskForInfo item, boolean isScrolling) {
        // The badge shows the first Chinese character of the type's parsed text. Official business
        // gets its own colour and background, and every other type shares the second pair. The
        // start and end times are each prefixed with a fixed label.
        mHolder.setText(R.id.mytask_askfor_type, StringUtil.getFirstChinese(item.getType().parse()))
                .setTextColorRes(R.id.mytask_askfor_type, TeacherLeaveType.OFFICIAL_BUSINESS == item.getType() ? R.color.shape_color_official : R.color.shape_color_others)
                .setBackgroundRes(R.id.mytask_askfor_type, TeacherLeaveType.OFFICIAL_BUSINESS == item.getType() ? R.drawable.shape_circle_askfor_offcial_type : R.drawable.shape_circle_askfor_others_type)
                .setText(R.id.mytask_askfor_duration, item.getDuration())
                .setText(R.id.mytask_askfor_start, String.format("%s%s", "始：", item.getStartTime()))
                .setText(R.id.mytask_askfor_end, String.format("%s%s", "止：", item.getEndTime()));
        // Four final results each set a stamp image. Any other result, including null, hides the
        // stamp so that a reused row does not keep an earlier item's image.
        TeacherLeaveResultType mAskForResultType = item.getFinalResult();
        if (mAskForResultType == TeacherLeaveResultType.TIMEOUT) {
            mHolder.setImageResource(R.id.mytask_state, R.drawable.task_invalid).setVisible(R.id.mytask_state, true);
        } else if (mAskForResultType == TeacherLeaveResultType.REVOKE) {
            mHolder.setImageResource(R.id.mytask_state, R.drawable.task_revoke).setVisible(R.id.mytask_state, true);
        } else if (mAskForResultType == TeacherLeaveResultType.REFUSE) {
            mHolder.setImageResource(R.id.mytask_state, R.drawable.task_reject).setVisible(R.id.mytask_state, true);
        } else if (mAskForResultType == TeacherLeaveResultType.COMPLETED) {
            mHolder.setImageResource(R.id.mytask_state, R.drawable.task_access).setVisible(R.id.mytask_state, true);
        } else {
            mHolder.setVisible(R.id.mytask_state, false);
        }
    }

    @Override
    public void onItemClick(TeacherMineAskForInfo item) {
        // The detail screen receives this row's leave id and the fragment's own query type.
        skipToActivity(AskForDetailActivity.class, new String[]{"KEY_LEAVE_ID", "KEY_QUERY_TYPE"},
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
     * Reloads only when the event bundle's KEY_TASK_RESULT is true; a missing key counts as false.
     */
    @Subscribe
    public void onEventMainThread(DataChanged<Bundle> event) {
        Bundle mBundle = event.getMsg();
        mBundle.getString("KEY_QUERY_TYPE", "");
        boolean result = mBundle.getBoolean("KEY_TASK_RESULT", false);
        if (result) {
            loadData();
        }
    }

    private void reqAskForRecords(int pageIndex, int pageSize) {

        // Without a cached login, no request is made and the adapter receives null.
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (mLoginResp != null) {
            RESTService mRestService = RESTUtil.getRest().getAskForService("leave/teacher");
            Call<ListResp<TeacherMineAskForInfo>> mCall = mRestService.getTeacherAskForList(mQueryType, pageIndex, pageSize, mLoginResp.getAccessToken());
            mCall.enqueue(new Callback<ListResp<TeacherMineAskForInfo>>() {
                @Override
                public void onResponse(Response<ListResp<TeacherMineAskForInfo>> response, Retrofit retrofit) {

                    List<TeacherMineAskForInfo> mAskForRecordInfos = null;
                    if (response.isSuccess()) {
                        ListResp<TeacherMineAskForInfo> mListResp = response.body();
                        if (mListResp != null) {
                            mTotal = mListResp.getTotal();
                            // This check uses getPageSize() rather than the pageSize argument.
                            // With a page size of 10, page 2 and total 20 give 20 <= 20, so
                            // pull-load is switched off. A total of 21 leaves it on.
                            if (mTotal <= pageIndex * getPageSize()) {
                                setLoadAllData(true);
                            }
                            // The rows may be null, and they are passed to the adapter as they
                            // are.
                            mAskForRecordInfos = mListResp.getRows();
                        }
                    } else {
                        // On an HTTP error the error body is parsed for a message, and the adapter
                        // is still called with null.
                        ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                    }
                    fillDataToAdapter(mAskForRecordInfos);

                }

                @Override
                public void onFailure(Throwable t) {
                    // A transport failure also ends the load with null data.
                    fillDataToAdapter(null);
                    LogUtils.e("onFailure " + t.getLocalizedMessage());
                }


            });
        } else {
            fillDataToAdapter(null);
        }
    }

    /**
     * Every fill made while attached, including null, sends the "LIST_DATA_CHANGED" broadcast.
     */
    private void fillDataToAdapter(List<TeacherMineAskForInfo> mAskForRecordInfos) {

        // Data is added before the context check, so the adapter is updated even when detached;
        // only the broadcast needs a context.
        addDataToAdapter(mAskForRecordInfos);
        if (getContext() == null) {
            return;
        }
        Intent intent = new Intent("LIST_DATA_CHANGED");
        getContext().sendBroadcast(intent);
    }


}
