// Stand-in for the Easemob chat SDK's EMChatManager (the SDK is not served by any registry): login and
// logout of the current user, and that user's conversations and messages, all kept in memory by the
// local chat service (LocalChatServer). A sent message lands in the sender's conversation and in the
// receiver's (or every group member's), so it shows there at once and for the others when they log in.
package com.easemob.chat;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class EMChatManager {

    private static final EMChatManager INSTANCE = new EMChatManager();

    private volatile String currentUser;

    private EMChatManager() {
    }

    public static EMChatManager getInstance() {
        return INSTANCE;
    }

    /** Logs in on a worker thread; the callback runs there too. A user logs in with any password. */
    public void login(final String username, final String password, final EMCallBack callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(username)) {
                    if (callBack != null) {
                        callBack.onError(EMError.INVALID_USER_NAME, "username is empty");
                    }
                    return;
                }
                synchronized (LocalChatServer.LOCK) {
                    LocalChatServer.users.add(username);
                    currentUser = username;
                }
                if (callBack != null) {
                    callBack.onSuccess();
                }
                LocalChatServer.deliver();
            }
        }).start();
    }

    public void logout() {
        currentUser = null;
    }

    public void logout(final EMCallBack callBack) {
        logout();
        if (callBack != null) {
            callBack.onSuccess();
        }
    }

    boolean isLoggedIn() {
        return currentUser != null;
    }

    /** The logged-in user's name, "" when nobody is logged in. */
    public String getCurrentUser() {
        String user = currentUser;
        return user == null ? "" : user;
    }

    String requireUser() throws com.easemob.exceptions.EaseMobException {
        String user = currentUser;
        if (user == null) {
            throw new com.easemob.exceptions.EaseMobException(EMError.USER_NOT_LOGIN, "not logged in");
        }
        return user;
    }

    /** The conversation with a user or group, created empty when there is none yet. */
    public EMConversation getConversation(String username) {
        boolean group = EMGroupManager.getInstance().getGroup(username) != null;
        synchronized (LocalChatServer.LOCK) {
            return LocalChatServer.conversationOf(getCurrentUser(), username, group);
        }
    }

    public Hashtable<String, EMConversation> getAllConversations() {
        synchronized (LocalChatServer.LOCK) {
            Hashtable<String, EMConversation> table = new Hashtable<String, EMConversation>();
            table.putAll(LocalChatServer.conversationsOf(getCurrentUser()));
            return table;
        }
    }

    /** Removes all messages of a conversation; false when there is no such conversation. */
    public boolean clearConversation(String username) {
        synchronized (LocalChatServer.LOCK) {
            EMConversation conversation = LocalChatServer.conversationsOf(getCurrentUser()).get(username);
            if (conversation == null) {
                return false;
            }
            conversation.clear();
            return true;
        }
    }

    public boolean deleteConversation(String username) {
        synchronized (LocalChatServer.LOCK) {
            return LocalChatServer.conversationsOf(getCurrentUser()).remove(username) != null;
        }
    }

    public int getUnreadMsgsCount() {
        synchronized (LocalChatServer.LOCK) {
            int count = 0;
            for (EMConversation conversation : LocalChatServer.conversationsOf(getCurrentUser()).values()) {
                count += conversation.getUnreadMsgCount();
            }
            return count;
        }
    }

    /**
     * Sends on a worker thread. A chat message goes to its receipt unless the receipt has blacklisted the
     * sender; a group message goes to every other member, and only a member may send one.
     */
    public void sendMessage(final EMMessage message, final EMCallBack callBack) {
        message.setStatus(EMMessage.Status.INPROGRESS);
        new Thread(new Runnable() {
            @Override
            public void run() {
                int code = 0;
                String error = null;
                boolean groupChat = message.getChatType() == EMMessage.ChatType.GroupChat;
                EMGroup group = null;
                try {
                    group = groupChat ? EMGroupManager.getInstance().getGroupFromServer(message.getTo()) : null;
                } catch (com.easemob.exceptions.EaseMobException e) {
                    // no such group: refused below
                }
                synchronized (LocalChatServer.LOCK) {
                    String from = currentUser;
                    String to = message.getTo();
                    if (from == null) {
                        code = EMError.USER_NOT_LOGIN;
                        error = "not logged in";
                    } else {
                        message.setFrom(from);
                        message.setMsgTime(System.currentTimeMillis());
                        List<String> receivers = new ArrayList<String>();
                        if (groupChat) {
                            if (group == null) {
                                code = EMError.GROUP_NOT_EXIST;
                                error = "group not exist";
                            } else if (!group.hasMember(from)) {
                                code = EMError.NO_PERMISSION;
                                error = "not a member of the group";
                            } else {
                                receivers.addAll(group.getMembers());
                                receivers.remove(from);
                            }
                        } else if (LocalChatServer.blackListOf(to).contains(from)) {
                            code = EMError.USER_IN_BLACKLIST;
                            error = "blocked by " + to;
                        } else if (!from.equals(to)) {
                            receivers.add(to);
                        }
                        if (error == null) {
                            message.setStatus(EMMessage.Status.SUCCESS);
                            LocalChatServer.conversationOf(from, to, groupChat).addMessage(message);
                            for (String receiver : receivers) {
                                String conversationId = groupChat ? to : from;
                                LocalChatServer.conversationOf(receiver, conversationId, groupChat)
                                        .addMessage(message.receivedCopy());
                            }
                        } else {
                            message.setStatus(EMMessage.Status.FAIL);
                            LocalChatServer.conversationOf(from, to, groupChat).addMessage(message);
                        }
                    }
                }
                if (callBack != null) {
                    if (error == null) {
                        callBack.onSuccess();
                    } else {
                        callBack.onError(code, error);
                    }
                }
            }
        }).start();
    }

}
