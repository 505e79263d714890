/*
 * Shows one text chat with a user or a group and sends new text messages. initParams decides
 * between group and single chat by whether the group manager knows the id, picks a title, and
 * opens the conversation. setData attaches the adapter, and refreshMessages reloads all messages
 * from the conversation, marks them read and scrolls to the end. The adapter reads the activity's
 * messages field directly, so each refresh replaces that list and notifies the adapter. sendText's
 * callbacks hop back to the UI thread to refresh or to show the error.
 */
package com.zenvotra.common.ease.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMCallBack;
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
import com.zenvotra.common.base.BaseTitleActivity;
import com.zenvotra.common.ease.DemoHelper;
import com.zenvotra.common.util.ToastManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 聊天页面，extras：userId 对方的IM账号或群id，title 标题
 */
public class ChatActivity extends BaseTitleActivity {

    private ListView listView;
    private EditText mEditTextContent;
    private Button buttonSend;

    /**
     * 对方的IM账号，群聊时为群id
     */
    private String toChatUsername;
    private boolean isGroup;
    private EMConversation conversation;
    private MessageAdapter adapter;
    /**
     * Replaced rather than mutated by refreshMessages; the adapter always reads the current
     * reference.
     */
    private List<EMMessage> messages = new ArrayList<EMMessage>();

    @Override
    public int centerLayoutId() {
        return R.layout.em_activity_chat;
    }

    @Override
    public void onCenterViewCreated(View rootView) {
        hideRight();
        listView = (ListView) rootView.findViewById(R.id.list);
        mEditTextContent = (EditText) rootView.findViewById(R.id.et_sendmessage);
        buttonSend = (Button) rootView.findViewById(R.id.btn_send);
    }

    @Override
    public void initParams() {
        toChatUsername = getIntent().getStringExtra("userId");
        String title = getIntent().getStringExtra("title");
        // A non-null group means the id is a group id; otherwise the id is treated as a user
        // account.
        EMGroup group = EMGroupManager.getInstance().getGroup(toChatUsername);
        isGroup = group != null;
        if (TextUtils.isEmpty(title)) {
            // Falls back to the group name, or to the user's nickname, only when no title was
            // passed in.
            title = isGroup ? group.getGroupName() : DemoHelper.getInstance().getUserNick(toChatUsername);
        }
        setMiddleTxt(title);
        conversation = EMChatManager.getInstance().getConversation(toChatUsername);
    }

    @Override
    public void setData() {
        adapter = new MessageAdapter(this);
        listView.setAdapter(adapter);
        refreshMessages();
    }

    @Override
    public void setListener() {
        buttonSend.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshMessages();
    }

    /**
     * 重新读取会话的消息，标为已读，滚动到最后一条
     */
    private void refreshMessages() {
        // Calls made before setData has created the adapter, or without a conversation, do
        // nothing.
        if (conversation == null || adapter == null) {
            return;
        }
        // Marking read before loading lets the conversation list's unread badge drop once this
        // chat has been shown.
        conversation.markAllMessagesAsRead();
        messages = conversation.getAllMessages();
        adapter.notifyDataSetChanged();
        if (messages.size() > 0) {
            // Scrolls to the newest message; for example, with 12 messages it selects position 11.
            listView.setSelection(messages.size() - 1);
        }
    }

    /**
     * 发送文本消息
     */
    private void sendText(String content) {
        // Addressed to the chat id; without the chat type change below it goes out as a single
        // chat.
        EMMessage message = EMMessage.createTxtSendMessage(content, toChatUsername);
        if (isGroup) {
            message.setChatType(EMMessage.ChatType.GroupChat);
        }
        // Both result paths post to runOnUiThread before touching views.
        EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
            @Override
            public void onSuccess() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshMessages();
                    }
                });
            }

            @Override
            public void onError(int code, final String error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastManager.getInstance(getContext()).show("发送失败：" + error);
                        // Refreshes on failure too, so the message's row can show its failed
                        // marker.
                        refreshMessages();
                    }
                });
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
    }

    @Override
    public void leftClick(View v) {
        finish();
    }

    @Override
    public void rightClick(View v) {

    }

    @Override
    public void onOtherClick(View v) {
        if (v.getId() == R.id.btn_send) {
            String content = mEditTextContent.getText().toString();
            // Whitespace-only input is ignored, but non-blank text is sent untrimmed.
            if (TextUtils.isEmpty(content.trim())) {
                return;
            }
            // Cleared before sending, so the input box is empty while the send is in progress.
            mEditTextContent.setText("");
            sendText(content);
        }
    }

    private class MessageAdapter extends BaseAdapter {
        private final Context context;
        /**
         * Each row shows two-digit month-day and hour:minute.
         */
        private final SimpleDateFormat timeFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);

        MessageAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public EMMessage getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id because the rows have no stable key.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Views are looked up once per new row and cached; recycled rows are fully reset
            // below, because both branches set the visibility of both bubbles.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.em_row_message, parent, false);
                holder = new ViewHolder();
                holder.timestamp = (TextView) convertView.findViewById(R.id.timestamp);
                holder.receivedLayout = convertView.findViewById(R.id.layout_received);
                holder.receivedAvatar = (ImageView) convertView.findViewById(R.id.iv_userhead_received);
                holder.receivedNick = (TextView) convertView.findViewById(R.id.tv_userid);
                holder.receivedContent = (TextView) convertView.findViewById(R.id.tv_chatcontent_received);
                holder.sentLayout = convertView.findViewById(R.id.layout_sent);
                holder.sentAvatar = (ImageView) convertView.findViewById(R.id.iv_userhead_sent);
                holder.sentContent = (TextView) convertView.findViewById(R.id.tv_chatcontent_sent);
                holder.sentFailed = (TextView) convertView.findViewById(R.id.tv_send_failed);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            EMMessage message = getItem(position);
            holder.timestamp.setText(timeFormat.format(new Date(message.getMsgTime())));
            // Non-text bodies show empty text; text bodies go through emoji conversion before
            // display.
            CharSequence text = message.getBody() instanceof TextMessageBody
                    ? EaseSmileUtils.getSmiledText(context, ((TextMessageBody) message.getBody()).getMessage())
                    : "";
            // Each row layout holds both bubbles; the message direction decides which one is
            // shown.
            if (message.getDirect() == EMMessage.Direct.SEND) {
                holder.sentLayout.setVisibility(View.VISIBLE);
                holder.receivedLayout.setVisibility(View.GONE);
                holder.sentContent.setText(text);
                // The failed marker appears only on outgoing messages whose status is FAIL.
                holder.sentFailed.setVisibility(message.getStatus() == EMMessage.Status.FAIL
                        ? View.VISIBLE : View.GONE);
                EaseUser me = DemoHelper.getInstance().getUserInfo(message.getFrom());
                EaseUserUtils.setUserWebAvatar(context, me == null ? null : me.getAvatar(), holder.sentAvatar);
            } else {
                holder.sentLayout.setVisibility(View.GONE);
                holder.receivedLayout.setVisibility(View.VISIBLE);
                holder.receivedContent.setText(text);
                // The sender nickname is shown only in group chats, where incoming messages can
                // come from several members.
                holder.receivedNick.setVisibility(isGroup ? View.VISIBLE : View.GONE);
                holder.receivedNick.setText(DemoHelper.getInstance().getUserNick(message.getFrom()));
                EaseUser from = DemoHelper.getInstance().getUserInfo(message.getFrom());
                EaseUserUtils.setUserWebAvatar(context, from == null ? null : from.getAvatar(), holder.receivedAvatar);
            }
            return convertView;
        }
    }

    /**
     * Holds a row's child views in the view tag so recycling skips findViewById.
     */
    private static class ViewHolder {
        TextView timestamp;
        View receivedLayout;
        ImageView receivedAvatar;
        TextView receivedNick;
        TextView receivedContent;
        View sentLayout;
        ImageView sentAvatar;
        TextView sentContent;
        TextView sentFailed;
    }
}
