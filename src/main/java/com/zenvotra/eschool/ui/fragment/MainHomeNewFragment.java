/*
 * Sends taps on the home screen to the matching activity. The base fragment calls the three
 * overridden hooks. Announcement and news taps open fixed screens with no extra values. A function
 * tile reports its display name and a string id, and onHomeFunctionClicked compares that id with
 * fixed numeric strings to pick the target activity. It then hands the name on as the KEY_TITLE
 * value.
 */
package com.zenvotra.eschool.ui.fragment;

import com.zenvotra.common.app.fragment.ESMainFragment;
import com.zenvotra.eschool.ui.askfor.AskForListActivity;
import com.zenvotra.eschool.ui.conferenceroom.ConferenceRoomListActivity;
import com.zenvotra.eschool.ui.home.AnnouncementInfoListActivity;
import com.zenvotra.eschool.ui.home.AskforOnlineListActivity;
import com.zenvotra.eschool.ui.home.BedroomOndutyActivity;
import com.zenvotra.eschool.ui.home.ClassroomReferActivity;
import com.zenvotra.eschool.ui.home.CollegeCenterActivity;
import com.zenvotra.eschool.ui.home.GradeClassListActivity;
import com.zenvotra.eschool.ui.home.NewsListActivity;
import com.zenvotra.eschool.ui.home.PersonalSpaceActivity;
import com.zenvotra.eschool.ui.home.PrincipalMailboxListActivity;
import com.zenvotra.eschool.ui.home.StudentAttendActivity;
import com.zenvotra.eschool.ui.home.TakeOfferListActivity;
import com.zenvotra.eschool.ui.home.WageInquiryListActivity;
import com.zenvotra.eschool.ui.officialdoc.OfficialDocListActivity;
import com.zenvotra.eschool.ui.teachersign.TeacherSignMainActivity;
import com.zenvotra.eschool.ui.trainroom.TrainRoomListActivity;
import com.zenvotra.eschool.ui.trainroom.TrainRoomRepairListActivity;

/**
 * Holds no state of its own, so its behaviour comes only from the overridden base-class click
 * hooks.
 */
public class MainHomeNewFragment extends ESMainFragment {

    @Override
    protected void onAnnounceInfoClicked() {
        // Passes nothing but the target class, unlike the function tiles, which also pass a title
        // value.
        skipToActivity(AnnouncementInfoListActivity.class);
    }

    @Override
    protected void onNewsInfoMoreClicked() {
        // Works the same way as the announcement hook: it only names the screen to open.
        skipToActivity(NewsListActivity.class);
    }

    @Override
    protected void onHomeFunctionClicked(String name, String id) {
        // Ids are matched as exact digit strings, so "1" matches but "01" or " 1" does not.
        // Case-insensitivity has no effect on digits. The constant is the receiver, so a null id
        // never throws and matches no branch. An id that matches no branch, such as "25", opens
        // nothing.
        if ("1".equalsIgnoreCase(id)) {//个人空间
            // The key array and value array line up by index, so the single key KEY_TITLE is
            // paired with the tile's name.
            skipToActivity(PersonalSpaceActivity.class, new String[]{"KEY_TITLE"}, new String[]{name});
        } else if ("2".equalsIgnoreCase(id)) {//教室转处
            skipToActivity(ClassroomReferActivity.class, new String[]{"KEY_TITLE"}, new String[]{name});
        } else if ("3".equalsIgnoreCase(id)) {//寝室上下班
            skipToActivity(BedroomOndutyActivity.class, new String[]{"KEY_TITLE"}, new String[]{name});
        } else if ("4".equalsIgnoreCase(id)) {//请假调休
            // This is the only target here taken from the askfor package rather than home. It
            // still receives the same KEY_TITLE pairing.
            skipToActivity(AskForListActivity.class, new String[]{"KEY_TITLE"}, new String[]{name});
        } else if ("5".equalsIgnoreCase(id)) {

        } else if ("6".equalsIgnoreCase(id)) {
            skipToActivity(TakeOfferListActivity.class, new String[]{"KEY_TITLE"}, new String[]{name});
        } else if ("7".equalsIgnoreCase(id)) {//校长信箱
            skipToActivity(PrincipalMailboxListActivity.class, new String[]{"KEY_TITLE"}, new String[]{name});
        } else if ("8".equalsIgnoreCase(id)) {//我要留言
            skipToActivity(AskforOnlineListActivity.class, new String[]{"KEY_TITLE"}, new String[]{name});
        } else if ("9".equalsIgnoreCase(id)) {

        } else if ("10".equalsIgnoreCase(id)) {
            // Every later branch that navigates uses this same title-passing call and changes only
            // the target activity class.
            skipToActivity(CollegeCenterActivity.class, new String[]{"KEY_TITLE"}, new String[]{name});
        } else if ("11".equalsIgnoreCase(id)) {

        } else if ("12".equalsIgnoreCase(id)) {

        } else if ("13".equalsIgnoreCase(id)) {

        } else if ("14".equalsIgnoreCase(id)) {

        } else if ("15".equalsIgnoreCase(id)) {

        } else if ("16".equalsIgnoreCase(id)) {
            //公文列表
            skipToActivity(OfficialDocListActivity.class, new String[]{"KEY_TITLE"}, new String[]{name});
        } else if ("17".equalsIgnoreCase(id)) {
            //实训室列表
            skipToActivity(TrainRoomListActivity.class, new String[]{"KEY_TITLE"}, new String[]{name});
        } else if ("18".equalsIgnoreCase(id)) {
            //实训室报修
            skipToActivity(TrainRoomRepairListActivity.class, new String[]{"KEY_TITLE"}, new String[]{name});
        } else if ("19".equalsIgnoreCase(id)) {
            //工资查询
            skipToActivity(WageInquiryListActivity.class, new String[]{"KEY_TITLE"}, new String[]{name});
        } else if ("21".equalsIgnoreCase(id)) {
            //教师签到
            skipToActivity(TeacherSignMainActivity.class, new String[]{"KEY_TITLE"}, new String[]{name});
        } else if ("22".equalsIgnoreCase(id)) {
            //我的班级
            skipToActivity(GradeClassListActivity.class, new String[]{"KEY_TITLE"}, new String[]{name});
        } else if ("23".equalsIgnoreCase(id)) {
            //会议室预定
            skipToActivity(ConferenceRoomListActivity.class, new String[]{"KEY_TITLE"}, new String[]{name});
        } else if ("24".equalsIgnoreCase(id)) {
            //学生考勤
            skipToActivity(StudentAttendActivity.class, new String[]{"KEY_TITLE"}, new String[]{name});
        }
    }

}
