/*
 * Robolectric tests log in, open the Zone tab of MainActivity and check posting and liking against
 * the local server. A post is written in ZoneAddNewActivity, which stores a ZonePublish row. When
 * MainActivity resumes, the feed shows that row as a pending entry and starts AddZoneService; the
 * test builds and starts the service itself, then waits for the row to go and the server's copy to
 * appear. mainController is shared by the helpers and the tests, and closeMain tears it down and
 * removes leftover ZonePublish rows. Main is paused and stopped before the add screen is followed,
 * then restarted, so the feed's resume path runs.
 */
package com.zenvotra.eschool;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvotra.common.app.activity.ESLoginActivity;
import com.zenvotra.common.db.DBManager;
import com.zenvotra.common.db.bean.ZonePublish;
import com.zenvotra.common.enums.ClientType;
import com.zenvotra.common.http.zone.ZoneSchoolList;
import com.zenvotra.common.util.SharedUtil;
import com.zenvotra.common.zone.activity.ZoneAddNewActivity;
import com.zenvotra.common.zone.adapter.ZoneListAdapter;
import com.zenvotra.common.zone.service.AddZoneService;
import com.zenvotra.eschool.ui.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import photo.select.library.ImageSelectorActivity;

/** H3: a zone post with a picture, uploaded through the Qiniu stand-in; H2: like and unlike it. */
public class ZonePublishTest extends AppTestBase {

    /**
     * Set by zoneTab or by the test itself, and read by write(); null until a test builds
     * MainActivity.
     */
    private ActivityController<MainActivity> mainController;

    @After
    public void closeMain() {
        // The null check lets teardown run when a test fails before MainActivity was built.
        if (mainController != null) {
            mainController.pause().stop().destroy();
        }
        // Any ZonePublish row left behind would show up as a pending isNewZone entry in a later
        // test's feed and start another upload.
        for (ZonePublish draft : DBManager.initialized(app).findAll(ZonePublish.class)) {
            DBManager.initialized(app).delete(draft); // no pending post is left for later tests
        }
    }

    /** Login as teacher1, Zone tab shown with the school feed loaded. */
    private View zoneTab() throws Exception {
        ESLoginActivity login = launch(ESLoginActivity.class, new Intent(app, ESLoginActivity.class));
        submitLogin(login, "teacher1", "123456");
        // Login starts MainActivity on its own; getNextStartedActivity returns null until then, so
        // the lambda is polled.
        Intent next = waitFor(() -> shadowOf(app).getNextStartedActivity());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        mainController = Robolectric.buildActivity(MainActivity.class, next).setup();
        idle();
        MainActivity main = mainController.get();
        // Index 2 selects the Zone tab.
        mainTab(main, 2);
        View zone = main.getWindow().getDecorView();
        // The feed loads asynchronously. Waiting for a non-empty list lets callers index row 0 of
        // mListInfo at once.
        waitFor(() -> !adapter(zone).mListInfo.isEmpty());
        return zone;
    }

    @Test
    public void postWithPictureIsUploadedAndShownInTheFeed() throws Exception {
        View zone = zoneTab();
        click(zone, R.id.iv_add_new);
        // Stopping main here means the later restart().start().resume() runs the resume code that
        // picks up the stored post.
        mainController.pause().stop();
        ZoneAddNewActivity add = follow(ZoneAddNewActivity.class);

        File picture = pickPicture(add, "campus.png");
        // After one picture is picked, the grid holds one cell besides it; the picker was opened
        // through cell 0.
        assertEquals(2, ((GridView) add.findViewById(R.id.gridview_add)).getAdapter().getCount());

        ((EditText) add.findViewById(R.id.et_add_new_zone)).setText("运动会照片");
        // Lets a second of scheduled time pass after the text is set, before the send button is
        // pressed.
        idleFor(1000);
        click(add.getWindow().getDecorView(), R.id.title_right_btn);
        assertTrue(add.isFinishing());
        List<ZonePublish> rows = DBManager.initialized(app).findAll(ZonePublish.class);
        assertEquals(1, rows.size());
        // The stored path is the assertion message, so a failure shows which file is missing.
        assertTrue(rows.get(0).getImgLocations(), new File(rows.get(0).getImgLocations()).isFile());

        // back on the feed: the pending post shows the local picture and starts the upload service
        mainController.restart().start().resume();
        idle();
        // The newest row is the locally stored post, marked as not yet uploaded.
        assertTrue(adapter(zone).mListInfo.get(0).isNewZone());
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(AddZoneService.class.getName(), start.getComponent().getClassName());
        // Robolectric does not run started services by itself. Here the service is created and
        // sent one command, with flags 0 and start id 1.
        Robolectric.buildService(AddZoneService.class, start).create().startCommand(0, 1);
        // The service deletes the row once the upload succeeds, so an empty table means the post
        // went up.
        waitFor(() -> DBManager.initialized(app).findAll(ZonePublish.class).isEmpty());

        // The lambda yields null until the first row is the server's copy: no longer pending and
        // with the same text.
        ZoneSchoolList posted = waitFor(() -> {
            ZoneSchoolList first = adapter(zone).mListInfo.get(0);
            return !first.isNewZone() && "运动会照片".equals(first.getContent()) ? first : null;
        });
        assertEquals(1, posted.getImages().size());
        String url = posted.getImages().get(0).getBaseUrl();
        // The image URL must point at the test server's /files/ path. The next line checks that
        // the bytes served there equal the PNG written by pickPicture.
        assertTrue(url, url.startsWith("http://" + serverHost() + "/files/"));
        assertArrayEquals(Files.readAllBytes(picture.toPath()), get(url));
    }

    @Test
    public void likeAndUnlikeReachTheServer() throws Exception {
        View zone = zoneTab();
        ListView list = (ListView) zone.findViewById(R.id.list_zone_topic);
        // The like count comes as a numeric string; for example "3" before gives "4" once liked.
        String before = adapter(zone).mListInfo.get(0).getZanNum();
        // ListView positions count header views first, so the first post sits after
        // getHeaderViewsCount() headers.
        View row = row(list, list.getHeaderViewsCount());
        tap(row.findViewById(R.id.layout_zone_item_collection));
        String liked = String.valueOf(Integer.parseInt(before) + 1);
        assertEquals(liked, ((TextView) row.findViewById(R.id.tv_zone_item_collection)).getText().toString());
        // The local count changes at once; refreshed then reloads until the server's copy agrees.
        assertEquals(liked, refreshed(zone, true).getZanNum());

        // The row is looked up again because the reload may have rebound the list's views.
        tap(row(list, list.getHeaderViewsCount()).findViewById(R.id.layout_zone_item_collection));
        assertEquals(before, refreshed(zone, false).getZanNum());
    }

    @Test
    public void aStudentSendsPicturesAfterClearingTheText() throws Exception {
        // The client type is stored before login, so the app runs as the student client.
        SharedUtil.putInt(app, "PRE_CLIENT_TYPE", ClientType.STUDENT.value());
        ESLoginActivity login = launch(ESLoginActivity.class, new Intent(app, ESLoginActivity.class));
        submitLogin(login, "student1", "123456");
        mainController = Robolectric.buildActivity(MainActivity.class,
                waitFor(() -> shadowOf(app).getNextStartedActivity())).setup();
        // No wait for the feed here; the add button on the Zone tab is pressed right after the tab
        // is shown.
        click(mainTab(mainController.get(), 2), R.id.iv_add_new);
        ZoneAddNewActivity add = follow(ZoneAddNewActivity.class);
        pickPicture(add, "class.png");

        EditText text = (EditText) add.findViewById(R.id.et_add_new_zone);
        text.setText("春游");
        // Text set and then cleared, so the post carries only the picture; a row must still be
        // stored.
        text.setText(""); // the student changes his mind about the words, the picture stays
        click(root(add), R.id.title_right_btn);
        assertTrue(add.isFinishing());
        List<ZonePublish> rows = DBManager.initialized(app).findAll(ZonePublish.class);
        assertEquals(1, rows.size());
        assertTrue(rows.get(0).getImgLocations(), new File(rows.get(0).getImgLocations()).isFile());
        // Removed here so that no upload runs for it later.
        DBManager.initialized(app).delete(rows.get(0)); // no pending post is left for later tests
    }

    /** The add-photo tile -> popup -> gallery pick of a small real PNG, written under this name. */
    private File pickPicture(ZoneAddNewActivity add, String name) throws Exception {
        // Cell 0's image opens a popup, and its pick button starts ImageSelectorActivity.
        tap(row((GridView) add.findViewById(R.id.gridview_add), 0).findViewById(R.id.child_iv));
        click(shadowOf(app).getLatestPopupWindow().getContentView(), R.id.btn_pick_photo);
        Activity selector = follow(ImageSelectorActivity.class);
        // An 8x8 solid bitmap, written as lossless PNG into the cache dir, gives a real file whose
        // bytes can be compared after upload.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        File picture = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The selector has started an activity for result. Feeding that intent back with RESULT_OK
        // and the file Uri acts as a gallery choice.
        Intent pick = shadowOf(selector).getNextStartedActivityForResult().intent;
        shadowOf(selector).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // Lets the result be handled so the grid shows the picture before returning.
        idle();
        return picture;
    }

    /** Writes a text post on the add screen and comes back to the feed, where it waits to go up. */
    private void write(View zone, String text) throws Exception {
        click(zone, R.id.iv_add_new);
        // Same stop/restart order as in the picture test, so each return to the feed runs the
        // resume path.
        mainController.pause().stop();
        ZoneAddNewActivity add = follow(ZoneAddNewActivity.class);
        ((EditText) add.findViewById(R.id.et_add_new_zone)).setText(text);
        idleFor(1000);
        // The file-saving flow is reached through the title button; main is resumed right after,
        // without waiting for an upload.
        click(root(add), R.id.title_right_btn);
        mainController.restart().start().resume();
        idle();
    }

    @Test
    public void postsWaitingToGoUpShowOnceEachWheneverTheFeedComesBack() throws Exception {
        View zone = zoneTab();
        write(zone, "第一条");
        write(zone, "第二条");
        // A further pause/resume must not add the pending rows again. Two written posts must give
        // exactly two isNewZone rows.
        mainController.pause().resume(); // back on the feed once more, the posts still waiting
        idle();
        int waiting = 0;
        for (ZoneSchoolList row : adapter(zone).mListInfo) {
            waiting += row.isNewZone() ? 1 : 0;
        }
        assertEquals(2, waiting);
    }

    @Test
    public void aPostThatCannotGoUpWhileTheFeedIsEmptyStaysForAnotherTry() throws Exception {
        // swapRows empties the server's timelines and returns the old rows; the finally block puts
        // them back for later tests.
        List<Object> posts = swapRows("timelines", new ArrayList<>()); // the school has no posts yet
        try {
            ESLoginActivity login = launch(ESLoginActivity.class, new Intent(app, ESLoginActivity.class));
            submitLogin(login, "teacher1", "123456");
            mainController = Robolectric.buildActivity(MainActivity.class,
                    waitFor(() -> shadowOf(app).getNextStartedActivity())).setup();
            View zone = mainTab(mainController.get(), 2);
            // Waits until the pending server replies are handled, so the empty feed state is on
            // screen before posting.
            awaitReplies();
            click(zone, R.id.iv_add_new);
            mainController.pause().stop();
            ZoneAddNewActivity add = follow(ZoneAddNewActivity.class);
            pickPicture(add, "trip.png");
            click(root(add), R.id.title_right_btn);
            // the picture is gone from the phone before the post goes up
            assertTrue(new File(DBManager.initialized(app).findAll(ZonePublish.class).get(0).getImgLocations()).delete());

            mainController.restart().start().resume();
            idle();
            Intent start = shadowOf(app).getNextStartedService();
            assertEquals(AddZoneService.class.getName(), start.getComponent().getClassName());
            Robolectric.buildService(AddZoneService.class, start).create().startCommand(0, 1);
            // The service reports the failure by broadcasting ZONE_ADD_FAIL.
            waitFor(() -> shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "ZONE_ADD_FAIL".equals(i.getAction())));
            idle();
            // The failed post stays in the table for another try, and the empty-feed label stays
            // visible.
            assertEquals(1, DBManager.initialized(app).findAll(ZonePublish.class).size());
            assertEquals(View.VISIBLE, zone.findViewById(R.id.tv_no_zone).getVisibility());
        } finally {
            swapRows("timelines", posts);
        }
    }

    /** Reloads the feed (a tap on 全部) until the server's copy of the first post shows the caller's like as given. */
    private ZoneSchoolList refreshed(View zone, boolean liked) throws Exception {
        // The outer waitFor repeats a full reload until the first post's like flag matches; a
        // stale server answer just gives another round.
        return waitFor(() -> {
            List<ZoneSchoolList> old = adapter(zone).mListInfo;
            click(zone, R.id.rb_all);
            // A reload replaces the adapter's list object. The identity compare waits for the new
            // list, not for changed contents.
            waitFor(() -> adapter(zone).mListInfo != old);
            ZoneSchoolList first = adapter(zone).mListInfo.get(0);
            return first.isTouchZan() == liked ? first : null;
        });
    }

    /**
     * The feed ListView has header views, so its adapter is a HeaderViewListAdapter wrapping the
     * ZoneListAdapter.
     */
    private static ZoneListAdapter adapter(View root) {
        ListView list = (ListView) root.findViewById(R.id.list_zone_topic);
        return (ZoneListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /**
     * Reads the whole response body in 4096-byte chunks until read signals the end with -1.
     */
    private static byte[] get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }
}
