/*
 * Lists every class in the searchable, sidebar-indexed list supplied by BaseSidebarActivity, so
 * each item here is a FilterData subtype. loadData starts a thread that reads the cached login and
 * enqueues getAllClass on the "uc" service; each returned row has setInitialLetter called before
 * the list goes to addDataToAdapter. fillAdapterData binds each row's icon, name and head count,
 * and attaches a click listener that stamps the row position and opens StudentAttendDetailActivity
 * under "KEY_RESULT".
 */
package com.zenvotra.eschool.ui.home;

import android.view.View;

import com.zenvotra.common.base.BaseSidebarActivity;
import com.zenvotra.common.base.adapter.ViewHolder;
import com.zenvotra.common.bean.FilterData;
import com.zenvotra.common.http.RESTUtil;
import com.zenvotra.common.http.api.RESTService;
import com.zenvotra.common.http.model.AllClassResp;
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

public class StudentAttendAllClassActivity extends BaseSidebarActivity {
    private static final String[] CLASSROOM_ICON_COLOR = {"#8dd0f2", "#9bd4b8", "#e9c89d", "#bdcbf4",};
    /**
     * Holds the last list received; it is replaced by the response rows and is what
     * addDataToAdapter is given at the end of onResponse.
     */
    private List<AllClassResp> mDatas = new ArrayList<>();

    @Override
    protected boolean showSearchView() {
        return true;
    }

    @Override
    protected boolean showSideBarView() {
        return true;
    }

    @Override
    public void initParams() {
        super.initParams();
    }

    @Override
    protected int adapterLayoutId() {
        return R.layout.layout_student_attend_item;
    }

    @Override
    protected void loadData() {
        // The thread only reads the cache and enqueues the call; the request itself runs
        // asynchronously through Retrofit's enqueue.
        new Thread() {
            @Override
            public void run() {
                final LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
                // Without a cached login nothing is enqueued, so neither hideWaiting nor
                // addDataToAdapter is called.
                if (mLoginResp != null) {
                    RESTService mRestService = RESTUtil.getRest().getService("uc");
                    Call<ListResp<AllClassResp>> mCall = mRestService.getAllClass(mLoginResp.getAccessToken(), 2, 1000, 1);
                    mCall.enqueue(new retrofit.Callback<ListResp<AllClassResp>>() {
                        @Override
                        public void onResponse(Response<ListResp<AllClassResp>> response, Retrofit retrofit) {
                            if (response.isSuccess()) {
                                ListResp<AllClassResp> mBaseResp = response.body();
                                if (mBaseResp != null) {

                                    LogUtils.e(mBaseResp.toString());
                                    // getRows may be null, which the following check guards before
                                    // iterating.
                                    mDatas=mBaseResp.getRows();

                                    if (mDatas != null && !mDatas.isEmpty()) {
                                        for (AllClassResp mData : mDatas) {
                                            // Every row gets this call before the list reaches the
                                            // adapter, so items are prepared for the
                                            // letter-indexed list first.
                                            mData.setInitialLetter();

                                        }

                                    }
                                } else {
                                    mDatas = null;
                                    addDataToAdapter(null);
                                }
                            } else {
                                // On a non-success status mDatas is left untouched, so the adapter
                                // is given whatever list it already held, initially the empty
                                // ArrayList.
                                ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());

                            }
                            hideWaiting();
                            // Every onResponse path ends here, clearing the waiting indicator and
                            // pushing mDatas to the adapter.
                            addDataToAdapter(mDatas);
                        }

                        @Override
                        public void onFailure(Throwable t) {
                            hideWaiting();
                            addDataToAdapter(null);
                            LogUtils.e(t.getLocalizedMessage());
                        }
                    });

                }
            }
        }.start();

    }

    @Override
    public <T extends FilterData> void fillAdapterData(ViewHolder mHolder, T item, boolean isScrolling) {
        // Captured as final for the click listener; since the listener is set on each bind, a
        // recycled row always gets one holding its current position.
        final int position = mHolder.getPosition();
        final AllClassResp mData = (AllClassResp) item;
        ((CircleTextView) mHolder.findViewById(R.id.classroom_icon)).isShowMoreWords(false).setCircleColor(CLASSROOM_ICON_COLOR[position % CLASSROOM_ICON_COLOR.length]).setBigText(StringUtil.getFirstChinese(mData.getHeaderString())).drawView();
        mHolder.setText(R.id.classroom_special,mData.getHeaderString())
                .setText(R.id.tv_attend_student_num,mData.getNum()+"人");
        mHolder.setOnClickListener(R.id.rllt_referclass, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is written onto the list element itself at click time, just before
                // it is passed to the detail screen.
                mData.setPosition(position);
                skipToActivity(StudentAttendDetailActivity.class, "KEY_RESULT",mData);
            }
        });

    }



    @Override
    protected void fillLetterHeader(ViewHolder mHolder, String aboveLetter, String letter) {

    }

    /**
     * Row taps are handled by the listener set in fillAdapterData, not through this callback.
     */
    @Override
    public <T extends FilterData> void onItemClick(T item) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
}
