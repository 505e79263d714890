/*
 * Robolectric tests for teacher attendance, driven through the real screens against the in-process
 * StubServer. Each test logs in through openAttendance, which opens the attendance screen from the
 * home grid. Some tests first edit the server's seeded "attendance" settings through setting().
 * Positions come from fix(), which hands the app a simulated GPS location. The checks then read
 * the server's stored rows through records() as well as the UI.
 */
package com.zenvotra.eschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zenvotra.common.app.activity.ESLoginActivity;
import com.zenvotra.eschool.ui.MainActivity;
import com.zenvotra.eschool.ui.teachersign.CunCesPeopleListActivity;
import com.zenvotra.eschool.ui.teachersign.MyWeekClassesActivity;
import com.zenvotra.eschool.ui.teachersign.SignActivity;
import com.zenvotra.eschool.ui.teachersign.SignRemarkActivity;
import com.zenvotra.eschool.ui.teachersign.TeacherSignMainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import photo.select.library.ImageSelectorActivity;
import server.StubServer;

/** Jobs E1–E6: teacher attendance (home grid code 21). */
public class TeacherSignTest extends AppTestBase {

    /**
     * Formatted once when the class loads, as yyyy-MM-dd in the default time zone, so it can be
     * used as a prefix match against each record's "date" string.
     */
    private static final String TODAY = new SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());

    /** login screen -> home tab -> grid "教师考勤" -> the attendance screen */
    private TeacherSignMainActivity openAttendance(String account) throws Exception {
        // Both location permissions are granted before the activities start, so the attendance
        // screen can ask for fixes without a permission prompt.
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
        ESLoginActivity login = launch(ESLoginActivity.class, new Intent(app, ESLoginActivity.class));
        submitLogin(login, account, "123456");
        MainActivity main = follow(MainActivity.class);
        // The grid item is found by its label text, not its position.
        tapFunction((AdapterView<?>) main.findViewById(R.id.func_gridview), "教师考勤");
        return follow(TeacherSignMainActivity.class);
    }

    private static JsonObject setting() {
        // Returns the live seeded section, not a copy, so a property set on it changes what the
        // server answers; tests therefore edit it before opening the screen.
        return StubServer.started().seedSection("attendance");
    }

    private void fix(double lat, double lon) {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        // Waits out the app's minimum update interval first, or the simulated fix could arrive
        // inside the 2 s window and be ignored.
        idleFor(2100); // GDLocationManager asks for a fix every 2 s at most
        // Stamps the fix with the current wall and elapsed-realtime clocks so it reads as a fresh
        // location rather than a stale one.
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        shadowOf(lm).simulateLocation(l);
        // Gives the app time to turn the location into the range text before the caller starts
        // polling.
        idleFor(1500);
    }

    /**
     * Collects one account's attendance rows whose date starts with the given prefix, so a full
     * day or a yyyy-MM month prefix both work; it returns an empty list when nothing matches.
     */
    private static List<JsonObject> records(String uid, String date) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : StubServer.started().rows("attnRecords")) {
            JsonObject r = e.getAsJsonObject();
            if (uid.equals(r.get("accountId").getAsString()) && r.get("date").getAsString().startsWith(date)) {
                out.add(r);
            }
        }
        return out;
    }

    @Test
    public void clockInSignsOnlyInsideTheSchoolRange() throws Exception {
        // A morning deadline at the very end of the day makes this clock-in on time whenever the
        // test runs.
        setting().addProperty("amTime", "23:59:59");
        View root = openAttendance("teacher1").getWindow().getDecorView();
        TextView gps = waitFor(() -> (TextView) root.findViewById(R.id.tv_sign_address_tpye));
        assertTrue(texts(root).contains("上班打卡"));

        // The first position is outside every configured range, and the second lies inside the
        // main campus range, so the label must change between them.
        fix(39.9042, 116.4074);
        waitFor(() -> "当前不在打卡范围内".equals(gps.getText().toString()));
        fix(30.2745, 120.1555);
        waitFor(() -> "已进入打卡范围：示范职业技术学院主校区".equals(gps.getText().toString()));
        click(root, R.id.rl_sign_shape);
        waitFor(() -> "打卡成功".equals(ShadowToast.getTextOfLatestToast()));
        // After the success toast the attendance screen is reopened; its returned activity is not
        // needed.
        follow(TeacherSignMainActivity.class);
        List<JsonObject> mine = records("1001", TODAY);
        // Exactly one row for today proves a single tap stores a single record for account 1001,
        // the one teacher1 maps to.
        assertEquals(1, mine.size());
        assertEquals(7, mine.get(0).get("status").getAsInt());
        assertEquals("示范职业技术学院主校区", mine.get(0).get("address").getAsString());
    }

    @Test
    public void lateSignTakesRemarkAndPhotoAndTheRemarkCanBeRead() throws Exception {
        // A deadline of midnight makes any clock-in late, which sends the tap to the remark screen
        // instead of signing at once.
        setting().addProperty("amTime", "00:00:00");
        View root = openAttendance("teacher2").getWindow().getDecorView();
        TextView gps = waitFor(() -> (TextView) root.findViewById(R.id.tv_sign_address_tpye));
        fix(30.2902, 120.2098);
        waitFor(() -> gps.getText().toString().equals("已进入打卡范围：示范职业技术学院东校区"));
        click(root, R.id.rl_sign_shape);
        SignRemarkActivity remark = follow(SignRemarkActivity.class);

        // The upload count is taken before the photo is added, so the wait below sees this photo's
        // upload and not an earlier one.
        int uploaded = StubServer.started().uploads().length;
        click(remark.getWindow().getDecorView(), R.id.iv_sign_photo);
        Activity camera = follow(ImageSelectorActivity.class);
        // The camera request carries an EXTRA_OUTPUT URI; the test registers three bytes as that
        // URI's content and then returns RESULT_OK, standing in for a photo taken by the camera.
        Intent shot = shadowOf(camera).getNextStartedActivityForResult().intent;
        Uri out = shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        shadowOf(app.getContentResolver()).registerInputStream(out, new ByteArrayInputStream(new byte[] {1, 2, 3}));
        shadowOf(camera).receiveResult(shot, Activity.RESULT_OK, null);
        idle();
        ((EditText) remark.findViewById(R.id.ed_sign_remark_reason)).setText("路上堵车");
        // The remark can only be sent once the photo upload has reached the server, so the submit
        // waits for the upload count to rise.
        waitFor(() -> StubServer.started().uploads().length > uploaded);
        idleFor(1000);
        click(remark.getWindow().getDecorView(), R.id.title_right_btn);
        waitFor(() -> app.getString(R.string.remark_sign_success).equals(ShadowToast.getTextOfLatestToast()));
        JsonObject row = records("1002", TODAY).get(0);
        assertEquals(1, row.get("status").getAsInt());
        assertEquals("路上堵车", row.get("remark").getAsString());
        // The stored row must hold both the typed remark and the single uploaded image.
        assertEquals(1, row.getAsJsonArray("images").size());

        View again = follow(TeacherSignMainActivity.class).getWindow().getDecorView();
        TextView link = waitFor(() -> (TextView) again.findViewById(R.id.tv_sign_detail_remark));
        // Back on the main screen the morning status reads late, and the remark link opens the
        // same remark screen in a read-only mode.
        assertEquals("迟到", ((TextView) again.findViewById(R.id.tv_am_sign_status)).getText().toString());
        tap(link);
        SignRemarkActivity view = follow(SignRemarkActivity.class);
        EditText text = (EditText) view.findViewById(R.id.ed_sign_remark_reason);
        assertEquals("路上堵车", text.getText().toString());
        assertTrue(!text.isEnabled());
    }

    @Test
    public void monthlyStatisticsCountTheRecordsAndOpenADay() throws Exception {
        View root = openAttendance("leader1").getWindow().getDecorView();
        click(root, R.id.rl_cunces);
        ViewPager pager = waitFor(() -> {
            ViewPager p = (ViewPager) root.findViewById(R.id.vp_detail);
            return p != null && p.getAdapter() != null ? p : null;
        });
        // The month statistics pager has seven pages, and page 3 is the missing-punch page whose
        // title carries its count.
        assertEquals(7, pager.getAdapter().getCount());
        assertEquals(View.VISIBLE, root.findViewById(R.id.all_checking_rb).getVisibility());
        // leader1 gets the all-staff tab but not the class-hours tab; teacher1 sees class hours in
        // the next test.
        assertEquals(View.GONE, root.findViewById(R.id.classtime_rb).getVisibility());
        int missing = 0;
        // Counts this month's status-4 rows for account 1000; the title must read 缺卡(n次) with that
        // same n.
        for (JsonObject r : records("1000", TODAY.substring(0, 7))) {
            missing += r.get("status").getAsInt() == 4 ? 1 : 0;
        }
        assertEquals("缺卡(" + missing + "次)", pager.getAdapter().getPageTitle(3).toString());
        // With no missing punches the list would be empty and there would be no day to open, so
        // the test stops after checking the title.
        if (missing == 0) {
            return;
        }
        // The label sits inside its tab view, so the tap goes to the label's parent.
        tap((View) withText(root.findViewById(R.id.vpi_detail), "缺卡").getParent()); // its tab
        assertEquals(3, pager.getCurrentItem());
        // instantiateItem returns the fragment the adapter already holds for page 3, so its view
        // is the one on screen.
        android.support.v4.app.Fragment page = (android.support.v4.app.Fragment) pager.getAdapter().instantiateItem(pager, 3);
        ListView list = waitFor(() -> {
            ListView l = (ListView) page.getView().findViewById(R.id.detail_list);
            return l.getAdapter() != null ? l : null;
        });
        assertEquals(missing, list.getAdapter().getCount());
        tapItem(list, 0);
        // The day screen is started by the row tap but not yet created, so it is launched by hand
        // from the captured intent.
        Intent day = shadowOf(app).getNextStartedActivity();
        assertEquals(SignActivity.class.getName(), day.getComponent().getClassName());
        SignActivity sign = launch(SignActivity.class, day);
        waitFor(() -> "缺卡".equals(((TextView) sign.findViewById(R.id.tv_am_sign_status)).getText().toString()));
        // A missing punch opened from one's own statistics shows no correction button.
        assertEquals(View.GONE, sign.findViewById(R.id.tv_am_sign_update).getVisibility());
    }

    @Test
    public void classHoursPerWeekComeFromTheTimetable() throws Exception {
        View root = openAttendance("teacher1").getWindow().getDecorView();
        click(root, R.id.rl_cunces);
        // The class-hours tab only turns visible once the server reply for this account has
        // arrived.
        waitFor(() -> root.findViewById(R.id.classtime_rb).getVisibility() == View.VISIBLE);
        click(root, R.id.classtime_rb);
        ListView weeks = waitFor(() -> {
            ListView l = (ListView) root.findViewById(R.id.lv_cencus_classes);
            return l != null && l.getAdapter() != null && l.getAdapter().getCount() > 0 ? l : null;
        });
        tapItem(weeks, 0);
        Intent week = shadowOf(app).getNextStartedActivity();
        assertEquals(MyWeekClassesActivity.class.getName(), week.getComponent().getClassName());
        MyWeekClassesActivity classes = launch(MyWeekClassesActivity.class, week);
        List<String> shown = waitFor(() -> {
            List<String> t = texts(classes.getWindow().getDecorView());
            // The list is accepted only once a morning 1-2 period line has rendered, so the later
            // checks do not run against a half-built screen.
            return t.stream().anyMatch(s -> s.endsWith(" 1-2节 上午")) ? t : null;
        });
        assertTrue(shown.stream().anyMatch(s -> s.endsWith(" 5-6节 下午")));
        // The week lists only periods that exist in the timetable, so 5-6 in the afternoon shows
        // and 3-4 does not.
        assertTrue(shown.stream().noneMatch(s -> s.contains("3-4节")));
    }

    @Test
    public void groupDayListsPeopleAndTheLeaderCorrectsARecord() throws Exception {
        View root = openAttendance("leader1").getWindow().getDecorView();
        click(root, R.id.rl_cunces);
        waitFor(() -> root.findViewById(R.id.all_checking_rb).getVisibility() == View.VISIBLE);
        click(root, R.id.all_checking_rb);
        // The left arrow steps back one day in the group view.
        waitFor(() -> root.findViewById(R.id.group_left_iv) != null);
        ListView statuses = (ListView) root.findViewById(R.id.lv_cencus_data);
        awaitReplies(); // the screen keeps whichever day's reply lands last: let today's land first
        click(root, R.id.group_left_iv);
        // Waits until the previous day's status list includes a missing-punch row.
        List<String> rows = waitFor(() -> texts(statuses).contains("缺卡") ? texts(statuses) : null);
        // Each status row gives two texts, so halving the text index gives the row position, for
        // example text 4 is row 2.
        tapItem(statuses, rows.indexOf("缺卡") / 2);
        CunCesPeopleListActivity people = follow(CunCesPeopleListActivity.class);
        ListView list = waitFor(() -> StartTest.find(people.getWindow().getDecorView(), ListView.class));
        waitFor(() -> texts(list).contains("李芳"));
        int li = -1;
        // Only visible children are scanned; adding getFirstVisiblePosition turns a child index
        // into an adapter position. If several rows match, the last one is used.
        for (int i = 0; i < list.getChildCount(); i++) {
            li = texts(list.getChildAt(i)).contains("李芳") ? list.getFirstVisiblePosition() + i : li;
        }
        assertTrue(li >= 0);
        tapItem(list, li);
        SignActivity sign = follow(SignActivity.class);
        // The correction button only appears for a record the leader may change.
        TextView fixAm = waitFor(() -> {
            TextView t = (TextView) sign.findViewById(R.id.tv_am_sign_update);
            return t.getVisibility() == View.VISIBLE ? t : null;
        });
        tap(fixAm);
        waitFor(() -> "考勤修改成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("正常", ((TextView) sign.findViewById(R.id.tv_am_sign_status)).getText().toString());
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -1);
        // The correction is checked on yesterday's record for account 1002, in its half-0 row,
        // which matches the morning status shown on screen.
        JsonObject am = records("1002", new SimpleDateFormat("yyyy-MM-dd").format(c.getTime())).stream()
                .filter(r -> r.get("half").getAsInt() == 0).findFirst().get();
        // After correction the stored status equals the value an in-range clock-in produces in the
        // first test.
        assertEquals(7, am.get("status").getAsInt());
    }
}
