/*
 * Supplies one ListDetailFragment page per stat entry of the attendance. The entry matching the
 * current status gets the attendance detail. The other entries get a month string: the one passed
 * to reflashTimeData, or else the current month in yyyy-MM.
 */
package com.zenvotra.eschool.ui.teachersign;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.TextUtils;

import com.zenvotra.common.http.attendance.TeacherAttendance;
import com.zenvotra.common.util.TimeParser;

import java.util.Locale;

public class CheckingInAdapter extends FragmentPagerAdapter {

    private TeacherAttendance attendance;
    private String time;

    public CheckingInAdapter(FragmentManager fm, TeacherAttendance attendance) {
        super(fm);
        this.attendance = attendance;
    }

    @Override
    public int getCount() {
        // A null stat list gives zero pages rather than an exception, and the tab strip gives zero
        // tabs in the same case.
        return attendance.getAttn().getStat()==null?0:attendance.getAttn().getStat().size();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the ViewPager treat every existing page as removed on
        // notifyDataSetChanged, so all pages are rebuilt from the current data.
        return POSITION_NONE;
    }

    @Override
    public long getItemId(int position) {
        // FragmentPagerAdapter builds fragment tags from this id, so cached fragments are keyed by
        // the stat entry's hashCode instead of by position.
        return attendance.getAttn().getStat().get(position).hashCode();
    }

    @Override
    public Fragment getItem(int position) {
        // Status is compared as text against currentStatus, so a currentStatus of 2 matches "2".
        // Any other status must parse as an integer.
        return TextUtils.equals(attendance.getAttn().getStat().get(position).getStatus(),attendance.getAttn().getCurrentStatus()+"")?
                ListDetailFragment.newInstance(attendance.getAttn().getDetail(),attendance.getAttn().getCurrentStatus()):
                ListDetailFragment.newInstance(time==null?TimeParser.getDate("yyyy-MM"):time, Integer.parseInt(attendance.getAttn().getStat().get(position).getStatus()));
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // For a status named N with count 3 this gives "N(3次)".
        return String.format(Locale.getDefault(),"%s(%s)",attendance.getAttn().getStat().get(position).getStatusName(),attendance.getAttn().getStat().get(position).getCount()+"次");
    }

    /**
     * Affects only pages created after the call. A null value falls back to the current month.
     */
    public void reflashTimeData(String time){
        this.time = time;
    }
}
