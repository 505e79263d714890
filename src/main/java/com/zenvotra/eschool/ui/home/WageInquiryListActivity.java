/*
 * Lists the wage records for one month and lets the user step backward or forward a month with two
 * arrow images. The month is kept as year and month integers and rendered into time as "year-MM";
 * that string is both the header text and the request parameter. Each month change and the first
 * setData show a waiting dialog and queue reqWageDataList, which replaces the adapter data or
 * shows the empty-state text. Tapping a row opens WageInquiryDetailActivity with that row's id and
 * title.
 */
package com.zenvotra.eschool.ui.home;

import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvotra.common.base.BaseTitleActivity;
import com.zenvotra.common.base.adapter.CommonAdapter;
import com.zenvotra.common.base.adapter.ViewHolder;
import com.zenvotra.common.http.RESTUtil;
import com.zenvotra.common.http.api.RESTService;
import com.zenvotra.common.http.model.ListResp;
import com.zenvotra.common.http.model.LoginResp;
import com.zenvotra.common.http.model.WageInquiryList;
import com.zenvotra.common.logger.LogUtils;
import com.zenvotra.common.util.AppUtil;
import com.zenvotra.common.util.ErrorParseHelper;
import com.zenvotra.eschool.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class WageInquiryListActivity extends BaseTitleActivity {

    private ImageView leftIv, rightIv;
    /**
     * month is 1-based, from 1 to 12. Each change to either field has to be followed by rebuilding
     * time, because the request reads only time.
     */
    private int month, year;
    private ListView wageLv;
    private TextView wageTimeTv, visibleTv;
    private String time;
    private DataAdapter madapter;
    private List<WageInquiryList> wageDates;

    @Override
    public void leftClick(View v) {
        finish();
    }

    @Override
    public void rightClick(View v) {
    }

    @Override
    public int centerLayoutId() {
        return R.layout.activity_wage_inquiry_list;
    }

    @Override
    public void onCenterViewCreated(View rootView) {
        hideRight();
        leftIv = (ImageView) findViewById(R.id.wage_left_iv);
        rightIv = (ImageView) findViewById(R.id.wage_right_iv);
        wageTimeTv = (TextView) findViewById(R.id.wage_time_tv);
        visibleTv = (TextView) findViewById(R.id.visible_tv);
        wageLv = (ListView) findViewById(R.id.wage_lv);
    }

    @Override
    public void initParams() {
        Calendar c = Calendar.getInstance();//获取日历
        year = c.get(Calendar.YEAR);
        // Zero-pads one-digit months so the string always has two month digits: month 3 gives year
        // + "-03", month 11 gives year + "-11".
        month = c.get(Calendar.MONTH) + 1;//Calendar对象默认一月为0,所以在显示时要加1
        if (month < 10) {
            time = year + "-0" + month;
        } else {
            time = year + "-" + month;
        }

    }

    @Override
    public void setData() {
        wageTimeTv.setText(time);
        // Rows reuse layout_classes_item and bind only the title into tv_classes.
        madapter = new DataAdapter(wageLv, R.layout.layout_classes_item);
        wageLv.setAdapter(madapter);
        showWaiting("加载数据中，请稍后…");
        RESTUtil.getRest().executeTask(mWageDataRunnable);
    }

    @Override
    public void setListener() {
        leftIv.setOnClickListener(this);
        rightIv.setOnClickListener(this);
        wageLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The row's wagesId and title become KEY_ID and KEY_TITLE, which
                // WageInquiryDetailActivity reads in initParams. Position indexes the adapter's
                // current data directly.
                skipToActivity(WageInquiryDetailActivity.class, new String[]{"KEY_ID", "KEY_TITLE"},
                        new String[]{madapter.getAllData().get(position).getWagesId(), madapter.getAllData().get(position).getTitle()});
            }
        });
    }

    @Override
    public void onOtherClick(View v) {
        int id = v.getId();
        if (id == leftIv.getId()) {
            // The left arrow steps back a month and wraps January to December of the previous
            // year. The right arrow steps forward and wraps December to January of the next year.
            // Any other view id leaves both fields unchanged, but the block below still reloads
            // the same month.
            if (month == 1) {
                month = 12;
                year--;
            } else {
                month--;
            }

        } else if (id == rightIv.getId()) {
            if (month == 12) {
                month = 1;
                year++;
            } else {
                month++;
            }
        }

        // Same padding rule as initParams, rebuilt after every step so the header and the next
        // request agree.
        if (month < 10) {
            time = year + "-0" + month;
        } else {
            time = year + "-" + month;
        }
        wageTimeTv.setText(time);
        showWaiting("加载数据中，请稍后…");
        // Each click queues a new request, and responses fill the list in whatever order they
        // arrive.
        RESTUtil.getRest().executeTask(mWageDataRunnable);
    }

    Runnable mWageDataRunnable = new Runnable() {
        @Override
        public void run() {
            reqWageDataList();
        }
    };

    private void reqWageDataList() {
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (mLoginResp != null) {
            RESTService mRestService = RESTUtil.getRest().getServiceAt8083("wages");
            // time is read when the runnable executes, not when it is queued, so it carries the
            // month that is current at that moment. The account id comes from the cached login
            // response.
            Call<ListResp<WageInquiryList>> mCall = mRestService.getWageDataList(mLoginResp.getAccessToken(),
                    mLoginResp.getAccountId(), time);
            mCall.enqueue(new Callback<ListResp<WageInquiryList>>() {

                @Override
                public void onResponse(Response<ListResp<WageInquiryList>> response, Retrofit retrofit) {
                    wageDates = new ArrayList<WageInquiryList>();
                    if (response.isSuccess()) {
                        ListResp<WageInquiryList> BaseResp = response.body();
                        // A null body or null rows becomes null, and null or an empty row list
                        // both hide the list and show visibleTv. Only a non-empty list replaces
                        // the adapter data.
                        wageDates = BaseResp != null ? BaseResp.getRows() : null;
                        if (wageDates != null && !wageDates.isEmpty()) {
                            wageLv.setVisibility(View.VISIBLE);
                            visibleTv.setVisibility(View.GONE);
                            madapter.setData(wageDates);
                            madapter.notifyDataSetChanged();
                        } else {
                            wageLv.setVisibility(View.GONE);
                            visibleTv.setVisibility(View.VISIBLE);
                        }
                    } else {
                        wageLv.setVisibility(View.GONE);
                        visibleTv.setVisibility(View.VISIBLE);
                        ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                    }
                    hideWaiting();

                }

                @Override
                public void onFailure(Throwable throwable) {
                    LogUtils.e(throwable.getLocalizedMessage());
                    hideWaiting();
                    wageLv.setVisibility(View.GONE);
                    visibleTv.setVisibility(View.VISIBLE);
                }
            });

        }
    }

    private class DataAdapter extends CommonAdapter<WageInquiryList> {

        public DataAdapter(AbsListView view, int itemLayoutResId) {
            super(view, itemLayoutResId);
        }

        @Override
        public void convert(ViewHolder mHolder, WageInquiryList item, boolean isScrolling) {
            mHolder.setText(R.id.tv_classes, item.getTitle());
        }
    }
}
