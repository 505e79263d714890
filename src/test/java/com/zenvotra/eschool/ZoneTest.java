/*
 * Robolectric tests cover the rest of the zone feature: feed refresh, paging and hot order, a
 * post's comments and likers, the related-to-me badge, the my-zone hub and nickname, a user's page
 * and the image viewer. Each test logs in through tab(), which keeps MainActivity's controller in
 * mainController. online() and child() find MainOnlineFragment and its child fragments to reach
 * the feed adapters. Test data is made by calling the zone REST service directly and checked by
 * reading StubServer's rows. closeMain destroys mainController and, where a test built it,
 * hubController.
 */
package com.zenvotra.eschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.GridView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zenvotra.common.app.activity.ESLoginActivity;
import com.zenvotra.common.enums.ClientType;
import com.zenvotra.common.util.SharedUtil;
import com.zenvotra.common.ease.ui.ChatActivity;
import com.zenvotra.common.http.zone.ZoneComments;
import com.zenvotra.common.http.zone.ZoneZanList;
import com.zenvotra.common.http.zone.ZoneZanResp;
import com.zenvotra.common.zone.activity.ZoneAboutActivity;
import com.zenvotra.common.zone.activity.ZoneCommentsActivity;
import com.zenvotra.common.zone.activity.ZoneDetailActivity;
import com.zenvotra.common.zone.activity.ZoneMyDeatilActivity;
import com.zenvotra.common.zone.activity.ZoneMyListActivity;
import com.zenvotra.common.zone.activity.ZoneUserListActivity;
import com.zenvotra.common.zone.activity.UpdateNickNameActivity;
import com.zenvotra.common.zone.activity.ZoneZansActivity;
import com.zenvotra.common.zone.adapter.ZansAvaterGalleryAdapter;
import com.zenvotra.common.zone.adapter.ZoneListAdapter;
import com.zenvotra.common.http.RESTUtil;
import com.zenvotra.common.http.zone.AddZone;
import com.zenvotra.common.http.zone.ZoneSchoolList;
import com.zenvotra.common.http.model.LoginResp;
import com.zenvotra.common.util.AppUtil;
import com.zenvotra.common.zone.fragment.ZoneAllFagment;
import com.zenvotra.common.zone.fragment.ZoneHotFagment;
import com.zenvotra.common.zone.activity.ImagesShowDetailActivity;
import com.zenvotra.common.zone.fragment.ImageFragment;
import com.zenvotra.eschool.ui.MainActivity;
import com.zenvotra.eschool.ui.fragment.MainOnlineFragment;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import server.StubServer;

/** H4 post detail, H6 related to me, H8 my zone hub and nickname, H7 a user's page (H2/H3: ZonePublishTest). */
public class ZoneTest extends AppTestBase {

    /**
     * Built by tab() or by a test; destroyed in closeMain.
     */
    private ActivityController<MainActivity> mainController;
    /**
     * Set only by the nickname test, which has to pause and resume the hub by hand.
     */
    private ActivityController<ZoneMyDeatilActivity> hubController;

    @After
    public void closeMain() {
        if (mainController != null) {
            mainController.pause().stop().destroy();
        }
        if (hubController != null) {
            hubController.pause().stop().destroy();
        }
    }

    /** Login as teacher1 and show the given main tab (2: zone, 3: my). */
    private View tab(int page) throws Exception {
        // The default account used by most tests.
        return tab("teacher1", page);
    }

    /**
     * Waits for the MainActivity that login starts, builds it through its whole setup, idles, and
     * switches to the requested tab.
     */
    private View tab(String account, int page) throws Exception {
        ESLoginActivity login = launch(ESLoginActivity.class, new Intent(app, ESLoginActivity.class));
        submitLogin(login, account, "123456");
        Intent next = waitFor(() -> shadowOf(app).getNextStartedActivity());
        mainController = Robolectric.buildActivity(MainActivity.class, next).setup();
        idle();
        return mainTab(mainController.get(), page);
    }

    /** The zone tab's feed position of the given post, loading older pages until it is there. */
    private int feedRow(String timelineId) throws Exception {
        // Positions come from the feed under the All fragment, so a post deep in the seeded data
        // needs load-more rounds.
        ZoneAllFagment all = child(ZoneAllFagment.class);
        ZoneListAdapter feed = feedOf(all.getView());
        waitFor(() -> !feed.mListInfo.isEmpty());
        while (true) {
            for (int i = 0; i < feed.mListInfo.size(); i++) {
                if (timelineId.equals(feed.mListInfo.get(i).getTimelineId())) {
                    // The +1 skips the one header view ahead of the adapter's items in the
                    // ListView's positions.
                    return i + 1;
                }
            }
            // Remembers the size before loading, so the wait below ends once the older page has
            // been appended.
            int shown = feed.mListInfo.size();
            loadMore((ListView) all.getView().findViewById(R.id.list_zone_topic));
            waitFor(() -> feed.mListInfo.size() > shown);
        }
    }

    /** Taps the list's footer (查看更多), which loads the older posts. */
    private static void loadMore(ListView list) {
        // The footer is the last position of the wrapped adapter, after all posts.
        tap(row(list, list.getAdapter().getCount() - 1));
    }

    @SuppressWarnings("unchecked")
    private <T extends Fragment> T child(Class<T> cls) {
        // Returns the first child fragment of the given class, or null if none is attached.
        for (Fragment f : online().getChildFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return (T) f;
            }
        }
        return null;
    }

    private MainOnlineFragment online() {
        // Searches the activity's top-level fragments; null means the online screen is not
        // attached.
        for (Fragment f : mainController.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof MainOnlineFragment) {
                return (MainOnlineFragment) f;
            }
        }
        return null;
    }

    private static ZoneListAdapter feedOf(View fragmentView) {
        ListView list = (ListView) fragmentView.findViewById(R.id.list_zone_topic);
        return (ZoneListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /** A post by teacher1 through the zone service, as AddZoneService sends it. */
    private void post(String content) throws Exception {
        AddZone z = new AddZone();
        z.setContent(content);
        z.setAnonymous(0);
        z.setZan(1);
        z.setComment(1);
        z.setType(2);
        // Uses the access token cached by the login the test already did.
        String token = AppUtil.getCacheResp(app, LoginResp.class).getAccessToken();
        // The call is executed synchronously, and the test stops unless the server reports
        // success.
        assertTrue(RESTUtil.getRest().getZoneService("sday").addNewZone(z, token).execute().isSuccess());
    }

    /**
     * Linear scan of the server's comment rows. It returns null when none matches, so waitFor can
     * use it to wait for a comment to appear or disappear.
     */
    private static JsonObject serverComment(String timelineId, String content) {
        for (JsonElement e : StubServer.started().rows("zoneComments")) {
            JsonObject c = e.getAsJsonObject();
            if (timelineId.equals(c.get("timelineId").getAsString()) && content.equals(c.get("content").getAsString())) {
                return c;
            }
        }
        return null;
    }

    @Test
    public void feedRefreshesNewPostsLoadsOlderOnesAndHotSortsByLikes() throws Exception {
        tab(2);
        ZoneAllFagment all = child(ZoneAllFagment.class);
        ZoneHotFagment hot = child(ZoneHotFagment.class);
        ZoneListAdapter feed = feedOf(all.getView());
        waitFor(() -> !feed.mListInfo.isEmpty());
        // Eleven posts is one more than the ten rows a refresh shows, so both the update counter
        // and paging are checked.
        for (int i = 0; i < 11; i++) {
            post("班级活动" + i);
        }
        // The total on the server after posting; one load-more must bring the feed up to it.
        int total = StubServer.started().rows("timelines").size();

        click(online().getView(), R.id.rb_all); // tapping 全部 again reloads the feed
        waitFor(() -> "班级活动10".equals(feed.mListInfo.get(0).getContent()));
        assertEquals(10, feed.mListInfo.size());
        assertEquals("已更新11条动态",
                ((TextView) all.getView().findViewById(R.id.tv_show_update_num)).getText().toString());

        loadMore((ListView) all.getView().findViewById(R.id.list_zone_topic));
        waitFor(() -> feed.mListInfo.size() == total);
        // The last row after paging must be the oldest seeded post.
        assertEquals("tl2", feed.mListInfo.get(total - 1).getTimelineId());

        click(online().getView(), R.id.rb_hot);
        ZoneListAdapter hotList = feedOf(hot.getView());
        // The lambda yields the list only once it is non-empty. Each like count must then be at
        // least the next one, and the top count must be above zero.
        List<ZoneSchoolList> ranked = waitFor(() -> hotList.mListInfo.isEmpty() ? null : hotList.mListInfo);
        for (int i = 1; i < ranked.size(); i++) {
            assertTrue(Integer.parseInt(ranked.get(i - 1).getZanNum()) >= Integer.parseInt(ranked.get(i).getZanNum()));
        }
        assertTrue(Integer.parseInt(ranked.get(0).getZanNum()) > 0);
    }

    @Test
    public void anEmptyFeedOffersNoOlderPosts() throws Exception {
        // Same empty-timeline swap as in ZonePublishTest, restored in finally.
        List<Object> posts = swapRows("timelines", new java.util.ArrayList<>()); // the school has no posts yet
        try {
            tab(2);
            awaitReplies();
            View feed = child(ZoneAllFagment.class).getView();
            assertEquals(View.VISIBLE, feed.findViewById(R.id.tv_no_zone).getVisibility());
            // With no posts there is nothing older, so the load-more footer is hidden.
            assertEquals(View.GONE, footer((ListView) feed.findViewById(R.id.list_zone_topic)).getVisibility());
        } finally {
            swapRows("timelines", posts);
        }
    }

    @Test
    public void postDetailAddsAndDeletesACommentAndListsTheLikers() throws Exception {
        tab(2);
        ListView feed = (ListView) child(ZoneAllFagment.class).getView().findViewById(R.id.list_zone_topic);
        tapItem(feed, feedRow("tl1"));
        ZoneDetailActivity detail = follow(ZoneDetailActivity.class);

        RecyclerView likers = (RecyclerView) detail.findViewById(R.id.rv_horizontal_zans);
        // The likers' row is filled asynchronously; the lambda yields null until it has items.
        List<ZoneZanList> who = waitFor(() -> likers.getAdapter().getItemCount() > 0
                ? ((ZansAvaterGalleryAdapter) likers.getAdapter()).getmDatas() : null);
        // The last avatar in the likers' row must be user 2001.
        assertEquals("2001", who.get(who.size() - 1).getUserId());

        ((EditText) detail.findViewById(R.id.post_comment_input)).setText("  谢谢大家的支持  ");
        click(root(detail), R.id.post_input_send);
        JsonObject added = waitFor(() -> serverComment("tl1", "谢谢大家的支持"));
        // 1001 is the logged-in teacher's user id.
        assertEquals("1001", added.get("userId").getAsString());
        ListView comments = (ListView) detail.findViewById(R.id.centerlist);
        // Finds the comment's position in the ListView's own adapter, headers included, so the
        // index can go straight to tapItem.
        int at = waitFor(() -> {
            ListAdapter a = comments.getAdapter();
            for (int i = 0; i < a.getCount(); i++) {
                if (a.getItem(i) instanceof ZoneComments && "谢谢大家的支持".equals(((ZoneComments) a.getItem(i)).getContent())) {
                    return i;
                }
            }
            return null;
        });

        // the post's owner deletes the comment through the popup
        tapItem(comments, at);
        // For the post's owner, the popup offers exactly delete and cancel.
        assertEquals(java.util.Arrays.asList("删除评论", "取消"), texts(shadowOf(app).getLatestPopupWindow().getContentView()));
        // The popup's delete button has the id btn_pick_photo.
        click(shadowOf(app).getLatestPopupWindow().getContentView(), R.id.btn_pick_photo);
        waitFor(() -> serverComment("tl1", "谢谢大家的支持") == null);
        waitFor(() -> !texts(root(detail)).contains("谢谢大家的支持")); // the screen drops it when the reply lands

        // the full likers list, as the detail screen's "more" slot opens it
        ZoneZansActivity zans = launch(ZoneZansActivity.class,
                new Intent(app, ZoneZansActivity.class).putExtra("KEY_ID", "tl1"));
        waitFor(() -> texts(root(zans)).contains("陈晓明"));
    }

    @Test
    public void onTheStudentClientAPostsMoreOpensTheCopyOnlyMenu() throws Exception {
        SharedUtil.putInt(app, "PRE_CLIENT_TYPE", ClientType.STUDENT.value());
        tab("student1", 2);
        ListView feed = (ListView) child(ZoneAllFagment.class).getView().findViewById(R.id.list_zone_topic);
        // rl_zone_edit is the post's "more" button.
        tap(row(feed, feedRow("tl1")).findViewById(R.id.rl_zone_edit)); // 更多 on 王建国's post
        View menu = shadowOf(app).getLatestPopupWindow().getContentView();
        // The student menu has only copy and cancel entries.
        assertEquals(java.util.Arrays.asList("复制", "取消"), texts(menu));
    }

    @Test
    public void relatedToMeBadgeCountsUnreadAndTheListClearsIt() throws Exception {
        // Counts unread related rows for user 1001 from the seeded data, so the expected badge
        // follows the data; for example, three unread rows mean the badge must read "3".
        int unread = 0;
        for (JsonElement e : StubServer.started().rows("zoneRelated")) {
            JsonObject r = e.getAsJsonObject();
            unread += "1001".equals(r.get("toUserId").getAsString()) && !r.get("read").getAsBoolean() ? 1 : 0;
        }
        assertTrue(unread > 0);
        View zone = tab(2);
        TextView badge = (TextView) online().getView().findViewById(R.id.zone_num_tv);
        String expected = String.valueOf(unread);
        waitFor(() -> badge.getVisibility() == View.VISIBLE && expected.equals(badge.getText().toString()));

        // The title's right image opens the related-to-me list.
        click(online().getView(), R.id.title_right_img);
        ZoneAboutActivity about = follow(ZoneAboutActivity.class);
        waitFor(() -> texts(root(about)).containsAll(java.util.Arrays.asList("老师辛苦了", "刘婷", "陈晓明")));
        for (JsonElement e : StubServer.started().rows("zoneRelated")) {
            JsonObject r = e.getAsJsonObject();
            // Opening the list must mark every row addressed to 1001 as read on the server.
            assertTrue(!"1001".equals(r.get("toUserId").getAsString()) || r.get("read").getAsBoolean());
        }
    }

    @Test
    public void myZoneHubShowsNicknameMyLikesAndMyComments() throws Exception {
        // Index 3 selects the My tab.
        View my = tab(3);
        click(my, R.id.layout_user);
        // Main is stopped while the hub is in front, as it would be on a device.
        mainController.pause().stop();
        ZoneMyDeatilActivity hub = follow(ZoneMyDeatilActivity.class);
        TextView name = (TextView) hub.findViewById(R.id.my_user_name);
        waitFor(() -> "王建国".equals(name.getText().toString()));

        click(root(hub), R.id.cmt_my_zan);
        ZoneMyListActivity likes = follow(ZoneMyListActivity.class);
        waitFor(() -> texts(root(likes)).contains("周五下午的教研活动改到302会议室。"));

        click(root(hub), R.id.cmt_my_pinlun);
        ZoneCommentsActivity comments = follow(ZoneCommentsActivity.class);
        waitFor(() -> texts(root(comments)).containsAll(java.util.Arrays.asList("收到，准时参加。", "李芳")));
    }

    @Test
    public void zoneLeftBeforeItsFeedArrivesKeepsTheAppRunning() throws Exception {
        ESLoginActivity login = launch(ESLoginActivity.class, new Intent(app, ESLoginActivity.class));
        submitLogin(login, "teacher1", "123456");
        Intent next = waitFor(() -> shadowOf(app).getNextStartedActivity());
        // Reaches StubServer's private store field by reflection to get the object used for
        // locking.
        java.lang.reflect.Field store = StubServer.class.getDeclaredField("store");
        store.setAccessible(true);
        // The whole open-tab, back and destroy sequence runs while this lock is held, so the
        // feed's reply can land only after the screen is gone.
        synchronized (store.get(StubServer.started())) { // a slow network: the feed answers after the user left
            ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
            mainTab(main.get(), 2);
            main.get().onBackPressed();
            main.pause().stop().destroy();
        }
        // The replies arrive after the lock is released; the test passes if handling them on
        // destroyed screens throws nothing.
        awaitReplies();
    }

    @Test
    public void myLikesStopOfferingMoreOnceAPageBringsNoNewPosts() throws Exception {
        View my = tab(3);
        String token = AppUtil.getCacheResp(app, LoginResp.class).getAccessToken();
        // A page size of 1000 fetches every like by user 1001 in one call.
        int liked = RESTUtil.getRest().getZoneService("sday").getZoneZansList("1001", 1, 1000, token).execute().body().getRows().size();
        List<String> added = new java.util.ArrayList<>();
        // Pads the likes to a whole number of pages of ten. For example, 7 likes lead to 3 new
        // posts, each liked, ending at 10; a count already divisible by ten adds nothing.
        for (; liked % 10 != 0; liked++) { // whole pages of likes: the last load-more brings the same rows again
            post("点赞" + liked);
            // The newest timeline row is at index 0 right after posting, so its id belongs to the
            // post just made.
            added.add(StubServer.started().rows("timelines").get(0).getAsJsonObject().get("timelineId").getAsString());
            ZoneZanResp zan = new ZoneZanResp();
            zan.setResId(added.get(added.size() - 1));
            zan.setType(1);
            // The like is sent with type 1 for the new post's id, and the server must report
            // success.
            assertTrue(RESTUtil.getRest().getZoneService("sday").Zan(zan.getResId(), zan, token).execute().body().isResult());
        }
        click(my, R.id.layout_user);
        mainController.pause().stop();
        click(root(follow(ZoneMyDeatilActivity.class)), R.id.cmt_my_zan);
        ListView list = (ListView) follow(ZoneMyListActivity.class).findViewById(R.id.list_zone_topic);
        // The first page holds ten liked posts.
        waitFor(() -> ((ZoneListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).mListInfo.size() == 10);
        // Tries at most one load-more per whole page and stops early once the footer hides. With
        // 10 likes, one load-more returns the same rows, and the footer must go.
        for (int page = 1; page <= liked / 10 && footer(list).getVisibility() == View.VISIBLE; page++) {
            loadMore(list);
            awaitReplies();
        }
        assertEquals(View.GONE, footer(list).getVisibility());
        // Deletes the padding posts so the seeded like stays on the first page for other tests.
        for (String id : added) { // the seeded like stays on the first page for the other tests
            RESTUtil.getRest().getZoneService("sday").DeleteZone(id, token).execute();
        }
    }

    /** The list footer's 查看更多 content, scrolled to. */
    private static View footer(ListView list) {
        // Selecting the last position and idling lays out the footer, so it is the last child
        // view.
        list.setSelection(list.getAdapter().getCount() - 1);
        idle();
        return list.getChildAt(list.getChildCount() - 1).findViewById(R.id.xlistview_footer_content);
    }

    @Test
    public void aNicknameSavedInTheHubComesBackFromTheServer() throws Exception {
        click(tab(3), R.id.layout_user);
        mainController.pause().stop();
        // Built by hand rather than followed, so the test can later resume the same hub.
        hubController = Robolectric.buildActivity(ZoneMyDeatilActivity.class,
                waitFor(() -> shadowOf(app).getNextStartedActivity())).setup();
        TextView name = (TextView) hubController.get().findViewById(R.id.my_user_name);
        waitFor(() -> "王建国".equals(name.getText().toString()));
        tap(name);
        // The hub is paused while the nickname screen is in front; resuming it is what triggers
        // the new profile fetch.
        hubController.pause();
        UpdateNickNameActivity edit = follow(UpdateNickNameActivity.class);
        ((EditText) edit.findViewById(R.id.cet_nickname)).setText("建国老师");
        click(root(edit), R.id.title_right_btn);
        // The edit screen finishes after the server accepts the name, and a success toast is
        // shown.
        waitFor(edit::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());

        hubController.resume(); // back on the hub, which asks the server for the profile again
        waitFor(() -> "建国老师".equals(name.getText().toString()));
    }

    @Test
    public void aUsersPageListsTheirPostsAndOpensAChat() throws Exception {
        tab(2);
        ListView feed = (ListView) child(ZoneAllFagment.class).getView().findViewById(R.id.list_zone_topic);
        // The avatar on the post opens that author's page.
        tap(row(feed, feedRow("tl2")).findViewById(R.id.iv_zone_item_profile));
        ZoneUserListActivity page = follow(ZoneUserListActivity.class);
        ListView posts = (ListView) page.findViewById(R.id.list_zone_topic);
        waitFor(() -> {
            ListAdapter a = ((HeaderViewListAdapter) posts.getAdapter()).getWrappedAdapter();
            // The author's page must list exactly one post, the one tapped.
            return ((ZoneListAdapter) a).mListInfo.size() == 1
                    && "tl2".equals(((ZoneListAdapter) a).mListInfo.get(0).getTimelineId());
        });
        click(root(page), R.id.rlyt_zone_talk);
        Intent chat = waitFor(() -> shadowOf(app).getNextStartedActivity());
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat is opened for the post's author, user 1002.
        assertEquals("1002", chat.getStringExtra("userId"));

        // not yet a friend: the add button asks for a note and sends the request
        click(root(page), R.id.rlyt_zone_add_contact);
        // The add-contact popup takes a note; on confirm the send-success string must be toasted.
        View ask = shadowOf(app).getLatestPopupWindow().getContentView();
        ((EditText) ask.findViewById(R.id.dialog_update_content)).setText("我是王建国");
        click(ask, R.id.dialog_update_ensure);
        assertEquals(app.getString(R.string.send_successful), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void imageViewerLikesUnlikesAndSavesAPicture() throws Exception {
        tab(2);
        ListView feed = (ListView) child(ZoneAllFagment.class).getView().findViewById(R.id.list_zone_topic);
        GridView grid = (GridView) row(feed, feedRow("tl2")).findViewById(R.id.gridview_detial);
        tap(row(grid, 0).findViewById(R.id.child_iv));
        ImagesShowDetailActivity viewer = follow(ImagesShowDetailActivity.class);
        // The viewer's ImageFragment gets its view asynchronously; the lambda yields null until
        // one has it.
        View page = waitFor(() -> {
            for (Fragment f : ((FragmentActivity) viewer).getSupportFragmentManager().getFragments()) {
                if (f instanceof ImageFragment && f.getView() != null) {
                    return f.getView();
                }
            }
            return null;
        });
        TextView count = (TextView) page.findViewById(R.id.image_zan_num_tv);
        // The count before liking, compared after the like (+1) and after the unlike (back to it).
        int before = Integer.parseInt(count.getText().toString());
        click(page, R.id.image_zan_iv);
        waitFor(() -> String.valueOf(before + 1).equals(count.getText().toString()));
        // The first tap must also store a like for this image by user 1001 on the server.
        assertTrue(imageLikedOnServer());
        // Lets 2.1 seconds of scheduled time pass before the second tap.
        idleFor(2100);
        click(page, R.id.image_zan_iv);
        waitFor(() -> String.valueOf(before).equals(count.getText().toString()));
        assertFalse(imageLikedOnServer());

        // Saving the picture is confirmed only by the toast text.
        click(page, R.id.image_download_iv);
        waitFor(() -> "图片已保存至相册Pictures中".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void tappingThePostAboveTheCommentsOpensNoMenu() throws Exception {
        tab(2);
        ListView feed = (ListView) child(ZoneAllFagment.class).getView().findViewById(R.id.list_zone_topic);
        tapItem(feed, feedRow("tl1"));
        ZoneDetailActivity detail = follow(ZoneDetailActivity.class);
        ListView comments = (ListView) detail.findViewById(R.id.centerlist);
        waitFor(() -> comments.getAdapter().getCount() > 3); // the post, its comments and the footer
        tapItem(comments, 1); // the post itself, the row under the pull-to-refresh header
        // Either no popup was ever shown or the latest one is closed, and the detail screen stays
        // open.
        assertTrue(shadowOf(app).getLatestPopupWindow() == null || !shadowOf(app).getLatestPopupWindow().isShowing());
        assertFalse(detail.isFinishing());
    }

    /**
     * True when the server's like rows hold one for the tl2 image by user 1001.
     */
    private static boolean imageLikedOnServer() {
        for (JsonElement e : StubServer.started().rows("zans")) {
            JsonObject z = e.getAsJsonObject();
            if ("img_tl2".equals(z.get("resId").getAsString()) && "1001".equals(z.get("userId").getAsString())) {
                return true;
            }
        }
        return false;
    }
}
