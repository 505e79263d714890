/*
 * Robolectric tests for the video course library: favourites, play history, category lists and
 * sorting, search, offline downloads and the older course home. Each test logs in as teacher1 and
 * opens the course home from the main screen's video tab. The helpers then move between the home's
 * bottom tabs, the "my study" entries and course rows. Checks are made against the shown texts,
 * toasts, popups and the download manager's state.
 */
package com.zenvotra.eschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvotra.common.app.activity.ESLoginActivity;
import com.zenvotra.eschool.ui.MainActivity;
import com.zenvotra.veducloud.activity.NewVeduCloudActivity;
import com.zenvotra.veducloud.activity.VeduItemDetailActivity;
import com.zenvotra.veducloud.activity.VeduMyCollectActivity;
import com.zenvotra.veducloud.activity.VeduPlayRecordActivity;

import android.view.inputmethod.EditorInfo;

import com.zenvotra.common.widget.expandtab.ExpandTabView;
import com.zenvotra.veducloud.activity.NewVeduSearchActivity;
import com.zenvotra.veducloud.activity.VeduCloudMoreActivity;
import com.zenvotra.veducloud.view.VeduTypeItemView;

import com.zenvotra.common.http.model.CourseDetailResp;
import com.zenvotra.veducloud.activity.VeduCloudActivity;
import com.zenvotra.veducloud.activity.VeduMyDownloadActivity;
import com.zenvotra.veducloud.activity.VeduOfflineDonwloadActivity;
import com.zenvotra.veducloud.activity.VeduSearchActivity;
import com.zenvotra.veducloud.activity.VeduStudyCenterActivity;
import com.zenvotra.veducloud.fragment.ClassDirFragment;
import com.zenvotra.veducloud.fragment.MyDownloadedFragment;
import com.zenvotra.veducloud.view.VeduClassifyItemView;

import io.vov.vitamio.widget.VideoView;

import java.io.File;

import library.xutils.bussiness.download.DownloadVideoManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

/** Jobs J2-J4 and J6-J9 (video course library), from the main screen's middle button. */
public class VideoLibraryTest extends AppTestBase {

    private NewVeduCloudActivity openCourseHome() throws Exception {
        ESLoginActivity login = toLoginScreen();
        submitLogin(login, "teacher1", "123456");
        MainActivity main = follow(MainActivity.class);
        click(main.getWindow().getDecorView(), R.id.bottom_tab_vedu);
        return follow(NewVeduCloudActivity.class);
    }

    /** Taps a course on the course home and opens its detail. */
    private VeduItemDetailActivity openCourse(NewVeduCloudActivity home, String name, int chapters) throws Exception {
        View root = home.getWindow().getDecorView();
        View row = waitFor(() -> withText(root, name));
        // The tap listener sits on the course row, so the walk climbs from the title text to the
        // row with that id.
        while (row.getId() != R.id.vedu_main_item_rlly) {
            row = (View) row.getParent();
        }
        tap(row);
        VeduItemDetailActivity detail = follow(VeduItemDetailActivity.class);
        // The detail is ready once its title shows the name with the chapter count, for example a
        // name followed by (共2课时) for two chapters.
        waitFor(() -> withText(detail.getWindow().getDecorView(), name + "(共" + chapters + "课时)"));
        return detail;
    }

    /** Taps one of the course home's bottom tabs (首页, 分类, 我的). */
    private static void tab(NewVeduCloudActivity home, String label) {
        // The label is a child of its tab view, so the tap goes to the parent.
        tap((View) withText(home.findViewById(R.id.bottom_tab), label).getParent());
    }

    /** From the course home's "my study" page, opens one of its menu entries. */
    private <T extends Activity> T openMyStudy(NewVeduCloudActivity home, int entry, Class<T> cls) throws Exception {
        tab(home, "我的");
        // entry is a view id on the "my study" page, and cls is the activity that entry is
        // expected to start.
        click(home.getWindow().getDecorView(), entry);
        return follow(cls);
    }

    private static void tapRow(AdapterView<?> list, String name) throws Exception {
        // Waiting past the 500 ms guard makes sure this tap is not dropped as a repeat of the
        // previous one.
        idleFor(600); // rows ignore a tap within 500 ms of the last one
        for (int i = 0; i < list.getChildCount(); i++) {
            if (withText(list.getChildAt(i), name) != null) {
                // getPositionForView turns the visible child into its adapter position; only rows
                // currently laid out are searched, and a missing row fails with an AssertionError.
                tapItem(list, list.getPositionForView(list.getChildAt(i)));
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }

    @Test
    public void favouriteAddedOnDetailIsListedAndRemovedInMyFavourites() throws Exception {
        NewVeduCloudActivity home = openCourseHome();
        VeduItemDetailActivity detail = openCourse(home, "网络布线实训", 1);
        // The title's right image on the detail screen adds the course to favourites.
        click(detail.getWindow().getDecorView(), R.id.title_right_img);
        waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));

        VeduMyCollectActivity mine = openMyStudy(home, R.id.vedu_my_collect, VeduMyCollectActivity.class);
        View root = mine.getWindow().getDecorView();
        waitFor(() -> withText(root, "网络布线实训"));
        // The right title button switches the list into edit mode; removing with nothing selected
        // only gives a prompt toast.
        click(root, R.id.title_right_btn);
        click(root, R.id.bottom_todo_action);
        assertEquals("请选择你需要取消收藏的对象", ShadowToast.getTextOfLatestToast());
        tapRow((ListView) StartTest.find(root, ListView.class), "网络布线实训");
        click(root, R.id.bottom_todo_action);
        View popup = shadowOf(app).getLatestPopupWindow().getContentView();
        assertTrue(texts(popup).contains("当前选项是否全部删除?"));
        // Confirming the popup's delete question removes the selected favourite on the server.
        click(popup, R.id.dialog_update_ensure);
        waitFor(() -> "取消成功".equals(ShadowToast.getTextOfLatestToast()));
        idleFor(1000); // the list reloads a second later
        waitFor(() -> withText(root, "网络布线实训") == null);
    }

    @Test
    public void watchedCourseIsInPlayHistoryUntilDeleted() throws Exception {
        NewVeduCloudActivity home = openCourseHome();
        // Opening a course detail is enough to put it in the play history.
        openCourse(home, "电工安全操作", 1);
        VeduPlayRecordActivity history = openMyStudy(home, R.id.vedu_play_record, VeduPlayRecordActivity.class);
        View root = history.getWindow().getDecorView();
        waitFor(() -> withText(root, "电工安全操作"));
        click(root, R.id.title_right_btn);
        tapRow((ListView) StartTest.find(root, ListView.class), "电工安全操作");
        click(root, R.id.bottom_todo_action);
        click(shadowOf(app).getLatestPopupWindow().getContentView(), R.id.dialog_update_ensure);
        waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        idleFor(1000);
        waitFor(() -> withText(root, "电工安全操作") == null);
    }

    @Test
    public void categoryCourseListSortsByTheChosenRank() throws Exception {
        NewVeduCloudActivity home = openCourseHome();
        View type = waitFor(() -> withText(home.getWindow().getDecorView(), "信息技术"));
        // Climbs from the category heading to its whole category block, whose "more" button opens
        // the full course list.
        while (!(type instanceof VeduTypeItemView)) {
            type = (View) type.getParent();
        }
        click(type, R.id.vedu_type_item_more);
        VeduCloudMoreActivity more = follow(VeduCloudMoreActivity.class);
        View root = more.getWindow().getDecorView();
        assertTrue(StartTest.find(root, ExpandTabView.class) != null);
        waitFor(() -> withText(root, "共3门相关课程"));
        String shown = texts(root).toString();
        assertTrue(shown, shown.contains("最新"));
        // The default rank is newest first; choosing the hottest rank from the popup must reorder
        // the same three courses.
        assertTrue(shown, shown.indexOf("Java程序设计基础") < shown.indexOf("Python数据处理"));
        assertTrue(shown, shown.indexOf("Python数据处理") < shown.indexOf("网络布线实训"));

        click(root, R.id.tv_classify_arrow);
        ListView ranks = (ListView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.province);
        tapRow(ranks, "最热");
        idleFor(1000);
        // Polls until the new order shows, returning the text only when Python comes before Java
        // and Java before the wiring course.
        waitFor(() -> {
            String now = texts(root).toString();
            return now.indexOf("Python数据处理") < now.indexOf("Java程序设计基础")
                    && now.indexOf("Java程序设计基础") < now.indexOf("网络布线实训") ? now : null;
        });
    }

    @Test
    public void aCategoryClosedByItsTitleStaysClosedWhenItsCoursesArrive() throws Exception {
        NewVeduCloudActivity home = openCourseHome();
        tab(home, "分类");
        // Takes the first category block on the classify tab and waits until its course grid is
        // filled and shown.
        VeduClassifyItemView first = waitFor(() -> StartTest.find(home.getWindow().getDecorView(), VeduClassifyItemView.class));
        GridView courses = (GridView) first.findViewById(R.id.listView);
        waitFor(() -> courses.getAdapter() != null && courses.getAdapter().getCount() > 0 && courses.isShown());
        // The category is closed by its title while replies may still be pending; the grid must
        // stay hidden after they land.
        tap(first.findViewById(R.id.toptype));
        awaitReplies();
        idle();
        assertEquals(View.GONE, courses.getVisibility());
    }

    @Test
    public void searchShowsHotWordsAndKeepsHistory() throws Exception {
        NewVeduCloudActivity home = openCourseHome();
        click(home.getWindow().getDecorView(), R.id.title_right_img);
        NewVeduSearchActivity search = follow(NewVeduSearchActivity.class);
        View root = search.getWindow().getDecorView();
        waitFor(() -> withText(root.findViewById(R.id.dllayout_search_tags_hot), "Java"));
        EditText input = (EditText) search.findViewById(R.id.vedu_search_editview);
        // An empty search only shows a prompt toast and does not query the server.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
        assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());
        tap(withText(root.findViewById(R.id.dllayout_search_tags_hot), "Java"));
        waitFor(() -> withText(root, "Java程序设计基础"));
        click(root, R.id.tv_classify_arrow);
        // Changing the rank keeps the hot word's filter, so the result is still one course.
        tapRow((ListView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.province), "好评");
        awaitReplies();
        assertTrue(texts(root).toString(), texts(root).contains("共1门相关课程")); // the hot word's courses only
        input.setText("布线");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> withText(root, "共1门相关课程"));
        waitFor(() -> withText(root, "网络布线实训"));
        // Closing search returns to the course home; reopening search must then show "布线" in the
        // history tags.
        click(root, R.id.tv_search_close);

        click(home.getWindow().getDecorView(), R.id.title_right_img);
        View again = follow(NewVeduSearchActivity.class).getWindow().getDecorView();
        assertEquals(View.VISIBLE, again.findViewById(R.id.llyt_search_history).getVisibility());
        tap(withText(again.findViewById(R.id.dllayout_search_tags), "布线"));
        waitFor(() -> withText(again, "网络布线实训"));
    }

    @Test
    public void courseDownloadedFromItsDetailPlaysFromMyDownloadsUntilDeleted() throws Exception {
        NewVeduCloudActivity home = openCourseHome();
        tab(home, "我的");
        // Allows downloads over non-Wi-Fi networks first, since the emulator's network is not
        // Wi-Fi.
        click(home.getWindow().getDecorView(), R.id.vedu_allow_no_wifi); // the emulator's network is not Wi-Fi
        tab(home, "首页");
        VeduItemDetailActivity detail = openCourse(home, "Java程序设计基础", 2);
        CourseDetailResp course = null;
        for (Fragment f : detail.getSupportFragmentManager().getFragments()) {
            // The course data is taken from the chapter directory fragment and passed to the
            // offline download screen, which is started by hand with it as an extra.
            course = f instanceof ClassDirFragment ? ((ClassDirFragment) f).getCourseDetailResp() : course;
        }
        VeduOfflineDonwloadActivity offline = launch(VeduOfflineDonwloadActivity.class,
                new Intent(app, VeduOfflineDonwloadActivity.class).putExtra("KEY_COURSE_DETAIL", course));
        ListView chapters = (ListView) offline.findViewById(R.id.listView);
        assertTrue(texts(row(chapters, 2)).contains("第2课 变量与类型"));
        View root = offline.getWindow().getDecorView();
        click(root, R.id.bottom_todo_action);
        // Downloading with nothing selected gives a prompt; after the select action both chapters
        // are queued, which the wait for two completed downloads confirms.
        assertEquals("请选择需要下载的视频", ShadowToast.getTextOfLatestToast());
        click(root, R.id.bottom_select_action);
        click(root, R.id.bottom_todo_action);
        assertEquals("已添加到下载队列，请到我的下载中查看", ShadowToast.getTextOfLatestToast());
        DownloadVideoManager videos = DownloadVideoManager.getDownloadVideoManager(app);
        String firstUrl = course.getCourseChapterList().get(0).getUrl();
        // Once both downloads finish, the first chapter's saved file path is kept so the test can
        // later check that the file is deleted.
        File first = new File(waitFor(() -> videos.getCompletedDownList().size() == 2
                ? videos.getDownloadInfo(firstUrl) : null).getFileSavePath());
        click(detail.getWindow().getDecorView(), R.id.title_left_img);

        VeduMyDownloadActivity downloads = openMyStudy(home, R.id.vedu_my_download, VeduMyDownloadActivity.class);
        click(downloads.getWindow().getDecorView(), R.id.rb_downloaded);
        assertEquals(1, ((ViewPager) downloads.findViewById(R.id.viewPager)).getCurrentItem());
        View done = null;
        for (Fragment f : downloads.getSupportFragmentManager().getFragments()) {
            done = f instanceof MyDownloadedFragment ? f.getView() : done;
        }
        ListView list = (ListView) done.findViewById(R.id.listView);
        // The downloaded list shows three rows, a course header holding only the course name, and
        // then its two chapters with their durations.
        waitFor(() -> list.getCount() == 3);
        assertEquals("[Java程序设计基础]", texts(row(list, 0)).toString());
        String shown = texts(list).toString();
        assertTrue(shown, shown.contains("第1课 开发环境, 00:12") && shown.contains("第2课 变量与类型, 00:28"));
        // The duration is set for the local file's path only, so a 12345 ms duration proves the
        // player opened the downloaded file.
        ShadowMediaMetadataRetriever.addMetadata(first.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION,
                "12345");
        tapRow(list, "第1课 开发环境");
        VideoView video = (VideoView) follow(VeduItemDetailActivity.class).findViewById(R.id.video_view);
        waitFor(video::isPlaying);
        assertEquals(12345, video.getDuration()); // the downloaded file, not the server's

        // Edit mode, then selecting and deleting, must empty the list, remove the file from disk
        // and clear the manager's completed list.
        click(downloads.getWindow().getDecorView(), R.id.title_right_btn);
        click(done, R.id.bottom_select_action);
        click(done, R.id.bottom_todo_action);
        assertEquals(0, list.getCount());
        assertFalse(first.exists());
        assertTrue(videos.getCompletedDownList().isEmpty());
    }

    @Test
    public void categoryTreeLeadsFromATopCategoryToACourseList() throws Exception {
        NewVeduCloudActivity home = openCourseHome();
        tab(home, "分类");
        View root = home.getWindow().getDecorView();
        TextView leaf = waitFor(() -> withText(root, "网络技术"));
        assertTrue(withText(root, "计算机") != null);
        // The leaf category's parent is the adapter view that holds it; tapping the leaf opens its
        // course list.
        tapRow((AdapterView<?>) leaf.getParent(), "网络技术");
        View more = follow(VeduCloudMoreActivity.class).getWindow().getDecorView();
        waitFor(() -> withText(more, "共1门相关课程"));
        assertTrue(withText(more, "网络布线实训") != null);
    }

    @Test
    public void olderCourseHomeLoadsAndOpensStudyCentreAndSearch() throws Exception {
        // Only logs in and opens the new home; the older home is then launched directly and must
        // load the same courses.
        openCourseHome();
        VeduCloudActivity old = launch(VeduCloudActivity.class, new Intent(app, VeduCloudActivity.class));
        View root = old.getWindow().getDecorView();
        waitFor(() -> withText(root, "Java程序设计基础"));
        click(root, R.id.title_right_img);
        VeduStudyCenterActivity centre = follow(VeduStudyCenterActivity.class);
        click(centre.getWindow().getDecorView(), R.id.vedu_my_collect);
        follow(VeduMyCollectActivity.class);
        // root still belongs to the older home, so its second title image opens the older search
        // screen.
        click(root, R.id.title_right_img_two);
        VeduSearchActivity search = follow(VeduSearchActivity.class);
        View s = search.getWindow().getDecorView();
        EditText input = StartTest.find(s, EditText.class);
        input.setText("Python");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> withText(s, "Python数据处理"));
    }
}
