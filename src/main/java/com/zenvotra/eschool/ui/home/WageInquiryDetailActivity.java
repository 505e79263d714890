/*
 * Shows one wage record: the person's photo, name, department and job text, plus a list of
 * title/value wage lines. initParams reads the record id and screen title from the intent. setData
 * attaches an empty adapter, shows a waiting dialog and queues reqWageDataList on the REST
 * executor. The response fills the header views and adapter through refreshUI, or hides the data
 * layout and shows visibleTv when no usable record comes back.
 */
package com.zenvotra.eschool.ui.home;

import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easemob.easeui.utils.EaseUserUtils;
import com.zenvotra.common.base.BaseTitleActivity;
import com.zenvotra.common.base.adapter.CommonAdapter;
import com.zenvotra.common.base.adapter.ViewHolder;
import com.zenvotra.common.http.RESTUtil;
import com.zenvotra.common.http.api.RESTService;
import com.zenvotra.common.http.model.LoginResp;
import com.zenvotra.common.http.model.WageInquiryResp;
import com.zenvotra.common.logger.LogUtils;
import com.zenvotra.common.util.AppUtil;
import com.zenvotra.common.util.ErrorParseHelper;
import com.zenvotra.eschool.R;
import com.zenvotra.eschool.ui.view.MyListView;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class WageInquiryDetailActivity extends BaseTitleActivity {
    private ImageView photoIv;
    private TextView nameTv, deptNameTv, jobNumberTv, visibleTv;
    private MyListView wageLv;
    private LinearLayout layout;
    private DataAdapter madapter;
    /**
     * Record id from the intent key KEY_ID. WageInquiryListActivity supplies it from the selected
     * row's wagesId, and it is sent unchanged as the request parameter.
     */
    private String wageId;
    private WageInquiryResp wageDate;

    @Override
    public void leftClick(View v) {
        finish();
    }

    @Override
    public void rightClick(View v) {
    }

    @Override
    public int centerLayoutId() {
        return R.layout.activity_wage_inquiry;
    }

    @Override
    public void onCenterViewCreated(View rootView) {
        hideRight();
        photoIv = (ImageView) findViewById(R.id.wage_photo_civ);
        nameTv = (TextView) findViewById(R.id.wage_name_tv);
        deptNameTv = (TextView) findViewById(R.id.wage_deptName_tv);
        jobNumberTv = (TextView) findViewById(R.id.wage_jobNumber_tv);
        visibleTv = (TextView) findViewById(R.id.visible_tv);
        layout = (LinearLayout) findViewById(R.id.date_llyt);
        wageLv = (MyListView) findViewById(R.id.wage_lv);
    }

    @Override
    public void initParams() {
        wageId = getIntent().getStringExtra("KEY_ID");
        setMiddleTxt(getIntent().getStringExtra("KEY_TITLE"));
    }

    @Override
    public void setData() {
        // The adapter is attached empty before the request, so the list has an adapter by the time
        // refreshUI fills it.
        madapter = new DataAdapter(wageLv, R.layout.layout_wage_inquiry_item);
        wageLv.setAdapter(madapter);
        showWaiting("加载数据中，请稍后…");
        RESTUtil.getRest().executeTask(mWageDataRunnable);
    }

    @Override
    public void setListener() {
    }

    @Override
    public void onOtherClick(View v) {
    }

    Runnable mWageDataRunnable = new Runnable() {
        @Override
        public void run() {
            reqWageDataList();
        }
    };

    private void reqWageDataList() {
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        // Without a cached login response no request is sent and the views stay in their layout
        // defaults.
        if (mLoginResp != null) {
            RESTService mRestService = RESTUtil.getRest().getServiceAt8083("wages");
            Call<WageInquiryResp> mCall = mRestService.getWageData(mLoginResp.getAccessToken(), wageId);
            mCall.enqueue(new Callback<WageInquiryResp>() {

                @Override
                public void onResponse(Response<WageInquiryResp> response, Retrofit retrofit) {
                    wageDate = new WageInquiryResp();
                    if (response.isSuccess()) {
                        wageDate = response.body();
                        // A body counts as usable only if it is non-null and has a non-empty name.
                        // Otherwise the same empty state as an HTTP error is shown, just without
                        // error parsing.
                        if (wageDate != null && !TextUtils.isEmpty(wageDate.getName())) {
                            refreshUI(wageDate);
                        } else {
                            layout.setVisibility(View.GONE);
                            visibleTv.setVisibility(View.VISIBLE);
                        }
                    } else {
                        layout.setVisibility(View.GONE);
                        visibleTv.setVisibility(View.VISIBLE);
                        ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                    }
                    hideWaiting();

                }

                @Override
                public void onFailure(Throwable throwable) {
                    LogUtils.e(throwable.getLocalizedMessage());
                    hideWaiting();
                    layout.setVisibility(View.GONE);
                    visibleTv.setVisibility(View.VISIBLE);
                }
            });

        }
    }

    /**
     * Makes the data layout visible and hides the empty-state text before filling the views, which
     * reverses what the error branches set. jobNumberTv is filled from getJobName.
     */
    private void refreshUI(WageInquiryResp wageDate) {
        layout.setVisibility(View.VISIBLE);
        visibleTv.setVisibility(View.GONE);
        EaseUserUtils.setUserWebAvatar(getContext(), wageDate.getPhoto(), photoIv);
        nameTv.setText(wageDate.getName());
        deptNameTv.setText(wageDate.getDeptName());
        jobNumberTv.setText(wageDate.getJobName());
        // A null or empty detail list skips setData, so the adapter keeps whatever it held before:
        // nothing, on first load.
        if (wageDate.getWagesDeatal() != null && !wageDate.getWagesDeatal().isEmpty()) {
            madapter.setData(wageDate.getWagesDeatal());
            madapter.notifyDataSetChanged();
        }
    }

    private class DataAdapter extends CommonAdapter<WageInquiryResp.WagesDeatal> {

        public DataAdapter(AbsListView view, int itemLayoutResId) {
            super(view, itemLayoutResId);
        }

        @Override
        public void convert(ViewHolder mHolder, WageInquiryResp.WagesDeatal item, boolean isScrolling) {
            // Each wage line binds its title and value into the two text views of
            // layout_wage_inquiry_item.
            mHolder.setText(R.id.wage_title_tv, item.getTitle()).setText(R.id.wage_value_tv, item.getValue());
        }
    }
}
