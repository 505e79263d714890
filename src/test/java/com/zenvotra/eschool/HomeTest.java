/*
 * Robolectric tests of the home screen after a teacher logs in. The first test checks the function
 * grid, news list, notice text and banner, and that tapping each one starts the expected activity.
 * The other two tests edit the pinned functions in the manager screen and then check how the home
 * grid follows. Started activities are read one at a time from the application shadow and matched
 * by class name, so the checks must follow the order of the taps.
 */
package com.zenvotra.eschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zenvotra.common.app.activity.DetailWebActivity;
import com.zenvotra.common.app.activity.DetailWebShareActivity;
import com.zenvotra.common.bean.HomeCache;
import com.zenvotra.common.http.model.HomeFunctions;
import com.zenvotra.common.util.AppUtil;
import com.zenvotra.eschool.ui.home.AnnouncementInfoListActivity;
import com.zenvotra.eschool.ui.home.FunctionManagerActivity;
import com.zenvotra.eschool.ui.home.NewsListActivity;
import com.zenvotra.eschool.ui.home.PrincipalMailboxListActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs A9 (home tab: grid, banner, news, announcement) and A10 (manage the pinned functions). */
public class HomeTest extends AppTestBase {

    /**
     * The eight grid labels expected for teacher1 right after login, in order. The last one, 更多,
     * opens the function manager.
     */
    private static final List<String> PINNED = Arrays.asList("个人空间", "课堂点名", "宿舍查寝", "我的审批", "请假申请",
            "教师考勤", "校长信箱", "更多");

    /**
     * Returns an empty list while the grid has no adapter, so the waitFor lambdas can test the
     * size before the data arrives. Each item is cast to HomeFunction, so any other item type
     * throws ClassCastException.
     */
    private static List<String> names(AdapterView<?> grid) {
        List<String> out = new ArrayList<>();
        for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
            out.add(((HomeFunctions.HomeFunction) grid.getAdapter().getItem(i)).getName());
        }
        return out;
    }

    /**
     * Each call takes the next started intent off the queue. If nothing was started, next is null
     * and getComponent throws a NullPointerException.
     */
    private Intent started(Class<?> cls) {
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void homeShowsServerModulesBannerNewsAndNoticeAndOpensThem() throws Exception {
        View home = loginToHome("teacher1");
        AdapterView<?> grid = (AdapterView<?>) home.findViewById(R.id.func_gridview);
        // The supplier returns null until eight names are present and then returns the list
        // itself, so the assertion compares the whole list, order included.
        assertEquals(PINNED, waitFor(() -> names(grid).size() == 8 ? names(grid) : null));
        AdapterView<?> news = (AdapterView<?>) home.findViewById(R.id.news_listView);
        waitFor(() -> news.getAdapter() != null && news.getAdapter().getCount() == 5);
        assertEquals("关于元旦放假安排的通知", ((TextView) home.findViewById(R.id.topic_desc)).getText().toString());
        assertTrue(texts(home).contains("我院学子在省职业技能大赛中获一等奖"));

        tapFunction(grid, "校长信箱");
        assertEquals("校长信箱", started(PrincipalMailboxListActivity.class).getStringExtra("KEY_TITLE"));
        click(home, R.id.news_more);
        started(NewsListActivity.class);
        // The first news row is expected to carry the n3 page and image.
        tapItem(news, 0);
        Intent row = started(DetailWebShareActivity.class);
        assertTrue(row.getStringExtra("KEY_URL").endsWith("/pages/news/n3"));
        assertTrue(row.getStringExtra("KEY_IMG_URL").endsWith("/files/news_n3.png"));
        click(home, R.id.topic_parent);
        started(AnnouncementInfoListActivity.class);

        // Slide 0 is the first child the banner's ViewPager has laid out.
        ViewPager banner = StartTest.find(home.findViewById(R.id.home_adv), ViewPager.class);
        View slide = banner.getChildAt(0);
        tap(slide);
        assertTrue(started(DetailWebActivity.class).getStringExtra("KEY_URL").contains("/pages/"));
    }

    @Test
    public void managerPinsExactlySevenAndTheHomeGridFollows() throws Exception {
        View home = loginToHome("teacher1");
        AdapterView<?> grid = (AdapterView<?>) home.findViewById(R.id.func_gridview);
        waitFor(() -> names(grid).size() == 8);
        tapFunction(grid, "更多");
        FunctionManagerActivity mgr = follow(FunctionManagerActivity.class);
        View root = mgr.getWindow().getDecorView();
        AdapterView<?> top = (AdapterView<?>) root.findViewById(R.id.top_func_gridview);
        AdapterView<?> all = (AdapterView<?>) root.findViewById(R.id.all_func_gridview);
        waitFor(() -> names(all).contains("校历"));

        // The test expects this sequence to be refused: two pinned items are removed, leaving
        // five, and saving then raises the must-fill-seven toast.
        click(root, R.id.title_right_btn);
        tapFunction(top, "宿舍查寝");
        tapFunction(top, "教师考勤");
        click(root, R.id.title_right_btn);
        assertEquals("置顶区必须置满7个条目", ShadowToast.getTextOfLatestToast());
        // The cache key is the HomeCache class name plus the account type value. Reading it shows
        // that the refused save left seven top functions stored.
        String cacheName = HomeCache.class.getName() + "_" + AppUtil.getAccountType(app).value();
        HomeCache saved = AppUtil.getCacheResp(app, cacheName);
        assertEquals(7, saved.getTopHomeFunctions().size());

        // Adding 校历 and 移动办公 brings the count back to seven, so adding 工资查询 raises the
        // maximum-reached toast.
        tapFunction(all, "校历");
        tapFunction(all, "移动办公");
        tapFunction(all, "工资查询");
        assertEquals("置顶区已经达到最大条目", ShadowToast.getTextOfLatestToast());
        click(root, R.id.title_right_btn);
        click(root, R.id.title_left_img);
        assertTrue(mgr.isFinishing());

        // Expected: the five kept items, then the two added in tap order, then 更多.
        assertEquals(Arrays.asList("个人空间", "课堂点名", "我的审批", "请假申请", "校长信箱", "校历", "移动办公", "更多"),
                names(grid));
        tapFunction(grid, "校历");
        assertTrue(started(DetailWebActivity.class).getStringExtra("KEY_URL").endsWith("/pages/page/calendar"));
        tapFunction(grid, "移动办公");
        // 移动办公 starts no activity. It opens the upgrade popup instead.
        assertNull(shadowOf(app).getNextStartedActivity());
        View popup = shadowOf(app).getLatestPopupWindow().getContentView();
        assertTrue(texts(popup).contains("该功能需要升级到新版本"));
    }

    @Test
    public void managerEditSavedThenADiscardedOneStillReachesTheHomeGrid() throws Exception {
        View home = loginToHome("teacher1");
        AdapterView<?> grid = (AdapterView<?>) home.findViewById(R.id.func_gridview);
        waitFor(() -> names(grid).size() == 8);
        tapFunction(grid, "更多");
        FunctionManagerActivity mgr = follow(FunctionManagerActivity.class);
        View root = mgr.getWindow().getDecorView();
        AdapterView<?> top = (AdapterView<?>) root.findViewById(R.id.top_func_gridview);
        AdapterView<?> all = (AdapterView<?>) root.findViewById(R.id.all_func_gridview);
        waitFor(() -> names(all).contains("校历"));

        // The first right-button tap removes 宿舍查寝 and adds 校历, and the second tap saves. The third
        // tap opens another edit that is left unchanged. Leaving with the back image then shows a
        // dialog, whose ensure button closes the screen.
        click(root, R.id.title_right_btn);
        tapFunction(top, "宿舍查寝");
        tapFunction(all, "校历");
        click(root, R.id.title_right_btn);
        click(root, R.id.title_right_btn);
        click(root, R.id.title_left_img);
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dialog_edit_ensure);
        assertTrue(mgr.isFinishing());

        // The grid shows the saved edit: 宿舍查寝 is gone and 校历 sits before 更多.
        assertEquals(Arrays.asList("个人空间", "课堂点名", "我的审批", "请假申请", "教师考勤", "校长信箱", "校历", "更多"),
                names(grid));
    }
}
