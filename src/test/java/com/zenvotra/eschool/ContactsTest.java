/*
 * Drives the teacher's contact screens under Robolectric. Every test goes through messagesTab,
 * which logs in as teacher1 on the login screen, builds MainActivity from the intent that login
 * started, and waits for the chat session's user before opening the Messages tab. Helpers find the
 * tab's fragments and walk from its contact list to the address book. They address
 * ExpandableListView rows by flat position, so the group and member rows of the staff and class
 * trees can be read and tapped. The tests then follow each screen they start, in order. They check
 * the class list with its letter bar, filter and details, the colleague list, the department and
 * class trees, and the contact search, whose rows show message buttons only for known contacts.
 */
package com.zenvotra.eschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.easeui.widget.EaseSidebar;
import com.zenvotra.common.app.activity.ESLoginActivity;
import com.zenvotra.common.ease.DemoHelper;
import com.zenvotra.common.ease.ui.ContactListFragment;
import com.zenvotra.common.ease.ui.FriendsActivity;
import com.zenvotra.common.ease.ui.LinkManActivity;
import com.zenvotra.common.ease.ui.LinkmanDetailsActivity;
import com.zenvotra.common.ease.ui.TeacherContactStudentActivity;
import com.zenvotra.common.ease.ui.TeacherContactWorkMateActivity;
import com.zenvotra.common.ease.ui.TeacherSeacherContactAcitvity;
import com.zenvotra.common.http.model.ClassSimpleInfo;
import com.zenvotra.common.http.model.GroupSimpleInfo;
import com.zenvotra.eschool.ui.MainActivity;
import com.zenvotra.eschool.ui.fragment.MainMessageFragment;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Jobs I4 (address book, contact list with letter bar, colleagues, contact details) and I5 (staff trees and search). */
public class ContactsTest extends AppTestBase {

    private ActivityController<MainActivity> main;

    /**
     * Runs after every test. The null check covers a test that fails before messagesTab has built
     * the activity.
     */
    @After
    public void closeMain() {
        if (main != null) {
            // Steps the activity through pause, stop and destroy in lifecycle order, so its views
            // and listeners do not outlive the test.
            main.pause().stop().destroy();
        }
    }

    /** Launcher -> guide -> login as teacher1 -> the Messages tab. */
    private MainMessageFragment messagesTab() throws Exception {
        ESLoginActivity login = toLoginScreen();
        submitLogin(login, "teacher1", "123456");
        // The intent started after a successful login is reused to build MainActivity, so the
        // activity gets whatever extras the login put on it.
        Intent next = waitFor(() -> shadowOf(app).getNextStartedActivity());
        main = Robolectric.buildActivity(MainActivity.class, next).setup();
        // Waits until the chat manager reports this user as current, so screens opened later find
        // the chat session already logged in.
        waitFor(() -> "1001".equals(EMChatManager.getInstance().getCurrentUser()));
        // Switches the bottom bar to tab index 1 before the fragments are searched.
        mainTab(main.get(), 1);
        // Returns the first MainMessageFragment the manager holds; if there is none, the
        // AssertionError below ends the test.
        for (Fragment f : main.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof MainMessageFragment) {
                return (MainMessageFragment) f;
            }
        }
        throw new AssertionError("no messages tab");
    }

    /**
     * Casts the found view, so an id that is missing throws NullPointerException and an id that is
     * not a TextView throws ClassCastException.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The flat list position of a staff tree's group (child -1) or of one of its members. */
    private static int at(ExpandableListView tree, int group, int child) {
        // A negative child selects the group's own row. For example, at(tree, 2, -1) is the row of
        // group 2 and at(tree, 2, 0) is its first member, which is read only after the group is
        // opened.
        return tree.getFlatListPosition(child < 0 ? ExpandableListView.getPackedPositionForGroup(group)
                : ExpandableListView.getPackedPositionForChild(group, child));
    }

    /** The group row's label of a staff tree once loaded. */
    private static String groupLabel(ExpandableListView tree, int group) {
        // The label combines the group's name with its member count, for example "计算机应用2301班 （2）"
        // for a class of two.
        return text(row(tree, at(tree, group, -1)), R.id.bedroom_desc);
    }

    /** Taps a group of a staff tree open; its member rows ask for the members. */
    private static void openGroup(ExpandableListView tree, int group) {
        // The tests then wait for the group's getGroupUserInfo before they read any member row.
        tapItem(tree, at(tree, group, -1));
    }

    /** The Messages tab's contacts -> 通讯录 -> the address book. */
    private FriendsActivity addressBook() throws Exception {
        MainMessageFragment tab = messagesTab();
        // Switches the Messages tab to its contacts page; the 100 ms idle lets the child fragment
        // attach before the manager is searched.
        click(tab.getView(), R.id.rb_downloaded);
        idleFor(100);
        // Keeps the last ContactListFragment found. If there is none, contacts stays null and the
        // next line throws.
        ContactListFragment contacts = null;
        for (Fragment f : tab.getChildFragmentManager().getFragments()) {
            if (f instanceof ContactListFragment) {
                contacts = (ContactListFragment) f;
            }
        }
        ListView list = (ListView) contacts.getView().findViewById(R.id.list);
        int book = -1;
        // Each pass sets book to i on a match and to -1 otherwise, so only a match ends the loop.
        // If no row reads "通讯录", book stays -1 and that -1 is tapped.
        for (int i = 0; i < list.getAdapter().getCount() && book < 0; i++) {
            book = "通讯录".equals(text(row(list, i), R.id.name)) ? i : -1;
        }
        tapItem(list, book);
        return follow(FriendsActivity.class);
    }

    private static void search(TeacherSeacherContactAcitvity screen, String keyword) {
        // Setting the text and then sending IME_ACTION_SEARCH mirrors typing a keyword and
        // pressing the keyboard's search key.
        EditText box = (EditText) screen.findViewById(R.id.contact_search_editview);
        box.setText(keyword);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void addressBookClassListWithLetterBarThenDetails() throws Exception {
        FriendsActivity friends = addressBook();
        // For a teacher the colleagues entry is shown and the classmates entry is hidden.
        assertEquals(View.VISIBLE, friends.findViewById(R.id.cmi_workmates).getVisibility());
        assertEquals(View.GONE, friends.findViewById(R.id.cmi_classmate).getVisibility());

        click(friends.getWindow().getDecorView(), R.id.cmi_students);
        ListView classes = (ListView) friends.findViewById(R.id.lv_students);
        // Waits for the adapter to exist and to list exactly one class, so a half-loaded list
        // cannot pass the checks below.
        waitFor(() -> classes.getAdapter() != null && classes.getAdapter().getCount() == 1);
        View cls = row(classes, 0);
        assertEquals("计算机应用2301班", text(cls, R.id.bedroom_desc));
        // Clicks the row's inner layout rllyt_myfriends, not the list item, to open the class's
        // members.
        click(cls, R.id.rllyt_myfriends);
        LinkManActivity linkMan = follow(LinkManActivity.class);

        ListView people = (ListView) linkMan.findViewById(R.id.listview);
        waitFor(() -> people.getAdapter().getCount() == 2);
        // sorted by the pinyin initial, each letter heading its first row: 陈 (C) before 刘 (L)
        assertEquals("陈晓明", text(row(people, 0), R.id.user_desc));
        assertEquals("C", text(row(people, 0), R.id.sidebar_header));
        assertEquals("刘婷", text(row(people, 1), R.id.user_desc));
        assertEquals("L", text(row(people, 1), R.id.sidebar_header));

        // touching L (the 12th of the bar's 27 letters) jumps to 刘婷 and shows the letter
        EaseSidebar bar = seen((EaseSidebar) StartTest.find(linkMan.getWindow().getDecorView(), EaseSidebar.class));
        long now = SystemClock.uptimeMillis();
        // The bar is split into 27 equal bands, and y = height × 11.5 / 27 is the middle of the
        // twelfth band. On a 540 px bar that is y = 230, between 220 and 240.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f,
                bar.getHeight() * 11.5f / 27, 0));
        // The jump selects list position 1, the first row under L.
        assertEquals(1, people.getSelectedItemPosition());
        assertEquals("L", text(linkMan.getWindow().getDecorView(), R.id.floating_header));

        ((EditText) linkMan.findViewById(R.id.search_editview)).setText("婷");
        waitFor(() -> people.getAdapter().getCount() == 1);
        // The row's rl_UserInfo area opens that person's details screen.
        click(row(people, 0), R.id.rl_UserInfo);
        LinkmanDetailsActivity details = follow(LinkmanDetailsActivity.class);
        waitFor(() -> "刘婷".equals(text(details.getWindow().getDecorView(), R.id.linkman_name_tv)));
        // The details show the person's class, with the class row visible and the add-friend label
        // on the action button.
        assertEquals("计算机应用2301班", text(details.getWindow().getDecorView(), R.id.linkman_class_tv));
        assertEquals(View.VISIBLE, details.findViewById(R.id.linkman_class_layout).getVisibility());
        assertEquals("加为好友", text(details.getWindow().getDecorView(), R.id.linkman_os_button));
    }

    @Test
    public void addressBookListsATeachersColleagues() throws Exception {
        FriendsActivity friends = addressBook();
        // The workmates entry opens the same LinkManActivity used for a class, here titled "学校同事".
        click(friends.getWindow().getDecorView(), R.id.cmi_workmates);
        LinkManActivity linkMan = follow(LinkManActivity.class);
        assertTrue(texts(linkMan.getWindow().getDecorView()).contains("学校同事"));
        ListView people = (ListView) linkMan.findViewById(R.id.listview);
        // Two colleagues are expected, in the order asserted below.
        waitFor(() -> people.getAdapter().getCount() == 2);
        assertEquals("李芳", text(row(people, 0), R.id.user_desc));
        assertEquals("张校长", text(row(people, 1), R.id.user_desc));
    }

    @Test
    public void colleagueTreeByDepartmentThenSearchTeachers() throws Exception {
        messagesTab();
        // Opened directly, but still after messagesTab, so the login and chat session are in
        // place; the title extra sets the screen's heading.
        TeacherContactWorkMateActivity screen = launch(TeacherContactWorkMateActivity.class,
                new Intent(app, TeacherContactWorkMateActivity.class).putExtra("title", "学校同事"));
        ExpandableListView tree = (ExpandableListView) screen.findViewById(R.id.iphone_tree_view);
        ExpandableListAdapter adapter = tree.getExpandableListAdapter();
        // Three department groups are expected. Group 2's label carries its member count of 1.
        waitFor(() -> adapter.getGroupCount() == 3);
        assertEquals("机电工程系 （1）", groupLabel(tree, 2));
        openGroup(tree, 2);
        // The test reads a member row only after the group's member list has been filled.
        waitFor(() -> ((GroupSimpleInfo) adapter.getGroup(2)).getGroupUserInfo() != null);
        View member = row(tree, at(tree, 2, 0));
        assertEquals("李芳", text(member, R.id.user_desc));
        tap(member);
        // Tapping a member starts a screen whose "userId" extra is that colleague's id, "1002".
        assertEquals("1002", shadowOf(app).getNextStartedActivity().getStringExtra("userId"));

        // rl_query opens the teacher search screen, which is then followed.
        click(screen.getWindow().getDecorView(), R.id.rl_query);
        TeacherSeacherContactAcitvity find = follow(TeacherSeacherContactAcitvity.class);
        ListView found = (ListView) find.findViewById(R.id.lv_contact_search);
        search(find, "王");
        waitFor(() -> found.getAdapter().getCount() == 1);
        assertEquals("王建国", text(row(found, 0), R.id.user_desc));
        // In this search a result's second line, user_headteacher, shows the person's department.
        assertEquals("信息工程系", text(row(found, 0), R.id.user_headteacher));

        // A student's name gets no result in this colleague search. The empty layout is shown and
        // the adapter is empty.
        search(find, "陈晓明");
        waitFor(() -> find.findViewById(R.id.layout_nopeople).getVisibility() == View.VISIBLE);
        assertEquals(0, found.getAdapter().getCount());
    }

    @Test
    public void aContactFoundAfterAnotherSearchCanBeMessaged() throws Exception {
        messagesTab();
        // Waits for "1000" to be in the loaded contact list, so the search rows below can tell
        // contacts from non-contacts.
        waitFor(() -> DemoHelper.getInstance().getContactList().containsKey("1000"));
        TeacherSeacherContactAcitvity find = launch(TeacherSeacherContactAcitvity.class,
                new Intent(app, TeacherSeacherContactAcitvity.class).putExtra("KEY_QUERY_TYPE", "老师"));
        ListView found = (ListView) find.findViewById(R.id.lv_contact_search);
        search(find, "王"); // teacher1 himself, no contact of his: no message or call button
        waitFor(() -> found.getAdapter().getCount() == 1);
        // The message icon stays GONE for a person who is not in the contact list.
        assertEquals(View.GONE, row(found, 0).findViewById(R.id.iv_msg).getVisibility());

        search(find, "张"); // 张校长, one of his contacts, in the same row
        // Row 0 is read again only after its name changes, because the new search reuses the same
        // first row.
        waitFor(() -> "张校长".equals(text(row(found, 0), R.id.user_desc)));
        View leader = row(found, 0);
        assertEquals(View.VISIBLE, leader.findViewById(R.id.iv_phone).getVisibility());
        tap(leader.findViewById(R.id.iv_msg));
        // The message icon starts a chat screen with "userId" set to "1000", the contact waited
        // for above.
        assertEquals("1000", shadowOf(app).getNextStartedActivity().getStringExtra("userId"));
    }

    @Test
    public void classTreeOfMyClassesThenSearchStudents() throws Exception {
        messagesTab();
        TeacherContactStudentActivity screen = launch(TeacherContactStudentActivity.class,
                new Intent(app, TeacherContactStudentActivity.class).putExtra("title", "我的学生"));
        ExpandableListView tree = (ExpandableListView) screen.findViewById(R.id.iphone_tree_view);
        ExpandableListAdapter adapter = tree.getExpandableListAdapter();
        waitFor(() -> adapter.getGroupCount() == 1);
        // The teacher's one class shows a count of 2; after opening it, child 1 is the second
        // student.
        assertEquals("计算机应用2301班 （2）", groupLabel(tree, 0));
        openGroup(tree, 0);
        waitFor(() -> ((ClassSimpleInfo) adapter.getGroup(0)).getGroupUserInfo() != null);
        assertEquals("刘婷", text(row(tree, at(tree, 0, 1)), R.id.user_desc));

        click(screen.getWindow().getDecorView(), R.id.rl_query);
        TeacherSeacherContactAcitvity find = follow(TeacherSeacherContactAcitvity.class);
        ListView found = (ListView) find.findViewById(R.id.lv_contact_search);
        search(find, "赵");
        waitFor(() -> found.getAdapter().getCount() == 1);
        assertEquals("赵强", text(row(found, 0), R.id.user_desc));
        // The search also finds a student of another class, 机电一体化2301班, which is not in this
        // teacher's tree.
        assertEquals("机电一体化2301班", text(row(found, 0), R.id.user_headteacher));
        // With a result present, the empty layout is not shown.
        assertTrue(find.findViewById(R.id.layout_nopeople).getVisibility() != View.VISIBLE);
    }
}
