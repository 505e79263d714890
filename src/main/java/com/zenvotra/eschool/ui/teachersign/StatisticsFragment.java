/*
 * Statistics tab that switches among CheckingInFragment, CuncesClassFragment and
 * CuncesGroupFragment with a RadioGroup, and adjusts itself to today's attendance data.
 * onCreateView builds the three fragments and hands reqDetail to the REST executor. When the
 * response arrives, the radio buttons for the tags in its items are made visible and the group id
 * is saved. A CheckingInFragment built from the response then replaces the plain one in the
 * statistics_fragment container. Later radio changes swap the container to whichever fragment
 * matches the checked button.
 */
package com.zenvotra.eschool.ui.teachersign;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.zenvotra.common.http.RESTUtil;
import com.zenvotra.common.http.api.RESTService;
import com.zenvotra.common.http.attendance.TeacherAttendance;
import com.zenvotra.common.http.model.LoginResp;
import com.zenvotra.common.logger.LogUtils;
import com.zenvotra.common.util.AppUtil;
import com.zenvotra.common.util.ErrorParseHelper;
import com.zenvotra.common.util.SharedUtil;
import com.zenvotra.common.util.TimeParser;
import com.zenvotra.eschool.R;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * 统计界面
 */
public class StatisticsFragment extends Fragment implements RadioGroup.OnCheckedChangeListener {


    private RadioGroup statistics_rg;

    /**
     * Reassigned on every swap; all swaps go through the activity's fragment manager rather than a
     * child manager of this fragment.
     */
    private FragmentManager fm;
    private FragmentTransaction transaction;

    CheckingInFragment checkingInFragment;
    CuncesClassFragment classFragment;
    CuncesGroupFragment groupFragment;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_statistics, null);
        statistics_rg = (RadioGroup) view.findViewById(R.id.statistics_rg);
        checkingInFragment = new CheckingInFragment();
        classFragment = new CuncesClassFragment();
        groupFragment = new CuncesGroupFragment();
        // The attendance request starts as soon as the view is built, so its result can arrive
        // after onViewCreated has already checked the first button.
        RESTUtil.getRest().executeTask(mDetailRunnable);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first button is checked before the listener is attached, so this initial check
        // triggers no onCheckedChanged call and no transaction.
        statistics_rg.check(R.id.checkingin_rb);
        statistics_rg.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        // Each known button id builds a replace transaction on statistics_fragment, which is then
        // committed. Once reqDetail has succeeded, checkingInFragment here is the instance built
        // from the response.
        switch (i) {
            case R.id.checkingin_rb: {
                fm = getActivity().getSupportFragmentManager();
                transaction = fm.beginTransaction();
                transaction.replace(R.id.statistics_fragment, checkingInFragment);
                break;
            }
            case R.id.classtime_rb: {
                fm = getActivity().getSupportFragmentManager();
                transaction = fm.beginTransaction();
                transaction.replace(R.id.statistics_fragment,classFragment);
                break;
            }
            case R.id.all_checking_rb: {
                fm = getActivity().getSupportFragmentManager();
                transaction = fm.beginTransaction();
                transaction.replace(R.id.statistics_fragment, groupFragment);
                break;
            }
        }
        transaction.commit();
    }

    private void reqDetail() {

        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (mLoginResp != null) {
            RESTService mRestService = RESTUtil.getRest().getServiceAt8083("attn");
            // Requests attendance for today's date from TimeParser.getDateOnly using the cached
            // login token; nothing is requested when no login is cached.
            Call<TeacherAttendance> mCall = mRestService.getAllAttenadance(mLoginResp
                    .getAccessToken(), TimeParser.getDateOnly());
            mCall.enqueue(new Callback<TeacherAttendance>() {

                @Override
                public void onResponse(Response<TeacherAttendance> response, Retrofit retrofit) {
                    // Drops the response when the fragment is no longer attached to an activity,
                    // because the views and fragment manager used below need it.
                    if (getActivity() == null) return;
                    if (response.isSuccess()) {
                        TeacherAttendance mDetail = response.body();
                        if (mDetail != null) {
                            // Tags 1, 2 and 3 reveal the first, second and third radio buttons,
                            // and any other tag is ignored. For example, items carrying only tag 2
                            // make just the second button visible here.
                            for (TeacherAttendance.Items items :mDetail.getItems()){
                                switch (items.getTag()){
                                    case 1:statistics_rg.getChildAt(0).setVisibility(View.VISIBLE); break;
                                    case 2:statistics_rg.getChildAt(1).setVisibility(View.VISIBLE); break;
                                    case 3:statistics_rg.getChildAt(2).setVisibility(View.VISIBLE); break;
                                }
                            }
                            // The group id is stored in shared preferences under "groupId" before
                            // the response-backed CheckingInFragment replaces the container
                            // content.
                            SharedUtil.putString(getContext(),"groupId",mDetail.getGroupId());
                            fm = getActivity().getSupportFragmentManager();
                            transaction = fm.beginTransaction();
                            checkingInFragment = CheckingInFragment.newInstance(mDetail);
                            transaction.replace(R.id.statistics_fragment, checkingInFragment);
                            transaction.commit();
                        }
                    } else {
                        ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                    }
                }

                @Override
                public void onFailure(Throwable throwable) {
                    LogUtils.e("onFailure " + throwable.getLocalizedMessage());
                }
            });
        }
    }


    Runnable mDetailRunnable = new Runnable() {

        @Override
        public void run() {
            reqDetail();
        }
    };
}
