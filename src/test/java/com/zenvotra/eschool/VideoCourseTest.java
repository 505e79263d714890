/*
 * Robolectric tests for the video course home and course detail, reached from the main screen's
 * video tab after logging in as teacher1. playJavaCourse opens the detail screen and waits until
 * its first chapter plays. Some tests set media metadata first or change the connection type
 * through network(). Two tests lock the StubServer's private store so the server's replies stay
 * blocked until the user has left the screen, and they pass if the late replies cause no failure.
 */
package com.zenvotra.eschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvotra.common.app.activity.ESLoginActivity;
import com.zenvotra.eschool.ui.MainActivity;
import com.zenvotra.veducloud.activity.NewVeduCloudActivity;
import com.zenvotra.veducloud.activity.VeduItemDetailActivity;

import io.vov.vitamio.widget.VideoView;

import library.adver.InfiniteIndicatorLayout;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowNetworkInfo;

import server.StubServer;

/**
 * Jobs J1 (course home), J5 (course detail and playing) and A15 (pause on mobile data), from the main screen's
 * middle button.
 */
public class VideoCourseTest extends AppTestBase {

    private NewVeduCloudActivity openCourseHome() throws Exception {
        ESLoginActivity login = toLoginScreen();
        submitLogin(login, "teacher1", "123456");
        MainActivity main = follow(MainActivity.class);
        // The video section opens as a separate activity, which follow picks up.
        click(main.getWindow().getDecorView(), R.id.bottom_tab_vedu);
        return follow(NewVeduCloudActivity.class);
    }

    /** Opens the course home, taps the Java course and waits for its first chapter to play. */
    private VeduItemDetailActivity playJavaCourse() throws Exception {
        View home = openCourseHome().getWindow().getDecorView();
        TextView title = waitFor(() -> withText(home, "Java程序设计基础"));
        View row = title;
        // Climbs from the title text up to the enclosing course row, because the tap listener sits
        // on the row and not on the text.
        while (row.getId() != R.id.vedu_main_item_rlly) {
            row = (View) row.getParent();
        }
        tap(row);
        VeduItemDetailActivity detail = follow(VeduItemDetailActivity.class);
        VideoView video = (VideoView) detail.findViewById(R.id.video_view);
        // Returns only after the player reports playing, so callers can test pausing and duration
        // at once.
        waitFor(video::isPlaying);
        return detail;
    }

    @Test
    public void courseHomeShowsCategoriesWithTheirNewestCourses() throws Exception {
        View home = openCourseHome().getWindow().getDecorView();
        waitFor(() -> withText(home, "电工安全操作"));
        String shown = texts(home).toString();
        // The index checks prove the category heading comes first, then its courses newest first,
        // then the next category.
        assertTrue(shown, shown.indexOf("信息技术") < shown.indexOf("Java程序设计基础"));
        assertTrue(shown, shown.indexOf("Java程序设计基础") < shown.indexOf("Python数据处理"));
        assertTrue(shown, shown.indexOf("Python数据处理") < shown.indexOf("机电技术"));
        assertTrue(shown, shown.contains("2课时，00:40"));
        ViewPager banner = (ViewPager) home.findViewById(R.id.view_pager); // the banner's slides
        // getRealCount counts the distinct slides, not the wrapped count an infinite pager
        // reports.
        waitFor(() -> ((InfiniteIndicatorLayout.SliderPagerAdapter) banner.getAdapter()).getRealCount() == 2);
        seen(banner.findViewById(R.id.slider_image));
    }

    @Test
    public void playerPausesWhenThePhoneMovesToMobileData() throws Exception {
        VeduItemDetailActivity detail = playJavaCourse();
        VideoView video = (VideoView) detail.findViewById(R.id.video_view);
        network(ConnectivityManager.TYPE_WIFI);
        // Wi-Fi keeps playback going, and moving to mobile data must pause it because the app's
        // setting allowing non-Wi-Fi use is off.
        assertTrue(video.isPlaying());
        network(ConnectivityManager.TYPE_MOBILE); // non-Wi-Fi use is off
        assertFalse(video.isPlaying());
    }

    private void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Sets the active network to a connected one of the given type and broadcasts
        // CONNECTIVITY_ACTION so registered receivers react; idle() then runs their handlers.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type,
                TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
    }

    @Test
    public void courseDetailPlaysTheFirstChapterAndPauses() throws Exception {
        VeduItemDetailActivity detail = playJavaCourse();
        View root = detail.getWindow().getDecorView();
        waitFor(() -> withText(root, "Java程序设计基础(共2课时)"));
        assertEquals(2, ((ListView) detail.findViewById(R.id.lv_vedu_dir)).getAdapter().getCount());
        assertEquals(View.GONE, detail.findViewById(R.id.video_loading).getVisibility());

        VideoView video = (VideoView) detail.findViewById(R.id.video_view);
        long now = SystemClock.uptimeMillis();
        // A touch down on the video shows the controller in a popup window, which is found as the
        // latest popup.
        video.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        idle();
        View controller = shadowOf(app).getLatestPopupWindow().getContentView();
        assertTrue(texts(controller).contains("Java程序设计基础(共2课时)"));
        // The first ImageButton inside the controller is tapped to pause.
        tap(StartTest.find(controller, ImageButton.class));
        idle();
        assertFalse(video.isPlaying());
        // The position stays the same after two more seconds, proving the pause stopped playback
        // rather than only changing the icon.
        long at = video.getCurrentPosition();
        idleFor(2000);
        assertEquals(at, video.getCurrentPosition());

        // The introduction and recommendation tabs each load their own content from the server.
        tap(withText(root, "课程介绍"));
        waitFor(() -> withText(root, "从变量、流程控制讲到面向对象。"));
        tap(withText(root, "相关推荐"));
        waitFor(() -> withText(root, "Python数据处理"));
    }

    @Test
    public void chapterPlayedToTheEndOffersReplay() throws Exception {
        // The shadow retriever reports a 12 s duration for the first chapter's URL on the stub
        // server, so the clip can be played to its end in a short idle.
        ShadowMediaMetadataRetriever.addMetadata("http://" + serverHost() + "/media/v1_1.mp4",
                MediaMetadataRetriever.METADATA_KEY_DURATION, "12000");
        VeduItemDetailActivity detail = playJavaCourse();
        VideoView video = (VideoView) detail.findViewById(R.id.video_view);
        assertEquals(12000, video.getDuration());
        View replay = detail.findViewById(R.id.rl_replay);
        assertEquals(View.GONE, replay.getVisibility());
        // Idling 12.5 s runs past the 12 s duration, so playback completes and the replay overlay
        // appears.
        idleFor(12500);
        assertFalse(video.isPlaying());
        assertEquals(View.VISIBLE, replay.getVisibility());

        tap(replay);
        waitFor(video::isPlaying);
        assertEquals(View.GONE, replay.getVisibility());
    }

    @Test
    public void courseLeftBeforeItsChaptersArriveKeepsTheAppRunning() throws Exception {
        View home = openCourseHome().getWindow().getDecorView();
        View row = waitFor(() -> withText(home, "Java程序设计基础"));
        while (row.getId() != R.id.vedu_main_item_rlly) {
            row = (View) row.getParent();
        }
        // Holding the monitor of the server's private store blocks any server code that
        // synchronizes on the same object, so the detail request cannot be answered while the
        // block runs.
        Field store = StubServer.class.getDeclaredField("store");
        store.setAccessible(true);
        synchronized (store.get(StubServer.started())) { // a slow network: the detail answers after the user left
            tap(row);
            // The activity is built by hand from the started intent so it can be set up, backed
            // out of and destroyed while its request is still blocked.
            Intent next = shadowOf(app).getNextStartedActivity();
            ActivityController<VeduItemDetailActivity> detail =
                    Robolectric.buildActivity(VeduItemDetailActivity.class, next).setup();
            detail.get().onBackPressed();
            detail.pause().stop().destroy();
        }
        // Once the lock is released, the blocked replies reach a destroyed screen; the test fails
        // if handling them throws.
        awaitReplies();
        // The destroyed detail screen must also have unregistered its screen-on receiver.
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) { // nor is it left watching the screen
            assertFalse(w.getIntentFilter().hasAction(Intent.ACTION_SCREEN_ON));
        }
    }

    @Test
    public void courseHomeLeftBeforeItsCategoriesArriveKeepsTheAppRunning() throws Exception {
        submitLogin(toLoginScreen(), "teacher1", "123456");
        MainActivity main = follow(MainActivity.class);
        click(main.getWindow().getDecorView(), R.id.bottom_tab_vedu);
        // The started intent is polled for, because the tab click may start the course home only
        // after more main-thread work.
        Intent next = waitFor(() -> shadowOf(app).getNextStartedActivity());
        Field store = StubServer.class.getDeclaredField("store");
        store.setAccessible(true);
        synchronized (store.get(StubServer.started())) { // a slow network: the categories answer after the user left
            ActivityController<NewVeduCloudActivity> home = Robolectric.buildActivity(NewVeduCloudActivity.class, next).setup();
            // The course home is left and destroyed before its categories arrive, and awaitReplies
            // then lets them land.
            home.get().onBackPressed();
            home.pause().stop().destroy();
        }
        awaitReplies();
    }
}
