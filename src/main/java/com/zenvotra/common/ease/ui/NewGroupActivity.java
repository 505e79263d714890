/*
 * Creates a chat group from a name, an introduction, a public or private choice, a second option
 * checkbox and the contacts ticked in a multi-choice list, then opens the chat for the new group.
 * setData fills contactIds and the display names in one loop, so list row i in rightClick maps to
 * contactIds.get(i). rightClick checks the name, gathers the ticked ids and calls EMGroupManager
 * on a new thread. Both success and failure are passed back to the UI thread, which hides the
 * waiting indicator. The listener on publicCheckBox changes what memberCheckBox means by
 * relabelling it.
 */
package com.zenvotra.common.ease.ui;

import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.easeui.domain.EaseUser;
import com.zenvotra.common.R;
import com.zenvotra.common.base.BaseTitleActivity;
import com.zenvotra.common.ease.DemoHelper;
import com.zenvotra.common.util.ToastManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 新建群聊：群名称、简介、公开/私有、勾选的好友为成员；建好后进入群聊天
 */
public class NewGroupActivity extends BaseTitleActivity {

    /**
     * Upper bound on group size, passed to both the public and the private create call.
     */
    private static final int MAX_USERS = 200;

    private EditText groupNameEditText;
    private EditText introductionEditText;
    private CheckBox publicCheckBox;
    private CheckBox memberCheckBox;
    private ListView listView;

    /**
     * 好友的imId，与列表的行一一对应
     */
    private final List<String> contactIds = new ArrayList<String>();

    @Override
    public int centerLayoutId() {
        return R.layout.em_activity_new_group;
    }

    @Override
    public void onCenterViewCreated(View rootView) {
        setMiddleTxt("新建群组");
        showRightBtn();
        setRightBtnTxt("创建");
        groupNameEditText = (EditText) rootView.findViewById(R.id.edit_group_name);
        introductionEditText = (EditText) rootView.findViewById(R.id.edit_group_introduction);
        publicCheckBox = (CheckBox) rootView.findViewById(R.id.cb_public);
        memberCheckBox = (CheckBox) rootView.findViewById(R.id.cb_member_inviter);
        listView = (ListView) rootView.findViewById(R.id.list);
    }

    @Override
    public void initParams() {

    }

    @Override
    public void setData() {
        List<String> names = new ArrayList<String>();
        for (EaseUser user : DemoHelper.getInstance().getContactList().values()) {
            // Contacts with no imId fall back to their username, so every row has an id; the same
            // id is then used to look up the nickname that is shown.
            String imId = user.getImId() != null ? user.getImId() : user.getUsername();
            contactIds.add(imId);
            names.add(DemoHelper.getInstance().getUserNick(imId));
        }
        // Multiple choice mode is what lets getCheckedItemPositions in rightClick report the
        // ticked rows.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_multiple_choice, names));
    }

    @Override
    public void setListener() {
        // The listener only relabels memberCheckBox. Its checked state carries over and is sent to
        // whichever create call publicCheckBox selects.
        publicCheckBox.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(android.widget.CompoundButton buttonView, boolean isChecked) {
                // 公开群：是否需要群主同意才能加入；私有群：是否允许成员邀请
                memberCheckBox.setText(isChecked ? "加入需要群主同意" : "允许群成员邀请");
            }
        });
    }

    @Override
    public void leftClick(View v) {
        finish();
    }

    @Override
    public void rightClick(View v) {
        // The name is trimmed, so a name made only of spaces counts as empty and is rejected
        // before any network call.
        final String groupName = groupNameEditText.getText().toString().trim();
        if (TextUtils.isEmpty(groupName)) {
            ToastManager.getInstance(getContext()).show("群组名称不能为空");
            return;
        }
        // The introduction is not trimmed and may be empty.
        final String desc = introductionEditText.getText().toString();
        final boolean isPublic = publicCheckBox.isChecked();
        // Both create calls take this as the same boolean argument. For a public group it is
        // labelled as needing owner approval to join; for a private group it is labelled as
        // letting members invite others.
        final boolean memberOption = memberCheckBox.isChecked();
        List<String> members = new ArrayList<String>();
        // Row positions match contactIds indexes. If the result is null, or no rows are ticked, an
        // empty member array is sent.
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        for (int i = 0; i < contactIds.size(); i++) {
            if (checked != null && checked.get(i)) {
                members.add(contactIds.get(i));
            }
        }
        final String[] memberArray = members.toArray(new String[members.size()]);
        showWaiting("正在创建群组...");
        // The create call blocks, so it runs off the main thread. Views and toasts are touched
        // only inside the runOnUiThread blocks.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final EMGroup group = isPublic
                            ? EMGroupManager.getInstance().createPublicGroup(groupName, desc, memberArray,
                            memberOption, MAX_USERS)
                            : EMGroupManager.getInstance().createPrivateGroup(groupName, desc, memberArray,
                            memberOption, MAX_USERS);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideWaiting();
                            // Opens ChatActivity with the new group id under the "userId" key and
                            // the group name under "title", then finishes this screen so it is
                            // dropped from the back stack.
                            skipToActivity(ChatActivity.class, new String[]{"userId", "title"},
                                    new String[]{group.getGroupId(), group.getGroupName()});
                            finish();
                        }
                    });
                } catch (final Exception e) {
                    // Any exception from either create call ends up here. Its message follows the
                    // failure prefix, and the form stays filled in so the user can retry.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideWaiting();
                            ToastManager.getInstance(getContext()).show("创建群组失败：" + e.getMessage());
                        }
                    });
                }
            }
        }).start();
    }

    @Override
    public void onOtherClick(View v) {

    }
}
