package com.zenvotra.common.app.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment分页适配器
 * <p>
 * addTab creates the page's fragment at once, so getItem(i) can be used before the pager shows
 * it. When the FragmentManager restores a page it had kept, that restored fragment replaces the
 * one in the list, so getItem always returns the fragment actually shown.
 */
public class BaseFragmentPagerAdapter extends FragmentPagerAdapter {

    protected final Context mContext;
    protected final List<ViewPageInfo> mTabs = new ArrayList<>();
    protected final List<Fragment> fragments = new ArrayList<>();

    public BaseFragmentPagerAdapter(FragmentManager fm, Context ctx) {
        super(fm);
        mContext = ctx;
    }

    public void addTab(String title, String tag, Class<?> clss, Bundle args) {
        ViewPageInfo info = new ViewPageInfo(title, tag, clss, args);
        mTabs.add(info);
        fragments.add(Fragment.instantiate(mContext, clss.getName(), args));
        notifyDataSetChanged();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        if (position < fragments.size()) {
            fragments.set(position, fragment);
        }
        return fragment;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTabs.get(position).title;
    }
}
