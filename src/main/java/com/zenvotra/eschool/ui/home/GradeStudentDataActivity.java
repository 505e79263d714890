/*
 * Shows one student's exam results. The header is filled from the StudentData passed in the
 * intent, then the student's exam list is fetched and the score items of one exam are listed at a
 * time. setData starts the exam-list request. Its reply fills examscores, shows the first exam's
 * title in timeTv and starts the score request for that exam, whose reply replaces the adapter's
 * rows. The arrow buttons move num through examscores and repeat the score request for the exam at
 * the new index. Both requests run through RESTUtil's task runner and need a cached LoginResp for
 * the access token.
 */
package com.zenvotra.eschool.ui.home;

import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.easeui.utils.EaseUserUtils;
import com.zenvotra.common.base.BaseTitleActivity;
import com.zenvotra.common.base.adapter.CommonAdapter;
import com.zenvotra.common.base.adapter.ViewHolder;
import com.zenvotra.common.db.bean.StudentData;
import com.zenvotra.common.http.RESTUtil;
import com.zenvotra.common.http.api.RESTService;
import com.zenvotra.common.http.model.Examscore;
import com.zenvotra.common.http.model.ExamscoreData;
import com.zenvotra.common.http.model.ListResp;
import com.zenvotra.common.http.model.LoginResp;
import com.zenvotra.common.logger.LogUtils;
import com.zenvotra.common.util.AppUtil;
import com.zenvotra.common.util.ErrorParseHelper;
import com.zenvotra.common.util.ToastManager;
import com.zenvotra.common.widget.CircleImageView;
import com.zenvotra.eschool.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit.Call;
import retrofit.Response;
import retrofit.Retrofit;

public class GradeStudentDataActivity extends BaseTitleActivity {
    private LinearLayout layout;
    private CircleImageView mPhoto;
    private TextView nameTv;
    private TextView codeTv;
    private TextView classTv;
    private TextView timeTv;
    private ImageView leftIv;
    private ImageView rightIv;
    /**
     * Index into examscores of the exam whose title timeTv shows. It starts at 0, which matches
     * the exam shown when the list first loads, and only the two arrow listeners change it.
     */
    private int num=0;
    private ListView gradeLv;
    private DataAdapter madapter;
    private StudentData mData;
    private String userId;
    /**
     * Exam list in reversed server order, so index 0 holds the server's last row. It stays null
     * until the list reply arrives, which is why both arrow listeners test it for null.
     */
    private List<Examscore> examscores;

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


    @Override
    public int centerLayoutId() {
        return R.layout.activity_grade_detail;
    }

    @Override
    public void onCenterViewCreated(View rootView) {
        hideRight();
        mPhoto = (CircleImageView) findViewById(R.id.civ_grade);//头像
        nameTv = (TextView) findViewById(R.id.tv_grade_name);
        codeTv = (TextView) findViewById(R.id.tv_grade_code);
        classTv = (TextView) findViewById(R.id.tv_grade_class);
        timeTv = (TextView) findViewById(R.id.grade_time_tv);
        leftIv = (ImageView) findViewById(R.id.grade_left_iv);
        rightIv = (ImageView) findViewById(R.id.grade_right_iv);
        gradeLv = (ListView) findViewById(R.id.lv_grade_data);
        layout = (LinearLayout) findViewById(R.id.llyt_grade_show);
    }

    @Override
    public void initParams() {
        // The launching intent must carry a StudentData under KEY_RESULT, as
        // GradeStudentListActivity supplies. Its account id, kept in userId, is sent with both the
        // exam-list request and every score request.
        mData = (StudentData) getIntent().getSerializableExtra("KEY_RESULT");
        userId = mData.getAccountId();
        EaseUserUtils.setUserWebAvatar(getContext(),mData.getPhoto(),mPhoto);
        nameTv.setText(mData.getName());
        codeTv.setText(mData.getStudentNo());
        classTv.setText(mData.getClassName());
    }

    @Override
    public void setData() {
        // The adapter is attached before any request starts because the score reply writes
        // straight into madapter.
        madapter = new DataAdapter(gradeLv, R.layout.layout_grade_item);
        gradeLv.setAdapter(madapter);
        RESTUtil.getRest().executeTask(mRoomList);
    }

    @Override
    public void setListener() {
        leftIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stepping left is refused when the list is null or empty, or when the shown title
                // already equals the first exam's title, meaning index 0 is on screen. Otherwise
                // num drops by one and that exam's title is shown.
                if(examscores != null && !examscores.isEmpty() && !examscores.get(0).getTitle().equals(timeTv.getText().toString())) {
                    num = num-1;
                    timeTv.setText(examscores.get(num).getTitle());
                    // Each step fetches that exam's score items, replacing the list contents when
                    // the reply has a body.
                    RESTUtil.getRest().executeTask(new mStudentDataRunnable(examscores.get(num).getId()));
                }else {
                    ToastManager.getInstance(getContext()).show("暂无更多成绩数据");
                }
            }
        });
        rightIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mirror of the left arrow, checked against the last exam's title. Example: server
                // rows A, B, C are reversed to C, B, A, and C is shown with num 0. Right shows B
                // (num 1), then A (num 2). A further press finds A equal to the shown title and
                // only shows a toast.
                if(examscores != null && !examscores.isEmpty() && !examscores.get(examscores.size()-1).getTitle().equals(timeTv.getText().toString())){
                    num = num+1;
                    timeTv.setText(examscores.get(num).getTitle());
                    RESTUtil.getRest().executeTask(new mStudentDataRunnable(examscores.get(num).getId()));
                }else {
                    ToastManager.getInstance(getContext()).show("暂无更多成绩数据");
                }
            }
        });

    }

    Runnable mRoomList = new Runnable() {
        @Override
        public void run() {
            reqRoomList();
        }
    };


    /**
     * Asks the examscore service for this student's exams, passing userId, the cached access
     * token, 1 and 1000. With no cached LoginResp nothing is sent and neither callback runs.
     */
    private void reqRoomList() {
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (mLoginResp != null) {
            RESTService mRestService = RESTUtil.getRest().getServiceAt8083("examscore");
            Call<ListResp<Examscore>> mCall = mRestService.getExamscoreList(userId, mLoginResp.getAccessToken(),1, 1000);
            mCall.enqueue(new retrofit.Callback<ListResp<Examscore>>() {
                @Override
                public void onResponse(Response<ListResp<Examscore>> response, Retrofit retrofit) {
                    if (response.isSuccess()) {
                        ListResp<Examscore> mBaseResp = response.body();
                        if (mBaseResp != null) {
                            LogUtils.e(mBaseResp.toString());
                            examscores = mBaseResp.getRows();
                            if (examscores != null) {
                                // Reversing in place puts the server's last row at index 0, which
                                // becomes the first exam shown and the left end of the arrow
                                // navigation.
                                Collections.reverse(examscores);
                            }
                            // A non-empty list shows its first title and chains the score request
                            // for that exam. An empty or null list, a null body or an unsuccessful
                            // reply instead makes llyt_grade_show visible, and no rows are loaded.
                            if (examscores != null&&!examscores.isEmpty()) {
                                timeTv.setText(examscores.get(0).getTitle());
                                RESTUtil.getRest().executeTask(new mStudentDataRunnable(examscores.get(0).getId()));
                            }else {
                                layout.setVisibility(View.VISIBLE);
                            }

                        } else {
                            layout.setVisibility(View.VISIBLE);
                            ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                        }
                    }else{layout.setVisibility(View.VISIBLE);}
                    // Called after every reply here and also in onFailure, so any request that was
                    // sent ends the waiting state.
                    hideWaiting();
                }

                @Override
                public void onFailure(Throwable throwable) {
                    hideWaiting();
                    layout.setVisibility(View.VISIBLE);
                    LogUtils.e(throwable.getLocalizedMessage());
                }
            });
        }
    }


    /**
     * Carries one exam id into the task runner, so the first load and each arrow press queue a
     * request for exactly that exam.
     */
    private class mStudentDataRunnable implements Runnable{
        private String  id;
        private mStudentDataRunnable(String id) {
            this.id = id;
        }
        @Override
        public void run() {
            reqStudentData(id);
        }
    }


    /**
     * Fetches the score items of exam id for userId with the cached token, and sends nothing
     * without a cached LoginResp. Unlike the list request, an unsuccessful reply, a null body or a
     * failure here leaves the adapter's current rows in place.
     */
    private void reqStudentData(String id) {
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (mLoginResp != null) {
            RESTService mRestService = RESTUtil.getRest().getServiceAt8083("examscore");
            Call<ExamscoreData> mCall = mRestService.getExamscoreData(mLoginResp.getAccessToken(), id, userId);
            mCall.enqueue(new retrofit.Callback<ExamscoreData>() {
                @Override
                public void onResponse(Response<ExamscoreData> response, Retrofit retrofit) {
                    if (response.isSuccess()) {
                        ExamscoreData mBaseResp = response.body();
                        if (mBaseResp != null) {
                            LogUtils.e(mBaseResp.toString());
                            // The adapter is given the item list when it is non-null and
                            // non-empty, and is cleared otherwise.
                            if (mBaseResp.getExamScoreItemList() != null&&!mBaseResp.getExamScoreItemList().isEmpty()) {
                                madapter.setData(mBaseResp.getExamScoreItemList());
                                madapter.notifyDataSetChanged();
                            } else {
                                madapter.setData(new ArrayList<ExamscoreData.ExamScoreItemList>());
                                madapter.notifyDataSetChanged();
                            }
                        } else {
                            ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                        }
                    }
                    hideWaiting();
                }

                @Override
                public void onFailure(Throwable throwable) {
                    hideWaiting();
                    LogUtils.e(throwable.getLocalizedMessage());
                }
            });
        }
    }

    private  class DataAdapter extends CommonAdapter<ExamscoreData.ExamScoreItemList> {

        public DataAdapter(AbsListView view, int itemLayoutResId) {
            super(view, itemLayoutResId);
        }

        @Override
        public void convert(ViewHolder mHolder, ExamscoreData.ExamScoreItemList item, boolean isScrolling) {
            mHolder.setText(R.id.tv_classes, item.getTitle())
                    .setText(R.id.tv_classes_num, item.getValue())
                    .setTextColor(R.id.tv_classes_num,"缺考".equals(item.getValue())?getResources().getColor(R.color.text_color_02):getResources().getColor(R.color.red))
                    .setVisible(R.id.tv_classes_num,!TextUtils.isEmpty(item.getValue()));

        }
    }
}
