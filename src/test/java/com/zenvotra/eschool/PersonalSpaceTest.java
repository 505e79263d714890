/*
 * Drives the personal-space screen and the news list of an app hosted by Robolectric that talks to
 * a stub server, and checks both what the screen shows and what the server stored. The helpers
 * read the FoldersResp names a ListView shows and turn a name into an adapter position that counts
 * header views. The tests then act on that row by a tap, by its share button or by a
 * swipe-to-delete. A download is checked by taking the service intent the screen queued, running
 * OpenFileService by hand, and comparing the saved file with the bytes the ACTION_VIEW intent
 * delivers. Login must come before openSpace, since openSpace starts from the home grid.
 */
package com.zenvotra.eschool;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.zenvotra.common.app.activity.DetailWebShareActivity;
import com.zenvotra.common.http.model.FoldersResp;
import com.zenvotra.common.http.RESTUtil;
import com.zenvotra.common.http.model.LoginResp;
import com.zenvotra.common.util.AppUtil;
import com.zenvotra.common.util.FileUtil;
import com.zenvotra.eschool.ui.OpenFileService;
import com.zenvotra.eschool.ui.home.NewsListActivity;
import com.zenvotra.eschool.ui.home.PersonalFileListActivity;
import com.zenvotra.eschool.ui.home.PersonalSpaceActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import library.swipemenu.SwipeMenuLayout;
import library.xutils.http.HttpUtils;
import library.xutils.http.http.RequestParams;
import library.xutils.http.http.client.HttpRequest.HttpMethod;
import server.StubServer;

/** Jobs B3 (personal cloud space, code 1) and B2 (news list with paging → share detail). */
public class PersonalSpaceTest extends AppTestBase {

    /**
     * Logs in as teacher1 and opens the space from the home view that results.
     */
    private View openSpace() throws Exception {
        return openSpace(loginToHome("teacher1"));
    }

    /**
     * Taps the grid cell labelled 个人空间 on the given home, follows to PersonalSpaceActivity, and
     * returns its decor view with both lists unfolded.
     */
    private View openSpace(View home) throws Exception {
        tapFunction((AdapterView<?>) home.findViewById(R.id.func_gridview), "个人空间");
        View space = follow(PersonalSpaceActivity.class).getWindow().getDecorView();
        click(space, R.id.my_files_container); // both lists start folded: a tap opens each
        click(space, R.id.shared_files_container);
        return space;
    }

    /** The names of the rows a list shows (the header row holds none). */
    private static List<String> names(ListView list) {
        List<String> out = new ArrayList<>();
        // The adapter is re-checked for null on each pass, so a list not yet filled gives an empty
        // result instead of failing. Items that are not FoldersResp are skipped, so the result's
        // indexes count only folder and file rows.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof FoldersResp) {
                out.add(((FoldersResp) item).getName());
            }
        }
        return out;
    }

    /**
     * Finds the name among the shown rows and adds the header count to get an AdapterView
     * position; with one header, the third named row (index 2) becomes position 3. An absent name
     * fails with the names currently shown.
     */
    private static int position(ListView list, String name) {
        int i = names(list).indexOf(name);
        assertTrue(name + " in " + names(list), i >= 0);
        return i + list.getHeaderViewsCount();
    }

    /** Taps a row; rows ignore a second tap within half a second. */
    private static void tap(ListView list, String name) throws Exception {
        tapItem(list, position(list, name));
    }

    /**
     * The position includes headers because the adapter a ListView with headers returns wraps the
     * headers as well, so getItem expects the shifted position.
     */
    private static FoldersResp item(ListView list, String name) {
        return (FoldersResp) list.getAdapter().getItem(position(list, name));
    }

    private static View row(ListView list, String name) {
        // The row view at that position is a SwipeMenuLayout, and its content view holds the
        // per-row controls such as the share button.
        return ((SwipeMenuLayout) row(list, position(list, name))).getContentView();
    }

    /** A finger swipes the row to the left and taps the 删除 it uncovers. */
    private static void swipeDelete(ListView list, String name) {
        SwipeMenuLayout row = (SwipeMenuLayout) row(list, position(list, name));
        // Starts 20 px inside the right edge at mid-height and drags left by half the row width; a
        // 400 px row starts at x 380 and moves 200 px. The 500 ms idle lets the menu open before
        // its first child is tapped.
        LibraryListsTest.drag(list, row.getWidth() - 20, row.getTop() + row.getHeight() / 2f, -row.getWidth() / 2f, 0);
        idleFor(500);
        tap(row.getMenuView().getChildAt(0));
    }

    /**
     * Clicks a view by id inside the most recently shown dialog.
     */
    private static void dialogClick(int id) {
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), id);
    }

    /**
     * Keeps the names of the server's "space" rows whose ownerId equals owner, which shows what
     * the server holds whatever the screen displays.
     */
    private static List<String> serverNames(String owner) {
        List<String> out = new ArrayList<>();
        for (JsonElement row : StubServer.started().rows("space")) {
            if (owner.equals(row.getAsJsonObject().get("ownerId").getAsString())) {
                out.add(row.getAsJsonObject().get("name").getAsString());
            }
        }
        return out;
    }

    /** Runs the download service the screen started, and returns the file the app then opened. */
    private File runDownload(String name) throws Exception {
        // Polls until the screen has queued a started service. That service must be
        // OpenFileService, and it must carry the tapped FoldersResp under KEY_RESULT.
        Intent service = waitFor(() -> shadowOf(app).getNextStartedService());
        assertEquals(OpenFileService.class.getName(), service.getComponent().getClassName());
        assertEquals(name, ((FoldersResp) service.getSerializableExtra("KEY_RESULT")).getName());
        // The queued intent is only recorded, so the service is built here and given one start
        // command, after which it saves the file and starts the viewer.
        Robolectric.buildService(OpenFileService.class, service).create().startCommand(0, 1);
        Intent view = waitFor(() -> shadowOf(app).getNextStartedActivity());
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The file is expected in the received-files directory under the item's own name, and the
        // bytes the viewer intent yields must equal the saved bytes.
        File file = new File(FileUtil.getReceivedFileDir(app), name);
        assertArrayEquals(Files.readAllBytes(file.toPath()), readAsViewer(view));
        return file;
    }

    @Test
    public void spaceListsMyAndSharedFilesOpensAFolderAndDownloadsFiles() throws Exception {
        View space = openSpace();
        ListView mine = (ListView) space.findViewById(R.id.my_files);
        ListView shared = (ListView) space.findViewById(R.id.shared_files);
        waitFor(() -> names(mine).contains("学期工作计划.txt") && names(shared).contains("班级通讯录.txt"));
        assertTrue(texts(space).contains("我的文件") && texts(space).contains("共享文件"));
        // The folder 教学资料 must be listed before the file in my list.
        assertTrue(names(mine).indexOf("教学资料") < names(mine).indexOf("学期工作计划.txt"));
        // My list includes a file that also appears in the shared list, but not 实训安排.txt.
        assertTrue(names(mine).contains("班级通讯录.txt"));
        assertFalse(names(mine).contains("实训安排.txt"));

        // Tapping a shared file starts a download, and the saved text is compared in full.
        tap(shared, "班级通讯录.txt");
        assertEquals("陈晓明 13900000001\n刘婷 13900000002\n",
                new String(Files.readAllBytes(runDownload("班级通讯录.txt").toPath()), StandardCharsets.UTF_8));

        // Tapping a folder opens PersonalFileListActivity instead of downloading, and that list
        // must hold exactly one file.
        tap(mine, "教学资料");
        PersonalFileListActivity folder = follow(PersonalFileListActivity.class);
        ListView files = (ListView) folder.findViewById(R.id.xlistView);
        waitFor(() -> names(files).contains("第一章课件.txt"));
        assertEquals(1, names(files).size());
        tap(files, "第一章课件.txt");
        assertArrayEquals("第一章 网络基础\n1.1 网络的组成\n".getBytes(StandardCharsets.UTF_8),
                Files.readAllBytes(runDownload("第一章课件.txt").toPath()));
        // now on disk: a second tap opens it without downloading
        tap(files, "第一章课件.txt");
        // With the file already saved, only an ACTION_VIEW activity start is queued and no
        // service.
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
        assertEquals(null, shadowOf(app).getNextStartedService());
    }

    /** A folder made elsewhere (the screen shows no new-folder control: it hides its title button). */
    private void folderMadeElsewhere(String name) throws Exception {
        // Posts folderName synchronously with the cached login's accessToken to the upload URL,
        // with "public" replaced by "private". readString consumes the reply, so the folder exists
        // before the space screen loads.
        RequestParams params = new RequestParams();
        params.addHeader("accessToken", AppUtil.getCacheResp(app, LoginResp.class).getAccessToken());
        params.addBodyParameter("folderName", name);
        new HttpUtils().sendSync(HttpMethod.POST, RESTUtil.getRest().getUploadUrl().replace("public", "private"), params)
                .readString();
    }

    @Test
    public void shareUnshareAndSwipeDeleteAFolder() throws Exception {
        // Login comes first because the folder request needs the cached access token; the space is
        // opened only after the folder exists.
        View home = loginToHome("teacher1");
        folderMadeElsewhere("期末材料");
        View space = openSpace(home);
        ListView mine = (ListView) space.findViewById(R.id.my_files);
        ListView shared = (ListView) space.findViewById(R.id.shared_files);
        // The folder made elsewhere must be the first row of my list.
        waitFor(() -> names(mine).contains("学期工作计划.txt") && "期末材料".equals(names(mine).get(0)));

        // The share button opens a confirm dialog, and confirming it reloads both lists.
        tap(row(mine, "学期工作计划.txt").findViewById(R.id.file_share));
        dialogClick(R.id.dialog_share_ensure);
        // both lists reload: the file shows as shared in mine and appears in the shared list
        waitFor(() -> names(shared).contains("学期工作计划.txt") && item(mine, "学期工作计划.txt").isShared());

        // The same button on the now-shared file, when confirmed, unshares it, while the other
        // shared file stays listed.
        tap(row(mine, "学期工作计划.txt").findViewById(R.id.file_share));
        dialogClick(R.id.dialog_share_ensure);
        waitFor(() -> !names(shared).contains("学期工作计划.txt") && !item(mine, "学期工作计划.txt").isShared());
        assertTrue(names(shared).contains("班级通讯录.txt"));

        // Deleting through the swipe menu must remove the folder from the list and from the
        // server's rows for owner "1001".
        swipeDelete(mine, "期末材料");
        waitFor(() -> !names(mine).contains("期末材料"));
        assertFalse(serverNames("1001").contains("期末材料"));
    }

    /** A finger pulls the list up at its end. */
    private static void pullUp(ListView list) {
        // Scrolls to the last row, then drags 300 px upward starting 20 px above the list's
        // bottom, which is the pull that asks for the next page; the 2 s idle lets that load
        // finish.
        list.setSelection(list.getCount() - 1);
        idle();
        LibraryListsTest.drag(list, 100, list.getHeight() - 20, 0, -300);
        idleFor(2000);
    }

    @Test
    public void newsListPagesToTheEndAndOpensTheShareDetail() throws Exception {
        // The first page holds 10 items and one pull brings the count to 11. A second pull adds
        // nothing, which shows the list has reached its end.
        click(loginToHome("teacher1"), R.id.news_more);
        NewsListActivity news = follow(NewsListActivity.class);
        waitFor(() -> news.getAdapter().getCount() == 10);
        assertEquals("我院学子在省职业技能大赛中获一等奖", news.getAdapter().getItem(0).getTitle());
        ListView list = news.getListView();
        pullUp(list);
        waitFor(() -> news.getAdapter().getCount() == 11);
        pullUp(list);
        idle();
        assertEquals(11, news.getAdapter().getCount());

        // Header count plus 10 is the eleventh news item; its detail must open /pages/news/n11
        // with the title 新闻资讯.
        tapItem(list, list.getHeaderViewsCount() + 10);
        DetailWebShareActivity detail = follow(DetailWebShareActivity.class);
        assertEquals("http://" + serverHost() + "/pages/news/n11", detail.getIntent().getStringExtra("KEY_URL"));
        assertEquals("新闻资讯", detail.getIntent().getStringExtra("KEY_TITLE"));
    }
}
