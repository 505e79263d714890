/*
 * Hosts the teacher sign screen with two bottom tabs, a SignFragment and a StatisticsFragment, in
 * the content_layout container. The sign fragment is added in onCreate. The statistics fragment is
 * created and added only on the first tap of its tab, so its attendance request starts then.
 * Switching tabs hides the current fragment and shows or adds the other, keeping both alive, and
 * repaints the tab icons, text colors and title.
 */
package com.zenvotra.eschool.ui.teachersign;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvotra.eschool.R;

/**
 * @desc: 签到
 */
public class TeacherSignMainActivity extends FragmentActivity implements View.OnClickListener {

    private RelativeLayout signLayout;
    private RelativeLayout censusLayout;

    private ImageView signImg;
    private ImageView censusImg;
    private TextView signTv;
    private TextView cuncesTv;
    private TextView middleTv;

    private SignFragment signFragment;
    private Fragment censusFragment;
    /**
     * The fragment currently visible in content_layout; addOrShowFragment hides it before showing
     * another.
     */
    private Fragment currentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_main);
        initUI();
        initTab();
    }

    private void initUI() {
        signLayout = (RelativeLayout) findViewById(R.id.rl_sign);
        censusLayout = (RelativeLayout) findViewById(R.id.rl_cunces);
        signLayout.setOnClickListener(this);
        censusLayout.setOnClickListener(this);
        signImg = (ImageView) findViewById(R.id.iv_sign);
        censusImg = (ImageView) findViewById(R.id.iv_cunces);
        signTv = (TextView) findViewById(R.id.tv_sign);
        cuncesTv = (TextView) findViewById(R.id.tv_cunces);
        middleTv = (TextView) findViewById(R.id.title_middle_tv);
        findViewById(R.id.title_left_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(signFragment!=null){
                    // Stops the sign fragment's GPS updates before the activity closes from the
                    // title back icon.
                    signFragment.stopGPSChangeing();
                }
                finish();
            }
        });
    }

    private void initTab() {
        if (null == signFragment) {
            signFragment = new SignFragment();
        }
        // Adding only when the fragment is not yet added keeps a repeated call from attaching the
        // same fragment twice.
        if (!signFragment.isAdded()) {
            getSupportFragmentManager().beginTransaction().add(R.id.content_layout, signFragment).commit();
            currentFragment = signFragment;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_sign:
                clickTab1Layout();
                break;
            case R.id.rl_cunces:
                clickTab2Layout();
                break;
        }
    }

    private void clickTab1Layout() {
        if (null == signFragment) {
            signFragment = new SignFragment();
        }
        addOrShowFragment(getSupportFragmentManager().beginTransaction(), signFragment);
        signImg.setImageResource(R.drawable.sign_sign_press);
        // The selected tab's text uses #32bef8 and the other tab's uses #999999; clickTab2Layout
        // mirrors this.
        signTv.setTextColor(Color.parseColor("#32bef8"));
        censusImg.setImageResource(R.drawable.sign_census_noraml);
        cuncesTv.setTextColor(Color.parseColor("#999999"));
        middleTv.setText("教师签到");
    }

    private void clickTab2Layout() {
        if (null == censusFragment) {
            censusFragment = new StatisticsFragment();
        }
        addOrShowFragment(getSupportFragmentManager().beginTransaction(), censusFragment);
        signImg.setImageResource(R.drawable.sign_sign_normal);
        signTv.setTextColor(Color.parseColor("#999999"));
        censusImg.setImageResource(R.drawable.sign_census_press);
        cuncesTv.setTextColor(Color.parseColor("#32bef8"));
        middleTv.setText("统计");
    }

    private void addOrShowFragment(FragmentTransaction transaction, Fragment fragment) {
        // Tapping the tab that is already shown commits nothing. Otherwise the fragment is added
        // on first use or shown again, keeping its views and state instead of rebuilding them.
        if (currentFragment == fragment)
            return;
        if (!fragment.isAdded()) { // 如果当前fragment未被添加，则添加到Fragment管理器中
            transaction.hide(currentFragment).add(R.id.content_layout, fragment).commit();
        } else {
            transaction.hide(currentFragment).show(fragment).commit();
        }
        currentFragment = fragment;
    }

}
