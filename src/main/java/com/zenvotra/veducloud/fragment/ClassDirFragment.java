/*
 * Course chapter directory screen. After the layout is set up, loadData shows a waiting indicator
 * and schedules a request for the course detail (type 1, page 1, size 1000), using the cached
 * login token. Every outcome ends in refreshUI. That method shows the title and chapter list,
 * tells the registered CourseChapterListener to play the first chapter, and updates the host
 * activity's collection state. With no data, it shows the empty view instead and, when offline,
 * asks the listener to play with no arguments. Row clicks pass the selected chapter to the
 * listener.
 */
package com.zenvotra.veducloud.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvotra.common.base.adapter.CommonAdapter;
import com.zenvotra.common.base.adapter.ViewHolder;
import com.zenvotra.common.base.fragment.BaseDataFragment;
import com.zenvotra.common.http.RESTUtil;
import com.zenvotra.common.http.api.RESTService;
import com.zenvotra.common.http.model.CourseDetailResp;
import com.zenvotra.common.http.model.LoginResp;
import com.zenvotra.common.util.AppUtil;
import com.zenvotra.common.util.ErrorParseHelper;
import com.zenvotra.common.util.ToastManager;
import com.zenvotra.veducloud.R;
import com.zenvotra.veducloud.activity.VeduItemDetailActivity;

import java.util.List;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * 播放目录fragment
 */
public class ClassDirFragment extends BaseDataFragment implements AdapterView.OnItemClickListener {

    private TextView mClassDirTxt;
    private ListView mListView;
    private CourseListAdapter mCourseAdapter;
    /**
     * Last successfully received course detail; kept so getCourseDetailResp and later chapter
     * clicks can use it.
     */
    private CourseDetailResp mCourseDetailResp;
    private String courseId;
    /**
     * Optional; when null, auto-play is skipped and row clicks only show a toast.
     */
    private CourseChapterListener mCourseChapterListener;

    @Override
    protected int initLayoutId() {
        return R.layout.layout_vedu_dir;
    }

    @Override
    protected void initWidget(View view, Bundle savedInstanceState) {

        mClassDirTxt = (TextView) view.findViewById(R.id.tv_dir_name);
        mListView = (ListView) view.findViewById(R.id.lv_vedu_dir);
    }

    @Override
    protected void initParams() {
        Bundle mBundle = getArguments();
        if (null != mBundle) {
            // The course id from the "KEY_ID" argument; stays null when there are no arguments.
            courseId = mBundle.getString("KEY_ID");
        }
    }

    public CourseDetailResp getCourseDetailResp() {
        return mCourseDetailResp;
    }

    @Override
    protected void setListener() {
        mListView.setOnItemClickListener(this);
    }

    @Override
    protected void loadData() {
        showWaiting("");
        // A single page of 1000 is requested, so the whole directory is expected in one call.
        RESTUtil.getRest().executeTask(new CourseInfoRunnable(1, 1000));
    }

    @Override
    public void onClick(View v) {

    }

    private void reqCourseDir(final int nextPage, final int pageSize) {
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        // Without a cached login no request is sent, and the no-data view is shown instead.
        if (null != mLoginResp) {
            RESTService mRestService = RESTUtil.getRest().getVeduService("learn");
            // The second argument selects the detail section; this screen asks for 1, while the
            // intro and related screens use 2 and 3.
            Call<CourseDetailResp> mCall = mRestService.getCourseDetail(courseId, 1, nextPage, pageSize, mLoginResp.getAccessToken());
            mCall.enqueue(new Callback<CourseDetailResp>() {
                @Override
                public void onResponse(Response<CourseDetailResp> response, Retrofit mRetrofit) {
                    if (response.isSuccess()) {
                        mCourseDetailResp = response.body();
                    } else {
                        ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                    }
                    // A failed response refreshes with whatever detail was stored before, which is
                    // null on the first load.
                    refreshUI(mCourseDetailResp);
                }

                @Override
                public void onFailure(Throwable throwable) {
                    ToastManager.getInstance(getContext()).show("请求失败");
                    refreshUI(null);
                }
            });
        } else {
            // Posting to the list view runs refreshUI on the UI thread, like the network
            // callbacks, and lets it hide the waiting indicator.
            mListView.post(new Runnable() {
                @Override
                public void run() {
                    refreshUI(null);
                }
            });
        }
    }

    private void refreshUI(CourseDetailResp mCourseDetailResp) {
        if (null == mCourseDetailResp) {
            showDefaultNoData();
            // Only when offline and a listener is set does playback start with no course data.
            if (!AppUtil.checkNetState(getContext()) && null != mCourseChapterListener) {
                mCourseChapterListener.playVideo();
            }
        } else {
            // For example, name "Java" with chapterNum 12 gives "Java(共12课时)".
            mClassDirTxt.setText(mCourseDetailResp.getName() + "(共" + mCourseDetailResp.getChapterNum() + "课时)");
            List<CourseDetailResp.CourseInfoChapter> mChapters = mCourseDetailResp.getCourseChapterList();
            if (null == mChapters || mChapters.isEmpty()) {
                showDefaultNoData();
            } else {
                // A new adapter is created on every successful refresh and replaces the previous
                // one.
                mCourseAdapter = new CourseListAdapter(mListView, R.layout.layout_classdir_item, mChapters);
                mListView.setAdapter(mCourseAdapter);
                if (null != mCourseChapterListener) {
                    // Starts playback of the first chapter as soon as the directory loads.
                    mCourseChapterListener.playVideo(mCourseDetailResp, mChapters.get(0));
                }
            }
            // The host activity is cast to VeduItemDetailActivity; the collection state is updated
            // whether or not chapters exist.
            VeduItemDetailActivity activity=(VeduItemDetailActivity)getActivity();
            if (null != activity) {
                activity.showCollection(mCourseDetailResp.IsCollection());
            }
        }
        // Reached on every path, so the waiting indicator from loadData is always hidden.
        hideWaiting();
    }

    class CourseListAdapter extends CommonAdapter<CourseDetailResp.CourseInfoChapter> {

        public CourseListAdapter(AbsListView view, int itemLayoutResId, List<CourseDetailResp.CourseInfoChapter> mData) {
            super(view, itemLayoutResId, mData);
        }

        @Override
        public void convert(ViewHolder mHolder, CourseDetailResp.CourseInfoChapter item, boolean isScrolling) {
            mHolder.setText(R.id.tv_vedu_dir, item.getName())
                    .setText(R.id.tv_vedu_date, item.getTime());
        }
    }

    /**
     * Carries the page arguments into reqCourseDir when the REST executor runs the task.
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
            reqCourseDir(nextPage, pageSize);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The clicked row's chapter is read back from the list's adapter.
        CourseDetailResp.CourseInfoChapter mCourseInfoChapter = (CourseDetailResp.CourseInfoChapter) parent.getItemAtPosition(position);
        if (null != mCourseChapterListener && null != mCourseInfoChapter) {
            mCourseChapterListener.playVideo(mCourseDetailResp, mCourseInfoChapter);
        } else {
            ToastManager.getInstance(getContext()).show("无法播放");
        }
    }

    public void setCourseChapterListener(CourseChapterListener mCourseChapterListener) {
        this.mCourseChapterListener = mCourseChapterListener;
    }

    public interface CourseChapterListener {
        void playVideo();

        void playVideo(CourseDetailResp mCourseDetailResp, CourseDetailResp.CourseInfoChapter mCourseInfoChapter);

    }
}
