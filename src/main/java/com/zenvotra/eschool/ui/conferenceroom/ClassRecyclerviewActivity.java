/*
 * Shows one room's bookings for a week as a grid of half-hour slots and lets the user page between
 * weeks. The confirm button posts the chosen slot back as a DataChanged event. operateDates
 * computes the week's date lists. getdata builds the grid from those lists plus selectPlans, and
 * reqWeekPlan reads the yyyy-MM-dd list. When the response arrives, the plans are grouped by MM-dd
 * date and the grid is rebuilt through the adapter. The arrows change the week offset, recompute
 * the dates and request that week again.
 */
package com.zenvotra.eschool.ui.conferenceroom;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zenvotra.common.base.BaseTitleActivity;
import com.zenvotra.common.bean.DataChanged;
import com.zenvotra.common.http.RESTUtil;
import com.zenvotra.common.http.api.RESTService;
import com.zenvotra.common.http.conference.WeeksPlans;
import com.zenvotra.common.http.model.LoginResp;
import com.zenvotra.common.logger.LogUtils;
import com.zenvotra.common.util.AppUtil;
import com.zenvotra.common.util.ErrorParseHelper;
import com.zenvotra.common.util.TimeParser;
import com.zenvotra.common.util.ToastManager;
import com.zenvotra.eschool.R;
import com.zenvotra.eschool.ui.recyclerview.ClassRecyclerAdapter;
import com.zenvotra.eschool.ui.recyclerview.ClassRecyclerItemDecoration;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit.Call;
import retrofit.Response;
import retrofit.Retrofit;

public class ClassRecyclerviewActivity extends BaseTitleActivity {
    private RecyclerView class_recyclerview;
    private ClassRecyclerAdapter adapter;
    private TextView currentDateTv;
    private TextView leftImg, rightImg;
    private Calendar mCalendar;
    private SimpleDateFormat df;
    /**
     * Eight MM-dd strings: index 0 is the Sunday before the Monday, and indexes 1 to 7 are Monday
     * to Sunday. Grid column j therefore reads index j.
     */
    private List<String> selectDate;//当前日期
    /**
     * The same eight days as yyyy-MM-dd, used for the request range and for the date sent back on
     * confirm.
     */
    private List<String> selectDate2;//当前日期
    private String sundayDate;//当前周日
    private String mondayDate;//当前周一
    private String roomId;//会议室id
    private List<WeeksPlans> plans; //日程列表
    /**
     * Maps an MM-dd day to that day's bookings. The keys use the same format as selectDate, so a
     * grid column can look its day up directly.
     */
    private HashMap<String,List<WeeksPlans>> selectPlans;
    /**
     * Week offset from the current week; the left arrow lowers it and the right arrow raises it.
     */
    private int operateNums=0;
    private String[] weeks = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};

    @Override
    public void leftClick(View v) {
        finish();
    }

    @Override
    public void rightClick(View v) {
        // The adapter's selection is read by initEventData. The first two entries are the start
        // and end times, and the third entry is the column index of the day.
        if(adapter.getCheckDate()==null){
            ToastManager.getInstance(getContext()).show("请选择会议时间");
        }else {
            EventBus.getDefault().post(initEventData(adapter.getCheckDate()));
            finish();
        }
    }

    @Override
    public void onOtherClick(View v) {

    }

    @Override
    public int centerLayoutId() {
        return R.layout.activity_classrecyclerview;
    }

    @Override
    public void onCenterViewCreated(View rootView) {

        showRightBtn();
        setRightBtnTxt("确定");
        class_recyclerview = (RecyclerView) findViewById(R.id.class_recyclerview);
        currentDateTv = (TextView) findViewById(R.id.room_time_tv);
        leftImg = (TextView) findViewById(R.id.room_left_iv);
        rightImg = (TextView) findViewById(R.id.room_right_iv);
        df = new SimpleDateFormat("yyyy-MM-dd");

        operateDates();

        // Eight columns are needed: one for time labels and seven for the days. This matches the
        // eight cells that getdata adds per row.
        GridLayoutManager manager = new GridLayoutManager(this, 8);
        class_recyclerview.setLayoutManager(manager);
        adapter = new ClassRecyclerAdapter(this, getdata());
        class_recyclerview.setAdapter(adapter);
        class_recyclerview.addItemDecoration(new ClassRecyclerItemDecoration());
    }

    @Override
    public void initParams() {
        roomId=getIntent().getStringExtra("KEY_ID");
        RESTUtil.getRest().executeTask(mWeekPlanRunnable);
        EventBus.getDefault().register(this);
    }

    @Override
    public void setData() {

    }

    @Override
    public void setListener() {
        leftImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                operateNums--;
                operateDates();
                RESTUtil.getRest().executeTask(mWeekPlanRunnable);
            }
        });
        rightImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                operateNums++;
                operateDates();
                RESTUtil.getRest().executeTask(mWeekPlanRunnable);
            }
        });
    }

    /**
     * Builds one header row, a slash cell plus seven day titles, then 36 rows of eight cells. The
     * rows are half hours from 6:00 up to 24:00. A title is marked as today when its MM-dd equals
     * today's.
     */
    private List<ClassMulitItemEntity> getdata() {
        List<ClassMulitItemEntity> entityList = new ArrayList<>();
        entityList.add(new ClassMulitItemEntity(ClassMulitItemEntity.SLASHTEXT));
        for (int i = 0; i < 7; i++) {
            entityList.add(new ClassMulitItemEntity(ClassMulitItemEntity.WEEKTITLE,new WeekItem (weeks[i],selectDate.get(1+i),selectDate.get(1+i).equals(TimeParser.getDate("MM-dd")))));
        }
        for (int i = 0; i < 36; i++) {
            for (int j = 0; j < 8; j++) {
                if (j == 0) {
                    if (i % 2 == 0) {
                        // Even rows get an hour label, for example row 4 gives 4/2+6, shown as
                        // "8:00". Odd rows get an empty label.
                        entityList.add(new ClassMulitItemEntity(ClassMulitItemEntity.TIMEPICK, (i / 2 + 6) + ":00"));
                    } else {
                        entityList.add(new ClassMulitItemEntity(ClassMulitItemEntity.TIMEPICK,""));
                    }
                } else {
                    setClassitem(i,j,entityList);
                }

            }
        }
        return entityList;
    }

    private void setClassitem(int i,int j,List<ClassMulitItemEntity> entityList){
        // Before the first response selectPlans is null, so every cell is built without bookings.
        List<WeeksPlans> plans=selectPlans==null?null:selectPlans.get(selectDate.get(j));
        if(plans!=null){
            entityList.add(new ClassMulitItemEntity(ClassMulitItemEntity.CLASSITEM,new ClassChooseEntity(plans,j,i)));
        }else {
            entityList.add(new ClassMulitItemEntity(ClassMulitItemEntity.CLASSITEM,new ClassChooseEntity(null,j,i)));
        }
    }

    private void operateDates(){
        // A fresh Calendar is taken each time, so the offset is always applied to today's week and
        // never accumulates.
        mCalendar = Calendar.getInstance();
        // DAY_OF_WEEK is set inside the week defined by the default locale's
        // first weekday, and only then shifted by operateNums weeks.
        mCalendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        mCalendar.add(Calendar.WEEK_OF_YEAR, operateNums);
        mondayDate = df.format(mCalendar.getTime());
        // In a week that starts on Sunday, this step moves back to the day before the Monday. The
        // extra week then lands on the Sunday that closes the Monday week.
        mCalendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        //加一的原因是从下周日开始
        mCalendar.add(Calendar.WEEK_OF_YEAR, 1);
        sundayDate = df.format(mCalendar.getTime());
        currentDateTv.setText(mondayDate + " 至 " + sundayDate);
        // Parsing the formatted Monday gives midnight, so the whole-day steps in dateToWeek land
        // on midnight of each day.
        try {
            Date date = df.parse(mondayDate);
            selectDate = dateToWeek(date,"MM-dd");
            selectDate2=dateToWeek(date,"yyyy-MM-dd");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Steps back getDay() days to the Sunday on or before mdate, where Sunday is 0, then lists
     * eight consecutive days. For a Monday, getDay() is 1, so the list starts on the previous
     * Sunday. The millisecond products stay below the int limit for at most seven days.
     */
    public static List<String> dateToWeek(Date mdate,String type) {
        int day = mdate.getDay();
        List<String> list=new ArrayList<>();
        Long fTime = mdate.getTime()-(day)*24*3600000;
        System.out.println("fTime: "+fTime);
        for (int i = 0; i < 8; i++) {
            Date time = new Date();
            time.setTime(fTime+(i)*24*3600000);
            String pTime = new SimpleDateFormat(type).format(time);
            list.add(i,pTime);
        }
        return list;
    }


    /**
     * 日程
     */
    private void reqWeekPlan() {
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        // Does nothing without a cached login or when the network check fails.
        if (mLoginResp == null || showNetError()) {
            return;
        }
        RESTService mRestService = RESTUtil.getRest().getAskForService("mra");
        // The range runs from Monday at 00:00:00 to Sunday at 00:00:00, taken from indexes 1 and 7
        // of the week list.
        Call<List<WeeksPlans>> mCall = mRestService.getWeeksPlans(
                roomId,
                selectDate2.get(1)+" 00:00:00",
                selectDate2.get(7)+" 00:00:00",
                mLoginResp.getAccessToken());
        mCall.enqueue(new retrofit.Callback<List<WeeksPlans>>() {
            @Override
            public void onResponse(Response<List<WeeksPlans>> response, Retrofit retrofitInstance) {
                // Each plan is filed under its date converted from yyyy-MM-dd to MM-dd. Plans on
                // the same day end up in one list, in response order.
                plans=new ArrayList<>();
                if (response.isSuccess()) {
                    plans = response.body();
                    if(selectPlans==null) selectPlans=new HashMap<>();
                    // Clearing the map drops the previous week's bookings, so no old entries leak
                    // into the new grid.
                    selectPlans.clear();
                    for(WeeksPlans plan:plans){
                        List<WeeksPlans> tempPlans=selectPlans.get(TimeParser.parse(plan.getDate(),"yyyy-MM-dd","MM-dd"));
                        if(tempPlans==null){
                            tempPlans=new ArrayList<>();
                            tempPlans.add(plan);
                        }else {
                            tempPlans.add(plan);
                        }
                        selectPlans.put(TimeParser.parse(plan.getDate(),"yyyy-MM-dd","MM-dd"),tempPlans);
                    }
                    // Rebuilds the whole grid rather than patching cells, since any cell may
                    // change when the week changes.
                    adapter.setNewData(getdata());
                } else {

                    ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                }
                hideWaiting();
            }

            @Override
            public void onFailure(Throwable throwable) {
                hideWaiting();
                LogUtils.e("onFailure " + throwable.getLocalizedMessage());
            }
        });
    }

    //加载所选周的会议室日程
    Runnable mWeekPlanRunnable = new Runnable() {
        @Override
        public void run() {
            reqWeekPlan();
        }
    };

    /*****************************************************************************************************
     ******************************************** 事件回调 *************************************************
     *****************************************************************************************************/

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventMainThread(DataChanged<Bundle> event) {

    }

    //点击确定刷新页面
    private DataChanged<Bundle> initEventData(List<String> datas) {
        Bundle mBundle = new Bundle();
        mBundle.putSerializable("KEY_RESULT", (Serializable) datas);
        // The third selection entry is parsed as a column index. For example, "3" picks
        // Wednesday's yyyy-MM-dd from selectDate2.
        mBundle.putString("KEY_DATE", selectDate2.get(Integer.parseInt(datas.get(2))));
        mBundle.putString("KEY_QUERY_TYPE","time");
        return new DataChanged<>(mBundle);
    }

}
