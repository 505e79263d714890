/*
 * Shows a paged, pull-to-refresh list of training-room approval records, filtered by a query type
 * taken from the fragment arguments. loadDataAsync uses the last known total to decide whether
 * another page exists, then hands a TrainRoomApprovalRecordsRunnable to RESTUtil. That runnable
 * calls reqTrainRoomApprovalRecords, whose Retrofit callback stores the total, marks the end of
 * data and passes rows to fillDataToAdapter. mTotal is thus shared between a response and the next
 * page request. The fragment listens on EventBus between initParams and onDestroyView, and reloads
 * when a matching DataChanged event arrives; tapping a row opens TrainRoomDetailActivity.
 */
package com.zenvotra.eschool.ui.trainroom;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.zenvotra.common.base.adapter.ViewHolder;
import com.zenvotra.common.base.fragment.BaseXListViewFragment;
import com.zenvotra.common.bean.DataChanged;
import com.zenvotra.common.enums.OfficialDocStatusEnum;
import com.zenvotra.common.http.RESTUtil;
import com.zenvotra.common.http.api.RESTService;
import com.zenvotra.common.http.model.ListResp;
import com.zenvotra.common.http.model.LoginResp;
import com.zenvotra.common.http.trainroom.TrainingRoomApprove;
import com.zenvotra.common.logger.LogUtils;
import com.zenvotra.common.util.AppUtil;
import com.zenvotra.common.util.ErrorParseHelper;
import com.zenvotra.eschool.R;

import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class TrainRoomApprovalListFragment extends BaseXListViewFragment<TrainingRoomApprove> {
    /**
     * Status filter sent with every list request and passed on to the detail screen; it stays 0
     * when the fragment has no arguments at all.
     */
    private int mQueryType;
    // Circled labels for class sections 1 to 12
    private String[] classNum = {"①", "②", "③", "④", "⑤", "⑥", "⑦", "⑧", "⑨", "⑩", "⑪", "⑫"};
    /**
     * Total record count from the last successful response; it is 0 until a response sets it, so
     * only page 1 can be fetched before then.
     */
    private int mTotal;

    @Override
    protected void initParams() {
        super.initParams();
        Bundle mBundle = getArguments();
        if (null != mBundle) {
            mQueryType = mBundle.getInt("KEY_QUERY_TYPE", OfficialDocStatusEnum.WAIT.value());
        }
        // Paired with the unregister in onDestroyView; registering twice without it would make
        // EventBus throw.
        EventBus.getDefault().register(this);
    }

    @Override
    public int adapterLayoutId() {
        return R.layout.layout_train_approval_item;
    }

    @Override
    public void loadDataAsync(int nextPage, int pageSize) {
        // Page 1 is always fetched; a later page only if records remain past the earlier pages.
        // With pageSize 10 and total 25, page 3 is fetched (25 > 20) but page 4 is not (25 ≤ 30).
        if (1 == nextPage || mTotal > (nextPage - 1) * pageSize) {
            RESTUtil.getRest().executeTask(new TrainRoomApprovalRecordsRunnable(nextPage, pageSize));
        } else {
            // Ends paging and still fills with null so the list leaves its loading state and the
            // broadcast is sent.
            setLoadAllData(true);
            fillDataToAdapter(null);
        }
    }

    @Override
    public void fillAdapterData(ViewHolder mHolder, TrainingRoomApprove item, boolean isScrolling) {
        String avatar = item.getPhoto();
        if (TextUtils.isEmpty(avatar)) {
            mHolder.setImageResource(R.id.mytask_icon, R.drawable.info_moren);
        } else {
            mHolder.setImageIconUrl(R.id.mytask_icon, item.getPhoto(), 42);
        }
        String num = "";
        // Sorts the item's own section array in place, so labels come out ascending: {3, 1}
        // becomes "① ③ ".
        Arrays.sort(item.getSection());
        for (int i = 0; i < item.getSection().length; i++) {
            // Section number n maps to classNum[n - 1], so section values are expected in 1..12.
            num += classNum[item.getSection()[i] - 1] + " ";
        }
        mHolder.setText(R.id.mytask_title, item.getApplyName())
                .setText(R.id.mytask_username, item.getDate())
                .setText(R.id.train_num_tv, num)
                .setText(R.id.ask_for_leave_reason, item.getClassName())
                .setBackgroundRes(R.id.ask_for_leave_reason ,R.drawable.corner_official_approval_meeting)
                .setTextColor(R.id.ask_for_leave_reason, getResources().getColor(R.color.shape_color_meeting));
        // Status 2 and 3 get different badges; any other status hides the badge, which matters
        // because row views are reused.
        if (item.getStatus() == 2) {
            mHolder.setImageResource(R.id.mytask_state, R.drawable.task_revoke).setVisible(R.id.mytask_state, true);
        } else if (item.getStatus() == 3) {
            mHolder.setImageResource(R.id.mytask_state, R.drawable.task_noused).setVisible(R.id.mytask_state, true);
        } else {
            mHolder.setVisible(R.id.mytask_state, false);
        }
    }

    @Override
    public void onItemClick(TrainingRoomApprove item) {
        // The record id is sent as KEY_LEAVE_ID and the query type as a string, together with a
        // fixed title.
        skipToActivity(TrainRoomDetailActivity.class, new String[]{"KEY_LEAVE_ID", "KEY_QUERY_TYPE", "KEY_TITLE"}, new String[]{item.getTraId(), mQueryType + "", "审批"});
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
        int queryType = mBundle.getInt("KEY_QUERY_TYPE");
        // A missing KEY_TASK_RESULT counts as success.
        boolean result = mBundle.getBoolean("KEY_TASK_RESULT", true);
        // Only events for this list's query type reload it, so other approval lists are left
        // alone.
        if (queryType == mQueryType && result) {
            loadData();
        }
    }

    /**
     * Carries the page arguments so the request can be run as a task by RESTUtil's executor.
     */
    private class TrainRoomApprovalRecordsRunnable implements Runnable {

        private int pageIndex;

        private int pageSize;

        private TrainRoomApprovalRecordsRunnable(int pageIndex, int pageSize) {
            this.pageIndex = pageIndex;
            this.pageSize = pageSize;
        }

        @Override
        public void run() {
            TrainRoomApprovalListFragment.this.reqTrainRoomApprovalRecords(pageIndex, pageSize);
        }
    }

    private void reqTrainRoomApprovalRecords(int pageIndex, int pageSize) {
        // Without a cached login nothing is requested and the adapter is not filled.
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (mLoginResp != null) {
            RESTService mRestService = RESTUtil.getRest().getAskForService("tr");
            Call<ListResp<TrainingRoomApprove>> mCall = mRestService.getTrainRoomApprovalList(mLoginResp.getAccessToken(), pageIndex, pageSize, mQueryType);
            mCall.enqueue(new Callback<ListResp<TrainingRoomApprove>>() {
                @Override
                public void onResponse(Response<ListResp<TrainingRoomApprove>> response, Retrofit retrofit) {
                    List<TrainingRoomApprove> mAskForRecordInfos = null;
                    if (response.isSuccess()) {
                        ListResp<TrainingRoomApprove> mListResp = response.body();
                        if (mListResp != null) {
                            mTotal = mListResp.getTotal();
                            // Uses getPageSize() rather than the pageSize argument; with total 20,
                            // page 2 and size 10, 20 ≤ 20 so paging ends.
                            if (mTotal <= pageIndex * getPageSize()) {
                                setLoadAllData(true);
                            }
                            mAskForRecordInfos = mListResp.getRows();
                        }
                    } else {
                        // On an error response the rows stay null, but the adapter is still filled
                        // below so loading stops.
                        ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                    }
                    fillDataToAdapter(mAskForRecordInfos);
                }

                @Override
                public void onFailure(Throwable throwable) {
                    // A network failure also fills with null, which still sends the broadcast.
                    fillDataToAdapter(null);
                    LogUtils.e("onFailure " + throwable.getLocalizedMessage());
                }
            });
        }
    }

    /**
     * Every load, including failed or empty ones, sends TRAIN_ROOM_APPROVAL_CHANGED while the
     * fragment is attached.
     */
    private void fillDataToAdapter(List<TrainingRoomApprove> mAskForRecordInfos) {
        addDataToAdapter(mAskForRecordInfos);
        if (getContext() == null) {
            return;
        }
        Intent intent = new Intent("TRAIN_ROOM_APPROVAL_CHANGED");
        getContext().sendBroadcast(intent);
    }
}
