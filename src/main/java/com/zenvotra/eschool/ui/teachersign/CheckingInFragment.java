/*
 * Shows the signed-in teacher's header and a tabbed pager of attendance pages, one per stat entry
 * in the TeacherAttendance given to newInstance. reflashData rebuilds the tabs and the adapter
 * from the attendance field. It runs once after the view is created and again after a month is
 * picked. showTimePicker writes the chosen month into setTime and queues reqDetail, whose
 * successful response replaces attendance and rebuilds the pages with that month. onPageScrolled
 * recolors the tab text to mark the current page, using oldPosition to find the tab it must reset.
 */
package com.zenvotra.eschool.ui.teachersign;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.easeui.utils.EaseUserUtils;
import com.zenvotra.common.http.RESTUtil;
import com.zenvotra.common.http.api.RESTService;
import com.zenvotra.common.http.attendance.TeacherAttendance;
import com.zenvotra.common.http.model.LoginResp;
import com.zenvotra.common.http.model.UserInfo;
import com.zenvotra.common.logger.LogUtils;
import com.zenvotra.common.util.AppUtil;
import com.zenvotra.common.util.ErrorParseHelper;
import com.zenvotra.common.util.TimeParser;
import com.zenvotra.common.util.ToastManager;
import com.zenvotra.eschool.R;
import com.zenvotra.eschool.ui.dialog.DialogGenerator;
import com.zenvotra.common.widget.PagerSlidingTabStrip;
import com.zenvotra.eschool.ui.widget.ScrollerNumberPicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class CheckingInFragment extends Fragment implements ViewPager.OnPageChangeListener {

    /**
     * The pager that holds one page per stat entry.
     */
    private ViewPager vp_detial;
    /**
     * The tab strip bound to the pager. It shows the custom tab views from getCustomTab.
     */
    private PagerSlidingTabStrip vpi_detial;
    private CheckingInAdapter adapter;
    private TextView nameTv;
    private TextView deptTv;
    private ImageView userIv;
    private TextView timeTv;
    private TeacherAttendance attendance;
    /**
     * The month chosen in the picker, in yyyy-MM form. It stays null until a month is confirmed.
     */
    private String setTime;
    /**
     * Index of the tab that was last highlighted, so the next scroll callback can reset it to
     * black. It starts at 0.
     */
    private int oldPosition;

    public CheckingInFragment() {

    }

    /**
     * The attendance is passed as a Serializable argument, so it survives fragment re-creation.
     * onCreate reads it back under the same key.
     */
    public static CheckingInFragment newInstance(TeacherAttendance attendance) {
        CheckingInFragment fragment = new CheckingInFragment();
        Bundle args = new Bundle();
        args.putSerializable("attendance",attendance);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            attendance= (TeacherAttendance) getArguments().getSerializable("attendance");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_detail, null);
        vp_detial = (ViewPager) view.findViewById(R.id.vp_detail);
        vpi_detial= (PagerSlidingTabStrip) view.findViewById(R.id.vpi_detail);
        userIv= (ImageView) view.findViewById(R.id.civ_teacher_cunces);
        nameTv = (TextView) view.findViewById(R.id.tv_teacher_cunces_name);
        deptTv = (TextView) view.findViewById(R.id.tv_teacher_cunces_dept);
        timeTv= (TextView) view.findViewById(R.id.tv_teacher_cunces_time);
        // The header starts on the current month. A pick later replaces this text with the
        // picker's own labels.
        timeTv.setText(TimeParser.getDate("yyyy年MM月"));
        timeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePicker();
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The cached UserInfo fills the avatar, name and department before the pages are built.
        UserInfo mUserInfo = AppUtil.getCacheResp(getContext(), UserInfo.class);
        EaseUserUtils.setUserWebAvatar(getContext(), mUserInfo.getUserInfo().getPhoto(), userIv);
        nameTv.setText(mUserInfo.getUserInfo().getName());
        deptTv.setText(mUserInfo.getUserInfo().getDepartmentName());
        // The adapter is set on the pager here, before the strip is bound to the pager on the next
        // line.
        reflashData(false);
        vpi_detial.setViewPager(vp_detial);
        vpi_detial.setOnPageChangeListener(this);
        vpi_detial.setAllCaps(false);
        vpi_detial.setIndicatorColor(ResourcesCompat.getColor(getResources(), R.color.blue_white, getActivity().getTheme()));
        // Converts 3dp to pixels for the current screen. At a density of 2.0 this gives 6 px.
        vpi_detial.setIndicatorHeight((int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics()));
    }

    /**
     * A new adapter is built on every call, so pages always reflect the current attendance field.
     * With isflash set, the adapter also receives setTime, and non-current pages load the picked
     * month.
     */
    public void reflashData(boolean isflash){
        vpi_detial.setCustomTabView(getCustomTab());
        adapter=new CheckingInAdapter(getChildFragmentManager(),attendance);
        if(isflash) {
            vpi_detial.notifyDataSetChanged();
            adapter.reflashTimeData(setTime);
        }
        vp_detial.setAdapter(adapter);
        // Keeping as many offscreen pages as there are pages keeps every status page alive while
        // swiping.
        vp_detial.setOffscreenPageLimit(adapter.getCount());
        // currentStatus is treated as 1-based. With 5 pages, a currentStatus of 3 opens index 2. A
        // currentStatus of 0 (current -1) or 7 (6+1 > 5) opens index 0.
        int current = attendance.getAttn().getCurrentStatus() - 1;
        vp_detial.setCurrentItem(current < 0 || current + 1 > adapter.getCount() ? 0 : current);
    }

    /**
     * One tab view per stat entry, in the same order as the adapter's pages. Each tab shows the
     * status name and its count. A null stat list gives no tabs, as the adapter gives no pages.
     */
    private List<View> getCustomTab(){
        List<View> views=new ArrayList<>();
        for(int i=0;attendance.getAttn().getStat()!=null&&i<attendance.getAttn().getStat().size();i++){
            View view= LayoutInflater.from(getActivity()).inflate(R.layout.checkingtab_item,null);
            TextView status_txt= (TextView) view.findViewById(R.id.status_txt);
            TextView time_txt= (TextView) view.findViewById(R.id.time_txt);
            status_txt.setText(attendance.getAttn().getStat().get(i).getStatusName());
            // The count is turned into a String, because setText with an int would be read as a
            // resource id.
            time_txt.setText(attendance.getAttn().getStat().get(i).getCount()+"");
            views.add(view);
        }
        return views;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        //第一次进入此页面时newTab和oldTab中的TextView都为null，要做非空验证
        View view=vpi_detial.getTabsContainer().getChildAt(oldPosition);//获取上一个tab
        if(view!=null){
            TextView status_txt= (TextView) view.findViewById(R.id.status_txt);
            TextView time_txt= (TextView) view.findViewById(R.id.time_txt);
            TextView time_ci_txt= (TextView) view.findViewById(R.id.time_ci_txt);
            status_txt.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
            time_txt.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
            time_ci_txt.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
        }

        view=vpi_detial.getTabsContainer().getChildAt(position);//获取当前选中的tab
        if(view!=null) {
            TextView status_txt = (TextView) view.findViewById(R.id.status_txt);
            TextView time_txt = (TextView) view.findViewById(R.id.time_txt);
            TextView time_ci_txt = (TextView) view.findViewById(R.id.time_ci_txt);
            status_txt.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_white));
            time_txt.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_white));
            time_ci_txt.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_white));
        }
        // This is remembered so the next callback resets this tab before coloring the new one.
        oldPosition = position;
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Opens a bottom dialog with year and month wheels. Confirming stores the month in setTime and
     * requests that month's attendance off the UI thread through RESTUtil.
     */
    private void showTimePicker(){
        DialogGenerator.showBottomDialog(getActivity(), R.layout.dialog_time_pick,
                new DialogGenerator.OnEventListener<Dialog>() {
                    @Override
                    public void eventListener(View parentView, final Dialog window) {
                        final ScrollerNumberPicker picker_year=
                                (ScrollerNumberPicker)parentView.findViewById(R.id.picker_year);
                        final ScrollerNumberPicker picker_month=
                                (ScrollerNumberPicker)parentView.findViewById(R.id.picker_month);
                        ArrayList<String> years=new ArrayList<>();
                        ArrayList<String> month=new ArrayList<>();
                        // Builds 30 years, from 15 before the current year to 14 after it. Index
                        // 15 is therefore the current year.
                        for(int i = -15; i< 15; i++){
                            Calendar c = Calendar.getInstance();
                            c.setTime(new java.util.Date(System.currentTimeMillis()));
                            c.add(Calendar.YEAR, i);
                            years.add(c.get(Calendar.YEAR)+"年");
                        }
                        for(int i = 1; i< 13; i++){
                            month.add(i+"月");
                        }
                        picker_year.setData(years);
                        picker_month.setData(month);
                        Calendar ca=Calendar.getInstance();
                        ca.setTime(new java.util.Date(System.currentTimeMillis()));
                        // 15 is the index of the current year in the list built above.
                        picker_year.setDefault(15);
                        // Calendar.MONTH is 0-based and the list starts at "1月", so January
                        // selects index 0, which is "1月".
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
                                // Turns the labels into yyyy-MM. A year label ending in 年 becomes
                                // "yyyy-", and "3月" becomes "3", which is padded to "03". This
                                // matches the format the adapter falls back to.
                                String year= picker_year.getSelectedText().replace("年","-");
                                String month=picker_month.getSelectedText().replace("月", "");
                                if(Integer.parseInt(month)<10)
                                    month="0"+month;
                                setTime=year+month;
                                // The request runs through RESTUtil's executor. The pages are
                                // rebuilt only when its response arrives.
                                RESTUtil.getRest().executeTask(mDetailRunnable);
                                window.dismiss();
                            }
                        });
                    }
                });
    }

    /**
     * Wraps reqDetail so it can be handed to RESTUtil.executeTask.
     */
    Runnable mDetailRunnable = new Runnable() {
        @Override
        public void run() {
            reqDetail();
        }
    };

    /**
     * Does nothing if no login is cached. A non-empty success body replaces attendance and
     * rebuilds with isflash set, so the pages use setTime. An error body is turned into a message,
     * and a failure is logged and reported to the user.
     */
    private void reqDetail() {
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (mLoginResp != null) {
            RESTService mRestService = RESTUtil.getRest().getServiceAt8083("attn");
            // The month sent is setTime, in yyyy-MM form, as set by the picker.
            Call<TeacherAttendance> mCall = mRestService.getAllAttenadance(mLoginResp.getAccessToken(),setTime);
            mCall.enqueue(new Callback<TeacherAttendance>() {
                @Override
                public void onResponse(Response<TeacherAttendance> response, Retrofit retrofit) {
                    // The response arrives asynchronously. If the fragment is no longer attached,
                    // the response is dropped before any view or context is touched.
                    if (getActivity() == null) return;
                    if (response.isSuccess()) {
                        TeacherAttendance mDetail = response.body();
                        if (mDetail != null) {
                            attendance=mDetail;
                            reflashData(true);
                        }
                    } else {
                        ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    LogUtils.e("onFailure " + t.getLocalizedMessage());
                    ToastManager.getInstance(getContext()).show("加载失败");
                }
            });
        }
    }

}
