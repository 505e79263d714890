/*
 * Lists the students of one class, fetched from the uc service, and opens GradeStudentDataActivity
 * for the student whose row is tapped. initParams reads the class id and title from the intent.
 * loadData queues mRoomList, whose reply prepares each student and hands the list to the
 * BaseSidebarActivity adapter through addDataToAdapter. fillAdapterData binds each row's avatar,
 * name and student number and attaches the tap handler. The sidebar is turned off and the search
 * view is turned on.
 */
package com.zenvotra.eschool.ui.home;

import android.view.View;

import com.easemob.easeui.utils.EaseUserUtils;
import com.zenvotra.common.base.BaseSidebarActivity;
import com.zenvotra.common.base.adapter.ViewHolder;
import com.zenvotra.common.bean.FilterData;
import com.zenvotra.common.db.bean.StudentData;
import com.zenvotra.common.http.RESTUtil;
import com.zenvotra.common.http.api.RESTService;
import com.zenvotra.common.http.model.ListResp;
import com.zenvotra.common.http.model.LoginResp;
import com.zenvotra.common.logger.LogUtils;
import com.zenvotra.common.util.AppUtil;
import com.zenvotra.common.util.ErrorParseHelper;
import com.zenvotra.common.widget.CircleImageView;
import com.zenvotra.eschool.R;

import java.util.List;

import retrofit.Call;
import retrofit.Response;
import retrofit.Retrofit;

public class GradeStudentListActivity extends BaseSidebarActivity {

    private List<StudentData> mDatas;
    /**
     * Id read from KEY_ID and passed to getclassAllStudent along with the access token, 1000 and
     * 1.
     */
    private String id;

    @Override
    protected boolean showSideBarView() {
        return false;
    }

    @Override
    protected boolean showSearchView() {
        return true;
    }

    @Override
    public void initParams() {
        super.initParams();
        id = getIntent().getStringExtra("KEY_ID");
        // KEY_TITLE becomes the screen title and is read again on each row tap to set that
        // student's class name.
        setMiddleTxt(getIntent().getStringExtra("KEY_TITLE"));
    }

    @Override
    public <T extends FilterData> void onItemClick(T item) {
    }

    @Override
    protected int adapterLayoutId() {
        return R.layout.layout_grade_student_item;
    }

    @Override
    protected void loadData() {

        RESTUtil.getRest().executeTask(mRoomList);
    }

    Runnable mRoomList = new Runnable() {
        @Override
        public void run() {
            reqRoomList();
        }
    };

    private void reqRoomList() {
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        // Nothing is requested when no LoginResp is cached.
        if (mLoginResp != null) {
            RESTService mRestService = RESTUtil.getRest().getService("uc");
            Call<ListResp<StudentData>> mCall = mRestService.getclassAllStudent(mLoginResp.getAccessToken(), id,1000, 1);
            mCall.enqueue(new retrofit.Callback<ListResp<StudentData>>() {
                @Override
                public void onResponse(Response<ListResp<StudentData>> response, Retrofit retrofit) {
                    if (response.isSuccess()) {
                        ListResp<StudentData> mBaseResp = response.body();
                        if (mBaseResp!=null) {
                            LogUtils.e(mBaseResp.toString());
                            mDatas = mBaseResp.getRows();
                            // setInitialLetter is called on every student before the list reaches
                            // the adapter. A successful reply whose rows are null skips
                            // addDataToAdapter. A null body, an unsuccessful reply or a failure
                            // passes null to it instead.
                            if (mDatas!=null) {
                                for (int i = 0; i < mDatas.size(); i++) {
                                    StudentData mData = mDatas.get(i);
                                    mData.setInitialLetter();
                                }
                                addDataToAdapter(mDatas);
                            }
                        } else {
                            addDataToAdapter(null);
                            ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                        }
                    } else {
                        addDataToAdapter(null);
                        ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                    }
                    hideWaiting();
                }
                @Override
                public void onFailure(Throwable throwable) {
                    hideWaiting();
                    addDataToAdapter(null);
                    LogUtils.e(throwable.getLocalizedMessage());
                }
            });
        }
    }

    @Override
    public <T extends FilterData> void fillAdapterData(ViewHolder mHolder, final T item, boolean isScrolling) {
        final StudentData mData = (StudentData) item;
        CircleImageView mCircleView = (CircleImageView) mHolder.findViewById(R.id.mytask_icon);
        EaseUserUtils.setUserWebAvatar(getContext(),mData.getPhoto(),mCircleView);
        mHolder.setText(R.id.mytask_title, mData.getName())
                .setText(R.id.mytask_username, mData.getStudentNo())
                ;
        mHolder.setOnClickListener(R.id.rllt_grade, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The class name is copied from this screen's title because
                // GradeStudentDataActivity shows it in its header. The StudentData goes out under
                // KEY_RESULT, the key that activity reads.
                mData.setClassName(getIntent().getStringExtra("KEY_TITLE"));
                skipToActivity(GradeStudentDataActivity.class,"KEY_RESULT", mData);
            }
        });
    }

    @Override
    protected void fillLetterHeader(ViewHolder mHolder, String aboveLetter, String letter) {

    }
}
