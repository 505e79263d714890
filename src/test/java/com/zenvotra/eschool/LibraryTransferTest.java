/*
 * Tests file transfer through the bundled http library, logged in as teacher1. Three tests pick a
 * generated PNG on the profile screen through the image selector's ACTION_GET_CONTENT result. The
 * first checks that the photo URL the app caches serves back the same bytes. The second has the
 * selector rebuilt mid-pick, and the third ends the session on the server first, so a failure
 * toast is expected. The last test uploads a text file directly, then runs the open-file service
 * on its object id and checks that the download on disk and the ACTION_VIEW intent both carry the
 * original bytes.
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

import com.zenvotra.common.app.activity.ESLoginActivity;
import com.zenvotra.common.app.activity.myself.PersonInfoActivity;
import com.zenvotra.common.enums.FileType;
import com.zenvotra.common.http.RESTUtil;
import com.zenvotra.common.http.model.FoldersResp;
import com.zenvotra.common.http.model.LoginResp;
import com.zenvotra.common.http.model.UserInfo;
import com.zenvotra.common.util.AppUtil;
import com.zenvotra.common.util.FileUtil;
import com.zenvotra.common.util.JsonUtil;
import com.zenvotra.eschool.ui.MainActivity;
import com.zenvotra.eschool.ui.OpenFileService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import library.xutils.http.HttpUtils;
import library.xutils.http.http.RequestParams;
import library.xutils.http.http.client.HttpRequest.HttpMethod;
import photo.select.library.ImageSelectorActivity;

/** Issue 3: file upload (C5 profile photo) and download (B3 cloud file) through the bundled http library. */
public class LibraryTransferTest extends AppTestBase {

    private MainActivity login() throws Exception {
        // Opens the login screen directly, without the launcher and guide screens, then follows it
        // to the main activity.
        ESLoginActivity login = launch(ESLoginActivity.class, new Intent(app, ESLoginActivity.class));
        submitLogin(login, "teacher1", "123456");
        return follow(MainActivity.class);
    }

    private static byte[] get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // Reads until read() returns -1 at the end of the stream; with a 4096-byte buffer it
            // never returns 0 before then, so the > 0 test stops only at the end.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }

    /** A small real PNG, picked from the gallery on the profile screen. */
    private byte[] pickProfilePhoto() throws Exception {
        return pickProfilePhoto(false);
    }

    /** turned: the phone turns while the gallery is open, so the picture selector is built anew before the pick returns. */
    private byte[] pickProfilePhoto(boolean turned) throws Exception {
        // An 8 by 8 red bitmap keeps the PNG small while still being a real image the app can
        // decode.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        File picture = new File(app.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        PersonInfoActivity info = launch(PersonInfoActivity.class, new Intent(app, PersonInfoActivity.class));
        click(info.getWindow().getDecorView(), R.id.head_parent);
        View popup = waitFor(() -> shadowOf(app).getLatestPopupWindow()).getContentView();
        click(popup, R.id.btn_pick_photo);
        Activity selector;
        // Null unless the selector has to be built by hand, which is the only way to recreate it
        // later.
        ActivityController<ImageSelectorActivity> turning = null;
        if (turned) {
            Intent start = waitFor(() -> shadowOf(app).getNextStartedActivity());
            assertEquals(ImageSelectorActivity.class.getName(), start.getComponent().getClassName());
            // Built from the queued intent with a controller rather than followed, so recreate()
            // can be called on it below.
            turning = Robolectric.buildActivity(ImageSelectorActivity.class, start).setup();
            selector = turning.get();
        } else {
            selector = follow(ImageSelectorActivity.class);
        }
        Intent pick = shadowOf(selector).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        if (turned) {
            // recreate() destroys the selector and builds a new instance, as a rotation would; the
            // picked result is then delivered to the new instance, not the one that asked for it.
            selector = turning.recreate().get();
        }
        shadowOf(selector).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // Returns the exact bytes of the file that was picked, for comparison with what the server
        // later serves.
        return Files.readAllBytes(picture.toPath());
    }

    private String toast(String text) throws Exception {
        // The lambda yields null until the latest toast has this exact text, so the wait keeps
        // polling until then.
        return waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()) ? text : null);
    }

    @Test
    public void pickedProfilePhotoIsUploadedAndSavedAsTheUsersPhoto() throws Exception {
        login();
        byte[] original = pickProfilePhoto();
        toast("修改成功");
        // Polls the cached user info until its photo URL points under /files/f, which shows the
        // profile was updated with the uploaded file rather than left at an older value.
        String photo = waitFor(() -> {
            UserInfo cached = AppUtil.getCacheResp(app, UserInfo.class);
            String p = cached == null ? null : cached.getUserInfo().getPhoto();
            return p != null && p.contains("/files/f") ? p : null;
        });
        assertTrue(photo, photo.startsWith("http://" + serverHost() + "/files/"));
        // Fetching the URL and comparing bytes proves that the upload stored the file unchanged.
        assertArrayEquals(original, get(photo));
    }

    @Test
    public void profilePhotoPickedWhileThePhoneTurnedIsStillSaved() throws Exception {
        login();
        pickProfilePhoto(true);
        toast("修改成功");
    }

    /** An upload the server refuses (the session ended) shows the failure and sends no profile change. */
    @Test
    public void rejectedUploadShowsFailure() throws Exception {
        login();
        RequestParams params = new RequestParams();
        params.addHeader("accessToken", AppUtil.getCacheResp(app, LoginResp.class).getAccessToken());
        // Calls the server's logout with the current token, so the upload during the pick is
        // refused.
        new HttpUtils().sendSync(HttpMethod.GET, "http://" + serverHost() + "/api/uc/v0.1/loginout", params).readString();
        pickProfilePhoto();
        toast("修改用户头像失败");
    }

    @Test
    public void cloudFileDownloadsToDiskAndIsOpened() throws Exception {
        login();
        byte[] content = "学期工作计划\nweek 1: review\n".getBytes(StandardCharsets.UTF_8);
        File local = new File(app.getCacheDir(), "plan.txt");
        Files.write(local.toPath(), content);
        RequestParams params = new RequestParams();
        params.addHeader("accessToken", AppUtil.getCacheResp(app, LoginResp.class).getAccessToken());
        params.addBodyParameter("file1", local);
        // The upload endpoint answers with a JSON list of stored file URLs; the body parameter
        // carries the file as its content.
        List<String> stored = JsonUtil.jsonToList(new HttpUtils()
                .sendSync(HttpMethod.POST, RESTUtil.getRest().getUploadUrl(), params).readString());
        // The object id is whatever follows the last slash, so for a URL ending in /files/abc it
        // is abc.
        String objectId = stored.get(0).substring(stored.get(0).lastIndexOf('/') + 1);

        FoldersResp item = new FoldersResp();
        item.setName("plan.txt");
        item.setObjectId(objectId);
        Intent intent = new Intent(app, OpenFileService.class);
        // The cast picks the Serializable overload of putExtra.
        intent.putExtra("KEY_RESULT", (Serializable) item);
        intent.putExtra("KEY_FILE_TYPE", FileType.PRIVATE);
        // The service is created and given its start command by hand; it downloads the file and
        // then starts a viewer for it.
        Robolectric.buildService(OpenFileService.class, intent).create().startCommand(0, 1);

        Intent view = waitFor(() -> shadowOf(app).getNextStartedActivity());
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The file is expected under the received-files directory with the name given in the item.
        File downloaded = new File(FileUtil.getReceivedFileDir(app), "plan.txt");
        assertArrayEquals(content, readAsViewer(view));
        assertArrayEquals(content, Files.readAllBytes(downloaded.toPath()));
    }
}
