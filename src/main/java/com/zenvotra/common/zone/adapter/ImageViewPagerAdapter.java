/*
 * Pages through a list of zone images, with one ImageFragment built per list entry.
 * FragmentStatePagerAdapter may destroy and recreate off-screen pages, so getItem creates a new
 * fragment from the entry at that position each time it is asked.
 */
package com.zenvotra.common.zone.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.zenvotra.common.http.zone.ZoneSchoolList;
import com.zenvotra.common.zone.fragment.ImageFragment;

import java.util.List;

public class ImageViewPagerAdapter extends FragmentStatePagerAdapter {

    List<ZoneSchoolList.zoneImages> mDatas;

    public ImageViewPagerAdapter(FragmentManager fm, List<ZoneSchoolList.zoneImages> data) {
        super(fm);
        mDatas = data;
    }

    @Override
    public Fragment getItem(int position) {
        return ImageFragment.newInstance(mDatas.get(position));
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }
}
