/*
 * Robolectric tests of the leave flow, driven partly through the app's screens and partly through
 * the same REST services the app uses, against a StubServer whose leaves table the assertions read
 * directly. In this data, finalResult is 2 after approval, 3 after refusal and 4 after revocation.
 * User id 1001 is teacher1, 1002 is 李芳 and 1000 is the staff approver. UI tests reach a screen
 * through openFromGrid, follow each started activity, and find list rows by calling a getter on
 * the adapter items. The REST helpers create leaves or decisions before a screen opens, so the
 * screen loads them from the server.
 */
package com.zenvotra.eschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zenvotra.common.app.activity.ESLoginActivity;
import com.zenvotra.common.http.RESTUtil;
import com.zenvotra.common.http.askfor.CourseInfo;
import com.zenvotra.common.http.askfor.TeacherApprovalReasonReq;
import com.zenvotra.common.http.askfor.TeacherLeaveApplyReq;
import com.zenvotra.eschool.ui.MainActivity;
import com.zenvotra.eschool.ui.WelcomeActivity;
import com.zenvotra.eschool.ui.WelcomePageActivity;
import com.zenvotra.eschool.ui.askfor.AskForApplyActivity;
import com.zenvotra.eschool.ui.askfor.AskForApproveActivity;
import com.zenvotra.eschool.ui.askfor.AskForDetailActivity;
import com.zenvotra.eschool.ui.askfor.AskForListActivity;
import com.zenvotra.eschool.ui.askfor.AskForStudentApproveActivity;
import com.zenvotra.eschool.ui.askfor.AskForStudentApproveReasonActivity;
import com.zenvotra.eschool.ui.askfor.AskForTeacherApproveActivity;
import com.zenvotra.eschool.ui.askfor.AskForTeacherApproveReasonActivity;
import com.zenvotra.eschool.ui.askfor.ChangeCourseApplyActivity;
import com.zenvotra.eschool.ui.askfor.MyTaskListForStudentActivity;
import com.zenvotra.eschool.ui.askfor.MyTaskListForTeacherActivity;
import com.zenvotra.eschool.ui.askfor.SelectChangeCoursePersonActivity;
import com.zenvotra.eschool.ui.home.AskforOnlineListActivity;
import com.zenvotra.eschool.ui.home.MyTaskListActivity;
import com.zenvotra.eschool.ui.widget.CircleTextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import server.StubServer;

/**
 * Jobs D1–D6: approval categories, student and staff leave approval (with substitutes), applying with course
 * swaps, own leaves (revoke, reapply), and the older task list; and the rules of the approval flow.
 * Student leaves are handed in by student1 through the app's own REST interface (the student apply screen is not
 * in the app); they go to the class's head teacher teacher1. Staff leaves go to the leader, leader1.
 */
public class LeaveTest extends AppTestBase {

    /**
     * The fixed password value that token() sends to the uc login for every account.
     */
    private static final String MD5_123456 = "e10adc3949ba59abbe56e057f20f883e";

    // ---------------------------------------------------------------- the jobs

    @Test
    public void approvalCategoriesCountPendingLeavesAndReloadOnReturn() throws Exception {
        String leaveId = studentLeave();
        AskForListActivity list = openFromGrid("teacher1", "我的审批", AskForListActivity.class);
        View root = list.getWindow().getDecorView();
        // The pending count is read from the 学生请假 row's MineApprovalDto. The leave just submitted
        // makes it at least one.
        int before = Integer.parseInt(waitFor(() -> rowText(root, "学生请假")));
        assertTrue(before >= 1);
        approveStudentLeave("teacher1", leaveId);
        // This simulates returning to the list. The count must then drop by exactly one, for
        // example 3 to "2", compared as a string.
        InstrumentationRegistry.getInstrumentation().callActivityOnRestart(list);
        waitFor(() -> String.valueOf(before - 1).equals(rowText(root, "学生请假")));

        openRow(root, "getName", "学生请假");
        assertEquals("学生请假", started(MyTaskListForStudentActivity.class).getStringExtra("KEY_TITLE"));
    }

    @Test
    public void headTeacherApprovesAStudentLeave() throws Exception {
        String leaveId = studentLeave();
        AskForListActivity list = openFromGrid("teacher1", "我的审批", AskForListActivity.class);
        openRow(list.getWindow().getDecorView(), "getName", "学生请假");
        MyTaskListForStudentActivity tasks = follow(MyTaskListForStudentActivity.class);
        openRow(tasks.getWindow().getDecorView(), "getLeaveId", leaveId);
        AskForStudentApproveActivity detail = follow(AskForStudentApproveActivity.class);
        View buttons = detail.findViewById(R.id.ll_askfor);
        // The student's name appearing means the detail has loaded, so the button check afterwards
        // is meaningful.
        waitFor(() -> texts(detail.getWindow().getDecorView()).contains("陈晓明"));
        assertEquals(View.VISIBLE, buttons.getVisibility());

        click(detail.getWindow().getDecorView(), R.id.askfor_action_Yes);
        AskForStudentApproveReasonActivity reason = follow(AskForStudentApproveReasonActivity.class);
        ((EditText) reason.findViewById(R.id.et_askfor_approve_reason)).setText(" 注意休息 ");
        click(reason.getWindow().getDecorView(), R.id.title_right_btn);
        waitFor(reason::isFinishing);
        assertEquals(app.getString(R.string.feedback_sucess), ShadowToast.getTextOfLatestToast());
        JsonObject row = leave(leaveId);
        // The decision was recorded on node 0 by teacher1, whose id is 1001.
        assertEquals(2, row.get("finalResult").getAsInt());
        JsonObject node = row.getAsJsonArray("nodes").get(0).getAsJsonObject();
        assertEquals("1001", node.get("uId").getAsString());
        assertEquals("注意休息", node.get("reason").getAsString());
        // Once decided, the action bar hides, so no second decision can be made from this screen.
        waitFor(() -> buttons.getVisibility() == View.GONE);
        assertFalse(detail.findViewById(R.id.askfor_action_Yes).isShown());
    }

    @Test
    public void leaderAssignsASubstituteAndRejectsAStaffLeave() throws Exception {
        AskforOnlineListActivity mine = openFromGrid("teacher1", "请假申请", AskforOnlineListActivity.class);
        // The type 公事 is stored as type 1, while 事假 in the next test is stored as type 2.
        AskForApplyActivity apply = applyFor(mine, "公事");
        click(apply.getWindow().getDecorView(), R.id.change_course);
        ChangeCourseApplyActivity own = follow(ChangeCourseApplyActivity.class);
        // When the swap screen is opened from the apply screen, the colleague part starts hidden,
        // and only the own course is filled before saving.
        assertFalse(own.findViewById(R.id.other_parent).isShown());
        ownCourse(own, "第一节");
        click(own.getWindow().getDecorView(), R.id.title_right_btn);
        String leaveId = submit(apply);
        assertEquals(1, leave(leaveId).get("type").getAsInt());

        AskForListActivity list = openFromGrid("leader1", "我的审批", AskForListActivity.class);
        openRow(list.getWindow().getDecorView(), "getName", "教师请假");
        MyTaskListForTeacherActivity tasks = follow(MyTaskListForTeacherActivity.class);
        openRow(tasks.getWindow().getDecorView(), "getLeaveId", leaveId);
        AskForTeacherApproveActivity detail = follow(AskForTeacherApproveActivity.class);
        // Returns the edit view as soon as the detail has built it.
        View edit = waitFor(() -> detail.findViewById(R.id.change_course_edit));
        assertEquals(View.VISIBLE, edit.getVisibility());

        tap(edit);
        ChangeCourseApplyActivity swap = follow(ChangeCourseApplyActivity.class);
        View swapRoot = swap.getWindow().getDecorView();
        pickColleague(swap, "李芳");
        click(swapRoot, R.id.other_course_date);
        // Five days from today at 10:00, followed by section 第三节.
        pickDate(swap, 5, 10, 0);
        click(swapRoot, R.id.other_course_section);
        pickFromPopup("第三节");
        ((EditText) swap.findViewById(R.id.other_course_name)).setText("网络技术");
        click(swapRoot, R.id.title_right_btn);
        assertTrue(swap.isFinishing());
        assertTrue(texts(detail.findViewById(R.id.change_course_parent)).contains("李芳"));

        click(detail.getWindow().getDecorView(), R.id.askfor_action_No);
        AskForTeacherApproveReasonActivity reason = follow(AskForTeacherApproveReasonActivity.class);
        ((EditText) reason.findViewById(R.id.et_askfor_approve_reason)).setText("期末不宜外出");
        click(reason.getWindow().getDecorView(), R.id.title_right_btn);
        waitFor(reason::isFinishing);
        JsonObject row = leave(leaveId);
        // The leave is refused, yet courses[0] still holds the leader's substitute (1002, section
        // 3, 网络技术).
        assertEquals(3, row.get("finalResult").getAsInt());
        JsonObject c = row.getAsJsonArray("courses").get(0).getAsJsonObject();
        assertEquals("1002", c.get("substituteTeacherId").getAsString());
        assertEquals(3, c.get("substituteCoursesSection").getAsInt());
        assertEquals("网络技术", c.get("substituteCoursesName").getAsString());
        waitFor(() -> detail.findViewById(R.id.ll_askfor).getVisibility() == View.GONE);
        assertFalse(detail.findViewById(R.id.askfor_action_No).isShown());
    }

    @Test
    public void teacherAppliesForLeaveWithACourseSwapThatReachesTheLeader() throws Exception {
        AskforOnlineListActivity mine = openFromGrid("teacher1", "请假申请", AskforOnlineListActivity.class);
        AskForApplyActivity apply = applyFor(mine, "事假");
        click(apply.getWindow().getDecorView(), R.id.change_course);
        ChangeCourseApplyActivity swap = follow(ChangeCourseApplyActivity.class);
        ownCourse(swap, "第二节");
        pickColleague(swap, "李芳");
        click(swap.getWindow().getDecorView(), R.id.other_course_date);
        pickDate(swap, 4, 0, 0);
        click(swap.getWindow().getDecorView(), R.id.other_course_section);
        pickFromPopup("第五节");
        ((EditText) swap.findViewById(R.id.other_course_name)).setText("电工电子");
        click(swap.getWindow().getDecorView(), R.id.title_right_btn);
        assertTrue(swap.isFinishing());
        assertTrue(texts(apply.findViewById(R.id.change_course_parent)).contains("李芳"));

        JsonObject row = leave(submit(apply));
        assertEquals("1001", row.get("applicantId").getAsString());
        assertEquals(2, row.get("type").getAsInt());
        // applyFor picks 08:00 to 17:30 on the same day, so the service reports a duration of 9
        // hours 30 minutes.
        assertEquals("9小时30分钟", RESTUtil.getRest().getAskForService("leave/teacher")
                .getTeacherAskForDetail(row.get("leaveId").getAsString(), token("teacher1")).execute().body()
                .getLeaveInfo().getDuration());
        JsonObject c = row.getAsJsonArray("courses").get(0).getAsJsonObject();
        assertEquals("Java程序设计", c.get("coursesName").getAsString());
        // The section label 第二节 is stored as 2.
        assertEquals(2, c.get("coursesSection").getAsInt());
        assertEquals("1002", c.get("substituteTeacherId").getAsString());
        assertEquals("1000", row.getAsJsonArray("nodes").get(0).getAsJsonObject().get("uId").getAsString());
        String id = row.get("leaveId").getAsString();
        // The submitted leave must show up in the applicant's own list.
        waitFor(() -> findRow(mine.getWindow().getDecorView(), "getLeaveId", id));
    }

    @Test
    public void aCourseSwapWhoseEditIsLeftUnsavedStaysOnTheLeave() throws Exception {
        AskforOnlineListActivity mine = openFromGrid("teacher1", "请假申请", AskforOnlineListActivity.class);
        AskForApplyActivity apply = applyFor(mine, "公事");
        click(apply.getWindow().getDecorView(), R.id.change_course);
        ChangeCourseApplyActivity own = follow(ChangeCourseApplyActivity.class);
        ownCourse(own, "第一节");
        click(own.getWindow().getDecorView(), R.id.title_right_btn);
        // The edit is reopened and left by the back image without saving. The leave must still
        // carry the one course saved earlier.
        tap(apply.findViewById(R.id.change_course_edit));
        click(follow(ChangeCourseApplyActivity.class).getWindow().getDecorView(), R.id.title_left_img);
        JsonObject row = leave(submit(apply));
        assertEquals(1, row.getAsJsonArray("courses").size());
        assertEquals("Java程序设计", row.getAsJsonArray("courses").get(0).getAsJsonObject().get("coursesName").getAsString());
    }

    @Test
    public void ownLeavesAreRevokedWhilePendingAndReappliedWhenRefused() throws Exception {
        // Type 3 is left pending, and type 2 is refused by leader1 through REST with result 2
        // before the list opens.
        String pending = teacherLeave(3);
        String refused = teacherLeave(2);
        TeacherApprovalReasonReq no = new TeacherApprovalReasonReq();
        no.setResult(2);
        no.setReason("人手不足");
        no.setCourses(new ArrayList<CourseInfo>());
        assertTrue(RESTUtil.getRest().getAskForService("leave/teacher")
                .submitTeacherAskForReason(refused, no, token("leader1")).execute().isSuccess());

        AskforOnlineListActivity mine = openFromGrid("teacher1", "请假申请", AskforOnlineListActivity.class);
        View root = mine.getWindow().getDecorView();
        openRow(root, "getLeaveId", pending);
        AskForDetailActivity detail = follow(AskForDetailActivity.class);
        Button action = (Button) detail.findViewById(R.id.askfor_action);
        // A pending own leave offers 撤销 (revoke), and confirming it in the popup sets finalResult
        // to 4 and hides the button.
        waitFor(() -> "撤销".contentEquals(action.getText()) && action.getVisibility() == View.VISIBLE);
        tap(action);
        click(shadowOf(app).getLatestPopupWindow().getContentView(), R.id.dialog_update_ensure);
        waitFor(() -> "撤销成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, action.getVisibility());
        assertEquals(4, leave(pending).get("finalResult").getAsInt());

        // Child 1 of the tab strip's first child is the second tab, where the refused leave is
        // opened.
        tap(((ViewGroup) ((ViewGroup) mine.findViewById(R.id.pager_tabstrip)).getChildAt(0)).getChildAt(1));
        openRow(root, "getLeaveId", refused);
        AskForDetailActivity refusedDetail = follow(AskForDetailActivity.class);
        Button again = (Button) refusedDetail.findViewById(R.id.askfor_action);
        // A refused leave offers 重新申请 (apply again), and the refusal reason is shown. Tapping the
        // button starts a new apply screen.
        waitFor(() -> "重新申请".contentEquals(again.getText()) && again.getVisibility() == View.VISIBLE);
        assertTrue(texts(refusedDetail.getWindow().getDecorView()).contains("人手不足"));
        tap(again);
        started(AskForApplyActivity.class);
    }

    @Test
    public void olderTaskListApprovesAStudentLeaveWithAReason() throws Exception {
        String leaveId = studentLeave();
        // This only logs in. The older task list is then launched directly with its title extra.
        openFromGrid("teacher1", "我的审批", AskForListActivity.class);
        Intent intent = new Intent(app, MyTaskListActivity.class).putExtra("KEY_TITLE", "我的任务");
        MyTaskListActivity tasks = launch(MyTaskListActivity.class, intent);
        openRow(tasks.getWindow().getDecorView(), "getLeaveId", leaveId);
        AskForApproveActivity detail = follow(AskForApproveActivity.class);
        View root = detail.getWindow().getDecorView();
        waitFor(() -> texts(root).contains("陈晓明"));

        // The first approve tap without a reason gives the input-reason toast. The second tap,
        // with a reason, asks for confirmation.
        click(root, R.id.askfor_access);
        assertEquals("输入审批理由", ShadowToast.getTextOfLatestToast());
        ((EditText) detail.findViewById(R.id.askfor_handle_reason)).setText("同意，按时返校");
        click(root, R.id.askfor_access);
        click(shadowOf(app).getLatestPopupWindow().getContentView(), R.id.dialog_update_ensure);
        waitFor(() -> "审批成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, detail.findViewById(R.id.askfor_handle).getVisibility());
        assertFalse(detail.findViewById(R.id.askfor_access).isShown());
        seen(detail.findViewById(R.id.askfor_detail));
        // The decision text is read from the circle view's private field through reflection.
        Field mark = CircleTextView.class.getDeclaredField("mBigText"); // the decision drawn in its circle
        mark.setAccessible(true);
        assertEquals("已同意", mark.get(seen(detail.findViewById(R.id.askfor_handle_state_state))));
        assertEquals(2, leave(leaveId).get("finalResult").getAsInt());
    }

    // ---------------------------------------------------------------- the rules of the flow

    @Test
    public void onlyThePendingApproverDecidesOnceAndOnlyTheApplicantRevokesAPendingLeave() throws Exception {
        String leaveId = studentLeave();
        String leader = token("leader1");
        // leader1 is not this leave's approver, so the decision is rejected with 403.
        retrofit.Response<?> other = RESTUtil.getRest().getAskForService("leave")
                .submitStudentAskForReason(leader, leaveId, "", 1).execute();
        assertEquals(403, other.code());
        openFromGrid("leader1", "我的审批", AskForListActivity.class);
        // Launched directly in require mode for leader1, the detail loads but keeps the decision
        // buttons hidden.
        Intent intent = new Intent(app, AskForStudentApproveActivity.class)
                .putExtra("KEY_LEAVE_ID", leaveId).putExtra("KEY_QUERY_TYPE", "require");
        AskForStudentApproveActivity notMine = launch(AskForStudentApproveActivity.class, intent);
        waitFor(() -> texts(notMine.getWindow().getDecorView()).contains("陈晓明"));
        assertEquals(View.GONE, notMine.findViewById(R.id.ll_askfor).getVisibility());

        approveStudentLeave("teacher1", leaveId);
        // A second decision after approval gets 409 and leaves finalResult at 2.
        assertEquals(409, RESTUtil.getRest().getAskForService("leave")
                .submitStudentAskForReason(token("teacher1"), leaveId, "", 2).execute().code());
        assertEquals(2, leave(leaveId).get("finalResult").getAsInt());

        String staff = teacherLeave(2);
        // Only the applicant may revoke (403 for leader1), and not after the leave has been
        // decided (409 for teacher1).
        assertEquals(403, RESTUtil.getRest().getAskForService("leave/teacher")
                .revokeTeacherAskFor(staff, leader).execute().code());
        TeacherApprovalReasonReq yes = new TeacherApprovalReasonReq();
        yes.setResult(1);
        yes.setCourses(new ArrayList<CourseInfo>());
        assertTrue(RESTUtil.getRest().getAskForService("leave/teacher")
                .submitTeacherAskForReason(staff, yes, leader).execute().isSuccess());
        assertEquals(409, RESTUtil.getRest().getAskForService("leave/teacher")
                .revokeTeacherAskFor(staff, token("teacher1")).execute().code());
        assertEquals(2, leave(staff).get("finalResult").getAsInt());
    }

    @Test
    public void applyingNeedsATypeAndAnEndAfterTheStart() throws Exception {
        AskforOnlineListActivity mine = openFromGrid("teacher1", "请假申请", AskforOnlineListActivity.class);
        click(mine.getWindow().getDecorView(), R.id.title_right_btn);
        AskForApplyActivity apply = follow(AskForApplyActivity.class);
        View root = apply.getWindow().getDecorView();
        // The row count before and after proves that neither rejected submit reached the server.
        int before = StubServer.started().rows("leaves").size();
        click(root, R.id.title_right_btn);
        assertEquals("选择请假类型", ShadowToast.getTextOfLatestToast());
        click(root, R.id.askfor_apply_type);
        pickFromPopup("病假");
        click(root, R.id.askfor_apply_start);
        // The start is 17:00 and the end 08:00 on the same day, three days ahead, so the end is
        // refused with a toast. The later submit is refused as well.
        pickDate(apply, 3, 17, 0);
        click(root, R.id.askfor_apply_end);
        pickDate(apply, 3, 8, 0);
        assertEquals("结束时间不能早于开始时间", ShadowToast.getTextOfLatestToast());
        ((EditText) apply.findViewById(R.id.askfor_apply_reason)).setText("看病");
        click(root, R.id.title_right_btn);
        assertEquals("选择正确的开始时间或结束时间", ShadowToast.getTextOfLatestToast());
        assertFalse(apply.isFinishing());
        assertEquals(before, StubServer.started().rows("leaves").size());
    }

    // ---------------------------------------------------------------- helpers

    /** Logs in from the launcher and taps a home grid function; the screen it opens. */
    private <T extends Activity> T openFromGrid(String account, String function, Class<T> screen) throws Exception {
        // After the launcher and a second of idle time, the guide screen may come first. Paging it
        // to item 3 and tapping its button leads on to login.
        launch(WelcomeActivity.class, new Intent(app, WelcomeActivity.class));
        idleFor(1000);
        Intent next = waitFor(() -> shadowOf(app).getNextStartedActivity());
        if (next.getComponent().getClassName().equals(WelcomePageActivity.class.getName())) {
            WelcomePageActivity guide = launch(WelcomePageActivity.class, next);
            StartTest.find(guide.getWindow().getDecorView(), ViewPager.class).setCurrentItem(3);
            idle();
            click(guide.getWindow().getDecorView(), R.id.btn_welcome);
            next = waitFor(() -> shadowOf(app).getNextStartedActivity());
        }
        ESLoginActivity login = launch(ESLoginActivity.class, next);
        submitLogin(login, account, "123456");
        // Logs in with the shared password, then taps the named function in MainActivity's grid.
        tapFunction((AdapterView<?>) root(follow(MainActivity.class)).findViewById(R.id.func_gridview), function);
        return follow(screen);
    }

    /**
     * Takes the next started intent off the queue and checks its class. A null intent throws
     * NullPointerException.
     */
    private Intent started(Class<?> cls) {
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Waits for the row whose item's getter gives value, in any list under root, and clicks it. */
    private static void openRow(View root, String getter, String value) throws Exception {
        // hit holds the list at index 0 and the position at index 1.
        Object[] hit = waitFor(() -> findRow(root, getter, value));
        AdapterView<?> list = (AdapterView<?>) hit[0];
        tapItem(list, (Integer) hit[1]);
    }

    /**
     * Depth-first search returning the first match. Each item's public no-argument getter is
     * called by reflection, and its result is compared through String.valueOf, so numeric ids
     * match their text. It returns null when nothing matches, which keeps waitFor polling. An item
     * without that getter throws NoSuchMethodException.
     */
    private static Object[] findRow(View v, String getter, String value) throws Exception {
        if (v instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v;
            for (int p = 0; p < list.getCount(); p++) {
                Object item = list.getItemAtPosition(p);
                if (item != null && value.equals(String.valueOf(item.getClass().getMethod(getter).invoke(item)))) {
                    return new Object[]{list, p};
                }
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                Object[] hit = findRow(((ViewGroup) v).getChildAt(i), getter, value);
                if (hit != null) {
                    return hit;
                }
            }
        }
        return null;
    }

    /** The count shown on the approval category row of that name. */
    private static String rowText(View root, String name) throws Exception {
        // Returns null while the row is absent. Otherwise it returns the row's pending count text.
        Object[] hit = findRow(root, "getName", name);
        return hit == null ? null : ((com.zenvotra.common.http.model.MineApprovalDto)
                ((AdapterView<?>) hit[0]).getItemAtPosition((Integer) hit[1])).getRequireCount();
    }

    /** Sets the open date(/time) picker to today + days at hour:minute and confirms. */
    private static void pickDate(FragmentActivity a, int days, int hour, int minute) {
        idle();
        // Only works while the date-time dialog fragment is showing. Otherwise f is null and
        // getView throws NullPointerException.
        DialogFragment f = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("tagSlideDateTimeDialogFragment");
        View v = f.getView();
        Calendar c = Calendar.getInstance();
        // Calendar rolls past month ends, so January 30 plus 3 days gives February 2.
        c.add(Calendar.DAY_OF_MONTH, days);
        StartTest.find(v, DatePicker.class).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        TimePicker time = StartTest.find(v, TimePicker.class);
        time.setHour(hour);
        time.setMinute(minute);
        // Every button labelled 确定 inside the dialog is tapped.
        for (View b : buttons(v)) {
            if ("确定".contentEquals(((Button) b).getText())) {
                tap(b);
            }
        }
    }

    /**
     * Collects buttons depth-first, in child order, and does not look inside a Button.
     */
    private static List<View> buttons(View v) {
        List<View> out = new ArrayList<>();
        if (v instanceof Button) {
            out.add(v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(buttons(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }

    /** Taps the item with that label in the list popup the screen just opened. */
    private void pickFromPopup(String label) throws Exception {
        // Items are compared to the label with equals, so the popup's items must be Strings equal
        // to it. A missing label fails with the label as the message.
        View popup = shadowOf(app).getLatestPopupWindow().getContentView();
        AdapterView<?> list = StartTest.find(popup, AdapterView.class);
        int p;
        for (p = 0; p < list.getCount() && !label.equals(list.getItemAtPosition(p)); p++) {
            // looks for the label
        }
        assertTrue(label, p < list.getCount());
        tapItem(list, p);
    }

    /** 新建 -> the apply screen with the type picked from the list and a day's times. */
    private AskForApplyActivity applyFor(AskforOnlineListActivity mine, String type) throws Exception {
        click(mine.getWindow().getDecorView(), R.id.title_right_btn);
        AskForApplyActivity apply = follow(AskForApplyActivity.class);
        View root = apply.getWindow().getDecorView();
        click(root, R.id.askfor_apply_type);
        pickFromPopup(type);
        click(root, R.id.askfor_apply_start);
        // Three days ahead, from 08:00 to 17:30.
        pickDate(apply, 3, 8, 0);
        click(root, R.id.askfor_apply_end);
        pickDate(apply, 3, 17, 30);
        return apply;
    }

    /** The swap screen's own course: in three days, that section, Java程序设计. */
    private void ownCourse(ChangeCourseApplyActivity swap, String section) throws Exception {
        click(swap.getWindow().getDecorView(), R.id.self_course_date);
        // Only the date matters for a course, so the time is set to 0:00.
        pickDate(swap, 3, 0, 0);
        click(swap.getWindow().getDecorView(), R.id.self_course_section);
        pickFromPopup(section);
        ((EditText) swap.findViewById(R.id.self_course_name)).setText("Java程序设计");
    }

    /** Types a reason, taps 提交, waits for the screen to close; the new leave's id. */
    private static String submit(AskForApplyActivity apply) throws Exception {
        // Submitting must add exactly one leaves row. The id is then read from row 0, so this
        // relies on the stub putting the newest row first.
        int before = StubServer.started().rows("leaves").size();
        ((EditText) apply.findViewById(R.id.askfor_apply_reason)).setText("家中有事");
        click(apply.getWindow().getDecorView(), R.id.title_right_btn);
        waitFor(apply::isFinishing);
        assertEquals(before + 1, StubServer.started().rows("leaves").size());
        return StubServer.started().rows("leaves").get(0).getAsJsonObject().get("leaveId").getAsString();
    }

    /** other_name -> the colleague picker -> the named colleague. */
    private void pickColleague(ChangeCourseApplyActivity swap, String name) throws Exception {
        click(swap.getWindow().getDecorView(), R.id.other_name);
        SelectChangeCoursePersonActivity people = follow(SelectChangeCoursePersonActivity.class);
        // Picking a row closes the picker and copies the name into other_name.
        openRow(people.getWindow().getDecorView(), "getName", name);
        assertTrue(people.isFinishing());
        assertEquals(name, ((TextView) swap.findViewById(R.id.other_name)).getText().toString());
    }

    // ---------------------------------------------------------------- data through the app's REST interface

    private static String token(String account) throws Exception {
        // Each call logs in again and returns a fresh access token. The first argument is always
        // "1".
        return RESTUtil.getRest().getService("uc").login("1", account, MD5_123456).execute().body().getAccessToken();
    }

    /**
     * Today plus days, at hour:00:00, in the same format the services take.
     */
    private static String at(int days, int hour) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(c.getTime());
    }

    /** student1 asks for a sick leave (as the student client would); it goes to the head teacher teacher1. */
    private static String studentLeave() throws Exception {
        // The leave runs two days from today, from 08:00 to 17:00, and the created id is returned.
        return RESTUtil.getRest().getAskForService("leave")
                .submitStudentAskFor(token("student1"), 1, 0, "发烧就医", at(2, 8), at(2, 17)).execute().body().getId();
    }

    /** teacher1 asks for a staff leave of that type; it goes to leader1. */
    private static String teacherLeave(int type) throws Exception {
        // Six days ahead, from 08:00 to 17:00, with an empty course list.
        TeacherLeaveApplyReq req = new TeacherLeaveApplyReq();
        req.setType(type);
        req.setStartLeaveDate(at(6, 8));
        req.setEndLeaveDate(at(6, 17));
        req.setLeaveReason("外出办事");
        req.setCoursesInfo(new ArrayList<CourseInfo>());
        return RESTUtil.getRest().getAskForService("leave/teacher")
                .submitTeacherAskFor(token("teacher1"), req).execute().body().getId();
    }

    /**
     * Result 1 with an empty reason approves the leave. The test fails if the call is not
     * successful.
     */
    private static void approveStudentLeave(String account, String leaveId) throws Exception {
        assertTrue(RESTUtil.getRest().getAskForService("leave")
                .submitStudentAskForReason(token(account), leaveId, "", 1).execute().isSuccess());
    }

    /**
     * Linear search of the stub's leaves table. It throws AssertionError when the id is absent.
     */
    private static JsonObject leave(String leaveId) {
        for (JsonElement e : StubServer.started().rows("leaves")) {
            if (leaveId.equals(e.getAsJsonObject().get("leaveId").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError("no leave " + leaveId);
    }

    @Test
    public void goingBackFromTheOwnLeaveListBeforeItsPagesArriveKeepsTheAppRunning() throws Exception {
        tapFunction((AdapterView<?>) loginToHome("teacher1").findViewById(R.id.func_gridview), "请假申请");
        Intent list = waitFor(() -> shadowOf(app).getNextStartedActivity());
        assertEquals(AskforOnlineListActivity.class.getName(), list.getComponent().getClassName());
        // The captured intent is built into a separate controller so the test can step the
        // lifecycle itself.
        ActivityController<AskforOnlineListActivity> screen = Robolectric.buildActivity(AskforOnlineListActivity.class, list).setup();
        Thread.sleep(1000); // the tabs' page requests are on their way
        screen.get().onBackPressed();
        // The screen is destroyed before the pending page replies are delivered.
        screen.pause().stop().destroy();
        awaitReplies(); // their answers reach tabs that are gone
        assertTrue(screen.get().isDestroyed());
    }
}
