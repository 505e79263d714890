/*
 * Covers teacher functions reached through the "all functions" grid: classes to students to
 * per-exam scores, attendance statistics by day and month with their student lists, a roll call
 * that feeds those statistics, and the data-analysis screen. openFunction logs in as teacher1,
 * taps "更多" and then the named tile. It returns the all-functions grid so a test can later tap
 * another tile from it. Rows are found by a text they contain rather than by position. rowOf
 * builds each row from the adapter, and row and tapRow poll until such a row exists. The tests
 * rely on seeded data in fixed periods, such as two exams and December 2026 attendance, and step
 * the month selectors from today's date to reach them.
 */
package com.zenvotra.eschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvotra.common.app.activity.ESLoginActivity;
import com.zenvotra.eschool.ui.MainActivity;
import com.zenvotra.eschool.ui.askfor.AskForStudentApproveActivity;
import com.zenvotra.eschool.ui.home.ClassroomReferActivity;
import com.zenvotra.eschool.ui.home.ClassroomReferAllClassActivity;
import com.zenvotra.eschool.ui.home.DataAnalysisActivity;
import com.zenvotra.eschool.ui.home.FunctionManagerActivity;
import com.zenvotra.eschool.ui.home.GradeClassListActivity;
import com.zenvotra.eschool.ui.home.GradeStudentDataActivity;
import com.zenvotra.eschool.ui.home.GradeStudentListActivity;
import com.zenvotra.eschool.ui.home.NewClassroomReferDataActivity;
import com.zenvotra.eschool.ui.home.StudentAttendActivity;
import com.zenvotra.eschool.ui.home.StudentAttendAllClassActivity;
import com.zenvotra.eschool.ui.home.StudentAttendDetailActivity;
import com.zenvotra.eschool.ui.home.StudentAttendListActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Calendar;

/** Jobs B10 (my classes -> students -> exam scores), B11 (student attendance statistics), B12 (data analysis). */
public class GradesAttendanceTest extends AppTestBase {

    /** Launcher -> guide -> login as teacher1 -> home grid "更多" -> the function's tile in "all functions" (returned). */
    private AdapterView<?> openFunction(String name) throws Exception {
        ESLoginActivity login = toLoginScreen();
        submitLogin(login, "teacher1", "123456");
        View home = follow(MainActivity.class).getWindow().getDecorView();
        AdapterView<?> grid = (AdapterView<?>) home.findViewById(R.id.func_gridview);
        // The lambda yields the grid only once its adapter has rows and null before that, so the
        // value waitFor returns is the ready grid that tapFunction taps.
        tapFunction(waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0 ? grid : null), "更多");
        FunctionManagerActivity mgr = follow(FunctionManagerActivity.class);
        AdapterView<?> all = (AdapterView<?>) mgr.findViewById(R.id.all_func_gridview);
        // The named tile is tapped on the all-functions grid, which is returned. One test reuses
        // it after closing the screens it opened.
        tapFunction(waitFor(() -> all.getAdapter() != null && all.getAdapter().getCount() > 0 ? all : null), name);
        return all;
    }

    /** The position of the list row (headers counted) whose texts include text, or -1. */
    private static int rowOf(AdapterView<?> list, String text) {
        // Builds every row with getView(i, null, list), without recycled views, so rows that are
        // not on screen are searched too. A null adapter gives -1. If two rows share the text, the
        // first one wins.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (texts(list.getAdapter().getView(i, null, list)).contains(text)) {
                return i;
            }
        }
        return -1;
    }

    private static View row(AdapterView<?> list, String text) throws Exception {
        // The lambda gives null until the text is listed, then the position. rowOf runs twice per
        // try, once to test and once to return.
        int i = waitFor(() -> rowOf(list, text) >= 0 ? rowOf(list, text) : null);
        return row(list, i);
    }

    private static void tapRow(AdapterView<?> list, String text) throws Exception {
        // Polls the same way as row, then taps the item at the position found.
        int i = waitFor(() -> rowOf(list, text) >= 0 ? rowOf(list, text) : null);
        tapItem(list, i);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void myClassOpensItsStudentsAndTheirScoresExamByExam() throws Exception {
        openFunction("我的班级");
        GradeClassListActivity classes = follow(GradeClassListActivity.class);
        ListView classList = (ListView) classes.findViewById(R.id.xlistView);
        // The class row shows a head count of "2人". The other class is not among this teacher's
        // classes, so rowOf gives -1.
        assertTrue(texts(row(classList, "计算机应用2301班")).contains("2人"));
        assertEquals(-1, rowOf(classList, "机电一体化2301班"));
        tapRow(classList, "计算机应用2301班");

        GradeStudentListActivity students = follow(GradeStudentListActivity.class);
        ListView studentList = (ListView) students.findViewById(R.id.listview);
        // The student list's title is the class name.
        assertEquals("计算机应用2301班", text(students.getWindow().getDecorView(), R.id.title_middle));
        assertTrue(texts(row(studentList, "刘婷")).contains("2023010102"));
        // The grade button rllt_grade inside the student's row, not the row itself, opens the
        // scores.
        click(row(studentList, "陈晓明"), R.id.rllt_grade);

        View data = follow(GradeStudentDataActivity.class).getWindow().getDecorView();
        // The header shows the name, the student number and the class, in that order.
        assertEquals(Arrays.asList("陈晓明", "2023010101", "计算机应用2301班"), Arrays.asList(text(data, R.id.tv_grade_name),
                text(data, R.id.tv_grade_code), text(data, R.id.tv_grade_class)));
        ListView scores = (ListView) data.findViewById(R.id.lv_grade_data);
        assertTrue(texts(row(scores, "大学英语")).contains("92"));
        // The first exam shown is the term's midterm. The left arrow from there finds no earlier
        // exam and only toasts.
        assertEquals("2026-2027学年第一学期期中考试", text(data, R.id.grade_time_tv));
        click(data, R.id.grade_left_iv);
        assertEquals("暂无更多成绩数据", ShadowToast.getTextOfLatestToast());
        click(data, R.id.grade_right_iv);
        // The right arrow moves to the monthly exam. It marks one subject "缺考" and has no English
        // row, and the empty hint stays GONE.
        assertEquals("2026-2027学年第一学期月考", text(data, R.id.grade_time_tv));
        assertTrue(texts(row(scores, "高等数学")).contains("缺考"));
        assertEquals(-1, rowOf(scores, "大学英语"));
        assertEquals(View.GONE, data.findViewById(R.id.llyt_grade_show).getVisibility());

        // The student list screen still exists, so its row can be clicked again to open a second
        // scores screen, for a student who has no exams.
        click(row(studentList, "刘婷"), R.id.rllt_grade); // no exams: the empty hint instead, over the arrows
        GradeStudentDataActivity noScores = follow(GradeStudentDataActivity.class);
        View none = noScores.getWindow().getDecorView();
        waitFor(() -> none.findViewById(R.id.llyt_grade_show).getVisibility() == View.VISIBLE);
        // With no exam, the time label is empty and the empty hint is VISIBLE.
        assertEquals("", text(none, R.id.grade_time_tv));
        // For each arrow, a down and an up 80 ms apart are sent to the decor view at the arrow's
        // centre, so the view that is on top at that point receives the touch.
        for (int id : new int[] {R.id.grade_left_iv, R.id.grade_right_iv}) { // a finger on each arrow's place
            View arrow = seen(none.findViewById(id));
            int[] at = new int[2];
            arrow.getLocationInWindow(at);
            float x = at[0] + arrow.getWidth() / 2f, y = at[1] + arrow.getHeight() / 2f;
            long t = SystemClock.uptimeMillis();
            none.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            none.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, x, y, 0));
            idle();
        }
        // Neither touch may close the screen, and the no-scores hint must still be shown.
        assertFalse(noScores.isFinishing());
        assertNotNull(seen(withText(none, "暂无成绩数据")));
    }

    @Test
    public void attendanceOfAClassCountsByStatusAndListsTheStudents() throws Exception {
        openFunction("学生考勤");
        StudentAttendActivity attend = follow(StudentAttendActivity.class);
        ListView mine = (ListView) attend.findViewById(R.id.listview_myclass);
        assertTrue(texts(row(mine, "计算机应用2301班")).contains("2人"));
        // The title's right button opens the list of all classes.
        click(attend.getWindow().getDecorView(), R.id.title_right_btn);

        StudentAttendAllClassActivity all = follow(StudentAttendAllClassActivity.class);
        ListView allList = (ListView) all.findViewById(R.id.listview);
        row(allList, "机电一体化2301班");
        click(row(allList, "计算机应用2301班"), R.id.rllt_referclass);

        StudentAttendDetailActivity detail = follow(StudentAttendDetailActivity.class);
        View root = detail.getWindow().getDecorView();
        assertEquals("2人", text(root, R.id.tv_attend_class_num));
        ListView stats = (ListView) root.findViewById(R.id.lv_attend_data);
        // A late row exists in the day view before the month tab is chosen.
        row(stats, "迟到"); // today's counts, before switching to months
        click(root, R.id.month_checking_rb);
        // step to December 2026, the month of the seeded rows
        Calendar now = Calendar.getInstance();
        // This is the signed number of months from December 2026 to today; Calendar.MONTH counts
        // from 0, so DECEMBER is 11. In March 2027 it is 12 + 2 − 11 = 3, so three steps left. In
        // October 2026 it is 0 + 9 − 11 = −2, so two steps right.
        int months = (now.get(Calendar.YEAR) - 2026) * 12 + now.get(Calendar.MONTH) - Calendar.DECEMBER;
        for (int i = 0; i < Math.abs(months); i++) {
            // A positive count means today is later than December 2026, so the left arrow steps
            // back; a negative count steps forward.
            click(root, months > 0 ? R.id.group_left_iv : R.id.group_right_iv);
        }
        assertEquals("2026-12", text(root, R.id.group_time_tv));
        // The late count is polled until it reads 2, since the month's statistics arrive after the
        // switch.
        waitFor(() -> texts(row(stats, "迟到")).contains("2次"));
        assertTrue(texts(row(stats, "旷课")).contains("1次"));
        assertTrue(texts(row(stats, "早退")).contains("0次"));
        assertTrue(texts(row(stats, "请假")).contains("1次"));

        // Tapping a status row opens that status's student list, titled after the status.
        tapRow(stats, "迟到");
        StudentAttendListActivity late = follow(StudentAttendListActivity.class);
        ListView lateList = (ListView) late.findViewById(R.id.xlistView);
        assertEquals("迟到学生列表", text(late.getWindow().getDecorView(), R.id.title_middle));
        // Each late row shows the date, the class periods and the course.
        assertTrue(texts(row(lateList, "刘婷")).contains("2026-12-09 第3-4节 大学英语"));
        row(lateList, "陈晓明");
        tapRow(lateList, "刘婷");
        // Tapping a late student starts no other screen.
        assertNull(shadowOf(app).getNextStartedActivity());

        // The statistics screen is still open, so its leave row can be tapped next.
        tapRow(stats, "请假");
        StudentAttendListActivity leave = follow(StudentAttendListActivity.class);
        ListView leaveList = (ListView) leave.findViewById(R.id.xlistView);
        assertTrue(texts(row(leaveList, "陈晓明")).contains("剩余1天"));
        tapRow(leaveList, "陈晓明");
        // Tapping a leave row starts AskForStudentApproveActivity with that leave's id "sl301" and
        // the query type "completed".
        Intent approve = shadowOf(app).getNextStartedActivity();
        assertEquals(AskForStudentApproveActivity.class.getName(), approve.getComponent().getClassName());
        assertEquals("sl301", approve.getStringExtra("KEY_LEAVE_ID"));
        assertEquals("completed", approve.getStringExtra("KEY_QUERY_TYPE"));
    }

    /** B11: a roll call made in the app counts in the class's statistics of the day. */
    @Test
    public void rollCallMadeInTheAppShowsInTheStatistics() throws Exception {
        // The grid is kept so that "学生考勤" can be opened later without logging in again.
        AdapterView<?> functions = openFunction("课堂点名");
        ClassroomReferActivity refer = follow(ClassroomReferActivity.class);
        click(refer.getWindow().getDecorView(), R.id.title_right_btn);
        ClassroomReferAllClassActivity others = follow(ClassroomReferAllClassActivity.class);
        tapRow((ListView) others.findViewById(R.id.listview), "机电一体化2301班");
        NewClassroomReferDataActivity call = follow(NewClassroomReferDataActivity.class);
        ListView roster = (ListView) call.findViewById(R.id.listview);
        // tv_aft selects the afternoon lesson before the roster is loaded.
        click(call.getWindow().getDecorView(), R.id.tv_aft); // lesson 5, not the morning one RollCallTest marks
        awaitReplies();
        // Marks the first roster row late once that row exists, then the title button submits the
        // roll call.
        click(waitFor(() -> roster.getChildAt(0)), R.id.tv_status_late);
        click(call.getWindow().getDecorView(), R.id.title_right_btn);
        waitFor(call::isFinishing);
        // Closes the two screens opened on the way before the attendance tile is tapped on the
        // same grid.
        others.finish();
        refer.finish();

        tapFunction(functions, "学生考勤");
        click(follow(StudentAttendActivity.class).getWindow().getDecorView(), R.id.title_right_btn);
        ListView classes = (ListView) follow(StudentAttendAllClassActivity.class).findViewById(R.id.listview);
        click(row(classes, "机电一体化2301班"), R.id.rllt_referclass);
        ListView stats = (ListView) follow(StudentAttendDetailActivity.class).findViewById(R.id.lv_attend_data);
        // The late count for that class's day rises to 1, from the roll call just submitted.
        waitFor(() -> texts(row(stats, "迟到")).contains("1次"));
    }

    /** B12: nothing in the app starts this screen (manifest entry only); it is started as the system would. */
    @Test
    public void dataAnalysisItemsToastTheirLabels() throws Exception {
        // Started by an explicit Intent, because nothing in the app opens it.
        DataAnalysisActivity analysis = launch(DataAnalysisActivity.class, new Intent(app, DataAnalysisActivity.class));
        View root = analysis.getWindow().getDecorView();
        int[] ids = {R.id.chengji_analysis, R.id.kaoqin_analysis, R.id.daysoff_analysis, R.id.bedroom_analysis};
        String[] labels = {"成绩分析", "考勤分析", "请假分析", "寝室分析"};
        // ids and labels are parallel arrays, so each of the four items must toast the label at
        // its own index.
        for (int i = 0; i < ids.length; i++) {
            click(root, ids[i]);
            assertEquals(labels[i], ShadowToast.getTextOfLatestToast());
        }
    }
}
