/*
 * Exercises the official document flows against the stub server as two roles. teacher1 reaches the
 * documents they issued through the home grid's more-functions screen, and leader1 reaches waiting
 * approvals through the approvals grid entry. Each test opens a row from one tab's list, waits for
 * the detail screen to show its stage container, then acts through buttons, popups, the reason
 * screen and the people picker. Afterwards it checks the stub server's "officialdocs" rows, looked
 * up by id with doc and counted per issuer with issuedBy. Screens driven outside the normal flow
 * are built with Robolectric controllers and torn down at the end.
 */
package com.zenvotra.eschool;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zenvotra.common.app.activity.SeeImagesActivity;
import com.zenvotra.common.base.fragment.BaseXListViewFragment;
import com.zenvotra.common.util.FileUtil;
import com.zenvotra.eschool.ui.askfor.AskForListActivity;
import com.zenvotra.eschool.ui.home.FunctionManagerActivity;
import com.zenvotra.eschool.ui.officialdoc.AddWorkMateActivity;
import com.zenvotra.eschool.ui.officialdoc.MyOfficialDocApprovalFragment;
import com.zenvotra.eschool.ui.officialdoc.MyOfficialDocApprovalListActivity;
import com.zenvotra.eschool.ui.officialdoc.OfficialDocAdviceDetailActivity;
import com.zenvotra.eschool.ui.officialdoc.OfficialDocApproveDetailActivity;
import com.zenvotra.eschool.ui.officialdoc.OfficialDocApproveReasonActivity;
import com.zenvotra.eschool.ui.officialdoc.OfficialDocListActivity;
import com.zenvotra.eschool.ui.officialdoc.OfficialDocListFragment;
import com.zenvotra.eschool.ui.officialdoc.OpenOfficalDocFileService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import cn.jpush.android.api.JPushInterface;
import photo.select.library.ImageSelectorActivity;
import server.StubServer;

/** Jobs F1–F6: official documents issued (teacher1) and approved (leader1). */
public class OfficialDocTest extends AppTestBase {

    /** teacher1: home grid "更多" -> 公文审批 (code 16) */
    private OfficialDocListActivity issuedList() throws Exception {
        // Follows into the issued documents list that the tap on the more-functions screen starts.
        tapIssuedDocuments();
        return follow(OfficialDocListActivity.class);
    }

    /**
     * The more-functions grid is only tapped once it holds more than eight entries, so the target
     * entry has loaded before it is searched for.
     */
    private void tapIssuedDocuments() throws Exception {
        View home = loginToHome("teacher1");
        tapFunction((AdapterView<?>) home.findViewById(R.id.func_gridview), "更多");
        FunctionManagerActivity all = follow(FunctionManagerActivity.class);
        AdapterView<?> allGrid = (AdapterView<?>) all.findViewById(R.id.all_func_gridview);
        waitFor(() -> allGrid.getAdapter() != null && allGrid.getAdapter().getCount() > 8);
        tapFunction(allGrid, "公文审批");
    }

    /** Taps the tab at that index (tabs load when shown) and returns its list once it has loaded. */
    private static <F extends BaseXListViewFragment<?>> F tab(Activity a, Class<F> cls, int index, Object type)
            throws Exception {
        // The tab strip's first child holds one view per tab, and the tab at index is tapped. The
        // wait then looks for a fragment of class cls whose KEY_QUERY_TYPE argument equals type,
        // and whose view and adapter both exist. equals also compares types, so an Integer 1 only
        // matches an Integer argument. Returning null keeps the wait going.
        tap(((ViewGroup) ((ViewGroup) a.findViewById(R.id.pager_tabstrip)).getChildAt(0)).getChildAt(index));
        return waitFor(() -> {
            for (Fragment f : ((android.support.v4.app.FragmentActivity) a).getSupportFragmentManager().getFragments()) {
                if (cls.isInstance(f) && type.equals(f.getArguments().get("KEY_QUERY_TYPE"))
                        && f.getView() != null && cls.cast(f).getAdapter() != null) {
                    return cls.cast(f);
                }
            }
            return null;
        });
    }

    /** Opens the row with that title (the list has a header row first). */
    private static void open(BaseXListViewFragment<?> tab, String title) throws Exception {
        // First waits until some adapter row contains the title. It then scans again for that
        // row's index and taps position i + 1, because the list view places a header row before
        // the adapter rows.
        waitFor(() -> {
            for (int i = 0; i < tab.getAdapter().getCount(); i++) {
                if (texts(tab.getAdapter().getView(i, null, tab.getListView())).contains(title)) {
                    return true;
                }
            }
            return false;
        });
        for (int i = 0; i < tab.getAdapter().getCount(); i++) {
            if (texts(tab.getAdapter().getView(i, null, tab.getListView())).contains(title)) {
                tapItem(tab.getListView(), i + 1);
                return;
            }
        }
        // Reached only if the title vanished between the wait and the second scan.
        throw new AssertionError("no row " + title);
    }

    /**
     * Linear scan of the stored rows; an unknown id fails the test at once instead of returning
     * null.
     */
    private static JsonObject doc(String id) {
        for (JsonElement e : StubServer.started().rows("officialdocs")) {
            if (id.equals(e.getAsJsonObject().get("id").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError("no document " + id);
    }

    /**
     * Status 1 counts as running. The comparison with running lets one method count both tabs:
     * running false counts every other status, such as 2 or 3. With && binding tighter than ?:,
     * each row adds 1 only when both the initiator and the status side match.
     */
    private static int issuedBy(String accountId, boolean running) {
        int n = 0;
        for (JsonElement e : StubServer.started().rows("officialdocs")) {
            JsonObject d = e.getAsJsonObject();
            n += accountId.equals(d.get("initiatorId").getAsString())
                    && (d.get("status").getAsInt() == 1) == running ? 1 : 0;
        }
        return n;
    }

    /**
     * Waits for the stage container to become visible, which shows the detail reply has been
     * drawn. clearTapGuard is then called before the screen is handed to the test.
     */
    private OfficialDocApproveDetailActivity detail() throws Exception {
        OfficialDocApproveDetailActivity detail = follow(OfficialDocApproveDetailActivity.class);
        settle();
        waitFor(() -> detail.findViewById(R.id.askfor_handle_state_container).getVisibility() == View.VISIBLE);
        clearTapGuard();
        return detail;
    }

    /** leader1: home grid 我的审批 (code 4) -> 公文审批 (type 3) -> the waiting document */
    private OfficialDocApproveDetailActivity approverOpens(String title) throws Exception {
        // Waits for an AdapterView under the approvals screen root that shows the
        // document-approval entry. It then taps that row, skipping positions whose item is null.
        View home = loginToHome("leader1");
        tapFunction((AdapterView<?>) home.findViewById(R.id.func_gridview), "我的审批");
        AskForListActivity kinds = follow(AskForListActivity.class);
        AdapterView<?> list = waitFor(() -> {
            AdapterView<?> l = StartTest.find(root(kinds), AdapterView.class);
            return l != null && texts(l).contains("公文审批") ? l : null;
        });
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) != null && texts(row(list, i)).contains("公文审批")) {
                tapItem(list, i);
                break;
            }
        }
        MyOfficialDocApprovalListActivity approvals = follow(MyOfficialDocApprovalListActivity.class);
        // Tab 0 of the approvals list is the waiting tab, keyed by the string "wait" rather than a
        // number.
        open(tab(approvals, MyOfficialDocApprovalFragment.class, 0, "wait"), title);
        return detail();
    }

    @Test
    public void issuedDocumentsCountPerTabAndTheIssuerRevokes() throws Exception {
        // Expected tab labels are built from the server rows before the list opens, as "等待(n)" and
        // "完成(m)".
        String wait = "等待(" + issuedBy("1001", true) + ")";
        OfficialDocListActivity list = issuedList();
        View strip = list.findViewById(R.id.pager_tabstrip);
        assertEquals(Arrays.asList(wait, "完成(" + issuedBy("1001", false) + ")"),
                waitFor(() -> texts(strip).contains(wait) ? texts(strip) : null));

        // Tab 0 of the issued list is keyed by the integer 1. The issuer sees a revoke action on
        // their own waiting document.
        open(tab(list, OfficialDocListFragment.class, 0, 1), "关于调整冬季作息时间的请示");
        OfficialDocApproveDetailActivity detail = detail();
        assertTrue(texts(root(detail)).toString(), texts(root(detail)).containsAll(Arrays.asList("王建国", "信工〔2026〕13号", "  (张校长)", "待处理")));
        Button action = (Button) detail.findViewById(R.id.official_action_Yes);
        assertEquals("撤销", action.getText().toString());
        tap(action);
        // Revoking needs confirmation in a popup. Success hides the action area, and the server
        // row's status becomes 3.
        click(shadowOf(app).getLatestPopupWindow().getContentView(), R.id.dialog_update_ensure);
        waitFor(() -> "撤销成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, detail.findViewById(R.id.ll_official).getVisibility());
        assertFalse(action.isShown());
        assertEquals(3, doc("dp2").get("status").getAsInt());
    }

    @Test
    public void approverWhoMustNameTheNextOneAssignsThem() throws Exception {
        // On this document the approver must name the next approver: the button label says so and
        // the reason screen shows the add-people layout. After submit the first stage's entry has
        // status 2, the second stage's approver is account 1001, and the document stays running
        // with status 1.
        OfficialDocApproveDetailActivity detail = approverOpens("关于购置实训耗材的请示");
        assertEquals("指定审批人", ((Button) detail.findViewById(R.id.official_action_Yes)).getText().toString());
        click(root(detail), R.id.official_action_Yes);
        OfficialDocApproveReasonActivity reason = follow(OfficialDocApproveReasonActivity.class);
        assertEquals(View.VISIBLE, reason.findViewById(R.id.layout_addpeople).getVisibility());
        pick(reason, R.id.official_add_people, "信息工程系", "王建国");
        clearTapGuard();
        click(root(reason), R.id.title_right_btn);
        waitFor(() -> reason.isFinishing());

        JsonArray stages = doc("dp4").getAsJsonArray("stages");
        assertEquals(2, stages.get(0).getAsJsonArray().get(0).getAsJsonObject().get("status").getAsInt());
        assertEquals("1001", stages.get(1).getAsJsonArray().get(0).getAsJsonObject().get("approvalUserId").getAsString());
        assertEquals(1, doc("dp4").get("status").getAsInt());
    }

    @Test
    public void approveWithAdviceNextApproverCopyAndPicture() throws Exception {
        // Approves with advice, a next approver, a copied reader and a picture in one submit. The
        // title button's label changes once a next approver is picked.
        OfficialDocApproveDetailActivity detail = approverOpens("关于举办第三届校园技能节的通知");
        Button action = (Button) detail.findViewById(R.id.official_action_Yes);
        assertEquals("同意", action.getText().toString());
        tap(action);
        OfficialDocApproveReasonActivity reason = follow(OfficialDocApproveReasonActivity.class);
        ((EditText) reason.findViewById(R.id.et_askfor_approve_reason)).setText("同意，请李芳老师组织报名");

        pick(reason, R.id.official_add_people, "机电工程系", "李芳");
        assertEquals("分配", ((TextView) reason.findViewById(R.id.title_right_btn)).getText().toString());
        pick(reason, R.id.official_at_people, "信息工程系", "王建国");

        GridView grid = (GridView) reason.findViewById(R.id.gridview_add);
        // The grid's first cell is the add button; it opens a popup whose pick-photo choice starts
        // the image selector.
        tap(row(grid, 0).findViewById(R.id.child_iv));
        click(shadowOf(app).getLatestPopupWindow().getContentView(), R.id.btn_pick_photo);
        Activity selector = follow(ImageSelectorActivity.class);
        // Writes an 8 by 8 green PNG into the cache dir as the file to return.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        File picture = new File(app.getCacheDir(), "signup.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Answers the selector's pending request with the file's uri, as if the user had picked
        // it. idle lets the reason screen take it in, and the grid grows to the add cell plus one
        // picture.
        Intent pick = shadowOf(selector).getNextStartedActivityForResult().intent;
        shadowOf(selector).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        idle();
        assertEquals(2, grid.getAdapter().getCount());

        clearTapGuard();
        click(root(reason), R.id.title_right_btn);
        waitFor(() -> reason.isFinishing());
        assertEquals(app.getString(R.string.feedback_sucess), ShadowToast.getTextOfLatestToast());

        JsonArray stages = doc("dp1").getAsJsonArray("stages");
        JsonObject mine = stages.get(0).getAsJsonArray().get(0).getAsJsonObject();
        assertEquals(2, mine.get("status").getAsInt());
        assertEquals("同意，请李芳老师组织报名", mine.get("advice").getAsString());
        assertEquals("1001", mine.getAsJsonArray("cc").get(0).getAsJsonObject().get("ccId").getAsString());
        // The stored attachment address starts with "/files/". The rest is resolved against the
        // uploads directory, the parent of the first upload, and the bytes must match the PNG
        // written above.
        String url = mine.getAsJsonArray("attachment").get(0).getAsJsonObject().get("attachermentUrl").getAsString();
        File stored = new File(StubServer.started().uploads()[0].getParentFile(), url.substring("/files/".length()));
        assertArrayEquals(Files.readAllBytes(picture.toPath()), Files.readAllBytes(stored.toPath()));
        // The next stage holds the second picked person, account 1002, with status 1.
        JsonObject next = stages.get(1).getAsJsonArray().get(0).getAsJsonObject();
        assertEquals("1002", next.get("approvalUserId").getAsString());
        assertEquals(1, next.get("status").getAsInt());
        // the detail reloads: the new stage shows and the action is gone
        waitFor(() -> ((android.view.ViewGroup) detail.findViewById(R.id.askfor_handle_state_container)).getChildCount() == 2);
        assertEquals(View.GONE, detail.findViewById(R.id.ll_official).getVisibility());
        assertFalse(action.isShown());
    }

    /** From the reason screen: the people icon -> org tree -> the group -> the person -> 确定(1). */
    private void pick(OfficialDocApproveReasonActivity reason, int icon, String group, String person) throws Exception {
        // The icon must start the people picker. That intent is used to build the picker with a
        // controller, because the test drives it directly.
        click(root(reason), icon);
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(AddWorkMateActivity.class.getName(), open.getComponent().getClassName());
        ActivityController<AddWorkMateActivity> picker = Robolectric.buildActivity(AddWorkMateActivity.class, open).setup();
        AddWorkMateActivity mates = picker.get();
        ExpandableListView tree = (ExpandableListView) mates.findViewById(R.id.iphone_tree_view);
        // Finds the group's index by rendering each group view and matching its text; null keeps
        // waiting until the tree has loaded.
        int g = waitFor(() -> {
            for (int i = 0; i < tree.getExpandableListAdapter().getGroupCount(); i++) {
                View v = tree.getExpandableListAdapter().getGroupView(i, false, null, tree);
                if (texts(v).toString().contains(group)) {
                    return i;
                }
            }
            return null;
        });
        // Tapping the group's flat position expands it, and settle lets its child rows lay out
        // before they are searched.
        tapItem(tree, tree.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(g)));
        settle();
        tap(waitFor(() -> {
            for (int i = 0; i < tree.getChildCount(); i++) {
                if (texts(tree.getChildAt(i)).contains(person)) {
                    return tree.getChildAt(i);
                }
            }
            return null;
        }));
        // The submit label counts the people chosen, so exactly one must be selected. The
        // controller is torn down after submit so the picker does not outlive the test.
        assertEquals("确定(1)", ((TextView) mates.findViewById(R.id.tv_addpeople_submit)).getText().toString());
        click(root(mates), R.id.tv_addpeople_submit);
        assertTrue(mates.isFinishing());
        picker.pause().stop().destroy();
    }

    @Test
    public void anApproversAdviceWithCopiesAndPictures() throws Exception {
        OfficialDocListActivity list = issuedList();
        // Tab 1 of the issued list, keyed by the integer 2, holds completed documents, and no
        // action is offered on them.
        open(tab(list, OfficialDocListFragment.class, 1, 2), "期末考试工作会议纪要");
        OfficialDocApproveDetailActivity detail = detail();
        assertEquals(View.GONE, detail.findViewById(R.id.ll_official).getVisibility());
        assertFalse(detail.findViewById(R.id.official_action_Yes).isShown());
        // The state reason row opens the approver's advice details, with its copied people and two
        // pictures.
        click(root(detail), R.id.state_reason_parent);
        OfficialDocAdviceDetailActivity advice = follow(OfficialDocAdviceDetailActivity.class);
        assertTrue(texts(root(advice)).containsAll(Arrays.asList("张校长的意见详情", "同意，请各系认真落实。", "2026-11-21 08:30")));
        assertEquals(View.VISIBLE, advice.findViewById(R.id.layout_atpeople).getVisibility());
        GridView pictures = (GridView) advice.findViewById(R.id.gridview_detial);
        assertEquals(2, pictures.getAdapter().getCount());
        // Tapping the second picture passes index 1 and the list of picture addresses. Launching
        // the viewer with that intent checks that it starts from it.
        tap(row(pictures, 1).findViewById(R.id.child_iv));
        Intent show = shadowOf(app).getNextStartedActivity();
        assertEquals(SeeImagesActivity.class.getName(), show.getComponent().getClassName());
        assertEquals(1, show.getIntExtra("KEY_ID", -1));
        List<?> urls = (List<?>) show.getSerializableExtra("KEY_IMG_URL");
        assertTrue(urls.get(1).toString(), urls.get(1).toString().endsWith("/files/dp3_scene2.png"));
        launch(SeeImagesActivity.class, show);
    }

    /** A person copied in opens the document from its notification: the copy turns read, no action is offered. */
    @Test
    public void copiedReaderOpensFromNotificationAndTheCopyTurnsRead() throws Exception {
        // The notification extras name the document dp3 in the completed query, so no action is
        // offered. Opening it marks the first copy entry of the first stage as read, with
        // readStatus 1.
        loginToHome("teacher2");
        JPushInterface.openNotification(app, "您有新的公文",
                "{\"action\":\"TASK\",\"KEY_TYPE\":3,\"KEY_ID\":\"dp3\",\"KEY_QUERY_TYPE\":\"completed\"}");
        OfficialDocApproveDetailActivity detail = detail();
        assertEquals(View.GONE, detail.findViewById(R.id.ll_official).getVisibility());
        waitFor(() -> doc("dp3").getAsJsonArray("stages").get(0).getAsJsonArray().get(0).getAsJsonObject()
                .getAsJsonArray("cc").get(0).getAsJsonObject().get("readStatus").getAsInt() == 1);
    }

    @Test
    public void attachmentIsDownloadedAndOpened() throws Exception {
        OfficialDocListActivity list = issuedList();
        open(tab(list, OfficialDocListFragment.class, 0, 1), "关于举办第三届校园技能节的通知");
        OfficialDocApproveDetailActivity detail = detail();
        AdapterView<?> files = (AdapterView<?>) detail.findViewById(R.id.official_fileslistview);
        assertTrue(texts(files).contains("技能节方案.txt"));
        // Tapping the file row starts a service instead of an activity. The service is then built
        // and given a start command, with flags 0 and start id 1, by hand.
        tapItem(files, 0);
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(OpenOfficalDocFileService.class.getName(), start.getComponent().getClassName());
        Robolectric.buildService(OpenOfficalDocFileService.class, start).create().startCommand(0, 1);

        // The service ends by starting a view intent. The local copy is looked up under the
        // received files dir by the last segment of its uri, and its contents are read as a viewer
        // would.
        Intent view = waitFor(() -> shadowOf(app).getNextStartedActivity());
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        File local = new File(FileUtil.getReceivedFileDir(app), view.getData().getLastPathSegment());
        assertTrue(local.getName(), local.isFile() && local.getName().endsWith(".txt"));
        assertEquals("第三届校园技能节方案\n一、时间：12月20日至22日\n二、项目：网络布线、机电装调\n",
                new String(readAsViewer(view), StandardCharsets.UTF_8));
    }

    /** The person opens the documents and goes back before the list arrives: the late reply does no harm. */
    @Test
    public void leavingTheListBeforeItsReplyDoesNotCrash() throws Exception {
        tapIssuedDocuments();
        // The list screen is built from the started intent with a controller, so the test can
        // destroy it while a request is still pending.
        Intent open = waitFor(() -> shadowOf(app).getNextStartedActivity());
        ActivityController<OfficialDocListActivity> screen = Robolectric.buildActivity(OfficialDocListActivity.class, open).setup();
        // Lets the first loads finish, so only the completed tab's request is outstanding when the
        // screen goes back.
        awaitReplies();
        View done = seen(((ViewGroup) ((ViewGroup) screen.get().findViewById(R.id.pager_tabstrip)).getChildAt(0)).getChildAt(1));
        View back = seen(screen.get().findViewById(R.id.title_left_img));
        done.performClick(); // the 完成 tab asks for its list
        Thread.sleep(1000); // its reply waits on the main thread while the person goes back
        back.performClick();
        assertTrue(screen.get().isFinishing());
        // The final wait lets the late reply arrive after destroy; the test passes as long as
        // nothing throws.
        screen.pause().stop().destroy();
        awaitReplies();
    }
}
