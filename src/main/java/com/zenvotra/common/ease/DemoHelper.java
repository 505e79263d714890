/*
 * Keeps one process-wide helper for the chat SDK. init starts the SDK, registers contact and group
 * listeners once, and loads the account's friend profiles from the "uc" service. Profiles live in
 * two maps: serverContacts holds friends from im/mine/contacts, and strangers holds on-demand
 * lookups for other IDs. getContactList merges the SDK's friend names with serverContacts, while
 * getUserInfo and getUserNick read both maps and start a fetch on a miss. New profiles, contact
 * events and stored invite messages all end in the DB_DATA_CHANGED broadcast so screens can
 * re-read. Network calls need init and a cached login response; without them nothing is requested.
 */
package com.zenvotra.common.ease;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactListener;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.GroupChangeListener;
import com.easemob.easeui.domain.EaseUser;
import com.easemob.exceptions.EaseMobException;
import com.zenvotra.common.ease.db.InviteMessgeDao;
import com.zenvotra.common.ease.domain.InviteMessage;
import com.zenvotra.common.http.RESTUtil;
import com.zenvotra.common.http.model.LoginResp;
import com.zenvotra.common.http.model.UserInfo;
import com.zenvotra.common.logger.LogUtils;
import com.zenvotra.common.util.AppUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * 环信帮助类：初始化、联系人、好友/入群申请的监听
 */
public class DemoHelper {
    /**
     * 申请消息或联系人变化时发出的广播
     */
    public static final String ACTION_DB_DATA_CHANGED = "DB_DATA_CHANGED";

    private static DemoHelper instance = null;

    private Context appContext;
    private UserProfileManager userProManager;
    /**
     * Makes sure that calling init again does not register the contact and group listeners a
     * second time.
     */
    private boolean listenersSet;

    /**
     * 服务器上的好友资料(im/mine/contacts)，key为imId
     */
    private final Map<String, EaseUser> serverContacts = new HashMap<String, EaseUser>();

    /**
     * 非好友(申请人、陌生会话)的资料(im/users/{imId})，不算入好友列表；值为null表示正在获取
     */
    private final Map<String, EaseUser> strangers = new HashMap<String, EaseUser>();

    private DemoHelper() {
    }

    /**
     * Synchronized so two threads cannot each create their own instance.
     */
    public synchronized static DemoHelper getInstance() {
        if (instance == null) {
            instance = new DemoHelper();
        }
        return instance;
    }

    /**
     * 初始化环信，注册联系人和群组监听，并拉取服务器上的好友资料
     */
    public void init(Context context) {
        // The application context is kept when available so the singleton does not hold an
        // Activity; otherwise the given context is used.
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        EMChat.getInstance().init(appContext);
        if (!listenersSet) {
            listenersSet = true;
            EMContactManager.getInstance().setContactListener(new MyContactListener());
            EMGroupManager.getInstance().addGroupChangeListener(new MyGroupChangeListener());
        }
        // Runs on every init, so initialising again also refreshes serverContacts.
        asyncFetchContactsFromServer();
    }

    public Context getAppContext() {
        return appContext;
    }

    public UserProfileManager getUserProfileManager() {
        if (userProManager == null) {
            userProManager = new UserProfileManager();
        }
        return userProManager;
    }

    /**
     * 当前登录的IM账号
     */
    public String getCurrentUsernName() {
        return EMChatManager.getInstance().getCurrentUser();
    }

    /**
     * 好友列表，key为imId：聊天服务器上的好友加上服务器返回的好友
     */
    public Map<String, EaseUser> getContactList() {
        Map<String, EaseUser> contacts = new LinkedHashMap<String, EaseUser>();
        List<String> names = new ArrayList<String>();
        // When the SDK is not logged in or the lookup throws, names stays empty and only
        // serverContacts are returned.
        if (EMChat.getInstance().isLoggedIn()) {
            try {
                names = EMContactManager.getInstance().getContactUserNames();
            } catch (EaseMobException e) {
                LogUtils.e(e.getMessage());
            }
        }
        // SDK friends come first, in SDK order, using the server profile when there is one and
        // otherwise a bare EaseUser holding only the ID. Server contacts the SDK does not list are
        // appended after them. For example, SDK [a, b] and server {b, c} give a (bare), b (server
        // profile), then c.
        synchronized (serverContacts) {
            for (String name : names) {
                EaseUser user = serverContacts.get(name);
                if (user == null) {
                    user = new EaseUser(name);
                    user.setImId(name);
                }
                contacts.put(name, user);
            }
            for (Map.Entry<String, EaseUser> entry : serverContacts.entrySet()) {
                if (!contacts.containsKey(entry.getKey())) {
                    contacts.put(entry.getKey(), entry.getValue());
                }
            }
        }
        return contacts;
    }

    /**
     * 某个IM账号的资料，没有时为null；非好友的资料没有时去服务器获取，取回后发出DB_DATA_CHANGED
     */
    public EaseUser getUserInfo(String imId) {
        // Friends are checked before strangers. A stranger key whose value is null means a fetch
        // is already running, so null is returned without starting another.
        synchronized (serverContacts) {
            EaseUser user = serverContacts.get(imId);
            if (user != null) {
                return user;
            }
        }
        synchronized (strangers) {
            if (strangers.containsKey(imId)) {
                return strangers.get(imId);
            }
        }
        // Returns null now; the profile arrives later, followed by the DB_DATA_CHANGED broadcast,
        // so callers must read again then.
        asyncFetchUserFromServer(imId);
        return null;
    }

    /**
     * GET im/users/{imId}，非好友的昵称和头像
     */
    private void asyncFetchUserFromServer(final String imId) {
        LoginResp loginResp = appContext == null ? null : AppUtil.getCacheResp(appContext, LoginResp.class);
        if (loginResp == null || TextUtils.isEmpty(imId)) {
            return;
        }
        // Storing null before the request marks it as in flight, so repeated lookups of the same
        // ID while waiting send only one request.
        synchronized (strangers) {
            if (strangers.containsKey(imId)) {
                return;
            }
            strangers.put(imId, null);
        }
        Call<List<UserInfo>> call = RESTUtil.getRest().getService("uc").getUserContent(loginResp.getAccessToken(), imId);
        call.enqueue(new Callback<List<UserInfo>>() {
            @Override
            public void onResponse(Response<List<UserInfo>> response, Retrofit retrofit) {
                List<UserInfo> body = response.body();
                // On a failed, empty or profile-less reply the marker is removed, so a later
                // getUserInfo can try again.
                if (!response.isSuccess() || body == null || body.isEmpty() || body.get(0).getUserInfo() == null) {
                    forget();
                    return;
                }
                UserInfo.Info info = body.get(0).getUserInfo();
                EaseUser user = new EaseUser(imId);
                user.setImId(imId);
                user.setNick(info.getName());
                user.setAvatar(info.getPhoto());
                synchronized (strangers) {
                    strangers.put(imId, user);
                }
                notifyDbChanged();
            }

            @Override
            public void onFailure(Throwable throwable) {
                LogUtils.e(throwable.getLocalizedMessage());
                forget();
            }

            // Without removing the null marker, the ID would stay unresolved and never be fetched
            // again.
            private void forget() {
                synchronized (strangers) {
                    strangers.remove(imId);
                }
            }
        });
    }

    /**
     * 显示用的名称：昵称，其次姓名，都没有时为imId
     */
    public String getUserNick(String imId) {
        // Goes through getUserInfo, so asking for a stranger's name may start a fetch; until that
        // returns, the raw imId is shown.
        EaseUser user = getUserInfo(imId);
        if (user != null && !TextUtils.isEmpty(user.getNick())) {
            return user.getNick();
        }
        if (user != null && !TextUtils.isEmpty(user.getName())) {
            return user.getName();
        }
        return imId;
    }

    /**
     * GET im/mine/contacts，结果按imId保存，完成后发出DB_DATA_CHANGED
     */
    public void asyncFetchContactsFromServer() {
        // Before init, or without a cached login, nothing is requested and no broadcast is sent.
        if (appContext == null) {
            return;
        }
        LoginResp loginResp = AppUtil.getCacheResp(appContext, LoginResp.class);
        if (loginResp == null) {
            return;
        }
        Call<List<EaseUser>> call = RESTUtil.getRest().getService("uc").getContactList(loginResp.getAccessToken());
        call.enqueue(new Callback<List<EaseUser>>() {
            @Override
            public void onResponse(Response<List<EaseUser>> response, Retrofit retrofit) {
                // A failed or bodyless response leaves the previous contacts in place and sends no
                // broadcast.
                if (response.isSuccess() && response.body() != null) {
                    synchronized (serverContacts) {
                        // The map is cleared and refilled under one lock, so readers never see it
                        // half updated. Friends missing from the new list drop out.
                        serverContacts.clear();
                        for (EaseUser user : response.body()) {
                            // Entries are keyed by imId, falling back to username; an entry with
                            // neither is skipped.
                            String key = TextUtils.isEmpty(user.getImId()) ? user.getUsername() : user.getImId();
                            if (!TextUtils.isEmpty(key)) {
                                serverContacts.put(key, user);
                            }
                        }
                    }
                    notifyDbChanged();
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                LogUtils.e(throwable.getLocalizedMessage());
            }
        });
    }

    private void notifyDbChanged() {
        // Does nothing before init.
        if (appContext != null) {
            appContext.sendBroadcast(new Intent(ACTION_DB_DATA_CHANGED));
        }
    }

    /**
     * 保存申请消息(同一人的好友申请，或同一人对同一群的申请，旧消息先删除)，未读数加一
     */
    private void notifyNewInviteMessage(InviteMessage msg) {
        if (appContext == null) {
            return;
        }
        InviteMessgeDao dao = new InviteMessgeDao(appContext);
        dao.deleteMessage(msg.getFrom(), msg.getGroupId());
        dao.saveMessage(msg);
        // The count rises by one for each stored message, even when an older message from the same
        // sender was replaced.
        dao.saveUnreadMessageCount(dao.getUnreadMessagesCount() + 1);
        notifyDbChanged();
    }

    private InviteMessage newMessage(String from, String reason, InviteMessage.InviteMesageStatus status) {
        InviteMessage msg = new InviteMessage();
        msg.setFrom(from);
        msg.setTime(System.currentTimeMillis());
        msg.setReason(reason);
        msg.setStatus(status);
        return msg;
    }

    private class MyContactListener implements EMContactListener {

        @Override
        public void onContactAdded(List<String> usernames) {
            // 新好友的资料来自服务器，取回后再通知
            asyncFetchContactsFromServer();
        }

        @Override
        public void onContactDeleted(List<String> usernames) {
            // Only broadcasts; serverContacts is not refetched here, so an entry still held there
            // stays in getContactList until the next fetch.
            notifyDbChanged();
        }

        @Override
        public void onContactInvited(String username, String reason) {
            // Looked up first so a stranger's profile fetch starts and the invite row can show a
            // nick once it arrives.
            getUserInfo(username);
            notifyNewInviteMessage(newMessage(username, reason, InviteMessage.InviteMesageStatus.BEINVITEED));
        }

        @Override
        public void onContactAgreed(String username) {
            // Agreed and refused replies carry no reason text.
            notifyNewInviteMessage(newMessage(username, null, InviteMessage.InviteMesageStatus.BEAGREED));
        }

        @Override
        public void onContactRefused(String username) {
            notifyNewInviteMessage(newMessage(username, null, InviteMessage.InviteMesageStatus.BEREFUSED));
        }
    }

    private class MyGroupChangeListener implements GroupChangeListener {

        @Override
        public void onApplicationReceived(String groupId, String groupName, String applicant, String reason) {
            // Join applications also record the group ID and name, which the replacement of older
            // messages uses together with the applicant.
            InviteMessage msg = newMessage(applicant, reason, InviteMessage.InviteMesageStatus.BEAPPLYED);
            msg.setGroupId(groupId);
            msg.setGroupName(groupName);
            notifyNewInviteMessage(msg);
        }

        @Override
        public void onApplicationAccept(String groupId, String groupName, String accepter) {
            // The answer to the user's own application only broadcasts; nothing is stored.
            notifyDbChanged();
        }

        @Override
        public void onApplicationDeclined(String groupId, String groupName, String decliner, String reason) {
            notifyDbChanged();
        }
    }
}
