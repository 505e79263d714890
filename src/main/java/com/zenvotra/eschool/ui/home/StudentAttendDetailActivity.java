/*
 * Shows one class's attendance summary for a day, a Monday-to-Sunday week or a month, and lets the
 * user step backward and forward through those periods. The class arrives as a serialized intent
 * extra. The three radio buttons set timeStatus (1 day, 2 week, 3 month), and the arrow views
 * shift time, month/year or operateNums. Each of these changes then schedules mClassListRunnable.
 * That runnable calls reqmyclassList, which builds beginTime and endTime (from the displayed text,
 * or from operateDates for weeks) and fills the list with the returned per-status counts. Tapping
 * a row opens StudentAttendListActivity with the mode, the row's status, the class id and the same
 * date range.
 */
package com.zenvotra.eschool.ui.home;

import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zenvotra.common.base.BaseActivity;
import com.zenvotra.common.base.adapter.CommonAdapter;
import com.zenvotra.common.base.adapter.ViewHolder;
import com.zenvotra.common.http.RESTUtil;
import com.zenvotra.common.http.api.RESTService;
import com.zenvotra.common.http.attendance.AttendStudentClass;
import com.zenvotra.common.http.model.AllClassResp;
import com.zenvotra.common.http.model.LoginResp;
import com.zenvotra.common.logger.LogUtils;
import com.zenvotra.common.util.AppUtil;
import com.zenvotra.common.util.ErrorParseHelper;
import com.zenvotra.common.util.StringUtil;
import com.zenvotra.common.util.TimeParser;
import com.zenvotra.eschool.R;
import com.zenvotra.eschool.ui.widget.CircleTextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import retrofit.Call;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * 学生考勤详细信息界面
 *
 */
public class StudentAttendDetailActivity extends BaseActivity {
    private ImageView finishIv;
    private TextView timeTv;
    private TextView leftIv;
    private TextView rightIv;
    private TextView classNameTv;
    private TextView classNumTv;
    private CircleTextView mCircleTextView;
    private ListView listView;
    private RadioButton dayRb;
    private RadioButton weekRb;
    private RadioButton monthRb;

    private String time;
    private String beginTime;
    private String endTime;
    private String classId;
    /**
     * Period mode: 1 = day, 2 = week, 3 = month; it is also sent as the request's type and passed
     * on as "type". Starting at 1 means the screen opens in day mode, and a first tap on the day
     * button does nothing.
     */
    private int timeStatus = 1;
    /**
     * Week offset from the current week: 0 is this week, -1 the previous one; reset to 0 each time
     * week mode is entered.
     */
    private int operateNums = 0;
    /**
     * Created only when week mode is entered; operateDates formats with it, and the arrows call
     * operateDates only while timeStatus is 2, which is set together with df.
     */
    private SimpleDateFormat df;
    /**
     * Year and 1-based month shown in month mode; reset to the current month on entering that mode
     * and stepped by the arrows.
     */
    private int year;
    private int month;
    private ClassDataAdapter myclassadapter;
    /**
     * Each request takes the next number, and only the response whose number is still the latest
     * updates the list, so a slow reply for an earlier period cannot overwrite newer data.
     */
    private final AtomicInteger mReqSeq = new AtomicInteger();
    /**
     * Picked by the class's list position modulo 4.
     */
    private static final String[] CLASSROOM_ICON_COLOR = new String[]{
            "#8dd0f2",
            "#9bd4b8",
            "#e9c89d",
            "#bdcbf4",
    };
    /**
     * One shared task handed to RESTUtil's executor for every reload.
     */
    Runnable mClassListRunnable = new Runnable() {

        @Override
        public void run() {
            reqmyclassList();
        }
    };

    @Override
    public int topLayoutId() {
        return R.layout.layout_attend_title;
    }

    @Override
    public int topCenterLayoutId() {
        return 0;
    }

    @Override
    public int centerLayoutId() {
        return R.layout.layout_attend_detail;
    }

    @Override
    public void onTopViewCreated(View rootView) {
        finishIv = (ImageView) rootView.findViewById(R.id.title_left_img);
        dayRb = (RadioButton) rootView.findViewById(R.id.day_checkingin_rb);
        weekRb = (RadioButton) rootView.findViewById(R.id.week_checking_rb);
        monthRb = (RadioButton) rootView.findViewById(R.id.month_checking_rb);

        finishIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Day mode blanks the arrow labels, but the arrow handlers still step one day at a time in
        // this mode; the date restarts at today.
        dayRb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //消除重复点击
                if (timeStatus != 1) {
                    //上一天或下一天
                    leftIv.setText("");
                    rightIv.setText("");
                    timeStatus = 1;
                    time = TimeParser.getDateOnly();
                    timeTv.setText(time);
                    RESTUtil.getRest().executeTask(mClassListRunnable);
                }
            }
        });
        weekRb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //消除重复点击
                if (timeStatus != 2) {
                    //上一周或下一周
                    leftIv.setText("上一周");
                    rightIv.setText("下一周");
                    timeStatus = 2;
                    // Entering week mode always returns to the current week, because operateNums
                    // is reset before operateDates computes the range.
                    df = new SimpleDateFormat("yyyy-MM-dd");
                    operateNums = 0;
                    operateDates();
                    RESTUtil.getRest().executeTask(mClassListRunnable);
                }

            }
        });
        monthRb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //消除重复点击
                if (timeStatus != 3) {
                    timeStatus = 3;
                    //上一月或下一月
                    leftIv.setText("上一月");
                    rightIv.setText("下一月");
                    // Month mode always restarts at the current month; Calendar.MONTH is
                    // zero-based, hence the +1, and months below 10 get a leading zero so month 3
                    // of year Y shows as "Y-03".
                    Calendar c = Calendar.getInstance();
                    year = c.get(Calendar.YEAR);
                    month = c.get(Calendar.MONTH) + 1;
                    if (month < 10) {
                        time = year + "-0" + month;
                    } else {
                        time = year + "-" + month;
                    }

                    timeTv.setText(time);
                    RESTUtil.getRest().executeTask(mClassListRunnable);
                }

            }
        });
    }

    @Override
    public void onTopCenterViewCreated(View rootView) {


    }

    @Override
    public void onCenterViewCreated(View rootView) {
        mCircleTextView = (CircleTextView) rootView.findViewById(R.id.civ_attend_class);
        classNameTv = (TextView) rootView.findViewById(R.id.tv_attend_class);
        classNumTv = (TextView) rootView.findViewById(R.id.tv_attend_class_num);
        timeTv = (TextView) rootView.findViewById(R.id.group_time_tv);
        leftIv = (TextView) rootView.findViewById(R.id.group_left_iv);
        rightIv = (TextView) rootView.findViewById(R.id.group_right_iv);
        listView = (ListView) rootView.findViewById(R.id.lv_attend_data);
    }


    @Override
    public void onActivityCreated() {
        AllClassResp resp = (AllClassResp) getIntent().getSerializableExtra("KEY_RESULT");
        classId = resp.getId();
        classNameTv.setText(resp.getName());
        classNumTv.setText(resp.getNum() + "人");
        // The circle color cycles through the four colors, e.g. position 5 gives index 1; the big
        // letter is the first Chinese character of the class name.
        mCircleTextView.isShowMoreWords(false).setCircleColor(CLASSROOM_ICON_COLOR[resp.getPosition() % CLASSROOM_ICON_COLOR.length])
                .setBigText(StringUtil.getFirstChinese(resp.getName())).drawView();
        // The screen opens in day mode on today's date, matching the initial timeStatus of 1.
        time = TimeParser.getDateOnly();
        timeTv.setText(time);

        myclassadapter = new ClassDataAdapter(listView, R.layout.layout_cencus_classes_item);
        listView.setAdapter(myclassadapter);
        // First load for the initial day.
        RESTUtil.getRest().executeTask(mClassListRunnable);
        leftIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (timeStatus == 1) {
                    time = getDateStr(time, -1);
                    timeTv.setText(time);
                } else if (timeStatus == 2) {
                    operateNums--;  //上一周
                    operateDates();
                } else {
                    //点击了之后获取这一天所在月的上个月和年份
                    if (month == 1) {
                        month = 12;
                        year = year - 1;
                    } else {
                        month = month - 1;
                    }
                    if (month < 10) {
                        time = year + "-0" + month;
                    } else {
                        time = year + "-" + month;
                    }
                    timeTv.setText(time);
                }
                RESTUtil.getRest().executeTask(mClassListRunnable);
            }
        });
        rightIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (timeStatus == 1) {
                    time = getDateStr(time, 1);
                    timeTv.setText(time);
                } else if (timeStatus == 2) {
                    operateNums++;  //下一周
                    operateDates();
                } else {
                    // December steps forward to January of the next year.
                    if (month == 12) {
                        month = 1;
                        year = year + 1;
                    } else {
                        month = month + 1;
                    }
                    if (month < 10) {
                        time = year + "-0" + month;
                    } else {
                        time = year + "-" + month;
                    }
                    timeTv.setText(time);
                }
                RESTUtil.getRest().executeTask(mClassListRunnable);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // beginTime and endTime hold the range of the period currently shown, as set by
                // operateDates or by the last reqmyclassList. The mode is sent as "type" and the
                // row's status as "status", both as strings that the list screen parses back to
                // ints.
                skipToActivity(StudentAttendListActivity.class, new String[]{
                                "type",
                                "status",
                                "KEY_ID",
                                "begDate",
                                "endDate"
                        },
                        new String[]{
                                timeStatus + "",
                                myclassadapter.getAllData().get(position).getStatus() + "",
                                classId,
                                beginTime,
                                endTime
                        });

            }
        });
    }

    /*
    * 获取指定日期的前几天或后几天日期
    * */
    public static String getDateStr(String day, int dayAddNum) {
        // Parses a yyyy-MM-dd string and shifts it by dayAddNum calendar days, so month and year
        // boundaries roll over; e.g. the first of a month with -1 gives the last day of the
        // previous month.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");

        Date nowDate = null;
        try {
            nowDate = df.parse(day);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // dayAddNum>0 为后几天的日期，dayAddNum<0 则是前几天的日期
        Calendar cal = Calendar.getInstance();
        cal.setTime(nowDate);
        cal.add(Calendar.DATE, dayAddNum);
        Date newDate2 = cal.getTime();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                "yyyy-MM-dd");
        return simpleDateFormat.format(newDate2);
    }

    private void operateDates() {

        // With Monday as the first day of the week, setting DAY_OF_WEEK to MONDAY lands on this
        // week's Monday. Adding operateNums weeks then picks the target week, and the range runs
        // from that Monday to the Sunday six days later, shown as "begin 至 end".
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.setFirstDayOfWeek(Calendar.MONDAY);
        mCalendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        mCalendar.add(Calendar.WEEK_OF_YEAR, operateNums);
        beginTime = df.format(mCalendar.getTime());
        // The Sunday after the Monday is six days later.
        mCalendar.add(Calendar.DATE, 6);
        endTime = df.format(mCalendar.getTime());
        time = beginTime + " 至 " + endTime;
        timeTv.setText(time);
    }

    private void reqmyclassList() {
        // Without a cached login nothing is requested.
        final LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (mLoginResp == null) {
            return;
        }
        // Day mode sends the displayed date as both ends. Month mode appends "-15" to the
        // displayed "yyyy-MM", so both ends are a full date inside the chosen month. Week mode
        // keeps the range set by operateDates.
        if (timeStatus == 1) {
            beginTime = timeTv.getText().toString();
            endTime = timeTv.getText().toString();
        } else if (timeStatus == 3) {
            beginTime = timeTv.getText().toString() + "-15";
            endTime = timeTv.getText().toString() + "-15";
        }
        RESTService mRestService = RESTUtil.getRest().getServiceAt8083("classAttend");
        Call<List<AttendStudentClass>> mCall = mRestService.getStudentAttenadDetail(mLoginResp.getAccessToken(), classId, timeStatus, beginTime, endTime);
        // The number is taken before enqueueing, so a later call always gets a higher number than
        // any request still in flight.
        final int reqSeq = mReqSeq.incrementAndGet();
        mCall.enqueue(new retrofit.Callback<List<AttendStudentClass>>() {
            @Override
            public void onFailure(Throwable throwable) {
                LogUtils.e(throwable.getLocalizedMessage());
                hideWaiting();
            }

            @Override
            public void onResponse(Response<List<AttendStudentClass>> response, Retrofit retrofit) {
                if (response.isSuccess()) {
                    List<AttendStudentClass> mBaseResp = response.body();
                    // Stale responses are dropped here, while error bodies are still parsed and
                    // the waiting indicator is still hidden.
                    if (reqSeq == mReqSeq.get()) {
                        myclassadapter.setData(mBaseResp);
                    }
                } else {
                    ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                }
                hideWaiting();
            }
        });
    }

    /**
     * Each row shows a status name with its count followed by "次" in red.
     */
    private class ClassDataAdapter extends CommonAdapter<AttendStudentClass> {
        public ClassDataAdapter(AbsListView view,
                                int itemLayoutResId) {
            super(view, itemLayoutResId);
        }

        @Override
        public void convert(ViewHolder mHolder, AttendStudentClass item, boolean isScrolling) {
            mHolder.setText(R.id.tv_classes, item.getName()).setText(R.id.tv_classes_num, item.getCount() + "次").setTextColor(R.id.tv_classes_num, getResources().getColor(R.color.red));
        }

    }

}
