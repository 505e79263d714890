/*
 * Lists the students with one attendance status for a class and period, using the parameters the
 * detail screen passes as string extras. initParams reads them and sets the title from the status.
 * The base list activity calls loadDataAsync, which starts a NewsRunnable; that task makes one
 * request for the whole list, and reqNewsList hands the result, or null, to addDataToAdapter. Only
 * in the leave status does tapping a row open the leave approval screen.
 */
package com.zenvotra.eschool.ui.home;

import android.content.Intent;
import android.text.TextUtils;

import com.easemob.easeui.utils.EaseUserUtils;
import com.zenvotra.common.base.BaseXListViewActivity;
import com.zenvotra.common.base.adapter.ViewHolder;
import com.zenvotra.common.http.RESTUtil;
import com.zenvotra.common.http.api.RESTService;
import com.zenvotra.common.http.attendance.AttendStudentData;
import com.zenvotra.common.http.model.LoginResp;
import com.zenvotra.common.util.AppUtil;
import com.zenvotra.common.util.ErrorParseHelper;
import com.zenvotra.common.util.ToastManager;
import com.zenvotra.common.widget.CircleImageView;
import com.zenvotra.eschool.R;
import com.zenvotra.eschool.ui.askfor.AskForStudentApproveActivity;

import java.util.List;

import retrofit.Call;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * 学生考勤学生列表
 *
 */
public class StudentAttendListActivity extends BaseXListViewActivity<AttendStudentData> {
    /**
     * Indexed by status - 1, so status must be 1 to 5: late, absent, left early, missing from
     * dormitory, on leave.
     */
    private String[] statusTitle = new String[]{"迟到学生列表", "旷课学生列表", "早退学生列表", "缺寝学生列表", "请假学生列表"};
    private int type;
    private int status;
    private String classId;
    private String begDate;
    private String endDate;
    private int mTotal;

    /**
     * 初始化页面参数
     */
    @Override
    public void initParams() {
        super.initParams();
        // type and status arrive as decimal strings and are parsed here; a missing or non-numeric
        // extra throws NumberFormatException.
        type = Integer.parseInt(getIntent().getStringExtra("type"));
        status = Integer.parseInt(getIntent().getStringExtra("status"));
        classId = getIntent().getStringExtra("KEY_ID");
        begDate = getIntent().getStringExtra("begDate");
        endDate = getIntent().getStringExtra("endDate");
        setMiddleTxt(statusTitle[status - 1]);
    }


    @Override
    public int adapterLayoutId() {
        return R.layout.layout_attend_student_list_item;
    }

    @Override
    public void loadDataAsync(int nextPage, int pageSize) {
        // The first page always triggers a request, fixed at page 1 with size 1000 whatever page
        // was asked for, so the full list comes back in one call. Otherwise the list is marked
        // complete and nothing is added.
        if (1 == nextPage || mTotal > (nextPage - 1) * pageSize) {
            RESTUtil.getRest().executeTask(new NewsRunnable(1, 1000));
        } else {
            setLoadAllData(true);
            addDataToAdapter(null);
        }
    }


    @Override
    public void fillAdapterData(ViewHolder mHolder, AttendStudentData item, boolean isScrolling) {
        CircleImageView head = (CircleImageView) mHolder.findViewById(R.id.mytask_icon);
        // The leave-time line is shown only when the item has one, so it stays hidden in the other
        // statuses.
        EaseUserUtils.setUserWebAvatar(getContext(), item.getPhoto(), head);
        mHolder.setText(R.id.mytask_username, item.getName()).
                setText(R.id.train_num_tv, item.getItem())
                .setText(R.id.ask_for_leave_reason, item.getTimeForQingjia())
                .setVisible(R.id.ask_for_leave_reason, !TextUtils.isEmpty(item.getTimeForQingjia()));
    }

    @Override
    public void onItemClick(AttendStudentData item) {
        // Only rows in the leave list (status 5) open the approval screen, passing the leave id
        // and the "completed" query type.
        if (status == 5) {
            Intent intent = new Intent(getContext(), AskForStudentApproveActivity.class);
            intent.putExtra("KEY_LEAVE_ID", item.getLeaveId());
            intent.putExtra("KEY_QUERY_TYPE", "completed");
            getContext().startActivity(intent);
        }
    }

    @Override
    public boolean enablePullRefresh() {
        return true;
    }

    @Override
    public boolean enablePullLoad() {
        return true;
    }

    /**
     * 获取考勤学生列表数据
     *
     * @param nextPage
     * @param pageSize
     */
    private void reqNewsList(final int nextPage, int pageSize) {
        // Without a cached login the request is skipped and addDataToAdapter is not called.
        final LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (mLoginResp == null) {
            return;
        }
        RESTService mRestService = RESTUtil.getRest().getServiceAt8083("classAttend");
        Call<List<AttendStudentData>> mCall = mRestService.getStudentAttenadList(mLoginResp.getAccessToken(), classId, type, status, begDate, endDate);
        mCall.enqueue(new retrofit.Callback<List<AttendStudentData>>() {

            @Override
            public void onResponse(Response<List<AttendStudentData>> response, Retrofit retrofit) {
                List<AttendStudentData> mAttendStudents = null;
                if (response.isSuccess()) {
                    mAttendStudents = response.body();
                    // A non-null body is the complete list, so the list is marked as fully loaded
                    // right away.
                    if(mAttendStudents != null){
                        setLoadAllData(true);
                    }
                } else {
                    ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                }
                // Called on every HTTP response, with null when the server returned an error.
                addDataToAdapter(mAttendStudents);
            }

            @Override
            public void onFailure(Throwable throwable) {
                addDataToAdapter(null);
                ToastManager.getInstance(getContext()).show("请求失败");
            }
        });

    }

    /**
     * Carries the page arguments onto the background task that RESTUtil runs.
     */
    private class NewsRunnable implements Runnable {
        private int nextPage;
        private int pageSize;

        private NewsRunnable(int nextPage, int pageSize) {
            this.nextPage = nextPage;
            this.pageSize = pageSize;
        }

        @Override
        public void run() {
            reqNewsList(this.nextPage, this.pageSize);
        }
    }


}
