// Stand-in for the Easemob chat SDK's EMGroupManager (the SDK is not served by any registry): groups of
// the local chat service. Groups created here live in memory; a group id the local service does not know
// is asked of the school's REST stand-in (GET <uc base>im/groups/{groupId}, a JSON object with groupId,
// groupName, description, owner, membersOnly, members[]) and kept from then on, so joins change it.
// Joining an open group is immediate; a members-only group takes an application the owner accepts.
package com.easemob.chat;

import android.text.TextUtils;

import com.easemob.exceptions.EaseMobException;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMGroupManager {

    private static final EMGroupManager INSTANCE = new EMGroupManager();

    private final List<GroupChangeListener> listeners = new CopyOnWriteArrayList<GroupChangeListener>();

    private EMGroupManager() {
    }

    public static EMGroupManager getInstance() {
        return INSTANCE;
    }

    public void addGroupChangeListener(GroupChangeListener listener) {
        listeners.add(listener);
        LocalChatServer.deliver();
    }

    public void removeGroupChangeListener(GroupChangeListener listener) {
        listeners.remove(listener);
    }

    List<GroupChangeListener> getListeners() {
        return listeners;
    }

    /** A public group: anyone may find it; with needApprovalRequired, joining takes the owner's approval. */
    public EMGroup createPublicGroup(String groupName, String desc, String[] members, boolean needApprovalRequired,
                                     int maxUsers) throws EaseMobException {
        return create(groupName, desc, members, true, needApprovalRequired, false, maxUsers);
    }

    /** A private group: only invited members; with allowInvite, members may invite others too. */
    public EMGroup createPrivateGroup(String groupName, String desc, String[] members, boolean allowInvite,
                                      int maxUsers) throws EaseMobException {
        return create(groupName, desc, members, false, true, allowInvite, maxUsers);
    }

    private EMGroup create(String groupName, String desc, String[] members, boolean isPublic, boolean membersOnly,
                           boolean allowInvites, int maxUsers) throws EaseMobException {
        String owner = EMChatManager.getInstance().requireUser();
        if (TextUtils.isEmpty(groupName)) {
            throw new EaseMobException(EMError.GENERAL_ERROR, "group name is empty");
        }
        synchronized (LocalChatServer.LOCK) {
            long next = System.currentTimeMillis();
            while (LocalChatServer.groups.containsKey(String.valueOf(next))) {
                next++;
            }
            EMGroup group = new EMGroup(String.valueOf(next), groupName, desc, owner, isPublic, membersOnly,
                    allowInvites, maxUsers);
            group.addMember(owner);
            if (members != null) {
                for (String member : members) {
                    group.addMember(member);
                }
            }
            LocalChatServer.groups.put(group.getGroupId(), group);
            return group;
        }
    }

    /** The group with this id, from the local service or else from the school's REST stand-in. */
    public EMGroup getGroupFromServer(String groupId) throws EaseMobException {
        synchronized (LocalChatServer.LOCK) {
            EMGroup group = LocalChatServer.groups.get(groupId);
            if (group != null) {
                return group;
            }
        }
        EMGroup fetched = fetch(groupId);
        synchronized (LocalChatServer.LOCK) {
            EMGroup group = LocalChatServer.groups.get(groupId);
            if (group == null) {
                group = fetched;
                LocalChatServer.groups.put(groupId, group);
            }
            return group;
        }
    }

    private EMGroup fetch(String groupId) throws EaseMobException {
        String base = EMChat.getInstance().getRestBaseUrl();
        if (TextUtils.isEmpty(groupId) || base == null) {
            throw new EaseMobException(EMError.GROUP_NOT_EXIST, "group not exist: " + groupId);
        }
        String body;
        int code;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(base + "im/groups/"
                    + URLEncoder.encode(groupId, "UTF-8")).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            code = connection.getResponseCode();
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                in.close();
            }
            connection.disconnect();
            body = out.toString("UTF-8").trim();
        } catch (Exception e) {
            throw new EaseMobException(EMError.UNABLE_CONNECT_TO_SERVER, "can not reach the server: " + e);
        }
        if (code == 404 || body.length() == 0 || "null".equals(body) || "[]".equals(body)) {
            throw new EaseMobException(EMError.GROUP_NOT_EXIST, "group not exist: " + groupId);
        }
        if (code >= 400) {
            throw new EaseMobException(EMError.GENERAL_ERROR, "server answered " + code);
        }
        try {
            JSONObject json = body.startsWith("[") ? new JSONArray(body).getJSONObject(0) : new JSONObject(body);
            EMGroup group = new EMGroup(groupId, json.optString("groupName"), json.optString("description"),
                    json.optString("owner"), json.optBoolean("public", true), json.optBoolean("membersOnly", false),
                    json.optBoolean("allowInvites", false), json.optInt("maxUsers", 200));
            if (!TextUtils.isEmpty(group.getOwner())) {
                group.addMember(group.getOwner());
            }
            JSONArray members = json.optJSONArray("members");
            for (int i = 0; members != null && i < members.length(); i++) {
                group.addMember(members.getString(i));
            }
            return group;
        } catch (Exception e) {
            throw new EaseMobException(EMError.GENERAL_ERROR, "bad group data: " + e);
        }
    }

    /** A group the current user is a member of, or null. */
    public EMGroup getGroup(String groupId) {
        synchronized (LocalChatServer.LOCK) {
            EMGroup group = LocalChatServer.groups.get(groupId);
            return group != null && group.hasMember(EMChatManager.getInstance().getCurrentUser()) ? group : null;
        }
    }

    /** The groups the current user is a member of. */
    public List<EMGroup> getAllGroups() {
        String user = EMChatManager.getInstance().getCurrentUser();
        List<EMGroup> list = new ArrayList<EMGroup>();
        synchronized (LocalChatServer.LOCK) {
            for (EMGroup group : LocalChatServer.groups.values()) {
                if (group.hasMember(user)) {
                    list.add(group);
                }
            }
        }
        return list;
    }

    /** Joins a group that takes members without approval. */
    public void joinGroup(String groupId) throws EaseMobException {
        String user = EMChatManager.getInstance().requireUser();
        EMGroup group = getGroupFromServer(groupId);
        synchronized (LocalChatServer.LOCK) {
            if (group.isMembersOnly() && !group.hasMember(user)) {
                throw new EaseMobException(EMError.GROUP_MEMBERS_ONLY, "the group needs the owner's approval");
            }
            group.addMember(user);
        }
    }

    /** Asks the owner of a members-only group to let the current user in. */
    public void applyJoinToGroup(String groupId, String reason) throws EaseMobException {
        String user = EMChatManager.getInstance().requireUser();
        EMGroup group = getGroupFromServer(groupId);
        synchronized (LocalChatServer.LOCK) {
            if (group.hasMember(user)) {
                return;
            }
            LinkedHashMap<String, String> applied = LocalChatServer.applications.get(groupId);
            if (applied == null) {
                applied = new LinkedHashMap<String, String>();
                LocalChatServer.applications.put(groupId, applied);
            }
            applied.put(user, reason);
        }
        LocalChatServer.post(group.getOwner(), new LocalChatServer.Event(true, "applied", groupId,
                group.getGroupName(), user, reason));
    }

    public void acceptApplication(String username, String groupId) throws EaseMobException {
        EMGroup group = takeApplication(username, groupId);
        synchronized (LocalChatServer.LOCK) {
            group.addMember(username);
        }
        LocalChatServer.post(username, new LocalChatServer.Event(true, "accepted", groupId, group.getGroupName(),
                group.getOwner()));
    }

    public void declineApplication(String username, String groupId, String reason) throws EaseMobException {
        EMGroup group = takeApplication(username, groupId);
        LocalChatServer.post(username, new LocalChatServer.Event(true, "declined", groupId, group.getGroupName(),
                group.getOwner(), reason));
    }

    private EMGroup takeApplication(String username, String groupId) throws EaseMobException {
        String user = EMChatManager.getInstance().requireUser();
        synchronized (LocalChatServer.LOCK) {
            EMGroup group = LocalChatServer.groups.get(groupId);
            if (group == null) {
                throw new EaseMobException(EMError.GROUP_NOT_EXIST, "group not exist: " + groupId);
            }
            if (!user.equals(group.getOwner())) {
                throw new EaseMobException(EMError.NO_PERMISSION, "only the owner decides");
            }
            LinkedHashMap<String, String> applied = LocalChatServer.applications.get(groupId);
            if (applied == null || !applied.containsKey(username)) {
                throw new EaseMobException(EMError.GENERAL_ERROR, "no application from " + username);
            }
            applied.remove(username);
            return group;
        }
    }

    /** Adds users; the owner may always, members only when the group allows invites. */
    public void addUsersToGroup(String groupId, String[] newMembers) throws EaseMobException {
        String user = EMChatManager.getInstance().requireUser();
        synchronized (LocalChatServer.LOCK) {
            EMGroup group = LocalChatServer.groups.get(groupId);
            if (group == null) {
                throw new EaseMobException(EMError.GROUP_NOT_EXIST, "group not exist: " + groupId);
            }
            if (!user.equals(group.getOwner()) && !(group.isAllowInvites() && group.hasMember(user))) {
                throw new EaseMobException(EMError.NO_PERMISSION, "may not invite to this group");
            }
            for (String member : newMembers) {
                group.addMember(member);
            }
        }
    }

    /** Leaves a group; the owner can not leave his own group. */
    public void exitFromGroup(String groupId) throws EaseMobException {
        String user = EMChatManager.getInstance().requireUser();
        synchronized (LocalChatServer.LOCK) {
            EMGroup group = LocalChatServer.groups.get(groupId);
            if (group == null) {
                throw new EaseMobException(EMError.GROUP_NOT_EXIST, "group not exist: " + groupId);
            }
            if (user.equals(group.getOwner())) {
                throw new EaseMobException(EMError.NO_PERMISSION, "the owner can not leave the group");
            }
            group.removeMember(user);
        }
    }

    void dispatch(LocalChatServer.Event event) {
        String[] a = event.args;
        for (GroupChangeListener l : listeners) {
            if ("applied".equals(event.kind)) {
                l.onApplicationReceived(a[0], a[1], a[2], a[3]);
            } else if ("accepted".equals(event.kind)) {
                l.onApplicationAccept(a[0], a[1], a[2]);
            } else if ("declined".equals(event.kind)) {
                l.onApplicationDeclined(a[0], a[1], a[2], a[3]);
            }
        }
    }
}
