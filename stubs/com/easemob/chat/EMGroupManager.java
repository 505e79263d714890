// Stand-in for the Easemob chat SDK's EMGroupManager (the SDK is not served by any registry): groups of
// the local chat service. Groups and their members are kept by the school's REST stand-in (GET/POST
// <uc base>im/groups..., JSON objects with groupId, groupName, description, owner, public, membersOnly,
// allowInvites, maxUsers, members[]), asked over HTTP on each call (LocalChatServer.rest), so a group made
// here is found by the app's group search and a user's seeded groups are in his list.
// Joining an open group is immediate; a members-only group takes an application the owner accepts.
package com.easemob.chat;

import android.text.TextUtils;

import com.easemob.exceptions.EaseMobException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * In this stub every group call goes over HTTP to the app's REST service (LocalChatServer.rest)
 * instead of the SDK's own server and local cache. Join applications and their answers travel as
 * events that wait in LocalChatServer until the target user is logged in and a listener is set.
 */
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
        // Adding a listener in this stub also hands out the events already queued for the
        // logged-in user, so applications made while nobody was listening arrive now.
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
        try {
            JSONArray all = new JSONArray().put(owner);
            for (int i = 0; members != null && i < members.length; i++) {
                all.put(members[i]);
            }
            JSONObject json = new JSONObject().put("groupName", groupName).put("description", desc)
                    .put("owner", owner).put("public", isPublic).put("membersOnly", membersOnly)
                    .put("allowInvites", allowInvites).put("maxUsers", maxUsers).put("members", all);
            return parse(LocalChatServer.rest("POST", "im/groups", json.toString(), "application/json"));
        } catch (JSONException e) {
            throw new EaseMobException(EMError.GENERAL_ERROR, "bad group data: " + e);
        }
    }

    /** The group with this id, from the school's REST stand-in. */
    public EMGroup getGroupFromServer(String groupId) throws EaseMobException {
        String body = TextUtils.isEmpty(groupId) ? null
                : LocalChatServer.rest("GET", "im/groups/" + LocalChatServer.enc(groupId), null, null);
        if (body == null) {
            throw new EaseMobException(EMError.GROUP_NOT_EXIST, "group not exist: " + groupId);
        }
        return parse(body);
    }

    private static EMGroup parse(String body) throws EaseMobException {
        try {
            return parse(new JSONObject(body));
        } catch (JSONException e) {
            throw new EaseMobException(EMError.GENERAL_ERROR, "bad group data: " + e);
        }
    }

    private static EMGroup parse(JSONObject json) throws JSONException {
        EMGroup group = new EMGroup(json.getString("groupId"), json.optString("groupName"),
                json.optString("description"), json.optString("owner"), json.optBoolean("public", true),
                json.optBoolean("membersOnly", false), json.optBoolean("allowInvites", false),
                json.optInt("maxUsers", 200));
        if (!TextUtils.isEmpty(group.getOwner())) {
            group.addMember(group.getOwner());
        }
        JSONArray members = json.optJSONArray("members");
        for (int i = 0; members != null && i < members.length(); i++) {
            group.addMember(members.getString(i));
        }
        return group;
    }

    /** A group the current user is a member of, or null. */
    public EMGroup getGroup(String groupId) {
        // The SDK reads this from its local cache, but this stub asks the REST service on every
        // call. It gives null for any error, for a missing group and for a group the current user
        // is not in.
        try {
            EMGroup group = getGroupFromServer(groupId);
            return group.hasMember(EMChatManager.getInstance().getCurrentUser()) ? group : null;
        } catch (EaseMobException e) {
            return null;
        }
    }

    /** The groups the current user is a member of. */
    public List<EMGroup> getAllGroups() {
        // The SDK returns this list from a local cache, but this stub fetches it over HTTP on each
        // call. On any failure it returns the groups parsed so far, which may be none.
        List<EMGroup> list = new ArrayList<EMGroup>();
        try {
            String user = EMChatManager.getInstance().requireUser();
            String text = LocalChatServer.rest("GET", "im/users/" + LocalChatServer.enc(user) + "/groups", null, null);
            JSONArray groups = new JSONArray(text == null ? "[]" : text);
            for (int i = 0; i < groups.length(); i++) {
                list.add(parse(groups.getJSONObject(i)));
            }
        } catch (EaseMobException | JSONException e) {
            return list;
        }
        return list;
    }

    /** Joins a group that takes members without approval. */
    public void joinGroup(String groupId) throws EaseMobException {
        String user = EMChatManager.getInstance().requireUser();
        EMGroup group = getGroupFromServer(groupId);
        if (group.isMembersOnly() && !group.hasMember(user)) {
            throw new EaseMobException(EMError.GROUP_MEMBERS_ONLY, "the group needs the owner's approval");
        }
        addMember(groupId, user);
    }

    private static void addMember(String groupId, String user) throws EaseMobException {
        LocalChatServer.rest("POST", "im/groups/" + LocalChatServer.enc(groupId) + "/members",
                "member=" + LocalChatServer.enc(user), "application/x-www-form-urlencoded");
    }

    /** Asks the owner of a members-only group to let the current user in. */
    public void applyJoinToGroup(String groupId, String reason) throws EaseMobException {
        String user = EMChatManager.getInstance().requireUser();
        EMGroup group = getGroupFromServer(groupId);
        if (group.hasMember(user)) {
            return;
        }
        synchronized (LocalChatServer.LOCK) {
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
        addMember(groupId, username);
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
        EMGroup group = getGroupFromServer(groupId);
        if (!user.equals(group.getOwner())) {
            throw new EaseMobException(EMError.NO_PERMISSION, "only the owner decides");
        }
        synchronized (LocalChatServer.LOCK) {
            LinkedHashMap<String, String> applied = LocalChatServer.applications.get(groupId);
            if (applied == null || !applied.containsKey(username)) {
                throw new EaseMobException(EMError.GENERAL_ERROR, "no application from " + username);
            }
            applied.remove(username);
            return group;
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
