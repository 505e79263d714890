/*
 * Shows a paged, pull-to-refresh list of training-room repair approval records for one query type.
 * The query type comes from the "KEY_QUERY_TYPE" argument and defaults to DpStatusEnum.WAIT. The
 * base list class calls loadDataAsync for each page, which either schedules a
 * TrainRoomRepairRecordsRunnable or marks the list complete. Each outcome, including failures and
 * the end-of-list case, ends in fillDataToAdapter. The fragment registers with EventBus in
 * initParams and unregisters in onDestroyView, and reloads when a matching DataChanged event
 * arrives.
 */
package com.zenvotra.eschool.ui.trainroom;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.zenvotra.common.http.trainroom.DeReApprovalDto;
import com.zenvotra.common.logger.LogUtils;
import com.zenvotra.common.util.AppUtil;
import com.zenvotra.common.util.ErrorParseHelper;
import com.zenvotra.eschool.R;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit.Call;
import retrofit.Response;
import retrofit.Retrofit;

public class TrainRoomRepairApprovalListFragment extends BaseXListViewFragment<DeReApprovalDto> {
    /**
     * Total record count from the last successful response. It stays 0 until then, so only page 1
     * passes the guard in loadDataAsync.
     */
    private int mTotal;
    /**
     * Query type sent to the server and passed on to the detail screen. Incoming events are
     * compared against it to decide whether to reload. It stays null if the fragment has no
     * arguments.
     */
    private String mQueryType;

    @Override
    protected void initParams() {
        super.initParams();
        Bundle mBundle = getArguments();
        if (mBundle != null) {
            mQueryType = mBundle.getString("KEY_QUERY_TYPE", DpStatusEnum.WAIT.value());
        }
        EventBus.getDefault().register(this);
    }

    @Override
    public int adapterLayoutId() {
        return R.layout.layout_my_task_item;
    }

    @Override
    public void loadDataAsync(int nextPage, int pageSize) {
        // Page 1 is always requested, and later pages only while earlier pages have not covered
        // mTotal. With pageSize 10 and nextPage 3, a total of 25 exceeds 20 and fetches, while a
        // total of 20 takes the else branch.
        if (1 == nextPage || mTotal > (nextPage - 1) * pageSize) {
            RESTUtil.getRest().executeTask(new TrainRoomRepairRecordsRunnable(nextPage, pageSize));
        } else {
            setLoadAllData(true);
            // Passing null still goes through addDataToAdapter and the change broadcast.
            fillDataToAdapter(null);
        }
    }

    @Override
    public void fillAdapterData(ViewHolder mHolder, DeReApprovalDto item, boolean isScrolling) {
        String avatar = item.getAvatar();
        // A record with no avatar URL gets the default drawable; otherwise the URL is loaded at
        // size 42.
        if (TextUtils.isEmpty(avatar)) {
            mHolder.setImageResource(R.id.mytask_icon, R.drawable.info_moren);
        } else {
            mHolder.setImageIconUrl(R.id.mytask_icon, item.getAvatar(), 42);
        }
        mHolder.setText(R.id.mytask_title, item.getName())
                .setText(R.id.mytask_username, item.getBelongDept())
                .setText(R.id.ask_for_leave_reason, item.getDeviceName())
                .setBackgroundRes(R.id.ask_for_leave_reason, R.drawable.corner_official_approval_meeting)
                .setTextColor(R.id.ask_for_leave_reason, getResources().getColor(R.color.shape_color_meeting));

        DeviceRepairsResultEnum type = item.getStatus();
        // Only revoked and refused records get a state badge. Other statuses hide it explicitly,
        // since a holder may be reused for a different item.
        if (type == DeviceRepairsResultEnum.REVOKE) {
            mHolder.setImageResource(R.id.mytask_state, R.drawable.task_revoke)
                    .setVisible(R.id.mytask_state, true);
        } else if (type == DeviceRepairsResultEnum.REFUSE) {
            mHolder.setImageResource(R.id.mytask_state, R.drawable.task_reject_gray)
                    .setVisible(R.id.mytask_state, true);
        } else {
            mHolder.setVisible(R.id.mytask_state, false);
        }
    }

    @Override
    public void onItemClick(DeReApprovalDto item) {
        // The detail screen gets the record id, this list's query type and the title "审批". That
        // title makes the detail screen show approve/reject instead of revoke.
        skipToActivity(TrainRoomRepairDetailActivity.class, new String[]{"KEY_LEAVE_ID", "KEY_QUERY_TYPE", "KEY_TITLE"},
                new String[]{item.getId(), mQueryType, "审批"});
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
        String queryType = mBundle.getString("KEY_QUERY_TYPE");
        boolean result = mBundle.getBoolean("KEY_TASK_RESULT", true);
        //列表中提交申请成功
        if (queryType.equals(mQueryType) && result) {
            //刷新当前列表
            loadData();
        }
    }

    /**
     * 请求维修申请列表
     *
     * @param pageIndex
     * @param pageSize
     */
    private void reqRepairApprovalRecords(final int pageIndex, final int pageSize) {
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (mLoginResp != null) {
            //初始化接口调用回调
            RESTService mRestService = RESTUtil.getRest().getAskForService("tdr");
            // Uses the "tdr" service with the cached access token. When no login response is
            // cached, no request is made and the adapter is not updated.
            Call<ListResp<DeReApprovalDto>> mCall = mRestService.getTrainRoomRepairApprovalList(mQueryType, mLoginResp.getAccessToken(), pageIndex, pageSize);
            mCall.enqueue(new retrofit.Callback<ListResp<DeReApprovalDto>>() {
                @Override
                public void onResponse(Response<ListResp<DeReApprovalDto>> response, Retrofit retrofit) {
                    List<DeReApprovalDto> mAskForRecordInfos = null;
                    if (response.isSuccess()) {
                        //请求成功
                        ListResp<DeReApprovalDto> mListResp = response.body();
                        if (mListResp != null) {
                            mTotal = mListResp.getTotal();
                            // Example: total 25, pageIndex 3 and page size 10 give 25 <= 30, so
                            // further paging is disabled.
                            if (mTotal <= pageIndex * getPageSize()) {
                                //加载完所有数据设置为禁止加载
                                setLoadAllData(true);
                            }
                            mAskForRecordInfos = mListResp.getRows();
                        }
                    } else {
                        //请求失败
                        ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                    }

                    // Reached on success, on an error status (rows stay null) and on an empty
                    // body, so every response updates the list once.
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

    /**
     * 将数据填充至View中
     *
     * @param mAskForRecordInfos
     */
    private void fillDataToAdapter(List<DeReApprovalDto> mAskForRecordInfos) {
        // Every fill, even with null, sends the "TRAIN_ROOM_REPAIR_APPROVAL_CHANGED" broadcast to
        // receivers registered for that action.
        addDataToAdapter(mAskForRecordInfos);
        Intent intent = new Intent("TRAIN_ROOM_REPAIR_APPROVAL_CHANGED");
        Context mContext = getContext();
        if (mContext != null) {
            mContext.sendBroadcast(intent);
        }
    }

    /**
     * 申请列表请求
     */
    private class TrainRoomRepairRecordsRunnable implements Runnable {
        private int pageIndex;
        private int pageSize;

        /**
         * Carries the page arguments into the task run by RESTUtil, where the request is built and
         * enqueued.
         */
        private TrainRoomRepairRecordsRunnable(int pageIndex, int pageSize) {
            this.pageIndex = pageIndex;
            this.pageSize = pageSize;
        }

        @Override
        public void run() {
            reqRepairApprovalRecords(pageIndex, pageSize);
        }
    }
}
