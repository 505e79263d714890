package com.zenvotra.eschool;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.zenvotra.common.app.activity.DetailWebShareActivity;
import com.zenvotra.common.app.activity.ESLoginActivity;
import com.zenvotra.common.http.model.FoldersResp;
import com.zenvotra.common.http.model.HomeFunctions;
import com.zenvotra.common.util.FileUtil;
import com.zenvotra.eschool.ui.MainActivity;
import com.zenvotra.eschool.ui.OpenFileService;
import com.zenvotra.eschool.ui.home.NewsListActivity;
import com.zenvotra.eschool.ui.home.PersonalFileListActivity;
import com.zenvotra.eschool.ui.home.PersonalSpaceActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import library.swipemenu.SwipeMenuLayout;
import server.StubServer;

/** Jobs B3 (personal cloud space, code 1) and B2 (news list with paging → share detail). */
public class PersonalSpaceTest extends AppTestBase {

    private View loginToHome() throws Exception {
        ESLoginActivity login = toLoginScreen();
        submitLogin(login, "teacher1", "123456");
        return follow(MainActivity.class).getWindow().getDecorView();
    }

    private View openSpace() throws Exception {
        AdapterView<?> grid = (AdapterView<?>) loginToHome().findViewById(R.id.func_gridview);
        int i = waitFor(() -> {
            for (int k = 0; grid.getAdapter() != null && k < grid.getAdapter().getCount(); k++) {
                if ("1".equals(((HomeFunctions.HomeFunction) grid.getAdapter().getItem(k)).getCode())) {
                    return k;
                }
            }
            return null;
        });
        grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
        idle();
        return follow(PersonalSpaceActivity.class).getWindow().getDecorView();
    }

    /** The names of the rows a list shows (the header row holds none). */
    private static List<String> names(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof FoldersResp) {
                out.add(((FoldersResp) item).getName());
            }
        }
        return out;
    }

    private static int position(ListView list, String name) {
        int i = names(list).indexOf(name);
        assertTrue(name + " in " + names(list), i >= 0);
        return i + list.getHeaderViewsCount();
    }

    /** Taps a row; rows ignore a second tap within half a second. */
    private static void tap(ListView list, String name) throws Exception {
        clearTapGuard();
        int p = position(list, name);
        list.performItemClick(list.getAdapter().getView(p, null, list), p, p);
        idle();
    }

    private static FoldersResp item(ListView list, String name) {
        return (FoldersResp) list.getAdapter().getItem(position(list, name));
    }

    private static View row(ListView list, String name) {
        int p = position(list, name);
        return ((SwipeMenuLayout) list.getAdapter().getView(p, null, list)).getContentView();
    }

    private static void swipeDelete(ListView list, String name) {
        int p = position(list, name);
        SwipeMenuLayout row = (SwipeMenuLayout) list.getAdapter().getView(p, null, list);
        row.onSwipeStart();
        row.swipe(-1000);
        row.getMenuView().getChildAt(0).performClick();
        idle();
    }

    private static void dialogClick(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(id).performClick();
        idle();
    }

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
        Intent service = waitFor(() -> shadowOf(app).getNextStartedService());
        assertEquals(OpenFileService.class.getName(), service.getComponent().getClassName());
        assertEquals(name, ((FoldersResp) service.getSerializableExtra("KEY_RESULT")).getName());
        Robolectric.buildService(OpenFileService.class, service).create().startCommand(0, 1);
        Intent view = waitFor(() -> shadowOf(app).getNextStartedActivity());
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        File file = new File(FileUtil.getReceivedFileDir(app), name);
        assertEquals(Uri.fromFile(file), view.getData());
        return file;
    }

    @Test
    public void spaceListsMyAndSharedFilesOpensAFolderAndDownloadsFiles() throws Exception {
        View space = openSpace();
        ListView mine = (ListView) space.findViewById(R.id.my_files);
        ListView shared = (ListView) space.findViewById(R.id.shared_files);
        waitFor(() -> names(mine).contains("学期工作计划.txt") && names(shared).contains("班级通讯录.txt"));
        assertTrue(names(mine).indexOf("教学资料") < names(mine).indexOf("学期工作计划.txt"));
        assertTrue(names(mine).contains("班级通讯录.txt"));
        assertFalse(names(mine).contains("实训安排.txt"));

        tap(shared, "班级通讯录.txt");
        assertEquals("陈晓明 13900000001\n刘婷 13900000002\n",
                new String(Files.readAllBytes(runDownload("班级通讯录.txt").toPath()), StandardCharsets.UTF_8));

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
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
        assertEquals(null, shadowOf(app).getNextStartedService());
    }

    @Test
    public void newFolderShareUnshareAndDelete() throws Exception {
        View space = openSpace();
        ListView mine = (ListView) space.findViewById(R.id.my_files);
        ListView shared = (ListView) space.findViewById(R.id.shared_files);
        waitFor(() -> names(mine).contains("学期工作计划.txt"));

        // the title button (hidden by the screen) opens the new folder dialog
        click(space, R.id.title_right_btn);
        dialogClick(R.id.dialog_new_folder_ensure);
        assertEquals("输入文件夹名称", ShadowToast.getTextOfLatestToast());
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_new_folder_name)).setText(" 期末材料 ");
        dialogClick(R.id.dialog_new_folder_ensure);
        waitFor(() -> "期末材料".equals(names(mine).get(0)));
        assertTrue(serverNames("1001").contains("期末材料"));

        row(mine, "学期工作计划.txt").findViewById(R.id.file_share).performClick();
        idle();
        dialogClick(R.id.dialog_share_ensure);
        // both lists reload: the file shows as shared in mine and appears in the shared list
        waitFor(() -> names(shared).contains("学期工作计划.txt") && item(mine, "学期工作计划.txt").isShared());

        row(mine, "学期工作计划.txt").findViewById(R.id.file_share).performClick();
        idle();
        dialogClick(R.id.dialog_share_ensure);
        waitFor(() -> !names(shared).contains("学期工作计划.txt") && !item(mine, "学期工作计划.txt").isShared());
        assertTrue(names(shared).contains("班级通讯录.txt"));

        swipeDelete(mine, "期末材料");
        waitFor(() -> !names(mine).contains("期末材料"));
        assertFalse(serverNames("1001").contains("期末材料"));
    }

    @Test
    public void newsListPagesToTheEndAndOpensTheShareDetail() throws Exception {
        click(loginToHome(), R.id.news_more);
        NewsListActivity news = follow(NewsListActivity.class);
        waitFor(() -> news.getAdapter().getCount() == 10);
        assertEquals("我院学子在省职业技能大赛中获一等奖", news.getAdapter().getItem(0).getTitle());
        news.onLoadMore();
        idleFor(2000);
        waitFor(() -> news.getAdapter().getCount() == 11);
        news.onLoadMore();
        idleFor(2000);
        idle();
        assertEquals(11, news.getAdapter().getCount());

        ListView list = news.getListView();
        int last = list.getHeaderViewsCount() + 10;
        list.performItemClick(list.getAdapter().getView(last, null, list), last, last);
        idle();
        DetailWebShareActivity detail = follow(DetailWebShareActivity.class);
        assertEquals("http://" + serverHost() + "/pages/news/n11", detail.getIntent().getStringExtra("KEY_URL"));
        assertEquals("新闻资讯", detail.getIntent().getStringExtra("KEY_TITLE"));
    }
}
