/*
 * Shows a paged list of the signed-in user's week classes between a start and an end time taken
 * from the launching intent. For each page, loadDataAsync either hands a RoomsRunnable to the
 * RESTUtil executor or, once the known total is covered, marks the list complete. The runnable
 * calls reqRoomsList, which queries the attendance service with the cached access token, stores
 * the server total in mTotal for the next paging decision and passes the rows to addDataToAdapter.
 */
package com.zenvotra.eschool.ui.teachersign;

import com.zenvotra.common.base.BaseXListViewActivity;
import com.zenvotra.common.base.adapter.ViewHolder;
import com.zenvotra.common.http.RESTUtil;
import com.zenvotra.common.http.api.RESTService;
import com.zenvotra.common.http.attendance.MyWeekClass;
import com.zenvotra.common.http.model.ListResp;
import com.zenvotra.common.http.model.LoginResp;
import com.zenvotra.common.util.AppUtil;
import com.zenvotra.common.util.ErrorParseHelper;
import com.zenvotra.common.util.ToastManager;
import com.zenvotra.eschool.R;

import java.util.List;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class MyWeekClassesActivity extends BaseXListViewActivity<MyWeekClass> {

    /**
     * Row total from the last successful response; it stays 0 until one arrives, so before that
     * only page 1 passes the check in loadDataAsync.
     */
    private int mTotal;
    /**
     * Read once from the intent extras and sent unchanged with every page request; null when the
     * extras are absent.
     */
    private String startTime, endTime;

    /**
     * 初始化自定义参数
     */
    @Override
    public void initParams() {
        super.initParams();
        endTime = getIntent().getStringExtra("endTime");
        startTime = getIntent().getStringExtra("startTime");
    }

    @Override
    public int adapterLayoutId() {
        return R.layout.layout_trainroom_item;
    }

    /**
     * 加载异步数据
     *
     * @param nextPage
     * @param pageSize
     */
    @Override
    public void loadDataAsync(int nextPage, int pageSize) {

        // Page 1 is always fetched, and later pages only while rows remain past the earlier pages:
        // with mTotal 25 and pageSize 10, page 3 gives 25 > 20 and is fetched, while page 4 gives
        // 25 > 30, which is false, so loading ends.
        if (1 == nextPage || mTotal > (nextPage - 1) * pageSize)
            RESTUtil.getRest().executeTask(new RoomsRunnable(nextPage, pageSize));
        else {
            setLoadAllData(true);
            // A null batch still goes to the adapter, as it does on the failure paths of
            // reqRoomsList.
            addDataToAdapter(null);
        }

    }

    /**
     * 适配数据
     */
    @Override
    public void fillAdapterData(ViewHolder mHolder, MyWeekClass item, boolean isScrolling) {
        // Each row joins date, section time and section name with single spaces.
        mHolder.setText(R.id.room_name_tv, item.getDate()+" "  + item.getSectionTime()+" "+item.getSectionName());

    }

    @Override
    public void onItemClick(MyWeekClass item) {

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

    private void reqRoomsList(final int nextPage, final int pageSize) {
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        // Without a cached login no request is made and nothing is passed to the adapter.
        if (mLoginResp != null) {
            RESTService mRestService = RESTUtil.getRest().getServiceAt8083("attendance");

            Call<ListResp<MyWeekClass>> mCall = mRestService.getWeekClass(mLoginResp.getAccessToken(), startTime, endTime, nextPage, pageSize);
            mCall.enqueue(new Callback<ListResp<MyWeekClass>>() {
                @Override
                public void onResponse(Response<ListResp<MyWeekClass>> response, Retrofit retrofit) {

                    List<MyWeekClass> mWeekClasses = null;
                    if (response.isSuccess()) {
                        final ListResp<MyWeekClass> mListResp = response.body();
                        if (mListResp != null) {
                            mTotal = mListResp.getTotal();
                            // Marks the last page as soon as the total cannot fill it: with total
                            // 25 and page size 10, page 3 gives 25 < 30 and stops further loads.
                            if (mTotal < nextPage * getPageSize()) {
                                setLoadAllData(true);
                            }
                            mWeekClasses = mListResp.getRows();
                        }
                    } else {
                        ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                    }
                    // Runs for every response, so error responses and empty bodies pass null to
                    // the adapter.
                    addDataToAdapter(mWeekClasses);

                }

                @Override
                public void onFailure(Throwable throwable) {
                    addDataToAdapter(null);
                    ToastManager.getInstance(getContext()).show("请求失败");
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
