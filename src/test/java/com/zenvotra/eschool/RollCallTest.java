/*
 * Walks the classroom roll-call and dorm-patrol flows from the home grid to a submitted record.
 * Each test opens a home list, goes through the title button to the list of all classes or rooms,
 * marks a roster and submits. It then checks the toast and today's row stored on the stub server.
 * Screens are relaunched with their earlier intents to see how that record changes the lists. The
 * last test logs in two accounts in turn on one device, to check that a room one account patrolled
 * is left out of the other rooms for the account that owns it.
 */
package com.zenvotra.eschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zenvotra.common.app.activity.ESLoginActivity;
import com.zenvotra.common.db.bean.ClassData;
import com.zenvotra.common.db.bean.DormsData;
import com.zenvotra.common.http.model.AllClassResp;
import com.zenvotra.eschool.ui.MainActivity;
import com.zenvotra.eschool.ui.home.BedroomOndutyActivity;
import com.zenvotra.eschool.ui.home.BedroomOndutyAllRoomActivity;
import com.zenvotra.eschool.ui.home.BedroomOndutyDataActivity;
import com.zenvotra.eschool.ui.home.ClassroomReferActivity;
import com.zenvotra.eschool.ui.home.ClassroomReferAllClassActivity;
import com.zenvotra.eschool.ui.home.NewClassroomReferDataActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import server.StubServer;

/** Jobs B4 (classroom roll call, grid code 2) and B5 (dorm patrol, grid code 3), as teacher1. */
public class RollCallTest extends AppTestBase {

    /**
     * Returns the text of the TextView with this id under root.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Walks the collection from its last row backward and returns the newest row whose field
     * equals value and whose date is today, or null. Because it starts from the end, the latest of
     * several submissions made today is the one found.
     */
    private static JsonObject stored(String collection, String field, String value) {
        JsonArray rows = StubServer.started().rows(collection);
        // Today is formatted as yyyy-MM-dd in the JVM's default time zone.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        for (int i = rows.size() - 1; i >= 0; i--) {
            JsonObject row = rows.get(i).getAsJsonObject();
            if (value.equals(row.get(field).getAsString()) && today.equals(row.get("date").getAsString())) {
                return row;
            }
        }
        return null;
    }

    @Test
    public void rollCallOfAnotherClassMarksStudentsAndStoresTheLesson() throws Exception {
        // Opens 课堂点名 from the grid; the my-classes list must show a single class.
        tapFunction((AdapterView<?>) loginToHome("teacher1").findViewById(R.id.func_gridview), "课堂点名");
        ClassroomReferActivity refer = follow(ClassroomReferActivity.class);
        ListView mine = (ListView) refer.findViewById(R.id.listview_myclass);
        waitFor(() -> mine.getAdapter().getCount() == 1);
        assertEquals("计算机应用2301班", ((ClassData) mine.getAdapter().getItem(0)).getName());

        // The title button leads to all classes, and the only one listed is tapped to start a roll
        // call.
        click(refer.getWindow().getDecorView(), R.id.title_right_btn);
        ClassroomReferAllClassActivity all = follow(ClassroomReferAllClassActivity.class);
        ListView classes = (ListView) all.findViewById(R.id.listview);
        waitFor(() -> classes.getAdapter().getCount() == 1);
        assertEquals("机电一体化2301班", ((AllClassResp) classes.getAdapter().getItem(0)).getName());
        tapItem(classes, 0);

        NewClassroomReferDataActivity call = follow(NewClassroomReferDataActivity.class);
        View screen = call.getWindow().getDecorView();
        ListView roster = (ListView) call.findViewById(R.id.listview);
        // The ternary gives null until the late count shows 0 and then gives the first roster row,
        // so the wait ends once the roster has loaded.
        View row = waitFor(() -> "0".equals(text(screen, R.id.tv_late_nums)) ? roster.getChildAt(0) : null);
        assertEquals("赵强", text(row, R.id.classroom_data_name));
        assertEquals("1", text(screen, R.id.tv_all_nums));
        // With nobody marked, the title button reads 全勤; after a mark it reads 提交.
        assertEquals("全勤", text(screen, R.id.title_right_btn));

        // Marking one student both late and early counts both, giving late 1, early 1 and absent
        // 0.
        click(roster.getChildAt(0), R.id.tv_status_late);
        click(roster.getChildAt(0), R.id.tv_status_early);
        waitFor(() -> "1".equals(text(screen, R.id.tv_early_nums)));
        assertEquals(Arrays.asList("1", "1", "0", "提交"), Arrays.asList(text(screen, R.id.tv_late_nums),
                text(screen, R.id.tv_early_nums), text(screen, R.id.tv_truant_nums), text(screen, R.id.title_right_btn)));
        // marking absent clears late and early
        click(roster.getChildAt(0), R.id.tv_status_truant);
        waitFor(() -> "1".equals(text(screen, R.id.tv_truant_nums)));
        assertEquals(Arrays.asList("0", "0"), Arrays.asList(text(screen, R.id.tv_late_nums), text(screen, R.id.tv_early_nums)));

        // Submitting closes the screen. Today's row for class c302 must hold lesson 1, the student
        // in absence, and an empty late list, because the absent mark cleared late.
        click(screen, R.id.title_right_btn);
        waitFor(call::isFinishing);
        assertEquals("提交成功!", ShadowToast.getTextOfLatestToast());
        JsonObject saved = stored("rollCalls", "classId", "c302");
        assertEquals(1, saved.get("lessonNo").getAsInt());
        assertEquals("[\"2003\"]", saved.get("absence").toString());
        assertEquals("[]", saved.get("late").toString());

        // the class is now among the "other" classes on the roll-call home
        ClassroomReferActivity again = launch(ClassroomReferActivity.class, refer.getIntent());
        // The other-classes list may have no adapter before it loads, hence the null check in the
        // wait.
        ListView others = (ListView) again.findViewById(R.id.listview_otherclass);
        waitFor(() -> others.getAdapter() != null && others.getAdapter().getCount() > 0
                && texts(others).contains("机电一体化2301班"));
    }

    @Test
    public void dormPatrolMarksAbsenceAndTheRoomShowsPatrolled() throws Exception {
        // The own list shows one room, and the all-rooms list shows two.
        tapFunction((AdapterView<?>) loginToHome("teacher1").findViewById(R.id.func_gridview), "宿舍查寝");
        BedroomOndutyActivity duty = follow(BedroomOndutyActivity.class);
        ListView mine = (ListView) duty.findViewById(R.id.listview_myclass);
        waitFor(() -> mine.getAdapter().getCount() == 1);
        assertEquals("5号楼201", ((DormsData) mine.getAdapter().getItem(0)).getNo());

        click(duty.getWindow().getDecorView(), R.id.title_right_btn);
        BedroomOndutyAllRoomActivity all = follow(BedroomOndutyAllRoomActivity.class);
        ListView rooms = (ListView) all.findViewById(R.id.listview);
        waitFor(() -> rooms.getAdapter().getCount() == 2);
        assertEquals("3号楼101", ((DormsData) rooms.getAdapter().getItem(0)).getNo());
        tapItem(rooms, 0);

        BedroomOndutyDataActivity patrol = follow(BedroomOndutyDataActivity.class);
        View screen = patrol.getWindow().getDecorView();
        ListView roster = (ListView) patrol.findViewById(R.id.listview);
        // As in the roll call, the wait gives the first row once the absence count reads 0.
        View row = waitFor(() -> "0".equals(text(screen, R.id.tv_absence_nums)) ? roster.getChildAt(0) : null);
        assertEquals("陈晓明", text(row, R.id.classroom_data_name));
        assertEquals("计算机应用技术计算机应用2301班", text(screen, R.id.tv_refer_content));

        // Tapping a row's status area shows the bottom bar. Its absent button marks the row 缺勤 and
        // raises the count to 1.
        click(row, R.id.rllyt_status);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.llyt_bottom).getVisibility());
        click(screen, R.id.btn_truant);
        waitFor(() -> "1".equals(text(screen, R.id.tv_absence_nums)));
        assertEquals("缺勤", text(roster.getChildAt(0), R.id.classroom_data_ondutied));

        // Submitting must store today's patrol for room d101 with the student in absence.
        click(screen, R.id.title_right_btn);
        waitFor(patrol::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertEquals("[\"2001\"]", stored("patrols", "roomId", "d101").get("absence").toString());

        // back on the room list, today's patrol shows on the room
        BedroomOndutyAllRoomActivity reopened = launch(BedroomOndutyAllRoomActivity.class, all.getIntent());
        ListView again = (ListView) reopened.findViewById(R.id.listview);
        // The relaunched all-rooms list must flag the first room as patrolled and show 已巡查.
        waitFor(() -> again.getAdapter().getCount() == 2 && ((DormsData) again.getAdapter().getItem(0)).isPatrol());
        assertTrue(texts(again).contains("已巡查"));
    }

    @Test
    public void dormHomeShowsEveryOwnRoomWhoseTapOpensItsPatrol() throws Exception {
        // teacher2 owns two rooms, and the wait gives the second child once two rows are laid out.
        tapFunction((AdapterView<?>) loginToHome("teacher2").findViewById(R.id.func_gridview), "宿舍查寝");
        BedroomOndutyActivity duty = follow(BedroomOndutyActivity.class);
        ListView mine = (ListView) duty.findViewById(R.id.listview_myclass);
        // the second own room's 巡查 is laid out and wholly on screen, below the first
        View patrolTap = waitFor(() -> mine.getChildCount() == 2 ? mine.getChildAt(1) : null)
                .findViewById(R.id.rllyt_bedroom);
        // A visible rect whose height equals the view's height means the control is not clipped,
        // so a real tap could reach it.
        Rect shown = new Rect();
        assertTrue(patrolTap.getGlobalVisibleRect(shown) && shown.height() == patrolTap.getHeight());
        tap(patrolTap);

        BedroomOndutyDataActivity patrol = follow(BedroomOndutyDataActivity.class);
        // The patrol screen receives the room through the KEY_BEDROOM extra and must display its
        // number.
        assertEquals("3号楼102", ((DormsData) patrol.getIntent().getSerializableExtra("KEY_BEDROOM")).getNo());
        assertTrue(texts(root(patrol)).contains("3号楼102"));
    }

    /** Dorm home -> 更多 -> the first room offered, which must be that one -> submitted as patrolled. */
    private BedroomOndutyActivity patrolFirstOfferedRoom(MainActivity main, String room) throws Exception {
        // Opens all rooms, asserts the first offered room, and submits that room with no marks. It
        // then backs out of the all-rooms screen and returns the dorm home, which stays open.
        tapFunction((AdapterView<?>) main.findViewById(R.id.func_gridview), "宿舍查寝");
        BedroomOndutyActivity duty = follow(BedroomOndutyActivity.class);
        click(root(duty), R.id.title_right_btn);
        BedroomOndutyAllRoomActivity all = follow(BedroomOndutyAllRoomActivity.class);
        ListView rooms = (ListView) all.findViewById(R.id.listview);
        waitFor(() -> rooms.getAdapter().getCount() > 0);
        assertEquals(room, ((DormsData) rooms.getAdapter().getItem(0)).getNo());
        tapItem(rooms, 0);
        BedroomOndutyDataActivity patrol = follow(BedroomOndutyDataActivity.class);
        click(root(patrol), R.id.title_right_btn);
        waitFor(patrol::isFinishing);
        all.onBackPressed();
        return duty;
    }

    @Test
    public void dormHomeOpensTheTappedOtherRoomWhileMyRoomsAreLeftOut() throws Exception {
        // teacher1 patrols 3号楼101 through 更多, so this phone keeps it among the other rooms
        submitLogin(toLoginScreen(), "teacher1", "123456");
        MainActivity main = follow(MainActivity.class);
        // After the patrol it leaves the dorm home, switches to main tab 3, and confirms the exit
        // popup, which leads to ESLoginActivity for the next account.
        patrolFirstOfferedRoom(main, "3号楼101").onBackPressed();
        mainTab(main, 3);
        click(root(main), R.id.btnExit);
        click(waitFor(() -> shadowOf(app).getLatestPopupWindow()).getContentView(), R.id.dialog_update_ensure);

        // teacher2, who looks after 3号楼101 and 3号楼102, patrols 5号楼201 on the same phone
        submitLogin(follow(ESLoginActivity.class), "teacher2", "123456");
        MainActivity second = follow(MainActivity.class);
        AdapterView<?> grid = (AdapterView<?>) second.findViewById(R.id.func_gridview);
        // The grid must be loaded before the helper taps a function on it.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 1);
        BedroomOndutyActivity duty = patrolFirstOfferedRoom(second, "5号楼201");

        // back on the dorm home 3号楼101 is among my rooms only, and a tap on 5号楼201 opens 5号楼201
        BedroomOndutyActivity again = launch(BedroomOndutyActivity.class, duty.getIntent());
        ListView mine = (ListView) again.findViewById(R.id.listview_myclass);
        ListView others = (ListView) again.findViewById(R.id.listview_otherclass);
        // Collects the room numbers of the DormsData items in the other-rooms list and remembers
        // the position of the last one. Items that are not rooms are skipped but still count
        // toward positions. The position is returned only when my list has two rooms and the other
        // list shows just 5号楼201.
        int at = waitFor(() -> {
            List<String> shown = new ArrayList<>();
            int position = -1;
            for (int i = 0; i < others.getAdapter().getCount(); i++) {
                Object item = others.getAdapter().getItem(i);
                if (item instanceof DormsData) {
                    shown.add(((DormsData) item).getNo());
                    position = i;
                }
            }
            return mine.getAdapter().getCount() == 2 && shown.equals(Arrays.asList("5号楼201")) ? position : null;
        });
        // Tapping at that adapter position must open 5号楼201, not a neighbouring item.
        tapItem(others, at);
        BedroomOndutyDataActivity patrol = follow(BedroomOndutyDataActivity.class);
        assertEquals("5号楼201", ((DormsData) patrol.getIntent().getSerializableExtra("KEY_BEDROOM")).getNo());
    }
}
