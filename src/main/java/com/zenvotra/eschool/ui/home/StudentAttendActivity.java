/*
 * Shows two lists of classes for attendance: the signed-in user's own classes, loaded from the
 * "uc" service, and a second list of AllClassResp items. setData attaches both adapters and hands
 * mClassListRunnable to RESTUtil, which reads the cached LoginResp and enqueues getClassNew; the
 * callback fills the own-class adapter and shows or hides its header text. A tap on a row in
 * either list yields an AllClassResp carrying that row's position and opens
 * StudentAttendDetailActivity under "KEY_RESULT". The title's right button opens
 * StudentAttendAllClassActivity, and the left one closes this screen.
 */
package com.zenvotra.eschool.ui.home;

import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvotra.common.base.BaseTitleActivity;
import com.zenvotra.common.base.adapter.CommonAdapter;
import com.zenvotra.common.base.adapter.ViewHolder;
import com.zenvotra.common.http.RESTUtil;
import com.zenvotra.common.http.api.RESTService;
import com.zenvotra.common.http.model.AllClassResp;
import com.zenvotra.common.http.model.ClassSimpleInfo;
import com.zenvotra.common.http.model.ListResp;
import com.zenvotra.common.http.model.LoginResp;
import com.zenvotra.common.logger.LogUtils;
import com.zenvotra.common.util.AppUtil;
import com.zenvotra.common.util.ErrorParseHelper;
import com.zenvotra.common.util.StringUtil;
import com.zenvotra.eschool.R;
import com.zenvotra.eschool.ui.widget.CircleTextView;

import java.util.ArrayList;
import java.util.List;

import retrofit.Call;
import retrofit.Response;
import retrofit.Retrofit;

public class StudentAttendActivity extends BaseTitleActivity {
    /**
     * Row icons cycle through these four colours by list position, e.g. position 5 gives 5 % 4 =
     * 1, so "#9bd4b8"; position 4 wraps back to "#8dd0f2".
     */
    private static final String[] CLASSROOM_ICON_COLOR = {"#8dd0f2", "#9bd4b8", "#e9c89d", "#bdcbf4",};
    private ListView listView_myclass;
    private ListView listView_otherclass;
    private ClassDataAdapter myclassadapter;
    private OtherClassDataAdapter otherclassadapter;
    /**
     * Replaced wholesale by the response's rows list when a non-empty result arrives, then handed
     * to myclassadapter.
     */
    private List<ClassSimpleInfo> classDatas = new ArrayList<>();
    private TextView textView_myclass;
    @Override
    public void leftClick(View v) {
        this.finish();
    }

    @Override
    public void rightClick(View v) {
        skipToActivity(StudentAttendAllClassActivity.class);
    }

    @Override
    public void onOtherClick(View v) {

    }

    @Override
    public int centerLayoutId() {
        return R.layout.activity_student_attend;
    }

    @Override
    public void onCenterViewCreated(View rootView) {
        hideNoData();
        showRightBtn();
        // The right button set up here is the one rightClick handles, leading to the all-class
        // screen.
        setRightBtnTxt("更多");
        // setData and setListener dereference these views, so they rely on this callback having
        // run first.
        listView_myclass = (ListView) findViewById(R.id.listview_myclass);
        listView_otherclass = (ListView) findViewById(R.id.listview_otherclass);
        textView_myclass= (TextView) findViewById(R.id.tv_myclass);
    }

    @Override
    public void initParams() {

    }

    @Override
    public void setData() {
        myclassadapter = new ClassDataAdapter(listView_myclass, R.layout.layout_student_attend_item);
        otherclassadapter = new OtherClassDataAdapter(listView_otherclass, R.layout.layout_student_attend_item);
        listView_myclass.setAdapter(myclassadapter);
        listView_otherclass.setAdapter(otherclassadapter);
        // The request's callback writes into myclassadapter and textView_myclass, so the adapters
        // must exist before the task is started.
        RESTUtil.getRest().executeTask(mClassListRunnable);
    }

    @Override
    public void setListener() {
        listView_myclass.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                // Own-class rows are ClassSimpleInfo, so they are copied into a fresh AllClassResp
                // (groupId becomes classId, plus name, people count and row position), letting the
                // detail screen receive the same type from both lists.
                AllClassResp allClassResp = new AllClassResp();
                allClassResp.setClassId(myclassadapter.getAllData().get(position).getGroupId());
                allClassResp.setClassName(myclassadapter.getAllData().get(position).getName());
                allClassResp.setNum(myclassadapter.getAllData().get(position).getPeopleNum());
                allClassResp.setPosition(position);
                skipToActivity(StudentAttendDetailActivity.class, "KEY_RESULT", allClassResp);
            }
        });
        listView_otherclass.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Other-class rows already are AllClassResp, so the adapter's own item is stamped
                // with the position and passed directly, mutating the stored element.
                AllClassResp allClassResp = otherclassadapter.getAllData().get(position);
                allClassResp.setPosition(position);
                skipToActivity(StudentAttendDetailActivity.class, "KEY_RESULT", allClassResp);
            }
        });
    }
    /**
     * Binds AllClassResp rows into the same item layout as the own-class list, taking the head
     * count from getNum.
     */
    private class OtherClassDataAdapter extends CommonAdapter<AllClassResp>{

        public OtherClassDataAdapter(AbsListView view, int itemLayoutResId) {
            super(view, itemLayoutResId);
        }

        @Override
        public void convert(ViewHolder mHolder, AllClassResp item, boolean isScrolling) {
            // The view holder's position picks the icon colour; the circle's big text is
            // StringUtil.getFirstChinese applied to the class name.
            int pos = mHolder.getPosition();
            ((CircleTextView) mHolder.findViewById(R.id.classroom_icon)).isShowMoreWords(false).setCircleColor(CLASSROOM_ICON_COLOR[pos % CLASSROOM_ICON_COLOR.length]).setBigText(StringUtil.getFirstChinese(item.getName())).drawView();
            // The count is shown with the suffix "人" appended, e.g. a count of 32 displays as
            // "32人".
            mHolder.setText(R.id.classroom_special,item.getName())
                    .setText(R.id.tv_attend_student_num,item.getNum()+"人");
        }
    }
    /**
     * Binds ClassSimpleInfo rows, taking the head count from getPeopleNum; otherwise identical to
     * OtherClassDataAdapter.
     */
    private class ClassDataAdapter extends CommonAdapter<ClassSimpleInfo> {

        public ClassDataAdapter(AbsListView view, int itemLayoutResId) {
            super(view, itemLayoutResId);
        }

        @Override
        public void convert(ViewHolder mHolder, ClassSimpleInfo item, boolean isScrolling) {
            int position = mHolder.getPosition();
            ((CircleTextView) mHolder.findViewById(R.id.classroom_icon)).isShowMoreWords(false).setCircleColor(CLASSROOM_ICON_COLOR[position % CLASSROOM_ICON_COLOR.length]).setBigText(StringUtil.getFirstChinese(item.getName())).drawView();
            mHolder.setText(R.id.classroom_special,item.getName())
                    .setText(R.id.tv_attend_student_num,item.getPeopleNum()+"人");
        }
    }
    /**
     * Given to RESTUtil's executeTask in setData; it only starts the request, whose result comes
     * back through the Retrofit callback.
     */
    Runnable mClassListRunnable = new Runnable() {
        @Override
        public void run() {
            reqmyclassList();
        }
    };
    private void reqmyclassList() {
        // With no cached login response nothing is requested and no view state changes, so
        // hideWaiting is never reached on that path.
        final LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (mLoginResp != null) {
            RESTService mRestService = RESTUtil.getRest().getService("uc");
            Call<ListResp<ClassSimpleInfo>> mCall = mRestService.getClassNew(mLoginResp.getAccessToken(), 1000, 1);
            mCall.enqueue(new retrofit.Callback<ListResp<ClassSimpleInfo>>() {
                @Override
                public void onResponse(Response<ListResp<ClassSimpleInfo>> response, Retrofit retrofit) {
                    // A successful response with at least one row fills the adapter and shows the
                    // header; a null body or null/empty rows hides the header and shows the
                    // default no-data view.
                    if (response.isSuccess()) {
                        ListResp<ClassSimpleInfo> mBaseResp = response.body();
                        if (mBaseResp != null) {
                            if (mBaseResp.getRows() != null && !(mBaseResp.getRows().isEmpty())) {
                                classDatas = mBaseResp.getRows();
                                myclassadapter.setData(classDatas);
                                textView_myclass.setVisibility(View.VISIBLE);

                            } else {
                                textView_myclass.setVisibility(View.GONE);
                                showDefaultNoData();
                            }
                        } else {
                            textView_myclass.setVisibility(View.GONE);
                            showDefaultNoData();
                        }
                    } else {
                        // On a non-success HTTP status the error body is parsed for a message and
                        // no-data is shown, but the header's visibility is left as it was.
                        ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                        showDefaultNoData();
                    }
                    // Reached on every onResponse path, so the waiting indicator is cleared
                    // whatever the outcome.
                    hideWaiting();
                }

                @Override
                public void onFailure(Throwable t) {
                    // Transport failure hides the header, shows no-data, logs the message and
                    // clears the waiting indicator.
                    textView_myclass.setVisibility(View.GONE);
                    showDefaultNoData();
                    LogUtils.e(t.getLocalizedMessage());
                    hideWaiting();
                }
            });
        }
    }
}
