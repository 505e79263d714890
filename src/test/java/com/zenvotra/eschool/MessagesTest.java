package com.zenvotra.eschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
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
import com.zenvotra.common.ease.ui.NewGroupActivity;
import com.zenvotra.common.ease.ui.PublicGroupsSeachActivity;
import com.zenvotra.eschool.ui.MainActivity;
import com.zenvotra.eschool.ui.fragment.MainMessageFragment;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Jobs I1–I3 and I6: contacts and conversations, chat, adding a friend with a note, groups. */
public class MessagesTest extends AppTestBase {

    private ActivityController<MainActivity> main;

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
        Intent next = waitFor(() -> shadowOf(app).getNextStartedActivity());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        main = Robolectric.buildActivity(MainActivity.class, next).setup();
        waitFor(() -> "1001".equals(EMChatManager.getInstance().getCurrentUser()));
        ((ViewPager) main.get().findViewById(R.id.viewPager)).setCurrentItem(1);
        idle();
        return child(main.get().getSupportFragmentManager().getFragments(), MainMessageFragment.class);
    }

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

    /** The position of the row whose view shows this text in R.id.name, or -1. */
    private static int rowNamed(ListView list, String name) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (name.equals(((TextView) row.findViewById(R.id.name)).getText().toString())) {
                return i;
            }
        }
        return -1;
    }

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** Returning to the main screen: its fragments resume and reload. */
    private void backToMain() {
        main.pause().resume();
        idle();
    }

    /** Switches the chat service to another user, as that user's own device would be. */
    private static void chatLogin(String imId) throws Exception {
        EMChatManager.getInstance().login(imId, imId, null);
        waitFor(() -> imId.equals(EMChatManager.getInstance().getCurrentUser()));
    }

    @Test
    public void chatWithAContactThenTheReplyShowsUnread() throws Exception {
        MainMessageFragment tab = messagesTab();
        page(tab, R.id.rb_downloaded);
        ListView contacts = (ListView) child(tab.getChildFragmentManager().getFragments(), ContactListFragment.class)
                .getView().findViewById(R.id.list);
        int leader = waitFor(() -> rowNamed(contacts, "张校长") >= 0 ? rowNamed(contacts, "张校长") : null);
        contacts.performItemClick(null, leader, leader);
        ChatActivity chat = follow(ChatActivity.class);
        assertTrue(texts(chat.getWindow().getDecorView()).contains("张校长"));

        ((EditText) chat.findViewById(R.id.et_sendmessage)).setText("下午三点开会");
        click(chat.getWindow().getDecorView(), R.id.btn_send);
        ListView messages = (ListView) chat.findViewById(R.id.list);
        waitFor(() -> messages.getAdapter().getCount() == 1);
        assertEquals("下午三点开会", ((TextView) row(messages, 0).findViewById(R.id.tv_chatcontent_sent)).getText().toString());
        chat.finish();

        backToMain();
        page(tab, R.id.rb_downloading);
        ListView conversations = (ListView) child(tab.getChildFragmentManager().getFragments(),
                ConversationListFragment.class).getView().findViewById(R.id.list);
        View conversation = row(conversations, rowNamed(conversations, "张校长"));
        assertEquals("下午三点开会", ((TextView) conversation.findViewById(R.id.message)).getText().toString());
        assertEquals(View.INVISIBLE, conversation.findViewById(R.id.unread_msg_number).getVisibility());

        chatLogin("1000");
        EMMessage reply = EMMessage.createTxtSendMessage("好的，准时到", "1001");
        EMChatManager.getInstance().sendMessage(reply, null);
        waitFor(() -> reply.getStatus() == EMMessage.Status.SUCCESS);
        chatLogin("1001");

        backToMain();
        conversation = row(conversations, rowNamed(conversations, "张校长"));
        assertEquals("好的，准时到", ((TextView) conversation.findViewById(R.id.message)).getText().toString());
        assertEquals(View.VISIBLE, conversation.findViewById(R.id.unread_msg_number).getVisibility());
        assertEquals("1", ((TextView) conversation.findViewById(R.id.unread_msg_number)).getText().toString());
    }

    @Test
    public void findAUserAndSendAFriendRequestWithANote() throws Exception {
        MainMessageFragment tab = messagesTab();
        click(tab.getView(), R.id.title_right_img);
        ListView menu = (ListView) shadowOf(app).getLatestPopupWindow().getContentView()
                .findViewById(R.id.title_popup_list);
        menu.performItemClick(null, 1, 1);
        AddContactActivity add = follow(AddContactActivity.class);

        EditText search = (EditText) add.findViewById(R.id.edit_note);
        search.setText("李芳");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView found = (ListView) add.findViewById(R.id.xlv_search);
        waitFor(() -> found.getAdapter() != null && found.getAdapter().getCount() == 1);
        View teacher2 = row(found, 0);
        assertEquals("李芳(机电工程系老师)", ((TextView) teacher2.findViewById(R.id.tv_searchName)).getText().toString());
        teacher2.findViewById(R.id.btn_indicator).performClick();
        AddReasonActivity reason = follow(AddReasonActivity.class);
        ((EditText) reason.findViewById(R.id.et_reason)).setText("我是王建国");
        click(reason.getWindow().getDecorView(), R.id.title_right_btn);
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
        assertEquals(InviteMessage.InviteMesageStatus.BEINVITEED, notice.getStatus());
        chatLogin("1001");
    }

    @Test
    public void searchMarksExistingContactsAndSaysWhenNobodyMatches() throws Exception {
        MainMessageFragment tab = messagesTab();
        page(tab, R.id.rb_downloaded);
        ListView contacts = (ListView) child(tab.getChildFragmentManager().getFragments(), ContactListFragment.class)
                .getView().findViewById(R.id.list);
        waitFor(() -> rowNamed(contacts, "张校长") >= 0);
        click(tab.getView(), R.id.title_right_img);
        ((ListView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.title_popup_list))
                .performItemClick(null, 1, 1);
        AddContactActivity add = follow(AddContactActivity.class);
        EditText search = (EditText) add.findViewById(R.id.edit_note);
        search.setText("张校长");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView found = (ListView) add.findViewById(R.id.xlv_search);
        waitFor(() -> found.getAdapter() != null && found.getAdapter().getCount() == 1);
        TextView button = (TextView) row(found, 0).findViewById(R.id.btn_indicator);
        assertEquals("已添加", button.getText().toString());
        assertFalse(button.isEnabled());

        search.setText("查无此人");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> "没有该用户".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, add.findViewById(R.id.tv_no_contact).getVisibility());
    }

    @Test
    public void findAndJoinAGroupThenCreateOne() throws Exception {
        MainMessageFragment tab = messagesTab();
        PublicGroupsSeachActivity search = launch(PublicGroupsSeachActivity.class,
                new Intent(app, PublicGroupsSeachActivity.class));
        ((EditText) search.findViewById(R.id.et_search_id)).setText("教研");
        search.searchGroup(null);
        ListView found = (ListView) search.findViewById(R.id.xlv_search);
        waitFor(() -> found.getAdapter() != null && found.getAdapter().getCount() == 1);
        click(row(found, 0), R.id.ll_user);
        GroupSimpleDetailActivity detail = follow(GroupSimpleDetailActivity.class);
        View join = detail.findViewById(R.id.btn_add_to_group);
        waitFor(join::isEnabled);
        waitFor(() -> "张校长".equals(((TextView) detail.findViewById(R.id.tv_admin)).getText().toString()));
        join.performClick();
        AddReasonActivity reason = follow(AddReasonActivity.class);
        click(reason.getWindow().getDecorView(), R.id.title_right_btn);
        waitFor(() -> app.getString(R.string.Join_the_group_chat).equals(ShadowToast.getTextOfLatestToast()));

        backToMain();
        page(tab, R.id.rb_downloaded);
        ListView contacts = (ListView) child(tab.getChildFragmentManager().getFragments(), ContactListFragment.class)
                .getView().findViewById(R.id.list);
        assertTrue(rowNamed(contacts, "信息工程系教研群") >= 0);

        click(tab.getView(), R.id.title_right_img);
        ((ListView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.title_popup_list))
                .performItemClick(null, 0, 0);
        NewGroupActivity newGroup = follow(NewGroupActivity.class);
        ((EditText) newGroup.findViewById(R.id.edit_group_name)).setText("2301班任课教师");
        click(newGroup.getWindow().getDecorView(), R.id.title_right_btn);
        ChatActivity chat = follow(ChatActivity.class);
        assertTrue(texts(chat.getWindow().getDecorView()).contains("2301班任课教师"));
        backToMain();
        assertTrue(rowNamed(contacts, "2301班任课教师") >= 0);
    }
}
