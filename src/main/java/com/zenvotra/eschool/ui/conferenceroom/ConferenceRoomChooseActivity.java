/*
 * Lets the user pick a conference room from a paged list, then returns the choice over EventBus as
 * a DataChanged Bundle and closes. Paging follows the same pattern as the approval list.
 * loadDataAsync stops early once mTotal is covered; otherwise RoomsRunnable queues reqRoomsList,
 * whose callback updates mTotal and appends the rows. The activity registers with EventBus in
 * initParams and unregisters in onDestroy.
 */
package com.zenvotra.eschool.ui.conferenceroom;

import android.os.Bundle;

import com.zenvotra.common.base.BaseXListViewActivity;
import com.zenvotra.common.base.adapter.ViewHolder;
import com.zenvotra.common.bean.DataChanged;
import com.zenvotra.common.http.RESTUtil;
import com.zenvotra.common.http.api.RESTService;
import com.zenvotra.common.http.model.ListResp;
import com.zenvotra.common.http.model.LoginResp;
import com.zenvotra.common.http.trainroom.ChooseTrainRoom;
import com.zenvotra.common.util.AppUtil;
import com.zenvotra.common.util.ErrorParseHelper;
import com.zenvotra.common.util.ToastManager;
import com.zenvotra.eschool.R;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * 会议室选择页
 */
public class ConferenceRoomChooseActivity extends BaseXListViewActivity<ChooseTrainRoom> {
    //总记录数
    private int mTotal;

    @Override
    public void initParams() {
        super.initParams();
        EventBus.getDefault().register(this);
    }

    @Override
    public int adapterLayoutId() {
        return R.layout.layout_trainroom_item;
    }


    @Override
    public void loadDataAsync(int nextPage, int pageSize) {
        //如果不是第一页且总记录数不超过已加载的记录数
        if (1 != nextPage && mTotal <= (nextPage - 1) * pageSize) {
            // Example: total 30, page size 10, next page 4 gives 30 <= 30, so loading ends without
            // a request.
            setLoadAllData(true);
            addDataToAdapter(null);
        } else {
            RESTUtil.getRest().executeTask(
                    new RoomsRunnable(nextPage, pageSize));
        }
    }

    @Override
    public void fillAdapterData(ViewHolder mHolder, ChooseTrainRoom item, boolean isScrolling) {
        // Rows show only the room name. The id and location are used only when a row is clicked.
        mHolder.setText(R.id.room_name_tv, item.getName());
    }

    @Override
    public void onItemClick(ChooseTrainRoom item) {
        /** 发送选择结果 */
        EventBus.getDefault().post(
                initEventData(item.getId(), item.getName(),item.getLocation()));
        // The event is posted before the screen closes, carrying id, name and location from the
        // clicked row.
        finish();
    }

    @Override
    public boolean enablePullRefresh() {
        return true;
    }

    @Override
    public boolean enablePullLoad() {
        return true;
    }

    private class RoomsRunnable implements Runnable {
        private int nextPage;
        private int pageSize;

        private RoomsRunnable(int nextPage, int pageSize) {
            this.nextPage = nextPage;
            this.pageSize = pageSize;
        }

        @Override
        public void run() {
            reqRoomsList(nextPage, pageSize);
        }
    }

    private void reqRoomsList(final int nextPage, int pageSize) {
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(),
                LoginResp.class);
        // Without a cached login nothing is requested and the adapter is not called.
        if (mLoginResp != null) {
            // Rooms come from the uc service, not from the mra service that the approval screens
            // use.
            RESTService mRestService = RESTUtil.getRest().getService("uc");
            Call<ListResp<ChooseTrainRoom>> mCall = mRestService.getConferenceRoom(
                    nextPage, pageSize, mLoginResp.getAccessToken());
            mCall.enqueue(new Callback<ListResp<ChooseTrainRoom>>() {

                @Override
                public void onResponse(Response<ListResp<ChooseTrainRoom>> response,
                                       Retrofit retrofit) {
                    List<ChooseTrainRoom> mRooms = null;
                    if (response.isSuccess()) {
                        ListResp<ChooseTrainRoom> mListResp = response.body();
                        if (mListResp != null) {
                            mTotal = mListResp.getTotal();
                            // This check uses a strict less-than. Total 20 at page 2 with size 10
                            // is not marked complete here, so the next pull asks for page 3, and
                            // loadDataAsync then stops it because 20 <= 20.
                            if (mTotal < nextPage * getPageSize()) {
                                setLoadAllData(true);
                            }
                            mRooms = mListResp.getRows();
                        }
                    } else {
                        // On an error mRooms stays null, so the adapter receives null.
                        ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                    }
                    addDataToAdapter(mRooms);
                }

                @Override
                public void onFailure(Throwable throwable) {
                    // A failure appends nothing and shows a toast instead of logging.
                    addDataToAdapter(null);
                    ToastManager.getInstance(getContext()).show(
                            "请求失败");
                }
            });
        }
    }

    /**
     * EventBus注册要求至少有一个订阅方法，此处不做处理
     *
     * @param event
     */
    @Subscribe
    public void onEventMainThread(DataChanged<Bundle> event) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 初始化返回数据
     */
    private DataChanged<Bundle> initEventData(String id, String name, String location) {
        Bundle mBundle = new Bundle();
        mBundle.putString("KEY_ID", id);
        mBundle.putString("KEY_RESULT",name);
        mBundle.putString("KEY_BEDROOM",location);
        // The query type "room" marks this result as a room choice. The room name goes under
        // KEY_RESULT and the location under KEY_BEDROOM.
        mBundle.putString("KEY_QUERY_TYPE", "room");
        return new DataChanged<Bundle>(mBundle);
    }
}
