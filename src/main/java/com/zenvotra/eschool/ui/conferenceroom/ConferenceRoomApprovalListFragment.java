/*
 * Loads one tab's pages of conference room approvals, using the query type from its KEY_QUERY_TYPE
 * argument, and renders each row with applicant, time, room and a status icon. Paging runs through
 * loadDataAsync, which either stops early once mTotal shows that everything is loaded or queues a
 * request. That request's callback updates mTotal and hands the rows to fillDataToAdapter, which
 * adds them and broadcasts CONFERENCE_ROOM_APPROVAL_CHANGED so the hosting activity refreshes its
 * counts. An EventBus subscription, registered in initParams and removed in onDestroyView, reloads
 * the list when a DataChanged event for the same query type reports success.
 */
package com.zenvotra.eschool.ui.conferenceroom;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.zenvotra.common.base.adapter.ViewHolder;
import com.zenvotra.common.base.fragment.BaseXListViewFragment;
import com.zenvotra.common.bean.DataChanged;
import com.zenvotra.common.enums.DeviceRepairsResultEnum;
import com.zenvotra.common.http.RESTUtil;
import com.zenvotra.common.http.api.RESTService;
import com.zenvotra.common.http.conference.MRAApprovalDto;
import com.zenvotra.common.http.model.ListResp;
import com.zenvotra.common.http.model.LoginResp;
import com.zenvotra.common.logger.LogUtils;
import com.zenvotra.common.util.AppUtil;
import com.zenvotra.common.util.ErrorParseHelper;
import com.zenvotra.eschool.R;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * 会议室审批记录
 */
public class ConferenceRoomApprovalListFragment extends
        BaseXListViewFragment<MRAApprovalDto> {
    //查询类型
    private String mQueryType;
    //总记录数
    private int mTotal;

    @Override
    protected void initParams() {
        super.initParams();
        Bundle mBundle = getArguments();
        if (mBundle != null) {
            // Without arguments mQueryType stays null, and that null is what the list request and
            // the detail screen receive.
            mQueryType = mBundle.getString("KEY_QUERY_TYPE");
        }
        EventBus.getDefault().register(this);
    }

    @Override
    public int adapterLayoutId() {
        return R.layout.layout_confercence_approval_item;
    }


    @Override
    public void loadDataAsync(int nextPage, int pageSize) {
        //如果不是第一页且总记录数不超过已加载的记录数
        if (1 != nextPage && mTotal <= (nextPage - 1) * pageSize) {
            // Example: total 20, page size 10, next page 3 gives 20 <= 20, so the list is marked
            // complete and an empty fill ends the load without any request.
            setLoadAllData(true);
            fillDataToAdapter(null);
        } else {
            // Page 1 always goes to the server, so a refresh does not depend on a stale mTotal.
            RESTUtil.getRest().executeTask(
                    new ConferenceRoomApprovalRecordsRunnable(nextPage, pageSize));
        }
    }

    @Override
    public void fillAdapterData(ViewHolder mHolder, MRAApprovalDto item,
                                boolean isScrolling) {
        String avatar    =  item.getAvatar();
        // An empty avatar URL falls back to the default drawable. Otherwise the image loads from
        // the URL at size 42.
        if (TextUtils.isEmpty(avatar))
            mHolder.setImageResource(R.id.mytask_icon, R.drawable.info_moren);
        else
            mHolder.setImageIconUrl(R.id.mytask_icon, item.getAvatar(), 42);

        mHolder.setText(R.id.mytask_username, item.getName()).setText(
                R.id.train_num_tv, item.getApplyTime()).setText(R.id.ask_for_leave_reason, item.getRoomName())
                .setBackgroundRes(R.id.ask_for_leave_reason,
                        R.drawable.corner_official_approval_meeting)
                .setTextColor(R.id.ask_for_leave_reason, getResources().getColor(R.color.shape_color_meeting));

        // Only REVOKE and REFUSE show a state icon. Every other status hides the view, so a reused
        // row never keeps an icon from an earlier item.
        DeviceRepairsResultEnum type = item.getStatus();
        if (type == DeviceRepairsResultEnum.REVOKE) {
            mHolder.setImageResource(R.id.mytask_state, R.drawable.task_revoke)
                    .setVisible(R.id.mytask_state, true);
        } else if (type == DeviceRepairsResultEnum.REFUSE) {
            mHolder.setImageResource(R.id.mytask_state, R.drawable.task_reject)
                    .setVisible(R.id.mytask_state, true);
        }
        //未撤销或者未拒绝
        else {
            mHolder.setVisible(R.id.mytask_state, false);
        }
    }

    @Override
    public void onItemClick(MRAApprovalDto item) {
        // Opens the detail screen with the record id, this tab's query type and the fixed title
        // 审批.
        skipToActivity(ConferenceRoomDetailActivity.class,
                new String[]{"KEY_LEAVE_ID",
                        "KEY_QUERY_TYPE",
                        "KEY_TITLE"},
                new String[]{item.getId(),
                        mQueryType,
                        "审批"});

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
     * 接收数据变化通知，同类型且结果成功时重新加载
     *
     * @param event
     */
    @Subscribe
    public void onEventMainThread(DataChanged<Bundle> event) {
        Bundle mBundle = event.getMsg();
        String queryType = mBundle.getString("KEY_QUERY_TYPE");
        // A missing KEY_TASK_RESULT counts as success.
        boolean result = mBundle.getBoolean("KEY_TASK_RESULT", true);
        // Only the tab whose query type matches the event reloads. The other tab ignores it.
        if (queryType.equals(mQueryType) && result) {
            loadData();
        }
    }

    /**
     * Carries the page number and size into the request that executeTask runs.
     */
    private class ConferenceRoomApprovalRecordsRunnable implements Runnable {
        private int pageIndex;
        private int pageSize;

        private ConferenceRoomApprovalRecordsRunnable(int pageIndex, int pageSize) {
            this.pageIndex = pageIndex;
            this.pageSize = pageSize;
        }

        @Override
        public void run() {
            reqConferenceRoomApprovalRecords(pageIndex, pageSize);
        }

    }

    private void reqConferenceRoomApprovalRecords(final int pageIndex, int pageSize) {
        LoginResp mLoginResp = AppUtil
                .getCacheResp(getContext(), LoginResp.class);
        // Without a cached login no request is sent, but the null fill still ends the load and
        // triggers the broadcast.
        if (mLoginResp != null) {
            RESTService mRestService = RESTUtil.getRest().getAskForService("mra");
            Call<ListResp<MRAApprovalDto>> mCall = mRestService
                    .getConferenceRoomApproveList(mQueryType, mLoginResp.getAccessToken(),
                            pageIndex, pageSize);
            mCall.enqueue(new Callback<ListResp<MRAApprovalDto>>() {

                @Override
                public void onResponse(Response<ListResp<MRAApprovalDto>> response,
                                       Retrofit retrofit) {
                    List<MRAApprovalDto> mAskForRecordInfos = null;
                    if (response.isSuccess()) {
                        ListResp<MRAApprovalDto> mListResp = response
                                .body();
                        if (mListResp != null) {
                            // mTotal is refreshed on every successful page. The check uses
                            // getPageSize() rather than the pageSize argument: total 15 on page 2
                            // with size 10 gives 15 <= 20, so loading stops.
                            mTotal = mListResp.getTotal();
                            if (mTotal <= pageIndex * getPageSize()) {
                                setLoadAllData(true);
                            }
                            mAskForRecordInfos = mListResp.getRows();
                        }
                    } else {
                        // On an error the rows stay null, so the adapter gets null and the
                        // broadcast still goes out.
                        ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                    }
                    fillDataToAdapter(mAskForRecordInfos);
                }

                @Override
                public void onFailure(Throwable throwable) {
                    // Handled the same way as an error response, with a null fill, followed by a
                    // log entry.
                    fillDataToAdapter(null);
                    LogUtils.e("onFailure " + throwable.getLocalizedMessage());

                }
            });
        } else {
            fillDataToAdapter(null);
        }
    }

    /**
     * Every load while the fragment is attached, including empty or failed ones, broadcasts so the
     * activity can refresh the tab counts.
     */
    private void fillDataToAdapter(List<MRAApprovalDto> mAskForRecordInfos) {
        // Callbacks can arrive after the fragment is detached. With no Context, both the rows and
        // the broadcast are dropped.
        if (getContext() == null) {
            return;
        }
        addDataToAdapter(mAskForRecordInfos);
        //发广播通知同类型数量刷新
        Intent intent = new Intent("CONFERENCE_ROOM_APPROVAL_CHANGED");
        getContext().sendBroadcast(intent);
    }
}
