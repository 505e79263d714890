/*
 * Lists the logged-in user's approval categories with their pending counts, fetched from the
 * "workflow" service in a single unpaged request with pull refresh and pull load turned off.
 * loadDataAsync and onRestart both run ApprovalsRunnable, and onRestart first empties the adapter.
 * When the response arrives, the pending counts are summed and a "TASK_CHANGED_NO" broadcast is
 * sent if the total is zero. Tapping an item opens a screen chosen by its type code.
 */
package com.zenvotra.eschool.ui.askfor;

import android.content.Intent;

import com.zenvotra.common.base.BaseXListViewActivity;
import com.zenvotra.common.base.adapter.ViewHolder;
import com.zenvotra.common.http.RESTUtil;
import com.zenvotra.common.http.api.RESTService;
import com.zenvotra.common.http.model.LoginResp;
import com.zenvotra.common.http.model.MineApprovalDto;
import com.zenvotra.common.util.AppUtil;
import com.zenvotra.common.util.ErrorParseHelper;
import com.zenvotra.common.util.ToastManager;
import com.zenvotra.eschool.R;
import com.zenvotra.eschool.ui.conferenceroom.ConferenceRoomApprovalListActivity;
import com.zenvotra.eschool.ui.officialdoc.MyOfficialDocApprovalListActivity;
import com.zenvotra.eschool.ui.trainroom.TrainRoomApprovalListActivity;
import com.zenvotra.eschool.ui.trainroom.TrainRoomRepairApprovalListActivity;

import java.util.List;

import retrofit.Call;
import retrofit.Response;
import retrofit.Retrofit;

public class AskForListActivity extends BaseXListViewActivity<MineApprovalDto> {


    @Override
    public boolean enablePullRefresh() {
        return false;
    }

    @Override
    public boolean enablePullLoad() {
        return false;
    }


    @Override
    public int adapterLayoutId() {
        return R.layout.layout_askfor_approvals_item;
    }

    @Override
    public void loadDataAsync(int start, int row) {
        // start and row are ignored because the service returns the whole list at once.
        RESTUtil.getRest().executeTask(new ApprovalsRunnable());
    }

    @Override
    public void fillAdapterData(ViewHolder mHolder, MineApprovalDto item, boolean isScrolling) {
        mHolder.setText(R.id.tv_task_title, item.getName())
                .setText(R.id.tv_task_num, item.getRequireCount());
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Clearing before refetching stops a return to this screen from duplicating rows;
        // notifyDataSetChanged runs right away, so the list shows empty until the enqueued call
        // answers.
        getAdapter().getAllData().clear();
        RESTUtil.getRest().executeTask(new ApprovalsRunnable());
        getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onItemClick(MineApprovalDto item) {
        // Type codes "1" to "6" each open a fixed screen, and only codes "1" and "2" pass the
        // item's name as the title; any other code does nothing.
        if (item.getType().equals("1")) {
            skipToActivity(MyTaskListForStudentActivity.class, "KEY_TITLE", item.getName());
        } else if (item.getType().equals("2")) {
            skipToActivity(MyTaskListForTeacherActivity.class, "KEY_TITLE", item.getName());
        } else if (item.getType().equals("3")) {
            skipToActivity(MyOfficialDocApprovalListActivity.class);
        } else if (item.getType().equals("4")) {
            skipToActivity(TrainRoomApprovalListActivity.class);
        } else if (item.getType().equals("5")) {
            skipToActivity(TrainRoomRepairApprovalListActivity.class);
        } else if (item.getType().equals("6")) {
            skipToActivity(ConferenceRoomApprovalListActivity.class);
        }
    }

    private class ApprovalsRunnable implements Runnable {
        @Override
        public void run() {
            reqApprovalsList();
        }
    }

    /**
     * 审批列表
     */
    private void reqApprovalsList() {
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(),
                LoginResp.class);
        if (mLoginResp != null) {
            RESTService mRestService = RESTUtil.getRest().getAskForService(
                    "workflow");
            Call<List<MineApprovalDto>> mCall = mRestService.getApprovalsList
                    (mLoginResp.getAccessToken());
            mCall.enqueue(new retrofit.Callback<List<MineApprovalDto>>() {
                @Override
                public void onResponse(Response<List<MineApprovalDto>> response,
                                       Retrofit retrofit) {
                    List<MineApprovalDto> mineApprovalDtos = null;
                    if (response.isSuccess()) {
                        mineApprovalDtos = response.body();
                        // Sums every item's pending count; for example, "2", "0" and "3" give 5
                        // and no broadcast, while an empty or null body, or all zeros, gives 0.
                        // Integer.parseInt throws on any count that is not a whole number.
                        int count = 0;
                        if (mineApprovalDtos != null && !mineApprovalDtos.isEmpty()) {
                            for (MineApprovalDto mineApprovalDto : mineApprovalDtos) {
                                count += Integer.parseInt(mineApprovalDto.getRequireCount());
                            }
                        }
                        // The broadcast is only sent for a successful response with nothing
                        // pending, never for error responses.
                        if (count == 0){
                            Intent i = new Intent("TASK_CHANGED_NO");
                            getContext().sendBroadcast(i);
                        }
                    } else {
                        ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                    }
                    // The single response covers every item, so the list is marked fully loaded;
                    // on error mineApprovalDtos is still null when it reaches the adapter.
                    setLoadAllData(true);
                    addDataToAdapter(mineApprovalDtos);
                }

                @Override
                public void onFailure(Throwable t) {
                    // On a transport failure the adapter receives null, the same as for an error
                    // response, and a failure toast is shown.
                    addDataToAdapter(null);
                    ToastManager.getInstance(getContext()).show("获取失败");
                }
            });
        }
    }


}
