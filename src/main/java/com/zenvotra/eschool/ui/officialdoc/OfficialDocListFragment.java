/*
 * Lists one status of official documents page by page, with the status taken from the fragment
 * arguments. The base class calls loadDataAsync, which either queues an OfficialRecordsRunnable on
 * RESTUtil's executor or ends paging. The response records the total, marks the list complete when
 * the last page is reached, and passes the rows to fillDataToAdapter. That method adds the rows
 * and broadcasts OFFICIAL_CHANGED so the activity refreshes its tab counts. Between initParams and
 * onDestroyView the fragment listens on EventBus and reloads when a matching DataChanged event
 * arrives.
 */
package com.zenvotra.eschool.ui.officialdoc;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zenvotra.common.base.adapter.ViewHolder;
import com.zenvotra.common.base.fragment.BaseXListViewFragment;
import com.zenvotra.common.bean.DataChanged;
import com.zenvotra.common.enums.OfficialDocStatusEnum;
import com.zenvotra.common.enums.OfficialDocTypeEnum;
import com.zenvotra.common.http.RESTUtil;
import com.zenvotra.common.http.api.RESTService;
import com.zenvotra.common.http.model.ListResp;
import com.zenvotra.common.http.model.LoginResp;
import com.zenvotra.common.http.officedoc.OfficialDocSimDto;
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

public class OfficialDocListFragment extends BaseXListViewFragment<OfficialDocSimDto> {
    /**
     * mQueryType is the status value sent to the server. mTotal is the total count from the last
     * successful response and stays 0 until one arrives.
     */
    private int mQueryType;
    private int mTotal;

    @Override
    protected void initParams() {
        super.initParams();
        Bundle mBundle = getArguments();
        if (mBundle != null) {
            // Without arguments, mQueryType keeps its field default.
            mQueryType = mBundle.getInt("KEY_QUERY_TYPE", OfficialDocStatusEnum.WAIT.value());
        }
        EventBus.getDefault().register(this);
    }

    @Override
    public int adapterLayoutId() {
        return R.layout.layout_officialdoc_list_item;
    }

    @Override
    public void loadDataAsync(int nextPage, int pageSize) {
        // Page 1 is always fetched, because mTotal is 0 before the first response. With mTotal 25
        // and pageSize 10, page 3 is fetched (25 > 20), but page 4 is not (25 > 30 fails), so
        // paging is marked complete.
        if((1 == nextPage) ||(mTotal > (nextPage - 1) * pageSize )){
            RESTUtil.getRest().executeTask(new OfficialRecordsRunnable(nextPage,pageSize));
        } else{
            setLoadAllData(true);
            // Null is still passed through so that addDataToAdapter runs and the OFFICIAL_CHANGED
            // broadcast still goes out.
            fillDataToAdapter(null);
        }
    }

    @Override
    public void fillAdapterData(ViewHolder mHolder, OfficialDocSimDto item, boolean isScrolling) {
        // DOCEMENT items get one label character, color and background, and every other type gets
        // the meeting set. The first check compares value() results, while the other two compare
        // the enum instances directly.
        mHolder.setText(R.id.mytask_askfor_type, item.getType().value() == OfficialDocTypeEnum.DOCEMENT.value() ? "公" : "会")
                .setTextColorRes(R.id.mytask_askfor_type
                        , OfficialDocTypeEnum.DOCEMENT == item.getType() ? R.color.shape_color_docement : R.color.shape_color_meeting)
                .setBackgroundRes(R.id.mytask_askfor_type, OfficialDocTypeEnum.DOCEMENT == item.getType() ? R.drawable.shape_circle_offcial_docement_type : R.drawable.shape_circle_offcial_meeting_type)
                .setText(R.id.mytask_askfor_duration, item.getInDoctitle())
                .setText(R.id.mytask_askfor_end, item.getDocDate());
        // Only status 3 shows the task_revoke image. Every other status hides the image view.
        if(item.getStatus() == 3){
            mHolder.setImageResource(R.id.mytask_state, R.drawable.task_revoke).setVisible(R.id.mytask_state,true);
        } else{
            mHolder.setVisible(R.id.mytask_state,false);
        }
    }

    @Override
    public void onItemClick(OfficialDocSimDto item) {
        // mQueryType WAIT maps to "wait" and anything else to "completed". onEventMainThread compares
        // against this same mapping.
        skipToActivity(OfficialDocApproveDetailActivity.class,new String[]{"KEY_LEAVE_ID","KEY_QUERY_TYPE","KEY_TITLE"},new String[]{item.getId(),mQueryType == OfficialDocStatusEnum.WAIT.value()?"wait":"completed","noApprove"});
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

    /**
     * When no cached login exists, no request is made and fillDataToAdapter is never called for
     * this page.
     */
    private void reqOfficialRecords(final int pageIndex, final int pageSize) {
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (mLoginResp != null) {
            RESTService mRestService = RESTUtil.getRest().getAskForService("dp");
            Call<ListResp<OfficialDocSimDto>> mCall = mRestService.getOfficialDocList("officialdoc", mLoginResp.getAccessToken(), pageIndex, pageSize, mQueryType);
            mCall.enqueue(new retrofit.Callback<ListResp<OfficialDocSimDto>>() {
                @Override
                public void onResponse(Response<ListResp<OfficialDocSimDto>> response, Retrofit retrofit) {
                    ListResp<OfficialDocSimDto> mListResp;
                    List<OfficialDocSimDto> mAskForRecordInfos = null;
                    if(response.isSuccess()){
                        mListResp = response.body();
                        if (mListResp != null) {
                            mTotal = mListResp.getTotal();
                            // The check uses getPageSize() rather than the pageSize argument. With
                            // a total of 25, pageIndex 3 and a page size of 10, 25 <= 30 holds, so
                            // no further pages are requested.
                            if(mTotal <= pageIndex*getPageSize()){
                                setLoadAllData(true);
                            }
                            mAskForRecordInfos = mListResp.getRows();
                        }
                    } else {
                        ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                    }
                    // This runs for both success and HTTP errors, with null rows on an error or an
                    // empty body.
                    fillDataToAdapter(mAskForRecordInfos);
                }

                @Override
                public void onFailure(Throwable throwable) {
                    fillDataToAdapter(null);
                    LogUtils.e("onFailure " + throwable.getLocalizedMessage());
                }
            });
        }
    }

    private void fillDataToAdapter(List<OfficialDocSimDto> mAskForRecordInfos) {
        // Callbacks can arrive after the fragment is detached, and in that case neither the
        // adapter nor the broadcast is touched.
        if (getContext() == null) {
            return;
        }
        addDataToAdapter(mAskForRecordInfos);
        Intent intent = new Intent("OFFICIAL_CHANGED");
        getContext().sendBroadcast(intent);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This unregister is paired with the register call in initParams.
        EventBus.getDefault().unregister(this);
    }
    /**
     * Under EventBus's default thread mode this runs on the posting thread, whatever the method
     * name says. A reload happens only when KEY_QUERY_TYPE matches the same wait/completed string
     * that onItemClick sends and KEY_TASK_RESULT is true. A missing result counts as true.
     */
    @Subscribe
    public void onEventMainThread(DataChanged<Bundle> event) {
        Bundle mBundle = event.getMsg();
        String queryType = mBundle.getString("KEY_QUERY_TYPE", "");
        boolean result = mBundle.getBoolean("KEY_TASK_RESULT", true);
        if (queryType.equals(mQueryType == OfficialDocStatusEnum.WAIT.value() ? "wait" : "completed") && result) {
            loadData();
        }
    }

    /**
     * Captures the page arguments so that reqOfficialRecords can run later on the executor.
     */
    private class OfficialRecordsRunnable implements Runnable {
        private int pageIndex;
        private int pageSize;

        private OfficialRecordsRunnable(int pageIndex, int pageSize) {
            this.pageIndex = pageIndex;
            this.pageSize = pageSize;
        }

        @Override
        public void run() {
            reqOfficialRecords(pageIndex, pageSize);
        }
    }
}
