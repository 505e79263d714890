/*
 * Shows a teacher's attendance for today and lets them punch in for the morning and the afternoon.
 * initWidget starts location tracking and schedules reqSignDetail. Its response supplies the
 * radius, the work times and the allowed addresses, and refreshUI then inflates a punch button or
 * a result panel into each ViewStub, based on how many records today has. Each location update
 * runs refreshGPSStatus, which sets InAddresses by measuring the distance to the allowed
 * addresses. A background thread sends the current time once a second to a Handler, which redraws
 * the button and decides whether a tap signs directly through doSign or opens SignRemarkActivity.
 * A successful sign, or a matching EventBus event, finishes the activity and opens
 * TeacherSignMainActivity.
 */
package com.zenvotra.eschool.ui.teachersign;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.easeui.utils.EaseUserUtils;
import com.zenvotra.common.base.fragment.BaseDataFragment;
import com.zenvotra.common.bean.DataChanged;
import com.zenvotra.common.enums.SignStatusType;
import com.zenvotra.common.http.RESTUtil;
import com.zenvotra.common.http.api.RESTService;
import com.zenvotra.common.http.attendance.AttendanceSetting;
import com.zenvotra.common.http.attendance.TeacherSign;
import com.zenvotra.common.http.attendance.TeacherSignDetail;
import com.zenvotra.common.http.model.LoginResp;
import com.zenvotra.common.http.model.ResultResp;
import com.zenvotra.common.logger.LogUtils;
import com.zenvotra.common.util.AppUtil;
import com.zenvotra.common.util.BtnClickUtils;
import com.zenvotra.common.util.ErrorParseHelper;
import com.zenvotra.common.util.GDLocationManager;
import com.zenvotra.common.util.SharedUtil;
import com.zenvotra.common.util.TimeParser;
import com.zenvotra.common.util.ToastManager;
import com.zenvotra.eschool.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * 教师考勤
 */
public class SignFragment extends BaseDataFragment implements LocationListener {

    private ViewStub signAmVs;
    private ViewStub signPmVs;
    private RelativeLayout amLayout;
    private RelativeLayout pmLayout;
    private TextView timeTv;
    private ImageView userIv;
    private TextView nameTv;
    private TextView deptTv;
    private TextView amTimeTv, pmTimeTv;
    private TextView amStatusTv, pmStatusTv;
    private TextView amTv, pmTv;
    private TextView amUpdateTv, pmUpdateTv;
    private View lineV;

    private TextView mAmGpsStatusTv, mPmGpsStatusTv;

    /**
     * Earth's equatorial radius in kilometres. AreaCompare multiplies the central angle by it to
     * get a distance in km, then converts that to metres.
     */
    private static double EARTH_RADIUS = 6378.137;

    private LocationManager locationManager;

    private LocationListener locationListener;

    private boolean isValid = true; // 开始或停止发送-刷新时间任务的标识

    /**
     * Device position in degrees, written by the location callbacks. doSign sends these values,
     * and the taps pass them as strings to SignRemarkActivity.
     */
    private double longitude; //用户经度
    private double latitude; //用户纬度
    private double settingLatitude; //学校纬度
    private double settingLongitude; //学校经度
    /**
     * Compared by AreaCompare against a distance in metres, so it is in metres too. A value of
     * zero makes refreshGPSStatus skip the range check entirely.
     */
    private int settingRaduis; //学校配置范围
    private String settingAddress; // 当前打卡位置匹配到的结果的地址
    /**
     * Starts false and changes only in refreshGPSStatus. The once-a-second handler reads it on
     * every tick to choose the button style and what a tap does.
     */
    private boolean InAddresses; //初始化判断当前地点是否在设置打卡范围内

    //下班打卡按钮
    private RelativeLayout mPmSignLayout;

    private RelativeLayout mAmSignLayout; //上班打卡按钮

    private String mAmTime; //上班时间

    private String mPmTime; //下班时间

    /**
     * Assigned by doAmSign or doPmSign just before they start mRunnable. The thread posts each
     * tick to whatever handler this field holds at that moment.
     */
    private Handler handler;

    // 请求考勤详情
    Runnable mSignDetailRunnable = new Runnable() {
        @Override
        public void run() {
            reqSignDetail();
        }
    };

    /**
     * Location source built once by initGDGPSSetting. Its callback writes latitude and longitude,
     * and stopGDGps stops it, destroys it and clears the field.
     */
    GDLocationManager mGdLocationManager;
    /**
     * Set when BtnClickUtils reports a fast double click on a direct-sign button. Once it is true,
     * doSign shows a warning and sends nothing. A failed sign request sets it back to false.
     */
    private boolean isTrueSign = false;

    @Override
    protected int initLayoutId() {
        return R.layout.activity_teacher_sign;
    }

    @Override
    protected void initWidget(View view, Bundle savedInstanceState) {
        // Each stub is filled later by one setChildLayout call. That call comes from either the
        // punch-button path or the result path, depending on how many punches today already has.
        signAmVs = (ViewStub) view.findViewById(R.id.vs_am_sign);
        signPmVs = (ViewStub) view.findViewById(R.id.vs_pm_sign);
        amLayout = (RelativeLayout) view.findViewById(R.id.rl_am_sign);
        pmLayout = (RelativeLayout) view.findViewById(R.id.rl_pm_sign);
        userIv = (ImageView) view.findViewById(R.id.civ_teacher_sign);
        nameTv = (TextView) view.findViewById(R.id.tv_teacher_sign_name);
        deptTv = (TextView) view.findViewById(R.id.tv_teacher_sign_dept);
        timeTv = (TextView) view.findViewById(R.id.tv_teacher_sign_time);
        amTv = (TextView) view.findViewById(R.id.tv_am_sign);
        pmTv = (TextView) view.findViewById(R.id.tv_pm_sign);
        amTimeTv = (TextView) view.findViewById(R.id.tv_am_sign_time);
        pmTimeTv = (TextView) view.findViewById(R.id.tv_pm_sign_time);
        amStatusTv = (TextView) view.findViewById(R.id.tv_am_sign_status);
        pmStatusTv = (TextView) view.findViewById(R.id.tv_pm_sign_status);
        amUpdateTv = (TextView) view.findViewById(R.id.tv_am_sign_update);
        pmUpdateTv = (TextView) view.findViewById(R.id.tv_pm_sign_update);
        lineV = view.findViewById(R.id.view_line);
        // The waiting dialog opened here is closed in the response or failure callback of
        // reqSignDetail.
        showWaiting("");
        // Location tracking starts before the detail request, so coordinates may already be set
        // when the allowed addresses arrive. refreshGPSStatus does nothing until the radius and
        // both coordinates give a positive product.
        initGDGPSSetting();
        RESTUtil.getRest().executeTask(mSignDetailRunnable);
    }

    private void initGPSSetting(int status) {
        try {
            locationManager = (LocationManager) getContext().getSystemService(Context
                    .LOCATION_SERVICE);
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, this);
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0,
                    this);
        } catch (Exception ex) {
            LogUtils.e("地图定位错误：" + ex);
        }

    }

    private void initGDGPSSetting() {
        // This guard keeps repeated calls on one manager and one registered listener.
        if (mGdLocationManager == null) {
            mGdLocationManager = new GDLocationManager(getContext());
            mGdLocationManager.setmGDLocationChangedListener(new GDLocationManager.GDLocationChangedListener(){

                @Override
                public void GDLocationChanged(double clongitude, double clatitude) {
                    System.out.println(longitude + "-----------------" + latitude);
                    // Each new position overwrites the fields and immediately re-runs the range
                    // check against addressList.
                    longitude = clongitude;
                    latitude = clatitude;
                    refreshGPSStatus();
                }
            });
        }
    }

    @Override
    protected void initParams() {
        EventBus.getDefault().register(this);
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
     * 转化为弧度(rad)
     */
    private static double rad(double d) {
        // Degrees to radians: 180 becomes π and 90 becomes π/2.
        return d * Math.PI / 180.0;
    }

    /**
     * 获取配置项数据
     */
    private void getConfigSetting() {
        String latitude = SharedUtil.getString(getContext(), "PRE_LOCATION_LATITUDE", "0");
        String longitude = SharedUtil.getString(getContext(), "PRE_LOCATION_LONGITUDE", "0");
        String raduis = SharedUtil.getString(getContext(), "PRE_LOCATION_RADUIS", "0");
        settingAddress = SharedUtil.getString(getContext(), "PRE_LOCATION_ADDRESS", "");
        settingLatitude = Double.valueOf(latitude);
        settingLongitude = Double.valueOf(longitude);
        settingRaduis = Integer.valueOf(raduis);

        if (TextUtils.isEmpty(latitude) || TextUtils.isEmpty(longitude) ||
                settingLatitude * settingLongitude * settingRaduis == 0) {
            //获取登录信息
            LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
            //获取请求URL
            RESTService mRestService = RESTUtil.getRest().getServiceAt8083("attn");

            Call<AttendanceSetting> mCall = mRestService.getTeacherAttendacnceSetting(mLoginResp.getAccessToken());
            mCall.enqueue(new Callback<AttendanceSetting>() {
                @Override
                public void onResponse(Response<AttendanceSetting> response, Retrofit retrofitClient) {
                    if (response.isSuccess()) {
                        AttendanceSetting attendanceSetting = response.body();
                        if (attendanceSetting != null && attendanceSetting.getAddresses() != null) {
                            settingRaduis = attendanceSetting.getRadius();
                            addressList = attendanceSetting.getAddresses();
                            mAmTime=attendanceSetting.getAmStartTime();
                            mPmTime=attendanceSetting.getPmEndTime();
                            if(TextUtils.isEmpty(mAmTime)||
                                    TextUtils.isEmpty(mPmTime)) {
                                showNoData("该学校未进行考勤设置");
                            }
                        }
                    } else {
                        ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                    }
                }

                @Override
                public void onFailure(Throwable throwable) {
                    LogUtils.e("onFailure " + throwable.getLocalizedMessage());
                    RESTUtil.getRest().executeTask(mSignDetailRunnable);
                }
            });

        }
    }

    /**
     * With a zero layoutId nothing is inflated and null is returned, so callers must pass a real
     * layout. A ViewStub can be inflated only once, so the same stub must not be filled twice.
     */
    private View setChildLayout(ViewStub stub, int layoutId) {
        View view = null;
        if (layoutId != 0) {
            stub.setLayoutResource(layoutId);
            view = stub.inflate();
        }
        return view;
    }

    /**
     * Loads today's attendance record and settings for the cached login account, then hands them
     * to refreshUI. It returns early when there is no cached login, or when showNetError reports a
     * network problem. The stored location settings come from shared preferences with "0" as the
     * default, and are parsed before the call so the callback can test them.
     */
    private void reqSignDetail() {
        //获取登录信息
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);

        if (mLoginResp == null) {
            return;
        }
        if (showNetError()) {
            return;
        }

        // These final locals shadow the latitude and longitude fields. Inside the callback below,
        // those names mean the stored preference strings, not the device position.
        final String latitude = SharedUtil.getString(getContext(), "PRE_LOCATION_LATITUDE", "0");
        final String longitude = SharedUtil.getString(getContext(), "PRE_LOCATION_LONGITUDE", "0");
        String raduis = SharedUtil.getString(getContext(), "PRE_LOCATION_RADUIS", "0");
        settingAddress = SharedUtil.getString(getContext(), "PRE_LOCATION_ADDRESS", "");
        // Parsing the "0" default gives 0.0 and 0, which makes the product test in the callback
        // true.
        settingLatitude = Double.valueOf(latitude);
        settingLongitude = Double.valueOf(longitude);
        settingRaduis = Integer.valueOf(raduis);


        //获取请求URL
        RESTService mRestService = RESTUtil.getRest().getServiceAt8083("attn");
        Call<TeacherSignDetail> mCall = mRestService.getTeacherData(mLoginResp.getAccessToken(), mLoginResp.getAccountId(), TimeParser.getDateOnly(), "M");
        //异步请求数据
        mCall.enqueue(new Callback<TeacherSignDetail>() {
            @Override
            public void onResponse(Response<TeacherSignDetail> response, Retrofit retrofitClient) {
                if (response.isSuccess()) {
                    TeacherSignDetail mDetail = response.body();
                    // Server settings are applied only when no usable location setting is stored:
                    // either string is empty, or any of latitude, longitude and radius is zero.
                    // For example, a stored radius of "0" makes the product 0, so radius, both
                    // work times and addressList are taken from the response's config.
                    if ((TextUtils.isEmpty(latitude) || TextUtils.isEmpty(longitude)
                            || settingLatitude * settingLongitude * settingRaduis == 0) && mDetail != null && mDetail.getAttnCfg() != null) {
                        settingRaduis = mDetail.getAttnCfg().getRadius();
                        mAmTime=mDetail.getAttnCfg().getAmTime();
                        mPmTime=mDetail.getAttnCfg().getPmTime();
                        if (TextUtils.isEmpty(mAmTime) || TextUtils.isEmpty(mPmTime)) {
                            // Execution continues after this message, and refreshUI below still
                            // runs for a non-null detail.
                            showNoData("该学校未进行考勤设置");
                        }
                        if (mDetail.getAddresses() != null) {
                            addressList = mDetail.getAddresses();
                        }
                    }
                    if (mDetail != null) {
                        refreshUI(mDetail);
                    } else {
                        showNoData("暂无数据");
                    }

                } else {
                    ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                    showNoData("暂无数据");
                }
                // Both success and error responses close the waiting dialog from initWidget.
                hideWaiting();
            }

            @Override
            public void onFailure(Throwable throwable) {
                showNoData("暂无数据");
                hideWaiting();
                LogUtils.e("onFailure " + throwable.getLocalizedMessage());
            }
        });

    }

    /**
     * Picks the panels from the number of today's records. None shows the morning punch button,
     * one shows the morning result plus the afternoon punch button, and two shows both results.
     * Any other count fills neither stub. A missing teacher or config shows the no-settings
     * message instead.
     */
    private void refreshUI(TeacherSignDetail signDetail) {
        if (signDetail.getTeacher() != null && signDetail.getAttnCfg() != null) {
            EaseUserUtils.setUserWebAvatar(getContext(), signDetail.getTeacher().getPhoto(), userIv);
            nameTv.setText(signDetail.getTeacher().getName());
            deptTv.setText(signDetail.getTeacher().getDeptName());
            timeTv.setText(signDetail.getAttnCfg().getDate() + " " + signDetail.getAttnCfg().getWeekday());
            amTimeTv.setText("上班时间 " + mAmTime);
            pmTimeTv.setText("下班时间 " + mPmTime);
            if (signDetail.getAttnRecord() == null || signDetail.getAttnRecord().isEmpty()) { //未打卡
                doAmSign(signDetail);
            } else if (signDetail.getAttnRecord().size() == 1) { //已打上班卡
                // doPmSign sets the line height to 560, then showAmSign sets it to 330, so with
                // one record the final height is 330. Swapping these two calls would leave it at
                // 560.
                doPmSign(signDetail);
                showAmSign(signDetail);
            } else if (signDetail.getAttnRecord().size() == 2) { //已打上下班卡
                showAmSign(signDetail);
                showPmSign(signDetail);
            }
        } else {
            showNoData("该学校未进行考勤设置");
        }
    }

    /**
     * 判断两个字符串的大小，beginDate不大于endDate时返回true
     */
    private boolean TimeCompare(String beginDate, String endDate) {
        // This is a plain lexicographic comparison, so it follows time order only when both
        // strings use the same fixed-width layout. Example: "08:59:30" against "09:00" differs at
        // the second character, '8' < '9', so the result is true. "09:00:05" against "09:00"
        // shares the whole shorter string, so the longer one is greater and the result is false.
        int res = beginDate.compareTo(endDate);
        if (res > 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Allowed punch locations, filled from the server response in reqSignDetail. While it is null
     * or empty, AddressListCompare returns null.
     */
    private List<TeacherSignDetail.Addresses> addressList;

    /**
     * 判断当前点的坐标是否在设置的打卡范围内
     *
     * @param geographyPosition 当前位置的经纬度
     * @return 匹配到的打卡地址，未匹配到时为null
     */
    private String AddressListCompare(double[] geographyPosition) {
        // Walks the addresses in list order and stops at the first one within settingRaduis. That
        // entry's coordinates are saved to preferences. If it has a non-empty address, that text
        // is saved too, settingAddress is set, and the address is returned. A matching entry
        // without an address breaks out and returns null, the same result as no match.
        if (addressList != null && addressList.size() > 0) {
            Iterator it = addressList.iterator();
            while (it.hasNext()) {
                TeacherSignDetail.Addresses address = (TeacherSignDetail.Addresses) it.next();
                // Both arrays are laid out as {latitude, longitude}, matching the order
                // refreshGPSStatus passes.
                double[] addressPosition = {Double.valueOf(address.getLatitude()), Double.valueOf(address.getLongitude())};
                if (AreaCompare(addressPosition, geographyPosition, settingRaduis)) {

                    SharedUtil.putString(getContext(), "PRE_LOCATION_LATITUDE", address
                            .getLatitude() + "");
                    SharedUtil.putString(getContext(), "PRE_LOCATION_LONGITUDE", address
                            .getLongitude() + "");
                    if (address.getAddress() != null && !address.getAddress().isEmpty()) {
                        SharedUtil.putString(getContext(), "PRE_LOCATION_ADDRESS", address
                                .getAddress() + "");
                        settingAddress = address.getAddress();
                        return address.getAddress();
                    }

                    break;
                }
            }
        }
        return null;
    }

    /**
     * 判断两点之间的距离是否在范围内
     */
    private boolean AreaCompare(double[] point1, double[] point2, double raduis) {
        Double lat1 = point1[0];
        Double lng1 = point1[1];
        Double lat2 = point2[0];
        Double lng2 = point2[1];
        double radLat1 = rad(lat1);
        double radLat2 = rad(lat2);
        double difference = radLat1 - radLat2;
        double mdifference = rad(lng1) - rad(lng2);
        // Haversine formula: the central angle is 2·asin(sqrt(sin²(Δlat/2) + cos lat1·cos
        // lat2·sin²(Δlng/2))). Multiplying by EARTH_RADIUS on the next line turns it into
        // kilometres.
        double distance = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(difference / 2), 2) +
                Math.cos(radLat1) * Math.cos(radLat2)
                        * Math.pow(Math.sin(mdifference / 2), 2)));
        distance = distance * EARTH_RADIUS;
        // Converts km to whole metres. Math.round returns a long, and dividing that long by 10 is
        // integer division. Example: 0.12345 km gives round(1234.5) = 1235, then 1235 / 10 = 123
        // metres.
        distance = Math.round(distance * 10000d) / 10;
        // A distance exactly equal to the radius counts as inside the range.
        if (distance > raduis) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 打上班卡
     */
    private void doAmSign(TeacherSignDetail signDetail) {
        View inflate = setChildLayout(signAmVs, R.layout.layout_teacher_sign_item);
        mAmSignLayout = (RelativeLayout) inflate
                .findViewById(R.id.rl_sign);
        final RelativeLayout doAmSign = (RelativeLayout) mAmSignLayout.findViewById(R.id.rl_sign_shape);
        final TextView amSignTimeTv = (TextView) mAmSignLayout.findViewById(R.id.tv_sign_time_now);
        final TextView amSignTypeTv = (TextView) mAmSignLayout.findViewById(R.id.tv_sign_type);
        mAmGpsStatusTv = (TextView) mAmSignLayout.findViewById(R.id.tv_sign_address_tpye);
        // The connecting line is stretched to 560 while a punch button is shown. showAmSign and
        // showPmSign set it to 330.
        final RelativeLayout.LayoutParams mLp = (RelativeLayout.LayoutParams) lineV.getLayoutParams();
        amLayout.setBackgroundColor(Color.parseColor("#f8fdff"));
        amTv.setBackgroundResource(R.drawable.shape_circle_sign_blue_type);
        mLp.height = 560;
        lineV.setLayoutParams(mLp);
        amSignTypeTv.setText("上班打卡");
        // Handler() binds to the looper of the thread that creates it. mRunnable's background
        // thread posts the current time here once a second, and each message repaints the button
        // from the latest InAddresses value.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                amSignTimeTv.setText((String) msg.obj);
                if(InAddresses) {
                    //已进入打卡范围

                    Drawable drawable = getResources().getDrawable(R.drawable.sign_get_address);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    mAmGpsStatusTv.setCompoundDrawables(drawable, null, null, null);
                    amSignTimeTv.setTextColor(Color.WHITE);
                    amSignTypeTv.setTextColor(Color.WHITE);
                    mAmGpsStatusTv.setText("已进入打卡范围：" + settingAddress);
                    // Compares the time just written on the button with mAmTime. At or before the
                    // start time, the blue button signs directly through mDoSignRunnable. After
                    // it, the orange button opens SignRemarkActivity with the current coordinates.
                    if(TimeCompare(amSignTimeTv.getText().toString(),mAmTime)) {
                        doAmSign.setBackgroundResource(R.drawable.shape_circle_sign_blue_type);
                        // A new listener replaces the previous one on every tick, so a tap always
                        // follows the branch chosen in the most recent second.
                        doAmSign.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!BtnClickUtils.isFastDoubleClick()) {
                                    RESTUtil.getRest().executeTask(mDoSignRunnable);
                                } else {
                                    isTrueSign = true;
                                }
                            }
                        });
                    } else {
                        doAmSign.setBackgroundResource(R.drawable.shape_circle_sign_orange_type);
                        doAmSign.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!BtnClickUtils.isFastDoubleClick()) {
                                    // InAddresses is read again at tap time, so SIGN_ADDRESS is
                                    // null if the range check has changed since this listener was
                                    // set.
                                    skipToActivity(SignRemarkActivity.class, new String[]{"SIGN_LITATUDE", "SIGN_LONGITUDE", "SIGN_ADDRESS"},
                                            new String[]{latitude + "", longitude + "", InAddresses ? settingAddress : null});
                                }
                            }
                        });
                    }
                }else {
                    //不在打卡范围
                    Drawable drawable = getResources().getDrawable(R.drawable.sign_out_of_range);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    // Out of range, every tap goes to SignRemarkActivity, whatever the time.
                    mAmGpsStatusTv.setCompoundDrawables(drawable, null, null, null);
                    doAmSign.setBackgroundResource(R.drawable.shape_circle_sign_other_type);
                    amSignTimeTv.setTextColor(Color.WHITE);
                    amSignTypeTv.setTextColor(Color.WHITE);
                    mAmGpsStatusTv.setText("当前不在打卡范围内");
                    doAmSign.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!BtnClickUtils.isFastDoubleClick()) {
                                skipToActivity(SignRemarkActivity.class, new String[]{"SIGN_LITATUDE", "SIGN_LONGITUDE", "SIGN_ADDRESS"},
                                        new String[]{latitude + "", longitude + "", InAddresses ? settingAddress : null});
                            }
                        }
                    });
                }
            }
        };
        // The thread starts only after handler is assigned above; starting it earlier would let
        // mRunnable post to a null or older handler. It loops until onDestroy clears isValid.
        new Thread(mRunnable).start();
    }

    /**
     * 打下班卡
     */
    private void doPmSign(TeacherSignDetail signDetail) {
        View inflate = setChildLayout(signPmVs, R.layout.layout_teacher_sign_item);
        mPmSignLayout = (RelativeLayout) inflate
                .findViewById(R.id.rl_sign);
        final RelativeLayout doPmSign = (RelativeLayout) mPmSignLayout.findViewById(R.id.rl_sign_shape);
        final TextView pmSignTimeTv = (TextView) mPmSignLayout.findViewById(R.id.tv_sign_time_now);
        final TextView pmSignTypeTv = (TextView) mPmSignLayout.findViewById(R.id.tv_sign_type);
        mPmGpsStatusTv = (TextView) mPmSignLayout.findViewById(R.id.tv_sign_address_tpye);
        final RelativeLayout.LayoutParams mLp = (RelativeLayout.LayoutParams) lineV.getLayoutParams();
        pmLayout.setBackgroundColor(Color.parseColor("#f8fdff"));
        pmTv.setBackgroundResource(R.drawable.shape_circle_sign_blue_type);
        mLp.height = 560;
        lineV.setLayoutParams(mLp);
        pmSignTypeTv.setText("下班打卡");
        // Same ticking pattern as doAmSign. Each refreshUI call runs at most one of the two
        // methods, so one handler receives the ticks.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                pmSignTimeTv.setText((String) msg.obj);
                if(InAddresses) {
                    //已进入打卡范围

                    Drawable drawable = getResources().getDrawable(R.drawable.sign_get_address);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    mPmGpsStatusTv.setCompoundDrawables(drawable, null, null, null);
                    pmSignTimeTv.setTextColor(Color.WHITE);
                    pmSignTypeTv.setTextColor(Color.WHITE);
                    mPmGpsStatusTv.setText("已进入打卡范围：" + settingAddress);
                    doPmSign.setBackgroundResource(R.drawable.shape_circle_sign_blue_type);
                    // The afternoon rule is the reverse of the morning one. At or before mPmTime,
                    // which is leaving early, the tap opens SignRemarkActivity; after it, the tap
                    // signs directly. The blue background above is set in both cases.
                    if(TimeCompare(pmSignTimeTv.getText().toString(),mPmTime)) {
                        doPmSign.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!BtnClickUtils.isFastDoubleClick()) {
                                    skipToActivity(SignRemarkActivity.class, new String[]{"SIGN_LITATUDE", "SIGN_LONGITUDE", "SIGN_ADDRESS"},
                                            new String[]{latitude + "", longitude + "", InAddresses ? settingAddress : null});
                                }
                            }
                        });
                    } else {
                        doPmSign.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!BtnClickUtils.isFastDoubleClick()) {
                                    RESTUtil.getRest().executeTask(mDoSignRunnable);
                                } else {
                                    isTrueSign = true;
                                }
                            }
                        });
                    }
                }else {
                    //不在打卡范围
                    Drawable drawable = getResources().getDrawable(R.drawable.sign_out_of_range);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    mPmGpsStatusTv.setCompoundDrawables(drawable, null, null, null);
                    doPmSign.setBackgroundResource(R.drawable.shape_circle_sign_other_type);
                    pmSignTimeTv.setTextColor(Color.WHITE);
                    pmSignTypeTv.setTextColor(Color.WHITE);
                    mPmGpsStatusTv.setText("当前不在打卡范围内");
                    doPmSign.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!BtnClickUtils.isFastDoubleClick()) {
                                skipToActivity(SignRemarkActivity.class, new String[]{"SIGN_LITATUDE", "SIGN_LONGITUDE", "SIGN_ADDRESS"},
                                        new String[]{latitude + "", longitude + "", InAddresses ? settingAddress : null});
                            }
                        }
                    });
                }
            }
        };
        // Same order as in doAmSign: the handler is assigned first, then the thread starts.
        new Thread(mRunnable).start();
    }

    // 提交打卡请求
    Runnable mDoSignRunnable = new Runnable() {
        // Passed to RESTUtil's executeTask by the direct-sign taps.
        @Override
        public void run() {
            doSign();
        }
    };

    /**
     * 提交打卡
     */
    private void doSign() {
        // The request is built before the isTrueSign test but sent only when the flag is false. It
        // carries the coordinate fields as they are at call time, an empty remark, and ad id "1".
        TeacherSign mTeacherSign = new TeacherSign();
        mTeacherSign.setLatitude(latitude + "");
        mTeacherSign.setLongitude(longitude + "");
        mTeacherSign.setRemark("");
        mTeacherSign.setAdId("1");

        if (isTrueSign) {
            ToastManager.getInstance(getContext()).show("正在打卡中,请不要重复点击打卡！");
        } else {

            //获取登录信息
            LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);

            //获取请求URL
            RESTService mRestService = RESTUtil.getRest().getServiceAt8083("attn");
            Call<ResultResp> mCall = mRestService.Sign(mLoginResp.getAccessToken(), mTeacherSign);
            //异步请求数据
            mCall.enqueue(new Callback<ResultResp>() {
                @Override
                public void onResponse(Response<ResultResp> response, Retrofit retrofitClient) {
                    if (response.isSuccess()) {
                        ToastManager.getInstance(getContext()).show("打卡成功");
                        // Success finishes the host activity and starts TeacherSignMainActivity,
                        // the same exit that onEventMainThread takes.
                        getActivity().finish();
                        skipToActivity(TeacherSignMainActivity.class);
                    } else {
                        isTrueSign = false;
                        ToastManager.getInstance(getContext()).show("打卡失败");
                        ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                    }
                    //加载框隐藏
                    hideWaiting();
                }

                @Override
                public void onFailure(Throwable throwable) {
                    // hideWaiting runs in both the response and failure paths.
                    hideWaiting();
                    isTrueSign = false;
                    ToastManager.getInstance(getContext()).show("打卡失败");
                    LogUtils.e("onFailure " + throwable.getLocalizedMessage());
                }
            });
        }
    }

    /**
     * 打上班卡后显示
     */
    private void showAmSign(final TeacherSignDetail signDetail) {
        // Fills the morning stub with the result layout for the first record, get(0). refreshUI
        // calls this only when there are one or two records, so index 0 exists.
        RelativeLayout.LayoutParams mLp = (RelativeLayout.LayoutParams) lineV.getLayoutParams();

        View inflate = setChildLayout(signAmVs, R.layout.layout_teacher_sign_detail_item);
        LinearLayout llSignDetail = (LinearLayout) inflate
                .findViewById(R.id.ll_sign_detail);
        final TextView mAddressTv = (TextView) llSignDetail.findViewById(R.id.tv_sign_detail_address);
        final TextView mRemarkTv = (TextView) llSignDetail.findViewById(R.id.tv_sign_detail_remark);
        TextView mWorkTimeTv = (TextView) llSignDetail.findViewById(R.id.tv_sign_detail_work_time);
        mLp.height = 330;
        lineV.setLayoutParams(mLp);
        amStatusTv.setVisibility(View.VISIBLE);

        amStatusTv.setText(signDetail.getAttnRecord().get(0).getStatusName());
        mAddressTv.setText(TextUtils.isEmpty(signDetail.getAttnRecord().get(0).getAddress()) ? "未在打卡范围内" : signDetail.getAttnRecord().get(0).getAddress());
        // The remark link appears when the record has images or a remark. getImages() is
        // dereferenced without a null test, so the record must carry an array, which may be empty.
        if (signDetail.getAttnRecord().get(0).getImages().length <= 0 && TextUtils.isEmpty(signDetail.getAttnRecord().get(0).getRemark())) {
            mRemarkTv.setVisibility(View.INVISIBLE);
        } else {
            mRemarkTv.setVisibility(View.VISIBLE);
            final TeacherSignDetail.AttnRecord attnRecord = signDetail.getAttnRecord().get(0);
            mRemarkTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String[] image = attnRecord.getImages();
                    // Only the first image is forwarded as SIGN_IMAGES. The record's address goes
                    // along only while InAddresses is true at tap time.
                    skipToActivity(SignRemarkActivity.class,
                            new String[]{"SIGN_REMARK", "SIGN_TIME", "SIGN_IMAGES", "SIGN_LITATUDE", "SIGN_LONGITUDE", "SIGN_ADDRESS"},
                            new String[]{attnRecord.getRemark(), attnRecord.getTime(), (image != null && image.length >= 1) ? image[0] : null, latitude + "", longitude + "", InAddresses ? attnRecord.getAddress() : null});
                }
            });
        }
        amTimeTv.setText("打卡时间 " + signDetail.getAttnRecord().get(0).getTime());
        mWorkTimeTv.setText("上班时间 " + signDetail.getAttnCfg().getAmTime());
        // Status badge mapping. NORMAL is blue and also hides the remark link shown above; LATE
        // and EARLY are orange; OUT uses the other style. NO and ABSENTEEISM hide the punch time,
        // address and remark. Any other status keeps the layout's default badge.
        if (signDetail.getAttnRecord().get(0).getStatus() == SignStatusType.NORMAL.value()) {
            amStatusTv.setBackgroundResource(R.drawable.corner_sign_blue);
            mRemarkTv.setVisibility(View.INVISIBLE);
        } else if (signDetail.getAttnRecord().get(0).getStatus() == SignStatusType.LATE.value()) {
            amStatusTv.setBackgroundResource(R.drawable.corner_sign_orange);
        } else if (signDetail.getAttnRecord().get(0).getStatus() == SignStatusType.EARLY.value()) {
            amStatusTv.setBackgroundResource(R.drawable.corner_sign_orange);
        } else if (signDetail.getAttnRecord().get(0).getStatus() == SignStatusType.OUT.value()) {
            amStatusTv.setBackgroundResource(R.drawable.corner_sign_other);
        } else if (signDetail.getAttnRecord().get(0).getStatus() == SignStatusType.NO.value()) {
            amTimeTv.setVisibility(View.GONE);
            amStatusTv.setBackgroundResource(R.drawable.corner_sign_orange);
            mAddressTv.setVisibility(View.INVISIBLE);
            mRemarkTv.setVisibility(View.INVISIBLE);
        } else if(signDetail.getAttnRecord().get(0).getStatus() == SignStatusType.ABSENTEEISM.value()){
            amTimeTv.setVisibility(View.GONE);
            amStatusTv.setBackgroundResource(R.drawable.corner_sign_orange);
            mAddressTv.setVisibility(View.INVISIBLE);
            mRemarkTv.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 打下班卡后显示
     */
    private void showPmSign(final TeacherSignDetail signDetail) {
        // Mirror of showAmSign for the second record, get(1). refreshUI calls it only when there
        // are exactly two records.
        RelativeLayout.LayoutParams mLp = (RelativeLayout.LayoutParams) lineV.getLayoutParams();
        View inflate = setChildLayout(signPmVs, R.layout.layout_teacher_sign_detail_item);
        LinearLayout llSignDetail = (LinearLayout) inflate
                .findViewById(R.id.ll_sign_detail);
        final TextView mAddressTv = (TextView) llSignDetail.findViewById(R.id.tv_sign_detail_address);
        final TextView mRemarkTv = (TextView) llSignDetail.findViewById(R.id.tv_sign_detail_remark);
        TextView mWorkTimeTv = (TextView) llSignDetail.findViewById(R.id.tv_sign_detail_work_time);
        mLp.height = 330;
        lineV.setLayoutParams(mLp);
        pmStatusTv.setVisibility(View.VISIBLE);

        pmStatusTv.setText(signDetail.getAttnRecord().get(1).getStatusName());
        mAddressTv.setText(TextUtils.isEmpty(signDetail.getAttnRecord().get(1).getAddress()) ? "未在打卡范围内" : signDetail.getAttnRecord().get(1).getAddress());
        if (signDetail.getAttnRecord().get(1).getImages().length <= 0 && TextUtils.isEmpty(signDetail.getAttnRecord().get(1).getRemark())) {
            mRemarkTv.setVisibility(View.INVISIBLE);
        } else {
            mRemarkTv.setVisibility(View.VISIBLE);
            final TeacherSignDetail.AttnRecord attnRecord = signDetail.getAttnRecord().get(1);
            mRemarkTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String[] image = attnRecord.getImages();
                    skipToActivity(SignRemarkActivity.class,
                            new String[]{"SIGN_REMARK", "SIGN_TIME", "SIGN_IMAGES", "SIGN_LITATUDE", "SIGN_LONGITUDE", "SIGN_ADDRESS"},
                            new String[]{attnRecord.getRemark(), attnRecord.getTime(), (image != null && image.length >= 1) ? image[0] : null, latitude + "", longitude + "", InAddresses ? attnRecord.getAddress() : null});
                }
            });
        }
        pmTimeTv.setText("打卡时间 " + signDetail.getAttnRecord().get(1).getTime());
        mWorkTimeTv.setText("下班时间 " + signDetail.getAttnCfg().getPmTime());
        // Same badge mapping as the morning row.
        if (signDetail.getAttnRecord().get(1).getStatus() == SignStatusType.NORMAL.value()) {
            pmStatusTv.setBackgroundResource(R.drawable.corner_sign_blue);
            mRemarkTv.setVisibility(View.INVISIBLE);
        } else if (signDetail.getAttnRecord().get(1).getStatus() == SignStatusType.LATE.value()) {
            pmStatusTv.setBackgroundResource(R.drawable.corner_sign_orange);
        } else if (signDetail.getAttnRecord().get(1).getStatus() == SignStatusType.EARLY.value()) {
            pmStatusTv.setBackgroundResource(R.drawable.corner_sign_orange);
        } else if (signDetail.getAttnRecord().get(1).getStatus() == SignStatusType.OUT.value()) {
            pmStatusTv.setBackgroundResource(R.drawable.corner_sign_other);
        } else if (signDetail.getAttnRecord().get(1).getStatus() == SignStatusType.NO.value()) {
            pmTimeTv.setVisibility(View.GONE);
            pmStatusTv.setBackgroundResource(R.drawable.corner_sign_orange);
            mAddressTv.setVisibility(View.INVISIBLE);
            mRemarkTv.setVisibility(View.INVISIBLE);
        } else if(signDetail.getAttnRecord().get(1).getStatus() == SignStatusType.ABSENTEEISM.value()){
            pmTimeTv.setVisibility(View.GONE);
            pmStatusTv.setBackgroundResource(R.drawable.corner_sign_orange);
            mAddressTv.setVisibility(View.INVISIBLE);
            mRemarkTv.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 获取当前位置
     */
    private void getCurrentLocation() {
        // Prefers the last GPS location. It falls back to the network provider when GPS has none
        // or when either coordinate is exactly zero. With neither provider giving a location, the
        // fields stay unchanged.
        Location tempLocation = locationManager.getLastKnownLocation(LocationManager
                .GPS_PROVIDER);
        if (tempLocation == null || tempLocation.getLongitude() * tempLocation.getLatitude() ==
                0) {
            tempLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        if (tempLocation != null) {
            longitude = tempLocation.getLongitude();
            latitude = tempLocation.getLatitude();
            refreshGPSStatus();
        }
    }

    private void refreshGPSStatus() {
        // The check runs only when latitude × longitude × radius is strictly positive. A zero
        // factor, or an odd number of negative factors, leaves InAddresses as it was. Example:
        // latitude 30, longitude 120 and radius 200 give 720000 > 0, so the check runs.
        if (latitude * longitude * settingRaduis > 0) {
            String matchedAddress=AddressListCompare(new double[]{latitude, longitude});
            // A matching entry without an address text counts as out of range, because
            // AddressListCompare returns null for it.
            if(matchedAddress!=null&&!matchedAddress.isEmpty()){
                InAddresses = true;
            }
            else{
                InAddresses = false;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mRunnable tests this flag before each pass, so its loop ends within about a second after
        // this.
        isValid = false;
        // Stops and releases the location source. The EventBus unregister below pairs with the
        // register in initParams.
        stopGDGps();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 释放定位资源
     */
    public void stopGPSChangeing() {
        if (locationManager != null) {
            locationManager.removeUpdates(this);
            locationManager = null;
        }
        if (locationListener != null) {
            locationListener = null;
        }
    }

    private void stopGDGps() {
        // stopLocation runs before destroyLocation. The field is then nulled, so a later
        // initGDGPSSetting would build a new manager.
        if(mGdLocationManager != null) {
            mGdLocationManager.stopLocation();
            mGdLocationManager.destroyLocation();
        }
        mGdLocationManager=null;
    }

    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                while (isValid) {
                    // The 24-hour HH:mm:ss text built here is what TimeCompare compares against
                    // mAmTime and mPmTime. A new formatter is made on each pass.
                    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
                    String date = sdf.format(new Date());
                    // Neither handler checks the message code 100; they only read msg.obj.
                    handler.sendMessage(handler.obtainMessage(100, date));
                    Thread.sleep(1000);
                }
            } catch (InterruptedException e) {
                // An interrupt breaks out of the loop, and the thread then ends.
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onLocationChanged(Location location) {
        // The delivered location is stored first. getCurrentLocation may then overwrite it with
        // the last known GPS or network location, and it also runs the range check when it finds
        // one.
        latitude = location.getLatitude();
        longitude = location.getLongitude();

        getCurrentLocation();
        refreshGPSStatus();

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Subscribe
    public void onEventMainThread(DataChanged<Bundle> event) {
        // Receives DataChanged events between the register in initParams and the unregister in
        // onDestroy. A bundle with KEY_TASK_RESULT set to true leaves the page the same way a
        // successful doSign does. A null bundle, or a missing key that getBoolean reads as false,
        // is ignored.
        Bundle mBundle = event.getMsg();

        if (mBundle != null && mBundle.getBoolean("KEY_TASK_RESULT")) {
            getActivity().finish();
            skipToActivity(TeacherSignMainActivity.class);
        }
    }
}
