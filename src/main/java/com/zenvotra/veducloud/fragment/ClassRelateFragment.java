/*
 * Paged list of related courses built on a pull-to-load list fragment with pull-to-refresh turned
 * off. For each page, loadDataAsync first checks the total count from the previous response. If
 * all items are already loaded, it reports completion; otherwise it schedules a request for
 * section type 3 of the course detail. Each result is passed to addDataToAdapter, and null is
 * passed on any failure or missing data. Tapping a row asks the host detail activity to reload
 * with that course's id.
 */
package com.zenvotra.veducloud.fragment;

import android.os.Bundle;
import android.view.View;

import com.zenvotra.common.base.adapter.ViewHolder;
import com.zenvotra.common.base.fragment.BaseXListViewFragment;
import com.zenvotra.common.http.RESTUtil;
import com.zenvotra.common.http.api.RESTService;
import com.zenvotra.common.http.model.CourseDetailResp;
import com.zenvotra.common.http.model.CourseInfoResp;
import com.zenvotra.common.http.model.LoginResp;
import com.zenvotra.common.util.AppUtil;
import com.zenvotra.common.util.ErrorParseHelper;
import com.zenvotra.common.util.ToastManager;
import com.zenvotra.veducloud.R;
import com.zenvotra.veducloud.activity.VeduItemDetailActivity;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * 相关课程(相关视频)fragment
 */
public class ClassRelateFragment extends BaseXListViewFragment<CourseInfoResp> {

    private String courseId;
    /**
     * Total related-course count reported by the last response; 0 until the first page arrives.
     */
    private int mTotal;

    @Override
    public boolean enablePullRefresh() {
        return false;
    }

    @Override
    public boolean enablePullLoad() {
        return true;
    }

    @Override
    public int adapterLayoutId() {
        return R.layout.layout_vedu_video_item;
    }

    @Override
    protected void initParams() {
        super.initParams();
        Bundle mBundle = getArguments();
        if (null != mBundle) {
            courseId = mBundle.getString("KEY_ID");
        }
    }

    @Override
    public void loadDataAsync(int nextPage, int pageSize) {
        // Page 1 always requests. With total 25 and size 10, page 4 gives 25 <= 30, so the list is
        // marked complete and no request is sent; page 3 gives 25 <= 20, which is false, so the
        // request goes ahead.
        if (1 != nextPage && mTotal <= (nextPage - 1) * pageSize) {
            setLoadAllData(true);
            addDataToAdapter(null);
        } else {
            RESTUtil.getRest().executeTask(new CourseInfoRunnable(nextPage, pageSize));
        }
    }

    @Override
    public void fillAdapterData(ViewHolder mHolder, CourseInfoResp item, boolean isScrolling) {
        mHolder.setText(R.id.video_title, item.getName())
                .setImagePicUrl(R.id.video_pic, item.getPhotoUrl())
                .setText(R.id.video_used_scope, item.getChapterNum() + "课时，" + item.getCourseTime())
                .setText(R.id.video_date, item.getView() + "人学习");
    }

    @Override
    public void onItemClick(CourseInfoResp item) {
        // Only a VeduItemDetailActivity host reacts to the click; any other host ignores it.
        if(getActivity() instanceof VeduItemDetailActivity){
            ((VeduItemDetailActivity)getActivity()).refresh(item.getCourseId());
        }
    }

    @Override
    public void onClick(View v) {

    }

    private void reqCourseRelateList(final int nextPage, final int pageSize) {
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        // Without a cached login nothing is requested, and null is passed to addDataToAdapter.
        if (null != mLoginResp) {
            RESTService mRestService = RESTUtil.getRest().getVeduService("learn");
            // Section type 3 asks for recommended courses, paged by nextPage and pageSize.
            Call<CourseDetailResp> mCall = mRestService.getCourseDetail(courseId, 3, nextPage, pageSize, mLoginResp.getAccessToken());
            mCall.enqueue(new Callback<CourseDetailResp>() {
                @Override
                public void onResponse(Response<CourseDetailResp> response, Retrofit mRetrofit) {
                    if (response.isSuccess()) {
                        CourseDetailResp course = response.body();
                        if (null != course.getCourseRecommend()) {
                            mTotal = course.getCourseRecommend().getTotal();
                            // Compares against getPageSize() rather than the pageSize argument.
                            // With total 25, page 3 and size 10, 25 < 30 marks the list fully
                            // loaded before the rows are added.
                            if (mTotal < nextPage * getPageSize()) {
                                setLoadAllData(true);
                            }
                            // The rows are added even when the list has just been marked complete,
                            // so the last partial page still appears.
                            addDataToAdapter(course.getCourseRecommend().getRows());
                        } else {
                            addDataToAdapter(null);
                        }
                    } else {
                        addDataToAdapter(null);
                        ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                    }
                }

                @Override
                public void onFailure(Throwable throwable) {
                    addDataToAdapter(null);
                    ToastManager.getInstance(getContext()).show("请求失败");
                }
            });
        } else {
            // Called directly on the task's thread, unlike the network callbacks.
            addDataToAdapter(null);
        }
    }

    /**
     * Defers reqCourseRelateList with the page arguments until the REST executor runs this task.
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
            reqCourseRelateList(nextPage, pageSize);
        }
    }
}
