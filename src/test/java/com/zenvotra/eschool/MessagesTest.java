/*
 * Covers the Messages tab as teacher1, whose chat login is 1001. It covers contacts and
 * conversations, chat with unread counts, user search and friend requests with a note, refusing
 * one's own scanned code, group search, join and create, a scanned group code, and accepting a
 * request. One device plays both sides: chatLogin switches the chat service to another user's id
 * to act for them, then back to 1001. backToMain pauses and resumes the main activity so its
 * fragments reload before they are checked. The main activity controller is built in messagesTab
 * and destroyed after each test.
 */
package com.zenvotra.eschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMMessage;
import com.zenvotra.common.app.activity.ESLoginActivity;
import com.zenvotra.common.ease.db.InviteMessgeDao;
import com.zenvotra.common.ease.domain.InviteMessage;
import com.zenvotra.common.ease.ui.AddContactActivity;
import com.zenvotra.common.ease.ui.AddReasonActivity;
import com.zenvotra.common.ease.ui.ChatActivity;
import com.zenvotra.common.ease.ui.ContactListFragment;
import com.zenvotra.common.ease.ui.ConversationListFragment;
import com.zenvotra.common.ease.ui.GroupSimpleDetailActivity;
import com.zenvotra.common.ease.ui.NewFriendsMsgActivity;
import com.zenvotra.common.ease.ui.NewGroupActivity;
import com.zenvotra.common.ease.ui.PublicGroupsSeachActivity;
import com.zenvotra.eschool.ui.MainActivity;
import com.zenvotra.eschool.ui.fragment.MainMessageFragment;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import library.zxing.activity.CaptureActivity;
import library.zxing.encode.EncodeHandler;
import server.StubServer;

/** Jobs I1–I3, I6 and I7: contacts and conversations, chat, adding a friend with a note, groups, friend-request notices. */
public class MessagesTest extends AppTestBase {

    /**
     * Set by messagesTab(); null if a test failed before then, which the teardown checks.
     */
    private ActivityController<MainActivity> main;

    /**
     * Destroys the main activity after each test so its fragments and listeners do not reach into
     * the next one.
     */
    @After
    public void closeMain() {
        if (main != null) {
            main.pause().stop().destroy();
        }
    }

    /** Launcher -> guide -> login as teacher1 -> the Messages tab; the chat service is logged in as 1001. */
    private MainMessageFragment messagesTab() throws Exception {
        ESLoginActivity login = toLoginScreen();
        submitLogin(login, "teacher1", "123456");
        // The main activity is built from its queued intent so this class keeps its controller for
        // backToMain and the teardown.
        Intent next = waitFor(() -> shadowOf(app).getNextStartedActivity());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        main = Robolectric.buildActivity(MainActivity.class, next).setup();
        waitFor(() -> "1001".equals(EMChatManager.getInstance().getCurrentUser()));
        mainTab(main.get(), 1);
        // The Messages fragment is looked up in the activity's fragment manager after its tab is
        // shown.
        return child(main.get().getSupportFragmentManager().getFragments(), MainMessageFragment.class);
    }

    /**
     * Returns the first fragment of the class. Failing with an AssertionError that names the class
     * makes a missing fragment a test failure with a clear cause, not a later
     * NullPointerException.
     */
    private static <T extends Fragment> T child(java.util.List<Fragment> fragments, Class<T> cls) {
        for (Fragment f : fragments) {
            if (cls.isInstance(f)) {
                return cls.cast(f);
            }
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }

    /** Taps a tab of the Messages tab; the pager lays out and shows its page. */
    private static void page(MainMessageFragment tab, int radio) {
        click(tab.getView(), radio);
        idleFor(100);
    }

    /** The position of the row on screen that shows this text in R.id.name, or -1. */
    private static int rowNamed(ListView list, String name) {
        // The adapter is rechecked on each pass, so a list without an adapter yields -1 instead of
        // throwing; rows are compared by the text of their name view.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (name.equals(((TextView) row(list, i).findViewById(R.id.name)).getText().toString())) {
                return i;
            }
        }
        return -1;
    }

    /** Taps an item of the Messages tab's top menu (0 new group, 1 add friend, 2 scan). */
    private static void menu(MainMessageFragment tab, int item) {
        click(tab.getView(), R.id.title_right_img);
        // The popup is the latest one shown after tapping the title's right image; it is reached
        // through the application because no activity is passed in.
        tapItem((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.title_popup_list), item);
    }

    /** The chat id of a seeded account. */
    private static String imIdOf(String account) {
        // Reads the stub server's seeded accounts and returns the imId of the row whose account
        // name matches; an unknown account fails the test.
        for (JsonElement e : StubServer.started().rows("accounts")) {
            if (account.equals(e.getAsJsonObject().get("account").getAsString())) {
                return e.getAsJsonObject().get("imId").getAsString();
            }
        }
        throw new AssertionError("no account " + account);
    }

    /** Returning to the main screen: its fragments resume and reload. */
    private void backToMain() {
        // Pause then resume runs the fragments' resume handling, which reloads their lists from
        // the chat service.
        main.pause().resume();
        idle();
    }

    /** Switches the chat service to another user, as that user's own device would be. */
    private static void chatLogin(String imId) throws Exception {
        // The id is used as the password too; the wait below is needed because the switch
        // completes asynchronously.
        EMChatManager.getInstance().login(imId, imId, null);
        waitFor(() -> imId.equals(EMChatManager.getInstance().getCurrentUser()));
    }

    @Test
    public void chatWithAContactThenTheReplyShowsUnread() throws Exception {
        MainMessageFragment tab = messagesTab();
        // The contacts page is the one behind rb_downloaded.
        page(tab, R.id.rb_downloaded);
        ListView contacts = (ListView) child(tab.getChildFragmentManager().getFragments(), ContactListFragment.class)
                .getView().findViewById(R.id.list);
        // The lambda returns null until the contact's row appears, so the wait keeps polling; it
        // then yields that row's position.
        int leader = waitFor(() -> rowNamed(contacts, "张校长") >= 0 ? rowNamed(contacts, "张校长") : null);
        tapItem(contacts, leader);
        ChatActivity chat = follow(ChatActivity.class);
        assertTrue(texts(chat.getWindow().getDecorView()).contains("张校长"));

        ((EditText) chat.findViewById(R.id.et_sendmessage)).setText("下午三点开会");
        // The message is sent from the chat screen; the wait below checks that it appears as the
        // only row, in the sent bubble.
        click(chat.getWindow().getDecorView(), R.id.btn_send);
        ListView messages = (ListView) chat.findViewById(R.id.list);
        waitFor(() -> messages.getAdapter().getCount() == 1);
        assertEquals("下午三点开会", ((TextView) row(messages, 0).findViewById(R.id.tv_chatcontent_sent)).getText().toString());
        chat.finish();

        // The conversation list reloads on resume, so it now holds the new conversation.
        backToMain();
        page(tab, R.id.rb_downloading);
        ListView conversations = (ListView) child(tab.getChildFragmentManager().getFragments(),
                ConversationListFragment.class).getView().findViewById(R.id.list);
        View conversation = row(conversations, rowNamed(conversations, "张校长"));
        assertEquals("下午三点开会", ((TextView) conversation.findViewById(R.id.message)).getText().toString());
        // A message one sent oneself does not count as unread, so the badge stays hidden.
        assertEquals(View.INVISIBLE, conversation.findViewById(R.id.unread_msg_number).getVisibility());

        // Acting as chat user 1000, a reply is sent to 1001; the checks below expect it in the
        // conversation named after the principal.
        chatLogin("1000");
        EMMessage reply = EMMessage.createTxtSendMessage("好的，准时到", "1001");
        EMChatManager.getInstance().sendMessage(reply, null);
        // Waits for the send to succeed before switching back, so the message is delivered to
        // 1001.
        waitFor(() -> reply.getStatus() == EMMessage.Status.SUCCESS);
        chatLogin("1001");

        backToMain();
        // The row is looked up again because the list reloaded and positions may have changed.
        conversation = row(conversations, rowNamed(conversations, "张校长"));
        assertEquals("好的，准时到", ((TextView) conversation.findViewById(R.id.message)).getText().toString());
        assertEquals(View.VISIBLE, conversation.findViewById(R.id.unread_msg_number).getVisibility());
        // One reply arrived while away, so the badge shows 1.
        assertEquals("1", ((TextView) conversation.findViewById(R.id.unread_msg_number)).getText().toString());
    }

    @Test
    public void findAUserAndSendAFriendRequestWithANote() throws Exception {
        MainMessageFragment tab = messagesTab();
        menu(tab, 1);
        AddContactActivity add = follow(AddContactActivity.class);

        EditText search = (EditText) add.findViewById(R.id.edit_note);
        search.setText("李芳");
        // The search runs from the keyboard's search action on the field, not from a button.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView found = (ListView) add.findViewById(R.id.xlv_search);
        waitFor(() -> found.getAdapter() != null && found.getAdapter().getCount() == 1);
        View teacher2 = row(found, 0);
        // A search hit shows the user's name with their department in brackets.
        assertEquals("李芳(机电工程系老师)", ((TextView) teacher2.findViewById(R.id.tv_searchName)).getText().toString());
        // The row's button leads to the screen where the note for the request is entered.
        tap(teacher2.findViewById(R.id.btn_indicator));
        AddReasonActivity reason = follow(AddReasonActivity.class);
        ((EditText) reason.findViewById(R.id.et_reason)).setText("我是王建国");
        click(reason.getWindow().getDecorView(), R.id.title_right_btn);
        // The reason screen closes once the request has been sent; the toast is checked only after
        // that.
        waitFor(reason::isFinishing);
        assertEquals(app.getString(R.string.send_successful), ShadowToast.getTextOfLatestToast());

        // teacher2 logs in on this device: the request with its note lands among the new-friend notices
        chatLogin("1002");
        InviteMessage notice = waitFor(() -> {
            for (InviteMessage m : new InviteMessgeDao(app).getMessagesList()) {
                if ("1001".equals(m.getFrom())) {
                    return m;
                }
            }
            return null;
        });
        assertEquals("我是王建国", notice.getReason());
        // An incoming request that has not been answered is stored with status BEINVITEED, and its
        // note is kept as the reason.
        assertEquals(InviteMessage.InviteMesageStatus.BEINVITEED, notice.getStatus());
        chatLogin("1001");
    }

    @Test
    public void searchMarksExistingContactsAndSaysWhenNobodyMatches() throws Exception {
        MainMessageFragment tab = messagesTab();
        page(tab, R.id.rb_downloaded);
        ListView contacts = (ListView) child(tab.getChildFragmentManager().getFragments(), ContactListFragment.class)
                .getView().findViewById(R.id.list);
        // The contact list must be loaded first, since the search marks hits that are already
        // contacts.
        waitFor(() -> rowNamed(contacts, "张校长") >= 0);
        menu(tab, 1);
        AddContactActivity add = follow(AddContactActivity.class);
        EditText search = (EditText) add.findViewById(R.id.edit_note);
        search.setText("张校长");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView found = (ListView) add.findViewById(R.id.xlv_search);
        waitFor(() -> found.getAdapter() != null && found.getAdapter().getCount() == 1);
        TextView button = (TextView) row(found, 0).findViewById(R.id.btn_indicator);
        assertEquals("已添加", button.getText().toString());
        // An existing contact is shown as already added, and its button is disabled so no second
        // request can be sent.
        assertFalse(button.isEnabled());

        // A name that matches nobody gives a toast and shows the empty-result view.
        search.setText("查无此人");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> "没有该用户".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, add.findViewById(R.id.tv_no_contact).getVisibility());
    }

    @Test
    public void addingTheUserOfOnesOwnScannedCodeIsRefused() throws Exception {
        messagesTab();
        // the scanner opens the add screen with the chat id its code names, here teacher1's own
        AddContactActivity add = launch(AddContactActivity.class,
                new Intent(app, AddContactActivity.class).putExtra("msg", imIdOf("teacher1")));
        // The profile is loaded asynchronously; the name shows once it has arrived.
        waitFor(() -> "王建国".equals(((TextView) add.findViewById(R.id.name)).getText().toString()));
        // Drains the activities already started by login and this launch, so the assertNull below
        // sees only what the tap starts.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the screens started before this one
        }
        click(add.getWindow().getDecorView(), R.id.indicator);
        assertNull(shadowOf(app).getNextStartedActivity());
        // Instead of opening the reason screen, a dialog shows the message that one cannot add
        // oneself.
        assertEquals(app.getString(R.string.not_add_myself),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.ease_alert_message)).getText().toString());
    }

    @Test
    public void findAndJoinAGroupThenCreateOne() throws Exception {
        MainMessageFragment tab = messagesTab();
        // The group search screen is launched directly here; the scan test below reaches it
        // through the scanner.
        PublicGroupsSeachActivity search = launch(PublicGroupsSeachActivity.class,
                new Intent(app, PublicGroupsSeachActivity.class));
        ((EditText) search.findViewById(R.id.et_search_id)).setText("教研");
        click(search.getWindow().getDecorView(), R.id.btn_search);
        ListView found = (ListView) search.findViewById(R.id.xlv_search);
        waitFor(() -> found.getAdapter() != null && found.getAdapter().getCount() == 1);
        click(row(found, 0), R.id.ll_user);
        GroupSimpleDetailActivity detail = follow(GroupSimpleDetailActivity.class);
        View join = detail.findViewById(R.id.btn_add_to_group);
        // The join button is enabled only after the group's details have loaded.
        waitFor(join::isEnabled);
        waitFor(() -> "张校长".equals(((TextView) detail.findViewById(R.id.tv_admin)).getText().toString()));
        tap(join);
        AddReasonActivity reason = follow(AddReasonActivity.class);
        // The reason is left empty; joining still goes ahead, and the toast confirms it.
        click(reason.getWindow().getDecorView(), R.id.title_right_btn);
        waitFor(() -> app.getString(R.string.Join_the_group_chat).equals(ShadowToast.getTextOfLatestToast()));

        backToMain();
        page(tab, R.id.rb_downloaded);
        ListView contacts = (ListView) child(tab.getChildFragmentManager().getFragments(), ContactListFragment.class)
                .getView().findViewById(R.id.list);
        // After the resume reload, the joined group is listed among the contacts.
        assertTrue(rowNamed(contacts, "信息工程系教研群") >= 0);

        menu(tab, 0);
        NewGroupActivity newGroup = follow(NewGroupActivity.class);
        ((EditText) newGroup.findViewById(R.id.edit_group_name)).setText("2301班任课教师");
        // Creating the group opens a chat screen for it straight away.
        click(newGroup.getWindow().getDecorView(), R.id.title_right_btn);
        ChatActivity chat = follow(ChatActivity.class);
        assertTrue(texts(chat.getWindow().getDecorView()).contains("2301班任课教师"));
        backToMain();
        // The same contacts list view is reused; it refreshed on resume and now includes the new
        // group.
        assertTrue(rowNamed(contacts, "2301班任课教师") >= 0);

        // the group made here is one the group search finds
        PublicGroupsSeachActivity again = launch(PublicGroupsSeachActivity.class,
                new Intent(app, PublicGroupsSeachActivity.class));
        ((EditText) again.findViewById(R.id.et_search_id)).setText("任课");
        click(again.getWindow().getDecorView(), R.id.btn_search);
        ListView made = (ListView) again.findViewById(R.id.xlv_search);
        waitFor(() -> made.getAdapter() != null && made.getAdapter().getCount() == 1);
        assertEquals("2301班任课教师", ((TextView) row(made, 0).findViewById(R.id.tv_searchName)).getText().toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the scanner reads the picture's pixels
    public void aScannedGroupCodeShowsTheGroupAndATapOpensItsDetails() throws Exception {
        MainMessageFragment tab = messagesTab();
        // Keeps the id of the last seeded group with this name; the code is built from it below.
        String groupId = null;
        for (JsonElement e : StubServer.started().rows("imGroups")) {
            groupId = "信息工程系教研群".equals(e.getAsJsonObject().get("groupName").getAsString())
                    ? e.getAsJsonObject().get("groupId").getAsString() : groupId;
        }
        File png = new File(app.getCacheDir(), "group_qrcode.png"); // the group's code, as GroupQRCodeActivity draws it
        try (FileOutputStream out = new FileOutputStream(png)) {
            // The code's text is the prefix "group" followed by the group id.
            assertTrue(EncodeHandler.createQRCode("group" + groupId, 600).compress(Bitmap.CompressFormat.PNG, 100, out));
        }
        menu(tab, 2);
        CaptureActivity capture = follow(CaptureActivity.class);
        tap(withText(capture.getWindow().getDecorView(), "相册"));
        Intent pick = shadowOf(capture).getNextStartedActivityForResult().intent;
        // The scanner receives the saved PNG as the picked album image, decodes it, and opens the
        // group search screen.
        shadowOf(capture).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        PublicGroupsSeachActivity scanned = follow(PublicGroupsSeachActivity.class);
        View result = scanned.findViewById(R.id.rl_searched_group);
        // The found group's row is hidden until the lookup answers.
        waitFor(result::isShown);
        assertTrue(texts(result).contains("信息工程系教研群"));
        tap(result);
        GroupSimpleDetailActivity detail = follow(GroupSimpleDetailActivity.class);
        waitFor(() -> "张校长".equals(((TextView) detail.findViewById(R.id.tv_admin)).getText().toString()));
        assertEquals("信息工程系教研群", ((TextView) detail.findViewById(R.id.name)).getText().toString());
    }

    @Test
    public void anAcceptedRequestShowsTheRequestersNameInTheNoticesAndTheContacts() throws Exception {
        MainMessageFragment tab = messagesTab();
        // The current chat user, 1001, is kept so the test can switch back to it.
        String me = EMChatManager.getInstance().getCurrentUser();
        chatLogin(imIdOf("student2")); // 刘婷 asks from her own device
        // The note sent with the request is what the notice row shows as its message.
        EMContactManager.getInstance().addContact(me, "王老师好");
        chatLogin(me);

        page(tab, R.id.rb_downloaded);
        ListView contacts = (ListView) child(tab.getChildFragmentManager().getFragments(), ContactListFragment.class)
                .getView().findViewById(R.id.list);
        tapItem(contacts, rowNamed(contacts, "申请与通知"));
        NewFriendsMsgActivity notices = follow(NewFriendsMsgActivity.class);
        ListView list = (ListView) notices.findViewById(R.id.list);
        // Header views come first in the list, so the first notice is at the header count.
        int first = list.getHeaderViewsCount();
        assertEquals("王老师好", ((TextView) row(list, first).findViewById(R.id.message)).getText().toString());
        // The message shows at once, while the requester's display name arrives later and is
        // waited for.
        waitFor(() -> "刘婷".equals(((TextView) row(list, first).findViewById(R.id.name)).getText().toString()));
        tap(row(list, first).findViewById(R.id.agree));
        waitFor(() -> "已同意".equals(((TextView) row(list, first).findViewById(R.id.user_state)).getText().toString()));
        // The name must still be shown after accepting, not replaced by the chat id.
        assertEquals("刘婷", ((TextView) row(list, first).findViewById(R.id.name)).getText().toString());

        notices.finish();
        backToMain();
        // Once the notices screen is closed and the main activity reloads, the new friend appears
        // among the contacts.
        waitFor(() -> rowNamed(contacts, "刘婷") >= 0);
    }
}
