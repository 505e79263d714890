/*
 * Routes home-screen function codes to screens. Each handled code opens an activity and passes the
 * function's description as its "KEY_TITLE" extra. Codes 5, 9 and 11 to 15 have empty branches,
 * and 20 or any unlisted code matches nothing, so a tap on those does nothing. Because the codes
 * are digit strings, equalsIgnoreCase acts as an exact match. A null code matches no branch, since
 * equalsIgnoreCase returns false for null.
 */
package com.zenvotra.eschool.ui.home;

import com.zenvotra.common.app.activity.ESFunctionManagerActivity;
import com.zenvotra.eschool.ui.askfor.AskForListActivity;
import com.zenvotra.eschool.ui.conferenceroom.ConferenceRoomListActivity;
import com.zenvotra.eschool.ui.officialdoc.OfficialDocListActivity;
import com.zenvotra.eschool.ui.teachersign.TeacherSignMainActivity;
import com.zenvotra.eschool.ui.trainroom.TrainRoomListActivity;
import com.zenvotra.eschool.ui.trainroom.TrainRoomRepairListActivity;

public class FunctionManagerActivity extends ESFunctionManagerActivity {

    @Override
    protected void onHomeFunctionClicked(String description, String code) {
        if ("1".equalsIgnoreCase(code)) {// 个人空间
            skipToActivity(PersonalSpaceActivity.class, new String[]{"KEY_TITLE"}, new String[]{description});
        } else if ("2".equalsIgnoreCase(code)) {
            skipToActivity(ClassroomReferActivity.class, new String[]{"KEY_TITLE"}, new String[]{description});
        } else if ("3".equalsIgnoreCase(code)) {// 寝室值班
            skipToActivity(BedroomOndutyActivity.class, new String[]{"KEY_TITLE"}, new String[]{description});
        } else if ("4".equalsIgnoreCase(code)) {// 请假
            skipToActivity(AskForListActivity.class, new String[]{"KEY_TITLE"}, new String[]{description});
        } else if ("5".equalsIgnoreCase(code)) {

        } else if ("6".equalsIgnoreCase(code)) {
            skipToActivity(TakeOfferListActivity.class, new String[]{"KEY_TITLE"}, new String[]{description});
        } else if ("7".equalsIgnoreCase(code)) {// 校长信箱
            skipToActivity(PrincipalMailboxListActivity.class, new String[]{"KEY_TITLE"}, new String[]{description});
        } else if ("8".equalsIgnoreCase(code)) {
            skipToActivity(AskforOnlineListActivity.class, new String[]{"KEY_TITLE"}, new String[]{description});
        } else if ("9".equalsIgnoreCase(code)) {

        } else if ("10".equalsIgnoreCase(code)) {// 学院中心
            skipToActivity(CollegeCenterActivity.class, new String[]{"KEY_TITLE"}, new String[]{description});
        } else if ("11".equalsIgnoreCase(code)) {

        } else if ("12".equalsIgnoreCase(code)) {

        } else if ("13".equalsIgnoreCase(code)) {

        } else if ("14".equalsIgnoreCase(code)) {

        } else if ("15".equalsIgnoreCase(code)) {

        } else if ("16".equalsIgnoreCase(code)) {// 校园公文
            skipToActivity(OfficialDocListActivity.class, new String[]{"KEY_TITLE"}, new String[]{description});
        } else if ("17".equalsIgnoreCase(code)) {// 校内实训
            skipToActivity(TrainRoomListActivity.class, new String[]{"KEY_TITLE"}, new String[]{description});
        } else if ("18".equalsIgnoreCase(code)) {// 实训设备维修
            skipToActivity(TrainRoomRepairListActivity.class, new String[]{"KEY_TITLE"}, new String[]{description});
        } else if ("19".equalsIgnoreCase(code)) {// 薪酬查询
            skipToActivity(WageInquiryListActivity.class, new String[]{"KEY_TITLE"}, new String[]{description});
        } else if ("21".equalsIgnoreCase(code)) {
            skipToActivity(TeacherSignMainActivity.class, new String[]{"KEY_TITLE"}, new String[]{description});
        } else if ("22".equalsIgnoreCase(code)) {
            skipToActivity(GradeClassListActivity.class, new String[]{"KEY_TITLE"}, new String[]{description});
        } else if ("23".equalsIgnoreCase(code)) {
            skipToActivity(ConferenceRoomListActivity.class, new String[]{"KEY_TITLE"}, new String[]{description});
        } else if ("24".equalsIgnoreCase(code)) {
            skipToActivity(StudentAttendActivity.class, new String[]{"KEY_TITLE"}, new String[]{description});
        }
    }

}
