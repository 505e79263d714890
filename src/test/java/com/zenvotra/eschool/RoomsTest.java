/*
 * Robolectric UI tests that log in as the applicant teacher1, open a function from the home grid,
 * fill and send meeting-room, training-room or repair forms, then log in as leader1 to act on the
 * request from 我的审批. Each test checks the toasts, whether the detail screen's action buttons are
 * hidden, and the rows StubServer recorded. Helpers share state through fields: each login sets
 * main, which function and switchTo read; meetingForm sets meetingList; trainForm sets trainList
 * and trainApply. So a test must call start before any function, and a form helper before the
 * steps that read those fields. Taps are preceded by pause so the app's double-tap guard does not
 * swallow them.
 */
package com.zenvotra.eschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zenvotra.common.app.activity.ESLoginActivity;
import com.zenvotra.common.app.bussiness.UserManager;
import com.zenvotra.common.http.model.MineApprovalDto;
import com.zenvotra.eschool.ui.MainActivity;
import com.zenvotra.eschool.ui.askfor.AskForListActivity;
import com.zenvotra.eschool.ui.conferenceroom.ClassRecyclerviewActivity;
import com.zenvotra.eschool.ui.conferenceroom.ConferenceRoomApplyActivity;
import com.zenvotra.eschool.ui.conferenceroom.ConferenceRoomApprovalListActivity;
import com.zenvotra.eschool.ui.conferenceroom.ConferenceRoomChooseActivity;
import com.zenvotra.eschool.ui.conferenceroom.ConferenceRoomDetailActivity;
import com.zenvotra.eschool.ui.conferenceroom.ConferenceRoomListActivity;
import com.zenvotra.eschool.ui.conferenceroom.ConferenceRoomReasonActivity;
import com.zenvotra.eschool.ui.home.FunctionManagerActivity;
import com.zenvotra.eschool.ui.home.ClassroomReferAllClassActivity;
import com.zenvotra.eschool.ui.trainroom.TrainRoomApplyActivity;
import com.zenvotra.eschool.ui.trainroom.TrainRoomApprovalListActivity;
import com.zenvotra.eschool.ui.trainroom.TrainRoomApprovalListFragment;
import com.zenvotra.eschool.ui.trainroom.TrainRoomChooseActivity;
import com.zenvotra.eschool.ui.trainroom.TrainRoomChooseClassActivity;
import com.zenvotra.eschool.ui.trainroom.TrainRoomDetailActivity;
import com.zenvotra.eschool.ui.trainroom.TrainRoomListActivity;
import com.zenvotra.eschool.ui.trainroom.TrainRoomEquipmentActivity;
import com.zenvotra.eschool.ui.trainroom.TrainRoomRepairApplyActivity;
import com.zenvotra.eschool.ui.trainroom.TrainRoomRepairApprovalListActivity;
import com.zenvotra.eschool.ui.trainroom.TrainRoomRepairApprovalListFragment;
import com.zenvotra.eschool.ui.trainroom.TrainRoomRepairDetailActivity;
import com.zenvotra.eschool.ui.trainroom.TrainRoomRepairListActivity;
import com.zenvotra.eschool.ui.trainroom.TrainRoomRepairReasonActivity;
import com.zenvotra.eschool.ui.trainroom.TrainRoomReasonActivity;
import com.zenvotra.eschool.ui.trainroom.TrainRoomRemarkDetailActivity;
import android.graphics.Bitmap;
import photo.select.library.ImageSelectorActivity;
import android.graphics.Color;
import android.net.Uri;
import java.io.File;
import java.io.FileOutputStream;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/** Jobs G1–G3: meeting rooms, training rooms and device repair, applicant teacher1, keeper leader1. */
public class RoomsTest extends AppTestBase {

    /**
     * Home screen of the latest login; function and switchTo read it, so start must run before
     * either of them.
     */
    private MainActivity main;
    /**
     * Meeting list opened by meetingForm or by the no-room test; later steps reopen the apply form
     * from it and revoke from its first tab, so it must stay this same instance.
     */
    private ConferenceRoomListActivity meetingList;

    /**
     * All test accounts share one password; the MainActivity that follows the login replaces main.
     */
    private void login(ESLoginActivity login, String account) throws Exception {
        submitLogin(login, account, "123456");
        main = follow(MainActivity.class);
    }

    private void start(String account) throws Exception {
        login(toLoginScreen(), account);
    }

    /**
     * Needs main from an earlier login: UserManager logs that user out, and the ESLoginActivity
     * that follows is used for the next account.
     */
    private void switchTo(String account) throws Exception {
        UserManager.getInstance(main).logout();
        login(follow(ESLoginActivity.class), account);
    }

    /** Taps a function of the home grid, or of "更多" (FunctionManagerActivity) when it is not pinned. */
    private void function(String name) throws Exception {
        AdapterView<?> grid = (AdapterView<?>) main.findViewById(R.id.func_gridview);
        // The grid is searched only once its adapter exists and holds at least two items.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 1);
        // A negative index means the name is not pinned on the home grid, which routes the tap
        // through the 更多 screen instead.
        if (functionAt(grid, name) >= 0) {
            tapItem(grid, functionAt(grid, name));
        } else {
            tapFunction(grid, "更多");
            FunctionManagerActivity more = follow(FunctionManagerActivity.class);
            AdapterView<?> all = (AdapterView<?>) more.findViewById(R.id.all_func_gridview);
            // The full list is searched only after it has more than eight entries; a name still
            // absent fails the assertion with that name as its message.
            waitFor(() -> all.getAdapter() != null && all.getAdapter().getCount() > 8);
            assertTrue(name, functionAt(all, name) >= 0);
            tapItem(all, functionAt(all, name));
        }
    }

    /** The approval kind of that type in 我的审批 (AskForListActivity). */
    private void approvals(String type) throws Exception {
        function("我的审批");
        AskForListActivity kinds = follow(AskForListActivity.class);
        // Polls the kinds for the first MineApprovalDto whose type equals the given code;
        // returning null keeps waitFor polling, and the adapter index found becomes i.
        int i = waitFor(() -> {
            for (int k = 0; k < kinds.getAdapter().getCount(); k++) {
                if (type.equals(((MineApprovalDto) kinds.getAdapter().getItem(k)).getType())) {
                    return k;
                }
            }
            return null;
        });
        // List positions here run one ahead of adapter indexes, as in meetingForm where the only
        // room of a one-item adapter is picked at position 1; a kind at index 0 is tapped at 1.
        pick(kinds.getListView(), i + 1);
    }

    /** The list fragment of the first tab of a two-tab list activity, once it shows a row. */
    @SuppressWarnings("unchecked")
    private static <F extends Fragment> F firstTab(Activity a, Class<F> cls) throws Exception {
        // Polls the activity's fragments for one of the wanted class whose adapter exists and
        // holds at least one row; null means not yet. The cast to BaseXListViewFragment requires
        // the requested class to extend it.
        return waitFor(() -> {
            for (Fragment f : ((android.support.v4.app.FragmentActivity) a).getSupportFragmentManager().getFragments()) {
                if (cls.isInstance(f) && ((com.zenvotra.common.base.fragment.BaseXListViewFragment<?>) f).getAdapter() != null
                        && ((com.zenvotra.common.base.fragment.BaseXListViewFragment<?>) f).getAdapter().getCount() > 0) {
                    return (F) f;
                }
            }
            return null;
        });
    }

    /** Taps a list row once the app's double-tap guard has passed. */
    private static void pick(AdapterView<?> list, int position) throws InterruptedException {
        pause();
        tapItem(list, position);
    }

    /** Half a second of the app's time passes, and the double-tap guard (BtnClickUtils) forgets the last tap. */
    private static void pause() {
        // Without this, a second tap soon after the first can be dropped by the app's guard, so
        // every pick and most clicks follow a pause.
        clearTapGuard();
        idleFor(550);
    }

    private static String toast() {
        // Can be null before any toast, so the waits compare with the expected text as the
        // receiver, "...".equals(toast()), which stays null-safe.
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Scans the StubServer collection in order and returns the first row whose id matches; a null
     * id returns the first row, and no match or an empty collection returns null.
     */
    private static JsonObject row(String collection, String id) {
        for (com.google.gson.JsonElement e : StubServer.started().rows(collection)) {
            if (id == null || id.equals(e.getAsJsonObject().get("id").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * The newest row, which the tests take as the one the form just created, since they call it
     * right after the success toast; an empty collection gives null.
     */
    private static JsonObject last(String collection) {
        JsonArray rows = StubServer.started().rows(collection);
        return rows.size() == 0 ? null : rows.get(rows.size() - 1).getAsJsonObject();
    }

    /** The on-screen cell of the week grid (row i from 6:00, day 1..7), scrolled to. */
    private static View shownCell(RecyclerView grid, int i, int day) {
        // Eight positions come before the first slot row, and each row has eight positions with
        // the days at columns 1..7. So row 6, day 2 is 8 + 48 + 2 = 58. The tests read rows 6 and
        // 7 back as 09:00 to 10:00, so each row is half an hour.
        int pos = 8 + i * 8 + day;
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, so
        // the grid is scrolled there and idled before the lookup.
        grid.scrollToPosition(pos);
        idle();
        return seen(grid.findViewHolderForAdapterPosition(pos).itemView.findViewById(R.id.class_image_view));
    }

    /** Taps one cell of the week grid. */
    private static void cell(RecyclerView grid, int i, int day) {
        tap(shownCell(grid, i, day));
    }

    /** True when the week grid paints that cell as taken by a meeting. */
    private static boolean booked(RecyclerView grid, int i, int day) {
        // A taken cell is painted with a ColorDrawable of non-zero alpha; any other background, or
        // a fully transparent color, counts as free.
        android.graphics.drawable.Drawable bg = shownCell(grid, i, day).getBackground();
        return bg instanceof android.graphics.drawable.ColorDrawable && ((android.graphics.drawable.ColorDrawable) bg).getAlpha() > 0;
    }

    // ---------------------------------------------------------------- G1 meeting rooms

    /** Books next Tuesday 9:00–10:00 in 第一会议室 through the room picker and the week grid. */
    private ConferenceRoomApplyActivity meetingForm() throws Exception {
        function("会议室预约");
        meetingList = follow(ConferenceRoomListActivity.class);
        // The title bar's right button on the list opens a new apply form.
        click(root(meetingList), R.id.title_right_btn);
        ConferenceRoomApplyActivity form = follow(ConferenceRoomApplyActivity.class);
        click(root(form), R.id.conference_apply_room_tv);
        ConferenceRoomChooseActivity rooms = follow(ConferenceRoomChooseActivity.class);
        // The stub offers exactly one meeting room; it is picked at list position 1.
        waitFor(() -> rooms.getAdapter().getCount() == 1);
        pick(rooms.getListView(), 1);
        // The address of the chosen room written back into the form proves the pick returned to
        // it.
        assertEquals("行政楼3层", ((TextView) form.findViewById(R.id.conference_apply_address_tv)).getText().toString());
        pause();
        // Opens the week grid, which nextWeek then follows.
        click(root(form), R.id.conference_add_room_tv);
        return form;
    }

    private ClassRecyclerviewActivity nextWeek() throws Exception {
        ClassRecyclerviewActivity week = follow(ClassRecyclerviewActivity.class);
        String shown = ((TextView) week.findViewById(R.id.room_time_tv)).getText().toString();
        // The right arrow moves the grid one week on; the changed range text proves the move
        // happened.
        click(root(week), R.id.room_right_iv);
        assertTrue(!shown.equals(((TextView) week.findViewById(R.id.room_time_tv)).getText().toString()));
        // awaitReplies runs before the grid is returned, so the booked check in a later step reads
        // the moved week.
        awaitReplies();
        return week;
    }

    @Test
    public void meetingRoomBookedOnTheWeekGridThenApprovedByTheKeeper() throws Exception {
        start("teacher1");
        ConferenceRoomApplyActivity form = meetingForm();
        ClassRecyclerviewActivity week = nextWeek();
        RecyclerView grid = (RecyclerView) week.findViewById(R.id.class_recyclerview);
        // Rows 6 and 7 of Tuesday are the half-hour slots 9:00–9:30 and 9:30–10:00; together they
        // give the 09:00:00 start and 10:00:00 end checked below.
        cell(grid, 6, 2);
        cell(grid, 7, 2);
        // Confirms the chosen slots and returns to the form, which now shows the start time.
        click(root(week), R.id.title_right_btn);
        String beg = ((TextView) form.findViewById(R.id.conference_apply_begtime_tv)).getText().toString();
        assertTrue(beg, beg.endsWith(" 09:00:00"));
        ((EditText) form.findViewById(R.id.conference_apply_meeting_et)).setText("教研会");
        pause();
        click(root(form), R.id.title_right_btn);
        // The stub is read only after the success toast, so the new booking row is already there.
        waitFor(() -> "会议室申请成功，请按时前往！".equals(toast()));
        JsonObject booking = last("meetingBookings");
        assertEquals(beg, booking.get("begDate").getAsString());
        // substring(0, 11) keeps the date and the space, so with a start of "<date> 09:00:00" the
        // end must be "<date> 10:00:00".
        assertEquals(beg.substring(0, 11) + "10:00:00", booking.get("endDate").getAsString());
        // A new booking is expected at status 1; the keeper's action below must move it to 2.
        assertEquals(1, booking.get("status").getAsInt());

        switchTo("leader1");
        // Code 6 is the approval kind under which these bookings reach the keeper.
        approvals("6");
        ConferenceRoomApprovalListActivity todo = follow(ConferenceRoomApprovalListActivity.class);
        com.zenvotra.eschool.ui.conferenceroom.ConferenceRoomApprovalListFragment tab =
                firstTab(todo, com.zenvotra.eschool.ui.conferenceroom.ConferenceRoomApprovalListFragment.class);
        pick(tab.getListView(), 1);
        ConferenceRoomDetailActivity detail = follow(ConferenceRoomDetailActivity.class);
        waitFor(() -> texts(root(detail)).contains("教研会"));
        pause();
        // The keeper presses train_nocome_btn and sends the reason screen without text; the
        // booking must then have status 2, and both action buttons must be hidden.
        click(root(detail), R.id.train_nocome_btn);
        ConferenceRoomReasonActivity reason = follow(ConferenceRoomReasonActivity.class);
        pause();
        click(root(reason), R.id.title_right_btn);
        waitFor(() -> reason.isFinishing());
        assertTrue(!detail.findViewById(R.id.train_come_btn).isShown() && !detail.findViewById(R.id.train_nocome_btn).isShown());
        assertEquals(2, row("meetingBookings", booking.get("id").getAsString()).get("status").getAsInt());
    }

    @Test
    public void aMeetingSentWithoutARoomSaysSoAndLeavesNoWaitingDialog() throws Exception {
        start("teacher1");
        function("会议室预约");
        meetingList = follow(ConferenceRoomListActivity.class);
        click(root(meetingList), R.id.title_right_btn);
        ConferenceRoomApplyActivity form = follow(ConferenceRoomApplyActivity.class);
        pause();
        click(root(form), R.id.title_right_btn);
        // Sending with no room chosen gives this prompt instead of a booking.
        waitFor(() -> "请选择会议室".equals(toast()));
        idle();
        // After idling, the latest dialog must no longer be showing, so a refused send does not
        // leave a waiting dialog open.
        assertFalse(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
    }

    /** Opens my booking from the first tab of a list activity and revokes it through the popup. */
    private <F extends Fragment> void revokeFirst(Activity list, Class<F> tab, Class<? extends Activity> detailCls) throws Exception {
        // The booking to revoke must be the first row of that tab.
        pick(((com.zenvotra.common.base.fragment.BaseXListViewFragment<?>) firstTab(list, tab)).getListView(), 1);
        Activity detail = follow(detailCls);
        View delete = detail.findViewById(R.id.train_delete_btn);
        // The delete button appears only once the detail has loaded, so it is awaited before the
        // click.
        waitFor(() -> delete.isShown());
        pause();
        click(root(detail), R.id.train_delete_btn);
        // The confirm button sits in the latest popup window.
        click(shadowOf(app).getLatestPopupWindow().getContentView(), R.id.dialog_update_ensure);
        waitFor(() -> "撤销成功".equals(toast()));
    }

    @Test
    public void aBookedMeetingBlocksOverlapsOnTheGridAndRevokingFreesIt() throws Exception {
        start("teacher1");
        ConferenceRoomApplyActivity form = meetingForm();
        ClassRecyclerviewActivity week = nextWeek();
        RecyclerView grid = (RecyclerView) week.findViewById(R.id.class_recyclerview);
        // Rows 16 and 17 on Wednesday, 14:00 to 15:00 by the half-hour rows.
        cell(grid, 16, 3);
        cell(grid, 17, 3);
        click(root(week), R.id.title_right_btn);
        pause();
        click(root(form), R.id.title_right_btn);
        waitFor(() -> "会议室申请成功，请按时前往！".equals(toast()));
        JsonObject booking = last("meetingBookings");

        // meetingList is still the list from meetingForm; its title button opens a second form for
        // the same room.
        click(root(meetingList), R.id.title_right_btn);
        ConferenceRoomApplyActivity again = follow(ConferenceRoomApplyActivity.class);
        pause();
        click(root(again), R.id.conference_apply_room_tv);
        ConferenceRoomChooseActivity rooms = follow(ConferenceRoomChooseActivity.class);
        waitFor(() -> rooms.getAdapter().getCount() == 1);
        pick(rooms.getListView(), 1);
        pause();
        click(root(again), R.id.conference_add_room_tv);
        RecyclerView taken = (RecyclerView) nextWeek().findViewById(R.id.class_recyclerview);
        // Waits until the grid paints the earlier booking before any tap.
        waitFor(() -> booked(taken, 16, 3));
        // A choice from row 15 to row 19 would cover the booked rows 16 and 17, and the overlap
        // toast is expected.
        cell(taken, 15, 3);
        cell(taken, 19, 3);
        assertEquals("您选择的时间段内有其他会议，请重新选择", toast());

        revokeFirst(meetingList, com.zenvotra.eschool.ui.conferenceroom.ConferenceRoomListFragment.class,
                ConferenceRoomDetailActivity.class);
        // Revoking leaves the meeting booking at status 4, while the keeper's refusal in the first
        // test gives 2.
        assertEquals(4, row("meetingBookings", booking.get("id").getAsString()).get("status").getAsInt());
    }

    // ---------------------------------------------------------------- G2 training rooms

    /** Taps period i (1..12) of day position (0 Monday .. 6 Sunday) in the training-room week grid. */
    private static void period(TrainRoomChooseClassActivity week, int i, int day) {
        // class_grid_layout has one child per row, each with its own GridView of seven days. The
        // grid is awaited at 13 children, while periods run 1..12, so child i is period i.
        android.widget.GridView row = (android.widget.GridView) ((android.view.ViewGroup) week.findViewById(R.id.class_grid_layout))
                .getChildAt(i).findViewById(R.id.class_gridview);
        tap(row.getChildAt(day).findViewById(R.id.squarebox));
    }

    /**
     * Set by trainForm and read by the tests afterwards; the revoke test reassigns trainApply when
     * it opens a second form.
     */
    private TrainRoomListActivity trainList;
    private TrainRoomApplyActivity trainApply;

    /** Fills the training-room form up to the week grid of room 实训室A101 and the first class. */
    private TrainRoomChooseClassActivity trainForm() throws Exception {
        function("实训室预约");
        trainList = follow(TrainRoomListActivity.class);
        click(root(trainList), R.id.title_right_btn);
        trainApply = follow(TrainRoomApplyActivity.class);
        return trainFormFrom(trainApply);
    }

    /**
     * Takes an apply form that is already open, picks the first of the two rooms and the first
     * class, then opens the period grid and returns it once all 13 rows exist.
     */
    private TrainRoomChooseClassActivity trainFormFrom(TrainRoomApplyActivity form) throws Exception {
        pause();
        click(root(form), R.id.train_apply_room_tv);
        TrainRoomChooseActivity rooms = follow(TrainRoomChooseActivity.class);
        waitFor(() -> rooms.getAdapter().getCount() == 2);
        // Item 0 must be 实训室A101; the booking is later expected with roomId 1.
        assertEquals("实训室A101", ((com.zenvotra.common.http.trainroom.ChooseTrainRoom) rooms.getAdapter().getItem(0)).getName());
        pick(rooms.getListView(), 1);
        pause();
        click(root(form), R.id.train_apply_class_tv);
        ClassroomReferAllClassActivity all = follow(ClassroomReferAllClassActivity.class);
        android.widget.ListView classes = (android.widget.ListView) all.findViewById(R.id.listview);
        waitFor(() -> classes.getAdapter().getCount() > 0);
        // A plain ListView, so tapItem uses index 0 here, unlike the one-ahead positions passed to
        // pick.
        tapItem(classes, 0);
        pause();
        click(root(form), R.id.train_apply_date_tv);
        TrainRoomChooseClassActivity week = follow(TrainRoomChooseClassActivity.class);
        android.view.ViewGroup rows = (android.view.ViewGroup) week.findViewById(R.id.class_grid_layout);
        waitFor(() -> rows.getChildCount() == 13);
        return week;
    }

    @Test
    public void trainingRoomBookedForAClassThenTheKeeperConfirmsArrivalWithRemarkAndPhoto() throws Exception {
        start("teacher1");
        TrainRoomChooseClassActivity week = trainForm();
        TrainRoomApplyActivity form = trainApply;
        // Periods 3 and 4 on day position 5 (Saturday); the stub must store them as section [3,4].
        period(week, 3, 5);
        period(week, 4, 5);
        pause();
        // The grid's submit button returns the chosen periods to the form.
        click(root(week), R.id.title_submit_btn);
        ((EditText) form.findViewById(R.id.train_apply_reason_et)).setText("网络布线实操");
        click(root(form), R.id.title_right_btn);
        waitFor(() -> "实训室申请成功，请按时前往！".equals(toast()));
        JsonObject booking = last("trainBookings");
        assertEquals("[3,4]", booking.get("section").toString());
        assertEquals("1", booking.get("roomId").getAsString());

        switchTo("leader1");
        // Code 4 is the approval kind for training-room bookings.
        approvals("4");
        TrainRoomApprovalListActivity todo = follow(TrainRoomApprovalListActivity.class);
        TrainRoomApprovalListFragment tab = firstTab(todo, TrainRoomApprovalListFragment.class);
        pick(tab.getListView(), 1);
        TrainRoomDetailActivity detail = follow(TrainRoomDetailActivity.class);
        waitFor(() -> texts(root(detail)).contains("网络布线实操"));
        pause();
        // This time the keeper presses train_come_btn, which must end at status 4 with one stored
        // image.
        click(root(detail), R.id.train_come_btn);
        TrainRoomReasonActivity reason = follow(TrainRoomReasonActivity.class);
        // the add-photo tile first, before the remark field has ever had focus
        android.widget.GridView photos = (android.widget.GridView) reason.findViewById(R.id.gridview_add);
        // Tile 0 of the photo grid is the add tile; tapping it shows a popup whose pick button
        // starts the image selector.
        tap(row(photos, 0).findViewById(R.id.child_iv));
        click(shadowOf(app).getLatestPopupWindow().getContentView(), R.id.btn_pick_photo);
        Activity selector = follow(ImageSelectorActivity.class);
        // An 8×8 green PNG is written to the cache directory, so the result intent can point at a
        // real file.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        File picture = new File(app.getCacheDir(), "lab.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The selector's own started activity is answered with RESULT_OK and the file's Uri.
        Intent pick = shadowOf(selector).getNextStartedActivityForResult().intent;
        shadowOf(selector).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        idle();
        // Two items are expected with one picked photo, which the server row later stores as a
        // single image.
        assertEquals(2, photos.getAdapter().getCount());
        ((EditText) reason.findViewById(R.id.et_askfor_approve_reason)).setText("按时到场，设备完好");
        pause();
        click(root(reason), R.id.title_right_btn);
        waitFor(() -> reason.isFinishing());
        assertTrue(!detail.findViewById(R.id.train_come_btn).isShown() && !detail.findViewById(R.id.train_nocome_btn).isShown());
        JsonObject done = row("trainBookings", booking.get("id").getAsString());
        assertEquals(4, done.get("status").getAsInt());
        assertEquals(1, done.getAsJsonArray("images").size());

        // Polls until state_reason_parent exists and is enabled, then taps it to open the remark
        // detail, which must show the remark.
        View node = waitFor(() -> {
            View v = detail.findViewById(R.id.state_reason_parent);
            return v != null && v.isEnabled() ? v : null;
        });
        tap(node);
        TrainRoomRemarkDetailActivity remark = follow(TrainRoomRemarkDetailActivity.class);
        waitFor(() -> texts(root(remark)).contains("按时到场，设备完好"));
    }

    @Test
    public void takenPeriodsShowAsBookedAndRevokingMyBookingFreesThem() throws Exception {
        start("teacher1");
        TrainRoomChooseClassActivity week = trainForm();
        // Period 9 on day position 4 (Friday).
        period(week, 9, 4);
        pause();
        click(root(week), R.id.title_submit_btn);
        ((EditText) trainApply.findViewById(R.id.train_apply_reason_et)).setText("PLC编程");
        click(root(trainApply), R.id.title_right_btn);
        waitFor(() -> "实训室申请成功，请按时前往！".equals(toast()));
        JsonObject booking = last("trainBookings");

        pause();
        // A second form from the same list; trainApply is reassigned so the rest of the test uses
        // it.
        click(root(trainList), R.id.title_right_btn);
        trainApply = follow(TrainRoomApplyActivity.class);
        // the same room, class and week again: period 9 of that day is taken and a tap does not select it
        TrainRoomChooseClassActivity again = trainFormFrom(trainApply);
        android.widget.GridView row = (android.widget.GridView) ((android.view.ViewGroup) again.findViewById(R.id.class_grid_layout))
                .getChildAt(9).findViewById(R.id.class_gridview);
        // The taken period's cell shows its hook mark.
        assertEquals(View.VISIBLE, seen(row.getChildAt(4)).findViewById(R.id.hook).getVisibility());
        // The taken period does not become selected, so submitting with nothing chosen gives the
        // prompt to apply for periods.
        period(again, 9, 4);
        pause();
        click(root(again), R.id.title_submit_btn);
        assertEquals("请申请课时后再进行提交", toast());

        revokeFirst(trainList, com.zenvotra.eschool.ui.trainroom.TrainRoomListFragment.class, TrainRoomDetailActivity.class);
        // Revoking a training-room booking is expected to give status 2, unlike the 4 for meeting
        // rooms.
        assertEquals(2, row("trainBookings", booking.get("id").getAsString()).get("status").getAsInt());
    }

    // ---------------------------------------------------------------- G3 device repair

    @Test
    public void deviceRepairReportedWithWarrantyAndCostThenApproved() throws Exception {
        start("teacher1");
        function("设备报修");
        TrainRoomRepairListActivity list = follow(TrainRoomRepairListActivity.class);
        click(root(list), R.id.title_right_btn);
        TrainRoomRepairApplyActivity form = follow(TrainRoomRepairApplyActivity.class);
        // The device field refuses to open before a room is chosen.
        click(root(form), R.id.train_apply_name_tv);
        assertEquals("请选择实训室", toast());
        pause();
        click(root(form), R.id.train_apply_room_tv);
        TrainRoomChooseActivity rooms = follow(TrainRoomChooseActivity.class);
        waitFor(() -> rooms.getAdapter().getCount() == 2);
        pick(rooms.getListView(), 1);
        pause();
        click(root(form), R.id.train_apply_name_tv);
        TrainRoomEquipmentActivity devices = follow(TrainRoomEquipmentActivity.class);
        // The chosen room has one device; picking it fills code TY-2023-01, and the repair is
        // later sent with deviceId 101.
        waitFor(() -> devices.getAdapter().getCount() == 1);
        pick(devices.getListView(), 1);
        assertEquals("TY-2023-01", ((TextView) form.findViewById(R.id.train_apply_code_tv)).getText().toString());
        pause();
        click(root(form), R.id.train_apply_isyes_tv);
        // The warranty field opens a popup holding a ListView, found with StartTest.find; item 0
        // is chosen, and reparisType 1 is expected.
        pick(StartTest.find(shadowOf(app).getLatestPopupWindow().getContentView(), android.widget.ListView.class), 0);
        ((EditText) form.findViewById(R.id.train_apply_reason_et)).setText("投影仪无法开机");
        ((EditText) form.findViewById(R.id.train_apply_allpay_et)).setText("350.5");
        click(root(form), R.id.title_right_btn);
        waitFor(() -> "设备申请成功！".equals(toast()));
        JsonObject repair = last("repairs");
        assertEquals("101", repair.get("deviceId").getAsString());
        assertEquals(1, repair.get("reparisType").getAsInt());
        // The text 350.5 must reach the stub as a number, compared within 0.001.
        assertEquals(350.5, repair.get("cost").getAsDouble(), 0.001);

        switchTo("leader1");
        // Code 5 is the approval kind for repair reports.
        approvals("5");
        TrainRoomRepairApprovalListActivity todo = follow(TrainRoomRepairApprovalListActivity.class);
        TrainRoomRepairApprovalListFragment tab = firstTab(todo, TrainRoomRepairApprovalListFragment.class);
        pick(tab.getListView(), 1);
        TrainRoomRepairDetailActivity detail = follow(TrainRoomRepairDetailActivity.class);
        waitFor(() -> texts(root(detail)).contains("投影仪无法开机"));
        pause();
        click(root(detail), R.id.train_come_btn);
        TrainRoomRepairReasonActivity reason = follow(TrainRoomRepairReasonActivity.class);
        pause();
        click(root(reason), R.id.title_right_btn);
        waitFor(() -> reason.isFinishing());
        assertTrue(!detail.findViewById(R.id.train_come_btn).isShown() && !detail.findViewById(R.id.train_nocome_btn).isShown());
        // The keeper's train_come_btn approval leaves the repair at status 2.
        assertEquals(2, row("repairs", repair.get("id").getAsString()).get("status").getAsInt());
    }

    @Test
    public void aRepairCostWithADoubledDotIsRefusedWithAMessage() throws Exception {
        start("teacher1");
        function("设备报修");
        TrainRoomRepairListActivity list = follow(TrainRoomRepairListActivity.class);
        click(root(list), R.id.title_right_btn);
        TrainRoomRepairApplyActivity form = follow(TrainRoomRepairApplyActivity.class);
        ((EditText) form.findViewById(R.id.train_apply_reason_et)).setText("投影仪无法开机");
        ((EditText) form.findViewById(R.id.train_apply_allpay_et)).setText("35..");
        click(root(form), R.id.title_right_btn);
        waitFor(() -> "请输入正确的数字".equals(toast()));
    }
}
