/*
 * Lists the teachers who have one attendance status in one month, for the group stored in shared
 * preferences. The status, month and title come from intent extras. One request fetches the whole
 * list, and its size decides whether the base list treats all data as loaded. Tapping a person
 * opens a leave detail for status 6, and their sign records for any other status. Closing the
 * screen posts a DataChanged event on the default EventBus.
 */
package com.zenvotra.eschool.ui.teachersign;

import android.content.Intent;
import android.os.Bundle;

import com.zenvotra.common.base.BaseXListViewActivity;
import com.zenvotra.common.base.adapter.ViewHolder;
import com.zenvotra.common.bean.DataChanged;
import com.zenvotra.common.http.RESTUtil;
import com.zenvotra.common.http.api.RESTService;
import com.zenvotra.common.http.attendance.TeacherAttendanceCensus;
import com.zenvotra.common.http.model.LoginResp;
import com.zenvotra.common.util.AppUtil;
import com.zenvotra.common.util.ErrorParseHelper;
import com.zenvotra.common.util.SharedUtil;
import com.zenvotra.common.util.ToastManager;
import com.zenvotra.eschool.R;
import com.zenvotra.eschool.ui.askfor.AskForDetailActivity;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class CunCesPeopleListActivity extends BaseXListViewActivity<TeacherAttendanceCensus> {
    /**
     * Size of the last list returned by the server. It gates requests for later pages.
     */
    private int mTotal;
    private int status;
    private String startTime;
    @Override
    public void initParams() {
        super.initParams();
        // The "status" extra must be a decimal integer string, or parseInt throws here.
        status= Integer.parseInt(getIntent().getStringExtra("status"));
        startTime=getIntent().getStringExtra("setTime");
        setMiddleTxt(getIntent().getStringExtra("statusName")+"人员列表");
    }

    @Override
    public int adapterLayoutId() {
        return R.layout.layout_cunces_people_item;
    }

    @Override
    public void loadDataAsync(int nextPage, int pageSize) {
        // The first page is always requested. A later page is requested only if mTotal exceeds the
        // items the earlier pages cover. With pageSize 20 and mTotal 45, page 3 is fetched (45 >
        // 40) but page 4 is not (45 ≤ 60), and the list is marked fully loaded instead.
        if (1 == nextPage || mTotal > (nextPage - 1) * pageSize) {
            RESTUtil.getRest().executeTask(new RoomsRunnable(nextPage, pageSize));
        } else {
            setLoadAllData(true);
            addDataToAdapter(null);
        }
    }

    @Override
    public void fillAdapterData(ViewHolder mHolder, TeacherAttendanceCensus item, boolean isScrolling) {
        mHolder.setImageIconUrl(R.id.bedroom_icon, item.getPhoto());
        mHolder.setText(R.id.bedroom_desc, item.getName());
    }

    @Override
    public void onItemClick(TeacherAttendanceCensus item) {
        // Status 6 opens the completed leave detail, with the teacher id given as the leave id.
        // Every other status opens the group sign records for that teacher and month.
        if(status==6) {
            Intent intent = new Intent(getContext(), AskForDetailActivity.class);
            intent.putExtra("KEY_LEAVE_ID", item.getTeacherId());
            intent.putExtra("KEY_QUERY_TYPE", "completed");
            getContext().startActivity(intent);
        }
        else{
            Intent intent = new Intent(getContext(), SignActivity.class);
            intent.putExtra("KEY_ID", item.getTeacherId());
            intent.putExtra("KEY_DATE", startTime);
            intent.putExtra("KEY_QUERY_TYPE", "group");
            getContext().startActivity(intent);
        }
    }

    @Override
    public boolean enablePullRefresh() {
        return false;
    }

    @Override
    public boolean enablePullLoad() {
        return false;
    }

    /**
     * Holds the page arguments so the request can run later on RESTUtil's executor.
     */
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

    /**
     * Nothing is requested and no data is added when no login is cached. The group id defaults to
     * "0" when none is stored.
     */
    private void reqRoomsList(final int nextPage, final int pageSize) {
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (mLoginResp != null) {
            String groupId = SharedUtil.getString(getContext(), "groupId", "0");
            RESTService mRestService = RESTUtil.getRest().getServiceAt8083("attn");
            // The request carries no page number or size, so each call returns the full list for
            // this group, month and status.
            Call<List<TeacherAttendanceCensus>> mCall = mRestService.getGroupAttenadance(mLoginResp.getAccessToken(),groupId,startTime,status);
            mCall.enqueue(new Callback<List<TeacherAttendanceCensus>>() {
                @Override
                public void onResponse(Response<List<TeacherAttendanceCensus>> response, Retrofit retrofit) {
                    List<TeacherAttendanceCensus> mCensuses = null;
                    if (response.isSuccess()) {
                        mCensuses = response.body();
                        if (mCensuses != null) {
                            mTotal = mCensuses.size();
                            // A list shorter than the rows the requested pages cover ends loading.
                            // Here the page size comes from the base class. With 15 people on page
                            // 1 and a page size of 20, 15 < 20, so all data is marked loaded.
                            if (mTotal < nextPage * getPageSize()) {
                                setLoadAllData(true);
                            }
                        }
                    } else {
                        ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                    }
                    // Called after every response, with null when the request failed or the body
                    // was empty.
                    addDataToAdapter(mCensuses);
                }

                @Override
                public void onFailure(Throwable t) {
                    // A failure also hands null to the adapter before the toast is shown.
                    addDataToAdapter(null);
                    ToastManager.getInstance(getContext()).show("请求失败");
                }
            });
        }
    }

    /**
     * Builds the payload posted when the screen closes, a Bundle with KEY_RESULT set to true.
     */
    private DataChanged<Bundle> initEventData() {
        Bundle mBundle = new Bundle();
        mBundle.putBoolean("KEY_RESULT", true);
        return new DataChanged<>(mBundle);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Runs the base class setData each time the activity returns from the stopped state, for
        // example after a detail screen opened from this list is closed.
        setData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Subscribers on the default EventBus receive the KEY_RESULT payload after this screen is
        // destroyed.
        EventBus.getDefault().post(initEventData());
    }
}
