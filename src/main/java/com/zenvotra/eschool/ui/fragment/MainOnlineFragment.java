/*
 * Hosts two swipeable zone feeds, all and hot, in a ViewPager kept in step with a two-button radio
 * group, plus a badge showing a count fetched from the zone service. Checking a radio button moves
 * the pager and restyles the buttons, and swiping a page checks the matching button. The count is
 * requested in loadData and again each time a REFRESH_ABOUT broadcast arrives. The request uses
 * the access token from the cached login, and with no cached login no request is made.
 */
package com.zenvotra.eschool.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zenvotra.common.app.adapter.BaseFragmentPagerAdapter;
import com.zenvotra.common.base.fragment.BaseDataFragment;
import com.zenvotra.common.enums.UMengDataDistribution;
import com.zenvotra.common.http.RESTUtil;
import com.zenvotra.common.http.api.RESTService;
import com.zenvotra.common.http.model.LoginResp;
import com.zenvotra.common.http.zone.ZoneCount;
import com.zenvotra.common.logger.LogUtils;
import com.zenvotra.common.util.AppUtil;
import com.zenvotra.common.util.ErrorParseHelper;
import com.zenvotra.common.util.EventUtil;
import com.zenvotra.common.widget.NestRadioGroup;
import com.zenvotra.common.widget.viewpager.MainViewPager;
import com.zenvotra.common.zone.activity.ZoneAboutActivity;
import com.zenvotra.common.zone.activity.ZoneAddNewActivity;
import com.zenvotra.common.zone.fragment.ZoneAllFagment;
import com.zenvotra.common.zone.fragment.ZoneHotFagment;
import com.zenvotra.eschool.R;

import retrofit.Call;
import retrofit.Response;
import retrofit.Retrofit;

public class MainOnlineFragment extends BaseDataFragment implements NestRadioGroup.OnCheckedChangeListener, ViewPager.OnPageChangeListener {
    private RadioButton radioButton1, radioButton2;
    private NestRadioGroup mRadioGroup;
    private MainViewPager mViewPager;
    private ImageView rightImgView,addNewImgView;
    private BaseFragmentPagerAdapter mBaseFragmentPagerAdapter;
    /**
     * Index of the shown page, 0 for all and 1 for hot; both radio checks and page selection
     * update it.
     */
    private int mCurrIndex;
    /**
     * Taken from adapter position 0 so that tapping the all button can ask that feed to refresh.
     */
    private ZoneAllFagment zoneAllFagment;
    private TextView mnumTv;


    @Override
    protected int initLayoutId() {
        return R.layout.fragment_main_online;
    }

    @Override
    protected void initWidget(View view, Bundle savedInstanceState) {
        mRadioGroup = (NestRadioGroup) view.findViewById(R.id.middle_radio_group);
        rightImgView = (ImageView) view.findViewById(R.id.title_right_img);
        addNewImgView = (ImageView) view.findViewById(R.id.iv_add_new);
        mnumTv = (TextView) view.findViewById(R.id.zone_num_tv);
        mViewPager = (MainViewPager) view.findViewById(R.id.viewPager);
        radioButton1 = (RadioButton) view.findViewById(R.id.rb_all);
        radioButton2 = (RadioButton) view.findViewById(R.id.rb_hot);
        // The first button starts styled as selected, matching the default page 0.
        radioButton1.setTextColor(getResources().getColor(R.color.zone_bule));
        radioButton1.setBackgroundResource(R.drawable.selector_main_tab);
        // A limit of 2 keeps both pages alive while the other is shown, so switching tabs does not
        // rebuild a feed.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setScrollEnabled(true);
        mViewPager.setOnPageChangeListener(this);
        // Called before the adapter is attached, with mCurrIndex still at its default of 0 on a
        // new instance.
        mViewPager.setCurrentItem(mCurrIndex);
        mBaseFragmentPagerAdapter = new BaseFragmentPagerAdapter(getChildFragmentManager(), getContext());
        // Tab order fixes the page indices, ZoneAllFagment at 0 and ZoneHotFagment at 1, which the
        // radio and page handlers depend on.
        mBaseFragmentPagerAdapter.addTab("", "", ZoneAllFagment.class, null);
        mBaseFragmentPagerAdapter.addTab("", "", ZoneHotFagment.class, null);
        zoneAllFagment = (ZoneAllFagment) mBaseFragmentPagerAdapter.getItem(0);
        mViewPager.setAdapter(mBaseFragmentPagerAdapter);
        addNewImgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(getActivity(),ZoneAddNewActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AppUtil.unregistBroadcast(getContext(), mHomeReceiver);
    }

    @Override
    protected void initParams() {
        AppUtil.registBroadcast(getContext(), mHomeReceiver, "REFRESH_ABOUT");
    }

    @Override
    protected void setListener() {

        mRadioGroup.setOnCheckedChangeListener(this);
        rightImgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the about screen hides the badge here; the count is fetched again when
                // REFRESH_ABOUT is received.
                skipToActivity(ZoneAboutActivity.class);
                mnumTv.setVisibility(View.GONE);
            }
        });
        radioButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any click on the all button, even when it is already checked, refreshes the all
                // feed; onCheckedChanged handles the tab switch separately.
                if (zoneAllFagment != null) {
                    zoneAllFagment.onRefresh();
                }
            }
        });
    }

    @Override
    protected void loadData() {
        // Runs the request through the mMineTotals Runnable so the broadcast receiver can reuse
        // the same task.
        RESTUtil.getRest().executeTask(mMineTotals);


    }

    @Override
    public void onClick(View view) {

    }


    @Override
    public void onCheckedChanged(NestRadioGroup group, int checkedId) {
        // Each branch moves the pager, records the index and swaps colour and background so only
        // the checked button looks selected; the add button is visible only on the all tab.
        if (checkedId == R.id.rb_all) {
            mViewPager.setCurrentItem(0);
            mCurrIndex = 0;
            radioButton1.setTextColor(getResources().getColor(R.color.zone_bule));
            radioButton2.setTextColor(getResources().getColor(R.color.white));
            radioButton1.setBackgroundResource(R.drawable.selector_main_tab);
            radioButton2.setBackground(null);
            addNewImgView.setVisibility(View.VISIBLE);
            EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_SDAY_ALL.name(), UMengDataDistribution.ES_SDAY_ALL.value());

        } else if (checkedId == R.id.rb_hot) {
            mViewPager.setCurrentItem(1);
            mCurrIndex = 1;
            radioButton1.setTextColor(getResources().getColor(R.color.white));
            radioButton2.setTextColor(getResources().getColor(R.color.zone_bule));
            radioButton2.setBackgroundResource(R.drawable.selector_main_tab);
            radioButton1.setBackground(null);
            addNewImgView.setVisibility(View.GONE);
            EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_SDAY_HOT.name(), UMengDataDistribution.ES_SDAY_HOT.value());
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Checking the matching button keeps the radio group in step when the user swipes instead
        // of tapping.
        mCurrIndex = position;
        if (position == 0) {
            mRadioGroup.check(R.id.rb_all);
        } else {
            mRadioGroup.check(R.id.rb_hot);
        }

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    Runnable mMineTotals = new Runnable() {
        @Override
        public void run() {
            reqMineTotals();
        }
    };

    private void reqMineTotals() {
        // Returns without sending a request when showNetError returns true.
        if (showNetError()) {
            return;
        }
        // The cached LoginResp serves as the signed-in check and supplies the access token;
        // without it the badge is left unchanged.
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (mLoginResp != null) {//登录了

            RESTService mRestService = RESTUtil.getRest().getZoneService("sday");
            Call<ZoneCount> mCall = mRestService.getZoneCount(mLoginResp.getAccessToken());
            mCall.enqueue(new retrofit.Callback<ZoneCount>() {
                @Override
                public void onResponse(Response<ZoneCount> response, Retrofit retrofit) {
                    if (response.isSuccess()) {
                        ZoneCount mZoneCount = response.body();
                        // A count of 0 hides the badge; any other value, for example 3, shows the
                        // badge with the text "3".
                        if(mZoneCount.getCount()==0){
                            mnumTv.setVisibility(View.GONE);
                        }else {
                            mnumTv.setVisibility(View.VISIBLE );
                            mnumTv.setText(""+mZoneCount.getCount());
                        }
                    } else {
                        // A non-success response passes its error body to ErrorParseHelper, and
                        // the badge keeps its previous state.
                        ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                    }
                    // hideWaiting runs after a success or error response here and also in
                    // onFailure, so every outcome clears the indicator.
                    hideWaiting();
                }

                @Override
                public void onFailure(Throwable throwable) {
                    hideWaiting();
                    LogUtils.e("onFailure " + throwable.getLocalizedMessage());
                }
            });
        }
    }
    /**
     * Registered in initParams and unregistered in onDestroyView; on REFRESH_ABOUT it reruns the
     * same count request as loadData.
     */
    BroadcastReceiver mHomeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if("REFRESH_ABOUT".equals(action)){
                RESTUtil.getRest().executeTask(mMineTotals);

            }


        }
    };
}
