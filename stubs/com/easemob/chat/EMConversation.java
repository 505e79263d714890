// Stand-in for the Easemob chat SDK's EMConversation: the messages the current user exchanged with one
// user or in one group, kept in memory by the local chat service, with an unread count.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {

    private final String username;
    private final boolean group;
    private final List<EMMessage> messages = new ArrayList<EMMessage>();

    EMConversation(String username, boolean group) {
        this.username = username;
        this.group = group;
    }

    public String getUserName() {
        return username;
    }

    public boolean isGroup() {
        return group;
    }

    void addMessage(EMMessage message) {
        synchronized (LocalChatServer.LOCK) {
            messages.add(message);
        }
    }

    public List<EMMessage> getAllMessages() {
        synchronized (LocalChatServer.LOCK) {
            return new ArrayList<EMMessage>(messages);
        }
    }

    public EMMessage getLastMessage() {
        synchronized (LocalChatServer.LOCK) {
            return messages.isEmpty() ? null : messages.get(messages.size() - 1);
        }
    }

    public int getMsgCount() {
        synchronized (LocalChatServer.LOCK) {
            return messages.size();
        }
    }

    public int getUnreadMsgCount() {
        synchronized (LocalChatServer.LOCK) {
            int count = 0;
            for (EMMessage message : messages) {
                if (message.isUnread()) {
                    count++;
                }
            }
            return count;
        }
    }

    public void markAllMessagesAsRead() {
        synchronized (LocalChatServer.LOCK) {
            for (EMMessage message : messages) {
                message.setUnread(false);
            }
        }
    }

    public void removeMessage(String msgId) {
        synchronized (LocalChatServer.LOCK) {
            for (int i = 0; i < messages.size(); i++) {
                if (messages.get(i).getMsgId().equals(msgId)) {
                    messages.remove(i);
                    return;
                }
            }
        }
    }

    public void clear() {
        synchronized (LocalChatServer.LOCK) {
            messages.clear();
        }
    }
}
