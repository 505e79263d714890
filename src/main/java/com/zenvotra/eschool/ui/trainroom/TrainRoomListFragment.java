/*
 * Shows one paged list of training-room applications, filtered by the status passed in
 * KEY_QUERY_TYPE. loadDataAsync decides whether a page is needed and queues the request on the
 * shared REST executor. Each response updates mTotal, may mark the list complete, and hands its
 * rows to fillDataToAdapter. That method also broadcasts TRAIN_ROOM_CHANGED so the hosting
 * activity refreshes its tab counts, and an EventBus event for the same status reloads the list.
 */
package com.zenvotra.eschool.ui.trainroom;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zenvotra.common.base.adapter.ViewHolder;
import com.zenvotra.common.base.fragment.BaseXListViewFragment;
import com.zenvotra.common.bean.DataChanged;
import com.zenvotra.common.enums.OfficialDocStatusEnum;
import com.zenvotra.common.http.RESTUtil;
import com.zenvotra.common.http.api.RESTService;
import com.zenvotra.common.http.model.ListResp;
import com.zenvotra.common.http.model.LoginResp;
import com.zenvotra.common.http.trainroom.TrainingRoomApply;
import com.zenvotra.common.logger.LogUtils;
import com.zenvotra.common.util.AppUtil;
import com.zenvotra.common.util.ErrorParseHelper;
import com.zenvotra.common.util.StringUtil;
import com.zenvotra.eschool.R;

import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit.Call;
import retrofit.Response;
import retrofit.Retrofit;

public class TrainRoomListFragment extends BaseXListViewFragment<TrainingRoomApply> {

    /**
     * Status value sent as the list filter and matched against incoming events; it stays 0 when
     * the fragment has no arguments.
     */
    private int mQueryType;
    /**
     * Total row count from the last successful response; it is 0 until then, so only page 1 can be
     * requested before one arrives.
     */
    private int mTotal;

    @Override
    protected void initParams() {
        super.initParams();
        Bundle mBundle = getArguments();
        if (mBundle != null) {
            mQueryType = mBundle.getInt("KEY_QUERY_TYPE", OfficialDocStatusEnum.WAIT.value());
        }
        EventBus.getDefault().register(this);
    }

    @Override
    public int adapterLayoutId() {
        return R.layout.layout_trainroom_list_item;
    }

    @Override
    public void loadDataAsync(int nextPage, int pageSize) {

        // Page 1 is always requested, and later pages only while the total exceeds the rows
        // already covered. For example, with total 25 and size 10, page 3 passes (25 > 20), but
        // page 4 fails (25 > 30 is false), so the list is marked complete with no new rows.
        if (1 == nextPage || mTotal > (nextPage - 1) * pageSize) {
            RESTUtil.getRest().executeTask(new TrainRoomRecordsRunnable(
                    nextPage, pageSize));
        } else {
            setLoadAllData(true);
            fillDataToAdapter(null);
        }
    }

    private class TrainRoomRecordsRunnable implements Runnable {

        private int pageIndex;
        private int pageSize;

        private TrainRoomRecordsRunnable(int pageIndex, int pageSize) {
            this.pageIndex = pageIndex;
            this.pageSize = pageSize;
        }

        @Override
        public void run() {
            reqTrainRoomRecords(pageIndex, pageSize);
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void fillAdapterData(ViewHolder mHolder,
                                TrainingRoomApply item, boolean isScrolling) {
        // Sorts the section array in place, then maps each number s to classNum[s-1] plus a space,
        // so {3, 1} gives classNum[0], space, classNum[2], space; a number outside 1 to 12 throws
        // an index exception.
        String num ="";
        Arrays.sort(item.getSection());
        for(int i=0;i<item.getSection().length;i++){
            num +=classNum[item.getSection()[i]-1] + " ";
        }

        mHolder.setText(R.id.mytask_askfor_type, StringUtil.getFirstChinese(item.getTrName()))
                .setTextColorRes(R.id.mytask_askfor_type, R.color.shape_color_meeting)
                .setBackgroundRes(R.id.mytask_askfor_type,
                        R.drawable.shape_circle_offcial_meeting_type)
                .setText(R.id.mytask_askfor_duration,
                        item.getTrName())
                .setText(R.id.mytask_askfor_end,item.getDate()).setText(R.id.mytask_askfor_num,num);
        // Statuses 2 and 3 each show their own badge image; any other status hides the badge.
        if (item.getStatus() == 2) {
            mHolder.setImageResource(R.id.mytask_state,R.drawable.task_revoke)
                    .setVisible(R.id.mytask_state, true);
        } else if (item.getStatus() == 3) {
            mHolder.setImageResource(R.id.mytask_state,R.drawable.task_noused)
                    .setVisible(R.id.mytask_state, true);
        } else {
            mHolder.setVisible(R.id.mytask_state, false);
        }
    }

    @Override
    public void onItemClick(TrainingRoomApply item) {
        // Sends the application id, this tab's query type as text and a fixed title to the detail
        // screen.
        skipToActivity(TrainRoomDetailActivity.class, new String[]{
                "KEY_LEAVE_ID", "KEY_QUERY_TYPE",
                "KEY_TITLE"}, new String[]{item.getTraId(), mQueryType + "", "申请"});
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
        // Balances the register call in initParams.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventMainThread(DataChanged<Bundle> event) {
        Bundle mBundle = event.getMsg();
        int queryType = mBundle.getInt("KEY_QUERY_TYPE");
        // Reloads only for events about this tab's status; a missing KEY_TASK_RESULT counts as
        // success.
        boolean result = mBundle.getBoolean("KEY_TASK_RESULT", true);
        if (queryType == mQueryType && result) {
            loadData();
        }
    }

    private void reqTrainRoomRecords(final int pageIndex, final int pageSize) {
        // Without a cached login nothing is requested and the adapter gets no rows for this page.
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (mLoginResp != null) {
            RESTService mRestService = RESTUtil.getRest().getAskForService("tr");
            Call<ListResp<TrainingRoomApply>> mCall = mRestService.getTrainRoomList(mLoginResp.getAccessToken(),
                   pageIndex, pageSize, mQueryType);
            mCall.enqueue(new retrofit.Callback<ListResp<TrainingRoomApply>>() {
                @Override
                public void onResponse(Response<ListResp<TrainingRoomApply>> response, Retrofit retrofit) {
                    List<TrainingRoomApply> mAskForRecordInfos = null;
                    if (response.isSuccess()) {
                        ListResp<TrainingRoomApply> mListResp = response.body();
                        if (mListResp != null) {
                            mTotal = mListResp.getTotal();
                            // Marks the end once the total fits in the pages fetched so far,
                            // measured with getPageSize() rather than the pageSize argument; for
                            // example, total 25 at page 3 of size 10 gives 25 <= 30.
                            if (mTotal <= pageIndex * getPageSize()) {
                                setLoadAllData(true);
                            }
                            mAskForRecordInfos = mListResp.getRows();
                        }
                    } else {
                        ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                    }
                    // Error responses and empty bodies still reach the adapter, with null rows.
                    fillDataToAdapter(mAskForRecordInfos);
                }

                @Override
                public void onFailure(Throwable throwable) {
                    fillDataToAdapter(null);
                    LogUtils.e("onFailure " + throwable.getLocalizedMessage());
                }
            });
        }
    }

    private void fillDataToAdapter(List<TrainingRoomApply> mAskForRecordInfos) {
        addDataToAdapter(mAskForRecordInfos);
        // Every fill, including the null ones after failures or at the end of the data, sends
        // TRAIN_ROOM_CHANGED so the activity re-requests its totals; the null check skips the
        // broadcast once the fragment has no context.
        Intent intent = new Intent("TRAIN_ROOM_CHANGED");
        if (getContext() != null) {
            getContext().sendBroadcast(intent);
        }
    }
    // Circled digits shown for section numbers 1..12
    private String[] classNum = new String[]{"\u2460","\u2461","\u2462","\u2463",
            "\u2464","\u2465","\u2466","\u2467","\u2468","\u2469","\u246A","\u246B"};
}
