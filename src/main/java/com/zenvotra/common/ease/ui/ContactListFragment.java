/*
 * Lists two fixed entry rows, then the user's groups, then contacts sorted by display name, and
 * opens the matching screen on tap. refresh rebuilds the shared rows list from the group manager,
 * DemoHelper's contact list and the invite DAO's unread counter, and the adapter renders straight
 * from that list. It runs on load, on resume and whenever the DB-changed broadcast arrives. The
 * receiver is registered in initWidget and unregistered in onDestroyView.
 */
package com.zenvotra.common.ease.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.easeui.domain.EaseUser;
import com.easemob.easeui.utils.EaseUserUtils;
import com.zenvotra.common.R;
import com.zenvotra.common.base.fragment.BaseDataFragment;
import com.zenvotra.common.ease.DemoHelper;
import com.zenvotra.common.ease.db.InviteMessgeDao;
import com.zenvotra.common.util.AppUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 联系人列表：申请与通知、通讯录、我的群、好友；点击群或好友进入聊天
 */
public class ContactListFragment extends BaseDataFragment {

    /**
     * Row kinds that the adapter and the click handler branch on; groups and contacts both open a
     * chat.
     */
    private static final int TYPE_NEW_FRIENDS = 0;
    private static final int TYPE_ADDRESS_BOOK = 1;
    private static final int TYPE_GROUP = 2;
    private static final int TYPE_CONTACT = 3;

    private ListView listView;
    private ContactAdapter adapter;
    /**
     * Shared by refresh and the adapter and rebuilt in place, so the adapter's reference stays
     * valid.
     */
    private final List<Row> rows = new ArrayList<Row>();

    @Override
    protected int initLayoutId() {
        return R.layout.em_fragment_contact_list;
    }

    @Override
    protected void initWidget(View view, Bundle savedInstanceState) {
        listView = (ListView) view.findViewById(R.id.list);
        adapter = new ContactAdapter(getContext());
        listView.setAdapter(adapter);
        AppUtil.registBroadcast(getContext(), onDbChangedReceiver, DemoHelper.ACTION_DB_DATA_CHANGED);
    }

    @Override
    protected void initParams() {

    }

    @Override
    protected void setListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Row row = adapter.getItem(position);
                // The first two kinds open fixed screens; any other row passes its id and title to
                // the chat screen.
                if (row.type == TYPE_NEW_FRIENDS) {
                    skipToActivity(NewFriendsMsgActivity.class);
                } else if (row.type == TYPE_ADDRESS_BOOK) {
                    skipToActivity(FriendsActivity.class);
                } else {
                    skipToActivity(ChatActivity.class, new String[]{"userId", "title"},
                            new String[]{row.id, row.title});
                }
            }
        });
    }

    @Override
    protected void loadData() {
        // refresh runs right after the fetch is started, so it first shows the contacts already
        // held locally.
        DemoHelper.getInstance().asyncFetchContactsFromServer();
        refresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Paired with the registration in initWidget, so a destroyed view stops receiving refresh
        // broadcasts.
        AppUtil.unregistBroadcast(getContext(), onDbChangedReceiver);
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * 重新读取群和好友
     */
    public void refresh() {
        // Does nothing before initWidget has made the adapter, or while getContext returns null.
        if (adapter == null || getContext() == null) {
            return;
        }
        rows.clear();
        Row newFriends = new Row(TYPE_NEW_FRIENDS, null, "申请与通知", null);
        // Only the requests row carries a count, read from the unread counter in the current
        // account's invite database.
        newFriends.count = new InviteMessgeDao(getContext()).getUnreadMessagesCount();
        rows.add(newFriends);
        rows.add(new Row(TYPE_ADDRESS_BOOK, null, "通讯录", null));
        for (EMGroup group : EMGroupManager.getInstance().getAllGroups()) {
            rows.add(new Row(TYPE_GROUP, group.getGroupId(), group.getGroupName(), null));
        }
        List<Row> contacts = new ArrayList<Row>();
        for (EaseUser user : DemoHelper.getInstance().getContactList().values()) {
            // Falls back to the username when a contact has no IM id, so the row and the chat use
            // whichever of the two exists.
            String imId = user.getImId() != null ? user.getImId() : user.getUsername();
            contacts.add(new Row(TYPE_CONTACT, imId, DemoHelper.getInstance().getUserNick(imId), user.getAvatar()));
        }
        // Only contacts are sorted; groups keep the manager's order. String.compareTo sorts by
        // character code, so "B" sorts before "a".
        Collections.sort(contacts, new Comparator<Row>() {
            @Override
            public int compare(Row lhs, Row rhs) {
                return lhs.title.compareTo(rhs.title);
            }
        });
        rows.addAll(contacts);
        adapter.notifyDataSetChanged();
    }

    private BroadcastReceiver onDbChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refresh();
        }
    };

    private static class Row {
        final int type;
        final String id;
        final String title;
        final String avatar;
        int count;

        Row(int type, String id, String title, String avatar) {
            this.type = type;
            this.id = id;
            // Null titles become "" so the sort never compares against null.
            this.title = title == null ? "" : title;
            this.avatar = avatar;
        }
    }

    private class ContactAdapter extends BaseAdapter {
        private final Context context;

        ContactAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public Row getItem(int position) {
            return rows.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.em_row_contact, parent, false);
                holder = new ViewHolder();
                holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.unreadLabel = (TextView) convertView.findViewById(R.id.unread_msg_number);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Row row = getItem(position);
            holder.name.setText(row.title);
            holder.unreadLabel.setText(String.valueOf(row.count));
            // INVISIBLE rather than GONE keeps the badge's space, so rows line up whether or not a
            // count shows.
            holder.unreadLabel.setVisibility(row.count > 0 ? View.VISIBLE : View.INVISIBLE);
            if (row.type == TYPE_NEW_FRIENDS) {
                holder.avatar.setImageResource(R.drawable.em_new_friends_icon);
            } else if (row.type == TYPE_ADDRESS_BOOK) {
                holder.avatar.setImageResource(R.drawable.em_contact_book_icon);
            } else if (row.type == TYPE_GROUP) {
                holder.avatar.setImageResource(R.drawable.menu_group_chat_icon);
            } else {
                // Only contact rows load a web avatar; the other kinds use fixed icons.
                EaseUserUtils.setUserWebAvatar(context, row.avatar, holder.avatar);
            }
            return convertView;
        }
    }

    private static class ViewHolder {
        ImageView avatar;
        TextView name;
        TextView unreadLabel;
    }
}
