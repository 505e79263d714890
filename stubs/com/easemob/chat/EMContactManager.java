// Stand-in for the Easemob chat SDK's EMContactManager (the SDK is not served by any registry): the
// current user's contacts (kept by the school's REST stand-in, see LocalChatServer.rest), contact requests
// and black list in the local chat service. A request waits for the other user, who gets it
// (onContactInvited) when logged in and accepts or refuses it; accepting makes both users contacts of each
// other there, where the app's im/mine/contacts reads them.
package com.easemob.chat;

import android.text.TextUtils;

import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

public class EMContactManager {

    private static final EMContactManager INSTANCE = new EMContactManager();

    private volatile EMContactListener listener;

    private EMContactManager() {
    }

    public static EMContactManager getInstance() {
        return INSTANCE;
    }

    public void setContactListener(EMContactListener listener) {
        this.listener = listener;
        LocalChatServer.deliver();
    }

    public void removeContactListener() {
        this.listener = null;
    }

    EMContactListener getListener() {
        return listener;
    }

    /** Sends a contact request with a note to another user. */
    public void addContact(String toAddUsername, String reason) throws EaseMobException {
        String user = EMChatManager.getInstance().requireUser();
        if (TextUtils.isEmpty(toAddUsername) || toAddUsername.equals(user)) {
            throw new EaseMobException(EMError.INVALID_USER_NAME, "can not add " + toAddUsername);
        }
        if (LocalChatServer.contactsOf(user).contains(toAddUsername)) {
            throw new EaseMobException(EMError.USER_ALREADY_EXISTS, toAddUsername + " is already a contact");
        }
        synchronized (LocalChatServer.LOCK) {
            if (LocalChatServer.blackListOf(toAddUsername).contains(user)) {
                throw new EaseMobException(EMError.USER_IN_BLACKLIST, "blocked by " + toAddUsername);
            }
            LinkedHashMap<String, String> requests = LocalChatServer.invitations.get(toAddUsername);
            if (requests == null) {
                requests = new LinkedHashMap<String, String>();
                LocalChatServer.invitations.put(toAddUsername, requests);
            }
            requests.put(user, reason);
        }
        LocalChatServer.post(toAddUsername, new LocalChatServer.Event(false, "invited", user, reason));
    }

    /** Accepts a pending request from a user: both become contacts. */
    public void acceptInvitation(String username) throws EaseMobException {
        String user = EMChatManager.getInstance().requireUser();
        synchronized (LocalChatServer.LOCK) {
            takeInvitation(user, username);
        }
        LocalChatServer.rest("POST", "im/contacts", "a=" + LocalChatServer.enc(user) + "&b="
                + LocalChatServer.enc(username), "application/x-www-form-urlencoded");
        LocalChatServer.post(username, new LocalChatServer.Event(false, "agreed", user));
        LocalChatServer.post(username, new LocalChatServer.Event(false, "added", user));
        LocalChatServer.post(user, new LocalChatServer.Event(false, "added", username));
    }

    public void refuseInvitation(String username) throws EaseMobException {
        String user = EMChatManager.getInstance().requireUser();
        synchronized (LocalChatServer.LOCK) {
            takeInvitation(user, username);
        }
        LocalChatServer.post(username, new LocalChatServer.Event(false, "refused", user));
    }

    private void takeInvitation(String user, String from) throws EaseMobException {
        LinkedHashMap<String, String> requests = LocalChatServer.invitations.get(user);
        if (requests == null || !requests.containsKey(from)) {
            throw new EaseMobException(EMError.GENERAL_ERROR, "no request from " + from);
        }
        requests.remove(from);
    }

    /** The current user's contacts, asked of the REST stand-in on each call. */
    public List<String> getContactUserNames() throws EaseMobException {
        return LocalChatServer.contactsOf(EMChatManager.getInstance().requireUser());
    }

    public List<String> getBlackListUsernames() {
        synchronized (LocalChatServer.LOCK) {
            return new ArrayList<String>(LocalChatServer.blackListOf(EMChatManager.getInstance().getCurrentUser()));
        }
    }

    /** Blocks a user's messages and contact requests (both ways when both is true). */
    public void addUserToBlackList(String username, boolean both) throws EaseMobException {
        String user = EMChatManager.getInstance().requireUser();
        synchronized (LocalChatServer.LOCK) {
            List<String> list = LocalChatServer.blackListOf(user);
            if (!list.contains(username)) {
                list.add(username);
            }
            if (both && !LocalChatServer.blackListOf(username).contains(user)) {
                LocalChatServer.blackListOf(username).add(user);
            }
        }
    }

    public void deleteUserFromBlackList(String username) throws EaseMobException {
        String user = EMChatManager.getInstance().requireUser();
        synchronized (LocalChatServer.LOCK) {
            LocalChatServer.blackListOf(user).remove(username);
        }
    }

    void dispatch(LocalChatServer.Event event) {
        EMContactListener l = listener;
        if (l == null) {
            return;
        }
        String[] a = event.args;
        if ("invited".equals(event.kind)) {
            l.onContactInvited(a[0], a[1]);
        } else if ("agreed".equals(event.kind)) {
            l.onContactAgreed(a[0]);
        } else if ("refused".equals(event.kind)) {
            l.onContactRefused(a[0]);
        } else if ("added".equals(event.kind)) {
            l.onContactAdded(Collections.singletonList(a[0]));
        }
    }
}
