/*
 * Shows every chat conversation that has at least one message, newest last message first, and
 * opens the chat screen on tap. refresh copies the filtered, sorted result of loadConversationList
 * into the shared conversationList that the adapter reads. It runs on load, on resume and on the
 * DB-changed broadcast. getConversationTitle supplies both the row name and the title passed to
 * ChatActivity, so the two match. Each row shows the unread count and the last message's text and
 * time, as hour:minute for today and month-day otherwise.
 */
package com.zenvotra.common.ease.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.easeui.domain.EaseUser;
import com.easemob.easeui.utils.EaseSmileUtils;
import com.easemob.easeui.utils.EaseUserUtils;
import com.zenvotra.common.R;
import com.zenvotra.common.base.fragment.BaseDataFragment;
import com.zenvotra.common.ease.DemoHelper;
import com.zenvotra.common.util.AppUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 会话列表：与好友和群的会话，按最后一条消息的时间倒序，点击进入聊天
 */
public class ConversationListFragment extends BaseDataFragment {

    private ListView listView;
    private ConversationAdapter adapter;
    /**
     * Cleared and refilled by refresh; the adapter reads it directly.
     */
    private final List<EMConversation> conversationList = new ArrayList<EMConversation>();

    @Override
    protected int initLayoutId() {
        return R.layout.em_fragment_conversation_list;
    }

    @Override
    protected void initWidget(View view, Bundle savedInstanceState) {
        listView = (ListView) view.findViewById(R.id.list);
        // The ListView shows this view whenever the adapter has no rows.
        listView.setEmptyView(view.findViewById(R.id.tv_no_conversation));
        adapter = new ConversationAdapter(getContext());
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
                EMConversation conversation = adapter.getItem(position);
                // Passes the conversation's user name, which is the group id for group chats, as
                // ChatActivity's userId.
                skipToActivity(ChatActivity.class, new String[]{"userId", "title"},
                        new String[]{conversation.getUserName(), getConversationTitle(conversation)});
            }
        });
    }

    @Override
    protected void loadData() {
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
        // Unregisters the receiver that initWidget registered.
        AppUtil.unregistBroadcast(getContext(), onDbChangedReceiver);
    }

    /**
     * 好友或陌生人的资料取回后重绘名称和头像
     */
    private BroadcastReceiver onDbChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refresh();
        }
    };

    @Override
    public void onClick(View v) {

    }

    /**
     * 重新读取会话列表
     */
    public void refresh() {
        // Does nothing until initWidget has created the adapter.
        if (adapter == null) {
            return;
        }
        conversationList.clear();
        conversationList.addAll(loadConversationList());
        adapter.notifyDataSetChanged();
    }

    /**
     * 有消息的会话，最近的在前
     */
    private List<EMConversation> loadConversationList() {
        List<EMConversation> list = new ArrayList<EMConversation>();
        for (EMConversation conversation : EMChatManager.getInstance().getAllConversations().values()) {
            // Conversations with no messages are dropped, so only chats with history are listed.
            if (conversation.getMsgCount() > 0) {
                list.add(conversation);
            }
        }
        Collections.sort(list, new Comparator<EMConversation>() {
            @Override
            public int compare(EMConversation lhs, EMConversation rhs) {
                long l = lhs.getLastMessage().getMsgTime();
                long r = rhs.getLastMessage().getMsgTime();
                // Sorts by time, newest first, without subtracting longs. For example, times 200
                // and 100 give -1, putting 200 first. Equal times keep their prior order because
                // Collections.sort is stable.
                return l == r ? 0 : (l > r ? -1 : 1);
            }
        });
        return list;
    }

    private String getConversationTitle(EMConversation conversation) {
        if (conversation.isGroup()) {
            EMGroup group = EMGroupManager.getInstance().getGroup(conversation.getUserName());
            // Falls back to the raw group id when the group is not known locally.
            return group != null ? group.getGroupName() : conversation.getUserName();
        }
        // One-to-one chats use DemoHelper's nickname lookup.
        return DemoHelper.getInstance().getUserNick(conversation.getUserName());
    }

    private class ConversationAdapter extends BaseAdapter {
        private final Context context;
        /**
         * Same-day messages show hour:minute; older ones show month-day.
         */
        private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.CHINA);
        private final SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd", Locale.CHINA);

        ConversationAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return conversationList.size();
        }

        @Override
        public EMConversation getItem(int position) {
            return conversationList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.em_row_chat_history, parent, false);
                holder = new ViewHolder();
                holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.unreadLabel = (TextView) convertView.findViewById(R.id.unread_msg_number);
                holder.message = (TextView) convertView.findViewById(R.id.message);
                holder.time = (TextView) convertView.findViewById(R.id.time);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            EMConversation conversation = getItem(position);
            holder.name.setText(getConversationTitle(conversation));
            // Groups get a fixed icon; a single chat loads the peer's avatar, or passes null when
            // no user info is found.
            if (conversation.isGroup()) {
                holder.avatar.setImageResource(R.drawable.menu_group_chat_icon);
            } else {
                EaseUser user = DemoHelper.getInstance().getUserInfo(conversation.getUserName());
                EaseUserUtils.setUserWebAvatar(context, user == null ? null : user.getAvatar(), holder.avatar);
            }
            int unread = conversation.getUnreadMsgCount();
            holder.unreadLabel.setText(String.valueOf(unread));
            // INVISIBLE keeps the badge's space so row layouts stay aligned.
            holder.unreadLabel.setVisibility(unread > 0 ? View.VISIBLE : View.INVISIBLE);

            EMMessage lastMessage = conversation.getLastMessage();
            // A non-text last message shows an empty preview; text goes through emoji conversion.
            holder.message.setText(lastMessage.getBody() instanceof TextMessageBody
                    ? EaseSmileUtils.getSmiledText(context, ((TextMessageBody) lastMessage.getBody()).getMessage())
                    : "");
            Date time = new Date(lastMessage.getMsgTime());
            // isToday compares against the current day in the device's time zone; for example, a
            // message from yesterday evening shows its month-day.
            holder.time.setText(DateUtils.isToday(lastMessage.getMsgTime())
                    ? timeFormat.format(time) : dateFormat.format(time));
            return convertView;
        }
    }

    private static class ViewHolder {
        ImageView avatar;
        TextView name;
        TextView unreadLabel;
        TextView message;
        TextView time;
    }
}
