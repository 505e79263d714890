/*
 * Shows the signed-in teacher's class attendance for one month: a header with the cached user's
 * photo, name and department, a month label, a total count and one list row per week. initWidget
 * sets up the views and the adapter, sets setTime to the current month and starts the first
 * request. initParams fills the header from the cached UserInfo. Tapping the month label opens a
 * year and month picker, and confirming it updates both the label and setTime, then requests
 * again. reqDetail sends the cached access token and setTime, then fills the total and the rows,
 * or clears them on failure. Tapping a row opens MyWeekClassesActivity with that week's start and
 * end dates.
 */
package com.zenvotra.eschool.ui.teachersign;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.easemob.easeui.utils.EaseUserUtils;
import com.zenvotra.common.base.adapter.CommonAdapter;
import com.zenvotra.common.base.adapter.ViewHolder;
import com.zenvotra.common.base.fragment.BaseDataFragment;
import com.zenvotra.common.http.RESTUtil;
import com.zenvotra.common.http.api.RESTService;
import com.zenvotra.common.http.attendance.MyClass;
import com.zenvotra.common.http.model.LoginResp;
import com.zenvotra.common.http.model.UserInfo;
import com.zenvotra.common.logger.LogUtils;
import com.zenvotra.common.util.AppUtil;
import com.zenvotra.common.util.ErrorParseHelper;
import com.zenvotra.common.util.TimeParser;
import com.zenvotra.common.util.ToastManager;
import com.zenvotra.eschool.R;
import com.zenvotra.eschool.ui.dialog.DialogGenerator;
import com.zenvotra.eschool.ui.widget.ScrollerNumberPicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * 我的班课考勤
 */
public class CuncesClassFragment extends BaseDataFragment {
    private ImageView userIv;
    private TextView nameTv;
    private TextView deptTv;
    private TextView timeTv;
    private TextView numTv;
    private ListView listView;
    private ClassDataAdapter myclassadapter;
    /**
     * Month key sent to the server in "yyyy-MM" form. It is set here at startup and rewritten by
     * the picker's confirm button, and reqDetail reads it each time it runs.
     */
    private String setTime;

    @Override
    protected int initLayoutId() {
        return R.layout.fragment_classes;
    }

    @Override
    protected void initWidget(View rootView, Bundle savedInstanceState) {
        userIv = (ImageView) rootView.findViewById(R.id.civ_teacher_cunces);
        nameTv = (TextView) rootView.findViewById(R.id.tv_teacher_cunces_name);
        deptTv = (TextView) rootView.findViewById(R.id.tv_teacher_cunces_dept);
        timeTv = (TextView) rootView.findViewById(R.id.tv_teacher_cunces_time);
        numTv = (TextView) rootView.findViewById(R.id.tv_cunces_classes_num);
        listView = (ListView) rootView.findViewById(R.id.lv_cencus_classes);
        // One adapter instance is kept for the life of the view. Each response replaces its rows
        // through setData instead of building a new adapter.
        myclassadapter = new ClassDataAdapter(listView, R.layout.layout_cencus_classes_item);
        listView.setAdapter(myclassadapter);
        // The label uses the Chinese "yyyy年MM月" form, while setTime uses "yyyy-MM". Both are set
        // from the current date here and are kept in step again by the picker's confirm handler.
        timeTv.setText(TimeParser.getDate("yyyy年MM月"));
        timeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePicker();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the adapter's current rows. Keys and values are parallel
                // arrays, so the value order must match "endTime", then "startTime".
                skipToActivity(MyWeekClassesActivity.class,
                        new String[]{"endTime", "startTime"},
                        new String[]{myclassadapter.getAllData().get(position).getEndDate(), myclassadapter.getAllData().get(position).getStartDate()});
            }
        });
        setTime = TimeParser.getDate("yyyy-MM");
        // Loads the current month as soon as the widgets exist. It runs reqDetail through
        // mDetailRunnable.
        RESTUtil.getRest().executeTask(mDetailRunnable);
    }

    @Override
    protected void initParams() {
        // Expects a cached UserInfo. Its nested user info supplies the avatar URL, the name and
        // the department name.
        UserInfo mUserInfo = AppUtil.getCacheResp(getContext(), UserInfo.class);
        EaseUserUtils.setUserWebAvatar(getContext(), mUserInfo.getUserInfo().getPhoto(), userIv);
        nameTv.setText(mUserInfo.getUserInfo().getName());
        deptTv.setText(mUserInfo.getUserInfo().getDepartmentName());

    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void loadData() {
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Binds each MyClass.Rows to the week name and that week's count in the row layout.
     */
    private class ClassDataAdapter extends CommonAdapter<MyClass.Rows> {
        public ClassDataAdapter(AbsListView absListView, int itemLayoutResId) {
            super(absListView, itemLayoutResId);
        }

        @Override
        public void convert(ViewHolder mHolder, MyClass.Rows item, boolean isScrolling) {
            mHolder.setText(R.id.tv_classes, item.getWeekName())
                    .setText(R.id.tv_classes_num, item.getCtNum());

        }
    }


    private void showTimePicker() {

        DialogGenerator.showBottomPopupWindow(getActivity(), R.layout.dialog_time_pick, new DialogGenerator.OnEventListener<PopupWindow>() {
            @Override
            public void eventListener(final View parentView, final PopupWindow window) {
                final ScrollerNumberPicker picker_year = (ScrollerNumberPicker) parentView.findViewById(R.id.picker_year);
                final ScrollerNumberPicker picker_month = (ScrollerNumberPicker) parentView.findViewById(R.id.picker_month);

                ArrayList<String> years = new ArrayList<>();
                ArrayList<String> month = new ArrayList<>();

                // Builds 30 year entries, from 15 years back to 14 years ahead. The current year
                // is therefore at index 15, which is why setDefault(15) is used below.
                for (int i = -15; i < 15; i++) {
                    // A fresh Calendar is used on each pass, so each offset i is applied to today
                    // rather than added on top of the last one.
                    Calendar c = Calendar.getInstance();
                    c.setTime(new Date(System.currentTimeMillis()));
                    c.add(Calendar.YEAR, i);

                    years.add(c.get(Calendar.YEAR) + "年");
                }

                // Months 1 to 12 sit at indexes 0 to 11. Calendar.MONTH is zero-based, so it can
                // be used as the index directly: March gives MONTH 2, which selects "3月".
                for (int i = 1; i < 13; i++) {
                    month.add(i + "月");
                }
                picker_year.setData(years);
                picker_month.setData(month);
                Calendar ca = Calendar.getInstance();
                ca.setTime(new Date(System.currentTimeMillis()));
                picker_year.setDefault(15);
                picker_month.setDefault(ca.get(Calendar.MONTH));

                parentView.findViewById(R.id.tvbtn_left).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        window.dismiss();
                    }
                });

                parentView.findViewById(R.id.tvbtn_right).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        timeTv.setText(picker_year.getSelectedText() + picker_month.getSelectedText());

                        // Turns the picker text into the yyyy-MM key. The year "N年" becomes "N-",
                        // and "3月" becomes "3" and is padded to "03", so setTime becomes "N-03".
                        // Two-digit months are left as they are.
                        String year = picker_year.getSelectedText().replace("年", "-");
                        String month = picker_month.getSelectedText().replace("月", "");
                        if (Integer.parseInt(month) < 10) {
                            month = "0" + month;
                        }
                        setTime = year + month;
                        // Requests the newly chosen month, then closes the popup.
                        RESTUtil.getRest().executeTask(mDetailRunnable);
                        window.dismiss();
                    }
                });

            }
        });

    }

    /**
     * Wraps reqDetail so that it can be passed to RESTUtil.executeTask, both at startup and after
     * each month change.
     */
    Runnable mDetailRunnable = new Runnable() {
        public void run() {
            reqDetail();
        }
    };


    private void reqDetail() {
        final LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        // Without a cached login response, no request is made and the shown data stays as it is.
        if (mLoginResp != null) {
            RESTService mRestService = RESTUtil.getRest().getServiceAt8083("attendance");
            Call<MyClass> mCall = mRestService.getMineClass(mLoginResp.getAccessToken(), setTime);
            mCall.enqueue(new Callback<MyClass>() {
                @Override
                public void onResponse(Response<MyClass> response, Retrofit retrofit) {
                    // On success with a body, the total and the rows are replaced. A null body
                    // leaves the previous month's data on screen. A non-success response is passed
                    // to ErrorParseHelper and also leaves the data as it is.
                    if (response.isSuccess()) {
                        MyClass mDetail = response.body();
                        if (mDetail != null) {
                            numTv.setText(mDetail.getCtTotal() + "");
                            myclassadapter.setData(mDetail.getRows());
                        }
                    } else {
                        ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    // Failures are logged, the shown data is cleared and the user is told.
                    LogUtils.e("onFailure " + t.getLocalizedMessage());
                    numTv.setText("");
                    myclassadapter.setData(new ArrayList<MyClass.Rows>());
                    ToastManager.getInstance(getContext()).show("加载失败");
                }
            });
        }
    }
}
