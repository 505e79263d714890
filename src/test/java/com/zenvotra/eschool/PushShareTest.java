/*
 * Feeds push messages and notifications through JPushInterface and checks what the app does with
 * them. It looks at the broadcast sent, the red hint on the home grid cell with a given function
 * code, and the stored red-status list that keeps that hint after a relaunch. For opened
 * notifications it checks the activity intent they start. The share test loads a news page and
 * passes the page title to the WebView's chrome client by hand. It then follows the share dialog
 * to a chooser that wraps an ACTION_SEND.
 */
package com.zenvotra.eschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;

import com.zenvotra.common.app.activity.DetailWebShareActivity;
import com.zenvotra.common.app.activity.ESLoginActivity;
import com.zenvotra.common.app.fragment.ESMainFragment;
import com.zenvotra.common.http.model.HomeFunctions;
import com.zenvotra.common.widget.InnerLineGridView;
import com.zenvotra.common.widget.InnerListView;
import com.zenvotra.eschool.ui.MainActivity;
import com.zenvotra.eschool.ui.WelcomeActivity;
import com.zenvotra.eschool.ui.askfor.AskForDetailActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import cn.jpush.android.api.JPushInterface;

/** Jobs A14 (push messages and notifications) and A11 (news page with share). */
public class PushShareTest extends AppTestBase {

    /**
     * Logs in with the given account and the shared password, and returns the MainActivity that
     * follows.
     */
    private MainActivity login(String account) throws Exception {
        ESLoginActivity login = toLoginScreen();
        submitLogin(login, account, "123456");
        return follow(MainActivity.class);
    }

    /** The home grid, once the modules have loaded. */
    private static InnerLineGridView grid(MainActivity main) throws Exception {
        // Finds the first InnerLineGridView in the window and waits for more than one cell,
        // because the function modules arrive after the screen appears.
        InnerLineGridView grid = StartTest.find(main.getWindow().getDecorView(), InnerLineGridView.class);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 1);
        return grid;
    }

    /**
     * True only when both the HomeFunction's flag and the cell's func_hint view show the hint; a
     * code with no cell fails the test rather than returning false.
     */
    private static boolean hint(InnerLineGridView grid, String code) {
        ListAdapter adapter = grid.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            HomeFunctions.HomeFunction f = (HomeFunctions.HomeFunction) adapter.getItem(i);
            if (code.equals(f.getCode())) {
                View cell = row(grid, i);
                return f.isShowHint() && cell.findViewById(R.id.func_hint).getVisibility() == View.VISIBLE;
            }
        }
        throw new AssertionError("no function " + code);
    }

    /**
     * Scans the broadcasts the app has sent so far for one with this action.
     */
    private boolean broadcast(String action) {
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(i.getAction())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void jobMessageBadgesJobOffers() throws Exception {
        InnerLineGridView grid = grid(login("student1"));
        assertTrue(!hint(grid, "6"));
        // A custom message with action JOB must send JOB_CHANGED, light code 6, and add "6" to the
        // stored red-status list.
        JPushInterface.deliverMessage(app, "新的招聘信息", "{\"action\":\"JOB\"}");
        idle();
        assertTrue(broadcast("JOB_CHANGED"));
        assertTrue(hint(grid, "6"));
        assertTrue(ESMainFragment.getRedstatusArray(app).contains("6"));
    }

    @Test
    public void taskNotificationBadgesApprovalsAndKeepsItOverRelaunch() throws Exception {
        InnerLineGridView grid = grid(login("teacher1"));
        // A TASK notification of KEY_TYPE 1 lights code 4, and the stored list must then hold
        // exactly that one code.
        JPushInterface.deliverNotification(app, "您有新的待审批", "{\"action\":\"TASK\",\"KEY_TYPE\":1}");
        idle();
        assertTrue(broadcast("TASK_CHANGED"));
        assertTrue(hint(grid, "4"));
        assertEquals("[4]", ESMainFragment.getRedstatusArray(app).toString());

        // Relaunching through WelcomeActivity builds a new MainActivity, so the hint must come
        // from state that outlives the first one.
        launch(WelcomeActivity.class, new Intent(app, WelcomeActivity.class));
        idleFor(1000);
        assertTrue(hint(grid(follow(MainActivity.class)), "4"));
    }

    @Test
    public void openedLeaveNotificationOpensLeaveDetail() throws Exception {
        login("teacher1");
        // Opening a TASK notification of KEY_TYPE 11 must start AskForDetailActivity with the id
        // and query type copied from the payload and with FLAG_ACTIVITY_NEW_TASK set.
        JPushInterface.openNotification(app, "您的请假已审批",
                "{\"action\":\"TASK\",\"KEY_TYPE\":11,\"KEY_ID\":\"L42\",\"KEY_QUERY_TYPE\":\"completed\"}");
        Intent next = waitFor(() -> shadowOf(app).getNextStartedActivity());
        assertEquals(AskForDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("L42", next.getStringExtra("KEY_LEAVE_ID"));
        assertEquals("completed", next.getStringExtra("KEY_QUERY_TYPE"));
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // Launching the intent checks that the detail screen starts with those extras.
        launch(AskForDetailActivity.class, next);
    }

    @Test
    public void openedTaskNotificationOfATypeTheAppDoesNotKnowOpensNothing() throws Exception {
        login("teacher1");
        shadowOf(app).checkActivities(true); // as on a phone, an intent no activity takes cannot be started
        // The open call must return without error and leave no started activity for this unknown
        // KEY_TYPE.
        JPushInterface.openNotification(app, "您有新的任务", "{\"action\":\"TASK\",\"KEY_TYPE\":12}");
        idle();
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void homeNewsOpensPageAndShareEndsInChooser() throws Exception {
        MainActivity main = login("teacher1");
        // The first row of the home news list must open a detail screen whose WebView loaded
        // /pages/news/n3.
        InnerListView news = StartTest.find(main.getWindow().getDecorView(), InnerListView.class);
        waitFor(() -> news.getAdapter() != null && news.getAdapter().getCount() > 0);
        tapItem(news, 0);
        DetailWebShareActivity page = follow(DetailWebShareActivity.class);
        String url = "http://" + serverHost() + "/pages/news/n3";
        WebView web = StartTest.find(page.getWindow().getDecorView(), WebView.class);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());

        // Robolectric's WebView draws nothing: fetch the page and report its title as the WebView would
        String html;
        try (InputStream in = new URL(url).openStream()) {
            html = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
        }
        // Takes the text between <title> and </title>; 7 is the length of "<title>".
        String title = html.substring(html.indexOf("<title>") + 7, html.indexOf("</title>"));
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, title);

        // The title button opens a share dialog. Its first item must lead to a chooser wrapping an
        // ACTION_SEND that has the page title as subject and the URL in its text.
        click(page.getWindow().getDecorView(), R.id.title_right_img);
        tapItem(ShadowAlertDialog.getLatestAlertDialog().getListView(), 0);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("我院学子在省职业技能大赛中获一等奖", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(url));
        // Only the first entry logged under tag "plat" is compared, so an earlier entry under that
        // tag would change the result.
        assertEquals("platformWEIXIN", ShadowLog.getLogsForTag("plat").get(0).msg);
    }
}
