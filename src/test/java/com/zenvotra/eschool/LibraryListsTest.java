package com.zenvotra.eschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMGroupManager;
import com.zenvotra.common.app.activity.DetailWebActivity;
import com.zenvotra.common.app.activity.ESLoginActivity;
import com.zenvotra.common.ease.db.InviteMessgeDao;
import com.zenvotra.common.ease.domain.InviteMessage;
import com.zenvotra.common.ease.ui.NewFriendsMsgActivity;
import com.zenvotra.eschool.ui.MainActivity;
import com.zenvotra.eschool.ui.home.AnnouncementInfoListActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import library.swipemenu.SwipeMenuLayout;
import library.xlistview.SwipeMenuXListView;
import library.xlistview.XListView;

/** The bundled list classes in their jobs: XListView paging (B1) and SwipeMenuXListView delete (I7). */
public class LibraryListsTest extends AppTestBase {

    private MainActivity loginTeacher() throws Exception {
        ESLoginActivity login = toLoginScreen();
        submitLogin(login, "teacher1", "123456");
        return follow(MainActivity.class);
    }

    /** A finger goes down at (x, y), moves by dx, dy in steps and lifts. */
    static void drag(View v, float x, float y, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
                    x + dx * i / 10, y + dy * i / 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        idle();
    }

    @Test
    public void announcementsPullToRefreshLoadNextPageAndEnd() throws Exception {
        MainActivity main = loginTeacher();
        click(main.getWindow().getDecorView(), R.id.topic_parent);
        AnnouncementInfoListActivity list = follow(AnnouncementInfoListActivity.class);
        XListView xlist = list.getListView();
        waitFor(() -> list.getAdapter().getCount() == 10);
        assertTrue(texts(xlist).contains("关于元旦放假安排的通知"));

        // pull up at the end of the list: page 2 is appended and it is the last one
        xlist.setSelection(xlist.getCount() - 1);
        idle();
        drag(xlist, 100, xlist.getHeight() - 20, 0, -300);
        idleFor(2000);
        waitFor(() -> list.getAdapter().getCount() == 12);
        assertEquals("重阳节慰问活动安排", list.getAdapter().getItem(11).getTitle());
        assertTrue(list.isLoadAllData());
        assertFalse(list.isOnLoading());

        // at the end the footer says so and a further pull starts nothing
        String allData = app.getString(library.swipe.xlistview.R.string.xlistview_footer_hint_alldata);
        assertTrue(texts(xlist).contains(allData));
        drag(xlist, 100, xlist.getHeight() - 20, 0, -300);
        assertFalse(list.isOnLoading());
        assertTrue(texts(xlist).contains(allData));

        // pull down at the top: the first page is fetched again and replaces the rows
        xlist.setSelection(0);
        idle();
        drag(xlist, 100, 20, 0, 600);
        idleFor(1000);
        waitFor(() -> list.getAdapter().getCount() == 10 && !list.isOnLoading());
        assertFalse(list.isLoadAllData());

        // a row opens its page
        tapItem(xlist, 1);
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(DetailWebActivity.class.getName(), detail.getComponent().getClassName());
        assertTrue(detail.getStringExtra("KEY_URL").endsWith("/pages/announcement/a3"));
    }

    @Test
    public void friendRequestNoticeIsSwipeDeleted() throws Exception {
        // teacher1's group that takes members with his approval, made earlier on his phone
        EMChatManager.getInstance().login("1001", "1001", null);
        waitFor(() -> "1001".equals(EMChatManager.getInstance().getCurrentUser()));
        String group = EMGroupManager.getInstance().createPublicGroup("2301班家长群", "", new String[0], true, 200).getGroupId();
        // another user applies to join it, then sends a request, through the chat service as AddReasonActivity does
        EMChatManager.getInstance().login("2003", "2003", null);
        waitFor(() -> "2003".equals(EMChatManager.getInstance().getCurrentUser()));
        EMGroupManager.getInstance().applyJoinToGroup(group, "我想进家长群");
        EMContactManager.getInstance().addContact("1001", "我是张同学");
        EMChatManager.getInstance().logout();

        MainActivity main = loginTeacher();
        waitFor(() -> "1001".equals(EMChatManager.getInstance().getCurrentUser())
                && from(new InviteMessgeDao(app), "2003").contains(null)); // the request, which came last
        mainTab(main, 1); // 消息
        click(main.getWindow().getDecorView(), R.id.rb_downloaded);
        ListView contacts = waitFor(() -> {
            ListView found = null;
            for (ListView l : lists(main.getWindow().getDecorView())) {
                if (texts(l).contains("申请与通知")) {
                    found = l;
                }
            }
            return found;
        });
        tapItem(contacts, 0);
        NewFriendsMsgActivity notices = follow(NewFriendsMsgActivity.class);
        SwipeMenuXListView list = (SwipeMenuXListView) notices.findViewById(R.id.list);
        assertTrue(texts(list).contains("我是张同学"));
        assertTrue(texts(list).contains("申请加入群：2301班家长群")); // the same person's other notice is kept apart

        int rows = list.getCount();
        SwipeMenuLayout row = (SwipeMenuLayout) list.getChildAt(1);
        drag(list, row.getWidth() - 20, row.getTop() + row.getHeight() / 2f, -row.getWidth() / 2f, 0);
        idleFor(500);
        assertTrue(row.isOpen());
        View delete = ((ViewGroup) row.getMenuView()).getChildAt(0);
        assertEquals("删除", ((android.widget.TextView) delete).getText().toString());
        tap(delete);

        assertEquals(rows - 1, list.getCount());
        assertFalse(texts(list).contains("我是张同学"));
        assertTrue(texts(list).contains("申请加入群：2301班家长群"));
        assertEquals(Collections.singletonList(group), from(new InviteMessgeDao(app), "2003"));
    }

    /** The group ids of the stored notices from a user (null for a friend request). */
    private static List<String> from(InviteMessgeDao dao, String user) {
        List<String> groups = new ArrayList<>();
        for (InviteMessage m : dao.getMessagesList()) {
            if (user.equals(m.getFrom())) {
                groups.add(m.getGroupId());
            }
        }
        return groups;
    }

    private static java.util.List<ListView> lists(View v) {
        java.util.List<ListView> out = new java.util.ArrayList<>();
        if (v instanceof ListView) {
            out.add((ListView) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(lists(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }
}
