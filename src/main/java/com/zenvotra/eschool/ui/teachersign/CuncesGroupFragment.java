/*
 * Shows attendance counts for the teacher's group on one day, with one row per status. setTime
 * holds that day as a "yyyy-MM-dd" string. The left and right arrows move it back or forward one
 * day through getDateStr, relabel it with the weekday from getWeek and request again. reqDetail
 * sends the access token, the groupId stored in SharedUtil and setTime, and puts the returned list
 * into the adapter. Tapping a row opens CunCesPeopleListActivity for that status and day. The
 * fragment also listens on EventBus and reloads when a DataChanged event reports KEY_RESULT true.
 */
package com.zenvotra.eschool.ui.teachersign;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvotra.common.base.adapter.CommonAdapter;
import com.zenvotra.common.base.adapter.ViewHolder;
import com.zenvotra.common.base.fragment.BaseDataFragment;
import com.zenvotra.common.bean.DataChanged;
import com.zenvotra.common.http.RESTUtil;
import com.zenvotra.common.http.api.RESTService;
import com.zenvotra.common.http.attendance.TeacherAttendanceCensus;
import com.zenvotra.common.http.model.LoginResp;
import com.zenvotra.common.http.model.UserInfo;
import com.zenvotra.common.logger.LogUtils;
import com.zenvotra.common.util.AppUtil;
import com.zenvotra.common.util.ErrorParseHelper;
import com.zenvotra.common.util.SharedUtil;
import com.zenvotra.common.util.TimeParser;
import com.zenvotra.eschool.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * 按日统计分组考勤
 */
public class CuncesGroupFragment extends BaseDataFragment {
    private ImageView leftIv;
    private ImageView rightIv;
    private TextView nameTv;
    private TextView middleTv;
    private ListView listView;
    private ClassDataAdapter myclassadapter;
    /**
     * Day being shown, in the "yyyy-MM-dd" form that getWeek and getDateStr parse. It is used both
     * for the request and for the row-click extras.
     */
    private String setTime;

    @Override
    protected int initLayoutId() {
        return R.layout.activity_group_cunces;
    }

    @Override
    protected void initWidget(View rootView, Bundle savedInstanceState) {
        nameTv = (TextView) rootView.findViewById(R.id.tv_teacher_cunces_name);
        middleTv = (TextView) rootView.findViewById(R.id.group_time_tv);
        leftIv = (ImageView) rootView.findViewById(R.id.group_left_iv);
        rightIv = (ImageView) rootView.findViewById(R.id.group_right_iv);
        listView = (ListView) rootView.findViewById(R.id.lv_cencus_data);
        setTime = TimeParser.getDateOnly();
        // Label is the date followed by the weekday character, for example "<date>(周一)" for a
        // Monday.
        middleTv.setText(setTime + "(周" + getWeek(setTime) + ")");
        RESTUtil.getRest().executeTask(mDetailRunnable);
        myclassadapter = new ClassDataAdapter(listView, R.layout.layout_cencus_classes_item);
        listView.setAdapter(myclassadapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Passes the row's status code and status name, together with the day currently
                // shown, as parallel key and value arrays.
                skipToActivity(CunCesPeopleListActivity.class,
                        new String[]{"status", "setTime","statusName"},
                        new String[]{myclassadapter.getAllData().get(position).getStatus(), setTime,myclassadapter.getAllData().get(position).getStatusName()});
            }
        });
    }

    @Override
    protected void initParams() {
        // Registered here and unregistered in onDestroy, so onEventMainThread can receive events
        // only between these two calls.
        EventBus.getDefault().register(this);
        UserInfo mUserInfo = AppUtil.getCacheResp(getContext(), UserInfo.class);
        // This header field shows the department name taken from the cached UserInfo.
        nameTv.setText(mUserInfo.getUserInfo().getDepartmentName());

    }

    @Override
    protected void setListener() {
        // Both arrows go to this fragment's onClick, which tells them apart by id.
        leftIv.setOnClickListener(this);
        rightIv.setOnClickListener(this);
    }

    @Override
    protected void loadData() {

    }

    @Override
    public void onClick(View v) {
        // Any click that is not on the left arrow counts as the right arrow, so it moves one day
        // forward.
        if (v.getId() == leftIv.getId()) {
            setTime = getDateStr(setTime, -1);
        } else {
            setTime = getDateStr(setTime, 1);
        }
        // A waiting indicator is shown here and hidden by reqDetail's callbacks, in onResponse and
        // in onFailure.
        showWaiting("");
        middleTv.setText(setTime + "(周" + getWeek(setTime) + ")");
        RESTUtil.getRest().executeTask(mDetailRunnable);
        // Only redraws the rows already shown. The new day's rows arrive later through setData in
        // the callback.
        myclassadapter.notifyDataSetChanged();

    }


    /**
     * Binds each TeacherAttendanceCensus to its status name and its count.
     */
    private class ClassDataAdapter extends CommonAdapter<TeacherAttendanceCensus> {
        public ClassDataAdapter(AbsListView absListView, int itemLayoutResId) {
            super(absListView, itemLayoutResId);
        }

        @Override
        public void convert(ViewHolder mHolder, TeacherAttendanceCensus item, boolean isScrolling) {
            mHolder.setText(R.id.tv_classes, item.getStatusName())
                    .setText(R.id.tv_classes_num, item.getCount());

        }
    }

    Runnable mDetailRunnable = new Runnable() {
        public void run() {
            reqDetail();
        }
    };


    private void reqDetail() {
        final LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (mLoginResp != null) {
            // Group id stored under "groupId", with "0" sent when nothing is stored.
            String groupId = SharedUtil.getString(getContext(), "groupId", "0");
            RESTService mRestService = RESTUtil.getRest().getServiceAt8083("attn");
            Call<List<TeacherAttendanceCensus>> mCall = mRestService.getGroupAttenadance(mLoginResp.getAccessToken(), groupId, setTime);
            mCall.enqueue(new Callback<List<TeacherAttendanceCensus>>() {
                @Override
                public void onResponse(Response<List<TeacherAttendanceCensus>> response, Retrofit retrofit) {
                    // A successful non-null body replaces the rows. A null body or an error
                    // response leaves the previous day's rows in place. The waiting indicator is
                    // hidden in every case.
                    if (response.isSuccess()) {
                        List<TeacherAttendanceCensus> mDetail = response.body();
                        if (mDetail != null) {
                            myclassadapter.setData(mDetail);
                        }
                    } else {
                        ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                    }
                    hideWaiting();
                }

                @Override
                public void onFailure(Throwable t) {
                    // Failure only logs the error and hides the waiting indicator. The list keeps
                    // whatever it showed before.
                    LogUtils.e("onFailure " + t.getLocalizedMessage());
                    hideWaiting();
                }
            });
        }
    }


    /**
     * Parses pTime as yyyy-MM-dd and maps Calendar.DAY_OF_WEEK (1 is Sunday, up to 7 for Saturday)
     * to one Chinese weekday character. For example, a Sunday gives 1, which gives "日". If parsing
     * fails, the Calendar keeps the current time, so today's weekday is returned.
     */
    private String getWeek(String pTime) {

        String Week = "";


        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Calendar c = Calendar.getInstance();
        try {
            c.setTime(format.parse(pTime));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (c.get(Calendar.DAY_OF_WEEK) == 1) {
            Week += "日";
        }
        if (c.get(Calendar.DAY_OF_WEEK) == 2) {
            Week += "一";
        }
        if (c.get(Calendar.DAY_OF_WEEK) == 3) {
            Week += "二";
        }
        if (c.get(Calendar.DAY_OF_WEEK) == 4) {
            Week += "三";
        }
        if (c.get(Calendar.DAY_OF_WEEK) == 5) {
            Week += "四";
        }
        if (c.get(Calendar.DAY_OF_WEEK) == 6) {
            Week += "五";
        }
        if (c.get(Calendar.DAY_OF_WEEK) == 7) {
            Week += "六";
        }
        return Week;
    }


    /**
     * Shifts a "yyyy-MM-dd" date by dayAddNum whole days by adding milliseconds, then formats it
     * back. For example, -1 gives the previous day and 1 gives the next.
     */
    public static String getDateStr(String day, int dayAddNum) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        Date nowDate = null;
        try {
            nowDate = df.parse(day);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The cast to long comes before the multiplication, so dayAddNum * 86,400,000 is computed
        // in long arithmetic and does not overflow int for large offsets.
        Date newDate2 = new Date(nowDate.getTime() + (long) dayAddNum * 24 * 60 * 60 * 1000);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return simpleDateFormat.format(newDate2);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    @SuppressWarnings("unused")
    public void onEventMainThread(DataChanged<Bundle> event) {
        Bundle mBundle = event.getMsg();
        if (mBundle != null) {
            // Reloads only when the event's bundle carries KEY_RESULT set to true. A null bundle
            // or a false value is ignored.
            if (mBundle.getBoolean("KEY_RESULT")) {
                RESTUtil.getRest().executeTask(mDetailRunnable);
            }
        }
    }

}
