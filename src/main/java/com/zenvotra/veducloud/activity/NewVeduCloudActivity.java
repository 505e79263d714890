/*
 * Shows three pages in a view pager with a bottom tab widget, and keeps pager, tabs and title text
 * in step. onCenterViewCreated fills the adapter with one fragment per tab label, each given a
 * bundle carrying its label, and opens the pager on mIndex. setListener links tab selections to
 * the pager and page changes to onPageSelected, which sets the title and shows or hides the right
 * search image. The right image opens the search screen, and a new intent jumps both pager and
 * tabs to page 1.
 */
package com.zenvotra.veducloud.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.zenvotra.common.app.adapter.EaseBaseFragmentPagerAdapter;
import com.zenvotra.common.base.BaseTitleActivity;
import com.zenvotra.common.enums.ClientType;
import com.zenvotra.common.util.AppUtil;
import com.zenvotra.common.widget.viewpager.MainViewPager;
import com.zenvotra.veducloud.R;
import com.zenvotra.veducloud.fragment.VeduCouldClassifyFragment;
import com.zenvotra.veducloud.fragment.VeduCouldMainFragment;
import com.zenvotra.veducloud.fragment.VeduCouldMyStudyFragment;
import com.zenvotra.veducloud.widget.VeduBottomTabWidget;

public class NewVeduCloudActivity extends BaseTitleActivity implements VeduBottomTabWidget.OnTabSelectedListener,
        ViewPager.OnPageChangeListener {

    /**
     * fragment adapter
     */
    protected        EaseBaseFragmentPagerAdapter mBaseFragmentPagerAdapter;
    private          MainViewPager                mViewPager;
    private          VeduBottomTabWidget          mBottomTabWidget;
    /**
     * Current page index, starting at 0 and updated by onPageSelected.
     */
    private          int                          mIndex = 0;

    @Override
    public void leftClick(View v) {
        finish();
    }

    @Override
    public void rightClick(View v) {

        // Keys and values pair up by position, so KEY_LEAVE_ID gets "0" and KEY_LEAVE_TYPE gets an
        // empty string.
        skipToActivity(NewVeduSearchActivity.class, new String[]{"KEY_LEAVE_ID", "KEY_LEAVE_TYPE"},
                new String[]{"0", ""});
    }

    @Override
    public void onOtherClick(View v) {
    }

    @Override
    public int centerLayoutId() {
        return R.layout.fragment_main;
    }

    @Override
    public void onCenterViewCreated(View rootView) {
        showRight();
        mViewPager = (MainViewPager) findViewById(R.id.viewPager);
        // A limit of 2 on each side means that with three pages, any page shown keeps the other
        // two alive.
        mViewPager.setOffscreenPageLimit(2);
        String[] bottomTabs = getResources().getStringArray(
                R.array.vedu_bottom_tab_labels);

        mBaseFragmentPagerAdapter = new EaseBaseFragmentPagerAdapter(
                getSupportFragmentManager(), getContext());

        Class<?>[] fragments = getFragmentClass();

        // Labels and fragment classes pair up by index, so the label array must not be longer than
        // getFragmentClass, or fragments[i] throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < bottomTabs.length; i++) {
            String text = bottomTabs[i];
            Bundle bundle = new Bundle();
            bundle.putString("UMENG_TAG", text);
            mBaseFragmentPagerAdapter.addTab(text, text, fragments[i], bundle);
        }
        mViewPager.setAdapter(mBaseFragmentPagerAdapter);
        mBottomTabWidget = (VeduBottomTabWidget) findViewById(R.id.bottom_tab);
        // mIndex is still 0 at this point, so the pager opens on the first page.
        mViewPager.setCurrentItem(mIndex);
        mBottomTabWidget.setBackgroundResource(AppUtil.getClientType(getContext()).equals(ClientType.STUDENT) ?
                R.color.student_style_green : R.color.white);
    }

    @Override
    public void initParams() {
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Pager and tab widget are moved separately, because moving the pager here does not update
        // the tabs.
        mViewPager.setCurrentItem(1);
        mBottomTabWidget.setTabsDisplay(1);
    }

    public void showRight() {
        showRightImg();
        // Student clients get their own search icon and other client types get the default one.
        if (AppUtil.getClientType(getContext()).equals(ClientType.STUDENT)) {
            setRightImgResource(R.drawable.new_vudu_search_stu);
        } else {
            setRightImgResource(R.drawable.new_vudu_search);
        }
    }

    @Override
    public void setData() {
    }

    @Override
    public void setListener() {
        // Both fields are assigned in onCenterViewCreated and are still null if this runs before
        // it.
        mViewPager.setOnPageChangeListener(this);
        mBottomTabWidget.setOnTabSelectedListener(this);
    }

    @Override
    public void onTabSelected(int position) {
        // Tab clicks only move the pager, and the title change follows through onPageSelected.
        mViewPager.setCurrentItem(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        mIndex = position;
        // Page 0 and page 1 show the search image and page 2 hides it, and each page sets its own
        // title. For example, selecting page 2 hides the right image before setting its title.
        if (mIndex == 0) {
            setMiddleTxt("云端校园");
            showRight();
        } else if (mIndex == 2) {
            hideRight();
            setMiddleTxt("我的学习");
        } else {
            setMiddleTxt("全部课程分类");
            showRight();
        }
    }

    /**
     * Order must match the tab labels: index 0 is the main page, 1 the classify page that
     * onNewIntent jumps to, and 2 the my-study page that hides search.
     */
    protected Class<?>[] getFragmentClass() {
        return new Class<?>[]{VeduCouldMainFragment.class, VeduCouldClassifyFragment.class,
                VeduCouldMyStudyFragment.class};
    }
}
