/*
 * Hosts the messaging screen. A two-page pager shows a conversation list and a contact list, and a
 * title-bar popup offers four actions. The radio group and the pager are kept in step both ways:
 * onCheckedChanged moves the pager and restyles the buttons, and onPageSelected checks the
 * matching button. Both record the page in mCurrIndex. setListener needs initWidget to have run
 * first, because it attaches listeners to the views and popup that initWidget creates. A popup tap
 * opens a screen and then logs an event through EventUtil.
 */
package com.zenvotra.eschool.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.zenvotra.common.app.activity.myself.MyFeedbackActivity;
import com.zenvotra.common.app.adapter.BaseFragmentPagerAdapter;
import com.zenvotra.common.base.fragment.BaseDataFragment;
import com.zenvotra.common.ease.ui.AddContactActivity;
import com.zenvotra.common.ease.ui.ContactListFragment;
import com.zenvotra.common.ease.ui.ConversationListFragment;
import com.zenvotra.common.ease.ui.NewGroupActivity;
import com.zenvotra.common.enums.UMengDataDistribution;
import com.zenvotra.common.util.EventUtil;
import com.zenvotra.common.widget.NestRadioGroup;
import com.zenvotra.common.widget.top.ActionItem;
import com.zenvotra.common.widget.top.TitleRightPopup;
import com.zenvotra.common.widget.viewpager.MainViewPager;
import com.zenvotra.eschool.R;

import library.zxing.activity.CaptureActivity;

public class MainMessageFragment extends BaseDataFragment implements
        TitleRightPopup.OnItemOnClickListener,
        NestRadioGroup.OnCheckedChangeListener, ViewPager.OnPageChangeListener {
    /**
     * Holds the two tab buttons; rb_downloading selects page 0 and rb_downloaded selects page 1.
     */
    private NestRadioGroup mRadioGroup;

    /**
     * Opens the popup when tapped; the popup is anchored on this icon's parent view.
     */
    private ImageView rightImgView;
    private MainViewPager mViewPager;
    /**
     * Holds four actions whose insertion order sets the positions that onItemClick tests.
     */
    private TitleRightPopup mRightPopup;
    private BaseFragmentPagerAdapter mBaseFragmentPagerAdapter;// 自定义的fragment适配器


    /**
     * Starts at the int default of 0, so the setCurrentItem call in initWidget asks for the first
     * page.
     */
    private int mCurrIndex;// 当前页码

    @Override
    protected int initLayoutId() {
        return R.layout.fragment_main_msg;
    }

    /**
     * Only these two buttons are restyled by onCheckedChanged.
     */
    private RadioButton radioButton1, radioButton2;

    @Override
    protected void initWidget(View rootView, Bundle savedInstanceState) {

        mRadioGroup = (NestRadioGroup) rootView
                .findViewById(R.id.middle_radio_group);
        rightImgView = (ImageView) rootView.findViewById(R.id.title_right_img);
        mViewPager = (MainViewPager) rootView.findViewById(R.id.viewPager);
        radioButton1 = (RadioButton) rootView.findViewById(R.id.rb_downloading);
        radioButton2 = (RadioButton) rootView.findViewById(R.id.rb_downloaded);
        // Gives the first button the selected look in code, to match mCurrIndex starting at 0.
        radioButton1.setTextColor(getResources().getColor(R.color.zone_bule));
        radioButton1.setBackgroundResource(R.drawable.selector_main_tab);
        mRightPopup = new TitleRightPopup(getContext());
        initRightPopupData();
        // 设置viewpager不可滑动
        mViewPager.setScrollEnabled(false);
        // Registering here lets a page change made through selectPager update the buttons via
        // onPageSelected.
        mViewPager.setOnPageChangeListener(this);
        mViewPager.setCurrentItem(mCurrIndex);
        // 初始化pagerAdapter
        mBaseFragmentPagerAdapter = new BaseFragmentPagerAdapter(
                getChildFragmentManager(), getContext());

        // The order of these two addTab calls fixes the page indices: conversations at 0 and
        // contacts at 1. onCheckedChanged and onPageSelected both assume that mapping.
        mBaseFragmentPagerAdapter.addTab("", "", ConversationListFragment.class,
                null);
        mBaseFragmentPagerAdapter.addTab("", "", ContactListFragment.class, null);

        // Attached only after both tabs are added, so the pager sees two pages from the start.
        mViewPager.setAdapter(mBaseFragmentPagerAdapter);
    }

    @Override
    protected void initParams() {

    }

    @Override
    protected void setListener() {
        mRightPopup.setItemOnClickListener(this);
        mRadioGroup.setOnCheckedChangeListener(this);
        rightImgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Anchors the popup on the icon's parent view rather than on the icon itself.
                mRightPopup.show((View) view.getParent());
            }
        });

    }

    @Override
    protected void loadData() {

    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Positions 0 to 3 are group chat, add friend, scan and feedback, in that order. Reordering
     * these calls changes what each tap opens in onItemClick.
     */
    private void initRightPopupData() {
        mRightPopup.addAction(new ActionItem(
                getContext(), R.string.menu_group_chat, R.drawable.menu_group_chat_icon));
        mRightPopup.addAction(new ActionItem(
                getContext(), R.string.menu_addfriend, R.drawable.menu_add_icon));
        mRightPopup.addAction(new ActionItem(
                getContext(), R.string.menu_scan, R.drawable.men_scan_icon));
        mRightPopup.addAction(new ActionItem(getContext(),
                R.string.menu_feedback, R.drawable.menu_feedback_icon));
    }

    @SuppressLint("InlinedApi")
    @Override
    public void onItemClick(ActionItem item, int position) {
        // positions follow the order of the actions added in initRightPopupData()
        if (position == 0) {
            // Each branch navigates first and then logs an event, using the name and value of a
            // single UMengDataDistribution constant. A position outside 0 to 3 does nothing.
            skipToActivity(NewGroupActivity.class);
            EventUtil.setMobclickAgentEvent(getContext(),
                    UMengDataDistribution.ES_CHAT_QL.name(), UMengDataDistribution.ES_CHAT_QL.value());
        } else if (position == 1) {
            skipToActivity(AddContactActivity.class);
            EventUtil.setMobclickAgentEvent(getContext(),
                    UMengDataDistribution.ES_CHAT_NEWFRI.name(), UMengDataDistribution.ES_CHAT_NEWFRI.value());
        } else if (position == 2) {
            // Opens the barcode capture screen from the bundled zxing package.
            skipToActivity(CaptureActivity.class);
            EventUtil.setMobclickAgentEvent(getContext(),
                    UMengDataDistribution.ES_CHAT_SYS.name(), UMengDataDistribution.ES_CHAT_SYS.value());
        } else if (position == 3) {
            skipToActivity(MyFeedbackActivity.class);
            EventUtil.setMobclickAgentEvent(getContext(),
                    UMengDataDistribution.ES_CHAT_FEEDBACK.name(), UMengDataDistribution.ES_CHAT_FEEDBACK.value());
        }
    }

    @Override
    public void onCheckedChanged(NestRadioGroup group, int checkedId) {
        // Each branch moves the pager, records the index and swaps styles. The chosen button gets
        // zone_bule text and the tab selector background; the other gets white text and no
        // background. A checkedId that matches neither button changes nothing.
        if (checkedId == R.id.rb_downloading) {
            mViewPager.setCurrentItem(0);
            mCurrIndex = 0;
            radioButton1.setTextColor(getResources().getColor(R.color.zone_bule));
            radioButton2.setTextColor(getResources().getColor(R.color.white));
            radioButton1.setBackgroundResource(R.drawable.selector_main_tab);
            radioButton2.setBackground(null);
        } else if (checkedId == R.id.rb_downloaded) {
            mViewPager.setCurrentItem(1);
            mCurrIndex = 1;
            radioButton1.setTextColor(getResources().getColor(R.color.white));
            radioButton2.setTextColor(getResources().getColor(R.color.zone_bule));
            radioButton2.setBackgroundResource(R.drawable.selector_main_tab);
            radioButton1.setBackground(null);
        }

    }

    /**
     * Required by ViewPager.OnPageChangeListener; scroll progress is not used.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Keeps mCurrIndex correct even when the page changed through selectPager rather than
        // through a button.
        mCurrIndex = position;
        // Any position other than 0 checks the contacts button; with two pages, that can only be
        // 1.
        if (position == 0) {
            mRadioGroup.check(R.id.rb_downloading);
        } else {
            mRadioGroup.check(R.id.rb_downloaded);
        }

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


    /**
     * 选择TAB
     */
    public void selectPager(int PageNum) {
        // Returns without acting until initWidget has created and attached the adapter, so an
        // early call before the view exists does nothing.
        if (mBaseFragmentPagerAdapter == null
                || mViewPager.getAdapter() == null) {
            return;
        }
        // Any exception from the pager is printed and not rethrown to the caller.
        try {
            mViewPager.setCurrentItem(PageNum);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
