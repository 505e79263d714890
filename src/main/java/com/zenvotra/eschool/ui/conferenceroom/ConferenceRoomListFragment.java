/*
 * Shows a paged list of conference-room applications for one query type and refreshes it on
 * matching events. The base list fragment calls loadDataAsync for each page, which hands a
 * ConferenceRoomRecordsRunnable to RESTUtil; its run calls reqConferenceRoomRecords to fetch that
 * page with the cached login token. Every outcome ends in fillDataToAdapter, which appends the
 * rows and broadcasts CONFERENCE_ROOM_CHANGED. mTotal is set from each response and decides
 * whether later pages are requested. The EventBus subscription opened in initParams is closed in
 * onDestroyView, and onEventMainThread reloads when a change event names the same query type.
 */
package com.zenvotra.eschool.ui.conferenceroom;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zenvotra.common.base.adapter.ViewHolder;
import com.zenvotra.common.base.fragment.BaseXListViewFragment;
import com.zenvotra.common.bean.DataChanged;
import com.zenvotra.common.enums.DeviceRepairsResultEnum;
import com.zenvotra.common.http.RESTUtil;
import com.zenvotra.common.http.api.RESTService;
import com.zenvotra.common.http.conference.MRAReleaseDto;
import com.zenvotra.common.http.model.ListResp;
import com.zenvotra.common.http.model.LoginResp;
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

public class ConferenceRoomListFragment extends BaseXListViewFragment<MRAReleaseDto> {

    /**
     * Query type from the fragment arguments; it is sent with each list request, passed to the
     * detail screen and matched against incoming events.
     */
    private String mQueryType;
    /**
     * Total row count from the last successful response; it stays zero until then, so before any
     * response only page 1 is fetched.
     */
    private int mTotal;

    @Override
    protected void initParams() {
        super.initParams();
        Bundle mBundle = getArguments();
        if (mBundle != null) {
            mQueryType = mBundle.getString("KEY_QUERY_TYPE");
        }
        // Registration here is paired with unregister in onDestroyView; keep both ends paired so
        // events are not delivered after the view is gone.
        EventBus.getDefault().register(this);
    }

    @Override
    public int adapterLayoutId() {
        return R.layout.layout_trainroom_list_item;
    }

    @Override
    public void loadDataAsync(int nextPage, int pageSize) {
        // Page 1 is always requested; later pages only while rows remain. Example with total 25
        // and size 10: page 3 checks 25 > 20 and fetches, while page 4 checks 25 > 30 and stops.
        if (1 == nextPage || mTotal > (nextPage - 1) * pageSize) {
            RESTUtil.getRest().executeTask(new ConferenceRoomRecordsRunnable(nextPage, pageSize));
        } else {
            // When nothing remains, the list is marked complete and given null, so the load
            // attempt still ends through the same path.
            setLoadAllData(true);
            fillDataToAdapter(null);
        }
    }

    @Override
    public void fillAdapterData(ViewHolder mHolder, MRAReleaseDto item, boolean isScrolling) {
        // The circle badge shows the first Chinese character of the room name, and the count view
        // is hidden for this list.
        mHolder.setText(R.id.mytask_askfor_type, StringUtil.getFirstChinese(item.getRoomName()))
                .setTextColorRes(R.id.mytask_askfor_type, R.color.shape_color_meeting)
                .setBackgroundRes(R.id.mytask_askfor_type, R.drawable.shape_circle_offcial_meeting_type)
                .setText(R.id.mytask_askfor_duration, item.getRoomName())
                .setText(R.id.mytask_askfor_end, item.getApplyTime()).setVisible(R.id.mytask_askfor_num, false);

        //判断状态
        DeviceRepairsResultEnum type = item.getStatus();
        // Revoked and refused entries get a status image; every other status hides it explicitly,
        // because a reused row view may still show an image from an earlier item.
        if (type == DeviceRepairsResultEnum.REVOKE) {//撤销
            mHolder.setImageResource(R.id.mytask_state, R.drawable.task_revoke).setVisible(R.id.mytask_state, true);
        } else if (type == DeviceRepairsResultEnum.REFUSE) {
            mHolder.setImageResource(R.id.mytask_state, R.drawable.task_reject).setVisible(R.id.mytask_state, true);
        } else {
            mHolder.setVisible(R.id.mytask_state, false);
        }
    }

    @Override
    public void onItemClick(MRAReleaseDto item) {
        // Opens the detail screen with the item id, this list's query type and a fixed title,
        // keyed in the same order as the values.
        skipToActivity(ConferenceRoomDetailActivity.class,
                new String[]{"KEY_LEAVE_ID", "KEY_QUERY_TYPE", "KEY_TITLE"},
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

    /**
     * 监听数据更新，类型匹配时刷新列表
     */
    @Subscribe
    public void onEventMainThread(DataChanged<Bundle> event) {
        Bundle mBundle = event.getMsg();
        String queryType = mBundle.getString("KEY_QUERY_TYPE");
        boolean result = mBundle.getBoolean("KEY_TASK_RESULT", true);
        // Reloads only when the event names this fragment's query type and the result flag is true
        // or absent; events without a query type are ignored.
        if (queryType != null && queryType.equals(mQueryType) && result) {
            loadData();
        }
    }

    /**
     * Captures the page index and size at request time, so the task runs with the values the list
     * asked for.
     */
    private class ConferenceRoomRecordsRunnable implements Runnable {
        private int pageIndex;
        private int pageSize;

        private ConferenceRoomRecordsRunnable(int pageIndex, int pageSize) {
            this.pageIndex = pageIndex;
            this.pageSize = pageSize;
        }

        @Override
        public void run() {
            reqConferenceRoomRecords(pageIndex, pageSize);
        }
    }

    private void reqConferenceRoomRecords(int pageIndex, int pageSize) {
        // Without a cached login no request is made, and the list receives null.
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (mLoginResp != null) {
            RESTService mRestService = RESTUtil.getRest().getAskForService("mra");
            Call<ListResp<MRAReleaseDto>> mCall = mRestService.getConferenceRoomReleaseList(mQueryType,
                    mLoginResp.getAccessToken(), pageIndex, pageSize);
            mCall.enqueue(new Callback<ListResp<MRAReleaseDto>>() {
                @Override
                public void onResponse(Response<ListResp<MRAReleaseDto>> response, Retrofit retrofitInstance) {
                    List<MRAReleaseDto> mAskForRecordInfos = null;
                    if (response.isSuccess()) {
                        ListResp<MRAReleaseDto> mListResp = response.body();
                        if (mListResp != null) {
                            // Example with total 25, page 3 and size 10: 25 <= 30, so the list is
                            // marked fully loaded after this page.
                            mTotal = mListResp.getTotal();
                            if (mTotal <= pageIndex * getPageSize()) {
                                setLoadAllData(true);
                            }
                            mAskForRecordInfos = mListResp.getRows();
                        }
                    } else {
                        // On an HTTP error the error body goes to the parser, and the list still
                        // gets null, so each response path reaches fillDataToAdapter.
                        ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                    }
                    fillDataToAdapter(mAskForRecordInfos);
                }

                @Override
                public void onFailure(Throwable throwable) {
                    // A network failure also completes the load, with no rows.
                    fillDataToAdapter(null);
                    LogUtils.e("onFailure " + throwable.getLocalizedMessage());
                }
            });
        } else {
            fillDataToAdapter(null);
        }
    }

    /**
     * Appends the rows, or nothing, and then announces the change after every completed load,
     * including empty and failed ones.
     */
    private void fillDataToAdapter(List<MRAReleaseDto> mAskForRecordInfos) {
        addDataToAdapter(mAskForRecordInfos);

        //通知会议室记录已更新
        Intent intent = new Intent("CONFERENCE_ROOM_CHANGED");
        // getContext returns null once the fragment is detached, which can happen before a late
        // callback arrives; the broadcast is then skipped, but the rows are still added.
        if (getContext() != null) {
            getContext().sendBroadcast(intent);
        }
    }
}
