/*
 * Searchable list of schools, shown without the letter side bar. loadData runs SchoolsRunnable
 * through RESTUtil, which requests the schools from the uc service. Every response path calls
 * refreshUI, which sets each school's initial letter and hands the list to the adapter, or null on
 * any error. Tapping a school's name opens VerifyIdentityActivity with that school's id and name.
 */
package com.zenvotra.common.app.activity;

import android.view.View;

import com.zenvotra.common.R;
import com.zenvotra.common.base.BaseSidebarActivity;
import com.zenvotra.common.base.adapter.ViewHolder;
import com.zenvotra.common.bean.FilterData;
import com.zenvotra.common.http.RESTUtil;
import com.zenvotra.common.http.api.RESTService;
import com.zenvotra.common.http.model.ListResp;
import com.zenvotra.common.http.model.SchoolInfo;
import com.zenvotra.common.util.ErrorParseHelper;
import com.zenvotra.common.util.ToastManager;

import java.util.List;

import retrofit.Call;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * Description : choose designated school
 */
public class ChooseSchoolActivity extends BaseSidebarActivity {

    /**
     * Rows from the last successful response that had a non-null list.
     */
    private List<SchoolInfo> infos;

    @Override
    protected boolean showSearchView() {
        return true;
    }

    @Override
    protected boolean showSideBarView() {
        return false;
    }

    @Override
    protected void loadData() {
        RESTUtil.getRest().executeTask(new SchoolsRunnable());
    }

    private class SchoolsRunnable implements Runnable {

        @Override
        public void run() {
            reqSchoolsList();
        }
    }

    @Override
    protected int adapterLayoutId() {
        return R.layout.layout_choose_school_item;
    }

    /**
     * Left empty, so letter headers receive no content from this screen.
     */
    @Override
    protected void fillLetterHeader(ViewHolder mHolder, String aboveLetter, String letter) {
    }

    @Override
    protected <T extends FilterData> void fillAdapterData(ViewHolder mHolder, T item, boolean isScrolling) {
        final SchoolInfo info = (SchoolInfo) item;
        mHolder.setText(R.id.room_name_tv, info.getName());
        // The click is bound to the name view in each row, since onItemClick below is empty.
        mHolder.setOnClickListener(R.id.room_name_tv, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sent as KEY_ID and KEY_TITLE; the two arrays pair up position by position.
                skipToActivity(VerifyIdentityActivity.class, new String[]{"KEY_ID", "KEY_TITLE"},
                        new String[]{info.getSchoolId(), info.getName()});
            }
        });
    }

    @Override
    protected <T extends FilterData> void onItemClick(T item) {
    }

    private void reqSchoolsList() {
        RESTService mRestService = RESTUtil.getRest().getService("uc");
        Call<ListResp<SchoolInfo>> mCall = mRestService.getSchools();
        mCall.enqueue(new retrofit.Callback<ListResp<SchoolInfo>>() {
            @Override
            public void onResponse(final Response<ListResp<SchoolInfo>> response, Retrofit retrofit) {
                if (response.isSuccess()) {
                    ListResp<SchoolInfo> mListResp = response.body();
                    // A response without rows is treated like an error: the adapter gets null.
                    if (mListResp.getRows() != null) {
                        infos = mListResp.getRows();
                        refreshUI(infos);
                    } else {
                        refreshUI(null);
                    }
                } else {
                    ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                    refreshUI(null);
                }
                hideWaiting();
            }

            @Override
            public void onFailure(Throwable t) {

                // On a network failure the list is emptied as well, and the feedback_failed string
                // is shown.
                hideWaiting();
                refreshUI(null);
                ToastManager.getInstance(getContext()).show(getResources().getString(R.string.feedback_failed));
            }
        });
    }

    private void refreshUI(List<SchoolInfo> infos) {
        // setInitialLetter runs on each school before the adapter sees them; a null list skips
        // this and is passed straight through.
        if (null != infos) {
            for (SchoolInfo i : infos) {
                i.setInitialLetter();
            }
        }
        addDataToAdapter(infos);
    }
}
