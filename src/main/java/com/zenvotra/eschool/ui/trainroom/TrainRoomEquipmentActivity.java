/*
 * Lists the equipment for the id in the "KEY_ID" extra as a paged, pull-to-refresh list. Tapping
 * an item posts it in a DataChanged event tagged "equipment" and closes the screen. The base list
 * class calls loadDataAsync for each page. That method uses mTotal from the previous response to
 * decide whether another page exists. If one does, it queues a TrainRoomEquipmentRunnable on
 * RESTUtil's executor, and the request callback always hands rows, or null, back through
 * addDataToAdapter.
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
import com.zenvotra.common.http.trainroom.Equipment;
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
 * 实训室的设备列表页面
 */
public class TrainRoomEquipmentActivity extends BaseXListViewActivity<Equipment> {
    /**
     * The total row count from the latest response. It stays 0 until the first response, which is
     * why page 1 is always requested.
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
        // With a page size of 10 and mTotal of 25, page 3 is requested because 25 > 20. Page 4 is
        // not requested because 25 > 30 is false, so the list is marked fully loaded and the empty
        // add ends the loading state.
        if (1 == nextPage || (mTotal > (nextPage - 1) * pageSize)) {
            RESTUtil.getRest().executeTask(
                    new TrainRoomEquipmentRunnable(nextPage, pageSize));
        } else {
            setLoadAllData(true);
            addDataToAdapter(null);
        }
    }

    @Override
    public void fillAdapterData(ViewHolder mHolder, Equipment item, boolean isScrolling) {
        mHolder.setText(R.id.room_name_tv, item.getName());
    }

    @Override
    public void onItemClick(Equipment item) {
        EventBus.getDefault().post(initEventData(item));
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

    private void reqTrainRoomEquipmentList(final int nextPage, final int pageSize) {
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        // With no cached login this returns without calling addDataToAdapter.
        if (mLoginResp == null) {
            return;
        }
        RESTService mRestService = RESTUtil.getRest().getService("uc");
        Call<ListResp<Equipment>> mCall = mRestService.getTrainRoomEquipment(getIntent()
                .getStringExtra("KEY_ID"), nextPage, pageSize, mLoginResp.getAccessToken());
        mCall.enqueue(new Callback<ListResp<Equipment>>() {
            @Override
            public void onResponse(Response<ListResp<Equipment>> response, Retrofit retrofit) {
                List<Equipment> mEquipments = null;
                if (response.isSuccess()) {
                    ListResp<Equipment> mListResp = response.body();
                    if (mListResp != null) {
                        mTotal = mListResp.getTotal();
                        // Compares against getPageSize() rather than the pageSize argument. With a
                        // total of 25 on page 3 of size 10, 25 < 30 marks everything loaded. With
                        // a total of 20 on page 2, the flag is not set here, but the next
                        // loadDataAsync call stops because 20 > 20 is false.
                        if (mTotal < nextPage * getPageSize()) {
                            setLoadAllData(true);
                        }
                        mEquipments = mListResp.getRows();
                    }
                } else {
                    ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                }
                // Runs on success, on an error response and on an empty body alike. On an error or
                // an empty body it passes null, so the base class can end its loading state.
                addDataToAdapter(mEquipments);
            }

            @Override
            public void onFailure(Throwable t) {
                addDataToAdapter(null);
                ToastManager.getInstance(getContext()).show("请求失败");
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventMainThread(DataChanged<Bundle> event) {

    }

    private DataChanged<Bundle> initEventData(Equipment item) {
        Bundle mBundle = new Bundle();
        // Equipment is put as a Serializable, so it must implement Serializable for the bundle to
        // accept it.
        mBundle.putSerializable("KEY_RESULT", item);
        mBundle.putString("KEY_QUERY_TYPE", "equipment");

        return new DataChanged<Bundle>(mBundle);
    }

    /**
     * Captures the page number and page size when it is queued, so the request later runs with
     * exactly those values.
     */
    private class TrainRoomEquipmentRunnable implements Runnable {

        private int nextPage;
        private int pageSize;

        private TrainRoomEquipmentRunnable(int nextPage, int pageSize) {
            this.nextPage = nextPage;
            this.pageSize = pageSize;
        }

        @Override
        public void run() {
            reqTrainRoomEquipmentList(nextPage, pageSize);
        }
    }
}
