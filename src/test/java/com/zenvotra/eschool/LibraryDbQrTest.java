/*
 * Drives the app as teacher1 to check two bundled libraries at work: the local table of pending
 * zone posts, and QR code encoding and decoding. The first test writes a post and reads the row
 * the add screen stored. It then brings the main screen back so the zone list puts that row on
 * top, runs the upload service by hand, and waits for the row to be removed and the server's copy
 * to replace it. The second test saves the user's own QR image to a file, feeds it to the scanner
 * through its album pick, and checks the decoded text and the add-contact screen that opens. The
 * main activity's controller is shared by the login helper, the tests and the teardown.
 */
package com.zenvotra.eschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.zenvotra.common.app.activity.ESLoginActivity;
import com.zenvotra.common.app.activity.myself.MyQRCodeActivity;
import com.zenvotra.common.db.DBManager;
import com.zenvotra.common.db.bean.ZonePublish;
import com.zenvotra.common.ease.ui.AddContactActivity;
import com.zenvotra.common.http.zone.ZoneSchoolList;
import com.zenvotra.common.zone.activity.ZoneAddNewActivity;
import com.zenvotra.common.zone.adapter.ZoneListAdapter;
import com.zenvotra.common.zone.service.AddZoneService;
import com.zenvotra.eschool.ui.MainActivity;
import com.zenvotra.eschool.ui.fragment.MainMessageFragment;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import library.zxing.activity.CaptureActivity;

/** Issue 3, bundled libraries: the DbUtils table behind pending zone posts (H3), QR encode (C4) and decode (I8). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LibraryDbQrTest extends AppTestBase {

    /**
     * Set only by login(); stays null if a test fails before the main activity is built.
     */
    private ActivityController<MainActivity> mainController;

    /** Launcher -> guide -> login as teacher1; the main activity's controller is kept to pause/resume it. */
    private MainActivity login() throws Exception {
        ESLoginActivity login = toLoginScreen();
        submitLogin(login, "teacher1", "123456");
        // The login screen starts the main activity; its intent is taken from the queue so the
        // activity can be built here with a controller, rather than followed.
        Intent next = waitFor(() -> shadowOf(app).getNextStartedActivity());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        mainController = Robolectric.buildActivity(MainActivity.class, next).setup();
        idle();
        return mainController.get();
    }

    /**
     * Ends the main activity's lifecycle after each test so it does not carry into the next one;
     * skipped when login never got that far.
     */
    @After
    public void closeMain() {
        if (mainController != null) {
            mainController.pause().stop().destroy();
        }
    }

    private static View tab(MainActivity main, int index) {
        tap(((ViewGroup) main.findViewById(R.id.bottom_tab)).getChildAt(index < 2 ? index : index + 1));
        return main.getWindow().getDecorView();
    }

    @Test
    public void pendingPostIsStoredShownThenPublishedAndDeleted() throws Exception {
        MainActivity main = login();
        // Tab 2 shows the zone list; the wait below makes sure the seeded feed has loaded before
        // anything is added.
        View zone = mainTab(main, 2);
        waitFor(() -> feed(zone).contains("今天的公开课很成功，谢谢同学们。"));

        click(zone, R.id.iv_add_new);
        // Moves the main activity to stopped, as it would be under the add screen; restart()
        // further down is only valid from this state.
        mainController.pause().stop();
        ZoneAddNewActivity add = follow(ZoneAddNewActivity.class);
        ((EditText) add.findViewById(R.id.et_add_new_zone)).setText("  图书馆新书到了  ");
        idleFor(1000); // typing time; the send button ignores taps within 500 ms of the last one
        click(add.getWindow().getDecorView(), R.id.title_right_btn);
        assertTrue(add.isFinishing());

        // Reads the pending-post table directly, bypassing the UI, to see exactly what the add
        // screen saved before any upload.
        List<ZonePublish> rows = DBManager.initialized(app).findAll(ZonePublish.class);
        assertEquals(1, rows.size());
        ZonePublish row = rows.get(0);
        assertTrue(row.toString(), row.getId() > 0);
        // The text was typed with two spaces on each side and is stored trimmed.
        assertEquals("图书馆新书到了", row.getZoneContent());
        assertEquals(1, row.getPostStatus());
        assertEquals(Integer.valueOf(0), row.getAnonymous());
        // No pictures were attached, so the image locations are stored as an empty string.
        assertEquals("", row.getImgLocations());

        // back on the zone list: the pending post is read from the table, shown on top, and its upload service started
        mainController.restart().start().resume();
        idle();
        List<ZoneSchoolList> shown = adapter(zone).mListInfo;
        assertEquals("图书馆新书到了", shown.get(0).getContent());
        assertTrue(shown.get(0).isNewZone());
        // The pending entry carries the table row's id, as text, in its userId field; this links
        // the shown row to the stored one.
        assertEquals(String.valueOf(row.getId()), shown.get(0).getUserId());
        assertEquals("今天的公开课很成功，谢谢同学们。", shown.get(1).getContent());
        // Taking the queued service intent both checks that the upload service was requested and
        // gives the intent used to run it below.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(AddZoneService.class.getName(), start.getComponent().getClassName());

        // Started services are not run on their own in this environment, so the service is created
        // and handed the intent with flags 0 and start id 1.
        Robolectric.buildService(AddZoneService.class, start).create().startCommand(0, 1);
        // The service removes the row once the post is published. The following wait requires the
        // post at the top, no longer marked new, with its first and last index both 0, so the
        // pending entry and the server's copy are not shown together.
        waitFor(() -> DBManager.initialized(app).findAll(ZonePublish.class).isEmpty());
        // the refreshed list now carries the server's copy, once
        waitFor(() -> feed(zone).indexOf("图书馆新书到了") == 0 && !adapter(zone).mListInfo.get(0).isNewZone()
                && feed(zone).lastIndexOf("图书馆新书到了") == 0);
    }

    @Test
    public void myQrCodeScannedFromAlbumOpensAddContact() throws Exception {
        MainActivity main = login();
        click(mainTab(main, 3), R.id.my_user_code);
        MyQRCodeActivity qr = follow(MyQRCodeActivity.class);
        // The QR code screen shows the code as a bitmap drawable; its pixels are what gets saved
        // and scanned.
        Bitmap code = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.iv_qrcode)).getDrawable()).getBitmap();
        File png = new File(app.getCacheDir(), "my_qrcode.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the saved file keeps the exact pixels; compress returns false if
            // writing fails.
            assertTrue(code.compress(Bitmap.CompressFormat.PNG, 100, out));
        }

        mainTab(main, 1);
        Fragment msg = null;
        // Keeps the last MainMessageFragment in the manager's list.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            msg = f instanceof MainMessageFragment ? f : msg;
        }
        click(msg.getView(), R.id.title_right_img);
        ListView menu = (ListView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.title_popup_list);
        // Item 2 of the title popup opens the scanner.
        tapItem(menu, 2);
        CaptureActivity capture = follow(CaptureActivity.class);

        tap(withText(capture.getWindow().getDecorView(), "相册"));
        // The album button asks for a picture with ACTION_PICK for a result; the file URI of the
        // saved PNG is then handed back as the picked image.
        ShadowActivity.IntentForResult pick = shadowOf(capture).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(capture).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        idle();

        String imId = com.zenvotra.common.ease.DemoHelper.getInstance().getCurrentUsernName();
        assertFalse(imId == null || imId.isEmpty());
        // The scanner returns the decoded text, which for one's own code is the prefix "users"
        // followed by the chat id.
        assertEquals("users" + imId, shadowOf(capture).getResultIntent().getStringExtra("result"));
        assertTrue(capture.isFinishing());
        AddContactActivity contact = follow(AddContactActivity.class);
        // The add-contact screen receives the bare chat id, without the prefix, under the "msg"
        // extra.
        assertEquals(imId, contact.getIntent().getStringExtra("msg"));
    }

    private static ZoneListAdapter adapter(View root) {
        ListView list = (ListView) root.findViewById(R.id.list_zone_topic);
        // The list has header views, so its adapter is a HeaderViewListAdapter; unwrapping it
        // gives the app's adapter and its backing list.
        return (ZoneListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /** The contents of the zone list's rows, in order. */
    private static List<String> feed(View root) {
        List<String> out = new ArrayList<>();
        for (ZoneSchoolList z : adapter(root).mListInfo) {
            out.add(z.getContent());
        }
        return out;
    }
}
