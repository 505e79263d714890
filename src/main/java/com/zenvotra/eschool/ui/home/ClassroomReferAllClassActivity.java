/*
 * Lists every class from the server in a search and sidebar list, leaving out classes whose ids
 * arrive in the KEY_COURSE_DETAIL extra. The KEY_QUERY_TYPE extra picks the mode: with apply the
 * title reads 选择班级 and a tap posts the chosen class id and name on EventBus and closes the screen.
 * Any other value titles it 更多班级, and a tap opens the class detail screen. loadData fetches and
 * filters the rows, sets each row's initial letter and hands them to the base class through
 * addDataToAdapter.
 */
package com.zenvotra.eschool.ui.home;

import android.content.Intent;
import android.os.Bundle;

import com.zenvotra.common.base.BaseSidebarActivity;
import com.zenvotra.common.base.adapter.ViewHolder;
import com.zenvotra.common.bean.DataChanged;
import com.zenvotra.common.bean.FilterData;
import com.zenvotra.common.db.bean.ClassData;
import com.zenvotra.common.enums.UMengDataDistribution;
import com.zenvotra.common.http.RESTUtil;
import com.zenvotra.common.http.api.RESTService;
import com.zenvotra.common.http.model.AllClassResp;
import com.zenvotra.common.http.model.ListResp;
import com.zenvotra.common.http.model.LoginResp;
import com.zenvotra.common.logger.LogUtils;
import com.zenvotra.common.util.AppUtil;
import com.zenvotra.common.util.ErrorParseHelper;
import com.zenvotra.common.util.EventUtil;
import com.zenvotra.common.util.StringUtil;
import com.zenvotra.eschool.R;
import com.zenvotra.eschool.ui.widget.CircleTextView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class ClassroomReferAllClassActivity extends BaseSidebarActivity {
    /**
     * Rows cycle through these colors by position modulo four, as in ClassroomReferActivity.
     */
    private static final String[] CLASSROOM_ICON_COLOR = new String[]{"#8dd0f2", "#9bd4b8", "#e9c89d",
            "#bdcbf4"};
    /**
     * Starts empty and holds the last received rows; it is handed to the adapter unchanged when
     * the server answers with an error status.
     */
    private List<AllClassResp> mDatas = new ArrayList<AllClassResp>();

    @Override
    protected boolean showSearchView() {
        return true;
    }

    @Override
    protected boolean showSideBarView() {
        return true;
    }

    private List<ClassData> classDatas = new ArrayList<>();

    @Override
    public void initParams() {
        super.initParams();
        // The KEY_QUERY_TYPE extra must be present, because equals is called on it here and again
        // on each item click.
        setMiddleTxt(getIntent().getStringExtra("KEY_QUERY_TYPE").equals("apply") ? "选择班级" : "更多班级");
        // May be null when the caller sends no list; the filter in loadData checks for that.
        classDatas = (List<ClassData>) getIntent().getSerializableExtra("KEY_COURSE_DETAIL");
        // Registration here is paired with the unregister call in onDestroy.
        EventBus.getDefault().register(this);
        EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_MAIN_DM.name(),
                UMengDataDistribution.ES_MAIN_DM.value());
    }

    @Override
    protected int adapterLayoutId() {
        return R.layout.layout_classroom_refer_item;
    }

    @Override
    protected void loadData() {
        // The cached login is read on a new thread, and the request is only enqueued there, so
        // results arrive later through the callback; without a cached login nothing is requested.
        new Thread() {
            @Override
            public void run() {
                LoginResp mLoginResp = AppUtil.getCacheResp(getContext(),
                        LoginResp.class);
                if (mLoginResp != null) {
                    RESTService mRestService = RESTUtil.getRest().getService("uc");
                    Call<ListResp<AllClassResp>> mCall = mRestService.getAllClass(mLoginResp
                            .getAccessToken(), 2, 1000, 1);
                    mCall.enqueue(new Callback<ListResp<AllClassResp>>() {
                        @Override
                        public void onFailure(Throwable throwable) {
                            hideWaiting();
                            // A network failure gives the adapter null instead of a list.
                            addDataToAdapter(null);
                            LogUtils.e(throwable.getLocalizedMessage());
                        }

                        @Override
                        public void onResponse(Response<ListResp<AllClassResp>> response, Retrofit retrofitClient) {
                            if (response.isSuccess()) {
                                ListResp<AllClassResp> mBaseResp = response.body();
                                if (mBaseResp != null) {
                                    LogUtils.e(mBaseResp.toString());
                                    mDatas = mBaseResp.getRows();
                                    if (mDatas != null && !mDatas.isEmpty()) {
                                        // Example: rows [a, b, c] with b's id in classDatas: at i
                                        // 1 b is removed, i steps back to 0, and the loop's
                                        // increment lands on c, now at index 1.
                                        for (int i = 0; i < mDatas.size(); i++) {
                                            //将当前学校学生已入班的列表剔除
                                            if (classDatas != null) {
                                                for (int j = 0; j < classDatas.size(); j++) {
                                                    if (mDatas.get(i).getId().equals(classDatas.get(j).getId())) {
                                                        mDatas.remove(mDatas.get(i));
                                                        // the next entry has moved to index i
                                                        i--;
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                        for (AllClassResp mData : mDatas) {
                                            // Only rows that survive the id filter get their
                                            // initial letter set.
                                            mData.setInitialLetter();
                                        }
                                    }
                                } else {
                                    addDataToAdapter(null);
                                }
                            } else {
                                ErrorParseHelper.parseErrorMsg(getContext(),
                                        response.errorBody());
                            }
                            // Every response path ends here, so the waiting view is hidden and the
                            // adapter receives mDatas, which after an error status is still the
                            // earlier list.
                            hideWaiting();
                            addDataToAdapter(mDatas);
                        }
                    });

                }
            }
        }.start();
    }

    @SuppressWarnings("deprecation")
    @Override
    public <T extends FilterData> void fillAdapterData(ViewHolder mHolder, T item, boolean isScrolling) {
        int position = mHolder.getPosition();
        AllClassResp mData = (AllClassResp) item;
        ((CircleTextView) mHolder.findViewById(R.id.classroom_icon))
                .isShowMoreWords(false)
                .setCircleColor(
                        CLASSROOM_ICON_COLOR[position
                                % CLASSROOM_ICON_COLOR.length])
                .setBigText(StringUtil.getFirstChinese(mData.getHeaderString())).drawView();
        // Both the icon letter and the row text come from getHeaderString rather than getName.
        mHolder.setText(R.id.classroom_special, mData.getHeaderString());
    }

    @Override
    public <T extends FilterData> void onItemClick(T item) {
        if (getIntent().getStringExtra("KEY_QUERY_TYPE").equals("apply")) {
            AllClassResp mData = (AllClassResp) item;
            // In apply mode the choice goes back through EventBus as a DataChanged bundle, not as
            // an activity result.
            EventBus.getDefault().post(initEventData(mData.getId(), mData
                    .getName()));
            finish();
        } else {
            Intent intent = new Intent(getContext(), NewClassroomReferDataActivity.class);
            intent.putExtra("KEY_BEDROOM", (AllClassResp) item);
            // Opened from here, the detail screen gets true, where ClassroomReferActivity passes
            // false.
            intent.putExtra("KEY_QUERY_TYPE", true);
            startActivity(intent);
        }

    }

    @Override
    protected void fillLetterHeader(ViewHolder mHolder, String aboveLetter, String letter) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventMainThread(DataChanged<Bundle> dataChanged) {

    }

    /**
     * Builds the event posted in apply mode, with the id under KEY_ID, the name under KEY_RESULT
     * and the fixed type value class under KEY_QUERY_TYPE.
     */
    private DataChanged<Bundle> initEventData(String id, String name) {
        Bundle bundle = new Bundle();
        bundle.putString("KEY_ID", id);
        bundle.putString("KEY_RESULT", name);
        bundle.putString("KEY_QUERY_TYPE", "class");
        return new DataChanged<Bundle>(bundle);
    }


}
