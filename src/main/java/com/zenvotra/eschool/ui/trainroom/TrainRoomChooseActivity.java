/*
 * Lists training rooms page by page so the user can pick one; tapping a row posts a
 * DataChanged<Bundle> with the room id and name on EventBus and closes the screen. Paging works as
 * loadDataAsync checking mTotal, RoomsRunnable calling reqRoomsList, and its callback updating
 * mTotal and adding rows. The activity is registered on EventBus from initParams until onDestroy.
 */
package com.zenvotra.eschool.ui.trainroom;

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

public class TrainRoomChooseActivity extends BaseXListViewActivity<ChooseTrainRoom> {
    /**
     * Total room count from the last successful response; 0 until one arrives.
     */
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
        // Page 1 always loads; with pageSize 10 and total 25, page 3 loads (25 > 20) and page 4
        // does not.
        if (1 == nextPage || mTotal > (nextPage - 1) * pageSize) {
            RESTUtil.getRest().executeTask(new RoomsRunnable(nextPage, pageSize));
        } else {
            setLoadAllData(true);
            // Adding null ends the loading state without adding rows.
            addDataToAdapter(null);
        }
    }

    @Override
    public void fillAdapterData(ViewHolder mHolder, ChooseTrainRoom item, boolean isScrolling) {
        mHolder.setText(R.id.room_name_tv, item.getName());
    }

    @Override
    public void onItemClick(ChooseTrainRoom item) {
        // Posted before finish so a subscriber on the calling screen receives the choice.
        EventBus.getDefault().post(initEventData(item.getId(), item.getName()));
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
            TrainRoomChooseActivity.this.reqRoomsList(nextPage, pageSize);
        }
    }

    private void reqRoomsList(final int nextPage, int pageSize) {
        // Without a cached login no request is made and the adapter is not filled.
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (mLoginResp != null) {
            RESTService mRestService = RESTUtil.getRest().getService("uc");
            Call<ListResp<ChooseTrainRoom>> mCall = mRestService.getTrainRoom(nextPage, pageSize, mLoginResp.getAccessToken());
            mCall.enqueue(new Callback<ListResp<ChooseTrainRoom>>() {
                @Override
                public void onResponse(Response<ListResp<ChooseTrainRoom>> response, Retrofit retrofit) {
                    List<ChooseTrainRoom> mRooms = null;
                    if (response.isSuccess()) {
                        ListResp<ChooseTrainRoom> mListResp = response.body();
                        if (mListResp != null) {
                            mTotal = mListResp.getTotal();
                            // Strict less-than: with total 20, page 2 and size 10 paging is not
                            // marked done here, so the next loadDataAsync (20 > 20 false) ends it
                            // instead.
                            if (mTotal < nextPage * getPageSize()) {
                                setLoadAllData(true);
                            }
                            mRooms = mListResp.getRows();
                        }
                    } else {
                        // Rows stay null on an error response but are still passed on so loading
                        // stops.
                        ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                    }
                    addDataToAdapter(mRooms);
                }

                @Override
                public void onFailure(Throwable throwable) {
                    addDataToAdapter(null);
                    // The toast text is fixed and does not include the failure cause.
                    ToastManager.getInstance(getContext()).show("请求失败");
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventMainThread(DataChanged<Bundle> event) {
    }

    private DataChanged<Bundle> initEventData(String roomid, String roomname) {
        Bundle mBundle = new Bundle();
        mBundle.putString("KEY_ID", roomid);
        mBundle.putString("KEY_RESULT", roomname);
        // Tags the event with the string "room" under KEY_QUERY_TYPE; KEY_RESULT carries the room
        // name.
        mBundle.putString("KEY_QUERY_TYPE", "room");
        return new DataChanged<>(mBundle);
    }


}
