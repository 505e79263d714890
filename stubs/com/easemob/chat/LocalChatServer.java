// Part of the stand-in for the Easemob chat SDK: the state a chat server would keep, held in memory in
// the app's process (users who logged in, contacts, contact requests, black lists, groups and their join
// applications, each user's conversations) plus the events waiting for a user to log in.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

final class LocalChatServer {

    static final Object LOCK = new Object();

    static final LinkedHashSet<String> users = new LinkedHashSet<String>();
    static final Map<String, LinkedHashSet<String>> contacts = new HashMap<String, LinkedHashSet<String>>();
    /** invitee -> (inviter -> reason) */
    static final Map<String, LinkedHashMap<String, String>> invitations = new HashMap<String, LinkedHashMap<String, String>>();
    static final Map<String, List<String>> blackLists = new HashMap<String, List<String>>();
    static final LinkedHashMap<String, EMGroup> groups = new LinkedHashMap<String, EMGroup>();
    /** groupId -> (applicant -> reason) */
    static final Map<String, LinkedHashMap<String, String>> applications = new HashMap<String, LinkedHashMap<String, String>>();
    /** user -> (conversation id -> conversation) */
    static final Map<String, LinkedHashMap<String, EMConversation>> conversations = new HashMap<String, LinkedHashMap<String, EMConversation>>();
    private static final Map<String, List<Event>> pending = new HashMap<String, List<Event>>();

    private LocalChatServer() {
    }

    static final class Event {
        final boolean group;
        final String kind;
        final String[] args;

        Event(boolean group, String kind, String... args) {
            this.group = group;
            this.kind = kind;
            this.args = args;
        }
    }

    static LinkedHashSet<String> contactsOf(String user) {
        LinkedHashSet<String> set = contacts.get(user);
        if (set == null) {
            set = new LinkedHashSet<String>();
            contacts.put(user, set);
        }
        return set;
    }

    static List<String> blackListOf(String user) {
        List<String> list = blackLists.get(user);
        if (list == null) {
            list = new ArrayList<String>();
            blackLists.put(user, list);
        }
        return list;
    }

    static LinkedHashMap<String, EMConversation> conversationsOf(String user) {
        LinkedHashMap<String, EMConversation> map = conversations.get(user);
        if (map == null) {
            map = new LinkedHashMap<String, EMConversation>();
            conversations.put(user, map);
        }
        return map;
    }

    static EMConversation conversationOf(String user, String id) {
        LinkedHashMap<String, EMConversation> map = conversationsOf(user);
        EMConversation conversation = map.get(id);
        if (conversation == null) {
            conversation = new EMConversation(id, groups.containsKey(id));
            map.put(id, conversation);
        }
        return conversation;
    }

    /** Queues an event for a user; it is handed out when that user is logged in and a listener is set. */
    static void post(String user, Event event) {
        synchronized (LOCK) {
            List<Event> list = pending.get(user);
            if (list == null) {
                list = new ArrayList<Event>();
                pending.put(user, list);
            }
            list.add(event);
        }
        deliver();
    }

    /** Hands the logged-in user's queued events to the listeners that are set. */
    static void deliver() {
        String user = EMChatManager.getInstance().getCurrentUser();
        List<Event> ready = new ArrayList<Event>();
        synchronized (LOCK) {
            List<Event> list = pending.get(user);
            if (list == null) {
                return;
            }
            boolean contactReady = EMContactManager.getInstance().getListener() != null;
            boolean groupReady = !EMGroupManager.getInstance().getListeners().isEmpty();
            for (int i = 0; i < list.size(); i++) {
                Event event = list.get(i);
                if (event.group ? groupReady : contactReady) {
                    ready.add(event);
                    list.remove(i--);
                }
            }
        }
        for (Event event : ready) {
            if (event.group) {
                EMGroupManager.getInstance().dispatch(event);
            } else {
                EMContactManager.getInstance().dispatch(event);
            }
        }
    }
}
