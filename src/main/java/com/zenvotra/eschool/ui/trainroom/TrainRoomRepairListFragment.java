/*
 * Loads one status's repair requests page by page into a pull-to-refresh list, using the query
 * type passed in its arguments. Each page request runs through the REST executor. It records the
 * server's total, marks the list complete once that total is reached, and hands the rows to the
 * adapter. After each response, failure or end-of-list check, it broadcasts
 * TRAIN_ROOM_REPAIR_CHANGED so the host activity refreshes its tab counts. A matching EventBus
 * change event reloads the list, and tapping a row opens the detail screen.
 */
package com.zenvotra.eschool.ui.trainroom;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zenvotra.common.base.adapter.ViewHolder;
import com.zenvotra.common.base.fragment.BaseXListViewFragment;
import com.zenvotra.common.bean.DataChanged;
import com.zenvotra.common.enums.DeviceRepairsResultEnum;
import com.zenvotra.common.enums.DpStatusEnum;
import com.zenvotra.common.http.RESTUtil;
import com.zenvotra.common.http.api.RESTService;
import com.zenvotra.common.http.model.ListResp;
import com.zenvotra.common.http.model.LoginResp;
import com.zenvotra.common.http.trainroom.DeReReleaseDto;
import com.zenvotra.common.logger.LogUtils;
import com.zenvotra.common.util.AppUtil;
import com.zenvotra.common.util.ErrorParseHelper;
import com.zenvotra.common.util.StringUtil;
import com.zenvotra.eschool.R;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class TrainRoomRepairListFragment extends BaseXListViewFragment<DeReReleaseDto> {

    public static final String KEY_QUERY_TYPE = "KEY_QUERY_TYPE";
    private String mQueryType;
    /**
     * Total row count from the latest response; it stays 0 until a response arrives, and only the
     * first page bypasses it in loadDataAsync.
     */
    private int mTotal;

    @Override
    protected void initParams() {
        super.initParams();
        Bundle mBundle = getArguments();
        if (mBundle != null) {
            // The WAIT value is the default when the key is absent; without any arguments,
            // mQueryType stays null.
            mQueryType = mBundle.getString(KEY_QUERY_TYPE, DpStatusEnum.WAIT.value());
        }
        // Registered here and unregistered in onDestroyView.
        EventBus.getDefault().register(this);
    }

    @Override
    public int adapterLayoutId() {
        return R.layout.layout_trainroom_list_item;
    }

    @Override
    public void loadDataAsync(int nextPage, int pageSize) {
        // Page 1 is always requested, and later pages only while rows remain. With pageSize 10 and
        // mTotal 25, page 3 is requested because 25 > 20. Page 4 is not, because 25 > 30 fails, so
        // the list is marked complete and an empty fill is done instead.
        if (1 == nextPage || mTotal > (nextPage - 1) * pageSize) {
            RESTUtil.getRest().executeTask(new TrainRoomRepairRecordsRunnable(nextPage, pageSize));
        } else {
            setLoadAllData(true);
            fillDataToAdapter(null);
        }
    }

    private class TrainRoomRepairRecordsRunnable implements Runnable {

        private int pageIndex;
        private int pageSize;

        private TrainRoomRepairRecordsRunnable(int pageIndex, int pageSize) {
            this.pageIndex = pageIndex;
            this.pageSize = pageSize;
        }

        @Override
        public void run() {
            reqTrainRoomRepairRecords(pageIndex, pageSize);
        }
    }

    @Override
    public void fillAdapterData(ViewHolder mHolder, DeReReleaseDto item, boolean isScrolling) {
        // The badge shows the first Chinese character of the device name, next to the full name
        // and the apply time; the count view is always hidden.
        mHolder.setText(R.id.mytask_askfor_type, StringUtil.getFirstChinese(item.getDeviceName()))
                .setTextColorRes(R.id.mytask_askfor_type, R.color.shape_color_meeting)
                .setBackgroundRes(R.id.mytask_askfor_type, R.drawable.shape_circle_offcial_meeting_type)
                .setText(R.id.mytask_askfor_duration, item.getDeviceName())
                .setText(R.id.mytask_askfor_end, item.getApplyTime())
                .setVisible(R.id.mytask_askfor_num, false);

        DeviceRepairsResultEnum type = item.getStatus();
        // The state icon is shown only for revoked or refused requests and hidden otherwise, so
        // every bind sets its visibility one way or the other.
        if (type == DeviceRepairsResultEnum.REVOKE) {
            mHolder.setImageResource(R.id.mytask_state, R.drawable.task_revoke)
                    .setVisible(R.id.mytask_state, true);
        } else if (type == DeviceRepairsResultEnum.REFUSE) {
            mHolder.setImageResource(R.id.mytask_state, R.drawable.task_reject)
                    .setVisible(R.id.mytask_state, true);
        } else {
            mHolder.setVisible(R.id.mytask_state, false);
        }
    }

    @Override
    public void onItemClick(DeReReleaseDto item) {
        // The detail screen receives the request id under KEY_LEAVE_ID, this tab's query type and
        // a fixed title.
        skipToActivity(TrainRoomRepairDetailActivity.class, new String[]{"KEY_LEAVE_ID", KEY_QUERY_TYPE, "KEY_TITLE"},
                new String[]{item.getId(), mQueryType, "申请"});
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

    @Subscribe
    public void onEventMainThread(DataChanged<Bundle> event) {
        Bundle mBundle = event.getMsg();
        String queryType = mBundle.getString(KEY_QUERY_TYPE);
        boolean result = mBundle.getBoolean("KEY_TASK_RESULT", true);
        // events without a query type are ignored
        if (queryType != null && queryType.equals(mQueryType)) {
            // A bundle without KEY_TASK_RESULT counts as true; an explicit false skips the reload.
            if (result) {
                loadData();
            }
        }
    }

    private void reqTrainRoomRepairRecords(final int pageIndex, int pageSize) {
        final LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (mLoginResp != null) {
            RESTService mRestService = RESTUtil.getRest().getAskForService("tdr");
            Call<ListResp<DeReReleaseDto>> mCall = mRestService.getTrainRoomRepairList(mQueryType, mLoginResp.getAccessToken(), pageIndex, pageSize);
            mCall.enqueue(new Callback<ListResp<DeReReleaseDto>>() {
                @Override
                public void onResponse(Response<ListResp<DeReReleaseDto>> response, Retrofit retrofit) {
                    List<DeReReleaseDto> mAskForRecordInfos = null;
                    if (response.isSuccess()) {
                        ListResp<DeReReleaseDto> mListResp = response.body();
                        if (mListResp != null) {
                            mTotal = mListResp.getTotal();
                            // Completion uses the fragment's getPageSize(): on page 3 with size
                            // 10, a total of 25 gives 25 <= 30, so no further page is loaded.
                            if (mTotal <= pageIndex * getPageSize()) {
                                setLoadAllData(true);
                            }
                            mAskForRecordInfos = mListResp.getRows();
                        }
                    } else {
                        ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                    }
                    // Also reached when the response failed or had no body, so the list gets a
                    // null batch and the change broadcast still goes out.
                    fillDataToAdapter(mAskForRecordInfos);
                }

                @Override
                public void onFailure(Throwable t) {
                    fillDataToAdapter(null);
                    LogUtils.e("onFailure " + t.getLocalizedMessage());
                }
            });
        }
    }

    private void fillDataToAdapter(List<DeReReleaseDto> mAskForRecordInfos) {
        addDataToAdapter(mAskForRecordInfos);
        Intent intent = new Intent("TRAIN_ROOM_REPAIR_CHANGED");
        // getContext() returns null once the fragment is detached, which can happen before the
        // callback arrives; in that case the broadcast is skipped.
        android.content.Context context = getContext();
        if (context != null) {
            context.sendBroadcast(intent);
        }
    }
}
