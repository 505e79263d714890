/*
 * Shows the user's downloads on two pages, in progress and finished, together with a bar and a
 * line showing SD card size and free space. The pager and the title's radio group are kept in
 * step: onCheckedChanged moves the pager, onPageSelected checks the matching radio, and both store
 * the page in mCurrIndex. The right button flips edit mode, which locks paging and the radio
 * group, and passes the new mode to whichever fragment sits at mCurrIndex. The SD card figures are
 * read once, through onActivityCreated calling setData.
 */
package com.zenvotra.veducloud.activity;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zenvotra.common.app.adapter.BaseFragmentPagerAdapter;
import com.zenvotra.common.base.BaseActivity;
import com.zenvotra.common.base.WidgetDataListener;
import com.zenvotra.common.enums.ClientType;
import com.zenvotra.common.enums.UMengDataDistribution;
import com.zenvotra.common.util.AppUtil;
import com.zenvotra.common.util.EventUtil;
import com.zenvotra.common.util.FileUtil;
import com.zenvotra.common.widget.NestRadioGroup;
import com.zenvotra.common.widget.viewpager.MainViewPager;
import com.zenvotra.veducloud.R;
import com.zenvotra.veducloud.fragment.MyDownloadedFragment;
import com.zenvotra.veducloud.fragment.MyDownloadingFragment;

/**
 * 我的下载
 */
public class VeduMyDownloadActivity extends BaseActivity implements View.OnClickListener,
        NestRadioGroup.OnCheckedChangeListener, WidgetDataListener, ViewPager.OnPageChangeListener {
    private ImageView leftImgView;
    private Button rightBtn;

    private MainViewPager mViewPager;
    private BaseFragmentPagerAdapter mBaseFragmentPagerAdapter;

    private NestRadioGroup mRadioGroup;
    private RadioButton radioButton1;
    private RadioButton radioButton2;
    //判断是不是编辑状态
    private boolean mEditMode = false;
    /**
     * Index of the shown page: 0 is the in-progress fragment and 1 the finished one, matching the
     * order of the addTab calls.
     */
    private int mCurrIndex;
    private ProgressBar mSdcardProgress;
    private TextView mSdcardInfo;

    @Override
    public int topLayoutId() {
        // Student clients get their own title layout; every other client type uses the default
        // one.
        return (AppUtil.getClientType(getContext()).equals(ClientType.STUDENT))?R.layout.layout_vedu_mydownload_title_student:R.layout.layout_vedu_mydownload_title;
    }

    @Override
    public int topCenterLayoutId() {
        return R.layout.layout_vedu_mydownload_sdcard;
    }

    @Override
    public int centerLayoutId() {
        return R.layout.layout_viewpager;
    }

    @Override
    public void onTopViewCreated(View rootView) {
        leftImgView = (ImageView) findViewById(R.id.title_left_img);
        mRadioGroup = (NestRadioGroup) findViewById(R.id.middle_radio_group);
        rightBtn = (Button) findViewById(R.id.title_right_btn);
        radioButton1 = (RadioButton) findViewById(R.id.rb_downloading);
        radioButton2 = (RadioButton) findViewById(R.id.rb_downloaded);
        //判断是不是学生版本
        if (AppUtil.getClientType(getContext()).equals(ClientType.STUDENT)){
            radioButton1.setTextColor(getResources().getColor(R.color.student_style_green));
            radioButton1.setBackgroundResource(R.drawable.selector_main_tab_student);//学生端修改控件颜色
        }
        leftImgView.setOnClickListener(this);
        mRadioGroup.setOnCheckedChangeListener(this);
        rightBtn.setOnClickListener(this);
        //友盟统计
        EventUtil.setMobclickAgentEvent(this, UMengDataDistribution.ES_ELN_DOWNLOADLIST.name(),UMengDataDistribution.ES_ELN_DOWNLOADLIST.value());
    }

    @Override
    public void onTopCenterViewCreated(View rootView) {
        mSdcardProgress = (ProgressBar) findViewById(R.id.sdcard_progressbar);
        mSdcardInfo = (TextView) findViewById(R.id.sdcard_info);
    }

    @Override
    public void onCenterViewCreated(View rootView) {
        mViewPager = (MainViewPager) rootView;
        // Swiping is allowed only outside edit mode; the tab order added below fixes index 0 as
        // in-progress and 1 as finished.
        mViewPager.setScrollEnabled(!mEditMode);
        mViewPager.setOnPageChangeListener(this);
        mViewPager.setCurrentItem(mCurrIndex);
        mBaseFragmentPagerAdapter = new BaseFragmentPagerAdapter(getSupportFragmentManager(), getContext());
        mBaseFragmentPagerAdapter.addTab("", "", MyDownloadingFragment.class, null);
        mBaseFragmentPagerAdapter.addTab("", "", MyDownloadedFragment.class, null);
        mViewPager.setAdapter(mBaseFragmentPagerAdapter);
    }

    @Override
    public void onActivityCreated() {
        initParams();
        setListener();
        setData();
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == leftImgView.getId()) {
            AppUtil.hideKeyBoard(getContext(), getWindow().getDecorView());
            finish();
        } else if (id == rightBtn.getId()) {
            // Edit mode is flipped first so the fragment receives the new value; the fragment's
            // type decides which toggleViewByEditMode is called.
            toggleEditMode();
            Fragment fragment = mBaseFragmentPagerAdapter.getItem(mCurrIndex);
            if (fragment != null) {
                if (fragment instanceof MyDownloadingFragment) {
                    MyDownloadingFragment myDownloadingFragment = (MyDownloadingFragment) fragment;
                    myDownloadingFragment.toggleViewByEditMode(mEditMode);
                } else if (fragment instanceof MyDownloadedFragment) {
                    MyDownloadedFragment myDownloadedFragment = (MyDownloadedFragment) fragment;
                    myDownloadedFragment.toggleViewByEditMode(mEditMode);
                }
            }
        }
    }

    /**
     * Disabling both swiping and the radio group keeps the user on the fragment whose edit state
     * was toggled.
     */
    public void toggleEditMode() {
        mEditMode = !mEditMode;
        rightBtn.setText(mEditMode ? "取消" : "编辑");
        mViewPager.setScrollEnabled(!mEditMode);
        mRadioGroup.setEnabled(!mEditMode);
    }

    /**
     * Public so callers outside this class can show or hide the edit button.
     */
    public void toggleRightBtn(boolean visiable) {
        rightBtn.setVisibility(visiable ? View.VISIBLE : View.GONE);
    }

    @Override
    public void initParams() {

    }

    @Override
    public void setData() {
        double sdTotal = FileUtil.getSDTotalSize();//获得sd卡存储总大小
        double sdFree = FileUtil.getSDAvailableSize();//获得sd卡可用空间大小
        // The bar shows free space, not used space: with 32 GB total and 8 GB free, 8/32*100 gives
        // 25.
        mSdcardProgress.setProgress((int) ((sdFree / sdTotal) * 100));
        // The text set in the layout is the format pattern, filled with the formatted total size
        // first and the free size second.
        mSdcardInfo.setText(String.format(mSdcardInfo.getText().toString(), FileUtil.formatFileSize(sdTotal), FileUtil.formatFileSize(sdFree)));
    }

    @Override
    public void setListener() {

    }

    @Override
    public void onCheckedChanged(NestRadioGroup group, int checkedId) {
        // Teacher clients only switch the page; any other client type also swaps the green text
        // and tab background between the two radio buttons.
        if (AppUtil.getClientType(getContext()).equals(ClientType.TEACHER)){
            if (checkedId == R.id.rb_downloading) {
                mViewPager.setCurrentItem(0);
                mCurrIndex = 0;
            } else if (checkedId == R.id.rb_downloaded) {
                mViewPager.setCurrentItem(1);
                mCurrIndex = 1;
            }
        }else{//学生版
            if (checkedId == R.id.rb_downloading) {
                mViewPager.setCurrentItem(0);
                mCurrIndex = 0;
                radioButton1.setTextColor(getResources().getColor(R.color.student_style_green));
                radioButton2.setTextColor(getResources().getColor(R.color.text_color_01));
                radioButton1.setBackgroundResource(R.drawable.selector_main_tab_student);
                radioButton2.setBackground(null);
            } else if (checkedId == R.id.rb_downloaded) {
                mViewPager.setCurrentItem(1);
                mCurrIndex = 1;
                radioButton1.setTextColor(getResources().getColor(R.color.text_color_01));
                radioButton2.setTextColor(getResources().getColor(R.color.student_style_green));
                radioButton2.setBackgroundResource(R.drawable.selector_main_tab_student);
                radioButton1.setBackground(null);
            }
        }

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // A swipe stores the new page and checks the matching radio button, so the title shows the
        // same tab as the pager.
        mCurrIndex = position;
        if (position == 0) {
            mRadioGroup.check(R.id.rb_downloading);
        } else {
            mRadioGroup.check(R.id.rb_downloaded);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


}
