/*
 * Drives the logged-in app under Robolectric through four service paths: viewing and saving the
 * profile photo, a forced update that downloads and installs an APK, network-type changes that
 * stop or keep a running video download, and crash logs that are uploaded after login or kept
 * before it. Results are checked against the stub server's files and uploads, the shadow
 * application's started intents and broadcasts, and files on disk. The update test edits the
 * server's shared "app" seed section and puts both keys back in a finally block, because the
 * server outlives each test.
 */
package com.zenvotra.eschool;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.zenvotra.common.http.model.UserInfo;
import com.zenvotra.common.util.AppUtil;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.zenvotra.common.app.activity.ESLoginActivity;
import com.zenvotra.common.app.activity.ImageDetailActivity;
import com.zenvotra.common.app.activity.myself.PersonInfoActivity;
import com.zenvotra.common.receiver.NetStateBroadcastReceiver;
import com.zenvotra.common.util.FileUtil;
import com.zenvotra.common.util.SharedUtil;
import com.zenvotra.common.util.update.UpdateVersionService;
import com.zenvotra.common.zone.activity.ZoneMyDeatilActivity;
import com.zenvotra.eschool.ui.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import library.xutils.bussiness.download.DownloadInfo;
import library.xutils.bussiness.download.DownloadVideoManager;
import library.xutils.http.http.HttpHandler;
import server.StubServer;

/** Jobs A12 (image viewer and save), A13 (app update), A15 (network change), A16 (crash report upload). */
public class AppServicesTest extends AppTestBase {

    /**
     * Goes from the launcher to the login screen and on to MainActivity as teacher1 with password
     * 123456; follow throws if the next started activity is not MainActivity, so a failed login
     * fails here.
     */
    private MainActivity login() throws Exception {
        ESLoginActivity login = toLoginScreen();
        submitLogin(login, "teacher1", "123456");
        return follow(MainActivity.class);
    }

    /**
     * Downloads a URL's whole body outside the app, so that bytes the app saved can be compared
     * with what the server serves.
     */
    private static byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return readAll(in);
        }
    }

    private static byte[] readAll(InputStream in) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] b = new byte[8192];
        // read returns -1 only at end of stream, and each chunk of n bytes is copied as read, so
        // an empty body gives an empty array.
        for (int n; (n = in.read(b)) != -1; ) {
            out.write(b, 0, n);
        }
        return out.toByteArray();
    }

    @Test
    public void profilePhotoOpensInViewerAndSavesToPictures() throws Exception {
        MainActivity main = login();
        mainTab(main, 3); // 我的
        click(main.getWindow().getDecorView(), R.id.layout_user);
        ZoneMyDeatilActivity zone = follow(ZoneMyDeatilActivity.class);
        click(zone.getWindow().getDecorView(), R.id.cmt_my_detail);
        PersonInfoActivity info = follow(PersonInfoActivity.class);
        click(info.getWindow().getDecorView(), R.id.head_portrait);
        // The viewer intent is taken from the shadow rather than followed, so its image extra can
        // be checked before the viewer is launched.
        Intent next = waitFor(() -> shadowOf(app).getNextStartedActivity());
        String url = next.getStringExtra("KEY_IMG_URL");
        // the photo the server holds for the user (another test may have changed it)
        assertEquals(AppUtil.getCacheResp(app, UserInfo.class).getUserInfo().getPhoto(), url);
        assertTrue(url.startsWith("http://" + serverHost() + "/files/"));
        ImageDetailActivity viewer = launch(ImageDetailActivity.class, next);
        ImageView img = (ImageView) viewer.findViewById(256);
        // Picasso hands finished images to the main thread in batches, 200 ms later
        waitFor(() -> {
            idleFor(200);
            return viewer.findViewById(768).getVisibility() == View.GONE;
        });
        assertNotNull(img.getDrawable());

        // The save must leave exactly one file in this folder, so the length check below relies on
        // the folder holding no pictures before the tap.
        File pictures = new File(FileUtil.getPictureFileDir(app));
        tap(viewer.findViewById(512));
        waitFor(() -> "图片已保存至相册Pictures中".equals(ShadowToast.getTextOfLatestToast()));
        File[] saved = pictures.listFiles();
        assertEquals(1, saved.length);
        assertArrayEquals(fetch(url), Files.readAllBytes(saved[0].toPath()));
        // The saved file must also be announced to the media scanner; get() throws if no such
        // broadcast was sent, which fails the test.
        Intent scan = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction())).findFirst().get();
        assertEquals(Uri.fromFile(saved[0]), scan.getData());
    }

    @Test
    public void forcedUpdateFromHomeDownloadsTheApkAndStartsItsInstall() throws Exception {
        // The server answers from this seed object, so raising latestVersion and setting
        // forceUpdate changes what the app's version check sees; the deep copy keeps the old
        // values for restoring.
        JsonObject seed = StubServer.started().seedSection("app");
        JsonObject before = seed.deepCopy();
        seed.addProperty("latestVersion", "2.2.0");
        seed.addProperty("forceUpdate", true);
        try {
            MainActivity main = login();
            View popup = waitFor(() -> shadowOf(app).getLatestPopupWindow()).getContentView();
            assertTrue(texts(popup).contains("发现新版本"));
            click(popup, R.id.dialog_update_ensure);
            // The confirm button only requests the service, so the test builds
            // UpdateVersionService itself and delivers that intent with start id 1.
            Intent start = shadowOf(app).getNextStartedService();
            assertEquals(UpdateVersionService.class.getName(), start.getComponent().getClassName());
            Robolectric.buildService(UpdateVersionService.class, start).create().startCommand(0, 1);
            // The download runs on a real thread; waitFor keeps idling the main looper until the
            // install intent appears.
            Intent install = waitFor(() -> shadowOf(app).getNextStartedActivity());

            File apk = new File(FileUtil.getReceivedFileDir(main), "Eschool_Teacher_V2.2.0.apk");
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            // The installer reads the APK through a content URI granted for reading, and must get
            // the same bytes the app stored under the versioned file name.
            assertArrayEquals(Files.readAllBytes(apk.toPath()), readAsViewer(install));
            assertEquals("application/vnd.android.package-archive", install.getType());
            assertArrayEquals(fetch("http://" + serverHost() + "/files/eschool.apk"), Files.readAllBytes(apk.toPath()));
        } finally {
            // Restored whether or not the assertions passed, so later tests still see the server's
            // original version data.
            seed.add("latestVersion", before.get("latestVersion"));
            seed.add("forceUpdate", before.get("forceUpdate"));
        }
    }

    /**
     * Marks a network of this type and subtype as connected and active, broadcasts the
     * connectivity change, and idles so the app's receiver has reacted before this returns.
     */
    private void connectivity(int type, int subtype) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type,
                subtype, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
    }

    /**
     * Counts every net-state broadcast so far in this test that carries this state; the -1 default
     * keeps broadcasts lacking the extra from matching.
     */
    private long netStateBroadcasts(int state) {
        return shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> NetStateBroadcastReceiver.NET_STATE_CHANGED_ACTION.equals(i.getAction())
                        && i.getIntExtra("KEY_NET_STATE", -1) == state).count();
    }

    @Test
    public void mobileNetworkStopsVideoDownloadsUnlessAllowed() throws Exception {
        // a video server that sends the first bytes and then stalls, so the download is still running
        try (ServerSocket stalling = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // Serves one connection: headers promise 100000 bytes, only 1000 are sent, then the
            // thread sleeps 20 s; the thread is a daemon so it cannot hold the JVM open.
            Thread serve = new Thread(() -> {
                try (Socket s = stalling.accept()) {
                    OutputStream out = s.getOutputStream();
                    out.write("HTTP/1.1 200 OK\r\nContent-Length: 100000\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                    out.write(new byte[1000]);
                    out.flush();
                    Thread.sleep(20000);
                } catch (Exception ignored) {
                    // the test ended
                }
            });
            serve.setDaemon(true);
            serve.start();
            // Starting on Wi-Fi lets the download begin before any mobile-network rule applies.
            connectivity(ConnectivityManager.TYPE_WIFI, 0);
            DownloadVideoManager videos = DownloadVideoManager.getDownloadVideoManager(app);
            String videoUrl = "http://" + stalling.getInetAddress().getHostAddress() + ":" + stalling.getLocalPort() + "/v.mp4";
            videos.addNewDownload(videoUrl, "v.mp4", new File(app.getFilesDir(), "v.mp4").getPath(), 1, "ch1",
                    "00:10", null, null);
            // Returns this URL's entry once it is LOADING; null keeps waitFor polling up to its
            // 15-second limit.
            DownloadInfo video = waitFor(() -> {
                for (DownloadInfo d : videos.getDownloadList(true)) {
                    if (videoUrl.equals(d.getDownloadUrl()) && d.getState() == HttpHandler.State.LOADING) {
                        return d;
                    }
                }
                return null;
            });

            // With the allow preference on, moving to LTE still sends one state-3 broadcast, yet
            // the download keeps loading.
            SharedUtil.putBoolean(app, "PRE_ALLOW_NOT_WIFI_TODO", true);
            connectivity(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
            assertEquals(1, netStateBroadcasts(3));
            assertEquals(HttpHandler.State.LOADING, video.getState());

            // Returning to Wi-Fi first makes the next LTE switch a fresh change; with the
            // preference off, the second state-3 broadcast must come with the handler cancelled.
            connectivity(ConnectivityManager.TYPE_WIFI, 0);
            SharedUtil.putBoolean(app, "PRE_ALLOW_NOT_WIFI_TODO", false);
            connectivity(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
            assertEquals(2, netStateBroadcasts(3));
            assertTrue(video.getHandler().isCancelled());
            assertEquals(HttpHandler.State.CANCELLED, video.getState());
            videos.removeDownload(video); // the manager outlives this test
        }
    }

    @Test
    public void uncaughtExceptionUploadsTheReportAndDeletesTheLog() throws Exception {
        // After login the app's crash handling must upload the log and empty the crash folder; the
        // nanoTime marker keeps uploads from earlier tests from matching.
        login();
        String marker = "crash-" + System.nanoTime();
        // The uncaught exception reaches the default handler on the dying thread itself, so join
        // returns only after that handler's synchronous work.
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException(marker);
        });
        crashing.start();
        crashing.join();
        File crashDir = new File(app.getFilesDir(), "crash");
        waitFor(() -> crashDir.isDirectory() && crashDir.list().length == 0);
        boolean received = false;
        // |= makes any one uploaded file containing the marker enough.
        for (File f : StubServer.started().uploads()) {
            received |= new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).contains(marker);
        }
        assertTrue(received);
    }

    @Test
    public void crashesBeforeAnyLoginKeepTheirLogsForLater() throws Exception {
        // With no login the logs must stay in the crash folder; all files are joined and both
        // suffixed messages must appear.
        String marker = "crash-" + System.nanoTime();
        for (String which : new String[] {"first", "second"}) { // two crashes within a second: two reports
            Thread crashing = new Thread(() -> {
                throw new IllegalStateException(marker + which);
            });
            crashing.start();
            crashing.join();
        }
        // Advances the main looper clock by one second so work the crashes posted there has run.
        idleFor(1000);
        String logs = "";
        for (File log : new File(app.getFilesDir(), "crash").listFiles()) {
            logs += new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
        }
        assertTrue(logs.contains(marker + "first") && logs.contains(marker + "second"));
    }
}
