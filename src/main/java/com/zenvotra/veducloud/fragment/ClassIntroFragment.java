/*
 * Course introduction screen that loads the course detail (type 2, page 1, size 1000) with the
 * cached login token and shows the intro text. loadData shows a waiting indicator and schedules a
 * task that calls reqCourseIntro. Each outcome of that call hides the indicator: success, server
 * error, failure, or no cached login. A missing intro is replaced by a fixed placeholder message.
 */
package com.zenvotra.veducloud.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.zenvotra.common.base.fragment.BaseDataFragment;
import com.zenvotra.common.http.RESTUtil;
import com.zenvotra.common.http.api.RESTService;
import com.zenvotra.common.http.model.CourseDetailResp;
import com.zenvotra.common.http.model.LoginResp;
import com.zenvotra.common.util.AppUtil;
import com.zenvotra.common.util.ErrorParseHelper;
import com.zenvotra.common.util.ToastManager;
import com.zenvotra.veducloud.R;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * 课程介绍fragment
 */
public class ClassIntroFragment extends BaseDataFragment {

    private TextView tv_intro;
    private String courseId;

    @Override
    protected int initLayoutId() {
        return R.layout.layout_classintro_item;
    }

    @Override
    protected void initWidget(View view, Bundle savedInstanceState) {
        tv_intro = (TextView) view.findViewById(R.id.tv_course_intro);
    }

    @Override
    protected void initParams() {
        Bundle mBundle = getArguments();
        if (null != mBundle) {
            courseId = mBundle.getString("KEY_ID");
        }
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void loadData() {
        showWaiting("");
        // Uses the same page-1, size-1000 arguments as the directory screen, although only the
        // intro text is read from the result.
        RESTUtil.getRest().executeTask(new CourseInfoRunnable(1, 1000));
    }

    @Override
    public void onClick(View v) {

    }

    private void reqCourseIntro(final int nextPage, final int pageSize) {
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        // Without a cached login no request is made, and the waiting indicator is hidden.
        if (null != mLoginResp) {
            RESTService mRestService = RESTUtil.getRest().getVeduService("learn");
            // Section type 2 asks for the intro part of the course detail.
            Call<CourseDetailResp> mCall = mRestService.getCourseDetail(courseId, 2, nextPage, pageSize, mLoginResp.getAccessToken());
            mCall.enqueue(new Callback<CourseDetailResp>() {
                @Override
                public void onResponse(Response<CourseDetailResp> response, Retrofit mRetrofit) {
                    if (response.isSuccess()) {
                        CourseDetailResp course = response.body();
                        // Only a null intro gets the placeholder; an empty string is shown as is.
                        if (null != course.getIntro()) {
                            tv_intro.setText(course.getIntro());
                        } else {
                            tv_intro.setText("该课程暂无介绍");
                        }
                    } else {
                        // On a server error the text is left unchanged, and the error body is
                        // parsed for a message.
                        ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                    }
                    hideWaiting();
                }

                @Override
                public void onFailure(Throwable throwable) {
                    hideWaiting();
                    ToastManager.getInstance(getContext()).show("请求失败");
                }
            });
        } else {
            // Without a login there is no callback to hide the indicator, so hideWaiting is posted
            // to the main looper to run on the UI thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    hideWaiting();
                }
            });
        }
    }

    /**
     * Defers reqCourseIntro until the REST executor runs this task.
     */
    private class CourseInfoRunnable implements Runnable {

        private int nextPage;
        private int pageSize;

        private CourseInfoRunnable(int nextPage, int pageSize) {
            this.nextPage = nextPage;
            this.pageSize = pageSize;
        }

        @Override
        public void run() {
            reqCourseIntro(nextPage, pageSize);
        }
    }
}
