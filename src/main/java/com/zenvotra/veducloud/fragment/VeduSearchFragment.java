/*
 * Shows course search results as a list that loads more rows on pull-up and has no
 * pull-to-refresh. The filters come from the arguments read in initParams. loadDataAsync either
 * ends paging or hands a CourseInfoRunnable to the shared REST executor, which calls
 * reqCourseInfoList to enqueue the search call. The callback stores the total hit count in mTotal,
 * which later loadDataAsync calls use to decide whether more pages exist, and reports it to an
 * optional OnSearchListener.
 */
package com.zenvotra.veducloud.fragment;

import android.os.Bundle;
import android.view.View;

import com.zenvotra.common.base.adapter.ViewHolder;
import com.zenvotra.common.base.fragment.BaseXListViewFragment;
import com.zenvotra.common.http.RESTUtil;
import com.zenvotra.common.http.api.RESTService;
import com.zenvotra.common.http.model.CourseInfoResp;
import com.zenvotra.common.http.model.ListResp;
import com.zenvotra.common.http.model.LoginResp;
import com.zenvotra.common.util.AppUtil;
import com.zenvotra.common.util.ErrorParseHelper;
import com.zenvotra.common.util.SkipActivity;
import com.zenvotra.common.util.ToastManager;
import com.zenvotra.veducloud.R;
import com.zenvotra.veducloud.activity.VeduItemDetailActivity;

import java.util.List;

import retrofit.Call;
import retrofit.Response;
import retrofit.Retrofit;

public class VeduSearchFragment extends BaseXListViewFragment<CourseInfoResp> {

    private String search;

    private int rankId;

    private int columnType;

    /**
     * Total hit count from the latest answered request. It stays 0 until a reply arrives, so only
     * page 1 can be requested before then.
     */
    private int mTotal;

    private String mCategoryId;

    /**
     * Receives the total after each successful reply that has a body, even when that page has no
     * rows.
     */
    public interface OnSearchListener{
        void searchNum(int total);
    }

    private OnSearchListener searchListener;

    public void setSearchListener(OnSearchListener searchListener) {
        this.searchListener = searchListener;
    }

    /**
     * Requires a non-null arguments bundle. A missing KEY_LEAVE_ID falls back to the explicit 0, a
     * missing KEY_ID to Bundle's default 0, and missing strings to null.
     */
    @Override
    protected void initParams(){
        super.initParams();

        Bundle mBundle = getArguments();

        search = mBundle.getString("search");

        rankId = mBundle.getInt("KEY_ID");

        columnType = mBundle.getInt("KEY_LEAVE_ID",0);

        mCategoryId = mBundle.getString("KEY_LEAVE_TYPE");
    }

    @Override
    protected void initWidget(View view,Bundle savedInstanceState) {
        super.initWidget(view,savedInstanceState);

        setUserVisibleHint(true);
    }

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
    public void loadDataAsync(int nextPage,int pageSize) {

        // Page 1 always goes to the server. Later pages stop once earlier pages cover the total:
        // with pageSize 10 and mTotal 25, page 3 is fetched (25 > 20) but page 4 is not (25 <=
        // 30).
        if(1 != nextPage && mTotal <= (nextPage - 1 ) * pageSize){

            setLoadAllData(true);

            showCustomNoData("暂无相关搜索",2,R.drawable.no_zone);
        }else{
            // The runnable copies the current filter fields here, so the request uses their values
            // as of this call.
            RESTUtil.getRest().executeTask(new CourseInfoRunnable(mCategoryId,search,columnType,rankId,nextPage,pageSize));
        }
    }

    @Override
    public void fillAdapterData(ViewHolder mHolder, CourseInfoResp item, boolean isScrolling) {
        mHolder.setText(R.id.video_title,item.getName())
                .setImagePicUrl(R.id.video_pic,item.getPhotoUrl())
                .setText(R.id.video_used_scope,item.getChapterNum()+"课时，" + item.getCourseTime())
                .setText(R.id.video_date,item.getView() + "人学习");
    }

    @Override
    public void onItemClick(CourseInfoResp item) {
        Bundle mBundle = new Bundle();
        mBundle.putString("KEY_ID",item.getCourseId());
        SkipActivity.get(getContext()).skipToActivity(VeduItemDetailActivity.class,mBundle);
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Holds the filter values and page position given at construction and passes them to
     * reqCourseInfoList when the executor runs it.
     */
    private class CourseInfoRunnable implements Runnable {

        private String kw;

        private int columnType;

        private int rankId;

        private int nextPage;

        private int pageSize;

        private String mCategoryId;

        private CourseInfoRunnable(String mCategoryId,String kw,int columnType,int rankId,int nextPage,int pageSize){
            this.columnType = columnType;
            this.rankId = rankId;
            this.kw = kw;
            this.nextPage = nextPage;
            this.pageSize = pageSize;
            this.mCategoryId = mCategoryId;
        }

        @Override
        public void run() {
            reqCourseInfoList(mCategoryId,kw,columnType,rankId,nextPage,pageSize);
        }
    }

    /**
     * Sends one search page with the cached login's access token. With no cached login nothing is
     * sent and neither callback runs. Retrofit's enqueue runs the call asynchronously and answers
     * later through onResponse or onFailure.
     */
    private void reqCourseInfoList(String mCategoryId,String kw,int columnType,int rankId,final int nextPage,final int pageSize){

        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(),LoginResp.class);
        if (mLoginResp != null) {

            RESTService mRestService = RESTUtil.getRest().getVeduService("learn");

            Call<ListResp<CourseInfoResp>> mCall = mRestService.searchCourseList(mCategoryId,kw,columnType,rankId,nextPage,pageSize,mLoginResp.getAccessToken());

            mCall.enqueue(new retrofit.Callback<ListResp<CourseInfoResp>>() {
                @Override
                public void onResponse(Response<ListResp<CourseInfoResp>> response, Retrofit retrofit) {
                    if(response.isSuccess()){

                        ListResp<CourseInfoResp> mListResp = response.body();
                        if(mListResp!=null){


                            mTotal = mListResp.getTotal();

                            // Marks the list complete when this page reaches past the total. With
                            // page size 10, a total of 15 on page 2 gives 15 < 20, so no further
                            // load is offered.
                            if(mTotal < (nextPage * getPageSize())){
                                setLoadAllData(true);
                            }

                            if(searchListener!=null)
                                searchListener.searchNum(mTotal);

                            List<CourseInfoResp> course = mListResp.getRows();

                            // A missing or empty row list shows the no-results placeholder, after
                            // the total has already been reported.
                            if(course==null || course.isEmpty()){
                                showCustomNoData("暂无相关搜索",2,R.drawable.no_zone);
                                hideWaiting();
                            }else{
                                addDataToAdapter(course);
                            }
                        }
                    }else{
                        // A non-success status shows the placeholder and hands the error body to
                        // ErrorParseHelper.
                        hideWaiting();
                        showCustomNoData("暂无相关搜索",2,R.drawable.no_zone);
                        ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                    }

                    // Runs after every onResponse path, so the indicator is also hidden when the
                    // body is null.
                    hideWaiting();
                }

                @Override
                public void onFailure(Throwable throwable) {

                    // The call failed without a response, so this shows the placeholder, hides the
                    // indicator and shows a failure toast.
                    showCustomNoData("暂无相关搜索",2,R.drawable.no_zone);

                    hideWaiting();

                    ToastManager.getInstance(getContext()).show("请求失败");
                }
            });
        }
    }
}
