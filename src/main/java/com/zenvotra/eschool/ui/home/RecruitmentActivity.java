/*
 * Shows the details of one job posting, chosen by the "KEY_ID" extra. setData runs
 * mJobDetailRunnable on the REST executor. The runnable calls reqJobDetail, which queries the
 * "jobs" service with the cached access token. A response or a failure goes to refreshUI as a
 * JobsResp or null. refreshUI then fills the text fields and the tag layout, or shows the no-data
 * state. The apply button and the right title button are hidden, so the screen is read-only.
 */
package com.zenvotra.eschool.ui.home;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenvotra.common.base.BaseTitleActivity;
import com.zenvotra.common.http.RESTUtil;
import com.zenvotra.common.http.api.RESTService;
import com.zenvotra.common.http.model.JobsResp;
import com.zenvotra.common.http.model.LoginResp;
import com.zenvotra.common.util.AppUtil;
import com.zenvotra.common.util.ErrorParseHelper;
import com.zenvotra.common.util.ToastManager;
import com.zenvotra.eschool.R;
import com.zenvotra.veducloud.adapter.DynamicLoadingLayout;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * 招聘动态
 *
 */
public class RecruitmentActivity extends BaseTitleActivity {
    /**
     * The job id from the intent; it is sent with the detail request.
     */
    private String jobId;
    private TextView tv_recruit_title;

    private TextView tv_recruit_money;
    private TextView tv_recruit_address;
    private TextView tv_recruit_content;
    private TextView tv_recruit_require;
    private TextView tv_recruit_enddate;
    private TextView tv_recruit_people;
    private TextView tv_recruit_people_apply;

    private Button btn_recruit_send;

    private DynamicLoadingLayout dllayout_data;
    private RecuitmentAdapter adapter;

    private TextView tv_recruit_name;

    @Override
    public void initParams() {
        jobId = getIntent().getStringExtra("KEY_ID");
    }

    @Override
    public void setData() {
        // The detail request is started on the REST executor, not on the calling thread.
        RESTUtil.getRest().executeTask(mJobDetailRunnable);
    }

    @Override
    public int centerLayoutId() {
        return R.layout.activity_recruitment;
    }

    @Override
    public void onCenterViewCreated(View rootView) {
        dllayout_data = (DynamicLoadingLayout) findViewById(R.id.dllayout_recruit_tags);
        tv_recruit_title = (TextView) findViewById(R.id.tv_recruit_title);
        tv_recruit_name = (TextView) findViewById(R.id.tv_recruit_name);
        tv_recruit_money = (TextView) findViewById(R.id.tv_recruit_money);
        tv_recruit_address = (TextView) findViewById(R.id.tv_recruit_address);
        tv_recruit_content = (TextView) findViewById(R.id.tv_recruit_content);
        tv_recruit_require = (TextView) findViewById(R.id.tv_recruit_require);
        tv_recruit_enddate = (TextView) findViewById(R.id.tv_recruit_enddate);
        tv_recruit_people = (TextView) findViewById(R.id.tv_recruit_people);
        tv_recruit_people_apply = (TextView) findViewById(R.id.tv_recruit_people_apply);
        btn_recruit_send = (Button) findViewById(R.id.btn_recruit_send);
        // The apply button is hidden and gets no listener, so no application can be sent from this
        // screen.
        btn_recruit_send.setVisibility(View.GONE);
        hideRight();
    }

    @Override
    public void setListener() {

    }

    @Override
    public void leftClick(View v) {
        finish();
    }

    @Override
    public void rightClick(View v) {

    }

    @Override
    public void onOtherClick(View v) {

    }

    private Runnable mJobDetailRunnable = new Runnable() {
        @Override
        public void run() {
            reqJobDetail();
        }
    };

    private void reqJobDetail() {
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        // No request is made when no LoginResp is cached.
        if (mLoginResp != null) {
            RESTService mRestService = RESTUtil.getRest().getServiceAt8083("jobs");
            Call<JobsResp> mCall = mRestService.jobDetails(mLoginResp.getAccessToken(), jobId);
            mCall.enqueue(new Callback<JobsResp>() {
                @Override
                public void onResponse(Response<JobsResp> response, Retrofit retrofit) {
                    // Stays null on a non-success response, so refreshUI shows the no-data state.
                    JobsResp jobsResp = null;
                    if (response.isSuccess()) {
                        jobsResp = response.body();
                    } else {
                        ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                    }
                    refreshUI(jobsResp);
                }

                @Override
                public void onFailure(Throwable throwable) {
                    // A transport failure goes through the same no-data path as an HTTP error.
                    refreshUI(null);
                    ToastManager.getInstance(getContext()).show("请求失败");
                }
            });
        }
    }

    private void refreshUI(JobsResp jobsResp) {
        if (jobsResp != null) {
            tv_recruit_title.setText(jobsResp.getTitle());
            tv_recruit_name.setText(jobsResp.getCompanyName());
            tv_recruit_money.setText(jobsResp.getSalary());
            tv_recruit_address.setText(jobsResp.getLoc());
            tv_recruit_content.setText(jobsResp.getDesc());
            tv_recruit_require.setText(jobsResp.getRequires());
            // Appends the "截止" (deadline) suffix to the end date.
            tv_recruit_enddate.setText(jobsResp.getEndDate() + "截止");
            // With a hiring count of 5, this reads "招聘5人/报名", and the applicant count fills the
            // next view.
            tv_recruit_people.setText("招聘" + jobsResp.getHiringNum() + "人/报名");
            // Concatenating with an empty string passes text to setText; an int argument would be
            // read as a string resource id.
            tv_recruit_people_apply.setText(jobsResp.getApplyCount() + "");


            // When the tag list is null or empty, no adapter is set on the tag layout.
            if (jobsResp.getTags() != null && !jobsResp.getTags().isEmpty()) {
                adapter = new RecuitmentAdapter(this, jobsResp.getTags());
                dllayout_data.setAdapter(adapter);
            }

        } else {
            showNoData(null);
        }
        // Runs for both the filled and the no-data branches.
        hideWaiting();
    }
}
