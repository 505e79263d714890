/*
 * Shows a paged list of job postings of one offer type and opens the recruitment detail screen
 * when a row is tapped. loadDataAsync either stops at the total cached in mTotal or queues a
 * runnable whose run() calls reqTakeOffers. The response callback updates mTotal, then either adds
 * the rows through fillDataToAdapter or shows the no-data view. The no-data message is built from
 * a fixed escaped text with mNoData spliced in.
 */
package com.zenvotra.eschool.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;

import com.zenvotra.common.base.adapter.ViewHolder;
import com.zenvotra.common.base.fragment.BaseXListViewFragment;
import com.zenvotra.common.enums.TakeOfferType;
import com.zenvotra.common.http.RESTUtil;
import com.zenvotra.common.http.api.RESTService;
import com.zenvotra.common.http.model.JobsResp;
import com.zenvotra.common.http.model.ListResp;
import com.zenvotra.common.http.model.LoginResp;
import com.zenvotra.common.logger.LogUtils;
import com.zenvotra.common.util.AppUtil;
import com.zenvotra.common.util.ErrorParseHelper;
import com.zenvotra.eschool.R;
import com.zenvotra.eschool.ui.home.RecruitmentActivity;

import java.util.List;

import retrofit.Call;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * description：兼职招聘列表
 */

public class TakeOfferFragment extends BaseXListViewFragment<JobsResp> {
    /**
     * Offer type as an int, defaulting to PART_TIME_OFFER's value. It is sent as the first
     * jobsList argument.
     */
    private int mQueryType;
    /**
     * Text read from the KEY_LEAVE_TYPE argument and placed into every no-data message. If the key
     * is absent, Java string concatenation inserts the word null.
     */
    private String mNoData;
    private int mTotal;

    @Override
    protected void initParams() {
        super.initParams();
        //设置分隔线为透明，且设置间距
        getListView().setDivider(new ColorDrawable(Color.TRANSPARENT));
        // setDividerHeight takes pixels, so this 12 gap does not scale with screen density.
        getListView().setDividerHeight(12);
        Bundle mBundle = getArguments();
        if (null != mBundle) {
            // If the key is missing, the PART_TIME_OFFER value is used.
            mQueryType = mBundle.getInt("KEY_QUERY_TYPE", TakeOfferType.PART_TIME_OFFER.value());
            mNoData = mBundle.getString("KEY_LEAVE_TYPE");
        }
    }

    @Override
    public int adapterLayoutId() {
        return R.layout.layout_take_offer_item;
    }

    @Override
    public void loadDataAsync(int nextPage, int pageSize) {
        // Page 1 always sends a request. Past the end, this fragment shows the no-data view rather
        // than filling the adapter with null.
        if (1 != nextPage && mTotal <= (nextPage - 1) * pageSize) {
            //加载完成
            setLoadAllData(true);
            showCustomNoData("\u8fd8\u6728\u6709" + mNoData + "\u4fe1\u606f\u54e6\n\u665a\u70b9\u518d\u6765\u5427~~~", 2, R.drawable.no_contont_status);
        } else {
            RESTUtil.getRest().executeTask(new TakeOfferFragment.TakeOffersRunnable(nextPage, pageSize));
        }
    }

    @Override
    public void fillAdapterData(ViewHolder mHolder, JobsResp item, boolean isScrolling) {
        // Binds the title, county, company name and salary text, with no fallback for any field.
        mHolder.setText(R.id.take_offer_name, item.getTitle())
                .setText(R.id.take_offer_addr, item.getCounty())
                .setText(R.id.take_offer_company, item.getCompanyName())
                .setText(R.id.take_offer_pay, item.getSalary());
    }

    @Override
    public void onItemClick(JobsResp item) {
        // Only the job id is passed to the detail screen.
        skipToActivity(RecruitmentActivity.class,
                new String[]{"KEY_ID"},
                new String[]{item.getId()});
    }

    @Override
    public boolean enablePullRefresh() {
        return true;
    }

    @Override
    public boolean enablePullLoad() {
        return true;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * 招聘列表
     */
    private void reqTakeOffers(final int pageIndex, final int pageSize) {
        // Without a cached login nothing is requested, and no adapter fill, no-data view or
        // hideWaiting call follows.
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (null != mLoginResp) {
            RESTService mRestService = RESTUtil.getRest().getServiceAt8083("jobs");
            // jobsList gets the offer type, page index, page size and the cached access token.
            Call<ListResp<JobsResp>> mCall = mRestService.jobsList(mQueryType, pageIndex, pageSize, mLoginResp.getAccessToken());
            mCall.enqueue(new retrofit.Callback<ListResp<JobsResp>>() {
                @Override
                public void onResponse(Response<ListResp<JobsResp>> response, Retrofit retrofitInstance) {
                    if (response.isSuccess()) {
                        ListResp<JobsResp> mListResp = response.body();
                        if (mListResp != null) {
                            // mTotal is stored before the end check so the next loadDataAsync call
                            // sees it.
                            mTotal = mListResp.getTotal();

                            // Uses getPageSize(). With 7 rows on page 1 of size 10, 7 <= 10 marks
                            // all data as loaded.
                            if (mTotal <= pageIndex * getPageSize()) {
                                //加载完成
                                setLoadAllData(true);
                            }
                            List<JobsResp> mJobs = mListResp.getRows();
                            // An empty page shows the no-data view in place of adding rows, on any
                            // page, not only the first.
                            if (mJobs.isEmpty()) {
                                showCustomNoData("\u8fd8\u6728\u6709" + mNoData + "\u4fe1\u606f\u54e6\n\u665a\u70b9\u518d\u6765\u5427~~~", 2, R.drawable.no_contont_status);
                            } else {
                                fillDataToAdapter(mJobs);
                            }
                        }
                    } else {
                        ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                        // After the error body is parsed, the no-data view is shown.
                        showCustomNoData("\u8fd8\u6728\u6709" + mNoData + "\u4fe1\u606f\u54e6\n\u665a\u70b9\u518d\u6765\u5427~~~", 2, R.drawable.no_contont_status);
                    }
                    // hideWaiting runs after both success and error. A null body skips both the
                    // adapter and the no-data view but still reaches this call.
                    hideWaiting();
                }

                @Override
                public void onFailure(Throwable throwable) {
                    // A network failure shows the same no-data view, logs the message, then hides
                    // the waiting indicator.
                    showCustomNoData("\u8fd8\u6728\u6709" + mNoData + "\u4fe1\u606f\u54e6\n\u665a\u70b9\u518d\u6765\u5427~~~", 2, R.drawable.no_contont_status);
                    LogUtils.e("onFailure " + throwable.getLocalizedMessage());
                    hideWaiting();
                }
            });
        }
    }

    /**
     * Adds the rows to the adapter, then sends a LIST_DATA_CHANGED broadcast with no extras. The
     * broadcast is skipped once the fragment has no context.
     */
    private void fillDataToAdapter(List<JobsResp> mJobs) {
        addDataToAdapter(mJobs);

        Intent intent = new Intent("LIST_DATA_CHANGED");
        if (null != getContext()) {
            getContext().sendBroadcast(intent);
        }
    }

    /**
     * Holds the page values for one request so the call can be queued through RESTUtil and run
     * later.
     */
    private class TakeOffersRunnable implements Runnable {
        private int pageIndex;
        private int pageSize;

        private TakeOffersRunnable(int pageIndex, int pageSize) {
            this.pageIndex = pageIndex;
            this.pageSize = pageSize;
        }

        @Override
        public void run() {
            TakeOfferFragment.this.reqTakeOffers(pageIndex, pageSize);
        }
    }
}
